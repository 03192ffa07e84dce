/*
 * Dispatches broadcast intents to the playback by action. Help pauses or resumes it, and the two
 * collection actions record a support URL or preview opened for a trackable. Any other action
 * pauses the playback, clears the setting, collection and tweet flags and sets the one that
 * matches, or records a support URL open for ACTION_WEB.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* (non-Javadoc)
 * ActionBarIntent・URL Intent受信処理
 */
class VideoPlaybackReceiver extends BroadcastReceiver {
	final VideoPlayback playback;

	VideoPlaybackReceiver(final VideoPlayback video) {
		playback = video;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if(action.equals(VideoPlayback.ACTION_HELP)){
			if(!intent.getBooleanExtra("PAUSE", false)){
				playback.onResume();
			}else{
				// mIsHelpView is held false for the onPause call and set true only after it
				// returns.
				playback.mIsHelpView = false;
				playback.onPause();
				playback.mIsHelpView = true;
			}
		}else if(action.equals(VideoPlayback.COLLECTION_WEB)){
			String trackableID = intent.getStringExtra("trackble");
			playback.updateSupportURLOpened(trackableID);
		}else if(action.equals(VideoPlayback.COLLECTION_PREVIEW)){
			String trackableID = intent.getStringExtra("trackble");
			playback.updatePreviewOpened(trackableID, 1);
		}else{
			// Same order as the help case: mIsZoom3DView is false during onPause and true
			// afterward.
			playback.mIsZoom3DView = false;
			playback.onPause();
			playback.mIsZoom3DView = true;
			playback.mIsActionSetting = false;
			playback.mIsActionCollection = false;
			playback.mIsActionTweet = false;
			if(action.equals(VideoPlayback.ACTION_SETTING)){
				playback.mIsActionSetting = true;
			}else if(action.equals(VideoPlayback.ACTION_COLLECTION)){
				playback.mIsActionCollection = true;
			}else if(action.equals(VideoPlayback.ACTION_TWEET)){
				playback.mIsActionTweet = true;
			}else if(action.equals(VideoPlayback.ACTION_WEB)){
				String trackableID = intent.getStringExtra("TRACKABLEID");
				playback.updateSupportURLOpened(trackableID);
			}
		}
	}
}
