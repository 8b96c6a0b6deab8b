package com.obvovan.ptouch.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds one template file and the last 32-byte status reply. mError keeps the latest failure; no
 * method here resets it to ERROR_NONE.
 */
public class Template {
    /*
     * Work path
     */
    public static final String WORK_PATH = Environment.getExternalStorageDirectory().toString()
            + "/com.obvovan.ptouch.sdk/template";

    /*
     * Write block size
     */
    public static final int WRITE_BLOCK_SIZE = 200;

    /*
     * Number of File Headers
     */
    public static final int FILE_HEADER_NUMBER = 2;

    /*
     * Size of Line 1st
     */
    public static final int FILE_HEADER_SIZE_64 = 64;

    /*
     * Size of Line 2nd
     */
    public static final int FILE_HEADER_SIZE_128 = 128;

    /*
     * Max Key value
     */
    public static final int KEY_MAX = 99;
    
    public static final byte[] INIT_COMMAND = { 0x1b, 0x69, 'F', 'I' };

    public static final byte[] FILE_STATUS_COMMAND = { 0x1b, 0x69, 'F', 'S' };
    
    public static final byte[] DOWNLOAD_COMMAND = { 0x1b, 0x69, 'F', 'D' };

    public static final byte[] FIRM_VERSION_COMMAND = { 0x1b, 0x69, 'a', 1, 0x1b, 0x69, 'X', 'S' };
    
    public static final byte[] CHECK_TRANSFER_MODE = { 0x1b, 0x69, 'F', 'i', 0x00 };

    public static final byte[] CHANGE_TRANSFER_MODE = { 0x1b, 0x69, 'F', 'M' };

    public static final byte[] P_TOUCH_TEMPLATE_MODE = { 0x1b, 0x69, 'U', 'a', 0x00, 0x03 };
    
    private int fileHeaderSize;
    
    private int dataSize;

    private byte[] templateData;

    private byte[] templateHeader;

    private byte[] templateBuff;

    private PrinterInfo.ErrorCode mError = PrinterInfo.ErrorCode.ERROR_NONE;
    
    private byte[] mStatus = new byte[32];
    
    /**
     * mKey and bKey are static, so setKey on any instance changes the key seen by every instance.
     * bKey is the low byte: setKey(300) stores 44, and setKey(200) stores -56.
     */
    private static int mKey = 0;
    
    private static byte bKey = (byte) mKey;
    
    ArrayList<String> pd3FileList = new ArrayList<String>();

    /**
     * Get error.
     * 
     * @return error
     */
    public PrinterInfo.ErrorCode getError() {
        return mError;
    }
    /**
     * Set status.
     * 
     * @param status
     *            status
     */
    public void setStatusData(byte[] status) {
        // status must hold at least 32 bytes or arraycopy throws. Bytes beyond 32 are ignored.
        Arrays.fill(mStatus, (byte) 0x00);
        System.arraycopy(status, 0, mStatus, 0, 32);
    }
    
    /**
     * Get command to remove
     * 
     * @return:
     * <LI>Command to remove the template</LI>
     */
    public byte[] getRemoveCommand() {
        byte[] command = { 0x1b, 0x69, 'F', 'R' };
        return command;
    }
    
    /**
     * Get command to list file.
     * 
     * @return:
     * <LI>The command list template</LI>
     */
    public byte[] getTemplateListCommand() {
        byte[] command = { 0x1b, 0x69, 'F', 'L', 0x00 };
        return command;
    }

    /**
     * Get command to list file.
     * 
     * @return:
     * <LI>The command list template extended</LI>
     */
    public byte[] getTemplateExListCommand() {
        byte[] command = { 0x1b, 0x69, 'F', 'l', 0x00 };
        return command;
    }

    /**
     * @param addr
     *            Int data
     * @return byte array holding only the lowest byte of the value
     */
    public byte[] intToByteArray(int addr) {
        // Only byte 0 is filled and bytes 1 to 3 stay 0, so 300 gives {44, 0, 0, 0}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (addr & 0xff);

        return bytes;
    }

