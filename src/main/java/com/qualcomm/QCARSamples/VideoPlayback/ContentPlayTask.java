/*
 * Starts playback of a trackable's content. It reads the record under mDbLock and, for
 * RANDOM_VIDEO, has SubActionManager choose a sub-action: weighted random, ordered, or unordered,
 * depending on noticeInfo.sequential. It then streams from the URL when no local copy is known, or
 * plays the local file. Output goes to mFixedZoomView in MaxView mode and to mRenderer otherwise.
 * While streaming it may also start a background .mp4 download, and for sub-actions it records
 * history and sends a log through the activity. finishPlay resets the activity's flags and
 * progress UI on the UI thread.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.DownloadManager;
import com.qualcomm.QCARSamples.util.NetworkUtil;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import java.io.File;

import jp.ne.rakupuri.promoar.R;

/**
 * <p><b>File Name：</b><br>
 * ContentPlayTask.java<br></p>
 *		
 * <p><b>Description：</b><br>
 * AsyncTaskを継承し、コンテンツ再生処理を別スレッドで動作させてUIスレッドに通知を送る<br></p><br>
 *
 * <p><b>Class Summary：</b><br>
 * ContentPlayTask.java<br></p><br>
 * 
 * <p><b>Techniques Used：</b></p>
 * 	<p>AsyncTaskを使用して別スレッドで管理を行う</p>
 * <p>使用言語：JAVA</p>
 *
 */
public class ContentPlayTask extends AsyncTask<String, Integer, Boolean>{
	
	/**
    * VideoPlayback画面
    */
	final VideoPlayback videoPlayback;
	
