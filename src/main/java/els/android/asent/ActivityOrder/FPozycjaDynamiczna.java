/*
 * Lets the user add, edit or delete one line item of a document: the product's fixed data,
 * quantities, prices, discounts, profitability, promotion and warehouse, with prices recomputed as
 * the user types. newInstance or setParams store the arguments, onCreate copies them into fields,
 * onCreateView builds one widget row per database field definition and registers it in htKontrolka
 * by field name, and wczytajPozycje loads the document, product and position and fills the rows.
 * Text watchers turn each edit into a change on _szczegolyPozycji and call
 * odswiezPrzeliczaneWartosci, which recomputes and rewrites the other fields with the watchers
 * detached. Confirming runs potwierdzono's checks, then msgHandler's STAN_OK message leads to
 * stanOK, zapiszPozycje and wyjdz. Dialog answers come back through dialogMsgHandler, and zakoncz
 * hands the result to the host activity.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Dialog.DialogLayoutCenaOstateczna;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutRabatDodatkowy;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogLayoutUwaga;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypPola;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.HistoriaRentownosc;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Promocja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * The host activity must be an AZamowienie, because zakoncz casts _aParent to it without a check.
 * wczytajPozycje may run only after onCreateView, since it reads the controls that onCreateView
 * put into htKontrolka.
 */
public class FPozycjaDynamiczna extends Fragment
{
    /** Szczegoly pozycji */
	public Pozycja _szczegolyPozycji; // !!! tez brana z innej klasy !!!
    /**
     * Product data loaded by setPozycja. It supplies the unit, pack and weight factors, the
     * minimum and maximum prices, stock levels and the labels that odswiezStaleWartosci shows. A
     * warehouse change refreshes only its two stock fields.
     */
    private Towar _szczegolyTowaru;
    /**
     * Set in onAttach. Serves as the context for inflating, toasts, system services and logging,
     * and zakoncz casts it to AZamowienie.
     */
    private Activity _aParent = null;

    /**
     * The most recently created instance from either newInstance overload. setParams rewrites the
     * arguments of this static instance, not of the instance it is called on.
     */
    static FPozycjaDynamiczna _pozycjaZamowieniaFragment;

    private Menu _menu;
	/**
	 * The action id handed to zakoncz through wyjdz. onButtonClick sets the OK or OK-Next id,
	 * onActivityResult sets 200, and stanOK(true) replaces it with the product ID. A value of 0
	 * means cancel.
	 */
	private int _selectedMenu; // = 0 - anulowano, inna wartosc - zatwierdzono

    /**
     * When true, the OK-Next menu item stays hidden for a new position ("N").
     */
    private boolean _ostatniaPozycjaNaLiscie;

    private View _view;
    /**
     * Size of the placeholder array that onCreateView allocates.
     */
    public static int LICZBA_POL_POZYCJI = 27;  //liczba kontrolek (pól) w LL pozycji

	/**
	 * Handed to zakoncz as defaultData. stanOK sets it to the zatwierdzony argument it received.
	 */
	private boolean _domyslneWartosci; // false - wartosci zrodlowe, true - wartosci domyslne

    private ArrayList<CharSequence> towarItems;

    /**
     * The Bundle keys written here must match the keys that the private onCreate reads back. The
     * new fragment is also stored in the static _pozycjaZamowieniaFragment, which setParams later
     * uses.
     */
    public static FPozycjaDynamiczna newInstance(int idDokumentu, String cmd, int rodzajAkcji, int idTowaru, int idPromocji, int idPozycji, boolean ostatniaPozycjaNaLiscie, boolean domyslneWartosci) {

        _pozycjaZamowieniaFragment = new FPozycjaDynamiczna();

        Bundle args = new Bundle();
        args.putInt("idDokumentu", idDokumentu);
        args.putString("cmd", cmd);
        args.putInt("rodzajAkcji", rodzajAkcji);
        args.putInt("idTowaru", idTowaru);
        args.putInt("idPromocji", idPromocji);
        args.putInt("idPozycji", idPozycji);
        args.putBoolean("ostatniaPozycjaNaLiscie", ostatniaPozycjaNaLiscie);
        args.putBoolean("domyslneWartosci", domyslneWartosci);

        _pozycjaZamowieniaFragment.setArguments(args);

        return _pozycjaZamowieniaFragment;
    }

    /**
     * Only idDokumentu is written. onCreate therefore finds no "cmd", the int keys fall back to 0
     * and ostatniaPozycjaNaLiscie falls back to true, until setParams supplies the full set.
     */
    public static FPozycjaDynamiczna newInstance() {

        _pozycjaZamowieniaFragment = new FPozycjaDynamiczna();

        Bundle args = new Bundle();
        args.putInt("idDokumentu", 0);

        _pozycjaZamowieniaFragment.setArguments(args);

        return _pozycjaZamowieniaFragment;
    }

    /**
     * Refills the arguments of the static instance, then reloads in place without recreating the
     * fragment. Because wczytajPozycje reads widgets from htKontrolka, onCreateView must already
     * have run.
     */
    public void setParams(int idDokumentu, String cmd, int rodzajAkcji, int idTowaru, int idPromocji, int idPozycji, boolean ostatniaPozycjaNaLiscie, boolean domyslneWartosci) {

        // Clearing first drops any key left over from an earlier set of arguments before the new
        // ones are merged in with putAll.
        _pozycjaZamowieniaFragment.getArguments().clear();
        Bundle args = new Bundle();
        args.putInt("idDokumentu", idDokumentu);
        args.putString("cmd", cmd);
        args.putInt("rodzajAkcji", rodzajAkcji);
        args.putInt("idTowaru", idTowaru);
        args.putInt("idPromocji", idPromocji);
        args.putInt("idPozycji", idPozycji);
        args.putBoolean("ostatniaPozycjaNaLiscie", ostatniaPozycjaNaLiscie);
        args.putBoolean("domyslneWartosci", domyslneWartosci);

        _pozycjaZamowieniaFragment.getArguments().putAll(args);

        // Copies the new arguments into the fields. Without this step, wczytajPozycje would reload
        // using the previous document, product and command.
        onCreate();

        // domyslneWartosci becomes domyslnaIlosc. When it is true, the default quantity is applied
        // and the keyboard is not shown.
        wczytajPozycje(domyslneWartosci);

    }

