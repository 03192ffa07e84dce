/*
 * Download callback held by a grid layout: progress and finish events are ignored, and a start
 * event only fetches the shared DownloadManager instance into the cache field.
 */
package com.qualcomm.QCARSamples.menu.config;

import com.qualcomm.QCARSamples.util.DownloadListener;
import com.qualcomm.QCARSamples.util.DownloadManager;

class ConfigListener implements DownloadListener {

	final CollectionGridViewLayout layout;
	/**
	 * Null from construction until the first onStarted call.
	 */
	DownloadManager cache;

	ConfigListener(CollectionGridViewLayout layout) {
		this.layout = layout;
		this.cache = null;
	}

	@Override
	public void onProgress(int progressValue, int maximumValue, String customValue) {
		return;
	}

	@Override
	public void onFinished(Boolean result, String customValue) {
		return;
	}

	@Override
	public void onStarted(String baseName) {
		this.cache = DownloadManager.getInstance(null);
	}

}
