/*
 * Resolves the app's four storage folders as children of the parent of the app's files directory,
 * named by the VideoPlayback constants.
 */
package com.qualcomm.QCARSamples.common;

import android.content.Context;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import java.io.File;

public class StorageDirs {
	private File datasetDir;
	private File contentDir;
	private File previewDir;
	private File dbDir;

	public StorageDirs(Context context) {
		File baseDir = context.getFilesDir().getParentFile();
		datasetDir = new File(baseDir, VideoPlayback.DATASET_DIR);
		contentDir = new File(baseDir, VideoPlayback.CONTENT_DIR);
		previewDir = new File(baseDir, VideoPlayback.PREVIEW_DIR);
		dbDir = new File(baseDir, VideoPlayback.DB_DIR);
	}

	public File getDir(String dirName) {
		// Any name other than the dataset, content or preview name, including an unknown one,
		// yields the db folder; a null name throws.
		return dirName.equals(VideoPlayback.DATASET_DIR) ? datasetDir : 
			dirName.equals(VideoPlayback.CONTENT_DIR) ? contentDir : 
				dirName.equals(VideoPlayback.PREVIEW_DIR) ? previewDir : dbDir;
	}

}
