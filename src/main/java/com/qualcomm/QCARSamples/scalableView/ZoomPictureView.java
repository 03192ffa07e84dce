package com.qualcomm.QCARSamples.scalableView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.ne.rakupuri.promoar.R;

/**
 * Image view that draws its own bitmap, scaled so the view's shorter edge is filled, before the
 * normal ImageView drawing runs.
 */
public class ZoomPictureView extends ImageView
{
	// default state
	
	String imagePath = null;
	public ZoomPictureView(Context context)
	{
		super(context);
	}

	public ZoomPictureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	// Decodes the image with a power-of-two sample size so that its
	// edges stay below maxEdge; the bitmap is scaled again when drawn.
	public Bitmap decodeScaledBitmap(String path, int maxEdge)
    {
		Bitmap bitmap = null;
		
    	// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Get original size
        int width = options.outWidth;
        int height = options.outHeight;
        
        // Zero bounds mean the file gave no size, so null is returned and nothing is drawn.
        if ((width != 0) && (height != 0))
        {
        	if ((width > maxEdge) || (height > maxEdge))
        	{
                float ratio = 1;
        		float ratioWidth = width/(float)maxEdge;
        		float ratioHeight = height/(float)maxEdge;

	
        	    if (ratioWidth > ratioHeight)
        	    {
        	        ratio = ratioWidth;
        	    }
        	    else
        	    {
        	        ratio = ratioHeight;
        	    }

                int sampleSize = 1;
        	    // Doubles until it passes the larger ratio. For example, a 4000x3000 image with a
        	    // limit of 1600 gives a ratio of 2.5 and a sample size of 4, so it decodes to
        	    // 1000x750.
        	    while (ratio >= sampleSize)
        	    {
        	         sampleSize *= 2;
        	    }
        	    
        	    // This must be reset, otherwise the second decode would again return only the
        	    // bounds.
        	    options.inJustDecodeBounds = false;
        	    options.inSampleSize = sampleSize;
        	    bitmap = BitmapFactory.decodeFile(path, options);
        	}
        	else
        	{
        		options.inJustDecodeBounds = false;
        	    bitmap = BitmapFactory.decodeFile(path, options);
        	}
        }
        
        return bitmap;
    }
	
	public void clearImage()
	{
		imagePath = null;
	}
	
	/**
	 * postInvalidate allows the redraw to be requested from any thread. The listener set here
	 * consumes every touch on this view.
	 */
	public void setImagePath(String path)
	{
		imagePath = path;
		postInvalidate();
		setOnTouchListener(new ConsumeTouchListener(this));
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Bitmap bitmap = null;
		
		// Prepare a bitmap first
		if ((imagePath != null) && !("".equals(imagePath)))
		{
			// This runs on every onDraw call, so each redraw reads and decodes the file again.
			bitmap = decodeScaledBitmap(imagePath, 1600);
		}
		else if ((imagePath != null) && ("".equals(imagePath)))
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.warning);
			
		}

		if (bitmap != null)
		{
			float ratio = 0;
			float scale = 0;
			
			int viewEdge = 0;
			int bitmapEdge = 0;			
			
			// Get the short side of the view
			if (this.getWidth() > this.getHeight())
			{
				viewEdge = this.getHeight();
				bitmapEdge = bitmap.getHeight();
			}
			else
			{
				viewEdge = this.getWidth();
				bitmapEdge = bitmap.getWidth();
			}
			
			// Get the respective ratio of the bitmap
			if (bitmap.getWidth() > bitmap.getHeight())
			{
				ratio = bitmap.getWidth()/bitmap.getHeight();
			}
			else
			{
				ratio = bitmap.getHeight()/bitmap.getWidth();
			}
			
			// Guard against a zero ratio
			if (ratio == 0)
			{
				ratio = 1; // Set a default
			}
			
			// Calculate the scale by fitting the short edge of
			// the view
			scale = viewEdge/(float)bitmapEdge;
			
			// The scale is zero while the view has no size yet; 1 keeps the bitmap at its decoded
			// size.
			if (scale == 0)
			{
				scale = 1.0f;
			}
			
			Rect cropRect = null;

			cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			// Center horizontally
			int left = (int) ((this.getWidth() - (bitmap.getWidth()*scale)) / 2.0f);
			int right = (int) ((this.getWidth() + (bitmap.getWidth()*scale)) / 2.0f);
			
			// Vertically align top
			int top = 0;
			
			// Calculate the bottom
			int bottom = (int) (bitmap.getHeight()*scale);
			
			Rect fitRect = new Rect(left, top, right, bottom);
			canvas.drawBitmap(bitmap, cropRect, fitRect, null);
		}
		super.onDraw(canvas);
	}
}
