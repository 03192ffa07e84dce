package com.qualcomm.QCARSamples.analytics;

import com.parse.ParseException;
import com.parse.bw;

class PendingLogSaveCallback extends bw {
	final AnalyticsLogger	logger;

	PendingLogSaveCallback(final AnalyticsLogger logger) {
		this.logger = logger;
	}

	@Override
	public void a(final ParseException error) {
		// A failed pending save starts nothing; success runs retryUpload on a new thread.
		if (error == null) {
			new Thread(new PendingLogSaveRetry(this)).start();
		}
	}
}
