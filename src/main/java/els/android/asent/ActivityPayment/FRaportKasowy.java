/*
 * Shows a cash report screen with two lists, income rows and expense rows, plus the starting
 * balance, the totals and the ending balance. In proposal mode it loads the current rows and takes
 * the starting balance from the last closed cash report, then computes ending = starting + income
 * − expenses. Otherwise it loads the rows and stored balances of the saved report `_idRaportu`. On
 * the confirm menu item it collects the row guids and asks for the amount handed over. It then
 * saves the report, links the rows to it and optionally prints it through the print messages of
 * FPrint, and finally finishes the host activity.
 */
package els.android.asent.ActivityPayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.RK;
import els.android.asent.Helper.RKPrzychod;
import els.android.asent.Helper.RKWydatek;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Relies on instance fields inherited from FPrint, `trwaWyszukiwaniePD`, `mLooperThread`,
 * `_guidWydruku` and `_komunikatyWydruk`, since they are used here without being declared.
 */
public class FRaportKasowy extends FPrint {
	/**
	 * Host activity, used for the title, system services, managed cursors and returning the
	 * result.
	 */
	private Activity _aParent = null;
	private SelectedAdapter selectedAdapterPrzychody;
	private SelectedAdapter selectedAdapterWydatki;
	private View _view;
	private String _idRaportu;
	private Menu _menu;
	/**
	 * True (the default when the argument is absent) builds a new report from current data; false
	 * displays the saved report identified by `_idRaportu`.
	 */
	private boolean _propozycja;
	private double _stanPoczatkowy;
	/**
	 * In proposal mode this is computed from the balance and sums, and confirming lowers it by the
	 * amount handed over before it is saved.
	 */
	private double _stanKoncowy;
	private double _przekazano;
	private int _stanZadania;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context may not be an Activity, so the fragment's own activity is used as the
		// fallback.
		this._aParent = context instanceof Activity ? (Activity) context : getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required, or the system never calls onCreateOptionsMenu and the confirm item never
		// appears.
		setHasOptionsMenu(true);
		
		// Arguments must be set by the caller; the report guid is only used when `_propozycja` is
		// false.
		_idRaportu = getArguments().getString("guidZadania");
		_propozycja = getArguments().getBoolean("propozycja", true);
		_stanZadania = getArguments().getInt("stanZadania", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.raport_kasowy, container, false);
		_aParent.setTitle("Raport kasowy");
		
		((TextView) _view.findViewById(R.id.raportKasowy_stanPoczatkowy)).setOnClickListener(onClickHandler);
		
		// Loading here builds both adapters before onCreateOptionsMenu reads their counts.
		gridRaportKasowyLoadData("");
		
