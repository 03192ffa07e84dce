/*
 * Fits Fullscreen3DPlayback into the shared Model3DLoadTask steps. The constructor passes the
 * activity's lock, database helper, storage, downloader and trackable DAO up to the base task.
 * Each hook then reads through the activity or writes into its fields, and file reads and number
 * parsing use the activity's own helpers.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

/**
 * Fullscreen3DPlayback's model loader: downloads and unzips the marker's model, hands mesh and
 * texture path to the activity, then shows it in a TDSurfaceView.
 */
public class ZipTextureLoadTask extends Model3DLoadTask {
	final Fullscreen3DPlayback playback;

	ZipTextureLoadTask(Fullscreen3DPlayback activity) {
		super(activity, activity.lock, activity.databaseHelper, activity.fileAccess, activity.httpDownloader, activity.trackableDao);
		playback = activity;
	}

	@Override
	byte[] readData(String path) {
		return playback.make3DData(path);
	}

	@Override
	float toFloat(String word) {
		return playback.convertStringFromFloat(word);
	}

	@Override
	void setModel(int numVerts, float[] vertices, float[] normals, float[] texCoords) {
		// The mesh is stored twice: in plain fields, which the tests read, and through the set3D*
		// setters.
		playback.vertexCount = numVerts;
		playback.vertices = vertices;
		playback.normals = normals;
		playback.texCoords = texCoords;
		playback.set3DNumVerts(numVerts);
		playback.set3DVertices(vertices);
		playback.set3DNormals(normals);
		playback.set3DTexCoords(texCoords);
	}

	@Override
	void setTexture(String path) {
		// loadTexture reads it once the surface exists.
		playback.imagePath = path;
	}

	@Override
	void showModel() {
		// textureReady is already true when the TDSurfaceView is built.
		playback.textureReady = true;
		playback.surfaceView = new TDSurfaceView(playback);
		playback.setContentView(playback.surfaceView);
	}
}
