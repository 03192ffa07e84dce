/*
 * Chooses a sub-action result for the current relation in the background, fetches its content file
 * when none is stored, and reads it when it is text; the UI-thread step then shows it. The
 * database is touched only under the activity's mDbLock, taken separately for the choice, the
 * stored-path update and the history writes. A missing relation, a missing result or an
 * IOException makes the task return false, which clears mResult and shows an error toast.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jp.ne.rakupuri.promoar.R;

/**
 * The result of a tap on the marker, after its sound: within the hold interval the last result
 * again, otherwise a new draw by the relation's sequential (0 weighted, 1 ordered, else unordered),
 * which is written to the history and logged. The result (picture or text) is shown over the
 * screen until Back.
 */
class GetSubActionTextureTask extends AsyncTask<String, Void, Boolean> {
	final VideoPlayback playback;
	private ContentFile mContent = null;
	private File mFile = null;
	private String mText = null;

	GetSubActionTextureTask(final VideoPlayback video) {
		playback = video;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		SubActionManager manager = SubActionManager.getInstance(playback.getApplicationContext());
		NoticeInfo notice = manager.getSubActionRelation();
		if (notice == null)
			return false;

		playback.mDbLock.lock();
		SQLiteDatabase db = playback.getDatabaseHelper().getDatabase(playback.getApplicationContext(), playback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		// This flag also decides, at the end, whether history is written and the log sent.
		boolean newDraw = playback.getSubActionIntervalStatus(manager, notice, db);
		if (newDraw) {
			if (notice.sequential == 0) {
				playback.setSubActionDTO(manager.pickRandomWeighted(notice, db));
			} else if (notice.sequential == 1) {
				playback.setSubActionDTO(manager.pickNextOrdered(notice, db));
			} else {
				playback.setSubActionDTO(manager.pickNextUnordered(notice, db));
			}
		} else {
			// Its return value is not used; the result is read back below through getSubActionDTO.
			playback.getLastSubAction(notice, db);
		}
		playback.mDbLock.unlock();
		// Read from the static holder that either branch fills; null when no result was chosen or
		// found.
		mContent = VideoPlayback.getSubActionDTO();
		if (mContent == null)
			return false;

		try {
			// A null or empty local path means the content was never fetched.
			if (mContent.localContentFile == null || mContent.localContentFile.equals("")) {
				// Saved under the URL's last path segment, as the picture viewer does
				String name = mContent.contentUrl.substring(mContent.contentUrl.lastIndexOf("/") + 1);
				mFile = new File(playback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), name);
				playback.mHttpConnection.fetchFileByType(mContent.contentUrl, mFile, mContent.contentType);
				// The new path is saved so that the next draw of the same entry reads the file
				// instead of fetching it again.
				mContent.localContentFile = mFile.toString();
				ArrayList<ContentFile> contents = new ArrayList<ContentFile>();
				contents.add(mContent);
				playback.mDbLock.lock();
				new SubActionDao().updateEntries(db, contents);
				playback.mDbLock.unlock();
			} else {
				mFile = new File(mContent.localContentFile);
			}
			// Type 3 is read as text line by line, every line ending in a newline, the last one
			// included; other types are only located here.
			if (mContent.contentType == 3) {
				StringBuilder text = new StringBuilder();
				BufferedReader reader = new BufferedReader(new FileReader(mFile));
				String line;
				while ((line = reader.readLine()) != null)
					text.append(line + "\n");
				reader.close();
				mText = text.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Only a new draw is recorded; a reused result writes no history and sends no log.
		if (newDraw) {
			playback.mDbLock.lock();
			playback.setHistory(db, notice.trackableId);
			playback.sendOmikujiLog(db, notice.trackableId);
			playback.mDbLock.unlock();
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (!result) {
			// Taps work again
			playback.mResult = false;
			ToastView.showToastForDuration(playback, playback.getResources().getString(R.string.ERROR_CONTENT_MESSAGE), 2000);
			return;
		}
		View resultView = playback.getLayoutInflater().inflate(R.layout.result_view, null);
		// Type 0 is decoded as a picture and type 3 shown as text; any other type leaves both
		// views empty.
		if (mContent.contentType == 0) {
			((ImageView) resultView.findViewById(R.id.ImageResource)).setImageBitmap(BitmapFactory.decodeFile(mFile.toString()));
		} else if (mContent.contentType == 3) {
			((TextView) resultView.findViewById(R.id.TextResource)).setText(mText);
		}
		// Alpha 201 of 255 gives a black layer of about 79 percent opacity over the camera view.
		resultView.setBackgroundColor(Color.argb(201, 0, 0, 0));
		playback.ResultView = resultView;
		// The search icon is hidden while the result covers the screen.
		if (playback.mSeachIcon != null)
			playback.mSeachIcon.setVisibility(View.INVISIBLE);
		playback.addViewChild(resultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		playback.subActionSound.playSound(1, playback.soundType);
	}
}
