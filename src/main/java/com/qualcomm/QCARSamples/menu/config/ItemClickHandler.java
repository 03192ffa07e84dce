/*
 * Reacts to a tap on a collection grid item by loading its trackable record and sub-action
 * relations from the SQLite database and choosing which option dialog to show. onItemClick fills
 * the package fields (content, fileName, position, supportUrl, hasHistory) that the menu listeners
 * read through their owner reference, so it must run before any listener fires. The dialog depends
 * on whether the trackable is active, whether the device is online or the content downloaded,
 * whether a download can be offered, whether history rows exist and whether a support URL is set.
 * openContent launches the viewer for the content type; confirmDelete shows the delete prompt.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qualcomm.QCARSamples.VideoPlayback.Fullscreen3DPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.FullscreenPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionRelationalDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.menu.imageView.GraphicContentView;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util.DownloadManager;
import com.qualcomm.QCARSamples.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Map;

import jp.ne.rakupuri.promoar.R;

/**
 * クリックイベントを実装。 画像・動画・3Dモデルをプレビューできる。
 */
public class ItemClickHandler implements AdapterView.OnItemClickListener
{
	/**
	 * Set from checkHistory on each click and reset to false after content or the history list is
	 * opened.
	 */
	boolean hasHistory;
	/**
	 * Copied from content.contentDownloaded; chooses the local file over the URL for fileName and
	 * lets the menus open while offline.
	 */
	private boolean isDownloaded;
	/**
	 * Thumbnail path from the item map; when it is null for an active trackable, no dialog is
	 * shown at all.
	 */
	private String localImagePath;
	/**
	 * Read from the item map, not from content; selects the viewer in openContent and the toast in
	 * showUnavailable.
	 */
	private int contentType;
	/**
	 * The record's contentURL, opened in a browser for WEB content.
	 */
	private String contentUrl;
	/**
	 * New instance per click; the RANDOM_VIDEO branch stores the picked sub action file through
	 * it.
	 */
	private VideoPlayback videoPlayback;
	/**
	 * Every NoticeInfo relation, reloaded on each click and searched by checkHistory.
	 */
	private ArrayList subActions;
	/**
	 * Directory key given to StorageDirs.getDir to locate the database in both onItemClick and
	 * openContent.
	 */
	private String databaseName;
	private boolean isOnline;
	/**
	 * Trackable record of the clicked item; the menu listeners read its name and contentType.
	 */
	ActionDto content;

	/**
	 * A non-null, non-empty value switches every menu to its variant with the open-in-browser
	 * entry.
	 */
	String supportUrl;

	/**
	 * Local file when downloaded, otherwise the content URL; passed to the picture and video
	 * viewers and to HistoryListView.
	 */
	String fileName;
	final CollectionGridViewLayout layout;
	/**
	 * Index of the clicked entry in layout.items, which DeleteConfirmListener removes.
	 */
	int position;

	AdapterView parentView;
	View itemView;

	public ItemClickHandler(CollectionGridViewLayout layout) {
		this.layout = layout;
		this.databaseName = "databases";
	}

