/*
 * Leaves the 3D zoom view for the settings screen: it starts that screen, broadcasts
 * actionsetting, marks the view to be kept alive and finishes it.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.menu.config.SettingView;

class Zoom3DSettingListener implements OnClickListener
{
    final Zoom3DMenu menu;

    Zoom3DSettingListener(Zoom3DMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (!menu.busy)
        {
            menu.busy = true;
             
	        Intent intent = new Intent(menu.zoomView, SettingView.class);
            // Unlike the playback menu's setting button, this uses startActivity, so no result
            // returns to the finishing view.
            menu.zoomView.startActivity(intent);
            
            menu.zoomView.sendBroadcast(new Intent("actionsetting"));
            menu.zoomView.setKeepAlive(true);
            menu.zoomView.finish();

		}
    }

}
