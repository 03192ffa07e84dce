package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * Plain holder with public fields and no checks. Dimensions and counts are unchecked, and
 * updatedAt may be null.
 */
public class ContentInfo {
	public String objectId;
	public String path;
	public int revision;
	public int frameCount;
	public int targetCount;
	public int widthPx;
	public int heightPx;
	public double scale;
	public double offset;
	public String title;
	public String description;
	public String link;
	public Date updatedAt;
}
