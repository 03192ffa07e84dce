/*
 * Leaves the 3D zoom view for the collection grid: it starts the grid, broadcasts
 * actioncollection, marks the view to be kept alive and finishes it.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.menu.config.CollectionGridView;

class Zoom3DCollectionListener implements OnClickListener
{
    final Zoom3DMenu menu;

    Zoom3DCollectionListener(Zoom3DMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (!menu.busy)
        {
            // Nothing in Zoom3DMenu clears busy, so its busy-guarded actions run at most once per
            // menu.
            menu.busy = true;

            Intent intent = new Intent(menu.zoomView, CollectionGridView.class);
            menu.zoomView.startActivity(intent);
            
            menu.zoomView.sendBroadcast(new Intent("actioncollection"));
            menu.zoomView.setKeepAlive(true);
            menu.zoomView.finish();

        }
    }

}
