/*
 * Builds the print job for QL printers from the image area held in Parameter. It computes and
 * checks margins, builds a header for the page length, and converts the bitmap against the head
 * pin count. It then joins header and raster, and records the total size through setWriteSize.
 * isCustomModel returns true on every call.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

class PrinterQL extends PrinterModel {

    @Override
    protected byte[] createRasterData(byte[] srcImage, int width, int height) {
        int areaLength = Parameter.mImageAreaLength;
        int areaWidth = Parameter.mImageAreaWidth;
        int paperPosX = mPrintData.getLeftMargin(areaWidth, width);
        //feed
        int feedValue;
        // An area length of 0 means the length follows the image: the top margin is computed
        // against the image height itself, and the area grows by that margin.
        if (areaLength == 0) {
            feedValue = mPrintData.getTopMargin(height, height);
            areaLength = height + feedValue;
        }
        else {
            feedValue = mPrintData.getTopMargin(areaLength, height);
        }
        if (!mPrintData.marginCheck(width, height, paperPosX, feedValue, areaWidth, areaLength)) {
            return null;
        }
        // The header page length covers the image plus the top feed; for example, height 600 with
        // feed 20 gives 620.
        byte[] readyData = initCommand(height + feedValue);
        // The pin offset is added after marginCheck, so the check sees the unshifted position.
        paperPosX += Parameter.mPinOffsetLeft;
        byte[] commandData = oneBitBitmapToRaster(srcImage, width, height,
                Parameter.mHeadPinNum, areaLength, feedValue, paperPosX,
                readyData, readyData.length, 1);
        byte[] printData2 = makeCopyData(readyData, commandData);
        setWriteSize(printData2.length);
        return printData2;
    }

    /**
     * Returns 200 zero bytes followed by the command sequence. The page length is stored
     * little-endian in bytes 13-16 of that sequence, so 620 gives 0x6C, 0x02, 0x00, 0x00.
     */
    byte[] initCommand(int pageLength) {
        byte[] command = new byte[200];
        Arrays.fill(command, (byte) 0x00);
        // initialize, raster mode, print information (bytes 9 to 18), various mode (byte 22), cut each label,
        // expanded mode (byte 30), as in PrinterTD
        byte[] command2 = {0x1b, 0x40, 0x1b, 0x69, 0x61, 0x01, 0x1b, 0x69, 0x7a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x1b, 0x69, 0x4d, 0x00, 0x1b, 0x69, 0x41, 0x01, 0x1b, 0x69, 0x4b, 0x00};
        command2[9] = (byte) 0xce;
        command2[10] = Parameter.mLabelType;
        command2[11] = (byte) Parameter.mLabelWidth;
        command2[12] = (byte) Parameter.mLabelLength;
        command2[13] = (byte) (pageLength % 256);
        command2[14] = (byte) ((pageLength / 256) % 256);
        command2[15] = (byte) ((pageLength / 65536) % 256);
        command2[16] = (byte) ((pageLength / 16777216) % 256);
        // Auto cut sets bit 6 of byte 22 and end cut sets bit 3 of byte 30. Both bytes stay 0
        // otherwise.
        if (Parameter.mIsAutoCut) {
            command2[22] = (byte) (1 << 6);
        }
        if (Parameter.mIsEndCut) {
            command2[30] = (byte) (1 << 3);
        }
        byte[] printData3 = new byte[command.length + command2.length];
        System.arraycopy(command, 0, printData3, 0, command.length);
        System.arraycopy(command2, 0, printData3, command.length, command2.length);
        return printData3;
    }

    @Override
    protected boolean setCustomPaperInfo() {
        Paper paper = new Paper();
        paper.setWidth(Parameter.mImageAreaWidth);
        paper.setHeight(Parameter.mImageAreaLength);

        return true;
    }

    @Override
    protected boolean isCustomModel() {
        // Returns true on every path. When another paper size is selected, it calls
        // setPaperSize(CUSTOM) on a new Parameter.
        if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM) {
            Parameter parameter = new Parameter();
            parameter.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
        }

        return true;
    }
}
