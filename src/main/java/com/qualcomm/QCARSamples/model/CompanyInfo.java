package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * Plain holder with public fields. Nothing here validates them, and updatedAt may be null.
 */
public class CompanyInfo {
	public String companyName;
	public int companyType;
	public String websiteUrl;
	public String logoUrl;
	public Date updatedAt;
}
