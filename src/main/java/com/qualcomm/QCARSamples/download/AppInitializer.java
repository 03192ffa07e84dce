package com.qualcomm.QCARSamples.download;

import com.parse.bn;
import com.parse.j;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.settings.AppSettings;

public class AppInitializer
{
    /**
     * Calls j.a with the application context and both AppSettings keys before bn.G() runs.
     */
    public void initialize(final VideoPlayback videoPlayback) {
        j.a(videoPlayback.getApplicationContext(), AppSettings.getInstance().getFirstKey(), AppSettings.getInstance().getSecondKey());
        bn.G();
    }
}
