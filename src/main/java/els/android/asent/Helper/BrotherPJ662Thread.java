/*
 * Runs as a Thread that prints the file held by a PDF object one page at a time, over the default
 * Bluetooth adapter, through the printer SDK. Paper length comes from the PDF object and width
 * from PDF.maxPDFWidth, in portrait with one copy. When done it posts a Handler message with arg1
 * and what both set to 10000 for success, or to 10001 for a missing file or a print error.
 */
package els.android.asent.Helper;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;

import els.android.asent.Activity.Debug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrotherPJ662Thread extends Thread
{
	private PDF _pdf = null;

	private Handler _komunikaty = null;

	public boolean isConnected = false;

	public BrotherPJ662Thread(PDF pdf, Handler komunikaty)
    {
        this._komunikaty = komunikaty;
		this._pdf = pdf;
    }

	@Override
	public void run() 
	{		
		// drukuje plik PDF strona po stronie
		File pdfPath = _pdf.pdfPath;
		File pdfFile = _pdf.pdfFile;

		if(pdfFile.exists())
		{
			Debug.Debug(Debug.DEBUG_TAG_PDFPRINT, Debug.DEBUG_TAG_PDFPRINT + " start: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

			Printer myPrinter = new Printer();
			PrinterInfo myPrinterInfo = new PrinterInfo();

			myPrinterInfo =  myPrinter.getPrinterInfo();
			myPrinterInfo.printerModel = PrinterInfo.Model.PJ_662;
			myPrinterInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
			myPrinterInfo.customPaperLength = _pdf.pageLength;
			myPrinterInfo.customPaperWidth = PDF.maxPDFWidth;
			myPrinterInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
			myPrinterInfo.numberOfCopies = 1;

			myPrinter.setPrinterInfo(myPrinterInfo);

			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			myPrinter.setBluetooth(mBtAdapter);
			PrinterStatus status = new PrinterStatus();

			// getPDFPages is evaluated on every pass of the loop condition. Pages are numbered
			// from 1, and printing stops at the first page that returns an error.
			for(int page = 1; page <= myPrinter.getPDFPages(pdfFile.getAbsolutePath()); page++)
			{
				Debug.Debug(Debug.DEBUG_TAG_PDFPRINT, Debug.DEBUG_TAG_PDFPRINT + " start pdf pg: " + page + " " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

				status = myPrinter.printPDF(pdfFile.getAbsolutePath(), page);					
				if(status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
				{
					break;
				}
			}

			Debug.Debug(Debug.DEBUG_TAG_PDFPRINT, Debug.DEBUG_TAG_PDFPRINT + " stop pdf: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

			// status holds the result of the last page tried, so an error on any page reaches this
			// branch, because the loop stops there.
			if(status.errorCode != null && status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
				wyslijKomunikat("Print PJ662 PROBLEM" , 10001);
			else
				wyslijKomunikat("", 10000);
		}
		else
		{
			wyslijKomunikat("Print PJ662 PROBLEM" , 10001);
		}
	}

	private void wyslijKomunikat(String komunikat, int rodzaj)
	{
		Message msg = _komunikaty.obtainMessage();

		// On success an empty string is passed, so the Bundle is still attached, with an empty
		// komunikat.
		if(komunikat!=null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("komunikat", komunikat);
			msg.setData(bundle);
		}

		msg.arg1 = rodzaj;
		msg.what = rodzaj;

		_komunikaty.sendMessage(msg);
	}
}
