/*
 * WebViewClient with default behavior, so pages and links open inside the web view.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.webkit.WebViewClient;

class ZoomWebViewClient extends WebViewClient
{
	final ZoomWebView webView;
	
	ZoomWebViewClient(ZoomWebView view)
	{
		this.webView = view;
	}

}
