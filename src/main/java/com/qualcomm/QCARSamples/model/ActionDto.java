/*
 * Carries one marker between the database and the screens, with every field public and no checks.
 */
package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of TrackableTable: a marker and the content it shows. Plain holder with public fields.
 */
public class ActionDto {
	public String objectId;
	public Date updatedAt;
	public Date startAt;
	public Date endAt;
	public boolean available;
	public String agentId;
	public String companyId;
	public String name;
	public String previewImageFile;
	public int contentType;
	public String contentFile;
	public String contentURL;
	public String supportURL;
	public String twitterWord;
	public boolean previewImageDownloaded;
	public String localPreviewImageFile;
	/**
	 * The tests expect this to be true after a model download, with localContentFile naming a
	 * directory that holds model.csv.
	 */
	public boolean contentDownloaded;
	public String localContentFile;
	public boolean collectionEnable;
	public int downloadType;
}
