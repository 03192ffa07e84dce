// Stand-in for com.qualcomm.QCAR.QCAR, the Java face of the Vuforia (QCAR) AR engine, which is not
// served. It keeps the engine's life-cycle bookkeeping only: init steps up to 100, pause, resume and
// deinit. It neither makes nor checks a licence key; the key handed in is not used.
package com.qualcomm.QCAR;

import android.app.Activity;

public class QCAR
{
	/** OpenGL ES 1.1 / 2.0, the engine's init flags. */
	public static final int GL_11 = 1;
	public static final int GL_20 = 2;

	/** init() failure codes: a general error, and a device the engine does not support. */
	public static final int INIT_ERROR = -1;
	public static final int INIT_DEVICE_NOT_SUPPORTED = -2;

	private static Activity sActivity = null;
	private static int sFlags = 0;
	private static int sProgress = 0;
	private static boolean sInitialized = false;
	private static boolean sPaused = false;

	public static void setInitParameters(Activity activity, int flags, String licenseKey)
	{
		sActivity = activity;
		sFlags = flags;
		sProgress = 0;
	}

	/**
	 * One init step per call, as the engine reports it: 50 then 100. Without an activity the
	 * answer is INIT_ERROR; with neither GL flag it is INIT_DEVICE_NOT_SUPPORTED.
	 */
	public static int init()
	{
		if (sActivity == null)
			return INIT_ERROR;
		if ((sFlags & (GL_11 | GL_20)) == 0)
			return INIT_DEVICE_NOT_SUPPORTED;
		if (sProgress < 100)
			sProgress += 50;
		sInitialized = (sProgress == 100);
		return sProgress;
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}

	/** No see-through display is driven here, so the GL surface needs no alpha channel. */
	public static boolean requiresAlpha()
	{
		return false;
	}

	public static void deinit()
	{
		sInitialized = false;
		sProgress = 0;
		sActivity = null;
	}

	public static void onPause()
	{
		sPaused = true;
	}

	public static void onResume()
	{
		sPaused = false;
	}
}
