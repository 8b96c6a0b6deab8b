package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import java.util.Hashtable;

public class FPozycjaDynamiczna extends Fragment {

    private Activity _aParent = null;
    private Towar _szczegolyTowaru;
    private double _kursWalutyDokumentu;
    private int _typDokumentu;
    private int _rodzajAkcji;

    public Pozycja _szczegolyPozycji;

    private Hashtable<String,KontrolkaModyfikacjaPozycja> htKontrolka;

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
                // When the rounding setting is 2, the quantity is stored rounded, not as passed
                // in.
                if(DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)==2) {
                    _szczegolyPozycji.ilosc = Tools.round(ilosc_H);
                }
                EditText t = ((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka);
                if (!t.isEnabled()) {
                    // The weight field is refreshed only while it is disabled. For example, ilosc
                    // 4 with PrzelicznikWaga 0.25 gives 1.0.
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
                // The second recalculation with true happens only for a quantity edit with a
                // positive quantity, no discount and no promotion. With a promotion it is
                // recalculated again with false.
                if(zrodloEvent.trim().equals("txtIloscZam") && ( _szczegolyPozycji.ilosc>0 && _szczegolyPozycji.rabatProc==0 && _szczegolyPozycji.idPromocji<=0 ) ){
                    _szczegolyPozycji.przeliczWartosci(_typDokumentu, true,_rodzajAkcji,_kursWalutyDokumentu);
                }else if(_szczegolyPozycji.idPromocji>0){
                    _szczegolyPozycji.przeliczWartosci(_typDokumentu, false,_rodzajAkcji,_kursWalutyDokumentu);
                }
                String rentownoscPozKwota_s = "-";
                String rentownoscPozProc_s = "-";
                // With bezRentownosci set, the text reads "- / -%".
                if(_szczegolyPozycji.bezRentownosci==0) {
                    rentownoscPozKwota_s = Tools.formatDecimal2(_szczegolyPozycji.wartoscRentownosc);
                    rentownoscPozProc_s = Tools.formatDecimal1(_szczegolyPozycji.rentownoscPozProc);
                }
                rentownoscPozKwota_s += " / " + rentownoscPozProc_s+"%";
                ((TextView)htKontrolka.get("txtRentownoscPoz").kontrolka).setText(rentownoscPozKwota_s);
                ((TextView)htKontrolka.get("txtRentownoscPoz").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                String progRentownoscProc = DL_PHKU.Get_By_Numer(PHKU.PROG_KOLOR_PROC_RENTOWNOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).trim();
                String[] progRentownoscProcTab = progRentownoscProc.split(",");
                int[] progRentownoscProcTab_i = {0,0};
                // The setting holds "low,high", for example "5,15". If a part is missing or not a
                // number, the loop stops there and that threshold and any later one stay 0. If the
                // first part parses but the second fails, only the second stays 0.
                try {progRentownoscProcTab_i[0] = Integer.parseInt(progRentownoscProcTab[0]);progRentownoscProcTab_i[1] = Integer.parseInt(progRentownoscProcTab[1]);} catch (Exception e){};
                // The bounds are exclusive. With "5,15", 4.9 is red, 15.1 is green, and 5 through
                // 15 are grey. The colour uses rentownoscDokProc even when bezRentownosci hides
                // the value.
                String kolorRentownosci = _szczegolyPozycji.rentownoscDokProc<progRentownoscProcTab_i[0]?"#FF0000":(_szczegolyPozycji.rentownoscDokProc>progRentownoscProcTab_i[1]?"#7EA52B":"#e0e0e0");
                String rentownoscDokKwota_s = "-";
                String rentownoscDokProc_s = "-";
                if(_szczegolyPozycji.bezRentownosci==0) {
                    rentownoscDokKwota_s = Tools.formatDecimal2(_szczegolyPozycji.rentownoscDokKwota);
                    rentownoscDokProc_s = Tools.formatDecimal1(_szczegolyPozycji.rentownoscDokProc);
                }
                // The percentage is wrapped in a font tag, so the text must go through
                // Html.fromHtml.
                rentownoscDokProc_s = "<font color="+kolorRentownosci+">"+rentownoscDokProc_s+"%</font>";
                rentownoscDokKwota_s = rentownoscDokKwota_s + " / " +rentownoscDokProc_s;
                ((TextView)htKontrolka.get("txtRentownoscDok").kontrolka).setText(Html.fromHtml(rentownoscDokKwota_s));
                ((TextView)htKontrolka.get("txtRentownoscDok").kontrolka).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                ((TextView)htKontrolka.get("txtRabatDodatkowy").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.upustDodatkowy,false,2));
                //Wyliczenie ceny netto przy rabacie
                if(!zrodloEvent.trim().equals("txtCenaZRabatem")) {
                    // The discounted price comes from the original undiscounted price. For
                    // example, 200 at 15% gives 200 * 85 / 100 = 170.00.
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
                if(!zrodloEvent.trim() .equals("txtIloscZamOpakowanie")) {
                    ((TextView)htKontrolka.get("txtIloscZamOpakowanie").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.ilosc/_szczegolyTowaru.Przelicznik, false, DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)));
                }
                if(!zrodloEvent.trim().equals("txtIloscDetal")) {
                    ((TextView)htKontrolka.get("txtIloscDetal").kontrolka).setText(formatZP1012721akcja100341231(_szczegolyPozycji.iloscDetaliczna, false, 3));
                }
                //Promocja
                int kolorPromocji = Color.RED;
                if (_szczegolyPozycji.cenaPromocja > 0) {
                    // Promotion values are red by default. They are blue only when there is a
                    // promotion price and idPromocji is negative.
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
                if(_szczegolyPozycji.limit>0 || _szczegolyPozycji.limitKlienta>0){
                    // The limit row is shown only when a limit exists and at least one promotion
                    // field displays something other than "-". txtCenaPromocja may still hold the
                    // user's own text when it is the event source.
                    if(!((TextView)htKontrolka.get("txtUpustPromocja").kontrolka).getText().equals("-") || !((TextView)htKontrolka.get("txtCenaPromocja").kontrolka).getText().equals("-")) {
                        htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.VISIBLE);
                        ((TextView)htKontrolka.get("txtLimitPromocja").kontrolka).setText(formatZP1012721akcja100341231(Math.min(_szczegolyPozycji.limit - _szczegolyPozycji.wykorzystano, _szczegolyPozycji.limitKlienta - _szczegolyPozycji.wykorzystanoKlient), false, 2));
                    }else{
                        htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.INVISIBLE);
                    }
                }else{
                    htKontrolka.get("txtLimitPromocja").kontrolkaRodzic.setVisibility(View.INVISIBLE);
                }

                // Edit availability is set after the values are shown, so it reflects the
                // recalculated position.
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

}
