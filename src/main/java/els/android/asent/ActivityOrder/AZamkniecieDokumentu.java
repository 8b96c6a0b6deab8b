/*
 * Takes the user through a chain of dialogs before a document is closed, then returns the answers
 * to the calling activity. onCreate recalculates packaging and runs the database document check
 * and local checks. It sorts their texts into errors, warnings and questions and opens the first
 * dialog. Each dialog reports to dialogMsgHandler with its DialogMessage code in what and the
 * pressed button in arg1. A step that does not apply posts its own code directly, and the chain
 * goes on through KP print, separate packaging print, bottle sorting, transport fee and email.
 * Answers build up in modalDialogZamkniecieDokResult, which zakonczDialog packs into the result
 * intent.
 */
package els.android.asent.ActivityOrder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHDok;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHKontrahent;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutEmail;
import els.android.asent.Helper.Dialog.DialogLayoutEmailOferta;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.WynikOkienka;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.ModalDialogResult;
import els.android.asent.Helper.OplataTransportowa;
import els.android.asent.Helper.PHTypyDokumentowKontrahenta;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;

public class AZamkniecieDokumentu extends AppCompatActivity {
	/**
	 * Blocking text returned by przyjetoOpakowania when received packaging exists on a van sale,
	 * packaging pickup or delivery.
	 */
	public static String PRZYJETO_OPAKOWANIA_BLOKADA = "Nie można wyjść ze sprzedaży gdy przyjęto opakowania do rozliczenia!!!";
	/**
	 * Returned by przyjetoButelki and later found with contains in the sorting step. Both sides
	 * use this field, so editing the text keeps them matched.
	 */
	public static String PRZYJETO_BUTELKI = "Czy oddane opakowania zostały posortowane?";
	/**
	 * ROZLICZENIE_OPAKOWAN and ROZLICZENIE_PALET are joined into the closing question and later
	 * found again by substring. That is how a NO to that question is reported as
	 * BLAD_ROZLICZENIEOPAKOWAN.
	 */
	public static String ROZLICZENIE_OPAKOWAN = "Czy opakowania zostały rozliczone?";
	public static String ROZLICZENIE_PALET = "Czy zostały wprowadzona ilości przyjęte i wydane dla palet?";
	/**
	 * Shared by all handler steps. Each step writes its own field, and wynik holds the overall
	 * outcome, which later steps may overwrite.
	 */
	protected ModalDialogResult modalDialogZamkniecieDokResult = new ModalDialogResult();
	private boolean _powiadomienieEmail = false;
	private int _idDokumentu = 0;
	private Dokument _szczegolyDok;
	private int _cmd = 0;
	protected boolean _blokadaOpakowania;
	/**
	 * Joined error texts, or else joined warning texts, each ending in a newline. While empty,
	 * onCreate shows no error dialog.
	 */
	protected String _komunikat = "";
	/**
	 * Joined question texts. A blank value makes the chain skip the question dialog and go
	 * straight to KP printing.
	 */
	protected String _komunikatPytanie = "";
	/**
	 * Built by the no-argument Handler constructor on the thread that creates the activity. Dialog
	 * callbacks and self-posted messages therefore run one at a time on that looper, and each step
	 * can show the next dialog directly.
	 */
	private Handler dialogMsgHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format(
					"dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1,
					msg.arg2));
			// Any answer to the error dialog ends the chain; NO and Back give an error.
			// NO gives BLAD_ROZLICZENIEOPAKOWAN only when _blokadaOpakowania is set.
			if (msg.what == DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD;
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode() || msg.arg1 == DialogResult.BTN_CANCEL.getCode()) {
						if (_blokadaOpakowania) {
							modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN;
						} else {
							modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD;
						}
					}
				}
				zakonczDialog(modalDialogZamkniecieDokResult);
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_OSTRZEZENIE.getCode()) {
				// Yes on the warning stores the warnings as the outcome text with BLAD_KOMUNIKAT
				// and continues the chain. A later NO to the question replaces that outcome.
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD_KOMUNIKAT;
					modalDialogZamkniecieDokResult.komunikat = _komunikat;
					if (!_komunikatPytanie.trim().equals("")) {
						okienkoPytanie();
					} else {
						okienkoDrukKP();
					}
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode() || msg.arg1 == DialogResult.BTN_CANCEL.getCode()) {
						modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD;
						zakonczDialog(modalDialogZamkniecieDokResult);
					}
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					okienkoDrukKP();					
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode() || msg.arg1 == DialogResult.BTN_CANCEL.getCode()) {
						// Matches by substring on the questions asked. Any other text ends with a
						// plain BLAD.
						if (_komunikatPytanie.contains(AZamkniecieDokumentu.ROZLICZENIE_OPAKOWAN) || _komunikatPytanie.contains(AZamkniecieDokumentu.ROZLICZENIE_PALET)) {
							modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN;
						} else {
							modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD;
						}
						zakonczDialog(modalDialogZamkniecieDokResult);
					}
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_DRUK_KP.getCode()) {
				// Only YES and NO set drukKP; any other arg1 leaves its earlier value. When
				// okienkoDrukKP skips the dialog, sendEmptyMessage posts arg1 as 0.
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					modalDialogZamkniecieDokResult.drukKP = WynikOkienka.OK;
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						modalDialogZamkniecieDokResult.drukKP = WynikOkienka.BLAD;
					}
				}
				
				// A separate packaging printout is offered only when four things hold: printer
				// support, a van sale, packaging still to pay, and a first contractor document
				// type whose Rodzaj is 101. The get(0) call needs at least one type for the
				// document kind.
				if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).obslugaDrukarek() &&
					_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() &&
					_szczegolyDok.doZaplatyOpakowania > 0 &&
						(((PHTypyDokumentowKontrahenta)DataBase.Instance().getTypyDokumentowKontrahenta(_szczegolyDok.rodzajDok).get(0)).Rodzaj == 101)){
					ArrayList<Slownik> slowniki = new ArrayList<Slownik>();
					ArrayList<Pozycja> pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false, ZakresPozycji.OPAKOWANIA_PRZYJETE_WYDANE);
					for (int i = 0; i < pozycje.size(); i++) {
						Pozycja p = pozycje.get(i);
						Slownik s = new Slownik();
						s.Symbol = p.symbol;
						// Quantities are cast to int, which drops fractions: issued 3.0 and
						// received 2.0 give "w: 3 p: 2".
						s.Nazwa = "w: " + (int)p.iloscWydana + " p: " + (int)p.iloscPrzyjeta;
						slowniki.add(s);
					}
					int[] idKolumn =
								{ R.id.dialogdrukopakitem_symbolopak,
									R.id.dialogdrukopakitem_wydano_przyjeto };
					SelectedBaseAdapter<Slownik> adapter =
								new SelectedBaseAdapter<>(
										AZamkniecieDokumentu.this,
										slowniki,
										null,
										idKolumn,
										R.layout.dialog_druk_opakowania_osobno_item);
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutList.newInstance(getResources().getString(R.string.zamkniecieDok_wydrukOpakOddzielnie_tytul), dialogMsgHandler,
							getResources().getString(R.string.zamkniecieDok_wydrukOpakOddzielnie_komunikat),
							adapter, true, true, true, DialogMessage.ZAMKNIECIE_DOK_ODDZIELNY_DRUK_OPAKOWAN)
							.show(fm, DialogMessage.ZAMKNIECIE_DOK_ODDZIELNY_DRUK_OPAKOWAN.toString());
				} else {
					// Skips the list dialog by posting the next step's code with arg1 0, so the
					// chain moves on as if answered.
					dialogMsgHandler.sendEmptyMessage(DialogMessage.ZAMKNIECIE_DOK_ODDZIELNY_DRUK_OPAKOWAN.getCode());
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_ODDZIELNY_DRUK_OPAKOWAN.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					modalDialogZamkniecieDokResult.drukOpakowaniaOsobno = WynikOkienka.OK;
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						modalDialogZamkniecieDokResult.drukOpakowaniaOsobno = WynikOkienka.BLAD;
					} else {
						if (msg.arg1 == DialogResult.BTN_CANCEL.getCode()) {
							modalDialogZamkniecieDokResult.drukOpakowaniaOsobno = WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN;
						}
					}
				}
				// Back on the list dialog ends the chain here. wynik stays as earlier steps left
				// it.
				if (modalDialogZamkniecieDokResult.drukOpakowaniaOsobno == WynikOkienka.BLAD_ROZLICZENIEOPAKOWAN) {
					zakonczDialog(modalDialogZamkniecieDokResult);
				} else {
					// A sorting service number of zero or below turns the sorting prompt off.
					int idUslugiSortowaniaButelek = DL_PHKU.Get_By_Numer(PHKU.ID_USLUGI_SORTOWANIA_BUTELEK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
					// The sorting prompt needs three things: a van sale, packaging pickup or
					// delivery; a sorting service; and received bottles on the positions or on the
					// corrections.
					if (!(_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || _szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || _szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) ||
							idUslugiSortowaniaButelek <= 0 ||
							!przyjetoButelki(_szczegolyDok.rodzajAkcji).contains(PRZYJETO_BUTELKI)) {
						dialogMsgHandler.sendEmptyMessage(DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.getCode());
					} else {
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutEdit.newInstance(
								getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_tytul),
								dialogMsgHandler,
								getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_komunikat),
								"", true, false, false,
								InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
								DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN)
								.show(fm, DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.toString());
					}
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.getCode()) {
				// isOK becomes false only after a bad number. The chain then waits for the
				// reopened dialog instead of moving on.
				boolean isOK = true;
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					Bundle msgbundle = msg.getData();
					String p = msgbundle.getString(DialogResult.INPUT.toString());
					try {
						// The input type allows a sign and a decimal point, but parseInt accepts
						// only whole numbers. "-3" gives -3, while "2.5", an empty string or null
						// throws and reopens the dialog.
						int iloscNieposortowanych = Integer.parseInt(p);
						modalDialogZamkniecieDokResult.przyjetoNieposortowaneButelki = iloscNieposortowanych;
					} catch (Exception e) {
						// Niepoprawna liczba - ponowne wyswietlenie okna
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutEdit.newInstance(
								getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_tytul),
								dialogMsgHandler,
								getResources().getString(R.string.zamkniecieDok_sortowanieOpakowan_komunikat),
								"", true, false, false,
								InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
								DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN)
								.show(fm, DialogMessage.ZAMKNIECIE_DOK_SORTOWANIE_OPAKOWAN.toString());
						isOK = false;
					}
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						modalDialogZamkniecieDokResult.przyjetoNieposortowaneButelki = 0;
					}
				}
				if (isOK) {
					OplataTransportowa oplTransportowa = DataBase.Instance().getOplataTransportowa(_idDokumentu);
					if (oplTransportowa != null) {
						// The transport fee is asked only when the document has a fee record, the
						// customer is not exempt (BezOplatyTransportowej 0) and the action is an
						// order.
						if (Wlasciwosci.Instance().getWybranyKontrahent().BezOplatyTransportowej == 0 &&
								_szczegolyDok.rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
							String komunikat = "Do wartości zamowienia doliczona zostanie opłata transportowa: "
									+ Tools.formatDecimal2(oplTransportowa.Cena)
									+ ". Opłata doliczana do zamówienia o wartości poniżej: "
									+ Tools.formatDecimal2(oplTransportowa.ProgDo) + ".";
							FragmentManager fm = getSupportFragmentManager();
							DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, komunikat,
								true, true, false,
								DialogMessage.ZAMKNIECIE_DOK_USLUGA_TRANSPORTOWA)
								.show(fm, DialogMessage.ZAMKNIECIE_DOK_USLUGA_TRANSPORTOWA.toString());
						} else {
							// Posts a made-up CANCEL through the handler's own queue, so the
							// transport step records POMIN and carries on.
							Message msg2 = Message.obtain();
							msg2.what = DialogMessage.ZAMKNIECIE_DOK_USLUGA_TRANSPORTOWA.getCode();
							msg2.arg1 = DialogResult.BTN_CANCEL.getCode();
							sendMessage(msg2);
						}
					} else {
						Message msg2 = Message.obtain();
						msg2.what = DialogMessage.ZAMKNIECIE_DOK_USLUGA_TRANSPORTOWA.getCode();
						msg2.arg1 = DialogResult.BTN_CANCEL.getCode();
						sendMessage(msg2);
					}
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_USLUGA_TRANSPORTOWA.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					modalDialogZamkniecieDokResult.uslugaTransportowa = WynikOkienka.OK;
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						modalDialogZamkniecieDokResult.uslugaTransportowa = WynikOkienka.BLAD_USLUGATRANSPORTOWA;
					} else {
						if (msg.arg1 == DialogResult.BTN_CANCEL.getCode()) {
							modalDialogZamkniecieDokResult.uslugaTransportowa = WynikOkienka.POMIN;
						}
					}
				}
				// NO on the fee ends the chain with BLAD_USLUGATRANSPORTOWA as the overall
				// outcome. YES and the skipped case go on to email.
				if (modalDialogZamkniecieDokResult.uslugaTransportowa == WynikOkienka.BLAD_USLUGATRANSPORTOWA) {
					modalDialogZamkniecieDokResult.wynik = WynikOkienka.BLAD_USLUGATRANSPORTOWA;
					zakonczDialog(modalDialogZamkniecieDokResult);
				} else {
					// Offers get the dialog with own-copy and product-card options, and other
					// kinds get the plain address dialog. With email notification off, the step
					// posts its code with arg1 0 and goes straight to the price rewrite and
					// return.
					if (_powiadomienieEmail) {
						if (_szczegolyDok.rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
							FragmentManager fm = getSupportFragmentManager();
							DialogLayoutEmailOferta.newInstance(
									getResources().getString(R.string.zamkniecieDok_email),
									dialogMsgHandler, true, true, false,
									DialogMessage.ZAMKNIECIE_DOK_EMAIL, 1, "Dodaj kartę produktu")
									.show(fm, DialogMessage.ZAMKNIECIE_DOK_EMAIL.toString());
						} else {
							FragmentManager fm = getSupportFragmentManager();
							DialogLayoutEmail.newInstance(
									getResources().getString(R.string.zamkniecieDok_email),
									dialogMsgHandler, true, true, false,
									DialogMessage.ZAMKNIECIE_DOK_EMAIL)
									.show(fm, DialogMessage.ZAMKNIECIE_DOK_EMAIL.toString());
						}
					} else {
						dialogMsgHandler.sendEmptyMessage(DialogMessage.ZAMKNIECIE_DOK_EMAIL.getCode());
					}
				}
			} else if (msg.what == DialogMessage.ZAMKNIECIE_DOK_EMAIL.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					Bundle msgbundle = msg.getData();
					String p = msgbundle.getString(DialogResult.INPUT.toString());

					// For offers the code appends two things to the typed address. If the own box
					// is ticked, the salesperson's Email is added between bars, then 1 or 0 for
					// the extra box. Input X with only the own box ticked gives X|<own Email>|0;
					// with neither ticked it gives X||0.
					if(_szczegolyDok.rodzajAkcji == RodzajAkcji.OFERTA.getCode()){
						Boolean wlasny = msgbundle.getBoolean(DialogResult.EMAIL_CHECK_WLASNY.toString());
						Boolean dodatkowy = msgbundle.getBoolean(DialogResult.EMAIL_CHECK_DODATKOWY.toString());
						p += wlasny ? "|" + (Wlasciwosci.Instance().getWybranyHandlowiec(null).Email + "|"): "||";
						p += dodatkowy ? "1" : "0";
					}
					modalDialogZamkniecieDokResult.emailOkno = WynikOkienka.OK;
					modalDialogZamkniecieDokResult.emailAdres = p;
				} else {
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						modalDialogZamkniecieDokResult.emailOkno = WynikOkienka.BLAD;
					}
				}

				// Runs after any email answer, including the skipped case, and before the result
				// is returned. It applies to sales, or to any kind while box mode is on.
				if(_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || Wlasciwosci.Instance().czyBox()) {
					DataBase.Instance().przepiszCenyEfektywne(_szczegolyDok.id);
				}
				zakonczDialog(modalDialogZamkniecieDokResult);
			}
		}
	};
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// powiadomienieEmail turns the email step on, and idDokumentu picks the document,
		// defaulting to 0. cmd is the menu command that started the closing; it is also sent back
		// unchanged.
		Intent intentAZamkniecieDokumentu = getIntent();
		_powiadomienieEmail = intentAZamkniecieDokumentu.getBooleanExtra(
				"powiadomienieEmail", false);
		_idDokumentu = intentAZamkniecieDokumentu.getIntExtra("idDokumentu",
				0);
		// The document is loaded once here, and every later step reads this copy.
		_szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDokumentu, false);
		_cmd = intentAZamkniecieDokumentu.getIntExtra("cmd", 0);

		DataBase.Instance().przeliczOpakowania(_idDokumentu, 0, "");

		// The check returns three lists by index: 0 errors, 1 warnings, 2 questions. The local
		// checks below append to them.
		ArrayList<ArrayList<String>> wynikSprawdzaniaDokumentu = DataBase
				.Instance().sprawdzDokument(_szczegolyDok.rodzajAkcji, _idDokumentu, _cmd);
		ArrayList<String> uwagi = wynikSprawdzaniaDokumentu.get(1);
		ArrayList<String> pozwolenia = wynikSprawdzaniaDokumentu.get(2);
		ArrayList<String> bledy = wynikSprawdzaniaDokumentu.get(0);

		// A non-blank sync text is filed as a question, so the user may still continue.
		String komunikat = pytanieTrwaSynchronizacja();
		if (!komunikat.trim().equals("")) {
			pozwolenia.add(komunikat);
		}

		// The on-hold text asks to continue, so it becomes a question. The blocked text goes to
		// the errors, and the error dialog ends the chain.
		String blad = bladPytanieStanWspolpracy();
		if (!blad.trim().equals("")) {
			if (blad.contains("?")) {
				pozwolenia.add(blad);
			} else {
				bledy.add(blad);
			}
		}

		String ostrzezenie = ostrzezeniePytanieMinimumLogistyczne();
		// The logistic-minimum text counts only when the document has no main document GUID. A
		// text containing "!" becomes a warning, one containing "?" a question, and an empty text
		// is dropped.
		if (_szczegolyDok.guidGlownego == null || _szczegolyDok.guidGlownego.trim().equals("")) {
			if (ostrzezenie.contains("!")) {
				uwagi.add(ostrzezenie);
			} else {
				if (ostrzezenie.contains("?")) {
					pozwolenia.add(ostrzezenie);
				}
			}
		}

		// For a van sale or delivery both settlement questions are always added.
		String pytanie = pytanieSprzedazVANRozliczeniePaletOpak(_szczegolyDok.rodzajAkcji);
		if (!pytanie.trim().equals("")) {
			pozwolenia.add(pytanie);
		}

		_blokadaOpakowania = false;
		if (bledy.size() > 0) {
			_komunikat = "";
			for (String blad2 : bledy) {
				_komunikat += blad2 + "\n";
			}
		}
		// Any error stops the flow at the error dialog, and warnings and questions are never
		// shown.
		if (_komunikat.length() > 0) {
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
					dialogMsgHandler, _komunikat,
					!_blokadaOpakowania, true, false,
					DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD)
					.show(fm, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD.toString());
		} else {
			// Questions are joined even when warnings exist, because YES on the warning dialog
			// opens the question dialog next.
			if (pozwolenia.size() > 0) {
				_komunikatPytanie = "";
				for (String pozwol : pozwolenia) {
					_komunikatPytanie += pozwol + "\n";
				}
			}
			if (uwagi.size() > 0) {
				_komunikat = "";
				for (String uwaga : uwagi) {
					_komunikat += uwaga + "\n";
				}
				if (_komunikat.length() > 0) {
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
							dialogMsgHandler, _komunikat, true, true, false,
							DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_OSTRZEZENIE)
							.show(fm, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_OSTRZEZENIE.toString());
				}
			} else {
				// With no warnings, the flow goes straight to the questions, or to KP printing
				// when there are none.
				if (!_komunikatPytanie.trim().equals("")) {
					okienkoPytanie();
				} else {
					okienkoDrukKP();	
				}
			}
		}
	}

	/**
	 * Shows the joined questions. The answer comes back as ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE, where
	 * NO ends the chain and YES leads to KP printing.
	 */
	private void okienkoPytanie() {
		FragmentManager fm = getSupportFragmentManager();
		DialogLayoutSimple.newInstance(
				getResources().getString(R.string.dialogLayoutUwaga),
				dialogMsgHandler, _komunikatPytanie, true, true, false,
				DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE)
				.show(fm, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE.toString());
	}

	/**
	 * Asks about the KP printout only with printer support, operation kind 40 and a van sale.
	 * Otherwise it posts the step code, so the chain continues without a dialog.
	 */
	private void okienkoDrukKP() {
		if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).obslugaDrukarek() &&
				_szczegolyDok.rodzajOperacji == 40 &&
				_szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutSimple.newInstance(
					getResources().getString(R.string.dialogLayoutWybierz),
					dialogMsgHandler,
					getResources().getString(R.string.zamkniecieDok_wydrukKP),
					true, true, false,
					DialogMessage.ZAMKNIECIE_DOK_DRUK_KP)
					.show(fm, DialogMessage.ZAMKNIECIE_DOK_DRUK_KP.toString());
		} else {
			dialogMsgHandler.sendEmptyMessage(DialogMessage.ZAMKNIECIE_DOK_DRUK_KP.getCode());
		}
	}

	/**
	 * For a van sale or delivery, returns both settlement questions, each followed by a space; for
	 * any other action, returns an empty string.
	 */
	private String pytanieSprzedazVANRozliczeniePaletOpak(int rodzajAkcji) {
		String komunikat = "";
		if (rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			komunikat += ROZLICZENIE_OPAKOWAN + " ";
			komunikat += ROZLICZENIE_PALET + " ";
		}
		return komunikat;
	}

	/**
	 * Returns the blocking text when a van sale, pickup or delivery has received packaging
	 * positions, unless the command is one of the two export commands. Otherwise it returns an
	 * empty string.
	 */
	private String przyjetoOpakowania(int rodzajAkcji, int idAction) {
		String komunikat = "";
		if (rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			if (idAction != R.id.azamowieniedokument_miEksport
					&& idAction != R.id.azamowieniedokument_miEksportEmail) {
				if (DataBase
						.Instance()
						.szczegolyPozycji_IDDokumentu(_idDokumentu, 0, true,
								ZakresPozycji.OPAKOWANIA_PRZYJETE).size() > 0) {
					komunikat = PRZYJETO_OPAKOWANIA_BLOKADA;
				}
			}
		}
		return komunikat;
	}

	/**
	 * Returns PRZYJETO_BUTELKI when received-bottle rows exist on the document's positions or on
	 * its correction positions; either one is enough. Other action kinds always get an empty
	 * string.
	 */
	private String przyjetoButelki(int rodzajAkcji) {
		String komunikat = "";
		if (rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			if (DataBase
					.Instance()
					.szczegolyPozycji_IDDokumentu(_idDokumentu, 0, true,
							ZakresPozycji.BUTELKI_PRZYJETE).size() > 0) {
				komunikat = PRZYJETO_BUTELKI;
			}
			if (DataBase
					.Instance()
					.szczegolyPozKorekta_IDDokumentu(_idDokumentu, false,
							ZakresPozycji.BUTELKI_PRZYJETE).size() > 0) {
				komunikat = PRZYJETO_BUTELKI;
			}
		}
		return komunikat;
	}

	/**
	 * Turns the database answer into a message. Exactly "false" after trimming gives a shortfall
	 * warning ending in "!". Any other answer containing "?" is passed on as a question, and
	 * anything else gives an empty string.
	 */
	private String ostrzezeniePytanieMinimumLogistyczne() {
		String komunikat = "";
		String czy = DL_PHDok.Instance().czySpelnioneMinimumLogistyczne(
				_idDokumentu);
		if (czy.trim().equals("false")) {
			int idOdbiorcy = _szczegolyDok.idOdbiorcy;
			double wartosc = _szczegolyDok.brutto;
			double minlogistyczne = DL_PHKontrahent
					.minimumLogistyczne(idOdbiorcy);
			// The shortfall is the minimum minus the gross value: a minimum of 500 and a gross of
			// 420.50 give 79.50. The trailing "!" is what onCreate uses to file this text as a
			// warning.
			komunikat = String
					.format("Wartość brutto dokumentu poniżej minimum logistycznego %.2fzł. Do spełnienia warunku brakuje %.2fzł",
							minlogistyczne, minlogistyczne - wartosc)
					+ "!";
		} else {
			if (czy.contains("?")) {
				komunikat = czy;
			}
		}
		return komunikat;
	}

	/**
	 * Applies only to the two export commands. When the closing-method setting is 2 and background
	 * syncs are running (licznikSynchronizacji above 0), it returns a question so the user may
	 * continue anyway.
	 */
	private String pytanieTrwaSynchronizacja() {
		String komunikat = "";
		if (_cmd == R.id.azamowieniedokument_miEksport || _cmd == R.id.azamowieniedokument_miEksportEmail) {
			int sposob = (int) DL_PHKU.Get_By_Numer(
					PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(), Wlasciwosci.Instance()
							.getWybranyHandlowiecID(), Integer.class);
			if (sposob == 2 && Wlasciwosci.licznikSynchronizacji > 0) {
				komunikat = "Trwa synchronizacja w tle. Powtórz operację po zakończeniu. Czy kontynuować?";
			}
		}
		return komunikat;
	}

	/**
	 * Returns a question ending in "?" for a customer on hold and a statement without "?" for a
	 * blocked one. If the setting lookup throws, the feature counts as off and an empty string is
	 * returned.
	 */
	private String bladPytanieStanWspolpracy() {
		String komunikat = "";
		boolean uzywaj = false;
		try {
			uzywaj = DL_PHKU.Get_By_Numer(
					PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance()
							.getWybranyHandlowiecID(), Integer.class) > 0;
		} catch (Exception e) {

		}
		if(uzywaj) {
			if (Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == StanWspolpracy.WSTRZYMANA
					.getCode()) {
				komunikat = "Współpraca z tym klientem jest wstrzymana. Czy chcesz kontynuować?";
			} else if (Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == StanWspolpracy.ZABLOKOWANA
					.getCode()) {
				komunikat = "Współpraca z tym klientem jest ZABLOKOWANA!!!";
			}
		}
		return komunikat;
	}

	/**
	 * Ends the activity with RESULT_OK whatever the outcome. The caller reads wynik from
	 * modalResult and the other answers from the extras named below.
	 */
	protected void zakonczDialog(ModalDialogResult modalDialogZamkniecieDokResult2) {
		boolean rozliczenie = false;
		// rozliczenie marks packaging settlement for a pickup or delivery that has any received or
		// issued packaging positions. Other action kinds always send 0.
		if (_szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || _szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			if (DataBase
					.Instance()
					.szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false,
							ZakresPozycji.OPAKOWANIA_PRZYJETE_WYDANE).size() > 0) {
				rozliczenie = true;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("cmd", _cmd);
		intent.putExtra("modalResult", modalDialogZamkniecieDokResult2.wynik.getCode());
		intent.putExtra("modalMsg", modalDialogZamkniecieDokResult2.komunikat);
		intent.putExtra("modalEmailAdres", modalDialogZamkniecieDokResult2.emailAdres);
		intent.putExtra("modalEmailOkno", modalDialogZamkniecieDokResult2.emailOkno.getCode());
		intent.putExtra("modalDrukKP",modalDialogZamkniecieDokResult2.drukKP.getCode());
		intent.putExtra("modalDrukOpakowaniaOsobno",modalDialogZamkniecieDokResult2.drukOpakowaniaOsobno.getCode());
		intent.putExtra("modalPrzyjetoNieposortowaneButelki", modalDialogZamkniecieDokResult2.przyjetoNieposortowaneButelki);
		intent.putExtra("modalUslugaTransportowa", modalDialogZamkniecieDokResult2.uslugaTransportowa.getCode());
		intent.putExtra("modalRozliczenieOpakowan", rozliczenie ? 1 : 0);
		setResult(RESULT_OK, intent);
		finish();
	}

}