		return _view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.araportkasowy_menu, menu);
		_menu = menu;
		
		MenuItem araportkasowy_miZatwierdz = _menu.findItem(R.id.araportkasowy_miZatwierdz);
		
		ListView listViewPrzychody = (ListView) _view.findViewById(R.id.raportKasowy_przychodyLista);
		ListView listViewWydatki = (ListView) _view.findViewById(R.id.raportKasowy_wydatkiLista);
		
		int iloscPozycjiPrzychody = listViewPrzychody.getAdapter().getCount();
		int iloscPozycjiWydatki = listViewWydatki.getAdapter().getCount();
		
		// Confirm is visible only in proposal mode with at least one row; for example 0 income
		// rows and 2 expense rows still shows it.
		if (_propozycja)
			araportkasowy_miZatwierdz.setVisible(iloscPozycjiPrzychody > 0 || iloscPozycjiWydatki > 0 ? true : false);
		else
			araportkasowy_miZatwierdz.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection, including home, gives a vibration acknowledgement first.
		Vibrator vibrator = (Vibrator) _aParent.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(Wlasciwosci.Instance().getVibratorAck());
		
		// Home finishes the activity; the checks below still run but cannot match this item.
		if (item.getItemId() == android.R.id.home)
			zakonczRaport();
		
		if (item.getItemId() == R.id.araportkasowy_miZatwierdz) {
			Cursor cursor;
			
			// Cleared first so that opening the confirmation twice does not collect each guid
			// twice.
			lGuidyKP.clear();
			lGuidyWydatkow.clear();
			cursor = selectedAdapterPrzychody.getCursor();
			// Walks the cursor by adapter position and collects the "guid" column of every income
			// row.
			for (int i = 0; i < selectedAdapterPrzychody.getCount(); i++) {
				cursor.moveToPosition(i);
				lGuidyKP.add(cursor.getString(cursor.getColumnIndex("guid")));
			}
			
			cursor = selectedAdapterWydatki.getCursor();
			for (int i = 0; i < selectedAdapterWydatki.getCount(); i++) {
				cursor.moveToPosition(i);
				lGuidyWydatkow.add(cursor.getString(cursor.getColumnIndex("guid")));
			}
			
			FragmentManager fm = getFragmentManager();
			// Prefills the amount handed over with the ending balance, so 1234.5 becomes "1234.50"
			// (the separator follows the default locale). The answer comes back to
			// dialogMsgHandler under RAPORT_KASOWY_POTWIERDZENIE.
			DialogLayoutEdit dialogLayout = DialogLayoutEdit.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, 
					getResources().getString(R.string.raportKasowy_potwierdzenie), java.lang.String.format("%s", new DecimalFormat("#0.00").format(_stanKoncowy)),
					true, true, false, InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL, DialogMessage.RAPORT_KASOWY_POTWIERDZENIE);
			dialogLayout.show(fm, DialogMessage.RAPORT_KASOWY_POTWIERDZENIE.toString());
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// Any exception from dismissing the progress dialog is ignored, for example when it
			// was never created.
			trwaWyszukiwaniePD.dismiss();
		} catch (Exception ex) { }
	}
	
	/**
	 * Applies a new starting balance typed into the edit dialog. Double.parseDouble accepts only a
	 * dot as decimal separator, so "12,5" shows the error dialog and leaves the balances
	 * unchanged. On success, the ending balance is recomputed from the current adapter sums: start
	 * 100, income 250 and expenses 40 give 310.
	 */
	private void przyciskOK_NOWA_WART_POCZ(EditText biezacaET) {
		double kwota = 0.0;
		String komunikat = "";
		
		try {
			kwota = Double.parseDouble(biezacaET.getText().toString());
		}
		catch (Exception ex) {
			komunikat += "Podaj poprawną wartość!";
		}
		
		if (!komunikat.equals("")) {
			FragmentManager fm = getFragmentManager();
			DialogLayoutSimple dialogLayout = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler,
					komunikat, true, false, false, DialogMessage.NONE);
			dialogLayout.show(fm, DialogMessage.NONE.toString());
		}
		else {
			_stanPoczatkowy = kwota;
			((TextView) _view.findViewById(R.id.raportKasowy_stanPoczatkowy)).setText(java.lang.String.format("Stan początkowy: %s", Tools.formatDecimal2(_stanPoczatkowy)));
			
			double przychody = przeliczSumeKP();
			double wydatki = przeliczSumeWydatkow();
			
			_stanKoncowy = _stanPoczatkowy + przychody - wydatki;
			((TextView) _view.findViewById(R.id.raportKasowy_stanKoncowy)).setText(java.lang.String.format("Stan końcowy: %s", Tools.formatDecimal2(_stanKoncowy)));
			
			InputMethodManager imm = (InputMethodManager) (_aParent.getSystemService(Context.INPUT_METHOD_SERVICE));
			// Hides the keyboard opened for the dialog's field.
			imm.hideSoftInputFromWindow(biezacaET.getWindowToken(), 0);
		}
	}
	
	/**
	 * Builds both list adapters from the database and fills the balance fields. Proposal mode uses
	 * the view queries; saved mode queries the rows of `_idRaportu`.
	 */
	private void gridRaportKasowyLoadData(String filtr) {
		Cursor cursorPrzychody, cursorWydatki;
		
		if (_propozycja) {
			cursorPrzychody = DataBase.Instance().getPrzychodyView();
			cursorWydatki = DataBase.Instance().getWydatkiView();
		}
		else {
			cursorPrzychody = DataBase.Instance().getPrzychody(_idRaportu);
			cursorWydatki = DataBase.Instance().getWydatki(_idRaportu);
		}
		
		String[] columnsPrzychody = new String[] { "symbolkontrahenta", "kwota" };
		int[] toPrzychody = new int[] { R.id.raportKasowyListPrzychody_opis, R.id.raportKasowyListPrzychody_kwota };
		// Column-to-format map the adapter applies to "kwota", so 1234.5 is displayed with
		// grouping, as "1,234.50" in an English locale.
		Hashtable<String, java.text.Format> formatPrzychody = new Hashtable<String, java.text.Format>() {
			private static final long serialVersionUID = 1L;
			
			{
				put("kwota", new java.text.DecimalFormat("###,##0.00"));
			}
		};
		
		String[] columnsWydatki = new String[] { "opis", "kwota" };
		int[] toWydatki = new int[] { R.id.raportKasowyListWydatki_opis, R.id.raportKasowyListWydatki_kwota };
		Hashtable<String, java.text.Format> formatWydatki = new Hashtable<String, java.text.Format>() {
			private static final long serialVersionUID = 1L;
			
			{
				put("kwota", new java.text.DecimalFormat("###,##0.00"));
			}
		};
		
		// Lets the activity manage these cursors' lifecycle with its own.
		_aParent.startManagingCursor(cursorPrzychody);
		_aParent.startManagingCursor(cursorWydatki);
		
		try {
			selectedAdapterPrzychody = new SelectedAdapter(_aParent, cursorPrzychody, columnsPrzychody, toPrzychody, R.layout.raport_kasowy_list_przychody,
					R.layout.raport_kasowy_list_przychody, new int[] {}, formatPrzychody);
		}
		catch (Exception ex) {
			String a = ex.getMessage();
			String b = ex.getStackTrace().toString();
			String c = ex.getCause().toString();
		}
		
		((ListView) _view.findViewById(R.id.raportKasowy_przychodyLista)).setAdapter(selectedAdapterPrzychody);
		
		try {
			selectedAdapterWydatki = new SelectedAdapter(_aParent, cursorWydatki, columnsWydatki, toWydatki, R.layout.raport_kasowy_list_wydatki,
					R.layout.raport_kasowy_list_wydatki, new int[] {}, formatWydatki);
		}
		catch (Exception ex) {
			String a = ex.getMessage();
			String b = ex.getStackTrace().toString();
			String c = ex.getCause().toString();
		}
		
		((ListView) _view.findViewById(R.id.raportKasowy_wydatkiLista)).setAdapter(selectedAdapterWydatki);
		
		// In the saved-report branch, wartoscNum0 is read as the ending balance. So a new report
		// starts where the last closed cash report ended, or at 0 when there is none or the value
		// is null.
		if (_propozycja) {
			Zadanie ostatnieZadanie = DataBase.Instance().getLastZadanie(RodzajZadania.RAPORT_KASOWY, StanZadania.ZAMKNIETE);
			_stanPoczatkowy = 0.0;
			if (ostatnieZadanie != null && ostatnieZadanie.wartoscNum0 != null)
				_stanPoczatkowy = ostatnieZadanie.wartoscNum0;
			
			double przychody = przeliczSumeKP();
			double wydatki = przeliczSumeWydatkow();
			
			_stanKoncowy = _stanPoczatkowy + przychody - wydatki;
			
			((LinearLayout) _view.findViewById(R.id.raport_kasowy_content_2)).setVisibility(View.GONE);
		}
		else {
			// The stored fields map as wartoscNum3 to starting, wartoscNum0 to ending and
			// wartoscNum4 to handed over. Any null field, or a missing report, leaves that value
			// at 0.
			Zadanie raportKasowy = DataBase.Instance().getZadanie(_idRaportu);
			_stanPoczatkowy = 0.0;
			_stanKoncowy = 0.0;
			_przekazano = 0.0;
			
			if (raportKasowy != null) {
				if (raportKasowy.wartoscNum3 != null)
					_stanPoczatkowy = raportKasowy.wartoscNum3;
				if (raportKasowy.wartoscNum0 != null)
					_stanKoncowy = raportKasowy.wartoscNum0;
				if (raportKasowy.wartoscNum4 != null)
					_przekazano = raportKasowy.wartoscNum4;
			}
			
			((LinearLayout) _view.findViewById(R.id.raport_kasowy_content_2)).setVisibility(View.VISIBLE);
			((TextView) _view.findViewById(R.id.raport_kasowy_content_przekazano)).setText(Tools.formatDecimal2(_przekazano));
		}
		
		TextView tvPrzychodyOpis = (TextView) _view.findViewById(R.id.raportKasowy_przychodyOpis);
		TextView tvWydatkiOpis = (TextView) _view.findViewById(R.id.raportKasowy_wydatkiOpis);
		TextView tvStanPoczatkowy = (TextView) _view.findViewById(R.id.raportKasowy_stanPoczatkowy);
		TextView tvStanKoncowy = (TextView) _view.findViewById(R.id.raportKasowy_stanKoncowy);
		
		// The totals are always summed from the adapters. In saved mode, though, the ending
		// balance shown is the stored one, not start + income − expenses.
		tvPrzychodyOpis.setText(Tools.formatDecimal2(przeliczSumeKP()));
		tvWydatkiOpis.setText(Tools.formatDecimal2(przeliczSumeWydatkow()));
		tvStanPoczatkowy.setText(Tools.formatDecimal2(_stanPoczatkowy));
		tvStanKoncowy.setText(Tools.formatDecimal2(_stanKoncowy));
	}
	
	/**
	 * Sums the "kwota" column over every position of the income adapter; an empty list gives 0.
	 */
	private double przeliczSumeKP() {
		double suma = 0.0;
		Cursor cursor = selectedAdapterPrzychody.getCursor();
		
		for (int i = 0; i < selectedAdapterPrzychody.getCount(); i++) {
			double _kwota = selectedAdapterPrzychody.getDouble(cursor, "kwota", i);
			
			suma += _kwota;
		}
		
		return suma;
	}
	
	/**
	 * Same summation over the expense adapter, used for the ending balance and for the saved
	 * report.
	 */
	public double przeliczSumeWydatkow() {
		double suma = 0.0;
		Cursor cursor = selectedAdapterWydatki.getCursor();
		
		for (int i = 0; i < selectedAdapterWydatki.getCount(); i++) {
			double _kwota = selectedAdapterWydatki.getDouble(cursor, "kwota", i);
			
			suma += _kwota;
		}
		
		return suma;
	}
	
	/**
	 * Returns RESULT_OK with a fixed "returnKey" extra and finishes the host activity. Every exit
	 * path of this screen ends here.
	 */
	private void zakonczRaport() {
		Intent intent = new Intent();
		intent.putExtra("returnKey", "wybrano back");
		_aParent.setResult(_aParent.RESULT_OK, intent);
		_aParent.finish();
	}
	
	/**
	 * Transform code and document of the last print, kept so that answering "Nie" in
	 * potwierdzWydruk can resend the same printout.
	 */
	int wydrukuj = 0;
	String xml = "";
	/**
	 * Incremented on every print started from the print dialog.
	 */
	int licznikKopii = 0;
	
	/**
	 * Receives dialog answers: msg.what carries the DialogMessage code that was passed to the
	 * dialog, and msg.arg1 carries the DialogResult button.
	 */
	protected Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, java.lang.String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
			
			if (msg.what == DialogMessage.NONE.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
				}
			}
			else if (msg.what == DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.getCode()) {
				// After a print warning, either button forwards 10003 to the print looper and
				// closes the screen.
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					threadHandler.sendEmptyMessage(10003);
					zakonczRaport();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
					threadHandler.sendEmptyMessage(10003);
					zakonczRaport();
				}
			}
			else if (msg.what == DialogMessage.RAPORT_KASOWY_POTWIERDZENIE.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					Bundle b = msg.getData();
					// A comma is turned into a dot, so "12,50" parses as 12.5. An unparsable entry
					// silently counts as 0 handed over.
					String input = b.getString(DialogResult.INPUT.toString()).replace(",", ".");
					
					double kwotaPrzekazana = 0.0;
					
					try {
						kwotaPrzekazana = Double.parseDouble(input);
					}
					catch (Exception ex) { }
					
					// For example, an ending balance of 310 with 300 handed over saves 10 as the
					// new ending balance.
					_stanKoncowy -= kwotaPrzekazana;
					
					// Receives the lowered ending balance, the starting balance, freshly computed
					// sums, the amount handed over and both guid lists. The returned id is then
					// used to link every collected row to the new report.
					String idRaportKasowy = DataBase.Instance().dodajRK(_stanKoncowy, _stanPoczatkowy, przeliczSumeKP(), przeliczSumeWydatkow(), kwotaPrzekazana, lGuidyKP, lGuidyWydatkow);
					
					for (String guid : lGuidyKP) 
						DataBase.Instance().powiazKPzZadaniem(guid, idRaportKasowy);
					
					for (String guid : lGuidyWydatkow) 
						DataBase.Instance().powiazWydatekzZadaniem(guid, idRaportKasowy);
					
					// Printing is offered only when the selected salesperson has printer handling;
					// otherwise the screen finishes right after saving.
					if (Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek()) {
						FragmentManager fm = getFragmentManager();
						// This handler is passed as target, so the answer returns to the
						// RAPORT_KASOWY_WYDRUK branch below.
						DialogLayoutSimple dialogLayout = DialogLayoutSimple.newInstance(
								getResources().getString(R.string.dialogLayoutWybierz), this, getResources().getString(R.string.raportKasowy_wydruk), true, true, false, DialogMessage.RAPORT_KASOWY_WYDRUK);
						dialogLayout.show(fm, DialogMessage.RAPORT_KASOWY_WYDRUK.toString());
					}
					else
						zakonczRaport();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
					zakonczRaport();
				}
			}
			else if (msg.what == DialogMessage.RAPORT_KASOWY_WYDRUK.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					ArrayList<RKPrzychod> przychody = new ArrayList<RKPrzychod>();
					ArrayList<RKWydatek> wydatki = new ArrayList<RKWydatek>();
					
					Cursor cursorPrzychody, cursorWydatki;
					
					// getItemAtPosition returns the adapter cursor moved to row i. The query must
					// therefore also supply the "numerklienta" and "numerkp" columns, which the
					// list does not display.
					for (int i = 0; i < ((ListView) _view.findViewById(R.id.raportKasowy_przychodyLista)).getAdapter().getCount(); i++) {
						cursorPrzychody = (Cursor) ((ListView) _view.findViewById(R.id.raportKasowy_przychodyLista)).getItemAtPosition(i);
						
						double kwota = cursorPrzychody.getDouble(cursorPrzychody.getColumnIndex("kwota"));
						String symbolkontrahenta = cursorPrzychody.getString(cursorPrzychody.getColumnIndex("symbolkontrahenta"));
						String numerklienta = cursorPrzychody.getString(cursorPrzychody.getColumnIndex("numerklienta"));
						String numerkp = cursorPrzychody.getString(cursorPrzychody.getColumnIndex("numerkp"));
						
						RKPrzychod przychod = new RKPrzychod();
						przychod.id = 0L;
						przychod.kwota = Tools.round(kwota);
						przychod.symbolkontrahenta = symbolkontrahenta;
						przychod.numerklienta = numerklienta;
						przychod.numerkp = numerkp;
						
						przychody.add(przychod);
					}
					for (int i = 0; i < ((ListView) _view.findViewById(R.id.raportKasowy_wydatkiLista)).getAdapter().getCount(); i++) {
						cursorWydatki = (Cursor) ((ListView) _view.findViewById(R.id.raportKasowy_wydatkiLista)).getItemAtPosition(i);
						
						double kwota = cursorWydatki.getDouble(cursorWydatki.getColumnIndex("kwota"));
						String opis = cursorWydatki.getString(cursorWydatki.getColumnIndex("opis"));
						
						RKWydatek wydatek = new RKWydatek();
						wydatek.id = 0L;
						wydatek.kwota = Tools.round(kwota);
						wydatek.opis = opis;
						wydatki.add(wydatek);
					}
					
					RK rk = new RK();
					// The report's date is taken at print time, not from the saved task.
					rk.data = new Date(System.currentTimeMillis());
					rk.wydatek = wydatki;
					rk.przychod = przychody;
					rk.stanPoczatkowy = Tools.round(_stanPoczatkowy);
					rk.stanKoncowy = Tools.round(_stanKoncowy);
					rk.VANSymbol = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).Symbol;
					
					wydrukuj = TransformataXML.RAPORT_KASOWY.getCode();
					xml = rk.toPrint();
					licznikKopii++;
					
					// The print thread reports its progress back through threadHandler with the
					// codes 10000–10005.
					new PrintThread(threadHandler, xml, wydrukuj).Start();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
					zakonczRaport();
				}
			}
		}
	};
	
	/**
	 * Handles print thread codes. Codes 10001, 10002, 10003 and 10005 are forwarded to the
	 * inherited looper thread's handler, and 10004 asks whether the printout is correct.
	 */
	protected Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				// When the XSLT for `_guidWydruku` has non-empty CSS, the looper is told and the
				// screen closes. Otherwise, after the configured delay, 10004 is posted to ask the
				// user for confirmation.
				PHTransformata xslt = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
				if (xslt != null && xslt.CSS != null && xslt.CSS.trim().length() > 0) {
					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
					zakonczRaport();
				}
				else {
					this.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
				}
				
				break;
			case 10001:
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			case 10002:
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			case 10003:
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			case 10004:
				potwierdzWydruk(msg.what).show();
				break;
			case 10005:
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			}
		}
	};
	
	@Override
	protected void uwagaWydruk(int what) {
		String komunikat = "";
		
		try {
			// The try keeps komunikat empty if the inherited message is null.
			komunikat = _komunikatyWydruk.trim();
		} 
		catch (Exception ex) { }
		
		if (what == 10001) {
			if (komunikat.trim().equals(""))
				komunikat = "Wystąpił błąd drukowania!";
		}
		
		boolean isCanOK = true;
		boolean isCanCancel = false;
		boolean isFullHeight = false;
		boolean isError = what == 10001;
		FragmentManager fm = getFragmentManager();
		DialogLayoutSimple dialogLayout = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler,
				komunikat, isCanOK, isError, isFullHeight, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM);
		dialogLayout.show(fm, DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.toString());
	}
	
	@Override
	protected AlertDialog potwierdzWydruk(int what) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_aParent);
		builder.setMessage("Czy wydruk jest poprawny?").setCancelable(false)
			.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					zakonczRaport();
				}
			})
			.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new PrintThread(threadHandler, xml, wydrukuj).Start();
					dialog.dismiss();
				}
			});
		
		return builder.create();
	}
	
	/**
	 * Guids of the rows shown at confirmation time. They are filled in onOptionsItemSelected and
	 * then passed to dodajRK and linked to the new report.
	 */
	Vector<String> lGuidyKP = new Vector<String>();
	Vector<String> lGuidyWydatkow = new Vector<String>();
	
	/**
	 * Tapping the starting balance field opens a small dialog to replace it, applied through
	 * przyciskOK_NOWA_WART_POCZ.
	 */
	View.OnClickListener onClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final EditText biezacaET;
			
			if (view.getId() == R.id.raportKasowy_stanPoczatkowy) {
				final Dialog dialog = new Dialog(_aParent);
				
				dialog.setContentView(R.layout.raport_kasowy_nowa_wartosc_pocz);
				dialog.setTitle("Nowa wartość początkowa");
				
				double kwota = _stanPoczatkowy;
				
				((TextView) dialog.findViewById(R.id.rknowawartpocz_wartoscPoczOpis)).setText(java.lang.String.format("Obecna wartość pocz.: %s", Tools.formatDecimal2(kwota)));
				biezacaET = (EditText) dialog.findViewById(R.id.rknowawartpocz_wartoscPocz);
				// Prefilled with a dot decimal separator so that an untouched value still parses
				// with Double.parseDouble.
				biezacaET.setText(Tools.formatDecimal2(kwota).replace(",", "."));
				biezacaET.selectAll();
				
				biezacaET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Forces the soft keyboard open while the amount field has focus.
						if (hasFocus)
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				biezacaET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// wciśnięcie ENTER
						przyciskOK_NOWA_WART_POCZ(biezacaET);
						dialog.dismiss();
						return false;
					}
				});
				
				ImageButton btnOK = (ImageButton) dialog.findViewById(R.id.rknowawartpocz_ibOK);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						przyciskOK_NOWA_WART_POCZ(biezacaET);
						dialog.dismiss();
					}
				});
				
				ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.rknowawartpocz_ibCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Hides the keyboard that the focus listener forced open.
						InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
						imm.hideSoftInputFromWindow(biezacaET.getWindowToken(), 0);
					}
				});
				dialog.show();
			}
		}
	};
}
