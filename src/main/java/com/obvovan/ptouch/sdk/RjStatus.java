/*
 * Turns the stored status reply of RJ-series printers into a ProcessStatus and an ErrorCode. It
 * uses the same byte-18 dispatch as QlStatus, but accepts a plain reply without a media check and
 * adds a wait-for-peel state. It also reports a battery level from byte 6.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

public class RjStatus extends Status {
	/**
	 * Both overloads ignore their streams or connection and return byte 6 of the last reply given
	 * to setStatusData.
	 */
	@Override
	public int getBatteryLevel(InputStream in, OutputStream out) {
		return mStatus[6];
	}

	@Override
	public int getBatteryLevel(UsbDeviceConnection conn, UsbEndpoint ep_in, UsbEndpoint ep_out) {
		return mStatus[6];
	}

	/**
	 * Byte 8 is checked first, then byte 9. Each must equal one listed value exactly; anything
	 * else is a communication error.
	 */
	private ErrorCode checkError(){
		switch(mStatus[8]) {
		case 0x01:
			return ErrorCode.ERROR_NO_CASSETTE;
	    case 0x02:
	        return ErrorCode.ERROR_PAPER_EMPTY;
	    case 0x10:
	    	return ErrorCode.ERROR_BUSY;
	    case 0x20:
	    	return ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		
		switch(mStatus[9]){
		case (byte)0x80:
			return ErrorCode.ERROR_SYSTEM_ERROR;
		case 0x10:
			return ErrorCode.ERROR_COVER_OPEN;
		case 0x40:
			return ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
		case 0x04:
			return ErrorCode.ERROR_COMMUNICATION_ERROR;
		case 0x02:
			return ErrorCode.ERROR_BUSY;
		case 0x01:
			return ErrorCode.ERROR_WRONG_LABEL;
		}
		return ErrorCode.ERROR_COMMUNICATION_ERROR;
	}

	/**
	 * Same signature test as for QL replies. Bytes 3-4 must then match the code of the chosen RJ
	 * model, and unlisted models always fail.
	 */
	private ErrorCode checkPrinter(){
		ErrorCode errorcode = ErrorCode.ERROR_NONE;
		if ((mStatus[0] != (byte)0x80) || (mStatus[1] != 0x20) || (mStatus[2] != 0x42)) {
			return ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}
		switch(mModelName) {
		case RJ_3050:
    		if ((mStatus[3] != 0x37) || (mStatus[4] != 0x33)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		case RJ_3150:
    		if ((mStatus[3] != 0x37) || (mStatus[4] != 0x34)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		case RJ_4030:
    		if ((mStatus[3] != 0x37) || (mStatus[4] != 0x31)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		case RJ_4040:
    		if ((mStatus[3] != 0x37) || (mStatus[4] != 0x32)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		default:
    		errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		break;
		}
		return errorcode;
	}

	@Override
	public ProcessStatus checkStatus() {
		switch(mStatus[18]){
		case 0x00:
			mError = checkPrinter();
			if (mError != ErrorCode.ERROR_NONE) {
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			// Unlike QlStatus, a plain reply is accepted without comparing the loaded label to
			// Parameter.
			return ProcessStatus.PROCESS_REPLY_OK;
		case 0x01:
			return ProcessStatus.PROCESS_PRINT_COMPLETE;
		case 0x02:
			mError = checkError();
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		case 0x05:
			if(mStatus[22] == 0x03){
				mError = ErrorCode.ERROR_OVERHEAT;
				return ProcessStatus.PROCESS_COOLING_START;
			}
			else if(mStatus[22] == 0x04){
				mError = ErrorCode.ERROR_NONE;
				return ProcessStatus.PROCESS_COOLING_END;
			}
			else if(mStatus[22] == 0x05){
				mError = ErrorCode.ERROR_NONE;
				return ProcessStatus.PROCESS_WAIT_PEEL;
			}
		default:
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return ProcessStatus.PROCESS_ERROR_OCCURED;

		// For byte 19 of 0 or 1, mError is left as it was.
		case 0x06:
			if(mStatus[19] == 0x00)
				return ProcessStatus.PROCESS_REPLY_EDIT;
			else if(mStatus[19] == 0x01)
				return ProcessStatus.PROCESS_REPLY_NORMAL;
			else{ 
				//通常ありえない
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
		}
	}
}
