/*
 * Opens the content for a tapped history row: the position indexes historyListView.historyItems,
 * and that row map's objectId value is passed to openContent.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

//指定されたコンテンツ詳細を開く
class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	final HistoryListView historyListView;
	HistoryItemClickListener(HistoryListView listView) {
		historyListView = listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)  {
        Map item = (Map)historyListView.historyItems.get(position);
        String objectId = item.get("objectId").toString();
        historyListView.openContent(objectId);
    }

}
