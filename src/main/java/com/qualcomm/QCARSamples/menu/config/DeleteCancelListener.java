/*
 * Cancel button of the delete confirmation dialog; it does nothing, so the item list stays
 * unchanged.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DeleteCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