	/** Opens the selected content according to its content type. */
	final void openContent() {
		// Each branch sends collection broadcast 1 before launching its viewer; an unknown type
		// only logs, and hasHistory is cleared at the end.
		if (contentType == VideoPlayback.PICTURE) {
			this.layout.sendCollectionBroadcast(1);
			Intent intent = new Intent(layout.context, GraphicContentView.class);
			intent.putExtra("fliepass", fileName);
			this.layout.context.startActivity(intent);
		} else if (contentType == VideoPlayback.VIDEO) {
			this.layout.sendCollectionBroadcast(1);
			Intent intent = new Intent(layout.context, FullscreenPlayback.class);
			intent.setAction(Intent.ACTION_VIEW);
			// The video starts at position 0, plays at once and keeps the grid activity's
			// requested orientation.
			intent.putExtra("currentSeekPosition", 0);
			intent.putExtra("shouldPlayImmediately", true);
			intent.putExtra("requestedOrientation", ((Activity) this.layout.context).getRequestedOrientation());
			intent.putExtra("movieName", fileName);
			this.layout.context.startActivity(intent);
		} else if (contentType == VideoPlayback.WEB) {
			this.layout.sendCollectionBroadcast(1);
			Uri webUri = Uri.parse(contentUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
			this.layout.context.startActivity(intent);
		} else if (contentType == VideoPlayback.TD) {
			this.layout.sendCollectionBroadcast(1);
			Intent intent = new Intent(layout.context, Fullscreen3DPlayback.class);
			intent.putExtra("imageName", content.name);
			CollectionGridView ctx = (CollectionGridView) this.layout.context;
			// Started for a result with request code 5 on the grid activity, unlike the other
			// viewers, which use startActivity.
			ctx.startActivityForResult(intent, 5);
		} else if (contentType == VideoPlayback.RANDOM_VIDEO) {// plays the sub action movie and records it in the history
			this.layout.sendCollectionBroadcast(1);
			Intent intent = new Intent(layout.context, FullscreenPlayback.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("currentSeekPosition", 0);
			intent.putExtra("shouldPlayImmediately", true);
			intent.putExtra("requestedOrientation", ((Activity) this.layout.context).getRequestedOrientation());
			// Reads the relation that checkHistory stored through setSubActionRelation during the
			// preceding onItemClick.
			SubActionManager instance = SubActionManager.getInstance(this.layout.context);
			NoticeInfo noticeInfo = instance.getSubActionRelation();
			DatabaseOpenHelper helper = new DatabaseOpenHelper(this.layout.context);
			StorageDirs sd = new StorageDirs(this.layout.context);
			// Opened for the sub action pick and the history save, then closed before the player
			// starts.
			SQLiteDatabase db = helper.getDatabase(this.layout.context, sd.getDir(databaseName));
			// sequential 0 and 1 pick their own resolver; any other sequential uses the fallback.
			if (noticeInfo.sequential == 0) {
				ContentFile subActionFile = instance.pickRandomWeighted(noticeInfo, db);
				videoPlayback.setSubActionDTO(subActionFile);
			} else if (noticeInfo.sequential == 1) {
				ContentFile subActionFile = instance.pickNextOrdered(noticeInfo, db);
				videoPlayback.setSubActionDTO(subActionFile);
			} else {
				ContentFile subActionFile = instance.pickNextUnordered(noticeInfo, db);
				videoPlayback.setSubActionDTO(subActionFile);
			}
			String movieName;
			ContentFile subActionDTO = VideoPlayback.getSubActionDTO();
			// A non-empty local path plays the stored file; otherwise the file name is used and,
			// when downloadType is 1, a .mp4 download starts with progress sent to downloadListener.
			if (subActionDTO.localContentFile != null && subActionDTO.localContentFile.length() > 0) {
				movieName = subActionDTO.localContentFile;
			} else {
				movieName = subActionDTO.contentUrl;
				if (content.downloadType == 1) {
					String imageName = content.name;
					DownloadManager cache = DownloadManager.getInstance(this.layout.context);
					cache.startDownload(imageName, ".mp4");
					cache.setProgressListener(layout.downloadListener);
				}
			}
			intent.putExtra("movieName", movieName);
			HistoryDao historyDao = new HistoryDao();
			// Saves one history row built from the played file and the relation's trackableId, the
			// rows checkHistory counts on later clicks.
			historyDao.save(db, historyDao.createEntry(subActionDTO, noticeInfo.trackableId));
			db.close();
			this.layout.context.startActivity(intent);
		} else {
			Logger.logError("UnKnown ContentType : ContentType = " + contentType);
		}
		hasHistory = false;
	}

	/**
	 * OK leads to DeleteConfirmListener and Cancel to DeleteCancelListener; a title is added only
	 * when the message begins with the expiry text that onItemClick passes for inactive
	 * trackables.
	 */
	void confirmDelete(String message) {
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(layout.context);
			if (message.startsWith("サービスの提供期間が終了しました。")) {
				builder.setTitle("コンテンツを再生できません");
			}

			builder.setMessage(message);

			builder.setPositiveButton(layout.context.getString(R.string.BUTTON_ERROR_OK),
					new DeleteConfirmListener(this));
			builder.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
					new DeleteCancelListener(this));
			builder.create().show();
		}
	}

