/*
 * Refreshes the tracker data sets in the background. It reloads the server tables and, when that
 * call returns true, downloads each data set's .dat and .xml into _tmp files in the data set
 * directory. If the network is still up, no tracker name is set and updates are enabled, it takes
 * the database lock, updates the content records, reloads the data set list and renames the _tmp
 * files over the live ones. On the UI thread, onPostExecute rebuilds the tracker data sets from
 * the .xml files on success, or calls deleteTmpDataset on failure.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.model.DataSetDTO;
import com.qualcomm.QCARSamples.util.NetworkUtil;

/**
 * データセットをバックグラウンドで更新するタスク
 */
class BackgroundUpdateTask extends AsyncTask<Void, Void, Boolean> {
	final VideoPlayback playback;

	BackgroundUpdateTask(final VideoPlayback video) {
		playback = video;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {

		//DataSet更新中は検出を無効にする
		playback.mIsStonesAndChipsDataSetActive = false;

		Log.d("", "backgroundupdateTask Start");
		//サーバーテーブル取得中フラグON
		VideoPlayback.isgetServerTable = true;

		// When this returns false, no download or swap happens and the task returns false.
		boolean isupdata = playback.mContentsManager.loadServerTables();

		//サーバーテーブル取得中フラグOFF
		VideoPlayback.isgetServerTable = false;

		// A cancel during loadServerTables() stops before any download.
		if(isCancelled()){
			return false;
		}

		if(isupdata){
			File dataDir;

			// ネットワーク接続チェック
			if(NetworkUtil.isConnected(playback.getApplicationContext())){
				Log.d("", "backgroundupdateTask DL Start");
				File file;
				// Downloads go into the same directory that holds the live files; only the _tmp
				// suffix keeps them apart until the swap below.
				dataDir = new File(playback.getFileAccess().getDir(VideoPlayback.DATASET_DIR).toString());

				// For each data set the .dat is fetched before the .xml, and a cancel check
				// follows each fetch, deleting the file just fetched.
				for (int idx = 0; idx < playback.mContentsManager.getDataSetCount(); idx++) {
					String resourceId = playback.mContentsManager.getDataSetName(idx);
					// An empty name ends the update with false, which makes onPostExecute call
					// deleteTmpDataset.
					if(resourceId.equals("")){
						return false;
					}
					file = new File(dataDir, resourceId + ".dat_tmp");
					try {
						playback.mHttpConnection.fetchFile(playback.mContentsManager.getDataSetDatUrl(idx), file);
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Log.d("", "IOException");
						return false;
					}
					if(isCancelled()){
						file.delete();
						return false;
					}

					file = new File(dataDir, resourceId + ".xml_tmp");
					try {
						playback.mHttpConnection.fetchFile(playback.mContentsManager.getDataSetXmlUrl(idx), file);
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Log.d("", "ConnectException");
						return false;
					}

					if(isCancelled()){
						file.delete();
						return false;
					}

				}
			}else{
				return false;
			}

			Log.d("", "backgroundupdateTask DL Finish");

			// ネットワーク接続チェック
			if(!NetworkUtil.isConnected(playback.getApplicationContext())){
				return false;
			}

			if(isCancelled()){
				return false;
			}

			// A null listing (File.listFiles returns null on an I/O error or a non-directory) or
			// an empty one ends the update.
			File[] tmp_files = dataDir.listFiles();
			if(tmp_files != null){
				if(tmp_files.length == 0){
					return false;
				}
			}else{
				return false;
			}

	        // A non-empty active tracker name stops the swap; the false result then makes
	        // onPostExecute delete the downloaded _tmp files.
	        if(playback.mActiveTrackerName != null && !playback.mActiveTrackerName.equals("")){
				return false;
			}

			if(playback.isUpDateEnable == false){
				return false;
			}
			playback.showUpdateNowToast();

            // The first locked section updates the records and rebuilds mDataSetDTO from the
            // database, so the loop below walks the refreshed list, not the one used for the
            // downloads.
            playback.mDbLock.lock();
			SQLiteDatabase sdb = playback.getDatabaseHelper().getDatabase(playback.getApplicationContext(), playback.getFileAccess().getDir(VideoPlayback.DB_DIR));

			// コンテンツ情報を更新
			playback.mContentsManager.updateDatabase(sdb);
			// コンテンツ情報の更新日時を更新
			playback.mContentsManager.syncSubActionData(sdb);

			// データセットDTO作成
			playback.mDataSetDTO = new ArrayList<DataSetDTO>();
			// データセット情報一覧を取得
			playback.mDataSetDAO.loadAll(sdb, playback.mDataSetDTO);

			playback.mDbLock.unlock();

			// The lock is taken again for the renames and downloaded flags, and the database is
			// fetched anew for this section.
			playback.mDbLock.lock();
			// SQLite
			sdb = playback.getDatabaseHelper().getDatabase(playback.getApplicationContext(), playback.getFileAccess().getDir(VideoPlayback.DB_DIR));

			File file;
			File tmpFile;
			DataSetDTO dto;
			// DTOs are matched to _tmp files by name; for example, name a with only a.xml_tmp
			// present gets a new a.xml while a.dat stays as it was.
			for(int loop = 0; loop < playback.mDataSetDTO.size(); loop++) {
				dto = playback.mDataSetDTO.get(loop);

				//データセットファイルを上書き
				// DAT
				tmpFile = new File(dataDir, dto.name + ".dat_tmp");
				if(tmpFile.exists()) {
					file = new File(dataDir, dto.name + ".dat");
					// The old file is deleted first because File.renameTo is not guaranteed to
					// replace an existing target.
					file.delete();
					tmpFile.renameTo(file);
					dto.localDataSetDatFile = dataDir.getPath() + "/" + dto.name + ".dat";
					playback.mDataSetDAO.markDatDownloaded(sdb, dto);
					dto.datDownloaded = true;
				}

				// XML
				tmpFile = new File(dataDir, dto.name + ".xml_tmp");
				if(tmpFile.exists()) {
					file = new File(dataDir, dto.name + ".xml");
					file.delete(); // 元ファイルを削除しておく
					tmpFile.renameTo(file);
					dto.localDataSetXmlFile = dataDir.getPath() + "/" + dto.name + ".xml";
					playback.mDataSetDAO.markXmlDownloaded(sdb, dto);
					dto.xmlDownloaded = true;
				}
			}
			playback.mDbLock.unlock();

			playback.mContentsManager.saveLatestUpdatedAt(new Date());
			playback.setUpDatefinished(false);

			return true;

		}

		return false;
	}


	@Override
	protected void onPostExecute(Boolean result) {

        Logger.logDebug("LoadTrackerTask::onPostExecute: execution "
            + (result ? "successful" : "failed"));

        File dataDir = new File(playback.getFileAccess().getDir(VideoPlayback.DATASET_DIR).toString());

        // 更新成功時はトラッカーデータを再ロードする
        if (result) {
        	// The GL view is hidden and paused while the data sets are cleared and rebuilt, then
        	// shown again after the loop whether loading succeeded or not.
        	if(playback.mGlView != null){
        		playback.mGlView.setVisibility(View.INVISIBLE);
                playback.mGlView.onPause();
        	}
        	playback.createDataSet(0);
        	playback.destroyTrackerData();

        	File[] files = dataDir.listFiles();
        	if(files != null){
            	int counter = 0;
            	// Same pairing as LoadTrackerTask: files.length / 2 slots, and only .xml files
            	// are loaded. A failure clears all sets and turns result false, so the tmp files
            	// get deleted.
            	playback.createDataSet(files.length / 2);

        		// counter is the next free slot and advances only on a successful load; for
        		// example, a.dat, a.xml, b.dat and b.xml give 2 slots, filled by the two .xml
        		// files.
        		for (int idx = 0; idx < files.length; ++idx){
        			if(files[idx].toString().endsWith(".xml")) {
        				String extractPath = files[idx].toString();
        				synchronized(playback.mShutdownLock){
        					int ret = playback.loadTrackerData(extractPath, counter);
        					if (ret > 0) {
        						counter++;
        					}
        					else{
        						Log.e("", "loadTrackerData err");
        						result = false;
        						playback.createDataSet(0);//error -> datasetclear
        						playback.destroyTrackerData();
                				break;
        					}
        				}
        			}
        		}
        	}
        	if(playback.mGlView != null){
        		playback.mGlView.setVisibility(View.VISIBLE);
                playback.mGlView.onResume();
        	}
        } else {
        	// Nothing was swapped, so the old data sets are still loaded and detection resumes.
        	playback.mIsStonesAndChipsDataSetActive = true;
        }

		// 成功したらデータセットを有効にし、失敗したら一時ファイルを削除
		if(result){
			playback.mIsStonesAndChipsDataSetActive = true;
		}else{
			playback.deleteTmpDataset(dataDir);
		}

		Log.d("", "backgroundupdateTask finish :" + result);

		playback.showUpdateEndToast(result);

		// Cleared on every completed run, success or failure; onCancelled clears it on the cancel
		// path.
		playback.isBackgroundupdate = false;
	}

	@Override
	protected void onCancelled() {
		Log.d("", "backgroundupdateTask finish onCancelled");
		super.onCancelled();

		// onPostExecute is not called after a cancel, so the toast is hidden, the flag cleared and
		// detection, still on the old data sets, enabled again here.
		playback.hideUpdateNowToast();
		playback.mIsStonesAndChipsDataSetActive = true;

		playback.isBackgroundupdate = false;
	}
}
