package com.obvovan.ptouch.sdk;

/**
 * Paper sizes in dots. The custom size is static, so a size set through one instance is what a
 * later instance returns for CUSTOM.
 */
class Paper {
	// The largest page the application lays out (els.android.asent.Helper.PDF.maxPDFWidth and
	// maxPDFLength); the package itself holds no paper table.
	private static final int LEGAL_WIDTH = 1500;
	private static final int LEGAL_HEIGHT = 4000;

	private static int mCustomWidth;
	private static int mCustomHeight;

	int getWidth(PrinterInfo.PaperSize paperSize) {
		if (paperSize == PrinterInfo.PaperSize.CUSTOM) {
			return mCustomWidth;
		}
		return LEGAL_WIDTH;
	}

	int getHeight(PrinterInfo.PaperSize paperSize) {
		if (paperSize == PrinterInfo.PaperSize.CUSTOM) {
			return mCustomHeight;
		}
		return LEGAL_HEIGHT;
	}

	void setWidth(int width) {
		mCustomWidth = width;
	}

	void setHeight(int height) {
		mCustomHeight = height;
	}

	/**
	 * Width the image may take, paper position included: the widest paper.
	 */
	int getImageArea() {
		return LEGAL_WIDTH;
	}

	/**
	 * No size beyond LEGAL and CUSTOM is named, so no paper is an additional one.
	 */
	boolean isAdditionalPaper(PrinterInfo.PaperSize paperSize) {
		return false;
	}

	int getAdditionalPaperWidth() {
		return 0;
	}

	int getAdditionalPaperHeight() {
		return 0;
	}

	/**
	 * PJ media type, the row of the feed tables in PrinterPocketJet.initPjCommand.
	 */
	int getSetPaper(PrinterInfo.PaperSize paperSize) {
		return 0;
	}
}
