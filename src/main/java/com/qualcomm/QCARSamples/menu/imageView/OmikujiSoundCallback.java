/*
 * Continues the draw when the tap sound ends by calling setOmikuji; the prefix it receives is
 * ignored.
 */
package com.qualcomm.QCARSamples.menu.imageView;

import com.qualcomm.QCARSamples.util.sound.PlaybackCallback;

class OmikujiSoundCallback implements PlaybackCallback {

	final GraphicContentView contentView;
	OmikujiSoundCallback(GraphicContentView view){
		contentView = view;
	}
	
	@Override
	public void onPlaybackFinished(String prefix) {
		contentView.setOmikuji();
	}

}
