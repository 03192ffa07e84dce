/*
 * Makes the AR screen's layout changes by reading and writing the activity's fields and views
 * directly, so the handler must run on the UI thread's Looper. Because dispatchMessage is
 * overridden, codes 1, 2, 3 and 5 are consumed here and never reach handleMessage or a message's
 * callback. The blink steps and the found/lost frame share mSeachAlpha: a frame change resets it
 * to fully opaque and falling, and each blink step then moves it. The preview and warning images
 * get rounded corners only when logging is enabled.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.BitmapUtils;

import jp.ne.rakupuri.promoar.R;

/**
 * msg.what selects the action: 1 preview image, 5 warning image, 2 one blink step, 3 found/lost
 * frame, 4 link visibility. Any other code goes to default dispatch.
 */
class UpdateLayoutHandler extends Handler {
	UpdateLayoutHandler(VideoPlayback videoPlayback) {
		playback = videoPlayback;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if(msg.what == playback.SET_PREVIEW_ICON) {
			// msg.obj must be non-null; its text is the file name, so "abc" reads
			// PREVIEW_DIR/abc.png. If the file cannot be decoded, the preview is left unchanged.
			Bitmap bmImg = BitmapFactory.decodeFile(playback.mFileAccess.getDir(VideoPlayback.PREVIEW_DIR)
                    + "/" + msg.obj.toString() + ".png");
        	if (bmImg != null) {          			
                Bitmap croppedImage = null;
            	Drawable newImage;
            	// Corners are rounded only when getLoggingEnabled is true; otherwise the decoded
            	// bitmap is shown unchanged.
            	if (AppSettings.getInstance().getLoggingEnabled()) {
            		croppedImage = BitmapUtils.roundCorners(bmImg);
            		newImage = new BitmapDrawable(croppedImage);
            		playback.mPreviewImage.setImageDrawable(newImage);
            	} else {		
            		playback.mPreviewImage.setImageBitmap(bmImg);		
            	}
        	}
		} else if(msg.what == playback.SET_NO_PREVIEW_ICON) {
			// Same display steps as code 1, but from the bundled warning drawable, so this code
			// needs no msg.obj.
			Bitmap bmImg = BitmapFactory.decodeResource(playback.getResources(), R.drawable.warning);
        	if (bmImg != null) {          			
                Bitmap croppedImage = null;
                Drawable newImage;
                if (AppSettings.getInstance().getLoggingEnabled()) {
                	croppedImage = BitmapUtils.roundCorners(bmImg);
                	newImage = new BitmapDrawable(croppedImage);
                	playback.mPreviewImage.setImageDrawable(newImage);
                } else {		
                	playback.mPreviewImage.setImageBitmap(bmImg);		
                }
        	}
		} else if(msg.what == playback.UPDATE_SEACHING_IMAGE) {
			// Blinking stops while the marker is found, so the icon keeps the alpha that message 3
			// set.
			if(playback.mSeachIcon == null || playback.mIsSeachMarker)
            	return;
                		
			// mSeachAlpha[0] holds the direction (0 rising, 1 falling) and [1] the alpha. Each
			// step moves 20, clamped to 0..255, and the direction flips at either end: 240 goes to
			// 260, clamps to 255 and turns to falling.
			if((playback.mSeachAlpha[0] == 0 && playback.mSeachAlpha[1] >= 0) 
            			|| (playback.mSeachAlpha[0] == 1 && playback.mSeachAlpha[1] <= 0)) {
            	playback.mSeachAlpha[1] += 20;
            } else {
            	playback.mSeachAlpha[1] -= 20;
            }
			// Clamping also sets the new direction: falling from 10 gives -10, which is held at 0
			// and turns to rising.
			if(playback.mSeachAlpha[1] < 0) {
            	playback.mSeachAlpha[1] = 0;
            	playback.mSeachAlpha[0] = 0;
			} else if(playback.mSeachAlpha[1] > 255) {
            	playback.mSeachAlpha[1] = 255;
            	playback.mSeachAlpha[0] = 1;
			}
			// The clamp keeps the value within the 0..255 range that this setAlpha takes.
			playback.mSeachIcon.setAlpha(playback.mSeachAlpha[1]);
		} else if(msg.what == playback.CHANGE_PREVIEWICON) {
			Bitmap imageData = null;

			// Portrait uses the preloaded frames and updates the text; landscape decodes a
			// resource on every message.
			int orientation = playback.getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(playback.mIsSeachMarker) {
					// mFlgImage goes with the found text and mFlImage with the lost text, chosen
					// by mIsSeachMarker.
					imageData = playback.mFlgImage;
					if(playback.mSeachText != null)
						playback.mSeachText.setText(R.string.OVERLAY_FOUND_MARKER);
				} else {
					imageData = playback.mFlImage;
					if(playback.mSeachText != null)
						playback.mSeachText.setText(R.string.OVERLAY_LOST_MARKER);
				}				
			} else {
				if(playback.mIsSeachMarker) {
					imageData = BitmapFactory.decodeResource(playback.getResources(), R.drawable.frame_luminous_green_landscape);
				} else {
					imageData = BitmapFactory.decodeResource(playback.getResources(), R.drawable.frame_luminous_landscape);
				}
			}

            // A new frame starts fully opaque and falling, so the next blink step dims it.
            if(playback.mSeachIcon != null && imageData != null) {
              	playback.mSeachAlpha[1] = 255;
               	playback.mSeachAlpha[0] = 1;
             	playback.mSeachIcon.setAlpha(playback.mSeachAlpha[1]);      
             	playback.mSeachIcon.setImageBitmap(imageData);
             }
		} else if(msg.what == playback.WEBVIEW_VISIBLE) {
			if(playback.mWebView != null) {
				// msg.obj must be a Boolean; unboxing a null throws.
				boolean link = (Boolean)msg.obj;
				if(link) {
					playback.mWebView.applyVisibility(View.VISIBLE); 
				} else {
					playback.mWebView.applyVisibility(View.INVISIBLE);
				}
			}
			// Unlike codes 1, 2, 3 and 5, code 4 is also passed to default dispatch.
			super.dispatchMessage(msg);
		} else {
			super.dispatchMessage(msg);
		}
	}

	/**
	 * The activity whose views and fields every branch changes; fixed at construction.
	 */
	final VideoPlayback playback;
}
