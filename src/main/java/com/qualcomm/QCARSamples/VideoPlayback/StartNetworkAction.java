/*
 * Shows the loading indicator and calls addLoadTextures. It then builds a message in the shared
 * playback.msg field and sends it to playback.handler. The message has APPSTATUS_INIT_PARSE as its
 * code, with the START_NETWORK_MESSAGE string resource id in arg1.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.os.Message;

import jp.ne.rakupuri.promoar.R;

class StartNetworkAction implements Runnable {
    final VideoPlayback playback;

    StartNetworkAction(VideoPlayback vp){
    	playback = vp;
    }
    
    @Override
    public void run() {
        playback.onLoadingIndicatorShow();
        playback.addLoadTextures();
        playback.msg = new Message();
        playback.msg.what = VideoPlayback.APPSTATUS_INIT_PARSE;
        playback.msg.arg1 = R.string.START_NETWORK_MESSAGE;
        playback.handler.sendMessage(playback.msg);		//ネットワークアクセスメッセージを投函
    }
}
