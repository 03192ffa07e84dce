/*
 * Holds the state shared by the 3D zoom view's menu buttons and builds their click listeners. Each
 * busy-guarded action sets busy, starts another screen, broadcasts an action string, marks the
 * view to be kept alive and finishes it. Zoom3DMenu offers no way to clear busy. Unlike
 * PlaybackMenu, it has no case for the download button and no detach or dialog methods.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.Fullscreen3DPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.Zoom3DView;
import com.qualcomm.QCARSamples.util2.Logger;

public class Zoom3DMenu
{
    String listenerTag = "OnClickZoom3DMenuButtonListner";
    boolean busy = false;
    Zoom3DView zoomView;
    /**
     * Only the web listener touches this, setting it to null.
     */
    AlertDialog dialog = null;


    public Zoom3DMenu(Zoom3DView $zoomView)
    {
        zoomView = $zoomView;
    }


    /**
     * Opens the view's marker by its name, as PlaybackMenu does with option[4]. busy stays set,
     * since the view finishes right after.
     */
    void handleContent(final String[] $option)
    {
        if (!busy)
        {
            busy = true;
            
            Intent intent = new Intent(zoomView, Fullscreen3DPlayback.class);

            intent.putExtra("imageName", zoomView.getTrackableName());
            zoomView.startActivity(intent);
            
            // Follows the same closing sequence as the collection and setting listeners; only the
            // broadcast action string differs.
            zoomView.sendBroadcast(new Intent("actionlistner"));
            zoomView.setKeepAlive(true);
            zoomView.finish();
        }
    }

    /**
     * DL_BTN has no case here, so it is logged by the default branch and null is returned.
     */
    public OnClickListener createListener(ButtonType $type)
    {
        OnClickListener listener = null;

        switch ($type)
        {
            case PREVIEW:
                listener = new Zoom3DPreviewListener(this);
            break;
            
            case SETTING:
                listener = new Zoom3DSettingListener(this);
            break;
            
            case TWITTER:
            	listener = new Zoom3DTwitterListener(this);
            break;
            
            case COLLECTION:
            	listener = new Zoom3DCollectionListener(this);
            break;
            
            case WEB_BTN:
            	listener = new Zoom3DWebListener(this);
            break;
            	
            default:
                Logger.logErrorWithTag("TAG", "unKnown aSelect = " + $type.toString());
            break;
        }

        return listener;
    }
}
