/*
 * Downloads the content file for trackable params[0] on a worker thread if its record is not
 * marked downloaded. It then saves the local path and the flag, and hides the download button. A
 * record already marked downloaded returns true without any network access. applyProgress keeps
 * the same running total in the static VideoPlayback.mProgress as the load task, and
 * finishDownload resets the activity's flags and progress UI on the UI thread.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.util2.Logger;

import java.io.File;
import java.io.IOException;

/**
 * <p><b>File Name：</b><br>
 * DownloadTask.java<br></p>
 *		
 * <p><b>Description：</b><br>
 * AsyncTaskを継承し、コンテンツのダウンロード処理を別スレッドで動作させてUIスレッドに通知を送る<br></p><br>
 *
 * <p><b>Class Summary：</b><br>
 * DownloadTask.java<br></p>
 * 
 * <p><b>Techniques Used：</b></p>
 * 	<p>AsyncTaskを使用して別スレッドで管理を行う</p>
 * <p>使用言語：JAVA</p>
 *
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	
	/**
    * VideoPlayback画面
    */
	final VideoPlayback videoPlayback;
	
	public DownloadTask(VideoPlayback vb) {
		super();
		videoPlayback = vb;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	downloadContent<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツダウンロード処理<br></p><br>
	 *
	 * @params 
	 * String params[0] = トラッカー名
	 * String params[1] = コンテンツ拡張子
	 * @return
	 * Boolean true=成功、false=失敗
	 * 
	 */
	protected Boolean downloadContent(String... params){
		// mDbLock guards only the open and the lookup.
		videoPlayback.mDbLock.lock();
		SQLiteDatabase db = videoPlayback.getDatabaseHelper().getDatabase(videoPlayback.getApplicationContext(), videoPlayback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		/**
    	 * トラッキングデータの取り出し処理
    	 */	
		ActionDto action_dt = videoPlayback.mTrackableDAO.getByName(db, params[0]);
		videoPlayback.mDbLock.unlock();
    	/**
    	 * ディレクトリもしくはファイルの準備
    	 */
		File localFile = null;
		// The default target is CONTENT_DIR/<name><ext>, used when no path has been stored yet.
		if(action_dt.localContentFile == null || "".equals(action_dt.localContentFile)){
			localFile = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), params[0] + params[1]);
		}else{
			localFile = new File(action_dt.localContentFile);
		}
		Logger.logErrorWithTag("tag", "URL : " + localFile.getPath());
			
		if (!(action_dt.contentDownloaded)) {
			try {
		    	// Blocks until the file is written. On IOException the task returns false with no
		    	// message, and finishDownload then leaves the progress UI as it is.
		    	videoPlayback.mHttpConnection.fetchFileWithProgress(action_dt.contentURL, localFile, action_dt.contentType, 0);
			} catch (IOException e) {
				e.printStackTrace();
			    return false;
			}
	    
		    /**
		     * APP終了指示
		     */
			if(videoPlayback.isAppFinish){
				// When the app is finishing, this returns true without saving anything, so the
				// record still reads as not downloaded.
				return true;
			}
			
		    /**
		     * 実ディレクトリの記述
		     */
		    action_dt.localContentFile = localFile.toString();
			//コンテンツダウンロード完了フラグ
		    action_dt.contentDownloaded = true;
			//テーブルの情報更新
		    videoPlayback.mDbLock.lock();						    
		    // Saving the path and the flag makes later downloads, plays and loads treat this
		    // content as local.
		    videoPlayback.mTrackableDAO.updateContentStatus(db, action_dt);
		    videoPlayback.mDbLock.unlock();
		    
		    //ダウンロードボタンの非表示
		    videoPlayback.dlBtnInvisible();
	    }
		
	    return true;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	finishDownload<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツダウンド完了時の処理<br></p>
	 *
	 * @param result 
	 * Boolean true=成功、false=失敗
	 * 
	 */
	protected void finishDownload(Boolean result){
		// The reset button and both flags are updated whatever the result.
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
	 * 	ダウンロード時の進捗状態の処理<br></p>
	 *
	 * @param values 
	 * Inteager[] 現在進捗状態<br>
	 * 
	 */
	protected void applyProgress(Integer... values) {
        // Adds values[0] to the saved total; e.g. with a max of 100, a total of 95 plus a step of
        // 10 is clamped by ProgressBar to 100, which becomes the new total.
        super.onProgressUpdate(values);
        //プログレスバーのバー長設定
        videoPlayback.mProgressBar.setMax(VideoPlayback.mMax);
        //プログレスバーの進捗値設定
        videoPlayback.mProgressBar.setProgress(VideoPlayback.mProgress+values[0]);  	
        VideoPlayback.mProgress = videoPlayback.mProgressBar.getProgress(); // プログレスバーの現在値退避
        videoPlayback.mProgressBar.setVisibility(View.VISIBLE);
   }

	
	@Override
	protected Boolean doInBackground(String... params) {
		// Runs on the worker thread; the two overrides below run on the UI thread.
		return downloadContent(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		applyProgress(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		finishDownload(result);
	}
}
