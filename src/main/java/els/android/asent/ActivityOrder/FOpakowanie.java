/*
 * Shows the packaging items for one document and lets the user record received and issued
 * quantities per item, then returns a save or confirm result to the host activity. onCreate reads
 * the arguments, and onCreateOptionsMenu sets which actions are visible from the main-document id,
 * the preview flag and the receive-only flag. pokazOpakowania recalculates the document in the
 * database, then rebuilds the list from a cursor, so every edit ends by calling it. The dialogs
 * report back through dialogMsgHandler, keyed by message code, and state such as _idTowaru and
 * _menuWybrane must be set before each dialog opens. A broadcast receiver registered between
 * onResume and onPause reloads the list when the host signals a refresh.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedLetterAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutPrzyjecieOpakowan;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.PozKorekta;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;

public class FOpakowanie extends Fragment
{
	/**
	 * Request code for the notes editor activity; onActivityResult matches on it to copy the
	 * returned text into the notes field and the database.
	 */
	private final int	DIALOG_UWAGANOTATKA				= 5;

	/**
	 * Document whose packaging positions are read and written; every database call in this
	 * fragment uses it.
	 */
	private int			_idDokumentu					= 0;
	/**
	 * A value above zero enables save, confirm and notes editing, and selects the alternate list
	 * header; newInstance does not set this key, so it stays 0 unless the arguments are supplied
	 * some other way.
	 */
	private int			_idDokumentuGlowego				= 0;
	/**
	 * A value above zero means preview mode: save and confirm are hidden and row clicks are not
	 * wired.
	 */
	private int			_podglad;
	/**
	 * Receive-only mode, which shows the receive-only confirm item and may show the all-packaging
	 * and return-all items.
	 */
	private boolean		_tylkoOdbior					= false;

	/**
	 * Rebuilt on every row click and handed to the receipt dialog.
	 */
	private Bundle		dialogParams;
	private Activity	_aParent						= null;

	private View		_view;

	private MenuItem	_menuZapisz;
	private MenuItem	_menuZatwierdz;
	private MenuItem	_menuWszystkieOpak;
	private MenuItem	_menuTylkoOdbiorZatwierdz;
	private MenuItem  _menuZwrotCalosci;
	private Menu		_menu;
	/**
	 * Remembers whether save or confirm started the sorting-service dialog, so its handler can
	 * finish with the matching result code; -1 means neither.
	 */
	private int			_menuWybrane			= -1;
	/**
	 * Product of the last clicked row; the receipt dialog handler writes quantities against it, so
	 * it must be set before the dialog opens.
	 */
	private int			_idTowaru;
	/**
	 * Recipient name typed in the recipient dialog; it is cleared before each prompt.
	 */
	private String    _odbierajacyOpakowania  = "";

	/**
	 * The closing activity's result, held here while the recipient name is requested, then
	 * replayed to the host activity.
	 */
	private int _requestCode;
  private int _resultCode;
  private Intent _intent;

	/**
	 * Toggled by the all-packaging menu item and passed to the packaging query to widen the list.
	 */
	private boolean	_wszystkieOpakowania				= false;

	/**
	 * Only the document id and the receive-only flag are stored; onCreate reads the other keys
	 * with default 0.
	 */
	public static FOpakowanie newInstance(int idDokumentu, boolean tylkoOdbior)
	{
		FOpakowanie f = new FOpakowanie();
		Bundle args = new Bundle();
		args.putInt("idDokumentu", idDokumentu);
		args.putBoolean("tylkoOdbior", tylkoOdbior);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		// When the context passed in is not an Activity, the fragment's own activity is used as
		// the parent.
		if(activity instanceof Activity)
			_aParent = (Activity) activity;
		else
			_aParent = (Activity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.Debug("FOpakowanie onCreate start", Debug.DEBUG_TAG_JAREKS_TIME);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		_idDokumentu = getArguments().getInt("idDokumentu", 0);
		_idDokumentuGlowego = getArguments().getInt("idDokumentuGlowego", 0);
		_podglad = getArguments().getInt("podglad", 0);
		_tylkoOdbior = getArguments().getBoolean("tylkoOdbior", false);
		Debug.Debug("FOpakowanie onCreate stop", Debug.DEBUG_TAG_JAREKS_TIME);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.azamowienieopakowania_menu, menu);
		_menu = menu;
		_menuZapisz = _menu.findItem(R.id.azamowienieopakowanie_miZapisz);
		_menuZatwierdz = _menu.findItem(R.id.azamowienieopakowanie_miZatwierdz);
		_menuWszystkieOpak = _menu.findItem(R.id.azamowienieopakowanie_miWszystkieOpakowania);
		_menuTylkoOdbiorZatwierdz = _menu.findItem(R.id.azamowienieopakowanie_miTylkoOdbiorZatwierdz);

		// Save and confirm need a main document; preview mode then hides them again below.
		_menuZapisz.setVisible(_idDokumentuGlowego > 0);
		_menuZatwierdz.setVisible(_idDokumentuGlowego > 0);
		_menuZwrotCalosci = _menu.findItem(R.id.azamowienieopakowanie_miZwrotCalosci);

		if(_podglad > 0)
		{
			_menuZapisz.setVisible(false);
			_menuZatwierdz.setVisible(false);
		}

		_menuZwrotCalosci.setVisible(false);
		// The all-packaging item appears only when the per-salesperson flag allows receipt above
		// the balance.
		if(_tylkoOdbior)
		{
			boolean przyjecieBezLimitu = false;
			// Any exception while reading the flag leaves receipt without limit turned off.
			try
			{
				int flagaPHKU = DL_PHKU.Get_By_Numer(PHKU.PRZYJECIE_OPAKOWAN_POWYZEJ_SALDA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				if(flagaPHKU > 0)
					przyjecieBezLimitu = true;
			} catch(Exception ex)
			{
			}

			_menuWszystkieOpak.setVisible(przyjecieBezLimitu);

      //tylko dostawa
			Akcja akcja = DataBase.Instance().getAkcjaObiektu( _idDokumentu );
			// Return-all is offered only when the document's action is a delivery.
			if(akcja.rodzaj == RodzajAkcji.DOSTAWA.getCode())
        _menuZwrotCalosci.setVisible(true);

		}
		else
			_menuWszystkieOpak.setVisible(false);

		_menuTylkoOdbiorZatwierdz.setVisible(_tylkoOdbior);



		// Clearing the choice ensures a sorting-dialog answer cannot reuse an earlier save or
		// confirm selection.
		_menuWybrane = -1;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.azamowienieopakowanie_miZapisz || item.getItemId() == R.id.azamowienieopakowanie_miZatwierdz)
		{
      // Without a main document, save and confirm do nothing beyond the base call.
      if(_idDokumentuGlowego > 0)
      {
        ArrayList<Pozycja> pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, true, ZakresPozycji.OPAKOWANIA_PRZYJETE);
        //jeszcze korekty opakowań
        ArrayList<PozKorekta> pozKorekty = DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDokumentu, false, ZakresPozycji.OPAKOWANIA_PRZYJETE);

        boolean czyMaWartosc = false;
        // czyMaWartosc becomes true once any position has a received quantity of at least 1; for
        // example, quantities 0 and 0.5 both leave it false.
        for(int i = 0; i < pozycje.size(); i++)
          if(czyMaWartosc || pozycje.get(i).iloscPrzyjeta >= 1)
            czyMaWartosc = true;


        // Any packaging correction also counts as entered data, even when all positions are zero.
        if(czyMaWartosc || pozKorekty.size() > 0)
          czyMaWartosc = true;
        else
          czyMaWartosc = false;

        if(!czyMaWartosc)    ///wprowadzono same zera
        {
          FragmentManager fm = this.getFragmentManager();
          DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
              "Wprowadź wartości dla opakowań!", true, false, false, DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
          // Returning here leaves _menuWybrane unchanged, so nothing finishes until the user
          // enters quantities.
          return super.onOptionsItemSelected(item);
        }



        _menuWybrane = item.getItemId();
        // A service id above zero means the salesperson has a bottle-sorting service configured.
        int IDUslugiSortowaniaButelek = DL_PHKU.Get_By_Numer(PHKU.ID_USLUGI_SORTOWANIA_BUTELEK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        ArrayList<Pozycja> pozButelki = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, true, ZakresPozycji.BUTELKI_PRZYJETE);
        boolean mamPozycje = false;
        if( pozButelki.size() >  0 || DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDokumentu, false, ZakresPozycji.BUTELKI_PRZYJETE).size() > 0)
          mamPozycje = true;

        Akcja akcjaObecna = DataBase.Instance().getAkcjaObiektu(_idDokumentu);

        // sprawdzenie, czy dokument powinien miec usługe
        if(!(IDUslugiSortowaniaButelek > 0 && (mamPozycje) && akcjaObecna.rodzaj != RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode()))
        {	//nie ma usługi lub nie ma odpowiedniej pozycji dla butelek
          if(_menuWybrane == R.id.azamowienieopakowanie_miZapisz)
          {
            Intent i = new Intent();
            i.putExtra("iddok", _idDokumentu);
            getActivity().setResult(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZAPISZ, i);
            getActivity().finish();
          }

          if(_menuWybrane == R.id.azamowienieopakowanie_miZatwierdz)
          {
            Intent i = new Intent();
            i.putExtra("iddok", _idDokumentu);
            getActivity().setResult(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ, i);
            getActivity().finish();
          }
        }else
        {
            FragmentManager fm = getFragmentManager();
            // The handler reads the answer as an integer, and the chosen item is already stored in
            // _menuWybrane so the handler can finish afterwards.
            DialogLayoutEdit.newInstance(getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_tytul), dialogMsgHandler,
                                         getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_komunikat),
                                         "", true, false, false, InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                         DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN).show(fm, DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.toString());
        }
      }

    }
		else if(item.getItemId() == R.id.azamowienieopakowanie_miTylkoOdbiorZatwierdz)
		{
			// Opens the document-closing activity with the export command and e-mail notification
			// off; its result comes back under request code 100.
			Intent intent = new Intent(getActivity().getApplicationContext(), AZamkniecieDokumentu.class);
			intent.putExtra("cmd", R.id.azamowieniedokument_miEksport);
			intent.putExtra("powiadomienieEmail", false);
			intent.putExtra("idDokumentu", _idDokumentu);
			startActivityForResult(intent, 100);

		}
		else if(item.getItemId() == R.id.azamowienieopakowanie_miWszystkieOpakowania)
		{
			// Flips between the contractor's own packaging and all packaging, then reloads the
			// list with the new query.
			_wszystkieOpakowania = !_wszystkieOpakowania;
			pokazOpakowania();
		}
		else if(item.getItemId() == R.id.azamowienieopakowanie_miZwrotCalosci)
    {
      ListView mainLV = (ListView) _view.findViewById(R.id.zamowienieOpakowanie_list);
      // The index starts at 1 because position 0 is the header view; each row with issued quantity
      // above zero is recorded as received equal to issued, e.g. issued 12 gives received 12,
      // issued 12.
      for (int i = 1; i < mainLV.getCount(); i++)
      {
        Cursor kursor = (Cursor) mainLV.getItemAtPosition(i);
        int idTowaru = kursor.getInt(kursor.getColumnIndex("idtowaru"));
        double wydano = kursor.getDouble(kursor.getColumnIndex("wydano"));
        double przyjeto = kursor.getDouble(kursor.getColumnIndex("przyjeto"));

        if(wydano > 0)
          DataBase.Instance().przyjecieWydanieOpakowan(_idDokumentu, idTowaru, wydano, wydano);
      }

      // Reloads so the list shows the quantities just written.
      pokazOpakowania();


    }

		return super.onOptionsItemSelected(item);
	}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // If data is null, getExtras throws, and the catch leaves bundle null; the request-100 branch
    // then treats the line count as 0.
    Bundle bundle = null;
    try
    {
      bundle = data.getExtras();
    } catch (Exception e)
    {
      String s = e.getMessage();
    }

    if (requestCode == 100)
    {
		  // The value is the number of packaging settlement lines reported by the closing
		  // activity; a missing bundle gives 0.
		  int rozliczenieOpakowanLinie = bundle != null ? bundle.getInt("modalRozliczenieOpakowan") : 0;

      Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, false);
      // For pickup or delivery documents with settlement lines, the result is held back until a
      // recipient name is entered; every other case goes straight to the host, which must be an
      // AZamowienie.
      if( (d.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() ||
            d.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) && rozliczenieOpakowanLinie > 0)
      {
        _odbierajacyOpakowania = "";
        _requestCode = requestCode;
        _resultCode  = resultCode;
        _intent = data;

        FragmentManager fm = getFragmentManager();
        DialogLayoutEdit.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
            getResources().getString(R.string.przyjeteOpakowania_odbierajacy),
            "", true, true, false, InputType.TYPE_CLASS_TEXT, DialogMessage.OPAKOWANIA_PRZYJMUJACY).show(fm, DialogMessage.OPAKOWANIA_PRZYJMUJACY.toString());

      }
      else
      {
        ((AZamowienie) _aParent).onActivityResult(requestCode, resultCode, data);
      }
		}
		else if (requestCode == DIALOG_UWAGANOTATKA)
		{
			// Only an OK result with the command uwaga updates the notes; null command or text
			// fall back to empty strings.
			Activity a = getActivity();
			if (resultCode == Activity.RESULT_OK)
			{
				String cmd = bundle.getString("cmd");
				if (cmd == null)
					cmd = "";
				String tekst = bundle.getString("tekst");
				if (tekst == null)
					tekst = "";
				if (cmd.equals("uwaga"))
				{
					EditText uwagi = (EditText) _view.findViewById(R.id.zamowienieOpakowanie_uwagiEdit);
					uwagi.setText(tekst);
					DataBase.Instance().edytujDokumentUwagi(_idDokumentu, tekst);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Debug.Debug("FOpakowanie onCreateView start", Debug.DEBUG_TAG_JAREKS_TIME);
		// The list is filled before the click listener is attached, and pokazOpakowania needs
		// _view to be set first.
		_view = inflater.inflate(R.layout.zamowienie_opakowanie, container, false);
		pokazOpakowania();

		ListView listView = (ListView) _view.findViewById(R.id.zamowienieOpakowanie_list);
		// Rows are clickable only outside preview mode.
		if (_podglad == 0)
			listView.setOnItemClickListener(listItemClick);

		// The receiver is created here and registered in onResume, which runs after onCreateView.
		listener = new BroadcastListener();

		EditText uwagiEdit = (EditText) _view.findViewById(R.id.zamowienieOpakowanie_uwagiEdit);
		// Notes can be edited only for a main document and outside preview.
		if (_idDokumentuGlowego > 0 && _podglad == 0)
			uwagiEdit.setOnClickListener(uwagiHandler);

		Debug.Debug("FOpakowanie onCreateView stop", Debug.DEBUG_TAG_JAREKS_TIME);
		return _view;
	}

	private BroadcastListener	listener						= null;
	/**
	 * Tracks registration so onResume and onPause never register or unregister the receiver twice.
	 */
	private Boolean				BroadcastListenerIsRegistered	= false;

	@Override
	public void onResume()
	{
		super.onResume();

		if (BroadcastListenerIsRegistered == false)
		{
			_aParent.registerReceiver(listener, new IntentFilter(AZamowienie.actionPozOpakowaniaSVANRefresh));
			BroadcastListenerIsRegistered = true;
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (BroadcastListenerIsRegistered == true)
		{
			_aParent.unregisterReceiver(listener);
			BroadcastListenerIsRegistered = false;
		}
	}

	// BroadCast, po którym należy przeładować adapter.
	protected class BroadcastListener extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Receives the host's packaging refresh broadcast and reloads the list.
			Debug.Debug("FOpakowanie onReceive", Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME);

			String action = intent.getAction();

			// Only the refresh action is handled; other actions are ignored.
			if (action.equals(AZamowienie.actionPozOpakowaniaSVANRefresh))
			{
				// mean PrzeliczPozycjeOpakowania
				pokazOpakowania();
			}
		}

	}

  public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
			// The above-balance flag is read again on each click, and a failure again means no
			// receipt without limit.
			boolean przyjecieBezLimitu = false;
			try
			{
				int flagaPHKU = DL_PHKU.Get_By_Numer(PHKU.PRZYJECIE_OPAKOWAN_POWYZEJ_SALDA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				if(flagaPHKU > 0)
					przyjecieBezLimitu = true;
			} catch(Exception ex)
			{
			}

      ListView listView = (ListView) parent;

      // Position 0 is the header, so clicking it opens no dialog.
      if(position > 0)
      {
        Object obj = (Object) listView.getItemAtPosition(position);
        Cursor cursor = (Cursor) obj;

        // Stored in the field because the dialog answer arrives later in dialogMsgHandler.
        _idTowaru = cursor.getInt(cursor.getColumnIndex("idtowaru"));

        String nazwaTowaru = cursor.getString(cursor.getColumnIndex("nazwa"));
        double doOddania = cursor.getDouble(cursor.getColumnIndex("dooddania"));
        double wydano = cursor.getDouble(cursor.getColumnIndex("wydano"));
        double przyjeto = cursor.getDouble(cursor.getColumnIndex("przyjeto"));

        int flagi = cursor.getInt(cursor.getColumnIndex("flagi"));
				int ilosccalkowita = cursor.getInt(cursor.getColumnIndex("ilosccalkowita"));
        // The dialog receives the row's balance, issued and received values plus the limit flag
        // and total quantity.
        dialogParams = new Bundle();
        dialogParams.putString("nazwatowaru", nazwaTowaru);
        dialogParams.putDouble("dooddania", doOddania);
        dialogParams.putDouble("wydano", wydano);
        dialogParams.putDouble("przyjeto", przyjeto);
        dialogParams.putInt("position", position);
        dialogParams.putInt("idDokumentuGlowego", _idDokumentuGlowego);
        dialogParams.putInt("flagi", flagi);
				dialogParams.putBoolean("przyjeciebezlimitu", przyjecieBezLimitu);
				dialogParams.putInt("ilosccalkowita", ilosccalkowita);

        FragmentManager fm = getFragmentManager();
        DialogLayoutPrzyjecieOpakowan.newInstance("Przyjęcie opakowań", dialogMsgHandler, dialogParams, DialogMessage.OPAKOWANIA_PRZYJECIEE).show(fm, DialogMessage.OPAKOWANIA_PRZYJECIEE.toString());
      }
    }
  };

  private Handler dialogMsgHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Answers from all three dialogs arrive here; msg.what says which dialog, and msg.arg1 says
      // which button.
      Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

      if(msg.what == DialogMessage.OPAKOWANIA_PRZYJECIEE.getCode())
      {
        if(msg.arg1 == DialogResult.BTN_YES.getCode())
        {
          Bundle data = msg.getData();
          Double przyjeto = data.getDouble(DialogResult.OPAKOWANIA_PRZYJETO.toString());
          Double wydano = data.getDouble(DialogResult.OPAKOWANIA_WYDANO.toString());

          // Negative received or issued values are discarded without writing or reloading.
          if(przyjeto >= 0 && wydano >= 0)
          {
            DataBase.Instance().przyjecieWydanieOpakowan(_idDokumentu, _idTowaru, przyjeto, wydano);
            pokazOpakowania();
          }
        }

      }
      else if(msg.what == DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.getCode())
      {
        // ilosc stays 0 on cancel and becomes -1 if parsing fails, for example 2.5 or empty input;
        // either way the service is removed, and only a value above 0 adds it.
        int ilosc = 0;
        //pytanie od ilosci sortowania
        if(msg.arg1 == DialogResult.BTN_YES.getCode())
        {
          Bundle data = msg.getData();
          String szIlosc = data.getString(DialogResult.INPUT.toString());

          ilosc = -1;

          try
          {
            ilosc = Integer.parseInt(szIlosc);
          } catch (Exception ex)
          {
          }
        }

        if(ilosc > 0)
          ((AZamowienie) _aParent).dodajUslugeSortowania(ilosc, _idDokumentu);
        else
          ((AZamowienie) _aParent).usunUslugeSortowania(_idDokumentu);

        // After the service is updated, the activity finishes with the result for the item chosen
        // earlier.
        if(_menuWybrane == R.id.azamowienieopakowanie_miZapisz)
        {
          Intent i = new Intent();
          i.putExtra("iddok", _idDokumentu);
          getActivity().setResult(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZAPISZ, i);
          getActivity().finish();
        }

        if(_menuWybrane == R.id.azamowienieopakowanie_miZatwierdz)
        {
          Intent i = new Intent();
          i.putExtra("iddok", _idDokumentu);
          getActivity().setResult(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ, i);
          getActivity().finish();
        }
      }
			else if(msg.what == DialogMessage.OPAKOWANIA_PRZYJMUJACY.getCode())
      {
        // A null input keeps the previous name, which was cleared before the prompt; a blank name
        // forwards nothing, so the host gets no result.
        if(msg.arg1 == DialogResult.BTN_YES.getCode())  //Yes
        {
          Bundle data = msg.getData();
          String input = data.getString(DialogResult.INPUT.toString());

          if (input != null)
          {
              _odbierajacyOpakowania = input;
          }

          if(!_odbierajacyOpakowania.trim().equals(""))
          {
            // The trimmed name is added to the held result before it is replayed with the stored
            // request and result codes.
            _intent.putExtra("odbierajacyOpakowania", _odbierajacyOpakowania.trim());
            ((AZamowienie) _aParent).onActivityResult(_requestCode, _resultCode, _intent);
          }



        }

      }


    }
  };



  // UWAGI
	View.OnClickListener uwagiHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the notes editor with the current text; its result comes back as
			// DIALOG_UWAGANOTATKA.
			switch (v.getId())
			{
			case R.id.zamowienieOpakowanie_uwagiEdit:
				Intent intent = new Intent(getActivity().getApplicationContext(), AEdycjaUwagaNotatka.class);
				intent.putExtra("cmd", "uwaga");
				intent.putExtra("tekst", ((EditText) v).getText().toString());
				startActivityForResult(intent, DIALOG_UWAGANOTATKA);
				break;
			}
		}
	};

	/**
	 * Recalculates the document's packaging in the database, then rebuilds the list with a fresh
	 * cursor and adapter.
	 */
	private void pokazOpakowania()
	{
    ListView lv = ((ListView) _view.findViewById(R.id.zamowienieOpakowanie_list));

    // Runs before the query so the cursor reflects the latest received and issued quantities.
    DataBase.Instance().przeliczOpakowania(_idDokumentu, _idDokumentuGlowego, "");

    lv.setFastScrollEnabled(false);
    SelectedLetterAdapter adapter = loadOpakowania(_idDokumentu);
    // The old adapter is detached before a header may be added, because older platform versions
    // reject addHeaderView while an adapter is set.
    lv.setAdapter(null);
    lv.setFastScrollEnabled(true);

    //addHeader tylko pierwszy raz, bo może dac przy każdym powstawaniu
    if(((ListView) _view.findViewById(R.id.zamowienieOpakowanie_list)).getHeaderViewsCount() == 0)
    {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View v = inflater.inflate(R.layout.zamowienie_opakowanie_list, null);

      if(_idDokumentuGlowego > 0)
        v = inflater.inflate(R.layout.zamowienie_opakowanie_list_header_alt, null);

      ((ListView) _view.findViewById(R.id.zamowienieOpakowanie_list)).addHeaderView(v);
    }

    ((ListView) _view.findViewById(R.id.zamowienieOpakowanie_list)).setAdapter(adapter);
	}

	private SelectedLetterAdapter loadOpakowania(int idDokumentu)
	{
    // Queries packaging for the currently selected contractor and this document, widened by the
    // all-packaging toggle.
    Cursor cursor = DataBase.Instance().getOpakowaniaOdbiorcy(Wlasciwosci.Instance().getWybranyKontrahent().ID, idDokumentu, _wszystkieOpakowania);

    // Each cursor column in from fills the view id at the same index in to.
    String[] from = { "nazwa", "cena", "dooddania", "wydano", "przyjeto" };
    int[] to = { R.id.zamowienieOpakowanie_list_nazwa, R.id.zamowienieOpakowanie_list_cena, R.id.zamowienieOpakowanie_list_doOddania, R.id.zamowienieOpakowanie_list_wydana, R.id.zamowienieOpakowanie_list_przyjeta };
    // Only the price is formatted, with grouping and two decimals, e.g. 1234.5 shows as 1,234.50
    // in an English locale.
    Hashtable<String, Format> mapFormat = new Hashtable<String, Format>()
    {
      {
        put("cena", new DecimalFormat("#,##0.00"));
      }
    };

    // The activity manages the cursor's lifecycle, so the adapter does not close it here.
    _aParent.startManagingCursor(cursor);
    return new SelectedLetterAdapter(_aParent, cursor, from, to, R.layout.zamowienie_opakowanie_list, R.layout.zamowienie_opakowanie_list, new int[0], 0, mapFormat);
	}

}
