/*
 * Fragment that edits the service connection settings: main address and port, the ID, and an
 * alternate address and port. The five starting values arrive as string arguments from
 * newInstance, are read in onCreate and are put into the form by onCreateView. The options menu
 * does the work. Reset validates every field, asks for confirmation, writes the values through
 * DataBase and ends configuration. The alternate-save item checks and writes only the alternate
 * pair. The host activity is cast to AKonfiguracja on the reset, home and error-dialog paths, so
 * it must be one.
 */
package els.android.asent.ActivityConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

// FSerwisPrzedstawiciel gdy parametryzacja na id przedstawiciela
public class FSerwisPrzedstawiciel extends Fragment
{

	/**
	 * Host activity captured in onAttach. It is cast to AKonfiguracja wherever configuration is
	 * ended or an AlertDialog is built.
	 */
	private Activity        _aParent = null;
	private Menu            _menu;
	private View            _view;
	/**
	 * Starting values from the arguments bundle. They only fill the EditTexts and are not read
	 * when saving, which always takes the current field text.
	 */
	private String          _IP = "";
	private String	        _port = "";
	private String	        _id = "";
	private String	        _IPAlt;
	private String	        _portAlt;
	/**
	 * Kept as fields rather than locals because the reset confirmation's Tak listener reads them
	 * after onOptionsItemSelected has returned. zapiszAlt also overwrites ipAlt and portAlt.
	 */
	private String          ip;
	private int             port;
	private String          ipAlt;
	private int             portAlt;
	private int             idPH;


	/**
	 * Every value, ports included, is stored as a string under its own key and stays text until a
	 * save parses it.
	 */
	public static FSerwisPrzedstawiciel newInstance(String _ip, String _port, String _id, String _ipAlt, String _portAlt)
	{
		FSerwisPrzedstawiciel fragment = new FSerwisPrzedstawiciel();
		Bundle args = new Bundle();
		args.putString("ip", _ip);
		args.putString("port", _port);
		args.putString("id", _id);
		args.putString("ipAlt", _ipAlt);
		args.putString("portAlt", _portAlt);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Uses getActivity when the attached context is not itself an Activity.
		if (context instanceof Activity)
			_aParent = (Activity) context;
		else
			_aParent = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// getArguments returns null for an instance not created through newInstance, and these
		// reads would then throw.
		_IP = getArguments().getString("ip");
		_port = getArguments().getString("port");
		_id = getArguments().getString("id");
		_IPAlt = getArguments().getString("ipAlt");
		_portAlt = getArguments().getString("portAlt");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.konfiguracja_xml, container, false);
		EditText edit = (EditText) _view.findViewById(R.id.konfiguracjaxml_ip);
		// Address fields get a plain text input type, so a host name can be typed as well as a
		// dotted address. The reset path resolves names before accepting them.
		edit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit.setText(_IP);
		edit = (EditText) _view.findViewById(R.id.konfiguracjaxml_port);
		edit.setText(_port);
		edit = (EditText) _view.findViewById(R.id.konfiguracjaxml_ID);
		edit.setText(_id);
		edit = (EditText) _view.findViewById(R.id.konfiguracjaxml_ipalt);
		edit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit.setText(_IPAlt);
		edit = (EditText) _view.findViewById(R.id.konfiguracjaxml_portalt);
		edit.setText(_portAlt);

