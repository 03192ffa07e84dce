/*
 * Completion callback for logs sent by uploadPending. A successful save starts PendingLogSaveRetry
 * on a new thread; a failed save starts nothing.
 */
package com.qualcomm.QCARSamples.analytics;

import com.parse.ParseCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class PendingLogSaveCallback extends ParseCallback {
	final AnalyticsLogger	logger;
	final ParseObject		logTable;

	PendingLogSaveCallback(final AnalyticsLogger logger, final ParseObject logTable) {
		this.logger = logger;
		this.logTable = logTable;
	}

	@Override
	public void onSaveComplete(final ParseException error) {
		if (error == null) {
			new Thread(new PendingLogSaveRetry(this)).start();
		}
	}
}
