/*
 * Builds the print job for PocketJet printers. createOneBitBitmap turns the image at
 * Printer.byteFilePath into a one-bit bitmap through PrintData.makeOneBitBitmap. createRasterData
 * then works out paper size and margins, rejects images that do not fit, and builds a command
 * header with one of two builders chosen by Parameter.mMode9. It passes that header to
 * oneBitBitmapToRasterPj. The fields pj600, lineMaxSizeM9 and printStartPosM9 are reset in
 * createRasterData and then read by the header builders, so createRasterData must set them before
 * a header is built.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

class PrinterPocketJet extends PrinterModel {
    /**
     * Set only in createRasterData, for PJ_622, PJ_623, PJ_662 and PJ_663. It is read by
     * initPjCommand and getFeedModeCmdValue, so it must be set before either header builder runs.
     */
    boolean pj600;
    /**
     * This field and printStartPosM9 are filled only by initPjCommandM9, based on the media type,
     * and are then handed to the raster converter. createRasterData resets both to 0 on each call,
     * so an unmatched media type or the non-M9 header leaves them at 0.
     */
    int lineMaxSizeM9;
    int printStartPosM9;

    @Override
    protected byte[] createOneBitBitmap(int width, int height, int mode, boolean isGrayScale, double threshold,
            int halftoning, int pattern) {
        // No angle allowance is passed and the last argument is fixed at 0. The bitmap is read
        // from Printer.byteFilePath rather than from a buffer given to this method.
        int angleAllowance = 0;
        long startTime = System.currentTimeMillis();
        byte[] imgBuffer = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, mode, angleAllowance,
                isGrayScale, threshold, halftoning, pattern, 0);
        long endTime = System.currentTimeMillis();
        // Logs at debug level how many milliseconds the conversion took.
        Log.d("BrotherAndroidSdk", "native=" + (endTime - startTime));
        return imgBuffer;
    }

    @Override
    protected byte[] createRasterData(byte[] srcImage, int width, int height) {
        Paper paper = new Paper();
        int paperWidth = paper.getWidth(Parameter.mPaperSize);
        int paperLength = paper.getHeight(Parameter.mPaperSize);

        // Margins come from the paper size and the image size, before any custom-paper adjustment.
        int paperPosX = mPrintData.getLeftMargin(paperWidth, width);
        int paperPosY = mPrintData.getTopMargin(paperLength, height);

        if (isCustomModel()) {
            // additional paper check
            if (paper.isAdditionalPaper(Parameter.mPaperSize)) {
                // paper position is fixed to center
                Parameter.mPaperPosition = PrinterInfo.Align.CENTER;
            }

            // For custom and additional paper, the paper's own left margin is added to the image
            // offset. The usable width is then widened by that margin inside
            // getImageAreaOfAdditionalPaper. A result of -1 means the widened area is wider than
            // LEGAL paper, and no raster data is built.
            paperPosX += mPrintData.getPaperLeftMargin(paperWidth);
            paperWidth = getImageAreaOfAdditionalPaper(paperWidth);
            if(paperWidth < 0){
                return null;
            }
        }

        // A failed margin check also returns null, the same signal as the oversized-paper case
        // above.
        if (!mPrintData.marginCheck(width, height, paperPosX, paperPosY, paperWidth, paperLength)) {
            return null;
        }

        int mediaType = paper.getSetPaper(Parameter.mPaperSize);

        // The model flag is recomputed on every call, before the header is built, because both
        // header builders and getFeedModeCmdValue read it.
        pj600 = false;
        if (Parameter.mPrinter == PrinterInfo.Model.PJ_622 ||
                Parameter.mPrinter == PrinterInfo.Model.PJ_623 ||
                Parameter.mPrinter == PrinterInfo.Model.PJ_662 ||
                Parameter.mPrinter == PrinterInfo.Model.PJ_663) {
            pj600 = true;
        }
        printStartPosM9 = 0;
        lineMaxSizeM9 = 0;

        // The mode 9 builder uses the three-byte init form and also sets lineMaxSizeM9 and
        // printStartPosM9. It runs before the call below reads those fields. readyData becomes the
        // header placed in front of the raster lines.
        byte[] readyData = Parameter.mMode9 ? initPjCommandM9(mediaType, height) : initPjCommand(mediaType, height);

        return oneBitBitmapToRasterPj(srcImage, width, height, paperWidth, paperLength, paperPosY, paperPosX, pj600,
                Parameter.mMode9, readyData, readyData.length, lineMaxSizeM9, printStartPosM9);
    }

    /**
     * Builds a 37-byte header laid out as: init at 0-1, feed parameter at 2-6, density at 7-11,
     * feed mode at 12-15, carbonless flag at 16-20, and the model-specific block at 21-30, written
     * only when pj600 is set. setFeedLength writes the length command at 32-36 and must run last,
     * because it reads the feed bytes and may overwrite the feed mode byte at 15. Bytes never
     * written, such as 31, stay 0.
     */
    byte[] initPjCommand(int mediaType, int imgLength) {
        byte[] command = new byte[37];

        // initialize
        command[0] = 0x1b;
        command[1] = (byte) 0x40;

        // feed parameter
        command[2] = 0x1b;
        command[3] = (byte) 0x7e;
        command[4] = (byte) 0x68;
        command[5] = 0x00;
        command[6] = 0x00;
        // A mediaType outside 0-5 leaves both feed parameter bytes 0. In fixed-page mode,
        // setFeedLength reads bytes 5-6 back as a little-endian value.
        switch (mediaType) {
            case 0:
                command[5] = (byte) 0x98;
                command[6] = 0x08;
                break;
            case 1:
                command[5] = (byte) 0xe4;
                command[6] = 0x0c;
                break;
            case 2:
                command[5] = 0x55;
                command[6] = 0x08;
                break;
            case 3:
                command[5] = (byte) 0x80;
                command[6] = 0x0c;
                break;
            case 4:
                command[5] = (byte) 0xad;
                command[6] = 0x0a;
                break;
            case 5:
                command[5] = 0x04;
                command[6] = 0x10;
                break;
        }

        // print density
        command[7] = 0x1b;
        command[8] = 0x7e;
        command[9] = (byte) 0x64;
        command[10] = getDensityCmdValue(Parameter.mPjDensity);
        command[11] = 0x00;

        // feed mode
        command[12] = 0x1b;
        command[13] = 0x7e;
        command[14] = 0x66;
        command[15] = getFeedModeCmdValue();

        // carbonless mode
        command[16] = 0x1b;
        command[17] = 0x7e;
        command[18] = 0x70;
        command[19] = 0x00;
        if (Parameter.mPjCarbon) {
            command[19] = 0x01;
        }
        command[20] = 0x00;

        // pj-600 series specific commands
        if (pj600) {
            // When pj600 is false these ten bytes stay 0.
            command[21] = 0x1b;
            command[22] = 0x7e;
            command[23] = 0x65;
            command[24] = 0x44;
            command[25] = 0x01;

            command[26] = 0x1b;
            command[27] = 0x7e;
            command[28] = 0x65;
            command[29] = 0x51;
            command[30] = 0x00;
        }

        // number of lines to print
        setFeedLength(command, imgLength);

        return command;
    }

    /**
     * Holds the same commands as initPjCommand, each one byte later because init takes three bytes
     * here. The model-specific block is always written. This puts the feed mode at 16 and the feed
     * bytes at 6-7, the offsets setFeedLength uses when mMode9 is set. It also stores the line
     * size and start position for the media type in the shared fields.
     */
    byte[] initPjCommandM9(int mediaType, int imgLength) {
        byte[] command = new byte[37];

        // initialize
        command[0] = 0x1b;
        command[1] = 0x5e;
        command[2] = 0x40;

        // feed parameter
        command[3] = 0x1b;
        command[4] = (byte) 0x7e;
        command[5] = (byte) 0x68;
        command[6] = 0x00;
        command[7] = 0x00;
        // For a mediaType outside 0-5 the feed bytes stay 0, and the two fields keep their
        // previous values, which createRasterData resets to 0 just before calling here.
        switch (mediaType) {
            case 0:
                command[6] = (byte) 0x98;
                command[7] = 0x08;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 8;
                break;
            case 1:
                command[6] = (byte) 0xe4;
                command[7] = 0x0c;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 12;
                break;
            case 2:
                command[6] = 0x55;
                command[7] = 0x08;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 6;
                break;
            case 3:
                command[6] = (byte) 0x80;
                command[7] = 0x0c;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 8;
                break;
            case 4:
                command[6] = (byte) 0xad;
                command[7] = 0x0a;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 6;
                break;
            case 5:
                command[6] = 0x04;
                command[7] = 0x10;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 8;
                break;
        }

        // print density
        command[8] = 0x1b;
        command[9] = 0x7e;
        command[10] = 0x64;
        command[11] = getDensityCmdValue(Parameter.mPjDensity);
        command[12] = 0x00;

        // feed mode
        command[13] = 0x1b;
        command[14] = 0x7e;
        command[15] = 0x66;
        command[16] = getFeedModeCmdValue();

        // carbonless mode
        command[17] = 0x1b;
        command[18] = 0x7e;
        command[19] = 0x70;
        command[20] = 0x00;
        if (Parameter.mPjCarbon) {
            command[20] = 0x01;
        }
        command[21] = 0x00;

        command[22] = 0x1b;
        command[23] = 0x7e;
        command[24] = 0x65;
        command[25] = 0x44;
        command[26] = 0x01;

        command[27] = 0x1b;
        command[28] = 0x7e;
        command[29] = 0x65;
        command[30] = 0x51;
        command[31] = 0x00;

        // number of lines to print
        setFeedLength(command, imgLength);

        return command;
    }

    /**
     * Treats density as an index 0-10 into the table. Any value below 0 or above 10 falls back to
     * index 5, the middle entry.
     */
    byte getDensityCmdValue(int density) {
        // value from -5 to 5
        byte[] value = {(byte) 0x00, (byte) 0x1a, (byte) 0x33, (byte) 0x4d, (byte) 0x66, (byte) 0x80, (byte) 0x99, (byte) 0xb3, (byte) 0xcc, (byte) 0xe6, (byte) 0xff};

        // If the specified density is not included in this range, use the default value
        if (density < 0 || 10 < density) return value[5];
        else return value[density];
    }

    /**
     * Modes other than the three listed give 1. End-of-page-retract also gives 1 when pj600 is
     * false, so the result depends on pj600 being set first.
     */
    byte getFeedModeCmdValue() {
        int cmdValue = 1;
        switch (Parameter.mPjFeedMode) {
            case PJ_FEED_MODE_FREE:
                cmdValue = 0;
                break;
            case PJ_FEED_MODE_ENDOFPAGE:
                cmdValue = 2;
                break;
            case PJ_FEED_MODE_ENDOFPAGERETRACT:
                if (pj600) {
                    cmdValue = 3;
                }
                break;
        }
        return (byte) cmdValue;
    }

    /**
     * Writes the length command at 32-36 as the low then high byte of a 16-bit value, so anything
     * above 65535 is truncated. Example for non-custom free mode: imgLength 1000 with mCustomFeed
     * 0 gives 0x03E8, so byte 35 is 0xE8 and byte 36 is 0x03. In any other feed mode, bytes 32-36
     * are left 0.
     */
    private void setFeedLength(byte[] command, int imgLength) {
        Paper paper = new Paper();
        int paperLength = paper.getHeight(Parameter.mPaperSize);
        switch (Parameter.mPjFeedMode) {
            case PJ_FEED_MODE_FREE:
                // A positive extra feed in free mode replaces the feed mode byte with 1. The index
                // depends on mMode9 because the M9 header is shifted by one byte.
                if (Parameter.mCustomFeed > 0) {
                    if (Parameter.mMode9) {
                        command[16] = 0x01;
                    }
                    else {
                        command[15] = 0x01;
                    }
                }

                // paper length
                if (isCustomModel()) {
                    // Custom and additional paper use the paper length; other paper uses the image
                    // length. Both add the extra feed.
                    command[32] = 0x1b;
                    command[33] = 0x7e;
                    command[34] = 0x6c;
                    command[35] = (byte) (paperLength + Parameter.mCustomFeed);
                    command[36] = (byte) ((paperLength + Parameter.mCustomFeed) >> 8);
                } else {
                    command[32] = 0x1b;
                    command[33] = 0x7e;
                    command[34] = 0x6c;
                    command[35] = (byte) (imgLength + Parameter.mCustomFeed);
                    command[36] = (byte) ((imgLength + Parameter.mCustomFeed) >> 8);
                }
                break;
            case PJ_FEED_MODE_FIXEDPAGE:
                if (isCustomModel()) {
                    command[32] = 0x1b;
                    command[33] = 0x7e;
                    command[34] = 0x6c;
                    command[35] = (byte) (paperLength + Parameter.mCustomFeed);
                    command[36] = (byte) ((paperLength + Parameter.mCustomFeed) >> 8);
                } else {
                    command[32] = 0x1b;
                    command[33] = 0x7e;
                    command[34] = 0x6c;
                    // Fixed-page length reuses the feed parameter bytes written for the media
                    // type, read as little-endian and increased by the extra feed. For example,
                    // high byte 0x01 and low byte 0x02 give 258 before the feed is added.
                    if (Parameter.mMode9) {
                        command[35] = (byte) ((command[7] & 0xFF) * 256 + (command[6] & 0xFF) + Parameter.mCustomFeed);
                        command[36] = (byte) (((command[7] & 0xFF) * 256 + (command[6] & 0xFF) + Parameter.mCustomFeed) >> 8);
                    }
                    else {
                        command[35] = (byte) ((command[6] & 0xFF) * 256 + (command[5] & 0xFF) + Parameter.mCustomFeed);
                        command[36] = (byte) (((command[6] & 0xFF) * 256 + (command[5] & 0xFF) + Parameter.mCustomFeed) >> 8);
                    }
                }
                break;
        }
    }

    /**
     * Adds the paper's left margin to the width and returns -1 if the result is wider than LEGAL
     * paper. A returned width includes that margin.
     */
    private int getImageAreaOfAdditionalPaper(int width) {
        width += mPrintData.getPaperLeftMargin(width);

        Paper paper = new Paper();
        if (width > paper.getWidth(PrinterInfo.PaperSize.LEGAL)) {
            return -1;
        }

        return width;
    }

    /**
     * Takes width and length from the custom settings or from the additional-paper values. Any
     * other paper size leaves both at 0 and returns false. Non-positive values, or a width wider
     * than LEGAL, also return false.
     */
    @Override
    protected boolean setCustomPaperInfo() {
        int width = 0;
        int length = 0;
        Paper paper = new Paper();

        if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM) {
            width = Parameter.mCustomPaperWidth;
            length = Parameter.mCustomPaperLength;
        } else if (paper.isAdditionalPaper(Parameter.mPaperSize)) {
            width = paper.getAdditionalPaperWidth();
            length = paper.getAdditionalPaperHeight();
        }

        if (width <= 0 || length <= 0) return false;

        // check for legal paper size
        if (width > paper.getWidth(PrinterInfo.PaperSize.LEGAL)) {
            return false;
        }

        // set custom size
        Paper customPaper = new Paper();
        // The accepted size is applied through a new Paper instance.
        customPaper.setWidth(width);
        customPaper.setHeight(length);
        return true;
    }

    /**
     * Returns true for CUSTOM or any additional paper size, which switches createRasterData and
     * setFeedLength to their paper-based paths.
     */
    @Override
    protected boolean isCustomModel() {
        if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM) {
            return true;
        }

        // for additional paper
        Paper paper = new Paper();
        if (paper.isAdditionalPaper(Parameter.mPaperSize)) {
            return true;
        }

        return false;
    }
}
