package com.obvovan.ptouch.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controller class of raster printer<br>
 */
class PrinterPT extends PrinterModel {
    @Override
    protected byte[] createRasterData(byte[] src, int width, int height) {

        /// Modify copies of the parameters to the variables
        int imageWidth  = Parameter.mImageAreaWidth;
        int imageLength = Parameter.mImageAreaLength;

        /// Get the margin
        int leftMargin = mPrintData.getLeftMargin(imageWidth, width);
        int topMargin  = 0;
        if (imageLength == 0) {
            /// For continous tape, get the top of the margin from the length of the image area side
            topMargin = mPrintData.getTopMargin(height, height);
            imageLength = height + topMargin;
        } else {
            /// For die-cut tape, and that the image length the length of the specified area
            topMargin = mPrintData.getTopMargin(imageLength, height);
        }

        /// Check that the image can be placed in the image area
        if (!mPrintData.marginCheck(width, height, leftMargin, topMargin, imageWidth, imageLength)) {
            return null;
        }

        /// Creating Protocol data
        /// Creating Raster data
        int cutterOffset;
        cutterOffset = (topMargin + height);

        /// Create the initialized instruction byte array
        byte[] initByte;
        initByte = createInitCommand(cutterOffset);
        if (initByte == null) {
            return null;
        }

        /// Create the following page processing command byte array
        byte[] fwdByte;
        fwdByte = createNextPageCommand(cutterOffset);
        if (fwdByte == null) {
            return null;
        }

        /// Correct the left margin offset by the position of pins
        leftMargin = leftMargin + Parameter.mPinOffsetLeft;

        /// Get the raster data
        byte[] rasterData = oneBitBitmapToRaster(
                src,
                width,
                height,
                Parameter.mHeadPinNum,                  /// Pin number of head
                imageLength,                  /// Length of tape
                topMargin,                    /// Top margin
                leftMargin,                   /// Left margin
                initByte,                     /// Command bytes
                initByte.length,
                0); // page size

        if (rasterData == null) {
            return null;
        }

        byte[] outputByte = makeCopyData(initByte, rasterData, fwdByte);

        /// Register the size in the write size
        setWriteSize(outputByte.length);

        return outputByte;
    }

    /**
     * Set whether to execute the auto cut
     * @return 0x40 when auto cut is on and the tape is not special tape, otherwise 0x00
     */
    private byte setAutocutFlag() {

        byte autocutFlag = 0x00;

        if (Parameter.mIsSpecialTape) {

            /// No auto cut for special tape
            autocutFlag = 0x00;

        } else {
            /// My keep data is TRUE
            if (Parameter.mIsAutoCut) {
                /// Flag TRUR
                autocutFlag = 0x40;
            } else {
                /// Flag FALSE
                autocutFlag = 0x00;
            }
        }
        return autocutFlag;
    }

    /**
     * Set whether to revert the printing
     * @return 0x80 for mirror printing, otherwise 0x00
     */
    private byte setMirrorPrintFlag() {

        byte mirrorPrintFlag;

        /// My keep data is TRUE
        if (Parameter.mMirrorPrint) {
            /// Flag TRUE
            mirrorPrintFlag = (byte)0x80;
        } else {
            /// Flag FALSE
            mirrorPrintFlag = 0x00;
        }
        return mirrorPrintFlag;
    }

    /**
     * Set whether to execute the half cut
     * @return 0x04 for half cut on PT-E550W and PT-P750W without special tape, otherwise 0x00
     */
    private byte setHalfcutFlag() {

        byte halfcutFlag = 0x00;

        if (Parameter.mIsSpecialTape) {
            halfcutFlag = 0x00;
        } else {
            if ((Parameter.mPrinter == PrinterInfo.Model.PT_E550W
                    || Parameter.mPrinter == PrinterInfo.Model.PT_P750W)
                    && Parameter.mIsHalfCut) {
                halfcutFlag = 0x04;
            } else {
                halfcutFlag = 0x00;
            }
        }
        return halfcutFlag;

    }

