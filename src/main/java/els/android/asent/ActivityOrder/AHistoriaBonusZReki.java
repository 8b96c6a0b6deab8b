/*
 * Shows one customer's bonus history as a list, with a header row whose column widths are measured
 * from the loaded data. onCreate builds the header from the same row layout the list uses, reads
 * the intent extras and calls historiaTowaruLoadData. That method queries the rows, measures the
 * widest values, sizes and labels the header through formatujNaglowek, and binds a
 * SelectedColorAdapter using the same width table. When opened with pobierzCene, tapping a row
 * returns its kolumna1 value through zakoncz as the activity result.
 */
package els.android.asent.ActivityOrder;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * pokaz historii bonusów danego odbiorcy w postaci listy
 */

public class AHistoriaBonusZReki extends AppCompatActivity {
	private ListView lvZam;
	/**
	 * Both default to -1 when the intent carries no such extra.
	 */
	private int _idDokumentu, _idOdbiorcy;
	private EditText text;// element widoku
	/**
	 * Assigned only inside the try in historiaTowaruLoadData, so it keeps its previous value (null
	 * on first load) if the adapter constructor throws.
	 */
	private SelectedAdapter selectedAdapter;
	
	
	/**
	 * Decides whether rows are clickable, and is echoed back to the caller in the result intent.
	 */
	private boolean _pobierzCene = false;
	/**
	 * Wraps the inflated header row; formatujNaglowek looks up every header label inside it, so it
	 * must be attached before historiaTowaruLoadData runs.
	 */
	private LinearLayout _headerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.szczegoly_zadania_historia_dokument);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("HISTORIA BONUSÓW");
		
		this._headerLayout = new LinearLayout(this);
		this._headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header inflates the same row layout as the list items, so header labels share view
		// IDs with row cells and can be sized by the same width table; attachToRoot is false
		// because the view is added explicitly below.
		LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.zamowienie_pozycja_list, this._headerLayout, false);
		headerView.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
		
		this._headerLayout.addView( headerView
									, 0
									, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((LinearLayout)findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie_header)).addView(this._headerLayout);
		
		// przygotuj dane
		Intent intent = getIntent();
		_idDokumentu = intent.getIntExtra("idDokumentu", -1);
		_idOdbiorcy = intent.getIntExtra("idOdbiorcy", -1);
		// Without this flag no click listener is attached and the list is view-only.
		_pobierzCene = intent.getBooleanExtra("pobierzCene", false); // flaga czy ma pobrać cenę i zamknąć okno

		lvZam = (ListView)findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
		if(_pobierzCene == true){
			lvZam.setOnItemClickListener(listItemClick);
		}
		
		// The customer ID goes first and the document ID second, which the method receives under
		// the name idTowaru.
		historiaTowaruLoadData(_idOdbiorcy, _idDokumentu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes with cena -1 and RESULT_OK; every item, handled or not, returns false.
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	zakoncz(-1);
	            return false;

	        default:
	            return false;
        }
        
    }
	
	/**
	 * Always reports RESULT_OK, so the caller sees both a picked price and the -1 sent by Up as a
	 * successful result.
	 */
	private void zakoncz(double cena){
		Intent data = new Intent();
		data.putExtra("pobierzCene", _pobierzCene);
		data.putExtra("cenaPoUpuscie", cena);
		
		setResult(RESULT_OK, data);
                
		finish();
	}
	
	private void formatujNaglowek(Hashtable<Integer, Integer> kolumnyRozmiary, Hashtable<Integer, String> kolumnyNazwa){
		// These defaults remain when a settings lookup throws.
		int rozmiarTekstu = 20;
		int maxLines = 1;
		
		try{
			rozmiarTekstu = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch (Exception e) {
			
		}
		
		try{
			maxLines = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch (Exception e) {
			
		}
		
		try{
			TextView lbl = (TextView)this._headerLayout.findViewById(R.id.zamowieniePozycjaList_lblNazwa);
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarTekstu);
			lbl.setMaxLines(maxLines);
		}catch (Exception e) {
			
		}
		
		// A width of 0 hides the view (GONE), a positive width is applied in pixels, and a
		// negative value such as -1 leaves the view's layout untouched.
		for (Enumeration<Integer> e = kolumnyRozmiary.keys(); e.hasMoreElements() ;) {
			Integer k = e.nextElement();
			Integer v = kolumnyRozmiary.get(k);
			
			if(v == 0){
				this._headerLayout.findViewById(k).setVisibility(View.GONE);
			}else if(v > 0){
				ViewGroup.LayoutParams lbl = this._headerLayout.findViewById(k).getLayoutParams();
				lbl.width = v; 
				this._headerLayout.findViewById(k).setLayoutParams(lbl);
			}
		}
		
		for (Enumeration<Integer> e = kolumnyNazwa.keys(); e.hasMoreElements() ;) {
			Integer k = e.nextElement();
			String v = kolumnyNazwa.get(k);
			
			TextView lbl = (TextView)this._headerLayout.findViewById(k);
			lbl.setText(v);
		}
		
		// A failed lookup keeps 10, and a stored 0 or negative value is also replaced by 10.
		int fontKolumn = 10;
		try{
			fontKolumn = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch (Exception e) {
			
		}
		

		if(fontKolumn <= 0){
			fontKolumn = 10;
		}
		
		
		// Labels are set a second time here while applying the column font; Wartosc and Nazwa keep
		// their own size, the latter taken from rozmiarTekstu above.
		for (Enumeration<Integer> e = kolumnyNazwa.keys(); e.hasMoreElements() ;) {
			int k = e.nextElement();
			String v = kolumnyNazwa.get(k);
			
			TextView lbl = (TextView)this._headerLayout.findViewById(k);
			lbl.setText(v);
			if(k != R.id.zamowieniePozycjaList_lblWartosc && k != R.id.zamowieniePozycjaList_lblNazwa ){
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontKolumn);
			}
		}
	}

	/**
	 * przygotuj dane i wypełnij listę
	 */
	private void historiaTowaruLoadData(int idOdbiorcy, int idTowaru) {
		try {
			Cursor cPozycjeZamow = DataBase.Instance().getPozycjeBonusHistoriaZamawiania(idTowaru,idOdbiorcy);

			boolean pokazywaniePopraniaIlosci;

			int rozmiarCenyIlosci;


			try{
				// The flag is true only when the setting equals exactly 1; a failed lookup counts
				// as false.
				pokazywaniePopraniaIlosci = DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
			}catch (Exception e) {
				pokazywaniePopraniaIlosci = false;
			}
			
			try{
				rozmiarCenyIlosci = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}catch (Exception ex) {
				
				rozmiarCenyIlosci = 10;
			}


			if(rozmiarCenyIlosci <= 0){
				rozmiarCenyIlosci = 10;
			}
			
			// Used only to measure text widths at the configured size; nothing is drawn with it.
			Paint pt1 = new Paint();
			double maxKolumna1 = 0, maxKolumna2 = 0, maxKolumna3 = 0,
					maxKolumna4 = 0, maxKolumna5 = 0, maxKolumna6 = 0;
			
			pt1.setTextSize(rozmiarCenyIlosci);
			
			// The starting width is the header label's width, so the first column is never
			// narrower than its title.
			int maxColLen = (int) pt1.measureText(pokazywaniePopraniaIlosci ? "Il" : "Symbol");

			// najwieksze wartosci bezwzgledne w kolumnach
			if (cPozycjeZamow.moveToFirst()) {
				do {
					if(pokazywaniePopraniaIlosci == false){
						// Symbol widths matter only when the first column shows symbols; in
						// quantity mode it shows kolumna3 instead.
						maxColLen = Math.max(
								maxColLen,
								(int) pt1.measureText(
									cPozycjeZamow.getString(cPozycjeZamow.getColumnIndex("symbol")) 
								)
							);
					}
					
					// Absolute values are kept because the width is later measured with a minus
					// sign added.
					maxKolumna1 = Math.max(
							maxKolumna1,
							Math.abs(
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna1"))
							)
						);
					
					maxKolumna2 = Math.max(
							maxKolumna2,
							Math.abs( 
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna2"))
							)
						);

					maxKolumna3 = Math.max(
							maxKolumna3,
							Math.abs(
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna3"))
							)
						);

					maxKolumna4 = Math.max(
							maxKolumna4,
							Math.abs(
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna4"))
							)
						);

					maxKolumna5 = Math.max(
							maxKolumna5,
							Math.abs(
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna5"))
							)
						);

					maxKolumna6 = Math.max(
							maxKolumna6,
							Math.abs(
								cPozycjeZamow.getDouble(cPozycjeZamow.getColumnIndex("kolumna6"))
							)
						);
				} while (cPozycjeZamow.moveToNext());
			}
			
			// szerokosc liczona dla najwiekszej wartosci ze znakiem minus
			int maxKolumna1Len = Math.max((int) pt1.measureText(Tools.formatDecimal3(-maxKolumna1)), (int) pt1.measureText("Cena"));
			// Measuring the negated maximum reserves room for a minus sign; for example,
			// maxKolumna2 of 1234.5 is measured as the formatted text of -1234.5.
			int maxKolumna2Len = (int) pt1.measureText(Tools.formatDecimal3(-maxKolumna2));
			int maxKolumna3Len = (int) pt1.measureText(Tools.formatDecimal3(-maxKolumna3));
			int maxKolumna4Len = (int) pt1.measureText(Tools.formatDecimal3(-maxKolumna4));
			int maxKolumna5Len = (int) pt1.measureText(Tools.formatDecimal3(-maxKolumna5));
			int maxKolumna6Len = (int) pt1.measureText(Tools.formatDecimal3(-maxKolumna6));
			
			//w przypadku ustawienie na tryb nie wyświetlania wartości kolumny nie wyliczamy jej maksy
			try{
				// All three checks share one try, so a failing lookup skips the ones after it and
				// leaves their widths measured.
				if(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_4.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0){
					maxKolumna4Len = 0;
				}
				
				if(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_5.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0){
					maxKolumna5Len = 0;
				}
				
				if(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_6.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0){
					maxKolumna6Len = 0;
				}
			}catch(Exception ex){
				
			}
			
			float densityScale = this.getApplicationContext().getResources().getDisplayMetrics().density;
				// Widths are scaled by display density, rounded by adding 0.5 and padded by 5; a
				// measured 40 at density 2 gives (int)80.5 = 80, plus 5 = 85, while 0 stays 0 so
				// the column is hidden.
				int kolumna1LengthF = (int) (maxKolumna1Len * densityScale + ( 0.5f )) + ( maxKolumna1Len != 0 ? 5 : 0 );
				int kolumna2LengthF = (int) (maxKolumna2Len * densityScale + ( 0.5f )) + ( maxKolumna2Len != 0 ? 5 : 0 );
				int kolumna3LengthF = (int) (maxKolumna3Len * densityScale + ( 0.5f )) + ( maxKolumna3Len != 0 ? 5 : 0 );
				int kolumna4LengthF = (int) (maxKolumna4Len * densityScale + ( 0.5f )) + ( maxKolumna4Len != 0 ? 5 : 0 );
				int kolumna5LengthF = (int) (maxKolumna5Len * densityScale + ( 0.5f )) + ( maxKolumna5Len != 0 ? 5 : 0 );
				int kolumna6LengthF = (int) (maxKolumna6Len * densityScale + ( 0.5f )) + ( maxKolumna6Len != 0 ? 5 : 0 );
				String lblKol3, symbolF;
        		int symbolLengthF;
	        	if(pokazywaniePopraniaIlosci == true){
	        		lblKol3 = "kolumna3";
	        		symbolF = "Il";
	        		// In quantity mode the first column reuses kolumna3's measured width, which
	        		// the visibility settings above never zero.
	        		symbolLengthF = (int) (maxKolumna3Len * densityScale + ( 0.5f )) + 5 ; //+ dodatkowa odleglosc miedzy kolumnami
	        	}else{
	        		lblKol3 = "symbol";
	        		symbolF = "Symbol";
	        		// Symbol mode pads by 8 instead of 5.
	        		symbolLengthF = (int) (maxColLen * densityScale + ( 0.5f )) + 8; //+ dodatkowa odleglosc miedzy kolumnami
	        	}
				
				//nazwa kolumn w zapytaniu. nazwy co do liter, nie co do kolejnosci
				String[] from = new String[] {lblKol3, 
											  "nazwa_jm", 
											  "wartoscnetto",	
											  "kolumna1", 
											  "kolumna2",
											  "kolumna3",
											  "kolumna4",
											  "kolumna5",
											  "kolumna6",
											  "target"
				};
				//ID elementu xml, wspolrzedne jak wyzej
				int[] to = new int[] { 
									  R.id.zamowieniePozycjaList_lblSymbol,
									  R.id.zamowieniePozycjaList_lblNazwa,
									  R.id.zamowieniePozycjaList_lblWartosc,
									  R.id.zamowieniePozycjaList_lblCena,
									  R.id.zamowieniePozycjaList_lbl_kol2,
									  R.id.zamowieniePozycjaList_lbl_kol3,
									  R.id.zamowieniePozycjaList_lbl_kol4,
									  R.id.zamowieniePozycjaList_lbl_kol5,
									  R.id.zamowieniePozycjaList_lbl_kol6,
									  R.id.zamowieniePozycjaList_iv_target
				};
				//indexy pol ktore maja nie pojawiac sie na liscie 
				int[] nieWidoczne = 
					new int[] {
				};
				
								
				//rozmiary kolumn
				final int dLengthC1 = kolumna1LengthF, 
						  dLengthC2 = kolumna2LengthF,
		                  dLengthC3 = kolumna3LengthF,
		                  dLengthC4 = kolumna4LengthF,
		                  dLengthC5 = kolumna5LengthF,
		                  dLengthC6 = kolumna6LengthF,
		                  dLengthSymbol = symbolLengthF;
				
				// Final copies let the anonymous Hashtable initializers below read these values.
				final String symbolF_f = symbolF;
				
				// Shared by the header and the adapter, so header cells and row cells get
				// identical widths.
				Hashtable<Integer, Integer> columWidth = new Hashtable<Integer, Integer>(){{
										         put(R.id.zamowieniePozycjaList_lblSymbol, new Integer(dLengthSymbol));
										         put(R.id.zamowieniePozycjaList_lblCena, new Integer(dLengthC1));
										         put(R.id.zamowieniePozycjaList_lbl_kol2, new Integer(dLengthC2));
										         put(R.id.zamowieniePozycjaList_lbl_kol3, new Integer(dLengthC3));
										         // Each container is hidden when the following
										         // column's width is 0, otherwise marked -1 to stay
										         // untouched; if kolumna5 is hidden, dLengthC5 is 0
										         // and ll_kol4 is hidden.
										         put(R.id.zamowieniePozycjaList_ll_kol3, dLengthC4 == 0 ? 0 : -1);
										         put(R.id.zamowieniePozycjaList_lbl_kol4, new Integer(dLengthC4));
										         put(R.id.zamowieniePozycjaList_ll_kol4, dLengthC5 == 0 ? 0 : -1);
										         put(R.id.zamowieniePozycjaList_lbl_kol5, new Integer(dLengthC5));
										         put(R.id.zamowieniePozycjaList_ll_kol5, dLengthC6 == 0 ? 0 : -1);
										         put(R.id.zamowieniePozycjaList_lbl_kol6, new Integer(dLengthC6));
										    }};
		            
				// This and the two settings below fall back to 0 when their lookup throws.
				int WartoscPokazywana4 = 0;
				try{
					WartoscPokazywana4 = DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_LISTA_POZ_KOLUMNA_4.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				}catch(Exception ex){
					
				}
				
				
				int CdZamiastId = 0;
				
				try{
					CdZamiastId = DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				}catch(Exception ex){
					
				}
												
				
				
				int historiaUpust = 0;
				try{
					historiaUpust = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_POZYCJI_UPUST.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				}catch(Exception ex){
					
				}
				

				final int uepf = historiaUpust, kolf4 = WartoscPokazywana4, dwf = CdZamiastId;
				this
						.formatujNaglowek(
							columWidth, 
							new Hashtable<Integer, String>(){{
								put(R.id.zamowieniePozycjaList_lblSymbol, symbolF_f);
								put(R.id.zamowieniePozycjaList_lblNazwa, "Data");
								put(R.id.zamowieniePozycjaList_lblWartosc, "Wartość");
								put(R.id.zamowieniePozycjaList_lblCena, "Cena");
								// UE is shown only when historiaUpust is 0; any other value,
								// including a failed lookup that left it at 0, is handled by the
								// same check.
								put(R.id.zamowieniePozycjaList_lbl_kol2,  uepf == 0 ? "UE" : "U%" );
								put(R.id.zamowieniePozycjaList_lbl_kol3, "Il");
								put(R.id.zamowieniePozycjaList_lbl_kol4, kolf4 == 0 ? "SR" : "R%" );
								put(R.id.zamowieniePozycjaList_lbl_kol5, dwf == 0 ? "RK" : "ID" );
								put(R.id.zamowieniePozycjaList_lbl_kol6, dwf == 0 ? "" : "CD" );
							}}
							);
				
				DecimalFormatExtender twoZero = new DecimalFormatExtender("#,##0.00");
				
				// kolumna2 is formatted without decimals only when historiaUpust is exactly 1; a
				// value of 2 gives the U% label but two decimal places.
				final DecimalFormatExtender formatKolumna2f = historiaUpust == 1 ? new DecimalFormatExtender("#,##0") : twoZero ;
				//formatowanie tekstu w liscie
				Hashtable<String, Format> formatyKolumnDanych = new Hashtable<String, Format>(){{
							         put("kolumna1", new DecimalFormat("#,##0.00"));
							         put("kolumna2", formatKolumna2f);
							         put("kolumna3", new DecimalFormatExtender("#,##0"));
							         put("kolumna4", new DecimalFormatExtender("#,##0.00"));
							         put("kolumna5", new DecimalFormatExtender("#,##0.00"));
							         put("kolumna6", new DecimalFormatExtender("#,##0.00"));
							         put("wartoscnetto", new DecimalFormatExtender("#,##0.00"));
							    }};
			    
				// Lets the activity deactivate and close the cursor with its own lifecycle.
				this.startManagingCursor(cPozycjeZamow);
				
				try {
					selectedAdapter = new SelectedColorAdapter(this, 
														   cPozycjeZamow, 
														   from, 
														   to, 
														   R.layout.zamowienie_pozycja_list,
														   R.id.zamowieniePozycjaList_kolor, 
														   nieWidoczne, 
														   formatyKolumnDanych, 
														   null, 
														   columWidth);
					
				}catch (Exception e) {
					final String err = e.getMessage() + " " + e.getStackTrace().toString() + " " + String.valueOf(e.getCause());
					
				}
				
			    // If the adapter was not created, whatever selectedAdapter holds, possibly null,
			    // is set.
			    lvZam.setAdapter(selectedAdapter);

		} catch (SQLException e) {
			// Database errors reach onCreate unchanged.
			throw e;
		}
	}
	
	/**
	 * Attached only when pobierzCene is true.
	 */
	public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView lv = (ListView) parent;
			
			// pobranie ceny z wybranej pozycji
			Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHistoriaTowar onListItemClick()");
			
			// The cast assumes the adapter returns the cursor positioned at the clicked row.
			Cursor b = (Cursor) lv.getItemAtPosition(position);
			// Reads the raw kolumna1 string rather than the formatted cell text;
			// Double.parseDouble throws on null or non-numeric text.
			double w = Double.parseDouble(b.getString(b.getColumnIndex("kolumna1")));
			// The parsed price is returned to the caller as cenaPoUpuscie and the activity closes.
			AHistoriaBonusZReki.this.zakoncz(w);
			
		}
	};
}
