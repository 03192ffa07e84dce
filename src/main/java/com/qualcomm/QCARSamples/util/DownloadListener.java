package com.qualcomm.QCARSamples.util;

/**
 * index is the running sum of reported progress and count is the total set via setTotal.
 */
public interface DownloadListener {
	public void onStarted(String key);
	public void onProgress(int index, int count, String key);
	public void onFinished(Boolean result, String key);
}
