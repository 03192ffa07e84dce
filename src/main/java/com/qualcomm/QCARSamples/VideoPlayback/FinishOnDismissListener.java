/*
 * Closes the VideoPlayback activity by calling finish whenever the dialog it is attached to is
 * dismissed, whatever caused the dismissal.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.DialogInterface;

class FinishOnDismissListener implements
    DialogInterface.OnDismissListener
{
    final VideoPlayback playback;

    FinishOnDismissListener(VideoPlayback vp){
	playback = vp;
    }
    
    public void onDismiss(DialogInterface dialog)
    {
        playback.finish();
    }
};