    /**
     * Set whether to execute the chain cut
     * @return 0x08 for chain cut without special tape, otherwise 0x00
     */
    private byte setChaincutFlag() {

        byte chainCutFlag;

        if (Parameter.mIsSpecialTape) {
            chainCutFlag = 0x00;
        } else {
            if (Parameter.mIsEndCut) {
                /// Flag TRUE
                chainCutFlag = 0x08;
            } else {
                /// Flag FALSE
                chainCutFlag = 0x00;
            }
        }
        return chainCutFlag;

    }

    /**
     * Set whether special tape is used
     * @return 0x10 for special tape, otherwise 0x00
     */
    private byte setSpecialTapeFlag() {

        byte specialTapeFlag;

        /// My keep data is TRUE
        if (Parameter.mIsSpecialTape) {
            /// Flag TRUR
            specialTapeFlag = 0x10;
        } else {
            /// Flag FALSE
            specialTapeFlag = 0x00;
        }
        return specialTapeFlag;
    }

    private Command createInitCommand() {
        Command cmd = new Command();

        byte[] data = new byte[0];
        cmd.setData(data);

        return cmd;
    }

    private Command createRasterCommand() {
        Command cmd = new Command();

        byte[] data = new byte[0];
        cmd.setData(data);

        return cmd;
    }

    private Command createPrintCommand(int lineNum ) {

        byte paperWidth  = (byte)Parameter.mLabelWidth;
        byte paperLength = (byte)Parameter.mLabelLength;
        byte rasterLSB = (byte) (lineNum % 256);
        byte rasterMSB1 = (byte) (lineNum / 256 % 256);
        byte rasterMSB2 = (byte) (lineNum / 65536 % 256);
        byte rasterMSB3 = (byte) (lineNum / 16777216 % 256);
        byte endOfPage = 0x00;

        //The tape type
        byte nType = (byte)Parameter.mLabelType;
        int n7;
        if (nType == 0x11) {
            n7 = 0x86;
        } else {
            n7 = 0x84;
        }

        Command cmd = new Command();

        byte[] data = new byte[]{
                (byte)0x1b,
                (byte)0x69,
                (byte)0x7a,
                (byte)n7,
                nType,
                (byte)(paperWidth  & 0xff),
                (byte)(paperLength & 0xff),
                rasterLSB,
                rasterMSB1,
                rasterMSB2,
                rasterMSB3,
                endOfPage,
                (byte)0x00
        };

        cmd.setData(data);

        return cmd;

    }

    private Command createNextPrintCommand(int lineNum) {

        byte paperWidth  = (byte)Parameter.mLabelWidth;
        byte paperLength = (byte)Parameter.mLabelLength;
        byte rasterLSB = (byte) (lineNum % 256);
        byte rasterMSB1 = (byte) (lineNum / 256 % 256);
        byte rasterMSB2 = (byte) (lineNum / 65536 % 256);
        byte rasterMSB3 = (byte) (lineNum / 16777216 % 256);

        byte endOfPage = (byte)0x01;

        //The tape type
        byte nType = (byte)Parameter.mLabelType;
        int n7;
        if (nType == 0x11) {
            n7 = 0x86;
        } else {
            n7 = 0x84;
        }

        Command cmd = new Command();

        byte[] data = new byte[]{
                (byte)0x1b,
                (byte)0x69,
                (byte)0x7a,
                (byte)n7,
                nType,
                (byte)(paperWidth  & 0xff),
                (byte)(paperLength & 0xff),
                rasterLSB,
                rasterMSB1,
                rasterMSB2,
                rasterMSB3,
                endOfPage,
                (byte)0x00
        };

        cmd.setData(data);

        return cmd;

    }

    private Command createVariousSettingCommand() {

        byte n1 = 0x00;

        //set cutterFlag data
        n1 |= setAutocutFlag();

        //Set Mirroring Printing Flag
        n1 |= setMirrorPrintFlag();

        Command cmd = new Command();

        byte[] data = new byte[]{
                (byte)0x1b,
                (byte)0x69,
                (byte)0x4d,
                n1,
        };

        cmd.setData(data);

        return cmd;

    }