	/**
	 * Picks the first sub action whose trackableId equals the content objectId and reports whether history
	 * rows exist for it.
	 */
	private boolean checkHistory(SQLiteDatabase db) {
		// This local shadows the field; onItemClick assigns the returned value to the field.
		boolean hasHistory = false;
		SubActionManager instance = SubActionManager.getInstance(layout.context.getApplicationContext());
		NoticeInfo selected = null;
		// The first relation whose trackableId equals the content's objectId wins; with no match,
		// selected stays null.
		for (int i = 0; i < this.subActions.size(); i++) {
			NoticeInfo notice = (NoticeInfo) this.subActions.get(i);
			if (this.content.objectId.equals(notice.trackableId)) {
				selected = (NoticeInfo) this.subActions.get(i);
				break;
			}
		}
		// Stored even when null, which replaces any relation left from an earlier click.
		instance.setSubActionRelation(selected);
		if (selected != null) {
			HistoryDao historyDao = new HistoryDao();
			String cond = selected.subActionId;
			// Example: two saved rows for the selected subActionId and trackableId give 2, so the
			// result is true.
			long query_nums = historyDao.countEntries(db, cond, selected.trackableId, VideoPlayback.HISTORY_TABLE);
			// True only when at least one row matches the selected subActionId and trackableId.
			if (query_nums > 0) {
				hasHistory = true;
			}
		}
		return hasHistory;
	}

