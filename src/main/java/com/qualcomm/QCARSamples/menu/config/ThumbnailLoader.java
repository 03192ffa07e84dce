/*
 * Background task that fetches a thumbnail and links it to a grid item. doInBackground hands its
 * string arguments to loadImage, which passes params[0] and a cache file to the downloader, then
 * writes the file path into the item whose mTrackableId equals params[3]. onPostExecute sends the
 * returned id to handleResult, which updates the grid's image.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.os.AsyncTask;

import com.qualcomm.QCARSamples.download.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class ThumbnailLoader extends AsyncTask
{
	final CollectionGridView gridView;

	ThumbnailLoader(CollectionGridView cgv) {
		gridView = cgv;
	}

	File cacheFile = null;

	/*
	 *通常、コンテンツを読み込む
	 */
	protected String loadImage(String... params) {
		// Work happens only when params[2] is null; otherwise the result is empty.
		if (params[2] == null) {
			HttpDownloader downloader = new HttpDownloader();

			if (params[0] == null || params[2] == null || "".equals(params[2])) {
				// The cache file is named params[0] followed by params[1] inside the preview
				// directory.
				cacheFile = new File(gridView.storageLocator.getDir(CollectionGridView.previewDirName), params[0]+params[1]);
			} else {
				cacheFile = new File(params[2]);
			}
			try {
				downloader.fetchFileWithProgress(params[0], cacheFile, 0, 0);
			} catch (IOException e) {
				// An empty result tells handleResult to skip the image update.
				return "";
			}

			if (gridView.items == null) {
				return "";
			} else {
				for (int i = 0; i < gridView.items.size(); i++) {
					Map<String, Object> thumbnail = (Map<String, Object>) gridView.items.get(i);
					if (thumbnail.get("mTrackableId").toString().equals(params[3])) {
						thumbnail.put("localImagePath", cacheFile.toString());
						// Returns the matched id so handleResult knows which item got the new
						// file.
						return params[3];
					}
				}
			}
		}
		return "";
	}

	protected void handleResult(String imageTrackerName)
	{
		// Empty means no download ran, it failed, there were no items, or no id matched.
		if (!imageTrackerName.equals(""))
		{
			gridView.setLocalImage(imageTrackerName, cacheFile);
		}
		super.onPostExecute(imageTrackerName);
	}

	@Override
	protected Object doInBackground(Object... args) {
		return loadImage((String[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}
}
