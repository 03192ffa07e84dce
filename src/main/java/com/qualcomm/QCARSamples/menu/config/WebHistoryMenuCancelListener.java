/*
 * Cancel button of the four-item web history menu; it does nothing, so the dialog just closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class WebHistoryMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	WebHistoryMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
