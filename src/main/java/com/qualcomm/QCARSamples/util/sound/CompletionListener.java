package com.qualcomm.QCARSamples.util.sound;

import android.media.MediaPlayer;

/** Notifies the player's handler when a sound has finished playing. */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayer p;
    CompletionListener (SoundPlayer p) {
        this.p = p;
    }
    @Override
    public void onCompletion(MediaPlayer arg0) {
        // soundType is read when playback ends, so a newer playSound call changes what this check
        // sees. Message code 0 is the one PlaybackHandler treats as finished.
        if (p.handler != null && p.soundType != 1) {
            p.handler.sendMessage(p.handler.obtainMessage(0, ""));
        }
    }
}
