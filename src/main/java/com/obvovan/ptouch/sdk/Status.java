/*
 * Base for model-specific status parsers. setStatusData stores a raw reply, the subclass
 * checkStatus reads it and sets mError, and getError returns that result.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Status {
	public enum ProcessStatus{
		PROCESS_REPLY_OK,
		PROCESS_PRINT_COMPLETE,
		PROCESS_ERROR_OCCURED,
		PROCESS_COOLING_START,
		PROCESS_COOLING_END,
		PROCESS_REPLY_EDIT,
		PROCESS_REPLY_NORMAL,
		PROCESS_WAIT_PEEL
		}
	/**
	 * Fixed 32-byte buffer. setStatusData copies exactly 32 bytes, so a shorter array makes
	 * System.arraycopy throw IndexOutOfBoundsException.
	 */
	protected byte[] mStatus = new byte[32];
	protected ErrorCode mError = ErrorCode.ERROR_NONE;
	protected Model mModelName; 
	
	public abstract ProcessStatus checkStatus();
	public abstract int getBatteryLevel(InputStream in, OutputStream out);
	/**
	 * Default for the USB overload: returns -1, meaning no level is available.
	 */
	public int getBatteryLevel(UsbDeviceConnection conn, UsbEndpoint ep_in, UsbEndpoint ep_out) {
		return -1;
	}

	public ErrorCode getError(){
		return mError;
	}
	
	public void setModel(Model model){
		mModelName = model;
	}
	public void setStatusData(byte[] data){
		System.arraycopy(data, 0, mStatus, 0, 32);
	}
	public boolean canSendUsbData() {
		return true;
	}
}
