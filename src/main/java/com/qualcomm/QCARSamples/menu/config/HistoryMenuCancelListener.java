/*
 * Cancel button of the open, delete and history menu; it does nothing, so the dialog just closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class HistoryMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	HistoryMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
