/*
 * Prints a document from XML on a Bluetooth printer, in an activity that subclasses extend. A
 * PrintThread takes XML and a transformation id, and transformPrint applies the stored XSLT to
 * them. polaczWydrukuj then sends the result either as raw text to ConnectPrinterThread or, when
 * the transformation has CSS, as a PDF to BrotherPJ662Thread. Status codes go through
 * wyslijKomunikat to the handler of a private looper thread, which shows and closes the progress,
 * warning and confirmation dialogs. The parent handler, XML and transformation id of the latest
 * PrintThread are kept in shared activity fields, so a PrintThread must be built before any status
 * is sent.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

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
import java.io.File;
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

public class APrint extends AppCompatActivity {
	
	/**
	 * Bluetooth address of the configured printer, taken from element 1 of the config's printer
	 * entry; it stays empty if reading the config throws, and the raw print path then refuses to
	 * print.
	 */
	private String _printerAddress = "";
	

	private BluetoothAdapter _mBluetoothAdapter = null;

	private Intent _serviceXSLT;

	/**
	 * Built while the activity is constructed, so it runs on the main thread's looper and is used
	 * only to delay the raw Bluetooth print.
	 */
	private PolaczWydrukujHandler _mPolaczWydrukujHandler = new PolaczWydrukujHandler();

	public String wydrukMSG = "";
	/**
	 * Text of the last status message; the looper handler overwrites it for every message it
	 * receives, and uwagaWydruk shows it.
	 */
	protected String _komunikatyWydruk;

	/**
	 * Status codes carried as both Message.what and arg1 and handled in LooperThread's handler.
	 */
	public final static int PRINTER_OK = 10000;
	public final static int PRINTER_EXCEPTION = 10001;
	public final static int PRINTER_START = 10002;
	public final static int PRINTER_ANULUJ = 10003;
	public final static int PRINTER_POTWIERDZENIE = 10004;
	public final static int PRINTER_OK_WARNING = 10005;
	public final static int PRINTER_PRINT = 2;

	protected LooperThread mLooperThread;
	protected ProgressDialog trwaWyszukiwaniePD = null;


	ConnectPrinterThread mConnectThread = null;

	BrotherPJ662Thread _brotherPJ662Thread = null;

	/**
	 * Bound to the looper of the thread that builds the activity; it only forwards each message on
	 * to the looper thread's handler.
	 */
	public Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wyslijKomunikat(msg);
		}
	};

	protected Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
			// A Yes on the print-problem dialog sends PRINTER_ANULUJ, which closes the progress
			// dialog; No leaves everything as it is.
			if (msg.what == DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) { 
					wyslijKomunikat("", APrint.PRINTER_ANULUJ);
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
				}
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        
		try
		{
			ConfigXMLDB _configXMLDB = new ConfigXMLDB();
			String dc_printer[] = _configXMLDB.konfiguracjaGetPrinter();
			// An exception here, including one from an array shorter than two elements, is caught
			// and leaves the address empty.
			_printerAddress = dc_printer[1];

		}
		catch (Exception ex)
		{
			String as = "" + ex.getMessage();
		}


		
	    // threadHandler is assigned inside the thread's run, so it can still be null just after
	    // start returns, and messages can only be posted once it is set.
	    mLooperThread = new LooperThread();
	    mLooperThread.start();
		
	}

	@Override
	protected void onDestroy() {
		// The null check covers a looper thread that never reached its handler assignment.
		if (mLooperThread != null && mLooperThread.threadHandler != null)
			mLooperThread.threadHandler.getLooper().quit();
		super.onDestroy();
	}

	/**
	 * Shared by every PrintThread: each constructor overwrites these three, and the reprint from
	 * the confirmation dialog and every status message use the latest values.
	 */
	Handler m_refParentHandler= null;
	String m_xml= "";
	int m_transfomata = 0;

    protected class PrintThread implements Runnable {
        Thread m_thread = null;
        private volatile boolean m_run = true;

        public PrintThread(Handler refParentHandler, String xml, int transfomata) {
			m_refParentHandler = refParentHandler;
			m_xml = xml;
			m_transfomata = transfomata;
        }
        
        public void Start(){
        	m_thread = new Thread(this);
        	m_thread.start();
        }
        
        /**
         * Clears the run flag and blocks until run has returned.
         */
        public void Stop(){
            // set our run flag to false
        	m_run = false;
            // wait for the worker thread to finish
            if (m_thread != null) {
                try {
                    m_thread.join();
                } catch (InterruptedException ex) {
                }
            }
            m_thread = null;
        }

        @Override
        public void run() {
        	// A transformation id of 0 or less skips printing and reports PRINTER_OK straight to
        	// the parent handler; otherwise PRINTER_START opens the progress dialog first.
        	if (m_transfomata > 0) {
        		mLooperThread.threadHandler.sendEmptyMessage(PRINTER_START);        		
        		try
        		{
        			FileOutputStream fos = null;
	        		// A copy of the untransformed XML goes to app storage; a write failure is
	        		// ignored and printing continues.
	        		String plik = new File(getFilesDir(), "doktoprintRAWP.xml").getPath();
	        		fos = new FileOutputStream(plik);
					fos.write(m_xml.getBytes());
					fos.close();
			    }
			    catch(Exception ex)
			    {
			    }
        		transformPrint(m_xml, m_transfomata);
        	}
        	else 
        		m_refParentHandler.sendEmptyMessage(PRINTER_OK);        			
        } 
        
    }

	public String _guidWydruku = "";

	public void transformPrint(String xml, int transfomata)
	{
		// A random UUID with its dashes removed (32 hex characters) keys this print in Wlasciwosci
		// and becomes _guidWydruku for the PRINTER_OK check.
		String transformGUID = UUID.randomUUID().toString().replace("-", "");
		StringBuffer outputData = null;
		String XSLT = "";
		String CSS = "";
		PHTransformata pHTransformata = null;
		try
		{
			// The XSLT and CSS are chosen by transformation id and by the printer type of the
			// selected handlowiec; if the lookup throws, CSS is reset to empty, which routes the
			// print to the raw path.
			pHTransformata = DataBase.Instance().getTransformata(""+transfomata, Wlasciwosci.Instance().getWybranyHandlowiec(this.getApplicationContext()).rodzajDrukarki());

			XSLT = pHTransformata.Transform.trim();
			CSS = pHTransformata.CSS.trim();

		}
		catch (Exception ex)
		{
			CSS = "";
		}

		outputData = new StringBuffer();
		try
		{
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "xml: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + xml);
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "xslt: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + XSLT);
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "css: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + CSS);

			StreamSource inputSource = null;
			StreamSource xsltSource = null;
			Transformer objTransformer = null;
			ByteArrayOutputStream pdfOutputStream = null;
			TransformerFactory tFactory = null;
			StreamResult grant = null;

			Debug.Debug(Debug.DEBUG_TAG_XSLT, Debug.DEBUG_TAG_XSLT + " start: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
			// XML and XSLT are turned into bytes in the platform default encoding, while the
			// result is decoded as UTF-8.
			inputSource = new StreamSource(new ByteArrayInputStream(xml.getBytes()));

			xsltSource = new StreamSource(new ByteArrayInputStream(XSLT.getBytes()));
			tFactory = TransformerFactory.newInstance();			
			objTransformer = tFactory.newTransformer(xsltSource);
			pdfOutputStream = new ByteArrayOutputStream();
			grant = new StreamResult(pdfOutputStream);
			// Any transformation error is only printed; outputData then stays empty, and
			// polaczWydrukuj reports that there is no data to print.
			objTransformer.transform(inputSource, grant);
			Debug.Debug(Debug.DEBUG_TAG_XSLT, Debug.DEBUG_TAG_XSLT + " stop: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
			Debug.Debug(Debug.DEBUG_TAG_XSLT, "result: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + grant);

			try {
				outputData.append(pdfOutputStream.toString("UTF-8"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}


		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		_guidWydruku = transformGUID;
		PHTransformata pHTransformata2 = new PHTransformata();
		pHTransformata2.TransformGUID = transformGUID;
		pHTransformata2.XML = xml;
		pHTransformata2.CSS = CSS;
		pHTransformata2.Transform = XSLT;
		pHTransformata2.Output = outputData.toString();
		// Debug copies of the input, CSS and output overwrite the previous files on every call;
		// write failures are ignored.
		try {
			FileOutputStream fos = null;
			String plik = new File(getFilesDir(), "XML.txt").getPath();
			fos = new FileOutputStream(plik);
			fos.write(xml.getBytes());
			fos.close();

			plik = new File(getFilesDir(), "CSS.txt").getPath();
			fos = new FileOutputStream(plik);
			fos.write(CSS.getBytes());
			fos.close();

			plik = new File(getFilesDir(), "Output.txt").getPath();
			fos = new FileOutputStream(plik);
			fos.write(pHTransformata2.Output.getBytes());
			fos.close();
		}
		catch(Exception ex){

		}

		// Blank XML is not stored, so the lookup that polaczWydrukuj makes for this GUID finds no
		// record from this call.
		if(xml.trim().length()>0)
			Wlasciwosci.Instance().setWydrukXSLT(transformGUID, pHTransformata2);
		polaczWydrukuj(transformGUID);
	}


	/**
	 * Collapses repeated raw print requests: wydruk drops any pending WYDRUK before posting the
	 * new one, so two calls 50 ms apart with a 100 ms delay print only the second.
	 */
	class PolaczWydrukujHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == WYDRUK)
			{
				String[] args = (String[]) msg.obj;
				wydrukNaDrukarce(args);

			}

		}

		private static final int WYDRUK = 2;


		public void wydruk(long delayMillis, String[] transformGUID )
		{
			removeMessages(WYDRUK);
			sendMessageDelayed(obtainMessage(WYDRUK, transformGUID), delayMillis);
		}
	}

	/**
	 * Runs on the main thread through PolaczWydrukujHandler; args holds the GUID and the printer
	 * address and is passed whole to ConnectPrinterThread.
	 */
	public void wydrukNaDrukarce(String[] args){

		String transformGUID = args[0];
		String _printerAddress0 = args[1];

		try
		{
			// Only one connection thread is kept: the previous one is cancelled and interrupted
			// before a new one starts.
			if (mConnectThread != null)
			{
				mConnectThread.cancel();
				mConnectThread.interrupt();
				mConnectThread = null;
			}

			int rodzajDrukarki  =
					Wlasciwosci.Instance()
						.getWybranyHandlowiec(null)
						.rodzajDrukarki();
					
			mConnectThread = new ConnectPrinterThread(args, m_refParentHandler, rodzajDrukarki);
			mConnectThread.start(); 

        }
        catch (Exception ex)
        {
			// Any exception here reaches the looper thread as PRINTER_EXCEPTION with its message.
			wyslijKomunikat(ex.getMessage(), PRINTER_EXCEPTION);
        }
    }

	/**
	 * Builds the PDF from the stored transformation output in two passes. The first pass only
	 * supplies pageLength for the second, and only the second document is printed.
	 */
	public void createPDF(String transformGUID){
		PHTransformata pHTransformata = Wlasciwosci.Instance().getWydrukXSLT(transformGUID);

		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " start: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
		String XSLT_Output = pHTransformata.Output;
		String CSS = pHTransformata.CSS;

		ArrayList<String> arrayList = new ArrayList();
		arrayList.add(XSLT_Output);

		PDFFileOperations pdfFileOperations = new PDFFileOperations();

		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " start pdf 1 : " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
		PDF pdf = pdfFileOperations.generatePDF(transformGUID, arrayList, CSS);
		// A failed pass reports PRINTER_EXCEPTION.
		if (pdf == null)
		{
			wyslijKomunikat("PDF I/O error", PRINTER_EXCEPTION);
			return;
		}
		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " stop pdf 1 " + "start pdf 2: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));


		// the second document holds the original followed by its copy
		arrayList.add(XSLT_Output.replace("Oryginał", "Kopia"));


		// The list now holds the output with "Oryginał", then the same output with every
		// "Oryginał" replaced by "Kopia".
		PDF pdf2 = pdfFileOperations.generatePDF(transformGUID, pdf.pageLength, arrayList, CSS);
		if (pdf2 == null)
		{
			wyslijKomunikat("PDF I/O error", PRINTER_EXCEPTION);
			return;
		}

		Debug.Debug(Debug.DEBUG_TAG_PDF, Debug.DEBUG_TAG_PDF + " stop pdf 2: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));

		wydrukPJ662(pdf2);
	}

	/**
	 * Replaces any running PJ662 thread with a new one for this PDF; that thread reports to the
	 * shared parent handler.
	 */
	public void wydrukPJ662(PDF pdf) {
		try {
			if (_brotherPJ662Thread != null) {
				_brotherPJ662Thread.interrupt();
				_brotherPJ662Thread = null;
			}

				_brotherPJ662Thread = new BrotherPJ662Thread(pdf,m_refParentHandler);
				_brotherPJ662Thread.start();

		}
        catch (Exception ex)
        {
        }
    }
	
	/**
	 * Chooses the print path from the stored record. Empty output reports "Brak danych do
	 * wydruku!"; empty CSS sends raw Bluetooth text after a 100 ms delay; non-empty CSS builds a
	 * PDF. Any exception, including a missing record, is reported with its message as
	 * PRINTER_EXCEPTION.
	 */
	private void polaczWydrukuj(String transformGUID) {
		try
		{
			PHTransformata pHTransformata = Wlasciwosci.Instance().getWydrukXSLT(transformGUID);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj start");
			if(pHTransformata.Output.trim().length()==0)
				wyslijKomunikat("Brak danych do wydruku!", PRINTER_EXCEPTION);
			else if(pHTransformata != null && pHTransformata.CSS != null && pHTransformata.CSS.trim().length()==0)
			{
				// The raw path needs the address read in onCreate.
				if (_printerAddress.trim().length() == 0)
				{
					wyslijKomunikat("Należy skonfigurować i połączyć się z drukarką!", PRINTER_EXCEPTION);
					return;
				}

				Debug.Debug(Debug.DEBUG_TAG_INFO, "BT RAW");
				String args[] = {transformGUID, _printerAddress};
				_mPolaczWydrukujHandler.wydruk(100, args);
			}
			else
			{
				Debug.Debug(Debug.DEBUG_TAG_INFO, "CSS");
				createPDF(transformGUID);
			}
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj stop");
		}
		catch (Exception ex) 
		{
			wyslijKomunikat(ex.getMessage(), PRINTER_EXCEPTION);
		}
	}

    /**
     * "Tak" only closes the dialog; "Nie" starts a new PrintThread with the shared XML and
     * transformation id, which repeats the whole print.
     */
    protected AlertDialog potwierdzWydruk(final int msg)
    {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Czy wydruk jest poprawny?")
				.setCancelable(false)
				.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						new PrintThread(m_refParentHandler,m_xml,m_transfomata).Start(); 
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		
		return alert;
    }

  
    protected void uwagaWydruk(final int msg)
    {
    	String komunikat = ""; 
    	// A null message throws here and leaves the text empty.
    	try {komunikat = _komunikatyWydruk.trim();}		
		catch(Exception ex){}

		// A PRINTER_EXCEPTION with no text gets a default message; the exception flag sets the
		// dialog's mode, and the answer arrives at dialogMsgHandler.
		if (msg == PRINTER_EXCEPTION && komunikat.trim().equals("")) komunikat = "Wystąpił błąd drukowania!";
		boolean exception = (msg == PRINTER_EXCEPTION);

		FragmentManager fm = getSupportFragmentManager();
		DialogLayoutSimple dialogLayout = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, komunikat, true, exception, false, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM);
		dialogLayout.show(fm, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.toString());
        } 

    protected void wyslijKomunikat(String komunikat, int msg)
	{
        // The message is only taken from the parent handler's pool; sendMessage retargets it to
        // the looper thread's handler, so every status is handled there. A PrintThread must
        // already have set m_refParentHandler.
        Message message = m_refParentHandler.obtainMessage();
        if (komunikat != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("komunikat", komunikat);
            message.setData(bundle);
        }
        // The code goes into both what and arg1; the bundle is added only when the text is
        // non-null.
        message.arg1 = msg;
        message.what = msg;
	    mLooperThread.threadHandler.sendMessage(message);
	}

    private void wyslijKomunikat(Message message)
	{
	    mLooperThread.threadHandler.sendMessage(message);
	}

    protected class LooperThread extends Thread {
	    public Handler threadHandler;
		
	    @Override
	    public void run() {
		    Looper.prepare();
		   
		    // Handles every status in arrival order. The checks are separate ifs, so a
		    // PRINTER_EXCEPTION both shows the warning and closes the progress dialog.
		    threadHandler = new Handler() { 
		        @Override
		        public void handleMessage(Message msg) {
		        	// A message without a "komunikat" entry leaves this null, which uwagaWydruk
		        	// treats as empty.
		        	_komunikatyWydruk = "";
		        	try
		        	{
		            	Bundle bundle = msg.getData();			    	
		            	_komunikatyWydruk = bundle.getString("komunikat");
		        	}
					catch(Exception ex){}
		        	
		    		if (msg.what == PRINTER_START)
		    		{
				 	    Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_START");
		    	    	try 
		    	    	{
				    		// Any earlier progress dialog is closed first; if none exists yet, the
				    		// exception is ignored.
				    		if (trwaWyszukiwaniePD.isShowing()) trwaWyszukiwaniePD.hide();
					    	trwaWyszukiwaniePD.dismiss();
		    	    	}
		    	    	catch(Exception ex){}
		    			trwaWyszukiwaniePD = new ProgressDialog(APrint.this);
		    			trwaWyszukiwaniePD.setMessage("Trwa komunikacja z drukarką...");
		    			trwaWyszukiwaniePD.setIndeterminate(true);
		    			trwaWyszukiwaniePD.setCancelable(false);
		    			trwaWyszukiwaniePD.show();
		    		}
		    		
		    		if (msg.what == PRINTER_OK_WARNING)
		    		{
				 	    Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_OK_WARNING");
		    	    	uwagaWydruk(msg.what);
		    		}

		    		if (msg.what == PRINTER_OK)
		    		{
		    			PHTransformata pHTransformata = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
						// Confirmation is asked only for raw prints (empty CSS) of a
						// transformation id above 0, after the configured delay; the delayed
						// message comes back to this same handler.
						if(pHTransformata != null && pHTransformata.CSS != null && pHTransformata.CSS.trim().length()==0)
						{
							if(m_transfomata>0) {
								Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_OK m_transfomata: " + m_transfomata);
								sendEmptyMessageDelayed(PRINTER_POTWIERDZENIE, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
							}
						}
		    		}

		    		if (msg.what == PRINTER_POTWIERDZENIE)
		    		{
		    	    	try 
		    	    	{
				    		if (trwaWyszukiwaniePD.isShowing()) trwaWyszukiwaniePD.hide();
					    	trwaWyszukiwaniePD.dismiss();
		    	    	}
		    	    	catch(Exception ex){}

				 	    Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_POTWIERDZENIE");
		    	    	// The dialog's "Nie" button can start the print again.
		    	    	AlertDialog alertDialog = potwierdzWydruk(msg.what);
		    	    	alertDialog.show();
		    		}
 
		    		if (msg.what == PRINTER_EXCEPTION)
		    		{
				 	    Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_EXCEPTION");
		    	    	uwagaWydruk(msg.what);
		    		}
		    		
		    		if (msg.what == PRINTER_EXCEPTION || msg.what == PRINTER_ANULUJ)
		    		{
				 	    Debug.Debug(Debug.DEBUG_TAG_INFO, "APrint() PRINTER_OK_EXCEPTION_ANULUJ");
		    	    	try 
		    	    	{
				    		if (trwaWyszukiwaniePD.isShowing()) trwaWyszukiwaniePD.hide();
					    	trwaWyszukiwaniePD.dismiss();
		    	    	}
		    	    	catch(Exception ex){}
		    		}
		    		

	        } };    
	        
	        Looper.loop();
	    }
	}

}
