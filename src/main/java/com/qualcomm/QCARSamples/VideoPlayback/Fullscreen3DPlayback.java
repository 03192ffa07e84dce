package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.download.HttpDownloader;
import com.qualcomm.QCARSamples.util.BitmapUtils;

import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

/**
 * Activity that shows a 3D model drawn by native code through TDSurfaceView. Scroll drags rotate
 * the model and pinches go to scaleListener.
 */
public class Fullscreen3DPlayback extends Activity implements GestureDetector.OnGestureListener {
	
	/*
	 * Declare fields
	 */
	private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;
    StorageDirs fileAccess = null;
    DatabaseOpenHelper databaseHelper = null;
    ReentrantLock lock = null;
    HttpDownloader httpDownloader = null;
    TrackableDao trackableDao = null;
    String imageName = null;
    String imagePath = null;
    private int pendingState = 0;
    private float zoomScale = 1.0f;
    private float rotationAngle = 0.0f;
    int vertexCount = 0;
    float[] vertices = null;
    float[] texCoords =null;
	float[] normals = null;
    boolean textureReady = false;
    ProgressBar progressBar = null;
    TDSurfaceView surfaceView = null;
    byte[] textureData = null;
    String videoPath = null;
    
    /*
     * Declare methods
     */
    /**
	 * Load the texture. Called by TDSurfaceView when the surface is created.
	 */
	public void loadTexture() {
		// Runs on the GL thread from TDSurfaceView.onSurfaceCreated, so imagePath must be set
		// before the surface exists. A null bitmap throws on the next line.
		Bitmap bmap = BitmapUtils.loadScaledBitmap(imagePath);
		
		final int textureWidth = bmap.getWidth();
		final int textureHeight = bmap.getHeight();
		// One ARGB int per pixel. For example, a 512x256 bitmap needs 131072 ints.
		final int size = textureWidth * textureHeight;
		final int[] pixels = new int[size];

		bmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
		// The pixels are copied out before recycle, so the array stays valid. The native side gets
		// the pixels first and only then builds the GL texture from them.
		bmap.recycle();
		
		//send the image pixels to C++ side.
        setTexturePixels(pixels, textureWidth, textureHeight, size);
        
        //generation OpenGL Texture in C++ side.
        set3DCreated();
		
	}
    
    /**
	 * After the dimensions of the GL surface are changed.
	 * Called by TDSurfaceView.
	 */
	public void resizeSurface(int w, int h) {
		on3DChanged(w, h);
	}
	
	/**
	 * Draw. Called by TDSurfaceView.
	 */
	public void drawFrame() {
		on3DDraw(); //display the current frame.
	}
	
	/**
	 * Renderer called on destroy. Called by TDSurfaceView.
	 */
	public void destroyRenderer() {
		on3DDestroy();
	}
    
    /**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(R.string.TDCONTENT_TITLE);
		setContentView(R.layout.progress_layout);
        progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.VISIBLE);//set visible.

        //set GestureDetector
        gestureDetector = new GestureDetector(getApplicationContext(), this);
        // This detector sees every touch event before gestureDetector; see onTouchEvent.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), scaleListener);

        lock = new ReentrantLock();
        databaseHelper= new DatabaseOpenHelper(this);
        fileAccess= new StorageDirs(getApplicationContext());
        httpDownloader= new HttpDownloader();
        trackableDao = new TrackableDao();

		// The texture archive is loaded asynchronously, using the "imageName" extra and the ".zip"
		// suffix as task parameters.
		textureLoader = new ZipTextureLoadTask(this);
		textureLoader.execute(getIntent().getStringExtra("imageName"), ".zip");
	}

	public ZipTextureLoadTask textureLoader;
    
	@Override
	protected void onDestroy (){
		super.onDestroy();
	}
    
    /*
	 * implement callbacks
	 */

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
	public void onLongPress(MotionEvent e) { }

	@Override
	protected void onPause (){
		super.onPause();
		
        // surfaceView stays null until it is assigned, so the screen-on flag is only cleared when
        // a view exists.
        if(surfaceView!= null){
			surfaceView.setKeepScreenOn(false);
        }
	}

	@Override
	protected void onResume (){
		super.onResume();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// get the masked action from the event object
	    int action = e2.getAction() & MotionEvent.ACTION_MASK;
	    
	    // Only move events rotate the model. Returning true marks every scroll as consumed.
	    switch (action) {
	    case MotionEvent.ACTION_MOVE:
	    	//rotate the model by the scrolled distance.
	    	set3DRotate(distanceX, distanceY);
	    	break;
	    }
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		   // Every event goes to the scale detector first, so pinch moves reach it even when the
		   // gesture detector consumes them as scrolls.
		   boolean scaled = scaleDetector.onTouchEvent(event);
		   boolean result = gestureDetector.onTouchEvent(event);
		   if(!result) {
		      result = scaled;
		   }
		   
		   return result;
	}
	
	/* get touch events for pinch (zooming) */
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new PinchScaleListener(this);
	
	/**
	 * Implemented in the library loaded by the static block. These Java signatures must match the
	 * native side exactly.
	 */
	private native void set3DCreated();
	final native void set3DVertices(float[] verticesArray);
    final native void set3DTexCoords(float[] texCoordsArray);
    final native void set3DNormals(float[] normalsArray);
    final native byte[] make3DData(String data);
    final native void set3DNumVerts(int numVerts);
    final native void handlePinchGesture(float scaleFactor);
    final native void handleTapedResetBtn();
    private native void setTexturePixels(int[] pixels, int textureWidth, int textureHeight, int size);
    private native void on3DChanged(int w, int h);
    private native void on3DDestroy();
    private native void on3DDraw();
    private native void set3DRotate(float distanceX , float distanceY);
    final native float convertStringFromFloat(String data);
    
    static {
        // Runs when the class is initialised, before any native method can be called.
        System.loadLibrary("Fullscreen3D");
    }
}
