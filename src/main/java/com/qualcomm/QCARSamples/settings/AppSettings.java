/*
 * Holds app-wide settings in one lazily created instance. Defaults come from field initializers
 * and constants in the constructor. loadPreferences overwrites maxView, howToUse and orientation
 * from the default SharedPreferences, and overwrites autoRepeat too while it is allowed. Callers
 * such as InitCompleteAction read these through getInstance, so they see whatever was last loaded
 * into the current instance. getScreenOrientation turns the stored orientation string into an
 * ActivityInfo constant.
 */
package com.qualcomm.QCARSamples.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

/**
 * <p>設定情報管理クラス
 *
 */
public class AppSettings {
	/*------------------------------------------------------------------------------*/
	/*-- instance																	--*/
	/*------------------------------------------------------------------------------*/
	static AppSettings instance;
    
    /*------------------------------------------------------------------------------*/
    /*-- States																	--*/
    /*------------------------------------------------------------------------------*/
	private boolean autoRepeatAllowed = false;
    /**
     * Default true; loadPreferences replaces it only while autoRepeatAllowed is true, and reads
     * false when the key is absent.
     */
    private boolean autoRepeat = true;
    private boolean maxView = false;
    private boolean autoFocusEnabled = true;
    private String orientation = "0";
    private boolean skipIntro = false;
    final boolean trialMode;
    final boolean prefsLoadable;
    
	/*------------------------------------------------------------------------------*/
    /*-- Boolean																	--*/
	/*------------------------------------------------------------------------------*/
	private final boolean alwaysOn;
	private boolean splashEnabled =	true;
	private boolean howToUse =		true;		// true...使い方表示あり
	private boolean previewEnabled =true;
	private boolean loggingEnabled = true;
	private boolean analyticsEnabled = true;
	private boolean shareEnabled = 	true;
	private boolean searchIconEnabled = true;
	
	/*------------------------------------------------------------------------------*/
	/*-- Private		  															--*/
	/*------------------------------------------------------------------------------*/
	private String[] keys = {"YOUR_ACCESS_KEY", "YOUR_SECRET_KEY"};
	/**
	 * Indexes into keys for getFirstKey and getSecondKey; each must stay in 0..keys.length-1 (here
	 * 0 or 1), or those getters throw ArrayIndexOutOfBoundsException.
	 */
	private int firstKeyIndex = 0;
	private int secondKeyIndex = 1;
	private int scaleMode = 1;
	
	/*------------------------------------------------------------------------------*/
	/*-- Constructor																--*/
	/*------------------------------------------------------------------------------*/
	public AppSettings(){
		// The final flags are fixed here, so every instance, including one rebuilt after
		// clearInstance, gets the same values.
		alwaysOn = true;	trialMode = false;	prefsLoadable = true;
	}
	
	/*------------------------------------------------------------------------------*/
	/*-- instance control															--*/
	/*------------------------------------------------------------------------------*/
    public static AppSettings getInstance() {
    	// The first call creates the object; later calls return that same object until
    	// clearInstance drops it.
    	if (instance == null) {
    		instance = new AppSettings();
    	}
    	return instance;
    }
    public static void clearInstance(){
    	// After clearing, the next getInstance builds a fresh object with field defaults, so
    	// loaded values are lost until loadPreferences runs again; howToUse, for example, reverts
    	// to true.
    	if (instance != null) {
    		instance = null;
    	}
    }

	/*------------------------------------------------------------------------------*/
	/*-- State Management															--*/
	/*------------------------------------------------------------------------------*/
    /*
     * Load values from the pref
     */
	public void loadPreferences(Context ctx) {

        // Getting values from prefs
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (getAutoRepeatAllowed()) {
        	autoRepeat = mPrefs.getBoolean("checkbox_auto_repeat", false);
        }
		maxView = mPrefs.getBoolean("checkbox_max_view", false);
		// Absent keys read as false. With an empty store, howToUse goes from its default true to
		// false, so InitCompleteAction skips the how-to-use screen.
		howToUse = mPrefs.getBoolean("checkbox_how_to_use", false);
		// An absent key yields "0", which getScreenOrientation maps to UNSPECIFIED.
		orientation = mPrefs.getString("list_preference_orientation_movie", "0");
    }
	
	/*------------------------------------------------------------------------------*/
	/*-- Accessors																	--*/
	/*------------------------------------------------------------------------------*/
	public boolean getAutoRepeatAllowed() {return autoRepeatAllowed;}
	public boolean getAutoRepeat() {return autoRepeat;}
	/**
	 * These three return constants and ignore the fields; isLogEnabled, for one, returns true
	 * regardless of loggingEnabled.
	 */
	public boolean isLogEnabled() {	return true;}
	public boolean isLegacyMode() {	return false;}
	public boolean isDefaultOn() {return true;}
	public boolean getMaxView() { return maxView;}
	public boolean getHowToUse() { return howToUse;}
	public boolean getSplashEnabled() { return splashEnabled;}
	public boolean getSkipIntro() { return skipIntro;}
	public boolean getAutoFocusEnabled() { return autoFocusEnabled;}
	public String getOrientation() { return orientation;}
	public boolean getPreviewEnabled() { return previewEnabled;}
	public boolean getLoggingEnabled() { return loggingEnabled;}
	public boolean getAnalyticsEnabled() { return analyticsEnabled;}
	public boolean getShareEnabled() { return shareEnabled;}
	public boolean isSearchIconEnabled() { return searchIconEnabled;}
	/**
	 * The stored orientation ("0" follows the device, "1" portrait, "2" landscape) for setRequestedOrientation.
	 */
	public int getScreenOrientation() {
		// Any value other than "1" or "2", including null, falls through to UNSPECIFIED, since the
		// equals calls are made on the literals.
		return "1".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: "2".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
	/**
	 * With the default indexes, getFirstKey returns keys[0] and getSecondKey returns keys[1].
	 */
	public String getFirstKey() { return keys[firstKeyIndex];}
	public String getSecondKey() { return keys[secondKeyIndex];}
	public int getScaleMode() { return scaleMode;}
}
