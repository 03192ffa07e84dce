/*
 * WebView that loads a URL fitted to the screen width with built-in zoom; releaseView stops
 * loading and empties the view so the manager can hide it.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ZoomWebView extends WebView
{
	public ZoomWebView(Context context)
	{
		super(context);
	}

	public ZoomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void releaseView()
	{
		try
		{
			// Errors from stopLoading are ignored so the view is still cleared.
			stopLoading();
		}
		catch (Exception e)
		{
		}
		removeAllViews();
		this.clearView();
		// false clears only the in-memory cache and keeps the disk files.
		this.clearCache(false);

	}
	
	public void loadPage(String url)
	{
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
		this.setWebViewClient(new ZoomWebViewClient(this));
		
		getSettings().setUseWideViewPort(true);
		getSettings().setBuiltInZoomControls(true);
		loadUrl(url);
	}
}
