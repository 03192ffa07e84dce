/*
 * Loads the tracker data. In the background, it fetches each data set's .dat or .xml that is not
 * yet marked downloaded, calls deleteTmpDataset, then loads each .xml file into a data set slot
 * under the shutdown lock. On success, the UI thread marks the fetched files downloaded under the
 * database lock, enables detection and sends the camera start message. On failure, it clears the
 * data sets and shows an error dialog whose button sends the same camera start message.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.model.DataSetDTO;

import jp.ne.rakupuri.promoar.R;

/**
 * データセットをダウンロードしてトラッカーにロードするタスク<br>
 * SQLiteを扱うため、バックグラウンドでタスクを実行する<br>
 * ロードに失敗した場合はエラーのAlertDialogを表示する
 */
class LoadTrackerTask extends AsyncTask<Void, Void, Boolean> {
	final VideoPlayback playback;

	LoadTrackerTask(final VideoPlayback video) {
		playback = video;
	}

	/**
	 * Fetches missing files, then loads every .xml into a data set slot. Any download or load
	 * failure returns false.
	 */
	@Override
	protected Boolean doInBackground(final Void... params) {
		// 未保存のデータセットファイルをダウンロード
		File dataDir = new File(playback.getFileAccess().getDir(VideoPlayback.DATASET_DIR).toString());

		File file;
		for(int idx = 0; idx < playback.mDataSetDTO.size(); idx++) {
			DataSetDTO dto = playback.mDataSetDTO.get(idx);
			// A download error fails the task, so no path is recorded or marked saved and the
			// next start fetches the file again.
			if(!dto.datDownloaded) {
				// Files are written straight to their final names, unlike the _tmp files of the
				// background update.
				file = new File(dataDir, dto.name + ".dat");
				try {
					playback.mHttpConnection.fetchFile(dto.dataSetDatFile, file);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("", "IOException");
					return false;
				}
				dto.localDataSetDatFile = file.toString();
			}
			if(!dto.xmlDownloaded) {
				file = new File(dataDir, dto.name + ".xml");
				try {
					playback.mHttpConnection.fetchFile(dto.dataSetXmlFile, file);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("", "ConnectException");
					return false;
				}
				dto.localDataSetXmlFile = file.toString();
			}
		}

		// Runs before the listing, so files removed by deleteTmpDataset do not count toward the
		// slot total.
		playback.deleteTmpDataset(dataDir);

		File[] files = dataDir.listFiles();
		if(files != null){
			if(files.length == 0){
				return false;
			}
		}else{
			return false;
		}
		int counter = 0;
		// One slot per .dat/.xml pair; for example, 6 files give 3 slots, and an odd count rounds
		// down, so 5 files give 2.
		playback.createDataSet(files.length / 2);

		for (int idx = 0; idx < files.length; ++idx) {
			if(files[idx].toString().endsWith(".xml")) {
				String extractPath = files[idx].toString();
				synchronized(playback.mShutdownLock){
					// A result of 0 or less fails the whole task: datFileCheck runs, any exception
					// from it is only printed, and the false result makes onPostExecute clear the
					// data sets.
					int ret = playback.loadTrackerData(extractPath, counter);
					if (ret > 0) {
						counter++;
					}else {
						try {
							playback.datFileCheck();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		Logger.logDebug("LoadTrackerTask::onPostExecute: execution "
				+ (result ? "successful" : "failed"));

		if (result) {

			// Flags are written under the database lock so this work does not interleave with the
			// background update's database sections.
			playback.mDbLock.lock();

			SQLiteDatabase sdb = playback.getDatabaseHelper().getDatabase(playback.getApplicationContext(), playback.getFileAccess().getDir(VideoPlayback.DB_DIR));

			for(int loop = 0; loop < playback.mDataSetDTO.size(); loop++) {
				DataSetDTO dto = playback.mDataSetDTO.get(loop);
				// ファイルの種類ごとに登録処理を行う
				// DAT
				if(!dto.datDownloaded) {
					// Only files fetched in doInBackground still have the flag false here; each
					// one marked also saves a new update time.
					playback.mDataSetDAO.markDatDownloaded(sdb, dto);
					dto.datDownloaded = true;

					//更新日時を設定
					playback.mContentsManager.saveLatestUpdatedAt(new Date());
					playback.setUpDatefinished(false);
				}
				// XML
				if(!dto.xmlDownloaded) {
					playback.mDataSetDAO.markXmlDownloaded(sdb, dto);
					dto.xmlDownloaded = true;

					//更新日時を設定
					playback.mContentsManager.saveLatestUpdatedAt(new Date());
					playback.setUpDatefinished(false);
				}
			}

			playback.mDbLock.unlock();

			// Detection is enabled only after the downloaded files are recorded.
			playback.mIsStonesAndChipsDataSetActive = true;

			// With mDBenable false, the update time is saved even when nothing was downloaded.
			if(!playback.mDBenable){
				//更新日時を設定
				playback.mContentsManager.saveLatestUpdatedAt(new Date());
				playback.setUpDatefinished(false);
			}

			//カメラ起動メッセージを送信する
			playback.msg = new Message();
			playback.msg.what = VideoPlayback.APPSTATUS_INITED;	//Camera Start
			playback.msg.arg1 = R.string.START_CAMERA_MESSAGE;
			playback.handler.sendMessage(playback.msg);
		} else {
			// データセットの読み込み失敗をダイアログで通知する
			AlertDialog alertDialog = new AlertDialog.Builder(playback).create();
			alertDialog.setTitle(R.string.ERROR_CONNECTION_TITLE);
			// The button only sends the camera start message; it does not rerun this task, and the
			// data sets are cleared just below.
			alertDialog.setButton(playback.getResources().getString(R.string.BUTTON_ERROR_OK), new RetryLoadOnClickListener(this));
			alertDialog.setMessage(playback.getResources().getString(R.string.ERROR_RESTART_MESSAGE));
			alertDialog.show();

			//ロードしたデータをクリアする
			playback.createDataSet(0);
			playback.destroyTrackerData();
		}

	}

}
