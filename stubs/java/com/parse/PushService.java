package com.parse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Parse client library's push service: kept running while the device has
 * channels (startServiceIfRequired starts it, ChannelSyncCallback stops it). No push transport
 * exists here.
 */
public class PushService extends Service {

    /** Starts the service when this device is subscribed to any channel. */
    public static void startServiceIfRequired() {
        if (PushChannels.hasChannels(Parse.context)) {
            Parse.context.startService(new Intent(Parse.context, PushService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
