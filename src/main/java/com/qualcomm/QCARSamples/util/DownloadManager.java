/*
 * Process-wide coordinator of content downloads. A single instance, made by the first getInstance
 * call with a context, owns the storage paths, the database helper, the DAOs, the HTTP downloader
 * and a lock that its DownloadTask objects share for database work. Tasks sit in a static list
 * whose indexes are passed to each task, and the listeners live in static fields that the tasks
 * read.
 */
package com.qualcomm.QCARSamples.util;

import android.content.Context;

import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.CollectionDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.download.HttpDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager {
	private static DownloadManager instance = null;	
	public static List tasks = null;
	public static Context context = null;	
	//attributes and values
	public static String databaseDir = "databases";
	public static String previewDir = "preview";
	public static String contentDir = "content";
    public static CollectionDao collectionDao = null;	
	//data Members
	static DownloadListener listener = null;
	static DownloadListener progressListener = null;
	StorageDirs pathResolver;
	ReentrantLock lock = null;
	DatabaseOpenHelper dbHelper = null;
	TrackableDao trackableDao = null;
	SubActionDao subActionDao = null;
	HttpDownloader fileDownloader = null;
	boolean cancelled = false;
	private DownloadManager(Context ctx){
		pathResolver = new StorageDirs(ctx);
		lock = new ReentrantLock();
		dbHelper = new DatabaseOpenHelper(ctx);
		trackableDao = new TrackableDao();
		fileDownloader = new HttpDownloader();
		collectionDao = new CollectionDao();
		subActionDao = new SubActionDao();
		DownloadManager.context = ctx;
		tasks = new ArrayList();
	}
	public static DownloadManager getInstance(Context ctx){
		// A null context never creates the instance; it only returns the current one, which may be
		// null.
		if(ctx != null) if(instance == null) instance = new DownloadManager(ctx);
		return instance;
	}
	/**
	 * Cancels every task without interrupting it, stops the downloader, then discards the task
	 * list and the instance, so the next getInstance builds a new manager. Running tasks see the
	 * cancelled flag once their fetch returns.
	 */
	public void cancelAll(){
		cancelled = true;
		int count = 0;
		if(tasks != null){
			while(count < tasks.size()){
				((DownloadTask)tasks.get(count)).cancel(false);
				count++;
			}
		}
		if(fileDownloader != null){
			fileDownloader.cancel();
			fileDownloader = null;
		}
		if(tasks != null){
			tasks.clear();
			tasks = null;	
		}
		instance = null;
		progressListener = null;
		listener = null;
	}
	public void setProgressListener(DownloadListener aListener) {
		progressListener = aListener;
	}
	public void startDownload(String name, String file){
		DownloadTask task = new DownloadTask(this);
		// The task is added before it runs, so its index already names its slot in the list.
		int pos = tasks.size();
		tasks.add(pos, task);
		task.execute(new String[]{name, file, String.valueOf(pos)});
	}
	public boolean isDownloading(String name){
		if(tasks != null){
			for(int i=0; i<tasks.size(); i++){
				if(((DownloadTask)tasks.get(i)).key.equals(name)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Empties the list only after every task has reset its key to empty. While any task is still
	 * active the entries stay, so the indexes handed out by startDownload remain valid.
	 */
	public void clearFinished(){
		if(tasks != null){
			for(int i=0; i<tasks.size(); i++){
				if(!((DownloadTask)tasks.get(i)).key.equals("")) return;
			}
			tasks.clear();
		}
	}
	public void setListener(DownloadListener aListener){
		listener = aListener;
	}
	/**
	 * Flags and cancels every task with this key, not only the first one.
	 */
	public void cancelDownload(String task){
		if(tasks != null){
			for(int i=0; i<tasks.size(); i++){
				if(((DownloadTask)tasks.get(i)).key.equals(task)){
					((DownloadTask)tasks.get(i)).cancelled = true;
					((DownloadTask)tasks.get(i)).cancel(false);
				}
			}
		}
	}
}
