/*
 * Handles taps on the AR view while the start screen is hidden. A double tap on a target plays
 * that target's video fullscreen. A single tap toggles on-texture playback, or falls back to
 * fullscreen. Both handlers return true whenever the start screen is not showing, even if no
 * target was hit, and return false otherwise so the event stays unconsumed.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener implements GestureDetector.OnDoubleTapListener {

	/**
	 * コンストラクタ
	 * @param videoPlayback
	 */
	TapGestureListener(VideoPlayback videoPlayback) {
		playback = videoPlayback;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if (playback.mStartScreenShowing == false) {
			// Only the first target containing the tap is acted on. The loop breaks after it
			// whether or not fullscreen play was possible.
			for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++) {
				// Check that the tap happens inside the frame:
				if (!playback.isTapOnScreenInsideTarget(i, e.getX(), e.getY())) {
					continue;
				}
				
				// Select which video to play
				if (playback.mVideoPlayerHelper[i].canPlayFullscreen()) {          					
					playback.pauseAll(i);	
					playback.mVideoPlayerHelper[i].play(true, -1);
				}
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	/**
	 * 単発タップイベント処理
	 * PAUSED,READY,STOPPED,REACHED_ENDの場合は再生、PLAYINGの場合は一時停止
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (playback.mStartScreenShowing == false) {		
			int i = 0;
			// The loop bound is 1, so only target 0 is tested, unlike onDoubleTap, which checks
			// all NUM_TARGETS.
			for (i = 0; i < 1; i++) {
				// Check that the tap happens inside the trackable target:
				if (!playback.isTapOnScreenInsideTarget(i, e.getX(), e.getY())) {
					continue;
				} 
				if(playback.mVideoPlayerHelper[i].isPlayableOnTexture()) {
					if ((playback.mVideoPlayerHelper[i].getStatus() == MediaState.PAUSED)
						|| (playback.mVideoPlayerHelper[i].getStatus() == MediaState.READY)
						|| (playback.mVideoPlayerHelper[i].getStatus() == MediaState.STOPPED)
						|| (playback.mVideoPlayerHelper[i].getStatus() == MediaState.REACHED_END))
					{
						playback.pauseAll(i);

						// A finished video restarts from the beginning. For example, REACHED_END
						// sets mSeekPosition[0] to 0, play(false, 0) starts it on the texture, and
						// the slot is then set to -1.
						if (playback.mVideoPlayerHelper[i].getStatus() == MediaState.REACHED_END) {
							playback.mSeekPosition[i] = 0;
						}
						// also update the video being touched
						playback.mVideoPlayerHelper[i].play(false, playback.mSeekPosition[i]);
						// The stored position is used by this one play call only.
						playback.mSeekPosition[i] = -1;
					}
					else
					{
						// Statuses other than PLAYING and the four above leave the player as it
						// is.
						if (playback.mVideoPlayerHelper[i].getStatus() == MediaState.PLAYING) {
							playback.mVideoPlayerHelper[i].pause();
						}
					}
				}
				else 
				{
					// Targets that cannot play on the texture go straight to fullscreen when
					// allowed, without calling pauseAll.
					if (playback.mVideoPlayerHelper[i].canPlayFullscreen()) {          					
						playback.mVideoPlayerHelper[i].play(true, -1);
					}
				}
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	final VideoPlayback playback;
}
