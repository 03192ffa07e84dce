/*
 * Runs on a new thread and calls retryUpload with pending true, so the saved log's local row is
 * deleted.
 */
package com.qualcomm.QCARSamples.analytics;

class PendingLogSaveRetry implements Runnable {
	final PendingLogSaveCallback	callback;

	PendingLogSaveRetry(final PendingLogSaveCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.logger.retryUpload(callback.logTable, true);
	}
}
