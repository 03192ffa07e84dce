/*
 * Builds the settings screen in code on top of a preference XML and keeps the list summaries in
 * step with the stored values. onCreate inflates the XML, finds the nested screen that every
 * category is added to, and loads the default SharedPreferences and the storage, database and DAO
 * helpers. Only then does it build the sections, since the builders read those fields. Content,
 * profile and version sections are always built, while help, restart and two content entries
 * depend on AppSettings flags. List summaries start from the stored index and are refreshed by
 * onSharedPreferenceChanged, which is registered only between onResume and onPause.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.settings.AppSettings;

import jp.ne.rakupuri.promoar.R;

public class SettingView extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// コンテンツ
    private CheckBoxPreference mMaxView;
    private CheckBoxPreference mAutoRepeat;			// 自動リピート
    private ListPreference mOrientationMovie;		// 回転動画
    
   
    private CheckBoxPreference mHowToUse;		// 使い方
    
    // プロフィール
    private ListPreference mPreferenceSex;
    private ListPreference mPreferenceAge;
    private ListPreference mPreferenceOccupation;
    private ListPreference mPreferencePrefecture;
    
    /**
     * These are set by the section builders; mHelpCategory stays null when the help section is
     * skipped.
     */
    private PreferenceCategory mContentsCategory, mHelpCategory, mProfileCategory;
	/**
	 * Parent of every category, taken from the inflated XML in onCreate.
	 */
	private PreferenceScreen mSettingScreen;
    
    
    //再起動
    private CheckBoxPreference mClearCache;			// Cache削除
    private PreferenceCategory mRestartCategory;
    
    // バージョン情報
    private PreferenceCategory mVersionCategory;
	private PreferenceScreen mAppVersion;		// アプリバージョン
    private PreferenceScreen mArMarkerVersion;			// ARMarkerバージョン
   
    /**
     * The storage, database helper and DAO fields are set in onCreate before the version section,
     * which uses all three.
     */
    private StorageDirs mFileAccess;
    private DatabaseOpenHelper mDatabaseHelper;
    private DataSetDao mDataSetDAO;
    /**
     * Static, so it is shared by every instance of this activity; onCreate reassigns it to the
     * default preferences before any builder reads it.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * カテゴリ「コンテンツ」を生成する。
     */
    private void createCategoryContentSection() {
    	mContentsCategory = new PreferenceCategory(this);
    	mContentsCategory.setTitle(R.string.SETTING_CONTENT_SECTION);
    	mSettingScreen.addPreference(mContentsCategory);
    		
    		// 最大化
    		mMaxView = createCheckBoxPreference(R.string.SETTING_MAX_VIEW,
    				"checkbox_max_view",
    				R.string.SETTING_MAX_VIEW_DESCRIPTION,
    				R.string.SETTING_MAX_VIEW_DESCRIPTION,
    				mSharedPreferences.getBoolean("checkbox_max_view",false));
    		mContentsCategory.addPreference(mMaxView);
    	
    		// 自動リピートを許可する場合は「自動リピート」を生成する
    		if (AppSettings.getInstance().getAutoRepeatAllowed()) {
    			// The auto-repeat checkbox is added only when AppSettings allows it, so
    			// mAutoRepeat can remain null.
    			mAutoRepeat = createCheckBoxPreference(R.string.SETTING_AUTO_REPEAT, 
    					"checkbox_auto_repeat",
    					R.string.SETTING_AUTO_REPEAT_DESCRIPTION,
    					R.string.SETTING_AUTO_REPEAT_DESCRIPTION,
    					mSharedPreferences.getBoolean("checkbox_auto_repeat",false));
    			mContentsCategory.addPreference(mAutoRepeat);
    		}

    		// 回転動画
    		if (AppSettings.getInstance().getAutoFocusEnabled()) {
    			// The orientation list is gated on the auto-focus flag. Its initial summary is the
    			// entry at the stored value parsed as an index, so a stored "1" shows the second
    			// entry label; the stored value must be an index string within the array.
    			mOrientationMovie = createListPreference(R.string.SETTING_ORIENTATION_MOVIE,
    					"list_preference_orientation_movie",
    					R.array.list_array_orientation_movie,
    					R.array.values_list_array_orientation_movie,
    					getResources().getStringArray(R.array.list_array_orientation_movie)[Integer.parseInt(
    							mSharedPreferences.getString("list_preference_orientation_movie", "0"))]);
    			mContentsCategory.addPreference(mOrientationMovie);
    		}
    }
    
    /**
     * カテゴリ「ヘルプ」を生成する。
     */
    private void createCategoryHelpSection() {
    	// Help holds a single checkbox whose currently stored value seeds its default.
    	mHelpCategory = new PreferenceCategory(this);
    	mHelpCategory.setTitle(R.string.SETTING_HELP_SECTION);
    	mSettingScreen.addPreference(mHelpCategory);
    	
    	mHowToUse = createCheckBoxPreference(R.string.SETTING_HOW_TO_USE, 
				"checkbox_how_to_use",
				R.string.SETTING_HOW_TO_USE_DESCRIPTION,
				R.string.SETTING_HOW_TO_USE_DESCRIPTION,
				mSharedPreferences.getBoolean("checkbox_how_to_use",false));
		mHelpCategory.addPreference(mHowToUse);
    }

    /**
     * カテゴリ「プロフィール」を生成する。
     */
    private void createCategoryProfileSection() {
    	// All four profile lists follow one pattern with default "0", and each initial summary is
    	// the entry at the stored value read as an index. A non-numeric stored value throws
    	// NumberFormatException, and an index past the array end throws
    	// ArrayIndexOutOfBoundsException.
    	mProfileCategory = new PreferenceCategory(this);
    	mProfileCategory.setTitle(R.string.SETTING_PROFILE_SECTION);
		mSettingScreen.addPreference(mProfileCategory);
		
		// 性別
		mPreferenceSex = createListPreference(R.string.SETTING_SEX,
				"list_preference_sex",
				R.array.list_array_sex,
				R.array.values_list_array_sex,
				getResources().getStringArray(R.array.list_array_sex)[Integer.parseInt(
						mSharedPreferences.getString("list_preference_sex", "0"))]);
		mProfileCategory.addPreference(mPreferenceSex);
		
		// 年齢層
		mPreferenceAge = createListPreference(R.string.SETTING_AGE,
				"list_preference_age",
				R.array.list_array_age,
				R.array.values_list_array_age,
				getResources().getStringArray(R.array.list_array_age)[Integer.parseInt(
						mSharedPreferences.getString("list_preference_age", "0"))]);
		mProfileCategory.addPreference(mPreferenceAge);
		
		// 職業
		mPreferenceOccupation = createListPreference(R.string.SETTING_OCCUPATION,
				"list_preference_occupation",
				R.array.list_array_occupation,
				R.array.values_list_array_occupation,
				getResources().getStringArray(R.array.list_array_occupation)[Integer.parseInt(
						mSharedPreferences.getString("list_preference_occupation", "0"))]);
		mProfileCategory.addPreference(mPreferenceOccupation);
		
		// 都道府県
		mPreferencePrefecture = createListPreference(R.string.SETTING_PREFECTURE,
				"list_preference_prefecture",
				R.array.list_array_prefecture,
				R.array.values_list_array_prefecture,
				getResources().getStringArray(R.array.list_array_prefecture)[Integer.parseInt(
						mSharedPreferences.getString("list_preference_prefecture", "0"))]);
		mProfileCategory.addPreference(mPreferencePrefecture);
    }

    /**
     * カテゴリ「再起動」を生成する。
     */
    private void createCategoryRestartSection() {
    	// The cache checkbox is stored under "checkbox_clear_cachet", the same key that
    	// onSharedPreferenceChanged tests, so the spelling must match in both places.
    	mRestartCategory = new PreferenceCategory(this);
    	mRestartCategory.setTitle(R.string.SETTING_RESTART_SECTION);
    	mSettingScreen.addPreference(mRestartCategory);
    	
    	// Cache削除
		mClearCache = createCheckBoxPreference(R.string.SETTING_CLEAR_CACHE, 
				"checkbox_clear_cachet", 
				R.string.SETTING_CLEAR_CACHE_DESCRIPTION, 
				R.string.SETTING_CLEAR_CACHE_DESCRIPTION, 
				mSharedPreferences.getBoolean("checkbox_clear_cachet",false));
		mRestartCategory.addPreference(mClearCache);
    }
    
    /**
     * カテゴリ「バージョン情報」を生成する。
     */
    private void createCategoryVersionSection() {
       	mVersionCategory = new PreferenceCategory(this);
    	mVersionCategory.setTitle(R.string.SETTING_VERSION_SECTION);
    	mSettingScreen.addPreference(mVersionCategory);
		
		// アプリバージョン
		String info = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package; if it is not found, the stack trace is printed and
			// the version summary stays empty.
			packInfo = packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			info = packInfo.versionName;
		}
		mAppVersion = createScreenPreference(R.string.SETTING_APP_VERSION,
				"screen_preference_appver",
				info);
		mVersionCategory.addPreference(mAppVersion);

		// ARMarkerバージョン
		SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(VideoPlayback.DB_DIR));
		mArMarkerVersion = createScreenPreference(R.string.SETTING_AR_MARKER_VERSION,
				"screen_preference_arver",
				mDataSetDAO.getLatestVersion(db));
		mVersionCategory.addPreference(mArMarkerVersion);
    }

    /**
     * Builds an unattached checkbox. Every caller passes the same string for both summaries, so
     * the text does not change with the check state. Each caller also passes the currently stored
     * value, read with a false fallback, as the default, which applies only when nothing is stored
     * under the key.
     */
    private CheckBoxPreference createCheckBoxPreference(int titleId, String key, int summaryOnId, int summaryOffId, Boolean defaultValue) {
    	CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
    	checkBoxPref.setTitle(titleId);
		checkBoxPref.setKey(key);
		checkBoxPref.setSummaryOn(summaryOnId);
		checkBoxPref.setSummaryOff(summaryOffId);
		checkBoxPref.setDefaultValue(defaultValue);
		return checkBoxPref;
    }
    
    /**
     * Builds a list whose dialog title repeats its title and whose default value is "0", matching
     * the "0" fallback the builders use when reading the stored index.
     */
    private ListPreference createListPreference(int titleId, String key, int entriesId, int entryValuesId, String summary) {
    	ListPreference listPref = new ListPreference(this);
		listPref.setEntries(entriesId);
		listPref.setKey(key);
		listPref.setTitle(titleId);
		listPref.setEntryValues(entryValuesId);
		listPref.setDialogTitle(titleId);
		listPref.setSummary(summary);
		listPref.setDefaultValue("0");
		return listPref;
    }
    
    /**
     * Creates a PreferenceScreen row through the PreferenceManager, used here only to show a title
     * with a text summary.
     */
    private PreferenceScreen createScreenPreference(int titleId, String key, String summary) {
    	PreferenceScreen screenPref = getPreferenceManager().createPreferenceScreen(this);
    	screenPref.setTitle(titleId);
    	screenPref.setKey(key);
    	screenPref.setSummary(summary);
    	return screenPref;
    }
    
    //Set ListPreference summary
    private void updateListPreference(SharedPreferences sharedPreferences, String key, ListPreference pref, int entriesId, int entryValuesId) {
        // Falls back to the first entry value when the key is unset, then matches the value
        // against the value array and uses the entry at the same position as the summary. For
        // example, a stored "2" found at entryValues[2] shows entries[2]; with no match, the
        // summary becomes empty.
        String entryName = "", entryVal = "";
        String[] entries = getResources().getStringArray(entriesId);
        String[] entryValues = getResources().getStringArray(entryValuesId);
        entryVal = sharedPreferences.getString(key, pref.getEntryValues()[0].toString());
        for(int i = 0; i < entryValues.length; i++) {
	       	if(entryValues[i].equals(entryVal)) {
	       		entryName = entries[i];
	       		break;
	       	}
        }
        // The summary is set on the preference found by key in the screen hierarchy, not on the
        // pref argument, which only supplies the fallback value.
        ListPreference lp = (ListPreference)getPreferenceScreen().findPreference(key);
        lp.setSummary(entryName);    	
    }
        
    //Set up the preferences activity
    @Override
    public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    
    //全画面表示にする
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    //Load xml preference file
    addPreferencesFromResource(R.layout.pref_setting_config);
    // The XML must hold a PreferenceScreen keyed "config_setting_screen_key", because every
    // section builder adds its category to it.
    mSettingScreen = (PreferenceScreen) getPreferenceScreen().findPreference("config_setting_screen_key");
               
    //Get the default shared preferences
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    
    // These helpers must exist before createCategoryVersionSection runs.
    mFileAccess = new StorageDirs(this.getApplicationContext());
    mDatabaseHelper = new DatabaseOpenHelper(this);
	mDataSetDAO = new DataSetDao();
    
	// コンテンツ
    createCategoryContentSection();
    
    // ヘルプ
    if (AppSettings.getInstance().getSplashEnabled()) {
    	createCategoryHelpSection();
    }
    
    // プロフィール
    createCategoryProfileSection();
    
    // 再起動
    if (AppSettings.getInstance().getSkipIntro()) {
        createCategoryRestartSection();
    }
    
    // バージョン情報
    createCategoryVersionSection();
    }

    //Capture preference event changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        // Only the list keys refresh a summary; the checkbox and version keys match here but do
        // nothing.
        if (key.equals("checkbox_max_view")) {
        	
        } else if (key.equals("checkbox_auto_repeat")) {
        	
        } else if (key.equals("list_preference_orientation_movie")) {
        	updateListPreference(sharedPreferences, key, mOrientationMovie, 
        			R.array.list_array_orientation_movie,
        			R.array.values_list_array_orientation_movie);
        	
        } else if (key.equals("checkbox_how_to_use")) {
        	
        } else if (key.equals("list_preference_sex")) {
        	updateListPreference(sharedPreferences, key, mPreferenceSex, 
        			R.array.list_array_sex,
        			R.array.values_list_array_sex);
        	
		} else if (key.equals("list_preference_age")) {
			updateListPreference(sharedPreferences, key, mPreferenceAge, 
        			R.array.list_array_age,
        			R.array.values_list_array_age);
			
		} else if (key.equals("list_preference_occupation")) {
			updateListPreference(sharedPreferences, key, mPreferenceOccupation, 
        			R.array.list_array_occupation,
        			R.array.values_list_array_occupation);
			
		} else if (key.equals("list_preference_prefecture")) {
			updateListPreference(sharedPreferences, key, mPreferencePrefecture, 
        			R.array.list_array_prefecture,
        			R.array.values_list_array_prefecture);
			
        } else if (key.equals("checkbox_clear_cachet")) {
        	
        } else if (key.equals("screen_preference_appver")) {
        	
        } else if (key.equals("screen_preference_arver")) {
        	
        } else {
        }
    }

    // This fires when the screen resumes
    @Override
    protected void onResume() {
    	// Registering here and unregistering in onPause keeps the listener paired with the visible
    	// screen. Values changed while paused do not refresh summaries until a later change or the
    	// next onCreate.
    	super.onResume();
    	// Set up a listener whenever a key changes
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    // This fires when the activity pauses
    @Override
    protected void onPause() {
    	super.onPause();
    	// Unregister the listener whenever a key changes
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
