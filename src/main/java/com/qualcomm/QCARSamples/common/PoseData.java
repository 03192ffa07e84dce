package com.qualcomm.QCARSamples.common;

/**
 * Setters store the given arrays themselves, not copies. Getters return those same arrays, so
 * changes made by a caller show up here.
 */
public class PoseData {
	private float[] modelView;
	private float[] projection;
	private float[] transform;
	private String datasetPath;
	private String contentPath;
	private int index;
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDatasetPath(String datasetPath) {
		this.datasetPath = datasetPath;
	}

	public void setModelView(float[] modelView) {
		this.modelView = modelView;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public void setProjection(float[] projection) {
		this.projection = projection;
	}

	public float[] getModelView() {
		return modelView;
	}

	public void setTransform(float[] transform) {
		this.transform = transform;
	}

	public float[] getProjection() {
		return projection;
	}

	public float[] getTransform() {
		return transform;
	}

	public String getDatasetPath() {
		return datasetPath;
	}

	public String getContentPath() {
		return contentPath;
	}

}
