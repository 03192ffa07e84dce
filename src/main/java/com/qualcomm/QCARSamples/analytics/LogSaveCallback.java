package com.qualcomm.QCARSamples.analytics;

import com.parse.ParseException;
import com.parse.bw;

class LogSaveCallback extends bw {
	final AnalyticsLogger	logger;

	LogSaveCallback(final AnalyticsLogger logger) {
		this.logger = logger;
	}

	@Override
	public void a(final ParseException error) {
		// Only a successful save starts the worker; a failed save is not retried here.
		if (error == null) {
			// Saved: store the object id on a worker thread
			new Thread(new LogSaveRetry(this)).start();
		}
	}
}
