package com.qualcomm.QCARSamples.analytics;

import com.parse.ParseCallback;
import com.parse.ParseException2;

class PendingLogSaveCallback extends ParseCallback {
	final AnalyticsLogger	logger;

	PendingLogSaveCallback(final AnalyticsLogger logger) {
		this.logger = logger;
	}

	@Override
	public void onSaveComplete(final ParseException2 error) {
		// A failed pending save starts nothing; success runs retryUpload on a new thread.
		if (error == null) {
			new Thread(new PendingLogSaveRetry(this)).start();
		}
	}
}
