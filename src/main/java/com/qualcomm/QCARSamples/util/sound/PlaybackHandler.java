/*
 * Runs on the thread whose Looper it was created with, turning message code 0 into
 * onPlaybackFinished on the registered callback.
 */
package com.qualcomm.QCARSamples.util.sound;

import android.os.Handler;
import android.os.Message;

public class PlaybackHandler extends Handler {

    protected PlaybackCallback callback = null;

    public void setCallback(PlaybackCallback newCallback) {
        this.callback = newCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no callback set, code 0 is dropped; other codes go to Handler's default.
        switch (msg.what) {
            case 0:
                if (callback != null) {
                    callback.onPlaybackFinished(null);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

};
