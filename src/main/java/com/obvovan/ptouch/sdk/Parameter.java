package com.obvovan.ptouch.sdk;

/**
 * Settings of the current job. Every Communication makes a new Parameter per job, so the settings
 * are static and the instances only give access to them. Printer.setPrinterInfo fills them.
 */
public class Parameter {
	static PrinterInfo.Model mPrinter = PrinterInfo.Model.PJ_520;
	static PrinterInfo.Port mPort = PrinterInfo.Port.BLUETOOTH;
	static PrinterInfo.PaperSize mPaperSize = PrinterInfo.PaperSize.LEGAL;
	static PrinterInfo.Orientation mOrientation = PrinterInfo.Orientation.PORTRAIT;
	static PrinterInfo.PrintMode mPrintMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
	static PrinterInfo.Halftone mHalftone = PrinterInfo.Halftone.PATTERNDITHER;
	static PrinterInfo.Align mAlign = PrinterInfo.Align.LEFT;
	static PrinterInfo.VAlign mVAlign = PrinterInfo.VAlign.TOP;
	static PrinterInfo.Align mPaperPosition = PrinterInfo.Align.LEFT;
	static PrinterInfo.Margin mMargin = new PrinterInfo.Margin();
	// The PJ feed mode command value is 1 unless the mode says otherwise
	// (PrinterPocketJet.getFeedModeCmdValue), and 1 is the fixed page mode.
	static PrinterInfo.PjFeedMode mPjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

	static int mNumberOfCopies = 1;
	static int mCustomPaperWidth;
	static int mCustomPaperLength;
	static int mCustomFeed;
	static int mLabelWidth;
	static int mLabelLength;
	static byte mLabelType;
	static int mImageAreaWidth;
	static int mImageAreaLength;
	static int mPinOffsetLeft;
	static int mHeadPinNum;
	// Index into the PJ density table (-5 to 5); 5 is the default the table falls back to.
	static int mPjDensity = 5;
	static int mRjDensity;
	// Chunk size of PrintData.SendThread; 1000 bytes is the chunk ComUsb sends to the printer.
	static int mWriteSizeMax = 1000;

	static boolean mIsAutoCut;
	static boolean mIsEndCut;
	static boolean mIsHalfCut;
	static boolean mIsSpecialTape;
	static boolean mMirrorPrint;
	static boolean mRotate180;
	static boolean mPeelMode;
	static boolean mPjCarbon;
	static boolean mMode9;

	private static String mMacAddress = "";
	private static String mMacAddressBySDK = "";
	private static String mIpAddress = "";

	public PrinterInfo.Model getModel() {
		return mPrinter;
	}

	public PrinterInfo.Halftone getHalftone() {
		return mHalftone;
	}

	public int getNumberOfCopies() {
		return mNumberOfCopies;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	/**
	 * The address of the paired device that ComBluetooth last tried, kept across jobs.
	 */
	public String getMacAddressBySDK() {
		return mMacAddressBySDK;
	}

	public void setMacAddressBySDK(String macAddress) {
		mMacAddressBySDK = macAddress;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}

	public boolean isPeelMode() {
		return mPeelMode;
	}

	public void setPaperSize(PrinterInfo.PaperSize paperSize) {
		mPaperSize = paperSize;
	}

	public void setMode9(boolean mode9) {
		mMode9 = mode9;
	}
}
