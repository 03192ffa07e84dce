/*
 * Custom view that decodes an image file, downsampled when a side exceeds 1600 px, and draws it
 * fitted and centred. touchMode tracks the gesture: 0 idle, 1 one finger down, 2 pinch.
 * onTouchEvent records the pinch start spacing and midpoint, then on each move sets zoomScale and
 * the midpoint drift and calls invalidate. onDraw turns these values into a matrix. Lifting any
 * finger during a pinch resets the view to the fitted image, so zoom lasts only while both fingers
 * are down.
 */
package com.qualcomm.QCARSamples.menu.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class ZoomImageView extends View  {
	 /**
	  * Null when decoding fails; onDraw then draws nothing.
	  */
	 protected Bitmap bitmap;
	 private float zoomScale = 1.0f;
	 private PointF pinchMidPoint = new PointF();
	 private float pinchStartDistance = 0f;
	 private float translateX = 0f;
	 private float translateY = 0f;
	 private int touchMode = 0;

	  public ZoomImageView(Context context, String filePath)    {
		   super(context);
		    bitmap = decodeScaledBitmap(filePath, 1600);
	  }
	  
	  private float getPinchSpacing(MotionEvent event)   {
		    float x = event.getX(0) - event.getX(1);
		    float y = event.getY(0) - event.getY(1);
		    return FloatMath.sqrt(x * x + y * y);
	  }

	  private void computePinchMidPoint(MotionEvent event, PointF midPoint)   {
		    midPoint.x = (event.getX(0) + event.getX(1))*0.5f;
		    midPoint.y = (event.getY(0) + event.getY(1))*0.5f;
	  }

	  /**
	   * Reads only the bounds first, then decodes with inSampleSize set to the smallest power of
	   * two greater than the larger side ratio. Example: 4000x3000 with limit 1600 gives ratio
	   * 2.5, pot 4, so about 1000x750. A file whose bounds read as 0 yields null.
	   */
	  public Bitmap decodeScaledBitmap(String path, int pixelLimit) {
	     BitmapFactory.Options options = new BitmapFactory.Options();
	     options.inJustDecodeBounds = true;
	     BitmapFactory.decodeFile(path, options);
	     int w = options.outWidth;
	     int h = options.outHeight;
	     Bitmap bmp = null;
	     if (w != 0 && h != 0) {
	      if (w > pixelLimit || h > pixelLimit) {
		       float _w = (float)w / (float)pixelLimit, _h = (float)h / (float)pixelLimit;
		       float _wh = (_w > _h) ? _w : _h;
		       int pot = 1;
		       while (_wh >= pot)  {
		        pot *= 2;
		       }
		       options.inJustDecodeBounds = false;
		       options.inSampleSize = pot;
		       bmp = BitmapFactory.decodeFile(path, options);
		   }  else  {
			   options.inJustDecodeBounds = false;
			   bmp = BitmapFactory.decodeFile(path, options);
		   }
	     }
	     return bmp;
	}

	  @Override
	  protected void onDraw(Canvas canvas)   {
		   super.onDraw(canvas);
		   if (bitmap != null)   {
				    int bmpWidth = bitmap.getWidth();
				    int bmpHeight = bitmap.getHeight();
				    int canvasWidth = getWidth();
				    int canvasHeight = getHeight();
			    
				    float bmpNormalizeScale = 1.0f;
				    float bmpTranslateX = 0.0f;
				    float bmpTranslateY = 0.0f;
			    
				    // Aspect ratios are compared by cross-multiplying in long, so large sizes
				    // cannot overflow int. A relatively wider bitmap fits the width and is centred
				    // vertically. Example: 1000x750 in 1080x1920 scales by 1.08 to 1080x810, with
				    // offset (1920 − 810) / 2 = 555.
				    if ((long)bmpWidth*canvasHeight > (long)canvasWidth*bmpHeight) {      
				       bmpNormalizeScale = (float)canvasWidth/(float)bmpWidth;      
				       bmpTranslateY = (float)(canvasHeight - bmpHeight*bmpNormalizeScale)/2.0f;    
				    } else {
				     bmpNormalizeScale = (float)canvasHeight/(float)bmpHeight;
				     bmpTranslateX = (float)(canvasWidth - bmpWidth*bmpNormalizeScale)/2.0f;   
				}
			    
			    // The offset shifts by p·(1 − zoomScale) for the pinch start point p, then adds
			    // the fit offset scaled by the zoom and the midpoint drift, so the point under the
			    // pinch stays under the fingers. Example: p.x of 300 at zoom 2 shifts the image
			    // 300 px left.
			    float canvasTranslateX = bmpTranslateX*zoomScale + translateX,
			    canvasTranslateY = bmpTranslateY*zoomScale + translateY,
			    fixedMidPointX = pinchMidPoint.x - pinchMidPoint.x*zoomScale + (canvasTranslateX),
			    fixedMidPointY = pinchMidPoint.y - pinchMidPoint.y*zoomScale + canvasTranslateY;



				   Matrix m = new Matrix();
				   // Scale is applied first and the translation after, so the offsets stay in view
				   // pixels.
				   m.preScale(bmpNormalizeScale*zoomScale, bmpNormalizeScale*zoomScale);
				   m.postTranslate(fixedMidPointX, fixedMidPointY);
				   canvas.drawBitmap(bitmap, m, null);
		   }
	 }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event)    {
		   super.onTouchEvent(event);
		   int action = event.getAction();    
		   switch (action&(MotionEvent.ACTION_MASK))
		   {    
		   case MotionEvent.ACTION_DOWN:      
		    if (touchMode == 0 && event.getPointerCount() == 1) {
		     touchMode = 1;
		    }
		    break;     
		   case MotionEvent.ACTION_POINTER_DOWN:
		    if (event.getPointerCount() >= 2)      
		    {           
		     pinchStartDistance = getPinchSpacing(event);
		     // Pinches starting 50 px apart or less are ignored, which keeps the start spacing
		     // well away from zero in the zoom ratio.
		     if (pinchStartDistance > 50f)           
		     {    
		      computePinchMidPoint(event, pinchMidPoint);
		      touchMode = 2;          
		     }      
		    }
		    break;
		   case MotionEvent.ACTION_POINTER_UP:
		   case MotionEvent.ACTION_UP:      
		    // ACTION_POINTER_UP leaves one-finger mode unchanged; only the final ACTION_UP clears
		    // it.
		    if (touchMode == 1 && (action&(MotionEvent.ACTION_MASK)) == MotionEvent.ACTION_UP) {
		     touchMode = 0;      
		    }
		    if (touchMode == 2)      
		    {           
		     touchMode = 0;      
		     translateX = translateY = 0f;      
		     zoomScale = 1.0f;      
		     pinchMidPoint.x = pinchMidPoint.y = 0f;      
		     invalidate();           
		    }
		    break;
		   case MotionEvent.ACTION_MOVE:      
		    if (touchMode == 2 && pinchStartDistance > 0f)      
		    {           
		     PointF currentMidPoint = new PointF();      
		     computePinchMidPoint(event, currentMidPoint);      
		     translateX = currentMidPoint.x - pinchMidPoint.x;      
		     translateY = currentMidPoint.y - pinchMidPoint.y;      
		     float currentSpacing = getPinchSpacing(event);      
		     // Zoom is the spacing ratio: a start of 200 px and a current 300 px give 1.5.
		     zoomScale = currentSpacing/pinchStartDistance;       
		     invalidate();           
		    }
		    break;      
		   }
		   // Always consumes the event, so the view keeps receiving the rest of the gesture after
		   // ACTION_DOWN.
		   return true;
	 }
}
