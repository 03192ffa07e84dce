/*
 * Performs the lookup, download, unzip and parse in the background and hands each piece to the
 * subclass through abstract hooks, so the same steps serve different 3D activities. Database reads
 * and writes happen under the supplied lock, while file work runs outside it. Success needs both a
 * .csv mesh and at least one other file in the content folder; an IOException or OutOfMemoryError
 * ends in the same failure path.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.download.HttpDownloader;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.util.BitmapUtils;
import com.qualcomm.QCARSamples.util.toast.ToastView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

/**
 * Loads a marker's 3D model for a full-screen 3D activity, as ContentLoadTask does for the main
 * screen: the content (".zip") is downloaded unless stored, unzipped into CONTENT_DIR/name, the
 * .csv read as the mesh (vertex count, vertices, normals, texture coordinates, one line each) and
 * the other file taken as the texture. The subclass hands them to its activity's native side and
 * shows the model. On failure the activity returns ERROR 1 (VideoPlayback's TDVIEW result) and
 * finishes.
 * params[0] = marker name, params[1] = content extension.
 */
abstract class Model3DLoadTask extends AsyncTask<String, Void, Boolean> {
	final Activity activity;
	final ReentrantLock lock;
	final DatabaseOpenHelper dbHelper;
	final StorageDirs dirs;
	final HttpDownloader downloader;
	final TrackableDao dao;

	Model3DLoadTask(Activity activity, ReentrantLock lock, DatabaseOpenHelper dbHelper, StorageDirs dirs, HttpDownloader downloader, TrackableDao dao) {
		this.activity = activity;
		this.lock = lock;
		this.dbHelper = dbHelper;
		this.dirs = dirs;
		this.downloader = downloader;
		this.dao = dao;
	}

	/** The file's bytes, read by the native side (make3DData). */
	abstract byte[] readData(String path);
	/** One number of the mesh, parsed by the native side (convertStringFromFloat). */
	abstract float toFloat(String word);
	/** normals and texCoords are null when their line has fewer than two values. */
	abstract void setModel(int numVerts, float[] vertices, float[] normals, float[] texCoords);
	abstract void setTexture(String path);
	/** Runs on the UI thread once the model is loaded. */
	abstract void showModel();

	@Override
	protected Boolean doInBackground(String... params) {
		lock.lock();
		SQLiteDatabase db = dbHelper.getDatabase(activity.getApplicationContext(), dirs.getDir(VideoPlayback.DB_DIR));
		ActionDto action = dao.getByName(db, params[0]);
		lock.unlock();
		try {
			File localFile;
			if(action.localContentFile == null || "".equals(action.localContentFile)){
				localFile = new File(dirs.getDir(VideoPlayback.CONTENT_DIR), params[0] + params[1]);
			}else{
				localFile = new File(action.localContentFile);
			}
			// Once saved as downloaded, later runs skip the fetch; the existence check catches a
			// download that wrote nothing without throwing.
			if(!action.contentDownloaded){
				downloader.fetchFileByType(action.contentURL, localFile, action.contentType);
				if(!localFile.exists()){
					return false;
				}
				action.localContentFile = localFile.toString();
				action.contentDownloaded = true;
				lock.lock();
				dao.updateContentStatus(db, action);
				lock.unlock();
			}
			// Unzipping replaces the archive with a folder named after the marker, so "abc" gives
			// CONTENT_DIR/abc, and the stored path moves to that folder, so the next run finds a
			// folder and skips this step.
			if(localFile.getName().endsWith(".zip")){
				File unZip = new File(dirs.getDir(VideoPlayback.CONTENT_DIR), params[0]);
				BitmapUtils.unzip(localFile.getPath(), unZip.getPath());
				localFile.delete();
				localFile = unZip;
				action.localContentFile = unZip.getPath();
				lock.lock();
				dao.updateContentStatus(db, action);
				lock.unlock();
			}
			// listFiles gives null when the path is not a directory or cannot be listed, which
			// fails the load.
			File[] files = localFile.listFiles();
			if(files == null){
				return false;
			}
			boolean meshRead = false;
			boolean textureRead = false;
			// Each file that does not end in .csv is passed to setTexture, in the order the folder
			// lists them.
			for(File file : files){
				if(file.getName().endsWith(".csv")){
					String txt = new String(readData(file.getPath()), "UTF-8");
					// Splits on CRLF when the text has any, otherwise on LF, so "4\r\n1,2" and
					// "4\n1,2" give the same lines.
					String[] values = txt.indexOf("\r\n") != -1 ? txt.split("\r\n") : txt.split("\n");
					setModel(Integer.parseInt(values[0]), toFloats(values[1], 0), toFloats(values[2], 2), toFloats(values[3], 2));
					meshRead = true;
				}else{
					setTexture(file.getPath());
					textureRead = true;
				}
			}
			return meshRead && textureRead;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	/** A line of comma-separated numbers, or null when it has fewer than min values. */
	private float[] toFloats(String line, int min) {
		// Limit 0 drops trailing empty strings, so "1,2," gives two values, while "5" with min 2
		// returns null.
		String[] words = line.split(",", 0);
		if(words.length < min){
			return null;
		}
		float[] result = new float[words.length];
		for(int i = 0; i < words.length; i++){
			result[i] = toFloat(words[i]);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result){
			showModel();
		}else{
			ToastView.showToastForDuration(activity, activity.getResources().getString(R.string.ERROR_CONTENT_MESSAGE), 2000);
			Intent data = new Intent();
			// RESULT_OK is still used, so the caller learns of the failure only from the ERROR
			// extra.
			data.putExtra("ERROR", 1);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
}
