/*
 * Fits Zoom3DView into the Model3DLoadTask steps. File reads and number parsing use the view's
 * helpers, the mesh goes into its m-prefixed fields and set3D* setters, and the texture path waits
 * in textureFile.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.ViewGroup.LayoutParams;

import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;

import jp.ne.rakupuri.promoar.R;

/**
 * Zoom3DView's model loader: downloads and unzips the marker's model, hands mesh and texture path
 * to the view, then shows it in a TDSurfaceView with the menu over it. It opens the database
 * through its own helper, since Zoom3DView closes its handle after onCreate's lookup.
 */
public class Zoom3DModelLoadTask extends Model3DLoadTask {
	final Zoom3DView view;

	Zoom3DModelLoadTask(Zoom3DView activity) {
		// Only the database helper is created here; the lock, storage, HTTP connection and DAO are
		// the view's own instances.
		super(activity, activity.mDataLock, new DatabaseOpenHelper(activity), activity.mFileAccess, activity.mHttpConnection, activity.mTrackableDAO);
		view = activity;
	}

	@Override
	byte[] readData(String path) {
		return view.make3DData(path);
	}

	@Override
	float toFloat(String word) {
		return view.convertStringFromFloat(word);
	}

	@Override
	void setModel(int numVerts, float[] vertices, float[] normals, float[] texCoords) {
		view.mNumVerts = numVerts;
		view.mVertices = vertices;
		view.mNormals = normals;
		view.mTexCoords = texCoords;
		view.set3DNumVerts(numVerts);
		view.set3DVertices(vertices);
		view.set3DNormals(normals);
		view.set3DTexCoords(texCoords);
	}

	@Override
	void setTexture(String path) {
		// loadTexture reads it once the surface exists.
		view.textureFile = path;
	}

	@Override
	void showModel() {
		// setContentView replaces everything with the surface, then addContentView lays the menu
		// over it at full size. initButtons comes after both, once the views of menu_layout are
		// attached.
		view.mView = new TDSurfaceView(view);
		view.setContentView(view.mView);
		view.addContentView(view.getLayoutInflater().inflate(R.layout.menu_layout, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.initButtons();
	}
}
