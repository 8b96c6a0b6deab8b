/*
 * Fragment that lists the selected contractor's past documents of one kind (offers, orders or
 * sales) and lets the user switch kinds from the options menu. A menu choice sets _rodzajDok, then
 * ustawIkonyAktywna updates the header text and highlights the chosen item, and
 * historiaZamowienLoadData queries DataBase and fills the ListView. Loading is also driven by a
 * broadcast: onResume registers DokumentHistoriaOdswiezListener and then sends the refresh action
 * itself, so every resume reloads the list, and onPause unregisters it. Tapping a row opens
 * APodgladHistoriaDokument for that document and task. ustawIkonyAktywna needs both _view from
 * onCreateView and the menu items from onCreateOptionsMenu.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.ZadanieHistoriaDokAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FSzczegolyZadaniaHistoriaDokument extends Fragment {

	private Activity _aParent = null;
	private View _view;
	private Menu _menu;
	private MenuItem _miWGFaktur;
	private MenuItem _miWGZamowien;
	private MenuItem _miOferta;
	private String _guidZadania;
	/**
	 * Orders are the default kind, so the first load and the first highlighted item are for
	 * ZAMOWIENIE.
	 */
	private int _rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();

	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter's items are DokumentHistoriaLayout objects; their id is what the preview
			// screen gets as idDokumentu.
			int idDokumentu = ((DokumentHistoriaLayout) parent.getItemAtPosition(position)).id;
			Intent intent = new Intent(getActivity().getApplicationContext(), APodgladHistoriaDokument.class);
			intent.putExtra("idDokumentu", idDokumentu);
			intent.putExtra("guidZadania", _guidZadania);
			intent.putExtra("uwagi",true);
			startActivityForResult(intent, SECONDARY_ACTIVITY_REQUEST_CODE);
		}
	};
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;

    /**
     * Created in onCreateView; the flag below keeps it from being registered or unregistered
     * twice.
     */
    private DokumentHistoriaOdswiezListener listener = null;
    private Boolean broadcastListenerIsRegistered = false;

    public FSzczegolyZadaniaHistoriaDokument() {
    }

    /**
     * The task guid goes into the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    public static FSzczegolyZadaniaHistoriaDokument newInstance(String guidZadania) {
        FSzczegolyZadaniaHistoriaDokument fragment = new FSzczegolyZadaniaHistoriaDokument();
        Bundle args = new Bundle();
        args.putString("guidZadania", guidZadania);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Falls back to getActivity() when the attached context is not an Activity itself.
		if (context instanceof Activity){
			this._aParent =(Activity) context;
		}else{
			this._aParent=getActivity();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        _guidZadania = getArguments().getString("guidZadania");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Stworz
		_view = inflater.inflate(R.layout.szczegoly_zadania_historia_dokument, container, false);

        listener = new DokumentHistoriaOdswiezListener();

		return _view;
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.aszczegolyzadaniahistoriadokument_menu, menu);

		this._menu = menu;
		this._miOferta = this._menu.findItem(R.id.aszczegolyzadaniahistoriadokument_miOferta);
		// The offer item is shown only when the Nazwa of dictionary entry 2050, trimmed, equals
		// "0".
		Slownik slownik = DataBase.Instance().getSlownikID(2050);
		this._miOferta.setVisible(slownik.Nazwa.trim().equals("0"));
		this._miWGZamowien = this._menu.findItem(R.id.aszczegolyzadaniahistoriadokument_miWgZamowien);
		this._miWGFaktur = this._menu.findItem(R.id.aszczegolyzadaniahistoriadokument_miWgFaktur);
		// The separate orders and invoices items are shown only when the DOKUMENTY_HISTORYCZNE
		// setting for the selected handlowiec equals 2.
		Boolean ib = DL_PHKU.Get_By_Numer(PHKU.DOKUMENTY_HISTORYCZNE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 2;
		this._miWGZamowien.setVisible(ib);
		this._miWGFaktur.setVisible(ib);

        // wyświetl ikony w menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Menu items exist only from here on, so the first highlight of the current kind is
        // applied here.
        this.ustawIkonyAktywna();
	}

	@Override
	public void onResume(){
	    super.onResume();

        // The receiver must be registered before the broadcast below is sent, otherwise this
        // fragment would miss its own refresh request.
        if (!this.broadcastListenerIsRegistered) {
            getActivity().registerReceiver(this.listener,
                    new IntentFilter(ASzczegolyZadania.actionDokHistoriaRefresh));
            this.broadcastListenerIsRegistered = true;
        }

        // wyślij zapytanie o aktualizacje
        Intent intent = new Intent();
        intent.setAction(ASzczegolyZadania.actionDokHistoriaRefresh);
        getActivity().sendBroadcast(intent);
	}

	@Override
	public void onPause(){
        super.onPause();

        // Resetting the flag lets the next onResume register the receiver again.
        if(broadcastListenerIsRegistered) {
            getActivity().unregisterReceiver(this.listener);
            this.broadcastListenerIsRegistered = false;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.aszczegolyzadaniahistoriadokument_miOferta) {
			// When the setting is not 2 the orders and invoices items are hidden, so the offer
			// item toggles: from ZAMOWIENIE it goes to OFERTA, and pressed again back to
			// ZAMOWIENIE; when it is 2, it always selects OFERTA.
			Boolean kpe = DL_PHKU.Get_By_Numer(PHKU.DOKUMENTY_HISTORYCZNE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) != 2;
			if(kpe){
				if (_rodzajDok == RodzajAkcji.OFERTA.getCode())
					_rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();
				else
					_rodzajDok = RodzajAkcji.OFERTA.getCode();
			}else{
				_rodzajDok = RodzajAkcji.OFERTA.getCode();
			}
			// Each branch updates the highlight first and then reloads the list for the new kind.
			this.ustawIkonyAktywna();
			this.historiaZamowienLoadData();
		} else if (item.getItemId() == R.id.aszczegolyzadaniahistoriadokument_miWgZamowien) {
			_rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();
			this.ustawIkonyAktywna();
			this.historiaZamowienLoadData();
		} else if (item.getItemId() == R.id.aszczegolyzadaniahistoriadokument_miWgFaktur) {
			_rodzajDok = RodzajAkcji.SPRZEDAZ.getCode();
			this.ustawIkonyAktywna();
			this.historiaZamowienLoadData();
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniahistoriadokument_miHelp)
		{
			try
			{
				Intent intent = new Intent(_aParent.getApplicationContext(), APomoc.class);
				intent.putExtra("link", Pomoc.HistoriaDokumentow.getA());
				startActivity(intent);
			}catch(Exception e)
			{
                e.getMessage();
                e.getStackTrace().toString();
                String s = "" + e.getCause();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a comma-separated list of document kind codes for the current _rodzajDok and reloads
	 * the list; the days-back limit comes from the HISTORIA_ILOSC_DNI_WSTECZ setting.
	 */
	private void historiaZamowienLoadData() {
	    try {
			// pobranie iloscidni wsteczne z PHKU
			int iloscWsteczny = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_ILOSC_DNI_WSTECZ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);

            String sRodzDok = "";
            // OFERTA and ZAMOWIENIE map to their single code; any other value of _rodzajDok leaves
            // the list as an empty string.
            if (_rodzajDok == RodzajAkcji.OFERTA.getCode())
                sRodzDok = "" + RodzajAkcji.OFERTA.getCode();
            else if (_rodzajDok == RodzajAkcji.ZAMOWIENIE.getCode())
                sRodzDok = "" + RodzajAkcji.ZAMOWIENIE.getCode();
            else if (_rodzajDok == RodzajAkcji.SPRZEDAZ.getCode()) {
                // For sales, every RodzajAkcji code except OFERTA and ZAMOWIENIE is appended with
                // a trailing comma; for example, remaining codes 3 and 4 give "3,4,".
                for (RodzajAkcji radz : RodzajAkcji.values()) {
                    if ((radz.getCode() != RodzajAkcji.OFERTA.getCode()) &&
                        (radz.getCode() != RodzajAkcji.ZAMOWIENIE.getCode())) {
                        sRodzDok += radz.getCode() + ",";
                    }
                }
            }
            // Strips the trailing comma, so "3,4," becomes "3,4".
            if (sRodzDok.endsWith(",")) {
                // usuń ostatni
                sRodzDok = sRodzDok.substring(0, sRodzDok.length() - 1);
            }

            // Query by the selected contractor's ID converted with Integer.valueOf, the days-back
            // count, the package name and the kind list.
            ArrayList<DokumentHistoriaLayout> doc = DataBase.Instance().getHistoriaZamowien(
                    Integer.valueOf(Wlasciwosci.Instance().getWybranyKontrahent().ID), iloscWsteczny, _aParent.getPackageName(), sRodzDok);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "historiaZamowienLoadData getHistoriaZamowien - 1");
			// A new adapter replaces the old one on every load; the click listener is set again on
			// the same ListView.
			ZadanieHistoriaDokAdapter dAdapter = new ZadanieHistoriaDokAdapter(_aParent, doc, R.layout.szczegoly_zadania_historia_dokument_list, null);
			
			Debug.Debug(Debug.DEBUG_TAG_INFO, "historiaZamowienLoadData getHistoriaZamowien - 2");

			ListView lv = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
			lv.setAdapter(dAdapter);
			lv.setOnItemClickListener(onListItemClick);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "historiaZamowienLoadData getHistoriaZamowien - 3");

		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Sets the header text and gives exactly one of the three items the active icon and bold text
	 * while the other two get the passive icon; any other kind code leaves header and items
	 * unchanged.
	 */
	private void ustawIkonyAktywna(){
		if(_rodzajDok == RodzajAkcji.ZAMOWIENIE.getCode()){
			((TextView) _view.findViewById(R.id.szczegoly_zadania_historia_dokument_txtOpis)).setText("Zamówienia");

			// Orders active; invoices and offer passive.
			this._miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
			Tools.Instance().menuBOLDSet(this._miWGZamowien);
			this._miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miWGFaktur);
			this._miOferta.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miOferta);
		}else if(_rodzajDok == RodzajAkcji.SPRZEDAZ.getCode()){
			((TextView) _view.findViewById(R.id.szczegoly_zadania_historia_dokument_txtOpis)).setText("Sprzedaż");

			// Invoices active; orders and offer passive.
			this._miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miWGZamowien);
			this._miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
			Tools.Instance().menuBOLDSet(this._miWGFaktur);
			this._miOferta.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miOferta);
		}else if(_rodzajDok == RodzajAkcji.OFERTA.getCode()){
			((TextView) _view.findViewById(R.id.szczegoly_zadania_historia_dokument_txtOpis)).setText("Oferty");

			// Offer active; orders and invoices passive.
			this._miOferta.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
			Tools.Instance().menuBOLDSet(this._miOferta);
			this._miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miWGZamowien);
			this._miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
			Tools.Instance().menuBOLDClear(this._miWGFaktur);
		}

	}

    /**
     * Broadcast receiver odświeżający historię dokumentów zadania.
     */
    protected class DokumentHistoriaOdswiezListener extends BroadcastReceiver {
        /**
         * The filter already limits delivery to this action; the check reloads only when the
         * action matches.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ASzczegolyZadania.actionDokHistoriaRefresh))
            {
                historiaZamowienLoadData();
            }
        }
    }
}
