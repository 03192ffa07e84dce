/*
 * Handles a pick from the three-item menu built by showHistoryMenu: index 0 opens the content, 1
 * asks for delete confirmation, and any other index opens HistoryListView with the current file
 * name and content type.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;
import android.content.Intent;

class HistoryMenuListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	HistoryMenuListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		if (selectedItem == 0) {
			owner.openContent();
		} else if (selectedItem == 1) {
			owner.confirmDelete("コンテンツを削除しますか？");
		} else {
			Intent intent = new Intent(owner.layout.context, HistoryListView.class);
			intent.putExtra("fliepass", owner.fileName);
			intent.putExtra("TrackableContentType", owner.content.contentType);
			owner.layout.context.startActivity(intent);
			// Clears the handler's flag once the history list is started.
			owner.hasHistory = false;
		}

	}

}
