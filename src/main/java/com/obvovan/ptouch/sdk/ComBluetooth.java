package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Sends jobs to a paired printer over a Bluetooth RFCOMM socket opened on the Serial Port Profile
 * UUID. Only already-paired devices are used; no discovery is started.
 */
@TargetApi(5)
public class ComBluetooth extends Communication {
    // Serial Port Profile UUID
    private static final UUID MY_UUID;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mPrinterDevice;
    private BluetoothSocket mBluetoothSocket;

    /**
     * Worker for one job. It resets the per-job state, then either reuses an open connection or
     * picks a paired device. mIsThreadEnd is set to true on every exit path.
     */
    public class CommunicationThread extends Thread {
        public CommunicationThread() {
        }

        @Override
        public void run() {
            ComBluetooth.this.mBattery = -1;
            ComBluetooth.this.mError = PrinterInfo.ErrorCode.ERROR_NONE;
            Arrays.fill(ComBluetooth.this.mStatusData32, (byte) 0);
            ComBluetooth.this.mIsThreadEnd = false;
            // A connection kept open by multi-print is reused as is, so the model and the device
            // are not looked up again.
            if (ComBluetooth.this.mIsConnected) {
                ComBluetooth.this.process();
                ComBluetooth.this.mIsThreadEnd = true;
                return;
            }
            ComBluetooth.this.createPrinterModel(ComBluetooth.this.mPrinterParam.getModel());
            if (ComBluetooth.this.mBluetoothAdapter == null) {
                // An error already recorded since the reset above is kept rather than overwritten.
                if (ComBluetooth.this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                    ComBluetooth.this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                ComBluetooth.this.mIsThreadEnd = true;
                return;
            }
            Set<BluetoothDevice> bondedDevices = ComBluetooth.this.mBluetoothAdapter.getBondedDevices();
            // With no paired devices the result is "printer not found"; unpaired printers are
            // never reached.
            if (bondedDevices.size() > 0) {
                if (!ComBluetooth.this.mPrinterParam.getMacAddress().equalsIgnoreCase("")) {
                    // Only the paired device with the requested address is tried
                    boolean found = false;
                    for (BluetoothDevice device : bondedDevices) {
                        // The address must match exactly, including letter case.
                        if (!device.getAddress().equals(ComBluetooth.this.mPrinterParam.getMacAddress())) {
                            continue;
                        }
                        ComBluetooth.this.mPrinterDevice = device;
                        // If process fails on the matching device, found is still set, so its
                        // error is kept rather than replaced by "not found", and no other device
                        // is tried.
                        if (ComBluetooth.this.process()) {
                            ComBluetooth.this.mIsThreadEnd = true;
                            return;
                        }
                        found = true;
                        break;
                    }
                    if (!found) {
                        ComBluetooth.this.mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
                    }
                } else {
                    // Multi-print is switched off during the search so that each failed attempt
                    // really closes its socket. closeConnection returns early while multi-print is
                    // on, and setStream only keeps the connection then. The flag is restored on
                    // every exit from this branch.
                    boolean isMultiPrint = ComBluetooth.this.mIsMultiPrint;
                    ComBluetooth.this.mIsMultiPrint = false;
                    // Try the address remembered from a previous search first
                    if (!ComBluetooth.this.mPrinterParam.getMacAddressBySDK().equalsIgnoreCase("")) {
                        for (BluetoothDevice device : bondedDevices) {
                            if (!device.getAddress().equals(ComBluetooth.this.mPrinterParam.getMacAddressBySDK())) {
                                continue;
                            }
                            ComBluetooth.this.mPrinterDevice = device;
                            if (ComBluetooth.this.process()) {
                                ComBluetooth.this.mIsThreadEnd = true;
                                ComBluetooth.this.mIsMultiPrint = isMultiPrint;
                                return;
                            }
                            // A failed remembered device is not retried here; the loop below tries
                            // it again together with all the others.
                            break;
                        }
                    }
                    // Fall back to trying every paired device
                    for (BluetoothDevice device : bondedDevices) {
                        ComBluetooth.this.mPrinterDevice = device;
                        // The address is stored before each attempt. After the loop it names the
                        // device that succeeded, or the last one tried if none did.
                        ComBluetooth.this.mPrinterParam.setMacAddressBySDK(device.getAddress());
                        if (ComBluetooth.this.process()) {
                            break;
                        }
                    }
                    ComBluetooth.this.mIsMultiPrint = isMultiPrint;
                }
            } else {
                ComBluetooth.this.mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            }
            ComBluetooth.this.mIsThreadEnd = true;
        }
    }

