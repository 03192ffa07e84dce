/*
 * Fetches a trackable's preview image on a worker thread and sets the web button from the record's
 * supportURL. After a successful fetch it logs the trackable through mLogManager. The UI is
 * updated by posting SET_PREVIEW_ICON or SET_NO_PREVIEW_ICON to mUpdateLayoutHandler, with the
 * tracker name as the message object. It also refreshes the sub-action relation held by
 * SubActionManager. Only doInBackground is overridden, so all results reach the UI through handler
 * messages.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Message;

import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.settings.AppSettings;

import java.io.File;
import java.io.IOException;

/**
 * HTTPプレビュー読み込み
 */
class PreviewLoadTask extends AsyncTask<String, Integer, Boolean>{
	
	final VideoPlayback videoPlayback;
	
	PreviewLoadTask(VideoPlayback vb) {
		super();
		videoPlayback = vb;
	}
	
    /**
     * プレビュー画像読み込み処理
     * @param params トラッカー名
     * @return true:正常、false:異常
     */
	protected Boolean loadPreview(String... params){		
		// The lock covers only the open and the lookup, so the fetch runs without it.
		videoPlayback.mDbLock.lock();
		SQLiteDatabase db = videoPlayback.getDatabaseHelper().getDatabase(videoPlayback.getApplicationContext() ,videoPlayback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		/**
    	 * トラッキングデータの取り出し処理
    	 */	
		ActionDto action_dt = videoPlayback.mTrackableDAO.getByName(db, params[0]);
		videoPlayback.mDbLock.unlock();
			
		//URLが設定されている場合はウエッブビューボタンを表示
		if(action_dt.supportURL == null || action_dt.supportURL.equals("") || videoPlayback.mResult){
			videoPlayback.webBtnInvisible();
		}else{
			videoPlayback.webBtnVisible();
			//マックスビューの場合はフラグ処理をかける
			if(AppSettings.getInstance().getMaxView()){
				VideoPlayback.webBtnVisibleFlag = true;
			}
		}
		
		if(!(action_dt.previewImageDownloaded)){
	    	/**
	    	 * ディレクトリもしくはファイルの準備
	    	 */
			File localFile = null;
			if(action_dt.localPreviewImageFile == null || "".equals(action_dt.localPreviewImageFile)){
				// The default target is PREVIEW_DIR/<name><ext>, used when no preview path is
				// stored.
				localFile = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.PREVIEW_DIR), params[0] + params[1]);
			}else{
				localFile = new File(action_dt.localPreviewImageFile);
			}
			
	    	/**
	    	 * HTTPコンテンツを取得
	    	 */
			try {
				videoPlayback.mHttpConnection.fetchFileWithProgress(action_dt.previewImageFile, localFile, 0, 0);
			} catch (IOException e) {
				e.printStackTrace();
		    	/**
		    	 * 別トラッカー名の文字列も保持しておく
		    	 */
				videoPlayback.mPreviewTrackerName = params[0];
				Message msg = videoPlayback.mUpdateLayoutHandler.obtainMessage(videoPlayback.SET_NO_PREVIEW_ICON);
				msg.obj = params[0];
				videoPlayback.mUpdateLayoutHandler.sendMessage(msg);
				return false;
			}
	    	/**
	    	 * APP終了指示
	    	 */
			if(videoPlayback.isAppFinish){
				// When the app is finishing, this returns true without saving the path or the
				// flag, and no icon message is sent.
				return true;
			}
			
		    /**
		     * 実ディレクトリの記述
		     */
		    action_dt.localPreviewImageFile = localFile.toString();
			//プレビュー画像ダウンロード完了フラグ
		    action_dt.previewImageDownloaded = true;
			//テーブルの情報更新
		    videoPlayback.mDbLock.lock();
		    videoPlayback.mTrackableDAO.updatePreviewStatus(db, action_dt);
		    videoPlayback.mDbLock.unlock();
	    }
		videoPlayback.mDbLock.lock();
		// Reopens the database under the lock to log the current mTrackableDTO's objectId and
		// collectionEnable.
		SQLiteDatabase mDr = videoPlayback.getDatabaseHelper().getDatabase(videoPlayback.getApplicationContext() ,videoPlayback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		videoPlayback.mLogManager.recordTrackable(mDr, videoPlayback.mTrackableDTO.objectId, videoPlayback.mTrackableDTO.collectionEnable);
		videoPlayback.mDbLock.unlock();
		
	    /**
	     * 取得したプレビュー画像を表示
	     */
		videoPlayback.mPreviewTrackerName = params[0];
		// Both the field and msg.obj carry the tracker name, so the handler can tell which preview
		// to show.
		Message msg = videoPlayback.mUpdateLayoutHandler.obtainMessage(videoPlayback.SET_PREVIEW_ICON);
		msg.obj = params[0];
		videoPlayback.mUpdateLayoutHandler.sendMessage(msg);
		// The relation whose trackableId matches the current objectId is stored; when none
		// matches, null is stored.
		if(videoPlayback.mSubActionRelationalDTO.size() > 0){
			NoticeInfo noticeInfo = null;
			for(int i = 0;i < videoPlayback.mSubActionRelationalDTO.size(); i++){
				if(videoPlayback.mTrackableDTO.objectId.equals(videoPlayback.mSubActionRelationalDTO.get(i).trackableId)){
					noticeInfo = videoPlayback.mSubActionRelationalDTO.get(i);
					break;
				}
			}
			SubActionManager.getInstance(videoPlayback.getApplicationContext()).setSubActionRelation(noticeInfo);
		}
	    return true;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return loadPreview(params);
	}
}
