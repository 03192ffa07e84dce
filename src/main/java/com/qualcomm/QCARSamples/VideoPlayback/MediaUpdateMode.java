/*
 * load sets ON_TEXTURE; init and unload reset it to UNKNOWN.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

/**
 * Whether a VideoPlayerHelper's movie is drawn on the marker's video texture.
 */
enum MediaUpdateMode
{
	ON_TEXTURE,
	UNKNOWN
}
