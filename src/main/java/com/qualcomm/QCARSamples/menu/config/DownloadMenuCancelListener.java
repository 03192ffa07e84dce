/*
 * Cancel button of the open, delete and download menu; it does nothing, so the dialog just closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class DownloadMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DownloadMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
