/*
 * An Activity that shows a 3D model for one trackable. onCreate shows a progress layout and reads
 * the trackable's ActionDto from the database under mDataLock, keyed by the "imageName" intent
 * extra. It then starts Zoom3DModelLoadTask with that name and ".zip". Texture upload, drawing,
 * rotation, pinch scaling and reset go to native methods of the Fullscreen3D library, with scroll
 * moves feeding rotation and ScaleListener feeding scaling. The activity finishes on every pause
 * unless setKeepAlive(true) was called, and it keeps an EndActivityReceiver registered for
 * "endActivity" from onCreate to onDestroy.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qualcomm.QCARSamples.analytics.AnalyticsLogger;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.download.HttpDownloader;
import com.qualcomm.QCARSamples.menulisteners.ButtonType;
import com.qualcomm.QCARSamples.menulisteners.Zoom3DMenu;
import com.qualcomm.QCARSamples.util.BitmapUtils;

import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

public class Zoom3DView extends Activity implements GestureDetector.OnGestureListener {
	// Background download of the 3D data
	public Zoom3DModelLoadTask mDownloadTask;
	
	HttpDownloader mHttpConnection = null;
	TrackableDao mTrackableDAO = null; 
	
	// Lock for synchronizing database access
	ReentrantLock mDataLock = null;    
	
	// GUI buttons:
	private ImageView s3DPictureBtn;
	private LinearLayout s3DSettingBtn;
	private RelativeLayout webTransitionsLayout;
	private ImageView webTransitionsBtn;
	private LinearLayout collectionLayout;
	private LinearLayout webLayout;
	
	private Zoom3DMenu mZoom3DMenuListener;

	// Gesture detection
	private GestureDetector gestureDetector = null;
	private ScaleGestureDetector scaleGestureDetector = null;
    
    // Storage directory helper
	StorageDirs mFileAccess = null;
    
    // Database helper
    DatabaseOpenHelper mDatabaseHelper = null;
    
    // Model currently displayed:
    ActionDto mTrackableDTO = null;
    
    String imageFrameFile = null;
    /**
     * loadTexture reads this path, so it must name a loadable image before that call, because the
     * bitmap's width and height are read straight away.
     */
    String textureFile = null;
    private int mtextureNum = 0;
    
    // Current transformation parameters
    private float mAppScale = 1.0f;
    private float mRotationX = 0.0f;
    
    // Info about current dataset:
    int mNumVerts = 0;
    float[] mVertices = null;
    float[] mNormals = null;
    float[] mTexCoords = null;
	private BroadcastReceiver endReceiver = null;
	private AnalyticsLogger mLogManager = null;
	/**
	 * onPause and onResume null-check this view before toggling keep-screen-on, so both skip that
	 * step until it is assigned.
	 */
	TDSurfaceView mView = null;
	
	private String targetName = null;
	
	ProgressBar mDLProgressBar = null;

	/**
	 * Read only by onPause. Its false default makes every pause finish the activity.
	 */
	private boolean keepActivityAlive = false;  // defalt:destroy
	
	/**
	 * The static block loads the library when the class initializes, so it is present before any
	 * instance can call these.
	 */
	final native void set3DNumVerts(int numVerts);
	final native void set3DVertices(float[] vertices);
	final native void set3DNormals(float[] normals);
	final native void set3DTexCoords(float[] texCoords);
	final native float convertStringFromFloat(String word);
	final native void handleTapedResetBtn();
	final native void handlePinchGesture(float scale);
	final native byte[] make3DData(String path);
	private native void setTexturePixels(int[] pixels, int width, int height, int size);
	private native void set3DCreated();
	private native void set3DRotate(float rx, float ry);
	private native void on3DChanged(int width, int height);
	private native void on3DDraw();
	private native void on3DDestroy();
	
	/**
	 * Binds buttons in the current content view to listeners from mZoom3DMenuListener, so onCreate
	 * must already have created that listener and set a layout holding these ids. The
	 * analytics-enabled path reads mTrackableDTO.supportURL, which needs a non-null DTO.
	 */
	final void initButtons() {
		s3DPictureBtn = (ImageView) findViewById(R.id.ImageBtnPicture);
		s3DPictureBtn.setOnClickListener(mZoom3DMenuListener.createListener(ButtonType.PREVIEW));
		
		s3DSettingBtn = (LinearLayout) findViewById(R.id.SettionBtn);
		s3DSettingBtn.setOnClickListener(mZoom3DMenuListener.createListener(ButtonType.SETTING));
		s3DSettingBtn.setVisibility(View.VISIBLE);
		
		// リセットボタン配置
		if(AppSettings.getInstance().getAnalyticsEnabled()) {			
			// ディスプレイオブジェクト取得
			Display current = ( (WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			current.getMetrics(metrics);
						
			float density = metrics.density;
			// Densities above 2.0 are halved, so 3.0 becomes 1.5, while 2.0 and below stay
			// unchanged.
			if(density > 2.0f)
				density /= 2.0f;
				
			// 配置
			float Y = metrics.heightPixels / 854.0f * (70.0f * density) - 20.0f;
			
			// With width 480 and density 1.5, X = 1 × 37.5, which the int cast below truncates to
			// 37.
			float X = metrics.widthPixels / 480.0f * (density * 25.0f); 
			findViewById(R.id.ResetBtn).setPadding(0, (int) Y, (int) X, 0);
			findViewById(R.id.ResetBtn).setVisibility(View.VISIBLE);
			
			findViewById(R.id.ImageResetBtn).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					handleTapedResetBtn();
				}
			});
			
			// Webボタンのレイアウトを取得
			if(mTrackableDTO.supportURL != null && !mTrackableDTO.supportURL.equals("")) {
				webTransitionsLayout = (RelativeLayout) this.findViewById(R.id.WebTransitions);
				webTransitionsBtn = (ImageView) this.findViewById(R.id.WebTransitionsBtn);
				
				// The web layout reuses the same offsets, X to the left and Y on top, mirroring
				// the reset button's top and right padding.
				webTransitionsLayout.setPadding((int)X, (int)Y, 0, 0);
				webTransitionsLayout.setVisibility(View.VISIBLE);

				// webAccess アドレスが 空じゃない場合、アクセス機能を追加
				webTransitionsBtn.setOnClickListener(mZoom3DMenuListener.createListener(ButtonType.WEB_BTN));
			}
		}

		// お気に入りボタン配置
		if(AppSettings.getInstance().isDefaultOn()) {
			collectionLayout = (LinearLayout)this.findViewById(R.id.CollectionBtn);
			collectionLayout.setOnClickListener(mZoom3DMenuListener.createListener(ButtonType.COLLECTION));
			collectionLayout.setVisibility(View.VISIBLE);
		}

		// Webボタン配置
		webLayout = (LinearLayout)this.findViewById(R.id.WebAccessBtn);
		webLayout.setOnClickListener(mZoom3DMenuListener.createListener(ButtonType.WEB_BTN));
		webLayout.setVisibility(View.VISIBLE);
	}
	
	public void onSurfaceChanged(int width, int height) {
		on3DChanged(width, height);
	}
		
	/**
	 * Keep-alive is set before finish, so the onPause that finish triggers does not call finish a
	 * second time.
	 */
	public void openWebAndFinish(String webVal) {
		Intent actionWeb = new Intent(VideoPlayback.ACTION_WEB);
		actionWeb.putExtra("TRACKABLEID", webVal);
		sendBroadcast(actionWeb);
		
		setKeepAlive(true);
		finish();
	}
	
	public void setKeepAlive(boolean val) {
		keepActivityAlive = val;
	}
	
	/** アクションDTO情報 */
	public String[] getTrackableInfo() {
		// Callers index this array by position: 0 is supportURL, 1 is objectId and 2 is
		// contentURL.
		return new String[] {mTrackableDTO.supportURL, mTrackableDTO.objectId, mTrackableDTO.contentURL};
	}

	public String getTrackableName() {
		return mTrackableDTO.name;
	}

	public String getTwitterWord() {
		return mTrackableDTO.twitterWord;
	}
	
	/**
	 * The pixels are copied row by row into an int array with stride equal to the width, so the
	 * bitmap can be recycled before the array goes to native code. A 256×128 texture gives 32768
	 * ints. set3DCreated is called only after the pixels are handed over.
	 */
	public void loadTexture() {
		Bitmap texture = BitmapUtils.loadScaledBitmap(textureFile);
		int textureWidth = texture.getWidth();
		int textureHeight = texture.getHeight();
		int textureSize = textureWidth * textureHeight;
    	
    	// copy pixel data from android bitmap to an integer buffer
    	int textureDataIntArray[] = new int[textureSize];
    	texture.getPixels(textureDataIntArray, 0, textureWidth, 0, 0, textureWidth, textureHeight);
		texture.recycle();
		setTexturePixels(textureDataIntArray,
						 textureWidth, textureHeight,
						 textureSize);	
		set3DCreated();
	}
	
    public void draw3D() {
		on3DDraw();
	}
    
    public void destroy3D() {
    	on3DDestroy();
    }
	
	@Override
	public void onBackPressed() {
		// The shared VideoPlayback flag is cleared before the default back handling runs.
		VideoPlayback.webBtnVisibleFlag = false;
		super.onBackPressed();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Show the progress layout in fullscreen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.progress_layout);
    	mDLProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
    	mDLProgressBar.setVisibility(View.VISIBLE);
    	
    	// Create button functionality input class
        mZoom3DMenuListener = new Zoom3DMenu(this);
        
        // Create gesture detectors
        gestureDetector = new GestureDetector(getApplicationContext(), this);
        // mScaleListener is declared further down, but its field initializer has already run by the
        // time onCreate is called.
        scaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), mScaleListener);
        
        // Ready to lock data object
        mDataLock = new ReentrantLock();
        
    	// Access database
    	mDatabaseHelper = new DatabaseOpenHelper(this);
    	mFileAccess = new StorageDirs(getApplicationContext());
    	mHttpConnection = new HttpDownloader();
    	mTrackableDAO = new TrackableDao();
    	
    	mLogManager = new AnalyticsLogger(getApplicationContext());

    	// The same value is both the database lookup key and the download task's first argument.
    	targetName = getIntent().getStringExtra("imageName");
    	
    	// The lock covers the read and the close, so any other code locking mDataLock waits until
    	// both are done.
    	mDataLock.lock();
    	SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(VideoPlayback.DB_DIR));
    	// The getters above read this DTO without a null check, so they need a name that exists in
    	// the database.
    	mTrackableDTO = mTrackableDAO.getByName(db, targetName);
    	db.close();
    	mDataLock.unlock();
        
    	mDownloadTask = new Zoom3DModelLoadTask(this);
    	// The task receives the trackable name and the ".zip" extension as its two string
    	// arguments.
    	mDownloadTask.execute(new String[]{ targetName, ".zip" });
    	
	// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
	// activity.
	endReceiver = new EndActivityReceiver(this);
	IntentFilter filter = new IntentFilter("endActivity");
	registerReceiver(endReceiver, filter);   
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(endReceiver);
	}
    
    @Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mView != null) {
			mView.setKeepScreenOn(false);
		}
		
		// time to die
		if(!keepActivityAlive)
			finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mView != null) {
			mView.setKeepScreenOn(true);
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// ACTION_MASK strips the pointer index bits. Only ACTION_MOVE forwards the scroll deltas
		// as rotation, and every other action returns false.
		switch(e2.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Pass rotation keys to C/C++
			set3DRotate(distanceX, distanceY);
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The scale detector sees every event first, so pinch moves reach it even when onScroll
		// consumes them.
		boolean scaled = scaleGestureDetector.onTouchEvent(ev);
		// The result is true if either detector consumed the event.
		if (gestureDetector.onTouchEvent(ev))
			return true;
		else
			return scaled;
	}    
    
    // Listener for scale events
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleListener(this);
    
    // Load the necessary libraries
    static
    {
    	// Runs once when the class initializes, before any instance exists.
    	System.loadLibrary("Fullscreen3D");
    }
}
