package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A view container wrapper for the renderer class. Contains the GLSurface View.
 */
public class TDSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	
	/** The hosting activity that renders the content */
	private Activity activity = null;
	
	/**
	 * activity is set only for Zoom3DView or Fullscreen3DPlayback. With any other context, every
	 * callback does nothing and touches return false.
	 */
	public TDSurfaceView(Context context) { //used when view was created in Java code
        super(context);
        
        //remember the hosting activity.
	    if(context instanceof Zoom3DView){
	    	this.activity =(Zoom3DView)context;
        }else if(context instanceof Fullscreen3DPlayback){
        	this.activity =(Fullscreen3DPlayback)context;
        }
	    
	    initSurface();
    }
	
	public TDSurfaceView(Context context, AttributeSet attrs) { //used when view was created in XML	    
	    super(context, attrs); 
	    
	    //remember the hosting activity.
	    if(context instanceof Zoom3DView){
	    	this.activity =(Zoom3DView)context;
        }else if(context instanceof Fullscreen3DPlayback){
        	this.activity =(Fullscreen3DPlayback)context;
        }
	    
	    initSurface();
    }
	
	/**
	 * surface initialization
	 */
	private void initSurface(){
        // 8-bit RGBA with a 16-bit depth buffer and no stencil. The alpha channel plus the
        // TRANSLUCENT format let what lies behind show through.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // The config chooser has to be set before setRenderer; GLSurfaceView rejects it
        // afterwards.
        setRenderer(this);
        setFocusable(true);
        // The screen stays on until Fullscreen3DPlayback.onPause clears the flag.
        setKeepScreenOn(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	/**Called to draw the current frame.*/
	public void onDrawFrame(GL10 gl10) {
		//clear.
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		//display the current frame.
		if(activity instanceof Zoom3DView){
			((Zoom3DView)activity).draw3D();
        }else if(activity instanceof Fullscreen3DPlayback){
        	((Fullscreen3DPlayback)activity).drawFrame();
        }
	}
	
	/**Called on the rendering thread when the surface size changes.*/
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		//after the dimensions of the GL surface are changed.
		if(activity instanceof Zoom3DView){
			((Zoom3DView)activity).onSurfaceChanged(w, h);
        }else if(activity instanceof Fullscreen3DPlayback){
        	((Fullscreen3DPlayback)activity).resizeSurface(w, h);
        }
	}

	/**Called when the surface is created or recreated.*/
	public void onSurfaceCreated(GL10 gl10, EGLConfig egl10) {

		//the renderer loads texture.
		if(activity instanceof Zoom3DView){
			((Zoom3DView)activity).loadTexture();
        }else if(activity instanceof Fullscreen3DPlayback){
        	((Fullscreen3DPlayback)activity).loadTexture();
        }
	}

	/** process touch events */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Touches are handed to the hosting activity's onTouchEvent so its gesture detectors
		// receive them.
		if(activity instanceof Zoom3DView){
			return ((Zoom3DView)activity).onTouchEvent(evt);
        }else if(activity instanceof Fullscreen3DPlayback){
        	return ((Fullscreen3DPlayback)activity).onTouchEvent(evt);
        }
		return false;
	}
	
	/**
	 * Renderer called on destroy
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Native teardown runs on the UI thread, before super.surfaceDestroyed lets the GL thread
		// give up the surface.
		if(activity instanceof Zoom3DView){
			((Zoom3DView)activity).destroy3D();
        }else if(activity instanceof Fullscreen3DPlayback){
        	((Fullscreen3DPlayback)activity).destroyRenderer();
        }
        super.surfaceDestroyed(holder);
	}	
}
