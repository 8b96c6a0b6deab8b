/*
 * Shows a read-only preview of one saved document from the local database: a header with customer,
 * number, dates and payment form, and a list of its positions whose column widths are measured
 * from the data. newInstance packs the document id, task guid and a remarks flag into the fragment
 * arguments, onCreate reads them, and onCreateView loads the document and fills the list through
 * pozycjeZamowieniaLoadData, which sizes the header through formatujNaglowek. setupMenu decides
 * from the document's state which actions are visible, and onOptionsItemSelected prints, opens the
 * state, transport-list, edit or order screens. Printing runs on PrintThread, whose status
 * messages threadHandler passes on to the inherited looper thread, with a confirmation dialog that
 * can reprint the XML as a copy.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.ABase.FPrint;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.Adapter.SelectedColorAdapterPodgladDokument;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Enum.ZamkniecieDok;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Extends FPrint, from which mLooperThread, _guidWydruku and the overridden potwierdzWydruk come,
 * since this class uses them without declaring them.
 */
public class FPodgladHistoriaDokument extends FPrint
{
	/**
	 * Task guid from the arguments; when it is null, setupMenu hides both the print item and the
	 * follow-up order item.
	 */
	private String _guidZadania;
	/**
	 * Set in onAttach and used as the context for building the header views, reading the salesman
	 * and starting the product-details screen.
	 */
	private Activity _aParent	= null;
	/**
	 * Kept so that setupMenu can run again from onActivityResult, after the menu has been
	 * inflated.
	 */
	private Menu _menu;
	private View _view;
	/**
	 * Read from the arguments with a default of -1 when the key is missing; every database lookup
	 * in this class is keyed by it.
	 */
	private int _idDokumentu;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on EDYCJA_ZAMOWIENIA.
	 */
	private final	int							EDYCJA_ZAMOWIENIA		= 100,
												ZAMOWIENIE_Z_OFERTY	= 200;
	

	/**
	 * Loaded once in onCreateView for the header; the menu and the action handlers fetch the
	 * document again rather than reuse this copy.
	 */
	private Dokument 					_dokSzczegoly;
	
	private LinearLayout				_headerLayout;
	private ListView 					lvZam;
	private ArrayList<CharSequence>		towarItems;
	private SelectedColorAdapter 		selectedAdapter;
	/**
	 * Gates the remarks panel: remarks are shown only when this is true and the text is not blank.
	 */
	private boolean						_uwagi	= false;
	/**
	 * Last print payload, kept across the confirmation dialog so it can be reprinted or have its
	 * duplicate marker swapped.
	 */
	String xml = "";
	/**
	 * A TransformataXML code chosen in the print branch, or 0 when the salesman has no printer
	 * support.
	 */
	int rodzajWydruku = 0;
	/**
	 * Recomputed by setupMenu: true when the document can still be edited, which shows Edit and
	 * hides State and follow-up ordering.
	 */
	private boolean _dokOtwarty = true;
	/**
	 * Row last tapped in the markers column, as reported by ivHandler.
	 */
	private int _position = 0;
	
