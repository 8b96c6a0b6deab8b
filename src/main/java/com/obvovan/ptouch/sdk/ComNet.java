/*
 * Runs one print or template job against a network printer. startCommunication starts
 * CommunicationThread, which loads the addresses and routes by mDataType to transferStart,
 * updateBleutoothSettingStart or printStart. Job data goes out over the socket streams opened by
 * startConnection and setStream, while printer status comes back as MIB values read through
 * DeviceFinder and decoded by convertByteFromMIB into mStatusData32. readPrinterStatus starts a
 * ReadThread or ReadTmplThread poller, waits on it in one-second steps, and stops it through the
 * shared volatile mThreadClose flag. Errors build up in the inherited mError, and most steps set
 * ERROR_COMMUNICATION_ERROR only when no more specific code was already recorded.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

public class ComNet extends Communication {

	/**
	 * Upper-cased copy of the parameter MAC address, set by CommunicationThread; an empty string
	 * means no MAC was supplied.
	 */
	private String macAddr;
	/**
	 * Target address. When it is empty but a MAC is known, startConnection fills it through device
	 * discovery.
	 */
	private String ipAddr;
	private Socket mSocket = null;

	/**
	 * Written by the waiting thread and read by the poller threads; volatile so the poller's loop
	 * sees the stop request.
	 */
	private volatile boolean mThreadClose;

	/**
	 * All four flags are matched against the MIB text "1", and ReadThread tests them in a fixed
	 * order.
	 */
	private static final String PRINTER_READY = "1";
	private static final String PAPER_EMPTY = "1";
	private static final String COVER_OPEN = "1";
	private static final String DIFFERENT_PAPER = "1";

	@Override
	public void startCommunication() {
		mPrinterParam = new Parameter();
		// Cleared before the worker starts so the job reads as running until CommunicationThread
		// sets it true at the very end.
		mIsThreadEnd = false;
		new CommunicationThread().start();
	}

	/**
	 * Returns true at once while a multi-print session keeps the socket open; otherwise it clears
	 * the old socket and streams and opens a new connection.
	 */
	public boolean startConnection() {
		if (mIsConnected)
			return true;
		InetAddress addr;
		mSocket = null;
		mInStream = null;
		mOutStream = null;
		sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
		try {

			// Neither address is known, so there is nothing to connect to; the specific
			// ERROR_NO_ADDRESS is set rather than a generic error.
			if (ipAddr.equals("") && macAddr.equals("")) {
				mError = PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
				return false;
			}

			// Only the MAC is known: discovery must resolve an IP first, or the connect is
			// reported as a socket failure.
			if (ipAddr.equals("") && !macAddr.equals("")) {
				if (ipAddressSearchMac() == false) {
					mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
					return false;
				}
			}
			addr = InetAddress.getByName(ipAddr);
			// A connect failure throws IOException, which the catch below maps to
			// ERROR_CONNECT_SOCKET_FAILED.
			mSocket = new Socket(addr, 9100);
			return mSocket.isConnected();

		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in connect method.");
			String e_msg = e.getMessage();
			Log.e("Brother Print SDK",e_msg);
			return false;
		}
	}

	/**
	 * Must run after startConnection because it reads the socket's streams. Each stream failure
	 * has its own error code.
	 */
	public boolean setStream() {
		if (mIsConnected)
			return true;
		wait(500);
		try {
			mOutStream = mSocket.getOutputStream();
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
			return false;
		}
		try {
			mInStream = mSocket.getInputStream();
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
			return false;
		}

		sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		// mIsConnected is set only in multi-print mode, so later startConnection and setStream
		// calls reuse this socket and closeConnection leaves it open.
		if (mIsMultiPrint)
			mIsConnected = true;
		return true;
	}

	@Override
	protected boolean closeConnection() {
		if (mIsMultiPrint)
			return true;
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		try {

			if (mInStream != null)
				mInStream.close();
			if (mOutStream != null)
				mOutStream.close();
			if (mSocket != null)
				mSocket.close();
			mIsConnected = false;
		} catch (IOException e) {

			mError = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in close method.");

			return false;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		return true;
	}

	@Override
	public void cancel() {
		closeConnection();
	}

	@Override
	public boolean statusRequest() {
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		try {

			DeviceFinder dev = new DeviceFinder();
			mStatusData32 = convertByteFromMIB(dev.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.1.0"));

			if (mStatusData32.length == 0) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return false;
			}
			
		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);

		return true;
	}

	@Override
	public boolean readPrinterStatus(int printerWaitTimes) {

		// Template related data types read the status block, everything else polls the MIB flags
		if (mDataType == 2 || mDataType == 8)
			return readTmplStatus(printerWaitTimes);
		return readPrnStatus(printerWaitTimes);
	}

	/**
	 * Waits up to printerWaitTimes/1000 whole seconds for ReadThread to finish by itself. It
	 * returns true only in that case; the outcome the thread found is left in mError.
	 */
	private boolean readPrnStatus(int printerWaitTimes) {
		ReadThread readthread = new ReadThread();
		boolean rt = false;
		mThreadClose = false;
		readthread.start();

		// For 180000 the loop checks 180 times, once per second. For values under 1000 it never
		// runs, so the result is false.
		for (int i = 0; i < (printerWaitTimes / 1000); i++) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}

			if (!readthread.isAlive()) {
				rt = true;
				break;
			}

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}
		}
		// Asks the poller to stop and then waits for it to end, so two pollers never run at once
		// and no stale write to mError comes after this returns.
		mThreadClose = true;
		while (readthread.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}

		}
		return rt;
	}

	/**
	 * Same wait-and-stop protocol as readPrnStatus, but with ReadTmplThread, which reads the full
	 * status block instead of single flags.
	 */
	private boolean readTmplStatus(int printerWaitTimes) {
		ReadTmplThread readthread = new ReadTmplThread();
		boolean rt = false;
		mThreadClose = false;
		readthread.start();

		for (int i = 0; i < (printerWaitTimes / 1000); i++) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}

			if (!readthread.isAlive()) {
				rt = true;
				break;
			}

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}
		}
		mThreadClose = true;
		while (readthread.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}

		}
		return rt;
	}

	@Override
	public void waitForPaper() {

		boolean bRet = false;
		
		for (int i = 0; i <60; i++) {

			sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);
			bRet = readPrinterStatus(3000);

			if (bRet == true && mError == PrinterInfo.ErrorCode.ERROR_NONE)
				return;

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return;
			}
		}

		// When every attempt timed out without a specific error, the failure is reported as a
		// communication error.
		if (!bRet && mError == PrinterInfo.ErrorCode.ERROR_NONE)
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	}

	@Override
	public void sendDataToPrinter() {

		int printTimes = mPrinterParam.getNumberOfCopies();

		while (true) {

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}

			if (!dataTransfer()) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				break;
			}
			
			// Counted down before the status check, so a copy that runs out of paper is added back
			// below once paper returns.
			printTimes--;

			if (statusRequestCheck()) {
				if (!readPrinterStatus(180000)) {
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					break;
				}
				
				// Paper ran out and there is no cut option: wait for paper. On recovery the count
				// goes back up, so the interrupted copy is sent again.
				if(mError==PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY && isSupportedCutOption() == false)
				{
					waitForPaper();
					
					if(mError==PrinterInfo.ErrorCode.ERROR_NONE)
						printTimes++;
				}

				if (mError != PrinterInfo.ErrorCode.ERROR_NONE)
					break;

			}

			// With the cut option and data type 0 or 4, the loop stops after one transfer whatever
			// the copy count.
			if (isSupportedCutOption() && (mDataType == 0 || mDataType == 4)) {
				wait(1000);
				break;
			}

			if (printTimes <= 0) {
				break;
			}
		}

		// Data type 2 sends no completion or error message here.
		if (mDataType != 2) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
			} 
			else 
			{
				sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
			}
			
		}
		System.gc();
	}

	/**
	 * Single transfer for template data, with no copy loop and no completion message. The status
	 * read's result is ignored; its outcome stays in mError.
	 */
	public void sendTemplateDataToPrinter() {

		if (mIsCancel) {

			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return;
		}

		if (!dataTransfer()) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return;
		}

		if (statusRequestCheck()) {
			readPrinterStatus(180000);
		}
		System.gc();
	}

	@Override
	protected boolean transferSendCheck() {

		if (startConnection() == false) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		if (setStream() == false) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		if (checkAddress() == false) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		if (statusRequest()) {
				mpStatus.setStatusData(mStatusData32);
				mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
			// Any of these statuses lets the transfer go ahead; any other status falls through,
			// and the status object's error becomes mError.
			if (mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK 
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE 
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NONE)
		    {

				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				if (changeTransferMode() == false) {

					if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					return false;

				}
				return true;
			}

		}

		mError = mpStatus.getError();
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;

		return false;
	}

	@Override
	public boolean templateTransfer() {

		if (mIsCancel) {

			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}

		if (mIsGetStatus == false) {
			if (creatData()) {
				sendTemplateDataToPrinter();
			}
		}

		return (mError == PrinterInfo.ErrorCode.ERROR_NONE);
	}

	/**
	 * Polls status up to 10 times and returns true on the first ERROR_NONE. The first
	 * ERROR_NO_CASSETTE triggers sendNameBatchInfo once, guarded by the flag. Ten non-clean
	 * readings return false, with the last error left in mError.
	 */
	private boolean enablePrinting() {

		boolean isCassetteNofity = false;
		for (int i = 0; i < 10; i++) {

			if (!checkAddress())
				return false;

			if (!statusRequest()) {
				return false;
			} else {
				mpStatus.setStatusData(mStatusData32);
				mpStatus.checkStatus();
				mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
				mError = mpStatus.getError();

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					return true;

				if (isCassetteNofity == false && mError == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE) {
					sendNameBatchInfo();
					isCassetteNofity = true;
					mError = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean printStart() {

		if (startConnection() && setStream() == true) {

			if (statusRequestCheck() == true) {
				if (enablePrinting() == true) {
					if (mIsGetStatus== false) 
					{
						if (creatData() == true) 
						{
							sendDataToPrinter();
						}
					}
					closeConnection();
					return true;
					
				} 
				else 
				{
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					closeConnection();
					return false;
				}
			} 
			else 
			{
				if (mIsGetStatus == false) 
				{
					if (creatData() == true) 
					{
						sendDataToPrinter();
					}
				}
				closeConnection();
				return true;
			}
		} 
		else 
		{
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError  = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			closeConnection();
			return false;
		}

	}

	/**
	 * Returns true without a query when either address is empty. Otherwise it reads the device's
	 * MAC over MIB and compares it case-insensitively, setting ERROR_NOT_MATCH_ADDRESS on a
	 * mismatch.
	 */
	private boolean checkAddress() {
		
		boolean bRet = false;
		
		try 
		{
			if(ipAddr.equals("") || macAddr.equals(""))
			{
				bRet = true;
			}
			else
			{
				DeviceFinder dev = new DeviceFinder();
				String adr;
				adr = dev.getMibValue(ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
				if (adr.equalsIgnoreCase(macAddr))
					bRet = true;
				else
					mError = PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS;
			}			
		} catch (Exception e) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			Log.e("Brother Print SDK", "Exception is catched in checkIpAddress method.");
		}
		return bRet;
	}

	/**
	 * Uses the first device that discovery returns for the MAC. A found IP is stored both in
	 * ipAddr and in mPrinterParam; an empty IP or no devices means failure.
	 */
	private boolean ipAddressSearchMac() {
		DeviceFinder dev;
		String adr;

		dev = new DeviceFinder();
		Vector<DevSet> devices = dev.discoverDeviceMacAddress(macAddr);
		if (devices.size() > 0) {

			adr = devices.get(0).getIp();
			ipAddr = adr;
			if (ipAddr.equals("")) {
				return false;
			} else {
				mPrinterParam.setIpAddress(ipAddr);
				return true;
			}

		} else {

			return false;
		}
	}

	private String getTransferModeSupport() {

		DeviceFinder dev;

		dev = new DeviceFinder();
		return dev.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.6.0");
	}

	/**
	 * Only RJ_3050 and RJ_3150 need this; every other model passes. When the MIB value equals the
	 * constant "1", the CHANGE_TRANSFER_MODE command bytes are written to the output stream. An
	 * empty or null value is treated as failure.
	 */
	@Override
	protected boolean changeTransferMode() {

		if (Parameter.mPrinter != PrinterInfo.Model.RJ_3050 && Parameter.mPrinter != PrinterInfo.Model.RJ_3150)
			return true;

		try {
			String tmp = getTransferModeSupport();
			if (tmp == null || tmp.equals("")) {
				return false;
			}

			if (tmp.equals(DIFFERENT_PAPER)) {

				ArrayList<Byte> buf32 = new ArrayList<Byte>();
				for (byte value : Template.CHANGE_TRANSFER_MODE) {
					buf32.add(value);
				}
				PrintData data = new PrintData(buf32);
				if (data.flushBuffer(mOutStream, data.buffer.length) == false)
					return false;
			}

		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
			return false;
		}

		return true;

	}

	/**
	 * Creates a fresh Template for every call, then runs the branch for mDataType (2 send, 5 list,
	 * 8 remove) after transferSendCheck succeeds. If the file cannot be opened or fails the model
	 * check, nothing is sent and no error is set here.
	 */
	@Override
	protected boolean transferStart() {
		template = new Template();

		if (transferSendCheck() == true) {
			if (mDataType == 2) {
				if (mFilePath != null) {

					if (template.fileOpen(mFilePath) && template.blfModelCheck(mPrinterParam.getModel())) {
						sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);
						templateTransfer();
						sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
					}

				} else {
					mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
					closeConnection();
					return false;
				}
			} else if (mDataType == 5) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST);
				getTemplateInfoList();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_TEMPLATE_LIST);
			} else if (mDataType == 8) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
				removeTemplate();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_REMOVE_TEMPLATE_LIST);
			}
		}

		// The connection is always closed. A template-side error is applied only when no earlier
		// error was recorded.
		closeConnection();
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
			mError = template.getError();

		return (mError == PrinterInfo.ErrorCode.ERROR_NONE);
	}
	
	/**
	 * Public lookup that returns the IP of the first device discovered for the MAC, or an empty
	 * string when the input is null or empty or nothing is found.
	 */
	public String getIpAddressSearchMac(String macAddress)
	{
		String strIpAddr = "";
		if(macAddress == null || macAddress.equals("") || macAddress.equals("")) return strIpAddr;
		DeviceFinder dev = new DeviceFinder();
		Vector<DevSet> devices = dev.discoverDeviceMacAddress(macAddress);
		if (devices.size() > 0) {
			DevSet td = devices.get(0);
			strIpAddr = td.getIp();
		}
		return strIpAddr;
	}

	/**
	 * Reads the same header OID num times and keys each result by its registration value. Headers
	 * that fail checkTempalteHeaderInfo are skipped, and a repeated key replaces the earlier
	 * entry. Cancel, an empty read or a failed decode return null.
	 */
	private SparseArray<byte[]> getTemplateHeaderWithMIB(int num) {

		DeviceFinder dev = new DeviceFinder();
		SparseArray<byte[]> list = new SparseArray<byte[]>();
		String outPut = null;

		// One attempt per read, where the count lookup below uses three.
		dev.setSendingCount(1);
		for (int i = 0; i < num; i++) {
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}

			outPut =  dev.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.5.0");

			if (outPut == null || "".equals(outPut) || outPut.length() == 0) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return null;
			}

			byte[] bin = convertByteFromMIB(outPut);
			if (bin.length == 0) {
				return null;
			}

	        Integer key = TemplateHeader.REGISTRATION.getValue(bin);
	        if (checkTempalteHeaderInfo(bin)) {
	        	list.put(key, bin);
	        }
		}
		return list;
	}

	/**
	 * Returns the template count, or -1 with an error set when the read fails, cannot be decoded
	 * or exceeds 4095.
	 */
	private int getTemplateHeaderNumWithMIB() {
		DeviceFinder dev = new DeviceFinder();
		String cntData = "";
		byte cntByte[];
		int nTmplList = -1;
		dev.setSendingCount(3);
		
		cntData = dev.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.4.0");

		if (cntData == null || cntData.equals("")) {

			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return nTmplList;
		}

		// Colon-separated values are decoded as hex bytes; any other text is taken as its raw
		// UTF-8 bytes.
		if (cntData.indexOf(":") > -1) {
			cntByte = convertByteFromMIB(cntData);
		} else { 
			try {
				cntByte = cntData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return nTmplList;
			}
	   	}
		// Little-endian count
		nTmplList = 0;
		// Bytes are folded from last to first, so {0x05, 0x01} gives 0x01 first and then (0x01 <<
		// 8) + 0x05 = 261.
		for (int i = cntByte.length; i > 0; i--) {
			nTmplList = (nTmplList << 8) + (cntByte[i - 1] & 0xFF);
		}

		if (nTmplList > 4095) {
			nTmplList = -1;
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		return nTmplList;
	}

	@Override
	protected SparseArray<byte[]> getTemplateList() {

		SparseArray<byte[]> list = null;
		if (mIsCancel) {

			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;

		}

		if (changePTouchTemplateMode() == false) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return null;

		}
		if (templateInitCmd() == false) {
			return null;

		}

		if (checkStatusInPTouchTemplateMode() == false) {
			return null;
		}

		list = new SparseArray<byte[]>();

		// A failed attempt may leave mError set; a later successful attempt resets it to
		// ERROR_NONE.
		for (int i = 0; i < 3; i++) {
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}

	        int tmplNum = getTemplateHeaderNumWithMIB();
	        if (tmplNum > 0) {
	          mError = PrinterInfo.ErrorCode.ERROR_NONE;
	          
				list = getTemplateHeaderWithMIB(tmplNum);
				if (list != null) {
					mError = PrinterInfo.ErrorCode.ERROR_NONE;
					break;
				}
			}
		}
		if (list == null) {
			return null;
		}
		// When no read failed, an empty list is returned, not null, with ERROR_TEMPLATE_NOT_EXIST set.
		if (list.size() == 0 && mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
			return list;
		}
		else {
			if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
				list.clear();
				list = null;
			}
		}

		return list;
	}

	/**
	 * Drops the first two characters, removes colons and parses each pair of hex digits as one
	 * byte, so "xx0A:FF" becomes {0x0A, 0xFF}. A pair that is not hex yields an empty array, which
	 * callers treat as failure.
	 */
	private byte[] convertByteFromMIB(String byteR) {

		byteR = byteR.substring(2);
		byteR = byteR.replace(":", "");

		int startPos = 0;
		ByteArrayOutputStream buff;
		buff = new ByteArrayOutputStream();

		while (startPos < byteR.length()) {
			try {
				buff.write(Integer.parseInt(byteR.substring(startPos, startPos + 2), 16));
				startPos = startPos + 2;
			} catch (NumberFormatException e) {
				Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
				return new byte[0];
			}
		}
		return buff.toByteArray();

	}

	/**
	 * Reads the template-mode status into mStatusData32 and lets Template judge it. A bad header
	 * gives ERROR_BROTHER_PRINTER_NOT_FOUND, and a failed transfer status takes Template's own
	 * error.
	 */
	@Override
	protected boolean checkStatusInPTouchTemplateMode() {

		if (templateFileStatusCmd() == false) {
			return false;

		} else {
			template.setStatusData(mStatusData32);
			if (template.checkTransStatus() == true) {
				if (template.checkTemplateHeader() == false) {
					mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
					return false;
				}
			} else {
				mError = template.getError();
				return false;
			}
		}
		return true;
	}

	/**
	 * Same MIB read-and-decode pattern as statusRequest, but for the template-file status OID.
	 */
	@Override
	protected boolean templateFileStatusCmd() {

		try 
		{
			DeviceFinder dev = new DeviceFinder();
			mStatusData32 = convertByteFromMIB(dev.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.3.0"));
			if (mStatusData32.length == 0) {

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return false;
			}

		} catch (Exception e) {

			Log.e("Brother Print SDK", "Exception is caught in templateFileStatusCmd method. " + e.getMessage());
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		return true;
	}

	/**
	 * Job worker. It resets the battery level, error and status bytes, loads the addresses and
	 * dispatches on mDataType: 2, 5 and 8 go to transfer, 6 and 7 to the settings update, and
	 * anything else prints.
	 */
	public class CommunicationThread extends Thread {

		@Override
		public void run() {

			mBattery = -1;
			mError = PrinterInfo.ErrorCode.ERROR_NONE;
			Arrays.fill(mStatusData32, (byte) 0);
			mIsThreadEnd = false;
			// Kept so the caller's IP can be put back at the end, because MAC discovery writes the
			// found IP into mPrinterParam.
			String copyIP = mPrinterParam.getIpAddress();
			ipAddr = copyIP;
			
			macAddr = mPrinterParam.getMacAddress();
			// The upper-cased value is what discovery receives; checkAddress compares
			// case-insensitively anyway.
			macAddr = macAddr.toUpperCase();
			createPrinterModel(mPrinterParam.getModel());

			if (mDataType == 2 || mDataType == 5 || mDataType == 8) {

				transferStart();

			} else if (mDataType == 6 || mDataType == 7) {
				
				updateBleutoothSettingStart();
				
			} else{

				printStart();
			}

			mPrinterParam.setIpAddress(copyIP);
			// Set last, after the IP is restored, so anything waiting on the flag sees final
			// state.
			mIsThreadEnd = true;
		}

	}

	/**
	 * Polls four MIB flags every 100 ms until one is "1" or mThreadClose is set. The first match
	 * in the order ready, cover open, paper empty, wrong label decides mError.
	 */
	public class ReadThread extends Thread {

		@Override
		public void run() {

			DeviceFinder dev = new DeviceFinder();
			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);

			while (!mThreadClose) {

				if (PRINTER_READY.equals(dev.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0"))) {
					mError = PrinterInfo.ErrorCode.ERROR_NONE;
					break;
				}
				if (COVER_OPEN.equals(dev.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0"))) {
					mError = PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
					break;
				}
				if (PAPER_EMPTY.equals(dev.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0"))) {
					mError = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
					break;
				}
				if (DIFFERENT_PAPER.equals(dev.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0"))) {
					mError = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
					break;
				}

				// While no flag has matched, the peel-wait message is sent again on each pass in
				// peel mode.
				if(isSupportPeeler() && mPrinterParam.isPeelMode() && mError == PrinterInfo.ErrorCode.ERROR_NONE)
				{
					sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
				}
			}

			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
		}

	}

	/**
	 * Retries statusRequest every 100 ms until one succeeds, then decodes the status into mError
	 * once and exits.
	 */
	public class ReadTmplThread extends Thread {

		@Override
		public void run() {

			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);

			while (!mThreadClose) {

				if (statusRequest()) {
					mpStatus.setStatusData(mStatusData32);
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					mpStatus.checkStatus();
					mError = mpStatus.getError();

					// Cassette, label, cover and paper problems are not treated as failures in
					// this read, so mError is cleared for them.
					if (mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE
							|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL
							|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
							|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_COVER_OPEN
							|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY) {
						mError = PrinterInfo.ErrorCode.ERROR_NONE;
					}
					break;

				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");

					}
				}

			}

			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);

		}

	}

}
