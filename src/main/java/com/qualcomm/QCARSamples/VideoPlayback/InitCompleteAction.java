/*
 * Moves VideoPlayback from its loading state into live camera display. It dismisses the loading
 * indicator, then detaches and drops the splash view. It activates the renderer and attaches the
 * GL view at full size, and re-lays out the fixed-zoom view on devices below Ice Cream Sandwich
 * when max view is on. It then sets up the menu icon and switches the app status. When the
 * how-to-use setting is on, it finally opens HelpView for a result.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.qualcomm.QCARSamples.menu.config.HelpView;
import com.qualcomm.QCARSamples.scalableView.FixedZoomViewManager;

class InitCompleteAction implements Runnable {
    final VideoPlayback playback;

    InitCompleteAction(VideoPlayback vp){
    	playback = vp;
    }
    
    @Override
    public void run() {
        playback.onLoadingIndicatorDismiss();
        
        // スプラッシュを非表示にする
        playback.mSplashScreenView.setVisibility(View.INVISIBLE);
        // Once mSplashScreenView is null, a second run would fail at the setVisibility call above,
        // so this action must not run again until a new splash view is assigned.
        playback.removeViewChild(playback.mSplashScreenView);
        playback.mSplashScreenView = null;
        
        // Add new GLView inside the main view
        playback.mRenderer.mIsActive = true;
        playback.mViewHolder.addView(playback.mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Passes true for landscape and false otherwise. This runs only when max view was loaded
		// as on and the SDK is below Ice Cream Sandwich (API 14).
		if(com.qualcomm.QCARSamples.settings.AppSettings.getInstance().getMaxView() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			playback.mFixedZoomView.updateLayout(playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
        playback.setMenuIcon();	//オプションメニュー表示設定処理
        
        // APPSTATUS_CAMERA_RUNNING is set only after the GL view and the menu are in place.
        playback.updateApplicationStatus(VideoPlayback.APPSTATUS_CAMERA_RUNNING);
        
	        if(com.qualcomm.QCARSamples.settings.AppSettings.getInstance().getHowToUse()){
	        	// 使い方表示処理
	        	Intent i = new Intent(playback, HelpView.class);
	            i.putExtra("FIRSTPAGE",true);
	            i.putExtra("ImageName",playback.mPreviewName);
	            // mIsHelpView is set before the activity starts; its result comes back under
	            // request code HELPVIEW, with FIRSTPAGE true and mPreviewName sent as extras.
	            playback.mIsHelpView = true;
	            playback.startActivityForResult(i,VideoPlayback.HELPVIEW);
    			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    				// Replaces the FixedZoomViewManager used above with a new one, laid out for
    				// the current orientation.
    				playback.mFixedZoomView = new FixedZoomViewManager(playback);
    				if(playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    			    	playback.mFixedZoomView.updateLayout(true);	//LANDSCAPE
    			    }else{
    			    	playback.mFixedZoomView.updateLayout(false);	//PORTRAIT
    			    }
    			}
	        }
    }
}
