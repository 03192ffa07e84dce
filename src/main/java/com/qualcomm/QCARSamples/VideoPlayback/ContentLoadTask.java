/*
 * Loads the content for the trackable named in params[0] on a worker thread. It reads the record
 * under mDbLock, downloads the file if the record is not marked downloaded, and unpacks a .zip
 * into a folder named after the trackable. In MaxView mode it then hands off to Zoom3DView.
 * Otherwise it loads mesh data from the folder's .csv file into a PoseData cache kept in the
 * static VideoPlayback.mTDArray. reportProgress publishes progress only while the app is not
 * finishing, and applyProgress adds each reported step to the static VideoPlayback.mProgress.
 * finishLoad runs on the UI thread, turns imagePath into a texture and hides the progress UI on
 * success.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.qualcomm.QCARSamples.common.PoseData;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.BitmapUtils;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import java.io.File;
import java.io.IOException;

import jp.ne.rakupuri.promoar.R;

/**
 * <p><b>File Name：</b><br>
 * ContentLoadTask.java<br></p>
 *		
 * <p><b>Description：</b><br>
 * AsyncTaskを継承し、コンテンツの読み込み処理を別スレッドで動作させてUIスレッドに通知を送る<br></p>
 *
 * <p><b>Class Summary：</b><br>
 * ContentLoadTask.java<br></p>
 * 
 * <p><b>Techniques Used：</b></p>
 * 	<p>AsyncTaskを使用して別スレッドで管理を行う</p>
 * <p>使用言語：JAVA</p>
 *
 */
public class ContentLoadTask extends AsyncTask<String, Integer, Boolean>{
	
	/**
	 * Owning activity; this task reads and writes its fields directly, including static ones, from
	 * both the worker thread and the UI thread.
	 */
	final VideoPlayback videoPlayback;
	
	private String csvPath = null;
	/**
	 * Written in loadContent on the worker thread and read in finishLoad on the UI thread;
	 * AsyncTask orders doInBackground before onPostExecute, so the value set during loading is the
	 * one finishLoad sees.
	 */
	private String imagePath = null;
	
	public ContentLoadTask(VideoPlayback vb) {
		super();
		videoPlayback = vb;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	loadContent<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 *  コンテンツ読み込み処理<br></p>
	 *
	 * @param params 
	 * String params[0] = トラッカー名
	 * String params[1] = コンテンツ拡張子
	 * @return
	 * Boolean true：読み込み成功/false：読み込み失敗<br>
	 * 
	 */
	protected Boolean loadContent(String... params){
		// The lock covers only the open and the lookup, so other tasks can use the database while
		// this one downloads.
		videoPlayback.mDbLock.lock();
		SQLiteDatabase db = videoPlayback.getDatabaseHelper().getDatabase(videoPlayback.getApplicationContext() ,videoPlayback.getFileAccess().getDir(VideoPlayback.DB_DIR));
		/**
    	 * トラッキングデータの取り出し処理
    	 */	
		ActionDto action_dt = videoPlayback.mTrackableDAO.getByName(db, params[0]);
		videoPlayback.mDbLock.unlock();
    	/**
    	 * ディレクトリもしくはファイルの準備
    	 */
		File localFile = null;
		// A null or empty stored path means nothing was saved yet, so the default
		// CONTENT_DIR/<name><ext> is used, e.g. "cup" + ".zip" gives CONTENT_DIR/cup.zip.
		if(action_dt.localContentFile == null || "".equals(action_dt.localContentFile)){
			localFile = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), params[0] + params[1]);
		}else{
			localFile = new File(action_dt.localContentFile);
		}
		
