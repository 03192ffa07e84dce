/*
 * Dialog button listener that terminates the process whichever button was pressed and whichever
 * dialog raised it.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.DialogInterface;

class OfflineExitOnClickListener implements DialogInterface.OnClickListener {
    final VideoPlayback playback;

    OfflineExitOnClickListener(VideoPlayback vp) {
    	playback = vp;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        // Ends the whole process with status 1, not just this activity.
        System.exit(1);
    }
}
