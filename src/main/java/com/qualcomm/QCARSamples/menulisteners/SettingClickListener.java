/*
 * Opens the settings screen from the playback menu and waits for its result under SETTINGVIEW,
 * guarded by the menu's busy flag.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.menu.config.SettingView;

class SettingClickListener implements OnClickListener
{
    final PlaybackMenu menu;

    SettingClickListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (!menu.busy)
        {
            menu.busy = true;
            menu.playback.setVisibilityWebView(false);
            
	        // When the dummy max view is on, it is switched off both on the screen and in the
	        // stored checkbox_max_view preference, then AppSettings reloads, so the stored value
	        // and the reloaded settings agree before the settings screen opens.
	        if(menu.playback.getIsDummyMaxView() == true)
	        {
	        	menu.playback.setIsDummyMaxView(false);
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(menu.playback);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putBoolean("checkbox_max_view", false);
                // commit writes synchronously, so loadPreferences below reads the new value.
                prefsEditor.commit();
                AppSettings.getInstance().loadPreferences(menu.playback);
	        }
	        Intent intent = new Intent(menu.playback, SettingView.class);
            menu.playback.startActivityForResult(intent, VideoPlayback.SETTINGVIEW);
		}
    }

}
