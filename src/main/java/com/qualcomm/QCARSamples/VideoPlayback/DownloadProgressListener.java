/*
 * Keeps the VideoPlayback screen's download progress bar and download button in step with a
 * download. onStarted captures the DownloadManager singleton. onProgress shows and advances the
 * bar for the trackable held in playback.mTrackableDTO, matched by name. onFinished hides the bar
 * and the reset button, then picks the download button's visibility from the result.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

import com.qualcomm.QCARSamples.util.DownloadListener;
import com.qualcomm.QCARSamples.util.DownloadManager;

class DownloadProgressListener implements DownloadListener {
	DownloadManager downloadManager = null;
	
	/**
	 * コンストラクタ
	 * @param videoPlayback
	 */
	DownloadProgressListener(VideoPlayback videoPlayback) {
		playback = videoPlayback;
		downloadManager  = null;
	}

	@Override
	public void onProgress(int current, int total, String trackableName) {
		
		// check whether our trackable is the one that is being downloaded (the key is its name)
		if ((playback.mTrackableDTO != null) && (playback.mTrackableDTO.name != null) && trackableName.equals(playback.mTrackableDTO.name)) {
			if (playback.mProgressBar != null) {
				playback.mProgressBar.setVisibility(View.VISIBLE);
				playback.mProgressBar.setProgress(current);
				playback.mProgressBar.setMax(total);
				
		        // While the download runs, the image is dimmed to alpha 126 of 255 and loses its
		        // click listener, so a second tap cannot start it again. ShowDownloadButtonTask
		        // restores alpha 255 and the listener.
		        if (playback.mDLBtn != null) {
					playback.mDLImage.setAlpha(126);
					playback.mDLImage.setOnClickListener(null);
		        }			
			}
		} else if (downloadManager == null || !downloadManager.isDownloading(trackableName)) {
			// the download manager no longer reports this download as running
			if (playback.mTrackableDTO != null && playback.mTrackableDTO.contentType != VideoPlayback.TD) {
				if (playback.mProgressBar != null) {
					playback.mProgressBar.setVisibility(View.INVISIBLE);
				}
			} else if ((playback.mTrackableDTO == null || playback.mTrackableDTO.contentURL == null
					|| (playback.mTrackableDTO != null && playback.mTrackableDTO.contentURL.equals("")))
					&& playback.mProgressBar != null) {
				playback.mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onFinished(Boolean success, final String trackableName) {
		// These resets run for every finished download, whatever trackable it was for.
		playback.mResetBtn.setVisibility(View.INVISIBLE);
		playback.mIsHttpConnected = false;
		playback.mIsReadFlg = false;

		if ((playback.mTrackableDTO != null) && (playback.mTrackableDTO.name != null)
				&& trackableName.equals(playback.mTrackableDTO.name)
				&& playback.mProgressBar != null) {
			playback.mProgressBar.setVisibility(View.INVISIBLE);
			// Success hides the download button and failure shows it again.
			if (success)
			{
				playback.dlBtnInvisible();
			}
			else
			{
				playback.dlBtnVisible();				
			}
		}
		// Runs after the per-trackable handling and does not depend on which trackable finished.
		if(playback.mIsDummyMaxView){
			playback.completeDownloadChangeStatus();
		}
	}

	@Override
	public void onStarted(String urlStr) {
		// Set when a download starts; until then downloadManager is null, and onProgress treats no
		// download as running.
		downloadManager = DownloadManager.getInstance(null);
	}
	
	final VideoPlayback playback;
}
