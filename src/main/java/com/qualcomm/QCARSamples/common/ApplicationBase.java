/*
 * Application subclass that, on process start, puts a CrashHandler in front of whatever default
 * uncaught-exception handler was already installed.
 */
package com.qualcomm.QCARSamples.common;

import android.app.Application;
import android.util.Log;

public class ApplicationBase extends Application {
  /**
   * Preference key that CrashHandler sets to true after an uncaught exception.
   */
  static public String abortFlagKey = "abortFlag";
  static public String firstAppBootKey = "first_app_boot";
  
  @Override
  public void onCreate(){
    Log.d("mogi", "Application#onCreate1");

    super.onCreate();

    Log.d("mogi", "Application#onCreate2");
	    
    Thread.UncaughtExceptionHandler defaultHandler
      = Thread.getDefaultUncaughtExceptionHandler();

    Thread.setDefaultUncaughtExceptionHandler(
      new CrashHandler(this, defaultHandler));

  }
    
}
