/*
 * Handles a pick from the three-item menu built by showDownloadMenu: index 0 opens the content, 1
 * asks for delete confirmation, and any other index, which is the download entry, starts the
 * content download.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

import com.qualcomm.QCARSamples.util.DownloadManager;

class DownloadMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DownloadMenuListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		if (selectedItem == 0) {
			owner.openContent();
		} else if (selectedItem == 1) {
			owner.confirmDelete("コンテンツを削除しますか？");
		} else {
			// Starts the .mp4 download for the content's name without attaching a progress
			// listener.
			DownloadManager.getInstance(null).startDownload(owner.content.name, ".mp4");
		}
	}

}
