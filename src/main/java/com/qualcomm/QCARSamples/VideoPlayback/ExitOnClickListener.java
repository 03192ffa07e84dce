/*
 * Dialog button handler that ends the whole process with exit status 1; the stored task is not
 * used on click.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.DialogInterface;

/* (non-Javadoc)
 * QCAR初期化失敗後の終了処理
 */
class ExitOnClickListener implements android.content.DialogInterface.OnClickListener {
    final InitQcarTask task;

    ExitOnClickListener(final InitQcarTask initTask) {
        task = initTask;
    }

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		System.exit(1);
	}
}
