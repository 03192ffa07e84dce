/*
 * When playback finishes, starts a new GetSubActionTextureTask with "ContentName" and ".png" and
 * stores it on the playback; the finished path is not used.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import com.qualcomm.QCARSamples.util.sound.PlaybackCallback;

/* (non-Javadoc)
 * 通知受信時にサブアクションのテクスチャ取得タスクを開始する処理
 */
class ContentNameCallback implements PlaybackCallback {
	final VideoPlayback playback;

	ContentNameCallback(final VideoPlayback video) {
		playback = video;
	}

	@Override
	public void onPlaybackFinished(final String path) {
		playback.mgetSubActionTextureTask = new GetSubActionTextureTask(playback);
		playback.mgetSubActionTextureTask.execute("ContentName", ".png");
	}
}
