package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypPola;
import els.android.asent.Helper.HistoriaRentownosc;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

// Fragment that builds and manages the editable order-line fields: it creates the field views,
// attaches text watchers and click listeners, loads line data, and updates field visibility and labels.
public class FPozycjaDynamiczna extends Fragment 
{
    //region Private Propertys
	
    private Activity _aParent = null; 
	private int _idTowaru;
	private int _idDokumentu;
	private int _idPozycji;
	private int _rodzajAkcji;
	private Towar _szczegolyTowaru;
	public Pozycja _szczegolyPozycji;
    private ArrayList<HistoriaRentownosc> _historiaRentownosc;
	MonClickListener mclick;
	private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka;
	private View.OnClickListener llopakListOpisListener;
    private Hashtable<String, TextWatcher> _textWatcherViews;
    
    //endregion Private Propertys
    
    //region Inner Classes
    
    class KontrolkaModyfikacjaPozycja {
    	
    	/**
    	 * Holds a field definition with its label and input views. The parent row stays null until
    	 * setCTRLRodzic is called, and the visibility code dereferences it.
    	 */
    	public KontrolkaModyfikacjaPozycja(DefinicjaPozycji dfpoz, Object eti, Object kontr){
    		this.dfpoz=dfpoz;
    		this.etykieta=eti;
    		this.kontrolka=kontr;
    	}
    	
    	public void setCTRLRodzic(LinearLayout ctrlRodzic){
    		kontrolkaRodzic=ctrlRodzic;
    	}
    	
    	private DefinicjaPozycji dfpoz;
    	private Object etykieta;
    	private Object kontrolka;
    	private LinearLayout kontrolkaRodzic;
    	private boolean alt=false;

    }
    
    //endregion Inner Classes
    
    //region Private Method

    private int mapCtrl2Lyt(int id_ctrl) {
		// Ids encode row*10 + column for rows 0 to 7 and columns 0 to 2, so 31 maps to row_3_1.
		// Any other id returns 0.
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
     * Every field is stored in htKontrolka under NazwaPola, and later code finds it only by that
     * name. LABEL fields get a read-only TextView; all others get an EditText.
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
            // The tag is the field name that text watchers are keyed by.
            ctrl0.setTag(dfPoz.NazwaPola);
            if(dfPoz.Rodzaj==TypPola.NUMBER) 
            {
            	ctrl0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            ctrl0.setTextColor(getResources().getColor(R.color.bazowy_szary));
            // The input is 30% of screen width, so a 1080 px screen gives 324 px.
            ctrl0.setWidth((int) (_aParent.getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.3));
            ctrl0.setBackgroundResource(R.drawable.rounded_border_bialy);
            ctrl0.setSelectAllOnFocus(true);
            KontrolkaModyfikacjaPozycja ktrkada = new KontrolkaModyfikacjaPozycja(dfPoz,ctrl1,ctrl0);
            htKontrolka.put(dfPoz.NazwaPola, ktrkada);
         }
        
        return view;
    }
    
    /**
     * Every lookup assumes addView registered that field name in htKontrolka; an unregistered name
     * throws NullPointerException. Price and discount watchers are attached only outside SmartB2B,
     * while quantity watchers are always attached. Each watcher is keyed by the field's tag, which
     * addView sets to NazwaPola.
     */
    private void addTextChangedListenery() 
    {
    	// The map is created here, so any earlier contents are discarded.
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
                      
        // Notes are not focusable, so a tap reaches mclick instead of opening the keyboard. The
        // listener is set on both the row and the field so that either one responds.
        htKontrolka.get("zam_uwagiEdit").kontrolkaRodzic.setOnClickListener(mclick);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setOnClickListener(mclick);
        ((EditText)htKontrolka.get("zam_uwagiEdit").kontrolka).setFocusable(false);
        
        boolean czyPrzelicznikSztukiKG = false;
        // Only a stored value above 0 enables the pieces/kg converter. A failed read leaves it
        // off, and txtIloscZamSztuki then gets no SztukiKGWatcher.
        try { czyPrzelicznikSztukiKG = DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_SZTUKI_KG.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) >0;} catch(Exception _b){}
        if(czyPrzelicznikSztukiKG)
        {
	        ((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka).addTextChangedListener(new SztukiKGWatcher(((EditText)htKontrolka.get("txtIloscZamSztuki").kontrolka).getTag().toString()));
        }
    }

    /**
     * Requires addTextChangedListenery to have run first, because the map is created there. Each
     * key must also be a name present in htKontrolka.
     */
    private void removeTextChangedListenery() 
    {
        Set<String> keys = _textWatcherViews.keySet();
        
        for(String recipeKey : keys) {
        	((EditText)htKontrolka.get(recipeKey).kontrolka).removeTextChangedListener(_textWatcherViews.get(recipeKey));  
        }
        
    }

