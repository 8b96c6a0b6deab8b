/*
 * Turns an XML document into printable output with an XSLT and CSS looked up by layout id and
 * printer type, stores the result under a fresh GUID in Wlasciwosci, and then sends it to a
 * printer. Output whose stored CSS is empty goes as raw data to the configured Bluetooth address
 * through a delayed PolaczWydrukujHandler message and a ConnectPrinterThread. Any other output is
 * rendered into a PDF with an original and a copy, then handed to a print thread. Status codes
 * flow to m_refParentHandler, which stays null until a PrintThread is constructed. LooperThread
 * runs a handler on its own looper that turns those codes into progress, warning and confirmation
 * dialogs.
 */
package els.android.asent.ABase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.BrotherPJ662Thread;
import els.android.asent.Helper.ConnectPrinterThread;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.PDF;
import els.android.asent.Helper.PDFFileOperations;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FPrint extends Fragment {

	/**
	 * Text from the "komunikat" bundle entry of the last status message, reset to "" first; it
	 * becomes null when the entry is absent, and uwagaWydruk's try block then leaves its text
	 * empty.
	 */
	protected String _komunikatyWydruk;

	/**
	 * wyslijKomunikat puts these codes in both what and arg1; PRINTER_PRINT is only used inside
	 * PolaczWydrukujHandler, apart from the 10000-range status codes.
	 */
	public static final int PRINTER_OK				 = 10000;
	public static final int PRINTER_EXCEPTION		 = 10001;
	public static final int PRINTER_PRINT			 = 2;
	public static final int PRINTER_START			 = 10002;
	public static final int PRINTER_ANULUJ			 = 10003;
	public static final int PRINTER_POTWIERDZENIE	 = 10004;
	public static final int PRINTER_OK_WARNING		 = 10005;


	// Adres drukarki
	private String _printerAddress = "";
	private BluetoothAdapter _mBluetoothAdapter = null;
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private PolaczWydrukujHandler _mPolaczWydrukujHandler = new PolaczWydrukujHandler();
	public String wydrukMSG = "";
	/**
	 * Replaced on each PRINTER_START and dismissed on PRINTER_OK, PRINTER_EXCEPTION or
	 * PRINTER_ANULUJ.
	 */
	protected ProgressDialog trwaWyszukiwaniePD = null;

	protected LooperThread mLooperThread;
	
	ConnectPrinterThread mConnectThread = null;
	BrotherPJ662Thread _brotherPJ662Thread = null;
	
	private Intent _serviceXSLT;

	/**
	 * GUID of the most recent transformPrint; the PRINTER_OK branch reads the stored job back by
	 * this key.
	 */
	public String _guidWydruku = "";

	/**
	 * Forwards every message unchanged to m_refParentHandler.
	 */
	public Handler threadHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			wyslijKomunikat(msg);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		try {
			// Element 1 of the configured printer entry is the address; if reading fails it stays
			// "", and polaczWydrukuj then refuses raw prints with a configuration message.
			_printerAddress = (new ConfigXMLDB()).konfiguracjaGetPrinter()[1];
		} catch(Exception e) {
			String es = "" + e.getMessage();
		}


		// Started here and quit in onDestroy, so status handling lives as long as the fragment.
		mLooperThread = new LooperThread();
		mLooperThread.start();		
	}
	
	
	@Override
	public void onDestroy() {
		// threadHandler is assigned only inside LooperThread.run, so it can still be null if the
		// fragment is destroyed before the thread prepares its looper.
		if(mLooperThread != null && mLooperThread.threadHandler != null) {
			mLooperThread.threadHandler.getLooper().quit();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the caller's thread, which is the worker thread when started from PrintThread. Each
	 * call gets a new GUID: a random UUID with hyphens removed, 32 hex characters.
	 */
	public void transformPrint(String xml, int printIdLayout) {
		
		String transformata = "";
		String css = "";
		String guid = "";
		StringBuffer outbuf = new StringBuffer();
		
		guid = UUID.randomUUID().toString();
		guid = guid.replace("-", "");
		try {
			// If the lookup throws, transformata and css stay "", the transformation below fails
			// inside the caught block, outbuf stays empty, and polaczWydrukuj later rejects the
			// job as having no data.
			PHTransformata data = DataBase.Instance().getTransformata("" + printIdLayout, Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).rodzajDrukarki());
			transformata = data.Transform;
			css = data.CSS;
		} catch(Exception e) {
			css = "";
		}
		
		try {
			
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "xml: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + xml);
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "xslt: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + transformata);
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "css: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + css);

			
			Debug.Debug(Debug.DEBUG_TAG_XSLT, Debug.DEBUG_TAG_XSLT + " start: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

			// Input is encoded with the platform default charset, while the result is decoded as
			// UTF-8 below.
			StreamSource xmlSource = new StreamSource(new ByteArrayInputStream(xml.getBytes()));
			StreamSource xsltSource = new StreamSource(new ByteArrayInputStream(transformata.getBytes()));
			TransformerFactory transFact = TransformerFactory.newInstance();
			Transformer trans = transFact.newTransformer(xsltSource);

			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outstr);
			trans.transform(xmlSource, result);

			Debug.Debug(Debug.DEBUG_TAG_XSLT, Debug.DEBUG_TAG_XSLT + " stop: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

			Debug.Debug(Debug.DEBUG_TAG_XSLT, "result: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + result);
			try {
				outbuf.append(outstr.toString("UTF-8"));
			} catch(Exception ee) {
				ee.printStackTrace();				
			}

		
		}
		catch(TransformerConfigurationException e) {
			e.printStackTrace();
		}
		catch(TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		catch(TransformerException e) {
			e.printStackTrace();
		}
		catch(Exception ee) {
			ee.printStackTrace();
		}
		String output	= outbuf.toString();
		// Set before the job is stored, so a later PRINTER_OK can find this job's CSS.
		_guidWydruku 	= guid;
		
		
		// zapisanie aktualnej transformaty
		PHTransformata adHoc = new PHTransformata();
		adHoc.TransformGUID = guid;
		adHoc.XML = xml;
		adHoc.CSS = css;
		adHoc.Transform = transformata;
		adHoc.Output = output;
		try {
			
			 FileOutputStream stream = new FileOutputStream("/sdcard/XML.txt");
			 stream.write(xml.getBytes());
			 stream.close();

			 FileOutputStream stream2 = new FileOutputStream("/sdcard/CSS.txt");
			 stream2.write(css.getBytes());
			 stream2.close();

			 FileOutputStream stream3 = new FileOutputStream("/sdcard/Output.txt");
			 stream3.write(output.getBytes());
			 stream3.close();
					   
		} catch(Exception e) {
			 
		}

		
		// Jobs with blank XML are not stored; polaczWydrukuj and the status handler both read the
		// job back from this store by GUID.
		if(xml.trim().length() > 0) Wlasciwosci.Instance().setWydrukXSLT(guid, adHoc);
		polaczWydrukuj(guid);
	}

	
	/**
	 * dane[0] is the GUID and dane[1] the printer address. Any previous connect thread is
	 * cancelled and interrupted first, so only the newest connection attempt stays referenced;
	 * failures become a PRINTER_EXCEPTION status.
	 */
	public void wydrukNaDrukarce(String[] dane) {
		String _guidWydruku = dane[0];
		String adres = dane[1];
		try {
			if(mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread.interrupt();
				mConnectThread = null;
			}
			
			int rodzajDrukarki = Wlasciwosci.Instance().getWybranyHandlowiec(null).rodzajDrukarki();
			mConnectThread = new ConnectPrinterThread(dane, m_refParentHandler, rodzajDrukarki);
			mConnectThread.start();
		} catch(Exception e) {
			wyslijKomunikat(e.getMessage(), PRINTER_EXCEPTION);
		}

	}
	
	
	/**
	 * Renders the stored output as a PDF in two passes. The first pass uses the single output, and
	 * its pageLength is passed to the second pass, which renders the original and the copy. A null
	 * result from either pass reports "PDF I/O error".
	 */
	public void createPDF(String guidWydruku) {
		PHTransformata transData = Wlasciwosci.Instance().getWydrukXSLT(guidWydruku);
		 
		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " start: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

		ArrayList<String> out = new ArrayList<String>();
	
		out.add(transData.Output);
		
		String css = transData.CSS;

		PDFFileOperations pdfFileOperations = new PDFFileOperations();
		PDF pdf = null;

		 // Generate pdf
		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " start pdf 1 : " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
		pdf = pdfFileOperations.generatePDF(guidWydruku, out, css);
		if(pdf != null) {
			
			Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " stop pdf 1 start pdf 2: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
			
			// druga strona: kopia dokumentu
			out.add(out.get(0).replace("Oryginał", "Kopia")); 
			pdf = pdfFileOperations.generatePDF(guidWydruku, pdf.pageLength, out, css);
			if(pdf == null) {
				wyslijKomunikat("PDF I/O error", PRINTER_EXCEPTION);
				return;
			}
			 
			Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " stop pdf 2: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
			 
			wydrukPJ662(pdf);
		} else {
			wyslijKomunikat("PDF I/O error", PRINTER_EXCEPTION);
		}
	}
	
	/**
	 * Interrupts and drops any earlier print thread before starting one for this PDF; exceptions
	 * are caught without sending a status.
	 */
	public void wydrukPJ662(PDF pdf) {
		try {
			if(_brotherPJ662Thread != null) {
				_brotherPJ662Thread.interrupt();
				_brotherPJ662Thread = null;
			}
			_brotherPJ662Thread = new BrotherPJ662Thread(pdf, m_refParentHandler);
			_brotherPJ662Thread.start();
		} catch(Exception e) {}

	}
	
	/**
	 * Picks the print path for a stored job. Blank output stops with a message. An empty, non-null
	 * CSS selects the raw Bluetooth path. Null or non-empty CSS selects the PDF path.
	 */
	private void polaczWydrukuj(String GUID) { 

		try {
			PHTransformata transformata = Wlasciwosci.Instance().getWydrukXSLT(GUID);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj start");
			
			if(transformata.Output.trim().length() == 0 ) {
				wyslijKomunikat("Brak danych do wydruku!", PRINTER_EXCEPTION);
				return;
			}

				
			if(transformata != null && transformata.CSS != null && transformata.CSS.trim().length() == 0) {	

				if(_printerAddress.trim().length() == 0)  {
					wyslijKomunikat("Należy skonfigurować i połączyć się z drukarką!", PRINTER_EXCEPTION);
					return;
				}
					String[] dane = new String[2];
					dane[0] = GUID;
					dane[1] = _printerAddress;

					Debug.Debug(Debug.DEBUG_TAG_INFO, "BT RAW");
					
					// Queued with a 100 ms delay; wydruk removes any pending print message, so two
					// quick calls print once, with the later data.
					_mPolaczWydrukujHandler.wydruk(100, dane);
			} else {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "CSS");
				createPDF(GUID);
			}
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj stop");
		} catch(Exception e) {
			wyslijKomunikat(e.getMessage(), PRINTER_EXCEPTION);
		}

	}

	
	/**
	 * Not cancelable, so the user must choose. "Tak" only closes the dialog; "Nie" starts a new
	 * PrintThread with the last m_xml and m_transfomata, which repeats the whole transform and
	 * print.
	 */
	protected AlertDialog potwierdzWydruk(int id) {
		final String komunikatTxt = "Czy wydruk jest poprawny?";
		
		AlertDialog alert = null;
		
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setMessage(komunikatTxt).setCancelable(false)
			.setPositiveButton("Tak",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
		
							dialog.dismiss();
							return;
						}
			  }
			)
			.setNegativeButton("Nie",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// ponowny wydruk
							PrintThread dt = new PrintThread(m_refParentHandler, m_xml, m_transfomata);
							dt.Start();
							dialog.dismiss();
						}
			  }
			);
			
		alert = alertDialogBuilder.create();
		
		return alert;

	}

	/**
	 * Written by the PrintThread constructor, so the latest PrintThread decides where statuses go,
	 * what a reprint uses and whether PRINTER_OK asks for confirmation.
	 */
	Handler m_refParentHandler = null;
	String m_xml = "";
	int m_transfomata = 0;
	
	/**
	 * Worker for one print job. With a positive layout id it sends PRINTER_START and runs
	 * transformPrint off the caller's thread. With 0 or less it sends PRINTER_OK at once, and
	 * since m_transfomata is then not positive, no confirmation follows.
	 */
	protected class PrintThread implements Runnable {
		Thread m_thread = null;

	    public PrintThread(android.os.Handler handler, String xml, int transfomata)
		{
			m_refParentHandler = handler;
			m_xml = xml;
			m_transfomata = transfomata;
		}

	    public void Start()
		{
			m_thread = new Thread(this);
			m_thread.start();
		}
		/**
		 * Blocks until run returns; an interruption while waiting is ignored and the thread
		 * reference is cleared anyway.
		 */
		public void Stop()
		{
	    	m_run = false;
	    	if(m_thread != null) {
	    		try {
	    			m_thread.join();
	    		} catch (InterruptedException e) {        			
	    		}
 	    	}
	    	m_thread = null;
	    }

		@Override
		public void run() {
			if(m_transfomata > 0) {
				m_refParentHandler.sendEmptyMessage(PRINTER_START);

				 try {
					 FileOutputStream stream = new FileOutputStream("/sdcard/doktoprintRAWP.xml");
					 stream.write(m_xml.getBytes());
					 stream.close();
				 } catch(Exception e) {
					 
				 }

				transformPrint(m_xml, m_transfomata);
			} else {
				m_refParentHandler.sendEmptyMessage(PRINTER_OK);	
			}
		}
		private volatile boolean m_run = true;
    }

	
	/**
	 * Shows the status message in a dialog with a progress bar. An empty message on
	 * PRINTER_EXCEPTION becomes a generic error text, and only that code shows the problem icon.
	 * The user's answer reaches dialogMsgHandler under PRINT_OSTRZEZENIE_PROBLEM.
	 */
	protected void uwagaWydruk(int id) {
		
		String komunikat="";
		
		try {
			komunikat = _komunikatyWydruk.trim();
		} catch(Exception e) { }

		if(id == PRINTER_EXCEPTION && komunikat.trim().equals("")) {
			komunikat = "Wystąpił błąd drukowania!";
		}
		
		boolean showProgresBar = true;
		boolean showIconProblem = (id == PRINTER_EXCEPTION);
		FragmentManager manager = getFragmentManager();
		DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, komunikat, showProgresBar, showIconProblem, false, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM);
		dialog.show(manager, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.toString());

	}
	
	/**
	 * A null komunikat attaches no bundle, so the receiver reads no message text.
	 */
	protected void wyslijKomunikat(String komunikat, int statusDrukowania) {
		Message msg = m_refParentHandler.obtainMessage();
		 
    	if(komunikat != null) {
			Bundle bundle = new Bundle();
			bundle.putString("komunikat", komunikat);
    		msg.setData(bundle);
		} 
		
		msg.arg1 = statusDrukowania;
		msg.what = statusDrukowania;
		m_refParentHandler.sendMessage(msg);
	}
	
	private void wyslijKomunikat(Message msg) {
		m_refParentHandler.sendMessage(msg);
	}
	
	
	/**
	 * Owns a looper and handles status codes with independent checks, so one message can match
	 * more than one branch. For example, PRINTER_OK both schedules the confirmation and closes the
	 * progress dialog.
	 */
	protected class LooperThread extends Thread {
	    public Handler threadHandler;

	    public void run() {
	        Looper.prepare();

	        // threadHandler is only set once run executes, so code that reads it right after
	        // start() can still see null.
	        threadHandler = new Handler() {
				
	            public void handleMessage(Message msg) {
	            	_komunikatyWydruk = "";
	            	
	            	try {
		                // process incoming messages here
		    			Bundle bundle = msg.getData();
		    			_komunikatyWydruk = bundle.getString("komunikat");
			    		
					} catch(final Exception e) {}
	            	
	            	if(msg.what == PRINTER_START) {
	            		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_START");
	            		// 1. wyswietl dialog
	                	try {
	            			// Any earlier progress dialog is closed first; the catch also covers
	            			// the first start, when the field is still null.
	            			if(trwaWyszukiwaniePD.isShowing()) trwaWyszukiwaniePD.hide();
	            			trwaWyszukiwaniePD.dismiss();
	            		} catch (Exception e) {}
	            		
	            		trwaWyszukiwaniePD  = new ProgressDialog(getActivity());
	            		trwaWyszukiwaniePD.setMessage("Trwa komunikacja z drukarką...");
	            		trwaWyszukiwaniePD.setIndeterminate(true);
	                    trwaWyszukiwaniePD.setCancelable(false);
	                    trwaWyszukiwaniePD.show();
	                }

	            	if(msg.what == PRINTER_OK_WARNING) {
	            		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_OK_WARNING");
	            		
	            		uwagaWydruk(msg.what);
	            	}

	            	
	            	if(msg.what == PRINTER_OK) {
	            		
	            		PHTransformata transformata = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
						if(transformata != null && transformata.CSS != null && transformata.CSS.trim().length() == 0 && m_transfomata > 0) {
							Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_OK m_transfomata: " + m_transfomata);
							
							// Posts PRINTER_POTWIERDZENIE back to this same handler after the
							// configured delay. This happens only for raw jobs (empty CSS) started
							// with a positive layout id, so PDF jobs are never confirmed.
							sendEmptyMessageDelayed(PRINTER_POTWIERDZENIE, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
						}
	            	}
	            	
	            	if(msg.what == PRINTER_POTWIERDZENIE) {
	            		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_POTWIERDZENIE");
	            		potwierdzWydruk(msg.what).show();
	            	}
	            	
	            	if(msg.what == PRINTER_EXCEPTION) {
	            		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_EXCEPTION");
	            		uwagaWydruk(msg.what);
	            	}

	            	if(msg.what == PRINTER_OK || msg.what == PRINTER_EXCEPTION || msg.what == PRINTER_ANULUJ) {
	            		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPrint() PRINTER_OK_EXCEPTION_ANULUJ");
	            		

		                // 2. zamknij dialog
		            	try {
	            			if(trwaWyszukiwaniePD.isShowing()) trwaWyszukiwaniePD.hide();
	            			trwaWyszukiwaniePD.dismiss();
		            	} catch (Exception e) {}
	               }
	            	
	            }
			};
			

	        Looper.loop();
	    }
	}

	/**
	 * BTN_YES sends PRINTER_ANULUJ with empty text, which closes the progress dialog in
	 * LooperThread; BTN_NO and any other code do nothing.
	 */
	protected Handler dialogMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2 ));
			
			if(msg.what == DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.getCode()) {
				if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
					wyslijKomunikat("", PRINTER_ANULUJ);
					return;
				}
				
				if(msg.arg1 == DialogResult.BTN_NO.getCode()) {
					return;
				}
			}
			
        }
    };

	/**
	 * Defers raw printing through its own message queue, so the Bluetooth connection starts after
	 * polaczWydrukuj returns.
	 */
	class PolaczWydrukujHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == PRINTER_PRINT) {
				String[] dane = (String[]) msg.obj;
				wydrukNaDrukarce(dane);
			}
		}

		// wydruk z opoznieniem, poprzednie zlecenie jest anulowane
		public void wydruk(long opoznienie, String[] dane) {
			removeMessages(PRINTER_PRINT);
			sendMessageDelayed(obtainMessage(PRINTER_PRINT, dane), opoznienie);
		}
	}
}
