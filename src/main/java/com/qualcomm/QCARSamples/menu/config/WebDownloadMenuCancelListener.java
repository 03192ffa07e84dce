/*
 * Cancel button of the four-item web download menu; it does nothing, so the dialog just closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class WebDownloadMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	WebDownloadMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
