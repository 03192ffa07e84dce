/*
 * Holds the state shared by the playback screen's menu buttons and hands out their click
 * listeners. createListener builds one listener per ButtonType and gives each this menu; the
 * listeners read playback and the package-private busy flag and dialog directly. handleContent
 * opens the content described by an option array and sets busy, so further taps are ignored until
 * clearBusy is called. detachPlayback nulls the screen reference, which the preview, web and
 * download listeners check before using it.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.Fullscreen3DPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.FullscreenPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.menu.imageView.GraphicContentView;

public class PlaybackMenu
{
    String listenerTag = "OnClickMenuButtonListner";
    /**
     * Set when a tap starts opening a screen; while it is set, handleContent and the collection
     * and setting listeners do nothing.
     */
    boolean busy = false;
    VideoPlayback playback;
    /**
     * Holds the dialog, if any; dismissDialog closes it, and the web listener drops the reference.
     */
    AlertDialog dialog = null;


    public PlaybackMenu(VideoPlayback $playback)
    {
        playback = $playback;
    }


    /**
     * Expects $option[0] to be a content type number. Per type, it reads $option[1] (passed as
     * movieName or fliepass, or parsed as a web address) or $option[4] (the 3D image name). An
     * unknown type clears busy again and logs it, so the next tap can retry. A non-numeric
     * $option[0] makes Integer.valueOf throw NumberFormatException.
     */
    void handleContent(final String[] $option)
    {
        if (!busy)
        {
            busy = true;
            playback.setVisibilityWebView(false);
            // $option[0] holds the content type
            int contentType = Integer.valueOf($option[0]);

            // VIDEO and RANDOM_VIDEO both open the fullscreen player at position 0, playing at
            // once in the screen's current orientation; the result comes back under the LISTNER
            // request code.
            if (contentType == VideoPlayback.VIDEO ||
                contentType == VideoPlayback.RANDOM_VIDEO)
            {
                Intent intent = new Intent(playback, FullscreenPlayback.class);
                intent.setAction(Intent.ACTION_VIEW);

                
                intent.putExtra("currentSeekPosition", 0);

                intent.putExtra("shouldPlayImmediately", true);
                
                intent.putExtra("requestedOrientation", playback.getRequestedOrientation());

                
                intent.putExtra("movieName", $option[1]);
                playback.startActivityForResult(intent, VideoPlayback.LISTNER);
            }
            else if (contentType == VideoPlayback.PICTURE)
            {
                Intent intent = new Intent(playback, GraphicContentView.class);
                intent.putExtra("fliepass", $option[1]);
                playback.startActivityForResult(intent, VideoPlayback.LISTNER);
            }
            else if (contentType == VideoPlayback.WEB)
            {
                // Sets the shared static isWebView, then hands the address to whichever app
                // handles ACTION_VIEW; startActivity is used here, so no result comes back.
                VideoPlayback.isWebView = true;
                Uri webpage = Uri.parse($option[1]);
                Intent webintent = new Intent(Intent.ACTION_VIEW, webpage);
                playback.startActivity(webintent);
            }
            
            else if (contentType == VideoPlayback.TD)
            {
                Intent intent = new Intent(playback, Fullscreen3DPlayback.class);

                intent.putExtra("imageName", $option[4]);
                playback.startActivityForResult(intent, VideoPlayback.LISTNER);
            }
            else
            {
                busy = false;
                Logger.logError("UnKnown ContentType : ContentType = " + contentType);
            }
        }
    }

    /**
     * Every ButtonType value has a case here, so the default branch and a null result only arise
     * if the enum gains a value; a null $type throws NullPointerException at the switch.
     */
    public OnClickListener createListener(ButtonType $type)
    {
        OnClickListener listener = null;

        switch ($type)
        {
            case PREVIEW:
                listener = new PreviewClickListener(this);
            break;
            
            case SETTING:
                listener = new SettingClickListener(this);
            break;
            
            case TWITTER:
            	listener = new PlaybackTwitterClickListener(this);
            break;
            
            case COLLECTION:
            	listener = new CollectionClickListener(this);
            break;
            
            case WEB_BTN:
            	listener = new WebClickListener(this);
            break;

            case DL_BTN:
            	listener = new MovieDownloadListener(this);
            break;
            	
            default:
                Logger.logErrorWithTag("TAG", "unKnown aSelect = " + $type.toString());
            break;
        }

        return listener;
    }


    /**
     * After this call, only the preview, web and download listeners guard against the null;
     * handleContent and the collection and setting listeners expect playback to be set.
     */
    public void detachPlayback()
    {
        playback = null;
    }


    /**
     * Dismisses the dialog only while it is showing and drops the reference either way, so
     * repeated calls do nothing more.
     */
    public void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
    }


    /**
     * Apart from the unknown-type branch of handleContent, this is the only place here that clears
     * busy; without it, handleContent and the collection and setting listeners do nothing after
     * their first tap.
     */
    public void clearBusy()
    {
        busy = false;
    }
}
