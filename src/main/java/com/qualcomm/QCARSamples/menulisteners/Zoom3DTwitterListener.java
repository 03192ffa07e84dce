/*
 * Handles the tweet button of the Zoom3D menu. Unlike the playback listener, it asks for no result
 * and closes the zoom view straight after starting the tweet.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

class Zoom3DTwitterListener implements OnClickListener
{
    final Zoom3DMenu menu;

    Zoom3DTwitterListener(Zoom3DMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        // Opens a tweet of the model's twitter word, broadcasts "actiontweet", keeps alive and
        // finishes the view. busy blocks repeat taps until then.
        if (!menu.busy)
        {
            menu.busy = true;

            // Uri.encode percent-encodes the word so it survives as the text query value.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(menu.zoomView.getTwitterWord())));
            menu.zoomView.startActivity(intent);

            menu.zoomView.sendBroadcast(new Intent("actiontweet"));
            // Keep-alive is set before finish, so it is already on while the view closes.
            menu.zoomView.setKeepAlive(true);
            menu.zoomView.finish();
        }
    }

}
