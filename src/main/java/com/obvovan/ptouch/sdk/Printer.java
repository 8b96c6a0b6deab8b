package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Environment;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.File;

/**
 * Front object of the package: takes the job settings into Parameter and prints one PDF page
 * through the Communication of Parameter.mPort, waiting until its thread has ended.
 */
public class Printer {
	/**
	 * Pixel file of the page being printed: written by AndrJFPDFEMB.makeImage (or
	 * PrintData.byteFileWrite) and read by PrintData.makeOneBitBitmap.
	 */
	public static String byteFilePath = Environment.getExternalStorageDirectory().toString()
			+ "/com.obvovan.ptouch.sdk/printImage.dat";

	private BluetoothAdapter mBluetoothAdapter;

	public PrinterInfo getPrinterInfo() {
		PrinterInfo printerInfo = new PrinterInfo();
		printerInfo.printerModel = Parameter.mPrinter;
		printerInfo.paperSize = Parameter.mPaperSize;
		printerInfo.customPaperWidth = Parameter.mCustomPaperWidth;
		printerInfo.customPaperLength = Parameter.mCustomPaperLength;
		printerInfo.orientation = Parameter.mOrientation;
		printerInfo.numberOfCopies = Parameter.mNumberOfCopies;
		return printerInfo;
	}

	public boolean setPrinterInfo(PrinterInfo printerInfo) {
		Parameter.mPrinter = printerInfo.printerModel;
		Parameter.mPaperSize = printerInfo.paperSize;
		Parameter.mCustomPaperWidth = printerInfo.customPaperWidth;
		Parameter.mCustomPaperLength = printerInfo.customPaperLength;
		Parameter.mOrientation = printerInfo.orientation;
		Parameter.mNumberOfCopies = printerInfo.numberOfCopies;
		return true;
	}

	public void setBluetooth(BluetoothAdapter adapter) {
		mBluetoothAdapter = adapter;
	}

	public int getPDFPages(String filePath) {
		return AndrJFPDFEMB.GetPageCount(filePath);
	}

	/**
	 * Prints page pageNum (from 1) of the PDF file.
	 */
	public PrinterStatus printPDF(String filePath, int pageNum) {
		new File(byteFilePath).getParentFile().mkdirs();

		Communication communication;
		switch (Parameter.mPort) {
		case NET:
			communication = new ComNet();
			break;
		case USB:
			communication = new ComUsb();
			break;
		default:
			ComBluetooth comBluetooth = new ComBluetooth();
			comBluetooth.setBluetooth(mBluetoothAdapter);
			communication = comBluetooth;
			break;
		}
		communication.mDataType = 4;
		communication.mFilePath = filePath;
		communication.mPDFPageNum = pageNum;
		communication.startCommunication();

		while (!communication.mIsThreadEnd) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}

		PrinterStatus status = new PrinterStatus();
		status.errorCode = communication.mError;
		return status;
	}
}
