/*
 * Receives notice that a sound has finished; PlaybackHandler always passes null.
 */
package com.qualcomm.QCARSamples.util.sound;

public interface PlaybackCallback {

    void onPlaybackFinished(String soundEffect);

}
