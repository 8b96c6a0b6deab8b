/*
 * Holds print bytes in buffer and streams them to an OutputStream on a background SendThread.
 * flushBuffer polls the thread once a second, with a watchdog that restarts whenever a chunk is
 * written. The thread and flushBuffer share mIsSend, mSendSucceed and sendCountReset: the thread
 * sets them and flushBuffer reads them. The remaining methods size and place an image on paper
 * from the static Parameter settings. Native routines dump bitmap pixels to Printer.byteFilePath
 * and build one-bit bitmaps.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PrintData {
	int mWriteSize;
	int mWait;
	OutputStream mOutStream;
	SendThread mSendStatus;
	boolean mIsSend;
	boolean mSendSucceed;
	int bitmapWidth;
	int bitmapHeight;
	int sampleSize;
	int paperWidth;
	int paperHeight;

	byte[] buffer;

	static {
		// The two native methods below need this library, and a load failure surfaces when the
		// class is initialized.
		System.loadLibrary("createdata");
	}

	/**
	 * SendThread sets this after each full chunk, and flushBuffer then restarts its 180-second
	 * count.
	 */
	private boolean sendCountReset = false;

	public PrintData() {
	}

	/**
	 * Each Byte is unboxed in list order, so a null element throws NullPointerException.
	 */
	public PrintData(ArrayList<Byte> bytes) {
		buffer = new byte[bytes.size()];

		int i = 0;
		for (Byte b : bytes) {
			buffer[i] = b;
			i++;
		}
	}

	public byte[] getBuffer() {
		return buffer;
	}
	/**
	 * The buffer is sized from available(), then filled byte by byte until the index overruns. If
	 * read() hits end of stream first, the remaining slots get (byte) -1. An empty file yields a
	 * zero-length array.
	 */
	public byte[] createPrnData(String imageFile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageFile);

			buffer = new byte[fis.available()];

			// Reads until the index runs past the end of the buffer
			try {
				for (int i = 0; ; i++) {
					buffer[i] = (byte) fis.read();
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		} catch (IOException e) {
			buffer = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		// If the file cannot be opened or read, null is returned.
		return buffer;
	}

	/**
	 * Only FIT_TO_PAGE changes the scale from 1.0, and landscape swaps the image's width and
	 * height. Example: portrait, image 400x300, paper 800x1200 gives widthScale 2.0 and
	 * heightScale 4.0, so the scale is 2.0.
	 */
	public double getScale(int width, int height, int paperWidth, int paperHeight) {
		double widthScale;
		double heightScale;
		double scale = 1.0;

		if (Parameter.mPrintMode == PrinterInfo.PrintMode.FIT_TO_PAGE) {
			if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
				widthScale = paperWidth / (double) width;
				heightScale = paperHeight / (double) height;
			} else {
				widthScale = paperWidth / (double) height;
				heightScale = paperHeight / (double) width;
			}
			scale = Math.min(widthScale, heightScale);

			// When paperHeight is 0, heightScale is 0, so the width ratio is used alone instead of
			// the minimum.
			if (heightScale != 0) {
				scale = Math.min(widthScale, heightScale);
			} else {
				scale = widthScale;
			}
		}
		return scale;
	}

	/**
	 * Set by the four-argument flushBuffer, and read by SendThread to pick one copy's slice. The
	 * two-argument overload leaves earlier values in place.
	 */
	PrinterModel printerModel;
	int mCopy = 0;
	public boolean flushBuffer(OutputStream outputStream, int size, int copy, PrinterModel model) {
		mCopy = copy;
		printerModel = model;
		return flushBuffer(outputStream, size);
	}

	/**
	 * Listed PJ models wait 100 ms between chunks, and all others wait 1 ms. The method blocks
	 * until the thread ends. After 180 polls with no chunk written, it closes the stream, waits 5
	 * s, interrupts the thread and returns false. Otherwise it returns mSendSucceed.
	 */
	public boolean flushBuffer(OutputStream outputStream, int size) {
		int cnt = 0;
		boolean ret = true;

		if (Parameter.mPrinter==PrinterInfo.Model.PJ_522
				||Parameter.mPrinter==PrinterInfo.Model.PJ_523
				||Parameter.mPrinter==PrinterInfo.Model.PJ_520
				||Parameter.mPrinter==PrinterInfo.Model.PJ_560
				||Parameter.mPrinter==PrinterInfo.Model.PJ_562
				||Parameter.mPrinter==PrinterInfo.Model.PJ_563) {
			mWait = 100;
		} else {
			mWait = 1;
		}
		mWriteSize = size;
		mOutStream = outputStream;
		mSendStatus = new SendThread();
		mSendStatus.start();

		while (cnt < 180) {
			// Because of this reset, the limit counts seconds since the last chunk, not total send
			// time.
			if (sendCountReset) {
				sendCountReset = false;
				cnt = 0;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (mIsSend == false) {
				break;
			}
			cnt++;
		}

		if (cnt >= 180) {
			try {
				mOutStream.close();
			} catch (IOException e) {
			}

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}

			if (mSendStatus.isAlive()) {
				mSendStatus.interrupt();
			}
			mSendStatus = null;

			ret = false;

		} else {
			// There is no timeout here, and the method waits as long as the thread runs.
			while (mSendStatus.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			mSendStatus = null;
			if (mSendSucceed == false) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The pixels are written in slices. Example: 1000x2005 gives m = 32080000 / 8388608 = 3, so n
	 * is 10. Ten slices of 200 rows are written, then 5 leftover rows from row 2000. The first
	 * slice overwrites the file and later slices append. Any exception returns false.
	 */
	public static boolean byteFileWriteRGB(Bitmap bitmap, int width, int height) {
		int m = (width * height * 16 /8388608);
		int i = 0;
		int n = 1;
		int l = 1;
		int size = 0;
		int[] buff;

		//Size of processing changes according to the size of image
		if (m <= 10) {
			n = 10;
		}else if (m > 10 && m <= 30) {
			n = 100;
		}else if (m > 30) {
			n = 1000;
		}

		l = height / n;
		size = height % n;

		try {
			for (i = 0; i < n; i++) {
				buff = new int[width * l];
				bitmap.getPixels(buff, 0, width, 0, i * l, width, l);
				if (!byteFileWrite(buff, buff.length, Printer.byteFilePath, i > 0)) {
					return false;
				}
			}
			if (size > 0) {
				buff = new int[width *size];
				bitmap.getPixels(buff, 0, width, 0, i * l,  width, size);
				if (!byteFileWrite(buff, buff.length, Printer.byteFilePath, true)) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static native boolean byteFileWrite(int[] buff, int size, String path, boolean isAdd);

	/**
	 * Portrait uses vertical alignment and landscape uses horizontal alignment. Example: MIDDLE
	 * with area 100 and height 60 gives 20. The result is negative when the image is larger than
	 * the area, which marginCheck rejects.
	 */
	public int getTopMargin(int area, int height) {
		int margin = 0;

		if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
			switch (Parameter.mVAlign) {
			case TOP:
				margin = Parameter.mMargin.top ;
				break;
				case MIDDLE:
				margin = (area - height) / 2;
				break;
				case BOTTOM:
				margin = area - height ;
				break;
			default:
				break;
			}
		} else {
			switch (Parameter.mAlign) {
			case LEFT:
				margin = Parameter.mMargin.left;
				break;
			case CENTER:
				margin = (area - height) / 2;
				break;
			case RIGHT:
				margin = area - height;
				break;
			default:
				break;
			}
		}
		return margin;
	}
	/**
	 * The margin comes from the image area of a new Paper. Positions other than CENTER and RIGHT
	 * give 0.
	 */
	public int getPaperLeftMargin(int width) {
		int margin = 0;
		Paper paper = new Paper();
		switch(Parameter.mPaperPosition) {
			case CENTER:
				margin = (paper.getImageArea() - width)/2;
				break;
			case RIGHT:
				margin = paper.getImageArea() - width;
				break;
			default:
				break;
		}

		return margin;
	}

	/**
	 * In landscape, TOP counts from the far edge. Example: area 100, width 60 and top margin 5
	 * give 35. Other vertical alignments leave 0.
	 */
	public int getLeftMargin(int area, int width) {
		int margin = 0;

		if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
			switch (Parameter.mAlign) {
			case LEFT:
				margin = Parameter.mMargin.left;
				break;
			case CENTER:
				margin = (area - width) / 2;
				break;
			case RIGHT:
				margin = area - width ;
				break;
			default:
				break;
			}
		} else {
			switch(Parameter.mVAlign) {
			case TOP:
				margin = area - (width + Parameter.mMargin.top);
				break;
			case MIDDLE:
				margin = (area - width) / 2;
				break;
			default:
				break;
			}
		}

		return margin;
	}

	/**
	 * The edges are inclusive. Example: left 40, width 60 and areaWidth 100 passes, and left 41
	 * fails.
	 */
	public boolean marginCheck(int width, int height, int left, int top, int areaWidth, int areaHeight) {
		if (left < 0 || top < 0 || ((left + width) > areaWidth) || ((top + height) > areaHeight)) {
			return false;
		}
		return true;
	}

	public static native byte[] makeOneBitBitmap(String path, int width, int height, int leftMargin, int topMargin,
				boolean isHalf, double scale, int exchangeSize, int copyNum, int paperType);
	
	/**
	 * The thread reads buffer, mWriteSize, mWait, mOutStream, printerModel and mCopy straight from
	 * the enclosing instance.
	 */
	public class SendThread extends Thread {
		@Override
		public void run() {
			int pos = 0;
			int size = 0;
			int i = 0;

			mIsSend = true;
			mSendSucceed =true;
			size = Parameter.mWriteSizeMax;
			int writeSize = mWriteSize;
			int totalSize = 0;
			// With per-copy sizes, only copy mCopy is sent, starting at the sum of the earlier
			// sizes. Example: {300,400,500} with mCopy 2 sends 500 bytes from offset 700.
			if (printerModel != null && printerModel.pageSizeByte != null && printerModel.pageSizeByte.length > mCopy) {
				writeSize = printerModel.pageSizeByte[mCopy];
				for (i=0; i<mCopy; i++) {
					totalSize += printerModel.pageSizeByte[i];
				}
			}
			try {
				// The test is strict, so the last piece is always sent after the pause. Example:
				// size 1000 and writeSize 2500 send 1000 at 0 and 1000 at 1000, then 500 at 2000.
				while (writeSize > size) {
					mOutStream.write(buffer, totalSize + pos , size);
					mOutStream.flush();
					sendCountReset = true;
					writeSize -= size;
					pos += size;

					try {
						Thread.sleep(mWait);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// This 1-second pause happens even when no chunk was written. The final write does
				// not set sendCountReset.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mOutStream.write(buffer, totalSize + pos, writeSize);
				mOutStream.flush();
			} catch (IOException e) {
				Log.e("Brother Print SDK","IOException is catched in flushBuffer method.");
				mSendSucceed =false;
			}
			System.gc();
			// Cleared last, so by the time flushBuffer sees completion, mSendSucceed already holds
			// the outcome.
			mIsSend = false;
		}
	}

}
