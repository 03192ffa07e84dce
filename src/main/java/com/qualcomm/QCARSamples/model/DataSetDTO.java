/*
 * Each of the two files has its own remote name, local path and downloaded flag, so one can be
 * stored without the other.
 */
package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * One row of DataSetTable: a tracker data set (.dat and .xml) and where it is stored locally.
 */
public class DataSetDTO {
	public String objectId;
	public Date updatedAt;
	public String dataSetDatFile;
	public String dataSetXmlFile;
	public String version;
	public String name;
	public String localDataSetDatFile;
	public String localDataSetXmlFile;
	public boolean datDownloaded;
	public boolean xmlDownloaded;
}
