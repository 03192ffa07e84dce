/*
 * Cancel button of the open, browser and delete content menu; it does nothing, so the dialog just
 * closes.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class ContentMenuCancelListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	ContentMenuCancelListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		return;
	}

}
