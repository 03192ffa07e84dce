package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of CollectionTable. Plain holder with public fields. Nothing here validates them, and
 * updatedAt may be null.
 */
public class AgentInfo {
	public int customIndex;
	public String trackableId;
	public boolean tweeted;
	public Date updatedAt;
}
