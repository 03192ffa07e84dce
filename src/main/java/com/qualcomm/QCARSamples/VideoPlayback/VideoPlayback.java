/*
 * A single Android activity runs an augmented-reality viewer. It finds printed targets through the
 * QCAR native library and overlays a picture, video, web page or 3D model linked to each target in
 * a local SQLite database. Start-up is a chain of statuses handled by updateApplicationStatus:
 * some steps call the next status directly, and others send it as a Message or start an AsyncTask.
 * Native code reports each detected or lost target through loadTexturesCallJni, which reads the
 * target's row and starts the loader for its content type, posting button and zoom-view changes as
 * Runnables. All database work shares mDbLock; native data set loading and teardown share
 * mShutdownLock.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.QCAR.QCAR;
import com.qualcomm.QCARSamples.common.ApplicationBase;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.CollectionDao;
import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.EventLogDao;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.SubActionRelationalDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.download.HttpDownloader;
import com.qualcomm.QCARSamples.download.AppInitializer;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.analytics.AnalyticsLogger;
import com.qualcomm.QCARSamples.analytics.ContentManager;
import com.qualcomm.QCARSamples.analytics.ContentUpdateListener;
import com.qualcomm.QCARSamples.menu.config.CollectionGridViewLayout;
import com.qualcomm.QCARSamples.menu.config.HelpView;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.menulisteners.ButtonType;
import com.qualcomm.QCARSamples.menulisteners.PlaybackMenu;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.DataSetDTO;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.scalableView.FixedZoomViewManager;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.BitmapUtils;
import com.qualcomm.QCARSamples.util.DownloadManager;
import com.qualcomm.QCARSamples.util.DownloadListener;
import com.qualcomm.QCARSamples.util.NetworkUtil;
import com.qualcomm.QCARSamples.util.sound.PlaybackHandler;
import com.qualcomm.QCARSamples.util.sound.SoundPlayer;
import com.qualcomm.QCARSamples.util.toast.ToastView;
import com.qualcomm.QCARSamples.webview.WebViewOverlay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

/**
 * Implements OnGestureListener itself, so the GestureDetector built in onCreate calls back into
 * onDown and onScroll here to rotate 3D content.
 */
public class VideoPlayback extends Activity implements GestureDetector.OnGestureListener
{
	// Menu request codes
	static public final int VIDEOVIEW =1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each value
	 * must stay distinct, because one integer picks the result branch.
	 */
	public static final int HELPVIEW = 3;
	static public final int SETTINGVIEW =2;
	static public final int TWEETVIEW = 4;
	static public final int LISTNER = 5;
	static public final int TDVIEW = 6;
	public static final int COLLECTIONVIEW = 7;
	
	// Content types
	public static final int NUM_TARGETS = 1;
	/**
	 * Content type codes compared with ActionDto.contentType: PICTURE 0, VIDEO 1, WEB 2, TD 3 (3D)
	 * and RANDOM_VIDEO 4. NUM_TARGETS sizes every per-target video array.
	 */
	public static final int VIDEO = 1;
	public static final int TD = 3;
	public static final int WEB = 2;
	public static final int RANDOM_VIDEO = 4;
	public static final int PICTURE = 0;
	
	// Action Receiver
	public static final String ACTION_SETTING = "actionsetting";
	/**
	 * Broadcast actions, each registered in onCreate with its own IntentFilter on the single
	 * mBroadcastReceiver.
	 */
	public static final String ACTION_COLLECTION = "actioncollection";
	public static final String ACTION_TWEET = "actiontweet";
	public static final String ACTION_HELP = "actionhelp";
	public static final String ACTION_WEB = "actiontweb";
	public static final String ACTION_LISTNER = "actionlistner";
	public static final String COLLECTION_WEB = "collectionweb";
	public static final String COLLECTION_PREVIEW = "collectionpreview";
	
	// DensityDpi
	public static DisplayMetrics mDisplayMetrics;
	// ProgressBar
	public static int mProgress;
	/**
	 * mProgress keeps the progress bar value across configuration changes; mJustBeforePreviewName
	 * holds the last tracker name that loadTexturesCallJni handled as a new detection.
	 */
	public static int mMax = 0;
	public static String mJustBeforePreviewName;
	// DB
	public static String TRACKABLE_TABLE = "TrackableTable";
	/**
	 * Table names; TRACKABLE_TABLE is passed to countRows when deciding whether offline start-up
	 * has any data.
	 */
	public static String DATASET_TABLE = "DataSetTable";
	public static String LOG_TABLE = "LogTable";
	public static String HISTORY_TABLE = "HistoryTable";
	public static String COLLECTION_TABLE = "CollectionTable";
	public static String SUBACTION_TABLE = "SubActionTable";
	public static String SUBACTIONRELATIONAL_TABLE = "SubActionRelationalTable";
	// Directory
	public static String DATASET_DIR = "dataset";
	/**
	 * Subdirectory names resolved through StorageDirs.getDir; the database file, data sets and
	 * preview images live under them.
	 */
	public static String PREVIEW_DIR = "preview";
	public static String CONTENT_DIR = "content";
	public static String DB_DIR = "databases";
	// Db
	 static public String DB_FILE_NAME = "PitaClean.db";
	/**
	 * Static flags shared by every instance; onBackPressed reads webBtnVisibleFlag, and onPause
	 * clears isWebView together with the tracker state.
	 */
	public static boolean webBtnVisibleFlag = false;
	public static boolean isWebView = false;
	/**
	 * Static, so one sub-action is shared by all instances. getLastSubAction and setSubActionDTO
	 * write it; getPreviewTrackerName (random video) and setHistory read it.
	 */
	private static ContentFile mSubActionDTO = null;

	/**
	 * Replaced by a new empty list in each initApplication run.
	 */
	public static ArrayList mTDArray = null;
	private ArrayList mCollectionDTO;
	public static String mVersionName = "";
	
	Texture mPictureTextures;
	//	WebView
	private Texture mWebviewTextures;
	
	public static  boolean isgetServerTable = false;

	
	float[] mVerts;
	float[] mTexCoords;
	float[] mNormals;

	VideoPlaybackRenderer mRenderer;

	private GestureDetector mGestureDetector = null;	 
	private GestureDetector.SimpleOnGestureListener mSimpleListener = null;
	private ScaleGestureDetector mScaleGstureDetector;

	
	// Reference to main view for command execution
	private Activity mCurrentActivity = null;

	// ProgressDialog
	ProgressDialog m_progressDialog;

	// Movie playback
	VideoPlayerHelper[] mVideoPlayerHelper = null;
	/**
	 * Per-target playback state, indexed like mVideoPlayerHelper: onPause saves position and play
	 * state, onResume passes them to requestLoad, and onActivityResult resets them after
	 * full-screen playback.
	 */
	int[] mSeekPosition = null;
	private boolean[] mWasPlaying = null;
	String[] mMovieName = null;

	// A boolean to indicate whether we come from full screen:
	private boolean mReturningFromFullScreen = false;

	// Our OpenGL view:
	GLView mGlView;

	// The textures we will use for rendering:
	Vector mTextures;

	Message	msg;
	String mSubActionName = "";
	// action object
	ActionDto mTrackableDTO = null;

	/**
	 * mDataSetDTO is filled only during online start-up in APPSTATUS_INIT_PARSE, and
	 * mSubActionRelationalDTO in the same step whether online or not.
	 */
	ArrayList<DataSetDTO> mDataSetDTO;
	ArrayList<NoticeInfo> mSubActionRelationalDTO;

	/**
	 * True when local data set rows exist and the update-finished preference is false. While true,
	 * the start-up progress dialog is not shown and server tables are not fetched.
	 */
	boolean mDBenable = false;
	boolean isAppFinish = false;
	
	/**
	 * Set in onCreate and after help or 3D views return, so the next pre-ICS onResume skips
	 * showing the zoom view once and clears the flag.
	 */
	private boolean mIsFirstAppBoot = false;

	boolean mResult = false;
	View ResultView = null;
	private RelativeLayout menuLayout;
	StorageDirs mFileAccess = null;
	HttpDownloader mHttpConnection = null;
	private DatabaseOpenHelper mDatabaseHelper = null;
	/**
	 * Created at field initialisation so the ScaleGestureDetector built in onCreate already has a
	 * listener.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener mSimpleScaleListener = new PinchGestureListener(this);
	private float _scaleFactor = 5.0f;
	Bitmap mFlImage = null;
	Bitmap mFlgImage = null;
	
	/**
	 * DB
	 */
	DataSetDao mDataSetDAO = null;
	TrackableDao mTrackableDAO = null;
	private CollectionDao mCollectionDAO = null;
	SubActionDao mSubActionDAO = null;
	private SubActionRelationalDao mSubActionRelationalDAO = null;

	private HistoryDao mHistoryDAO = null;
	private CompanyInfo mHistoryDTO = null;
	private EventLogDao mLogDAO = null;
	
	
	// Action Flag 
	boolean mIsActionSetting = false;
	boolean mIsActionCollection = false;
	boolean mIsActionTweet = false;
	private boolean mIsFoundMarker = false;

	/**
	 * Content status passed to the renderer as getValue(); NOT_READY on each new detection,
	 * PLAYING once content is ready, ERROR on a failed file or 3D load.
	 */
	ContentState mContentsState=ContentState.NOT_READY;
	
	AnalyticsLogger mLogManager = null;
	
	/**
	 * Minimum time in milliseconds the splash image stays visible, measured from
	 * mSplashScreenStartTime.
	 */
	private static final long MIN_SPLASH_SCREEN_TIME = 2000;
	
	// Application status
	private static final int APPSTATUS_UNINITED         = -1;    
	/**
	 * Application statuses handled by updateApplicationStatus; UNINITED (-1) has no case there, so
	 * passing it throws.
	 */
	private static final int APPSTATUS_INIT_APP         = 0;
	private static final int APPSTATUS_INIT_QCAR        = 1;         
	static final int APPSTATUS_INIT_TRACKER     = 2;        
	private static final int APPSTATUS_INIT_APP_AR      = 3;
	private static final int APPSTATUS_LOAD_TRACKER     = 4;       
	static final int APPSTATUS_INITED           = 5;            
	private static final int APPSTATUS_CAMERA_STOPPED   = 6;    
	static final int APPSTATUS_CAMERA_RUNNING   = 7;    
	static final int APPSTATUS_INIT_PARSE       = 8;    

	// Managing Database
	ContentManager mContentsManager = null;
	boolean mIsStonesAndChipsDataSetActive = false;
	boolean mIsReadFlg = false;
	
	// WebView
	WebViewOverlay mWebView = null;
	
	/**
	 * Native library names loaded by the static initializer.
	 */
	private static final String NATIVE_LIB_QCAR = "Vuforia";
	private static final String NATIVE_LIB_SAMPLE = "VideoPlayback";

	boolean mIsContentsPlay = false;
	
	/**
	 * Background tasks; onDestroy cancels every one of them that has not yet finished, except
	 * mBackgroundupdateTask, which it stops separately.
	 */
	private InitQcarTask                mInitQCARTask;
	private LoadTrackerTask             mLoadTrackerTask;
	private GetTextureTask              mgetTextureTask;
	/**
	 * Static task references, so they are shared across instances of the activity.
	 */
	public static ContentPlayTask mgetMovieTask;
	public static DownloadTask mgetDLMovieTask;
	public static ContentLoadTask mget3DTask;
	GetSubActionTextureTask mgetSubActionTextureTask;
	private PreviewLoadTask mgetPreviewTask;
	private LoadWebContentTask mStartWebViewTask = null;
	BackgroundUpdateTask mBackgroundupdateTask;
	/**
	 * GL version flags from getInitializationFlags, handed to GLView.init in initApplicationAR.
	 */
	int mQCARFlags = 0;
	private int mAppStatus = APPSTATUS_UNINITED;
	public String mImageName = "";
	public String mObjId = "";
	private String TAG = "VideoPlayback";
	
	// Screen dimensions:
	private int mScreenWidth = 0, mScreenHeight = 0;

	// An object used for synchronizing QCAR initialization, dataset loading
	// and the Android onDestroy() life cycle event.
	Object mShutdownLock = new Object();

	ImageView mSplashScreenView;
	private View mStartupView = null;
	private ImageView mStartButton = null;
	boolean mStartScreenShowing = false;
	
	/**
	 * Time the splash image was put up; APPSTATUS_INITED subtracts it to hold the splash for the
	 * minimum time.
	 */
	long mSplashScreenStartTime = 0;
	private int mSplashScreenImageResource = 0;
	private Handler mSplashScreenHandler;
	private Runnable mSplashScreenRunnable;
	/**
	 * Holds the last UI Runnable posted to mZoomViewHandler. The handler is created with the
	 * activity, so posted work runs on the main thread's queue.
	 */
	public Runnable mZoomViewRunnable;
	public Handler mZoomViewHandler = new Handler();

	FixedZoomViewManager mFixedZoomView;
	boolean mIsZoom3DView = false ;
	boolean mIsAutoFoucs = true;
	/**
	 * Set by onDown so the first onScroll of each gesture starts a new rotation rather than
	 * continuing the last one.
	 */
	private boolean mIsGestureRecognizerStateBegan = true;
	
	//Bradcast Receiver
    private BroadcastReceiver mBroadcastReceiver= null;
	
	ViewGroup mViewHolder;
	boolean mIsSeachMarker = false;
	TextView mSeachText;
	int[] mSeachAlpha = new int[2];
	ImageView mSeachIcon;
	private ImageView mResultImage;
	private ImageView mWebBtnImage;
	