    /**
     * Read a big-endian int from status bytes 24 to 27.
     * 
     * @return Int data
     */
    public int byteArrayToInt() {
        // Byte 27 becomes the most significant byte. For example, bytes 24 to 27 of 0x10, 0x00,
        // 0x00, 0x00 give 16.
        byte bytes[] = { mStatus[27], mStatus[26], mStatus[25], mStatus[24] };
        int addr = (bytes[0] & 0xff);
        addr = (addr << 8) | (bytes[1] & 0xff);
        addr = (addr << 8) | (bytes[2] & 0xff);
        addr = (addr << 8) | (bytes[3] & 0xff);
        return addr;
    }
    
    /**
     * Check printer status
     * 
     * @return:
     * <LI>If status supports return true otherwise return false.</LI>
     */
    public boolean checkTrans() {
        // Only 0x01 passes here, while checkTransStatus also accepts 0x00.
        if (mStatus[18] != 0x01) {
            mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }
        return true;
    }
    
    /**
     * Check firmware version
     *
     * @return:
     * <LI> false if the firmware version is 1.06 or lower </LI>
     */
    public boolean checkTransVersion() {
        byte[] data = new byte[4];
        try {
            // Firmware version
            if(mStatus[21] != 65) {
                System.arraycopy(mStatus, 27, data, 0, data.length);
                double version = Double.parseDouble(new String(data, "UTF-8"));
                if (version <= 1.06) {
                    return false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Confirm MW 260TypeA model
     *  
     * @return
     *  true: MW-260TypeA 
     *  false: other model
     */
    public boolean isMW260TypeA() {
        if(mStatus[21] == 65) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * PD3 Compare models
     * 
     * @return
     * <LI>true : OK
     * <LI>false : NG
     */
    private boolean pd3modelCheck() {
        // Header bytes 2 and 3 must equal status bytes 3 and 4. Both fileOpen and setStatusData
        // must have run first.
        if (templateHeader[2] == mStatus[3] && templateHeader[3] == mStatus[4]) {
            return true;
        }
        return false;
    }

    /**
     * BLF Compare models
     * 
     * @return
     * <LI>true : OK
     * <LI>false : NG
     */
    public boolean blfModelCheck(PrinterInfo.Model model) {
        // Underscores become hyphens, so TD_2120N is compared as "TD-2120N" against the same
        // number of bytes taken from offset 42 of the loaded file. fileOpen must already have read
        // a BLF file.
        String checkModel = model.toString().replace("_", "-");
        byte[] checkModelBits = new byte[checkModel.length()];
        System.arraycopy(templateBuff, 42, checkModelBits, 0, checkModelBits.length);
        try {
            if (new String(checkModelBits, "UTF-8").equals(checkModel)) {
                return true;
            }
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
        return false;
    }

    /**
     * Open template
     * 
     * @param templatePath
     *            path of template file
     * 
     * @return:
     * <LI>true : Open</LI>
     * <LI>false : Can't open</LI>
     */
    public boolean fileOpen(String templatePath) {
        boolean bRet = false;
        if (templatePath != null) {
            // Only the last three characters choose the reader, ignoring case. Any other extension
            // returns false without setting mError.
            if (templatePath.substring(templatePath.length() - 3).equalsIgnoreCase("pd3")) {
                bRet = getPd3Data(templatePath);
            } else if (templatePath.substring(templatePath.length() - 3).equalsIgnoreCase("blf")) {
                bRet = getBlfData(templatePath);
            }
        } else {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
        }
        return bRet;
    }

    /**
     * Get template PD3 data
     * 
     * @return:
     * <LI>true : Can read</LI>
     * <LI>false : Can't read</LI>
     */
    private boolean getPd3Data(String templatePath) {
        boolean bRet = false;
        try {
            // File open
            FileInputStream fis = new FileInputStream(templatePath);
            try {
                int size = fis.available();

                // get templateBuff
                templateBuff = new byte[size];
                // read templateBuff values
                int i = 0;
                // The do-while writes once before testing, so an empty file throws
                // ArrayIndexOutOfBoundsException and is reported as ERROR_FILE_NOT_SUPPORTED.
                do {
                    templateBuff[i++] = (byte) fis.read();
                } while (i < size);
            } finally {
                fis.close();
            }

            // These byte pairs at offsets 2 and 3 always get a 128-byte header. Any other file
            // takes its header size from byte 1 read unsigned, so 0x40 gives 64.
            if ((templateBuff[2] == 0x37) & (templateBuff[3] == 0x31 | templateBuff[3] == 0x32)) {
                fileHeaderSize = FILE_HEADER_SIZE_128;
            } else if ((templateBuff[2] == 0x35) & (templateBuff[3] == 0x33 | templateBuff[3] == 0x35 | templateBuff[3] == 0x36)) {
                fileHeaderSize = FILE_HEADER_SIZE_128;
            } else if ((templateBuff[2] == 0x34) & (templateBuff[3] == 0x37)) {
                fileHeaderSize = FILE_HEADER_SIZE_128;
            } else {
                // get fileHeaderSize
                fileHeaderSize = (templateBuff[1] & 0xff);
            }
            templateHeader = new byte[fileHeaderSize];
            // get dataSize
            dataSize = templateBuff.length - fileHeaderSize;
            // get templateHeader, templateData
            templateData = new byte[dataSize];
            // get templateHeader, templateData
            System.arraycopy(templateBuff, 0, templateHeader, 0, fileHeaderSize);
            System.arraycopy(templateBuff, fileHeaderSize, templateData, 0, templateData.length);
            // check available template by model and series
            if (!pd3modelCheck()) {
                mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
                bRet = false;
            } else {
                bRet = true;
            }
        } catch (FileNotFoundException e) {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
            bRet = false;
        } catch (ArrayIndexOutOfBoundsException e) {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            bRet = false;
        } catch (IOException e) {
            mError = PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
            bRet = false;
        }
        return bRet;
    }

    /**
     * Get template BLF data
     * 
     * @return:
     * <LI>true : Can read</LI>
     * <LI>false : Can't read</LI>
     */
    private boolean getBlfData(String templatePath) {
        boolean bRet = false;
        try {
            // File open
            FileInputStream fis = new FileInputStream(templatePath);
            try {
                int size = fis.available();

                // get templateBuff
                templateBuff = new byte[size];
                // read templateBuff values
                int i = 0;
                // As in getPd3Data, an empty file fails at the first write and is reported as
                // ERROR_FILE_NOT_SUPPORTED.
                do {
                    templateBuff[i++] = (byte) fis.read();
                } while (i < size);
            } finally {
                fis.close();
            }
            bRet = true;
        } catch (FileNotFoundException e) {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
            bRet = false;
        } catch (ArrayIndexOutOfBoundsException e) {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            bRet = false;
        } catch (IOException e) {
            mError = PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
            bRet = false;
        }
        return bRet;
    }

    /**
     * Make Template list
     * 
     * @param zipPath
     *            The path of zip file
     * @return true if success
     */
    public boolean unzipFile(String zipPath) {
        boolean ret = false;

        // template file list clear
        pd3FileList.clear();

        ZipInputStream zis = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipPath));
            zis = new ZipInputStream(bis);
            ZipEntry entry;
            // The trailing separator stops a sibling such as ".../template2/x" from passing the
            // prefix test.
            String workDir = new File(WORK_PATH).getCanonicalPath() + File.separator;

            // Any IOException, including a rejected entry, ends the loop and sets
            // ERROR_FILE_NOT_SUPPORTED. Files written before it stay on disk and in pd3FileList.
            // WORK_PATH must already exist, because no directory is created here.
            while ((entry = zis.getNextEntry()) != null) {
                int data;
                String fname = WORK_PATH + "/" + entry.getName();
                // reject entries that would be written outside the work path
                if (!new File(fname).getCanonicalPath().startsWith(workDir)) {
                    zis.close();
                    throw new IOException("Invalid zip entry");
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fname));
                try {
                    while ((data = zis.read()) != -1) {
                        bos.write(data);
                    }
                    zis.closeEntry();
                } finally {
                    bos.close();
                }

                // add template file list
                pd3FileList.add(fname);
            }
            zis.close();
            ret = true;
        } catch (IOException e) {
            // Reported below as not supported
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    // Already reported through ret
                }
            }
        }

        // Template file not supported
        if (!ret) {
            mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }

        return ret;
    }

