/*
 * Runs one printer job over an already opened pair of streams, shared by every connection type
 * that extends this abstract class. process() picks the job by mDataType: printing through the
 * subclass printStart, template transfer, listing or removal, or a Bluetooth setting update. Print
 * paths call creatData, then sendDataToPrinter, which writes through dataTransfer and parses
 * 32-byte status replies. Each of the three read methods reads on a helper thread that clears
 * mIsRead when done, while the caller polls that flag every 100 ms, watches mIsCancel and closes
 * mInStream on timeout. Results travel through the shared fields mError, mStatusData32,
 * mByteCommand and tmplList, and progress goes to mHandler as messages.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each interface connection method and data transmission method class inherit the class.
 */
public abstract class Communication {
	/**
	 * Result of the last operation; many failure paths set it only while it is still ERROR_NONE,
	 * so the first error recorded is the one kept.
	 */
	public PrinterInfo.ErrorCode mError;
	/**
	 * Status parser and print-data builder for the chosen model, both set by createPrinterModel;
	 * creatData needs mpModel and the status loops need mpStatus, so that call must come first.
	 */
	public Status mpStatus;
	public PrinterModel mpModel;
	/**
	 * Receives every progress message; when null, sendMessage drops them silently.
	 */
	public Handler mHandler;
	public Bitmap mBitmap;
	public String mFilePath;
	/**
	 * Selects the job. Per the code, 0 prints mBitmap, 4 prints the file at mFilePath with
	 * mPDFPageNum, 1 sends mFilePath's contents as built by PrintData, 3 and 5 to 9 send
	 * mByteCommand as is, 2, 5 and 8 run template jobs, and 6 and 7 update Bluetooth settings.
	 */
	public int mDataType;
	public Parameter mPrinterParam;
	public boolean mIsGetStatus;
	/**
	 * Copied into Message.what of every message that sendMessage posts.
	 */
	public int mMsgType;
	/**
	 * Page number passed to createPrnData, and only for type 4; starts at 1.
	 */
	public int mPDFPageNum = 1;
	/**
	 * Bytes that dataTransfer sends unchanged for types 3 and 5 to 9; the command builders here
	 * replace the list with a new one from addByteCommand.
	 */
	public ArrayList<Byte> mByteCommand = new ArrayList<Byte>();
	/**
	 * tmplList is filled with the printer's template list by getTemplateInfoList and
	 * removeTemplate; keys holds the registration keys that removeTemplate deletes.
	 */
	public List<TemplateInfo> tmplList;
	public List<Integer> keys;

	/**
	 * Recreated on each transferStart; template steps parse mStatusData32 through it, and
	 * transferStart reads its error at the end.
	 */
	Template template;
	/**
	 * Status reader of the readPrinterStatus call in progress; set back to null when that call
	 * returns.
	 */
	ReadThread mReadStatus;
	/**
	 * Bytes of the current template file sent so far; templateTransfer resets it to 0 and loops
	 * until it reaches the total, so sendTemplate must advance it.
	 */
	int templateSendSize = 0;
	boolean mIsMultiPrint = false;
	boolean mIsConnected = false;
	/**
	 * Checked before and between steps and inside the read polling loops; when it is seen, the
	 * step sets mError to ERROR_CANCEL and stops.
	 */
	boolean mIsCancel = false;
	/**
	 * Handshake between a read helper thread and the polling caller: mIsRead stays true while the
	 * thread works, and mReadSucceed tells whether the full byte count arrived.
	 */
	public boolean mReadSucceed, mIsRead, mIsThreadEnd;
	/**
	 * Set by statusRequest so that the next ReadThread also parses the status and fetches the
	 * battery level; the thread clears it afterwards.
	 */
	boolean mCanReadBattery = false;

	public InputStream mInStream;
	public OutputStream mOutStream;
	/**
	 * Shared 32-byte buffer for status replies; ReadThread fills it, and callers parse it right
	 * after readPrinterStatus returns true.
	 */
	public byte[] mStatusData32 = new byte[32];
	/**
	 * Stays -1 until a ReadThread that follows statusRequest stores the battery level.
	 */
	public int mBattery = -1;
	/**
	 * Requested Bluetooth settings; updatePrinterBluetoothSetting dereferences it, so it must be
	 * set before a type 6 or 7 job.
	 */
	public BluetoothPreference btPre = null;

	public abstract void startCommunication();

	public abstract void cancel();

	abstract boolean printStart();

	/**
	 * Base version supports no Bluetooth update and returns false, so process reports failure for
	 * types 6 and 7 unless a subclass overrides it.
	 */
	protected boolean updateBleutoothSettingStart() {
		return false;
	}

