/*
 * A Runnable that shows VideoPlayback's download button, restores full opacity and reattaches the
 * DL_BTN click listener, undoing the dimming applied by DownloadProgressListener.onProgress.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

import com.qualcomm.QCARSamples.menulisteners.ButtonType;

class ShowDownloadButtonTask implements Runnable{

	/**
	 * コンストラクタ
	 * @param videoPlayback
	 */
	ShowDownloadButtonTask(VideoPlayback videoPlayback) {
		playback = videoPlayback;
	}
	
	/**
	 * DLボタンを表示
	 */
	@Override
	public void run(){	
		playback.mDLBtn.setVisibility(View.VISIBLE);
		playback.mDLImage.setAlpha(255);
		playback.mDLImage.setOnClickListener(playback.mMenuListener
				.createListener(ButtonType.DL_BTN));			
	}
	final VideoPlayback playback;
}
