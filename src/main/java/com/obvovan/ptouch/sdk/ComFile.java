package com.obvovan.ptouch.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes job data to a local file instead of a printer. There is no connection, so cancel() has
 * nothing to do.
 */
public class ComFile extends Communication {
    /**
     * The path is static, so setSavePath on any instance changes it for all of them.
     */
    private static String mSaveFolder;
    private static String mSaveFile;

    public class CommunicationThread extends Thread {
        public CommunicationThread() {
        }

        @Override
        public void run() {
            ComFile.this.mBattery = -1;
            ComFile.this.mError = PrinterInfo.ErrorCode.ERROR_NONE;
            Arrays.fill(ComFile.this.mStatusData32, (byte) 0);
            ComFile.this.mIsThreadEnd = false;
            ComFile.this.createPrinterModel(ComFile.this.mPrinterParam.getModel());
            // Data type 2 goes to transferStart, which always returns false here; types 6 and 7 go
            // to the Bluetooth-setting path.
            if (ComFile.this.mDataType == 2) {
                ComFile.this.transferStart();
            } else if (ComFile.this.mDataType == 6 || ComFile.this.mDataType == 7) {
                ComFile.this.updateBleutoothSettingStart();
            } else {
                ComFile.this.printStart();
            }
            ComFile.this.mIsThreadEnd = true;
        }
    }

    public void setSavePath(String path, String fileName) {
        mSaveFolder = path;
        mSaveFile = fileName;
    }

    public boolean writeToFile(byte[] buf, int size) {
        // Only an unset or empty folder or file name makes this return false.
        if (mSaveFolder == null || mSaveFile == null || mSaveFolder.equals("") || mSaveFile.equals("")) {
            return false;
        }
        File dir = new File(mSaveFolder);
        if (!dir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            dir.mkdir();
        }
        File file = new File(mSaveFolder + "/" + mSaveFile);
        if (file.exists()) {
            file.delete();
        }
        int offset = 0;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Written in blocks of 4096 bytes
            while (true) {
                // Example: a size of 10000 is written as 4096, 4096 and then 1808. A size of
                // exactly 4096 is written in a single call.
                if (size <= 4096) {
                    break;
                }
                stream.write(buf, offset, 4096);
                size -= 4096;
                offset += 4096;
            }
            stream.write(buf, offset, size);
            stream.close();
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    private void sendDataToFile() {
        boolean result = true;
        // Types 0 and 4 write the model's buffer up to getWriteSize. Type 1 builds data from
        // mFilePath, and type 3 writes mByteCommand with progress messages. Types 5 to 8 write
        // mByteCommand silently. Any other type writes nothing, and completion is still reported
        // from mError.
        if (this.mDataType == 0) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            result = writeToFile(this.mpModel.getPrintData().getBuffer(), this.mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (this.mDataType == 1) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData();
            printData.createPrnData(mFilePath);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            result = writeToFile(printData.getBuffer(), printData.getBuffer().length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (this.mDataType == 3) {
            PrintData printData2 = new PrintData(mByteCommand);
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            result = writeToFile(printData2.getBuffer(), printData2.getBuffer().length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (this.mDataType == 6 || this.mDataType == 7 || this.mDataType == 8 || this.mDataType == 5) {
            PrintData printData3 = new PrintData(mByteCommand);
            result = writeToFile(printData3.getBuffer(), printData3.getBuffer().length);
        } else if (this.mDataType == 4) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            result = writeToFile(this.mpModel.getPrintData().getBuffer(), this.mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        }
        if (!result) {
            this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
        } else {
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
        }
        System.gc();
    }

    @Override
    protected boolean printStart() {
        // A status-only job has nothing to write, so it reports false.
        if (this.mIsGetStatus) {
            return false;
        }
        if (creatData()) {
            sendDataToFile();
            return true;
        }
        return false;
    }

    @Override
    protected boolean transferStart() {
        return false;
    }

    @Override
    public void startCommunication() {
        this.mPrinterParam = new Parameter();
        this.mIsThreadEnd = false;
        new CommunicationThread().start();
    }

    @Override
    public void cancel() {
    }
}
