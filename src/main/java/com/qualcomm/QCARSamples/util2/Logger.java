package com.qualcomm.QCARSamples.util2;

import android.util.Log;

/**
 * Error messages always go out under the "QCAR" tag. Debug, info and tagged-error output only goes
 * out when AppSettings.isLogEnabled() returns true.
 */
public class Logger
{
    public static final void logError(String message)
    {
        Log.e("QCAR", message);
    }

    public static final void logErrorWithTag(String tag, String message)
    {
        // Unlike logError, this stays silent unless isLogEnabled() is true.
        if (com.qualcomm.QCARSamples.settings.AppSettings.getInstance().isLogEnabled()) Log.e(tag, message);
    }

    public static final void logDebug(String message)
    {
        if (com.qualcomm.QCARSamples.settings.AppSettings.getInstance().isLogEnabled()) Log.d("QCAR", message);
    }

    public static final void logDebugWithTag(String tag, String message)
    {
        if (com.qualcomm.QCARSamples.settings.AppSettings.getInstance().isLogEnabled()) Log.d(tag, message);
    }

    public static final void logInfo(String message)
    {
        if (com.qualcomm.QCARSamples.settings.AppSettings.getInstance().isLogEnabled()) Log.i("QCAR", message);
    }
}
