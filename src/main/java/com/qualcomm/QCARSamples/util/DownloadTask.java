/*
 * Background job that fetches the content file for one named trackable and records where it was
 * stored. download runs off the UI thread: it reads the trackable under the manager's lock, uses
 * the sub action record instead for random-video content, chooses the target file, fetches it
 * unless it is already present and writes the new local path back to the database. Progress and
 * completion reach the manager's two static listeners on the UI thread. On finishing or
 * cancellation the key is cleared and the manager is asked to prune its list.
 */
package com.qualcomm.QCARSamples.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.ContentFile;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends AsyncTask {
	final DownloadManager manager;
	public int total = 0; 
	public int progress = 0;
	public String key = "";
	int position = 0;
	/**
	 * Set by DownloadManager.cancelDownload; it is checked only after the fetch returns.
	 */
	boolean cancelled = false;
	public DownloadTask(DownloadManager aDownloadManager){
		this.manager = aDownloadManager;
	}
	protected Boolean download(String... strings) {
		// strings: name, file name suffix, task index
		File file;
		boolean existed;
		int type;
		String source;
		key = strings[0];
		position = Integer.parseInt(strings[2]);
		ContentFile record = null;
		// Database access is serialized through the lock shared by all of the manager's tasks,
		// while the fetch itself runs outside it.
		manager.lock.lock();
		SQLiteDatabase db = this.manager.dbHelper.getDatabase(manager.context.getApplicationContext(), manager.pathResolver.getDir(DownloadManager.databaseDir));
		ActionDto trackable = this.manager.trackableDao.getByName(db, strings[0]);
		// type 4: the content belongs to the current sub action
		if(trackable.contentType == VideoPlayback.RANDOM_VIDEO) {
			record = VideoPlayback.getSubActionDTO();
		}
		manager.lock.unlock();
		if(trackable.contentType == VideoPlayback.RANDOM_VIDEO) {
			existed = record.localContentFile != null && !record.localContentFile.equals("");
			type = record.contentType;
			source = record.contentUrl;
			// A stored local path is reused as both target and source and marks the content as
			// present, so nothing is fetched.
			if(record.localContentFile != null && !record.localContentFile.equals("")){
				file = new File(record.localContentFile);
				source = record.localContentFile;
				existed = true;
			} else {
				file = new File(manager.pathResolver.getDir(manager.contentDir), record.contentName + strings[1]);
			}
		} else {
		  existed = trackable.contentDownloaded;
		  type = trackable.contentType;
		  source = trackable.contentURL;
		  if(trackable.localContentFile != null && !"".equals(trackable.localContentFile)){
			  file = new File(trackable.localContentFile);
		  } else {
			  // New files go to the content directory as the name plus the caller's suffix, so
			  // name key1 with suffix .mp4 gives key1.mp4.
			  file = new File(manager.pathResolver.getDir(manager.contentDir), strings[0] + strings[1]);
		  }
	    }
		if(!existed){
			try {
				this.manager.fileDownloader.fetchFileWithProgress(source, file, type, position);
			}catch (IOException e) {
				// A failed or cancelled fetch removes the partial file, so a later attempt begins
				// with no leftover data.
				new File(file.toString()).delete();
				e.printStackTrace();
				return false;
			}
			if(this.manager.cancelled){
				new File(file.toString()).delete();
				return false;
			}
			if(cancelled) {
				new File(file.toString()).delete();
				return false;
			}
			if(trackable.contentType == VideoPlayback.RANDOM_VIDEO){
				record.localContentFile = file.toString();
				this.manager.lock.lock();
				this.manager.subActionDao.update(db, record);
				this.manager.lock.unlock();
			} else {
			  trackable.localContentFile = file.toString();
			  trackable.contentDownloaded = true;
			  this.manager.lock.lock();
			  this.manager.trackableDao.updateContentStatus(db, trackable);
			  this.manager.lock.unlock();
			}
		}
		return true;
	}
	public void setTotal(int total) {
		this.total = total;
		this.progress = 0;
	}
	protected void notifyFinished(Boolean result) {
		if(DownloadManager.listener != null) DownloadManager.listener.onFinished(result, key);
		if(DownloadManager.progressListener != null) DownloadManager.progressListener.onFinished(result, key);
		key = "";
		this.manager.clearFinished();
	}
	protected void notifyProgress(Integer... values) {
		super.onProgressUpdate(values);
		// progress adds up the deltas passed to reportProgress, and setTotal resets it to zero.
		this.progress += values[0];
		if(DownloadManager.listener != null) DownloadManager.listener.onProgress(progress, total, key);
		if(DownloadManager.progressListener != null) DownloadManager.progressListener.onProgress(progress, total, key);
	}
	public boolean reportProgress(int download) {
		this.publishProgress(new Integer[]{download});
		return true;
	}
	protected Object doInBackground(Object... arg0) {
		return this.download((String[])arg0);
	}
	/**
	 * Only progressListener is told that a cancelled task finished, with the result false.
	 */
	protected void onCancelled() {
		super.onCancelled();
		if(DownloadManager.progressListener != null) DownloadManager.progressListener.onFinished(false, key);
		key = "";
		this.manager.clearFinished();
	}
	protected void onPostExecute(Object arg) { notifyFinished((Boolean)arg);}
	protected void onPreExecute() {
		super.onPreExecute();
		if(DownloadManager.listener != null) DownloadManager.listener.onStarted(key);
		if(DownloadManager.progressListener != null) DownloadManager.progressListener.onStarted(key);
	}
	protected void onProgressUpdate(Object... values) { 
		notifyProgress((Integer[])values);	
	}
}
