package com.qualcomm.QCARSamples.analytics;

/**
 * Runs retryUpload off the callback thread, reading the logger's current logTable and trackableId.
 */
class LogSaveRetry implements Runnable {
	final LogSaveCallback	callback;

	LogSaveRetry(final LogSaveCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.logger.retryUpload();
	}
}