	RelativeLayout	mResetBtn;
	RelativeLayout 	mWebBtn;
	
	RelativeLayout 	mDLBtn;
	public ProgressBar mProgressBar;
	LinearLayout mWebAccessBtn;
	RelativeLayout mProBarLayout = null;
    ImageView mPreviewImage;
    ImageView mDLImage;
    PlaybackMenu mMenuListener;
    
	private LinearLayout mSettionBtn;
	private LinearLayout mCollectionBtn;
	/**
	 * Paired state for a lost video target: when the target is lost, mIsPaused is set and
	 * mPauseTrackerName keeps the tracker, so the same tracker can resume instead of reloading.
	 */
	boolean mIsPaused =false;
	private String mPauseTrackerName=null;
	
	private float webBtnLeft;
	private float webBtnTop;
	boolean mIsHttpConnected = false;
	
	boolean mIsHelpView = false;
	String mPreviewName = null;
	String mPreviewTrackerName;
	/**
	 * Cleared only by a failed 3D load, so the next onResume keeps mIsContentsPlay set instead of
	 * resetting it.
	 */
	private boolean mIsContentInit = true;
	int UPDATE_MESSAGE_TIME = 5;
	/**
	 * Set by a pre-ICS settings result that already created the zoom view manager; the next
	 * onStart sees it, skips creating a second one and clears it.
	 */
	private boolean settingFlag = false;
	private int flagCount = 0;
	protected boolean isBackgroundupdate = false;
	/**
	 * Listeners are created at field initialisation with this activity, before any task or
	 * download can report through them.
	 */
	ContentUpdateListener mhasUpdatedResult = new BackgroundUpdateListener(this);
	DownloadListener mMyDLListener = new DownloadProgressListener(this);
	

	/**
	 * Returns null without a preview tracker name. Otherwise it returns five entries: [0] the
	 * content type as text, [1] the content source, [2] support URL, [3] objectId, [4] marker name. It
	 * also replaces mTrackableDTO with the fresh row.
	 */
	public String[] getPreviewTrackerName() {
		
	// Stays null when no preview tracker is set; callers must handle a null array.
	String[] result=null;

	if(mPreviewTrackerName != null && !"".equals(mPreviewTrackerName)){	
		result =new String[5];
		// The lock covers only the lookup; the row is read after unlocking from the fresh
		// mTrackableDTO.
		mDbLock.lock();
        
	       SQLiteDatabase db = mDatabaseHelper.getDatabase(
	               getApplicationContext(), mFileAccess.getDir(DB_DIR));

	       mTrackableDTO = mTrackableDAO.getByName(db, mPreviewTrackerName);
		mDbLock.unlock();
		
		// Stored as decimal text, e.g. a video row gives "1".
		result[0] = String.valueOf(mTrackableDTO.contentType);
		
		if(mTrackableDTO.contentType == PICTURE){
			result[1]= mTrackableDTO.localContentFile;
		}else if(mTrackableDTO.contentType == VIDEO){

			
			// A downloaded video plays from its local file; otherwise the remote URL is returned
			// so it can stream.
			if(mTrackableDTO.contentDownloaded){
				result[1]= mTrackableDTO.localContentFile;
			}else{
				result[1]= mTrackableDTO.contentURL;
			}
		}else if(mTrackableDTO.contentType == WEB)	{
				
				result[1]= mTrackableDTO.supportURL;
		}else if(mTrackableDTO.contentType == RANDOM_VIDEO)	{
			
			// RandamVideo
			ContentFile subAction = getSubActionDTO();
				
			// Random video takes its source from the shared sub-action: a null or empty local file
			// name falls back to contentUrl.
			if(subAction.localContentFile == null || subAction.localContentFile.equals("") || subAction.localContentFile.length() <=0){
				result[1]= subAction.contentUrl;	
			}else{
				result[1]= subAction.localContentFile;
			}
				
		}else{
			// For an unknown type result[1] stays null, but entries 0, 2, 3 and 4 are still
			// filled.
			Logger.logError("UnKnown ContentType : ContentType = " + mTrackableDTO.contentType);
		}
			
		result[2]=	mTrackableDTO.supportURL;

		result[3]=	mTrackableDTO.objectId;
		result[4]=	mTrackableDTO.name;

	}	
	return result;
}

	final native float convertStringFromFloat(String fstr);
	
	/**
	 * Failures are logged and returned as false rather than thrown, so the static initializer
	 * still goes on to the second library.
	 */
	public static boolean loadLibrary(String nLibName)
    {
        try
        {
            System.loadLibrary(nLibName);
            Logger.logInfo("Native library lib" + nLibName + ".so loaded");
            return true;
        }
        catch (UnsatisfiedLinkError ulee)
        {
            Logger
                    .logError("The library lib" + nLibName + ".so could not be loaded");
        }
        catch (SecurityException se)
        {
            Logger
                    .logError("The library lib" + nLibName + ".so was not allowed to be loaded");
        }

        return false;
    }
    private native boolean autofocus();
    private native void clearActiveTrackerName();
	/**
	 * Runs once when the class loads, before any instance exists; QCAR's library is loaded before
	 * the sample library, and both return values are ignored.
	 */
	static 
    {
        // Load the native library
        loadLibrary(NATIVE_LIB_QCAR);
        loadLibrary(NATIVE_LIB_SAMPLE);
    }

	
	// Called when the activity is first created:
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate reads the version, sets first-boot preferences, builds views and helpers, then
		// starts the status chain with APPSTATUS_INIT_APP and registers the receivers.
		Logger.logDebug("VideoPlayback::onCreate");
		super.onCreate(savedInstanceState);

		
		/***
		 * Versioninfo Settings
		 */
        PackageManager packageManager = this.getPackageManager();
		 PackageInfo packageInfo = null;
		try {

			packageInfo = packageManager.getPackageInfo(
					this.getPackageName(),
						PackageManager.GET_ACTIVITIES);
			  // Static, so the version name is visible class-wide; if the package lookup fails it
			  // stays "".
			  mVersionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		Log.d("debug", "VideoPlayBack#onCreate");
		
		
		// Lets the first pre-ICS onResume skip showing the zoom view.
		mIsFirstAppBoot= true;
		// First Boot flag Settings
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		
		// After an aborted run the first-boot flag is cleared, so the block below runs again, but
		// without turning the how-to-use checkbox back on. The abort flag itself is cleared later,
		// in APPSTATUS_INIT_APP, after the tables are emptied.
		boolean abortFlag =pref.getBoolean(ApplicationBase.abortFlagKey, false);

		if(abortFlag){
			
		
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(ApplicationBase.firstAppBootKey, false);
			editor.commit();
		}
		
		
		 // First boot only: enable the how-to-use page, mark the boot done and reload settings so
		 // AppSettings sees the new values.
		 if(!pref.getBoolean(ApplicationBase.firstAppBootKey, false))
			 {
			 
			// Boot Count Settings
			SharedPreferences.Editor editor = pref.edit();
			 if(!abortFlag){
					editor.putBoolean("checkbox_how_to_use", true);
			 }
			editor.putBoolean(ApplicationBase.firstAppBootKey, true);
			editor.commit();
			
			
			AppSettings.getInstance().loadPreferences(this);
			
		}
			
		// Full-screen is requested before setContentView inflates the layout.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		
		mViewHolder = (ViewGroup) findViewById(R.id.ViewHolder);
		
		
		// The splash resource follows the current orientation; getImageBitmap decodes it in
		// initApplication, and onConfigurationChanged swaps it while the splash is up.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mSplashScreenImageResource  = R.drawable.splash_screen ;
		}else
		{
			mSplashScreenImageResource  = R.drawable.splash_screen_landscape ;
		}
		
		// ユーザーの端末機器の画面の種類を取得する
		setDisplayMetrics();
		
		// The lock must exist before updateApplicationStatus(APPSTATUS_INIT_APP) below, because
		// that step clears tables and checks data sets under it.
		mDbLock = new ReentrantLock();
		mTextures = new Vector();
		loadTextures();
		
		mQCARFlags = getInitializationFlags();
		
		// WebView 
		mWebView = new WebViewOverlay(this,mViewHolder);
		
		// Menu 
		mMenuListener = new PlaybackMenu(this);
	    
		AppSettings.getInstance().loadPreferences(this);
	    // On devices older than ICS with the zoom view off, the max-view checkbox is forced on and
	    // mIsDummyMaxView records that it was switched on here, not by the user's setting.
	    // loadTexturesCallJni and onBackPressed later switch it back by content type.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && !AppSettings.getInstance().getMaxView()) {
	    	mIsDummyMaxView = true;
	    	
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("checkbox_max_view", true);
			editor.commit();