    /**
     * An int argument selects this overload instead of Object.wait(long), so it sleeps without
     * releasing any monitor. An interrupt ends the sleep early and is logged, and the thread's
     * interrupt flag stays cleared.
     */
    public void wait(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
        }
    }

    /**
     * 
     * Clear key value in printer
     * 
     */
    public void keyClear() {
        setKey(0);
    }

    /**
     * 
     * Set key value for mKey
     * @param tempKey key value for template 
     * 
     */
    public void setKey( int tempKey ) {
        mKey = tempKey;
        bKey = (byte)mKey;
    }

    /**
     *
     * Get key value
     * 
     */
    public int getKey() {
        return mKey;
    }

    /**
     * 
     * Check whether the status reports a template
     * @param data Status read from printer
     */
    public boolean isTemplate( byte[] data ) {
        return data[7] == 0x01;
    }

    /**
     * 
     * Compare the key in the status with bKey
     * @param data Status read from printer
     */
    public boolean keyMatch( byte[] data ) {
        // data must hold at least 13 bytes. Byte 12 is compared with the low byte of the key, so
        // keys 44 and 300 both match a stored 44.
        return data[12] == bKey;
    }

    /*
     * Get template header
     */
    public byte[] getTemplateHeader() {
        return templateHeader;
    }

    /*
     * Get template data
     */
    public byte[] getTemplateData() {
        return templateData;
    }

    /*
     * Get size of template data
     */
    public int getDataSize() {
        return dataSize;
    }

    /**
     * Delete template
     *
     */
    public void tempFileDelete() {
        File target = new File(WORK_PATH);
        if(target.exists()) {
            File[] files = new File(WORK_PATH).listFiles();
            // Only regular files are removed. If a subdirectory remains, deleting WORK_PATH fails
            // and its return value is ignored.
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
            target.delete();
        }
    }
    
    /**
     * Check transfer status
     *
     * @return:
     * <LI> false if the printer reported an error </LI>
     */
    public boolean checkTransStatus() {
        if (mStatus[18] == 0x01 || mStatus[18] == 0x00) {
            return true;
        }

        if (mStatus[18] == 0x02) {
            // The tests run in order, so a 0x01 in byte 8 or 9 wins over every later case. 0x80 is
            // written as (byte) 0x80 because Java bytes are signed.
            if (mStatus[8] == 0x01 || mStatus[9] == 0x01) {
                mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
            } else if (mStatus[8] == 0x02) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            } else if (mStatus[9] == 0x04) {
                mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
            } else if (mStatus[8] == (byte) 0x80 || mStatus[9] == (byte) 0x80) {
                mError = PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
            } else {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            return false;
        } else {
            // Any byte 18 other than 0, 1 or 2 is a communication error.
            mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return false;
    }

    /**
     * Compare names of printer models
     *
     * @return:
     * <LI>true : same</LI>
     * <LI>false : no same</LI>
     */
    public boolean checkTemplateHeader() {
        // Uses the same 0x20 and 'B' signature that TdStatus expects, but with 0x81 instead of
        // 0x80 as the first byte.
        if (mStatus[0] == (byte) 0x81 && mStatus[1] == (byte) 0x20 && mStatus[2] == (byte) 0x42) {
            return true;
        }
        return false;
    }
}
