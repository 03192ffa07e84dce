/*
 * Holds only the VideoPlayback reference, so run acts on mFixedZoomView as it is when run, not
 * when this task was built.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

/**
 * Resumes the zoom view's video when its paused marker is seen again.
 */
class ZoomViewTask implements Runnable {
    final VideoPlayback playback;

    ZoomViewTask(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        playback.mFixedZoomView.resumeVideo();
    }
}
