/*
 * Confirm button of the delete dialog: it drops the clicked entry from the layout's items,
 * renumbers customIndex to match list order, hands the list to the grid activity's removeEntry,
 * and redraws the list view.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.DialogInterface;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import java.util.Map;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final ItemClickHandler owner;

	DeleteConfirmListener(ItemClickHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedItem) {
		// Deleting the item whose name matches the last previewed name turns dragging back on.
		if (((Map) owner.layout.items.get(owner.position)).get("name").equals(VideoPlayback.mJustBeforePreviewName)) {
			CollectionGridViewLayout.dragEnabled = true;
		}
		owner.layout.items.remove(owner.position);
		// Example: removing position 1 from a, b, c leaves a with customIndex 0 and c with 1.
		for (int i = 0; i < owner.layout.items.size(); i++) {
			((Map) owner.layout.items.get(i)).put("customIndex", i);
		}

		owner.layout.items = ((CollectionGridView) owner.layout.context).removeEntry(
				owner.position, owner.fileName, owner.layout.items);
		owner.layout.getListView().invalidateViews();
	}

}
