package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fragment edycji i dodawania linii dokumentu.
 */
public class FPozycjaDynamiczna extends Fragment {

    /**
     * Size of the per-field view array built in onCreateView; one slot per position field control.
     */
    public static int LICZBA_POL_POZYCJI = 27;  //liczba kontrolek (pól) w LL pozycji

    private int _rodzajAkcji;   //oferta, zamówienie itp
    private int _idTowaru; //przekazane idTowaru
    private int _idPozycji; //przekazane idPozycji
    private int _idDokumentu; //przekazane idDokumentu
    private int _typDokumentu; //typ dokumentu
    private boolean _magazynDlaPozycji; //edycja magazynu przez handlowca
    private String _cmd; //polecenie
    private int _selectedMenu; //wybrana opcja
    private Towar _szczegolyTowaru;
    public Pozycja _szczegolyPozycji;
    private double _kursWalutyDokumentu; //kurs
    private Activity _aParent = null;

    private Handler dialogMsgHandler;
    private View _view;

    private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka; //przechowuje kontrolki i kilka innych zmiennych
    InputFilter filter; //filtr do edittextów
    MonClickListener mclick;
    private View.OnClickListener llznacznikListener;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.Debug("FPozycjaDynamiczna onCreateView start", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
        _view = inflater.inflate(R.layout.zamowienie_edytuj_pozycje, container, false);

        setHasOptionsMenu(false);

        //wypełnij pola widoku
        View[] widokPolaPozycji = new View[LICZBA_POL_POZYCJI]; //liczba pól
        for (int i = 0; i < LICZBA_POL_POZYCJI; i++) {
            widokPolaPozycji[i] = null;   //ustawiam na null żeby działał sprawdzenie !=null
        }
        ArrayList<DefinicjaPozycji> polaPozycji = DataBase.Instance().getPolaPozycji();//daje liste pozycji do dodania

        Debug.Debug("FPozycjaDynamiczna onCreateView getPolaPozycji", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
        for (DefinicjaPozycji pozycja : polaPozycji) {

            View widok = addView(pozycja, "");

            final boolean test = pozycja.NazwaPola.equals("txtIloscZam");

            if (widok != null) {
                LinearLayout tablePozycja_LL_wiersz;

                //Domyslnie dodaje nowy wiersz, istnieje mozliwosc edycji konkretnego wiersza
                tablePozycja_LL_wiersz = new LinearLayout(_aParent);

                try {
                    // A non-positive layout id keeps the widget in the fresh LinearLayout created
                    // above instead of a row from the inflated layout.
                    int idLL = mapCtrl2Lyt(pozycja.Kolejnosc);
                    if (idLL > 0)
                        tablePozycja_LL_wiersz = (LinearLayout) _view.findViewById(idLL);
                    tablePozycja_LL_wiersz.addView(widok);
                } catch (Exception e) {
                    tablePozycja_LL_wiersz.addView(widok);
                }

                // Assumes addView registered a control under NazwaPola for every field that
                // returned a view; a missing entry throws here.
                htKontrolka.get(pozycja.NazwaPola).setCTRLRodzic(tablePozycja_LL_wiersz);
            }
        } // pętla dla wszystkich defniniowanych pól
        Debug.Debug("FPozycjaDynamiczna onCreateView view done", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or missing extras end in the outer catch, so such a result is silently
        // ignored.
        try {
            Bundle bundleData = data.getExtras();
            switch (requestCode) {

                // Request code 110 is the only result handled; any other code falls through with
                // no effect.
                case 110:
                    boolean wybralemCene = bundleData.getBoolean("pobierzCene", false);
                    // The -1 default makes an absent price fail the positive check below.
                    double cenaKtoraWybralem = bundleData.getDouble("cenaPoUpuscie", -1);

                    int wybranoLisc = bundleData.getInt("idLisciaProducent", -1);

                    Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onActivityResult");

                    // A chosen price takes precedence; the leaf id is used only when no positive
                    // price came back.
                    if (wybralemCene && cenaKtoraWybralem > 0) {
                        setWskazanaCena(cenaKtoraWybralem, false);
                    } else if (wybranoLisc > 0) {
                        try {
                            // The leaf id travels to potwierdzono through _selectedMenu 200 and
                            // _cmd, so _cmd no longer holds "N" or "E" after this.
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

    public void hideKeyboard() {
        _aParent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = _aParent.getCurrentFocus();
        // Gives the call below a non-null view even when nothing has focus; such a view may carry
        // no window token.
        if (v == null)
            v = new View(_aParent);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn hideKeyboard()");
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void softInput(final EditText edit) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn softInput start " + edit.toString());
        // Selecting everything first means the first keystroke replaces the current value.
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


        // Listeners are attached again before the fields are filled, so the setText calls below
        // run with them attached.
        removeTextChangedListenery(); //zdejmujemy textchangeListenery żeby nam nie przeszkadzały podczas inicjalizacji
        addTextChangedListenery(); //zakłada textchangeListenery do edittextów

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje szczegolyDokumentu start");
        Dokument dokument = DataBase.Instance().szczegolyDokumentu(this._idDokumentu, true);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje szczegolyDokumentu stop");
        this._typDokumentu = dokument.typDokumentu.getCode();
        this._kursWalutyDokumentu = dokument.kursWaluty;

        // Both are cleared, and only "N" or "E" fills them again; any other command leaves them
        // null and the label line below throws.
        _szczegolyTowaru = null;
        _szczegolyPozycji = null;

        // "N" passes position id 0, meaning a new line for the product.
        if (_cmd.equals("N"))
            //wczytaj szczegóły towaru i ustaw dane na formatce
            setPozycja(this._idTowaru, 0);

        if (_cmd.equals("E"))
            //wczytaj szczegóły pozycji i ustaw dane na formatce
            setPozycja(this._idTowaru, this._idPozycji);

        ((TextView) htKontrolka.get("txtIloscZam").etykieta).setText("Ilość zam. /" + this._szczegolyTowaru.JM + "/");
        StringBuilder JM_PRZEL = new StringBuilder("SZT");
        // A positive weight factor switches the unit label from pieces (SZT) to kilograms (KG).
        if (_szczegolyTowaru.PrzelicznikWaga > 0)
            JM_PRZEL = new StringBuilder("KG");

        ((TextView) htKontrolka.get("txtIloscZamSztuki").etykieta).setText("Ilość /" + JM_PRZEL.toString() + "/");
        visible = View.INVISIBLE;
        // A missing or non-numeric setting hides the pieces field rather than failing the load.
        try {
            boolean PrzelicznikIlosci = ((Integer) DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_SZTUKI_KG.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)) > 0;
            visible = PrzelicznikIlosci ? View.VISIBLE : View.INVISIBLE;
        } catch (Exception e) {
            //jeżeli nie ma definicji
            visible = View.INVISIBLE;
        }

        htKontrolka.get("txtIloscZamSztuki").kontrolkaRodzic.setVisibility(visible);

        editStyle(((EditText) htKontrolka.get("txtIloscZamOpakowanie").kontrolka), true);
        // Whole-number products get the pieces field called with false; otherwise pieces are shown
        // and called with true.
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
        if (this._magazynDlaPozycji) {
            String defMagazynu = DataBase.Instance().getDefinicjaMagazynu(_szczegolyPozycji.idMagazynu);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setEnabled(true);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setText(defMagazynu);
            ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
            htKontrolka.get("txtZmianaMagazynu").kontrolkaRodzic.setOnClickListener(mclick);
            // More than one warehouse with stock marks the label red as a hint to choose.
            if (DataBase.Instance().getDostepneMagazynyZeStanem(this._idTowaru).size() > 1)
                ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.czerwony));
            else
                ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.jasnoszary2));

        } else {
            ((TextView) htKontrolka.get("txtZmianaMagazynu").kontrolka).setEnabled(false);

            ((TextView) htKontrolka.get("txtZmianaMagazynu").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.jasnoszary2));
        }


        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje wartosci start");
        // Setting values 0 or 1 give a default of 1, 2 gives the position's factor, anything else
        // gives 0. An existing line adds the default, e.g. 3 plus a factor of 6 gives 9; a new
        // line takes the default as is.
        if (domyslnaIlosc) {
            // A null setting throws on unboxing here; this lookup is not guarded like the ones
            // above.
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
        // Fixed values and visibility come before the recalculation, which starts from the loaded
        // discount and quantities.
        odswiezStaleWartosci();
        odswiezWidocznoscWartosci();
        this.odswiezPrzeliczaneWartosci(_szczegolyPozycji.rabatProc, _szczegolyPozycji.ilosc, _szczegolyPozycji.iloscDetaliczna, _szczegolyPozycji.rabatProcDW, null);
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje wartosci stop");

        //rabat dodatkowy
        if (_szczegolyPozycji.rodzajUpustDodatkowy > 0) {
            DataBase.Instance().getSlownikID(_szczegolyPozycji.rodzajUpustDodatkowy);
            // Shown with two decimal places.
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

            // A promotional discount hides the extra discount; otherwise it is editable only with
            // promotion flag bit 2 set or with no promotion.
            if (_szczegolyPozycji.upustPromocja > 0) {
                htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setVisibility(View.INVISIBLE);
            } else if ((_szczegolyPozycji.flagiPromocji & 2) > 0 || _szczegolyPozycji.idPromocji == 0) {
                htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.setOnClickListener(mclick);
                ((TextView) htKontrolka.get("txtRabatDodatkowy").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
                ((TextView) htKontrolka.get("txtRabatDodatkowy").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.rozowy));
            }
        }


        htKontrolka.get("txtCenaOstateczna").kontrolkaRodzic.setOnClickListener(mclick);
        ((TextView) htKontrolka.get("txtCenaOstateczna").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
        ((TextView) htKontrolka.get("txtCenaOstateczna").etykieta).setTextColor(ContextCompat.getColor(getContext(), R.color.rozowy));


        //uwagi do pozycji
        boolean uwagidopozycji = false;
        try{
            uwagidopozycji = (Integer) DL_PHKU.Get_By_Numer(PHKU.UWAGI_POZYCJA_DOKUMENTU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
        }catch (Exception e){

        }
        visible = uwagidopozycji?View.VISIBLE:View.INVISIBLE;
        htKontrolka.get("zam_uwagiEdit").kontrolkaRodzic.setVisibility(visible);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        //widoczność cen detalicznych na podstawie PH
        boolean PHWidoczneCenyDetaliczne = (Integer) DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
        // Retail fields need both the setting and an order action; & evaluates both sides.
        visible = PHWidoczneCenyDetaliczne & _rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode() ? View.VISIBLE : View.INVISIBLE;
        htKontrolka.get("txtIloscDetal").kontrolkaRodzic.setVisibility(visible);
        htKontrolka.get("txtRabatDetal").kontrolkaRodzic.setVisibility(visible);
        htKontrolka.get("txtCenaZRabatemDetal").kontrolkaRodzic.setVisibility(visible);

        EditText startFocus;
        // The setting decides whether typing starts in the package field or in the quantity field.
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
                // Returning false leaves the editor's default handling of the action in place
                // after confirming.
                return false;
            }
        });


        // The keyboard opens only when the quantity was left unchanged.
        if (!domyslnaIlosc)
            softInput(startFocus);

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn wczytajPozycje stop");
    }

    public void setWskazanaCena(double cenaKtoraWybralem, boolean wybralemCenePoUpuscie) {
        // A zero or negative price is ignored and nothing changes.
        if (cenaKtoraWybralem > 0) {
            //ustaw cenę
            boolean ustawWskazanaCene = true;
            if (wybralemCenePoUpuscie) {
                // & binds tighter than ||, so an offer always takes the price, while other actions
                // need the setting above zero and a non-SmartB2B mode.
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
     * Only records the choice; nothing is confirmed here.
     */
    public void setSelectedMenuOK() {
        _selectedMenu = R.id.apozycja_miOK;
    }

    public void onButtonClick(int idBTN) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onButtonClick start");

        if (idBTN == R.id.apozycja_miDel) {
            FragmentManager fm = getFragmentManager();
            // Deletion only asks for confirmation; the answer comes back through dialogMsgHandler
            // tagged POZYCJA_DYNAMICZNA_DEL.
            DialogLayoutSimple dialogMsg = DialogLayoutSimple.newInstance(
                    getResources().getString(R.string.dialogLayoutUwaga),
                    dialogMsgHandler,
                    getResources().getString(R.string.zamowieniePozycja_del),
                    true, true, false, DialogMessage.POZYCJA_DYNAMICZNA_DEL);

            dialogMsg.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_DEL.toString());
        } else if (idBTN == R.id.apozycja_miOK) {
            // The chosen menu is stored before potwierdzono so it can tell OK from OK-and-next.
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
        // A separate if rather than another else branch; the home id matches none of the ids
        // above, so it goes straight to anulowano.
        if (idBTN == android.R.id.home) {
            anulowano();
        }
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn onButtonClick stop");
    }
}
