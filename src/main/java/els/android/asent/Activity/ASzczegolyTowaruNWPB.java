/*
 * Offers a pick list of extra actions for one product and returns a result to the caller. onCreate
 * loads the product and builds _szczegolyTowaruItems from fixed options that depend on settings,
 * product data and note count. It then appends informational rows (bonus, promotions, novelty,
 * sale) whose ID is Integer.MIN_VALUE and shows everything in a DialogLayoutList. The dialog
 * answers through dialogMsgHandler, which matches the chosen row's Symbol against the option
 * labels and either starts another activity for a result or closes at once. Paths that finish the
 * screen go through zakoncz, directly or from onActivityResult, which sets RESULT_OK with price
 * and producer extras and finishes.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import els.android.asent.ActivityOrder.ANotatka;
import els.android.asent.Adapter.ArrayAdapterNWPB;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Towar;
import els.android.asent.R;

import java.util.ArrayList;

public class ASzczegolyTowaruNWPB extends AppCompatActivity {

    /**
     * _idDokumentu is only forwarded to the order history, and _idMagazynu only to the expiry-date
     * screen.
     */
    private int _idTowaru, _idDokumentu, _idMagazynu;
    private Towar _towar;
    /**
     * Echoed back in every result and passed on to the order history.
     */
    private boolean _pobierzCene = false;
    private boolean _wyborGrupyProducenckiej = false;
    /**
     * Stays -1 unless the producer row is chosen; zakoncz reports it only when above 0.
     */
    private int _idLisciaProducent = -1;
    /**
     * Option rows are added first with IDs 0, 1, 2… in insertion order, so each one's ID equals
     * its position; marked informational rows follow.
     */
    private ArrayList<Slownik> _szczegolyTowaruItems;
    /**
     * A value of 1 replaces the single promotion description with the full promotion list.
     */
    private int _wszystkiePromocje = 0;
    /**
     * Request codes. onActivityResult maps HISTORIA to the returned price and the other two to -1.
     */
    private final int PREZENTACJA = 100;
    private final int HISTORIA = 101;
    private final int HISTORIA_SPRZEDAZY = 102;
    private int _idKontrahenta = -1;

    /*           Handler
     ************************************/
    private Handler dialogMsgHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            // Only answers from this screen's own dialog are handled; any other message is
            // ignored.
            if (msg.what == DialogMessage.ASZCZEGOLYTOWARU.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {

                    try {
                        // Bonus, promotion, novelty and sale rows carry the Integer.MIN_VALUE marker. They are
                        // informational, so choosing one just closes.
                        if (msg.arg2 == Integer.MIN_VALUE) {
                                zakoncz(-1);
                            return;
                        }

                        //Prezentacja towaru
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_prezentujTowar))) {
                            prezentujTowar(true, false);
                            return;
                        }

                        //Historia zamawiania towaru
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_historiaZamawiania))) {
                            // Any exception while opening the order history is reported as no
                            // active customer, and the screen closes.
                            try {
                                prezentujTowar(false, true);
                            }catch(Exception e) {
                                Toast.makeText(getApplicationContext(), "Brak aktywnego kontrahenta!", Toast.LENGTH_LONG).show();
                                zakoncz(-1);
                            }
                            return;
                        }

                        // Historia sprzedaży
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_historiaSprzedazy))) {
                            String symbolTowaru = "";
                            String nazwaTowaru = "";
                            // This local shadows the field and stays 0 if the lookup throws; the
                            // field is reached through ASzczegolyTowaruNWPB.this. Unlike
                            // prezentujTowar, this branch opens the report even when the ID is 0.
                            int _idTowaru = 0;
                            try {
                                Towar t = DataBase.Instance().szczegolyTowaru(ASzczegolyTowaruNWPB.this._idTowaru, 0, 0);
                                _idTowaru = t.ID;
                                symbolTowaru = t.getSymbol();
                                nazwaTowaru = t.getNazwa();
                            } catch(Exception e) {}

                            Intent intent = new Intent(getApplicationContext(), ASzczegolyTowaruHistoriaSprzedazy.class);
                            intent.putExtra("idTowaru", _idTowaru);
                            intent.putExtra("symbolTowaru", symbolTowaru);
                            intent.putExtra("nazwaTowaru", nazwaTowaru);

                            // The result returns as HISTORIA_SPRZEDAZY and simply closes this
                            // screen.
                            startActivityForResult(intent, HISTORIA_SPRZEDAZY);

                            return;
                        }

                        //Data waznosci
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_datyWaznosci))) {
                            // Expiry dates, notes and targets all return under PREZENTACJA, which
                            // closes with -1.
                            Intent i = new Intent(getApplicationContext(), AStanMagazynowyDataWaznosci.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("idTowaru", _idTowaru);
                            i.putExtra("idMagazynu", _idMagazynu);
                            startActivityForResult(i, PREZENTACJA);
                            return;
                        }

                        //Notatki
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_notatki))) {
                            Intent i = new Intent(getApplicationContext(), ANotatka.class);
                            i.putExtra("idTowaru", _idTowaru);
                            startActivityForResult(i, PREZENTACJA);
                            return;
                        }

                        //Targety towaru
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(getString(R.string.szczegolyTowaru_targetyTowaru))) {
                            Intent i = new Intent(getApplicationContext(), ATargetyTowaru.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("idTowaru", _idTowaru);
                            startActivityForResult(i, PREZENTACJA);
                            return;
                        }

                        //Lista Producencka
                        if (_szczegolyTowaruItems.get(msg.arg2).Symbol.equals(_towar.Producent)) {
                            // Choosing the producer row records its leaf ID so zakoncz can return
                            // it.
                            _idLisciaProducent = _towar.ProducentLisc;

                            zakoncz(-1);
                            return;
                        }

                        // Rows matching no option close without any action.
                        zakoncz(-1);
                    }catch (Exception e) {
                        // Any exception during matching, such as an arg2 outside the list, closes
                        // with -1.
                        zakoncz(-1);
                    }
                } else {
                    // Any answer other than yes closes without a price.
                    zakoncz(-1);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.szczegolyTowaruNWPB_tytul));

        Intent i = getIntent();
        _idTowaru = i.getIntExtra("idTowaru", 0);
        _idDokumentu = i.getIntExtra("idDokumentu", 0);
        _pobierzCene = i.getBooleanExtra("pobierzCene", false);
        _wyborGrupyProducenckiej = i.getBooleanExtra("wyborGrupyProducenckiej", false);
        _wszystkiePromocje = i.getIntExtra("wszystkiePromocje", 0);
        _idMagazynu = i.getIntExtra("idMagazynu", 0);


        // Loaded once here. Whether some options and rows appear depends on its Targety,
        // Producent, promotion, Nowosc and Wyprzedaz fields.
        _towar = DataBase.Instance().szczegolyTowaru(_idTowaru, 0, 0);
        _idKontrahenta = -1;
        try {
            // An explicit idKontrahenta extra wins, even if it is -1. Otherwise the selected
            // customer is used, and if reading it throws, -1 remains.
            _idKontrahenta = i.hasExtra("idKontrahenta") ? i.getIntExtra("idKontrahenta", -1) : Wlasciwosci.Instance().getWybranyKontrahent().ID;
        }catch(Exception e){

        }
        // Counts own notes for this product and customer; the notes option appears only when the
        // count is above zero.
        int ileNotatek = DataBase.Instance().ileNotatekWlasnych(RodzajNotatka.TOWAR, _idTowaru, _idKontrahenta);


        /* Zbudowanie listy dodatkowych przyciskow  */
        int i0 = 0;
        // i0 gives option rows consecutive IDs starting at 0.
        _szczegolyTowaruItems = new ArrayList<Slownik>();
        Slownik pt = new Slownik();
        pt.Symbol = getString(R.string.szczegolyTowaru_prezentujTowar);
        pt.Wartosc = 0.0;
        pt.ID = i0++;
        _szczegolyTowaruItems.add(pt);

        Slownik ht = new Slownik();
        ht.Symbol = getString(R.string.szczegolyTowaru_historiaZamawiania);
        ht.Wartosc = 0.0;
        ht.ID = i0++;
        _szczegolyTowaruItems.add(ht);

        String procedura = "";
        try {
            procedura = (DL_PHKU.Get_By_Numer(PHKU.RAPORT_HISTORIA_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class));
        } catch (Exception e) {
        }
        // The sales-history option appears only when a report procedure is configured. When the
        // lookup throws, the name stays blank and the row is left out.
        if (procedura.trim().length() > 0) {
            Slownik ht2 = new Slownik();
            ht2.Symbol = getString(R.string.szczegolyTowaru_historiaSprzedazy);
            ht2.Wartosc = 0.0;
            ht2.ID = i0++;
            _szczegolyTowaruItems.add(ht2);
        }

        boolean czyDatyWaznosci = false;
        try {
            // An integer setting above 0 enables the expiry-date option; a failed lookup leaves it
            // off.
            int tmp = DL_PHKU.Get_By_Numer(PHKU.STAN_MAGAZYNOWY_DATA_WAZNOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID() ,Integer.class);
            if (tmp > 0)
                czyDatyWaznosci = true;
        } catch (Exception e) {}
        if (czyDatyWaznosci) {
            Slownik ht2 = new Slownik();
            ht2.Symbol = getString(R.string.szczegolyTowaru_datyWaznosci);
            ht2.Wartosc = 0.0;
            ht2.ID = i0++;
            _szczegolyTowaruItems.add(ht2);
        }

        if (_towar.Targety.trim().length() > 0) {
            Slownik ht2 = new Slownik();
            ht2.Symbol = getString(R.string.szczegolyTowaru_targetyTowaru);
            ht2.Wartosc = 0.0;
            ht2.ID = i0++;
            _szczegolyTowaruItems.add(ht2);
        }

        if (ileNotatek > 0) {
            Slownik ht2 = new Slownik();
            ht2.Symbol = getString(R.string.szczegolyTowaru_notatki);
            ht2.Wartosc = 0.0;
            ht2.ID = i0++;
            _szczegolyTowaruItems.add(ht2);
        }

        // The producer row's label is the producer name itself, which the handler matches against
        // _towar.Producent.
        if (_wyborGrupyProducenckiej) {
            Slownik na = new Slownik();
            na.Symbol = _towar.Producent;
            na.Wartosc = 0.0;
            na.ID = i0++;
            _szczegolyTowaruItems.add(na);
        }

        // Bonus rows get the marker ID, so choosing one only closes the screen.
        ArrayList<Slownik> towarBonusowy = DataBase.Instance().towarWBonusie(_idTowaru);
        for(int q=0;q < towarBonusowy.size();q++) {
            towarBonusowy.get(q).ID = Integer.MIN_VALUE;
            _szczegolyTowaruItems.add(towarBonusowy.get(q));
        }

        // With the flag at 1, every promotion row is listed. Otherwise only the product's own
        // description is added when it is not blank, with its extra text in Nazwa.
        if (_wszystkiePromocje == 1) {
            ArrayList<Slownik> towarPromocja = DataBase.Instance().towarWPromocji(_idTowaru);
            for(int q=0;q < towarPromocja.size();q++) {
                towarPromocja.get(q).ID = Integer.MIN_VALUE;
                _szczegolyTowaruItems.add(towarPromocja.get(q));
            }
        }
        else
        if (_towar.PromocjaOpis.trim().length() > 0) {
            Slownik na = new Slownik();
            na.Symbol = _towar.PromocjaOpis;
            na.Nazwa = _towar.PromocjaOpisDodatkowy;
            na.Wartosc = 1.0;
            na.ID = Integer.MIN_VALUE;
            _szczegolyTowaruItems.add(na);
        }

        if (_towar.Nowosc > 0) {
            Slownik na = new Slownik();
            na.Symbol = "Nowość";
            na.Wartosc = 1.0;
            na.ID = Integer.MIN_VALUE;
            _szczegolyTowaruItems.add(na);
        }

        if (_towar.Wyprzedaz > 0) {
            Slownik na = new Slownik();
            na.Symbol = "Wyprzedaż";
            na.Wartosc = 1.0;
            na.ID = Integer.MIN_VALUE;
            _szczegolyTowaruItems.add(na);
        }

        // The adapter gets an array snapshot, while the handler indexes the live list; the list is
        // not changed after this point.
        ArrayAdapterNWPB adapter = new ArrayAdapterNWPB(this, _szczegolyTowaruItems.toArray(new Slownik[_szczegolyTowaruItems.size()]));

        FragmentManager fmanager = getSupportFragmentManager();
        // The dialog reports its result to dialogMsgHandler with the ASZCZEGOLYTOWARU code, whose
        // name also serves as the fragment tag.
        DialogLayoutList.newInstance(
                getResources().getString(R.string.dialogLayoutWybierz),
                dialogMsgHandler,
                "",
                adapter,DialogMessage.ASZCZEGOLYTOWARU)
                .show(fmanager, DialogMessage.ASZCZEGOLYTOWARU.toString());

    }

    /**
     * Always reports RESULT_OK. The price is -1 except when the order history returns one.
     * idLisciaProducent is added only when group choice is on and the leaf ID is above 0, so a
     * leaf of 0 adds nothing.
     */
    private void zakoncz(double cenaPoUpuscie)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("pobierzCene", _pobierzCene);
        returnIntent.putExtra("cenaPoUpuscie", cenaPoUpuscie);
        if (_wyborGrupyProducenckiej)
        if (_idLisciaProducent > 0)
            returnIntent.putExtra("idLisciaProducent", _idLisciaProducent);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        double cena = -1;
        // A null result intent or a missing extra leaves the price at -1.
        try { cena = intent.getExtras().getDouble("cenaPoUpuscie", -1);  }catch (Exception ex){;}

        // Any other request code leaves this screen open.
        switch (requestCode)
        {
            case HISTORIA:zakoncz(cena); break;
            case PREZENTACJA:zakoncz(-1); break;
            case HISTORIA_SPRZEDAZY: zakoncz(-1); break;
        }
    }

    /**
     * Reloads the product and launches nothing unless its ID is above 0, including when the lookup
     * throws; the screen then stays open.
     */
    private void prezentujTowar(boolean ciekawostki, boolean historiaZamawiania) {
        String symbolTowaru = "";
        String nazwaTowaru = "";
        int _idTowaru = 0;
        try {
            Towar t = DataBase.Instance().szczegolyTowaru(ASzczegolyTowaruNWPB.this._idTowaru, 0, 0);
            _idTowaru = t.ID;
            symbolTowaru = t.getSymbol();
            nazwaTowaru = t.getNazwa();
        } catch(Exception e) {}

        if (_idTowaru > 0) {
            if (ciekawostki) {
                Intent i = new Intent(getApplicationContext(), ASzczegolyTowaruPrezentacja.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("idTowaru", _idTowaru);
                startActivityForResult(i, PREZENTACJA);
            } else if (historiaZamawiania) {
                // The order history gets the document, customer and price flag, and returns under
                // HISTORIA so a chosen price is passed back through zakoncz.
                Intent i = new Intent(getApplicationContext(), APodgladHistoriaTowar.class);
                i.putExtra("idDokumentu", _idDokumentu);
                i.putExtra("idTowaru", _idTowaru);
                i.putExtra("symbolTowaru", symbolTowaru);
                i.putExtra("nazwaTowaru", nazwaTowaru);
                i.putExtra("idOdbiorcy", _idKontrahenta);
                i.putExtra("pobierzCene", _pobierzCene);
                startActivityForResult(i, HISTORIA);
            }
        }
    }

}
