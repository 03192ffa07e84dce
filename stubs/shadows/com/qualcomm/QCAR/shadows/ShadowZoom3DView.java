package com.qualcomm.QCAR.shadows;

import com.qualcomm.QCARSamples.VideoPlayback.Zoom3DView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Zoom3DView's native 3D renderer: the model file's bytes come back and numbers
 * parse; drawing stays a no-op.
 */
@Implements(Zoom3DView.class)
public class ShadowZoom3DView extends ShadowActivity {
	@Implementation
	protected byte[] make3DData(String path) {
		return NativeAnswers.fileBytes(path);
	}

	@Implementation
	protected float convertStringFromFloat(String word) {
		return NativeAnswers.parseFloat(word);
	}
}
