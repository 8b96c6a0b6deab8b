/*
 * Shows the totals and numbers of a document already given a number, then prints it and closes it.
 * Pressing export builds a print-ready Dokument, picks a transform code and hands the rendered
 * text to the inherited PrintThread. The thread reports back to threadHandler with codes 10000 to
 * 10005, which drive the confirmation and warning dialogs. THREAD_MSG_ZAMKNIJ_EXPORT triggers
 * zamknijDok, which marks the document closed, may record a payment and closes the linked action.
 * It then finishes the activity, either directly or through the progressHandler path after
 * starting an order synchronisation thread.
 */
package els.android.asent.ActivityOrder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.ABase.APrint;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHZadanie;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.PHTypyDokumentowKontrahenta;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;

public class ADokumentNadanyLicznik extends APrint {
	private TextView _tvNetto;
	private TextView _tvBrutto;
	private TextView _tvBruttoOpak;
	private TextView _tvNumer;
	private TextView _tvNumerOpak;

	/**
	 * Loaded once in szczegolyDokumentu and read by the export and close paths. It is null when
	 * the database returns no document, and those later paths dereference it without a check.
	 */
	private Dokument _szczegolyDok = null;

	/**
	 * Comes from the "idDokumentu" extra and falls back to 0 when the extra is absent.
	 */
	private int _idDok;
	/**
	 * Overwritten in onCreate by the "guidAkcji" extra, so it can become null when that extra is
	 * missing; zakoncz and zamknijDok both guard against null.
	 */
	private String _guidAkcji = "";

	private SynchronizacjaProgressThread progressThread;
	

	/**
	 * Sent by the print flow to threadHandler to request zamknijDok; it is checked before the
	 * switch on the printer's 10000-range codes.
	 */
	private final int THREAD_MSG_ZAMKNIJ_EXPORT = 300;
	private final int THREAD_MSG_ZAMKNIJ_ZAPISZ = 301;
	private final int THREAD_MSG_ZAMKNIJ_EXPORT_WARN = 302;
			
	private ProgressDialog trwaWyszukiwaniePD = null;
	/**
	 * Collects every progress dialog shown, so onPause and the export error path can dismiss all
	 * of them, including several from repeated attempts.
	 */
	private ArrayList<ProgressDialog> trwaSynchronizacjaPD = new ArrayList<ProgressDialog>();

	/**
	 * Shared between the click handler and the confirmation dialogs, so a reprint uses the same
	 * transform code and text; 0 means no printout.
	 */
	int wydrukuj = 0;
	String xml = "";

	/**
	 * Action broadcast by ProgressDialogOwn when it starts.
	 */
	private String actionDokExport = "czesciowa_synchronizacja";

	private String _printerAddress = "";
	private BluetoothAdapter _mBluetoothAdapter = null;
	
