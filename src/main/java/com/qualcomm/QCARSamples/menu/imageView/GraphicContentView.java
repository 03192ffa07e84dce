/*
 * Full-screen activity that shows an image file in a ZoomImageView and, when SubActionManager
 * holds a relation, turns a single tap into a draw. A tap passes through GraphicTouchListener and
 * GraphicGestureListener to selectSubActionSound, which plays a first sound. When that sound ends,
 * OmikujiSoundCallback calls setOmikuji, which reshows the last result within the same period or
 * picks a new file. startResultView then downloads the file if needed, lays ResultView over the
 * image and plays the result sound. New picks are also saved to history and logged. In history
 * mode the stored result is shown at once and taps are ignored.
 */
package com.qualcomm.QCARSamples.menu.imageView;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.analytics.AnalyticsLogger;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.download.HttpDownloader;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util.animation.AnimationFactory;
import com.qualcomm.QCARSamples.util.sound.PlaybackHandler;
import com.qualcomm.QCARSamples.util.sound.SoundPlayer;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.ne.rakupuri.promoar.R;

public class GraphicContentView extends Activity {
    public static final String FILE_PASS_KEY = "fliepass";
    public static final String HISTORY = "history";
    public static final String SELECTHISTORY = "preview";
    protected static final String COLOR = null;
    public static String DB_DIR = "databases";

	ImageView resultImage;
	View ResultView;
	/**
	 * True from a tap until the result is dismissed or fails to show. While true,
	 * GraphicTouchListener swallows touches, so only one draw runs at a time.
	 */
	boolean mResult = false;
	/**
	 * Set from the HISTORY extra. In this mode the result is shown at start, no gesture detector
	 * is made, no sound plays and back finishes the activity.
	 */
	boolean mIsHistory = false;
	StorageDirs mFileAccess;
	DatabaseOpenHelper mDatabaseHelper;
	NoticeInfo mSubActionRelationalDTO;
	FrameLayout layout;
	/**
	 * Created only outside history mode; GraphicTouchListener reaches it only when mIsHistory is
	 * false.
	 */
	GestureDetector mGestureDetector;

