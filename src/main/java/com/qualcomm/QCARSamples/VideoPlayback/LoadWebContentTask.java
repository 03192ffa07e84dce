package com.qualcomm.QCARSamples.VideoPlayback;

import android.os.AsyncTask;
import android.view.View;

import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.NetworkUtil;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import jp.ne.rakupuri.promoar.R;

/* (non-Javadoc)
 * WebContents表示処理
 */
class LoadWebContentTask extends AsyncTask<String, Void, Boolean> {
	final VideoPlayback playback;

	LoadWebContentTask(final VideoPlayback video) {
		playback = video;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		// Null or empty info does nothing, yet still returns true, so onPostExecute always resets
		// the UI.
		String info = playback.mTrackableDTO.contentURL; // Info

		if(info != null && !"".equals(info)){

			// ネットワーク接続チェック
			if(NetworkUtil.isConnected(playback.getApplicationContext())){

				// With MaxView, the content opens in the fixed zoom view by content type;
				// otherwise it opens in the inline web view.
				if(AppSettings.getInstance().getMaxView()){
					playback.completeDownloadChangeStatus();
					playback.mFixedZoomView.postContent(playback.mTrackableDTO.contentType, info);
					playback.mIsContentsPlay = true;
				}else{
		        	playback.setVisibilityWebView(true);

		        	//WebContentを表示する
		        	playback.mWebView.loadUrl(info);
				}
	        }else{
	        	if(AppSettings.getInstance().getMaxView()){
	        		// Offline, the contents are marked ERROR for the renderer and a 2000 ms toast
	        		// is shown. With MaxView, the zoom view also opens with type 0 and empty info.
	        		playback.mContentsState = ContentState.ERROR;
	        		playback.mRenderer.setContentsStatus(playback.mTrackableDTO.contentType, playback.mContentsState.getValue());
	        		playback.mFixedZoomView.postContent(VideoPlayback.PICTURE, "");
					playback.mIsContentsPlay = true;
	        		ToastView.showToastForDuration(playback, playback.getResources().getString(R.string.ERROR_WEB_OFFLINE), 2000);
	        	}else{
	        		playback.mContentsState = ContentState.ERROR;
	        		playback.mRenderer.setContentsStatus(playback.mTrackableDTO.contentType, playback.mContentsState.getValue());
	        		ToastView.showToastForDuration(playback, playback.getResources().getString(R.string.ERROR_WEB_OFFLINE), 2000);
	        	}
	        }
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// Runs after every execution, since doInBackground only returns true.
		playback.mResetBtn.setVisibility(View.INVISIBLE);
		playback.mIsReadFlg = false;
		playback.mProBarLayout.setVisibility(View.GONE);
	}
}
