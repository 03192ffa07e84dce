/*
 * A GLSurfaceView whose init sets the EGL client version and config chooser, which GLSurfaceView
 * accepts only before a renderer is set.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.qualcomm.QCAR.QCAR;

/**
 * The AR view's OpenGL surface.
 */
public class GLView extends GLSurfaceView
{
	public GLView(Context context)
	{
		super(context);
	}

	/**
	 * Sets up the EGL context (OpenGL ES 2.0 when flags has QCAR.GL_20) and a config with the given
	 * depth and stencil sizes; a translucent surface gets RGBA8888, an opaque one RGB565.
	 */
	public void init(int flags, boolean translucent, int depth, int stencil)
	{
		// The holder's format is set to translucent so that pixels with alpha below full let what
		// lies behind the surface show through.
		if (translucent)
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		// Without QCAR.GL_20 no client version is set, so GLSurfaceView's default context version
		// is used.
		if ((flags & QCAR.GL_20) != 0)
		{
			setEGLContextClientVersion(2);
		}
		if (translucent)
		{
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		}
		else
		{
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
