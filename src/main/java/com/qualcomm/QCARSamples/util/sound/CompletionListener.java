/*
 * Forwards MediaPlayer completion to the SoundPlayer's handler as message code 0, which
 * PlaybackHandler turns into a callback.
 */
package com.qualcomm.QCARSamples.util.sound;

import android.media.MediaPlayer;

/** Notifies the player's handler when a sound has finished playing. */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayer player;
    CompletionListener (SoundPlayer player) {
        this.player = player;
    }
    @Override
    public void onCompletion(MediaPlayer arg0) {
        // soundType is read when playback ends, so it reflects the latest playSound call; nothing
        // is sent without an attached handler.
        if (player.handler != null && player.soundType != 1) {
            player.handler.sendMessage(player.handler.obtainMessage(0, ""));
        }
    }
}
