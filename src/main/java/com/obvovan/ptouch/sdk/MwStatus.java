/*
 * Reads the battery level of MW_145BT and MW_260 printers, over a stream pair or a USB bulk
 * connection, and interprets a status reply held in the inherited mStatus bytes. The battery
 * methods pick a per-model private routine from mModelName. Each routine writes a 32-byte command,
 * of which only the first eight bytes are set, reads one byte back, and returns -1 on any failure.
 * checkStatus branches on byte 18 of mStatus and, for error or initial replies, calls checkError,
 * checkPrinter and checkPaper, leaving the reason in mError. The reply must already be in mStatus
 * before checkStatus runs.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MwStatus extends Status {


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  getBatteryLevel
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getBatteryLevel(InputStream input, OutputStream output) {
        // -1 is the result for any model not handled below, including MW_140BT, which checkPrinter
        // still recognises.
        int retValue = -1;

        switch (mModelName) {
            case MW_145BT:
                retValue = getBatteryMw145(input, output);
                break;
            case MW_260:
                retValue = getBatteryMw260(input, output);
                break;
            default:
                break;
        }

        return retValue;
    }

    @Override
    public int getBatteryLevel(UsbDeviceConnection _connection, UsbEndpoint _endPointIn, UsbEndpoint _endPointOut) {
        // Same model dispatch as the stream overload; unlisted models give -1 without touching the
        // USB connection.
        int retValue = -1;

        switch (mModelName) {
            case MW_145BT:
                retValue = getBatteryMw145(_connection, _endPointIn, _endPointOut);
                break;
            case MW_260:
                retValue = getBatteryMw260(_connection, _endPointIn, _endPointOut);
                break;
            default:
                break;
        }

        return retValue;
    }

    private int getBatteryMw260(InputStream input, OutputStream output) {
        int num = -1;

        // Data preparing
        byte[] data = new byte[32];

        // The MW_260 and MW_145BT commands share bytes 0 to 5 and differ only in bytes 6 and 7.
        // The rest of the 32-byte buffer stays zero and is sent as well.
        data[0] = 0x1B;
        data[1] = 0x69;
        data[2] = 0x61;
        data[3] = 0x01;
        data[4] = 0x55;
        data[5] = 0x0E;
        data[6] = 0x05;
        data[7] = 0x00;

        // Send data(write)
        try {
            output.write(data);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return -1;
        }

        // Flush data(flush)
        try {
            output.flush();
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return -1;
        }

        // Response data (battery level)
        byte[] data_in = new byte[1];

        try {
            // A one-byte read returns -1 at end of stream, so a result below 1 means no reply byte
            // arrived.
            if (input.read(data_in) < 1) {
                return -1;
            }
            // The byte is returned unmapped and sign-extended, so a raw 0xC0 comes back as -64
            // rather than 192.
            num = data_in[0];
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in read method.");
            return -1;
        }

        return num;
    }

    /**
     * USB variant of the MW_260 query: it sends the same command and reads the reply with bulk
     * transfers that each time out after 1000 ms.
     */
    private int getBatteryMw260(UsbDeviceConnection conn, UsbEndpoint endPointIn, UsbEndpoint endPointOut) {

        int MAX_RETRY_COUNT = 5;
        int totalNum = 0;
        int count;

        // Data preparing
        byte[] data = new byte[32];

        data[0] = 0x1B;
        data[1] = 0x69;
        data[2] = 0x61;
        data[3] = 0x01;
        data[4] = 0x55;
        data[5] = 0x0E;
        data[6] = 0x05;
        data[7] = 0x00;

        // Send data(write)
        count = MAX_RETRY_COUNT;
        totalNum = 0;
        // bulkTransfer returns the number of bytes moved or a negative value, so the loop repeats
        // until one call moves all 32 bytes and returns -1 once the retry count is used up.
        while (totalNum < data.length) {
            totalNum = conn.bulkTransfer(endPointOut, data, data.length, 1000);

            if (count <= 0) {
                return -1;
            }
            count--;
        }

        // Response data (battery level)
        byte[] data_in = new byte[1];
        count = MAX_RETRY_COUNT;
        totalNum = 0;
        int receivedNum;
        // The single reply byte is read under the same retry rule; a negative receivedNum keeps
        // the loop going.
        while (totalNum < data_in.length) {
            receivedNum = conn.bulkTransfer(endPointIn, data_in, data_in.length, 1000);

            if (count <= 0) {
                return -1;
            } else {
                totalNum = receivedNum;
            }
            count--;
        }

        // Returned as a signed byte, like the stream variant, without the 1-to-3 mapping applied
        // for MW_145BT.
        return data_in[0];
    }

    private int getBatteryMw145(InputStream input, OutputStream output) {
        int num = -1;

        // Data preparing
        byte[] data = new byte[32];

        data[0] = 0x1B;
        data[1] = 0x69;
        data[2] = 0x61;
        data[3] = 0x01;
        data[4] = 0x55;
        data[5] = 0x0E;
        // Bytes 6 and 7 are where the MW_145BT command differs from the MW_260 one.
        data[6] = 0x04;
        data[7] = 0x01;

        // Send data(write)
        try {
            output.write(data);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return -1;
        }

        // Flush data(flush)
        try {
            output.flush();
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return -1;
        }

        // Response data (battery level)
        byte[] data_in = new byte[1];

        try {
            if (input.read(data_in) < 1) {
                return -1;
            }
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in read method.");
            return -1;
        }

        // Map the raw reading to a level from 1 to 3
        if (data_in[0] >= -0x3E) {
            // Reached for signed values from -62 (-0x3E) up, including every non-negative byte. A
            // raw 0xC0 is -64, so it misses this test and gets 2 because it is at least -73
            // (-0x49); anything below -73 gets 1.
            num = 3;
        } else if (data_in[0] >= -0x49) {
            num = 2;
        } else {
            num = 1;
        }

        return num;
    }

    /**
     * USB variant of the MW_145BT query. Unlike the MW_260 USB path, it pauses 100 ms between the
     * command and the read, then maps the reply byte to 1 to 3 in the same way as the stream
     * variant.
     */
    private int getBatteryMw145(UsbDeviceConnection conn, UsbEndpoint endPointIn, UsbEndpoint endPointOut) {

        int num = -1;
        int MAX_RETRY_COUNT = 5;
        int totalNum = 0;
        int count;

        // Data preparing
        byte[] data = new byte[32];

        data[0] = 0x1B;
        data[1] = 0x69;
        data[2] = 0x61;
        data[3] = 0x01;
        data[4] = 0x55;
        data[5] = 0x0E;
        data[6] = 0x04;
        data[7] = 0x01;

        // Send data(write)
        count = MAX_RETRY_COUNT;
        totalNum = 0;
        while (totalNum < data.length) {
            totalNum = conn.bulkTransfer(endPointOut, data, data.length, 1000);

            if (count <= 0) {
                return -1;
            }
            count--;
        }

        // Waiting a command reception.
        wait(100);

        // Response data (battery level)
        byte[] data_in = new byte[1];
        count = MAX_RETRY_COUNT;
        totalNum = 0;
        // Same retry rule as the write loop; the reply byte is left in data_in for the mapping
        // below.
        while (totalNum < data_in.length) {
            totalNum = conn.bulkTransfer(endPointIn, data_in, data_in.length, 1000);

            if (count <= 0) {
                return -1;
            }
            count--;
        }
        // Map the raw reading to a level from 1 to 3
        if (data_in[0] >= -0x3E) {
            num = 3;
        } else if (data_in[0] >= -0x49) {
            num = 2;
        } else {
            num = 1;
        }

        return num;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  processing_mw
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private PrinterInfo.ErrorCode checkError() {
        // Each case matches one exact value, so a byte with two flags set, such as 5, matches
        // nothing here and falls through to byte 9.
        switch (mStatus[8]) {
            case 1:
                return PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
            case 4:
                return PrinterInfo.ErrorCode.ERROR_PAPER_JAM;
            case 8:
                return PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
            case 64:
                return PrinterInfo.ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
            default:
                break;
        }

        // -128 is the signed form of 0x80 in this byte.
        switch (mStatus[9]) {
            case 1:
                return PrinterInfo.ErrorCode.ERROR_CHANGE_CASSETTE;
            case -128:
                return PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
            case 32:
                return PrinterInfo.ErrorCode.ERROR_OVERHEAT;
            case 64:
                return PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
            default:
                break;
        }

        // When neither byte holds a listed value, the error is reported as a communication error.
        return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
    }

    private PrinterInfo.ErrorCode checkPrinter() {
        PrinterInfo.ErrorCode retValue = PrinterInfo.ErrorCode.ERROR_NONE;

        // Bytes 0 to 2 must hold 0x80, 0x20 and 'B' for any reply to pass. Bytes 3 and 4 then
        // identify the model; for example, '2' and '4' are required for MW_260.
        if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 'B') {
            switch (mModelName) {
                case MW_145BT:
                    if (mStatus[3] != '2' || mStatus[4] != '5') {
                        retValue = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case MW_260:
                    if (mStatus[3] != '2' || mStatus[4] != '4') {
                        retValue = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case MW_140BT:
                    if (mStatus[3] != '2' || mStatus[4] != '3') {
                        retValue = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                // Models without a case here pass with ERROR_NONE once the header matches.
                default:
                    break;
            }
        } else {
            retValue = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }

        return retValue;
    }

    private PrinterInfo.ErrorCode checkPaper() {
        PrinterInfo.ErrorCode retValue = PrinterInfo.ErrorCode.ERROR_NONE;

        // Byte 11 is the media type: 15 means a cassette in the wrong direction, and 0, 9 to 13,
        // or 23 and above mean none. Any other type with width byte 10 and byte 17 both zero is
        // reported as empty.
        if (mStatus[11] == 15) {
            retValue = PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT;
        } else if (mStatus[11] == 0 || 9 <= mStatus[11] && mStatus[11] <= 13 || 23 <= (mStatus[11] & 0xFF)) {
            retValue = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
        } else {
            if (mStatus[10] == 0 && mStatus[17] == 0) {
                retValue = PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
            }
        }

        return retValue;
    }

    @Override
    public Status.ProcessStatus checkStatus() {

        // Byte 18 selects the reply kind and byte 19 refines case 6, so mStatus must hold at least
        // 20 bytes.
        switch (mStatus[18]) {
            case 6:
                switch (mStatus[19]) {
                    case 0:
                        return Status.ProcessStatus.PROCESS_REPLY_EDIT;
                    case 1:
                        return Status.ProcessStatus.PROCESS_REPLY_NORMAL;
                    default:
                        mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                        return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }
            case 2:
                mError = checkError();
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
            case 5:
                // Cases 5 and 1, and the two accepted case-6 values, return without writing
                // mError, so it keeps its earlier value.
                return Status.ProcessStatus.PROCESS_REPLY_NORMAL;
            case 1:
                return Status.ProcessStatus.PROCESS_PRINT_COMPLETE;
            case 0:
                // The checks run in order: a wrong or unknown printer is reported before any
                // cassette problem, and the reply is OK only if both checks pass.
                mError = checkPrinter();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

                mError = checkPaper();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

                return Status.ProcessStatus.PROCESS_REPLY_OK;
            default:
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
        }
    }


    /**
     * Sleeps the calling thread. An interrupt is logged and ends the pause early instead of
     * propagating.
     */
    private void wait(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
        }
    }

}
