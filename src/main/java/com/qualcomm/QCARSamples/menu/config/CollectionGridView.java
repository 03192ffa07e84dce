/*
 * Shows the collected markers as a grid and keeps the collection table, the in-memory entries and
 * the grid's item maps in step. onCreate opens the database and loads the entries. It removes
 * those whose trackable is no longer available, along with their files, relations and history, and
 * lists the removed names in a dialog. It then builds one map per remaining entry for
 * GridItemAdapter and starts a ThumbnailLoader for each entry that has no local preview.
 * removeEntry and reorderEntries change entries, renumber customIndex and write the whole list
 * back with CollectionDao.updateAll, while setLocalImage stores a finished preview path.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.CollectionDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.SubActionRelationalDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.AgentInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util.DownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ne.rakupuri.promoar.R;

/**
 * Grid of collected markers. Each entry's customIndex is its position, kept 0..n-1 in list order,
 * and deleteEntry and reorderEntries depend on that.
 */
public class CollectionGridView extends Activity {

	private CollectionGridViewLayout	gridLayout;

	/**
	 * Subdirectory name passed to StorageDirs.getDir to locate the database.
	 */
	static public String	databaseDirName	= "databases";
	static public String	previewDirName	= "preview";

	StorageDirs				storageLocator;
	private SQLiteDatabase	database		= null;

	/**
	 * Number of items shown: raised once per item in onCreate, lowered by removeEntry, and read by
	 * updateInfoText.
	 */
	private int				count			= 0;
	/**
	 * Item maps handed to the adapter; removeEntry and reorderEntries replace this list with the
	 * one they receive.
	 */
	List					items			= new ArrayList();

	/**
	 * AgentInfo rows from the collection table; deleteEntry and reorderEntries use customIndex
	 * values directly as positions in this list.
	 */
	private ArrayList		entries			= new ArrayList();

	/**
	 * Scratch values used to build each item in onCreate's second loop.
	 */
	private String				currentName;
	private String				currentDate;
	private String				currentImagePath;
	private int					selectedIndex;

	GridItemAdapter		gridAdapter;

	private void updateInfoText() {
		TextView mainMessage = (TextView) findViewById(R.id.mainTextView);
		final Resources res = getResources();

		// A count of 0 or below uses the zero message; otherwise the number is prefixed, so a
		// count of 3 gives "3" followed by the multiple-items string.
		if (count <= 0) {
			mainMessage.setText(res.getString(R.string.COLLECTION_INFO_ZERO));
		} else if (count == 1) {
			mainMessage.setText(String.valueOf(count)
					    + res.getString(R.string.COLLECTION_INFO_ONE));
		} else {
			mainMessage.setText(String.valueOf(count)
					    + res.getString(R.string.COLLECTION_INFO_MULTIPLE));
		}
	}

