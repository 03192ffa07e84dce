/*
 * Initializes the QCAR library in the background while holding the playback's shutdown lock. It
 * calls QCAR.init() repeatedly until init reports completion or an error, or the task is
 * cancelled. On success, it sends the playback's handler an APPSTATUS_INIT_TRACKER message with
 * the database merge message id. On failure, it shows a dialog whose Close button exits the
 * process.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Message;

import com.qualcomm.QCAR.QCAR;
import com.qualcomm.QCARSamples.util2.Logger;

import jp.ne.rakupuri.promoar.R;

/**
 * QCARの初期化タスク
 */
class InitQcarTask extends AsyncTask<Void, Integer, Boolean> {
	final VideoPlayback playback;

    InitQcarTask(final VideoPlayback video) {
		playback = video;
	}

    /**
     * Last value from QCAR.init(): 0 to 99 keeps the loop going, and -2 is shown as an unsupported
     * device. It is a field so onPostExecute can choose the message.
     */
    private int initResult = -1;

    @Override
    protected Boolean doInBackground(final Void... params) {
        // Holding this lock keeps init from overlapping other code synchronized on it, such as the
        // loadTrackerData calls in the loader tasks.
        synchronized (playback.mShutdownLock) {
            //QCAR Init
            final String vuforiaLicenseKey = "YOUR_LICENSE_KEY";
            final int qcarInitFlags = playback.mQCARFlags;
            QCAR.setInitParameters(playback, qcarInitFlags, vuforiaLicenseKey);

            // Cancel initialization if requested:
            do {
                initResult = QCAR.init();
                // QCAR.init() can take some time to complete. Its
                // progress (0-100) is published on each call:
                publishProgress(initResult);
            } while ((!isCancelled())
                    && ((initResult >= 0) && (initResult < 100)));
            // Only a positive final value counts as success; for example, 100 succeeds, while a
            // cancel at 0 or any negative value fails.
            return (initResult > 0);
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (result) {
            Logger.logDebug("InitQCARTask::onPostExecute: QCAR initialization successful");

            // DB統合開始メッセージを送信する
            playback.msg = new Message();
            playback.msg.what = VideoPlayback.APPSTATUS_INIT_TRACKER;
            playback.msg.arg1 = R.string.START_MARGE_DB_MESSAGE;
            playback.handler.sendMessage(playback.msg);
        } else {
            AlertDialog dialogError = new AlertDialog.Builder(playback).create();
            dialogError.setButton("Close", new ExitOnClickListener(this));

            String logMessage;
            if (initResult == -2) {
                logMessage = "Failed to initialize QCAR because this device is not supported.";
            } else {
                logMessage = "Failed to initialize QCAR.";
            }
            Logger.logError("InitQCARTask::onPostExecute: " + logMessage + " Exiting.");

            dialogError.setMessage(logMessage);
            dialogError.show();
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // 進捗は表示しない
    }
}
