/*
 * Mutable holder for one mesh: vertex, normal and texture-coordinate arrays, a vertex count, an
 * image path and a content name. Setters keep the given arrays by reference and getters return
 * those same arrays, so callers share them. numVerts is set on its own and is not checked against
 * any array length.
 */
package com.qualcomm.QCARSamples.common;

public class PoseData {
	private float[] vertices;
	private float[] normals;
	private float[] texCoords;
	private String imagePath;
	private String contentName;
	private int numVerts;
	public int getNumVerts() {
		return numVerts;
	}

	public void setNumVerts(int numVerts) {
		this.numVerts = numVerts;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public void setNormals(float[] normals) {
		this.normals = normals;
	}

	public float[] getVertices() {
		return vertices;
	}

	public void setTexCoords(float[] texCoords) {
		this.texCoords = texCoords;
	}

	public float[] getNormals() {
		return normals;
	}

	public float[] getTexCoords() {
		return texCoords;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getContentName() {
		return contentName;
	}

}