    private Command createExtendCommand() {


        byte pn = 0x00;

        //set halfcutFlag data
        pn |= setHalfcutFlag();

        //set specialTapeFlag data
        pn |= setSpecialTapeFlag();

        // set chainCutFlag data
        pn |= setChaincutFlag();

        Command cmd = new Command();

        byte[] data = new byte[]{
                (byte)0x1b,
                (byte)0x69,
                (byte)0x4b,
                pn,
        };

        cmd.setData(data);

        return cmd;
    }

    private Command createNumberOfAutocutCommand() {
        Command cmd = new Command();

        byte[] data = new byte[0];
        cmd.setData(data);

        return cmd;
    }

    private Command createSpaceCommand() {

        Command cmd = new Command();

        byte[] data = new byte[0];
        cmd.setData(data);

        return cmd;
    }

    private Command createTIFFCommand() {

        Command cmd = new Command();

        byte[] data;
        data = new byte[0];

        cmd.setData(data);

        return cmd;
    }

    /**
     * Create the printer commands for the following pages
     * @param length    length of the data
     * @return          command bytes, or null if a command could not be combined
     */
    byte[] createNextPageCommand(int length) {

        List<Command> commandChain = new ArrayList<Command>();
        byte[] totalCommand = null;

        commandChain.add(createRasterCommand());
        commandChain.add(createNextPrintCommand(length));                     /// Various printings
        commandChain.add(createExtendCommand());                            /// Various printings2
        commandChain.add(createVariousSettingCommand());
        if(setAutocutFlag() != 0) {
            commandChain.add(createNumberOfAutocutCommand());
        }
        commandChain.add(createSpaceCommand());
        commandChain.add(createTIFFCommand());

        /// Get the input command settings
        int sum = 0;
        for (Command command : commandChain) {
            int commandLength = command.getDataLength();
            sum += commandLength;
        }

        totalCommand = new byte[sum];

        /// Creating byte arrays of the commands
        int current_pos = 0;
        for (Command command : commandChain) {
            current_pos = command.combine(totalCommand, current_pos);
            // an empty command at the start leaves the position at 0 without failing
            if (current_pos == 0 && command.getDataLength() > 0) {
                return null;
            }
        }

        return totalCommand;
    }

    /**
     * Create the printer commands for the first page
     * @param length    length of the data
     * @return          100 zero bytes followed by the command bytes, or null if a command could not be combined
     */
    byte[] createInitCommand(int length) {

        /// Creating instructing area
        byte[] initByte = new byte[100];
        Arrays.fill(initByte, (byte)0x00);

        // combine all command data

        List<Command> commandChain = new ArrayList<Command>();
        byte[] totalCommand = null;

        commandChain.add(createInitCommand());
        commandChain.add(createRasterCommand());
        commandChain.add(createPrintCommand(length));                     /// Various printings
        commandChain.add(createExtendCommand());                            /// Various printings2
        commandChain.add(createVariousSettingCommand());
        if(setAutocutFlag() != 0) {
            commandChain.add(createNumberOfAutocutCommand());
        }
        commandChain.add(createSpaceCommand());
        commandChain.add(createTIFFCommand());

        /// Get the input command settings
        int sum = 0;
        for (Command command : commandChain) {
            int commandLength = command.getDataLength();
            sum += commandLength;
        }

        totalCommand = new byte[initByte.length + sum];

        /// Initialize area
        System.arraycopy(initByte, 0, totalCommand, 0, initByte.length);
        /// Creating byte arrays of the commands
        int current_pos = initByte.length;
        for (Command command : commandChain) {
            current_pos = command.combine(totalCommand, current_pos);
            if (current_pos == 0) {
                return null;
            }
        }

        return totalCommand;
    }

    /// Set the value of the custom
    @Override
    protected boolean setCustomPaperInfo() {
        /// Create an instance of the Paper clss
        Paper paper = new Paper();
        /// Set the width of the image
        paper.setWidth(Parameter.mImageAreaWidth);
        /// Set the length of the image
        paper.setHeight(Parameter.mImageAreaLength);

        return true;
    }

    //whther the custom model; switches the paper size to CUSTOM
    @Override
    protected boolean isCustomModel() {
        if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM) {
            Parameter parameter = new Parameter();
            parameter.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
        }
        return true;
    }
}
