/*
 * Drives the editing of one trade document stored in the local database, such as an order, a sale,
 * a van sale, an offer, a packaging pickup or a delivery. onCreate finds the document from the
 * intent, or inserts a new one and may copy lines into it from an earlier document or an offer. It
 * then builds a tab pager whose fragments depend on the action type, plus a position editor
 * overlay that edycjaRozpocznij and edycjaZakoncz show and hide. Tabs and fragments talk through
 * LocalBroadcastManager intents, and public header fields and flags are state that zapiszDokument
 * copies into the stored record. Closing goes through AZamkniecieDokumentu: onActivityResult adds
 * service lines, numbers the document and starts PrintThread, whose codes come back through
 * threadHandler until zamknijDok saves the document and either starts synchronisation or finishes.
 */
package els.android.asent.ActivityOrder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import els.android.asent.ABase.APrint;
import els.android.asent.Activity.AsyncTaskLadujTowary;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.ViewPagerAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHPozBonus;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DL_PHZadanie;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutListKafelki;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.KanalDok;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajDokumentu;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.WynikOkienka;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Enum.ZamkniecieDok;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Licznik;
import els.android.asent.Helper.Magazyn;
import els.android.asent.Helper.OplataTransportowa;
import els.android.asent.Helper.PHDopuszczalneFormyPlatnosci;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.PHTypyDokumentowKontrahenta;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Towar;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.Waluta;
import els.android.asent.Helper.WyznaczBonus;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AZamowienie extends APrint {
    /**
     * Value of the rodzaj argument of edycjaZakoncz that asks to jump to the goods tab; in that
     * case the notatki argument carries a producer id as text.
     */
    public static final int DYNAMICZNA_OK_CMD = 200;
    /**
     * Request code for the closing screen started by zakonczKomunikaty; onActivityResult uses it
     * to tell that screen's result apart from a barcode scan result.
     */
    public static final int MODAL_DIALOG_KOMUNIKATY_ZAMKNIECIE = 100;
    public static final int NWPB = 110;

    /**
     * Message code handled by threadHandler, which then calls zamknijDok(_idDok, true, ""), so it
     * is the last step after printing or exporting.
     */
    public static final int THREAD_MSG_ZAMKNIJ_EXPORT = 300;

    /**
     * Local id of the edited document. Values 0 and -1 after reading the intent mean that no
     * document exists yet, so one is created. It is written to the saved state and read back in
     * onCreate.
     */
    private int _idDok;
    /**
     * Intent extra "domowienie" (default -1), passed unchanged to dodajDokument when a new
     * document is inserted.
     */
    private int _domowienie;
    /**
     * GUID of the action the document belongs to. It is null when the activity is opened by idDok.
     * zamknijDok may set it when it attaches an incoming document to today's visit, and zakoncz
     * returns it to the caller.
     */
    public String _guidAkcji = null;
    /**
     * Title part shown next to the customer: the action's type symbol, or "ZAM. POŚREDNIE" when
     * the document is opened by idDok.
     */
    public String _tytul;
    /**
     * Key returned by dodajDokument. It is set only when a new document is inserted, and the copy
     * dialog handler reads it to know the target document.
     */
    private PrimaryKey _pkDok;
    /**
     * RodzajAkcji code of the document. It decides which fragments and tabs exist, whether bonuses
     * are computed, which print is made and how the document is numbered.
     */
    private int _rodzajAkcji;

    /**
     * E-mail address returned by the closing screen; zamknijDok stores it only in box or SmartB2B
     * mode, or for an offer, and only when it is not blank.
     */
    public String emailTo = "";

    /**
     * Chosen document type. zapiszDokument copies its ID into rodzajDok, and its Rodzaj picks the
     * counter used to number sales and packaging invoices during export.
     */
    public PHTypyDokumentowKontrahenta rodzajDokumentu;

    /**
     * Header values that zapiszDokument copies into the saved record when they are not null. When
     * positions are recalculated, or for an offer, zapiszDokument fills the null ones from the
     * stored document first.
     */
    public Date dataDostawy;
    public PHDopuszczalneFormyPlatnosci platnosc;
    public Magazyn magazyn;
    public String uwagi;
    public String notatki;
    /**
     * Discount as text. zapiszDokument parses it with Double.parseDouble, and a null or unparsable
     * value gives a 0.0 discount.
     */
    public String tvRabat;
    public Slownik opakowanie;
    public Slownik osobnaFaktura;
    public PochodzenieDok pochodzenieDok;
    /**
     * Marks a rejected document: when zapiszDokument closes the document it writes zamkniety 2
     * instead of 1.
     */
    public boolean _odrzucony = false;
    /**
     * Intent extra "przeliczPozycje". When true, onCreate recalculates positions and requests a
     * bonus recalculation, and zapiszDokument takes missing header values from the stored
     * document.
     */
    private boolean _przeliczPozycje = false;
    /**
     * One-shot request read by odswiezBonusy, which clears it before recalculating, so each set
     * causes at most one bonus run.
     */
    private boolean _wymaganePrzeliczenieBonusow = false;
    /**
     * Set true by onCreate for a valid document and exposed through getWymaganeOdswiezenieTowarow.
     */
    private boolean _wymaganeOdswiezenieTowarow = false;
    public TypDokumentu typDokumentu;
    public Slownik dystrybutor;
    public static String actionPozOpakowaniaSVANRefresh = "odswiez_opakowania_sprzedazVAN";
    /**
     * Intent extra "dokZamID". When it is positive for a new document, that order is copied into
     * the new document as a van sale and all positions are recalculated.
     */
    private int _zamIDSprzedazVan;
    /**
     * Intent extra "dokOfertaID". When it is positive for a new document, the offer is copied and
     * lines below their minimum price are repriced.
     */
    private int _zamIDOferta;
    public Slownik dokDlaGratisow;

    /**
     * Export-in-progress flag. It is cleared when printing ends, is cancelled or fails, and when
     * the closing screen reports an error.
     */
    public boolean nacisnietoExport = false;

    public ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Progress dialog shared by both goods-loading stages. Each stage creates a new one and the
     * handlers dismiss it and set it to null; a dismiss while it is null is swallowed by their
     * catch blocks.
     */
    ProgressDialog m_dialog;

    /**
     * Numbers taken from counters during export. They are kept so that the "Spróbuj później"
     * choice after a failed original print can give the first four back through the anuluj
     * methods.
     */
    private Licznik _nadanyLicznik = null;
    private Licznik _nadanyLicznikKorekt = null;
    private Licznik _nadanyLicznikKP = null;
    private Licznik _nadanyLicznikOpakowania = null;
    private Licznik _nadanyLicznikDodatkowy1 = null; // odbior opakowan
    private Licznik _nadanyLicznikRozliczenieOpak = null; // fv. rozl. opakowan

    /**
     * Print transformation code picked in onActivityResult and passed to PrintThread; when it is
     * 0, xml is not rebuilt for the current export.
     */
    int wydrukuj = 0;
    /**
     * Printable text. potwierdzWydruk looks for the marker "Oryginał" or "Kopia" in it to decide
     * between printing a copy and closing.
     */
    String xml = "";

    /**
     * Goods fragment. It stays null for van sale, packaging pickup and delivery, where the first
     * page is FOpakowanie, so every cast of it is guarded or sits inside a try.
     */
    Fragment _towarFragment = null;
    Fragment _pozycjaFragment = null;

    /**
     * Labels shown in the copy-source dialog. They are built from _rodzajeDokDoSkopiowania in the
     * same order, because the index the dialog returns in arg2 is used to pick from that list.
     */
    private ArrayList<CharSequence> _dokDoSkopiowaniaOpcje = new ArrayList<>();
    private ArrayList<Slownik> _rodzajeDokDoSkopiowania = new ArrayList<>();

    /**
     * Flag kept only for other classes, through the setter and getter below.
     */
    private boolean _zmienionoDateRealizacji = false;

    public void setZmienionoDateRealizacji(boolean zmianono) {
        this._zmienionoDateRealizacji = zmianono;
    }

    public boolean getZmienionoDateRealizacji() {
        return this._zmienionoDateRealizacji;
    }

    /**
     * For orders only, fetches the highlighted goods that should be added to this document and
     * starts an automatic edit for each one. przyznajPunkty is true, so the editor stays hidden
     * and confirms itself. onCreate posts this 100 ms after a new document is created without a
     * copy.
     */
    Runnable rWyroznioneDoDododania = new Runnable() {
        public void run() {
            if (_rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
                ArrayList<Integer> idTowaroy = DataBase.Instance().getWyroznioneTowaryDoDodania(_idDok);
                if (idTowaroy.size() > 0) {
                    for (int idTowar : idTowaroy) {
                        edycjaRozpocznij(_idDok, "N", _rodzajAkcji, idTowar, 0, 0, false, true);
                    }
                }
            }
        }
    };

    /**
     * For orders only, adds promotional goods and goods meeting a bonus criterion, the same way
     * rWyroznioneDoDododania adds highlighted goods. The two id lists are joined without removing
     * duplicates, so an id found in both is processed twice.
     */
    Runnable rPromocyjneDoDododania = new Runnable() {
        public void run() {
            if (_rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
                // towary promocyjne oraz towary z kryterium bonusowego
                ArrayList<Integer> idTowaroy = DataBase.Instance().getPromocyjneTowaryDoDodania(_idDok);
                ArrayList<Integer> idTowaroySet2 = DataBase.Instance().getKryteriumBonusDoDodania(_idDok);
                idTowaroy.addAll(idTowaroySet2);

                if (idTowaroy.size() > 0) {
                    for (int idTowar : idTowaroy) {
                        edycjaRozpocznij(_idDok, "N", _rodzajAkcji, idTowar, 0, 0, false, true);
                    }
                }
            }
        }
    };

    private BroadcastListener broadcastListener = null;
    private boolean broadcastListenerIsRegistered = false;

    private SynchronizacjaProgressThread progressThread;

    /**
     * Receives messages from SynchronizacjaProgressThread and from zamknijDok. On a sync error it
     * only shows a toast. On sync end, arg2 equal to 1 clears the keep-screen-on flag and finishes
     * the activity; any other arg2 shows success and broadcasts a refresh of the task's actions.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;

            if (arg1 == MessageParam.ARG1_SYNC_ERROR.getCode()) {
                Toast.makeText(AZamowienie.this, "Dokument NIE został wysłany!", Toast.LENGTH_SHORT).show();
                String komunikat = msg.getData().getString("komunikat");
            } else if (arg1 == MessageParam.ARG1_SYNC_END.getCode()) {
                if (msg.arg2 == 1) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    try {
                        RawFile plik = new RawFile();
                        plik.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_INFO, new String[] { "dok finish(): ibExport end sync" } );
                        // zakoncz sets the result and finishes the activity; an exception here is
                        // only logged with its cause.
                        zakoncz();
                    } catch (Exception e) {
                        String komunikat = e.getMessage();
                        String komunikatCause = e.getStackTrace().toString();
                        komunikatCause = String.valueOf(e.getCause());
                        Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, komunikatCause);
                    }
                } else {
                    Toast.makeText(AZamowienie.this, "Dokument został wysłany!", Toast.LENGTH_SHORT).show();

                    Intent i = new Intent();
                    i.setAction(ASzczegolyZadania.actionAkcjeRefresh);
                    // Sent with the global sendBroadcast, not LocalBroadcastManager, so only
                    // receivers registered for actionAkcjeRefresh with the system get it.
                    sendBroadcast(i);
                }
            }
        }
    };

    /**
     * Handles the results of two dialogs: the copy-source list opened in onCreate and the channel
     * tiles opened by ustalKanal. msg.what tells the dialog, arg1 the button and arg2 the chosen
     * row or tile.
     */
    protected Handler dialogMsgHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            if (msg.what == DialogMessage.ZAMOWIENIE_KOPIOWANIE_DOK.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // arg2 is the chosen row of _rodzajeDokDoSkopiowania. Row 0 is "BEZ
                    // KOPIOWANIA" with ID -1, which fails the check below, so choosing it copies
                    // nothing.
                    Slownik dokSlownik = _rodzajeDokDoSkopiowania.get(msg.arg2);
                    Slownik dok = dokSlownik;
                    int idDok = dok.ID;
                    // An entry's ID holds the RodzajAkcji of the source document and its Wartosc
                    // holds the source document id, as filled by getCreateDokDane.
                    if (idDok == RodzajAkcji.ZAMOWIENIE.getCode() || idDok == RodzajAkcji.SPRZEDAZ.getCode()) {
                        Long idDokHandel = _pkDok.pkLong;
                        String idDokHandelGuid = _pkDok.pkGuid;

                        // przepisanie danych do nowego dokumentu
                        DataBase.Instance().kopiujOstatniDok((int)dok.Wartosc, idDokHandel, idDokHandelGuid, _rodzajAkcji, idDok);
                        // Copied lines keep their stored prices; recalculating them fits them to
                        // this document before the position list and the bonus tab are told to
                        // refresh.
                        przeliczPozycje(_pkDok.pkLong.intValue());

                        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie FPozycja odświeżenie");
                        LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.action_pozycjaDynamiczna_koniec)));

                        Debug.Debug(Debug.DEBUG_TAG_BONUS, "AZamowienie FBonus odświeżenie");
                        Intent i = new Intent();
                        i.setAction(getString(R.string.actionPozBonusPrzyznany));
                        LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast( i );
                    }
                }
                int wybor = msg.arg1;

                if (wybor == DialogResult.BTN_NO.getCode()) {
                }
                // Runs for every answer of the copy dialog, so the channel question follows the
                // copy question.
                ustalKanal();
            } else if (msg.what == DialogMessage.ZAMOWIENIE_KANAL_DOK.getCode()
                    && msg.arg1 == DialogResult.BTN_YES.getCode()) {
                // arg2 is the ID of the chosen tile, which ustalKanal set to a KanalDok code, so
                // it maps straight to the saved channel.
                if (msg.arg2 == KanalDok.WIZYTA.getCode()) {
                    DataBase.Instance().setDokumentKanal(_idDok, KanalDok.WIZYTA);
                } else if (msg.arg2 == KanalDok.TELEFON.getCode()) {
                    DataBase.Instance().setDokumentKanal(_idDok, KanalDok.TELEFON);
                }
            }
        }
    };

    /**
     * Asks for the document's sales channel, visit or phone, but only outside SmartB2B, only for
     * orders, and only when the salesman's KANAL_ZO setting is 1. The answer comes to
     * dialogMsgHandler2 as ZAMOWIENIE_KANAL_DOK.
     */
    public void ustalKanal() {
        boolean kiedyWyswietl = false;
        if (!Wlasciwosci.Instance().czySmartB2B()) {
            if (_rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
                if (DL_PHKU.Get_By_Numer(PHKU.KANAL_ZO.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 1)
                    kiedyWyswietl = true;
            }
        }

        if (kiedyWyswietl) {
            // One RaportLayout row carries both tiles; each tile's ID is the KanalDok code that
            // dialogMsgHandler2 receives in arg2.
            RaportLayout[] polakow = new RaportLayout[1];
            RaportLayout polak = new RaportLayout();
            polak.ID1 = KanalDok.WIZYTA.getCode();
            polak.Symbol1 = "Wizyta";
            polak.ID2 = KanalDok.TELEFON.getCode();
            polak.Symbol2 = "Telefon";
            polakow[0] = polak;

            FragmentManager fm = getSupportFragmentManager();
            DialogLayoutListKafelki dialogListaKafelek = DialogLayoutListKafelki.newInstance(getString(R.string.zamowienieDokument_miKanalOpis) + " - wybierz źródło", dialogMsgHandler2, "", polakow, DialogMessage.ZAMOWIENIE_KANAL_DOK);
            dialogListaKafelek.setCancelable(false); // bez mozliwosci wyjscia bez wyboru
            dialogListaKafelek.show(fm, DialogMessage.ZAMOWIENIE_KANAL_DOK.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.Debug("AZamowienie onCreate savedInstanceState: " + (savedInstanceState == null) + " id: " + this.toString(), new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 1");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zamowienie);

        // Portrait only, so the tab and editor layouts are not rebuilt by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Forces the Polish locale on the JVM default and on the base context resources, so
        // formatting and resources do not follow the device language.
        final Locale polish = new Locale("pl");
        Locale.setDefault(polish);
        Configuration config = getResources().getConfiguration();
        config.locale = polish;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        // There are two ways in: an action GUID without idDok, which reads the document, type and
        // date from the action, or an explicit idDok, which always opens an order.
        _guidAkcji = intent.getStringExtra("guidAkcji");
        String idDok = intent.getStringExtra("idDok");

        _domowienie = intent.getIntExtra("domowienie",-1);
        _zamIDSprzedazVan = intent.getIntExtra("dokZamID",-1);
        _przeliczPozycje = intent.getBooleanExtra("przeliczPozycje", false);
        _zamIDOferta = intent.getIntExtra("dokOfertaID",-1);

        Date dataRealizacji = new Date();
        // If getAkcja returns null or fails, the exception is caught and _idDok and _rodzajAkcji
        // keep their default 0, so a new document is created below.
        if (idDok == null && _guidAkcji != null) {
            Akcja a = DataBase.Instance().getAkcja(_guidAkcji);
            try {
                dataRealizacji = a.dataZadania;
                _idDok = (int) a.idObiektu;
                _rodzajAkcji = (int) a.rodzaj;

                _tytul = "" + a.rodzajSymbol;
            } catch (Exception e) {
                String komunikat = "" + e.getMessage();
            }
        } else {
            // Integer.parseInt throws NumberFormatException when the idDok extra is missing or not
            // a number.
            _idDok = Integer.parseInt(idDok);
            _rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
            _tytul = "ZAM. POŚREDNIE";
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 2");
        // Marks that a document was inserted in this call; only then are promotional goods added
        // below.
        boolean mododawanieDokumentu = false;
        // Zero or -1 means that no document exists yet. It is built from the selected customer and
        // inserted, and a key whose pkLong is above 0 counts as success.
        if (_idDok == 0 || _idDok == -1) {
            // brak numeru dokumentu, zakladamy nowy dokument
            Dokument dok = utworzNowyDokument(dataRealizacji);

            String komunikat[] = { "dodawnie DOKUMENTU", " dok.idOdbiorcy: " + dok.idOdbiorcy, " dok.rodzajOperacji: " + dok.rodzajOperacji, " dok.typDokumentu: " + dok.typDokumentu };
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat);

            _pkDok = DataBase.Instance().dodajDokument(dok, this._domowienie);

            Long idDokHandel = _pkDok.pkLong;
            String idDokHandelGuid = _pkDok.pkGuid;
            // From here the new id becomes _idDok and is linked to the action, and one of three
            // paths is chosen: a van sale copied from an order, an order copied from an offer, or
            // an optional copy chosen by the user.
            if (idDokHandel > 0) {
                mododawanieDokumentu = true;
                String komunikat2[] = { "dodawnie DOKUMENTU", " dok.id = " + idDokHandel, " dok.idZam: " + _zamIDSprzedazVan, " dok.idOdbiorcy: " + dok.idOdbiorcy, " dok.rodzajOperacji: " + dok.rodzajOperacji, " dok.terminPlatnosci: " + dok.terminPlatnosci };
                plik = new RawFile();
                plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat2);
                _idDok = idDokHandel.intValue();
                DataBase.Instance().edytujAkcje(_guidAkcji, idDokHandel, null, null, null);

                // w przypadku sprzedaży VAN kopiowanie z zamówienia
                if (_zamIDSprzedazVan > 0) {
                    // The last argument 0 is the source action type passed to kopiujOstatniDok;
                    // the copied lines are then all recalculated for the new document.
                    DataBase.Instance().kopiujOstatniDok(_zamIDSprzedazVan, idDokHandel, idDokHandelGuid, RodzajAkcji.SPRZEDAZVAN.getCode(), 0);
                    przeliczPozycje(idDokHandel.intValue());
                } else if (_zamIDOferta > 0) {
                    DataBase.Instance().kopiujZOferty(_zamIDOferta, idDokHandel, idDokHandelGuid, RodzajAkcji.ZAMOWIENIE.getCode());

                    // sprawdzenie cen minimalnych po skopiowaniu oferty
                    ArrayList<Slownik> sList = DataBase.Instance().sprawdzenieCenMinimalnych(idDokHandel.intValue());
                    if (sList.size() > 0) {
                        String lId = "";
                        String lNazw = "";
                        for (Slownik s : sList) {
                            lNazw += s.getNazwa() + ";";
                            lId += s.getID() + ",";
                        }

                        String komunikat_dialog = "";
                        if (lNazw.length() > 0)
                            komunikat_dialog += "Towary z przekroczoną ceną minimalną:" + "\n" + lNazw;

                        FragmentManager fm2 = getSupportFragmentManager();
                        // A plain notice dialog with DialogMessage.NONE, handled by
                        // dialogMsgHandler rather than dialogMsgHandler2, so it starts no further
                        // step.
                        DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, komunikat_dialog, true, false, false, DialogMessage.NONE);
                        d.show(fm2, DialogMessage.NONE.toString());

                        if (lId.endsWith(",")) {
                            lId = lId.substring(0, lId.length() - 1);
                        }

                        // Only the listed positions lose their discounts and are repriced from the
                        // customer's conditions.
                        przeliczPozycjeOferta(idDokHandel.intValue(), lId);
                    }
                } else {
                    // Searching recent documents to copy is enabled only when the salesman's
                    // KOPIOWANIE_ZAMOWIEN setting is 1, and never for an offer.
                    boolean kopiujObecnyDok = false;
                    int wardtosc = DL_PHKU.Get_By_Numer(PHKU.KOPIOWANIE_ZAMOWIEN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
                    if (wardtosc == 1)
                        kopiujObecnyDok = true;
                    if (_rodzajAkcji == RodzajAkcji.OFERTA.getCode())
                        kopiujObecnyDok = false;

                    // When kopiujObecnyDok is false, the list holds only the "BEZ KOPIOWANIA"
                    // entry, so the channel question follows without a copy dialog.
                    _rodzajeDokDoSkopiowania = getCreateDokDane(_pkDok.pkLong, kopiujObecnyDok);

                    _dokDoSkopiowaniaOpcje = new ArrayList<CharSequence>();
                    for (Slownik _dokDoSkopiowaniaOpcja : _rodzajeDokDoSkopiowania) {
                        _dokDoSkopiowaniaOpcje.add(_dokDoSkopiowaniaOpcja.getSymbol());
                    }

                    if (_dokDoSkopiowaniaOpcje.size() > 1) { // zawsze jest minimum 1 - bez kopiowania. jak jest więcej to dialog
                        CharSequence[] seq = _dokDoSkopiowaniaOpcje.toArray(new CharSequence[0]);
                        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.alert_list_item, android.R.id.text1, seq);
                        FragmentManager fm2 = getSupportFragmentManager();
                        DialogLayoutList dialogListaPozostale = DialogLayoutList.newInstance("Kopiowanie dokumentu - wybierz źródło", dialogMsgHandler2, "", adapter, DialogMessage.ZAMOWIENIE_KOPIOWANIE_DOK);
                        dialogListaPozostale.show(fm2, DialogMessage.ZAMOWIENIE_KOPIOWANIE_DOK.toString());
                    } else { // jeżeli nie ma z czego kopiowac -> pytamy o kanał
                        ustalKanal();
                    }

                    // Highlighted goods are scheduled only on this path, not after copying from an
                    // order or an offer; the delay lets the position editor be created by
                    // setupViewPager first.
                    handlerTimer.postDelayed(rWyroznioneDoDododania, 100);
                }
            } else {
                // Insert failed: the problem is logged and DialogProblemDok is shown, whose OK
                // button finishes the activity. _idDok stays 0 or below, so the tab setup below is
                // skipped.
                String komunikat2[] = { "dodawnie DOKUMENTU problem", " dok.id = " + idDokHandel, " dok.idZam: " + _zamIDSprzedazVan, " dok.idOdbiorcy: " + dok.idOdbiorcy, " dok.rodzajOperacji: " + dok.rodzajOperacji, " dok.terminPlatnosci: " + dok.terminPlatnosci };
                plik = new RawFile();
                plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat2);

                FragmentManager fm = getSupportFragmentManager();
                DialogFragment newFragment = new DialogProblemDok();
                FragmentTransaction ft = fm.beginTransaction();
                newFragment.show(ft, "dialog");
            }
        }
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 3");

        if (_idDok > 0) {
            // Preloads the position presentation for the document, using the screen density to
            // size it.
            PozycjaPrezentacja.Instance().loadPozycje(_idDok, 0, this.getApplicationContext().getResources().getDisplayMetrics().density);

            setWymaganeOdswiezenieTowarow(true);
            Debug.Debug(Debug.DEBUG_TAG_ZADANIE_ENTER, "AZamowienie: listItemClick 2");
            Dokument _d = DataBase.Instance().szczegolyDokumentu(_idDok, true);
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 4");

            // Promotions are first limited to those valid on the realization date, then to the set
            // assigned to the selected customer.
            DataBase.Instance().ograniczPromocjeWgDaty(_d.dataRealizacji);
            Wlasciwosci w = Wlasciwosci.getWlasciwosci();
            RawFile plik = new RawFile();
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie kontrah wl: " + w.toString() } );
            Kontrahent kontr = Wlasciwosci.Instance().getWybranyKontrahent();
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie kontrah: " + kontr.toString() } );
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie kontrah.Promocje: " + kontr.Promocje } );
            DataBase.Instance().ustalObowiazujacePromocje(kontr.Promocje);

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 4.1");

            // Runs only for a document inserted in this call, including copied ones.
            if( mododawanieDokumentu == true )
                handlerTimer.postDelayed(rPromocyjneDoDododania, 100);

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 5");
            viewPager = (ViewPager) findViewById(R.id.zamowienie_viewpager);
            // A limit of 3 keeps up to three pages on each side alive, so with at most four pages
            // every fragment stays created while tabs change.
            viewPager.setOffscreenPageLimit(3);
            setupViewPager(viewPager);
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 5.5");
            tabLayout = (TabLayout) findViewById(R.id.zamowienie_tabs);
            tabLayout.setupWithViewPager(viewPager);

            // The first child of TabLayout is the strip that holds the tab views. All of them are
            // made non-clickable here, and then only the tabs that exist for this action type are
            // enabled again.
            LinearLayout layoutTabs = ((LinearLayout) tabLayout.getChildAt(0));
            for (int i = 0; i < layoutTabs.getChildCount(); i++) { // zapobiegniecie wyskakiwania podczas dodawania pozycji
                View child = layoutTabs.getChildAt(i);
                child.setClickable(false);
            }

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 6");
            // Tab tags hold the drawable id of their icon; the listeners and onKeyDown compare
            // tags, not positions, because the page at each position differs by action type.
            TabLayout.Tab tabTowar = tabLayout.getTabAt(0);
            layoutTabs.getChildAt(0).setClickable(true);
            // Van sale and delivery start with the packaging page. A packaging pickup hides the
            // whole app bar, so its tabs are not shown.
            if (_rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
                tabTowar.setIcon(R.drawable.ic_tab_zam_opakowania);
                tabTowar.setTag(R.drawable.ic_tab_zam_opakowania);
            } else if (_rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.zamowienie_appbarlayout);
                appBarLayout.setVisibility(View.GONE);
            } else {
                tabTowar.setIcon(R.drawable.ic_tab_zam_towar);
                tabTowar.setTag(R.drawable.ic_tab_zam_towar);
            }

            // The positions tab is set up for every type but a packaging pickup. A delivery gets
            // only tabs 0 and 1, which matches the limit of 2 set in setupViewPager.
            if (_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
                TabLayout.Tab tabPozycja = tabLayout.getTabAt(1);
                layoutTabs.getChildAt(1).setClickable(true);
                tabPozycja.setIcon(R.drawable.ic_tab_zam_pozycja);
                tabPozycja.setTag(R.drawable.ic_tab_zam_pozycja);
            }

            if (_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() && _rodzajAkcji != RodzajAkcji.DOSTAWA.getCode() ) {
                TabLayout.Tab tabBonus = tabLayout.getTabAt(2);
                layoutTabs.getChildAt(2).setClickable(true);

                // Sales and offers have no bonus fragment, so page 2 is the document page and
                // there is no tab 3.
                if (_rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || _rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
                    tabBonus.setIcon( R.drawable.ic_tab_zam_dokument );
                    tabBonus.setTag( R.drawable.ic_tab_zam_dokument );
                } else {
                    tabBonus.setIcon(R.drawable.ic_tab_zam_bonus);
                    tabBonus.setTag(R.drawable.ic_tab_zam_bonus);

                    // Here page 2 is FBonus, so the document page is at position 3.
                    TabLayout.Tab tabDok = tabLayout.getTabAt(3);
                    layoutTabs.getChildAt(3).setClickable(true);
                    tabDok.setIcon(R.drawable.ic_tab_zam_dokument);
                    tabDok.setTag(R.drawable.ic_tab_zam_dokument);
                }
            }

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 7");
            // Keeps the tabs in step with the pager; the tab listener below does the other
            // direction.
            viewPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // On each tab selection it hides the keyboard and, except for offers, removes the
            // transport fee line. A fee added while closing is therefore dropped as soon as the
            // user returns to editing.
            tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Debug.Debug("AZamowienie tab selected " + tab.getPosition() + " viewPager current item " + viewPager.getCurrentItem(), new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_VIEWPAGER});
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                    if (_rodzajAkcji != RodzajAkcji.OFERTA.getCode())
                        DataBase.Instance().usunUslugeTransportowa(_idDok);

                    if (viewPager.getCurrentItem() != tab.getPosition()) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    if (tab.getTag() != null) {
                        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, " tab index: " + viewPager.getCurrentItem());

                        // The goods list is shown only on the goods tab. The hide branch sits in a
                        // try because _towarFragment is null for packaging-first types.
                        if (tab.getTag().equals(R.drawable.ic_tab_zam_towar)) {
                            ((FTowar)_towarFragment).visiList(View.VISIBLE);
                            _towarFragment.setUserVisibleHint(true);
                        }
                        else {
                            try {
                                ((FTowar) _towarFragment).visiList(View.GONE);
                                _towarFragment.setUserVisibleHint(false);
                            } catch (Exception e) {
                            }
                        }

                        // Returning to goods refreshes the ordered quantities, the keyboard state
                        // and the realization date in FTowar.
                        if (tab.getTag().equals(R.drawable.ic_tab_zam_towar)) {
                            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie FTowar odświeżenie");
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozTowaryZamawiane)));

                            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie FTowar klawiatura");
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozTowaryKlawiatura)));
                            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie FTowar towary -> data realizacji");
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozTowaryZmianaDatyRealizacji)));
                        }

                        if (tab.getTag().equals(R.drawable.ic_tab_zam_pozycja)) {
                            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie FPozycja klawiatura");
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozKlawiatura)));
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozRefresh)));
                        }

                        // The document tab gets both a bonus refresh and a document refresh, since
                        // its totals depend on the granted bonuses.
                        if (tab.getTag().equals(R.drawable.ic_tab_zam_dokument)) {
                            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FDokument bonus i dok. odświeżenie - zakładka");
                            Intent i = new Intent();
                            i.setAction(getString(R.string.actionPozBonusPrzyznany));
                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast( i );

                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionDokRefresh)));
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 9");
            viewPager.setCurrentItem(0);

            // Restores the id and type after the activity is recreated. On a first start
            // savedInstanceState is null, and the NullPointerException is swallowed, so the values
            // from the intent stay.
            try {
                _idDok = savedInstanceState.getInt("_idDok");
                _rodzajAkcji = savedInstanceState.getInt("_rodzajAkcji");
            } catch( Exception e ) {
            }
            // Clears any error text stored on the document by an earlier closing attempt.
            DataBase.Instance().edytujDokumentBlad(_idDok, "");

            // Only the flag is set here; the bonus recalculation itself runs in onResume through
            // odswiezBonusy.
            if (_przeliczPozycje == true) {
                setWymaganePrzeliczenieBonusow(true);
                przeliczPozycje(_idDok);
            }

            if (_rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode())
                viewPager.setCurrentItem(1);
        }

        // Created here and registered in onResume, so it exists even when no document could be
        // created.
        broadcastListener = new BroadcastListener();
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie onCreate() 10");
    }

    @Override
    public void onResume() {
        Debug.Debug("AZamowienie onResume start", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
        Debug.Debug("AZamowienie onResume start id: " + this.toString(), new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
        // The title is rebuilt on every resume, so changes to the holiday flag or to the customer
        // display setting show up after returning from other screens.
        abTytul();
        super.onResume();

        // The flag prevents a second registration; onPause unregisters and clears it, so the
        // receiver is active only while the activity is resumed.
        if (broadcastListenerIsRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getString(R.string.actionPozBonusPrzyznany));
            intentFilter.addAction(getString(R.string.actionPozTowarUlubionePage));
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastListener, intentFilter);
            broadcastListenerIsRegistered = true;
        }

        // Offers have no bonuses; for other types this recalculates only if a recalculation was
        // requested, otherwise it just updates the bonus tab icon.
        if (_rodzajAkcji != RodzajAkcji.OFERTA.getCode())
            odswiezBonusy(false);
        Debug.Debug("AZamowienie onResume start", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
        // Without a document only DialogProblemDok is on screen, and no goods are loaded.
        if (_idDok > 0)
            checkTowary();
        Debug.Debug("AZamowienie onResume stop", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
    }

    private void abTytul() {
        abTytul("");
    }

    /**
     * A blank title is built from the selected customer according to the KONTRAHENT_PREZENTACJA
     * setting: 1 gives the name, 2 gives "[symbol] name", and any other value or a read error
     * gives the symbol. With symbol K01, name Shop, setting 2 and an order, this gives "[K01]
     * Shop:  " followed by _tytul.
     */
    private void abTytul(CharSequence tytul) {
        if ( tytul.toString().trim().equals("")) {
            int jakWyswietlac = 0;
            try {
                jakWyswietlac = DL_PHKU.Get_By_Numer(PHKU.KONTRAHENT_PREZENTACJA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
            } catch (Exception e) {
            }

            Kontrahent k = Wlasciwosci.Instance().getWybranyKontrahent();
            CharSequence nazwa = k.Symbol;
            if (jakWyswietlac == 1)
                nazwa = k.Nazwa;
            else if (jakWyswietlac == 2) // kod + nazwa
                nazwa = "[" + k.Symbol + "] " + k.Nazwa;

            // For offers the document title comes first; for every other type the customer comes
            // first.
            if (_rodzajAkcji == RodzajAkcji.OFERTA.getCode())
                tytul = _tytul + " :  " + nazwa;
            else
                tytul = nazwa + ":  " + _tytul;
        }

        ActionBar abar = getSupportActionBar();
        // A positive holiday flag prefixes "URLOP " and switches the action bar to the holiday
        // colour; otherwise the normal colour is set again, so the colour follows the flag on
        // every call.
        if (DataBase.Instance().getUrlopFlag()>0) {
            tytul = "URLOP " + tytul;
            abar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
        } else {
            abar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
        }

        setTitle(tytul);
    }

    /**
     * Listens to two local actions. A granted bonus refreshes bonuses without a toast. The
     * favourites request moves to the goods page and, 33 ms later, asks FTowar to show favourites,
     * giving the pager time to switch.
     */
    protected class BroadcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.Debug("AZamowienie onReceive", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
            if( intent.getAction().equals( getString(R.string.actionPozBonusPrzyznany) )) {
                Debug.Debug("AZamowienie " + getString(R.string.actionPozBonusPrzyznany), new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
                odswiezBonusy(false);
            } else if (intent.getAction().equals(getString(R.string.actionPozTowarUlubionePage))) {
                Debug.Debug("AZamowienie " + getString(R.string.actionPozTowarUlubionePage), new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
                viewPager.setCurrentItem(0);
                handlerTimer.postDelayed(rtu, 33);
            }
        }
    }

    /**
     * Makes sure the global goods list is loaded before the per-customer goods. A missing list, or
     * any exception while reading it, shows a progress dialog and starts AsyncTaskLadujTowary 100
     * ms later; a loaded list sends ZALADOWANO at once, so both paths end in
     * ladowanieTowarowHandler.
     */
    private void checkTowary() {
        boolean check = true;

        try {
            Wlasciwosci ww = Wlasciwosci.getWlasciwosci();
            RawFile plik = new RawFile();
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie wl: " + ww.toString() } );
            TowarList wer = Wlasciwosci.Instance().getWszystkieTowary();
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie tl: " + wer.toString() } );
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "AZamowienie tl.zmniejszenia: " + wer.zmniejszenia } );
            if( wer.towaryWszystkie == null ) {
                throw new Exception();
            }
        } catch (Exception e) {
            check = false;
            m_dialog = new ProgressDialog(this);
            m_dialog.setTitle("Ładowanie listy towarów");
            m_dialog.setMessage("Trwa wczytywanie...");
            m_dialog.setIndeterminate(true);
            m_dialog.setCancelable(false);
            m_dialog.show();

            handlerLTTimer.postDelayed(rLT, 100);
        }

        if( check == true ) {
            ladowanieTowarowHandler.sendMessage(ladowanieTowarowHandler.obtainMessage(AsyncTaskLadujTowary.ZALADOWANO));
        }
    }

    /**
     * On ZALADOWANO it dismisses the loading dialog (already null on the direct path, where the
     * failure is swallowed). It then loads the per-customer goods only if the global list exists
     * and its zmniejszenia flag is false.
     */
    private Handler ladowanieTowarowHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AsyncTaskLadujTowary.ZALADOWANO) {
                try {
                    m_dialog.dismiss();
                    m_dialog = null;
                } catch (Exception e) {
                }
                TowarList wer = Wlasciwosci.Instance().getWszystkieTowary();
                if( wer.zmniejszenia == false && wer.towaryWszystkie != null ) {
                    ladujTowaryDlaKontrahenta();
                }
            }
        }
    };

    Handler handlerLTTimer = new Handler();
    Runnable rLT = new Runnable() {
        public void run() {
            Debug.Debug("AZamowienie AsyncTaskLadujTowary.execute", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
            new AsyncTaskLadujTowary().execute(new Handler[] { ladowanieTowarowHandler });
        }
    };

    /**
     * Shows its own non-cancelable progress dialog and posts RunnableTowaryDlaKontrahenta on the
     * main thread handler. That runnable reports back to ladowanieTowarowDlaKontrahentaHandler
     * with the document id it was given.
     */
    public void ladujTowaryDlaKontrahenta() {
        m_dialog = new ProgressDialog(this);
        m_dialog.setTitle("Ładowanie towarów dla kontrahenta");
        m_dialog.setMessage("Trwa wczytywanie...");
        m_dialog.setIndeterminate(true);
        m_dialog.setCancelable(false);
        m_dialog.show();

        RunnableTowaryDlaKontrahenta r = new RunnableTowaryDlaKontrahenta(ladowanieTowarowDlaKontrahentaHandler, _idDok);
        handlerTimer.post(r);
    }

    /**
     * A positive msg.what means the goods are ready: the dialog is dismissed and FTowar prepares
     * its data. If the first page is not FTowar, the cast fails after the dismissal and the
     * exception is swallowed.
     */
    private Handler ladowanieTowarowDlaKontrahentaHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                try {
                    m_dialog.dismiss();
                    m_dialog = null;
                    ((FTowar)_towarFragment).przygotujDane();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Hides the keyboard and unregisters the local receiver, so broadcasts sent while paused are
     * not handled here.
     */
    @Override
    public void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        if (broadcastListenerIsRegistered == true) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastListener);
            broadcastListenerIsRegistered = false;
        }

        Debug.Debug(Debug.DEBUG_TAG_BONUS, "AZamowienie onPause " + broadcastListenerIsRegistered);
    }

    /**
     * The Up button starts closing only while the pager is visible; while the position editor is
     * open it falls through to the superclass only.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home
                && findViewById(R.id.zamowienie_viewpager).getVisibility() == View.VISIBLE) {
            zakonczKomunikaty();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether the printout is correct. "Tak" after the original replaces every "Oryginał"
     * with "Kopia" and prints again, and "Tak" after the copy sends 10003 and then closes. "Nie"
     * reprints the same text, so the user runs original, confirm, copy, confirm, close.
     */
    @Override
    protected AlertDialog potwierdzWydruk(int rodzaj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Czy wydruk jest poprawny?").setCancelable(false).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                if (xml.contains("Oryginał")) {
                    // po oryginale drukujemy kopie
                    xml = xml.replace("Oryginał", "Kopia");
                    new PrintThread(threadHandler, xml, wydrukuj).Start();
                } else if (xml.contains("Kopia")) {
                    threadHandler.sendEmptyMessage(10003);
                    threadHandler.sendEmptyMessage(AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                new PrintThread(threadHandler, xml, wydrukuj).Start();
                dialog.dismiss();
            }
        });
        AlertDialog drukDialog = builder.create();

        return drukDialog;
    }

    /**
     * Shows a print problem with a "Kontynuuj bez wydruku" button that sends 10003 and then closes
     * the document. For code 10001 an empty message becomes a generic error text, and if the
     * original has not been printed yet a second button returns the numbers taken during export.
     */
    @Override
    protected void uwagaWydruk(int rodzaj) {
        String komunikat = "";
        try {
            komunikat = _komunikatyWydruk.trim();
        } catch (Exception e) {
        }

        if (rodzaj == 10001) {
            if (komunikat.trim().equals(""))
                komunikat = "Wystąpił błąd drukowania!";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(komunikat)
                .setCancelable(false)
                .setPositiveButton("Kontynuuj bez wydruku", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        threadHandler.sendEmptyMessage(10003);
                        threadHandler.sendEmptyMessage(AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT);
                        dialog.cancel();
                    }
                });
        if (rodzaj == 10001 && xml.contains("Oryginał")) {
            builder.setNegativeButton("Spróbuj później", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // cofniecie nadanych licznikow
                    if (_nadanyLicznik != null) {
                        RawFile f = new RawFile();
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznik przed: "  + _nadanyLicznik.wartosc} );
                        DataBase.Instance().anulujLicznik(_nadanyLicznik);
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznik po   : "  + _nadanyLicznik.wartosc} );
                    }
                    if (_nadanyLicznikKorekt != null) {
                        RawFile f = new RawFile();
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznikKorekt przed: "  + _nadanyLicznikKorekt.wartosc} );
                        DataBase.Instance().anulujLicznikKorekt(_nadanyLicznikKorekt);
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznikKorekt po   : "  + _nadanyLicznikKorekt.wartosc} );
                    }
                    if (_nadanyLicznikKP != null) {
                        RawFile f = new RawFile();
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznikKP przed: "  + _nadanyLicznikKP.wartosc} );
                        DataBase.Instance().anulujLicznikKP(_nadanyLicznikKP);
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznikKP po   : "  + _nadanyLicznikKP.wartosc} );
                    }
                    if (_nadanyLicznikOpakowania != null) {
                        RawFile f = new RawFile();
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznik przed: "  + _nadanyLicznikOpakowania.wartosc} );
                        DataBase.Instance().anulujLicznikOpakowania(_nadanyLicznikOpakowania);
                        f.zapamietajBlad(AZamowienie.this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[] { "cofnijLicznik po   : "  + _nadanyLicznikOpakowania.wartosc} );
                    }

                    threadHandler.sendEmptyMessage(10003);
                    dialog.cancel();
                }
            });
        }

        AlertDialog uwaga = builder.create();
        uwaga.show();
    }

    /**
     * Receives PrintThread result codes on the main thread and forwards most of them to
     * mLooperThread. It decides when the document is closed through THREAD_MSG_ZAMKNIJ_EXPORT and
     * clears nacisnietoExport when printing ends or fails.
     */
    public Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10000:
                    nacisnietoExport = false;
                    // With a chosen print transformation that has non-empty CSS, code 10000 is
                    // forwarded and the document is closed at once, without asking for
                    // confirmation.
                    PHTransformata wydrukXSLT = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
                    if( wydrukXSLT != null && wydrukXSLT.CSS != null && wydrukXSLT.CSS.trim().length() > 0 ) {
                        mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                        threadHandler.sendEmptyMessage(AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT);
                    } else {
                        Dokument d = DataBase.Instance().szczegolyDokumentu(_idDok, true);
                        // Sales, van sales, pickups and deliveries with a print transformation ask
                        // for confirmation after the configured delay (code 10004). Without a
                        // transformation they close directly, and other types forward the code and
                        // close.
                        if( d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() ||
                                d.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() ||
                                _rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() ||
                                _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode() ) {
                            if( wydrukXSLT != null ) {
                                // potwierdzenie wydruku z opoznieniem
                                threadHandler.sendEmptyMessageDelayed( 10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie() );
                            } else {
                                threadHandler.sendEmptyMessage(AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT);
                            }
                        } else {
                            mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                            threadHandler.sendEmptyMessage(AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT);
                        }
                    }
                    break;
                case 10001:
                    nacisnietoExport = false;
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10002:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10003:
                    nacisnietoExport = false;
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10004:
                    nacisnietoExport = false;
                    // The rodzaj argument of potwierdzWydruk is not used by its body; the dialog
                    // only looks at the xml marker.
                    potwierdzWydruk(msg.what).show();
                    break;
                case 10005:
                    nacisnietoExport = false;
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case AZamowienie.THREAD_MSG_ZAMKNIJ_EXPORT:
                    zamknijDok(_idDok, true, "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Saves the header first, with kontynuuj as the closing flag, so the stored status becomes 1
     * or 2 when kontynuuj is true and 0 otherwise; the document is then read back. The save uses
     * _idDok, while the read and the later steps use the idDok argument.
     */
    public void zamknijDok(int idDok, boolean kontynuuj, String blad) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 1");
        zapiszDokument(_idDok, kontynuuj, blad);

        Dokument d = DataBase.Instance().szczegolyDokumentu(idDok, true);
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 2");

        // dokument do sprawdzenia bez akcji - podpinamy go pod dzisiejsza wizyte
        if (d.pochodzenieDok == PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA) {
            // An incoming document to be checked that has no order action is attached to today's
            // visit for its receiver, if such a visit exists, as a new order action.
            // Calendar.MONTH is zero-based, so March is passed as 2.
            if (DataBase.Instance().getAkcja(idDok, RodzajAkcji.ZAMOWIENIE) == null) {
                Calendar c = Calendar.getInstance();
                int rok = c.get(Calendar.YEAR);
                int miesiac = c.get(Calendar.MONTH);
                int dzien = c.get(Calendar.DAY_OF_MONTH);
                int klient = d.idOdbiorcy;

                Zadanie z = DataBase.Instance().getZadanie(rok, miesiac, dzien, klient, RodzajZadania.WIZYTA, StanZadania.NIEISTOTNY.getCode());
                if (z != null) {
                    Akcja a = new Akcja();
                    a.rodzaj = RodzajAkcji.ZAMOWIENIE.getCode();
                    a.idObiektu = idDok;
                    a.stanAkcji = StanAkcji.NOWA.getCode();

                    ArrayList<Akcja> akcje = new ArrayList<Akcja>();
                    akcje.add(a);

                    ArrayList<String> akcjeGuidy = DataBase.Instance().dodajAkcje(z, akcje);
                    // The first GUID returned becomes the action that the steps below close and
                    // that zakoncz returns.
                    if (akcjeGuidy.size() > 0)
                        _guidAkcji = akcjeGuidy.get(0);
                }
            }
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 3");
        if (kontynuuj == true) {
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 4");
            // Sales and van sales get a payment entry unless the type of their document has Rodzaj
            // 404 or 429. get(0) throws if no type is found for d.rodzajDok.
            if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                PHTypyDokumentowKontrahenta typyDok = (PHTypyDokumentowKontrahenta) DataBase.Instance().getTypyDokumentowKontrahenta(d.rodzajDok).get(0);
                if (typyDok.Rodzaj.intValue() != 404 && typyDok.Rodzaj.intValue() != 429) {
                    DataBase.Instance().dodajPlatnosc(d);
                }
            }

            if (Wlasciwosci.Instance().czyBox() || Wlasciwosci.Instance().czySmartB2B() || _rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
                if (!emailTo.trim().equals("")) {
                    DataBase.Instance().setDokumentEmail(idDok, emailTo);
                }
            }

            int zdejmowac = DL_PHKU.Get_By_Numer(PHKU.ZDEJMIJ_ZE_STANU_PRZY_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
            // Inside this branch kontynuuj is true, so the action becomes ZAMKNIETA with the
            // current time as execution date; stock reductions are then applied and the task state
            // is recomputed from the action.
            if (_guidAkcji != null && !_guidAkcji.equals("")) {
                int stanAkcji = (kontynuuj ? StanAkcji.ZAMKNIETA : StanAkcji.OTWARTA).getCode();
                DataBase.Instance().edytujAkcje(_guidAkcji, null, stanAkcji, null, new Date()); // new Date() to data wykonania
                DataBase.Instance().zmniejszenieStanow();
                DL_PHZadanie.poprawStanZadania_GuidAkcji(_guidAkcji);
            }

            // The single '|' evaluates all three parts, so the SPOSOB_ZAMYKANIA_ZAMOWIEN setting
            // is always read. SmartB2B, box, or a setting of 2 sends the document through
            // SynchronizacjaProgressThread.
            if (Wlasciwosci.Instance().czySmartB2B() | Wlasciwosci.Instance().czyBox() | DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 2) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - poczatek");
                progressThread = new SynchronizacjaProgressThread( this, progressHandler, DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID(), RodzajSynchronizacji.ZAMOWIENIE.getCode(),"", "", idDok);
                progressThread.start();

                Toast.makeText(this, "Rozpoczęto wysyłanie dokumentu", Toast.LENGTH_SHORT).show();

                //Przekazuje informacje o zakończeniu wysyłania dokumentu
                Message m = progressHandler.obtainMessage();
                m.arg1 = MessageParam.ARG1_SYNC_END.getCode();
                m.arg2 = 1;
                progressHandler.sendMessage(m);

                Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - koniec");
            } else {
                try {
                    RawFile plik = new RawFile();
                    plik.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dok finish(): ibExport"});
                    zakoncz();
                } catch (Exception e) {
                    String komunikat = e.getMessage();
                    String komunikatCause = e.getStackTrace().toString();
                    komunikatCause = String.valueOf(e.getCause());
                    Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, komunikatCause);
                }
            }
        } else {
            // Save without closing: the action is left OTWARTA with no execution date, stock
            // reductions are applied, and the activity finishes.
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 5");

            if (_guidAkcji != null && !_guidAkcji.equals("")) {
                int stanAkcji = (kontynuuj ? StanAkcji.ZAMKNIETA : StanAkcji.OTWARTA).getCode();
                DataBase.Instance().edytujAkcje(_guidAkcji, null, stanAkcji, null, null);
                DataBase.Instance().zmniejszenieStanow();
            }

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 5.1");
            try {
                RawFile plik = new RawFile();
                plik.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dok finish(): ibSave"});
                zakoncz();
            } catch (Exception e) {
                String komunikat = e.getMessage();
                String komunikatCause = e.getStackTrace().toString();
                komunikatCause = String.valueOf(e.getCause());
                Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, komunikatCause);
            }
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zamknijDok 5.2");
        }
    }

    /**
     * Passes null as blad, so the stored error text is left as it is, unlike the three-argument
     * form called with "".
     */
    public void zapiszDokument(boolean usuKlientaJesliBrakUslugiTransport) {
        zapiszDokument(_idDok, usuKlientaJesliBrakUslugiTransport, null);
    }

    /**
     * Builds a partial Dokument holding only the header values and writes it with edytujDokument.
     * The stored document _d is read only when positions are recalculated, when the salesman works
     * without a route, or for an offer, and only those cases can fill null fields from it. Any
     * exception is swallowed, so a failure before edytujDokument saves nothing.
     */
    public void zapiszDokument(int idDokument, boolean usuKlientaJesliBrakUslugiTransport, String blad) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zapiszDokument start");

        if (blad != null) {
            DataBase.Instance().edytujDokumentBlad(idDokument, blad);
        }

        try {
            Dokument d = new Dokument();
            d.id = idDokument;

            Dokument _d = null;
            boolean bezUslugiTransportowej = false;
            boolean oferta = _rodzajAkcji == RodzajAkcji.OFERTA.getCode();
            try {
                // If reading the salesman fails, the route setting counts as false.
                bezUslugiTransportowej = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki();
            } catch (Exception e) {
                bezUslugiTransportowej = false;
            }
            if (_przeliczPozycje == true || bezUslugiTransportowej == true || oferta == true)
                _d = DataBase.Instance().szczegolyDokumentu(idDokument, true);

            // With recalculation or an offer, a missing delivery date falls back to the stored
            // realization date; a date still null is set to now just before saving.
            if (_przeliczPozycje == true && dataDostawy == null)
                dataDostawy = _d.dataRealizacji;
            if (oferta && dataDostawy == null)
                dataDostawy = _d.dataRealizacji;
            d.dataRealizacji = dataDostawy;

            // The offer variant builds the payment object with the constructor that takes true;
            // both variants copy the stored operation type and payment term.
            if (_przeliczPozycje == true && platnosc == null) {
                platnosc = new PHDopuszczalneFormyPlatnosci();
                platnosc.RodzajOperacji = _d.rodzajOperacji;
                platnosc.TerminPlatnosci = _d.terminPlatnosci;
            }

            if (oferta == true && platnosc == null) {
                platnosc = new PHDopuszczalneFormyPlatnosci(true);
                platnosc.RodzajOperacji = _d.rodzajOperacji;
                platnosc.TerminPlatnosci = _d.terminPlatnosci;
            }

            if (platnosc != null) {
                String komunikat[] = { "zapiszDokument ", " dok.id: " + d.id, " _platnosc.RodzajOperacji: " + platnosc.RodzajOperacji, " _platnosc.TerminPlatnosci: " + platnosc.TerminPlatnosci };
                RawFile plik = new RawFile();
                plik.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat);
                d.rodzajOperacji = platnosc.RodzajOperacji;
                d.terminPlatnosci = platnosc.TerminPlatnosci;
            }

            d.uwagi = uwagi;
            d.notatki = notatki;

            if (_przeliczPozycje == true && magazyn == null) {
                magazyn = new Magazyn();
                magazyn.ID = (int) _d.idMagazynu;
            }
            if (oferta == true && magazyn == null) {
                magazyn = new Magazyn();
                magazyn.ID = (int) _d.idMagazynu;
            }
            // Working without a route always uses the stored warehouse, even over a chosen
            // magazyn. In other cases magazyn must be set by now, because a null magazyn throws at
            // magazyn.ID and the outer catch then skips the save.
            if (bezUslugiTransportowej) {
                magazyn = new Magazyn();
                magazyn.ID = (int) _d.idMagazynu;
            }
            d.idMagazynu = magazyn.ID;

            if (_przeliczPozycje == true && opakowanie == null) {
                opakowanie = new Slownik();
                opakowanie.Wartosc = _d.opakowania;
            }
            if (oferta == true && opakowanie == null) {
                opakowanie = new Slownik();
                opakowanie.Wartosc = _d.opakowania;
            }

            if (opakowanie != null) {
                d.opakowania = (int) opakowanie.Wartosc;
            }

            if (_przeliczPozycje == true && dokDlaGratisow == null) {
                dokDlaGratisow = new Slownik();
                dokDlaGratisow.Wartosc = _d.dokDlaGratisow;
            }
            if (oferta == true && dokDlaGratisow == null) {
                dokDlaGratisow = new Slownik();
                dokDlaGratisow.Wartosc = _d.dokDlaGratisow;
            }

            if (dokDlaGratisow != null) {
                d.dokDlaGratisow = (int) dokDlaGratisow.Wartosc;
            }

            if (_przeliczPozycje == true && osobnaFaktura == null) {
                osobnaFaktura = new Slownik();
                osobnaFaktura.Wartosc = _d.osobnaFaktura;
            }
            if (oferta == true && osobnaFaktura == null) {
                osobnaFaktura = new Slownik();
                osobnaFaktura.Wartosc = _d.osobnaFaktura;
            }

            if (osobnaFaktura != null) {
                d.osobnaFaktura = (int) osobnaFaktura.Wartosc;
            }

            // A discount of "12.5" gives 12.5; null, empty or non-numeric text gives 0.0.
            try {
                double xxx = Double.parseDouble(tvRabat);
                d.rabatProc = xxx;
            } catch (Exception ex) {
                d.rabatProc = 0.0;
            }

            if (_przeliczPozycje == true && rodzajDokumentu == null) {
                rodzajDokumentu = new PHTypyDokumentowKontrahenta();
                rodzajDokumentu.ID = _d.rodzajDok;
            }
            if (oferta == true && rodzajDokumentu == null) {
                rodzajDokumentu = new PHTypyDokumentowKontrahenta();
                rodzajDokumentu.ID = _d.rodzajDok;
            }

            if (rodzajDokumentu != null) {
                d.rodzajDok = rodzajDokumentu.ID;
            }
            // A stored document type of 101 is kept even when another type was chosen.
            if (_d != null && _d.rodzajDok == 101)
                d.rodzajDok = _d.rodzajDok;

            if (_przeliczPozycje == true && typDokumentu == null) {
                typDokumentu = _d.typDokumentu;
            }
            if (oferta == true && typDokumentu == null) {
                typDokumentu = _d.typDokumentu;
            }

            // When no type was chosen or filled from the stored document, the document is saved as
            // PAR.
            if (typDokumentu != null)
                d.typDokumentu = typDokumentu;
            else
                d.typDokumentu = TypDokumentu.PAR; // jeżeli null to zakładamy PAR
            d.dlugoscGoe = 0.0;
            d.szerokoscGoe = 0.0;
            // Only salesmen who log their location store coordinates. A fix at exactly (0,0)
            // counts as none, so both values stay 0.0.
            if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia() == true) {
                Location into = Wlasciwosci.Instance().getBestLocation(getApplicationContext());
                if( into != null && (into.getLatitude() != 0.0 || into.getLongitude() != 0.0) ) {
                    d.dlugoscGoe = into.getLongitude();
                    d.szerokoscGoe = into.getLatitude();
                }
            }

            if (_przeliczPozycje == true && pochodzenieDok == null) {
                pochodzenieDok = _d.pochodzenieDok;
            }
            if (oferta == true && pochodzenieDok == null) {
                pochodzenieDok = _d.pochodzenieDok;
            }
            if( pochodzenieDok != null )
                d.pochodzenieDok = pochodzenieDok;

            if ( _d != null && _d.zamkniety > ZamkniecieDok.OTWARTY.getCode()  ) {
                d.zamkniety = _d.zamkniety; // nie modyfikujemy juz ustawionego statusu
            } else {
                // A status that is already set (closed or rejected) is never changed. Otherwise,
                // also for an incoming document not yet checked (-1), it is 0 when only saving,
                // 1 when closing, and 2 when closing a rejected document.
                d.zamkniety = usuKlientaJesliBrakUslugiTransport ? (_odrzucony ? 2 : 1) : 0;
            }

            // The distributor is filled from the stored document only when positions are
            // recalculated, not for offers; it keeps the id and uses Nazwa to carry the
            // distributor's e-mail.
            if (_przeliczPozycje == true && dystrybutor == null) {
                dystrybutor = new Slownik();
                dystrybutor.ID = _d.idDystrybutora;
                dystrybutor.Nazwa = _d.emailDystrybutor;
            }
            if (dystrybutor != null) {
                d.idDystrybutora = dystrybutor.ID;
                d.emailDystrybutor = dystrybutor.Nazwa;
            }

            // The document date is overwritten with the current time on every save.
            d.data = new Date();

            // Profit percent is profit over net times 100: a profit of 25.0 on a net of 200.0
            // gives 12.5. A net of 0.0 gives 0.0 instead of dividing by zero.
            Dokument _dr = DataBase.Instance().rentownoscDok(idDokument, 0);
            d.rentownoscDokKwota = _dr.wartoscNettoRentownosc;
            if (_dr.netto == 0.0) {
                d.rentownoscDokProc = 0.0;
            } else {
                d.rentownoscDokProc = (_dr.wartoscNettoRentownosc / _dr.netto) * 100.0;
            }

            if( d.dataRealizacji == null )
                d.dataRealizacji = new Date();

            DataBase.Instance().edytujDokument(d);
            // Promotions are set again for the customer after the save, like in onCreate.
            DataBase.Instance().ustalObowiazujacePromocje(Wlasciwosci.Instance().getWybranyKontrahent().Promocje);

            String komunikat[] = { "zapiszDokument edytujDokument ", " dok.id: " + d.id, " dok.rodzajOperacji: " + d.rodzajOperacji, " dok.terminPlatnosci: " + d.terminPlatnosci };
            RawFile plik = new RawFile();
            plik.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat);

        } catch( Exception e ) {
            String komunikat = e.getMessage();
        }
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie zapiszDokument stop");
    }

    /**
     * Fills the pager by action type. Van sale, pickup and delivery start with FOpakowanie, the
     * rest with FTowar; FPozycja follows; FBonus is added except for sales and offers; FDokument
     * comes last. It also adds the position editor once, in a hidden container.
     */
    private void setupViewPager(ViewPager viewPager) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 1");
        ViewPagerAdapter adapter = new ViewPagerAdapter( getSupportFragmentManager() );
        if (_rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || _rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
            // The second argument of FOpakowanie is true for pickup and delivery and false for van
            // sale.
            adapter.addFragment( FOpakowanie.newInstance(_idDok, _rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode() ), "");
        } else {
            _towarFragment = FTowar.newInstance(_idDok, _rodzajAkcji);
            adapter.addFragment( _towarFragment, "");
        }
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 2");

        _pozycjaFragment = FPozycja.newInstance(_idDok, _rodzajAkcji);
        adapter.addFragment( _pozycjaFragment, "");
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 3");

        if (_rodzajAkcji != RodzajAkcji.SPRZEDAZ.getCode() && _rodzajAkcji != RodzajAkcji.OFERTA.getCode()) {
            adapter.addFragment(FBonus.newInstance(_idDok, _rodzajAkcji), "");
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 4");

        adapter.addFragment(FDokument.newInstance(_idDok, _guidAkcji), "");
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 5");

        // Page limits per type: 1 for pickup, 2 for delivery, 3 for an offer; the tab icons set in
        // onCreate cover the same pages.
        if (_rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
            adapter.setLimitCount(1);
        }

        if (_rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
            adapter.setLimitCount(2);
        }

        if (_rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
            adapter.setLimitCount(3);
        }

        viewPager.setAdapter(adapter);
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 6");

        // The editor is created empty here and kept; edycjaRozpocznij then reuses it through
        // setParams, and creates a new one only if this field is still null.
        if (edycjaPozycjiFragment == null) {
            edycjaPozycjiFragment = FPozycjaDynamiczna.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, edycjaPozycjiFragment)
                    .commit();
        }
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 7");

        FrameLayout fragment = (FrameLayout) findViewById(R.id.fragment_container);
        fragment.setVisibility(View.GONE);
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie setupViewPager() 8");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saving the id and type lets onCreate reopen the same document instead of creating a new
        // one after recreation.
        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie onSaveInstanceState()");
        // zapamietanie dokumentu na wypadek odtworzenia aktywnosci
        outState.putInt("_idDok", _idDok);
        outState.putInt("_rodzajAkcji", _rodzajAkcji);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles only the first Back press, not auto-repeats, and consumes it. On the goods tab Back
     * goes to FTowar, on the bonus tab it hides the bonus panel, on other tabs it starts closing,
     * and with the pager hidden it cancels the open position editor.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (findViewById(R.id.zamowienie_viewpager).getVisibility() == View.VISIBLE) {
                Object currentTag = tabLayout.getTabAt(viewPager.getCurrentItem()).getTag();

                // A tab without a tag, such as tab 2 of a delivery, is compared as an empty string
                // and falls through to closing.
                if (currentTag == null) {
                    currentTag = "";
                }

                if (currentTag.equals(R.drawable.ic_tab_zam_towar)) {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie FTowar KEYCODE_BACK");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.actionPozTowaryBack)));
                } else if (currentTag.equals(R.drawable.ic_tab_zam_bonus)) {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie FBonus KEYCODE_BACK");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.actionUkryjDajBonus)));
                } else {
                    zakonczKomunikaty();
                }
            } else {
                edycjaPozycjiFragment.anulowano();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the closing screen with cmd 4. onActivityResult treats a returned cmd of 4 like the
     * save command.
     */
    public void zakonczKomunikaty() {
        Intent intent = new Intent(getApplicationContext(), AZamkniecieDokumentu.class);
        intent.putExtra("cmd", 4);
        intent.putExtra("idDokumentu", _idDok);
        startActivityForResult(intent, MODAL_DIALOG_KOMUNIKATY_ZAMKNIECIE);
    }

    /**
     * Clears the stock-reduction flag of the global goods list before leaving, so the per-customer
     * goods load again next time. The caller receives returnKey "dok" and the action GUID, or an
     * empty string when there is none.
     */
    public void zakoncz() {
        Wlasciwosci.Instance().resetWszystkieTowaryZmniejszenia();

        Intent intent = new Intent();
        intent.putExtra("returnKey", "dok");
        if (_guidAkcji != null)
            intent.putExtra("guidAkcji", _guidAkcji);
        else
            intent.putExtra("guidAkcji", "");

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The given price is applied by a runnable posted 10 ms later, after the editor has taken its
     * new parameters.
     */
    public void edycjaRozpocznij(int idDok, String notatki, int rodzajAkcji, int idTowaru, int kursor, int podsumKursor, boolean uslugaCenowa, boolean przyznajPunkty, double wskazanaCena) {
        edycjaRozpocznij(idDok, notatki, rodzajAkcji, idTowaru, kursor, podsumKursor, uslugaCenowa, przyznajPunkty);
        WskazanaCenaRunnable runnable = new WskazanaCenaRunnable(wskazanaCena);
        handlerTimer.postDelayed(runnable, 10);
    }

    FPozycjaDynamiczna edycjaPozycjiFragment = null;
    /**
     * Two modes. With przyznajPunkty true the line is added without showing the editor: a new
     * editor is confirmed 330 ms later so it can attach first, and an existing one is confirmed at
     * once. Otherwise the editor container is shown and the app bar and pager are hidden until
     * edycjaZakoncz.
     */
    public void edycjaRozpocznij(int idDok, String notatki, int rodzajAkcji, int idTowaru, int kursor, int podsumKursor, boolean uslugaCenowa, boolean przyznajPunkty) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "AZamowienie edycjaRozpocznij start");
        // Nothing happens when the layout has no editor container.
        if (findViewById(R.id.fragment_container) != null) {
            if (edycjaPozycjiFragment == null) {
                edycjaPozycjiFragment = FPozycjaDynamiczna.newInstance(idDok, notatki, rodzajAkcji, idTowaru, kursor, podsumKursor, uslugaCenowa, przyznajPunkty);
                if (przyznajPunkty == true) {
                    FrameLayout fragment = (FrameLayout) findViewById(R.id.fragment_container);
                    fragment.setVisibility(View.GONE);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, edycjaPozycjiFragment).commit();

                if (przyznajPunkty == true)
                    handlerTimer.postDelayed(r, 330);
            } else {
                edycjaPozycjiFragment.setParams(idDok, notatki, rodzajAkcji, idTowaru, kursor, podsumKursor, uslugaCenowa, przyznajPunkty);
                if (przyznajPunkty == true) {
                    edycjaPozycjiFragment.setSelectedMenuOK();
                    edycjaPozycjiFragment.potwierdzono(przyznajPunkty);
                } else {
                    FrameLayout fragment = (FrameLayout) findViewById(R.id.fragment_container);
                    fragment.setVisibility(View.VISIBLE);
                }
            }

            Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn edycjaRozpocznij show");

            if (przyznajPunkty != true) {
                findViewById(R.id.zamowienie_appbarlayout).setVisibility(View.GONE);
                findViewById(R.id.zamowienie_viewpager).setVisibility(View.GONE);
            }
        }
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "AZamowienie edycjaRozpocznij stop");
    }

    Handler handlerTimer = new Handler();
    /**
     * Confirms the editor created by a silent add; it runs 330 ms after the fragment transaction
     * is committed.
     */
    Runnable r = new Runnable() {
        public void run() {
            edycjaPozycjiFragment.setSelectedMenuOK();
            edycjaPozycjiFragment.potwierdzono();
        }
    };

    Runnable rtu = new Runnable() {
        public void run() {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie ulubione brak");
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "AZamowienie ulubione brak");
            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(new Intent(getString(R.string.actionPozTowarUlubione)));
        }
    };

    /**
     * Cancelling refreshes only the ordered quantities on the goods list. Otherwise it broadcasts
     * the end with the result and returnKey, refreshes the positions if their tab is current, and
     * shows the pager again unless the "OK and next" command keeps the editor open.
     */
    public void edycjaZakoncz(int rodzaj, boolean anulujEdycjePozycji, String notatki) {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "AZamowienie edycjaZakoncz start");
        if (anulujEdycjePozycji) {
            // The goods fragment is null for packaging-first types, so the quantity refresh is
            // skipped there.
            if (_towarFragment != null)
                try {
                    // odswiezenie ilosci towarow na dokumencie
                    HashMap<Integer, Double> zliczone = DataBase.Instance().getTowaryNaDok(_idDok);
                    ((FTowar) _towarFragment).setZamawiane(zliczone);
                } catch (Exception e) {
                }
        } else {
            Intent i = new Intent();
            i.setAction(getString(R.string.action_pozycjaDynamiczna_koniec));
            i.putExtra("resultCode", RESULT_OK);
            i.putExtra("returnKey", rodzaj);

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (tab.getTag().equals(R.drawable.ic_tab_zam_pozycja)) { // jesli pozycja jako aktualna
                if (_pozycjaFragment != null) {
                    ((FPozycja) _pozycjaFragment).odswiezPozycje();
                }
            }

            // For any command other than "OK and next", the position menu is turned on again, the
            // editor is hidden, and the app bar and pager are shown.
            if (rodzaj != R.id.apozycja_miOKNext) {
                ((FPozycja)_pozycjaFragment).turnOnMenu();

                if (findViewById(R.id.fragment_container) != null) {
                    FrameLayout fragment = (FrameLayout) findViewById(R.id.fragment_container);
                    fragment.setVisibility(View.GONE);
                }
                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "AZamowienie edycjaZakoncz hide");
                findViewById(R.id.zamowienie_appbarlayout).setVisibility(View.VISIBLE);
                findViewById(R.id.zamowienie_viewpager).setVisibility(View.VISIBLE);
            }

            // notatki must be an integer producer id here; other text makes Integer.parseInt throw
            // NumberFormatException.
            if (rodzaj == DYNAMICZNA_OK_CMD) {
                int idProducenta = Integer.parseInt(notatki);
                if (_towarFragment != null) {
                    // przejscie do zakladki z towarami
                    viewPager.setCurrentItem(0);
                    ((FTowar) _towarFragment).producentLisc(idProducenta);
                }
            }
        }
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "AZamowienie edycjaZakoncz stop");
    }

    /**
     * The sorting service is the good whose id is in the salesman's ID_USLUGI_SORTOWANIA_BUTELEK
     * setting; all its lines are removed from the given document.
     */
    public void usunUslugeSortowania(int _idDok) {
        int idUslugiSortowania = DL_PHKU.Get_By_Numer(PHKU.ID_USLUGI_SORTOWANIA_BUTELEK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        DataBase.Instance().usunPozycje(_idDok, idUslugiSortowania);
    }

    /**
     * Removes any previous sorting line first, so at most one is added per call. The quantity is
     * the bottle count, so 12 bottles give ilosc 12 at the price from the customer's price list. A
     * failed value calculation is logged, and the line is still added.
     */
    public void dodajUslugeSortowania(int ilBut, int _idDok) {
        int idUslugiSortowania = DL_PHKU.Get_By_Numer(PHKU.ID_USLUGI_SORTOWANIA_BUTELEK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();

        usunUslugeSortowania(_idDok);

        // pobieramy cene z cennika
        int cennikID = DL_PHTerminPlatnosci.Instance().getCennikZPHTerminPlatnosci(Wlasciwosci.Instance().getWybranyKontrahent(), idUslugiSortowania);
        Dokument d = DataBase.Instance().szczegolyDokumentu(_idDok, true);

        Towar t = DataBase.Instance().szczegolyTowaru(idUslugiSortowania, cennikID, d.idMagazynu);
        Pozycja p = new Pozycja().przygotujPozycje(t, d.idOdbiorcy, (int) d.idMagazynu);
        p.ilosc = ilBut;
        try {
            p.przeliczWartosci(d.typDokumentu.getCode(), false, d.rodzajAkcji, d.kursWaluty);
        } catch (Exception e) {
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "TAZamowienie setPozycja", e);
        }
        p.idDokumentu = (int) d.id;
        p.GUIDDokumentu = d.guid;
        DataBase.Instance().dodajPozycje(p);
    }

    /**
     * Replaces any transport fee line with one line of quantity 1. The fee's price is used as both
     * net and gross price of the good before the values are calculated.
     */
    public void dodajUslugeTransportowa(OplataTransportowa oplataTransportowa ) {
        DataBase.Instance().usunUslugeTransportowa(_idDok);

        Dokument d = DataBase.Instance().szczegolyDokumentu(_idDok, true);
        Towar t = DataBase.Instance().szczegolyTowaru(oplataTransportowa.IDUslugi, 0, d.idMagazynu); // bierzemy z cennika domyslnego - 0
        t.CenaNetto = oplataTransportowa.Cena;
        t.CenaBrutto = t.CenaNetto;
        Pozycja p = new Pozycja().przygotujPozycje(t, d.idOdbiorcy, (int) d.idMagazynu);
        p.ilosc = 1.0;
        try {
            p.przeliczWartosci(d.typDokumentu.getCode(), false, d.rodzajAkcji, d.kursWaluty);
        } catch (Exception e) {
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "TAZamowienie setPozycja", e);
        }
        p.idDokumentu = (int) d.id;
        p.GUIDDokumentu = d.guid;
        p.idTowaru = oplataTransportowa.IDUslugi;

        DataBase.Instance().dodajPozycje(p);
    }

    public void setWymaganePrzeliczenieBonusow(boolean b) {
        _wymaganePrzeliczenieBonusow = b;
    }

    public void setWymaganeOdswiezenieTowarow(boolean b) {
        _wymaganeOdswiezenieTowarow = b;
    }

    public boolean getWymaganeOdswiezenieTowarow() {
        return _wymaganeOdswiezenieTowarow;
    }

    /**
     * If a recalculation was requested, it clears the request and, unless bonuses are skipped or
     * the document is a sale or offer, computes the bonus, recalculates the affected positions and
     * sets the tab 2 icon. Otherwise the icon follows the number of bonus lines on the document.
     */
    public void odswiezBonusy(boolean pokazKomunikat) {
        boolean bonusDodano = false;

        if (_wymaganePrzeliczenieBonusow) {
            Debug.Debug("AZamowienie odswiezBonusy przeliczanie", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
            setWymaganePrzeliczenieBonusow(false);
            Debug.Debug("AZamowienie odswiezBonusy 1", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});

            if (!Wlasciwosci.Instance().getPominBonusy() && _rodzajAkcji != RodzajAkcji.SPRZEDAZ.getCode() && _rodzajAkcji != RodzajAkcji.OFERTA.getCode()) {
                if (typDokumentu == null) {
                    Dokument d = DataBase.Instance().szczegolyDokumentu(_idDok, true);
                    typDokumentu = d.typDokumentu;
                }

                WyznaczBonus wBonus = DL_PHPozBonus.Instance().wyliczBonus(_idDok, typDokumentu.getCode());

                // The ids of the positions to recalculate are joined with commas, so [3, 7]
                // becomes "3,7" and only those lines are recalculated.
                if (wBonus.pozycjeDoPrzeliczenia.size() > 0) {
                    Integer[] poz = new Integer[wBonus.pozycjeDoPrzeliczenia.size()];
                    wBonus.pozycjeDoPrzeliczenia.toArray(poz);
                    String lId = TextUtils.join(",", poz);
                    przeliczPozycje(_idDok, lId);
                }

                TabLayout.Tab tab = tabLayout.getTabAt(2);
                if (tab != null)
                    tab.setIcon( wBonus.przyznano ? R.drawable.ic_action_bonus_nadany : R.drawable.ic_tab_zam_bonus );

                // The toast appears only when the caller asks for messages and the bonus
                // computation reports that bonuses were limited.
                if (pokazKomunikat == true && wBonus.ograniczono) {
                    Toast.makeText(this, "Ograniczono przydzielone bonusy", Toast.LENGTH_LONG).show();
                }
                bonusDodano = true;
            }
            Debug.Debug("AZamowienie odswiezBonusy 2", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
        } else {
            Debug.Debug("AZamowienie odswiezBonusy bez przeliczania", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
        }

        // Counts the bonus lines only when tab 2 is the bonus tab and no bonus was computed above.
        // A tab 2 without a tag, as for a delivery, makes getTag() null, and that exception is
        // swallowed.
        try {
            // bez przeliczania ikona wg liczby pozycji bonusowych
            if (tabLayout.getTabAt(2).getTag().equals( R.drawable.ic_tab_zam_bonus ) && !bonusDodano) {
                Cursor c = DataBase.Instance().getPozycje(_idDok, "", "", 0, ZakresPozycji.BONUSY);
                int il = c.getCount();
                DataBase.Instance().cursorRelease(c);

                TabLayout.Tab tab = tabLayout.getTabAt(2);
                tab.setIcon( il > 0 ? R.drawable.ic_action_bonus_nadany : R.drawable.ic_tab_zam_bonus );
            }
        } catch (Exception e) {}
    }

    /**
     * Two results arrive here: a ZXing barcode scan and the closing screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                if (scanResult.getContents() == null) {
                    Log.d( "FTowar", "Cancelled scan");
                } else {
                    Log.d( "FTowar", "Scanned: " + scanResult.getContents());

                    // The scanned text is bound to the runnable through init and broadcast as
                    // actionKKTowar 100 ms later; a cancelled scan only logs.
                    handlerTimer.postDelayed(new Runnable() {
                        String str;
                        public void run() {
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie kk");
                            Intent i = new Intent();
                            i.setAction(getString(R.string.actionKKTowar));
                            i.putExtra("resultKK", str);

                            LocalBroadcastManager.getInstance(AZamowienie.this).sendBroadcast(i);
                        }

                        public Runnable init(String str) {
                            this.str = str;
                            return this;
                        }
                    }.init(scanResult.getContents()), 100);
                }
            }
        } else {
            // A result with no intent, for example when the closing screen is left with Back,
            // makes getExtras throw; extras stays null and the result is ignored.
            Bundle extras = null;
            try {
                extras = intent.getExtras();
            } catch (Exception e) {
                String komunikat = e.getMessage();
            }
            if (requestCode == MODAL_DIALOG_KOMUNIKATY_ZAMKNIECIE && extras != null) {
                // Missing int extras read as 0, so a result without modalResult does not match any
                // WynikOkienka code that is not 0.
                int cmd = extras.getInt("cmd");
                int modalResult = extras.getInt("modalResult", 0);
                String emailAdres = extras.getString("modalEmailAdres");
                int modalEmailOkno = extras.getInt("modalEmailOkno");
                int drukujKP = extras.getInt("modalDrukKP");
                int modalDrukOpakowaniaOsobno = extras.getInt("modalDrukOpakowaniaOsobno");
                int ilButelek = extras.getInt("modalPrzyjetoNieposortowaneButelki");
                int uslugaTransportowa = extras.getInt("modalUslugaTransportowa");
                int modalRozliczenieOpakowan = extras.getInt("modalRozliczenieOpakowan");

                emailTo = emailAdres == null ? "" : emailAdres;
                String modalMsg = extras.getString("modalMsg");
                if (modalMsg == null)
                    modalMsg = "";

                // This runs before modalResult is checked, so it also runs on a cancel. Pickup and
                // delivery get no sorting line here; a separate settlement invoice receives it
                // during export. Zero or fewer bottles removes the line.
                if (ilButelek > 0) {
                    if (_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode() && _rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
                        dodajUslugeSortowania(ilButelek, _idDok);
                    }
                } else {
                    usunUslugeSortowania(_idDok);
                }

                // The transport fee is added only when the closing screen accepted it and the
                // database returns a fee for this document.
                if (uslugaTransportowa == WynikOkienka.OK.getCode() ) {
                    OplataTransportowa oplataTransportowa = DataBase.Instance().getOplataTransportowa(_idDok);
                    if (oplataTransportowa != null) {
                        dodajUslugeTransportowa(oplataTransportowa);
                    }
                }

                // The checks run in order and only the first match acts: an email window error,
                // then a general error, then an error with a message (saved on the document, which
                // is then closed as open), then the packaging and transport errors, which move to
                // the page that needs fixing.
                if (modalEmailOkno == WynikOkienka.BLAD.getCode()) { // błąd/anuluj
                    nacisnietoExport = false;
                } else if (modalResult == WynikOkienka.BLAD.getCode()) { // błąd/anuluj
                    nacisnietoExport = false;
                } else if (modalResult == WynikOkienka.BLAD_KOMUNIKAT.getCode()) { // błąd/anuluj
                    nacisnietoExport = false;
                    zamknijDok(_idDok, false, modalMsg);
                } else if (modalResult == WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN.getCode() || modalDrukOpakowaniaOsobno == WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN.getCode()) { // blad rozliczenia opakowan
                    nacisnietoExport = false;
                    viewPager.setCurrentItem(0);
                } else if (modalResult == WynikOkienka.BLAD_USLUGATRANSPORTOWA.getCode()) { // blad ustalania uslugi transportowej
                    nacisnietoExport = false;
                    viewPager.setCurrentItem(1);
                } else if (modalResult == WynikOkienka.OK.getCode()) {
                    // Export: the header is saved as open, numbers are taken, the printable
                    // document is built and PrintThread starts; the final close comes later
                    // through THREAD_MSG_ZAMKNIJ_EXPORT.
                    if (cmd == R.id.azamowieniedokument_miEksport || cmd == R.id.azamowieniedokument_miEksportEmail) {
                        try {
                            zapiszDokument(_idDok, false, "");

                            boolean smartB2B = Wlasciwosci.Instance().czySmartB2B();
                            boolean boxB2B = Wlasciwosci.Instance().czyBox();
                            int sciagnieteDokumentyWChmurze = DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "intent.getAction().equals(actionDokExport)");
                            // The print is chosen by action type: the sales print for sales, the
                            // PAR or invoice variant for van sales, and the packaging prints for
                            // pickup or delivery only with a packaging settlement. A salesman
                            // without printer support gets 0.
                            wydrukuj = 0;
                            Dokument d = DataBase.Instance().szczegolyDokumentu(_idDok, false);
                            if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()) {
                                wydrukuj = TransformataXML.SPRZEDAZ.getCode();
                            } else if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                                wydrukuj = TransformataXML.SPRZEDAZVANSFV.getCode();
                                if (d.rodzajDok == TypDokumentu.PAR.getCode()) {
                                    wydrukuj = TransformataXML.SPRZEDAZVANPAR.getCode();
                                }
                            } else if (d.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() && modalRozliczenieOpakowan > 0) {
                                wydrukuj = TransformataXML.ODBIOROPAKOWAN.getCode();
                            } else if (d.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode() && modalRozliczenieOpakowan > 0) {
                                wydrukuj = TransformataXML.DOSTAWA.getCode();
                            } else {
                                wydrukuj = 0;
                            }

                            // blokowanie druku
                            if( Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).obslugaDrukarek() == false ) {
                                wydrukuj = 0;
                            }

                            // numerujemy dokument
                            if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                                // A sale or van sale gets a number only if it has none yet and has
                                // positions. If the database already uses the drawn number, up to
                                // 100 more are drawn; after that the last number is kept even if
                                // it is used.
                                if (d.numer.trim().equals("") && d.ilePozycji > 0) {
                                    _nadanyLicznik = DataBase.Instance().getLicznik(rodzajDokumentu.Rodzaj, d.data, (int) d.idMagazynu);
                                    _nadanyLicznik.idDok = _idDok;
                                    d.numer = _nadanyLicznik.wartosc;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznik pp: " + _nadanyLicznik.wartosc + " iddok: " + _nadanyLicznik.idDok});

                                    int max = 100;
                                    while (DataBase.Instance().czyNumerDokWykorzystany(_nadanyLicznik.wartosc) & max > 0) {
                                        _nadanyLicznik = DataBase.Instance().getLicznik(rodzajDokumentu.Rodzaj, d.data, (int) d.idMagazynu);
                                        _nadanyLicznik.idDok = _idDok;
                                        d.numer = _nadanyLicznik.wartosc;
                                        booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznik petla: " + max + " " + _nadanyLicznik.wartosc + " iddok: " + _nadanyLicznik.idDok});
                                        max--;
                                    }

                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznik: " + _nadanyLicznik.wartosc + " iddok: " + _nadanyLicznik.idDok});

                                    DataBase.Instance().edytujDokumentNumer(d.id, d.numer, null, null, null, null);
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDok: " + d.numer + " iddok: " + d.id});
                                } else {
                                    _nadanyLicznik = null;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym licznikiem: " + d.numer + " iddok: " + d.id});
                                }
                            }

                            // A pickup with a settlement gets an extra number from counter 107
                            // once, and the document is then marked as closed with status 1.
                            if (d.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() && modalRozliczenieOpakowan > 0) {
                                if (d.numerDodatkowy1.trim().equals("")) {
                                    _nadanyLicznikDodatkowy1 = DataBase.Instance().getLicznik(107, d.data, (int) d.idMagazynu);
                                    _nadanyLicznikDodatkowy1.idDok = _idDok;
                                    d.numerDodatkowy1 = _nadanyLicznikDodatkowy1.wartosc;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDodatkowy1 pe: " + _nadanyLicznikDodatkowy1.wartosc + " iddok: " + _nadanyLicznikDodatkowy1.idDok});

                                    DataBase.Instance().edytujDokumentNumer(d.id, null, null, null, null, d.numerDodatkowy1);
                                    DataBase.Instance().edytujDokumentZamkniety(d.id, 1);
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDodatkowy1 e: " + d.numerDodatkowy1 + " iddok: " + d.id});
                                } else {
                                    _nadanyLicznikDodatkowy1 = null;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym numerem dodatkowym: " + d.numer + " iddok: " + d.id});
                                }
                            }

                            if (d.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode() && modalRozliczenieOpakowan > 0) {
                                if (d.numerDodatkowy1.trim().equals("")) {
                                    _nadanyLicznikDodatkowy1 = DataBase.Instance().getLicznik(107, d.data, (int) d.idMagazynu);

                                    _nadanyLicznikDodatkowy1.idDok = _idDok;
                                    d.numerDodatkowy1 = _nadanyLicznikDodatkowy1.wartosc;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDodatkowy1 pe: " + _nadanyLicznikDodatkowy1.wartosc + " iddok: " + _nadanyLicznikDodatkowy1.idDok});

                                    DataBase.Instance().edytujDokumentNumer(d.id, null, null, null, null, d.numerDodatkowy1);
                                    DataBase.Instance().edytujDokumentZamkniety(d.id, 1);
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDodatkowy1 e: " + d.numerDodatkowy1 + " iddok: " + d.id});
                                } else {
                                    _nadanyLicznikDodatkowy1 = null;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym numerem dodatkowym: " + d.numer + " iddok: " + d.id});
                                }
                            }

                            if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                                // A KP number is taken only if none exists and the operation type
                                // is 40. The KP print flag is stored as 1 when the closing screen
                                // accepted it and 0 otherwise, and the counter's value is written
                                // back with setLicznik.
                                if (d.numerKP.trim().equals("") && d.rodzajOperacji == 40) {
                                    _nadanyLicznikKP = DataBase.Instance().getLicznik(RodzajDokumentu.KP.getCode(), d.data, 0);

                                    _nadanyLicznikKP.idDok = _idDok;
                                    d.numerKP = _nadanyLicznikKP.wartosc;

                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznikKP pp: " + _nadanyLicznikKP.wartosc + " iddok: " + _nadanyLicznikKP.idDok});

                                    Slownik sDrukujKP = new Slownik();
                                    sDrukujKP.Symbol = _nadanyLicznikKP.wartosc;
                                    sDrukujKP.ID = drukujKP == WynikOkienka.OK.getCode() ? 1 : 0;
                                    DataBase.Instance().edytujDokumentNumer(d.id, null, null, sDrukujKP, null, null);

                                    DataBase.Instance().setLicznik(RodzajDokumentu.KP, _nadanyLicznikKP.iwartosc);
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerKP: " + d.numerKP + " iddok: " + d.id});
                                } else {
                                    _nadanyLicznikKP = null;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym licznikiem KP: " + d.numerKP + " iddok: " + d.id});
                                }
                            }

                            // The separate packaging invoice number comes from the same counter
                            // type as the main document, and only when none is stored yet.
                            boolean drukujOpakowaniaOsobniePoZakonczeniuDokument = modalDrukOpakowaniaOsobno == WynikOkienka.OK.getCode();
                            if (drukujOpakowaniaOsobniePoZakonczeniuDokument) {
                                if (d.numerFakturyOpakowania.trim().equals("")) {
                                    _nadanyLicznikOpakowania = DataBase.Instance().getLicznik(rodzajDokumentu.Rodzaj, d.data, (int) d.idMagazynu);

                                    _nadanyLicznikOpakowania.idDok = _idDok;
                                    d.numerFakturyOpakowania = _nadanyLicznikOpakowania.wartosc;

                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznikOpakowania pp: " + _nadanyLicznikOpakowania.wartosc + " iddok: " + _nadanyLicznikOpakowania.idDok});

                                    DataBase.Instance().edytujDokumentNumer(d.id, null, null, null, _nadanyLicznikOpakowania.wartosc, null);
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerKP: " + d.numerKP + " iddok: " + d.id});
                                } else {
                                    _nadanyLicznikOpakowania = null;
                                    RawFile booLib = new RawFile();
                                    booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym licznikiem opak: " + d.numerFakturyOpakowania + " iddok: " + d.id});
                                }
                            }

                            // A van sale with packaging correction lines gets a correction number
                            // once, with the same retry limit of 100 as the main number.
                            if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                                if (DataBase.Instance().ilePozycjiKorygujacychOpakowania(_idDok) > 0) {
                                    if (d.numerKorekty.trim().equals("")) {
                                        _nadanyLicznikKorekt = DataBase.Instance().getLicznik(RodzajDokumentu.KOREKTAOPAKOWAN.getCode(), d.data, (int) d.idMagazynu);

                                        _nadanyLicznikKorekt.idDok = _idDok;
                                        d.numerKorekty = _nadanyLicznikKorekt.wartosc;

                                        RawFile booLib = new RawFile();
                                        booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznikKorekt pp: " + _nadanyLicznikKorekt.wartosc + " iddok: " + _nadanyLicznikKorekt.idDok});

                                        int max = 100;
                                        while (DataBase.Instance().czyNumerKorektWykorzystany(_nadanyLicznikKorekt.wartosc) & max > 0) {
                                            _nadanyLicznikKorekt = DataBase.Instance().getLicznik(RodzajDokumentu.KOREKTAOPAKOWAN.getCode(), d.data, (int) d.idMagazynu);
                                            _nadanyLicznikKorekt.idDok = _idDok;
                                            d.numerKorekty = _nadanyLicznikKorekt.wartosc;
                                            booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznikKorekt petla: " + max + " " + _nadanyLicznikKorekt.wartosc + " iddok: " + _nadanyLicznikKorekt.idDok});
                                            max--;
                                        }

                                        booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"nadanyLicznikKorekt: " + _nadanyLicznikKorekt.wartosc + " iddok: " + _nadanyLicznikKorekt.idDok});

                                        DataBase.Instance().edytujDokumentNumer(d.id, null, d.numerKorekty, null, null, null);
                                        booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"numerDok: " + d.numerKorekty + " iddok: " + d.id});
                                    } else {
                                        _nadanyLicznikKorekt = null;
                                        RawFile booLib = new RawFile();
                                        booLib.zapamietajBlad(this, Debug.DEBUG_TAG_TERMIN_PLATNOSCI, new String[]{"dokument z nadanym licznikiem korekt: " + d.numerKorekty + " iddok: " + d.id});
                                    }
                                }
                            }

                            // The document is read again for printing, so the numbers written
                            // above are included.
                            Dokument dokDrukowanie = DataBase.Instance().szczegolyDokumentu(_idDok, false);

                            if (d.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || d.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
                                dokDrukowanie.odbierajacyOpakowania = extras.getString("odbierajacyOpakowania");

                                ArrayList<Pozycja> pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, false, ZakresPozycji.OPAKOWANIA_PRZYJETE_WYDANE);
                                // Pickup and delivery print only packaging taken and given, signed
                                // by balance: 5 taken against 2 given makes the values negative,
                                // and 2 taken against 5 given makes them positive.
                                for (int i = 0; i < pozycje.size(); i++) {
                                    Pozycja p = pozycje.get(i);

                                    // przewaga przyjetych - wartosci ujemne
                                    if (p.iloscPrzyjeta > p.iloscWydana) {
                                        p.wartoscBrutto = Math.abs(p.wartoscBrutto) * -1;
                                        p.wartoscNetto = Math.abs(p.wartoscNetto) * -1;
                                        p.wartoscVAT = -1 * Math.abs(p.wartoscVAT);
                                    } else {
                                        p.wartoscBrutto = Math.abs(p.wartoscBrutto);
                                        p.wartoscNetto = Math.abs(p.wartoscNetto);
                                        p.wartoscVAT = Math.abs(p.wartoscVAT);
                                    }
                                }
                                dokDrukowanie.pozycje = pozycje;
                                dokDrukowanie.podsumowanieVat = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDok, ZakresPozycji.OPAKOWANIA_PRZYJETE_WYDANE);
                            } else {
                                // Other types print all lines, or only goods when packaging is
                                // printed as a separate invoice, which then gets its own lines and
                                // VAT summary.
                                dokDrukowanie.pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, false, drukujOpakowaniaOsobniePoZakonczeniuDokument ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);
                                dokDrukowanie.podsumowanieVat = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDok, drukujOpakowaniaOsobniePoZakonczeniuDokument ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);

                                if (drukujOpakowaniaOsobniePoZakonczeniuDokument) {
                                    dokDrukowanie.pozycjeOpakowanie = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, false, ZakresPozycji.OPAKOWANIA);
                                    dokDrukowanie.podsumowanieVatOpakowanie = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDok, ZakresPozycji.OPAKOWANIA);
                                }
                            }

                            // Each CHEP pallet line adds "<name> ilość wydana: <given> ilość
                            // przyjęta: <taken> " to one text field for the print.
                            String paletaCHEP = "";
                            ArrayList<Pozycja> pozChep = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, false, ZakresPozycji.OPAKOWANIA_PALETA_CHEP);
                            for (int i = 0; i < pozChep.size(); i++) {
                                paletaCHEP += pozChep.get(i).nazwa + " ilość wydana: " + pozChep.get(i).iloscWydana + " ilość przyjęta: " + pozChep.get(i).iloscPrzyjeta + " ";
                            }

                            dokDrukowanie.towarPaletaChep = paletaCHEP;
                            dokDrukowanie.pozycjeKorekta = DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDok, true, ZakresPozycji.WSZYSTKIE);
                            dokDrukowanie.podsumowanieVatKorekta = DataBase.Instance().szczegolyDokumentuPodsumowanieVatKorekta(_idDok);


                            // The names are kept because the line breaks are replaced only for the
                            // print and are restored afterwards.
                            String tmp1 = dokDrukowanie.nazwaOdbiorcy;
                            String tmp2 = dokDrukowanie.nazwaPlatnika;

                            // na wydruku nazwy w jednej linii
                            dokDrukowanie.nazwaOdbiorcy = dokDrukowanie.nazwaOdbiorcy.replace("\r\n", " ");
                            dokDrukowanie.nazwaPlatnika = dokDrukowanie.nazwaPlatnika.replace("\r\n", " ");

                            dokDrukowanie.duplikat = "Oryginał";
                            dokDrukowanie.AdresOddzialu = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).getOddzialDane().oddzialDane;

                            // The KP number is blanked on the print when the document is not
                            // marked for a KP print.
                            if (dokDrukowanie.czyDrukowacKP == 0)
                                dokDrukowanie.numerKP = "";

                            // A negative bottle count prints as 1 and other values print as they
                            // are: -1 gives 1, 0 gives 0, 6 gives 6.
                            dokDrukowanie.uslugaSortowaniaButelek = ilButelek < 0 ? 1 : ilButelek;

                            // A pickup or delivery with unsorted bottles gets a new settlement
                            // invoice from its action. The invoice gets the sorting line, is saved
                            // as closed, gets an SFV number with the same retry limit, and its
                            // action is closed with the current time.
                            if( ilButelek > 0  && ( _rodzajAkcji == RodzajAkcji.DOSTAWA.getCode() || _rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() ) ) {
                                // faktura rozliczenia opakowan z usluga sortowania
                                PrimaryKey rozliczenieID = DataBase.Instance().fakturaRozliczenieOpakowan(_guidAkcji, true);
                                int nowyDokumentId = new Integer("" + rozliczenieID.pkLong).intValue();
                                dodajUslugeSortowania(ilButelek, nowyDokumentId);
                                zapiszDokument(nowyDokumentId, true, "");

                                _nadanyLicznikRozliczenieOpak = DataBase.Instance().getLicznik(RodzajDokumentu.SFV.getCode(), d.data, (int) d.idMagazynu);

                                _nadanyLicznikRozliczenieOpak.idDok = nowyDokumentId;

                                int max = 100;
                                while (DataBase.Instance().czyNumerDokWykorzystany(_nadanyLicznikRozliczenieOpak.wartosc) && max > 0) {
                                    _nadanyLicznikRozliczenieOpak = DataBase.Instance().getLicznik(RodzajDokumentu.SFV.getCode(), d.data, (int) d.idMagazynu);
                                    _nadanyLicznikRozliczenieOpak.idDok = nowyDokumentId;
                                    max--;
                                }

                                DataBase.Instance().edytujDokumentNumer(nowyDokumentId, null, null, null, null, _nadanyLicznikRozliczenieOpak.wartosc);
                                DataBase.Instance().edytujAkcje(rozliczenieID.pkGuid, null, StanAkcji.ZAMKNIETA.getCode(), null, new Date());
                            }

                            // The printable text is rebuilt only when there is a print;
                            // PrintThread is started in both cases and reports back through
                            // threadHandler.
                            if (wydrukuj != 0)
                                xml = dokDrukowanie.toPrint();

                            // przywrocenie oryginalnych nazw
                            dokDrukowanie.nazwaOdbiorcy = tmp1;
                            dokDrukowanie.nazwaPlatnika = tmp2;

                            new PrintThread(threadHandler, xml, wydrukuj).Start();

                            Debug.Debug(Debug.DEBUG_TAG_INFO, "intent.getAction().equals(actionDokExport) zamkniecieDokThread");
                        } catch (Exception e) {
                            nacisnietoExport = false;
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            String komunikat = e.getMessage();
                            String komunikatCause = e.getStackTrace().toString();
                            komunikatCause = String.valueOf(e.getCause());
                            Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, komunikatCause);
                        }
                    } else if (cmd == R.id.azamowieniedokument_miSave || cmd == 4) {
                        try {
                            zamknijDok(_idDok, false, "");
                        } catch (Exception e) {
                            String komunikat = e.getMessage();
                            String komunikatCause = e.getStackTrace().toString();
                            Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, komunikatCause);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the price given to edycjaRozpocznij to the editor once it has taken its new
     * parameters.
     */
    public class WskazanaCenaRunnable implements Runnable {
        private double cena;

        public WskazanaCenaRunnable(double cena) {
            this.cena = cena;
        }

        @Override
        public void run() {
            edycjaPozycjiFragment.setWskazanaCena(cena, true);
        }
    }

    /**
     * Static, so the system can recreate it without this activity instance; its only button
     * finishes the host activity through zakoncz.
     */
    public static class DialogProblemDok extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Wystąpił problem z dokumentem! Uruchom aplikację ponownie, w przypadku dalszych problemow skontaktuj się z dostawcą aplikacji.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            ((AZamowienie) getActivity()).zakoncz();
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Builds the header of a new document for the selected customer; the caller inserts it. The
     * payer falls back to the receiver when IDPlatnika is 0, and the date is the realization date
     * passed in.
     */
    private Dokument utworzNowyDokument(Date dataRealizacji) {
        Dokument dok = new Dokument();
        dok.idOdbiorcy = Wlasciwosci.Instance().getWybranyKontrahent().ID;
        dok.idPlatnika = Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika == 0 ? dok.idOdbiorcy : Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika;
        dok.data = dataRealizacji;
        dok.rabatProc = 0.0;
        dok.numer = "";

        dok.pochodzenieDok = PochodzenieDok.DOKUMENT_DO_ZADANIA;

        dok.rodzajAkcji = _rodzajAkcji;

        TypDokumentu tPar = null;
        int typDokuPar = Wlasciwosci.Instance().getWybranyKontrahent().DomyslnyRodzajDokumentu;
        // A negative default type takes the first of the customer's document types and maps its
        // TypDokumentu code to the enum. With no types rodzajDok becomes 0, and any type left
        // unknown becomes PAR.
        if (typDokuPar < 0) {
            // brak domyslnego rodzaju - bierzemy pierwszy typ dokumentu kontrahenta
            ArrayList<PHTypyDokumentowKontrahenta> przChk = DataBase.Instance().getTypyDokumentowKontrahenta();
            if (przChk.size() > 0) {
                typDokuPar = przChk.get(0).ID;
                for (TypDokumentu t : TypDokumentu.values()) {
                    if (przChk.get(0).TypDokumentu.intValue() == t.getCode()) {
                        tPar = t;
                    }
                }
            } else {
                typDokuPar = 0;
            }
        } else {
            tPar = DataBase.Instance().getTypDokumentu(typDokuPar);
        }

        if (tPar == null) {
            tPar = TypDokumentu.PAR;
        }

        dok.rodzajDok = typDokuPar;
        dok.typDokumentu = tPar;

        String komunikat[] = { "utworzNowyDokument 1", " dok.idOdbiorcy: " + dok.idOdbiorcy, " dok.rodzajDok: " + typDokuPar, " dok.typDokumentu: " + tPar.getCode() };
        RawFile plik = new RawFile();
        plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat);

        // The payment term, operation type and discount come from ustawTerminRodzajUpustDok for
        // the chosen type.
        PHDopuszczalneFormyPlatnosci phdrt = DataBase.Instance().ustawTerminRodzajUpustDok(dok, tPar, 0, getApplicationContext());

        dok.terminPlatnosci = phdrt.TerminPlatnosci;
        dok.rodzajOperacji = phdrt.RodzajOperacji;
        dok.rabatProc = phdrt.Upust;

        String komunikat2[] = { "utworzNowyDokument 2", " dok.idOdbiorcy: " + dok.idOdbiorcy, " dok.rodzajOperacji: " + phdrt.RodzajOperacji, " dok.terminPlatnosci: " + phdrt.TerminPlatnosci, " dok.rabatProc: " + phdrt.Upust, " dok.rodzajDok: " + typDokuPar, " dok.typDokumentu: " + tPar.getCode() };
        plik = new RawFile();
        plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, komunikat2);

        // The document stays in base currency unless the customer's currency has a rate other than
        // 1.0; a rate of 4.3 stores that currency's id and rate.
        dok.idWaluty = 0;
        dok.kursWaluty = 1.0;
        Waluta waluta = DataBase.Instance().obslugaWalut(Wlasciwosci.Instance().getWybranyKontrahent().IDWaluty);
        if (waluta != null) {
            if (waluta.Kurs != 1.0) {
                dok.idWaluty = waluta.ID;
                dok.kursWaluty = waluta.Kurs;
            }
        }

        return dok;
    }

    /**
     * Builds the copy choices. Entry 0 is always "BEZ KOPIOWANIA" with ID -1. With sprawdzic true,
     * recent sales ("S " plus number) and then recent orders ("Z " plus number) follow, each with
     * its RodzajAkcji as ID and its document id as Wartosc. With 1 sale and 2 orders there are 4
     * entries, and index 2 is the first order.
     */
    public ArrayList<Slownik> getCreateDokDane(long idDok, boolean sprawdzic) {
        ArrayList<Slownik> rodzajeDokDoSkopiowania = new ArrayList<>();
        // zawsze pierwszy jest domyslny
        Slownik polak;
        polak = new Slownik();
        polak.ID = -1;
        polak.Symbol = "BEZ KOPIOWANIA";
        polak.Wartosc = -1.0;
        rodzajeDokDoSkopiowania.add(polak);

        // With sprawdzic false this list stays empty and the order list below reuses it, so only
        // the default entry is returned.
        ArrayList<Dokument> ostatnieDokumentySprzedazy = new ArrayList<>();

        if (sprawdzic == true)
            ostatnieDokumentySprzedazy = DataBase.Instance().sprawdzOstatniDok(idDok, Wlasciwosci.Instance().getWybranyKontrahent().ID,
                    Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika == 0 ? Wlasciwosci.Instance().getWybranyKontrahent().ID : Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika, RodzajAkcji.SPRZEDAZ);
        for (Dokument d1 : ostatnieDokumentySprzedazy) {
            polak = new Slownik();
            polak.ID = RodzajAkcji.SPRZEDAZ.getCode();
            polak.Symbol = "S " + d1.numer;
            polak.Wartosc = d1.id;

            rodzajeDokDoSkopiowania.add(polak);
        }

        ArrayList<Dokument> ostatnieDokumentyZamówienia = new ArrayList<>();
        if (sprawdzic == true) {
            ostatnieDokumentyZamówienia = DataBase.Instance().sprawdzOstatniDok(idDok, Wlasciwosci.Instance().getWybranyKontrahent().ID, (Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika == 0 ? Wlasciwosci.Instance().getWybranyKontrahent().ID : Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika), RodzajAkcji.ZAMOWIENIE);
        } else {
            ostatnieDokumentyZamówienia = ostatnieDokumentySprzedazy;
        }

        for (Dokument d2 : ostatnieDokumentyZamówienia) {
            polak = new Slownik();
            polak.ID = RodzajAkcji.ZAMOWIENIE.getCode();
            polak.Symbol = "Z " + d2.numer;
            polak.Wartosc = d2.id;

            rodzajeDokDoSkopiowania.add(polak);
        }

        return rodzajeDokDoSkopiowania;
    }

    /**
     * Recalculates the document's positions, passing an empty id list to the two-argument form.
     */
    public void przeliczPozycje(int idDok) {
        przeliczPozycje(idDok, "");
    }

    /**
     * Lines with a zero base price are priced from the customer's conditions; the others keep
     * their prices and only have their values recalculated. All lines are computed before any is
     * written, so a failure in the first loop writes nothing.
     */
    public void przeliczPozycje(int idDok, String lId) {
        Debug.Debug("AZamowienie przeliczPozycje idDokumentu " + idDok + " START", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        Dokument d = DataBase.Instance().szczegolyDokumentu(idDok, true);
        ArrayList<Pozycja> pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok, 0, true, ZakresPozycji.WSZYSTKIE, lId);

        try {
            for (Pozycja p1 : pozycje) {
                // bez ceny - ustalamy ceny wg warunkow
                if (p1.cenaNettoBezRabatu == 0) {
                    przeliczeniePozycjiWgWarunkow(d, p1);
                } else {
                    Debug.Debug("AZamowienie przeliczPozycje poz.lp " + p1.id + " wyzancz rabat: false", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
                    p1.przeliczWartosci(d.typDokumentu.getCode(), false, d.rodzajAkcji, d.kursWaluty);
                }
            }

            for (Pozycja p1 : pozycje) {
                Debug.Debug("AZamowienie przeliczPozycje poz.lp " + p1.id + " edytuj", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
                // Each line is saved and its presentation entry reloaded by line ID, so the
                // position list shows the new values.
                DataBase.Instance().edytujPozycje(p1);
                PozycjaPrezentacja.Instance().loadPozycje(idDok, p1.ID, this.getApplicationContext().getResources().getDisplayMetrics().density);
            }
        } catch (Exception e) {
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "TADokument przeliczPozycje", e);
        }
        Debug.Debug("AZamowienie przeliczPozycje idDokumentu " + idDok + " STOP", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
    }

    /**
     * Used after copying an offer: the listed lines lose their discount and extra discount and are
     * repriced from the customer's conditions before being saved.
     */
    public void przeliczPozycjeOferta(int idDok, String lId) {
        Debug.Debug("AZamowienie przeliczPozycjeOferta idDokumentu " + idDok + " START", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        Dokument d = DataBase.Instance().szczegolyDokumentu(idDok, true);
        ArrayList<Pozycja> pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok, 0, true, ZakresPozycji.WSZYSTKIE, lId);

        try {
            for (Pozycja p1 : pozycje) {
                // zerujemy rabaty i ustalamy ceny wg warunkow
                p1.rabatProc = 0.0;
                p1.upustDodatkowy = 0.0;

                przeliczeniePozycjiWgWarunkow(d, p1);
            }

            for (Pozycja p1 : pozycje) {
                Debug.Debug("AZamowienie przeliczPozycjeOferta poz.lp " + p1.id + " edytuj", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
                DataBase.Instance().edytujPozycje(p1);
                PozycjaPrezentacja.Instance().loadPozycje(idDok, p1.ID, this.getApplicationContext().getResources().getDisplayMetrics().density);
            }
        } catch (Exception e) {
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "TADokument przeliczPozycje", e);
        }
        Debug.Debug("AZamowienie przeliczPozycjeOferta idDokumentu " + idDok + " STOP", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
    }

    /**
     * Reads the good from the customer's price list and the document's warehouse, and copies its
     * retail, base, official, minimum and profit prices into the line. It then recalculates with
     * discount determination on and the action type NIEISTOTNY. It changes and returns the same
     * line object.
     */
    private Pozycja przeliczeniePozycjiWgWarunkow(Dokument d, Pozycja p) {
        int cennikId = DL_PHTerminPlatnosci.Instance().getCennikZPHTerminPlatnosci(Wlasciwosci.Instance().getWybranyKontrahent(), p.idTowaru);
        Towar t = DataBase.Instance().szczegolyTowaru(p.idTowaru, cennikId, d.idMagazynu);

        p.cenaDetalicznaNetto = t.CenaDetalicznaNetto;
        p.cenaDetalicznaBrutto = t.CenaDetalicznaBrutto;

        p.cenaNettoBezRabatu = t.CenaNetto;
        p.cenaBruttoBezRabatu = t.CenaBrutto;

        p.cenaNettoBezRabatuOryginalna = t.CenaNetto;
        p.cenaBruttoBezRabatuOryginalna = t.CenaBrutto;

        p.cenaUrzedowa = t.CenaUrzedowa;
        p.cenaMinimalna = t.CenaMinimalna;

        p.cenaRentownosc = t.CenaRentownosc;

        Debug.Debug("AZamowienie przeliczPozycje poz.lp " + p.id + " wyzancz rabat: true", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        try {
            p.przeliczWartosci(d.typDokumentu.getCode(), true, RodzajAkcji.NIEISTOTNY.getCode(), d.kursWaluty); // przeliczenie wraz z wyznaczeniem rabatow
        } catch (Exception e) {
            RawFile plik = new RawFile();
            plik.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "TADokument przeliczPozycje", e);
        }
        return p;
    }
}