    /**
     * Converts a quantity by the goods' Przelicznik, then rounds it to a valid sale amount. With
     * ZbiorczaIloscCalkowita > 0 it snaps to a multiple of JednostkaSprzedazy. For example, ilosc
     * 2 and Przelicznik 6 give 12, and a JednostkaSprzedazy of 5 gives dec 2.4. Setting 1 rounds
     * that to 2 units (10); any other setting rounds up to 3 units (15).
     */
    private double najmniejszaIloscSprzedazyZbiorcze(double ilosc)
    {
        //region Zaokraglenie w zbiorczych

        int zaokr=0;
        // If the setting cannot be read, zaokr stays 0, which means always round up.
        try {zaokr = DL_PHKU.Get_By_Numer(PHKU.NAJMNIEJSZA_ILOSC_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);} catch(Exception _b){}

        double iloscV = ilosc;
        double przelicznik = _szczegolyTowaru.Przelicznik;
        double ilosc_zm2 = iloscV * przelicznik;
        if(_szczegolyTowaru.ZbiorczaIloscCalkowita > 0)
        {
            double percents = 0.0;
        	double dec=Tools.round3(Tools.round3(ilosc_zm2) / _szczegolyTowaru.JednostkaSprzedazy);
            // Nearest rounding can reach 0 units, so at least one unit is forced; dec 0.3 still
            // yields one JednostkaSprzedazy.
            if(zaokr==1) {percents=(int) Math.round(dec); if(percents==0) percents=1;} else {percents = Math.ceil(dec);}
            ilosc_zm2=Tools.round3(percents * _szczegolyTowaru.JednostkaSprzedazy);
        }
        else if(_szczegolyTowaru.IloscCalkowita > 0) { ilosc_zm2 = Math.ceil(Tools.round3(ilosc*przelicznik)); }
        else {ilosc_zm2 = Tools.round3(ilosc*przelicznik);}
        //endregion

        return ilosc_zm2;
    }
    
    /**
     * Same rounding rules as the collective variant, but applied to ilosc as given, with no
     * Przelicznik conversion. Every branch assigns ilosc_zm2, so the initial 1 is never returned.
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
     * Position id 0 builds a new line from the goods, using the price list derived from the
     * customer's payment term. Any other id loads the stored line, then reloads its goods with
     * price parameter 0 and the line's own warehouse.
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
            // A recalculation failure is logged and not rethrown; the line keeps its prepared
            // values.
            try {_szczegolyPozycji.przeliczWartosci(dokument.typDokumentu.getCode(), true, RodzajAkcji.NIEISTOTNY.getCode(), dokument.kursWaluty);} catch(Exception e) {new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO,"TAZamowienie setPozycja",e);}
        }
        else 
        {
        	_historiaRentownosc = DataBase.Instance().historiaRentownosc((int)dokument.id, idTowaru);
            _szczegolyPozycji = DataBase.Instance().szczegolyPozycji_ID(idPozycji);
        	_szczegolyTowaru = DataBase.Instance().szczegolyTowaru(idTowaru, 0, _szczegolyPozycji.idMagazynu);
        }

        // In both branches the line is re-bound to the current document's id, guid and document
        // discount.
        _szczegolyPozycji.idDokumentu = (int)dokument.id;
        _szczegolyPozycji.GUIDDokumentu = dokument.guid;
        _szczegolyPozycji.rabatProcDokument = dokument.rabatProc;
    }
    
    /**
     * Always returns false. Retail discount and retail price are editable only when UpustDW > 0.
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
        // ZAMOWIENIE shows the retail fields and SPRZEDAZ hides them. INVISIBLE keeps their space
        // in the layout. Other action kinds leave visibility unchanged.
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
        // The packaging row gets its highlight and click listener only while it is visible.
        if(htKontrolka.get("txtOpakListOpis").kontrolkaRodzic.getVisibility()==View.VISIBLE) {
			((TextView)htKontrolka.get("txtOpakListOpis").etykieta).setBackgroundColor(getResources().getColor(R.color.bazowy_szary_light));
			htKontrolka.get("txtOpakListOpis").kontrolkaRodzic.setOnClickListener(llopakListOpisListener);	
		}
        // The additional service price is shown only for OFERTA.
        if (_rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
        	htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolkaRodzic.setVisibility(View.VISIBLE);
        } else {
        	htKontrolka.get("txtCenaDodatkowejUslugi1").kontrolkaRodzic.setVisibility(View.INVISIBLE);
        }
        
        return false;
    }
    
    private void wartoscZRabatem(){    	
    			// alt selects gross over net value.
    			if(htKontrolka.get("txtWartoscZRabatem").alt) 
        			((TextView)htKontrolka.get("txtWartoscZRabatem").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscBrutto));
				else 
		        	((TextView)htKontrolka.get("txtWartoscZRabatem").kontrolka).setText(Tools.formatDecimal2(_szczegolyPozycji.wartoscNetto));
    }
    
    private void opakListOpis(){    	
		// alt selects the default collective packaging description over OpZbiorcze.
		if(htKontrolka.get("txtOpakListOpis").alt) 
			((TextView)htKontrolka.get("txtOpakListOpis").kontrolka).setText(_szczegolyTowaru.OpZbiorczeDomyslny);
		else 
			((TextView)htKontrolka.get("txtOpakListOpis").kontrolka).setText(_szczegolyTowaru.OpZbiorcze);
    }

}
