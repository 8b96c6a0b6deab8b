/*
 * Builds the print job for RJ printers. createRasterData sizes and checks the page, centres the
 * paper under the print head, and converts the bitmap behind a header assembled from a list of
 * Command objects. Custom paper comes from a binary file under external storage:
 * getCustomPaperInfo loads it into mCustomInfo and checks a model marker, setCustomPaperInfo reads
 * width and length from fixed offsets, and createCustomPaperInfo places those loaded bytes in the
 * header. The head width is 832 for RJ_4030 and RJ_4040, and 576 for every other model.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrinterRJ extends PrinterModel {
    final int RJ4_HEADERWIDTH;
    final int RJ3_HEADERWIDTH;

    public PrinterRJ() {
        RJ4_HEADERWIDTH = 832;
        RJ3_HEADERWIDTH = 576;
    }

    /**
     * Any model not listed falls through to the 576 width.
     */
    private int getHeadPin() {
        switch (Parameter.mPrinter) {
            case RJ_4030:
            case RJ_4040:
                return RJ4_HEADERWIDTH;
            case RJ_3050:
            case RJ_3150:
            default:
                return RJ3_HEADERWIDTH;
        }
    }

    @Override
    protected byte[] createRasterData(byte[] srcImage, int width, int height) {
        Paper paper = new Paper();
        int paperWidth = paper.getWidth(Parameter.mPaperSize);
        int paperLength = paper.getHeight(Parameter.mPaperSize);

        int paperPosX = mPrintData.getLeftMargin(paperWidth, width);
        int feedValue;
        // A paper length of 0 means the page follows the image: the top margin is computed against
        // the image height, and the page grows by that margin.
        if (paperLength == 0) {
            feedValue = mPrintData.getTopMargin(height, height);
            paperLength = height + feedValue;
        } else {
            feedValue = mPrintData.getTopMargin(paperLength, height);
        }
        if (!mPrintData.marginCheck(width, height, paperPosX, feedValue, paperWidth, paperLength)) {
            return null;
        }

        // The header page length is the image height plus the top feed.
        byte[] readyData = createInitCommand(height + feedValue);
        // Centres the paper under the head; for example, head 832 and paperWidth 800 add 16 to the
        // left offset. This shift comes after marginCheck, which sees the unshifted position.
        paperPosX += (getHeadPin() - paperWidth) / 2;
        return oneBitBitmapToRaster(srcImage, width, height, getHeadPin(), paperLength,
                feedValue, paperPosX, readyData, readyData.length, 1);
    }

    private Command createSpaceCommand() {
        Command command = new Command();
        byte[] data = {};
        command.setData(data);
        return command;

    }

    /**
     * Starts with 350 zero bytes, then appends each command's bytes in list order. The total
     * length is summed first so the array is allocated once, and a combine result of 0 makes the
     * method return null.
     */
    private byte[] createInitCommand(int pageLength) {
        byte[] command = new byte[350];
        Arrays.fill(command, (byte) 0x00);

        List<Command> commandList = new ArrayList<>();
        commandList.add(createInitCommand());
        commandList.add(createRasterCommand());
        commandList.add(createCustomPaperInfo());
        commandList.add(createPrintCommand(pageLength));
        commandList.add(createVariousSettingCommand());
        commandList.add(createDensitySettingCommand());
        commandList.add(createSpaceCommand());
        commandList.add(createTIFFCommand());

        int commandLength = 0;
        for (Command tempcommand : commandList) {
            commandLength += tempcommand.getDataLength();
        }
        byte[] combBytes = new byte[command.length + commandLength];
        System.arraycopy(command, 0, combBytes, 0, command.length);
        int offset = command.length;
        for (Command tempcommand : commandList) {
            offset = tempcommand.combine(combBytes, offset);
            if (offset == 0) {
                return null;
            }
        }
        return combBytes;
    }

    /**
     * Uses mCustomInfo as its data. getCustomPaperInfo fills that field, so it must have run for
     * this entry to hold the paper file's bytes.
     */
    private Command createCustomPaperInfo() {
        Command command = new Command();
        command.setData(mCustomInfo);
        return command;
    }

    private Command createInitCommand() {
        Command command = new Command();
        byte[] data = {};
        command.setData(data);
        return command;
    }

    private Command createRasterCommand() {
        Command command = new Command();
        byte[] data = {};
        command.setData(data);
        return command;
    }

    /**
     * Builds a 13-byte print information command with the page length little-endian in bytes 7-10;
     * for example, 620 gives 0x6C, 0x02, 0x00, 0x00.
     */
    private Command createPrintCommand(int pageLength) {
        Command command = new Command();
        byte[] data = new byte[13];
        data[0] = 0x1b;
        data[1] = 0x69;
        data[2] = 0x7a;
        data[3] = 0x00;
        data[4] = 0x00;
        data[5] = 0x00;
        data[6] = 0x00;
        data[7] = (byte) (pageLength % 256);
        data[8] = (byte) ((pageLength / 256) % 256);
        data[9] = (byte) ((pageLength / 65536) % 256);
        data[10] = (byte) ((pageLength / 16777216) % 256);
        data[11] = 0x00;
        data[12] = 0x00;
        command.setData(data);
        return command;
    }

    /**
     * The option byte ORs the rotate flag (bit 3, RJ_3050 and RJ_3150 only) with the peel flag
     * (bit 4, RJ_3150 only). With both set it is 0x18.
     */
    private Command createVariousSettingCommand() {
        byte optionFlag = 0;
        optionFlag |= setRotate180Flag();
        optionFlag |= setPeelModeFlag();
        Command command = new Command();
        byte[] data = new byte[4];
        data[0] = 0x1b;
        data[1] = 0x69;
        data[2] = 0x4d;
        data[3] = optionFlag;
        command.setData(data);
        return command;
    }

    private Command createDensitySettingCommand() {
        byte density = getRjDensity();
        Command command = new Command();
        byte[] data = {};
        command.setData(data);
        return command;

    }

    /**
     * Maps -5 to 5 onto 128 plus the value, cast to a byte: -5 gives 0x7B and 5 gives 0x85. Values
     * out of range give -128, the same 0x80 byte that a setting of 0 produces.
     */
    private byte getRjDensity() {
        byte density = -128;
        if (Parameter.mRjDensity <= 5 && Parameter.mRjDensity >= -5) {
            density = (byte) (128 + Parameter.mRjDensity);
        }
        return density;
    }

    private byte setRotate180Flag() {
        byte rotate180Flag = 0;
        if (Parameter.mPrinter == PrinterInfo.Model.RJ_3050 || Parameter.mPrinter == PrinterInfo.Model.RJ_3150) {
            if (Parameter.mRotate180) {
                rotate180Flag = (byte) (1 << 3);
            }
        }
        return rotate180Flag;
    }

    private byte setPeelModeFlag() {
        byte peelModeFlag = 0;
        if (Parameter.mPrinter == PrinterInfo.Model.RJ_3150) {
            if (Parameter.mPeelMode) {
                peelModeFlag = (byte) (1 << 4);
            }
        }
        return peelModeFlag;
    }

    private Command createTIFFCommand() {
        Command command = new Command();
        byte[] data = {};
        command.setData(data);
        return command;
    }

    /**
     * Reads the whole file into mCustomInfo one byte at a time, with the array sized by
     * available(). An empty file makes the first store throw, and any exception returns false.
     */
    @Override
    protected boolean getCustomPaperInfo() {
        boolean result = false;
        try {
            String customizePrcPath = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
            customizePrcPath += "/CustomizePaper_RJ.bin";
            if (new File(customizePrcPath).exists() == false) {
                return false;
            }
            FileInputStream isPrcCustomize = new FileInputStream(customizePrcPath);

            int nFSize = isPrcCustomize.available();
            mCustomInfo = new byte[nFSize];

            int i = 0;
            do {
                mCustomInfo[i++] = (byte) isPrcCustomize.read();

                if (i >= nFSize) {
                    isPrcCustomize.close();
                    result = true;
                    break;
                }

            } while (true);

        } catch (Exception e) {
            result = false;
        }

        if (!result || mCustomInfo == null) {
            return false;
        }

        switch (Parameter.mPrinter) {
            case RJ_4030:
            case RJ_4040:
                // Accepts the data only when fixed marker bytes match the model family. The length
                // checks also keep the offsets that setCustomPaperInfo reads (up to 32 or 36)
                // inside the array. Models not listed are rejected.
                if (mCustomInfo.length > 32
                        && mCustomInfo[5] == 0x37 && (mCustomInfo[6] == 0x31 || mCustomInfo[6] == 0x32)) {
                    return result;
                }
                break;
            case RJ_3050:
            case RJ_3150:
                if (mCustomInfo.length > 36
                        && mCustomInfo[9] == 0x37 && (mCustomInfo[10] == 0x33 || mCustomInfo[10] == 0x34)) {
                    return result;
                }
                break;
        }

        return false;
    }

    @Override
    protected boolean setCustomPaperInfo() {
        if (!getCustomPaperInfo()) {
            return false;
        }

        int width, length;
        // Width and length are 16-bit little-endian values; for example, bytes 0x40 then 0x03 give
        // 3*256+64 = 832.
        switch (Parameter.mPrinter) {
            case RJ_4030:
            case RJ_4040:
                width = (mCustomInfo[30] & 0xFF) * 256 + (mCustomInfo[29] & 0xFF);
                length = (mCustomInfo[32] & 0xFF) * 256 + (mCustomInfo[31] & 0xFF);
                break;
            case RJ_3050:
            case RJ_3150:
                width = (mCustomInfo[34] & 0xFF) * 256 + (mCustomInfo[33] & 0xFF);
                length = (mCustomInfo[36] & 0xFF) * 256 + (mCustomInfo[35] & 0xFF);
                break;
            default:
                return false;
        }
        // Only a zero width is rejected here; a zero length is passed on to Paper.
        if (width <= 0) return false;

        // set custom
        Paper paper = new Paper();
        paper.setWidth(width);
        paper.setHeight(length);

        return true;
    }

    @Override
    protected boolean isCustomModel() {
        // Returns true on every path. A non-CUSTOM size triggers setPaperSize(CUSTOM) on a new
        // Parameter.
        if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM) {
            Parameter parameter = new Parameter();
            parameter.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
        }

        return true;
    }
}
