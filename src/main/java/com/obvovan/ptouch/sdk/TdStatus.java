/*
 * Decodes a cached status reply from TD-series label printers, held in the inherited byte array
 * mStatus, into a ProcessStatus plus an ErrorCode stored in mError. checkStatus is the entry
 * point. Byte 18 picks the reply kind: kind 0 goes to checkPrinter for an identity check, and kind
 * 2 goes to checkError for error decoding. The battery getters read the same cached bytes rather
 * than their stream or USB arguments, so mStatus must already hold a reply before any method here
 * is called.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.InputStream;
import java.io.OutputStream;

public class TdStatus extends Status {

    @Override
    public int getBatteryLevel(InputStream in, OutputStream out) {
        // TD_4100N and TD_4000 report no level, so -1 stays. For other models the raw signed byte
        // 6 is returned, so a value above 127 comes back negative.
        int iBattery = -1;
        if (mModelName != Model.TD_4100N && mModelName != Model.TD_4000) {
            iBattery = mStatus[6];
        }
        return iBattery;
    }
    
    @Override
    public int getBatteryLevel(UsbDeviceConnection connection, UsbEndpoint mEndPointTx, UsbEndpoint mEndPointRx) {
        // Same logic as the stream overload; the connection and endpoints are not read.
        int iBattery = -1;
        if (mModelName != Model.TD_4100N && mModelName != Model.TD_4000) {
            iBattery = mStatus[6];
        }
        return iBattery;
    }

    /**
     * The branch is chosen from Parameter.mPrinter, not mModelName. Byte 8 equal to 2 (paper
     * empty) wins over anything in byte 9. Any unmatched value keeps the communication-error
     * default.
     */
    private ErrorCode checkError() {
        if (Parameter.mPrinter == Model.TD_4000 || Parameter.mPrinter == Model.TD_4100N) {
            return checkErrorTd4();
        }

        ErrorCode error = ErrorCode.ERROR_COMMUNICATION_ERROR;

        // Cases match exact byte values, not single bits. A byte 9 of 0x14 (4 and 16 both set)
        // matches no case and yields a communication error.
        switch (mStatus[8]) {
        case 2:
            error = ErrorCode.ERROR_PAPER_EMPTY;
            break;
        default:
            switch (mStatus[9]) {
            // -128 is 0x80 after sign extension of the byte.
            case -128:
                error = ErrorCode.ERROR_SYSTEM_ERROR;
                break;
            case 4:
                error = ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            case 16:
                error = ErrorCode.ERROR_COVER_OPEN;
                break;
            case 64:
                error = ErrorCode.ERROR_WRONG_LABEL;
                break;
            }
            break;
        }
        return error;
    }

    /**
     * Byte 8 is tested first and byte 9 only when byte 8 matches none of its cases. For example,
     * byte 8 = 0 and byte 9 = 16 gives cover open, while byte 8 = 16 gives busy whatever byte 9
     * holds.
     */
    private ErrorCode checkErrorTd4() {
        ErrorCode error = ErrorCode.ERROR_COMMUNICATION_ERROR;

        switch (mStatus[8]) {
        case 1:
            error = ErrorCode.ERROR_NO_CASSETTE;
            break;
        case 2:
            error = ErrorCode.ERROR_PAPER_EMPTY;
            break;
        case 16:
            error = ErrorCode.ERROR_BUSY;
            break;
        case 32:
            error = ErrorCode.ERROR_COMMUNICATION_ERROR;
            break;
        case -128:
            error = ErrorCode.ERROR_SYSTEM_ERROR;
            break;
        default:
            switch (mStatus[9]) {
            case 1:
                error = ErrorCode.ERROR_WRONG_LABEL;
                break;
            case 2:
                error = ErrorCode.ERROR_BUSY;
                break;
            case 4:
                error = ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            case 64:
                error = ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
                break;
            case 16:
                error = ErrorCode.ERROR_COVER_OPEN;
                break;
            case -128:
                error = ErrorCode.ERROR_SYSTEM_ERROR;
                break;
            }
            break;
        }
        return error;
    }
    
    /**
     * Check printer model and series
     *
     * @return ErrorCode
     */
    private ErrorCode checkPrinter() {
        ErrorCode error = ErrorCode.ERROR_NONE;

        // Bytes 0 to 2 must read 0x80, 0x20 and 'B', or the device is treated as not a Brother
        // printer. Bytes 3 and 4 are then compared as ASCII digits against the pair expected for
        // the configured model. For example, TD_2120N needs '5' then '5'.
        if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == ('B' & 0x0ff)) {
            switch ((Model) mModelName) {
            case TD_2020:
                if (mStatus[3] == '5' && mStatus[4] == '3')
                    error = ErrorCode.ERROR_NONE;
                else
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;

            case TD_2120N:
                if (mStatus[3] == '5' && mStatus[4] == '5')
                    error = ErrorCode.ERROR_NONE;
                else
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;

            case TD_2130N:
                if (mStatus[3] == '5' && mStatus[4] == '6')
                    error = ErrorCode.ERROR_NONE;
                else
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;

            case TD_4000:
                if (mStatus[3] == '5' && mStatus[4] == '1')
                    error = ErrorCode.ERROR_NONE;
                else
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;

            case TD_4100N:
                if (mStatus[3] == '5' && mStatus[4] == '2')
                    error = ErrorCode.ERROR_NONE;
                else
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;
            // Models without a digit pair here fail even when the header bytes are valid.
            default:
                error = ErrorCode.ERROR_NOT_SAME_MODEL;
                break;
            }

        } else {
            error = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }

        return error;
    }
    
    @Override
    public ProcessStatus checkStatus() {
        ProcessStatus status;

        // Byte 18 selects how the rest of the reply is read.
        switch (mStatus[18]) {
            case 0:
                mError = checkPrinter();
                if (mError != ErrorCode.ERROR_NONE) {
                    status = ProcessStatus.PROCESS_ERROR_OCCURED;
                } else {
                    status = ProcessStatus.PROCESS_REPLY_OK;
                }
                break;
            case 1:
                // mError is left as it was from earlier calls.
                status = ProcessStatus.PROCESS_PRINT_COMPLETE;
                break;
            case 2:
                mError = checkError();
                status = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
            case 6:
                // In this kind, byte 19 is 0 for edit and 1 for normal; any other value counts as
                // a communication error.
                if (mStatus[19] == 0) {
                    status = ProcessStatus.PROCESS_REPLY_EDIT;
                } else if (mStatus[19] == 1) {
                    status = ProcessStatus.PROCESS_REPLY_NORMAL;
                } else {
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    status = ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                break;
            case 5:
                // Cooling start records ERROR_OVERHEAT yet returns a non-error status, so callers
                // must read mError as well as the returned status.
                if (mStatus[22] == 3) {
                    mError = ErrorCode.ERROR_OVERHEAT;
                    status = ProcessStatus.PROCESS_COOLING_START;
                } else if (mStatus[22] == 4) {
                    mError = ErrorCode.ERROR_NONE;
                    status = ProcessStatus.PROCESS_COOLING_END;
                } else if (mStatus[22] == 5) {
                    mError = ErrorCode.ERROR_NONE;
                    status = ProcessStatus.PROCESS_WAIT_PEEL;
                } else {
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    status = ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                break;
            default:
                // Unknown reply kinds are reported as communication errors.
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                status = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
        }
        return status;
    }

}
