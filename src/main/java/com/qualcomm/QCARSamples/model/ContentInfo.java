package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of LogTable: an analytics event. Plain holder with public fields and no checks, and
 * applicationActiveAt may be null.
 */
public class ContentInfo {
	public String objectId;
	public String apkVersion;
	public int eventType;
	public int occupation;
	public int prefecture;
	public int age;
	public int sex;
	public double locationLatitude;
	public double locationLongitude;
	public String model;
	public String trackableId;
	public String osVersion;
	public Date applicationActiveAt;
}
