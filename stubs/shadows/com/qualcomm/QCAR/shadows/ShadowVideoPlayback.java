package com.qualcomm.QCAR.shadows;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for VideoPlayback's native tracker and renderer (libVideoPlayback), only where the
 * default answer of an instrumented native method would stop a job: the tracker starts, a readable
 * data set loads, a model file's bytes come back, numbers parse, and a tap hits the marker while
 * one is seen (the host reports markers through loadTexturesCallJni).
 */
@Implements(VideoPlayback.class)
public class ShadowVideoPlayback extends ShadowActivity {
	@RealObject
	private VideoPlayback realPlayback;

	@Implementation
	public int initTracker() {
		return 1;
	}

	@Implementation
	public int loadTrackerData(String dataFilePath, int category) {
		return new File(dataFilePath).canRead() ? 1 : 0;
	}

	@Implementation
	protected byte[] makeData(String imagePath) {
		return NativeAnswers.fileBytes(imagePath);
	}

	@Implementation
	protected float convertStringFromFloat(String fstr) {
		return NativeAnswers.parseFloat(fstr);
	}

	@Implementation
	protected boolean isTapOnScreenInsideTarget(int target, float x, float y) {
		return markerSeen();
	}

	@Implementation
	protected boolean isTapOnScreenInsideCureentTarget(float x, float y) {
		return markerSeen();
	}

	private boolean markerSeen() {
		return ReflectionHelpers.<Boolean>getField(realPlayback, "mIsFoundMarker");
	}
}