			AppSettings.getInstance().loadPreferences(this);
	    	}
		// Runs initApplication synchronously, so mFileAccess, mDatabaseHelper and the DAOs exist
		// once this returns.
		updateApplicationStatus(APPSTATUS_INIT_APP);

		mSimpleListener = new GestureDetector.SimpleOnGestureListener();
		mGestureDetector = new GestureDetector(getApplicationContext(), this);

		mScaleGstureDetector = new ScaleGestureDetector(getApplicationContext(), mSimpleScaleListener);
		// Every per-target array has NUM_TARGETS entries (one), matching the helper loop below.
		mVideoPlayerHelper = new VideoPlayerHelper[NUM_TARGETS];
		mSeekPosition = new int[NUM_TARGETS];
		mWasPlaying = new boolean[NUM_TARGETS];
		mMovieName = new String[NUM_TARGETS];

		// Create the video player helper that handles the communication
		// between the UI and the Android Media Player
		for (int i = 0; i < NUM_TARGETS; i++)
		{
			mVideoPlayerHelper[i] = new VideoPlayerHelper();
			mVideoPlayerHelper[i].init();
			mVideoPlayerHelper[i].setActivity(this);
		}

		// Set the double tap listener:
		mCurrentActivity = this ;
		// Double taps go to TapGestureListener, while scrolls still reach this activity's
		// onScroll.
		mGestureDetector.setOnDoubleTapListener(new TapGestureListener(this));
		
		// A single receiver instance handles all eight actions, so onDestroy's single
		// unregisterReceiver removes every registration.
		mBroadcastReceiver = new VideoPlaybackReceiver(this);
		
		//Broadcastの使用目的の登録
		IntentFilter intentFilter = new IntentFilter(ACTION_SETTING);
	    
		// Each action gets its own IntentFilter; all eight registrations use the same receiver.
		this.registerReceiver(mBroadcastReceiver, intentFilter);		
	    
	    IntentFilter intentFilter1 = new IntentFilter(ACTION_COLLECTION);
	    
		this.registerReceiver(mBroadcastReceiver, intentFilter1);	
		
	    IntentFilter intentFilter2 = new IntentFilter(ACTION_TWEET);
	    
		this.registerReceiver(mBroadcastReceiver, intentFilter2);	
		
	    IntentFilter intentFilter3 = new IntentFilter(ACTION_HELP);
		    
		this.registerReceiver(mBroadcastReceiver, intentFilter3);	
	    
	    IntentFilter intentFilter4 = new IntentFilter(ACTION_WEB);
		    
		this.registerReceiver(mBroadcastReceiver, intentFilter4);	
		
	    IntentFilter intentFilter5 = new IntentFilter(ACTION_LISTNER);
		    
		this.registerReceiver(mBroadcastReceiver, intentFilter5);	

	    IntentFilter intentFilter6 = new IntentFilter(COLLECTION_WEB);
		    
		this.registerReceiver(mBroadcastReceiver, intentFilter6);	
	    
	    IntentFilter intentFilter7 = new IntentFilter(COLLECTION_PREVIEW);
		    
		this.registerReceiver(mBroadcastReceiver, intentFilter7);	

	}

	private void loadTextures() {
	}


	// Initialize the application native code:
	private void initApplicationAR() {
		// Get the AR surface size to pass it to native initialization:
		
		int surfaceWidth = mScreenWidth;
		int surfaceHeight = mScreenHeight;
		
		// Initialize native application:
		initApplicationNative(surfaceWidth, surfaceHeight);

		// Asked for after initApplicationNative, and passed to GLView.init with mQCARFlags.
		boolean requiresAlpha = QCAR.requiresAlpha();
		
		// Initialize the GLView with proper flags:
		mGlView = new GLView(this);
		mGlView.init(mQCARFlags, requiresAlpha, 16, 0);
		
		// Setup the renderer:
		mRenderer = new VideoPlaybackRenderer(this);
		// Pass the video player helpers into the renderer
		for (int i = 0; i < NUM_TARGETS; i++)
		{
			// Each helper is handed to the renderer before setRenderer, so the first frame already
			// has its players.
			mRenderer.setVideoPlayerHelper(i, mVideoPlayerHelper[i]);
			
		}

		// Set the renderer:
		mGlView.setRenderer(mRenderer);

	}

	// Pause all video players but one:
	final void pauseAll(int exception)
	{
		// Pauses every playable helper whose index differs from exception; -1 matches no index, so
		// onBackPressed's pauseAll(-1) pauses them all.
		for (int i = 0; i < NUM_TARGETS; i++)
			if (i != exception)
			{
				if (mVideoPlayerHelper[i].isPlayableOnTexture())
					mVideoPlayerHelper[i].pause();
			}
	}


	/**
	 * Teardown order: players, splash callback, tasks, downloads, background update, location
	 * updates, database, then native state under mShutdownLock.
	 */
	@Override
	protected void onDestroy()
	{
		Logger.logDebug("VideoPlayback::onDestroy");
		super.onDestroy();
		isAppFinish = true;
		for (int i = 0; i < NUM_TARGETS; i++) {
			if (mVideoPlayerHelper[i] != null) {
				mVideoPlayerHelper[i].deinit();
			}

			mVideoPlayerHelper[i] = null;
		}

		// Removing the callback stops InitCompleteAction from running after the activity is gone.
		if (mSplashScreenHandler != null) {
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
			mSplashScreenRunnable = null;
			mSplashScreenHandler = null;
		}

		// Cancel potentially running tasks
		if (mInitQCARTask != null
				&& mInitQCARTask.getStatus() != AsyncTask.Status.FINISHED) {
			mInitQCARTask.cancel(true);
			mInitQCARTask = null;
		}

		if (mLoadTrackerTask != null
				&& mLoadTrackerTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTrackerTask.cancel(true);
			mLoadTrackerTask = null;
		}

		if (mgetTextureTask != null &&
				mgetTextureTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mgetTextureTask.cancel(true);
			mgetTextureTask = null;
		}

		if (mgetMovieTask != null &&
				mgetMovieTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mgetMovieTask.cancel(true);
			mgetMovieTask = null;
		}


		if (mgetPreviewTask != null &&
				mgetPreviewTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mgetPreviewTask.cancel(true);
			mgetPreviewTask = null;
		}

		if (mStartWebViewTask != null &&
				mStartWebViewTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mStartWebViewTask.cancel(true);
			mStartWebViewTask = null;
		}

		if (mgetDLMovieTask != null &&
				mgetDLMovieTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mgetDLMovieTask.cancel(true);
			mgetDLMovieTask = null;
		}

		DownloadManager manager = DownloadManager.getInstance(this);
		if (manager != null)
		{
			manager.cancelAll();
		}

		// A running background update has its toast hidden, its downloader paused and its listener
		// detached before it is cancelled.
		if (mBackgroundupdateTask != null &&
				mBackgroundupdateTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			hideUpdateNowToast();
			mHttpConnection.pause(); 
			mBackgroundupdateTask.cancel(true);
			mBackgroundupdateTask = null;
			mhasUpdatedResult = null;
			mContentsManager.setListener(null);
		}

		if (mLogDAO != null)
		{
			mLogDAO.stopLocationUpdates();
		}

		// Close DB Connection
		SQLiteDatabase db = mDatabaseHelper.getDatabase(
				getApplicationContext(), mFileAccess.getDir(DB_DIR));
		// Closes the shared connection; any later database use would first have to reopen it
		// through mDatabaseHelper.
		db.close();

		// destroy native application
		synchronized (mShutdownLock)
		{
			// Holding mShutdownLock keeps this teardown from interleaving with loadTrackerData,
			// which holds the same lock while loading data sets.
			deinitApplicationNative();
			// Free allocated textures
			mTextures.clear();
			mTextures = null;

			if (mPictureTextures != null) {
				mPictureTextures = null;
			}

			if(mWebviewTextures != null){
				mWebviewTextures = null;
			}

			// WebView
			if (mWebView != null)
			{
				mWebView.release();
				mWebView = null;
			}

			if (mMenuListener != null)
			{
				mMenuListener.detachPlayback();
				mMenuListener = null;

			}

			if (mFixedZoomView != null) {
				mFixedZoomView.hide();
				mFixedZoomView = null;
			}

			// QCAR Detach
			destroyTrackerData();
			// Tracker data is destroyed before the tracker is deinitialised, and QCAR.deinit runs
			// last.
			deinitTracker();

			QCAR.deinit();
		}

		// Clearing the settings singleton makes the next activity instance reload preferences from
		// scratch.
		AppSettings.clearInstance();
		this.unregisterReceiver(mBroadcastReceiver);

		System.gc();
	}

	
	/**
	 * Returns null until setDisplayMetrics has run in onCreate.
	 */
	static public DisplayMetrics getDisplayMetrics(){
		return mDisplayMetrics;
	}
	
	
	public void setDisplayMetrics(){
		Display display = getWindowManager().getDefaultDisplay();
		// Retrieve the device display metrics (pixel density)
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
	
	}
	
	 /**
	  * Decodes a drawable subsampled for a target box, then rescales it by the square of the
	  * density ratio.
	  */
	 public Bitmap makeBitmap(int dpi,Resources res, int id, int newWidth, int newHeight) {
		    Bitmap loadedBitmap = null;
		    BitmapFactory.Options opt = new BitmapFactory.Options();
		    
		    //画像の情報だけ読み込みする
		    opt.inJustDecodeBounds = true;
		    
			// Bounds-only pass: fills outWidth, outHeight and inDensity without allocating pixels.
			BitmapFactory.decodeResource(res,id,opt);
		    
			// Resource density over device dpi; for example 240 over 320 gives 0.75.
			float densityScale = (float) opt.inDensity / dpi;
		    opt.inJustDecodeBounds = false;

		    float widthScale, heightScale;
		    //縮尺を計算
		    widthScale  = opt.outWidth * densityScale / newWidth;
		    // Each ratio is the density-adjusted size over the target size, e.g. outWidth 1280 ×
		    // 0.75 / 480 = 2.0.
		    heightScale = opt.outHeight * densityScale / newHeight;
		  
		    // The floor of the larger ratio becomes the sample size, so 2.0 or 2.9 both give 2
		    // (half-size decode).
		    float splashscreenLogScale  = (float) Math.floor(Math.max(widthScale, heightScale));
		    
		     // Only a factor above 1 subsamples; exactly 1 decodes at full size, and below 1 is
		     // only logged.
		     if (1 < splashscreenLogScale ){
		      opt.inSampleSize = (int) splashscreenLogScale;
		      Log.e("size",Float.toString(splashscreenLogScale));
		     }else if (splashscreenLogScale < 1){
		    		 Log.e("makeBitmap","low Size");
		     }
		    
		    // inJustDecodeBounds was reset above, so this second decode allocates the pixels.
		    opt.inPurgeable = true;
		    //画像を実際に読み込む
		    loadedBitmap =BitmapFactory.decodeResource(res,id,opt);

		    Matrix matrix = new Matrix();
		    // The density ratio is applied twice; 0.75 gives a 0.5625 scale on both axes.
		    matrix.postScale(densityScale * densityScale, densityScale * densityScale);

		    Bitmap mainBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight(), matrix, true); 

		    // The intermediate decode is released; only the scaled copy is returned. An identity
		    // scale hands back the decode itself, which stays.
		    if (mainBitmap != loadedBitmap) loadedBitmap.recycle();

		    return mainBitmap;

		}

	
	/**
	 * A native capability of 1 selects QCAR.GL_11; every other value selects QCAR.GL_20.
	 */
	private int getInitializationFlags()
    {
        // Retrieve the capabilities of the platform
        int platformCaps = getOpenGlEsVersionNative();
        int flags;

        if (platformCaps == 1)
        {
            flags = QCAR.GL_11;
        }
        else
        {
            flags = QCAR.GL_20;
        }

        return flags;
    }
	public native int getOpenGlEsVersionNative();

	
	// Initialize the application:
	private void initApplication()
	{
		// Configure the application:
		int screenOrientation = getResources().getConfiguration().orientation;

		// The orientation to request comes from settings, but portrait mode is told to native code
		// from the configuration current at this moment.
		setRequestedOrientation(AppSettings.getInstance().getScreenOrientation());

		setActivityPortraitMode(screenOrientation == Configuration.ORIENTATION_PORTRAIT);

		// Store screen dimensions
		storeScreenDimensions();

		// Keeps the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		// The splash image is cropped to the screen's aspect ratio and brought above the other
		// views.
		mSplashScreenView = (ImageView) findViewById(R.id.ImageResource);
		mSplashScreenView.setImageBitmap(getImageBitmap());
		mSplashScreenView.bringToFront();
		// Start time used by APPSTATUS_INITED to hold the splash for MIN_SPLASH_SCREEN_TIME.
		mSplashScreenStartTime = System.currentTimeMillis(); 

		mFileAccess =new StorageDirs(this.getApplicationContext());

		mHttpConnection = new HttpDownloader();

		mDatabaseHelper  = new DatabaseOpenHelper(this);
		// Opening writable here makes the helper create or upgrade the database before any DAO
		// uses it.
		mDatabaseHelper.getWritableDatabase();
		mDataSetDAO = new DataSetDao();
		mTrackableDAO = new TrackableDao();
		mLogManager = new AnalyticsLogger(getApplicationContext());
	
		mLogDAO =new EventLogDao(getApplicationContext());
		mContentsManager = new ContentManager(this);
		mCollectionDAO = new CollectionDao();
		mSubActionDAO = new SubActionDao();
		mSubActionRelationalDAO =new SubActionRelationalDao();
		mHistoryDAO = new HistoryDao();
		
		mTDArray =new ArrayList(); 
		
		// Server update results from the content manager are delivered to mhasUpdatedResult.
		mContentsManager.setListener(mhasUpdatedResult);
		
	}

	// Splash image cropped to the screen's aspect ratio
	private Bitmap getImageBitmap(){
		// Get the device display dimension
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		// Screen size sets the aspect ratio that the image is cut to.
		int width = display.getWidth();
		int height = display.getHeight();

		// Decoded at resource size; the returned bitmap has the image's width (portrait) or height
		// (landscape) and the screen's aspect ratio.
		Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), mSplashScreenImageResource);
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();

		Canvas canvas = new Canvas();
		// Portrait keeps the full width and takes a centered horizontal band. Example: image
		// 1080×2400 on a 720×1280 screen gives resizeH 1920 and resizeRect 240, so rows 240–2160
		// are drawn 1:1.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			int resizeW = w;
			int resizeH = (int) (height * ((float) w / width));
			// The band's top offset is half of the height difference; a negative difference has
			// its sign flipped.
			int resizeRect = (h - resizeH) / 2;
			if (resizeRect < 0)
				resizeRect = (resizeH - h) / 2;
			
			Bitmap resizeIMage = Bitmap.createBitmap(resizeW, resizeH, Bitmap.Config.ARGB_8888);
			// Prepare a canvas with the bitmap as background and resize
			canvas.setBitmap(resizeIMage);
			// Create the target rectangle
			Rect srcRect = new Rect(0, resizeRect ,w , h - resizeRect);
			Rect tarRect = new Rect(0, 0, resizeW, resizeH);
			
		    // Draw the bitmap resized into the global canvas
			canvas.drawBitmap(originalBitmap, srcRect, tarRect, null);
		    return resizeIMage;
		}
		else
		{
			// Landscape mirrors the portrait case: full height and a centered vertical band whose
			// width matches the screen's aspect.
			int resizeW = (int) ((float) h / height * width);
			int resizeH = h;
			int resizeRect = (w - resizeW) / 2;
			if (resizeRect < 0)
				resizeRect = (resizeW - w) / 2;
			
			Bitmap resizeIMage = Bitmap.createBitmap(resizeW, resizeH, Bitmap.Config.ARGB_8888);
			// Prepare a canvas with the bitmap as background and resize
			canvas.setBitmap(resizeIMage);
			// Create the target rectangle
			Rect srcRect = new Rect(resizeRect, 0, w - resizeRect, h);
			Rect tarRect = new Rect(0, 0, resizeW, resizeH);
			
		    // Draw the bitmap resized into the global canvas
			canvas.drawBitmap(originalBitmap, srcRect, tarRect, null);
		    return resizeIMage;
		}


	}



	// native method for QCAR lifecycle management
	private native void initApplicationNative(int width, int height);
	private native void deinitApplicationNative();
	
	// Active Subaction Return
	final void getLastSubAction(NoticeInfo info, SQLiteDatabase db){
	// Loads the history entries for this sub-action and trackable. If there are any, the entry at
	// index 0 names the sub-action that becomes the shared one; with none the shared sub-action is
	// left unchanged.
	ArrayList postSubActionArray = new ArrayList();
	HistoryDao dao = new HistoryDao();
	dao.loadEntries(db, info.subActionId, info.trackableId , postSubActionArray);
	
	
	if(postSubActionArray.size() > 0 ){
		CompanyInfo company = (CompanyInfo) postSubActionArray.get(0);
		SubActionDao subDao = new SubActionDao();
		ContentFile subActionDto = subDao.findByObjectId(db,company.objectId);
		setSubActionDTO(subActionDto);
	}
	}
	
	// Management Subaction	
	final boolean getSubActionIntervalStatus(SubActionManager manager, NoticeInfo info, SQLiteDatabase db){
		// Returns false only when a history entry exists and isDifferentPeriod reports that now is
		// still within holdInterval of its updatedAt. With no history it returns true.
		ArrayList postSubActionArray = new ArrayList();
		HistoryDao dao = new HistoryDao();
		dao.loadEntries(db, info.subActionId, info.trackableId , postSubActionArray);
		
		if(postSubActionArray.size() > 0 ){
			CompanyInfo company = (CompanyInfo) postSubActionArray.get(0);
			if(!manager.isDifferentPeriod(new Date(), company.updatedAt, info.holdInterval)){
				return false;
			}
		}
		
		return true;
    
    
	}
	
	
	public boolean mIsDummyMaxView = false ;
    /**
     * Passing false hides and drops the zoom view manager, so mFixedZoomView must be set at that
     * point; true only records the flag.
     */
    public void setIsDummyMaxView(boolean isMaxView){
    	
    	mIsDummyMaxView =isMaxView; 
    	
    	if(!isMaxView){
    		
    		mFixedZoomView.hide();
    	mFixedZoomView =null;
    	}
    	
    	
    }
	public boolean getIsDummyMaxView(){
    	
    	return mIsDummyMaxView ; 
    	
    	
    	}
	
	/**
	 * Loading-step constants used with the start-up progress dialog, whose maximum is
	 * PROGRESS_MAX_VALUE (100).
	 */
	private final int PROGRESS_INIT_MESSAGE = 0;
	private final int PROGRESS_NETWORK_MESSAGE = 1;
	private final int PROGRESS_CHECK_DB_MESSAGE = 2;
	private final int PROGRESS_MARGE_DB_MESSAGE = 3;
	private final int PROGRESS_MARKER_DL_MESSAGE = 4;
	private final int PROGRESS_CAMERA_MESSAGE = 5;
	int mCount = 0;
	private final int PROGRESS_TERMINATOR = 5;
	private final int PROGRESS_MAX_VALUE = 100;
	private final int PROGRESS_VALUE = 20;
	private final int SPLASH_TIMER = 2000;
	/**
	 * Message codes for mUpdateLayoutHandler: preview icon, searching image, preview icon state,
	 * web view visibility and no-preview icon.
	 */
	final int SET_PREVIEW_ICON = 1;
	final int UPDATE_SEACHING_IMAGE = 2;
	final int CHANGE_PREVIEWICON = 3;
	final int WEBVIEW_VISIBLE = 4;
	final int SET_NO_PREVIEW_ICON = 5;


	 /**
	  * Only opens the database under mDbLock and logs the handle.
	  */
	 public void collection2(){
		 SQLiteDatabase db;
		 mDbLock.lock();
	        db = mDatabaseHelper.getDatabase(getApplicationContext(),
                 mFileAccess.getDir(DB_DIR));

	     Log.d("","collectionDB" +db);

  	    mDbLock.unlock();
	 
	 }

	/**
	 * Unlike the other database paths in this activity, takes no lock.
	 */
	public SQLiteDatabase openDatabase(){
		
        return mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
        
		
	}
	
	
	/**
	 * Needs m_progressDialog from onLoadingIndicatorShow; each call adds 1 to a bar whose maximum
	 * is 100.
	 */
	final void changeLoadingindicatorMessage(int messageId){

		m_progressDialog.setMessage(getResources().getString(messageId));
		m_progressDialog.incrementProgressBy(1);
		
	}
	
	
	int mMsgId = R.string.START_INIT_MESSAGE ;
	 
	/**
	 * Receives the status messages sent from updateApplicationStatus; each carries the next status
	 * in what and a string resource id in arg1.
	 */
	final Handler handler = new LoadingProgressHandler(this);
	boolean isProgress = true;

	/**
	 * The dialog is created once and reused; it is configured and shown only when no usable local
	 * data set exists, as a non-cancelable horizontal bar from 0 to 100.
	 */
	final void onLoadingIndicatorShow(){
		if(m_progressDialog == null)
			m_progressDialog = new ProgressDialog(this);
		if (!mDBenable) {
		m_progressDialog.setTitle(R.string.START_ALERT_TITLE);
		m_progressDialog.setMessage(getResources().getString(R.string.START_INIT_MESSAGE));

		m_progressDialog.setIndeterminate(false);
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDialog.setMax(PROGRESS_MAX_VALUE);

		m_progressDialog.setCancelable(false);

		m_progressDialog.show();
		}
	}
	
	final void onLoadingIndicatorDismiss()
	{
	if(m_progressDialog != null)
		m_progressDialog.dismiss();
	
	
	}
	
	// Initialize application CaseStatus
	final synchronized void updateApplicationStatus(int appStatus)
	{
		// Asking again for the current status is ignored. After a failure, repeating the call with
		// the same status does nothing.
		if (mAppStatus == appStatus)
			return;

		mAppStatus = appStatus;

		switch (mAppStatus)
		{
			case APPSTATUS_INIT_APP:
			{
				initApplication();

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				// Each table is cleared under its own lock acquisition; the abort flag is reset
				// afterwards, so the wipe happens once per aborted run.
				if (pref.getBoolean(ApplicationBase.abortFlagKey, false))
				{
					// The previous run was aborted: clear the stored tables
					SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(),
							mFileAccess.getDir(DB_DIR));
					mDbLock.lock();
					mLogDAO.clearLogs(db);
					mDbLock.unlock();
					mDbLock.lock();
					mDataSetDAO.clearAll(db);
					mDbLock.unlock();
					mDbLock.lock();
					mTrackableDAO.deleteAll(db);
					mDbLock.unlock();
					mDbLock.lock();
					mSubActionDAO.clearAll(db);
					mDbLock.unlock();
					mDbLock.lock();
					mSubActionRelationalDAO.clearAll(db);
					mDbLock.unlock();
					mDbLock.lock();
					mHistoryDAO.clearAll(db);
					mDbLock.unlock();

					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(ApplicationBase.abortFlagKey, false);
					editor.commit();
				}
				// Evaluated after any wipe, so a wiped database reports no usable data set.
				mDBenable = checkDatasetEnable();
				// Network start-up begins 2000 ms later through StartNetworkAction.
				new Handler().postDelayed(new StartNetworkAction(this), 2000L);
				break;
			}
			case APPSTATUS_INIT_QCAR:
				try
				{
					// If creating or starting the task throws, only a log entry is made;
					// mAppStatus already reads INIT_QCAR.
					mInitQCARTask = new InitQcarTask(this);
					mInitQCARTask.execute();
				}
				catch (Exception e)
				{
					Logger.logError("Initializing QCAR SDK failed");
				}
				break;
			case APPSTATUS_INIT_TRACKER:
				// Nothing is sent when initTracker returns 0 or less.
				if (initTracker() > 0)
				{
					msg = new Message();
					msg.what = APPSTATUS_INIT_APP_AR;
					msg.arg1 = R.string.START_MARKER_DL_MESSAGE;
					handler.sendMessage(msg);
				}
				break;
			case APPSTATUS_INIT_APP_AR:
				// AR setup runs inline and goes straight on to loading tracker data.
				initApplicationAR();
				updateApplicationStatus(APPSTATUS_LOAD_TRACKER);
				break;
			case APPSTATUS_LOAD_TRACKER:
				// Offline start-up uses the data set files already on the device; online start-up
				// hands loading to LoadTrackerTask below.
				if (!NetworkUtil.isConnected(getApplicationContext()))
				{
					// Offline: load the data sets stored on the device
					updateApplicationStatus(APPSTATUS_INITED);
					// The row count decides whether offline use is possible; with zero trackables
					// an error dialog is shown whose listeners finish the activity.
					mDbLock.lock();
					SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(),
							mFileAccess.getDir(DB_DIR));
					int trackableCount = mTrackableDAO.countRows(db, TRACKABLE_TABLE);
					mDbLock.unlock();
					if (trackableCount <= 0)
					{
						AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setTitle(R.string.ERROR_CONNECTION_TITLE);
						dialog.setButton(getResources().getString(R.string.BUTTON_ERROR_OK),
								new OfflineExitOnClickListener(this));
						dialog.setMessage(getResources().getString(R.string.ERROR_CONNECTION_MESSAGE));
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnDismissListener(new FinishOnDismissListener(this));
						dialog.show();
						break;
					}
					// Leftover temporary files are removed before the listing, so only completed
					// files are counted and loaded.
					File datasetDir = new File(mFileAccess.getDir(DATASET_DIR).toString());
					deleteTmpDataset(datasetDir);
					File[] files = datasetDir.listFiles();
					if (files != null)
					{
						int loadIndex = 0;
						// Each data set is counted as two files, so six files give
						// createDataSet(3) and five give 2.
						createDataSet(files.length != 0 ? files.length / 2 : 0);
						for (int i = 0; i < files.length; i++)
						{
							// Only .xml paths are loaded, and loadIndex advances once per .xml,
							// giving indices 0, 1, 2, and so on.
							if (files[i].toString().endsWith(".xml"))
							{
								String dataPath = files[i].toString();
								// Holding mShutdownLock keeps onDestroy's native teardown from
								// running during a load.
								synchronized (mShutdownLock)
								{
									loadTrackerData(dataPath, loadIndex);
									loadIndex++;
								}
							}
						}
					}
					break;
				}
				try
				{
					mLoadTrackerTask = new LoadTrackerTask(this);
					mLoadTrackerTask.execute();
				}
				catch (Exception e)
				{
					Logger.logError("Loading tracking data set failed");
				}
				break;
			case APPSTATUS_INITED:
			{
				System.gc();
				onQCARInitializedNative();

				// Keep the splash screen up a minimum amount of time
				long elapsed = System.currentTimeMillis() - mSplashScreenStartTime;
				// Example: 500 ms elapsed gives a 1500 ms delay; 2500 ms elapsed gives 0.
				long sleepTime = elapsed < MIN_SPLASH_SCREEN_TIME ? MIN_SPLASH_SCREEN_TIME - elapsed : 0L;
				mSplashScreenHandler = new Handler();
				mSplashScreenRunnable = new InitCompleteAction(this);
				mSplashScreenHandler.postDelayed(mSplashScreenRunnable, sleepTime);
				break;
			}
			case APPSTATUS_CAMERA_STOPPED:
				// Before ICS with the zoom view enabled, stopping the camera also creates and
				// shows a new zoom view manager.
				stopCamera();
				if (AppSettings.getInstance().getMaxView()
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					mFixedZoomView = new FixedZoomViewManager(this);
					mFixedZoomView.show();
				}
				break;
			case APPSTATUS_CAMERA_RUNNING:
				// The projection matrix is set after the camera starts; a server update check is
				// made only when no background update is running.
				startCamera();
				setProjectionMatrix();
				if (!isBackgroundupdate)
				{
					mContentsManager.checkServerUpdates(mContentsManager.getLatestUpdatedAt());
				}
				break;
			case APPSTATUS_INIT_PARSE:
			{
				// Online start-up: initialise services, upload pending analytics logs, optionally
				// clear cached content, fetch and merge server tables, then queue
				// APPSTATUS_INIT_QCAR.
				new AppInitializer().initialize(this);
				mDbLock.lock();
				SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(),
						mFileAccess.getDir(DB_DIR));
				// Pending logs are uploaded with the database held under mDbLock.
				mLogManager.uploadPending(db);
				mDbLock.unlock();

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				// The clear-cache preference is one-shot: unused content files are deleted, then
				// the flag is reset to false.
				if (pref.getBoolean("checkbox_clear_cachet", false))
				{
					mDbLock.lock();
					db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
					mContentsManager.clearUnusedContentFiles(db);
					mDbLock.unlock();
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("checkbox_clear_cachet", false);
					editor.commit();
				}
				if (NetworkUtil.isConnected(getApplicationContext()))
				{
					// Server tables are fetched only when no usable local data set exists, and
					// merged into the local tables only when the load succeeded.
					boolean needsUpdate = !mDBenable ? mContentsManager.loadServerTables() : false;
					// Reopened without mDbLock for the merge and the data set reload.
					db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
					if (needsUpdate)
					{
						mContentsManager.updateDatabase(db);
						mContentsManager.syncSubActionData(db);
					}
					// mDataSetDTO is filled only when online; datFileCheck needs it non-null.
					mDataSetDTO = new ArrayList();
					mDataSetDAO.loadAll(db, mDataSetDTO);
				}
				// Loaded in both the online and offline cases, using the database handle last set
				// above.
				mSubActionRelationalDTO = new ArrayList();
				mSubActionRelationalDAO.loadAll(db, mSubActionRelationalDTO);
				msg = new Message();
				msg.what = APPSTATUS_INIT_QCAR;
				msg.arg1 = R.string.START_NETWORK_MESSAGE;
				handler.sendMessage(msg);
				break;
			}
			default:
				throw new RuntimeException("Invalid application state");
		}
	}

		private native void startCamera();
		private native void stopCamera();
		private native void setProjectionMatrix();
		private native void updateTexture();
		
		protected boolean isUpDateEnable = true;
		/**
		 * Does nothing without a preview name; otherwise starts the .mp4 download for it and
		 * attaches the progress listener.
		 */
		public void MovieDLStart(){

			if(mPreviewName != null && !"".equals(mPreviewName))
			{
				DownloadManager manager = DownloadManager.getInstance(this);

				
				manager.startDownload(mPreviewName,".mp4");

	   
			manager.setProgressListener(mMyDLListener);
	   
			}
		
		}
		
			/**
			 * The same message id is passed to hideUpdateNowToast, so that id identifies this
			 * toast.
			 */
			final void showUpdateNowToast(){
				
					 String message = this.getResources().getString(R.string.TOAST_MESSAGE_UPDATE_NOW);
				     String messageId = this.getResources().getString(R.string.TOAST_MESSAGE_UPDATE_START_ID);
				     
				     ToastView.showToast(this, message, messageId);
			}
			 
			 final void hideUpdateNowToast(){    
			     String messageId = this.getResources().getString(R.string.TOAST_MESSAGE_UPDATE_START_ID);
			     
			     ToastView.hideToast(this, messageId);
			}
			  
			 /**
			  * The result toast is shown for 2000 ms only when no tracker is active and
			  * isUpDateEnable is set (false between onPause and onResume).
			  */
			 final void showUpdateEndToast(Boolean result){
				 hideUpdateNowToast();
				 
				     if(mActiveTrackerName == null || mActiveTrackerName.equals("")){
				    	 if(isUpDateEnable){
					     if(result)
					     {
					    	
					    	 String message = this.getResources().getString(R.string.TOAST_MESSAGE_UPDATE_END_OK);
					    	 ToastView.showToastForDuration(this, message ,2000);
					    	 
					     }else{
					    	String message = this.getResources().getString(R.string.TOAST_MESSAGE_UPDATE_END_NG);
					    	 ToastView.showToastForDuration(this, message , 2000);
					    	
					     }
				     }
				}	
			 }
		
		// SQLiteOpenHelper Helper
		public void setDatabaseHelper(
				DatabaseOpenHelper mDatabaseHelper) {
			this.mDatabaseHelper = mDatabaseHelper ;
		}
		
		
	public void setFileAccess(StorageDirs mFileAccess) {
			this.mFileAccess = mFileAccess;
		}
		public StorageDirs getFileAccess() {
			return mFileAccess;
		}
		
		/**
		 * Null or "" means no target's content is active; loadTexturesCallJni sets it when a new
		 * target is handled.
		 */
		String mActiveTrackerName;
		public native int initTracker();
		public native int loadTrackerData(String dataFilePath, int category);
		public native void deinitTracker();
		public native void destroyTrackerData();
		public native void createDataSet(int loadCount);
		
		// Deletes local data sets whose size differs from the server copy
		final void datFileCheck()
		{
			// mDataSetDTO must be non-null here. The lock is held across every network size
			// request, so other database users wait for the whole pass.
			mDbLock.lock();
			SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
			for (int i = 0; i < mDataSetDTO.size(); i++)
			{
				DataSetDTO dataSet = mDataSetDTO.get(i);
				// Only files recorded as downloaded are compared.
				if (dataSet.datDownloaded)
				{
					File datFile = new File(dataSet.localDataSetDatFile);
					long localSize = datFile.length();
					long serverSize = 0L;
					try
					{
						serverSize = mHttpConnection.getContentLength(dataSet.dataSetDatFile);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Log.d("", "IOException");
						// Without the server's size nothing can be compared, so the file is kept.
						continue;
					}
					Log.d("", "localDatSize:" + localSize + "  serverDatSize" + serverSize);
					// On a size mismatch the file is deleted and both the stored row and the
					// in-memory entry are marked as not downloaded, e.g. 1000 local bytes against
					// 1024 on the server.
					if (localSize != serverSize)
					{
						datFile.delete();
						mDataSetDAO.markDatNotDownloaded(db, dataSet);
						dataSet.datDownloaded = false;
						dataSet.localDataSetDatFile = "";
					}
				}
			}
			mDbLock.unlock();
		}

		/**
		 * A directory that cannot be listed returns null here, and the method then does nothing.
		 */
		final void deleteTmpDataset(File dir)
		{
			File[] files = dir.listFiles();
			if (files == null)
			{
				return;
			}
			for (int i = 0; i < files.length; i++)
			{
				
					// Only .dat_tmp and .xml_tmp files are deleted; finished .dat and .xml files
					// are left.
					if (files[i].toString().endsWith(".dat_tmp")){
						String dataPath  = files[i].toString();
						File dataFile  = new File(dataPath);
						dataFile.delete();
						
					}else if(files[i].toString().endsWith(".xml_tmp")){
						
						String xmlPath  = files[i].toString();
						
						File xmlFile  = new File(xmlPath);
						xmlFile.delete();
					}
	
			}
		}
		/**
		 * Guards every database read and write in this activity except openDatabase and the merge
		 * step in APPSTATUS_INIT_PARSE. Being reentrant, it lets a holder call
		 * updatePreviewOpened, which locks again.
		 */
		ReentrantLock mDbLock = null;
		
		/**
		 * True only with at least one data set row and the update-finished preference false; any
		 * exception while loading counts as false.
		 */
		public boolean  checkDatasetEnable(){
			ArrayList dtoArray = new ArrayList();
		      DataSetDao dataSet = new DataSetDao();
		      SQLiteDatabase db = mDatabaseHelper.getDatabase(this.getApplicationContext(), mFileAccess.getDir(DB_DIR));
		      try
		      {
		        dataSet.loadAll(db, dtoArray);
		    
		        
		        if(dtoArray.size() > 0 && !getUpDatefinished()){
		        	
		        	return true;
		        }else{
		        	
		        	return false;
		        	
		        }
  	        
		      }catch(Exception ex){
		        return false;
		      }
			
		}
		

		final native byte[] makeData(String imagePath);
		
		// Called when the screen orientation changes
		private native void setActivityPortraitMode(boolean isPortrait);
		
		public native    void onQCARInitializedNative();		

		private native void rotate3dObject(boolean startGesture, float x, float y);

		final native boolean isTapOnScreenInsideTarget(int target, float x, float y);

		/**
		 * Records an analytics event of the given type under mDbLock.
		 */
		public void updatePreviewOpened(String objectId, int eventType)
		{      
			mDbLock.lock();

			SQLiteDatabase db = mDatabaseHelper.getDatabase(
					getApplicationContext(), mFileAccess.getDir(DB_DIR));

			mLogManager.recordEvent(db,objectId,eventType);
			
			mDbLock.unlock();
			return ;
		}
		public void update3DTexture()
		{
			updateTexture();
		}
		/**
		 * Records the opening of the support URL as event type 5.
		 */
		public void updateSupportURLOpened(String objectId)
		{      
			mDbLock.lock();
			SQLiteDatabase db = mDatabaseHelper.getDatabase(
					getApplicationContext(), mFileAccess.getDir(DB_DIR));

			mLogManager.recordEvent(db,objectId,5);
			mDbLock.unlock();
			return ;
		}
		/**
		 * A new player is built on each call and replaces subActionSound. "SA_0001" plays sound
		 * type 1; every other sub-action id plays type 0.
		 */
		private void selectSubActionSound(NoticeInfo object){
			   
			PlaybackHandler handler = new PlaybackHandler();  
			subActionSound = new SoundPlayer(getApplicationContext());
			
			subActionSound.attachContext(getApplicationContext(), handler);
			
			handler.setCallback(new ContentNameCallback(this));

			if(object.subActionId.equals("SA_0001")){
			 soundType = 1;
			 subActionSound.playSound(0 ,soundType);
			}else if(object.subActionId.equals("SA_0002")){
			 soundType = 0;
			 subActionSound.playSound(0 ,soundType);
			}else{
			 soundType = 0;
			 subActionSound.playSound(0 ,soundType);
			}

		 }
		int soundType = 0 ; 

		SoundPlayer subActionSound ;  
	
		
		  final native void setTexCoords(float[] texCoords);
		    final native void setVertices(float[] vertices);
		    final native void setNormals(float[] normals);
		    final native void setNumVerts(int numVerts);
		    
		    private native boolean isTapOnScreenInsideCureentTarget(float x, float y);

	   final native void handlePinchGesture(float scaleFactor);
	    
	    final native void handleTapedResetBtn();
		
	    /**
	     * Writes the static field, so the change is seen by every instance.
	     */
	    public void setSubActionDTO(ContentFile subActionDTO) {
				VideoPlayback.mSubActionDTO = subActionDTO;
			}
		public static ContentFile getSubActionDTO(){
			return mSubActionDTO;
		}
	
	/**
	 * While no marker is found and the icon exists, asks mUpdateLayoutHandler to update the
	 * searching image 500 ms later.
	 */
	public void  setSeachIconAlpha(){
		
		if(!mIsSeachMarker && mSeachIcon != null){
			
			Message mes = mUpdateLayoutHandler.obtainMessage(UPDATE_SEACHING_IMAGE);
			mUpdateLayoutHandler.sendMessageDelayed(mes,500);
		}
		
	}

	/**
	 * Defaults to false when the preference has never been written.
	 */
	public boolean getUpDatefinished(){

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
				return sharedPrefs.getBoolean("ServerData_UpDate_finished" , false);
	}
	
	public void setUpDatefinished(boolean flag){
    	
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	 
    	 editor.putBoolean("ServerData_UpDate_finished", flag);		 
    	 editor.commit();
    }
	
		/**
		 * These four methods post their change with a 1 ms delay to mZoomViewHandler, so the view
		 * work runs on the main thread's queue whatever thread calls them.
		 */
		public void webBtnVisible(){
		
			mZoomViewHandler.postDelayed(new EnableWebAccessAction(this),1);
		    
		}
		public void webBtnInvisible(){
			
			mZoomViewHandler.postDelayed(new DisableWebAccessAction(this),1);

		}
	
		public void dlBtnVisible(){
			
			mZoomViewHandler.postDelayed(new ShowDownloadButtonTask(this),1);
		    
		}
		public void dlBtnInvisible(){
			
			mZoomViewHandler.postDelayed(new HideDownloadButtonAction(this),1);

		}
	
	 /**
	  * mDLBtn and mWebBtn are assigned only in setMenuIcon when analytics is enabled.
	  */
	 public int getDLBtnVisible(){
   	  return  mDLBtn.getVisibility();
   	 }
	 public int getWebBtnVisible(){
		 
	  return  mWebBtn.getVisibility();
	 }
		
		@Override
		protected void onPause()
		{
			Logger.logDebug("VideoPlayback::onPause");
			      
			super.onPause();

			// While the 3D zoom view is open, pausing only makes sure a zoom view manager exists;
			// the camera, players and QCAR are not paused. Before Lollipop a new manager is
			// created each time.
			if (mIsZoom3DView){
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					mFixedZoomView = new FixedZoomViewManager(VideoPlayback.this);
				} else{
					if(mFixedZoomView == null){
						mFixedZoomView = new FixedZoomViewManager(VideoPlayback.this);
					}
				}
				
				}else{
			
			// While the help view is open, the rest of the pause handling is skipped.
			if(mIsHelpView)
				return;
			
			if(mGlView != null)
			{
				mGlView.setVisibility(View.INVISIBLE);
				mGlView.onPause();

			}
			if (AppSettings.getInstance().getMaxView()){
				if(mFixedZoomView != null)
					mFixedZoomView.hide();
			}
			
			
			// The camera is stopped only if it was running, which moves the status to
			// CAMERA_STOPPED for onResume to restart.
			if(mAppStatus == APPSTATUS_CAMERA_RUNNING){
				updateApplicationStatus(APPSTATUS_CAMERA_STOPPED);
				
			}
			
			for (int i = 0; i < NUM_TARGETS; i++)
			{
				// Position and play state are saved only for players that can play on a texture;
				// for any other player mIsPaused is cleared instead.
				if (mVideoPlayerHelper[i].isPlayableOnTexture())
				{
					mSeekPosition[i] = mVideoPlayerHelper[i].getCurrentPosition();
					mWasPlaying[i] = mVideoPlayerHelper[i].getStatus() == MediaState.PLAYING;
				}else{
					mIsPaused =false;
				}
				// Reset texture data to paint video frame
				if (mVideoPlayerHelper[i] != null){
					// Every helper is unloaded on pause, so onResume has to reload the video
					// through requestLoad.
					mVideoPlayerHelper[i].unload();

				}
			}
			if (mLogDAO != null)
				mLogDAO.stopLocationUpdates();
			
			mReturningFromFullScreen = false;	
			// An open web view is closed with the tracker state cleared, so the same target is
			// handled as new after resuming.
			if(isWebView)
			{
				mMenuListener.clearBusy();
				isWebView = false ;
				mIsReadFlg = false;
				mActiveTrackerName = "";
			}
			// Stops showUpdateEndToast from showing results while the activity is paused.
			isUpDateEnable = false;

			hideUpdateNowToast();

			// QCAR is paused last, after the camera and players.
			QCAR.onPause();
			
			}
		}

		@Override
		protected void onResume()
		{
			// Re-enables update result toasts that onPause disabled.
			isUpDateEnable = true;
			Logger.logDebug("VideoPlayback::onResume");
			super.onResume();

			setVisibilityWebView(true);
			mMenuListener.clearBusy();

			// QCAR resumes before the camera is restarted.
			QCAR.onResume();

			// Only a camera stopped by onPause is restarted.
			if (mAppStatus == APPSTATUS_CAMERA_STOPPED)
			{
				updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
			}

			if (mGlView != null)
			{
				mGlView.setVisibility(View.VISIBLE);
				mGlView.onResume();
			}

			// Normally resets content playback on resume; a failed 3D load clears mIsContentInit
			// so this one reset is skipped.
			if (mIsContentInit)
			{
				mIsContentsPlay = false;
			}
			mIsContentInit = true;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && mFixedZoomView != null)
			{
				// The first resume after boot or a help view skips showing the zoom view and
				// clears the flag; later pre-ICS resumes rebuild the menu and show it.
				if (!mIsFirstAppBoot)
				{
					setMenuIcon();
					mFixedZoomView.show();
				}
				else
				{
					mIsFirstAppBoot = false;
				}
			}

			if (mLogDAO != null)
				mLogDAO.startLocationUpdates();

			// Reload the videos, restoring their seek position and playback state
			if (mRenderer != null)
			{
				for (int i = 0; i < NUM_TARGETS; i++)
				{
					// After full-screen playback the saved play state is restored; otherwise the
					// video reloads paused at its saved position.
					if (!mReturningFromFullScreen)
					{
						mRenderer.requestLoad(i, mMovieName[i], mSeekPosition[i], false);
					}
					else
					{
						mRenderer.requestLoad(i, mMovieName[i], mSeekPosition[i], mWasPlaying[i]);
					}
				}
			}

			// The full-screen flag applies to one resume only.
			mReturningFromFullScreen = false;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Frame images are built once at 480×570 for the device density and reused on later
			// resumes.
			if (mFlImage == null)
			{
				mFlImage = makeBitmap(metrics.densityDpi, getResources(), R.drawable.frame_luminous, 480, 570);
			}
			if (mFlgImage == null)
			{
				mFlgImage = makeBitmap(metrics.densityDpi, getResources(), R.drawable.frame_luminous_green, 480, 570);
			}

			// Reattaches this activity's listener to the shared download manager.
			DownloadManager.getInstance(this).setProgressListener(mMyDLListener);
		}

		@Override
		protected void onStart()
		{
			super.onStart();

			if (AppSettings.getInstance().getMaxView()
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				// Before ICS, settingFlag is set by the settings result, which already created the
				// zoom view manager, so this start only clears the flag.
				if (!settingFlag)
				{
					mFixedZoomView = new FixedZoomViewManager(this);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						mFixedZoomView.show();
					}
				}
				else
				{
					settingFlag = false;
				}
			}

			// From ICS on, a zoom view manager is created once and kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mFixedZoomView == null)
			{
				mFixedZoomView = new FixedZoomViewManager(this);
			}
		}
		
		Handler mUpdateLayoutHandler = new UpdateLayoutHandler(this);
		
		/**
		 * Returns "" when no preview tracker is set; otherwise it refreshes mTrackableDTO from the
		 * database and returns its twitterWord.
		 */
		public String getTwitterWord(){
			
			String result = "";
			
			if(mPreviewTrackerName != null && !"".equals(mPreviewTrackerName)){
				
			       mDbLock.lock();
			       SQLiteDatabase db = mDatabaseHelper.getDatabase(
			               getApplicationContext(), mFileAccess.getDir(DB_DIR));

			        mTrackableDTO = mTrackableDAO.getByName(db, mPreviewTrackerName);
				
				    mDbLock.unlock();
				    result = mTrackableDTO.twitterWord;
				    
			}
			
			return result;
			
		}

		/**
		 * Called for each detection report. It returns -2 when the report is ignored, -1 when the
		 * target is lost or the zoom view shows the content, and otherwise the content type. A new
		 * name different from the active one starts that target's content.
		 */
		public synchronized int  loadTexturesCallJni(String trackerName){
			// A non-null name different from the active tracker counts as a new detection.
			if(trackerName != null && !trackerName.equals(mActiveTrackerName)){
				mJustBeforePreviewName = trackerName;
				Log.e("test","loadTextures:"+trackerName);
	      	        dlBtnInvisible();
	      	        // An open 3D zoom view is closed by broadcast and the active name cleared, so
	      	        // the next report is handled fresh.
	      	        if(mIsZoom3DView) {
		  				this.sendBroadcast(new Intent("endActivity"));
		  				mActiveTrackerName = "";
		  				return -2;
	      	        }
	      	        if (mIsHelpView)
	      	        {
	      	        	return -2;
	      	        }
	      		    
	      	       // While the sub-action result view is shown, detections are ignored.
	      	       if(mResult){
	      	    	return -2;  
	      	       } 
	      	       
	     		ActionDto trackableDTO;
	      
	       // The trackable row is read under the lock; an inactive trackable is ignored with -2.
	       mDbLock.lock();
	       SQLiteDatabase db = mDatabaseHelper.getDatabase(
	               getApplicationContext(), mFileAccess.getDir(DB_DIR));
	       trackableDTO = mTrackableDAO.getByName(db, trackerName);
	       mDbLock.unlock();
	      	           
			   if(!mContentsManager.isTrackableActive(trackableDTO) ){
	            return -2;
	           	           }
			   
			     
			   // mIsReadFlg makes this block run once per detection; the target loss path clears
			   // it.
			   if(!mIsReadFlg){	
				   
				   // Indices 0 and 1 hold the progress and warning textures from addLoadTextures,
				   // so index 2 is the previous content's texture. With three textures the third
				   // is removed.
				   if(mTextures.size() > 2 ){
	                mTextures.removeElementAt(2); 

				             mRenderer.setUpdateTexture();
				   }
				   mIsFoundMarker = true; 
				   mMenuListener.dismissDialog();
				   mIsReadFlg = true;   
				   mActiveTrackerName = trackerName;
				   
				   mPreviewName = trackerName;
				   mTrackableDTO = trackableDTO;
				   
					Logger.logDebugWithTag("loadTexturesCallJni", "mTrackableDTO.mContentType = " + mTrackableDTO.contentType);
							   
	// Each new detection starts from NOT_READY before the content loader reports progress.
	mContentsState = ContentState.NOT_READY;
	// Pictures clear the max-view checkbox when it was forced on, so with mIsDummyMaxView set
	// getMaxView becomes false and the hide-reset branch below runs.
	if(mTrackableDTO.contentType == PICTURE) {
		
		// Picture content
		mRenderer.setContentsStatus(mTrackableDTO.contentType, mContentsState.getValue());

		if(getIsDummyMaxView()){
		        				SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(this).edit();
		        				editor.putBoolean("checkbox_max_view", false);
		        				editor.commit();

		        				
		        				AppSettings.getInstance().loadPreferences(this);
		        				

		        	   }
		        	   
		// The picture is loaded in the background by tracker name with a .png suffix.
		mgetTextureTask = new GetTextureTask(VideoPlayback.this);
	    mgetTextureTask.execute(trackerName,".png");
	    // With a real zoom view the status becomes PLAYING and the progress view is shown; with no
	    // zoom view the reset button is hidden.
	    if(!mIsDummyMaxView && AppSettings.getInstance().getMaxView()){
	        completeDownloadChangeStatus();
     			mZoomViewRunnable = 
     					new ShowProgressRunnable(VideoPlayback.this);
     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);		
     			        		
     		}else if(!AppSettings.getInstance().getMaxView()){
     			
     			
     			mZoomViewRunnable = 
     					new HideResetButtonRunnable(VideoPlayback.this);
     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);		
     		}
    	
	}else if(mTrackableDTO.contentType == VIDEO || 
			 mTrackableDTO.contentType ==RANDOM_VIDEO){
		// Video and random video content
	
		mRenderer.setContentsStatus(VIDEO, mContentsState.getValue());

		// Video content turns the forced zoom view back on.
		if(getIsDummyMaxView() ){
		        				SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(this).edit();
		        				editor.putBoolean("checkbox_max_view", true);
		        				editor.commit();

		        				
		        				AppSettings.getInstance().loadPreferences(this);
		        				

		        	   }
		// The download button shows only for downloadType 2 content that is not yet downloaded.
		if(mTrackableDTO.downloadType == 2 && !mTrackableDTO.contentDownloaded && 
					   (mTrackableDTO.contentType == VIDEO || 
						mTrackableDTO.contentType == RANDOM_VIDEO )){
						dlBtnVisible();
					
					}else{
						dlBtnInvisible();
					}	
				  // The same tracker came back after a loss, so the paused video resumes at its
				  // position instead of reloading. Random video (type 4) never resumes, so each
				  // detection starts a new load. mPauseTrackerName must be non-null whenever
				  // mIsPaused is true.
				  if (mIsPaused && mPauseTrackerName.equals(trackerName) && mTrackableDTO.contentType != RANDOM_VIDEO){
					// The status becomes PLAYING unless the zoom view is forced on and the content
					// has not been downloaded.
					if(!mIsDummyMaxView || 
					(mIsDummyMaxView && mTrackableDTO.contentDownloaded)){
			        completeDownloadChangeStatus();
					}
				checkPausedVideo();
				mIsPaused = false;
				// With a forced zoom view, the zoom view task runs 100 ms later.
				if(mIsDummyMaxView && AppSettings.getInstance().getMaxView()){
					mZoomViewRunnable = new ZoomViewTask(VideoPlayback.this);
					mZoomViewHandler.postDelayed(mZoomViewRunnable,100);
				}
				
			}else{
				
				// A pause left by a different tracker, or any random video, unloads the player and
				// resets the status and picture texture before the new load.
				if((mIsPaused && !mPauseTrackerName.equals(trackerName)) || mTrackableDTO.contentType == RANDOM_VIDEO){
					 
					 unLoadPlayingVideo();
					 mRenderer.setContentsStatus(mTrackableDTO.contentType,
								mContentsState.getValue());
					 mPictureTextures = null;
					 mIsPaused =false;
				}

                // From ICS on, video rendering is reinitialised before each new load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mRenderer.initVideoRendering();
                }

				// Clearing the paused name means a later loss has to record it again.
				mPauseTrackerName = null;
					 
					// The video is loaded in the background by tracker name with a .mp4 suffix.
					mgetMovieTask = new ContentPlayTask(
							VideoPlayback.this);
				mgetMovieTask.execute(trackerName,".mp4");
				// A real zoom view marks the content PLAYING and shows it there; with no zoom view
				// the fallback display task runs.
				if(!mIsDummyMaxView && AppSettings.getInstance().getMaxView()){
					completeDownloadChangeStatus();
	     			mZoomViewRunnable = 
	     			new MovieDisplayTask(VideoPlayback.this);
	     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);		  
	        				        	
	        	   }else if(!AppSettings.getInstance().getMaxView()){
	        		   	
	        		   mZoomViewRunnable = new MovieDisplayFallbackTask(VideoPlayback.this);
	     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);	
	        	   }
				}
				
						

				} else if(mTrackableDTO.contentType == WEB){
					// Web content
			        	 mRenderer.setContentsStatus(mTrackableDTO.contentType,
								mContentsState.getValue());

			        	   // Web content turns off a forced zoom view, like picture content.
			        	   if(getIsDummyMaxView()){
                                    SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(this).edit();
                                    editor.putBoolean("checkbox_max_view", false);
                                    editor.commit();

			        				
			        				AppSettings.getInstance().loadPreferences(this);				        				

			        	   }
		        	   
							    // The web page is loaded in the background by tracker name.
							    mStartWebViewTask = new LoadWebContentTask(VideoPlayback.this);
							    mStartWebViewTask.execute(trackerName);
							      // With a real zoom view the status becomes PLAYING and progress
							      // is shown; with no zoom view the reset button is hidden.
							      if(!mIsDummyMaxView && AppSettings.getInstance().getMaxView()){
							    	  completeDownloadChangeStatus();
								     			mZoomViewRunnable = 
						     					new ShowProgressAction(VideoPlayback.this);
						     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);		
								        		
								      }else if(!AppSettings.getInstance().getMaxView()){
								     			mZoomViewRunnable = 
								     					new HideResetButtonAction(VideoPlayback.this);
								     			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);	
								      }
							      
							      
				} else if (mTrackableDTO.contentType == TD){
					// 3D content
			        	 mRenderer.setContentsStatus(mTrackableDTO.contentType,
								   mContentsState.getValue());
			        	   
			        	   // 3D content turns off a forced zoom view as well.
			        	   if(getIsDummyMaxView()){
			        				SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(this).edit();
			        				editor.putBoolean("checkbox_max_view", false);
			        				editor.commit();

			        				
			        				AppSettings.getInstance().loadPreferences(this);

			        	   }

								// The model is not reloaded while the 3D zoom view is already
								// open.
								if(!mIsZoom3DView){
			     					mget3DTask = new ContentLoadTask(VideoPlayback.this);
							        	   mget3DTask.execute(trackerName,".zip");	
							        	   
								}
						

								   // With a real zoom view the 3D view is marked open and the
								   // reset button shown; otherwise progress and the reset button
								   // are shown.
								   if(!mIsDummyMaxView && AppSettings.getInstance().getMaxView()){
								       
							    		completeDownloadChangeStatus();
							    		
							    		mIsZoom3DView = true;
							    		  mZoomViewRunnable = 
							  					new ShowResetButtonAction(VideoPlayback.this);
							  			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);	
							      }else{
							    	  
							    	  mZoomViewRunnable = 
							  					new ShowProgressAndResetAction(VideoPlayback.this);
							  			mZoomViewHandler.postDelayed(mZoomViewRunnable,1);	
							    	 
							      }
							      
				}else{
					Logger.logError("UnKnown ContentType : ContentType = " + mTrackableDTO.contentType);
				}
				
		
				 // The preview icon switches to its found state once per detection.
				 if(mSeachIcon != null && !mIsSeachMarker){

						 mIsSeachMarker = true;	 
						 
						   Message mess = mUpdateLayoutHandler.obtainMessage(CHANGE_PREVIEWICON);
						   mess.obj = true;
						   mUpdateLayoutHandler.sendMessage(mess);

	            	
	            	}

        		 // For every handled detection the preview image is loaded by tracker name with a
        		 // .png suffix.
        		 mgetPreviewTask = new PreviewLoadTask(VideoPlayback.this);
        		 mgetPreviewTask.execute(trackerName,".png");
			     }
			    
		}else{
			// The same tracker reported again under the zoom view is ignored. Without the zoom
			// view it falls through to return its content type.
			if(mActiveTrackerName != null && !mActiveTrackerName.equals("") && trackerName != null && AppSettings.getInstance().getMaxView() && trackerName.equals(mActiveTrackerName)){
			        		return  -2;
		    }
			// A null name means the tracked target was lost.
			if(trackerName == null){

				// The target was lost
				mIsFoundMarker = false;
				// The web view is hidden and any playing video paused before the paused tracker is
				// recorded.
				setVisibilityWebView(false);

				checkPlayingVideo();
				// A repeated loss finds the active name already cleared and keeps the paused one.
				if(mActiveTrackerName != null) mPauseTrackerName = mActiveTrackerName;
				
	    
				// Before ICS, a forced zoom view stops playback after 100 ms and marks the video
				// paused; otherwise the players are unloaded.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    if(mIsDummyMaxView &&
                            AppSettings.getInstance().getMaxView()){

                        mZoomViewRunnable = new StopContentsPlayback(VideoPlayback.this);
                        mZoomViewHandler.postDelayed(mZoomViewRunnable,100);
                        mIsPaused = true;

                    }else{
                        unLoadPlayingVideo();
                    }
                } else if (!AppSettings.getInstance().getMaxView()) {
                        // From ICS on without the zoom view, the player stays loaded and paused,
                        // so a return of the same tracker can resume it.
                        mIsPaused = true;
                        mVideoPlayerHelper[0].setUpdateMode(MediaUpdateMode.UNKNOWN);
                } else {
                        // From ICS on with the zoom view, the player is unloaded and video
                        // rendering reset.
                        unLoadPlayingVideo();
                        mRenderer.initVideoRendering();
                }
				
				// Under the zoom view the active name is kept, so the same tracker returns -2 at
				// the check above.
				if(!AppSettings.getInstance().getMaxView()){
					mActiveTrackerName = null; 
				}
		        // Removes the content texture at index 2, keeping the two status textures.
		        if ((mTextures.size() >= 3 ))
		        {
			           
			            mTextures.removeElementAt(2); 
			            mRenderer.setUpdateTexture();
		        }
					
		
				 if(mIsSeachMarker && mSeachIcon != null){
					 
					 mIsSeachMarker = false;	
					 
			          Message mess = mUpdateLayoutHandler.obtainMessage(CHANGE_PREVIEWICON);
	            	  mess.obj = false;
	            	  mUpdateLayoutHandler.sendMessage(mess);

	            	}
			
			// Lets the next detection run the one-time block again.
			mIsReadFlg = false;
			return -1;
		    }
		}
	      // For a handled target, returns -1 under the zoom view and otherwise its content type,
	      // e.g. 1 for video.
	      return (AppSettings.getInstance().getMaxView()?-1:mTrackableDTO.contentType) ;
		}

		/**
		 * Nothing is sent when the web view is already in the requested state. Otherwise the
		 * change goes through mUpdateLayoutHandler, so callers need not be on the main thread.
		 */
		public void setVisibilityWebView(boolean isVisible){
			
			if(mWebView.getVisibility() == ((isVisible) ? View.VISIBLE : View.INVISIBLE))
				return;
			
			
			Message mess = mUpdateLayoutHandler.obtainMessage(WEBVIEW_VISIBLE);
		      mess.obj = isVisible;
		      mUpdateLayoutHandler.sendMessage(mess);
			
			
		}

		/**
		 * Unloads every existing helper; null entries are skipped.
		 */
		private void unLoadPlayingVideo(){
			for (int i = 0; i < NUM_TARGETS; i++){
				if (mVideoPlayerHelper[i] != null){
					mVideoPlayerHelper[i].unload();
				}

			}
			
			
		}
		/**
		 * Pauses only players that are currently playing.
		 */
		private void checkPlayingVideo(){
			
			 for (int i = 0; i < NUM_TARGETS; i++)
		        {
		            if (mVideoPlayerHelper[i] != null
		                && mVideoPlayerHelper[i].getStatus() == MediaState.PLAYING)
		            {
		                mVideoPlayerHelper[i].pause();
		            }
		        }
			 
		}
		/**
		 * Resumes paused players at their current position, rendering to the texture.
		 */
		private void checkPausedVideo(){
			
			for (int i = 0; i < NUM_TARGETS; i++)
			{
				if (mVideoPlayerHelper[i] != null && mVideoPlayerHelper[i].getStatus() == MediaState.PAUSED)
				{
					mVideoPlayerHelper[i].setUpdateMode(MediaUpdateMode.ON_TEXTURE);
					mVideoPlayerHelper[i].play(false,mVideoPlayerHelper[i].getCurrentPosition());

				}
			}
		}
		
		@Override
		public void onBackPressed() {
			
			// Back is ignored while mSplashScreenView is set.
			if(mSplashScreenView != null)
				return;

			 // An open result view takes the first back press.
			 if(removeResultView())
				 return;
			
			
			// AndroidScreen Transitions
			if(webBtnVisibleFlag){
				  
				  // A set web button flag is cleared and the web button enabled; otherwise the
				  // button is disabled.
				  webBtnVisibleFlag = false;
				   webBtnVisible();
				
				}else{
				   webBtnInvisible();
				
				}
			 
			// With the zoom view on, back hides it and rebuilds the menu; if hiding succeeded
			// while content was playing, the press is consumed there.
			if(mFixedZoomView != null)
			{
			if(AppSettings.getInstance().getMaxView()){
				
				boolean result = mFixedZoomView.hide();
			setMenuIcon();
				mIsReadFlg = false;
				if(result){
					if(mIsContentsPlay){
						mIsContentsPlay = false;
						mIsReadFlg = false;
						mActiveTrackerName = "";
					return;
			}
				
			}

			}
			

			}
			
			// Before ICS, a forced zoom view is switched off on exit and the setting saved.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
					getIsDummyMaxView()){
				mIsDummyMaxView = false;
			
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				editor.putBoolean("checkbox_max_view", false);
				editor.commit();

				
				AppSettings.getInstance().loadPreferences(this);
			}
			
			// All players are paused and the web view hidden before the default back handling
			// runs.
			pauseAll(-1);
			setVisibilityWebView(false);
			super.onBackPressed();

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			
			  // Every result clears the menu busy state and any paused-video state.
			  mMenuListener.clearBusy();
			mIsPaused = false;
           
			if (requestCode == VIDEOVIEW)
			{
				if (resultCode == RESULT_OK)
				{
					// Full-screen playback returned normally: seeks reset to 0, play state taken
					// from the "playing" extra, and each player paused then stopped, so onResume
					// reloads it.
					mReturningFromFullScreen = true;
					for (int i = 0; i < NUM_TARGETS; i++)
					{
						mSeekPosition[i] = 0;
						mWasPlaying[i] =
							data.getBooleanExtra("playing", false);
						mVideoPlayerHelper[i].pause();
						
						mVideoPlayerHelper[i].stop();
					}
					 
				}

			}
			else if (requestCode == SETTINGVIEW)
			{
				// Settings are reloaded, and the active tracker cleared so the current target is
				// handled afresh.
				AppSettings.getInstance().loadPreferences(this);
				mIsReadFlg = false;
				mActiveTrackerName = "";
				// Zoom view switched on in settings: a manager is created. Before ICS, settingFlag
				// stops onStart from creating another one.
				if (AppSettings.getInstance().getMaxView() && mFixedZoomView == null){

					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						settingFlag = true;

			       mFixedZoomView = new FixedZoomViewManager(this);
			       if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			        setMenuIcon();
				}else if(!AppSettings.getInstance().getMaxView() && mFixedZoomView != null){
					
					// Before ICS, switching the zoom view off in settings keeps it forced on and
					// replaces the manager; from ICS on the manager is hidden, and dropped only
					// before Lollipop.
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {	
						setIsDummyMaxView(true);
				        	
				        				SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(this).edit();
				        				editor.putBoolean("checkbox_max_view", true);
				        				editor.commit();

				        				
				        				AppSettings.getInstance().loadPreferences(this);
				        				
                                        
					mFixedZoomView.hide();
					mFixedZoomView =
							new FixedZoomViewManager(this);
				        	
				        	
					}else{
                        mFixedZoomView.hide();
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                               mFixedZoomView = null;

					}
                    if(mProBarLayout != null)
                    mProBarLayout.setVisibility(View.GONE);

                } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						&& ( !getIsDummyMaxView() && (!AppSettings.getInstance().getMaxView()))) {
					// Before ICS, with the zoom view neither on nor forced, it is forced on again.
					setIsDummyMaxView(true);
	        				SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
	        				editor.putBoolean("checkbox_max_view", true);
	        				editor.commit();

	        				
	        				AppSettings.getInstance().loadPreferences(this);
					
				}
				if( mFixedZoomView != null) mFixedZoomView.updateLayout(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
				removeResultView();
				// If how-to-use is enabled, the help view opens after settings; while it is open,
				// detections and most pause handling are skipped.
				if(AppSettings.getInstance().getHowToUse()){

                    Intent intent = new Intent(this, HelpView.class);
                    intent.putExtra("FIRSTPAGE", false);
                    intent.putExtra("ImageName", mPreviewName);
					mIsHelpView = true;
                    startActivityForResult(intent, HELPVIEW);

                }

			}else if(requestCode == TWEETVIEW){
			
				mIsReadFlg = false;
				mActiveTrackerName = "";
				removeResultView();

			   if(mTrackableDTO !=null){

				// updatePreviewOpened locks mDbLock again; the lock is reentrant, so this nested
				// acquisition does not block. Event type 4 is recorded.
				mDbLock.lock();

				updatePreviewOpened(mTrackableDTO.objectId,4);

				mDbLock.unlock();

				}
				
			}else if(requestCode == TDVIEW){
				
				    if(data != null){
				    int result = data.getIntExtra("ERROR",0);
				    
				    // An ERROR extra of 1 marks the 3D content failed, posts an empty picture to
				    // the zoom view and keeps mIsContentsPlay through the next onResume.
				    if(result == 1){
				    	
				    	   mContentsState = ContentState.ERROR;
				      
		    	           mRenderer.setContentsStatus(TD,
		                                mContentsState.getValue());
				    	mFixedZoomView.postContent(PICTURE,"");
				    	mIsContentsPlay = true;
				    	mIsContentInit = false;
				    	
				    }
					}else if(mIsActionSetting){
						// A 3D result without data is re-dispatched as a settings or tweet result,
						// depending on which action flag is set.
						onActivityResult(SETTINGVIEW, resultCode, data);
		        		}else if (mIsActionTweet){
		        			onActivityResult(TWEETVIEW, resultCode, data);
		        			}

				// Closing the 3D view clears the tracker state and makes the next resume skip
				// showing the zoom view.
				if(mIsZoom3DView){
					
					mIsZoom3DView = false;					
					mIsReadFlg = false;
					mActiveTrackerName = "";
					mIsFirstAppBoot  = true;
					
				}
			}else if(requestCode == LISTNER || requestCode == COLLECTIONVIEW){
				
			   mIsReadFlg = false;
				mActiveTrackerName = "";
				removeResultView();
				
			    // After a drag in the collection grid the preview resets to the app logo, rounded
			    // when logging is enabled, and the preview tracker is forgotten.
			    if(CollectionGridViewLayout.dragEnabled){

					 CollectionGridViewLayout.dragEnabled = false;
           
					mImageName ="";

                    webBtnInvisible();
                    dlBtnInvisible();


                    Bitmap launchPreviewImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);
                    if(AppSettings.getInstance().getLoggingEnabled()) {
                        Bitmap roundBitmap = BitmapUtils.roundCorners(launchPreviewImage);
                        mPreviewImage.setImageDrawable(new BitmapDrawable(roundBitmap));
                    } else {
                        mPreviewImage.setImageBitmap(launchPreviewImage);
                    }
					mPreviewTrackerName = null;
					
			    }
				
			}else if (requestCode == HELPVIEW)
			{
				// Leaving help re-enables detection and makes the next resume skip the zoom view.
				mIsHelpView = false;
				mIsReadFlg = false;
				mActiveTrackerName = "";
				mIsFirstAppBoot=true;

                new FixedZoomViewManager(this);
			}

		}
     
		/**
		 * Returns true only when a result view was removed, which lets onBackPressed consume the
		 * press.
		 */
		private boolean removeResultView() {
			
			if (mResult )
			{

				mSeachIcon.setVisibility(View.VISIBLE);
				mViewHolder.removeView(ResultView);
				mResult = false;

				return true;
			}
	
			
			return false;
		}
		
		final void setMenuIcon()
		{

            // The old menu is removed first, so repeated calls never stack menu layouts.
            if (menuLayout != null){
                removeViewChild(menuLayout);
            }

			menuLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.menu_layout, null);
			mViewHolder.addView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
           
			
			// With the search icon on, a found marker under the zoom view shows the green frame
			// and the found text.
			if(AppSettings.getInstance().isSearchIconEnabled()) {
				
				
				mSeachIcon = (ImageView) menuLayout.findViewById(R.id.frame_luminous);
                mSeachIcon.setVisibility(View.VISIBLE);

				mSeachText = (TextView) menuLayout.findViewById(R.id.seachText);
				if(mSeachText != null)
				mSeachText.setVisibility(View.VISIBLE);

                if(AppSettings.getInstance().getMaxView() && mActiveTrackerName != null && !mActiveTrackerName.equals("") && mIsFoundMarker){

                    if(mFlgImage != null)
                        mSeachIcon.setImageBitmap(mFlgImage);
                    if(mSeachText != null)
                        mSeachText.setText(R.string.OVERLAY_FOUND_MARKER);

                }
			}


			mPreviewImage = (ImageView) menuLayout.findViewById(R.id.ImageBtnPicture);
			mPreviewImage.setOnClickListener(mMenuListener.createListener(ButtonType.PREVIEW));

            if(AppSettings.getInstance().getLoggingEnabled()){
                menuLayout.findViewById(R.id.Buttombar).setVisibility(View.VISIBLE);
                menuLayout.findViewById(R.id.ImageBtnFrame).setVisibility(View.GONE);
            }

			// The reset, web and download buttons keep their previous visibility across rebuilds;
			// buttons not built yet default to INVISIBLE.
			if(AppSettings.getInstance().getAnalyticsEnabled()){
			int resetVisible = (mResetBtn !=null) ? mResetBtn.getVisibility() : View.INVISIBLE; 

			int webVisible = View.INVISIBLE;

			if(mWebBtn != null)
			webVisible = mWebBtn.getVisibility(); 

			int dlVisible = (mDLBtn != null) ? mDLBtn.getVisibility() : View.INVISIBLE; 
			
			float swid = 1F;
			float sheig = 1F;

			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			DisplayMetrics metricsBar = new DisplayMetrics();
			display.getMetrics(metricsBar);

					float Density = metricsBar.density;

					// Densities above 2.0 are halved, so 3.0 becomes 1.5 while 2.0 stays.
					if (Density > 2.0) {
							
					Density =   Density / 2;

					}
					

					 // Padding scales with the screen size against 854×480. Example: 1080×1920 at
					 // density 1.5 gives sheig 1920/854×105−20 ≈ 216 and swid 1080/480×37.5 ≈ 84
					 // px.
					 sheig = (((float)metricsBar.heightPixels) / 854) * (70 * Density);
					 swid = (((float)metricsBar.widthPixels) / 480) * (25 * Density); 


					sheig -= 20; 

			mResetBtn = (RelativeLayout) menuLayout.findViewById(R.id.ResetBtn);
            mResetBtn.setPadding(0, (int)sheig, (int)swid, 0);
			mResetBtn.setVisibility(resetVisible);
			menuLayout.findViewById(R.id.ImageResetBtn).setOnClickListener(new ResetButtonClickListener(this));

			mWebBtn  = (RelativeLayout) findViewById(R.id.WebTransitions);
			mWebBtnImage  = (ImageView) findViewById(R.id.WebTransitionsBtn);
			
			mWebBtn.setPadding((int)swid, (int)sheig, 0, 0);
			mWebBtn.setVisibility(webVisible);
			mWebBtnImage.setOnClickListener(mMenuListener.createListener(ButtonType.WEB_BTN));

			mWebAccessBtn = (LinearLayout) menuLayout.findViewById(R.id.WebAccessBtn);
			mWebAccessBtn.setOnClickListener(mMenuListener.createListener(ButtonType.WEB_BTN));
			mWebAccessBtn.setVisibility(View.VISIBLE);
			// The web access button is always visible but enabled, with its first child, only when
			// the web button is visible.
			if(webVisible == View.VISIBLE){
				mWebAccessBtn.setEnabled(true);
				mWebAccessBtn.getChildAt(0).setEnabled(true);
				
			}else{
				mWebAccessBtn.setEnabled(false);
				mWebAccessBtn.getChildAt(0).setEnabled(false);
				
			}

			
			mDLBtn = (RelativeLayout) findViewById(R.id.DownloadLayout);
			mDLImage = (ImageView) findViewById(R.id.DownloadBtn);
			mDLBtn.setPadding((int)swid, (int)sheig, 0, 0);
			mDLBtn.setVisibility(dlVisible);
			
			mDLImage.setOnClickListener(mMenuListener.createListener(ButtonType.DL_BTN));
			
			}
			
			// The preview image comes from the preview directory by tracker name; if that file
			// does not decode, the app logo is shown rounded.
			if(mPreviewTrackerName != null && !"".equals(mPreviewTrackerName)){

				String filePath = mFileAccess.getDir(PREVIEW_DIR)+ "/" + mPreviewTrackerName + ".png";
				Bitmap launchPreviewImage = BitmapFactory.decodeFile(filePath);

	            if(launchPreviewImage != null){

                    if(AppSettings.getInstance().getLoggingEnabled()) {
                        Bitmap roundBitmap = BitmapUtils.roundCorners(launchPreviewImage);
                        mPreviewImage.setImageDrawable(new BitmapDrawable(roundBitmap));
					} else {
                        mPreviewImage.setImageBitmap(launchPreviewImage);
					}
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);
                    if(bitmap != null) {
                        Bitmap roundBitmap = BitmapUtils.roundCorners(bitmap);
                        mPreviewImage.setImageDrawable(new BitmapDrawable(roundBitmap));
                    }
                }
            } else if(AppSettings.getInstance().getLoggingEnabled()) {
                Bitmap launchPreviewImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);
                if(launchPreviewImage != null) {
                    Bitmap roundBitmap = BitmapUtils.roundCorners(launchPreviewImage);
                    mPreviewImage.setImageDrawable(new BitmapDrawable(roundBitmap));
                }
            }
			mPreviewImage.setVisibility(View.VISIBLE);

			mSettionBtn  = (LinearLayout) menuLayout.findViewById(R.id.SettionBtn);
			mSettionBtn.setOnClickListener(mMenuListener.createListener(ButtonType.SETTING));
			mSettionBtn.setVisibility(View.VISIBLE);

			if(AppSettings.getInstance().isDefaultOn()){
			mCollectionBtn  = (LinearLayout) menuLayout.findViewById(R.id.CollectionBtn);
			mCollectionBtn.setOnClickListener(mMenuListener.createListener(ButtonType.COLLECTION));
			mCollectionBtn.setVisibility(View.VISIBLE);
			}
			
			// Progress visibility carries over the rebuild, defaulting to INVISIBLE for the bar
			// and GONE for its layout.
			int progressBarNew = (mProgressBar != null) ? mProgressBar.getVisibility() : View.INVISIBLE;
			
			mProgressBar = (ProgressBar)findViewById(R.id.progressbarLayour);
			mProgressBar.setVisibility(progressBarNew);
			
			int progressLayout = (mProBarLayout != null) ? mProBarLayout.getVisibility() : View.GONE;
			
			mProBarLayout =(RelativeLayout)findViewById(R.id.progressbar);

			mProBarLayout.setVisibility(progressLayout);

		}
		
		public DatabaseOpenHelper getDatabaseHelper(){
			
			return mDatabaseHelper;
		}
		
	    @Override
	    public void onConfigurationChanged(Configuration newConfig)
	    {
	        Logger.logDebug("VideoPlayback::onConfigurationChanged");
	       
	        super.onConfigurationChanged(newConfig);

	        // The static mProgress keeps the bar's value while the views are rebuilt.
	        if(mProgressBar != null)
				mProgress = mProgressBar.getProgress();
	            
	        if(menuLayout != null){
	        	menuLayout.removeAllViews();
	        }
	        
	            // While the splash is up, only the splash image is re-cropped for the new
	            // orientation; otherwise the zoom view layout and menu are rebuilt and the preview
	            // icon is requested again.
	            if(mSplashScreenView != null){
            	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    			{
    				mSplashScreenImageResource  = R.drawable.splash_screen ;
    			}else
    			{
    				mSplashScreenImageResource  = R.drawable.splash_screen_landscape ;
    			}
            	
            	mSplashScreenView.setImageBitmap(getImageBitmap());

	        } else{
	        
			if(mFixedZoomView != null){
				
				
				mFixedZoomView.updateLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
				setMenuIcon();
				mFixedZoomView.bringContainerToFront();		
			}else{
			setMenuIcon();
			}

		            if(mPreviewTrackerName != null && !"".equals(mPreviewTrackerName)){
                            
		            	    Message mess = mUpdateLayoutHandler.obtainMessage(SET_PREVIEW_ICON);
		            		mess.obj = mPreviewTrackerName;
		            		     		            
		            		  mUpdateLayoutHandler.sendMessage(mess);

		            }	 
	        }    
	            
	        boolean isPortrait = false;
	        
			if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	            isPortrait = true;
	        }
	        
	        // Native orientation, screen size and renderer are updated for either orientation.
	        setActivityPortraitMode(isPortrait);
	        
	        // Store screen dimensions
        	storeScreenDimensions();
	        
	        // Configuration changes the current view size and orientation.
	        // The renderer also needs to be updated.
	        if (mRenderer != null)
	        {
	            mRenderer.updateRendering(mScreenWidth, mScreenHeight);
	        }

	        // The projection matrix is reset only after QCAR has initialised.
	        if (QCAR.isInitialized()) {
	            setProjectionMatrix();
	        }
	    }
	    
	    // Store screen dimensions
	    private void storeScreenDimensions()
	    {
	        // Query display dimensions:
	        DisplayMetrics metrics = new DisplayMetrics();
	        // Pixel size of the display as it is now, used for native init and renderer updates.
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        mScreenWidth = metrics.widthPixels;
	        mScreenHeight = metrics.heightPixels;
	        
	    }
	    
	    	
		/**
		 * Adds two status textures, the progress bar snapshot at index 0 and the warning image at
		 * index 1; loadTexturesCallJni relies on content starting at index 2.
		 */
		public void addLoadTextures(){

			   ProgressBar progressBar = (ProgressBar)mViewHolder.findViewById(R.id.ProgressBar);
			   progressBar.setDrawingCacheEnabled(true);	   
			   Bitmap viewBitmap = progressBar.getDrawingCache();
			   // The snapshot is turned into a texture before the cache is disabled and the bitmap
			   // recycled.
			   mTextures.add(Texture.loadBitmapViewTextures(viewBitmap));
			   progressBar.setDrawingCacheEnabled(false);
			   progressBar.setVisibility(View.GONE);
			   viewBitmap.recycle();
			   removeViewChild(progressBar);
				
				Bitmap warningBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.warning);

			   // The warning image becomes the second status texture.
			   mTextures.add(Texture.loadBitmapViewTextures(warningBitmap));
			
		}
		
	    public void addViewChild(View view,ViewGroup.LayoutParams params){

	    	mViewHolder.addView(view, params);
		}

	    public void bringToFrontViewChild(View view){

	    	mViewHolder.bringChildToFront(view);
	    }

	    public void removeViewChild(View view){

	    	mViewHolder.removeView(view);
	    }

	    public void setWebViewTexture(Texture resourceTexture){
	    	
	    	mWebviewTextures = resourceTexture;
	    	
	    }

	    public Texture getWebViewTexure(){

	    	return mWebviewTextures;
	    }

	    public Texture getPictureTextures(){

	    	return mPictureTextures;
	    }
	    
	    /**
	     * Both status setters use mTrackableDTO's content type, so a trackable must have been set
	     * first.
	     */
	    public void updateFileStatus(){
	    	mContentsState  = ContentState.ERROR;
		      
	           mRenderer.setContentsStatus(mTrackableDTO.contentType,
	                                mContentsState.getValue());
	    }
	    
	    public void completeDownloadChangeStatus(){
		       mContentsState = ContentState.PLAYING;

		       mRenderer.setContentsStatus(mTrackableDTO.contentType,
		                                mContentsState.getValue());
	    }
		public int getTextureCount(){
			
			return mTextures.size();
		}
		public Texture getTexture(int index){
			
			return (Texture)mTextures.elementAt(index);
		}

		// Center of the area left free by the preview image
		public int getCenterLine(boolean horizontal){
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			if(!horizontal){
				if(AppSettings.getInstance().isSearchIconEnabled()){
					return (display.getHeight() - mPreviewImage.getHeight()) / 2;
				}
				return display.getHeight() / 2;
			}
			if(AppSettings.getInstance().isSearchIconEnabled()){
				return (display.getWidth() - mPreviewImage.getWidth()) / 2;
			}
			return display.getWidth() / 2;
		}

		/**
		 * Records event type 2 through a new logger.
		 */
		public void sendOmikujiLog(SQLiteDatabase db, String objectId){
			new AnalyticsLogger(this).recordEvent(db, objectId, 2);
		}

		/**
		 * Saves a history entry built from the shared sub-action and the given object id.
		 */
		public void setHistory(SQLiteDatabase db, String objectId){
			new HistoryDao().save(db, mHistoryDAO.createEntry(getSubActionDTO(), objectId));
		}

		public void setVisibleView(){
			mFixedZoomView.show();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// With the camera running, a touch-up while no tracker is active triggers autofocus,
			// unless a rotation scroll just turned it off for this touch.
			boolean handled = true;
			if (mAppStatus == APPSTATUS_CAMERA_RUNNING)
			{
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& (mActiveTrackerName == null || "".equals(mActiveTrackerName)))
				{
					if (mIsAutoFoucs)
					{
						autofocus();
					}
					mIsAutoFoucs = true;
				}
				// The condition reduces to content playing or a marker found; a touch-up then
				// checks for a sub-action relation.
				if ((mIsContentsPlay || !mIsContentsPlay && mIsFoundMarker) && event.getAction() == MotionEvent.ACTION_UP
						&& mTrackableDTO != null && !mResult)
				{
					NoticeInfo notice = SubActionManager.getInstance(getApplicationContext()).getSubActionRelation();
					// Random video never triggers a sub-action. Otherwise a tap counts while
					// content plays, or when it falls inside the current target, and sets mResult
					// before the sound.
					if (notice != null && mTrackableDTO.contentType != RANDOM_VIDEO
							&& (mIsContentsPlay || isTapOnScreenInsideCureentTarget(event.getRawX(), event.getRawY()))
							&& !mResult)
					{
						mResult = true;
						selectSubActionSound(notice);
					}
				}
			}

			// 3D content handles rotation and pinch gestures
			if (mActiveTrackerName != null && !"".equals(mActiveTrackerName) && mTrackableDTO.contentType == TD)
			{
				// For active 3D content the gesture detector goes first, and only if it does not
				// consume the event does pinch scaling see it.
				if (!mGestureDetector.onTouchEvent(event))
				{
					handled = mScaleGstureDetector.onTouchEvent(event);
				}
			}
			else
			{
				handled = super.onTouchEvent(event);
			}
			return handled;
		}

		@Override
		public boolean onDown(MotionEvent event)
		{
			// Each new touch starts the next scroll as the start of a rotation.
			mIsGestureRecognizerStateBegan = true;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event)
		{
		}

		@Override
		public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY)
		{
			// The first scroll starts the rotation with absolute distances; later moves send
			// signed distances and suppress autofocus on the coming touch-up.
			if (mIsGestureRecognizerStateBegan)
			{
				rotate3dObject(true, Math.abs(distanceX), Math.abs(distanceY));
				mIsGestureRecognizerStateBegan = false;
			}
			else
			{
				mIsAutoFoucs = false;
				if ((endEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
				{
					rotate3dObject(false, distanceX, distanceY);
					return true;
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			return false;
		}
	 }
