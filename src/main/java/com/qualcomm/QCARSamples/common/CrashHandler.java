/*
 * Records in the default shared preferences that the app ended abnormally, then passes the
 * exception on to the handler that was installed before this one.
 */
package com.qualcomm.QCARSamples.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

class CrashHandler implements Thread.UncaughtExceptionHandler {

  final ApplicationBase application;
  private final Thread.UncaughtExceptionHandler defaultHandler;
  private volatile boolean crashed;

  CrashHandler(
    ApplicationBase application,
    Thread.UncaughtExceptionHandler defaultHandler) {
    this.application = application;
    this.defaultHandler = defaultHandler;
    this.crashed = false;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log.d("mogi", "Application#uncaughtException");
	    try {
      // The flag keeps a second uncaught exception, for example from another thread, from writing
      // the preference again, while the previous handler is still called every time.
      if (!crashed) {
    	  Log.d("mogi", "Application#Crash");
    	crashed = true;

      // 異常終了フラグを記録
      SharedPreferences prefs = 
        PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());

      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(ApplicationBase.abortFlagKey, true);
      // commit writes synchronously, so the flag is stored before the previous handler runs and
      // the process may end.
      editor.commit();
      Log.d("mogi", "Application#end");
      }
    } finally {
    	Log.d("mogi", "Application#finally");
        defaultHandler.uncaughtException(thread, ex);
    }
  }
}
