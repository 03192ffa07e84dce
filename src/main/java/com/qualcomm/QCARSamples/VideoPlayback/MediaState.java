/*
 * Lists the states a VideoPlayerHelper's movie can be in.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

/**
 * State of the movie in a VideoPlayerHelper.
 */
enum MediaState
{
	REACHED_END,
	PAUSED,
	STOPPED,
	PLAYING,
	READY,
	NOT_READY,
	ERROR
}
