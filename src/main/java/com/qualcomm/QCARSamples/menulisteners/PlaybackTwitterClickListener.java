/*
 * Handles the playback menu's tweet button on the VideoPlayback activity, closing its web view
 * before the tweet screen opens.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

class PlaybackTwitterClickListener implements OnClickListener
{
    final PlaybackMenu menu;

    PlaybackTwitterClickListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        // Opens a tweet of the previewed marker's twitter word. Request code TWEETVIEW tags the
        // result.
        if (!menu.busy)
        {
            // busy is set before anything starts and is never cleared in this class, so later taps
            // do nothing until other code resets it.
            menu.busy = true;
            menu.playback.setVisibilityWebView(false);

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(menu.playback.getTwitterWord())));
            menu.playback.startActivityForResult(intent, VideoPlayback.TWEETVIEW);
        }
    }

}
