package com.qualcomm.QCAR.shadows;

import com.qualcomm.QCARSamples.VideoPlayback.Fullscreen3DPlayback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Fullscreen3DPlayback's native 3D renderer (libFullscreen3D): the model file's bytes
 * come back and numbers parse; drawing stays a no-op.
 */
@Implements(Fullscreen3DPlayback.class)
public class ShadowFullscreen3DPlayback extends ShadowActivity {
	@Implementation
	protected byte[] make3DData(String data) {
		return NativeAnswers.fileBytes(data);
	}

	@Implementation
	protected float convertStringFromFloat(String data) {
		return NativeAnswers.parseFloat(data);
	}
}
