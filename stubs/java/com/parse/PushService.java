package com.parse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Parse client library's push service: kept running while the device has
 * channels (bn.G starts it, ChannelSyncCallback stops it). No push transport exists here.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
