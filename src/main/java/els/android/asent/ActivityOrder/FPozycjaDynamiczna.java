package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.HistoriaRentownosc;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Promocja;
import els.android.asent.Helper.Towar;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class FPozycjaDynamiczna extends Fragment
{
    public Pozycja _szczegolyPozycji;
    private Towar _szczegolyTowaru;
    private Activity _aParent = null;

    /**
     * Holds the instance most recently built by either newInstance; setParams works on this static
     * instance, not on the receiver.
     */
    static FPozycjaDynamiczna _pozycjaZamowieniaFragment;

    private Menu _menu;
    private int _selectedMenu;

    private boolean _ostatniaPozycjaNaLiscie;

    private View _view;
    public static int LICZBA_POL_POZYCJI = 27;

    private boolean _domyslneWartosci;

    private ArrayList<CharSequence> towarItems;

    /**
     * Every value goes into the argument Bundle, so it survives the fragment being recreated;
     * onCreate reads the fields back from there.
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
     * Only idDokumentu is set, so onCreate leaves _cmd null, turns ostatniaPozycjaNaLiscie true
     * and shows the options menu.
     */
    public static FPozycjaDynamiczna newInstance() {

        _pozycjaZamowieniaFragment = new FPozycjaDynamiczna();

        Bundle args = new Bundle();
        args.putInt("idDokumentu", 0);

        _pozycjaZamowieniaFragment.setArguments(args);

        return _pozycjaZamowieniaFragment;
    }

    /**
     * Clears the arguments, writes all eight keys again, then re-reads them into the fields and
     * reloads the position without recreating the fragment.
     */
    public void setParams(int idDokumentu, String cmd, int rodzajAkcji, int idTowaru, int idPromocji, int idPozycji, boolean ostatniaPozycjaNaLiscie, boolean domyslneWartosci) {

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

        onCreate();

        wczytajPozycje(domyslneWartosci);

    }

    @Override
    public void onAttach(Context context)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onAttach");
        super.onAttach(context);
        // The context passed in may not be an Activity; then the hosting activity is used.
        if (context instanceof Activity)
            this._aParent = (Activity) context;
        else
            this._aParent = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onCreate");
        super.onCreate(savedInstanceState);

        onCreate();
    }

    /**
     * Shared by the lifecycle onCreate and setParams. Any exception here, such as from null
     * arguments, is swallowed, and the fields keep their earlier values.
     */
    private void onCreate() {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycjaDynamiczna onCreate start");
        try
        {
            // The options menu is left off when the fragment is opened only to fill in default
            // values.
            setHasOptionsMenu(!getArguments().getBoolean("domyslneWartosci",false));

            _idDokumentu = getArguments().getInt("idDokumentu", 0);
            _cmd = getArguments().getString("cmd");
            _rodzajAkcji = getArguments().getInt("rodzajAkcji", 0);
            _idTowaru = getArguments().getInt("idTowaru", 0);
            _idPromocji = getArguments().getInt("idPromocji", 0);
            _idPozycji = getArguments().getInt("idPozycji", 0);
            // When the key is missing, the entry counts as the last one, so "OK and next" stays
            // hidden.
            _ostatniaPozycjaNaLiscie = getArguments().getBoolean("ostatniaPozycjaNaLiscie", true);

        }
        catch (Exception e)
        {
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycjaDynamiczna onCreate stop");
    }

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

        // A null _cmd (no-arg instance, or after a delete) throws here and is swallowed, so the
        // items keep the visibility set in the menu XML.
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

        // The document counts as approved only when the value is exactly 1. This must run after
        // the _cmd block, because it hides OK and OK-next even where that block showed them.
        boolean zatwierdzone = DataBase.Instance().szczegolyDokumentuZatwierdzony(_idDokumentu) != 1 ? false : true;

        if(zatwierdzone){
            miOK.setVisible(false);
            miOKNext.setVisible(false);
        }

        MenuItem miNotatki = _menu.findItem(R.id.apozycja_miNotatki);
        if (Wlasciwosci.Instance().czySmartB2B()) {
            miNotatki.setVisible(false);
        }

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onCreateOptionsMenu stop");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "APozDyn onOptionsItemSelected");

        onButtonClick(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    class KontrolkaModyfikacjaPozycja
    {
        private DefinicjaPozycji dfpoz; // definicja wiersza pozycji
        private Object etykieta;
        private Object kontrolka;
        private boolean alt = false;
        private LinearLayout kontrolkaRodzic;

        public KontrolkaModyfikacjaPozycja(DefinicjaPozycji aDfpoz, Object aEtykieta, Object aKontrolka)
        {
            dfpoz = aDfpoz;
            etykieta = aEtykieta;
            kontrolka = aKontrolka;
        }

        public void setCTRLRodzic(LinearLayout aKontrolkaRodzic)
        {
            kontrolkaRodzic = aKontrolkaRodzic;
        }
    }

    /**
     * Message code read only by msgHandler.
     */
    private final int STAN_OK = 115;

    private int _typDokumentu;
    private int _rodzajAkcji;
    private int _idDokumentu;
    private int _idTowaru;
    private int _idPromocji;
    private int _idPozycji;
    private boolean _magazynDlaPozycji = false;
    private String _cmd = "";
    private double _kursWalutyDokumentu;
    private ArrayList<HistoriaRentownosc> _historiaRentownosc;

    private View.OnClickListener llznacznikListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent czynnoscIntent = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
            czynnoscIntent.putExtra("idTowaru", _szczegolyTowaru.getID());
            czynnoscIntent.putExtra("pobierzCene", true);

            czynnoscIntent.putExtra("wyborGrupyProducenckiej", true);

            czynnoscIntent.putExtra("idMagazynu", _szczegolyPozycji.idMagazynu);

            // Request code 110 marks the item details screen in the result callback.
            startActivityForResult(czynnoscIntent, 110); //110 - szczegoly towaru
        }
    };

    MonClickListener mclick = new MonClickListener();

    // ogranicza wpisywanie do dwóch miejsc po przecinku
    InputFilter filter = new InputFilter()
    {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // A comma and a dot both count as the decimal separator.
            if (dest.toString().replace(",", ".").contains("."))
            {
                // Rejects input typed more than two places after the separator. For "12.34" the
                // separator is at index 2, so typing at index 5 (5 > 4) is dropped, while typing
                // at index 4 on "12.3" is kept. Input before the separator always passes.
                if (dstart > dest.toString().replace(",", ".").indexOf(".") + 2)
                    return "";
            }

            // Null keeps the typed text unchanged; "" above drops it.
            return null;
        }

    };

    /**
     * msg.what selects the dialog, msg.arg1 the pressed button. For the warehouse dialog, msg.arg2
     * carries the chosen warehouse id.
     */
    private Handler dialogMsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

            if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {

                }
            } else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    wyjdz();
                }
            } else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_DEL.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeDEL start ");
                    _cmd = null;
                    DataBase.Instance().usunPozycje(_szczegolyPozycji.id);
                    // The positions list is reloaded so it no longer shows the deleted row.
                    PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, 0, getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
                    // The broadcast goes out only when an existing position was opened.
                    if (_idPozycji > 0)
                    {
                        Intent czynnoscIntent = new Intent();
                        czynnoscIntent.setAction(getString(R.string.actionPozTowaryZamawiane));

                        LocalBroadcastManager.getInstance(_aParent).sendBroadcast(czynnoscIntent);
                    }
                    zakoncz(R.id.apozycja_miOK, false);
                    removeTextChangedListenery();
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeDEL stop ");
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    // Posting defers stanOK(false) until after this dialog callback returns.
                    msgHandler.sendEmptyMessage(STAN_OK);
                }
                else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Bundle b = msg.getData();
                    double value = b.getDouble(DialogResult.RABAT_DODATKOWY_WARTOSC.toString());
                    int powod = b.getInt(DialogResult.RABAT_DODATKOWY_POWOD.toString());

                    _szczegolyPozycji.upustDodatkowy = value;
                    _szczegolyPozycji.rodzajUpustDodatkowy = powod;
                    // Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not a
                    // negative number. The same value goes in all four slots.
                    odswiezPrzeliczaneWartosci(Double.MIN_VALUE,Double.MIN_VALUE,Double.MIN_VALUE, Double.MIN_VALUE, null);
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_CENA_OSTATECZNA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Bundle b = msg.getData();
                    double value = b.getDouble(DialogResult.CENA_OSTATECZNA_WARTOSC.toString());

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

                    _szczegolyPozycji.uwagi = value;
                    odswiezStaleWartosci();
                }else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                }
            }else if (msg.what == DialogMessage.POZYCJA_DYNAMICZNA_MAGAZYN.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Dokument dokument = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);

                    // A warehouse other than the document default may have its own price-cut
                    // promotion. When none is found (idPromocji <= 0), the current promotion
                    // fields stay as they were.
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

                            try {
                                // A failed recalculation is ignored, and the copied promotion
                                // fields stay.
                                _szczegolyPozycji.przeliczWartosci(_typDokumentu, false, _rodzajAkcji, dokument.kursWaluty);
                            } catch (Exception e)
                            {

                            }
                        }
                    } else
                    {
                        // Going back to the default warehouse clears all promotion data before
                        // recalculating.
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

                    // Set after the promotion handling, yet before the name lookup and the stock
                    // reload, which both read the new id.
                    _szczegolyPozycji.idMagazynu = msg.arg2;
                    String nazwaMagazynu =  DataBase.Instance().getDefinicjaMagazynu(_szczegolyPozycji.idMagazynu);

                    ((TextView)htKontrolka.get("txtZmianaMagazynu").kontrolka).setText(nazwaMagazynu);

                    setEdycjaCenyPromo();
                    odswiezPrzeliczaneWartosci(Double.MIN_VALUE,Double.MIN_VALUE,Double.MIN_VALUE, Double.MIN_VALUE, null);

                    // Only the two available-quantity fields are copied into the existing item.
                    // Its other fields stay as they were.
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
     * Keyed by control name; a missing key returns null, and callers that dereference it at once
     * will fail.
     */
    private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka = new Hashtable<String, KontrolkaModyfikacjaPozycja>();
    private Hashtable<String, TextWatcher> _textWatcherViews = new Hashtable<String, TextWatcher>();

    private View.OnClickListener llopakListOpisListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Flips the alternate display of the packaging description, then redraws it.
            htKontrolka.get("txtOpakListOpis").alt = !htKontrolka.get("txtOpakListOpis").alt;
            opakListOpis();
        }
    };

}
