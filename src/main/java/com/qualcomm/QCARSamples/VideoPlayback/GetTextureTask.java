/*
 * Looks up the marker's action under mDbLock, downloads its content once and marks it as
 * downloaded, then either posts the file to the fixed zoom view or loads it as a texture. The
 * UI-thread step clears mIsReadFlg in both outcomes, then either hands over the texture and flags
 * the renderer, or reports the failure.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.toast.ToastView;
import com.qualcomm.QCARSamples.util2.Logger;

import java.io.File;
import java.io.IOException;

import jp.ne.rakupuri.promoar.R;

/**
 * Picture content: downloads the marker's picture once (params: tracker name, extension) and
 * shows it in the zoom view, or hands it to the renderer as the picture texture.
 */
class GetTextureTask extends AsyncTask<String, Void, Boolean> {
	final VideoPlayback playback;
	private Texture mTexture = null;

	GetTextureTask(final VideoPlayback video) {
		playback = video;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		playback.mDbLock.lock();
		SQLiteDatabase db = playback.getDatabaseHelper().getDatabase(playback.getApplicationContext(), playback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		ActionDto action = playback.mTrackableDAO.getByName(db, params[0]);
		playback.mDbLock.unlock();

		File localFile;
		// With no stored path the file is named after the marker plus the extension: "abc" and
		// ".png" give CONTENT_DIR/abc.png.
		if (action.localContentFile == null || "".equals(action.localContentFile)) {
			localFile = new File(playback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), params[0] + params[1]);
		} else {
			localFile = new File(action.localContentFile);
		}

		// Once contentDownloaded is set and saved, later runs skip the network and reuse the
		// stored path.
		if (!action.contentDownloaded) {
			try {
				playback.mHttpConnection.fetchFileByType(action.contentURL, localFile, action.contentType);
			} catch (IOException e) {
				Logger.logError("GetTextureTask: download failed: " + action.contentURL);
				return false;
			}
			action.localContentFile = localFile.toString();
			action.contentDownloaded = true;
			playback.mDbLock.lock();
			playback.mTrackableDAO.updateContentStatus(db, action);
			playback.mDbLock.unlock();
		}

		if (AppSettings.getInstance().getMaxView()) {
			playback.mFixedZoomView.postContent(VideoPlayback.PICTURE, localFile.getPath());
			playback.mIsContentsPlay = true;
		} else {
			// Decoded here, off the UI thread; only the finished texture is handed over in
			// onPostExecute.
			mTexture = Texture.loadPictureTexturesFromApk(localFile, playback.getAssets());
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		playback.mIsReadFlg = false;
		if (result) {
			// mTexture stays null in zoom-view mode, so the renderer is flagged only when there is
			// a texture for the marker.
			if (mTexture != null) {
				playback.mPictureTextures = mTexture;
				playback.mRenderer.setUpdateTexture();
			}
			playback.completeDownloadChangeStatus();
			playback.mProBarLayout.setVisibility(View.GONE);
		} else {
			playback.updateFileStatus();
			// In zoom-view mode an empty path is posted so the view still receives content and
			// mIsContentsPlay is still set.
			if (AppSettings.getInstance().getMaxView()) {
				playback.mFixedZoomView.postContent(VideoPlayback.PICTURE, "");
				playback.mIsContentsPlay = true;
			}
			ToastView.showToastForDuration(playback, playback.getResources().getString(R.string.ERROR_CONTENT_MESSAGE), 2000);
		}
	}
}
