/*
 * Handles a pick from the four-item menu built by showWebHistoryMenu: 0 opens the content, 1 opens
 * the support URL in a browser, 2 asks for delete confirmation, and any other index opens
 * HistoryListView.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

class WebHistoryMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	WebHistoryMenuListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		if (selectedItem == 0) {
			owner.openContent();
		} else if (selectedItem == 1) {
				// Same web-view flag, broadcast 5 and browser launch as the content menu's browser
				// entry.
				VideoPlayback.isWebView = true;
				owner.layout.sendCollectionBroadcast(5);
				Uri url = Uri.parse(owner.supportUrl);
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, url);
				owner.layout.context.startActivity(intentWeb);
		} else if (selectedItem == 2) {
			owner.confirmDelete("コンテンツを削除しますか？");
		} else {
			Intent intent = new Intent(owner.layout.context, HistoryListView.class);
			intent.putExtra("fliepass", owner.fileName);
			intent.putExtra("TrackableContentType", owner.content.contentType);
			owner.layout.context.startActivity(intent);
			// Clears the handler's history flag after the history list is started.
			owner.hasHistory = false;
		}

	}

}
