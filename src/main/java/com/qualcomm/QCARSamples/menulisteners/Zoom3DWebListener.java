/*
 * Opens the 3D zoom view's web address in an outside viewer, then lets the view finish itself
 * through openWebAndFinish.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

class Zoom3DWebListener implements OnClickListener
{
    final Zoom3DMenu menu;

    Zoom3DWebListener(Zoom3DMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (menu.zoomView != null)
        {
        	String[] option = menu.zoomView.getTrackableInfo();
        	// Here the trackable info holds the address at index 0 and the value for
        	// openWebAndFinish at index 1; a null or empty address does nothing. This listener
        	// neither checks nor sets busy.
        	if(option != null && option[0] != null && ! option[0].equals("") )
        	{
            	VideoPlayback.isWebView = true;
        		Uri webpage = Uri.parse(option[0]);
               
                
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                menu.zoomView.startActivity(intent);
                menu.zoomView.openWebAndFinish(option[1]);
                menu.dialog = null;
        	}
        }

    }

}
