/*
 * Handles a pick from the four-item menu built by showWebDownloadMenu: 0 opens the content, 1
 * opens the support URL in a browser, 2 asks for delete confirmation, and any other index starts
 * the content download.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.util.DownloadManager;

class WebDownloadMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	WebDownloadMenuListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		if (selectedItem == 0) {
			owner.openContent();
		} else if (selectedItem == 1) {
				// Marks the shared VideoPlayback state as showing a web view before sending
				// collection broadcast 5 and launching the browser.
				VideoPlayback.isWebView = true;
				owner.layout.sendCollectionBroadcast(5);
				Uri url = Uri.parse(owner.supportUrl);
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, url);
				owner.layout.context.startActivity(intentWeb);
		} else if (selectedItem == 2) {
			owner.confirmDelete("コンテンツを削除しますか？");
		} else {
			// Starts the .mp4 download for the content's name without attaching a progress
			// listener.
			DownloadManager.getInstance(null).startDownload(owner.content.name, ".mp4");
		}
	}

}
