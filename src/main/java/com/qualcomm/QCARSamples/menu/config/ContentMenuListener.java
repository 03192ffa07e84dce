/*
 * Handles a pick from the three-item menu built by showContentMenu: index 0 opens the content, 1
 * opens the support URL in a browser, and any other index asks for delete confirmation.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

class ContentMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	ContentMenuListener(ItemClickHandler owner) {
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
		} else {
			owner.confirmDelete("コンテンツを削除しますか？");
		}
	}

}
