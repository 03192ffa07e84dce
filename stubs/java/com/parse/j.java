package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse client library's entry point (the app's short name j): a(context,
 * applicationId, clientKey) initialises the client. The keys are kept as given; nothing checks
 * them. The backend is the folder ServerFolder names.
 */
public final class j {

    static Context context = null;
    static String applicationId = null;
    static String clientKey = null;

    private j() {
    }

    public static void a(Context ctx, String appId, String key) {
        context = ctx.getApplicationContext();
        applicationId = appId;
        clientKey = key;
    }
}
