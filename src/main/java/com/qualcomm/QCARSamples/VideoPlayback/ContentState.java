/*
 * Defines three content states, each carrying the fixed int that getValue hands to the native
 * renderer as the content status.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

/**
 * State of the content shown for the active marker; its value goes to the native renderer
 * (numbered like the engine sample's media states).
 */
enum ContentState
{
	PLAYING(3),
	NOT_READY(5),
	ERROR(6);

	private final int mValue;

	ContentState(int value)
	{
		mValue = value;
	}

	public int getValue()
	{
		return mValue;
	}
}
