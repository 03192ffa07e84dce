/*
 * History rows are joined to these records by objectId. For a record, localContentFile names the
 * movie to play, or contentUrl when localContentFile is null.
 */
package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of SubActionTable: a content file that a sub-action can draw.
 */
public class ContentFile {
	public String objectId;
	public Date updatedAt;
	public String subActionId;
	public String contentName;
	public int contentType;
	public String contentUrl;
	public int contentOrder;
	public int contentWeight;
	public int animationType;
	public String localContentFile;
}
