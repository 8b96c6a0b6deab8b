/*
 * Asks a PJ printer for its battery level and turns its status reply into a process result.
 * getBatteryLevel sends two fixed command blocks and reads one byte after each, over either
 * streams or USB bulk endpoints. The first reply byte picks a threshold table, and the second byte
 * is looked up in it. checkStatus reads the status bytes held in mStatus, which this class does
 * not declare, and sets mError. It calls checkPrinter and then checkPaper only when byte 18 is
 * zero.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PjStatus extends Status {
    /**
     * Replaced with a fresh Parameter on every checkStatus call.
     */
    private Parameter printerParam;


    /**
     *  Gets the battery level of the Brother printer.
     * @param input Input stream
     * @param output Output stream
     * @return Battery level of a Brother printer
     */
    @Override
    public int getBatteryLevel (InputStream input, OutputStream output)
    {
        // Any failed write, flush or read returns -1. The value also stays -1 when ret1 ends up as
        // anything other than 0x00, 0x01 or 0x02.
        int batteryLevel = -1;

        // 1.1 Try to get a printer status
        byte[] data = new byte[32];
        // The whole 32-byte block is written, so the bytes after index 9 go out as zeros.
        data[0] = (byte)0x1b;
        data[1] = (byte)0x69;
        data[2] = (byte)0x61;
        data[3] = (byte)0x00;
        data[4] = (byte)0x1b;
        data[5] = (byte)0x7e;
        data[6] = (byte)0x65;
        data[7] = (byte)0x50;
        data[8] = (byte)0x05;
        data[9] = (byte)0x00;
        try {
            output.write(data);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return -1;
        }
        try {
            output.flush();
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return -1;
        }

        byte[] ret1 = new byte[1];
        byte[] ret2 = new byte[1];
        // The 0xFF presets matter because the first read's count is not checked. If nothing
        // arrives, ret1 keeps 0xFF, which matches no branch below, and the result stays -1.
        ret1[0] = (byte)0xFF;
        ret2[0] = (byte)0xFF;
        try {
            input.read(ret1);
            // The buffer is cleared before reuse so that no bytes from the first command remain
            // after index 5 of the second.
            Arrays.fill(data, (byte)0x00);
            data[0] = (byte)0x1b;
            data[1] = (byte)0x7e;
            data[2] = (byte)0x65;
            data[3] = (byte)0x50;
            data[4] = (byte)0x04;
            data[5] = (byte)0x04;
            try {
                output.write(data);
            } catch (IOException e) {
                Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
                return -1;
            }
            try {
                output.flush();
            } catch (IOException e) {
                Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
                return -1;
            }
            try {
                // A count below 1 covers both end of stream (-1) and an empty read.
                if (input.read(ret2) < 1) {
                    return -1;
                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is catched in read method.");
                return -1;
            }
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in read method.");
            return -1;
        }
        // First match wins, and the reading in ret2 is compared as an unsigned byte. With ret1
        // 0x01: 0x97..0xFF gives 3, 0x84..0x96 gives 2, and below 0x84 gives 1. With ret1 0x02:
        // 0x74..0xFF gives 3, 0x6B..0x73 gives 2, and below 0x6B gives 1.
        if (ret1[0] == (byte)0x00) {
            // 0x00 gives 0 whatever ret2 holds. Example: ret1 0x01 and ret2 0x90 (144) fails the
            // test against 0x97 (151), passes the one against 0x84 (132), and gives 2.
            batteryLevel = 0;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) >= 0x97)) {
            batteryLevel = 3;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) >= 0x84)) {
            batteryLevel = 2;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) < 0x84)) {
            batteryLevel = 1;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) >= 0x74)) {
            batteryLevel = 3;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) >= 0x6b)) {
            batteryLevel = 2;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) < 0x6b)) {
            batteryLevel = 1;
        }
        return batteryLevel;
    }


    /**
     *  Gets the battery level of the Brother printer.
     * @param connection UsbDeviceConnection
     * @param readEndPoint Bulk IN used for StatusReply
     * @param writeEndPoint Bulk OUT used for StatusRequest
     * @return Battery level of a Brother printer
     */
    @Override
    public int getBatteryLevel (UsbDeviceConnection connection, UsbEndpoint readEndPoint, UsbEndpoint writeEndPoint)
    {
        int batteryLevel = -1;

        // 1.2 Try to get a printer status
        byte[] data = new byte[32];
        data[0] = (byte)0x1b;
        data[1] = (byte)0x69;
        data[2] = (byte)0x61;
        data[3] = (byte)0x00;
        data[4] = (byte)0x1b;
        data[5] = (byte)0x7e;
        data[6] = (byte)0x65;
        data[7] = (byte)0x50;
        data[8] = (byte)0x05;
        data[9] = (byte)0x00;

        // Each attempt has a 1000 ms timeout, and a negative failure result from bulkTransfer also
        // counts as short. The counter is checked after each transfer, so at most six transfers
        // are made. If the first five all send fewer than 32 bytes, the method returns -1 after
        // the sixth, whatever that one sent.
        int length = 0;
        int cnt = 5;
        while(length < data.length) {
            length = connection.bulkTransfer(writeEndPoint, data, data.length, 1000);
            if (cnt > 0 ) {
                cnt--;
            } else {
                return -1;
            }
        }
        byte[] ret1 = new byte[1];
        byte[] ret2 = new byte[1];
        ret1[0] = (byte)0xFF;
        ret2[0] = (byte)0xFF;
        // The same retry rule applies to the single-byte reply read from the IN endpoint.
        length = 0;
        cnt = 5;
        while (length < ret1.length) {
            length = connection.bulkTransfer(readEndPoint, ret1, ret1.length, 1000);
            if (cnt > 0 ) {
                cnt--;
            } else {
                return -1;
            }
        }

        // 2. Get a printer status
        Arrays.fill(data, (byte) 0x00);
        // Cleared for the same reason as in the stream overload, so the second command ends in
        // zeros.
        data[0] = (byte)0x1b;
        data[1] = (byte)0x7e;
        data[2] = (byte)0x65;
        data[3] = (byte)0x50;
        data[4] = (byte)0x04;
        data[5] = (byte)0x04;
        length = 0;
        cnt = 5;
        while(length < data.length) {
            length = connection.bulkTransfer(writeEndPoint, data, data.length, 1000);
            if (cnt > 0 ) {
                cnt--;
            } else {
                return -1;
            }
        }
        // The second reply byte is read with the same at-most-six-attempts rule.
        length = 0;
        cnt = 5;
        while (length < ret2.length) {
            length = connection.bulkTransfer(readEndPoint, ret2, ret2.length, 1000);
            if (cnt > 0 ) {
                cnt--;
            } else {
                return -1;
            }
        }

        // The mapping must stay identical to the stream overload; see the ranges
        // there.
        if (ret1[0] == (byte)0x00) {
            batteryLevel = 0;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) >= 0x97)) {
            batteryLevel = 3;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) >= 0x84)) {
            batteryLevel = 2;
        } else if ((ret1[0] == (byte)0x01)&&((ret2[0] & 0xFF) < 0x84)) {
            batteryLevel = 1;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) >= 0x74)) {
            batteryLevel = 3;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) >= 0x6b)) {
            batteryLevel = 2;
        } else if ((ret1[0] == (byte)0x02)&&((ret2[0] & 0xFF) < 0x6b)) {
            batteryLevel = 1;
        }
        return batteryLevel;
    }

    /**
     * Checks status bytes 0 to 2 against a fixed header, then bytes 3 and 4 against the pair
     * expected for mModelName. A header mismatch gives ERROR_BROTHER_PRINTER_NOT_FOUND, and a
     * matching header with the wrong pair gives ERROR_NOT_SAME_MODEL.
     */
    private PrinterInfo.ErrorCode checkPrinter() {
        PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

        if (mStatus[0] == (byte)0x80 && mStatus[1] == (byte)0x20 && mStatus[2] == (byte)0x42) {
            switch (mModelName) {
                case PJ_622:
                    if (! (mStatus[3]==(byte)0x36 && mStatus[4]==(byte)0x31) ){
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_623:
                    if (! (mStatus[3]==(byte)0x36 && mStatus[4]==(byte)0x32) ){
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_662:
                    if (! (mStatus[3]==(byte)0x36 && mStatus[4]==(byte)0x33) ){
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_663:
                    if (! (mStatus[3]==(byte)0x36 && mStatus[4]==(byte)0x34) ){
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                // Any model other than these four gives ERROR_NOT_SAME_MODEL, even when the header
                // matches.
                default:
                    error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
            }
        } else {
            error = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }
        return error;
    }

    /**
     * Only byte 11 is checked here. A zero means ERROR_PAPER_EMPTY, and every other value passes.
     */
    private PrinterInfo.ErrorCode checkPaper() {
        PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

        if (mStatus[11] == (byte)0x00) {
            error = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
        }
        return error;
    }

    /**
     *  Checks the printer status
     * @return Result after checking the Brother printer status
     */
    @Override
    public ProcessStatus checkStatus()
    {
        // The result defaults to an error, and every branch returns from inside the switch. The
        // PROCESS_PRINT_COMPLETE branch and the REPLY_EDIT and REPLY_NORMAL results leave mError
        // untouched, so it keeps whatever value an earlier call set.
        ProcessStatus result = ProcessStatus.PROCESS_ERROR_OCCURED;

        printerParam = new Parameter();
        printerParam.setMode9(false);
        // Mode9 is true only when byte 15 is exactly 1. Every other value leaves it false.
        if (mStatus[15]==1) {
            printerParam.setMode9(true);
        }

        // Byte 18 selects the branch, and any value without a case here falls to the communication
        // error.
        switch (mStatus[18] ) {
            case 0x00:
                // Identity is checked before paper, and the first failure stops the checks with
                // its own error code.
                mError = checkPrinter();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return result;
                }
                mError = checkPaper();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return result;
                }
                result = ProcessStatus.PROCESS_REPLY_OK;
                return result;

            case 0x01:
                result = ProcessStatus.PROCESS_PRINT_COMPLETE;
                return result;

            case 0x02:
                // Byte 8 chooses the error. 0x02 means paper empty, 0x08 means battery empty, and
                // anything else is a communication error.
                if (mStatus[8]==(byte)0x02) {
                    mError = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
                    return result;
                } else if (mStatus[8]==(byte)0x08) {
                    mError = PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
                    return result;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return result;
                }

            case 0x05:
                if (mStatus[22]==(byte)0x03) {    // cooling error
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
                    return result;
                } else if (mStatus[22]==(byte)0x04) {    // cooling complete
                    // mError is cleared here so that an earlier error does not outlive the
                    // cooling-complete reply.
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    result = ProcessStatus.PROCESS_COOLING_END;
                    return result;
                } else {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return result;
                }

            case 0x06:
                // Byte 19 picks EDIT for 0x00 and NORMAL for 0x01. Any other value is a
                // communication error.
                if (mStatus[19]==(byte)0x00) {
                    result = ProcessStatus.PROCESS_REPLY_EDIT;
                    return result;
                } else if (mStatus[19]==(byte)0x01) {
                    result = ProcessStatus.PROCESS_REPLY_NORMAL;
                    return result;
                } else {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return result;
                }

            default :
                result = ProcessStatus.PROCESS_ERROR_OCCURED;
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return result;
        }
    }
}
