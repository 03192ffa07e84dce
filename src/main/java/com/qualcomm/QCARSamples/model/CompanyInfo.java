package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of HistoryTable. Plain holder with public fields. Nothing here validates them, and
 * updatedAt may be null.
 */
public class CompanyInfo {
	public String trackableId;
	public int id;
	public String subActionId;
	public String objectId;
	public Date updatedAt;
}
