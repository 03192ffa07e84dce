package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of SubActionRelationalTable. Plain holder with public fields. Nothing here checks them,
 * and updatedAt may be null.
 */
public class NoticeInfo {
	public String objectId;
	public String trackableId;
	public String subActionId;
	public Date updatedAt;
	public int holdInterval;
	public int sequential;
	public int historyMaxNum;
}
