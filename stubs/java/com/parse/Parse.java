package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse client library's entry point: initialize(context, applicationId,
 * clientKey) initialises the client. The keys are kept as given; nothing checks them. The backend
 * is the folder ServerFolder names.
 */
public final class Parse {

    static Context context = null;
    static String applicationId = null;
    static String clientKey = null;

    private Parse() {
    }

    public static void initialize(Context ctx, String appId, String key) {
        context = ctx.getApplicationContext();
        applicationId = appId;
        clientKey = key;
    }
}