    SubActionManager mSubActionData;
    private SoundPlayer subActionSound;
    /**
     * Chosen at tap time and reused for the result sound, so both sounds of one draw share a type.
     */
    private int soundType = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);
    	Intent intent = getIntent(); 
    	String filePath = intent.getStringExtra(FILE_PASS_KEY);
    	mFileAccess = new StorageDirs(getApplicationContext());
    	mDatabaseHelper = new DatabaseOpenHelper(getApplicationContext());
    	ZoomImageView contentView = new ZoomImageView(this, filePath);
    	mSubActionData = SubActionManager.getInstance(getApplicationContext());
        mSubActionRelationalDTO = mSubActionData.getSubActionRelation();

        // Without a relation, no touch listener is set and touches go straight to the zoom view.
        if (mSubActionRelationalDTO != null) {
        	contentView.setOnTouchListener(new GraphicTouchListener(this));        	
        }
    	layout.addView(contentView);
    	
    	mIsHistory = getIntent().getBooleanExtra(HISTORY, false);
    	
    	if (mIsHistory) {
    		// History mode: the entry matching the SELECTHISTORY objectId is loaded, and its file
    		// is shown with flag false, so without animation.
    		SQLiteDatabase database = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
    		String objectId = getIntent().getStringExtra(SELECTHISTORY);
    		ArrayList<CompanyInfo> history = new ArrayList<CompanyInfo>() ;
    		HistoryDao historyDao = new HistoryDao();
            CompanyInfo hitEntry = historyDao.findByObjectId(database, objectId, history);
    		SubActionDao subActionDao = new SubActionDao();
            // hitEntry.objectId holds the objectId of the content file shown at that time.
            ContentFile contentFileInfoDTO = subActionDao.findByObjectId(database,  hitEntry.objectId);
    	    startResultView(database, contentFileInfoDTO, false);
    	} else {
    		mGestureDetector  = new GestureDetector(this, simpleOnGestureListener);
    		setTitle(R.string.GRAPHIC_TITLE);
    	}
    }
    
    @Override
    public void onBackPressed () {
    	// In normal mode a shown result is removed and mResult cleared so another tap can draw.
    	// With no result shown, or in history mode, the activity closes.
    	if (mResult && !mIsHistory) {
    		layout.removeView(ResultView);
    		mResult = false;
    	} else {
    		finish();
    	}
    }
    
    /**
     * A field initializer runs when the activity object is built, before onCreate, so it is ready
     * when onCreate creates the detector.
     */
    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GraphicGestureListener(this);

    /**
     * Tap handler. Returns false when there is no relation. subActionId SA_0001 uses sound type 1, and
     * every other subActionId uses type 0. OmikujiSoundCallback continues in setOmikuji when sound 0
     * ends.
     */
    final boolean selectSubActionSound() {
		if (mSubActionRelationalDTO != null) {
			// Set before the sound starts, so touches are swallowed while the draw is underway.
			mResult = true;
			PlaybackHandler playbackHandler = new PlaybackHandler(); 
			subActionSound = new SoundPlayer(getApplicationContext());
			subActionSound.attachContext(getApplicationContext(), playbackHandler);
			playbackHandler.setCallback(new OmikujiSoundCallback(this));
			if (mSubActionRelationalDTO.subActionId.equals("SA_0001")) {
				soundType = 1;
				subActionSound.playSound(0, soundType);
			} else if (mSubActionRelationalDTO.subActionId.equals("SA_0002")) {
				soundType = 0;
				subActionSound.playSound(0, soundType);
			} else {
				soundType = 0;
				subActionSound.playSound(0, soundType);
			}
    		return true;
		}
    	return false;
    }
    
    /**
     * Within the same period as the last showing, the last result is shown again and no history is
     * recorded. Otherwise a file is drawn by sequential (0 weighted, 1 ordered, any other value
     * unordered), shown and recorded.
     */
    final void setOmikuji() {
    	SQLiteDatabase db = mDatabaseHelper.getDatabase(getApplicationContext(), mFileAccess.getDir(DB_DIR));
        // True means a new draw is allowed.
        Boolean flag = getSubActionIntervalStatus(db);
    	
		if (!flag) {
			// Same period: the previous result is shown again with its animation, and nothing is
			// saved or logged.
			getLastSubAction(db);
		} else {
			ContentFile contentFileInfoDTO = null;
			if (mSubActionRelationalDTO.sequential == 0) {
				contentFileInfoDTO = mSubActionData.pickRandomWeighted(mSubActionRelationalDTO, db);
			} else if (mSubActionRelationalDTO.sequential == 1) {
				contentFileInfoDTO = mSubActionData.pickNextOrdered(mSubActionRelationalDTO, db);
			} else {
				contentFileInfoDTO = mSubActionData.pickNextUnordered(mSubActionRelationalDTO, db);
			}
   		    // History and the log event are recorded only after the result is shown. On failure,
   		    // mResult returns to false so the user can tap again.
   		    if (startResultView(db, contentFileInfoDTO, true)) {
			    setHistory(db, contentFileInfoDTO, mSubActionRelationalDTO.trackableId);
		    } else {
		    	mResult = false;
		    }
		}
    }

    /**
     * Saves a history entry built from the shown file and the trackableId passed as actionName,
     * then logs the event.
     */
    private void setHistory(SQLiteDatabase database, ContentFile contentFileInfoDTO, String actionName) {
    	HistoryDao historyDao = new HistoryDao();
    	CompanyInfo historyEntry = historyDao.createEntry(contentFileInfoDTO, actionName);
    	historyDao.save(database, historyEntry);
    	sendOmikujiLog(database, mSubActionRelationalDTO.trackableId);
	}

	public void sendOmikujiLog(SQLiteDatabase database, String actionName) {
        // Records an analytics event for the given id with event code 3 through the database
        // passed in.
        new AnalyticsLogger(this).recordEvent(database, actionName, 3);
	}

	/**
	 * True when a new draw is allowed: there is no history yet, or the last entry's updatedAt lies
	 * in a different period of type holdInterval.
	 */
	private boolean getSubActionIntervalStatus(SQLiteDatabase db) {
    	boolean flag = false;
		ArrayList<CompanyInfo> history = new ArrayList<CompanyInfo>() ;
        HistoryDao historyDao = new HistoryDao();
        historyDao.loadEntries(db, mSubActionRelationalDTO.subActionId, mSubActionRelationalDTO.trackableId, history);
        if (history.size() > 0) {
        	// Entry 0's updatedAt is taken as the last showing. Example: holdInterval 2 with the
        	// last draw at 23:50 and now 00:10 next day gives different days, so a new draw.
        	Date lastTime = history.get(0).updatedAt;
        	Date nowTime  = new Date();
        	flag = mSubActionData.isDifferentPeriod(nowTime, lastTime, mSubActionRelationalDTO.holdInterval);
        } else {
        	flag = true;
        }
		return flag;
	}
	
	/**
	 * Shows the most recent history result again; does nothing when there is none. When it cannot
	 * be shown, mResult goes back to false so taps work again.
	 */
	private void getLastSubAction(SQLiteDatabase db) {
		ArrayList<CompanyInfo> history = new ArrayList<CompanyInfo>() ;
        HistoryDao historyDao = new HistoryDao();
        historyDao.loadEntries(db, mSubActionRelationalDTO.subActionId, mSubActionRelationalDTO.trackableId, history);
        if (history.size() > 0) {
        	CompanyInfo last = history.get(0);
    		SubActionDao subActionDao = new SubActionDao();
    		ContentFile lastData = subActionDao.findByObjectId(db, last.objectId);
    		if (!startResultView(db, lastData, true)) {
    			mResult = false;
    		}
        }
	}
	    
    @SuppressWarnings("resource")
	private boolean startResultView(SQLiteDatabase database, ContentFile contentFileInfoDTO, boolean flag)   {
    	StorageDirs mFileAccess = new StorageDirs(getApplicationContext());
    	HttpDownloader downloadUtil = new HttpDownloader();
    	
		File file = null;
		
		// With no localContentFile, the file is downloaded under the URL's last path segment (x/y/b.png
		// becomes b.png). The path is then stored through updateEntries, so later showings read
		// the local file.
		if (contentFileInfoDTO.localContentFile == null || contentFileInfoDTO.localContentFile.equals("")) {
			String filePath = contentFileInfoDTO.contentUrl;
			int lastPathIndex = filePath.lastIndexOf("/");
			filePath = filePath.substring(lastPathIndex+1);
	        file = new File(mFileAccess.getDir(VideoPlayback.CONTENT_DIR), filePath);
	        try {
				downloadUtil.fetchFileByType(contentFileInfoDTO.contentUrl, file, contentFileInfoDTO.contentType);
				// The local path is set on the object and saved with updateEntries before display,
				// so the file stays cached even if showing it fails later.
				contentFileInfoDTO.localContentFile = file.toString();
				ArrayList<ContentFile> contents = new ArrayList<ContentFile>();
				contents.add(contentFileInfoDTO);
				SubActionDao subActionDao = new SubActionDao();
				subActionDao.updateEntries(database, contents);
			} catch (IOException e) {
				e.printStackTrace();
				ToastView.showToastForDuration(this,this.getResources().getString(R.string.ERROR_CONTENT_MESSAGE),2000);		
				return false;

			}
		} else {
			file = new File(contentFileInfoDTO.localContentFile);
		}
	    	// A fresh view is inflated on each call, and onBackPressed removes the one held in
	    	// ResultView.
	    	ResultView = getLayoutInflater().inflate(R.layout.result_view, null);
		    if (contentFileInfoDTO.contentType == 0) {
			    Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
			    ImageView imageView = (ImageView)ResultView.findViewById(R.id.ImageResource);
		        imageView.setImageBitmap(bitmap);			    
		    		
	    	    if (mIsHistory) {
	    	    	ResultView.setBackgroundColor(Color.BLACK);
	    	    } else {
	    	    	// Outside history mode the backdrop is black with alpha 201 of 255, so the
	    	    	// image behind shows through.
	    	    	ResultView.setBackgroundColor(Color.argb(201, 00, 00, 00));
	    	    }
	    	    
	    	    if (flag && !mIsHistory) {
	    	    	AnimationFactory animationFactory = new AnimationFactory();
	    	    	
	    	    	// Each animation type animates the image and fades in the whole overlay. Type
	    	    	// 2 gets the bitmap centre, and type 3 gets the negative bitmap height as its
	    	    	// offset. Any other value shows the result without animation.
	    	    	if (contentFileInfoDTO.animationType == 1) {
	    	    		AnimationSet animationSet = animationFactory.createEntranceAnimation();
	    	    		imageView.startAnimation(animationSet);

	    	    		AnimationSet animationSet2 = animationFactory.createFadeAnimation();
	    	    		ResultView.startAnimation(animationSet2);	    		    
	    	    		
	    	    	} else if (contentFileInfoDTO.animationType == 2) {
	    	    		AnimationSet animationSet = animationFactory.createSpinAnimation(bitmap.getWidth()/2, bitmap.getHeight()/2);
	    	    		imageView.startAnimation(animationSet);

	    	    		AnimationSet animationSet2 = animationFactory.createFadeAnimation();
	    	    		ResultView.startAnimation(animationSet2);	    		    
	    	    		
	    	    	} else if (contentFileInfoDTO.animationType == 3) {
	    	    		AnimationSet animationSet = animationFactory.createSlideInAnimation(-(bitmap.getHeight()));
	    	    		imageView.startAnimation(animationSet);

	    	    		AnimationSet animationSet2 = animationFactory.createFadeAnimation();
	    	    		ResultView.startAnimation(animationSet2);
	    	    	}
	    	    }
		    }
		    else if (contentFileInfoDTO.contentType == 3) {
		    	TextView resultText = (TextView)ResultView.findViewById(R.id.TextResource);
		    	ResultView.setBackgroundColor(Color.BLACK);
		    	try {
		    		//テキストファイルの場合の読み込み処理
					FileReader fileReader = new FileReader(file.toString());
					BufferedReader bufferedreader  =  new BufferedReader(fileReader);
					StringBuilder stringBuilder  =  new  StringBuilder();
					String stringLine;
					   while ((stringLine  = bufferedreader.readLine()) !=  null ) {
					        // Each line gets a trailing newline, so the shown text also ends with
					        // one.
					        stringBuilder.append(stringLine  +  "\n" );
					    }
					  fileReader.close();
					  resultText.setText(stringBuilder.toString());
				} catch (IOException e) {
					e.printStackTrace();
					ToastView.showToastForDuration(this,this.getResources().getString(R.string.ERROR_CONTENT_MESSAGE),2000);
					return false;
				}
		    }
		if (!mIsHistory) {
			// The result sound plays once, with or without an animation. subActionSound exists
			// only after a tap has run selectSubActionSound, which is the only way a non-history
			// result is reached.
			subActionSound.playSound(1, soundType);		
		}
		// Added last, so it draws above the zoom view.
		layout.addView(ResultView);	    
	    	return true;
    }
}
