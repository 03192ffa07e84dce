package com.qualcomm.QCARSamples.model;

import java.util.Date;

/**
 * Plain holder with public fields. Nothing here checks them, and publishedAt may be null.
 */
public class NoticeInfo {
	public String noticeId;
	public String title;
	public String body;
	public Date publishedAt;
	public int viewCount;
	public int priority;
	public int status;
}
