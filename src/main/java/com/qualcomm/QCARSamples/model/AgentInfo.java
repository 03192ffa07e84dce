package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * Plain holder with public fields. Nothing here validates them, and createdAt may be null.
 */
public class AgentInfo {
	public int agentType;
	public String agentName;
	public boolean active;
	public Date createdAt;
}
