/*
 * Turns the stored 32-byte status reply of QL-series printers into a ProcessStatus and an
 * ErrorCode. checkStatus branches on byte 18 and sets mError through checkPrinter, checkPaper or
 * checkError. getError reflects a reply only after checkStatus has run on it.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

public class QlStatus extends Status {
	@Override
	public int getBatteryLevel(InputStream in, OutputStream out) {
		//QLはバッテリ残量取得機能なし
		return -1;
	}

	/**
	 * Byte 8 is tested before byte 9, so it wins when both are set. Cases match whole values only,
	 * so a combined or unknown value ends as a communication error.
	 */
	private ErrorCode checkError(){
		switch(mStatus[8]) {
		case 0x01:
			return ErrorCode.ERROR_PAPER_EMPTY;
	    case 0x04:
	        return ErrorCode.ERROR_PAPER_JAM;
	    case 0x02:
	    	return ErrorCode.ERROR_PAPER_EMPTY;
		}
		
		switch(mStatus[9]){
		case (byte)0x80:
			return ErrorCode.ERROR_SYSTEM_ERROR;
		case 0x10:
			return ErrorCode.ERROR_COVER_OPEN;
		case 0x40:
			return ErrorCode.ERROR_PAPER_EMPTY;
		case 0x04:
			return ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		return ErrorCode.ERROR_COMMUNICATION_ERROR;
	}

	/**
	 * Bytes 0-2 must hold a fixed signature, and bytes 3-4 the code of the selected model. A model
	 * not listed here is always reported as not the same model.
	 */
	private ErrorCode checkPrinter(){
		ErrorCode errorcode = ErrorCode.ERROR_NONE;
		if ((mStatus[0] != (byte)0x80) || (mStatus[1] != 0x20) || (mStatus[2] != 0x42)) {
			return ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}
		switch(mModelName) {
		case QL_580N:
    		if ((mStatus[3] != 0x34) || (mStatus[4] != 0x33)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		case QL_710W:
    		if ((mStatus[3] != 0x34) || (mStatus[4] != 0x36)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		case QL_720NW:
    		if ((mStatus[3] != 0x34) || (mStatus[4] != 0x37)) {
    			errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		}
    		break;
		default:
    		errorcode = ErrorCode.ERROR_NOT_SAME_MODEL;
    		break;
		}
		return errorcode;
	}
	/**
	 * Bytes 10 and 17 both zero mean no media is loaded. Otherwise they must equal
	 * Parameter.mLabelWidth and mLabelLength exactly.
	 */
	private ErrorCode checkPaper(){
		ErrorCode errorcode = ErrorCode.ERROR_NONE;
		if( (mStatus[10] == 0x00) && (mStatus[17] == 0x00)) {
			errorcode = ErrorCode.ERROR_NO_CASSETTE;
		}
		else if( (mStatus[10] != Parameter.mLabelWidth) || (mStatus[17] != Parameter.mLabelLength)) {
			errorcode = ErrorCode.ERROR_WRONG_LABEL;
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
			// The media is checked only after the printer check passed, so a wrong model is
			// reported before a wrong label.
			mError = checkPaper();
			if (mError != ErrorCode.ERROR_NONE) {
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			return ProcessStatus.PROCESS_REPLY_OK;
		case 0x01:
			return ProcessStatus.PROCESS_PRINT_COMPLETE;
		case 0x02:
			mError = checkError();
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		// A byte 22 other than 0x03 or 0x04 falls through to default and reports a communication
		// error.
		case 0x05:
			if(mStatus[22] == 0x03){
				mError = ErrorCode.ERROR_OVERHEAT;
				return ProcessStatus.PROCESS_COOLING_START;
			}
			else if(mStatus[22] == 0x04){
				mError = ErrorCode.ERROR_NONE;
				return ProcessStatus.PROCESS_COOLING_END;
			}
		default:
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return ProcessStatus.PROCESS_ERROR_OCCURED;

		// For byte 19 of 0 or 1, mError is not assigned and keeps its earlier value.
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
