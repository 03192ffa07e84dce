/*
 * Handles a pick from the two-item menu built by showDeleteMenu: index 0 opens the content and any
 * other index asks for delete confirmation.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

class DeleteMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DeleteMenuListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		if (selectedItem == 0) {
			owner.openContent();
		} else {
			owner.confirmDelete("コンテンツを削除しますか？");
		}
	}

}
