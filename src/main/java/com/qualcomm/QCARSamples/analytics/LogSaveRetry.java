package com.qualcomm.QCARSamples.analytics;

/**
 * Runs retryUpload off the callback thread for the log its callback was made with.
 */
class LogSaveRetry implements Runnable {
	final LogSaveCallback	callback;

	LogSaveRetry(final LogSaveCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.logger.retryUpload(callback.logTable, false);
	}
}