		/**
		 * DLしたファイルが無い場合(ZIPファイルは含まない)はDLを行う
		 */
		if (!(action_dt.contentDownloaded)) {
			// A second load for the trackable already named in mImageName returns false instead of
			// starting a duplicate download; the name is recorded before the blocking fetch, so a
			// task that starts during the fetch also stops here.
			if(videoPlayback.mImageName.equals(params[0])){
				return false;
			}
			videoPlayback.mImageName = params[0];
			try {
		    	// Blocks this worker thread until the file is written to localFile.
		    	videoPlayback.mHttpConnection.fetchFileWithProgress(action_dt.contentURL, localFile, action_dt.contentType, 0);
			} catch (IOException e) {
				e.printStackTrace();
				// Both modes mark the renderer's status as ERROR for this content type; MaxView
				// additionally posts an empty PICTURE to the fixed zoom view and flags contents as
				// playing but not zoomed.
				if(AppSettings.getInstance().getMaxView()){
					videoPlayback.mContentsState = ContentState.ERROR;
					videoPlayback.mRenderer.setContentsStatus(action_dt.contentType, videoPlayback.mContentsState.getValue());
				    videoPlayback.mFixedZoomView.postContent(VideoPlayback.PICTURE, "");
				    videoPlayback.mIsContentsPlay = true;
				    videoPlayback.mIsZoom3DView = false;
				}else{
					videoPlayback.mContentsState = ContentState.ERROR;
					videoPlayback.mRenderer.setContentsStatus(action_dt.contentType, videoPlayback.mContentsState.getValue());
				}
				ToastView.showToastForDuration(videoPlayback,videoPlayback.getResources().getString(R.string.ERROR_CONTENT_MESSAGE) , 2000);
				return false;
			}
			/**
		     * APP終了指示
		     */
			if(videoPlayback.isAppFinish){
				// When the app is finishing, this returns true without saving the path or the
				// downloaded flag, so the next run downloads the file again.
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
		    // Saving the path and the flag lets later loads skip the download.
		    videoPlayback.mTrackableDAO.updateContentStatus(db, action_dt);
		    videoPlayback.mDbLock.unlock();
	    }
		
		try {
			/**
			 * zipコンテンツの場合
			 */
			if(action_dt.localContentFile.endsWith(".zip")){
				// The archive is unpacked into CONTENT_DIR/<name>, e.g. cup.zip into
				// CONTENT_DIR/cup. The zip is then deleted and the record is repointed to that
				// folder, so on later loads the path no longer ends in .zip and no unzip is
				// attempted.
				File unZip = new File(videoPlayback.getFileAccess().getDir(VideoPlayback.CONTENT_DIR),params[0]);
				BitmapUtils.unzip(action_dt.localContentFile, unZip.getPath());
				new File(action_dt.localContentFile).delete();
				/**
				 * 実ディレクトリの指定
				 */
				action_dt.localContentFile = unZip.getPath();
				//ActionDTOの情報更新
				videoPlayback.mDbLock.lock();						    
			    videoPlayback.mTrackableDAO.updateContentStatus(db, action_dt);
			    videoPlayback.mDbLock.unlock();
			}
			// MaxView hands off to Zoom3DView with request code 6 and returns. No pose data is
			// built, and completeDownloadChangeStatus is not called on this path.
			if(AppSettings.getInstance().getMaxView()){
				videoPlayback.mIsContentsPlay = true;
				videoPlayback.mFixedZoomView.postContent(videoPlayback.mTrackableDTO.contentType, null);
				Intent intent = new Intent(videoPlayback, Zoom3DView.class);
				intent.putExtra("imageName", action_dt.name);
				videoPlayback.startActivityForResult(intent, VideoPlayback.TDVIEW);
				videoPlayback.mIsZoom3DView = true;
				return true;
			}
			// mTDArray serves as a cache of parsed meshes. On a name match the stored vertices,
			// normals, texture coordinates and image path are reused, and the folder is not parsed
			// again.
			boolean isTracking = true;
			if(VideoPlayback.mTDArray.size() <= 2){
				//トラッキングデータが作成済みの場合は通さない
				for(int i =0; i < VideoPlayback.mTDArray.size(); i++ ){
					PoseData pd = (PoseData) VideoPlayback.mTDArray.get(i);
					if(pd.getContentName().equals(action_dt.name)){										
						videoPlayback.setNumVerts(pd.getNumVerts());
						videoPlayback.setVertices(pd.getVertices());
						videoPlayback.setNormals(pd.getNormals());
						videoPlayback.setTexCoords(pd.getTexCoords());
						imagePath = pd.getImagePath();
						isTracking = false;
						break;
					}
				}
			}
			if(isTracking){
				// Adding a new entry first evicts the oldest one once two are held, so with only
				// this code adding, the cache keeps the two most recent contents.
				if(VideoPlayback.mTDArray.size() == 2){
					VideoPlayback.mTDArray.remove(0);
				}
				PoseData pd = new PoseData();
				//ダウンロードデータの読み込み
				File f = new File(action_dt.localContentFile);
				// listFiles returns null when the path is not a directory, such as a single
				// non-zip file; the PoseData then carries only the content name.
				File [] files = f.listFiles();
				if(files!=null){
					for(int i = 0; i < files.length; i++){
						// Each .csv is parsed as mesh data; any other file is taken as the texture
						// image, and when several exist, the last one listed wins.
						if(files[i].getName().endsWith(".csv")){
							csvPath = files[i].getPath();
							//テーブルデータの生成
							byte[] datas = videoPlayback.makeData(csvPath);
							String txt = new String(datas,"UTF-8");
							
							String values[] = {};
						    
						    // Handles either line ending: CRLF if any occurs in the text,
						    // otherwise LF.
						    if (txt.indexOf("\r\n") != -1){
								values = txt.split("\r\n");
							}else{
								values = txt.split("\n");
						    }

						    //配列化
						    if (values != null) {
						    	int numVerts = Integer.parseInt(values[0]);
						    	videoPlayback.setNumVerts(numVerts);
						    	pd.setNumVerts(numVerts);
						    	
						    	String ve[] = values[1].split(",",0);
						    	// The same array is handed to the activity field, its setter and
						    	// the PoseData, so all three share one array.
						    	videoPlayback.mVerts = new float[ve.length];
						    	for(int num = 0; num <ve.length;num ++){
						    		videoPlayback.mVerts[num] = videoPlayback.convertStringFromFloat(ve[num]);
						    	}
						    	videoPlayback.setVertices(videoPlayback.mVerts);
						    	pd.setVertices(videoPlayback.mVerts);
						    	
						    	String n[] = values[2].split(",",0);	
						    	// A line with a single field, e.g. "0", means no normals, and null
						    	// is stored everywhere; texture coordinates follow the same rule.
						    	if(n.length > 1){
							    	videoPlayback.mNormals = new float[n.length];
							    	for(int num = 0; num <n.length;num ++){
							    		videoPlayback.mNormals[num] = videoPlayback.convertStringFromFloat(n[num]);
							    	}
							    	videoPlayback.setNormals(videoPlayback.mNormals);
							    	pd.setNormals(videoPlayback.mNormals);
						    	}else{
						    		videoPlayback.mNormals = null;
						    		videoPlayback.setNormals(null);
						    		pd.setNormals(null);
						    	}
						    	
						    	String t[] = values[3].split(",",0);
						    	if(t.length > 1){
							    	videoPlayback.mTexCoords = new float[t.length];
							    	for(int num = 0; num < t.length;num++){
							    		videoPlayback.mTexCoords[num] = videoPlayback.convertStringFromFloat(t[num]);
							    	}
							    	videoPlayback.setTexCoords(videoPlayback.mTexCoords);
							    	pd.setTexCoords(videoPlayback.mTexCoords);
						    	}else{
						    		videoPlayback.mTexCoords = null;
						    		videoPlayback.setTexCoords(null);
						    		pd.setTexCoords(null);
						    	}
						    }
						}else{
							imagePath = f.getPath() + "/" + files[i].getName(); //画像データを登録
							pd.setImagePath(imagePath);
						}
					}
				}
				// The entry is cached even when the folder yielded no files.
				pd.setContentName(action_dt.name); //コンテンツを登録
				VideoPlayback.mTDArray.add(pd);
			}
		} catch (IOException | OutOfMemoryError e){
			e.printStackTrace();
			if(AppSettings.getInstance().getMaxView()){
				videoPlayback.mContentsState = ContentState.ERROR;
				videoPlayback.mRenderer.setContentsStatus(action_dt.contentType, videoPlayback.mContentsState.getValue());
			    videoPlayback.mFixedZoomView.postContent(VideoPlayback.PICTURE, "");
			    videoPlayback.mIsContentsPlay = true;
			    videoPlayback.mIsZoom3DView = false;
			}else{
				videoPlayback.mContentsState = ContentState.ERROR;
				videoPlayback.mRenderer.setContentsStatus(action_dt.contentType, videoPlayback.mContentsState.getValue());
			}
			// An IOException shows ERROR_CONTENT_MESSAGE; an OutOfMemoryError while parsing shows
			// ERROR_NOTSUPPORT_MESSAGE instead.
			ToastView.showToastForDuration(videoPlayback,videoPlayback.getResources().getString(e instanceof IOException ? R.string.ERROR_CONTENT_MESSAGE : R.string.ERROR_NOTSUPPORT_MESSAGE) , 2000);
			return false;
		}
		// Reached only outside MaxView, after a cache hit or a parse.
		videoPlayback.completeDownloadChangeStatus();
	    return true;
	}
	
