/*
 * Plays one of four raw sounds chosen by type and pef, and reports completion through
 * CompletionListener. The context and handler are stored by attachContext and read by the listener
 * through package-visible fields. playSound uses whichever context was last given.
 */
package com.qualcomm.QCARSamples.util.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import jp.ne.rakupuri.promoar.R;

public class SoundPlayer {
    private MediaPlayer mediaPlayer;

    /** Type of the sound last played; type 1 sends no completion message. */
    public int soundType = 0;
    private Context context;

    public static SoundPlayer instance = null;

    Handler handler;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Creates a media player for the given sound and starts playing it.
     */
    public void playSound(int type, int pef) {
        // type picks a pair of sounds and pef 1 picks the first sound of that pair; a type other
        // than 0 or 1 creates no new player, so the previous one is reused.
        if (type == 0) {
            if(pef == 1) mediaPlayer = MediaPlayer.create(context, R.raw.tap4);
            else mediaPlayer = MediaPlayer.create(context, R.raw.button55);

        }else if (type == 1) {
            if(pef == 1) mediaPlayer = MediaPlayer.create(context, R.raw.result);
            else mediaPlayer = MediaPlayer.create(context, R.raw.button55back);
        }
        // CompletionListener reads this later, so sounds of type 1 produce no completion message.
        this.soundType = type;
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        mediaPlayer.start();
    }

    /**
     * Until this is called with a non-null handler, no completion messages are delivered.
     */
    public void attachContext(Context newContext, Handler handler) {
        this.context = newContext;
        this.handler = handler;
    }
}