    /**
     * <p><b>Method Name：</b><br>
     * 	コンストラクタ
     * </p>
     * 
     * <p><b>Description：</b><br>
     * 	 親Activity(VideoPlayback)をコンストラクタ経由で引数で受け取る<br></p><br>
     * 
     * @param vb  		 VideoPlayback
     */
	public ContentPlayTask(VideoPlayback vb) {
		super();
		videoPlayback = vb;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	playContent<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツ再生処理<br></p><br>
	 *
	 * @param params 
	 * String params[0] = トラッカー名
	 * String params[1] = コンテンツ拡張子
	 * @return
	 * Boolean true：処理成功 / false：処理失敗
	 *
	 */
	protected Boolean playContent(String... params){
		// The lock is held through sub-action selection because the pick methods query db.
		videoPlayback.mDbLock.lock();
		SQLiteDatabase db = videoPlayback.getDatabaseHelper().getDatabase(videoPlayback.getApplicationContext() ,videoPlayback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		/**
    	 * トラッキングデータの取り出し処理
    	 */	
		ActionDto action_dt = videoPlayback.mTrackableDAO.getByName(db, params[0]);
		SubActionManager sam = null;
		NoticeInfo noticeInfo = null;
		/**
		 * サブアクションの場合はここでサブアクション情報を取得する
		 */
		if(action_dt.contentType == VideoPlayback.RANDOM_VIDEO){
			sam = SubActionManager.getInstance(videoPlayback.getApplicationContext());
			noticeInfo = sam.getSubActionRelation();
			// A relation whose trackableId matches the current objectId replaces the one stored in
			// the manager; when none matches, the stored relation, possibly null, is written back
			// unchanged.
			if(videoPlayback.mSubActionRelationalDTO.size() > 0){
				for(int i = 0;i < videoPlayback.mSubActionRelationalDTO.size(); i++){
					if(videoPlayback.mTrackableDTO.objectId.equals(videoPlayback.mSubActionRelationalDTO.get(i).trackableId)){
						noticeInfo = videoPlayback.mSubActionRelationalDTO.get(i);
						break;
					}
				}
				sam.setSubActionRelation(noticeInfo);
			}
			// sequential 0 picks by weight and 1 picks the next in order. Any other value, or no
			// relation at all, picks unordered, and an empty NoticeInfo is used when none exists.
			if(noticeInfo != null && noticeInfo.sequential == 0){
				videoPlayback.setSubActionDTO(sam.pickRandomWeighted(noticeInfo, db));
			}else if(noticeInfo != null && noticeInfo.sequential == 1){
				videoPlayback.setSubActionDTO(sam.pickNextOrdered(noticeInfo, db));
			}else{
				if(noticeInfo == null){
					noticeInfo = new NoticeInfo();
				}
				videoPlayback.setSubActionDTO(sam.pickNextUnordered(noticeInfo, db));
			}
		}

		videoPlayback.mDbLock.unlock();
		
		/**
		 * サブアクションの場合と画像連動の場合の処理振り分け
		 */
		int type = 0;
		String url = "";
		String path = "";
		boolean isDL = false;
		File localFile = null;
		if(action_dt.contentType == VideoPlayback.RANDOM_VIDEO){
			type = videoPlayback.getSubActionDTO().contentType;
			// With no local file recorded, url holds contentUrl and the file is placed at
			// CONTENT_DIR/<contentName><ext>; the existence check below then tests that URL string
			// as a file path.
			if(videoPlayback.getSubActionDTO().localContentFile == null || videoPlayback.getSubActionDTO().localContentFile.equals("")){
				path = videoPlayback.getSubActionDTO().contentName;
				url = videoPlayback.getSubActionDTO().contentUrl;
	    		localFile = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR),path + params[1]);
			}else{
				url = videoPlayback.getSubActionDTO().localContentFile;
				localFile = new File(videoPlayback.getSubActionDTO().localContentFile);
			}
			isDL = new File(url).exists();
		}else{
			type = action_dt.contentType;
			url = action_dt.contentURL;
	    	/**
	    	 * ディレクトリもしくはファイルの準備
	    	 */
			if(action_dt.localContentFile == null || "".equals(action_dt.localContentFile)){
				localFile = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), params[0] + params[1]);
			}else{
				localFile = new File(action_dt.localContentFile);
			}
			Logger.logErrorWithTag("tag", "URL : " + localFile.getPath());
			// For ordinary content the database flag, not the file's presence, decides between
			// streaming and local playback.
			isDL = action_dt.contentDownloaded;
		}
		
		// The fit setting passed to requestLoad is always 0.
		int mContentFitSetting = 0;
		
		/**
		 * DLしたファイルが無い場合はストリーミング再生を行う
		 */
		if (!isDL) { 
			if(AppSettings.getInstance().getMaxView()){				
				videoPlayback.mIsHttpConnected = true;
				// Without a network connection MaxView refreshes the file status, posts an empty
				// PICTURE and shows the error toast instead of streaming.
				if(NetworkUtil.isConnected(videoPlayback.getApplicationContext())){
					// In dummy MaxView mode this call is left to finishPlay.
					if(!videoPlayback.mIsDummyMaxView){						
						videoPlayback.completeDownloadChangeStatus();
					}
					videoPlayback.mFixedZoomView.postContent(type, url);
				}else{
					videoPlayback.updateFileStatus();
					videoPlayback.mFixedZoomView.postContent(VideoPlayback.PICTURE, "");
					ToastView.showToastForDuration(videoPlayback,videoPlayback.getResources().getString(R.string.ERROR_CONTENT_MESSAGE) , 2000);
				}
				videoPlayback.mIsContentsPlay = true;
			}else{
				// Outside MaxView the renderer loads the remote url and is told to play with isDL
				// false.
				videoPlayback.mRenderer.requestLoad(mContentFitSetting, url, 0, false);
				videoPlayback.mRenderer.requestPlayVideo(isDL);
			}
			/**
			 * すでに読み込んでいるコンテンツの重複を防ぐ
			 */
			if(videoPlayback.mImageName.equals(params[0])){
				
				if(videoPlayback.mTrackableDTO.contentType == VideoPlayback.RANDOM_VIDEO){
					/**
					 * サブアクションのサブアクション名が一致する場合は履歴の更新を行う
					 */
					if(videoPlayback.mSubActionName.equals(path)){
						videoPlayback.setHistory(db, noticeInfo.trackableId);
						videoPlayback.sendOmikujiLog(db, noticeInfo.trackableId);
						return false;
					}
				}else{
					return false;
				}
			}
			
			if(videoPlayback.mTrackableDTO.contentType == VideoPlayback.RANDOM_VIDEO){
				/**
				 * 読み込んだ画像のサブアクション名の更新
				 */
				videoPlayback.mSubActionName = path;
			}
			// Recording the name makes the next call for this trackable count as a repeat.
			videoPlayback.mImageName = params[0];
			// With downloadType 1, a background download of params[0] with ".mp4" is started,
			// whatever params[1] is, and its progress is routed to mMyDLListener.
			if (videoPlayback.mTrackableDTO.downloadType == 1) {
				String dir = "";
				if (action_dt.contentType == VideoPlayback.RANDOM_VIDEO) {
					dir = videoPlayback.getSubActionDTO().contentName;
				} else {
					dir = params[0];
				}
				DownloadManager manager = DownloadManager.getInstance(videoPlayback);
				manager.startDownload(params[0], ".mp4");
				manager.setProgressListener(videoPlayback.mMyDLListener);
			}
		}else{
			if(AppSettings.getInstance().getMaxView()){
				videoPlayback.completeDownloadChangeStatus();
				// The local copy is played through the same MaxView or renderer routes used for
				// streaming.
				videoPlayback.mFixedZoomView.postContent(type, localFile.getPath());
				videoPlayback.mIsContentsPlay = true;
			}else{
				videoPlayback.mRenderer.requestLoad(mContentFitSetting, localFile.getPath(), 0, false);
				videoPlayback.mRenderer.requestPlayVideo(isDL);
			}
		}
		// noticeInfo is non-null whenever the record was RANDOM_VIDEO, because the selection step
		// above substitutes an empty NoticeInfo when needed.
		if(videoPlayback.mTrackableDTO.contentType == VideoPlayback.RANDOM_VIDEO){
			videoPlayback.setHistory(db, noticeInfo.trackableId);
			videoPlayback.sendOmikujiLog(db, noticeInfo.trackableId);
		}		
		return true;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	finishPlay<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツ再生完了時の処理<br></p><br>
	 *
	 * @param result 
	 * Boolean true=成功、false=失敗
	 * 
	 */
	protected void finishPlay(Boolean result){
		// The reset button is hidden and both flags are cleared whatever the result.
		videoPlayback.mResetBtn.setVisibility(View.INVISIBLE);
		videoPlayback.mIsHttpConnected = false;
		videoPlayback.mIsReadFlg = false;
		// Progress UI is cleared only on success. completeDownloadChangeStatus runs here only in
		// dummy MaxView mode.
		if(result){
			videoPlayback.mProgressBar.setVisibility(View.INVISIBLE);
			videoPlayback.mObjId = "";
			//プログレスバーの非表示
			videoPlayback.mProBarLayout.setVisibility(View.GONE);
			if(videoPlayback.mIsDummyMaxView){
				videoPlayback.completeDownloadChangeStatus();
			}
		}
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	applyProgress<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツ再生時の進捗状態の処理<br></p><br>
	 *
	 * @param values 
	 * Inteager[] 現在進捗状態<br>
	 * 
	 */
	protected void applyProgress(Integer... values) {
       // This task keeps no progress display of its own.
       super.onProgressUpdate(values);
   }

	@Override
	protected Boolean doInBackground(String... params) {
		return playContent(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		applyProgress(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		finishPlay(result);
	}
}