	/**
	 * index is both the collection row index and the position in entries; a null trackableId is
	 * looked up from that index, and if no id is found nothing is changed.
	 */
	private void deleteEntry(int index, String trackableId) {
		CollectionDao collectionDao = new CollectionDao();

		SubActionRelationalDao actionRelationalDao;
		NoticeInfo relation = null;
		ArrayList relationList = null;

		if (trackableId == null) {
			trackableId = collectionDao.getTrackableId(database, index);
		}

		if (trackableId != null) {
			collectionDao.deleteByIndex(database, index);

			TrackableDao trackableDao = new TrackableDao();
			// The trackable row supplies the downloaded-content flag here and the name used
			// further down to reset every trackable with that name.
			ActionDto actionDto = trackableDao.getByObjectId(database, trackableId);

			// Content downloaded for the marker itself is deleted from disk first.
			if (actionDto.contentDownloaded) {
				final File previewFile = new File(actionDto.localContentFile);
				previewFile.delete();
			}

			// Delete the downloaded content files and the history
			SubActionDao subActionDao;
			String subAction = "";

			ArrayList contentFiles;
			relationList = new ArrayList();

			boolean found = false;

			actionRelationalDao = new SubActionRelationalDao();
			actionRelationalDao.loadAll(database, relationList);

			if (relationList.size() > 0) {

				for (int i = 0; i < relationList.size(); i++) {

					// The first relation whose trackableId matches the marker's id selects the
					// sub-action.
					if (trackableId.equals(((NoticeInfo) relationList.get(i)).trackableId)) {
						relation = (NoticeInfo) relationList.get(i);
						subAction = relation.subActionId;
						found = true;
						break;
					}
				}

				SubActionManager subActionManager = SubActionManager.getInstance(getApplicationContext());
				subActionManager.removeRelation(relation);
			}

			// Sub-action files and history are removed only when a relation matched this marker.
			if (found) {

				contentFiles = new ArrayList();
				subActionDao = new SubActionDao();

				subActionDao.loadBySubAction(database, contentFiles, subAction);

				int contentSize = contentFiles.size();

				if (contentSize > 0) {

					for (int j = 0; j < contentSize; j++) {
						String contentPath = ((ContentFile) contentFiles.get(j)).localContentFile;
						// Null or empty paths are skipped, and their rows are left unchanged.
						if ((contentPath != null) && (contentPath.length() > 0)) {
							final File contentFile = new File(contentPath);
							contentFile.delete();
							// localContentFile is cleared so the row no longer points at the deleted
							// file.
							ContentFile file = (ContentFile) contentFiles.get(j);
							file.localContentFile = null;
							subActionDao.update(database, file);
						}
					}
				}

				// Delete History
				HistoryDao historyDao = new HistoryDao();
				historyDao.deleteBySubAction(database, subAction);
			}

			// Removing shifts later entries down, so customIndex is renumbered to the new positions
			// before saving.
			entries.remove(index);

			// For example, customIndex values [0, 1, 2, 3] with index 1 removed leave [0, 2, 3],
			// which are renumbered to [0, 1, 2].
			for (int i = 0; i < entries.size(); i++) {
				((AgentInfo) entries.get(i)).customIndex = i;
			}


			// updateAll writes every remaining entry, not only those whose index changed.
			collectionDao.updateAll(database, entries);

			/*
			 * Delete local Content
			 */
			String name = actionDto.name;
			ArrayList actionList = new ArrayList();

			trackableDao.queryAll(database, actionList);

			// Every trackable with the removed marker's name is reset, not only the one whose id
			// was given: its preview file is deleted and its preview and content fields are
			// cleared.
			for (int i = 0; i < actionList.size(); i++) {
				if (((ActionDto) actionList.get(i)).name.equals(name)) {

					if (((ActionDto) actionList.get(i)).localPreviewImageFile != null) {
						final File previewFile = new File(((ActionDto) actionList.get(i)).localPreviewImageFile);
						previewFile.delete();
					}

					((ActionDto) actionList.get(i)).previewImageDownloaded = false;
					((ActionDto) actionList.get(i)).localPreviewImageFile = null;
					((ActionDto) actionList.get(i)).contentDownloaded = false;
					((ActionDto) actionList.get(i)).localContentFile = null;
				}
			}

			// Every trackable is written back, including the unchanged ones.
			trackableDao.updateAll(database, actionList);

			/*
			 * Cancel
			 */
			DownloadManager manager = DownloadManager.getInstance(this);
			// The download is cancelled by name, matching the loop above.
			manager.cancelDownload(name);
		}
	}