    @Override
    public void startCommunication() {
        this.mPrinterParam = new Parameter();
        this.mIsThreadEnd = false;
        new CommunicationThread().start();
    }

    public void setBluetooth(BluetoothAdapter adapter) {
        this.mBluetoothAdapter = adapter;
    }

    /**
     * Creates the RFCOMM socket but does not connect it. Streams are cleared first so a later
     * close does not touch streams from an earlier socket.
     */
    public boolean prepareConnection() {
        if (this.mIsConnected) {
            return true;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
        this.mInStream = null;
        this.mOutStream = null;
        boolean ret = true;
        try {
            this.mBluetoothSocket = this.mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            this.mError = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in createRfcommSocketToServiceRecord method.");
            ret = false;
        }
        // Discovery is cancelled even when socket creation failed, because an ongoing discovery
        // slows an RFCOMM connect.
        this.mBluetoothAdapter.cancelDiscovery();
        return ret;
    }

    public boolean startConnection() {
        if (this.mIsConnected) {
            return true;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
        try {
            // connect() blocks until the link is up or fails.
            this.mBluetoothSocket.connect();
            return true;
        } catch (IOException e) {
            this.mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in connect method.");
            Log.e("Brother Print SDK", e.getMessage());
            return false;
        }
    }

    public boolean setStream() {
        if (this.mIsConnected) {
            return true;
        }
        wait(500);
        try {
            this.mOutStream = this.mBluetoothSocket.getOutputStream();
            try {
                this.mInStream = this.mBluetoothSocket.getInputStream();
                sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
                // Only multi-print marks the link as connected. That makes later prepare, start
                // and stream calls return early and reuse it. Both branches report success.
                if (this.mIsMultiPrint) {
                    this.mIsConnected = true;
                    return true;
                }
                return true;
            } catch (IOException e) {
                this.mError = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
                Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
                return false;
            }
        } catch (IOException e2) {
            this.mError = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
            return false;
        }
    }

    @Override
    protected boolean closeConnection() {
        // In multi-print the socket stays open and mIsConnected stays true, so this also makes
        // cancel() a no-op.
        if (this.mIsMultiPrint) {
            return true;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        try {
            if (this.mInStream != null) {
                this.mInStream.close();
            }
            if (this.mOutStream != null) {
                this.mOutStream.close();
            }
            if (this.mBluetoothSocket != null) {
                this.mBluetoothSocket.close();
            }
            // The connected flag is cleared only when every close succeeded. If a close throws,
            // the flag keeps its previous value.
            this.mIsConnected = false;
            // The pause before reporting the close is longer after an error than after success.
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                wait(500);
            } else {
                wait(6000);
            }
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
            return true;
        } catch (IOException e) {
            this.mError = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in close method.");
            return false;
        }
    }

    @Override
    public void cancel() {
        closeConnection();
    }

    @Override
    public boolean printStart() {
        if (prepareConnection() && startConnection() && setStream()) {
            // When statusRequestCheck() is false, data is sent without reading status first.
            // mIsGetStatus marks a status-only job, which sends no data.
            if (!statusRequestCheck()) {
                if (!this.mIsGetStatus && creatData()) {
                    sendDataToPrinter();
                }
                if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                    wait(10000);
                }
                closeConnection();
                return true;
            } else if (statusRequest()) {
                if (readPrinterStatus(10000)) {
                    this.mpStatus.setStatusData(this.mStatusData32);
                    if (!this.mIsGetStatus) {
                        waitForPaper();
                    }
                    // On an OK reply the job continues with whatever error the status reports, and
                    // the data is sent. Failures after this point still return true.
                    if (this.mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK) {
                        this.mError = this.mpStatus.getError();
                        if (!this.mIsGetStatus) {
                            int dataType = this.mDataType;
                            if (creatData()) {
                                sendDataToPrinter();
                            }
                        }
                        closeConnection();
                        return true;
                    }
                    this.mError = this.mpStatus.getError();
                    // Only ERROR_NOT_SAME_MODEL reaches the false return below; any other status
                    // error ends with true.
                    if (this.mError != PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL) {
                        closeConnection();
                        return true;
                    }
                } else if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                    this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
            }
        }
        // Guarantees that a failed run never reports ERROR_NONE.
        if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        closeConnection();
        return false;
    }

    /**
     * Opens the link and checks that the printer can take a template transfer. The connection is
     * left open on every path.
     */
    @Override
    protected boolean transferSendCheck() {
        if (prepareConnection() && startConnection() && setStream()) {
            if (statusRequestCheck() && statusRequest() && readPrinterStatus(30000)) {
                this.mpStatus.setStatusData(this.mStatusData32);
                this.mBattery = this.mpStatus.getBatteryLevel(this.mInStream, this.mOutStream);
                // These media-related status errors do not block a transfer, and mError is cleared
                // for them.
                if (this.mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
                    this.mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    if (isSupportedFirmVer()) {
                        if (!changeTransferMode()) {
                            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                            }
                            return false;
                        }
                        return true;
                    } else if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                        if (this.mDataType == 2) {
                            this.mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
                            return false;
                        } else if (this.mDataType == 5 || this.mDataType == 8) {
                            this.mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                this.mError = this.mpStatus.getError();
            }
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        } else if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Reads (data type 7) or writes (data type 6) the printer's Bluetooth settings, on
     * isMW260TypeA printers only. The connection is always closed before returning. The result is
     * true only if mError ends as ERROR_NONE, so an error raised during the update makes it false
     * even when ret is true.
     */
    @Override
    protected boolean updateBleutoothSettingStart() {
        boolean ret = false;
        if (prepareConnection() && startConnection() && setStream()) {
            // Clears any error left over from connecting before the status is read.
            this.mError = PrinterInfo.ErrorCode.ERROR_NONE;
            if (statusRequest() && readPrinterStatus(30000)) {
                this.mpStatus.setStatusData(this.mStatusData32);
                this.mBattery = this.mpStatus.getBatteryLevel(this.mInStream, this.mOutStream);
                if (this.mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY || this.mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
                    if (isMW260TypeA()) {
                        this.mError = PrinterInfo.ErrorCode.ERROR_NONE;
                        Bluetooth_21 _BT = new Bluetooth_21();
                        if (this.mDataType == 6) {
                            sendMessage(PrinterInfo.Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
                            updatePrinterBluetoothSetting(_BT);
                            sendMessage(PrinterInfo.Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
                            ret = true;
                        } else if (this.mDataType == 7) {
                            sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
                            this.btPre = getBluetoothSettingFromPrinter(_BT, null);
                            sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);
                            ret = true;
                        } else {
                            this.mError = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
                        }
                    } else {
                        if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                            this.mError = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
                        }
                        closeConnection();
                        return false;
                    }
                } else {
                    this.mError = this.mpStatus.getError();
                }
            }
        }
        closeConnection();
        if (!ret && this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return this.mError == PrinterInfo.ErrorCode.ERROR_NONE;
    }

    @Override
    public boolean changeTransferMode() {
        // Only RJ_3050 and RJ_3150 are queried; every other model counts as success without any
        // I/O.
        if (Parameter.mPrinter == PrinterInfo.Model.RJ_3050 || Parameter.mPrinter == PrinterInfo.Model.RJ_3150) {
            if (this.mOutStream == null || this.mInStream == null) {
                return false;
            }
            try {
                this.mOutStream.write(Template.CHECK_TRANSFER_MODE, 0, Template.CHECK_TRANSFER_MODE.length);
                this.mOutStream.flush();
                // Expects one reply byte. A null reply fails without setting mError. Only a first
                // byte of 1 sends the change command; any other byte still counts as success.
                byte[] response = readResponse(10000, 1);
                if (response == null) {
                    return false;
                }
                if (response[0] == 1) {
                    try {
                        this.mOutStream.write(Template.CHANGE_TRANSFER_MODE, 0, Template.CHANGE_TRANSFER_MODE.length);
                        this.mOutStream.flush();
                        return true;
                    } catch (IOException e) {
                        if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                            this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                        }
                        Log.e("Brother Print SDK", "InterruptedException is caught in changeTransferMode method. e =" + e);
                        return false;
                    }
                }
                return true;
            } catch (IOException e2) {
                if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                    this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                Log.e("Brother Print SDK", "InterruptedException is caught in changeTransferMode method. e =" + e2);
                return false;
            }
        }
        return true;
    }

    /**
     * Each template command is written and flushed in one step. An IOException records a
     * communication error only if no error is set yet.
     */
    @Override
    protected boolean templateInitCmd() {
        try {
            this.mOutStream.write(Template.INIT_COMMAND, 0, Template.INIT_COMMAND.length);
            this.mOutStream.flush();
            return true;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        }
    }

    @Override
    protected boolean templateFileStatusCmd() {
        try {
            this.mOutStream.write(Template.FILE_STATUS_COMMAND, 0, Template.FILE_STATUS_COMMAND.length);
            this.mOutStream.flush();
            return true;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        }
    }

    private boolean templateDownloadCmd() {
        try {
            this.mOutStream.write(Template.DOWNLOAD_COMMAND, 0, Template.DOWNLOAD_COMMAND.length);
            this.mOutStream.flush();
            return true;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        }
    }

    @Override
    protected boolean firmVersionCmd() {
        try {
            // The command is only sent when status bytes 3 and 4 are '2' and '4'
            if (this.mStatusData32[3] == 50 && this.mStatusData32[4] == 52) {
                this.mOutStream.write(Template.FIRM_VERSION_COMMAND, 0, Template.FIRM_VERSION_COMMAND.length);
                this.mOutStream.flush();
                return true;
            }
            // Returns false without setting mError when the status bytes do not match.
            return false;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        }
    }

    @Override
    protected boolean sendTemplateHeader() {
        try {
            // The download command's result is ignored; its failure shows only in mError.
            templateDownloadCmd();
            byte[] bytes = this.template.getTemplateHeader();
            this.mOutStream.write(bytes, 0, bytes.length);
            this.mOutStream.flush();
            return true;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            return false;
        }
    }

    /**
     * Sends template data in length-prefixed blocks and caps the running total across calls at
     * maxSize. Example: a reported size of 450 with nothing sent yet goes out as 200, 200 and 50,
     * and templateSendSize becomes 450. With 900 already sent and maxSize 1000, only 100 goes out.
     */
    @Override
    protected boolean sendTemplate(int maxSize) {
        byte[] bytes = this.template.getTemplateData();
        boolean ret = false;
        try {
            int size = this.template.byteArrayToInt();
            if (size > maxSize - this.templateSendSize) {
                // When the cap leaves zero or less, nothing is written and the call still returns
                // true.
                size = maxSize - this.templateSendSize;
            }
            int offset = 0;
            // Data goes out in blocks of at most 200 bytes, each preceded by a 4-byte length
            while (size > 0) {
                int readSize = size > 200 ? 200 : size;
                byte[] typeByte = this.template.intToByteArray(readSize);
                this.mOutStream.write(typeByte, 0, 4);
                this.mOutStream.write(bytes, offset, readSize);
                size -= readSize;
                offset += readSize;
                this.templateSendSize += readSize;
            }
            ret = true;
        } catch (IOException e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
        } catch (Exception e) {
            if (this.mError == PrinterInfo.ErrorCode.ERROR_NONE) {
                this.mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
        }
        System.gc();
        return ret;
    }

    static {
        MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    }
}
