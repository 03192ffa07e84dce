package com.parse;

import android.content.Intent;

/**
 * Stand-in for the Parse client library's start-up call (the app's short name bn): G() starts
 * the push service when this device is subscribed to any channel (ChannelSyncCallback stops it
 * when none remain).
 */
public final class bn {

    private bn() {
    }

    public static void G() {
        if (PushChannels.hasChannels(j.context)) {
            j.context.startService(new Intent(j.context, PushService.class));
        }
    }
}
