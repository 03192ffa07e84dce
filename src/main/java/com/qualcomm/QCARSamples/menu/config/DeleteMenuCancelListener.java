/*
 * Cancel button of the two-item open and delete menu; it does nothing, so the dialog just closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class DeleteMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DeleteMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}
}
