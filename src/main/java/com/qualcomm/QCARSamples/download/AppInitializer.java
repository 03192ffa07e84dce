package com.qualcomm.QCARSamples.download;

import com.parse.Parse;
import com.parse.PushService;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.settings.AppSettings;

public class AppInitializer
{
    /**
     * Calls Parse.initialize with the application context and both AppSettings keys before PushService.startServiceIfRequired() runs.
     */
    public void initialize(final VideoPlayback videoPlayback) {
        Parse.initialize(videoPlayback.getApplicationContext(), AppSettings.getInstance().getFirstKey(), AppSettings.getInstance().getSecondKey());
        PushService.startServiceIfRequired();
    }
}
