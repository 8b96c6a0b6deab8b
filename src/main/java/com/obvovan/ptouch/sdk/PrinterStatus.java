package com.obvovan.ptouch.sdk;

/**
 * Result of one job.
 */
public class PrinterStatus {
	public PrinterInfo.ErrorCode errorCode;
}