	/**
	 * Template jobs run only when transferSendCheck passes; the START and END messages bracket
	 * each step even when the step fails.
	 */
	protected boolean transferStart(){
		template = new Template();
		boolean isSuccess;

		if (transferSendCheck()) {
			if (mDataType == 2) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);
				templateTransfer();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
			} else if (mDataType == 5) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST);
				getTemplateInfoList();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_TEMPLATE_LIST);
			} else if (mDataType == 8) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
				removeTemplate();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_REMOVE_TEMPLATE_LIST);
			}
		}
		// The connection is closed before the result is worked out, so it also closes after a
		// failed or skipped transfer.
		closeConnection();

		// The template's own error counts only when no error was recorded earlier; for example,
		// mError ERROR_NONE plus a template error yields that template error and a false result.
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
			mError = template.getError();

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
			isSuccess = true;
		else
			isSuccess = false;

		return isSuccess;
	}


	/**
	 * Sends the fixed command from createNameBatchInfo before printing, only for the three listed
	 * models with a 60 x 87 label set in Parameter; returns false only when that write fails.
	 * mDataType is switched to 9 so that dataTransfer sends mByteCommand raw, and it is restored
	 * on both paths so the caller's job kind is unchanged.
	 */
	protected boolean sendNameBatchInfo() {
		int saveDataType = mDataType;
		if (mPrinterParam.getModel() == PrinterInfo.Model.QL_710W 
				|| mPrinterParam.getModel() == PrinterInfo.Model.QL_720NW 
				|| mPrinterParam.getModel() == PrinterInfo.Model.QL_580N) {
			// 60mm x 87mm labels need the name batch info sent first
			if (Parameter.mLabelWidth == 60
					&& Parameter.mLabelLength == 87) {
				mDataType = 9;
				mByteCommand.clear();
				mByteCommand = addByteCommand(createNameBatchInfo());
				if(!writeData()) {
					mDataType = saveDataType;
					return false;
				}
			}
		}
		mDataType = saveDataType;
		return true;
	}

	/**
	 * Returns a new fixed 132-byte array on each call; sendNameBatchInfo sends it unchanged.
	 */
	protected byte[] createNameBatchInfo() {
		byte[] rawCommand = {   (byte)0x1B, (byte)0x69, (byte)0x55, (byte)0x77, (byte)0x01, (byte)0x10, (byte)0x02, (byte)0x3C,     // No. 1 - 8
								(byte)0x57, (byte)0x00, (byte)0x42, (byte)0x18, (byte)0x00, (byte)0xA0, (byte)0x02, (byte)0xD0,     // No. 9 - 16
								(byte)0x03, (byte)0x0A, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 17 - 24
								(byte)0x00, (byte)0x00, (byte)0x7F, (byte)0x01, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 25 - 32
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 33 - 40
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 41 - 48
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 49 - 56
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 57 - 64
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 65 - 72
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 73 - 80
								(byte)0x00, (byte)0x00, (byte)0x36, (byte)0x30, (byte)0x6D, (byte)0x6D, (byte)0x20, (byte)0x78,     // No. 81 - 88
								(byte)0x20, (byte)0x38, (byte)0x36, (byte)0x6D, (byte)0x6D, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 89 - 96
								(byte)0x00, (byte)0x00, (byte)0x32, (byte)0x2E, (byte)0x33, (byte)0x22, (byte)0x20, (byte)0x78,     // No. 97 - 104
								(byte)0x20, (byte)0x33, (byte)0x2E, (byte)0x34, (byte)0x22, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 105 - 112
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 113 - 120
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     // No. 121 - 128
								(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00                                                      // No. 129 - 132
								};
		return rawCommand;
	}

	/**
	 * Routes the job: for example, mDataType 5 goes to transferStart, 7 to
	 * updateBleutoothSettingStart, and 0, 1, 3, 4 or 9 to the subclass printStart.
	 */
	protected boolean process() {
		boolean result;
		if (mDataType == 2
				|| mDataType == 5
				|| mDataType == 8) {
			result = transferStart();
		} else if (mDataType == 6
				|| mDataType == 7) {
			result = updateBleutoothSettingStart();
		} else {
			result = printStart();
		}
		return result;
	}

	/**
	 * create data for print.
	 *
	 * @return true:success false:false
	 */
	public boolean creatData() {
		// Builds print data only for types 0 and 4; every other type returns true with nothing
		// built, and a pending cancel returns false. mpModel's numeric result maps to an error:
		// for example, 2 becomes ERROR_SET_OVER_MARGIN, while 1, 4 and any unlisted code all
		// become ERROR_OUT_OF_MEMORY.
		int ret = 0;
		boolean result = true;

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}
		if (mDataType == 0
				|| mDataType == 4
				) {
			int halftone = getDitheringModeInt();
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			if (mDataType == 0) {
				ret = mpModel.createPrnData(mBitmap, halftone);
			} else if (mDataType == 4) {
				ret = mpModel.createPrnData(mFilePath, Printer.byteFilePath, 
						halftone, mPDFPageNum);
			}
			switch (ret) {
			case 0:
				break;
			case 1:
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				result = false;
				break;
			case 2:
				mError = PrinterInfo.ErrorCode.ERROR_SET_OVER_MARGIN;
				result = false;
				break;
			case 3:
				mError = PrinterInfo.ErrorCode.ERROR_NO_SD_CARD;
				result = false;
				break;
			case 4:
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				result = false;
				break;
			case 5:
				mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				result = false;
				break;
			case 6:
				mError = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
				result = false;
				break;
			default:
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				result = false;
				break;
			}
			// END_CREATE_DATA is posted after a failure too, so the start and end messages stay
			// paired.
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
		}
		return result;
	}

	/**
	 * Dithering mode as passed to the print data creation.
	 */
	public int getDitheringModeInt() {
		// Integer form of the halftone setting for createPrnData: ERRORDIFFUSION gives 2,
		// PATTERNDITHER gives 1, and any other value gives 0.
		int halftone = 0;
		switch (mPrinterParam.getHalftone()) {
		case ERRORDIFFUSION:
			halftone = 2;
			break;
		case PATTERNDITHER:
			halftone = 1;
			break;
		default:
			break;
		}
		return halftone;
	}

	/**
	 * send print data to printer.
	 *
	 * @return true:success false:false
	 */
	public boolean dataTransfer(int index) {
		// Writes one copy with its copy index passed to flushBuffer, which only types 0, 1 and 4
		// use; otherwise it matches dataTransfer(). Types 1 and 2 rebuild a PrintData from
		// mFilePath on every call, types 3 and 5 to 9 wrap mByteCommand, and an unknown type
		// returns false without writing.
		boolean result;
		if (mDataType == 0) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = mpModel.getPrintData().flushBuffer(
					mOutStream, mpModel.getWriteSize(), index, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 4) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = mpModel.getPrintData().flushBuffer(
					mOutStream, mpModel.getWriteSize(), index, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 1) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			PrintData printData = new PrintData();
			printData.createPrnData(mFilePath);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = printData.flushBuffer(mOutStream,
					printData.buffer.length, index, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 3) {
			PrintData printData = new PrintData(mByteCommand);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = printData.flushBuffer(mOutStream, printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 2) {
			PrintData printData = new PrintData();
			printData.createPrnData(mFilePath);
			result = printData.flushBuffer(mOutStream,
					printData.buffer.length);
		} else if (mDataType == 5
				|| mDataType == 6
				|| mDataType == 7
				|| mDataType == 8
				|| mDataType == 9) {
			PrintData printData = new PrintData(mByteCommand);
			result = printData.flushBuffer(mOutStream, printData.buffer.length);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Same dispatch without a copy index: types 0 and 4 flush the model's prepared data in chunks
	 * of getWriteSize(), and the others send one whole buffer. Only types 0, 1, 3 and 4 post send
	 * messages.
	 */
	public boolean dataTransfer() {
		boolean result;

		if (mDataType == 0) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 4) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 1) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			PrintData printData = new PrintData();
			printData.createPrnData(mFilePath);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = printData.flushBuffer(mOutStream,
					printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 3) {
			PrintData printData = new PrintData(mByteCommand);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			result = printData.flushBuffer(mOutStream, printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 2) {
			PrintData printData = new PrintData();
			printData.createPrnData(mFilePath);
			result = printData.flushBuffer(mOutStream,
					printData.buffer.length);
		} else if (mDataType == 5
				|| mDataType == 6
				|| mDataType == 7
				|| mDataType == 8
				|| mDataType == 9) {
			PrintData printData = new PrintData(mByteCommand);
			result = printData.flushBuffer(mOutStream, printData.buffer.length);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * send print data to printer.
	 */
	public void sendDataToPrinter() {
		// Sends getNumberOfCopies() copies, one per pass of the outer loop. After each copy, when
		// statusRequestCheck allows it, it reads status replies until the printer answers OK or
		// edit, reports an error, or 120 s pass with no reply. It ends with PRINT_COMPLETE when
		// mError is ERROR_NONE and PRINT_ERROR otherwise.
		boolean bool;
		int copyNum = mPrinterParam.getNumberOfCopies();
		// The do-while runs at least once, so a copy count of 0 still sends one copy before
		// copyNum drops to -1.
		loop: do {
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break loop;
			}
			// The per-copy index is used only when the model has page-size data, the port is not
			// NET and the model supports the cut option; for example, 3 copies give indexes 0, 1
			// and 2.
			if (mpModel.pageSizeByte == null || Parameter.mPort == PrinterInfo.Port.NET ||
					!isSupportedCutOption()) {
				bool = dataTransfer();
			} else {
				bool = dataTransfer(mPrinterParam.getNumberOfCopies() - copyNum);
			}

			if (!bool) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				break loop;
			}
			copyNum--;
			if(statusRequestCheck()) {
				// Several replies can arrive for one copy: cooling and peel states only post a
				// message, and the loop keeps reading.
				while(true) {
					if (readPrinterStatus(120000)) {
						mpStatus.setStatusData(mStatusData32);
						Status.ProcessStatus mProcessStatus = mpStatus.checkStatus();
						mError = mpStatus.getError();

						if (mProcessStatus == Status.ProcessStatus.PROCESS_COOLING_START) {
							sendMessage(PrinterInfo.Msg.MESSAGE_START_COOLING);
						}

						if (mProcessStatus == Status.ProcessStatus.PROCESS_COOLING_END) {
							sendMessage(PrinterInfo.Msg.MESSAGE_END_COOLING);
						}

						if (mProcessStatus == Status.ProcessStatus.PROCESS_WAIT_PEEL) {
							sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
						}

						if (mProcessStatus == Status.ProcessStatus.PROCESS_ERROR_OCCURED) {
							// Paper empty on the four models of isPJ600: print types undo the
							// decrement, keep reading until the printer answers OK, and then send
							// the same copy again, while command types clear the error and go on.
							if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY && isPJ600()) {
								if (mDataType != 3
										&& mDataType != 5
										&& mDataType != 6
										&& mDataType != 7
										&& mDataType != 8
										&& mDataType != 9
								) {
									// Print the copy again once paper is loaded
									++copyNum;
								} else {
									mError = PrinterInfo.ErrorCode.ERROR_NONE;
									break;
								}
							} else {
								// Any other printer error ends the job; copyNum 0 stops the outer
								// loop with mError kept.
								copyNum = 0;
								break;
							}
						}
						if (mProcessStatus == Status.ProcessStatus.PROCESS_REPLY_OK
								|| mProcessStatus == Status.ProcessStatus.PROCESS_REPLY_EDIT) {
							break;
						}
					} else {
						if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
							mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
						}
						// No reply in time, or a failed read, ends the whole job and falls back to
						// a communication error.
						copyNum = 0;
						break;
					}
				}
			}
		} while (copyNum > 0);
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
		} else {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
		}
		System.gc();
	}

	/**
	 * Sends the current type's data through dataTransfer and resets mError to ERROR_NONE on
	 * success. A pending cancel returns true without writing but sets ERROR_CANCEL, so callers
	 * must check mError as well as the result.
	 */
	public boolean writeData() {
		boolean result = true;
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return true;
		}
		if (!dataTransfer()) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		System.gc();
		mError = PrinterInfo.ErrorCode.ERROR_NONE;
		return result;
	}

	/**
	 * Boxes each byte into a new list in order; an empty array gives an empty list.
	 */
	protected ArrayList<Byte> addByteCommand(byte[] command) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		for(byte value:command) {
			list.add(value);
		}
		return  list;
	}

	/**
	 * read data from the Printer .
	 * @param size read data size
	 * @param readData container of read data
	 * @param timeout timeout in milliseconds
	 */
	public boolean readData(int size, byte[] readData, int timeout) {
		// Reads exactly size bytes into readData on a helper thread, polling every 100 ms for
		// timeout/100 rounds; 30000 ms gives 300 polls, and a timeout under 100 ms gives none.
		// When the thread finishes, it waits for the thread and returns its success flag; on
		// cancel it returns true with ERROR_CANCEL; on timeout it closes mInStream so the blocked
		// read fails, waits for the thread and returns false.
		ReadBinaryDataThread mReadData = new ReadBinaryDataThread(size, readData);
		mReadData.start();

		for (int i = 0; i < timeout / 100; i++) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			if (!mIsRead) {
				while (mReadData.isAlive()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				return mReadSucceed;
			}
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return true;
			}
		}
		try {
			mInStream.close();
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"IOException is caught in close method. e = " +
									e.getMessage());
		}

		while (mReadData.isAlive()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
		}
		return false;
	}

	/**
	 * Blocking reader for readData; it drives the shared handshake flags and records
	 * ERROR_INTERNAL_ERROR when the buffer is null or shorter than the requested size.
	 */
	public class ReadBinaryDataThread extends Thread {
		byte[] readBuffer;
		int readByte = 0;

		public ReadBinaryDataThread(int size, byte[] readData) {
			this.readByte = size;
			readBuffer = readData;
		}

		@Override
		public void run() {
			int len = 0;
			if (readBuffer == null || readBuffer.length < this.readByte) {
				mReadSucceed = false;
				mIsRead = false;
				mError = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}
			mIsRead = true;
			mReadSucceed = true;
			try {
				// Only positive counts advance len, so the loop ends only when every requested
				// byte has arrived or read throws.
				while (len < this.readByte) {
					int read = mInStream
							.read(readBuffer, len, this.readByte - len);
					if (read > 0) {
						len = len + read;
					}
				}
			} catch (IOException e) {
				Log.e("Brother Print SDK",
						"IOException is caught in ReadBinaryDataThread. e = " +
											e.getMessage());
				mReadSucceed = false;
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
			}
			// The one-second pause keeps mIsRead true after the data is in, so the poller sees
			// even a quick read finish only about a second later.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method." +
								e.getMessage());
			}
			mIsRead = false;
		}
	}

	/**
	 * Create printer model.
	 *
	 * @param model type of printer
	 */
	public void createPrinterModel(PrinterInfo.Model model) {
		// Set the printer information creation class and print data creation class.
		switch (model) {
		// Each model family gets its matching status parser and print-data builder, and the parser
		// is then told the exact model. A model not listed leaves both fields unchanged.
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			this.mpStatus = new PjStatus();
			this.mpModel = new PrinterPocketJet();
			break;
		case MW_140BT:
		case MW_145BT:
		case MW_260:
			this.mpStatus = new MwStatus();
			this.mpModel = new PrinterMPrint();
			break;
		case RJ_4030:
		case RJ_4040:
		case RJ_3050:
		case RJ_3150:
			this.mpStatus = new RjStatus();
			this.mpModel = new PrinterRJ();
			break;
		case QL_580N:
		case QL_710W:
		case QL_720NW:
			this.mpStatus = new QlStatus();
			this.mpModel = new PrinterQL();
			break;
		case PT_E550W:
		case PT_P750W:
			this.mpStatus = new PTStatus();
			this.mpModel = new PrinterPT();
			break;
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
			this.mpStatus = new TdStatus();
			this.mpModel = new PrinterTD();
			break;
		default:
			break;
		}
		mpStatus.setModel(model);
	}

	/**
	 * notify Application of a message.
	 *
	 * @param what MessageType
	 */
	public void sendMessage(PrinterInfo.Msg what) {
		// Posts a new Message carrying mMsgType as what and the message's string form as obj, so
		// receivers compare text rather than the enum.
		if (mHandler == null) {
			return;
		}
		Message msg1 = new Message();
		msg1.what = mMsgType;
		msg1.obj = what.toString();
		mHandler.sendMessage(msg1);
	}

	/**
	 * Returns false only for the six models in the first group, so sendDataToPrinter skips status
	 * reads after each copy for them; every other model, including unlisted ones, returns true.
	 */
	public boolean statusRequestCheck() {
		switch (mPrinterParam.getModel()) {
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
			return false;
		case MW_140BT:
		case MW_145BT:
		case MW_260:
		case RJ_4030:
		case RJ_4040:
		case RJ_3050:
		case RJ_3150:
		case QL_580N:
		case QL_710W:
		case QL_720NW:
		case PT_E550W:
		case PT_P750W:
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
		default:
			return true;
		}
	}

	/**
	 * True for the seven listed models; sendDataToPrinter then passes a copy index to
	 * dataTransfer.
	 */
	public boolean isSupportedCutOption() {
		boolean result = false;
		switch (mPrinterParam.getModel()) {
		case QL_580N:
		case QL_710W:
		case QL_720NW:
		case PT_E550W:
		case PT_P750W:
		case TD_4100N:
		case TD_4000:
			result = true;
			break;
		default:
			break;
		}
		return	result;
	}
	/**
	 * Matches on enum ordinals, so reordering the constants in PrinterInfo.Model changes which
	 * models return true.
	 */
	public boolean isSupportPeeler() {
		boolean result = false;
		// Ordinals of the models that have a peeler
		switch (mPrinterParam.getModel().ordinal()) {
		case 15:
		case 20:
		case 21:
		case 22:
			result = true;
			break;
		default:
			break;
		}
		return	result;
	}
	
	/**
	 * True for the four listed models; sendDataToPrinter uses it to send a copy again after paper
	 * runs out.
	 */
	public boolean isPJ600() {
		boolean result = false;
		switch (mPrinterParam.getModel()) {
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			result = true;
			break;
		default:
			break;
		}
		return	result;
	}
	
	/**
	 * send Status Request command.
	 */
	public boolean statusRequest() {
		// Writes and flushes a fixed command, then arms mCanReadBattery so that the next
		// ReadThread also fetches the battery level. A write or flush failure returns false with
		// mError unchanged and no end message.
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		byte[] statusRequest = { 27, 105, 97, 1,27, 105, 83 };
		try {
			mOutStream.write(statusRequest);
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in write method.");
			return false;
		}

		try {
			mOutStream.flush();
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in flush method.");
			return false;
		}

		mCanReadBattery = true;
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}

	/*
	 * for bluetooth Communication read data from the Printer .
	 */
	protected byte[] readResponse(int timeoutMillis, int length) {
		// Same polling scheme as readData, but it allocates its own buffer of length bytes and
		// returns it; null means failure, timeout, cancel or a length of 0 or less.
		if (length <= 0) return null;
		byte[] rev = new byte[length];

		ReadResposeThread mReadData = new ReadResposeThread(rev, length);
		mReadData.start();

		for (int i = 0; i < timeoutMillis / 100; i++) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
			if (!mIsRead) {
				while (mReadData.isAlive()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						Log.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
					}
				}
				if (mReadSucceed) {
					return rev;
				} else {
					return null;
				}
			}
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}
		}

		try {
			mInStream.close();
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in close method.");
		}

		while (mReadData.isAlive()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
		}
		return null;
	}

	public class ReadResposeThread extends Thread {
		byte[] rev;
		int readSize = 0;

		/**
		 * The flags are set in the constructor, which runs on the caller's thread before start, so
		 * the poller never sees a leftover false mIsRead from an earlier read.
		 */
		public ReadResposeThread(byte[] rev, int length) {
			mIsRead = true;
			mReadSucceed = true;
			this.rev = rev;
			readSize = length;
		}

		@Override
		public void run() {
			if (rev == null || readSize > rev.length || readSize <= 0) {
				mReadSucceed = false;
				mIsRead = false;
				return;
			}

			int len = 0;
			try {
				while (len < readSize) {
					int read = mInStream.read(rev, len, readSize - len);
					if (read > 0) {
						len = len + read;
					}
				}
			} catch (IOException e) {
				Log.e("Brother Print SDK", "IOException is catched in read method.");
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				mReadSucceed = false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
			mIsRead = false;
		}
	}

	/**
	 * read data from the Printer .
	 */
	public boolean readPrinterStatus(int timeout) {
		// Reads one 32-byte status reply into mStatusData32 with the same polling as readData. It
		// returns true on cancel with ERROR_CANCEL; on timeout it records a communication error
		// only if closing the stream throws, so callers add their own.
		mReadStatus = new ReadThread();
		mReadStatus.start();

		for (int i = 0; i < timeout / 100; i++) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			if (!mIsRead) {
				while (mReadStatus.isAlive()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				// Null here marks that no status read is in progress.
				mReadStatus = null;
				return mReadSucceed;
			}
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return true;
			}
		}
		try {
			mInStream.close();
		} catch (IOException e) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}

		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
		}
		mReadStatus = null;
		return false;
	}

	/**
	 * Fills the shared 32-byte buffer and posts start and end read messages from this worker
	 * thread, which Handler.sendMessage allows.
	 */
	public class ReadThread extends Thread {

		@Override
		public void run() {
			int len = 0;
			mIsRead = true;
			mReadSucceed = true;
			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);
			try {
				while (len < 32) {
					int read = mInStream.read(mStatusData32,len,mStatusData32.length-len);
					if (read > 0) {
						len = len + read;
					}
				}

				// Only right after statusRequest: it parses the reply and queries the battery over
				// the same streams while the poller still waits, because mIsRead is still true.
				if (mCanReadBattery) {
					mpStatus.setStatusData(mStatusData32);
					mpStatus.checkStatus();
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					mError = mpStatus.getError();
					
					mCanReadBattery = false;
				}

			} catch (IOException e) {
				Log.e("Brother Print SDK",
						"IOException is catched in read method.");
				mReadSucceed = false;

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE){
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
			mIsRead = false;
		}
	}

	/**
	 * wait for the Printer.
	 *
	 * @param millsec waiting time
	 */
	public void wait(int millsec) {
		// An overload separate from Object.wait(long), so a call such as wait(1000) with an int
		// sleeps here; an interrupt during the sleep cancels the job through cancel().
		try {
			Thread.sleep(millsec);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in wait method.");
			cancel();
		}
	}

	/**
	 * Starts from the status already held in mpStatus and does nothing unless it reports paper or
	 * feed/cassette empty. It then runs up to 10 rounds of status request plus a 5 s read, with 1
	 * s pauses, and stops on OK, cancel or failure; after the tenth round mError holds the last
	 * reported error.
	 */
	public void waitForPaper() {
		Status.ProcessStatus processStatus;

		mpStatus.checkStatus();
		mError = mpStatus.getError();

		if (mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY && mError != PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
			return;
		}

		loop: for (int i = 0; i < 10; i++) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);

			if (!statusRequest()) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				break loop;
			}
			if (readPrinterStatus(5000)) {
				mpStatus.setStatusData(mStatusData32);
				processStatus = mpStatus.checkStatus();
				if (processStatus == Status.ProcessStatus.PROCESS_REPLY_OK) {
					mError = mpStatus.getError();
					break loop;
				} else {
					mError = mpStatus.getError();
					if (mIsCancel) {
						mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
						break loop;
					}
					wait(1000);
				}
			} else {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				break loop;
			}
		}
	}

	/**
	 * Runs up to 20 rounds and returns true only on an OK reply. Paper-empty states post a
	 * message, wait 1 s and retry; any other state or a failed request or read returns false, and
	 * so does running out of rounds, which leaves the last paper error in mError.
	 */
	public boolean waitForPaperPrinting() {
		Status.ProcessStatus processStatus;
		loop: for (int i = 0; i < 20; i++) {
			if (statusRequest()) {
				if (readPrinterStatus(5000)) {
					mpStatus.setStatusData(mStatusData32);
					processStatus = mpStatus.checkStatus();
					mError = mpStatus.getError();
					if (processStatus == Status.ProcessStatus.PROCESS_REPLY_OK) {
						return true;
					} else if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY ||
							mError == PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
						sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);
						wait(1000);
						if (mIsCancel) {
							mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
							break loop;
						}

					} else {
						return false;
					}

				} else {
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					return false;
				}
			} else {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * The base connection needs no mode change, so it reports success.
	 */
	protected boolean changeTransferMode() {
		return true;
	}

	/**
	 * A write or flush failure records a communication error only when no error is set yet.
	 */
	protected boolean templateInitCmd() {
		boolean result = false;
		try {
			mOutStream.write(Template.INIT_COMMAND, 0, Template.INIT_COMMAND.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}
		return result;
	}

	protected boolean changePTouchTemplateMode() {
		boolean result = false;
		try {
			mOutStream.write(Template.P_TOUCH_TEMPLATE_MODE, 0, Template.P_TOUCH_TEMPLATE_MODE.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			Log.e("Brother Print SDK", "IOException is caught in changePTouchTemplateMode. " +
									e.getMessage());
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}
		return result;
	}

	/**
	 * Hooks for subclasses; the base versions report success without sending anything.
	 */
	protected boolean sendTemplateHeader() {return true;}
	protected boolean sendTemplate(int size) {return true;}
	protected boolean templateFileStatusCmd() {return true;}

	protected boolean closeConnection() {
		return true;
	}

	/**
	 * Steps: init, status query and 10 s status read, then unzip mFilePath. For each extracted
	 * file it opens the file, sends the header, confirms it through the status, and sends the body
	 * in pieces, each confirmed by a status read of up to 60 s. The first failure skips the
	 * remaining files.
	 */
	protected boolean templateTransfer() {
		boolean result = true;

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}

		templateInitCmd();

		templateFileStatusCmd();

		if (readPrinterStatus(10000)) {
			template.setStatusData(mStatusData32);

			if (template.unzipFile(mFilePath)) {
				for (int i = 0; i < template.pd3FileList.size(); i++) {
					result = template.fileOpen(template.pd3FileList.get(i));
					if (result) {
						result = sendTemplateHeader();
						if (result) {
							result = readPrinterStatus(10000);
							if (result) {
								template.setStatusData(mStatusData32);
								result = template.checkTrans();
								if (result) {
									int totalSize = template.getDataSize();
									templateSendSize = 0;
									while (templateSendSize < totalSize) {
										result = sendTemplate(totalSize);
										if (result) {
											result = readPrinterStatus(60000);
										}
										if (result) {
											template.setStatusData(mStatusData32);
										}
										if (result) {
											result = template.checkTrans();
											if (!result) {
												break;
											}
										} else {
											break;
										}
									}
								}
							}
						}
					}
					if (!result) {
						break;
					}
				}
			}
		}

		// A failure with no template error becomes a communication error; a template error is left
		// for transferStart to copy into mError.
		if (!result) {
			if (template.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}
		return result;
	}

	/**
	 * Order: template mode, init, status check, list command, a 2-byte count, then count 64-byte
	 * headers. Returns the headers keyed by registration number, or null on cancel or any failure.
	 */
	protected SparseArray<byte[]> getTemplateList() {
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}
		// Change to P-touch Template mode
		if (!changePTouchTemplateMode()) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}
		if (!templateInitCmd()) {
			return null;
		}
		// Check Status
		if (!checkStatusInPTouchTemplateMode()) {
			return null;
		}
		mByteCommand = addByteCommand(template.getTemplateListCommand());
		if (!writeData()) return null;

		byte[] tplSize = new byte[2];
		if (!readData(tplSize.length, tplSize, 30000)) return null;
		// The count is little-endian: for example, bytes 0x03 and 0x01 give 3 + 1 * 256 = 259
		// headers.
		int count = (tplSize[0] & 0xFF) + (tplSize[1]& 0xFF) * 256;

		SparseArray<byte[]> tmpTmplList = new SparseArray<byte[]>();
		// No templates returns an empty map but sets ERROR_TEMPLATE_NOT_EXIST, which
		// getTemplateInfoList and removeTemplate handle on purpose.
		if (count == 0) {
			mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
		} else if (count < 0) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		} else {
			for (int i = 0; i < count; i++) {
				if (mIsCancel) {
					mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
					return null;
				}

				byte[] tmpHeader = new byte[64];
				// Each header has its own 60 s limit.
				if (!readData(tmpHeader.length, tmpHeader, 60000)) return null;
				// Headers that fail the check while mError is still ERROR_NONE are skipped; a key
				// seen twice keeps the later header, because SparseArray.put replaces.
				if (checkTempalteHeaderInfo(tmpHeader)) {
					tmpTmplList.put(TemplateHeader.REGISTRATION.getValue(tmpHeader), tmpHeader);
				} else {
					if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
						return null;
					}
				}
			}
		}
		return tmpTmplList;
	}

	/**
	 * Checks the printer's state before listing: a failed transfer check copies the template
	 * error, and a failed header check sets a printer-not-found error.
	 */
	protected boolean checkStatusInPTouchTemplateMode() {
		templateFileStatusCmd();

		if (!readPrinterStatus(10000)) return false;
		template.setStatusData(mStatusData32);
		if (!template.checkTransStatus()) {
			mError = template.getError();
			return false;
		}

		if (!template.checkTemplateHeader()) {
			mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return false;
		}
		return true;
	}


	/**
	 * For the one listed model, it asks for the firmware version through firmVersionCmd and checks
	 * the status reply within 30 s; all other models pass. The first setStatusData is replaced by
	 * the reply once the read succeeds.
	 */
	protected boolean isSupportedFirmVer() {
		boolean result = false;
		if (Parameter.mPrinter == PrinterInfo.Model.MW_260) {
			Template template = new Template();
			template.setStatusData(mStatusData32);
			if (firmVersionCmd()) {
				if (readPrinterStatus(30000)) {
					template.setStatusData(mStatusData32);
					result = template.checkTransVersion();
				}
			}
		} else {
			result = true;
		}
		return	result;
	}

	/**
	 * Same version query, but the reply is judged by Template.isMW260TypeA; other models return
	 * true.
	 */
	protected boolean isMW260TypeA() {
		boolean result = false;
		if (Parameter.mPrinter == PrinterInfo.Model.MW_260) {
			Template template = new Template();
			template.setStatusData(mStatusData32);
			if (firmVersionCmd()) {
				if (readPrinterStatus(30000)) {
					template.setStatusData(mStatusData32);
					result = template.isMW260TypeA();
				}
			}
		} else {
			result = true;
		}
		return	result;
	}

	protected boolean firmVersionCmd() {return true;}

	/**
	 * Turns each header into a TemplateInfo in ascending key order, which is the order of
	 * SparseArray.keyAt. fileSize adds the data size to the header size; for example, 1000 and 64
	 * give 1064. A text decoding failure returns null.
	 */
	protected List<TemplateInfo> convertToTemplateInfo(SparseArray<byte[]> tmpTmplList) {
		List<TemplateInfo> templateInfoList = new ArrayList<TemplateInfo>();
		try {
			for (int i = 0; i < tmpTmplList.size(); i++) {
				int key = tmpTmplList.keyAt(i);
				TemplateInfo templateInfo = new TemplateInfo();
				templateInfo.key = key;
				templateInfo.fileSize = TemplateHeader.DATA_SZIE.getValue(tmpTmplList.get(key))
						+ TemplateHeader.FILE_HEADER_SIZE.getValue(tmpTmplList.get(key));
				templateInfo.checksum = TemplateHeader.CHECKSUM.getValue(tmpTmplList.get(key));
				templateInfo.modifiedDate = TemplateHeader.REFIX.getDate(tmpTmplList.get(key));
				templateInfo.fileName = TemplateHeader.NAME.getText(tmpTmplList.get(key));
				templateInfoList.add(templateInfo);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("Brother Print SDK", "UnsupportedEncodingException is caught in convertToTemplateInfo class. e =" +
								e.getMessage());
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}
		return templateInfoList;
	}

	/**
	 * A header of another type returns false with no error, so getTemplateList skips it; a wrong
	 * length or a negative registration key also records a communication error.
	 */
	protected boolean checkTempalteHeaderInfo(byte[] tmpHeader) {
		if (TemplateHeader.FILE_HEADER_MARK.getValue(tmpHeader) == 0x90 &&
				TemplateHeader.DATA_TYPE.getValue(tmpHeader) == 0x100) {
			if (tmpHeader.length != 128 && tmpHeader.length != 64) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			if (TemplateHeader.REGISTRATION.getValue(tmpHeader) < 0) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Sends the remove command followed by the header, with byte 1 overwritten with the header
	 * length (0x40 is 64, 0x80 is 128), which changes the caller's array in place. It then waits
	 * up to 120 s for a status reply, which is not parsed here.
	 */
	protected boolean removeTemplateInPrinter(byte[] tmpHeader) {
		if (tmpHeader == null || 0 >= tmpHeader.length) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		templateInitCmd();

		mByteCommand.clear();
		mByteCommand = addByteCommand(template.getRemoveCommand());

		if (tmpHeader.length == 64) {
			tmpHeader[1] = (byte)0x40;
		} else if (tmpHeader.length == 128) {
			tmpHeader[1] = (byte)0x80;
		} else {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		mByteCommand.addAll(addByteCommand(tmpHeader));
		if (!writeData()) return false;

		if (!readPrinterStatus(120000)) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		return true;
	}

	/**
	 * With no templates, tmplList becomes an empty list and mError stays ERROR_TEMPLATE_NOT_EXIST;
	 * other failures leave tmplList as it was.
	 */
	protected void getTemplateInfoList() {
		SparseArray<byte[]> tmpTmplList = getTemplateList();
		if (mError == PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST) {
			tmplList = new ArrayList<TemplateInfo>();
		}
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return;

		} else if (tmpTmplList == null || mError != PrinterInfo.ErrorCode.ERROR_NONE) {
			return;
		}

		tmplList = convertToTemplateInfo(tmpTmplList);
	}

	/**
	 * The do-while(false) lets break leave early. Keys not on the printer are skipped silently,
	 * and the first failed removal stops the job.
	 */
	protected void removeTemplate() {
		loop: do {
			SparseArray<byte[]> tmpTmplList = getTemplateList();
			if (tmpTmplList == null || mError != PrinterInfo.ErrorCode.ERROR_NONE) {
				break loop;
			}
			for (int key: keys) {
				if (mIsCancel) {
					mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
					return;
				}
				byte[] tmpHeader = tmpTmplList.get(key);
				if (tmpHeader != null) {
					if (!removeTemplateInPrinter(tmpHeader)) return;
				}
			}

			// Every removed key must be gone from the printer's list
			tmpTmplList = getTemplateList();
			// After every template has been removed, the printer reports none; that counts as
			// success, and tmplList ends up empty.
			if (tmpTmplList != null && mError == PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST) {
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
			}
			if (tmpTmplList == null || mError != PrinterInfo.ErrorCode.ERROR_NONE) break loop;
			for (int key: keys) {
				if (mIsCancel) {
					mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
					return;
				}
				byte[] tmpHeader = tmpTmplList.get(key);
				if (tmpHeader != null) {
					// A key that is still listed means its removal did not take effect.
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					return;
				}
			}
			tmplList = convertToTemplateInfo(tmpTmplList);
		} while (false);
	}

	/**
	 * The base connection always allows template transfers.
	 */
	protected boolean transferSendCheck() {return true;}


	/**
	 * Writes command, then reads exactly size reply bytes within 30 s. Size 0 writes only and
	 * returns null with mError untouched, so null alone does not mean failure in that case; a null
	 * command or a negative size sets ERROR_INTERNAL_ERROR.
	 */
	protected byte[] responseFromPrinter(byte[] command, int size) {
		if (command == null || size < 0) {
			mError = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			return null;
		}
		if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
		}
		mByteCommand = addByteCommand(command);

		if (!writeData()) return null;

		if (size == 0) {
			return  null;
		} else {
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}
			byte[] rev = new byte[size];
			if (!readData(rev.length,rev, 30000)) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return null;
			}
			return rev;
		}
	}

	/**
	 * For the one listed model, it reads the version reply as Shift_JIS text and returns true when
	 * it contains "1.00"; other models return false with no exchange. Failures also return false,
	 * so callers check mError.
	 */
	protected boolean needBluetoothAuthChange() {
		if (Parameter.mPrinter == PrinterInfo.Model.MW_145BT) {
			Bluetooth_21  bluetooth_21 = new Bluetooth_21();
			Bluetooth_21.ResponseCommand resResponseCommand = bluetooth_21.createGetVersionCommand();
			byte[] rev = responseFromPrinter(resResponseCommand.resCommand,resResponseCommand.resSize);
			if (rev == null) return false;
			String version;
			try {
				version = new String(rev, "Shift_JIS");
			} catch (UnsupportedEncodingException e) {
				Log.e("Brother Print SDK", "UnsupportedEncodingException is caught in ResponseCommand class. " +
						e.getMessage());
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			if(version.indexOf("1.00") > -1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds the printer's current settings: SSP and power mode each keep NOCHANGE when that was
	 * requested and are otherwise queried. A null btPre queries both.
	 */
	protected BluetoothPreference getBluetoothSettingFromPrinter(Bluetooth_21 bluetooth_21, 
			BluetoothPreference btPre) {
		BluetoothPreference btPrePrinterSetting; // Setting value of current Bluetooth Preference in printer

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		btPrePrinterSetting = new BluetoothPreference();
		// SSP is not changed this time, so keep the requested value.
		if (btPre != null && btPre.enableSsp == BluetoothPreference.SSP.NOCHANGE) {
			btPrePrinterSetting.enableSsp = btPre.enableSsp;
		} else {
			// Get current SSP from printer.
			Bluetooth_21.ResponseCommand resResponseCommand = bluetooth_21.createResponseEnabelSspCommand();
			byte[] rev = responseFromPrinter(resResponseCommand.resCommand, resResponseCommand.resSize);
			if (rev == null) {
				return null;
			}
			// The setting is the last reply byte; for example, resSize 5 reads rev[4].
			btPrePrinterSetting.enableSsp = BluetoothPreference.SSP.getSsp(rev[resResponseCommand.resSize - 1]);
		}

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		// BT Power Save is not changed this time, so keep the requested value.
		if (btPre != null && btPre.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE) {
			btPrePrinterSetting.powerMode = btPre.powerMode;
		} else {
			// Get current BT Power Save from printer.
			Bluetooth_21.ResponseCommand resResponseCommand = bluetooth_21.createResponsePowerSaveModeCommand();
			byte[] rev = responseFromPrinter(resResponseCommand.resCommand, resResponseCommand.resSize);
			if (rev == null) {
				return null;
			}
			btPrePrinterSetting.powerMode = BluetoothPreference.PowerSaveMode.getPowerSaveMode(rev[resResponseCommand.resSize - 1]);
		}
		return btPrePrinterSetting;
	}

	/**
	 * Order: authentication check, current settings, then the change command; a null command means
	 * nothing differs, so it returns true without writing. After writing it waits for the printer
	 * to restart: 6 s on USB and 3 s on other ports.
	 */
	protected boolean updatePrinterBluetoothSetting(Bluetooth_21 bluetooth_21) {
		boolean isNeedChangeAuth = false; // Flag. Is need to change bluetooth connection authentication?
		BluetoothPreference btPrePrinterSetting = null; // Setting value of current Bluetooth Preference in printer

		// if neither of (enableSsp, powerMode) of btPre is change, then return true.
		if (btPre.enableSsp == BluetoothPreference.SSP.NOCHANGE
				&& btPre.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE) {
			return true;
		}

		// Get current bluetooth connection authentication from printer.
		isNeedChangeAuth = needBluetoothAuthChange();
		// needBluetoothAuthChange returns false on failure as well, so mError tells a failure from
		// a plain no.
		if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}

		// Get current Bluetooth preference from printer.
		btPrePrinterSetting = getBluetoothSettingFromPrinter(bluetooth_21, btPre);
		if (btPrePrinterSetting == null) {
			return false;
		}
		
		byte[] bSettingCommand = bluetooth_21.createSettingChangeCommand(
				btPre, btPrePrinterSetting, isNeedChangeAuth);
		if (bSettingCommand == null) {
			return true;
		}
		mByteCommand = addByteCommand(bSettingCommand);

		if (!writeData()) return false;
		
		// Printer restart time (USB:6s LAN/BT:3s)
		if (Parameter.mPort == PrinterInfo.Port.USB) {
			wait(6000);

		} else {
			wait(3000);
		}
		// Update Bluetooth setting ends.
		return true;
	}
}
