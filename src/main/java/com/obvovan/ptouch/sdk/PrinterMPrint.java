package com.obvovan.ptouch.sdk;

/**
 * Print data for the MW models. Their job commands are not in the package, so the raster goes
 * out without a command header.
 */
class PrinterMPrint extends PrinterModel {
	@Override
	protected byte[] createRasterData(byte[] srcImage, int width, int height) {
		int areaWidth = Parameter.mImageAreaWidth;
		int areaLength = Parameter.mImageAreaLength;
		int paperPosX = mPrintData.getLeftMargin(areaWidth, width);
		int feedValue;
		if (areaLength == 0) {
			feedValue = mPrintData.getTopMargin(height, height);
			areaLength = height + feedValue;
		} else {
			feedValue = mPrintData.getTopMargin(areaLength, height);
		}
		if (!mPrintData.marginCheck(width, height, paperPosX, feedValue, areaWidth, areaLength)) {
			return null;
		}
		byte[] readyData = new byte[0];
		return oneBitBitmapToRaster(srcImage, width, height, Parameter.mHeadPinNum, areaLength, feedValue,
				paperPosX + Parameter.mPinOffsetLeft, readyData, readyData.length, 1);
	}
}