    /**
     * Keeps the hosting activity. The instanceof check falls back to getActivity when the given
     * context is not an Activity.
     */
    @Override
    public void onAttach(Context context)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onAttach");
        super.onAttach(context);
        if (context instanceof Activity)
            this._aParent = (Activity) context;
        else
            this._aParent = getActivity();
    }

    /**
     * Delegates to the private overload so that setParams can rerun the same argument parsing
     * without the framework's onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onCreate");
        super.onCreate(savedInstanceState);

        onCreate();
    }

    /**
     * Copies the arguments into the working fields. If getArguments is null, the empty catch
     * leaves the fields at their initial values, for example _cmd stays "".
     */
    private void onCreate() {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycjaDynamiczna onCreate start");
        try
        {
            // The options menu is requested only when not in default-values mode. onCreateView
            // switches it off again, and a later setParams call runs this line once more.
            setHasOptionsMenu(!getArguments().getBoolean("domyslneWartosci",false));

            _idDokumentu = getArguments().getInt("idDokumentu", 0);
            _cmd = getArguments().getString("cmd");
            _rodzajAkcji = getArguments().getInt("rodzajAkcji", 0);
            _idTowaru = getArguments().getInt("idTowaru", 0);
            _idPromocji = getArguments().getInt("idPromocji", 0);
            _idPozycji = getArguments().getInt("idPozycji", 0);
            // Defaults to true when the key is missing, which keeps OK-Next hidden.
            _ostatniaPozycjaNaLiscie = getArguments().getBoolean("ostatniaPozycjaNaLiscie", true);

        }
        catch (Exception e)
        {
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycjaDynamiczna onCreate stop");
    }

    /**
     * Inflates the item menu and sets which actions show, based on the command ("N" shows OK-Next
     * unless this is the last item and hides delete; "E" hides OK-Next and shows delete), the
     * document's approval flag and SmartB2B mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onCreateOptionsMenu start");

        inflater.inflate(R.menu.apozycjadynamiczna_menu, menu);

        _menu = menu;

        // wymuszenie wyświetlania ikon w menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);

                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        MenuItem miOK = _menu.findItem(R.id.apozycja_miOK);
        MenuItem miOKNext = _menu.findItem(R.id.apozycja_miOKNext);
        MenuItem miDel = _menu.findItem(R.id.apozycja_miDel);

        // The catch covers _cmd being null, which happens when the "cmd" argument was never set.
        try {
            if (_cmd.equals("N")) {
                miOKNext.setVisible(!_ostatniaPozycjaNaLiscie);
                miDel.setVisible(false);
            }
            if (_cmd.equals("E")) {
                miOKNext.setVisible(false);
                miDel.setVisible(true);
            }
        } catch (Exception e) { }

        // A document whose approval flag is 1 gets both confirm actions hidden, so the menu offers
        // no way to save changes.
        boolean zatwierdzone = DataBase.Instance().szczegolyDokumentuZatwierdzony(_idDokumentu) != 1 ? false : true;

        if(zatwierdzone){
            miOK.setVisible(false);
            miOKNext.setVisible(false);
        }

        MenuItem miNotatki = _menu.findItem(R.id.apozycja_miNotatki);
        // The notes action is hidden in SmartB2B mode.
        if (Wlasciwosci.Instance().czySmartB2B()) {
            miNotatki.setVisible(false);
        }

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onCreateOptionsMenu stop");
    }

    /**
     * Every menu selection goes through onButtonClick, the same dispatcher the fragment's own code
     * uses. The result of super is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "APozDyn onOptionsItemSelected");

        onButtonClick(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Klasa przeznaczona do obsługi kontrolek (etykieta i komponent edytujący) wierszy pozycji formularza
	 */
	class KontrolkaModyfikacjaPozycja
	{
		/**
		 * The field definition. Its NazwaPola is the key under which this object sits in
		 * htKontrolka.
		 */
		private DefinicjaPozycji dfpoz;
		/**
		 * The label TextView from the inflated row. It is cast to TextView wherever it is used.
		 */
		private Object etykieta;
		/**
		 * The value view: a TextView for LABEL fields and an EditText otherwise. For the three
		 * history fields, odswiezStaleWartosci replaces it with a whole inflated layout.
		 */
		private Object kontrolka;
		/**
		 * The row container, set in onCreateView. Whole-row visibility and click handlers are
		 * applied to it, so fields that are not added there have a null parent.
		 */
		private LinearLayout kontrolkaRodzic; 	// niekoniecznie musi być ustawiony
		/**
		 * Display toggle: txtWartoscZRabatem shows gross instead of net, and txtOpakListOpis shows
		 * the default pack text. zakoncz resets both to false.
		 */
		private boolean alt = false;
		
		/**
		 * Takes the definition together with the label and value views created in addView. The row
		 * parent is attached later through setCTRLRodzic.
		 */
		public KontrolkaModyfikacjaPozycja(DefinicjaPozycji df, Object etykieta, Object edit)
		{
			dfpoz = df;
			this.etykieta = etykieta;
			this.kontrolka = edit;
		}
		
		/**
		 * Called once per field in onCreateView with the row the widget was placed into.
		 */
		public void setCTRLRodzic(LinearLayout ctrlRodzic)
		{
			kontrolkaRodzic = ctrlRodzic;
		}
	}

    /**
     * The message code for "stock check passed, save". potwierdzono also sends the literal 115, so
     * both must stay equal.
     */
    private final int STAN_OK = 115;

    /**
     * Document type code cached in wczytajPozycje and passed to every przeliczWartosci call.
     */
    private int _typDokumentu; //typ dokumentu
    private int _rodzajAkcji;   //oferta, zamówienie itp
    private int _idDokumentu; //przekazane idDokumentu
    private int _idTowaru; //przekazane idTowaru
    private int _idPromocji;
    private int _idPozycji; //przekazane idPozycji
    private boolean _magazynDlaPozycji = false;
    /**
     * "N" means a new position (setPozycja without a position id) and "E" means editing an
     * existing one. It becomes null when editing ends with OK, cancel or delete, and
     * onActivityResult sets it to a leaf id string. zakoncz passes it on to the host.
     */
    private String _cmd = "";
    /**
     * The document's exchange rate. Minimum and profitability prices are divided by it before they
     * are shown or compared.
     */
    private double _kursWalutyDokumentu; //kurs
	private ArrayList<HistoriaRentownosc> _historiaRentownosc; // historia sprzedazy osoby dla aktualnie edytowanego towaru

    /**
     * Opens the product details screen with flags asking it to return a chosen price or producer
     * group. The result arrives in onActivityResult under request code 110.
     */
    private View.OnClickListener llznacznikListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent czynnoscIntent = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
            czynnoscIntent.putExtra("idTowaru", _szczegolyTowaru.getID());
            czynnoscIntent.putExtra("pobierzCene", true);

            czynnoscIntent.putExtra("wyborGrupyProducenckiej", true);

            czynnoscIntent.putExtra("idMagazynu", _szczegolyPozycji.idMagazynu);

            startActivityForResult(czynnoscIntent, 110); //110 - szczegoly towaru
        }
    };

    /**
     * One listener shared by the clickable rows for additional discount, final price, notes and
     * warehouse. It tells them apart by view id.
     */
    MonClickListener mclick = new MonClickListener();

    // ogranicza wpisywanie do dwóch miejsc po przecinku
    InputFilter filter = new InputFilter()
    {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            if (dest.toString().replace(",", ".").contains("."))
            {
                // Rejects input placed more than two characters after the separator. With "12.34"
                // the separator is at index 2, so typing at index 5 (5 > 4) is rejected, while
                // typing at index 4 in "12.3" is allowed. Text with no separator is never limited.
                if (dstart > dest.toString().replace(",", ".").indexOf(".") + 2)
                    return "";
            }

            return null;
        }

    };

    /**
     * Receives every dialog result. msg.what is the DialogMessage code, arg1 the DialogResult
     * button, arg2 an extra integer (the chosen warehouse id) and the data Bundle carries entered
     * values.
     */
    private Handler dialogMsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

            // A plain notice; pressing the button changes nothing.
            if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {

                }
            } else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ.getCode()) {
                // Shown by stanOK after the order-value warning. Only the yes answer finishes
                // editing through wyjdz.
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    wyjdz();
                }
            } else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_DEL.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeDEL start ");
                    _cmd = null;
                    DataBase.Instance().usunPozycje(_szczegolyPozycji.id);
                    PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, 0, getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
                    // The broadcast is sent only when an existing position was open (_idPozycji >
                    // 0).
                    if (_idPozycji > 0)
                    {
                        Intent czynnoscIntent = new Intent();
                        czynnoscIntent.setAction(getString(R.string.actionPozTowaryZamawiane));

                        LocalBroadcastManager.getInstance(_aParent).sendBroadcast(czynnoscIntent);
                    }
                    // Passing the OK id (nonzero) makes zakoncz flag the host for bonus and
                    // product refresh. Watchers are removed after zakoncz.
                    zakoncz(R.id.apozycja_miOK, false);
                    removeTextChangedListenery();
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeDEL stop ");
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1.getCode())
            {
                // Yes on the stock warning continues to the save through msgHandler. No leaves the
                // user in the editor.
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    msgHandler.sendEmptyMessage(STAN_OK);
                }
                else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2.getCode())
            {
                // The second stock warning does nothing on any answer, so this path never saves.
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY.getCode())
            {
                // Stores the additional discount and its reason. The four Double.MIN_VALUE
                // arguments tell odswiezPrzeliczaneWartosci to keep the current discount and
                // quantities and only recompute.
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Bundle b = msg.getData();
                    double value = b.getDouble(DialogResult.RABAT_DODATKOWY_WARTOSC.toString());
                    int powod = b.getInt(DialogResult.RABAT_DODATKOWY_POWOD.toString());

                    _szczegolyPozycji.upustDodatkowy = value;
                    _szczegolyPozycji.rodzajUpustDodatkowy = powod;
                    odswiezPrzeliczaneWartosci(Double.MIN_VALUE,Double.MIN_VALUE,Double.MIN_VALUE, Double.MIN_VALUE, null);
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_CENA_OSTATECZNA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Bundle b = msg.getData();
                    double value = b.getDouble(DialogResult.CENA_OSTATECZNA_WARTOSC.toString());

                    // Stores the final net price, recomputes, then refreshes the fixed fields
                    // because txtCenaOstateczna is filled by odswiezStaleWartosci.
                    _szczegolyPozycji.cenaNettoOstateczna = value;
                    odswiezPrzeliczaneWartosci(Double.MIN_VALUE,Double.MIN_VALUE,Double.MIN_VALUE, Double.MIN_VALUE, null);
                    odswiezStaleWartosci();
                }else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_UWAGA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Bundle b = msg.getData();
                    String value = b.getString(DialogResult.INPUT.toString());

                    // Stores the note and shows it through odswiezStaleWartosci, which fills
                    // zam_uwagiEdit.
                    _szczegolyPozycji.uwagi = value;
                    odswiezStaleWartosci();
                }else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_MAGAZYN.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    // arg2 is the warehouse picked from the list.
                    Dokument dokument = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);

                    // A warehouse other than the document's default for this recipient brings in
                    // that warehouse's price-cut promotion, if one exists (idPromocji > 0).
                    // Choosing the default warehouse clears every promotion field. A non-default
                    // warehouse with no promotion leaves the current promotion values as they are.
                    if (DataBase.Instance().domyslnyMagazynDlaDok(dokument.idOdbiorcy, dokument.rodzajAkcji) != msg.arg2)
                    {
                        Promocja p = DataBase.Instance().getPromocjaTowarPrzecena(_szczegolyPozycji.idTowaru, msg.arg2);
                        if (p.idPromocji > 0)
                        {
                            _szczegolyPozycji.cenaPromocja = p.cenaPromocja;
                            _szczegolyPozycji.upustPromocja = p.upustPromocja;
                            _szczegolyPozycji.limit = p.limit;
                            _szczegolyPozycji.limitKlienta = p.limitKlienta;
                            _szczegolyPozycji.wykorzystano = p.wykorzystano;
                            _szczegolyPozycji.wykorzystanoKlient = p.wykorzystanoKlient;
                            _szczegolyPozycji.idPromocji = (int) p.idPromocji;
                            _szczegolyPozycji.flagiPromocji = (int) p.flagi;
                            _szczegolyPozycji.bezUstalaniaCenyRozliczeniowej = p.bezUstalaniaCenyRozliczeniowej;
                            _szczegolyPozycji.cenaMinimalnaPromocjaFlaga = p.cenaMinimalnaFlaga;

                            // Recalculation errors are swallowed here, and the dialog flow
                            // continues.
                            try {
                                _szczegolyPozycji.przeliczWartosci(_typDokumentu, false, _rodzajAkcji, dokument.kursWaluty);
                            } catch (Exception e)
                            {

                            }
                        }
                    } else
                    {
                        _szczegolyPozycji.cenaPromocja = 0;
                        _szczegolyPozycji.upustPromocja = 0;
                        _szczegolyPozycji.limit = 0;
                        _szczegolyPozycji.limitKlienta = 0;
                        _szczegolyPozycji.wykorzystano = 0;
                        _szczegolyPozycji.wykorzystanoKlient = 0;
                        _szczegolyPozycji.idPromocji =  0;
                        _szczegolyPozycji.flagiPromocji = 0;
                        _szczegolyPozycji.bezUstalaniaCenyRozliczeniowej = 0;
                        _szczegolyPozycji.cenaMinimalnaPromocjaFlaga = 0;

                        try
                        {
                            _szczegolyPozycji.przeliczWartosci(_typDokumentu, false, _rodzajAkcji, dokument.kursWaluty);
                        }catch (Exception e){

                        }

                    }

                    // The position's warehouse changes only after the promotion handling above.
                    // Its name is then shown in txtZmianaMagazynu.
                    _szczegolyPozycji.idMagazynu = msg.arg2;
                    String nazwaMagazynu =  DataBase.Instance().getDefinicjaMagazynu(_szczegolyPozycji.idMagazynu);

                    ((TextView)htKontrolka.get("txtZmianaMagazynu").kontrolka).setText(nazwaMagazynu);

                    // The promotion may have changed, so the promo price's editability and all
                    // computed fields are refreshed.
                    setEdycjaCenyPromo();
                    odswiezPrzeliczaneWartosci(Double.MIN_VALUE,Double.MIN_VALUE,Double.MIN_VALUE, Double.MIN_VALUE, null);

                    // Reloads the product for the new warehouse, but copies only the two stock
                    // figures into _szczegolyTowaru so the rest of the loaded product stays as it
                    // was.
                    Towar t = DataBase.Instance().szczegolyTowaru(_szczegolyPozycji.idTowaru, 0, _szczegolyPozycji.idMagazynu);
                    _szczegolyTowaru.IloscDostepna = t.IloscDostepna;
                    _szczegolyTowaru.IloscDostepnaMinusRezeracje = t.IloscDostepnaMinusRezeracje;

                    odswiezStaleWartosci();
                }else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }

        }
    };

    /**
     * A Handler created without a Looper binds to the looper of the thread that built the
     * fragment, so stanOK runs in a later pass of that queue rather than inside the caller.
     */
    private Handler msgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == STAN_OK)
            {

                stanOK(false);

            }
        }
    };

    /**
     * Field name to control pair, filled by addView. Methods fetch many fixed names from it, so
     * each of those names must be among the definitions returned by getPolaPozycji, or get returns
     * null.
     */
    private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka = new Hashtable<String, KontrolkaModyfikacjaPozycja>();
    /**
     * The watchers currently attached, keyed by field name. addTextChangedListenery replaces the
     * whole table, so removeTextChangedListenery can detach only watchers from the latest add.
     */
    private Hashtable<String, TextWatcher> _textWatcherViews = new Hashtable<String, TextWatcher>();

    /**
     * A tap on the pack-list row flips its alt flag and redraws the text: default pack description
     * or regular one.
     */
    private View.OnClickListener llopakListOpisListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            htKontrolka.get("txtOpakListOpis").alt = !htKontrolka.get("txtOpakListOpis").alt;
            opakListOpis();
        }
    };

    /**
     * Builds the form from database field definitions. Each definition becomes a label-plus-value
     * row placed into a grid cell chosen by its Kolejnosc.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.Debug("FPozycjaDynamiczna onCreateView start", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
        _view = inflater.inflate(R.layout.zamowienie_edytuj_pozycje, container, false);

        // Turns the menu off while the view is built. Only a later call to the private onCreate
        // turns it back on.
        setHasOptionsMenu(false);

        //wypełnij pola widoku
        View[] widokPolaPozycji = new View[LICZBA_POL_POZYCJI]; //liczba pól
        for (int i = 0; i < LICZBA_POL_POZYCJI; i++) {
            widokPolaPozycji[i] = null;   //ustawiam na null żeby działał sprawdzenie !=null
        }
        // Each element describes one field: name, label, kind and grid position.
        ArrayList<DefinicjaPozycji> polaPozycji = DataBase.Instance().getPolaPozycji();//daje liste pozycji do dodania

        Debug.Debug("FPozycjaDynamiczna onCreateView getPolaPozycji", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
        for (DefinicjaPozycji pozycja : polaPozycji) {

            // addView also registers the widgets in htKontrolka as a side effect. The value starts
            // empty and is filled later by wczytajPozycje.
            View widok = addView(pozycja, "");

            final boolean test = pozycja.NazwaPola.equals("txtIloscZam");

            if (widok != null) {
                LinearLayout tablePozycja_LL_wiersz;

                //Domyslnie dodaje nowy wiersz, istnieje mozliwosc edycji konkretnego wiersza
                tablePozycja_LL_wiersz = new LinearLayout(_aParent);

                try {
                    // For example, Kolejnosc 21 maps to the row_2_1 cell and the widget is
                    // appended there.
                    int idLL = mapCtrl2Lyt(pozycja.Kolejnosc);
                    if (idLL > 0)
                        tablePozycja_LL_wiersz = (LinearLayout) _view.findViewById(idLL);
                    tablePozycja_LL_wiersz.addView(widok);
                } catch (Exception e) {
                    tablePozycja_LL_wiersz.addView(widok);
                }

                // The chosen container becomes the field's row, so later visibility changes and
                // click listeners apply to the whole cell.
                htKontrolka.get(pozycja.NazwaPola).setCTRLRodzic(tablePozycja_LL_wiersz);
            }
        } // pętla dla wszystkich defniniowanych pól
        Debug.Debug("FPozycjaDynamiczna onCreateView view done", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        // Tapping the markers area opens the product details screen.
        LinearLayout llZnaczniki = (LinearLayout) _view.findViewById(R.id.zamowienie_edytuj_pozycje_LL_znaczniki);
        llZnaczniki.setOnClickListener(llznacznikListener);

        Debug.Debug("FPozycjaDynamiczna onCreateView stop", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
        return _view;
    }

    /**
     * Metody cyklu życia fragmentu
     */
    @Override
    public void onPause() {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onStop()");
        super.onStop();
    }

    /**
     * The result of the details screen launched by llznacznikListener. A missing Intent (for
     * example a cancelled screen) throws on getExtras and is swallowed by the outer catch, so
     * nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Bundle bundleData = data.getExtras();
            switch (requestCode) {

                case 110:
                    boolean wybralemCene = bundleData.getBoolean("pobierzCene", false);
                    // The -1 default makes a missing price fail the > 0 test below.
                    double cenaKtoraWybralem = bundleData.getDouble("cenaPoUpuscie", -1);

                    int wybranoLisc = bundleData.getInt("idLisciaProducent", -1);

                    Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onActivityResult");

                    // A chosen positive price is written into the discounted-price field.
                    // Otherwise a chosen producer-group leaf confirms the position right away.
                    if (wybralemCene && cenaKtoraWybralem > 0) {
                        setWskazanaCena(cenaKtoraWybralem, false);
                    } else if (wybranoLisc > 0) {
                        try {
                            // 200 is nonzero, so zakoncz sets the host's refresh flags. Because it
                            // differs from the OK id, stanOK keeps _cmd, and the host receives the
                            // leaf id string as the command.
                            _selectedMenu = 200;
                            _cmd = wybranoLisc + "";
                            potwierdzono();
                        } catch (Exception ee) {
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Forces the soft keyboard hidden for the window. When nothing has focus, a new unattached
     * View supplies the token.
     */
    public void hideKeyboard() {
        _aParent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = _aParent.getCurrentFocus();
        // The fallback avoids calling getWindowToken on null.
        if (v == null)
            v = new View(_aParent);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn hideKeyboard()");
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Selects the field's text and focuses it, then shows the keyboard from a runnable posted 5 ms
     * later on the field's queue, so the request runs after the focus change.
     */
    private void softInput(final EditText edit) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn softInput start " + edit.toString());
        edit.selectAll();
        edit.requestFocus();

        //pokaż klawiaturę z opóźnieniem
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(edit, 0);
                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn softInput show " + edit.toString());
            }
        }, 5);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn softInput stop " + edit.toString());
    }

    /**
     * Wczytuje wszystkie dane, przygotowuje formatkę i wypełnia ją danymi
     *
     * @param domyslnaIlosc TRUE jeżeli ma być ustawiona ilość domyślna,
     *                      FALSE jeżeli ilość zostaje bez zmian i pokazywana jest klawiatura
     */
    public void wczytajPozycje(boolean domyslnaIlosc) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje start");
        //ustawiamy filtr ilości
        ((EditText) htKontrolka.get("txtRabat").kontrolka).setFilters(new InputFilter[]{filter});
        ((EditText) htKontrolka.get("txtRentownoscPozProc").kontrolka).setFilters(new InputFilter[]{filter});
        ((EditText) htKontrolka.get("txtRabatDetal").kontrolka).setFilters(new InputFilter[]{filter});
        ((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka).setFilters(new InputFilter[]{filter});
        ((EditText) htKontrolka.get("txtCenaZRabatemDetal").kontrolka).setFilters(new InputFilter[]{filter});
        ((EditText) htKontrolka.get("txtCenaPromocja").kontrolka).setFilters(new InputFilter[]{filter});

        //widoczność ceny min
        boolean iswidoczna = ((Integer) DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_CENY_MINIMALNEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1) & !Wlasciwosci.Instance().czySmartB2B();
        int visible = iswidoczna ? View.VISIBLE : View.INVISIBLE;
        htKontrolka.get("txtCenaMinimalna").kontrolkaRodzic.setVisibility(visible);


        removeTextChangedListenery(); //zdejmujemy textchangeListenery żeby nam nie przeszkadzały podczas inicjalizacji
        addTextChangedListenery(); //zakłada textchangeListenery do edittextów

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje szczegolyDokumentu start");
        Dokument dokument = DataBase.Instance().szczegolyDokumentu(this._idDokumentu, true);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje szczegolyDokumentu stop");
        // Cached for the later przeliczWartosci calls and the currency conversions in the display
        // code.
        this._typDokumentu = dokument.typDokumentu.getCode();
        this._kursWalutyDokumentu = dokument.kursWaluty;

        // Cleared so setPozycja always supplies fresh objects for the current command.
        _szczegolyTowaru = null;
        _szczegolyPozycji = null;

        if (_cmd.equals("N"))
            //wczytaj szczegóły towaru i ustaw dane na formatce
            setPozycja(this._idTowaru, 0);

        if (_cmd.equals("E"))
            //wczytaj szczegóły pozycji i ustaw dane na formatce
            setPozycja(this._idTowaru, this._idPozycji);

        ((TextView) htKontrolka.get("txtIloscZam").etykieta).setText("Ilość zam. /" + this._szczegolyTowaru.JM + "/");
        // The pieces label reads "KG" for products with a weight factor above 0, and "SZT"
        // otherwise.
        StringBuilder JM_PRZEL = new StringBuilder("SZT");
        if (_szczegolyTowaru.PrzelicznikWaga > 0)
            JM_PRZEL = new StringBuilder("KG");

        ((TextView) htKontrolka.get("txtIloscZamSztuki").etykieta).setText("Ilość /" + JM_PRZEL.toString() + "/");
        visible = View.INVISIBLE;
        try {
            // A missing setting throws and is caught below, which keeps the pieces row hidden.
            boolean PrzelicznikIlosci = ((Integer) DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_SZTUKI_KG.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)) > 0;
            visible = PrzelicznikIlosci ? View.VISIBLE : View.INVISIBLE;
        } catch (Exception e) {
            //jeżeli nie ma definicji
            visible = View.INVISIBLE;
        }

        htKontrolka.get("txtIloscZamSztuki").kontrolkaRodzic.setVisibility(visible);

        // The pack-count field starts enabled. It is disabled below only for products whose unit
        // is kg.
        editStyle(((EditText) htKontrolka.get("txtIloscZamOpakowanie").kontrolka), true);
        // IloscCalkowita equal to 1 disables the pieces field. Any other value shows the stored
        // piece count in it and enables it, and a unit of " KG " trims and lowercases to "kg",
        // which turns the pack field off.
        if (this._szczegolyTowaru.IloscCalkowita == 1)
            //pierwsza kontrolka opakowanie druga opakowanie/sztuki
            editStyle(((EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka), false);
        else {

            // ilość w sztukach
            ((EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka).setText(this._szczegolyPozycji.iloscSztuka + "");
            editStyle((EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka, true);
            // dla kg opakowanie wylaczone
            if (this._szczegolyTowaru.JM.trim().toLowerCase().equals("kg"))
                editStyle(((EditText) htKontrolka.get("txtIloscZamOpakowanie").kontrolka), false);
        }

        //wstaw magazyn
        if (this._idPozycji == 0) {
            //dla nowej pozycji sprawdź czy pobierać magazyn na zamówieniu, czy pobierać na pozycji
            _magazynDlaPozycji = Wlasciwosci.Instance().getWybranyKontrahent().EdycjaMagazynu > 0;
        } else {
            //dla istniejącego magazynu sprawdź czy można edytować
            _magazynDlaPozycji = DataBase.Instance().magazynDlaPozycji(this._idPozycji);
        }
        // An editable warehouse shows its name and opens the warehouse list when tapped. The label
        // turns red when the product has stock in more than one warehouse.
        if (this._magazynDlaPozycji) {
            String defMagazynu = DataBase.Instance().getDefinicjaMagazynu(_szczegolyPozycji.idMagazynu);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setEnabled(true);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setText(defMagazynu);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
            htKontrolka.get("txtZmianaMagazynu").kontrolkaRodzic.setOnClickListener(mclick);
            if (DataBase.Instance().getDostepneMagazynyZeStanem(this._idTowaru).size() > 1)
                ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.czerwony));
            else
                ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.jasnoszary2));

        } else {
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setEnabled(false);

            ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.jasnoszary2));
        }


        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje wartosci start");
        // Default quantity by setting: 0 or 1 gives 1, 2 gives the position's pack factor,
        // anything else gives 0. An existing position adds it to the current amount: quantity 5,
        // setting 2 and factor 12 give 17.
        if (domyslnaIlosc) {
            int mozliwoscDomyslnejIlosci = (int) DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            double iloscDomyslna = 1;
            switch (mozliwoscDomyslnejIlosci) {
                case 0:
                case 1:
                    break;
                case 2:
                    iloscDomyslna = _szczegolyPozycji.przelicznik;
                    break;
                default:
                    iloscDomyslna = 0;
                    break;
            }
            if (_idPozycji > 0)
                _szczegolyPozycji.ilosc = _szczegolyPozycji.ilosc + iloscDomyslna;
            else
                _szczegolyPozycji.ilosc = iloscDomyslna;
        }
        // Fixed fields and visibility are set first. Then the actual current values are passed in,
        // not the sentinels, so quantity rounding under setting 2 also applies on load.
        odswiezStaleWartosci();
        odswiezWidocznoscWartosci();
        this.odswiezPrzeliczaneWartosci(_szczegolyPozycji.rabatProc, _szczegolyPozycji.ilosc, _szczegolyPozycji.iloscDetaliczna, _szczegolyPozycji.rabatProcDW, null);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje wartosci stop");

        //rabat dodatkowy
        if (_szczegolyPozycji.rodzajUpustDodatkowy > 0) {
            DataBase.Instance().getSlownikID(_szczegolyPozycji.rodzajUpustDodatkowy);
            String rwartosc = formatZP1012721akcja100341231(_szczegolyPozycji.upustDodatkowy, false, 2);
            ((TextView) htKontrolka.get("txtRabatDodatkowy").kontrolka).setText(rwartosc);
        } else
            ((TextView) htKontrolka.get("txtRabatDodatkowy").kontrolka).setText("");

        //ukryj rabat dodatkowy
        htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setVisibility(View.INVISIBLE);

        //ustawienia upustów i cen promocyjnych
        setEdycjaUpustow();
        setEdycjaCenyPromo();

        //widoczność upustu dodatkowego
        if (DL_PHSlownik.getByTyp(TypSlownika.RODZAJE_UPUSTOW).size() > 0) {
            htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setVisibility(View.VISIBLE);

            if (_szczegolyPozycji.upustPromocja > 0) {
                htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setVisibility(View.INVISIBLE);
            } else if ((_szczegolyPozycji.flagiPromocji & 2) > 0 || _szczegolyPozycji.idPromocji == 0) {
                htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setOnClickListener(mclick);
                ((TextView) htKontrolka.get("txtRabatDodatkowy").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
                ((TextView) htKontrolka.get("txtRabatDodatkowy").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.rozowy));
            }
        }


        // The final-price row is always clickable and styled like the other dialog rows.
        htKontrolka.get("txtCenaOstateczna").kontrolkaRodzic.setOnClickListener(mclick);
        ((TextView) htKontrolka.get("txtCenaOstateczna").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
        ((TextView) htKontrolka.get("txtCenaOstateczna").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.rozowy));


        //uwagi do pozycji
        boolean uwagidopozycji = false;
        // A missing notes setting counts as off and hides the notes row.
        try{
            uwagidopozycji = (Integer) DL_PHKU.Get_By_Numer(PHKU.UWAGI_POZYCJA_DOKUMENTU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
        }catch (Exception e){

        }
        visible = uwagidopozycji?View.VISIBLE:View.INVISIBLE;
        htKontrolka.get("zam_uwagiEdit").kontrolkaRodzic.setVisibility(visible);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        //widoczność cen detalicznych na podstawie PH
        boolean PHWidoczneCenyDetaliczne = (Integer) DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
        visible = PHWidoczneCenyDetaliczne & _rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode() ? View.VISIBLE : View.INVISIBLE;
        htKontrolka.get("txtIloscDetal").kontrolkaRodzic.setVisibility(visible);
        htKontrolka.get("txtRabatDetal").kontrolkaRodzic.setVisibility(visible);
        htKontrolka.get("txtCenaZRabatemDetal").kontrolkaRodzic.setVisibility(visible);

        // The starting field is the pack count when the FOCUS_NA_OP_ZBIORCZE setting is above 0,
        // and the quantity otherwise.
        EditText startFocus;
        if ((Integer) DL_PHKU.Get_By_Numer(PHKU.FOCUS_NA_OP_ZBIORCZE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0)
            startFocus = ((EditText) htKontrolka.get("txtIloscZamOpakowanie").kontrolka);
        else
            startFocus = ((EditText) htKontrolka.get("txtIloscZam").kontrolka);

        //po kliknięciu "done" na klawiaturze zatwierdź pozycję
        startFocus.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key confirms through the OK path. Returning false lets the default
        // editor handling run too.
        startFocus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onButtonClick(R.id.apozycja_miOK);
                return false;
            }
        });


        // In default-quantity mode the keyboard is not opened.
        if (!domyslnaIlosc)
            softInput(startFocus);

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje stop");
    }

    /**
     * Writes a chosen price into txtCenaZRabatem, and its watcher derives the discount from it. A
     * price "after discount" is accepted only for offers, or when the price-change setting is
     * above 0 and SmartB2B is off, because & binds tighter than ||. Prices of 0 or less are
     * ignored.
     */
    public void setWskazanaCena(double cenaKtoraWybralem, boolean wybralemCenePoUpuscie) {
        if (cenaKtoraWybralem > 0) {
            //ustaw cenę
            boolean ustawWskazanaCene = true;
            if (wybralemCenePoUpuscie) {
                ustawWskazanaCene = _rodzajAkcji == RodzajAkcji.OFERTA.getCode() || DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_ZMIANY_CENY_PO_UPUSCIE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0 & !Wlasciwosci.Instance().czySmartB2B();
            }

            if (ustawWskazanaCene) {
                ((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka).setText(Tools.formatDecimal2(cenaKtoraWybralem));
                EditText startFocus;
                if ((Integer) DL_PHKU.Get_By_Numer(PHKU.FOCUS_NA_OP_ZBIORCZE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0)
                    startFocus = ((EditText) htKontrolka.get("txtIloscZamOpakowanie").kontrolka);
                else
                    startFocus = ((EditText) htKontrolka.get("txtIloscZam").kontrolka);

                //po kliknięciu "done" na klawiaturze zatwierdź pozycję
                startFocus.setImeOptions(EditorInfo.IME_ACTION_DONE);
                startFocus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                            onButtonClick(R.id.apozycja_miOK);
                        return false;
                    }
                });

                softInput(startFocus);
            }
        }
    }

    /**
     * Lets the host mark the pending result as OK before it triggers confirmation itself.
     */
    public void setSelectedMenuOK() {
        _selectedMenu = R.id.apozycja_miOK;
    }

    /**
     * Central dispatcher for menu items and direct calls. Delete asks for confirmation, OK and
     * OK-Next record the choice and validate, notes and help open other screens. The home check is
     * a separate if, so android.R.id.home cancels.
     */
    public void onButtonClick(int idBTN) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onButtonClick start");

        if (idBTN == R.id.apozycja_miDel) {
            FragmentManager fm = getFragmentManager();
            DialogLayoutSimple dialogMsg = DialogLayoutSimple.newInstance(
                    getResources().getString(R.string.dialogLayoutUwaga),
                    dialogMsgHandler,
                    getResources().getString(R.string.zamowieniePozycja_del),
                    true, true, false, DialogMessage.POZYCJA_DYNAMICZNA_DEL);

            dialogMsg.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_DEL.toString());
        } else if (idBTN == R.id.apozycja_miOK) {
            _selectedMenu = R.id.apozycja_miOK;
            potwierdzono();
        } else if (idBTN == R.id.apozycja_miOKNext) {
            _selectedMenu = R.id.apozycja_miOKNext;
            potwierdzono();
        } else if (idBTN == R.id.apozycja_miNotatki) {
            Intent mIntent = new Intent(_aParent.getApplicationContext(), ANotatka.class);
            mIntent.putExtra("idTowaru", this._idTowaru);
            startActivity(mIntent);
        } else if (idBTN == R.id.apozycja_miHelp) {
            try {
                Intent mIntent = new Intent(getActivity().getApplicationContext(), APomoc.class);
                mIntent.putExtra("link", Pomoc.Zamowienie.getA());
                startActivity(mIntent);
            } catch (Exception e) {
            }
        }
        if (idBTN == android.R.id.home) {
            anulowano();
        }
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onButtonClick stop");
    }
	
	/**
	 * Saves the position, or shows zapiszPozycje's message. On success it prepares what zakoncz
	 * receives and shows the order-value warning when the document's gross value exceeds the
	 * configured limit.
	 */
	private void stanOK(boolean zatwierdzony){
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn OK handleMessage: start");
		double c = 0;
		double f = 0;
		try{
			// Unparsable or empty quantities count as 0.
			f = Double.parseDouble(((EditText)htKontrolka.get("txtIloscDetal").kontrolka).getText().toString());
		}catch(Exception ex){f = 0;}
		try{
			c = Double.parseDouble(((EditText)htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
		}catch(Exception ex){c = 0;}
		
		String comm = "";
		// A new position with both quantities 0 is not saved, yet comm stays "" and the method
		// still exits as if it succeeded.
		if(c != 0 || f != 0 || !_cmd.equals("N")) // !!! trzeba uwzglednic "edytuj" (c=0,f=0) i "nowa" (c=0,f=0)
			comm = zapiszPozycje(zatwierdzony);
		if(!comm.equals("")){
			FragmentManager manager = getFragmentManager();
			DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
					dialogMsgHandler, comm, true, false, false, 
					DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
			dialog.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString()); 
		}
		else{
			Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn OK idPozycji: " + _idPozycji);
			// OK hands null to the host as the command, while OK-Next keeps the current "N" or
			// "E".
			if(_selectedMenu == R.id.apozycja_miOK)
				_cmd = null;

			if(zatwierdzony)
				_selectedMenu = _szczegolyTowaru.ID;
			_domyslneWartosci = zatwierdzony;

			int limitWartoscZamowienia = 0;
			try{limitWartoscZamowienia = DL_PHKU.Get_By_Numer(PHKU.LIMIT_WARTOSCI_SPLACANEGO_DOK.getCode(), 
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);}catch(Exception ex){}
			
			// A limit greater than 0 warns only when the document's gross value is above it: with
			// limit 1000, a gross of 1200 shows the warning and 900 exits at once. A missing
			// setting counts as 0.
			if(limitWartoscZamowienia > 0 && 
			DataBase.Instance().szczegolyDokumentu(_idDokumentu, false).brutto <= limitWartoscZamowienia)
				limitWartoscZamowienia = 0;
			
			if(limitWartoscZamowienia > 0){
				FragmentManager manager = getFragmentManager(); 
				DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
						dialogMsgHandler, "Wartość zamówienia przekroczyła " + String.valueOf(limitWartoscZamowienia) + 
						"zł brutto. Ograniczone formy płatności.", true, false, false, 
						DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ); 
				dialog.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ.toString());	
			}
			else{
				wyjdz();
			}
		}		
	}
	
	/**
	 * zakoncz must run before the watchers are removed. The same order is used in the delete and
	 * cancel paths.
	 */
	private void wyjdz(){
		zakoncz(_selectedMenu, _domyslneWartosci);
		removeTextChangedListenery();
	}
	
	/**
	 * Enabled fields get the normal color and the rounded white background. Disabled fields turn
	 * grey unless their text is red or blue (the promotion colors set in
	 * odswiezPrzeliczaneWartosci), and their background becomes transparent.
	 */
	private void editStyle(EditText et, boolean enabled){
		et.setEnabled(enabled);
		if(enabled){ // gdy true
			et.setTextColor(getResources().getColor(R.color.bazowy_szary));
			et.setBackgroundResource(R.drawable.rounded_border_bialy); 
		}else{
			if(et.getCurrentTextColor() != Color.RED && et.getCurrentTextColor() != Color.BLUE)
				et.setTextColor(getResources().getColor(R.color.jasnoszary2));
			et.setBackgroundColor(Color.TRANSPARENT);
		}
			
	}
	
	/**
	 * The default path runs the stock check before saving.
	 */
	public void potwierdzono(){
		potwierdzono(false);
	}
	
	/**
	 * Validates the entered quantity and discount, then either saves through msgHandler or shows a
	 * dialog. czyStan true skips the stock check. When several checks fail, the message of the
	 * last failing check is the one shown.
	 */
	public void potwierdzono(boolean czyStan){
		
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzono start");
		
		double iloscZam = 0;
		try{iloscZam = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());}
		catch(Exception ex){}		
		
		// A quantity of 0, or text that does not parse, offers to delete the position instead.
		if(iloscZam == 0){
			FragmentManager manager = getFragmentManager();
			DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga) + " Ilość = 0",
					dialogMsgHandler, getResources().getString(R.string.zamowieniePozycja_del), true, true, false, 
					DialogMessage.POZYCJA_DYNAMICZNA_DEL);
			alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_DEL.toString()); 
		}
		else{
			
			String comm = "";
			// Products requiring whole numbers must parse as int, so "2.5" produces the
			// whole-number message.
			try{
				if(_szczegolyTowaru.IloscCalkowita > 0)
					Integer.parseInt(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
			}catch(Exception ex){comm = "Ilość powinna być całkowita!";}
			
			double ilosc = 0;
			ilosc = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());

			// Rounds to the product's sale unit. With unit 6 and rounding up, 10 becomes 12, the
			// message is set and the field is rewritten, which fires the quantity watcher.
			double iloscPo = najmniejszaIloscSprzedazyJednostka(ilosc);
			if(iloscPo!=ilosc){
				comm = "Poprawiono ilość ze względu na warunki jednostkowej ilości sprzedaży!";
				((EditText)htKontrolka.get("txtIloscZam").kontrolka).setText(((int)(iloscPo)==iloscPo? Integer.toString((int)iloscPo) : iloscPo + ""));
			}
			
			// Counts the digits before the separator: "1234567" has 7 and is too large, "123456.5"
			// has 6 and passes.
			try{
				String a = ((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString().replace(",", ".");
				int b = a.indexOf(".");
				if(b == -1)
					b = a.length();
				if(b > 6)
					comm = "Wprowadzono zbyt dużą ilość!";
			}catch(Exception ex){comm = "Wprowadzono zbyt dużą ilość!";}
			
			// A discount of 100 or more, or a discount field that is empty or unparsable, gives
			// the discount message.
			try{
				if(Double.parseDouble(((EditText)htKontrolka.get("txtRabat").kontrolka).getText().toString()) >= 100.0)
					comm = getString(R.string.pozycjaDynamiczna_upust);
			}catch(Exception ex){comm = getString(R.string.pozycjaDynamiczna_upust);}
			
			// Any message stops here and shows an info dialog, and the user must confirm again.
			if(!comm.trim().equals("")){
				FragmentManager manager = getFragmentManager();
				DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
						dialogMsgHandler, comm, true, false, false, 
						DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
				alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString()); 
			}
			else{
				
				// Offers skip the discount and stock checks and go straight to the save.
				if(_rodzajAkcji == RodzajAkcji.OFERTA.getCode()){
					msgHandler.sendEmptyMessage(115);
				}
				else {
					// Element 0 is an error text, and elements 1 and 2 are the corrected wholesale
					// and retail discounts, as the casts below read them.
					ArrayList<Object> rabaty = DL_PHTerminPlatnosci.Instance().poprawRabat(
								Wlasciwosci.Instance().getWybranyKontrahent(),
								_idTowaru,
								_szczegolyPozycji.rabatProc,
								_szczegolyPozycji.rabatProcDW,
								_aParent);
				
					String error = (String)rabaty.get(0);
					// An error blocks saving unless the action is SPRZEDAZVAN, ODBIOROPAKOWAN or
					// DOSTAWA.
					if(!error.trim().equals("") && 
							_rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()){
						przekroczonyUpust();
					}
					else{
						
						// Blocks saving when either corrected discount differs from the entered
						// one, with the same three exempt actions, and only while the contractor's
						// price group equals its original one.
						if((_szczegolyPozycji.rabatProc!=(double)rabaty.get(1) || _szczegolyPozycji.rabatProcDW!=(double)rabaty.get(2)) && 
							_rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode() &&
							Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowa == Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowaOryginalna){
							
							przekroczonyUpust();
							
						}
						else{						

							Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzini zew start ");
							// The stock warning is checked against the value in txtIloscZam, with
							// 0 when it does not parse.
							double iloscDetal = 0;
							try{iloscDetal = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());}
							catch(Exception ex){}
							
							// Saves at once with zatwierdzony true, so stanOK sets _selectedMenu
							// to the product ID and _domyslneWartosci to true.
							if(czyStan){ // zatwierdzamy bez sprawdzenia
								stanOK(czyStan);
							}
							else{
								Dokument dok = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
								// Stock is checked only on SPRZEDAZ documents. Setting 0 saves
								// despite the warning, 1 asks yes or no, and any other value shows
								// the second warning, which never saves.
								if(dok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()){
									String komunikat = DataBase.Instance().ostrzezenieStan(_idTowaru, iloscDetal, _szczegolyPozycji.idMagazynu);
									if(!komunikat.trim().equals("") && _rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
											_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
											_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()){
										// stan dla sprzedazy
										int sprawdzacStany = DL_PHKU.Get_By_Numer(PHKU.SPRAWDZANIE_STANOW_DLA_SPRZEDAZY.getCode(), 
												Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
										if(sprawdzacStany == 0){
											// zatwierdzamy bez sprawdzenia
											msgHandler.sendEmptyMessage(115);
											
										}
										else if(sprawdzacStany == 1){
											FragmentManager manager = getFragmentManager();
											DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.pozycjaDynamiczna_stan_tytul), 
												dialogMsgHandler, getString(R.string.pozycjaDynamiczna_stanDlaSprzedazy_1), true, true, false, 
												DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1);
											alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1.toString());
										}
										else { // == 2
											FragmentManager manager = getFragmentManager();
											DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.pozycjaDynamiczna_stan_tytul), 
												dialogMsgHandler, getString(R.string.pozycjaDynamiczna_stanDlaSprzedazy_2), true, false, false, 
												DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2);
											alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2.toString());
										}
									}
									else{
										msgHandler.sendEmptyMessage(115);
									}
								}								
								else{
									msgHandler.sendEmptyMessage(115);
								}							
							}
						}
					}
				}
			}
		}
		
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzono stop");
		
	}
	
	/**
	 * A notice with the discount message. Saving is not attempted.
	 */
	private void przekroczonyUpust(){
		FragmentManager manager = getFragmentManager();
		DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
			dialogMsgHandler, getString(R.string.pozycjaDynamiczna_upust), true, false, false, 
			DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
		alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString());
	}
	
	/**
	 * Ends editing with action 0, which tells zakoncz not to flag the host for refresh. The
	 * command is cleared first, so the host receives null.
	 */
	public void anulowano(){
		
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeCancel start ");
		
		
		_cmd = null;
		zakoncz(0, false);
		removeTextChangedListenery();

		Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeCancel stop ");
	}
	
	/**
	 * Ends editing and reports ret, defaultData and the current command to the host's
	 * edycjaZakoncz. The keyboard stays up only for OK-Next. Any nonzero ret flags the host to
	 * recalculate bonuses and refresh products.
	 */
	public void zakoncz(int ret, boolean defaultData){
		
		if(ret != R.id.apozycja_miOKNext)
			hideKeyboard();
		setHasOptionsMenu(false);
		if(ret != 0){
			((AZamowienie)_aParent).setWymaganePrzeliczenieBonusow(true);
			((AZamowienie)_aParent).setWymaganeOdswiezenieTowarow(true);
		}
		
		// Resets both alt toggles so the next item opens in the default display.
		htKontrolka.get("txtWartoscZRabatem").alt = false;
		
		htKontrolka.get("txtOpakListOpis").alt = false;
		
		((AZamowienie)_aParent).edycjaZakoncz(ret, defaultData, _cmd);
	}	
	
	/**
	 * Removes the no-break space (code point 160) that formatted numbers may use between
	 * thousands, so "12<U+00A0>345.67" becomes "12345.67" and parses.
	 */
	public String removeThousandSeparator(String val){
		return val.replace(new String(Character.toChars(160)), ""); // 160 separator tysieczny
	}
	
	/**
	 * Returns "" when the position was saved, or else the message to show. First it checks that
	 * each displayed number parses, then it enforces the maximum, minimum and promotion minimum
	 * prices, and then it inserts or updates the row.
	 */
	private String zapiszPozycje(boolean zatwierdzony){ 
		
		String comm = "";
		
		double rabat = 0;
		try{
			String rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBrutto").kontrolka).getText().toString());
			// comm is set before each parse, so when one fails it already names the field that
			// failed and holds the offending text.
			comm = "Popraw cenę brutto z rabatem /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
			comm = "Popraw ilość /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtRabat").kontrolka).getText().toString());
			comm = "Popraw rabat /" + rab + "/";
			Double.parseDouble(rab);
			// The discount entered here is later stored as a contractor condition.
			rabat = Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBezRabatu").kontrolka).getText().toString());
			comm = "Popraw cenę netto bez rabatu /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaZRabatem").kontrolka).getText().toString());
			comm = "Popraw cenę netto z rabatem /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBruttoBezRabatu").kontrolka).getText().toString());
			comm = "Popraw cenę brutto bez rabatu /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtIloscDetal").kontrolka).getText().toString());
			comm = "Popraw ilość detaliczną /" + rab + "/";
			Double.parseDouble(rab);
			
			// A minimum price of 0 is shown as "-", which would not parse, so "0" is checked in
			// its place.
			if( _szczegolyTowaru.CenaMinimalna == 0.0 ) {
				rab = "0";
			} else {
				rab = removeThousandSeparator(((TextView)htKontrolka.get("txtCenaMinimalna").kontrolka).getText().toString());
			}
			comm = "Popraw cenę minimalną /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBruttoUsluga1").kontrolka).getText().toString());
			comm = "Popraw cenę usługi /" + rab + "/";
			Double.parseDouble(rab);			

			// Everything parsed, so no message remains.
			comm = "";
		}catch(Exception ex){
			// Logs the failing field, contractor ID and product ID. comm keeps the message, which
			// prevents the insert and update below.
			String [] wiadomosc = new String [3];
			wiadomosc[0] = comm;
			wiadomosc[1] = Wlasciwosci.Instance().getWybranyKontrahent().ID + "";
			wiadomosc[2] = _idTowaru + "";
			
			new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, wiadomosc);
		}
		
		// The maximum price applies only when it is set (> 0), there is no final price and no
		// promotion (idPromocji <= 0).
		if(_szczegolyTowaru.CenaMaksymalna > 0 && 
				_szczegolyPozycji.cenaNettoOstateczna == 0 && // gdy nie ma promocji
				_szczegolyPozycji.cenaNetto > _szczegolyTowaru.CenaMaksymalna && // !!!
				_szczegolyPozycji.idPromocji <= 0)
			comm = "Przekroczono cenę maksymalną!";
		else if(_szczegolyPozycji.cenaNettoOstateczna == 0 && // gdy nie ma promocji
				_szczegolyPozycji.cenaNetto < (_szczegolyTowaru.CenaMinimalna / _kursWalutyDokumentu) && // nizszy rabat z wag cen
				_szczegolyPozycji.idPromocji <= 0 && // !!!
				DL_PHKU.Get_By_Numer(PHKU.SPRAWDZANIE_CENY_MINIMALNEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1)
			comm = "Przekroczono cenę minimalną!";
		else{
			
			Dokument dok = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
			// The promotion lookup checks the warehouse only when the position's warehouse differs
			// from the document's.
			boolean czySprawdzacMagazyn = _szczegolyPozycji.idMagazynu != dok.idMagazynu;
			Promocja promocja = DataBase.Instance().getPromocja(_szczegolyPozycji.idPromocji, _szczegolyPozycji.idTowaru, czySprawdzacMagazyn);
			// The position's promo price may not drop below the stored promotion's: with a
			// promotion of 20, an entered 18 gives the message.
			if(_szczegolyPozycji.cenaPromocja >= promocja.cenaPromocja){
				
				// Contractor conditions are written before the insert or update, even when comm
				// holds a parse message.
				DataBase.Instance().dodajWarunkiKontrahenta(
						Wlasciwosci.Instance().getWybranyKontrahent().ID,
						_idTowaru,
						rabat);
				
				// A position with no id is inserted. The returned id is kept in both _idPozycji
				// and the position, so a second save updates instead of inserting again.
				if(_idPozycji == 0 && _szczegolyPozycji.id == 0){ // dodawanie - nie ma idPozycji
					if(comm.equals("")){
						_idPozycji = DataBase.Instance().dodajPozycje(_szczegolyPozycji); // zwraca id pozycji
						_szczegolyPozycji.id = _idPozycji;
						PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, 0, 
								getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
					}
				}
				else { // edycja
					if(comm.equals("")){
						DataBase.Instance().edytujPozycje(_szczegolyPozycji);
						PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, _szczegolyPozycji.id, 
								getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
					}
				}

			}
			else 
				comm = "Przekroczono cenę minimalną promocji!";
		}
		
		return comm;
	}
	
	/**
	 * Builds an empty Pozycja whose symbol is "".
	 */
	private Pozycja domyslneWartosciDlaPozycji(){
		Pozycja p = new Pozycja();
		p.symbol = "";
		return p;
	}
    
    //region Private Method

    private int mapCtrl2Lyt(int id_ctrl) {
		// Kolejnosc encodes the grid cell as row × 10 + column, rows 0–7 and columns 0–2: 52 maps
		// to row_5_2, 0 to row_0_0. Any other value returns 0, and onCreateView treats that as "no
		// cell".
		int id_lyt=0;
		if(id_ctrl==0){	id_lyt=R.id.zamowienie_calosc_szczegoly_row_0_0; }
		 else if(id_ctrl==1){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_0_1; }
		 else if(id_ctrl==2){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_0_2; }
		 else if(id_ctrl==10){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_1_0; }
		 else if(id_ctrl==11){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_1_1; }
		 else if(id_ctrl==12){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_1_2; }
		 else if(id_ctrl==20){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_2_0; }
		 else if(id_ctrl==21){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_2_1; }
		 else if(id_ctrl==22){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_2_2; }
		 else if(id_ctrl==30){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_3_0; }
		 else if(id_ctrl==31){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_3_1; }
		 else if(id_ctrl==32){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_3_2; }
		 else if(id_ctrl==40){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_4_0; }
		 else if(id_ctrl==41){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_4_1; }
		 else if(id_ctrl==42){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_4_2; }
		 else if(id_ctrl==50){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_5_0; }
		 else if(id_ctrl==51){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_5_1; }
		 else if(id_ctrl==52){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_5_2; }
		 else if(id_ctrl==60){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_6_0; }
		 else if(id_ctrl==61){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_6_1; }
		 else if(id_ctrl==62){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_6_2; }
		 else if(id_ctrl==70){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_7_0; }
		 else if(id_ctrl==71){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_7_1; }
		 else if(id_ctrl==72){ id_lyt=R.id.zamowienie_calosc_szczegoly_row_7_2; }
		return id_lyt;
		}
    
    /**
     * Inflates one field row: a label layout for LABEL fields, otherwise an edit layout. It
     * registers the pair in htKontrolka under NazwaPola, where a second definition with the same
     * name replaces the first.
     */
    private View addView(DefinicjaPozycji dfPoz, String val)
    {
    	LayoutInflater vi = (LayoutInflater)_aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        if(dfPoz.Rodzaj==TypPola.LABEL)
        {
        	view = vi.inflate(R.layout.zamowienie_edytuj_pozycje_label, null);
            TextView ctrl1 = (TextView)view.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
            ctrl1.setText(dfPoz.Etykieta);
            TextView ctrl0 = (TextView)view.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0);
            ctrl0.setText(val);
            KontrolkaModyfikacjaPozycja ktrkada = new KontrolkaModyfikacjaPozycja(dfPoz,ctrl1,ctrl0);
            htKontrolka.put(dfPoz.NazwaPola, ktrkada);
        }
        else
        {
        	view = vi.inflate(R.layout.zamowienie_edytuj_pozycje_edit, null);
            TextView ctrl1 = (TextView)view.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
            ctrl1.setText(dfPoz.Etykieta);
            EditText ctrl0 = (EditText)view.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0);
            ctrl0.setText(val);
            // The tag holds the field name. The watchers read it back as the source name passed to
            // odswiezPrzeliczaneWartosci.
            ctrl0.setTag(dfPoz.NazwaPola);
            if(dfPoz.Rodzaj==TypPola.NUMBER) 
            {
            	// NUMBER fields get the decimal numeric keyboard.
            	ctrl0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            ctrl0.setTextColor(getResources().getColor(R.color.bazowy_szary));
            // Editors are 30% of the screen width, for example 324 px on a 1080 px screen.
            ctrl0.setWidth((int) (_aParent.getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.3));
            ctrl0.setBackgroundResource(R.drawable.rounded_border_bialy);
            ctrl0.setSelectAllOnFocus(true);
            KontrolkaModyfikacjaPozycja ktrkada = new KontrolkaModyfikacjaPozycja(dfPoz,ctrl1,ctrl0);
            htKontrolka.put(dfPoz.NazwaPola, ktrkada);
         }
        
        return view;
    }
    
    /**
     * Attaches watchers to the editable fields. In SmartB2B mode the six price and discount fields
     * get none, so typing there does not recalculate. The notes field is opened by click instead
     * and is not focusable.
     */
    private void addTextChangedListenery() 
    {
    	// A fresh table means watchers from earlier calls can no longer be found, so every call
    	// here must follow removeTextChangedListenery, or the old watchers stay attached and fire
    	// twice.
    	_textWatcherViews = new Hashtable<String,TextWatcher>();
    	
    	if(!Wlasciwosci.Instance().czySmartB2B()){
	    ((EditText)htKontrolka.get("txtCenaPromocja").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtCenaPromocja").kontrolka).getTag().toString()));
    	}
    	
    	if(!Wlasciwosci.Instance().czySmartB2B()){
	    ((EditText)htKontrolka.get("txtCenaZRabatem").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtCenaZRabatem").kontrolka).getTag().toString()));
    	}

    	if(!Wlasciwosci.Instance().czySmartB2B()){
	    ((EditText)htKontrolka.get("txtRabat").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtRabat").kontrolka).getTag().toString()));
    	}

    	if(!Wlasciwosci.Instance().czySmartB2B()) {
        ((EditText)htKontrolka.get("txtRentownoscPozProc").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtRentownoscPozProc").kontrolka).getTag().toString()));
    	}    	

    	if(!Wlasciwosci.Instance().czySmartB2B()) {
	    ((EditText)htKontrolka.get("txtCenaZRabatemDetal").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtCenaZRabatemDetal").kontrolka).getTag().toString()));
    	}
    	
    	if(!Wlasciwosci.Instance().czySmartB2B()) {
	    ((EditText)htKontrolka.get("txtRabatDetal").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtRabatDetal").kontrolka).getTag().toString()));
    	}
    	
        ((EditText)htKontrolka.get("txtIloscZam").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtIloscZam").kontrolka).getTag().toString()));
        
        ((EditText)htKontrolka.get("txtIloscZamOpakowanie").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtIloscZamOpakowanie").kontrolka).getTag().toString()));
        
        ((EditText)htKontrolka.get("txtIloscDetal").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtIloscDetal").kontrolka).getTag().toString()));
        
        ((EditText)htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolka).addTextChangedListener(new GenericTextWatcher(((EditText)htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolka).getTag().toString()));
                      
        // Notes are edited in a dialog. Both the row and the field open it, and the field cannot
        // take focus.
        htKontrolka.get("zam_uwagiEdit").kontrolkaRodzic.setOnClickListener(mclick);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setOnClickListener(mclick);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setFocusable(false);
        
        boolean czyPrzelicznikSztukiKG = false;
        try { czyPrzelicznikSztukiKG = DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_SZTUKI_KG.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) >0;} catch(Exception _b){}
        // The pieces-to-kg watcher is attached only when the conversion setting is above 0, and a
        // missing setting counts as off.
        if(czyPrzelicznikSztukiKG)
        {
	        ((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka).addTextChangedListener(new SztukiKGWatcher(((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka).getTag().toString()));
        }
    }

    /**
     * Detaches every watcher recorded by the last addTextChangedListenery. Callers wrap
     * programmatic setText calls with this so the watchers do not fire recursively.
     */
    private void removeTextChangedListenery() 
    {
        Set<String> keys = _textWatcherViews.keySet();
        
        for(String recipeKey : keys) {
        	((EditText)htKontrolka.get(recipeKey).kontrolka).removeTextChangedListener(_textWatcherViews.get(recipeKey));  
        }
        
    }

    /**
     * Turns a pack count into units. It multiplies by the pack factor, then rounds to a multiple
     * of the sale unit when ZbiorczaIloscCalkowita is above 0 (rounding to nearest with at least
     * one unit when the setting is 1, otherwise up), and rounds up to whole units for
     * IloscCalkowita products. For 2.2 packs × 4 = 8.8 with sale unit 6, setting 1 gives 6 and
     * otherwise 12.
     */
    private double najmniejszaIloscSprzedazyZbiorcze(double ilosc)
    {
        //region Zaokraglenie w zbiorczych

        int zaokr=0;
        // A missing setting leaves 0, which means rounding up.
        try {zaokr = DL_PHKU.Get_By_Numer(PHKU.NAJMNIEJSZA_ILOSC_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);} catch(Exception _b){}

        double iloscV = ilosc;
        double przelicznik = _szczegolyTowaru.Przelicznik;
        double ilosc_zm2 = iloscV * przelicznik;
        if(_szczegolyTowaru.ZbiorczaIloscCalkowita > 0)
        {
            double percents = 0.0;
        	double dec=Tools.round3(Tools.round3(ilosc_zm2) / _szczegolyTowaru.JednostkaSprzedazy);
            if(zaokr==1) {percents=(int) Math.round(dec); if(percents==0) percents=1;} else {percents = Math.ceil(dec);}
            ilosc_zm2=Tools.round3(percents * _szczegolyTowaru.JednostkaSprzedazy);
        }
        else if(_szczegolyTowaru.IloscCalkowita > 0) { ilosc_zm2 = Math.ceil(Tools.round3(ilosc*przelicznik)); }
        else {ilosc_zm2 = Tools.round3(ilosc*przelicznik);}
        //endregion

        return ilosc_zm2;
    }
    
    /**
     * Like najmniejszaIloscSprzedazyZbiorcze but for a quantity already in units. With sale unit
     * 5, 7 becomes 5 under setting 1 and 10 otherwise, and a plain IloscCalkowita product takes
     * the ceiling, so 2.3 becomes 3.
     */
    private double najmniejszaIloscSprzedazyJednostka(double ilosc)
    {
        //region Zaokraglenie w jednostkowych
        int zaokr=0;
        try {zaokr = DL_PHKU.Get_By_Numer(PHKU.NAJMNIEJSZA_ILOSC_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);} catch(Exception _b){}
        double ilosc_zm2 = 1D;
        if(_szczegolyTowaru.ZbiorczaIloscCalkowita > 0)
        {
            double percents = 0.0;
            double dec=Tools.round3(ilosc / _szczegolyTowaru.JednostkaSprzedazy);
            if(zaokr==1) {percents=(int) Math.round(dec); if(percents==0) percents=1;} else {percents = Math.ceil(dec);}
            ilosc_zm2=Tools.round3(percents * _szczegolyTowaru.JednostkaSprzedazy);
        }
        else if(_szczegolyTowaru.IloscCalkowita > 0) { ilosc_zm2 = Math.ceil(ilosc); }
        else {ilosc_zm2 = ilosc;}
        //endregion
        return ilosc_zm2;
    }

    /**
     * Loads the product and position. For a new position (id 0) it uses the payment-term price
     * list and the document's warehouse and builds and recomputes a fresh Pozycja. Otherwise it
     * loads the stored position and the product for the position's warehouse. Either way the
     * position is then tied to the document.
     */
    private void setPozycja(int idTowaru, int idPozycji) 
    {
    	_idTowaru = idTowaru;
    	_idPozycji = idPozycji;
        Dokument dokument = DataBase.Instance().szczegolyDokumentu(_idDokumentu,true);
    	
    	if(idPozycji == 0)
        {
            int cenaZPHTerminPlatnosci = DL_PHTerminPlatnosci.Instance().getCennikZPHTerminPlatnosci(Wlasciwosci.Instance().getWybranyKontrahent(), idTowaru);
            _historiaRentownosc = DataBase.Instance().historiaRentownosc((int)dokument.id, idTowaru);
            _szczegolyTowaru =  DataBase.Instance().szczegolyTowaru(idTowaru, cenaZPHTerminPlatnosci, dokument.idMagazynu);
            _szczegolyPozycji = new Pozycja().przygotujPozycje(_szczegolyTowaru,dokument.idOdbiorcy,(int) dokument.idMagazynu);
            // A recalculation failure is logged and the prepared values are kept.
            try {_szczegolyPozycji.przeliczWartosci(dokument.typDokumentu.getCode(), true, RodzajAkcji.NIEISTOTNY.getCode(), dokument.kursWaluty);} catch(Exception e) {new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO,"TAZamowienie setPozycja",e);}
        }
        else 
        {
        	_historiaRentownosc = DataBase.Instance().historiaRentownosc((int)dokument.id, idTowaru);
            _szczegolyPozycji = DataBase.Instance().szczegolyPozycji_ID(idPozycji);
        	_szczegolyTowaru = DataBase.Instance().szczegolyTowaru(idTowaru, 0, _szczegolyPozycji.idMagazynu);
        }

        // The document id, guid and discount are copied onto the position in both cases.
        _szczegolyPozycji.idDokumentu = (int)dokument.id;
        _szczegolyPozycji.GUIDDokumentu = dokument.guid;
        _szczegolyPozycji.rabatProcDokument = dokument.rabatProc;
    }
    
    /**
     * The retail discount and price are editable only when the product's UpustDW is above 0.
     * Retail rows show for ZAMOWIENIE and hide for SPRZEDAZ, other actions leave them unchanged,
     * and the service-price row shows only for offers. Always returns false.
     */
    private synchronized boolean odswiezWidocznoscWartosci()
    {
    	boolean wartoscDetaliczna = _szczegolyTowaru.UpustDW > 0;
    	editStyle((EditText)htKontrolka.get("txtRabatDetal").kontrolka, wartoscDetaliczna);
    	((TextView)htKontrolka.get("txtRabatDetal").kontrolka).setFocusable(wartoscDetaliczna);
    	((TextView)htKontrolka.get("txtRabatDetal").kontrolka).setFocusableInTouchMode(wartoscDetaliczna);
    	editStyle((EditText)htKontrolka.get("txtCenaZRabatemDetal").kontrolka, wartoscDetaliczna);
    	((TextView)htKontrolka.get("txtCenaZRabatemDetal").kontrolka).setFocusable(wartoscDetaliczna);
    	((TextView)htKontrolka.get("txtCenaZRabatemDetal").kontrolka).setFocusableInTouchMode(wartoscDetaliczna);
        if(_rodzajAkcji==RodzajAkcji.ZAMOWIENIE.getCode()) { 
        	htKontrolka.get("txtIloscDetal").kontrolkaRodzic.setVisibility(View.VISIBLE);
        	htKontrolka.get("txtRabatDetal").kontrolkaRodzic.setVisibility(View.VISIBLE);
        	htKontrolka.get("txtCenaZRabatemDetal").kontrolkaRodzic.setVisibility(View.VISIBLE);
        }
        if(_rodzajAkcji==RodzajAkcji.SPRZEDAZ.getCode()) { 
        	htKontrolka.get("txtIloscDetal").kontrolkaRodzic.setVisibility(View.INVISIBLE); 
        	htKontrolka.get("txtRabatDetal").kontrolkaRodzic.setVisibility(View.INVISIBLE); 
        	htKontrolka.get("txtCenaZRabatemDetal").kontrolkaRodzic.setVisibility(View.INVISIBLE); 
        }
        // The pack-list row becomes a toggle only when it is visible.
        if(htKontrolka.get("txtOpakListOpis").kontrolkaRodzic.getVisibility()==View.VISIBLE) {
			((TextView)htKontrolka.get("txtOpakListOpis").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
			htKontrolka.get("txtOpakListOpis").kontrolkaRodzic.setOnClickListener(llopakListOpisListener);	
		}
        if (_rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
        	htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolkaRodzic.setVisibility(View.VISIBLE);
        } else {
        	htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolkaRodzic.setVisibility(View.INVISIBLE);
        }
        
        return false;
    }
    
    /**
     * alt shows the gross value, otherwise the net value.
     */
    private void wartoscZRabatem(){    	
    			if(htKontrolka.get("txtWartoscZRabatem").alt) 
        			((TextView)htKontrolka.get("txtWartoscZRabatem").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscBrutto));
				else 
		        	((TextView)htKontrolka.get("txtWartoscZRabatem").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscNetto));
    }
    
    /**
     * alt shows the default pack description, otherwise the regular one.
     */
    private void opakListOpis(){    	
		if(htKontrolka.get("txtOpakListOpis").alt) 
			((TextView)htKontrolka.get("txtOpakListOpis").kontrolka).setText(_szczegolyTowaru.OpZbiorczeDomyslny);
		else 
			((TextView)htKontrolka.get("txtOpakListOpis").kontrolka).setText(_szczegolyTowaru.OpZbiorcze);
    }

	/**
	 * Aktualizuje komponenty formularza pozycji towaru niezwiązane z edycją
	 */
	private synchronized boolean odswiezStaleWartosci()
	{
		// Fills the fields that edits do not change. Each field has its own try, so one failure
		// logs and shows a toast with that field's label while the other fields still fill. The
		// outer catch covers the header views.
		try
		{
			TextView tv;
							
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_nazwa));
			tv.setText(_szczegolyTowaru.Nazwa);
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_symbol));
			tv.setText(_szczegolyTowaru.Symbol);
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_grupa));
			tv.setText(_szczegolyTowaru.Producent);
			
			// nowa technika ustalenia czy pokazywac bonus/promocje/wyprzedaz czy nie... po kolei sprawdzamy i szukamy aktywnych
			int iBonus = _szczegolyTowaru.Bonus;
			int iPromocja = _szczegolyTowaru.Promocja;
			TextView txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaBonus));
			TextView txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaBonusSelected));
			TextView txtPromocja = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaPromocja));
			TextView txtPromocjaSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaPromocjaSelected));
			// A flag of exactly 1 shows the highlighted marker and hides the plain one.
			if (iPromocja == 1) 
			{
				txtPromocja.setVisibility(View.GONE);					
				txtPromocjaSelected.setVisibility(View.VISIBLE);			
			}
			else
			{
				txtPromocja.setVisibility(View.VISIBLE);					
				txtPromocjaSelected.setVisibility(View.GONE);
			}
			if (iBonus == 1) 
			{
				txtBonus.setVisibility(View.GONE);					
				txtBonusSelected.setVisibility(View.VISIBLE);			
			}
			else
			{
				txtBonus.setVisibility(View.VISIBLE);					
				txtBonusSelected.setVisibility(View.GONE);
			}
			
			// etykieta nowosci / wyprzedazy
			int iNowosc = _szczegolyTowaru.Nowosc;
			int iWyprzedaz = _szczegolyTowaru.Wyprzedaz;
			TextView txtNowoscRemove = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaNowoscWyprzedaz));
			TextView txtNowosc = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaNowoscSelected));
			TextView txtWyprzedaz = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaWyprzedazSelected));
			// A new product takes precedence over a sale: only when Nowosc is 0 is Wyprzedaz
			// checked.
			if(iNowosc > 0)
			{
				txtNowoscRemove.setVisibility(View.GONE);	
				txtNowosc.setVisibility(View.VISIBLE);
				txtWyprzedaz.setVisibility(View.GONE);
			}
			else
			{
				if(iWyprzedaz > 0)
				{
					txtNowoscRemove.setVisibility(View.GONE);	
					txtNowosc.setVisibility(View.GONE);
					txtWyprzedaz.setVisibility(View.VISIBLE);
				}
				else
				{
					txtNowoscRemove.setVisibility(View.VISIBLE);	
					txtNowosc.setVisibility(View.GONE);
					txtWyprzedaz.setVisibility(View.GONE);
				}
			}
			
			
			if (DataBase.Instance().getTowarZdjecie(_szczegolyTowaru.ID) == true)
			{
				txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecie));
				txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecieSelected));
				txtBonus.setVisibility(View.GONE);					
				txtBonusSelected.setVisibility(View.VISIBLE);			
			}
			else
			{

				txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecie));
				txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecieSelected));
				txtBonus.setVisibility(View.VISIBLE);					
				txtBonusSelected.setVisibility(View.GONE);
			}
			
			// stawka VAT
			String sWartosc = formatZP1012721akcja100341231(_szczegolyTowaru.WartoscStawkiVat * 100, true, 2);
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_vat));
			tv.setText(sWartosc + "%");
			
			// Matching uses the trimmed field name, so a field whose name matches no branch here
			// is left untouched.
			for (KontrolkaModyfikacjaPozycja tmpKontrolka : htKontrolka.values())
			{
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtSymbol"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Symbol); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtNazwa"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Nazwa); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtProducent"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Producent); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtKK"))
				{
					try 
					{ 
						// Picks a font size that fits a third of the screen. Starting at 26, each
						// size's measured width is scaled by density and given 18 px of slack.
						// With a width of 360, scale 2 and a text of 150 at size 20, 318 < 360
						// gives size 19. If no size fits, 26 stays.
						int width = _aParent.getWindowManager().getDefaultDisplay().getWidth()/3;

						float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density; 
						Paint p = new Paint();
						int iFontSize = 26;
						int iRozmiar = 26;
						while (iFontSize > 0)  {
						    p.setTextSize(iFontSize);
						    float textWidth = (int) ( (p.measureText(_szczegolyTowaru.KodKreskowy)) * scale + 0.5f); // convert to pixels for different screen densities
						    if (textWidth + 18 < width)
						    {
						    	iRozmiar = iFontSize - 1;
						    	break;
						    }
						    iFontSize--;
						}
						
						((TextView) tmpKontrolka.kontrolka).setTextSize(iRozmiar);
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.KodKreskowy);
					}
					
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyCeny"))
				{
					// Inflates a fresh three-row layout, puts the first three history entries into
					// it (price in red when it came from a promotion, plus the pack quantity),
					// blanks the missing rows and copies the label. Then it swaps the layout into
					// the row.
					try 
					{ 
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								if(pozycjaHR.getIDPromocji() > 0)
								{
									txtKolumna_0.setTextColor(getResources().getColor(R.color.czerwony));
									txtKolumna_0.setText(pozycjaHR.getCena());
								}
								else
								{
									txtKolumna_0.setTextColor(getResources().getColor(R.color.jasnoszary2));
									txtKolumna_0.setText(pozycjaHR.getCena());
								}
								txtKolumna_1.setText(pozycjaHR.getIloscOpZbiorcze());
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
						
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						// From here on, kontrolka holds the inflated layout rather than a
						// TextView, and each call builds and swaps in a new one.
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				// The same layout, filled with pack quantity and position profitability percent.
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyRentPoz"))
				{
					try 
					{ 
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								txtKolumna_0.setText(pozycjaHR.getIloscOpZbiorcze());
								txtKolumna_1.setText(pozycjaHR.getRentownoscPozProc());
								
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
					
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				// The same layout, filled with document profitability amount and percent.
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyRentDok"))
				{
					try 
					{
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								txtKolumna_0.setText(pozycjaHR.getRentownoscDokKwota());
								txtKolumna_1.setText(pozycjaHR.getRentownoscDokProc());
								
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
					
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					} catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtStawkaVat"))
				{
					try 
					{ 
						double dWartosc = _szczegolyTowaru.WartoscStawkiVat*100;						
						sWartosc = formatZP1012721akcja100341231(dWartosc, true, 2);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc + "%");
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtIloscDost"))
				{
					try 
					{ 
						// The number of decimals comes from the rounding setting.
						int zIlosc = DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						int ukrycieStanuLimit = 0;
						try
						{
							ukrycieStanuLimit = DL_PHKU.Get_By_Numer(PHKU.UKRYCIE_STANU_LIMIT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						}
						catch (Exception exc){}
						
						// Setting 0 shows only the available stock. Any other value shows
						// "available/after reservations", for example "50/45", or one number when
						// both are equal. With a hiding limit above 0, stock above the limit is
						// replaced by the fixed text, and the second form compares the reservation
						// figure: 45 > 40 hides it.
						int iCzyWartoscNaLisciePZC = DL_PHKU.Get_By_Numer(PHKU.STAN_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						if(iCzyWartoscNaLisciePZC == 0)
						{
							String sIlosc = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepna, false, zIlosc);
							if(ukrycieStanuLimit > 0)
							{							
								if(_szczegolyTowaru.IloscDostepna > ukrycieStanuLimit)
								{
									((TextView) tmpKontrolka.kontrolka).setText(Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU);
								}
								else
								{
									((TextView) tmpKontrolka.kontrolka).setText(sIlosc);
								}
							}
							else
							{
								((TextView) tmpKontrolka.kontrolka).setText(sIlosc);
							}
						}
						else
						{
							String sIlosc = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepna, false, zIlosc);
							String sIloscRezerwacje = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepnaMinusRezeracje, false, zIlosc);
							
							String sTmp = sIlosc + "/" + sIloscRezerwacje;
							if(_szczegolyTowaru.IloscDostepna == _szczegolyTowaru.IloscDostepnaMinusRezeracje)
							{
								sTmp = sIloscRezerwacje;
							}
							if(ukrycieStanuLimit > 0)
							{							
								if(_szczegolyTowaru.IloscDostepnaMinusRezeracje > ukrycieStanuLimit)
								{
									((TextView) tmpKontrolka.kontrolka).setText(Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU);
								}
								else
								{
									((TextView) tmpKontrolka.kontrolka).setText(sTmp);
								}
							}
							else
							{
								((TextView) tmpKontrolka.kontrolka).setText(sTmp);
							}
						}
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtOpakOpis"))
				{
					// A pack factor of 12 reads "Op. zbiorcze (12)", while 2.5 reads "(2.500)"
					// because trailing zeros are kept.
					try { sWartosc = formatZP1012721akcja100341231(_szczegolyTowaru.Przelicznik, false, 3); ((TextView) tmpKontrolka.kontrolka).setText("Op. zbiorcze (" + sWartosc + ")"); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtOpakListOpis"))
				{
					try 
					{
						int width = _aParent.getWindowManager().getDefaultDisplay().getWidth()/3;

						float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density; 
						Paint p = new Paint();
						int iFontSize = 26;
						int iRozmiar = 26;
						while (iFontSize > 0)  {
						    p.setTextSize(iFontSize);
						    float textWidth = (int) ( (p.measureText(_szczegolyTowaru.OpZbiorcze)) * scale + 0.5f); // convert to pixels for different screen densities
						    if (textWidth + 18 < width)
						    {
						    	iRozmiar = iFontSize - 1;
						    	break;
						    }
						    iFontSize--;
						}
						
						((TextView) tmpKontrolka.kontrolka).setTextSize(iRozmiar);
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.OpZbiorcze);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaMinimalna"))
				{
					try
					{
						// 0 shows "-". Otherwise the price is divided by the exchange rate, as in
						// the minimum-price check.
						if (_szczegolyTowaru.CenaMinimalna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaMinimalna/_kursWalutyDokumentu);

						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}

				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaMaksymalna"))
				{
					try
					{
						if (_szczegolyTowaru.CenaMaksymalna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaMaksymalna);
					
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}

				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaRentownosc"))
				{
					try
					{
						// The profitability price is shown only for contractors whose
						// BezRentownosci is 0.
						if (Wlasciwosci.Instance().getWybranyKontrahent().BezRentownosci == 0)
							sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaRentownosc/_kursWalutyDokumentu);
						else
							sWartosc = "-";
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtSredniaCena"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyTowaru.SredniaCena);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}				
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaBezRabatu"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaNettoBezRabatuOryginalna);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("zam_uwagiEdit"))
				{
					try
					{
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyPozycji.uwagi);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaOstateczna"))
				{
					try
					{
						if (_szczegolyPozycji.cenaNettoOstateczna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaNettoOstateczna);

						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaDodatkowejUslugi1"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaBruttoUsluga1);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
			}
		}
		catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); }
		
		return false;	
	}

    // Odswieza przeliczane wartosci pozycji (ilosci, rabaty, rentownosc, promocje, limity) w kontrolkach.
    public boolean odswiezPrzeliczaneWartosci(double rabat_procH, double ilosc_H, double iloscDetal_H, double rabat_procDW_H, final String zrodloEventuH){
        boolean ret = false;
        synchronized (this){
            //Usuwanie handlerow na czas odswiezania kontrolek.
            this.removeTextChangedListenery();
            //Odswiezenie danych zasadniczych operacji
            if(rabat_procH!=Double.MIN_VALUE){
                _szczegolyPozycji.rabatProc = rabat_procH;
            }
            if(ilosc_H!=Double.MIN_VALUE){
                _szczegolyPozycji.ilosc = ilosc_H;
                // Rounding setting 2 rounds the entered quantity through Tools.round.
                if(DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)==2) {
                    _szczegolyPozycji.ilosc = Tools.round(ilosc_H);
                }
                // When pieces cannot be edited, they follow the quantity through the weight
                // factor: 3 × 0.25 = 0.75.
                EditText t = ((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka);
                if (!t.isEnabled()) {
                    t.setText("" + Tools.round3(_szczegolyPozycji.ilosc * _szczegolyTowaru.PrzelicznikWaga));
                }
            }
            if(iloscDetal_H!=Double.MIN_VALUE){
                _szczegolyPozycji.iloscDetaliczna = iloscDetal_H;
            }
            if(rabat_procDW_H!=Double.MIN_VALUE){
                _szczegolyPozycji.rabatProcDW = rabat_procDW_H;
            }
            try{
                String zrodloEvent = "";
                if(zrodloEventuH!=null){
                    zrodloEvent = zrodloEventuH;
                }
                //Przeliczenie wartosci
                _szczegolyPozycji.przeliczWartosci(_typDokumentu, false,_rodzajAkcji,_kursWalutyDokumentu);
                if(zrodloEvent.trim().equals("txtIloscZam") && ( _szczegolyPozycji.ilosc>0 && _szczegolyPozycji.rabatProc==0 && _szczegolyPozycji.idPromocji<=0 ) ){
                    _szczegolyPozycji.przeliczWartosci(_typDokumentu, true,_rodzajAkcji,_kursWalutyDokumentu);
                }else if(_szczegolyPozycji.idPromocji>0){
                    _szczegolyPozycji.przeliczWartosci(_typDokumentu, false,_rodzajAkcji,_kursWalutyDokumentu);
                }
                String rentownoscPozKwota_s = "-";
                String rentownoscPozProc_s = "-";
                // Profitability amount and percent are shown only for positions with
                // bezRentownosci equal to 0, otherwise "-". Both are shown as "amount / percent%".
                if(_szczegolyPozycji.bezRentownosci==0) {
                    rentownoscPozKwota_s = Tools.formatDecimal2(_szczegolyPozycji.wartoscRentownosc);
                    rentownoscPozProc_s = Tools.formatDecimal1(_szczegolyPozycji.rentownoscPozProc);
                }
                rentownoscPozKwota_s += " / " + rentownoscPozProc_s+"%";
                ((TextView)htKontrolka.get("txtRentownoscPoz").kontrolka).setText(rentownoscPozKwota_s);
                ((TextView)htKontrolka.get("txtRentownoscPoz").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // The setting holds two thresholds as "low,high", for example "10,25". A document
                // profitability of 8 is red (#FF0000), 30 gets the second color, and anything from
                // 10 to 25 the third. A setting that does not parse leaves both thresholds at 0.
                String progRentownoscProc = DL_PHKU.Get_By_Numer(PHKU.PROG_KOLOR_PROC_RENTOWNOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).trim();
                String[] progRentownoscProcTab = progRentownoscProc.split(",");
                int[] progRentownoscProcTab_i = {0,0};
                try {progRentownoscProcTab_i[0] = Integer.parseInt(progRentownoscProcTab[0]);progRentownoscProcTab_i[1] = Integer.parseInt(progRentownoscProcTab[1]);} catch (Exception e){};
                String kolorRentownosci = _szczegolyPozycji.rentownoscDokProc<progRentownoscProcTab_i[0]?"#FF0000":(_szczegolyPozycji.rentownoscDokProc>progRentownoscProcTab_i[1]?"#7EA52B":"#e0e0e0");
                String rentownoscDokKwota_s = "-";
                String rentownoscDokProc_s = "-";
                if(_szczegolyPozycji.bezRentownosci==0) {
                    rentownoscDokKwota_s = Tools.formatDecimal2(_szczegolyPozycji.rentownoscDokKwota);
                    rentownoscDokProc_s = Tools.formatDecimal1(_szczegolyPozycji.rentownoscDokProc);
                }
                // Only the percent is colored, through an HTML font tag passed to Html.fromHtml.
                rentownoscDokProc_s = "<font color="+kolorRentownosci+">"+rentownoscDokProc_s+"%</font>";
                rentownoscDokKwota_s = rentownoscDokKwota_s + " / " +rentownoscDokProc_s;
                ((TextView)htKontrolka.get("txtRentownoscDok").kontrolka).setText(Html.fromHtml(rentownoscDokKwota_s));
                ((TextView)htKontrolka.get("txtRentownoscDok").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                ((TextView)htKontrolka.get("txtRabatDodatkowy").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.upustDodatkowy,false,2));
                //Wyliczenie ceny netto przy rabacie
                if(!zrodloEvent.trim().equals("txtCenaZRabatem")) {
                    // Recomputed from the original list price: 100 with a 15% discount gives
                    // "85.00". The field is skipped while the user types in it, so their text is
                    // not replaced mid-edit.
                    String cenaZRabatem_S = Tools.formatDecimal2(_szczegolyPozycji.cenaNettoBezRabatuOryginalna * (100 - _szczegolyPozycji.rabatProc)/100);
                    ((TextView)htKontrolka.get("txtCenaZRabatem").kontrolka).setText(cenaZRabatem_S);
                }
                if(!zrodloEvent.trim().equals("txtRabat")) {
                    ((TextView)htKontrolka.get("txtRabat").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.rabatProc,false,2));
                }
                if(!zrodloEvent.trim().equals("txtRentownoscPozProc")) {
                    String rentownoscPozProc_S = Tools.formatDecimal1(_szczegolyPozycji.rentownoscPozProc);
                    ((TextView)htKontrolka.get("txtRentownoscPozProc").kontrolka).setEnabled(_szczegolyPozycji.bezRentownosci==0);
                    ((TextView)htKontrolka.get("txtRentownoscPozProc").kontrolka).setText(rentownoscPozProc_S);
                }
                if(!zrodloEvent.trim().equals("txtCenaZRabatemDetal")) {
                    String cenaZRabatemDetal_S = Tools.formatDecimal2(_szczegolyPozycji.cenaDetalicznaNettoUpust);
                    ((TextView) htKontrolka.get("txtCenaZRabatemDetal").kontrolka).setText(cenaZRabatemDetal_S);
                }
                if(!zrodloEvent.trim().equals("txtRabatDetal")) {
                    ((TextView)htKontrolka.get("txtRabatDetal").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.rabatProcDW,false,2));
                }
                //Aktualizacja ilosci
                if(!zrodloEvent.trim().equals("txtIloscZam")) {
                    ((TextView)htKontrolka.get("txtIloscZam").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.ilosc, false, DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)));
                }
                // Pack count is the quantity divided by the pack factor: 24 / 12 = 2.
                if(!zrodloEvent.trim() .equals("txtIloscZamOpakowanie")) {
                    ((TextView)htKontrolka.get("txtIloscZamOpakowanie").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.ilosc/_szczegolyTowaru.Przelicznik, false, DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)));
                }
                if(!zrodloEvent.trim().equals("txtIloscDetal")) {
                    ((TextView)htKontrolka.get("txtIloscDetal").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.iloscDetaliczna, false, 3));
                }
                //Promocja
                int kolorPromocji = Color.RED;
                if (_szczegolyPozycji.cenaPromocja > 0) {
                    if (_szczegolyPozycji.idPromocji < 0) {
                        kolorPromocji = Color.BLUE;
                    }
                }

                if(_szczegolyPozycji.upustPromocja != 0) {
                    ((TextView)htKontrolka.get("txtUpustPromocja").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.upustPromocja, false, 2));
                    ((TextView)htKontrolka.get("txtUpustPromocja").kontrolka).setTextColor(kolorPromocji);
                }else{
                    ((TextView)htKontrolka.get("txtUpustPromocja").kontrolka).setText("-");
                }
                if(_szczegolyPozycji.cenaPromocja != 0) {
                    if(!zrodloEvent.trim().equals("txtCenaPromocja")) {
                        ((TextView)htKontrolka.get("txtCenaPromocja").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.cenaPromocja));
                        ((TextView)htKontrolka.get("txtCenaPromocja").kontrolka).setTextColor(kolorPromocji);
                    }
                }else{
                    if(!zrodloEvent.trim().equals("txtCenaPromocja")) {
                        ((TextView)htKontrolka.get("txtCenaPromocja").kontrolka).setText("-");
                    }
                }
                // The remaining limit shows only when a limit is set and a promotion value is
                // displayed. It is the smaller of the general and the client remainder: min(100 −
                // 30, 50 − 45) = 5.
                if(_szczegolyPozycji.limit>0 || _szczegolyPozycji.limitKlienta>0){
                    if(!((TextView)htKontrolka.get("txtUpustPromocja").kontrolka).getText().toString().equals("-") || !((TextView)htKontrolka.get("txtCenaPromocja").kontrolka).getText().toString().equals("-")) {
                        htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.VISIBLE);
                        ((TextView)htKontrolka.get("txtLimitPromocja").kontrolka).setText(formatZP1012721akcja100341231(Math.min(_szczegolyPozycji.limit - _szczegolyPozycji.wykorzystano, _szczegolyPozycji.limitKlienta - _szczegolyPozycji.wykorzystanoKlient), false, 2));
                    }else{
                        htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.INVISIBLE);
                    }
                }else{
                    htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.INVISIBLE);
                }

                // The promotion may have changed, so the discount and promo-price edit states are
                // recomputed.
                this.setEdycjaUpustow();
                this.setEdycjaCenyPromo();

                //Upust dodatkowy od wartosci zbiorczej zamowienia
                ((TextView)htKontrolka.get("txtUpustOpZbiorcze").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.upustOpZbiorczeDodatkowy,false,2));

                ((TextView)htKontrolka.get("txtCenaBrutto").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.cenaBrutto));
                ((TextView)htKontrolka.get("txtCenaBruttoBezRabatu").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.cenaBruttoBezRabatu));
                ((TextView)htKontrolka.get("txtWartoscRabatu").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscRabatu));
                ((TextView)htKontrolka.get("txtWartoscBezRabatu").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscNettoBezRabatu));
                this.wartoscZRabatem();

                //Opis listy opakowan zalezny od ustawienia domyslnej ilosci na zamowieniu
                htKontrolka.get("txtOpakListOpis").alt = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(),Integer.class)==2;
                this.opakListOpis();

                ((TextView)htKontrolka.get("txtWartoscBrutto").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscBrutto));
                //wartosc zwracana
                ret = true;
            }catch(Exception e){
                (new RawFile()).zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO,"odswiezPrzeliczaneWartosci",e);
            }
            //Nadanie handlerow zeby byla reakcja na modyfikacje
            this.addTextChangedListenery();
        }
        return ret;
    }//odswiezPrzeliczaneWartosci

	/**
	 * ustalenie możliwości edycji rabatu i ceny z rabatem
	 */
	private void setEdycjaUpustow()
	{
		// The editable branch applies when there is no promo price and the flag is 0, when there
		// is a promo price with a negative promotion id, when the promotion flags are odd, or when
		// there is no promotion (&& binds before ||). In that branch, offers may always edit.
		// Other actions need the price-change setting above 0 and SmartB2B off. Otherwise both
		// fields are locked.
		boolean ctrl_edit_ceny;

		if (_szczegolyPozycji.cenaPromocja == 0 && _szczegolyPozycji.cenaMinimalnaPromocjaFlaga == 0
				|| (_szczegolyPozycji.cenaPromocja > 0 && _szczegolyPozycji.idPromocji < 0) || _szczegolyPozycji.flagiPromocji % 2 > 0
				|| _szczegolyPozycji.idPromocji == 0 )
		{
			//poza ofertą edycja zależy od konfiguracji i jest zablokowana w trybie SmartB2B
			ctrl_edit_ceny =  _rodzajAkcji == RodzajAkcji.OFERTA.getCode()
					? true
					: (DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_ZMIANY_CENY_PO_UPUSCIE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(),
					Integer.class).intValue()>0)
					& !Wlasciwosci.Instance().czySmartB2B()
					;

			editStyle((EditText) htKontrolka.get("txtRabat").kontrolka, ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusable(ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusableInTouchMode(ctrl_edit_ceny);

			editStyle((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka, ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusable(ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusableInTouchMode(ctrl_edit_ceny);

			return;
		}
		else
		{
			editStyle((EditText) htKontrolka.get("txtRabat").kontrolka, false);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusable(false);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusableInTouchMode(false);

			editStyle((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka, false);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusable(false);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusableInTouchMode(false);
		}
	}

	private String formatZP1012721akcja100341231(double liczba, boolean trimRight, int maxLen)
	{
		// Formats with maxLen decimals in the default locale, then switches a comma to a dot.
		// Whole values drop the fraction (7.0 gives "7"), and trimRight removes trailing zeros:
		// 12.5 with 2 decimals gives "12.50", or "12.5" with trimming.
		String result, tmpL = String.format("%."+maxLen +"f", liczba);

		// The whole-number test is made on the value, not on the rounded text.
		if (Math.floor(liczba) == liczba)
		{
			tmpL = tmpL.replace(",", ".");
			if (tmpL.indexOf(".") >= 0)
				tmpL = tmpL.substring(0, tmpL.indexOf("."));
			return tmpL;
		}
		else if (trimRight)
		{
			while (tmpL.endsWith("0"))
				tmpL = tmpL.substring(0, tmpL.length() - 1);
		}
		result = tmpL.replace(",", ".");
		return result;
	}

	/**
	 * Listens to one editable field, named by its tag. On each change it turns the text into a
	 * model change and calls odswiezPrzeliczaneWartosci with the field as the source. For most
	 * fields empty text is ignored, and text that fails to parse is silently ignored.
	 */
	private class GenericTextWatcher implements TextWatcher
	{
		private String view;

		private GenericTextWatcher(String name)
		{
			view = name;
			// A field registers only once per table, so the first watcher for a name is the one
			// that gets removed later.
			if (!_textWatcherViews.keySet().contains(view))
			{
				_textWatcherViews.put(view, this);
			}
		}

		public void afterTextChanged(Editable s)
		{
			if (view.equals("txtCenaPromocja"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						// A manually entered promo price sets the flag to 1, which makes
						// setEdycjaCenyPromo keep the promo price editable.
						_szczegolyPozycji.cenaPromocja = Double.parseDouble(s.toString());
						_szczegolyPozycji.cenaMinimalnaPromocjaFlaga = 1;

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtCenaZRabatem"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double cena_z_upustem_pln = Double.parseDouble(s.toString());

						// The discount comes from the entered price: list 50 and entered 40 give
						// 20, minus an additional discount of 5 gives 15. When the discount field
						// is disabled, 0 is used.
						double rabat = Tools.round((1.0 - (cena_z_upustem_pln / _szczegolyPozycji.cenaNettoBezRabatu)) * 100.0) - _szczegolyPozycji.upustDodatkowy;

						rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

						odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRentownoscPozProc"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rentownosc = Double.parseDouble(s.toString());

						// Target profitability must be between 0 and 99.9. Otherwise the current
						// value is written back and selected.
						if (rentownosc >= 0.0 && rentownosc <= 99.9)
						{
							// Solves for the discount that reaches the target profitability. A
							// profitability price of 30 (rate 1) and a target of 25% need a price
							// of 30 × 100 / 75 = 40, and against a list price of 50 that is a
							// discount of 20.
							double rabat = Tools.round(100.0 - Tools.round(_szczegolyPozycji.cenaRentownosc * 100 / _kursWalutyDokumentu /	(100.0 - rentownosc))
									/ _szczegolyPozycji.cenaNettoBezRabatu * 100.0);

							rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

							odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
									((TextView) htKontrolka.get("txtRentownoscPozProc").kontrolka).getTag().toString());
						}
						else
						{
							String v = Tools.formatDecimal1(_szczegolyPozycji.rentownoscPozProc);
							((TextView) htKontrolka.get("txtRentownoscPozProc").kontrolka).setText(v);

							//zaznaczenie wszystkich znaków
							((EditText) htKontrolka.get("txtRentownoscPozProc").kontrolka).selectAll();
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRabat"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rabat = Double.parseDouble(s.toString());

						// A disabled discount field is passed on as 0.
						rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

						odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtRabat").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtCenaZRabatemDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double cena_z_upustem_pln = Double.parseDouble(s.toString());
						// Retail discount from the entered retail price: 15 against a retail net
						// of 20 gives 25.
						double rabat = Tools.round((1.0 - (cena_z_upustem_pln / _szczegolyPozycji.cenaDetalicznaNetto)) * 100);

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, rabat,
								((TextView) htKontrolka.get("txtCenaZRabatemDetal").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRabatDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rabat = Double.parseDouble(s.toString());

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, rabat,
								((TextView) htKontrolka.get("txtRabatDetal").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtIloscZam"))
			{
				// Clearing the quantity also clears the pack count and, when no watchers are
				// attached, the pieces. This happens without triggering other watchers, and no
				// recalculation runs.
				EditText szt = (EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka;
				if (s.toString().length() > 0)
				{
					try
					{
						double a = Double.parseDouble(s.toString());
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, a, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscZam").kontrolka).getTag().toString());
						if (!szt.isEnabled())
						{
							szt.setText((Tools.round3(a * _szczegolyTowaru.PrzelicznikWaga)) + "");
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					removeTextChangedListenery();
					((TextView) htKontrolka.get("txtIloscZamOpakowanie").kontrolka).setText("");
					szt.setText("");
					addTextChangedListenery();
				}
			}
			else if (view.equals("txtIloscZamOpakowanie"))
			{
				EditText szt = (EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka;
				if (s.toString().length() > 0)
				{
					try
					{
						// The pack count is first converted into units and rounded to the sale
						// unit.
						double b = Double.parseDouble(s.toString());

						//zwielokrotnienie ilości względem ilości opakowań
						b = najmniejszaIloscSprzedazyZbiorcze(b);
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, b, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscZamOpakowanie").kontrolka).getTag().toString());
						if (!szt.isEnabled())
						{
							szt.setText((Tools.round3(b * _szczegolyTowaru.PrzelicznikWaga)) + "");
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					removeTextChangedListenery();
					((TextView) htKontrolka.get("txtIloscZam").kontrolka).setText("");
					addTextChangedListenery();
				}
			}
			else if (view.equals("txtIloscDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double a = Double.parseDouble(s.toString());
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, a, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscDetal").kontrolka).getTag().toString());
					}
					catch (Exception ex)
					{
					}
				}
			}
			else if (view.equals("zam_uwagiEdit"))
			{
				// Stores the note text directly, without a recalculation.
				_szczegolyPozycji.uwagi = s.toString();
			}
			else if (view.equals("txtCenaDodatkowejUslugi1"))
			{
				// Accepts a comma as the separator. Empty or invalid text stores 0. The
				// recalculation passes the current values and no source field, so every computed
				// field is rewritten.
				double wartosc = 0.0;

				if (s.toString().length() > 0)
				{
					try
					{
						wartosc = Double.parseDouble(s.toString().replace(",", "."));
					}
					catch (Exception ex)
					{
					}
				}

				// wartosc dodatkowa
				_szczegolyPozycji.cenaBruttoUsluga1 = wartosc;
				odswiezPrzeliczaneWartosci(_szczegolyPozycji.rabatProc, _szczegolyPozycji.ilosc, _szczegolyPozycji.iloscDetaliczna,
						_szczegolyPozycji.rabatProcDW, null);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	private void setEdycjaCenyPromo()
	{
		// Editable only when a promotion is set (a negative id counts too) and the manual
		// promo-price flag equals 1.
		boolean cena_promo = _szczegolyPozycji.idPromocji != 0 && _szczegolyPozycji.cenaMinimalnaPromocjaFlaga == 1;
		editStyle((EditText) htKontrolka.get("txtCenaPromocja").kontrolka, cena_promo);
		((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).setFocusable(cena_promo);
		((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).setFocusableInTouchMode(cena_promo);
	}

	/**
	 * Converts a typed piece count into kilograms: 4 pieces × 0.35 kg = 1.4, written into the
	 * quantity field. That fires the quantity watcher, and a result of 0 is not written. Acts only
	 * while the pieces field is enabled and the text parses as an int, and stores the raw text as
	 * the piece count.
	 */
	private class SztukiKGWatcher implements TextWatcher
	{
		private String view;

		private SztukiKGWatcher(String name)
		{
			view = name;
			if (!_textWatcherViews.keySet().contains(view))
			{
				_textWatcherViews.put(view, this);
			}
		}

		public void afterTextChanged(Editable s)
		{
			if (s.toString().length() > 0 && ((EditText) htKontrolka.get(view).kontrolka).isEnabled())
			{
				try
				{
					int sztuk = Integer.parseInt(s.toString());
					double kg = Tools.round3(sztuk * _szczegolyTowaru.WagaBrutto);
					if (kg != 0)
					{
						((EditText) htKontrolka.get("txtIloscZam").kontrolka).setText(""+ kg);
					}

					_szczegolyPozycji.iloscSztuka = s.toString();
				}
				catch (Exception ex)
				{
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

    /** KLASY obsługujące zdarzenia kontrolek */
    /** Reakcja na kliknięcie w kontrolkę */
    private class MonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tells rows apart by comparing view ids, so each clickable row container must carry a
            // distinct id.
            if (v.getId() == htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.getId()){ //otwieram okno dialogowe z rabatem dodatkowym
                Bundle args = new Bundle();
                args.putInt("chwilowyUpustDodatkowyRodzaj", _szczegolyPozycji.rodzajUpustDodatkowy);
                args.putDouble("chwilowyUpustDodatkowy", _szczegolyPozycji.upustDodatkowy);

                double cenaNettoBezRabatu = _szczegolyPozycji.cenaNettoBezRabatu;
                // Effective price after the regular discount: 50 − 50 × 10 / 100 = 45.
                double cenaNettoEfektywna =  _szczegolyPozycji.cenaNettoBezRabatu - _szczegolyPozycji.cenaNettoBezRabatu * _szczegolyPozycji.rabatProc / 100.0;
                cenaNettoEfektywna = Tools.round(cenaNettoEfektywna);
                double cenaKomunikatu; //cena promocyjna, jeśli istnieje to ją wysyłam, jeśli nie to wysyłam efektywną cenę pozycji
                if (_szczegolyPozycji.cenaPromocja > 0) cenaKomunikatu = _szczegolyPozycji.cenaPromocja;
                else cenaKomunikatu = cenaNettoEfektywna;

                // The dialog gets the lower of the promo price and the effective price: promo 40
                // against 45 gives 40, and without a promotion it gets 45.
                args.putDouble("cenaNettoBezRabatu", cenaKomunikatu > cenaNettoEfektywna ? cenaNettoEfektywna : cenaKomunikatu);
                // The regular discount is passed only when the list price is below the promo
                // price, otherwise 0.
                args.putDouble("rabatProc", _szczegolyPozycji.cenaNettoBezRabatu < _szczegolyPozycji.cenaPromocja ? _szczegolyPozycji.rabatProc : 0);

                FragmentManager fm = getFragmentManager();
                DialogLayoutRabatDodatkowy cdd = DialogLayoutRabatDodatkowy.newInstance("Rabat dodatkowy", dialogMsgHandler, args, DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY);
                cdd.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY.toString());
            }
            else if (v.getId() == htKontrolka.get("txtCenaOstateczna").kontrolkaRodzic.getId()){ //otwieram okno dialogowe z ceną ostateczną
                Bundle args = new Bundle();
                // The dialog starts from the current effective net price.
                args.putDouble("chwilowaCenaOstateczna", _szczegolyPozycji.cenaNettoEfektywna);
                args.putDouble("cenaNettoBezRabatu", _szczegolyPozycji.cenaNettoBezRabatu);

                FragmentManager fm = getFragmentManager();
                DialogLayoutCenaOstateczna cdd = DialogLayoutCenaOstateczna.newInstance("Cena ostateczna", dialogMsgHandler, args, DialogMessage.POZYCJA_DYNAMICZNA_CENA_OSTATECZNA);
                cdd.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_CENA_OSTATECZNA.toString());
            }
            else if (v.getId() == htKontrolka.get("zam_uwagiEdit").kontrolkaRodzic.getId() || v.getId() == ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).getId()){ //otwieram okno dialogowe z uwagami
                String chwilowaUwaga = ((TextView)htKontrolka.get("zam_uwagiEdit").kontrolka).getText().toString();

                //wyswietlam
                FragmentManager fm = getFragmentManager();
                DialogLayoutUwaga cdd = DialogLayoutUwaga.newInstance(dialogMsgHandler, chwilowaUwaga, true, true, false, DialogMessage.POZYCJA_DYNAMICZNA_UWAGA);
                cdd.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_UWAGA.toString());
            }
            else if (v.getId() == htKontrolka.get("txtZmianaMagazynu").kontrolkaRodzic.getId()) { //otwieram dialog list
                // The dialog lists warehouses that have stock for the product. dialogMsgHandler
                // reads the chosen warehouse id from arg2.
                ArrayList esp = DataBase.Instance().getDostepneMagazynyZeStanem(_idTowaru);
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(_aParent, R.layout.alert_list_item, android.R.id.text1, esp);

                //wyswietlam
                FragmentManager fm = getFragmentManager();
                DialogLayoutList cdd = DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz),
                        dialogMsgHandler, "", arrayAdapter, DialogMessage.POZYCJA_DYNAMICZNA_MAGAZYN);
                cdd.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_MAGAZYN.toString());
            }
        }
    }
}