	/**
	 * Obsluga danych otrzymanych z wątku drukującego.
	 */
	public Handler threadHandler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
            // Each message id is logged under the printer status named in the log text; apart from
            // 10004 and the delayed branch of 10000, every case is forwarded unchanged to the
            // inherited looper thread.
            switch (msg.what)
            {
                case 10003:
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_ANULUJ");
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                // When the print stylesheet has a non-blank CSS, or the document is not a
                // SPRZEDAZVAN sale, the OK status is forwarded at once. For a SPRZEDAZVAN sale
                // printed without CSS, the message is replaced by a delayed 10004 that opens the
                // confirmation dialog.
                case 10000:
                	
                	Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_OK");
                	// The stylesheet is looked up by the inherited _guidWydruku, so this depends
                	// on the print being set up by the superclass.
                	PHTransformata ph = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
                	
                	if(ph != null && ph.CSS != null && ph.CSS.trim().length()>0)
                	{
                		mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                	} 
                	else
                	{
                        // The document is reloaded here rather than read from _dokSzczegoly, so
                        // its sale type is the one currently stored.
                        Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
                        if (d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode())
                        	threadHandler.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());	
                    	else
                    		mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                	}
                    break;
                case 10004:
                	Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_POTWIERDZENIE");
                    // The dialog is created each time and shown on the UI thread, because this
                    // handler was created on it.
                    potwierdzWydruk(msg.what).show();
                    break;
                case 10002:
                	Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_START");
                	mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10001:
                	Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_EXCEPTION");
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10005:
                	Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHDok() PRINTER_OK_WARNING");
                	mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                default:
                    break;
            }
        }
    };
	
	// Argumenty przekazane przez Bundle
	public static FPodgladHistoriaDokument newInstance(int idDokumentu, String guidZadania, boolean czyUwagiWprowadzone)
	{
		// Values go through the fragment arguments rather than fields, so they survive when the
		// system recreates the fragment from the saved Bundle.
		FPodgladHistoriaDokument f = new FPodgladHistoriaDokument();
		Bundle args = new Bundle();
		args.putString("guidZadania", guidZadania);
		args.putInt("idDokumentu", idDokumentu);
		args.putBoolean("uwagi", czyUwagiWprowadzone);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Prefers the context passed in, and falls back to getActivity when the context is not an
		// Activity.
		if(context instanceof Activity)
			_aParent = (Activity) context;
		else
			_aParent = getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not be called and the document actions
		// would never appear.
		setHasOptionsMenu(true);
	
		_guidZadania = getArguments().getString("guidZadania");
		_idDokumentu = getArguments().getInt("idDokumentu", -1);
		_uwagi = getArguments().getBoolean("uwagi", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		_view = inflater.inflate(	R.layout.podglad_dokumentu,
									container, false);
		
		// rysowanie ReadOnly headera do listy pozycji
		_headerLayout = new LinearLayout(_aParent);
		_headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The header reuses the row layout of the position list, so its column views share ids
		// with the rows and can be given the same widths in formatujNaglowek.
		LinearLayout ll_6 = (LinearLayout) inflater.inflate(R.layout.zamowienie_pozycja_list, _headerLayout, false);
		ll_6.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
		_headerLayout.addView(ll_6, 0, new android.view.ViewGroup.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
				  ViewGroup.LayoutParams.WRAP_CONTENT));		
		LinearLayout headerListView = (LinearLayout) _view.findViewById(R.id.szczegZadHistoria_list_dokZamowienie_header);
		
		headerListView.addView(_headerLayout);
		
		lvZam = (ListView)_view.findViewById(R.id.szczegZadHistoria_list_dokZamowienie);
		
		_aParent.setTitle(R.string.podgladHistoriaDokument_tytul);
		
		TextView txtUwagi = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtUwagi);
		LinearLayout llUwagi = (LinearLayout)_view.findViewById(R.id.szczegZadHistoria_ll_uwagi);
		
		// The remarks, notes and foreign-number panels start hidden and are shown only when their
		// text is not blank.
		llUwagi.setVisibility(LinearLayout.GONE);
		
		TextView txtNotatki = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtNotatki);
		LinearLayout llNotatki = (LinearLayout)_view.findViewById(R.id.szczegZadHistoria_ll_Notatki);
		
		llNotatki.setVisibility(LinearLayout.GONE);
		
		TextView txtNumerObcy = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtNumerObcy);
		LinearLayout llNumerObcy = (LinearLayout)_view.findViewById(R.id.szczegZadHistoria_ll_NumerObcy);
		
		llNumerObcy.setVisibility(LinearLayout.GONE);
		
		TextView txtKontrahent = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtKontrahent);
		TextView txtNumer = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtNumer);
		TextView txtNumerOpis = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtNumerOpis);
		TextView txtDataRealizacji = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtDataRealizacji);
		TextView txtDataRealizacjiOpis = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtDataRealizacjiOpis);
		TextView txtFormaPlatnosci = (TextView)_view.findViewById(R.id.szczegZadHistoria_txtFormaPlatnosci);

		_dokSzczegoly = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
		// For a SPRZEDAZ sale the document's own number is used; otherwise the commercial document
		// number tied to this document is fetched. Any non-blank result below relabels the number
		// as an invoice number, so a SPRZEDAZ sale always shows "Numer faktury" when it has a
		// number.
		String noweNumerNumer = "";
		if (_dokSzczegoly != null && _dokSzczegoly.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode())
		{
			noweNumerNumer = _dokSzczegoly.numer;
		}
		else
		{
			noweNumerNumer = DataBase.Instance().getDokHandlowyDokumentu(_idDokumentu);	
		}
		
		if (_dokSzczegoly != null)
		{
			txtKontrahent.setText(_dokSzczegoly.symbolOdbiorcy);
			
			// Offers get offer-specific labels; every other kind is labelled as an order.
			if (_dokSzczegoly.rodzajAkcji == RodzajAkcji.OFERTA.getCode())
			{
				txtNumerOpis.setText("Numer oferty");
				txtDataRealizacjiOpis.setText("Ważna do");
			}
			else
			{
				txtNumerOpis.setText("Numer zamówienia");
				txtDataRealizacjiOpis.setText("Data realizacji");
			}
			txtNumer.setText(_dokSzczegoly.numer);
			
			if (!noweNumerNumer.trim().equals(""))
			{
				txtNumerOpis.setText("Numer faktury");
				txtNumer.setText(noweNumerNumer);
			}
			
			// Payment form and term are joined with one space, for example "Przelew 14" for a name
			// "Przelew" and a term 14.
			txtFormaPlatnosci.setText(_dokSzczegoly.rodzajOperacjiNazwa + " " + _dokSzczegoly.terminPlatnosci);
			
			txtDataRealizacji.setText(Wlasciwosci.FORMAT_DATY.format(_dokSzczegoly.dataRealizacji));
			
			// Remarks need both the _uwagi argument and non-blank text, while notes and the
			// foreign number need only non-blank text.
			if (_uwagi)
				if (!_dokSzczegoly.uwagi.trim().equals(""))
				{
					txtUwagi.setText(_dokSzczegoly.uwagi);
					llUwagi.setVisibility(LinearLayout.VISIBLE);
				}
			
			if (!_dokSzczegoly.notatki.trim().equals(""))
			{
				txtNotatki.setText(_dokSzczegoly.notatki);
				llNotatki.setVisibility(LinearLayout.VISIBLE);
			}
			
			if (!_dokSzczegoly.numerDodatkowy1.trim().equals(""))
			{
				txtNumerObcy.setText(_dokSzczegoly.numerDodatkowy1);
				llNumerObcy.setVisibility(LinearLayout.VISIBLE);
			}
			
			// Stays false when the salesman cannot be read, so a failing lookup keeps the normal
			// layout.
			boolean handFlag = false;
			try
			{
				handFlag = Wlasciwosci.Instance().getWybranyHandlowiec(_aParent.getApplicationContext()).bezUstalaniaTrasowki();
			}
			catch(Exception e){} 
			
			// For a SPRZEDAZ sale with this salesman flag, the number and foreign-number texts
			// swap places. The foreign-number panel's visibility was set above from
			// numerDodatkowy1, before the swap.
			if (handFlag && _dokSzczegoly.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode())
			{
				String tmp = (String)txtNumer.getText();	
				txtNumer.setText((String)txtNumerObcy.getText());
				txtNumerObcy.setText(tmp);
			}
		}
		
		// Tapping the number shows its full text in a long toast, which helps when several numbers
		// are joined by commas.
		txtNumer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView lb = (TextView) v;
				String text = (String) lb.getText();
				// each comma starts a new line
				text = text.replace(",", "\n");
				Toast.makeText(getActivity().getApplicationContext(), text,
						Toast.LENGTH_LONG).show();
			}
		});
		
		// pokazanie ListView z pozycjami dokumentu
		if (_dokSzczegoly != null)
			pozycjeZamowieniaLoadData(_idDokumentu, "-2147483648", _dokSzczegoly.idOdbiorcy);
		
		// The fragment manager places this view; the list adapter has already been attached by
		// this point.
		return _view;
	}
	
	@Override
	public void onCreateOptionsMenu(	Menu menu,
										MenuInflater inflater)
	{
		// _menu is stored before setupMenu runs because setupMenu finds every item through it.
		inflater.inflate(	R.menu.apodgladhistoriadokument_menu, menu);
		_menu = menu;
		setupMenu();
	}

	/**
	 * Sets visibility for each menu item from the salesman's settings and the document's state; it
	 * runs on menu creation and again after an order edit returns.
	 */
	private void setupMenu()
	{
		boolean drukowanie = false;
		try
		{
			// If the salesman lookup throws, printing stays hidden.
			drukowanie = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek();
		}
		catch(Exception e){}
		
		// Without a task guid, printing is hidden whatever the salesman setting is.
		drukowanie = _guidZadania==null?false:drukowanie;
		_menu.findItem(R.id.apodgladhistoriadokument_miPrint).setVisible(drukowanie);
		
		boolean wielostanowiska = false;
		try
		{
			// A positive PHKU value enables follow-up orders; a failed lookup leaves them
			// disabled.
			wielostanowiska = DL_PHKU.Get_By_Numer(PHKU.ZAMOWIENIE_DOPELNIAJACE.getCode(), 
				Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
		}
		catch (Exception ex)
		{
		}
		wielostanowiska = _guidZadania==null?false:wielostanowiska;
		
		// A null document hides the ZOZ item and counts as neither an offer nor a document under
		// check in the tests below.
		Dokument doc = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
		
		_menu.findItem(R.id.apodgladhistoriadokument_miZOZOferty).setVisible(doc != null && doc.rodzajAkcji == RodzajAkcji.OFERTA.getCode());
		
		int stan = DataBase.Instance().szczegolyDokumentuZamkniety(_idDokumentu); 
		
		// Any stored closure state above OTWARTY is treated as an external import, and such a
		// document is never considered open.
		boolean czyImportZewnetrzny =  stan > ZamkniecieDok.OTWARTY.getCode();
		
		boolean wchodzacyDoSprawdzenia = (doc != null && doc.pochodzenieDok.getCode() == PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA.getCode());
		
		// Open means an order action exists for the document or it is waiting for checking, and it
		// was not closed externally. For example, an order action combined with a closure state
		// above OTWARTY still gives false.
		_dokOtwarty = (DataBase.Instance().getAkcja(_idDokumentu, RodzajAkcji.ZAMOWIENIE) != null || wchodzacyDoSprawdzenia)
				&& !czyImportZewnetrzny;
		
		if (_dokOtwarty) // dokument otwarty 
		{
			_menu.findItem(R.id.apodgladhistoriadokument_miStan).setVisible(false);
			_menu.findItem(R.id.apodgladhistoriadokument_miEdytuj).setVisible(true);
			// An open document also turns off follow-up ordering, even when the setting enables
			// it.
			wielostanowiska = false;
		}
		else
		{
			// dla oferty Stan i domowienie sa niedostepne
			if (doc != null && doc.rodzajAkcji == RodzajAkcji.OFERTA.getCode())
			{
				_menu.findItem(R.id.apodgladhistoriadokument_miStan).setVisible(false);
				wielostanowiska = false;
			}
			else
			{
				// pokaz Stan widac tylko dla zamknietego dokumentu
				_menu.findItem(R.id.apodgladhistoriadokument_miStan).setVisible(true);
			}

			_menu.findItem(R.id.apodgladhistoriadokument_miEdytuj).setVisible(false);
		}
		
		// dopelnianie niedostepne dla oferty
		_menu.findItem(R.id.apodgladhistoriadokument_miDomowienie).setVisible(wielostanowiska);
		
		// The transport list is hidden for offers and in SmartB2B mode; otherwise its item keeps
		// the visibility it has from the menu resource.
		if ((doc != null && doc.rodzajAkcji == RodzajAkcji.OFERTA.getCode()) || Wlasciwosci.Instance().czySmartB2B())
			_menu.findItem(R.id.apodgladhistoriadokument_miListPrzewozowy).setVisible(false);
		
		if (doc != null)
		{
			boolean uwagi = false;
			
			// The remarks item is shown if either the remarks or the notes are non-blank; with a
			// null document it keeps its menu-resource visibility.
			if (!doc.uwagi.trim().equals("") ||!doc.notatki.trim().equals(""))
			{
				uwagi = true;
			}
			
			_menu.findItem(R.id.apodgladhistoriadokument_miPokazUwagi).setVisible(uwagi);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.apodgladhistoriadokument_miPrint)
		{
        	// The false flag differs from the other reads of the document in this class; the
        	// positions and VAT summaries are then attached by hand.
        	Dokument dr = DataBase.Instance().szczegolyDokumentu(_idDokumentu, false);
			
			//sprawdzanie czy jest numer faktury opakowania
			boolean jestKomplet = dr.numerFakturyOpakowania.trim().toString().length() > 0 ? true: false;
			//pobieranie pozycji
			dr.pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false, jestKomplet ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);//pozycje
			// The VAT summary uses the same range as the positions: goods only when a packaging
			// invoice number exists, otherwise everything.
			dr.podsumowanieVat = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDokumentu, jestKomplet ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);
			
			//tylko jesli jest
			if(jestKomplet)
			{
				// Packaging positions and their VAT are printed separately only when a packaging
				// invoice number is present.
				dr.pozycjeOpakowanie = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false, ZakresPozycji.OPAKOWANIA);
				dr.podsumowanieVatOpakowanie =  DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDokumentu, ZakresPozycji.OPAKOWANIA);
			} 
			
	        // CHEP pallet positions are joined into one text, each entry ending in a space. For
	        // example, a pallet with 3 issued and 1 received gives its name followed by " ilość
	        // wydana: 3 ilość przyjęta: 1 ".
	        ArrayList<Pozycja> po = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false, ZakresPozycji.OPAKOWANIA_PALETA_CHEP);
	        		
	        String v = "";
	        		
	        for (int i = 0; i < po.size(); i++)
	        {
	            Pozycja p = po.get(i);
	            		
	            v += p.nazwa + 
	                 " ilość wydana: " + p.iloscWydana +
	                  " ilość przyjęta: " + p.iloscPrzyjeta + " ";
	        }
	        		
	        dr.towarPaletaChep = v;
			
			// Correction positions and their VAT summary are always loaded, whatever the packaging
			// range.
			dr.pozycjeKorekta = DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDokumentu, false, ZakresPozycji.WSZYSTKIE);
			dr.podsumowanieVatKorekta =  DataBase.Instance().szczegolyDokumentuPodsumowanieVatKorekta(_idDokumentu);
        	
        	String odb = dr.nazwaOdbiorcy;
        	String plat = dr.nazwaPlatnika;
        	// CRLF line breaks in the names are turned into spaces, so each name prints as one
        	// line.
        	dr.nazwaOdbiorcy = dr.nazwaOdbiorcy.replace("\r\n", " ");
        	dr.nazwaPlatnika = dr.nazwaPlatnika.replace("\r\n", " ");
        	// This marker is what potwierdzWydruk searches for in the XML to switch a confirmed
        	// print to its copy.
        	dr.duplikat = "DUPLIKAT Oryginał";
        	dr.AdresOddzialu = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).getOddzialDane().oddzialDane;
        	
        	// The KP number is blanked when the document says no KP should be printed.
        	if(dr.czyDrukowacKP == 0){
        		dr.numerKP = "";
        	}
        	
        	if (Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek())
        	{
        		// Print kind defaults to an issued document; SPRZEDAZVAN sales use the SFV kind,
        		// or the PAR kind when the document type is a receipt.
        		rodzajWydruku = TransformataXML.WYSTAWIONY_DOKUMENT.getCode();
        		
        		 if (dr.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode())
                 {
        			 rodzajWydruku = TransformataXML.SPRZEDAZVANSFV.getCode();
                     // Paragony maja osobny rodzaj wydruku
                     if (dr.rodzajDok == TypDokumentu.PAR.getCode())
                     {
                    	 rodzajWydruku = TransformataXML.SPRZEDAZVANPAR.getCode();
                     }
                 }
        		 
        		 // The XML is built only when printers are enabled; otherwise xml keeps whatever
        		 // value it had before and the kind is 0.
        		 xml = dr.toPrint();
        	}
        	else
        	{
    			rodzajWydruku = 0;
        	}
        	
			// The thread reports back through threadHandler, which starts the status and
			// confirmation flow.
			new PrintThread(threadHandler, xml, rodzajWydruku).Start();
		}
		
		
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miStan)
		{
			try
			{
				// Opens the document-state screen with the document id; any exception while
				// starting it is caught inside this branch.
				Intent i = new Intent(getActivity().getApplicationContext(), AStanyDokumentu.class);
				i.putExtra("iddokumentu", _idDokumentu);
				startActivity(i);
			}
			catch (Exception ex)
			{
				ex.getMessage();
				ex.getStackTrace().toString();
				String.valueOf(ex.getCause());
			}
		}
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miListPrzewozowy)
		{
			try
			{
				Intent i = new Intent(getActivity().getApplicationContext(), AListPrzewozowyDokumentu.class);
				i.putExtra("iddokumentu", _idDokumentu);
				startActivity(i);
			}
			catch (Exception ex)
			{
				ex.getMessage();
				ex.getStackTrace().toString();
				String.valueOf(ex.getCause());
			}
		}
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miDomowienie)
		{
			// The follow-up setting is read again at tap time rather than taken from setupMenu's
			// result.
			boolean wielostanowiska = false;
			try
			{
				wielostanowiska = DL_PHKU.Get_By_Numer(PHKU.ZAMOWIENIE_DOPELNIAJACE.getCode(), 
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
			}
			catch (Exception ex)
			{
			}
			
			if (wielostanowiska)
			{
				// Adds an order action to the current task; an empty guid means the action was not
				// created, and nothing is opened.
				String guidAkcji = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.ZAMOWIENIE.getCode(), 0, 0, false);
				if(!guidAkcji.equals("")){
					// The new action is marked OPEN before the order screen opens, which receives
					// this document id as the base for the follow-up order.
					DataBase.Instance().edytujAkcje(guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);
					Intent i = new Intent(getActivity().getApplicationContext(), AZamowienie.class);
					i.putExtra("guidAkcji", guidAkcji);
					i.putExtra("domowienie", _idDokumentu);
					startActivity(i);
				}
				
			}
		}
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miEdytuj)
		{
			// The order action may be null, in which case only the document id is passed, and it
			// is passed as a String.
			Akcja a = DataBase.Instance().getAkcja(_idDokumentu, RodzajAkcji.ZAMOWIENIE);

			Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
			
			Kontrahent k = DataBase.Instance().getKontrahent(d.idOdbiorcy);
			
			Intent i = new Intent(getActivity().getApplicationContext(), AZamowienie.class);
			if (a != null)
				i.putExtra("guidAkcji", a.guid);
			i.putExtra("idDok", _idDokumentu+"");
			
			// The document's customer becomes the selected one before editing; the
			// EDYCJA_ZAMOWIENIA result then makes onActivityResult refresh the menu.
			Wlasciwosci.Instance().setWybranyKontrahent(k, true);
			
			startActivityForResult(i, EDYCJA_ZAMOWIENIA);				
	   }
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miPokazUwagi)
		{
			Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
			
			if(d != null)
			{
				// Remarks and back-office notes are shown together in one simple dialog, separated
				// by a blank line.
				String msgTekst = "Uwagi: " + d.uwagi + " \n\nUwagi BOK: " + d.notatki;
				
				FragmentManager fragmentManager = getFragmentManager();
			     
				DialogLayoutSimple msg = DialogLayoutSimple.newInstance(getResources().getString(R.string.podgladHistoriaDokument_wprowadzoneUwagiTytul), dialogMsgHandler, msgTekst, true,
															 false, false, DialogMessage.NONE);
	        		
			    msg.show(fragmentManager, DialogMessage.NONE.toString());
			}
		}
		else if (item.getItemId() == R.id.apodgladhistoriadokument_miZOZOferty) // tworzenie Zamowienia ZOZ Oferty
		{
			Dokument d = DataBase.Instance()
					.szczegolyDokumentu(_idDokumentu, true);

			// Today's date is split into fields; Calendar.MONTH is zero-based and is passed on
			// unchanged to both the visit lookup and the visit creation.
			GregorianCalendar cal = new GregorianCalendar();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			int utworzWizyte = 0;
			
			// Looks for today's visit task for the offer's customer in any state; null means one
			// must be created.
			Zadanie zad = DataBase.Instance().getZadanie(	year,
					month,
					day,
					d.idOdbiorcy,
					RodzajZadania.WIZYTA,
					StanZadania.NIEISTOTNY.getCode());
			
			// brak dzisiejszej wizyty - zostanie utworzona
			if (zad == null)
			{
				utworzWizyte = 1;
			}
		
			
			// A single new ORDER action is prepared, either for a new visit or to be appended to
			// the existing one.
			ArrayList<Akcja> akcje = new ArrayList<Akcja>();
			Akcja a = new Akcja();
			a.rodzaj = RodzajAkcji.ZAMOWIENIE.getCode();
			akcje.add(a);
			
			String t = "";
			if (utworzWizyte!=0)
			{
				// When a new visit is created with the action, the first row of its action cursor
				// provides the id; with no rows, t stays empty. The cursor is released afterwards.
				String guid = DataBase.Instance().dodajZadanie(	d.idOdbiorcy,
																RodzajZadania.WIZYTA.getCode(),
																year,
																month,
																day, akcje);
				Cursor c = DataBase.Instance().getAkcje(guid).akcjeZadania;
				if (c.moveToFirst())
					t = c.getString(c.getColumnIndex("id"));
				
				DataBase.Instance().cursorRelease(c);
			}
			else
			{
				// On an existing visit the action is appended, and the first returned id is used.
				ArrayList<String> ids = DataBase.Instance().dodajAkcje(zad, akcje);
				t = ids.get(0); 
			}
			
	        Intent i = new Intent(getActivity().getApplicationContext(),
	        					  AZamowienie.class);
	        i.putExtra("guidAkcji", t);
	        i.putExtra("dokOfertaID", _idDokumentu);
	        
	    	// The selected customer is replaced by the offer's customer only when their ids
	    	// differ.
	    	Kontrahent k = Wlasciwosci.Instance().getWybranyKontrahent();
	    	if (k.ID!=d.idOdbiorcy)
	    	{
	    		k = DataBase.Instance().getKontrahent(d.idOdbiorcy);
	    	}

	    	Wlasciwosci.Instance().setWybranyKontrahent(k, false);

	        
	        startActivityForResult(i, ZAMOWIENIE_Z_OFERTY);
		} 
		
		// Every branch falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected AlertDialog potwierdzWydruk(final int what)
    {
        // On "Tak", 10003 is sent through threadHandler, and if the XML still holds "DUPLIKAT
        // Oryginał" the marker becomes "DUPLIKAT Kopia" and one more print starts. The next "Tak"
        // finds no original marker and ends the cycle. "Nie" reprints the same XML unchanged, and
        // setCancelable(false) forces one of the two answers.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setMessage("Czy wydruk jest poprawny?")
               .setCancelable(false)
               .setPositiveButton("Tak", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id)
                   {
                	   threadHandler.sendEmptyMessage(10003);
                	   
                       if (xml.contains("DUPLIKAT Oryginał"))
                       {
                    	   xml = xml.replace("DUPLIKAT Oryginał", "DUPLIKAT Kopia");
                    	   
              			   new PrintThread(threadHandler, xml, rodzajWydruku).Start();
                       }
                       else if (xml.toLowerCase().contains("DUPLIKAT Kopia"))
                       {
                       }
                       dialog.dismiss();
                   }
               })
               .setNegativeButton("Nie", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id)
                   {
            	    		new PrintThread(threadHandler, xml, rodzajWydruku).Start();
                       
            	    	   dialog.dismiss();
                   }
               });
        AlertDialog alert = builder.create();
        return alert;
    }
	
	
	/**
	 * Applies column widths and header texts to the header row. The name column gets its own
	 * configured text size and line limit (defaults 20 and 1), and the other columns except value
	 * and name get the price/quantity size.
	 */
	private void formatujNaglowek(final Hashtable<Integer, Integer> szerokosci,
			  						final Hashtable<Integer, String> teksty)
	{
		int rozmiarShared = 20;
		int maxLinesShared = 1;
		try
		{
			// A throwing lookup keeps the default values; a value that is returned is used as it
			// is.
			rozmiarShared = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), 
		                                   Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}
		catch (Exception ex)
		{
		}
		
		try
		{
			maxLinesShared = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), 
                                           Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}
		catch (Exception ex)
		{
		}
		
		TextView tv = null;
		
		
		try
		{
			// Failures here are ignored, so a missing name label or an invalid size leaves the
			// header unchanged.
			tv = (TextView)_headerLayout.findViewById(R.id.zamowieniePozycjaList_lblNazwa);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarShared);
			tv.setMaxLines(maxLinesShared);
		}
		catch (Exception ex)
		{
		}
		
		
		// szerokosc 0 ukrywa kolumne, ujemna zostawia domyslna
		Enumeration<Integer> szerokosciKeys = szerokosci.keys();
        while(szerokosciKeys.hasMoreElements())
        {
            Integer id = szerokosciKeys.nextElement();
            Integer szerokosc = szerokosci.get(id);

            // A width of 0 hides the view, a positive width becomes its layout width in pixels,
            // and negative values such as -1 leave the layout as inflated.
            if (szerokosc == 0)
            {
            	_headerLayout.findViewById(id).setVisibility(View.GONE);
            }
            else if (szerokosc > 0)
            {
            	ViewGroup.LayoutParams layoutParams = _headerLayout.findViewById(id).getLayoutParams();
            	layoutParams.width = szerokosc;
                _headerLayout.findViewById(id).setLayoutParams(layoutParams);
            }
            
        }
        
        Enumeration<Integer> textKeys = teksty.keys();
        while(textKeys.hasMoreElements())
        {
            Integer id = textKeys.nextElement();
            String tekst = teksty.get(id);
            
            TextView textView = (TextView)_headerLayout.findViewById(id);
            textView.setText(tekst);
        }
        
        
    	int rozmiar = 0;
        
        try
		{
			rozmiar = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), 
		                                   Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}
		catch (Exception ex)
		{
		}

    	// A missing or non-positive setting falls back to size 10, the same fallback used when
    	// measuring the columns.
    	if (rozmiar <= 0)
    	{
    		rozmiar = 10;
    	}
        
        // The label lets the value and name columns skip the resize, so the name keeps the size
        // set above and the value keeps its layout size.
        treker:
        for (Integer id : teksty.keySet())
        {
            String tekst = teksty.get(id);
            
            TextView tv2 = (TextView)_headerLayout.findViewById(id);
            tv2.setText(tekst);
            
            if (id == R.id.zamowieniePozycjaList_lblWartosc)
            	continue treker;
            
            if (id == R.id.zamowieniePozycjaList_lblNazwa)
            	continue treker;
            
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiar);
        }
	}
	
	/**
	 * Ladowanie pozycji dokumentu do listy. Szerokosci kolumn liczone sa
	 * z najszerszych wartosci i naglowkow oraz gestosci ekranu.
	 */
	private void pozycjeZamowieniaLoadData(int idDokumentu,
											String filtr,
											int idOdbiorcy)
	{
		// Reads the document's positions, measures the widest text of each column in a Paint at
		// the configured size, and converts the widths to pixels with the screen density. It then
		// formats the header with the same widths and binds the cursor to the list through
		// SelectedColorAdapterPodgladDokument.
		Cursor cZam;
		try
		{
			cZam = DataBase.Instance().getPozycje(idDokumentu, "", filtr, idOdbiorcy, ZakresPozycji.WSZYSTKIE);
			
			boolean widocznyCol3SzerMin = false;
			try
			{
				// When this setting equals 1, the first column shows the quantity (kolumna3) under
				// the header "Il" instead of the product symbol.
				widocznyCol3SzerMin = (DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)) == 1 ? true : false;
			}
			catch(Exception ex){}
			
			int rozmiar = 0;
			
			try
			{
				rozmiar = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), 
			                                   Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch (Exception ex)
			{
			}
	
	    	if (rozmiar <= 0)
	    	{
	    		rozmiar = 10;
	    	}
	    	
			// Text is measured at the configured size without density scaling; the results are
			// multiplied by density further down.
			Paint p = new Paint();
			p.setTextSize(rozmiar);
			
			// The header text sets the minimum width, and symbols from every row can widen it.
			int maxCenaSymbol = (int) p.measureText(widocznyCol3SzerMin ? "Il" : "Symbol");
			
			double maxKolumna1 = 0.0;
			double maxKolumna2 = 0.0;
			double maxKolumna3 = 0.0;
			double maxKolumna4 = 0.0;
			double maxKolumna5 = 0.0;
			double maxKolumna6 = 0.0;
			
			// A single pass over all rows records the widest symbol and the largest absolute value
			// of each numeric column; with no rows, the maxima stay 0.
			if (cZam.moveToFirst())
			{
				do
				{
					if (!widocznyCol3SzerMin)
					{
						String symbol = cZam.getString(cZam.getColumnIndex("symbol"));
						maxCenaSymbol = Math.max(maxCenaSymbol, (int) p.measureText(symbol));
					}
				
					maxKolumna1 = Math.max(maxKolumna1, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna1"))));
					maxKolumna2 = Math.max(maxKolumna2, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna2"))));
					maxKolumna3 = Math.max(maxKolumna3, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna3"))));
					maxKolumna4 = Math.max(maxKolumna4, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna4"))));
					maxKolumna5 = Math.max(maxKolumna5, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna5"))));
					maxKolumna6 = Math.max(maxKolumna6, Math.abs(cZam.getDouble(cZam.getColumnIndex("kolumna6"))));
				}
				while (cZam.moveToNext());
			}
			
			// The negated maximum is measured, so the text includes a minus sign. The header text
			// width is the lower bound of the column.
			int szerKolumna1 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna1)),
											(int) p.measureText("Cena"));
			
			int szerKolumna2 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna2)),
											(int) p.measureText("Up.%"));
			
			boolean handFlag = false;
			try
			{
				handFlag = Wlasciwosci.Instance().getWybranyHandlowiec(_aParent.getApplicationContext()).bezUstalaniaTrasowki();
			}
			catch(Exception e){} 
			
			int szerKolumna3 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna3)),
											(int) p.measureText("Ilość zam. / real."));
			
			// With the salesman flag, column 3 shows a plain quantity, so only the short header
			// "Ilość" bounds its width.
			if (handFlag)
			{
				szerKolumna3 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna3)),
											(int) p.measureText("Ilość"));
			}
			
			int szerKolumna4 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna4)),
											(int) p.measureText("Rent.%"));
			
			int szerKolumna5 = Math.max(	(int) p.measureText(Tools.formatDecimal3(-maxKolumna5)),
											(int) p.measureText("Rent. zł"));
			
			// Column 6 has no header minimum, so its width comes from the data alone.
			int szerKolumna6 = (int) p.measureText(Tools.formatDecimal3(-maxKolumna6));
			
			try
			{
				// A setting of 0 zeroes a column's width, which later hides it. All three checks
				// share one try, so an exception in an earlier check skips the later ones.
				if (DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_4.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0)
				{
					szerKolumna4 = 0;
				}
				
				if (DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_5.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0)
				{
					szerKolumna5 = 0;
				}
				
				if (DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_6.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0)
				{
					szerKolumna6 = 0;
				}
			}
			catch(Exception ex){}
			
			float dpi = getActivity().getApplicationContext().getResources().getDisplayMetrics().density; // przelicznik pixeli
			
			// przeliczenie na piksele, niepusta kolumna dostaje 5 px odstepu
			int kolumna1Length = (szerKolumna1 == 0 ? 0 : 5) + (int) (szerKolumna1 * dpi + 0.5f);
			int kolumna2Length = (szerKolumna2 == 0 ? 0 : 5) + (int) (szerKolumna2 * dpi + 0.5f);
			// Rounded to the nearest pixel, with 5 px of gap added only to non-zero columns; for
			// example, 40 units at density 1.5 give 60.5, truncated to 60, plus 5 gives 65.
			int kolumna3Px = (int) (szerKolumna3 * dpi + 0.5f);
			int kolumna3Length = (szerKolumna3 == 0 ? 0 : 5) + kolumna3Px;
			int kolumna4Length = (szerKolumna4 == 0 ? 0 : 5) + (int) (szerKolumna4 * dpi + 0.5f);
			int kolumna5Length = (int) (szerKolumna5 * dpi + 0.5f) + (szerKolumna5 == 0 ? 0 : 5);
			int kolumna6Length = (int) (szerKolumna6 * dpi + 0.5f) + (szerKolumna6 == 0 ? 0 : 5);
			
			String kolumnaSymbol = "symbol";
			int kolumnaSymbolLength;
			if (widocznyCol3SzerMin)
			{
				kolumnaSymbol = "kolumna3";
				// In quantity mode the first column reuses column 3's pixel width plus 5;
				// otherwise it is the widest symbol scaled by density plus 8.
				kolumnaSymbolLength = kolumna3Px + 5;
			}
			else
			{
				kolumnaSymbolLength = (int) (maxCenaSymbol * dpi + 0.5f) + 8;
			}

			// Tags map one-to-one, in order, onto the twelve view ids given to the adapter, so
			// both arrays must change together.
			String[] columnTags = new String[] {	kolumnaSymbol,
													"nazwa_jm",
													"wartoscnetto",
													"kolumna1",
													"kolumna2",
													handFlag ? "kolumna3" : "ilosczamilosc",
													"kolumna4",
													"kolumna5",
													"kolumna6",
													"promocjaflaga",
													"bonusflaga",
													"target" };
			
			// Each ll_kol wrapper is hidden (0) when the following column's width is 0, and
			// otherwise gets -1, which leaves its inflated width.
			Hashtable<Integer, Integer> szerokosci = new Hashtable<Integer, Integer>();
			szerokosci.put(R.id.zamowieniePozycjaList_lblSymbol, kolumnaSymbolLength);
			szerokosci.put(R.id.zamowieniePozycjaList_lblCena, kolumna1Length);
			szerokosci.put(R.id.zamowieniePozycjaList_lbl_kol2, kolumna2Length);
			szerokosci.put(R.id.zamowieniePozycjaList_lbl_kol3, kolumna3Length);
			szerokosci.put(R.id.zamowieniePozycjaList_ll_kol3, kolumna4Length == 0 ? 0 : -1);
			szerokosci.put(R.id.zamowieniePozycjaList_lbl_kol4, kolumna4Length);
			szerokosci.put(R.id.zamowieniePozycjaList_ll_kol4, kolumna5Length == 0 ? 0 : -1);
			szerokosci.put(R.id.zamowieniePozycjaList_lbl_kol5, kolumna5Length);
			szerokosci.put(R.id.zamowieniePozycjaList_ll_kol5, kolumna6Length == 0 ? 0 : -1);
			szerokosci.put(R.id.zamowieniePozycjaList_lbl_kol6, kolumna6Length);
			
			// Taps on the markers view in a row are delivered to ivHandler with the row position.
			Hashtable<Integer, Handler> handlery = new Hashtable<Integer, Handler>();
			handlery.put(new Integer(R.id.zamowieniePozycjaList_znaczniki), ivHandler);
			
			int wartoscKolumna4 = 0;
			try
			{
				// These settings choose the header texts, for example "Up. zł" instead of "Rent.%"
				// when wartoscKolumna4 is 0, and "ID"/"CD" for columns 5 and 6 when widocznoscDW
				// is not 0.
				wartoscKolumna4 = DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_LISTA_POZ_KOLUMNA_4.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch(Exception ex){}
			
			int widocznoscDW = 0;
			try
			{
				widocznoscDW = DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch(Exception ex){}
			
			int historiaUpust = 0;
			try
			{
				historiaUpust = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_POZYCJI_UPUST.getCode(), 
		                Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch(Exception ex){}
			
			Hashtable<Integer, String> naglowki = new Hashtable<Integer, String>();
			naglowki.put(R.id.zamowieniePozycjaList_lblSymbol, widocznyCol3SzerMin ? "Il" : "Symbol");
			naglowki.put(R.id.zamowieniePozycjaList_lblNazwa, "Nazwa");
			naglowki.put(R.id.zamowieniePozycjaList_lblWartosc, "Wartość");
			naglowki.put(R.id.zamowieniePozycjaList_lblCena, "Cena");
			naglowki.put(R.id.zamowieniePozycjaList_lbl_kol2, "Up.%");
			naglowki.put(R.id.zamowieniePozycjaList_lbl_kol3, handFlag ? "Ilość" : "Ilość zam. / real.");
			naglowki.put(R.id.zamowieniePozycjaList_lbl_kol4, wartoscKolumna4 == 0 ? "Up. zł" : "Rent.%");
			naglowki.put(R.id.zamowieniePozycjaList_lbl_kol5, widocznoscDW == 0 ? "Rent. zł" : "ID");
			naglowki.put(R.id.zamowieniePozycjaList_lbl_kol6, widocznoscDW == 0 ? "" : "CD");
			
			// The header is formatted from the same width map the adapter receives, so header and
			// rows line up.
			formatujNaglowek(szerokosci, naglowki);
			
			Hashtable<String, Format> formaty = new Hashtable<String, Format>();
			// Formats are keyed by column tag; with DecimalFormat and the default locale, 1234.5
			// becomes "1,234.50" in an English locale.
			formaty.put("wartoscnetto", new DecimalFormat("#,##0.00"));
			formaty.put("kolumna1", new DecimalFormat("#,##0.00"));
			// Column 2 is shown without decimals when the HISTORIA_POZYCJI_UPUST setting is 1.
			formaty.put("kolumna2", historiaUpust == 1 ? new DecimalFormatExtender("#,##0") : new DecimalFormatExtender("#,##0.00"));
			formaty.put("kolumna3", new DecimalFormatExtender("#,##0"));
			formaty.put("kolumna4", new DecimalFormatExtender("#,##0.00#"));
			formaty.put("kolumna5", new DecimalFormatExtender("#,##0.00#"));
			formaty.put("kolumna6", new DecimalFormatExtender("#,##0.00#"));
 			
			// The activity manages the cursor's lifecycle, so it is not closed here.
			getActivity().startManagingCursor(cZam);
			// The adapter also receives the row layout, the colour view id and two drawables for
			// normal and selected rows, plus the formats, handlers and widths.
			selectedAdapter = new SelectedColorAdapterPodgladDokument(
					getActivity(), cZam, columnTags,
					new int[] { R.id.zamowieniePozycjaList_lblSymbol,
							R.id.zamowieniePozycjaList_lblNazwa,
							R.id.zamowieniePozycjaList_lblWartosc,
							R.id.zamowieniePozycjaList_lblCena,
							R.id.zamowieniePozycjaList_lbl_kol2,
							R.id.zamowieniePozycjaList_lbl_kol3,
							R.id.zamowieniePozycjaList_lbl_kol4,
							R.id.zamowieniePozycjaList_lbl_kol5,  
							R.id.zamowieniePozycjaList_lbl_kol6,
							R.id.zamowieniePozycjaList_opcjaPromocja,
							R.id.zamowieniePozycjaList_opcjaBonus,
							R.id.zamowieniePozycjaList_iv_target},
					R.layout.zamowienie_pozycja_list,
					R.id.zamowieniePozycjaList_kolor,
					new int[] { R.drawable.small_button_order,
							R.drawable.small_button_order_selected },
					formaty,
					handlery,
					szerokosci	);
					lvZam.setAdapter(selectedAdapter);
				}
		catch (SQLException sqlex)
		{
			// A database error while loading is passed on to onCreateView's caller.
			throw sqlex;
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    try
	    {
	    	data.getExtras();
	    }
	    catch (Exception ex){}
	    
	    // po edycji zamowienia odswiezenie menu
		if (requestCode == EDYCJA_ZAMOWIENIA)
		{
			// Editing can add or change the order action or the closure state, which decides the
			// Edit and State items.
			setupMenu();
	    }
	}
	
	/**
	 * Handles taps from the markers view; arg1 carries the row position, and negative values are
	 * ignored.
	 */
	Handler ivHandler = new Handler()
	{
		@Override
		public void handleMessage(Message itemProperties)
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ivHandler handleMessage");
			int action = itemProperties.arg1;
			if (action >= 0)
			{
				_position = action;
				
				ListView lv = (ListView) _view.findViewById(R.id.szczegZadHistoria_list_dokZamowienie);
				// The item at the position may be a positioned Cursor or a Towar; any other kind
				// leaves the product id at 0.
				Object o = lv.getItemAtPosition(_position);

				int idtowaru = 0;
				if (o instanceof Cursor)
				{
					Cursor c = (Cursor) o;
					idtowaru = c.getInt(c.getColumnIndex("idtowaru"));
				}
				
				else if (o instanceof Towar)
				{
					idtowaru = ((Towar)o).ID;
				}
				
				Intent i = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
				// NEW_TASK is set because the activity is started from the application context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("idTowaru", idtowaru);
				// Warehouse 0 is always passed to the product-details screen.
				i.putExtra("idMagazynu", 0);
				startActivity(i);
			}
		}
	};
	
	

}
