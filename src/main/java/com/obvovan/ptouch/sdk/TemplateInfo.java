package com.obvovan.ptouch.sdk;

import java.util.Date;

/**
 * One template stored in the printer, as read from its file header.
 */
public class TemplateInfo {
	public int key;
	public int fileSize;
	public int checksum;
	public Date modifiedDate;
	public String fileName;
}
