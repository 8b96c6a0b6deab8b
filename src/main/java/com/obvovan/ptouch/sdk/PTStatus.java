/*
 * Interprets status replies for the PT_E550W and PT_P750W models from the inherited mStatus bytes,
 * writing the reason for any failure into mError. checkStatus branches on byte 18. For an initial
 * reply it runs checkPrinter and then checkPaper, which compares the loaded media against the
 * static label settings in Parameter. The battery level is read straight from the stored reply
 * rather than queried from the device, and canSendUsbData gates USB sends on the same byte 18.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.InputStream;
import java.io.OutputStream;

public class PTStatus extends Status {


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  getBatteryLevel
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getBatteryLevel(InputStream input, OutputStream output) {
        // No I/O is done: the streams are ignored and byte 6 of the last stored reply is returned
        // as a signed value.
        return mStatus[6];
    }


    @Override
    public int getBatteryLevel(UsbDeviceConnection _connection, UsbEndpoint _endPointIn, UsbEndpoint _endPointOut) {
        // Returns the same stored byte as the stream overload; the USB connection and endpoints
        // are unused.
        return mStatus[6];
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  processing_pt
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private PrinterInfo.ErrorCode checkError() {
        // Only exact single values match. Anything else drops through to byte 9 and then to a
        // communication error.
        switch (mStatus[8]) {
            case 1:
                return PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
            case 4:
                return PrinterInfo.ErrorCode.ERROR_PAPER_JAM;
            case 8:
                return PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
            case 16:
                return PrinterInfo.ErrorCode.ERROR_BUSY;
            case 64:
                return PrinterInfo.ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
            default:
                break;
        }

        switch (mStatus[9]) {
            case 1:
                return PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
            case 16:
                return PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
            case 32:
                return PrinterInfo.ErrorCode.ERROR_OVERHEAT;
            default:
                break;
        }

        return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
    }

    private PrinterInfo.ErrorCode checkPrinter() {
        PrinterInfo.ErrorCode retValue = PrinterInfo.ErrorCode.ERROR_NONE;

        if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 'B') {
            // The reply passes only as a PT_E550W with bytes 3 and 4 of 0x30 and 'f', or as a
            // PT_P750W with 0x30 and 'h'. Any other configured model gets ERROR_NOT_SAME_MODEL
            // even when the header matches.
            if (mModelName != PrinterInfo.Model.PT_E550W
                    || mStatus[3] != 0x30 || mStatus[4] != 'f') {
                if (mModelName != PrinterInfo.Model.PT_P750W
                        || mStatus[3] != 0x30 || mStatus[4] != 'h') {
                    retValue = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                }
            }
        } else {
            retValue = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }

        return retValue;
    }

    private PrinterInfo.ErrorCode checkPaper() {
        PrinterInfo.ErrorCode retValue = PrinterInfo.ErrorCode.ERROR_NONE;

        // A zero width byte together with a zero byte 17, or a media type of 0, means no cassette
        // regardless of the parameters.
        if ((mStatus[10] == 0 && mStatus[17] == 0) || mStatus[11] == 0) {
            retValue = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
        } else {
            // Media type 17 must match on both the printer and the parameters
            if (mStatus[10] != Parameter.mLabelWidth
                    || mStatus[17] != Parameter.mLabelLength
                    || (mStatus[11] == 17 && Parameter.mLabelType != 17)
                    || (mStatus[11] != 17 && Parameter.mLabelType == 17)) {
                // Any mismatch with Parameter fails the check. For example, a printer width byte
                // of 12 against an mLabelWidth of 24 fails, as does a printer media type of 17
                // with any other mLabelType.
                retValue = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
            }
        }

        return retValue;
    }

    @Override
    public Status.ProcessStatus checkStatus() {
        // Byte 18 selects the reply kind. Cases 5 and 6 also read bytes 19 to 22, so mStatus must
        // hold at least 23 bytes.
        switch (mStatus[18]) {
            // Kinds 24 and 2 both decode the error bytes 8 and 9.
            case 24:
                mError = checkError();
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
            case 2:
                mError = checkError();
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
            case 0:
                mError = checkPrinter();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                mError = checkPaper();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                return Status.ProcessStatus.PROCESS_REPLY_OK;
            case 1:
                // Unlike the other cases, this one returns without writing mError.
                return Status.ProcessStatus.PROCESS_PRINT_COMPLETE;
            case 5:
                if (mStatus[22] == 1) {
                    mError = PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                } else if (mStatus[22] == 2) {
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    return Status.ProcessStatus.PROCESS_REPLY_OK;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }
            case 6:
                // Byte 19 of 1 with bytes 20 and 21 of 0 and 0x14 is checked first, so that exact
                // pattern reports an open cover instead of a normal reply.
                if (mStatus[19] == 1 && mStatus[20] == 0 && mStatus[21] == 0x14) {
                    mError = PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                } else if (mStatus[19] == 1) {
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    return Status.ProcessStatus.PROCESS_REPLY_NORMAL;
                } else if (mStatus[19] == 0) {
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    return Status.ProcessStatus.PROCESS_REPLY_EDIT;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }
            default:
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
        }
    }

    @Override
    public boolean canSendUsbData() {
        byte status = mStatus[18];

        // && binds tighter than ||, so kind 6 is accepted only with byte 19 of 0, while kinds 0
        // and 2 are accepted whatever byte 19 holds. Any other kind, such as 1, returns false.
        if (status == 0
                || status == 2
                || status == 6 && mStatus[19] == 0x00) {
            return true;
        } else {
            return false;
        }
    }

}
