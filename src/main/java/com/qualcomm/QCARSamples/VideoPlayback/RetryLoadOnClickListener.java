/*
 * Dialog button handler that reaches the playback through the stored task and sends its handler an
 * APPSTATUS_INITED message with the camera start string id; it does not rerun the load.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.DialogInterface;
import android.os.Message;

import jp.ne.rakupuri.promoar.R;

/* (non-Javadoc)
 * エラーダイアログのボタン押下時にカメラ起動メッセージを送信する処理
 */
class RetryLoadOnClickListener implements android.content.DialogInterface.OnClickListener {
    final LoadTrackerTask task;

    RetryLoadOnClickListener(final LoadTrackerTask loadTrackerTask) {
        task = loadTrackerTask;
    }

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		task.playback.msg = new Message();
		task.playback.msg.what = VideoPlayback.APPSTATUS_INITED;	//Camera Start
		task.playback.msg.arg1 = R.string.START_CAMERA_MESSAGE;
		task.playback.handler.sendMessage(task.playback.msg);
	}
}
