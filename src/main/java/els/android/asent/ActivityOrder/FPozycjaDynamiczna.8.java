package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Dialog.DialogLayoutCenaOstateczna;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutRabatDodatkowy;
import els.android.asent.Helper.Dialog.DialogLayoutUwaga;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Hashtable;

//FORMULARZ POZYCJI
/** A simple {@link Fragment} subclass. */
public class FPozycjaDynamiczna extends Fragment {
    /**
     * Pairs a position definition with its label and edit control; the parent layout is set
     * separately, and clicks are matched against that parent's id.
     */
    class KontrolkaModyfikacjaPozycja {
        private DefinicjaPozycji dfpoz; //definicja pozycji
        private Object etykieta; //kontrolka etykiety
        private Object kontrolka; //kontrolka edycyjna
        private LinearLayout kontrolkaRodzic; //rodzic kontrolki
        private boolean alt = false; //zmiana koloru

        //konstruktor
        public KontrolkaModyfikacjaPozycja(DefinicjaPozycji dfpoz, Object etykieta, Object kontrolka) {
            this.dfpoz = dfpoz;
            this.etykieta = etykieta;
            this.kontrolka = kontrolka;
        }

        public void setCTRLRodzic(LinearLayout kontrolkaRodzic){
            this.kontrolkaRodzic = kontrolkaRodzic;
        }
    }

    /** Kontrolki pozycji */
    private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka;

    /** Szczegoly pozycji */
    public Pozycja _szczegolyPozycji;

    private Activity _aParent = null;
    private int _idTowaru; //id towaru
    private Handler dialogMsgHandler;

    /** KLASY obsługujące zdarzenia kontrolek */
    /** Reakcja na kliknięcie w kontrolkę */
    private class MonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each branch looks up its key before the next is tried, so all four keys must be in
            // htKontrolka with a parent set, or a click throws.
            if (v.getId() == htKontrolka.get("txtRabatDodatkowy").kontrolkaRodzic.getId()){ //otwieram okno dialogowe z rabatem dodatkowym
                Bundle args = new Bundle();
                args.putInt("chwilowyUpustDodatkowyRodzaj", _szczegolyPozycji.rodzajUpustDodatkowy);
                args.putDouble("chwilowyUpustDodatkowy", _szczegolyPozycji.upustDodatkowy);

                double cenaNettoBezRabatu = _szczegolyPozycji.cenaNettoBezRabatu;
                // Applies the percentage discount to the list price, e.g. 100.00 at 15% gives
                // 85.00.
                double cenaNettoEfektywna =  _szczegolyPozycji.cenaNettoBezRabatu - _szczegolyPozycji.cenaNettoBezRabatu * _szczegolyPozycji.rabatProc / 100.0;
                cenaNettoEfektywna = Tools.round(cenaNettoEfektywna);
                double cenaKomunikatu; //cena promocyjna, jeśli istnieje to ją wysyłam, jeśli nie to wysyłam efektywną cenę pozycji
                // A promotional price counts only when above zero; otherwise the discounted price
                // is used.
                if (_szczegolyPozycji.cenaPromocja > 0) cenaKomunikatu = _szczegolyPozycji.cenaPromocja;
                else cenaKomunikatu = cenaNettoEfektywna;

                // Sends the lower of the promotional and discounted price, e.g. promo 80.00
                // against 85.00 sends 80.00.
                args.putDouble("cenaNettoBezRabatu", cenaKomunikatu > cenaNettoEfektywna ? cenaNettoEfektywna : cenaKomunikatu);
                // The discount percentage goes along only when the list price is below the
                // promotional price. With no promotion (0) and a positive list price it is 0.
                args.putDouble("rabatProc", _szczegolyPozycji.cenaNettoBezRabatu < _szczegolyPozycji.cenaPromocja ? _szczegolyPozycji.rabatProc : 0);

                FragmentManager fm = getFragmentManager();
                DialogLayoutRabatDodatkowy cdd = DialogLayoutRabatDodatkowy.newInstance("Rabat dodatkowy", dialogMsgHandler, args, DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY);
                // The DialogMessage value both tags the dialog and tells the handler which result
                // is coming back.
                cdd.show(fm, DialogMessage.POZYCJA_DYNAMICZNA_RABAT_DODATKOWY.toString());
            }
            else if (v.getId() == htKontrolka.get("txtCenaOstateczna").kontrolkaRodzic.getId()){ //otwieram okno dialogowe z ceną ostateczną
                Bundle args = new Bundle();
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
                // Lists only warehouses that have stock of the current product.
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