		return _view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.akonfiguracjaserwis_menu, menu);
		_menu = menu;

		// The file-export item is shown only when the EKSPORT_PLIKOW setting for the selected
		// salesperson has non-blank text. If the lookup throws, phKonf stays empty and the item is
		// hidden.
		String phKonf = "";
		try
		{
			phKonf = DL_PHKU.Get_By_Numer(PHKU.EKSPORT_PLIKOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class);
		}
		catch(Exception e)
		{}
		if(phKonf.trim().length() > 0)
			_menu.findItem(R.id.akonfiguracjaserwis_miBazaNaFtp).setVisible(true);
		else
			_menu.findItem(R.id.akonfiguracjaserwis_miBazaNaFtp).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.akonfiguracjaserwis_miReset)
		{
			try
			{
				// sprawdzenie danych
				EditText text = (EditText) _view.findViewById(R.id.konfiguracjaxml_ip);
				ip = text.getText().toString();
				// A literal address passes at once. Otherwise GetByNameTask resolves the text, and
				// get() blocks this thread until the lookup ends. On an unknown host the task
				// returns the exception's message instead of an address, and that text goes
				// through validIP like any other. The value saved later is the text as typed, not
				// the resolved address.
				if(Tools.validIP(ip) || Tools.validIP(new GetByNameTask().execute(ip).get()))
				{
					text = (EditText) _view.findViewById(R.id.konfiguracjaxml_port);
					// A non-numeric port, alternate port or ID throws NumberFormatException, which
					// the outer catch turns into the invalid-data dialog.
					port = Integer.parseInt(text.getText().toString());
					text = (EditText) _view.findViewById(R.id.konfiguracjaxml_ipalt);
					ipAlt = text.getText().toString();
					if(ipAlt.trim().length() == 0)
						ipAlt = ip;
					if(Tools.validIP(ipAlt) || Tools.validIP(new GetByNameTask().execute(ipAlt).get()))
					{
						text = (EditText) _view.findViewById(R.id.konfiguracjaxml_portalt);
						if(text.getText().toString().trim().length() == 0)
							portAlt = port;
						else
							portAlt = Integer.parseInt(text.getText().toString().trim());
						text = (EditText) _view.findViewById(R.id.konfiguracjaxml_ID);
						idPH = Integer.parseInt(text.getText().toString());
						AlertDialog.Builder builder = new AlertDialog.Builder((AKonfiguracja)_aParent);
						builder.setMessage(R.string.konfiguracjaSerwis_msgReset)
						       .setCancelable(false)
							   .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
							   	try
							   	{
									// The writes run in this order and earlier ones stay if a
									// later one throws. For example, a failure after
									// setKonfiguracjaEndpoint keeps the new endpoint while the
									// invalid-data dialog is shown.
									DataBase.Instance().setKonfiguracjaEndpoint(ip, port);
									Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis");
									DataBase.Instance().setKonfiguracjaID(idPH);
									Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano config");
									DataBase.Instance().setKonfiguracjaAltEndpoint(ipAlt, portAlt);
									Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis alt");
									// synchroSetInit runs only after all three settings are
									// written. Configuration then ends with false, while home and
									// the invalid-data dialog's Nie end it with true.
									DataBase.Instance().synchroSetInit();
									((AKonfiguracja)_aParent).zakonczKonfiguracje(false);
									dialog.cancel();
								}
								catch (Exception ex)
								{
									dialogWprowadzoneDane();
								}
							   }})
							   .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								    dialog.cancel();
							   }});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
						dialogWprowadzoneDane();
				}
				else
					dialogWprowadzoneDane();
			}
			catch(Exception ex)
			{
				dialogWprowadzoneDane();
			}
		}
		else if(item.getItemId() == R.id.akonfiguracjaserwis_miZapiszAlt)
		{
			zapiszAlt();
		}
		else if(item.getItemId() == R.id.akonfiguracjaserwis_miHelp)
		{
			try
			{
				// If opening help fails, the error is recorded through RawFile.zapamietajBlad
				// instead of leaving the menu handler.
				Intent przejdzDo = new Intent(_aParent.getApplicationContext(), APomoc.class);
				startActivity(przejdzDo);
			}
 			catch (Exception e)
			{
				RawFile plik = new RawFile();
				plik.zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
			}

		}
		else if(item.getItemId() == R.id.akonfiguracjaserwis_miBazaNaFtp)
		{
			try
			{
				// Reachable only when onCreateOptionsMenu made this item visible; a failure to
				// open the screen is recorded the same way as for help.
				Intent przejdzDo = new Intent(_aParent.getApplicationContext(), AEksportPlikow.class);
				startActivity(przejdzDo);
			}
 			catch (Exception e)
			{
				RawFile plik = new RawFile();
				plik.zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
			}
		}
		else if(item.getItemId() == android.R.id.home)
			((AKonfiguracja)_aParent).zakonczKonfiguracje(true);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves only the alternate endpoint, using a shape check instead of the reset path's name
	 * lookup. The text split on dots must give exactly four parts, and each must parse as an int.
	 * For example, 1.2.3. splits into three parts and 1..2.3 has an empty part, so both fail, and
	 * a host name such as srv.local fails on its part count. An empty alternate port takes the
	 * main port field's value.
	 */
	private void zapiszAlt()
	{
		try
		{
			// sprawdzenie danych
			EditText text = (EditText) _view.findViewById(R.id.konfiguracjaxml_ipalt);
			ipAlt = text.getText().toString();
			if(ipAlt.trim().length() == 0)
				ipAlt = ((EditText) _view.findViewById(R.id.konfiguracjaxml_ip)).getText().toString();
			String[] ipBlocks = ipAlt.split("\\.");
			// sprawdzenie czy adress IP ma 4 składowe
			if(ipBlocks.length != 4)
				throw new Exception();
			// sprawdzenia czy każda ze składowych IP jest liczbą
		    for(String ip: ipBlocks)
				Integer.parseInt(ip);
			
			if(((EditText) _view.findViewById(R.id.konfiguracjaxml_portalt)).getText().toString().trim().length() == 0)
				portAlt = Integer.parseInt(((EditText) _view.findViewById(R.id.konfiguracjaxml_port)).getText().toString().trim());
			else
				portAlt = Integer.parseInt(((EditText) _view.findViewById(R.id.konfiguracjaxml_portalt)).getText().toString().trim());

			DataBase.Instance().setKonfiguracjaAltEndpoint(ipAlt, portAlt);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis alt");
			FragmentManager fm = getFragmentManager();
      		DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
      						dialogMsgHandler, "Zapisano konfigurację alternatywną!",
      						true, false, false, DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
		}
		catch(Exception ex)
		{
			FragmentManager fm = getFragmentManager();
      		// Any failure before setKonfiguracjaAltEndpoint leaves the stored alternate endpoint
      		// unchanged and is shown in the same notice dialog. For the bare Exception thrown on a
      		// wrong part count, getMessage() is null, and string concatenation shows it as the
      		// text null.
      		DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
      						dialogMsgHandler, "Błąd konfiguracji alternatywnej! " + ex.getMessage(),
      						true, false, false, DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
		}
	}

	private void dialogWprowadzoneDane()
	{
		// Tak only closes the prompt and leaves the form open for correction; Nie ends
		// configuration with true.
		AlertDialog.Builder builder = new AlertDialog.Builder((AKonfiguracja)_aParent);
		builder.setMessage("Wprowadzone dane nie są poprawne! " +
							"Czy chcesz kontynuować?")
		       .setCancelable(false)
			   .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
			   }})
			   .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
					((AKonfiguracja)_aParent).zakonczKonfiguracje(true);
				    dialog.cancel();
			   }});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Receives the button results of the notice dialogs that zapiszAlt shows. Every message is
	 * logged with its what, arg1 and arg2.
	 */
	protected Handler dialogMsgHandler = new Handler()
	{
		@Override
         public void handleMessage(Message msg)
         {
			 		Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
         			if (msg.what == DialogMessage.NONE.getCode())
					{
					    // odpowiedź z okna informacyjnego nie wymaga dalszej obsługi
					    if (msg.arg1 == (DialogResult.BTN_YES.getCode()))
					    {
					    }
            			else if (msg.arg1 == (DialogResult.BTN_NO.getCode()))
            			{
            			}
          		 	}
			}
      };

	/**
	 * Resolves a host name on an AsyncTask worker thread. The reset path calls get() on it, so the
	 * UI thread still waits for the answer. Only UnknownHostException is caught, and its localized
	 * message is returned in place of an address.
	 */
	public class GetByNameTask extends AsyncTask<String, Void , String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String addr;
			try
			{      
				addr = InetAddress.getByName(params[0]).getHostAddress();
			}
			catch(UnknownHostException e)   
			{
				return e.getLocalizedMessage();
			}
			return addr;
		}

	}

}