	// Flaga blokująca ponowne wysłanie dokumentu do wydruku
	public boolean nacisnietoExport = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zamowienie_dokument_nadany_licznik);

		_tvNetto = (TextView) findViewById(R.id.zamDokNadanyLicznik_netto);
		_tvBrutto = (TextView) findViewById(R.id.zamDokNadanyLicznik_brutto);
		_tvBruttoOpak = (TextView) findViewById(R.id.zamDokNadanyLicznik_bruttoOpak);
		_tvNumer = (TextView) findViewById(R.id.zamDokNadanyLicznik_numer);
		_tvNumerOpak = (TextView) findViewById(R.id.zamDokNadanyLicznik_opakowania);

		ImageButton ibExport = (ImageButton) findViewById(R.id.zamDokNadanyLicznik_ibExport);
		ibExport.setOnClickListener(ibHandler);

		Intent intent = this.getIntent();
		this._idDok = intent.getIntExtra("idDokumentu", 0);
		this._guidAkcji = intent.getStringExtra("guidAkcji");

		szczegolyDokumentu();

	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		// Swallows only the first press of Back, so the user cannot leave before the document is
		// closed; repeated key events go to the superclass.
		if (_keyCode == KeyEvent.KEYCODE_BACK && _event.getRepeatCount() == 0) {
			Toast.makeText(this.getApplicationContext(), "opcja niedostępna!", Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onKeyDown(_keyCode, _event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each dismiss is wrapped separately, so a dialog that fails to dismiss does not stop the
		// rest of the list from being dismissed.
		for (ProgressDialog pd : this.trwaSynchronizacjaPD) {
			try {
				pd.dismiss();
			} catch (Exception ex) {
				// Brak uchwytu PD
			}
		}

		// The try absorbs the failure when no search dialog was ever created.
		try {
			this.trwaWyszukiwaniePD.dismiss();
		} catch (Exception ex) {
			// Brak uchwytu PD
		}
	}

	private void zapiszDokument() {
		// Flags the document as closed with value 1; this happens before the payment and action
		// updates below.
		DataBase.Instance().edytujDokumentZamkniety(_idDok, 1);
	}

	private void zamknijDok() {
		zapiszDokument();

		// płatność
		if (_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()
				|| _szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()
				|| _szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode()
				|| _szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			// The list is looked up by the document's kind, and only its first element is used; an
			// empty list makes get(0) throw.
			ArrayList<PHTypyDokumentowKontrahenta> DoAdd = DataBase.Instance().getTypyDokumentowKontrahenta(
					this._szczegolyDok.rodzajDok);
			PHTypyDokumentowKontrahenta td = DoAdd.get(0);
			// A payment is recorded only when the first type's Rodzaj is neither 404 nor 429, and
			// only for the four action kinds above.
			if (td.Rodzaj.intValue() != 404
					&& td.Rodzaj.intValue() != 429)
				DataBase.Instance().dodajPlatnosc(this._szczegolyDok);
		}

		// Action-related updates run only when a non-empty action GUID was passed in.
		if (_guidAkcji != null && _guidAkcji.equals("") == false) {
			// akcja zmieniona na stan_akcji.ZAMKNIETA
			DataBase.Instance().edytujAkcje(
						_guidAkcji, 
						null, 
						StanAkcji.ZAMKNIETA.getCode(), 
						null, 
						new Date());

			// Stock is reduced only after the action is marked closed, and the task state is
			// refreshed from the same GUID afterwards.
			DataBase.Instance().zmniejszenieStanow();
			
			DL_PHZadanie.poprawStanZadania_GuidAkcji(_guidAkcji);
		}

		// The non-short-circuit | evaluates all three tests, including the database lookup, even
		// when an earlier one is already true.
		if (Wlasciwosci.Instance().czySmartB2B() | Wlasciwosci.Instance().czyBox() |
			DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(),
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 2) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - poczatek");
			this.trwaSynchronizacjaPD.add(ProgressDialog.show(ADokumentNadanyLicznik.this, "Zamykanie zamówienia",
			"Trwa zamykanie zamówienia!"));
			// Stays 0 unless the closing mode is 2, in which case the synchronisation is limited
			// to this document's id.
			int idDok = 0;
			
			if (DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)
					== 2)
				idDok = this._idDok;
			
			progressThread = new SynchronizacjaProgressThread(
					this.getApplicationContext(), 
					progressHandler,
					DataBase.Instance(),							//  db
					Wlasciwosci.Instance().getWybranyHandlowiecID(),// idHandlowca
					RodzajSynchronizacji.ZAMOWIENIA.getCode(), 		// rodzajSynchronizacji
					"", 											// guidPlatnika
					"", 											// guidOdbiorcy
					idDok);
			
		
			progressThread.start();

			Toast.makeText(this.getApplicationContext(), "Rozpoczęto wysyłanie dokumentu", Toast.LENGTH_SHORT).show();

			// The end message with arg2 = 1 is queued right after the thread starts, so
			// progressHandler finishes the activity without waiting for the synchronisation to
			// complete.
			Message msg = progressHandler.obtainMessage();
			msg.arg1 = MessageParam.ARG1_SYNC_END.getCode();
			msg.arg2 = 1;
			progressHandler.sendMessage(msg);

			Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - koniec");
		} else {
			// When none of the synchronisation conditions hold, the activity finishes locally and
			// nothing is sent.
			try {
				new RawFile().zapamietajBlad(this, Debug.DEBUG_TAG_INFO, new String[] { "dok finish(): ibExport" });

				zakoncz();
			} catch (Exception ex) {
				String aa = ex.getMessage();
				String bb = ex.getStackTrace().toString();
				String cc = String.valueOf(ex.getCause());
				Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, cc);
			}
		}
	}

	public void zakoncz() {
		// Returns "dok" under returnKey and the action GUID, or an empty string when it is null,
		// so the caller can always read both extras.
		Intent myIntent = new Intent();
		myIntent.putExtra("returnKey", "dok");
		if (_guidAkcji != null)
			myIntent.putExtra("guidAkcji", _guidAkcji);
		else
			myIntent.putExtra("guidAkcji", "");
		setResult(RESULT_OK, myIntent);

		this.finish();
	}

	/**
	 * Returns AZamkniecieDokumentu.PRZYJETO_BUTELKI when the regular positions or the correction
	 * positions of this document contain accepted bottles. Otherwise, and for any action kind
	 * other than the three listed, it returns "".
	 */
	private String przyjetoButelki(int rodzajAkcji) {
		String przyjeto = "";
		if (rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode()
				|| rodzajAkcji == RodzajAkcji.DOSTAWA.getCode())
		{
			if (DataBase.Instance().szczegolyPozycji_IDDokumentu(this._idDok,
					0, true, ZakresPozycji.BUTELKI_PRZYJETE).size() > 0) {
				przyjeto = AZamkniecieDokumentu.PRZYJETO_BUTELKI;
			}
			if (DataBase.Instance().szczegolyPozKorekta_IDDokumentu(
					this._idDok, false, ZakresPozycji.BUTELKI_PRZYJETE).size() > 0) {
				przyjeto = AZamkniecieDokumentu.PRZYJETO_BUTELKI;
			}

		}
		return przyjeto;
	}
	
	/**
	 * FORMATKA
	 */
	private void szczegolyDokumentu() {
		// Fields are cleared first, so a missing document leaves them empty instead of showing
		// stale values.
		_tvNetto.setText("");
		_tvBrutto.setText("");
		_tvBruttoOpak.setText("");
		_tvNumer.setText("");
		_tvNumerOpak.setText("");
		
		_szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDok, false);
		
		if(_szczegolyDok!=null)
		{
			// Values use two decimals in the default locale, so 12.5 is shown as "12.50", or as
			// "12,50" under a comma locale.
			_tvNetto.setText(""+String.format("%.2f", _szczegolyDok.netto));
			_tvBrutto.setText(""+String.format("%.2f", _szczegolyDok.brutto));
			_tvBruttoOpak.setText(""+String.format("%.2f", _szczegolyDok.bruttoOpak));
			
			_tvNumer.setText(_szczegolyDok.numer);
			_tvNumerOpak.setText(_szczegolyDok.numerFakturyOpakowania);
		}
	}

	/**
	 * 
	 * RECEIVE HANDLERS
	 * 
	 *
	 */
	View.OnClickListener ibHandler = new View.OnClickListener() {

		public void onClick(View view) {
			// Sprawdzenie, czy już naciśnięto dokument do wydruku
			if (!nacisnietoExport) {
				// Set before any work, so repeated taps are ignored until a printer message or the
				// error path clears the flag.
				nacisnietoExport = true;

				// Keeping the screen on and locking the orientation to portrait stop the activity
				// from being recreated or left to sleep while printing and closing run.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				try {

					if (Wlasciwosci.Instance().czySmartB2B() | Wlasciwosci.Instance().czyBox() |
						DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(),
								Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 2) 
					{
						trwaSynchronizacjaPD.add(ProgressDialog.show(ADokumentNadanyLicznik.this, "Zamykanie zamówienia",
								"Trwa zamykanie zamówienia!"));
					}
															
					Debug.Debug(Debug.DEBUG_TAG_INFO, "intent.getAction().equals(actionDokExport)");
					// Transform choice: SPRZEDAZ gets its own code. The three van and bottle kinds
					// get SPRZEDAZVANSFV, or SPRZEDAZVANPAR for a PAR document, and every other
					// kind gets 0.
					wydrukuj = 0;
					if (_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()) {
						wydrukuj = TransformataXML.SPRZEDAZ.getCode();
					} else if ((_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode())
							|| (_szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode())
							|| (_szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()))
					{
						wydrukuj = TransformataXML.SPRZEDAZVANSFV.getCode();
						if (_szczegolyDok.rodzajDok == TypDokumentu.PAR.getCode())
							wydrukuj = TransformataXML.SPRZEDAZVANPAR.getCode();
					}
					else {
						wydrukuj = 0;
					}

					// Brak wydruku, gdy handlowiec nie obsługuje drukarek
					if (!Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).obslugaDrukarek()) {
						// This overrides the choice above, so a salesperson without printer
						// support always gets 0.
						wydrukuj = 0;
					}

					// A non-blank packaging invoice number splits the printout: the main part
					// lists only goods, and the packaging positions and VAT summary are attached
					// separately.
					boolean czyFakturaOpakowan = false;
					if (!_szczegolyDok.numerFakturyOpakowania.trim().equals("")) {
						czyFakturaOpakowan = true;
					}

					// A fresh copy is loaded for the printout, so filling its lists does not touch
					// _szczegolyDok, which is still used by the close logic.
					Dokument szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDok, false);

					szczegolyDok.pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, false,
							czyFakturaOpakowan ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);

					szczegolyDok.podsumowanieVat = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDok,
							czyFakturaOpakowan ? ZakresPozycji.TOWARY : ZakresPozycji.WSZYSTKIE);

					if (czyFakturaOpakowan) {
						szczegolyDok.pozycjeOpakowanie = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0,
								false, ZakresPozycji.OPAKOWANIA);

						szczegolyDok.podsumowanieVatOpakowanie = DataBase.Instance()
								.szczegolyDokumentuPodsumowanieVat(_idDok, ZakresPozycji.OPAKOWANIA);
					}

					// Palety CHEP dołączane do wydruku
					ArrayList<Pozycja> towarPocedolePrzyjete = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok,
							0, false, ZakresPozycji.OPAKOWANIA_PALETA_CHEP);
					// Concatenates, for example, "Paleta ilość wydana: 2 ilość przyjęta: 1 " for
					// each CHEP pallet position; with no positions the field stays "".
					String towary = "";
					for (int i = 0; i < towarPocedolePrzyjete.size(); i++) {
						towary += towarPocedolePrzyjete.get(i).nazwa + " ilość wydana: "
								+ towarPocedolePrzyjete.get(i).iloscWydana + " ilość przyjęta: "
								+ towarPocedolePrzyjete.get(i).iloscPrzyjeta + " ";
					}

					szczegolyDok.towarPaletaChep = towary;

					// Dołączenie korekt
					szczegolyDok.pozycjeKorekta = DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDok, true,
							ZakresPozycji.WSZYSTKIE);
					szczegolyDok.podsumowanieVatKorekta = DataBase.Instance()
							.szczegolyDokumentuPodsumowanieVatKorekta(_idDok);

					// Usunięcie znaków nowej linii
					String nodb = szczegolyDok.nazwaOdbiorcy;
					String nplt = szczegolyDok.nazwaPlatnika;
					// Only CRLF pairs are replaced with a space; a lone "\n" is kept.
					szczegolyDok.nazwaOdbiorcy = szczegolyDok.nazwaOdbiorcy.replace("\r\n", " ");
					szczegolyDok.nazwaPlatnika = szczegolyDok.nazwaPlatnika.replace("\r\n", " ");

					// "Oryginał" marks the first print; potwierdzWydruk later swaps it for "Kopia"
					// in the rendered text to print the copy.
					szczegolyDok.duplikat = "Oryginał";
					szczegolyDok.AdresOddzialu = Wlasciwosci.Instance()
							.getWybranyHandlowiec(getApplicationContext()).getOddzialDane().oddzialDane;
					// A receipt number is printed only when czyDrukowacKP is nonzero.
					if (szczegolyDok.czyDrukowacKP == 0) {
						szczegolyDok.numerKP = "";
					}

					// Pobranie id usługi sortowania butelek z klauzuli
					int idUslugi = (int) DL_PHKU.Get_By_Numer(PHKU.ID_USLUGI_SORTOWANIA_BUTELEK.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
					// Defaults to 1 and becomes 0 only when a service id is configured (> 0),
					// bottles were accepted, and getPozycja for that id returns <= 0. For example,
					// idUslugi = 7 with getPozycja giving 0 yields 0.
					szczegolyDok.uslugaSortowaniaButelek = 1;

					if ((_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode())
							|| (_szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode())
							|| (_szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()))
					{
						if (idUslugi > 0 && przyjetoButelki(_szczegolyDok.rodzajAkcji).contains(AZamkniecieDokumentu.PRZYJETO_BUTELKI)) {
							szczegolyDok.uslugaSortowaniaButelek = ((DataBase.Instance().getPozycja(_idDok, idUslugi) <= 0) ? 0 : 1);
						}
					}

					// With wydrukuj at 0, xml keeps its previous value, which is "" on the first
					// press.
					if (wydrukuj != 0) {
						xml = szczegolyDok.toPrint();
					}

					szczegolyDok.nazwaOdbiorcy = nodb;
					szczegolyDok.nazwaPlatnika = nplt;

					// The thread is started even when wydrukuj is 0; its reply on threadHandler
					// decides whether closing follows.
					new PrintThread(threadHandler, xml, wydrukuj).Start();
					Debug.Debug(Debug.DEBUG_TAG_INFO, "intent.getAction().equals(actionDokExport) zamkniecieDokThread");
				} catch (Exception ex) {
					// Clears the flag and the screen-on lock and closes any progress dialogs, so
					// the user can press export again after a failure.
					nacisnietoExport = false;
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					for (ProgressDialog pd : trwaSynchronizacjaPD) {
						try {
							pd.dismiss();
						} catch (Exception pdEx) {
							// Brak uchwytu PD
						}
					}
					String aa = ex.getMessage();
					String bb = ex.getStackTrace().toString();
					String cc = String.valueOf(ex.getCause());
					Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, cc);
				}

			}

		}
	};

	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int wynik = msg.arg1;

			if (wynik == MessageParam.ARG1_SYNC_ERROR.getCode()) {
				Toast.makeText(ADokumentNadanyLicznik.this.getApplicationContext(), "Dokumnet NIE został wysłany!",
						Toast.LENGTH_SHORT).show();
				// Komunikat błędu synchronizacji
				String error = msg.getData().getString("komunikat");

			} else if (wynik == MessageParam.ARG1_SYNC_END.getCode()) {
				int powiadom = msg.arg2;

				// arg2 = 1 is the value zamknijDok sends: release the screen lock and finish. Any
				// other value only reports success and broadcasts a task-list refresh.
				if (powiadom == 1) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					try {
						new RawFile().zapamietajBlad(ADokumentNadanyLicznik.this, Debug.DEBUG_TAG_INFO,
								new String[] { "dok finish(): ibExport end sync" });

						zakoncz();
					} catch (Exception ex) {
						String aa = ex.getMessage();
						String bb = ex.getStackTrace().toString();
						String cc = String.valueOf(ex.getCause());
						Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, cc);
					}
				} else {
					Toast.makeText(ADokumentNadanyLicznik.this.getApplicationContext(), "Dokumnet został wysłany!",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction(ASzczegolyZadania.actionAkcjeRefresh);
					sendBroadcast(intent);
				}
			}
		}

	};

	// Obsługa komunikatów z wątku wydruku
	public Handler threadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// Checked before the switch because closing takes priority over the printer codes
			// handled below.
			if (what == THREAD_MSG_ZAMKNIJ_EXPORT) {
				zamknijDok();
				return;
			}

			switch (what) {
			// Unless nothing was printed, the XSLT has CSS, or the action is none of the four print
			// kinds, confirmation is asked after the configured delay via 10004. Otherwise the
			// code is forwarded and the document is closed at once.
			case 10000: {
				nacisnietoExport = false;
				PHTransformata wydrukXSLT = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
				if (wydrukXSLT != null && wydrukXSLT.CSS != null && wydrukXSLT.CSS.trim().length() > 0) {
					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
					threadHandler.sendEmptyMessage(THREAD_MSG_ZAMKNIJ_EXPORT);
					break;
				}
				if (wydrukXSLT == null || _szczegolyDok.rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode()
						&& _szczegolyDok.rodzajAkcji != RodzajAkcji.SPRZEDAZ.getCode()
						&& _szczegolyDok.rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode()
						&& _szczegolyDok.rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()) {
					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
					threadHandler.sendEmptyMessage(THREAD_MSG_ZAMKNIJ_EXPORT);
					break;
				}
				// The confirmation dialog appears after the configured delay in milliseconds,
				// giving the printer time to finish before the user is asked.
				threadHandler.sendEmptyMessageDelayed(10004,
						Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
				break;
			}
			case 10001:
				nacisnietoExport = false;
				uwagaWydruk(msg.what);
				break;
			// Only forwarded, with the double-press flag left set.
			case 10002:
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			// Forwarded to the looper thread's handler after clearing the flag; the dialogs also
			// send this code before reprinting or closing.
			case 10003:
				nacisnietoExport = false;
				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			case 10004:
				nacisnietoExport = false;
				potwierdzWydruk().show();
				break;
			case 10005:
				nacisnietoExport = false;
				uwagaWydruk(msg.what);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void uwagaWydruk(int kodKomunikatu) {
		String komunikat = "";
		try {
			// A null message from the base class lands in the catch and leaves komunikat as "".
			komunikat = _komunikatyWydruk.trim();
		} catch (Exception ex) {
			// Brak komunikatów wydruku
		}
		// An empty text for code 10001 is replaced by a generic print error; otherwise the base
		// class's message is shown, even if it is empty.
		String tresc = (kodKomunikatu == 10001 && komunikat.trim().equals(""))
				? "Wystąpił błąd drukowania!" : komunikat;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must pick a button; "continue without
		// printout" also queues the close request.
		builder.setMessage(tresc).setCancelable(false)
				.setPositiveButton("Kontynuuj bez wydruku", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						threadHandler.sendEmptyMessage(10003);
						threadHandler.sendEmptyMessage(THREAD_MSG_ZAMKNIJ_EXPORT);
						dialog.cancel();
					}
				});
		// "Try later" is offered only for 10001 while the original is printed; it sends 10003
		// without closing, so export can be pressed again.
		if (kodKomunikatu == 10001 && xml.contains("Oryginał")) {
			builder.setNegativeButton("Spróbuj później", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					threadHandler.sendEmptyMessage(10003);
					dialog.cancel();
				}
			});
		}
		builder.create().show();
	}

	protected AlertDialog potwierdzWydruk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// "Tak" after the original reprints the same text as "Kopia", and "Tak" after the copy
		// closes the document. "Nie" reprints the unchanged text, so either copy can be repeated
		// until it is confirmed.
		builder.setMessage("Czy wydruk jest poprawny?").setCancelable(false)
				.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						threadHandler.sendEmptyMessage(10003);
						
						if (xml.contains("Oryginał")) {
							xml = xml.replace("Oryginał", "Kopia");
							new PrintThread(threadHandler, xml, wydrukuj).Start();

						} else if (xml.contains("Kopia")) {
							threadHandler.sendEmptyMessage(THREAD_MSG_ZAMKNIJ_EXPORT);
						}
						dialog.dismiss();
					}
				}).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						new PrintThread(threadHandler, xml, wydrukuj).Start();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * Announces its own start by broadcasting actionDokExport, so whoever listens for that action
	 * is told when the dialog appears.
	 */
	class ProgressDialogOwn extends ProgressDialog {

		public ProgressDialogOwn(Context context) {
			super(context);
		}

		@Override
		public void onStart() {
			super.onStart();
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ProgressDialogOwn onStart()");
			Intent _intent = new Intent();
			_intent.setAction(actionDokExport);
			sendBroadcast(_intent);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ProgressDialogOwn onStart(sendBroadcast)");
		}

	}

	/**
	 * Sets the text directly, so it must be called on the UI thread.
	 */
	public void refreshTextView(TextView tv, String text) {
		tv.setText(text);
	}

	public void refreshTextView(TextView tv, EditText et, String text) {
		tv.setText(text);
		et.setText(text);
	}

}