	/**
	 * The bar is reset only when the current trackable differs from mObjId, so repeated calls for
	 * one object keep the accumulated progress; finishLoad clears mObjId to "" on success, so the
	 * next load starts from 0.
	 */
	public void setMaxProgress(int max){
		VideoPlayback.mMax = max;
		if(!videoPlayback.mTrackableDTO.objectId.equals(videoPlayback.mObjId)){
			videoPlayback.mProgressBar.setProgress(0);
		    videoPlayback.mProgressBar.setMax(max);
			VideoPlayback.mProgress = 0; // プログレスバーの現在値退避
		}
		videoPlayback.mObjId = videoPlayback.mTrackableDTO.objectId;
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	finishLoad<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツ読み込み処理完了後処理<br></p>
	 *
	 * @param result 
	 * Boolean コンテンツの読み込み結果<br>
	 * true=成功、false=失敗<br>
	 * 
	 */
	protected void finishLoad(Boolean result){
		// The reset button and mIsReadFlg are updated whatever the result.
		videoPlayback.mResetBtn.setVisibility(View.VISIBLE);
		videoPlayback.mIsReadFlg = false;
		Bitmap b = null;
		// imagePath stays null on the MaxView path or when the folder held no image, and no
		// texture is added then.
		if(imagePath != null)
			b = BitmapUtils.loadScaledBitmap(imagePath);  
			
		if(b != null){	
			// The bitmap is recycled right after the texture is created and the renderer is
			// flagged to update its texture.
			videoPlayback.mTextures.add(Texture.loadBitmapViewTextures(b));
			videoPlayback.mRenderer.setUpdateTexture();
			b.recycle();
		}
		
		if(result){
			videoPlayback.mProgressBar.setVisibility(View.INVISIBLE);
			videoPlayback.mObjId = "";
			//プログレスバーの非表示
			videoPlayback.mProBarLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * <p><b>Function Name：</b><br>
	 * 	applyProgress<br></p>
	 *		
	 * <p><b>Description：</b><br>
	 * 	コンテンツ読み込み時の進捗状態処理<br></p>
	 *
	 * @param values 
	 * Integer[] 現在の進捗状態<br>
	 * 
	 */
	protected void applyProgress(Integer... values) {
        super.onProgressUpdate(values);
        //プログレスバーのバー長設定
        videoPlayback.mProgressBar.setMax(VideoPlayback.mMax);
        //プログレスバーの進捗値設定
        videoPlayback.mProgressBar.setProgress(VideoPlayback.mProgress+values[0]);  	
        VideoPlayback.mProgress = videoPlayback.mProgressBar.getProgress();
        videoPlayback.mProgressBar.setVisibility(View.VISIBLE);
   }
	
	
    /**
    * <p><b>Function Name：</b><br>
    *	reportProgress<br></p>
    * 
    * <p><b>Description：</b><br>
    *	APP終了状態によってガード処理をいれる<br></p>
    * 
    * @param num
    * int num   ダウンロードした進捗状況
    * @return
    * boolean 進捗処理に成功かいなか<br>
    *
    */
	public boolean reportProgress(int num) {
		// Returns false once the app is finishing, and then nothing is published.
		boolean rev = false;

		if(!videoPlayback.isAppFinish){
			publishProgress(num);
			rev = true;
		}
		
		return rev;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Runs on the worker thread; the two overrides below run on the UI thread.
		return loadContent(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		applyProgress(values);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		finishLoad(result);
	}
}
