/*
 * Finds a supported printer among attached USB devices and moves command and print bytes to it
 * over one bulk OUT and one bulk IN endpoint. setUsbManager must run first because it fills the
 * static mUsbManager and mDevice. startCommunication then starts a CommunicationThread, which
 * builds the printer model, opens the device through setDevice and calls process(). The overridden
 * methods here (status, data transfer, template and Bluetooth steps) supply the USB side of the
 * shared Communication flow. Writes go out in 1000-byte bulk transfers and reads poll the IN
 * endpoint under a time budget; most failures set mError only while it is still ERROR_NONE, so the
 * first error recorded is kept.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.SparseArray;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.Status.ProcessStatus;

import java.util.Arrays;
import java.util.HashMap;

@TargetApi(12)
public class ComUsb extends Communication {
	
	/**
	 * A device with any other vendor ID is rejected by isBrotherPrinter, whatever its product ID.
	 */
	private final static int VENDORID_BROTHER = 1273;
	
	/**
	 * Each product ID constant below appears in the switch in isBrotherPrinter; a product ID
	 * missing from that switch is never selected by setUsbManager.
	 */
	private static final int PRODUCTID_PT_P750W = 8290;
	private static final int PRODUCTID_PT_E550W = 8288;

	private static final int PRODUCTID_RJ3050 = 8296;
	private static final int PRODUCTID_RJ3150 = 8297;

	private static final int PRODUCTID_MW145BT = 8251;
	private static final int PRODUCTID_PJ522 = 8242;
	private static final int PRODUCTID_TD4000 = 8249;
	private static final int PRODUCTID_TD4100N = 8250;

	private static final int PRODUCTID_MW260 = 8228;
	private static final int PRODUCTID_PJ520 = 8244;
	private static final int PRODUCTID_QL580N = 8233;
	private static final int PRODUCTID_RJ4030 = 8261;
	
	private static final int PRODUCTID_MW140BT = 8208;

	private static final int PRODUCTID_PJ560 = 8245;
	
	private static final int PRODUCTID_PJ562 = 8246;
	
	private static final int PRODUCTID_PJ563 = 8247;

	private static final int PRODUCTID_PJ622 = 8253;
	
	private static final int PRODUCTID_PJ622_FINISHER = 8254;
	
	private static final int PRODUCTID_PJ663 = 8256;
	
	private static final int PRODUCTID_PJ662 = 8255;
	
	private static final int PRODUCTID_PJ523 = 8243;
	
	private static final int PRODUCTID_RJ4040 = 8262;
	
	private static final int PRODUCTID_QL710W =8259;
	
	private static final int PRODUCTID_QL720NW =8260;
	
	private static final int PRODUCTID_TD2020 =8277;
	
	private static final int PRODUCTID_TD2120N = 8279;
	
	private static final int PRODUCTID_TD2130N = 8280;
	
	/**
	 * Millisecond budget that readData hands to readResponse in place of its own timeOut argument;
	 * transferSendCheck and updateBleutoothSettingStart also pass it to readPrinterStatus.
	 */
	final int READ_WAIT_TIME = 30000;	//30 seconds
	
	/**
	 * Doubled, this is the per-call IN bulkTransfer timeout of 1000 ms; readResponse subtracts
	 * this value from its budget per retry, and readPrinterStatus subtracts a fifth of it (100
	 * ms).
	 */
	final int INPUTEP_WAIT_TIME = 500;	//0.5 seconds
	
	/**
	 * Millisecond timeout for each OUT bulkTransfer call, whatever timeOut the caller passed to
	 * WriteToEndPiont.
	 */
	final int OUTPUTEP_WAIT_TIME = 2000;	//2 seconds
	
	/**
	 * Static, so every ComUsb instance shares the device picked by the most recent setUsbManager
	 * call.
	 */
	public static UsbManager mUsbManager;
	public static UsbDevice mDevice;
	
	/**
	 * Chosen by setDevice from interface 0; mEndPointIn can stay null when statusRequestCheck() is
	 * false.
	 */
	private UsbEndpoint mEndPointOut;
	private UsbEndpoint mEndPointIn;
	/**
	 * Stays open between jobs only in multi-print mode; closeConnection otherwise closes it and
	 * sets it to null.
	 */
	private UsbDeviceConnection mConnection;

	/**
	 * mDevice is cleared first, so a null manager or a failed scan leaves no device. When several
	 * supported printers are attached, the first one met in HashMap iteration order is kept, and
	 * that order is not defined.
	 */
	public boolean setUsbManager(UsbManager usbManager) {
		mDevice = null;

		mUsbManager = usbManager;
		if (mUsbManager == null)
			return false;

		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			if (isBrotherPrinter(device)) {
				mDevice = device;
				return true;
			}
		}
		return false;
	}
	
	public UsbDevice getUsbDevice() {
		return mDevice;
	}

	/**
	 * Returns at once; the job runs on a new thread, and mIsThreadEnd turns true when that
	 * thread's run() finishes. A fresh Parameter replaces the previous one on each call.
	 */
	@Override
	public void startCommunication() {
		
		mPrinterParam = new Parameter();
		mIsThreadEnd = false;
		
		CommunicationThread thread = new CommunicationThread();
		thread.start();
	}

	public class CommunicationThread extends Thread {
		@Override
		public void run() {
			// Battery, error and the status buffer are reset so values from an earlier run are not
			// reported by this one.
			mBattery = -1;
			mError = ErrorCode.ERROR_NONE;
			
			Arrays.fill(mStatusData32, (byte)0x00);
			
			mIsThreadEnd = false;
			
			// The model is created before connecting because later steps read mpModel, for example
			// for page sizes and print buffers.
			createPrinterModel(mPrinterParam.getModel());
			
			// When no device can be opened, process() is skipped and the run ends with
			// ERROR_BROTHER_PRINTER_NOT_FOUND.
			if (setDevice()) {	
				process();
			}
			else {
				mError = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			}
			
			mIsThreadEnd = true;
		}
	}	

	/**
	 * Cancelling only closes the connection, and in multi-print mode closeConnection leaves it
	 * open, so cancel then does nothing to the USB link.
	 */
	@Override
	public void cancel() {
		closeConnection();
	}
	
	@Override
	protected boolean closeConnection() {
		
		// In multi-print mode the connection is kept for the next job, and setDevice returns early
		// while mIsConnected stays true.
		if (mIsMultiPrint) {
			return true;
		}
		
		if (mConnection != null) {
			mConnection.close();
			mIsConnected = false;
			mConnection = null;
		}
		
		return true;
	}
	
	/**
	 * Accepts a device only when both the vendor ID and a listed product ID match; a null device
	 * is rejected.
	 */
	private boolean isBrotherPrinter(UsbDevice usbDevice) {
		
		if (usbDevice == null) {
			return false;
		}
		
		if (usbDevice.getVendorId() != VENDORID_BROTHER) {
			return false;
		}

		switch (usbDevice.getProductId()) {
		case PRODUCTID_MW145BT:
		case PRODUCTID_PJ522:
		case PRODUCTID_PJ523:
		case PRODUCTID_TD4000:
		case PRODUCTID_TD4100N:
		case PRODUCTID_PT_P750W:
		case PRODUCTID_PT_E550W:
		case PRODUCTID_RJ3050:
		case PRODUCTID_RJ3150:
		case PRODUCTID_MW260:
		case PRODUCTID_PJ520:
		case PRODUCTID_QL580N:
		case PRODUCTID_RJ4030:
		case PRODUCTID_MW140BT:
		case PRODUCTID_PJ560:	
		case PRODUCTID_PJ562:	
		case PRODUCTID_PJ563:	
		case PRODUCTID_PJ622:	
		case PRODUCTID_PJ622_FINISHER:
		case PRODUCTID_PJ662:	
		case PRODUCTID_PJ663:
		case PRODUCTID_RJ4040:		
		case PRODUCTID_QL710W:		
		case PRODUCTID_QL720NW:
		case PRODUCTID_TD2020:
		case PRODUCTID_TD2120N:
		case PRODUCTID_TD2130N:
			return true;
		default:
			return false;
		}
	}
	
	private boolean setDevice() {
		
		// Reuses the connection kept open by an earlier multi-print job and does not send the
		// connect messages again.
		if (mIsConnected) {
			return true;
		}
		
		sendMessage(Msg.MESSAGE_START_CONNECT);
		
		mConnection = null;
		// Endpoints are cleared so that ones left from an earlier device cannot survive a failed
		// scan.
		mEndPointOut = mEndPointIn = null;
		
		if ((mDevice == null) || (mUsbManager == null)) {
			return false;
		}
		
		if (mDevice.getInterfaceCount() == 0) {
			return false;
		}
		
		// Only interface 0 is examined. If it holds several bulk endpoints in one direction, the
		// last one found is kept.
		UsbInterface usbInterface = mDevice.getInterface(0);
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endPoint = usbInterface.getEndpoint(i);
			
			if (endPoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				continue;
			}
			
			if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				mEndPointOut = endPoint;
			}
			else {
				mEndPointIn = endPoint;
			}
		}
		
		if ((mEndPointOut == null) || (mEndPointIn == null)){
			
			// Without an IN endpoint, go on only when no status check is needed
			if (statusRequestCheck() || (mEndPointOut == null) ) { 

				return false;
			}
		}
		
		// Passing true to claimInterface lets Android detach a kernel driver that holds the
		// interface.
		mConnection = mUsbManager.openDevice(mDevice);
		if ((mConnection != null) && mConnection.claimInterface(usbInterface, true)) {
			sendMessage(Msg.MESSAGE_END_CONNECTED);
			// mIsConnected is set only in multi-print mode, so the early return above applies only
			// then; single jobs reopen the device each time.
			if (mIsMultiPrint) {
				mIsConnected = true;
			}
			return true;
		}
		else {
			// When claiming fails, the opened handle is closed so no connection is left behind.
			if (mConnection != null) {
				mConnection.close();
				mConnection = null;
			}
			return false;
		}
	}
	
	/**
	 * Sends length bytes from the start of sendBuffer, through one reused 1000-byte buffer; length
	 * must not exceed sendBuffer.length. timeOut counts loop passes, not milliseconds, and is
	 * raised to at least sendBuffer.length/1000+1. For a 2500-byte buffer, two passes send 1000
	 * bytes each, and the last 500 bytes go out in one final transfer that must return exactly
	 * 500.
	 */
	private boolean WriteToEndPiont(byte[] sendBuffer, int length, int timeOut) {
		
		byte[] data = new byte[1000];
		int offset = 0;
		
		if (timeOut < (sendBuffer.length / 1000) + 1) {
			timeOut = (sendBuffer.length / 1000) + 1;
		}

		while (length > 1000) {
			System.arraycopy(sendBuffer, offset, data, 0, data.length);
			int ret = mConnection.bulkTransfer(mEndPointOut, data, 1000, OUTPUTEP_WAIT_TIME);
			// A failed or zero transfer leaves length and offset as they were, so the same chunk
			// is resent on the next pass; each pass uses up one unit of timeOut.
			if (ret > 0) {
				length -= ret;
				offset += ret;
			}
			if (timeOut <= 0) {
				if (mError == ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			timeOut--;
		}

		System.arraycopy(sendBuffer, offset, data, 0, length);
		int ret = mConnection.bulkTransfer(mEndPointOut, data, length, OUTPUTEP_WAIT_TIME);
		// A short final write counts as a failure, with no retry.
		if (ret != length) {
			if (mError == ErrorCode.ERROR_NONE) {					
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Page-aware form of the write. When the model has pageSizeByte, the length argument is
	 * replaced by that page's size, and the start offset is the sum of the earlier pages. With
	 * sizes {3000, 2000, 4000} and startPage 2, bytes 5000 to 8999 are sent. Without pageSizeByte
	 * it sends from offset 0, like the three-argument form.
	 */
	private boolean WriteToEndPiont(byte[] sendBuffer, int length, int timeOut, int startPage) {
		
		int offset = 0;
		
		if (mpModel.pageSizeByte != null) {
			// A startPage past the end of the table returns false and leaves mError unchanged.
			if (mpModel.pageSizeByte.length <= startPage) return false;
			length = mpModel.pageSizeByte[startPage];
			for (int i = 0; i < startPage; i++) {
				offset += mpModel.pageSizeByte[i];
			}
		}
		
		
		byte[] data = new byte[1000];
		if (timeOut < (sendBuffer.length / 1000) + 1) {
			timeOut = (sendBuffer.length / 1000) + 1;
		}
		while (length > 1000) {
			System.arraycopy(sendBuffer, offset, data, 0, data.length);
			int ret = mConnection.bulkTransfer(mEndPointOut, data, 1000, OUTPUTEP_WAIT_TIME);
			if (ret > 0) {
				length -= ret;
				offset += ret;
			}
			if (timeOut <= 0) {
				if (mError == ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			timeOut--;
		}

		System.arraycopy(sendBuffer, offset, data, 0, length);
		int ret = mConnection.bulkTransfer(mEndPointOut, data, length, OUTPUTEP_WAIT_TIME);
		if (ret != length) {
			if (mError == ErrorCode.ERROR_NONE) {					
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		return true;
	}
	
	
	/**
	 * Sends name batch info only for QL-710W, QL-720NW and QL-580N with a 60 by 87 label; for any
	 * other case it returns true without sending. mDataType is 9 while the bytes are built and is
	 * restored on both paths. createNameBatchInfo is called twice, once for the bytes and once for
	 * the length, so both calls must give buffers of the same size.
	 */
	@Override
	public boolean sendNameBatchInfo() {
		
		int beforeDataType = mDataType;

		if ((mPrinterParam.getModel() == Model.QL_710W || mPrinterParam.getModel() == Model.QL_720NW || mPrinterParam.getModel() == Model.QL_580N ) && (Parameter.mLabelWidth==60 && Parameter.mLabelLength ==87)){
			mDataType = 9;
			if(!WriteToEndPiont(createNameBatchInfo(), createNameBatchInfo().length, 5000)) {
				mDataType = beforeDataType;
				return false;
			}
		}

		mDataType = beforeDataType;

		return true;
	}
	
	/**
	 * Only writes the fixed request bytes; the reply has to be collected afterwards with
	 * readPrinterStatus.
	 */
	@Override
	public boolean statusRequest() {
		
		byte[] statusRequest = { 0x1b, 0x69, 0x61, 0x01, 0x1b, 0x69, 0x53 };

		sendMessage(Msg.MESSAGE_START_SEND_STATUS_REQUEST);

		if (!WriteToEndPiont(statusRequest, statusRequest.length, 5000)) {
			return false;
		}

		sendMessage(Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		
		return true;
	}

	/**
	 * On success mError is reset to ERROR_NONE, which also clears an error set by an earlier step.
	 * Success means readResponse reported at least readBytesNum bytes.
	 */
	@Override
	public boolean readData(int readBytesNum, byte[] data, int timeOut) {
		
		if ((data == null) || (data.length < readBytesNum)) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		int retReadByte = readResponse(READ_WAIT_TIME, readBytesNum, data);
		if (retReadByte >= readBytesNum) {				
			mError = ErrorCode.ERROR_NONE;
		}
		else {
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Each poll asks for the whole data buffer and writes from index 0, and only a single transfer
	 * that returns exactly readBytesNum counts as an early success. With readBytesNum 2 and a
	 * 64-byte buffer, a 64-byte reply ends the loop, sets the communication error if none is set
	 * and returns 64. readData then sees 64 ≥ 2 and resets the error. With a budget of 30000,
	 * about 60 failed polls pass before the last count, which may be negative, is returned.
	 */
	private int readResponse(int timeOut, int readBytesNum, byte[] data) {
		
		// A non-positive count or a buffer that is too small is treated as an internal error, not
		// a communication error.
		if ((readBytesNum <= 0) || (data == null) || (data.length < readBytesNum)) {
			mError = ErrorCode.ERROR_INTERNAL_ERROR;;
			return -1;	
		}		
		
		int readByteNum = 0;
		while(readByteNum < readBytesNum) {
			readByteNum = mConnection.bulkTransfer(mEndPointIn, data, data.length, INPUTEP_WAIT_TIME * 2);
			if (readByteNum == readBytesNum){
				return readByteNum;
			}
			if (timeOut <= 0) {
				if (mError == ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return readByteNum;
			}
			wait(INPUTEP_WAIT_TIME);									
			timeOut -= INPUTEP_WAIT_TIME;	
		}

		if (mError == ErrorCode.ERROR_NONE) {					
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		return readByteNum;	


	}

	/**
	 * Fills mStatusData32 directly and needs one transfer that returns the full buffer length.
	 * timeOut is in milliseconds and drops by 100 per retry, so getStatus's 60000 allows about 600
	 * polls.
	 */
	@Override
	public boolean readPrinterStatus(int timeOut) {
	
		int recByteNum = 0;

		sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);

		while(recByteNum < mStatusData32.length) {
			recByteNum = mConnection.bulkTransfer(mEndPointIn, mStatusData32, mStatusData32.length, INPUTEP_WAIT_TIME * 2);
			if (recByteNum == mStatusData32.length) {
				break;
			}
			if (timeOut <= 0) {
				if (mError == ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			wait(INPUTEP_WAIT_TIME / 5);									
			timeOut -= INPUTEP_WAIT_TIME / 5;	
		}

		if (recByteNum != mStatusData32.length) {
			if (mError == ErrorCode.ERROR_NONE) {					
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;				
		}

		sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);

		return true;
	}
	
	
	/**
	 * The source of the bytes is chosen by mDataType. Types 0 and 4 send the model's print buffer,
	 * sliced by page. Type 1 builds print data from mFilePath and slices it by page. Type 3 and
	 * types 5 to 9 send mByteCommand whole, with no page slicing. Types 5 to 9 send no progress
	 * messages. Any other type, such as 2, returns false without sending and without setting
	 * mError.
	 */
	@Override
	public boolean dataTransfer(int startPage) {			
		
		PrintData printData = null;
		boolean ret = false;
	
		if (mDataType == 0) {	
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000, startPage);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if (mDataType == 1) {	
			sendMessage(Msg.MESSAGE_START_CREATE_DATA);
			printData = new PrintData();
			printData.createPrnData(mFilePath);
			sendMessage(Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000, startPage);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if (mDataType == 3) {
			printData = new PrintData(mByteCommand);
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);	
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if ((mDataType == 6) ||
				(mDataType == 7) ||
				(mDataType == 8) ||
				(mDataType == 5) ||
				(mDataType == 9)) {
			printData = new PrintData(mByteCommand);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);				
		}
		else if (mDataType == 4)
		{
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000, startPage);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}

		
		return ret;
	}
	
	
	/**
	 * Same choice by mDataType as the page-aware overload, but every source is sent from its first
	 * byte; for types 0 and 4 the length is mpModel.getWriteSize().
	 */
	@Override
	public boolean dataTransfer() {			
		
		PrintData printData = null;
		boolean ret = false;
	
		if (mDataType == 0) {	
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if (mDataType == 1) {	
			sendMessage(Msg.MESSAGE_START_CREATE_DATA);
			printData = new PrintData();
			printData.createPrnData(mFilePath);
			sendMessage(Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if (mDataType == 3) {
			printData = new PrintData(mByteCommand);
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);	
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}
		else if ((mDataType == 6) ||
				(mDataType == 7) || 
				(mDataType == 8) ||
				(mDataType == 5) ||
				(mDataType == 9)) {
			printData = new PrintData(mByteCommand);
			ret = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);				
		}
		else if (mDataType == 4)
		{
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			ret = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
		}

		
		return ret;
	}
	
	
	/**
	 * Succeeds only when a status read works and leaves ERROR_NONE. On ERROR_NO_CASSETTE the name
	 * batch info is sent, whatever its result, and the status is read again; that second reading
	 * decides the outcome.
	 */
	private boolean enablePrinting() {
		
		if (getStatus()) {
			if (mError == ErrorCode.ERROR_NO_CASSETTE) {
				sendNameBatchInfo();
				
				if (!getStatus()) {
					return false;
				}
				
				if (mError == ErrorCode.ERROR_NONE) {
					return true;
				}
				else {
					return false;
				}
			}			
			else if (mError == ErrorCode.ERROR_NONE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returning true means the request and the reply worked, not that the printer is ready; mError
	 * is overwritten with the printer's error, and callers must check it.
	 */
	private boolean getStatus() {
		
		if (!statusRequest()) {
			return false;
		}
		
		// The 60000 ms budget here is twice READ_WAIT_TIME.
		if (!readPrinterStatus(60000)) {
			return false;
		}

		mpStatus.setStatusData(mStatusData32);
		mpStatus.checkStatus();
		// The order matters: the status data must be set before checkStatus, and getError reports
		// what that check found.
		mError = mpStatus.getError();
		
		return true;
	}
	
	/**
	 * Two paths are chosen by statusRequestCheck(). With status checks, printing starts only after
	 * enablePrinting passes, and the method returns true even if sending the data fails later, so
	 * callers read mError. Without them, which is also how setDevice works when there is no IN
	 * endpoint, data is sent blind, and mError after the send decides the result.
	 */
	@Override
	protected boolean printStart() {

		if (statusRequestCheck()) {
			if (!enablePrinting()) {				
				closeConnection();
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			
			// mIsGetStatus marks a status-only run: neither the paper wait nor the data send
			// happens, but the battery level is still read.
			if (!mIsGetStatus){
				waitForPaper();
			}
			
			// getBatteryLevel is given the open connection and both endpoints, so it must run
			// before closeConnection.
			mBattery = mpStatus.getBatteryLevel(mConnection,mEndPointIn,mEndPointOut);	
			
			if (!mIsGetStatus && creatData()) {
				sendDataToPrinter();
			}
			closeConnection();
		}
		else {
			
			if (!mIsGetStatus && creatData()) {
				sendDataToPrinter();
			}
			
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				// On success the connection is held open for 10000 more before it is closed.
				wait(10000);
			}
			else {
				closeConnection();
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {					
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			
			closeConnection();
		}

		return true;
	}
	
	
	/**
	 * Reads the status and lets the transfer go on when the reply is OK or the error is a media
	 * one: wrong label, no cassette, wrong cassette direction or paper empty. Those are cleared to
	 * ERROR_NONE. The firmware must then be supported and changeTransferMode must succeed. When
	 * statusRequestCheck() is false, no status is read and mError is taken from whatever mpStatus
	 * already holds.
	 */
	@Override
	protected boolean transferSendCheck() {

		if (statusRequestCheck() && statusRequest() && readPrinterStatus(READ_WAIT_TIME)) {
			
			mpStatus.setStatusData(mStatusData32);
			mBattery = mpStatus.getBatteryLevel(mConnection,mEndPointIn,mEndPointOut);	

			if ((mpStatus.checkStatus() == ProcessStatus.PROCESS_REPLY_OK) || 
				(mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL) || 
				(mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE) || 
				(mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT) ||
				(mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY) ||
				(mpStatus.getError() == ErrorCode.ERROR_NONE)) {
						
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				
				// For an unsupported firmware, a template-specific error is set for mDataType 2,
				// or for 5 and 8. Other types return false with mError still ERROR_NONE, unless
				// isSupportedFirmVer set an error itself.
				if (!isSupportedFirmVer()) {
					if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
						return false;
					}
					//template mode
					if (mDataType == 2) {
						mError = ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
					}
					else if ((mDataType == 5) || (mDataType == 8)) {
						mError = ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
					}
					return false;
				}
				
				if (!changeTransferMode()) {
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					return false;
				}
				
				return true;
			}
		}
		
		// The fall-through error comes from the status; when none is present, it is reported as a
		// communication error.
		mError = mpStatus.getError();
		if (mError == ErrorCode.ERROR_NONE) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		
		return false;
	}
	
	/**
	 * Uses the same status gate as transferSendCheck. Only a printer that passes isMW260TypeA is
	 * handled: mDataType 6 writes the Bluetooth settings, 7 reads them into btPre, and other types
	 * give ERROR_INVALID_PARAMETER. The connection is always closed before the result is worked
	 * out. True is returned only when an update or read ran and mError is still ERROR_NONE.
	 */
	@Override
	protected boolean updateBleutoothSettingStart() {
		
		boolean btStatus = false;
		mError = PrinterInfo.ErrorCode.ERROR_NONE;
		
		if (statusRequest() && readPrinterStatus(READ_WAIT_TIME)) {
		
			mpStatus.setStatusData(mStatusData32);
			mBattery = mpStatus.getBatteryLevel(mConnection,mEndPointIn,mEndPointOut);	

			if ((mpStatus.checkStatus() == ProcessStatus.PROCESS_REPLY_OK) || 
				(mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL) || 
				(mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE) || 
				(mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT) ||
				(mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY) ||
				(mpStatus.getError() == ErrorCode.ERROR_NONE)) {
						
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				

				// mError is always ERROR_NONE here, so any model failing isMW260TypeA gets
				// ERROR_PRINTER_SETTING_NOT_SUPPORTED.
				if (isMW260TypeA()) {
					Bluetooth_21 bluetoothStatus = new Bluetooth_21();
					
					if (mDataType == 6){
						sendMessage(Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
						updatePrinterBluetoothSetting(bluetoothStatus);
						sendMessage(Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
						btStatus = true;
					} else if (mDataType == 7){
						sendMessage(Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
						btPre = getBluetoothSettingFromPrinter(bluetoothStatus, null);
						sendMessage(Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);
						btStatus = true;
					} else {
						mError = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
					}

				} else if (mError == ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
				}
				

			} 
			else {
				mError = mpStatus.getError();
			}
		}
		
		closeConnection();
		
		// When nothing ran and no error was recorded, for example because the status request
		// failed silently, the result is a communication error.
		if (!btStatus && (mError == ErrorCode.ERROR_NONE)) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		else if (mError != ErrorCode.ERROR_NONE) {
			return false;
		}

		
		return btStatus;
	}
	
	/**
	 * Applies only when Parameter.mPrinter is RJ-3050 or RJ-3150. The check command is sent, and
	 * the one-byte reply is read with readResponse. Only a reply of 0x01 causes the change command
	 * to be sent, and its write result is returned. Any other model, or any other reply byte,
	 * returns true.
	 */
	@Override
	protected boolean changeTransferMode() {
		
		if ((Parameter.mPrinter == Model.RJ_3050) || (Parameter.mPrinter == Model.RJ_3150)) {
			
			if (WriteToEndPiont(Template.CHECK_TRANSFER_MODE, Template.CHECK_TRANSFER_MODE.length, 5000)) {

				byte[] mode = new byte[1];
				if (readResponse(10000, mode.length, mode) != mode.length) {
					return false;
				}
			
				if (mode[0] == 0x01){
					return WriteToEndPiont(Template.CHANGE_TRANSFER_MODE, Template.CHANGE_TRANSFER_MODE.length, 5000);
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected boolean templateInitCmd() {
		
		if (!WriteToEndPiont(Template.INIT_COMMAND, Template.INIT_COMMAND.length, 5000)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean templateFileStatusCmd() {
		
		if (!WriteToEndPiont(Template.FILE_STATUS_COMMAND, Template.FILE_STATUS_COMMAND.length, 5000)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * sendTemplateHeader sends this first; the header bytes must follow it.
	 */
	private boolean templateDownloadCmd() {
		
		if (!WriteToEndPiont(Template.DOWNLOAD_COMMAND, Template.DOWNLOAD_COMMAND.length, 5000)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The version command is sent only when bytes 3 and 4 of the last status reply hold these two
	 * values, so mStatusData32 must already be filled by an earlier readPrinterStatus.
	 */
	@Override
	protected boolean firmVersionCmd() {
		
		if ((mStatusData32[3] != 0x32) || (mStatusData32[4] != 0x34)) {
			return false;
		}
		
		if (!WriteToEndPiont(Template.FIRM_VERSION_COMMAND, Template.FIRM_VERSION_COMMAND.length, 5000)) {
			return false;
		}

		return true;
	}
	
	@Override
	protected boolean sendTemplateHeader() {
		
		if (!templateDownloadCmd()) {
			return false;
		}
		
		byte[] header = template.getTemplateHeader();
		if (!WriteToEndPiont(header, header.length, 5000)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sends the template body in chunks of at most 200 bytes, each preceded by its size as encoded
	 * by template.intToByteArray. templateSendSize keeps the total already sent across calls, and
	 * sweepBlockCount caps it. With a size of 500 from byteArrayToInt, sweepBlockCount 450 and
	 * templateSendSize 0, the chunks are 200, 200 and 50, and templateSendSize ends at 450.
	 */
	@Override
	protected boolean sendTemplate(int sweepBlockCount) {
		byte[] buf = template.getTemplateData();	
		int curPos = 0;
		
		int sendByte = template.byteArrayToInt();
		// When templateSendSize already equals or exceeds sweepBlockCount, sendByte becomes zero
		// or negative and nothing is sent.
		if (sendByte > (sweepBlockCount - templateSendSize)) {
			sendByte = sweepBlockCount - templateSendSize;
		}
				
		while (sendByte > 0) { 
			
			int size = sendByte;
			if (sendByte > 200) {
				size = 200;				
			}
			
			byte[] sendSize = template.intToByteArray(size);
			
			if (!WriteToEndPiont(sendSize, sendSize.length, 5000)) {
				return false;
			}
			
			byte[] sendData = new byte[size];
			System.arraycopy(buf, curPos, sendData, 0, sendData.length);
			
			if (!WriteToEndPiont(sendData, sendData.length, 5000)) {
				return false;
			}
			

			sendByte -= size;
			curPos += size;
			templateSendSize += size;
		}
		
		System.gc();
	
		
		return true;
	}

	@Override
	protected boolean changePTouchTemplateMode() {
		
		if (!WriteToEndPiont(Template.P_TOUCH_TEMPLATE_MODE, Template.P_TOUCH_TEMPLATE_MODE.length, 5000)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Steps run in a fixed order: template mode, init, status check, then the list command, and
	 * each step must succeed for the next to run. The reply starts with a two-byte count, followed
	 * by a 64-byte entry per template, read one IN packet at a time into mByteCommand.
	 * Cancellation is checked before the first command and between reading stages, and leads to
	 * ERROR_CANCEL with a null result.
	 */
	@Override
	public SparseArray<byte[]> getTemplateList() {

		if (mIsCancel){
			mError = ErrorCode.ERROR_CANCEL;
			return null;
		}

		// changePTouchTemplateMode
		if (!changePTouchTemplateMode()) {
			if (mError == ErrorCode.ERROR_NONE) {					
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}
		
		// Init command
		if (!templateInitCmd())  return null;

		if (!checkStatusInPTouchTemplateMode()) {
			return null;
		}
		
		// Send Template List Command
		mByteCommand = addByteCommand(template.getTemplateListCommand());
		if (!writeData()){
			return null;
		}
		
		//Get template part. list
		
		int maxPacketSize = mEndPointIn.getMaxPacketSize();

		byte[] data = new byte[maxPacketSize];
		SparseArray<byte[]> templateList = new SparseArray<>();

		// The first packet holds the two count bytes and, when the packet is large enough, the
		// first entries too.
		if (!readData(2, data, 30000)) {
			return null;
		}

		// The count is little-endian: bytes 0x0A, 0x00 give 10.
		int templateNumber = (data[0] & 0xff) + (int) (data[1] & 0xff) * 256;

		// An empty list is returned, not null, together with ERROR_TEMPLATE_NOT_EXIST.
		if (templateNumber == 0) {
			mError = ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
			return templateList;
		}
		else if (templateNumber < 0) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return null;
		}
		
		// mByteCommand is reused as the receive buffer, and from here its index 0 is the first
		// count byte.
		mByteCommand.clear();
		mByteCommand.addAll(addByteCommand(data));
		
		// Each entry takes 64 bytes after the two count bytes. With 10 templates and 64-byte
		// packets, 642 bytes need 11 packets; the first was already read above, so the loop reads
		// 10 more.
		int packetNumber = (64 * templateNumber + 2) / maxPacketSize;
		if ((64 * templateNumber + 2) % maxPacketSize != 0){
			packetNumber++;
		}
		
		if (mIsCancel){
			mError = ErrorCode.ERROR_CANCEL;
			return null;
		}
		
		//read remaining packets
		for ( int ii = 1 ; ii < packetNumber ; ii++) {
			// Each later packet must fill the whole maxPacketSize buffer, or readData fails and
			// the list is dropped.
			wait(INPUTEP_WAIT_TIME);
			data = new byte[maxPacketSize];
			if (!readData(maxPacketSize, data, 30000)) {
				return null;
			}  
			
			mByteCommand.addAll(addByteCommand(data));
		}
		
		if (mIsCancel){
			mError = ErrorCode.ERROR_CANCEL;
			return null;
		}
		
		// Entry n is taken from bytes 2+64n to 65+64n. When fewer bytes arrived, the rest of
		// tempData stays zero.
		for (int templateCount = 0; templateCount < templateNumber; templateCount++) {
			byte[] tempData = new byte[64];
			int maxLength = mByteCommand.size();

			for (int ii = 0; ii < 64; ii++){
				if (maxLength <= 2 + (64 * templateCount) + ii) {
					break;
				}
				tempData[ii] = mByteCommand.get(2 + (64 * templateCount) + ii);
			}
			
			// Entries are keyed by their registration value, and SparseArray.put replaces an
			// earlier entry with the same key. An entry that fails checkTempalteHeaderInfo is
			// skipped unless that check set mError, in which case the whole list is dropped.
			if (checkTempalteHeaderInfo(tempData)){
				templateList.put(TemplateHeader.REGISTRATION.getValue(tempData), tempData);				
			}
			else if (mError != ErrorCode.ERROR_NONE) {
				return null;
			}
		}
		

		return templateList;
	}	
}
