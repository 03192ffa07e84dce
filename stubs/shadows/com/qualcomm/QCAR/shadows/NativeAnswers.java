package com.qualcomm.QCAR.shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the answers of the app's native libraries (libVideoPlayback, libFullscreen3D) that
 * the shadows beside this file share: a data file's bytes and a number parsed from its text.
 */
final class NativeAnswers {
	private NativeAnswers() {}

	static byte[] fileBytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	static float parseFloat(String text) {
		return Float.parseFloat(text.trim());
	}
}
