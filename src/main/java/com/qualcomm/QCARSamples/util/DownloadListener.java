package com.qualcomm.QCARSamples.util;

/**
 * progress is the running sum of reported progress and total is the total set via setTotal.
 */
public interface DownloadListener {
	public void onStarted(String key);
	public void onProgress(int progress, int total, String key);
	public void onFinished(Boolean result, String key);
}