	private void showRemovedDialog(String trackableNames) {

		if (trackableNames != "") {
			// The dialog has a single OK button with no action, and it can also be dismissed by
			// cancelling.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("マーカーが削除されました");
			builder.setMessage("次のマーカーは、コレクションのサポートが終了したため、コレクション一覧から削除されました。 \n\n"
					   + trackableNames);
			builder.setPositiveButton("OK", null);
			builder.setCancelable(true);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	void setLocalImage(String trackableId, File target) {

		gridAdapter.notifyDataSetChanged();

		TrackableDao trackableDao = new TrackableDao();
		ActionDto actionDto = trackableDao.getByObjectId(database, trackableId);
		// Stores target's path as the trackable's local preview, so a later onCreate finds it and
		// starts no ThumbnailLoader for it.
		actionDto.localPreviewImageFile = target.toString();
		actionDto.previewImageDownloaded = true;
		trackableDao.updatePreviewStatus(database, actionDto);
	}

	public List removeEntry(int index, String trackableId, List items) {
		this.items = items;
		// deleteEntry is given null, so the id is looked up from the collection row at index.
		deleteEntry(index, null);
		count--;

		updateInfoText();

		return this.items;
	}

	/**
	 * items[i].customIndex holds the old position of the item now shown at i. With customIndex
	 * values [2, 0, 1], entries 2, 0 and 1 get customIndex 0, 1 and 2, and the rebuilt list is [old
	 * 2, old 0, old 1]. items needs at least entries.size() elements.
	 */
	public List reorderEntries(List items) {
		CollectionDao collectionDao = new CollectionDao();

		/*
		 * Reorder the recorded Entries
		 */

		int newIndex;

		// First pass: the entry at old position items[i].customIndex is given the new position i.
		for (int i = 0; i < entries.size(); i++) {
			newIndex = (Integer) ((Map) items.get(i)).get("customIndex");
			((AgentInfo) entries.get(newIndex)).customIndex = i;
		}

		ArrayList orderedEntries = new ArrayList();

		// Needs each customIndex from 0 to n-1 exactly once; otherwise entries are dropped or
		// repeated.
		for (int i = 0; i < entries.size(); i++) {
			for (int j = 0; j < entries.size(); j++) {
				if (((AgentInfo) entries.get(j)).customIndex == i) {
					orderedEntries.add(((AgentInfo) entries.get(j)));
				}
			}
		}

		entries = orderedEntries;

		// Grid Update

		for (int i = 0; i < items.size(); i++) {
			((Map) items.get(i)).put("customIndex", i);
		}

		this.items = items;

		/*
		 * Store the new order.
		 */

		collectionDao.updateAll(database, entries);

		return this.items;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Back is handled on key-up: it finishes the activity and consumes the event, while every
		// other key, and back's key-down, go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default: // Just to handle any possible other key events (in this switch block)
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		CollectionGridViewLayout gLayout = (CollectionGridViewLayout) findViewById(R.id.gridlayout);
		TextView mTxt = ((TextView) findViewById(R.id.mainTextView));

		// Orientation is read from the current resources, not from newConfig; landscape gets the
		// landscape backgrounds and every other orientation gets the portrait ones.
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gLayout.setBackgroundResource(R.drawable.collection_view_image_landscape_android);
			mTxt.setBackgroundResource(R.drawable.collection_label_image_landscape_android);
		} else {
			gLayout.setBackgroundResource(R.drawable.collection_view_image_android);
			mTxt.setBackgroundResource(R.drawable.collection_label_image_android);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Collects one "・ name" line for each marker removed as unavailable; showRemovedDialog
		// shows them at the end.
		String removedTrackables = "";

		super.onCreate(savedInstanceState);

		setContentView(R.layout.collection);
		/**
		 * No status bar shown in fullscreen mode.
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle(R.string.COLLECTION_TITLE);

		CollectionDao collectionDao = new CollectionDao();
		TrackableDao trackableDao = new TrackableDao();
		ActionDto actionDto = new ActionDto();

		/*
		 * Match the trackables in the current database with internal Collection Table
		 * and eliminate any non-available older trackables.
		 */

		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
		storageLocator = new StorageDirs(getApplicationContext());
		// The database stays open for the activity's lifetime and is closed in onDestroy.
		database = dbHelper.getDatabase(getApplicationContext(),
							 storageLocator.getDir(databaseDirName));


		String name, url;
		String date;
		int index;

		Map item;

		// The loops below and deleteEntry expect this list's order to match customIndex.
		collectionDao.loadAll(database, entries);

		// deleteEntry removes entry i, so i-- revisits the entry that moves into its place. It
		// gets customIndex as the index, which equals i while positions stay in order.
		for (int i = 0; i < entries.size(); i++) {
			name = ((AgentInfo) entries.get(i)).trackableId;
			actionDto = trackableDao.getByObjectId(database, name);

			if (actionDto.available == false) {
				deleteEntry(((AgentInfo) entries.get(i)).customIndex, null);
				removedTrackables += "・ " + actionDto.name + "\n";
				i--;
			}
		}

		for (int i = 0; i < entries.size(); i++) {
			name = ((AgentInfo) entries.get(i)).trackableId;
			actionDto = trackableDao.getByObjectId(database, name);

			// A null or empty local preview path starts a background ThumbnailLoader for this
			// trackable; the item is still added now, with the current path.
			if ((actionDto.localPreviewImageFile == null)
			    || (actionDto.localPreviewImageFile.equals(""))) {
				ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this);

				String[] params = new String[4];
				params[0] = actionDto.previewImageFile; // URL
				params[1] = ".png"; // extension
				params[2] = actionDto.localPreviewImageFile; // Local Image
				params[3] = actionDto.objectId; // trackable id

				thumbnailLoader.execute(params);
			}

			currentImagePath = actionDto.localPreviewImageFile;
			currentName = actionDto.name;

			// Formats the entry's updatedAt as year/month/day separated by slashes.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			currentDate = simpleDateFormat.format(((AgentInfo) entries.get(i)).updatedAt);

			selectedIndex = ((AgentInfo) entries.get(i)).customIndex;

			int contentType = actionDto.contentType;
			String supportURL = actionDto.supportURL;
			boolean contentAvailability = actionDto.contentDownloaded;
			int downloadType = actionDto.downloadType;

			item = new HashMap();
			item.put("updated", currentDate);
			item.put("name", currentName);
			item.put("localImagePath", currentImagePath);
			// The item's customIndex starts as the entry's; reorderEntries reads it back as the old position.
			item.put("customIndex", selectedIndex);
			item.put("contentType", contentType);
			item.put("supportURL", supportURL);
			item.put("contentDownloaded", contentAvailability);
			item.put("mTrackableId", name);
			item.put("mDownloadType", downloadType);
			items.add(item);

			// After this loop, count equals items.size().
			count += 1;
		}

		updateInfoText();

		// The keys updated, name and localImagePath are bound to the date, title and icon views
		// respectively.
		gridAdapter = new GridItemAdapter(getApplicationContext(),
						     items,
						     R.layout.gridview_item,
						     new String[] { "updated", "name", "localImagePath" },
						     new int[] { R.id.date, R.id.title, R.id.icon });
		gridLayout = (CollectionGridViewLayout) findViewById(R.id.gridlayout);

		// The layout receives the same items list that the adapter holds.
		gridLayout.setAdapterAndItems(gridAdapter, items);
		showRemovedDialog(removedTrackables);
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate, then drops the view, list and adapter
		// references.
		database.close();
		database = null;
		gridLayout.removeAllViews();
		gridLayout = null;
		items.clear();
		items = null;
		gridAdapter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If a drag is still active when the activity is paused, this clears the static flag,
		// finishes this instance and starts a new one, which rebuilds the grid from the database
		// in onCreate.
		if (CollectionGridViewLayout.dragActive) {
			CollectionGridViewLayout.dragActive = false;
			finish();
			Intent intent = new Intent(this, CollectionGridView.class);
			startActivity(intent);
		}

	}
}