	/** shows a message when the content cannot be opened offline */
	private void showUnavailable() {
		// PICTURE and VIDEO share the content error toast, WEB gets the offline toast, and any
		// other type only logs.
		if (this.contentType == VideoPlayback.PICTURE || this.contentType == VideoPlayback.VIDEO) {
			Toast toast = Toast.makeText(layout.context,
					layout.getResources().getString(R.string.ERROR_CONTENT_MESSAGE), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else if (this.contentType == VideoPlayback.WEB) {
			Toast toast = Toast.makeText(layout.context,
					layout.getResources().getString(R.string.ERROR_WEB_OFFLINE), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {
			Logger.logError("UnKnown ContentType : ContentType = " + contentType);
		}
	}

	/** menu: open, open in browser, delete */
	private void showContentMenu() {
		// Item order must match ContentMenuListener's indexes: 0 open, 1 browser, 2 delete.
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_OPEN_BROWSER),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS) };
		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items, new ContentMenuListener(this));
		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new ContentMenuCancelListener(this)).show();
	}

	/**
	 * Two items; DeleteMenuListener maps 0 to open and any other index to delete.
	 */
	private void showDeleteMenu() {
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS) };
		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items, new DeleteMenuListener(this));

		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new DeleteMenuCancelListener(this)).show();
	}

	/**
	 * Order open, delete, history matches HistoryMenuListener's 0, 1 and final branch.
	 */
	private void showHistoryMenu() {
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_HISTORY_CONTENTS) };
		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items, new HistoryMenuListener(this));

		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new HistoryMenuCancelListener(this)).show();
	}

	/**
	 * Order open, browser, delete, history matches WebHistoryMenuListener's indexes 0 to 3.
	 */
	private void showWebHistoryMenu() {
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_OPEN_BROWSER),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_HISTORY_CONTENTS) };
		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items,
				new WebHistoryMenuListener(this));
		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new WebHistoryMenuCancelListener(this)).show();
	}

	/**
	 * Order open, delete, download matches DownloadMenuListener, where the third item starts the
	 * download.
	 */
	private void showDownloadMenu() {
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_DL_CONTENTS) };
		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items,
				new DownloadMenuListener(this));

		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new DownloadMenuCancelListener(this)).show();
	}

	/**
	 * Order open, browser, delete, download matches WebDownloadMenuListener's indexes 0 to 3.
	 */
	private void showWebDownloadMenu() {
		CharSequence[] items = { layout.context.getString(R.string.PREVIEW_SELECT_OPEN_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_OPEN_BROWSER),
				layout.context.getString(R.string.PREVIEW_SELECT_DELETE_CONTENTS),
				layout.context.getString(R.string.PREVIEW_SELECT_DL_CONTENTS) };

		AlertDialog.Builder dialog = new AlertDialog.Builder(layout.context).setTitle(
				layout.context.getString(R.string.PREVIEW_SELECT_TITLE)).setItems(items,
				new WebDownloadMenuListener(this));
		dialog.setNegativeButton(layout.context.getString(R.string.PREVIEW_SELECT_CANCEL),
				new WebDownloadMenuCancelListener(this)).show();
	}

	/**
	 * 選択された項目の情報をデータベースから読み込み、対応するメニューを表示する。
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Each click rebuilds the per-click state below before any dialog is shown, since the
		// listeners read it later.
		videoPlayback = new VideoPlayback();
		parentView = parent;
		itemView = view;
		this.position = position;
		DatabaseOpenHelper helper = new DatabaseOpenHelper(layout.context);
		StorageDirs sd = new StorageDirs(layout.context);
		// Opened for the reads below and closed right after checkHistory.
		SQLiteDatabase db = helper.getDatabase(layout.context, sd.getDir(databaseName));
		TrackableDao trackableDao = new TrackableDao();
		content = new ActionDto();
		// The item's mTrackableId is also stored on the layout as its current trackable and used
		// for the lookup.
		layout.trackable = ((Map) layout.items.get(position)).get("mTrackableId").toString();
		// Replaces the empty ActionDto created just above with the stored record.
		content = trackableDao.getByObjectId(db, layout.trackable);
		SubActionRelationalDao relationalDao = new SubActionRelationalDao();
		subActions = new ArrayList<NoticeInfo>();
		// Fills the new list with every relation, which checkHistory then searches.
		relationalDao.loadAll(db, subActions);
		// Besides returning the flag, checkHistory stores the matching relation that openContent's
		// RANDOM_VIDEO branch reads.
		hasHistory = checkHistory(db);
		db.close();
		isDownloaded = content.contentDownloaded;
		localImagePath = (String) ((Map) this.layout.items.get(position)).get("localImagePath");
		contentType = ((Integer) ((Map) this.layout.items.get(position)).get("contentType")).intValue();
		contentUrl = content.contentURL;
		// Downloaded content plays its local file instead of the content URL.
		if (isDownloaded) {
			fileName = content.localContentFile;
		} else {
			fileName = content.contentURL;
		}
		supportUrl = (String) ((Map) this.layout.items.get(position)).get("supportURL");
		// Checked once per click; openContent does not check the network again.
		isOnline = NetworkUtil.isConnected(layout.context);
		if (videoPlayback != null) {
			// An inactive trackable goes straight to the delete prompt with the expiry message,
			// whatever the network state.
			if (!this.layout.fileCache.isTrackableActive(content)) {
				confirmDelete("サービスの提供期間が終了しました。\nコンテンツを削除しますか？");
			} else if (localImagePath != null) {
				// Offline access is allowed only for downloaded content; other content offline gets
				// the unavailable message.
				if (isOnline || isDownloaded) {
					// Example: an online, not downloaded VIDEO with downloadType 1, not
					// downloading and no support URL gets showDownloadMenu.
					DownloadManager cache = DownloadManager.getInstance(null);
					// Offers download only for content not yet downloaded and not
					// downloading, with contentType 1.
					if (content.contentDownloaded == false && content.downloadType != 0
							&& cache.isDownloading(content.name) == false && content.contentType == VideoPlayback.VIDEO) {
						if (supportUrl != null && !supportUrl.equals("")) {
							showWebDownloadMenu();
						} else {
							showDownloadMenu();
						}
					} else {
						// Example: downloaded content with history rows and a support URL gets
						// showWebHistoryMenu; without history it gets showContentMenu.
						if (hasHistory == false) {
							if (supportUrl != null && !supportUrl.equals("")) {
								showContentMenu();
							} else {
								showDeleteMenu();
							}
						} else {
							if (supportUrl != null && !supportUrl.equals("")) {
								showWebHistoryMenu();
							} else {
								showHistoryMenu();
							}
						}
					}
				} else {
					// Reached only when offline and the content is not downloaded.
					showUnavailable();
				}
			}
		}
	}
}
