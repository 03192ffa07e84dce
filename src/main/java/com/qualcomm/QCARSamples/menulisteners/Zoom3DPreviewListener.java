/*
 * Opens the 3D zoom view's marker in fullscreen through the menu's handleContent, acting only
 * while the menu still has a view.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.view.View;
import android.view.View.OnClickListener;

class Zoom3DPreviewListener implements OnClickListener
{
    final Zoom3DMenu menu;

    Zoom3DPreviewListener(Zoom3DMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (menu.zoomView != null)
        {
        	String[] option = menu.zoomView.getTrackableInfo();
        	menu.handleContent(option);
	    }       

    }

}
