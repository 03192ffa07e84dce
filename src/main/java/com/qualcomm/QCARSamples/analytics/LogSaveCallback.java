/*
 * Completion callback for an event log's background save. On success it starts a thread running
 * LogSaveRetry, which calls retryUpload with pending false; a save error is ignored.
 */
package com.qualcomm.QCARSamples.analytics;

import com.parse.ParseCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class LogSaveCallback extends ParseCallback {
	final AnalyticsLogger	logger;
	final ParseObject		logTable;

	LogSaveCallback(final AnalyticsLogger logger, final ParseObject logTable) {
		this.logger = logger;
		this.logTable = logTable;
	}

	@Override
	public void onSaveComplete(final ParseException error) {
		if (error == null) {
			// Saved: store the object id on a worker thread
			new Thread(new LogSaveRetry(this)).start();
		}
	}
}
