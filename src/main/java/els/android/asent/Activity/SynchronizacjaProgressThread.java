/*
 * Runs one data exchange between the terminal's local database and the remote service on its own
 * thread, with the steps chosen by the synchronization kind given to the constructor. run drives
 * synchronizacja, which picks export, import or report steps. Every request goes through wywolaj,
 * which turns connection, access and reset failures into a BladSynchronizacji that unwinds the
 * whole run, while other service errors only pass through blad and let the run continue. The
 * shared fields _adres and _token are set once at the start and reused by every request, and
 * _wszystkiePolecenia records whether any step failed, so the final token acknowledgement is
 * skipped after any error.
 */
package els.android.asent.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Ankieta;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.DzienPlan;
import els.android.asent.Helper.DzienPlanKontrahent;
import els.android.asent.Helper.Email;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajEksportuDanych;
import els.android.asent.Helper.Enum.RodzajKrokuAkcji;
import els.android.asent.Helper.Enum.RodzajPliku;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Import.AkcjaImport;
import els.android.asent.Helper.Import.AnkietaImport;
import els.android.asent.Helper.Import.DokKPImport;
import els.android.asent.Helper.Import.DokumentImport;
import els.android.asent.Helper.Import.ListPrzewozowyImport;
import els.android.asent.Helper.Import.MaterialPromocyjnyImport;
import els.android.asent.Helper.Import.NotatkaImport;
import els.android.asent.Helper.Import.PlatnoscKierowcyImport;
import els.android.asent.Helper.Import.PozKPImport;
import els.android.asent.Helper.Import.PozycjaAnkietaImport;
import els.android.asent.Helper.Import.PozycjaBonusImport;
import els.android.asent.Helper.Import.PozycjaImport;
import els.android.asent.Helper.Import.RPDzienImport;
import els.android.asent.Helper.Import.RPDzienKontrahentImport;
import els.android.asent.Helper.Import.StanDokImport;
import els.android.asent.Helper.Import.ZadanieImport;
import els.android.asent.Helper.Koncesja;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.Lokalizacja;
import els.android.asent.Helper.MaterialPromocyjnyRozliczenie;
import els.android.asent.Helper.Notatka;
import els.android.asent.Helper.PHKontrahentDniZadan;
import els.android.asent.Helper.PHKrokAkcji;
import els.android.asent.Helper.PHLokalizacja;
import els.android.asent.Helper.PHPlatnoscKierowcy;
import els.android.asent.Helper.PHPodLicznik;
import els.android.asent.Helper.PHWizytaRaport;
import els.android.asent.Helper.PozKP;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.PozycjaAnkiety;
import els.android.asent.Helper.RaportStanow;
import els.android.asent.Helper.StanTerminalaDoOT;
import els.android.asent.Helper.Van;
import els.android.asent.Helper.Wiadomosc;
import els.android.asent.Helper.Zadanie;
import els.android.asent.Helper.ZdarzenieFlota;
import els.android.asent.Helper.Zdjecie;
import els.android.asent.WCF.RestClient;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Wymiana danych z serwisem firmy (WCF.RestClient, adres z konfiguracji) dla rodzaju synchronizacji
 * (RodzajSynchronizacji) wołającego; postęp i wynik idą do handlera komunikatami MessageParam (arg1,
 * tekst w "komunikat"): START na początku, END na końcu każdej ścieżki.
 *
 * Schemat (metody w katalogu głównym usługi):
 * - getDBTime: czas bazy; brak połączenia = NET_TRY, błąd "AUTHException..." = AUTH,
 *   "RESETException..." = ERROR_FORCE_RESET (każdy z nich przerywa synchronizację, wcześniej ERROR).
 * - Eksport: wiersze czekające na wysłanie, każdy obiekt swoim ToString() (Helper), w
 *   {@code <Elements>...</Elements>}, przez RestClient (eksportDanychBin, POST gzip+hex); po przyjęciu
 *   wiersz jest oznaczony jako wysłany. Zadania i akcje zmienione na terminalu (StanSynchronizacji 100,
 *   akcje zagnieżdżone w zadaniu) -> 200; dokumenty i KP zamkniętych akcji (Zamknieta = 1, Wyslana = 0)
 *   -> PHAkcja.Wyslana = 1; ankiety zatwierdzone, notatki, e-maile (100) -> 200. Kroki akcji (PHKrokAkcji,
 *   setKrokAkcji oznacza akcję) idą w żądaniu zadania, pliki kroków i zdjęcia ankiet (AnkietaPlik) po nim.
 *   Wiersze tabel TABELE_EKSPORTU (najpierw, przed zadaniami), każdy obiektem Helper zbudowanym z wiersza lub
 *   getterem DataBase, z plikiem po nim: kontrahenci i kontakty (Modyfikacja 1 -> 0); dni zadań kontrahentów,
 *   koncesje z plikami, zdjęcia, dni planu trasy (zatwierdzone), raporty stanów, podliczniki, wymiany oleju i
 *   rozrządu, rozliczenia materiałów promocyjnych (StanSynchronizacji 100 -> 200); raporty wizyt i upoważnienia
 *   kierowców (Stan 100 -> 200); wiadomości przeczytane na terminalu (Przeczytana 100 -> 1). Na końcu
 *   lokalizacje urządzenia (PHLokalizacja, Potwierdzony 0 -> 1, jednym elementem) i stan terminala (przy
 *   każdej pełnej synchronizacji).
 * - getVERSION?idPH: wersja aplikacji serwisu (PHStanTerminala.WersjaSerwisu); inna niż checkVersion
 *   = NEW_VERSION i koniec.
 * - Import: AsyncDataState?Token&idPH&Rodzaj zwraca polecenia (tabele) tego rodzaju rozdzielone "|", w
 *   kolejności importu; każde pobiera AsyncDataGet?Token&idPH&Polecenie&LastToken&IndexRequest=0
 *   (paczki PartCount/IndexRequest, wynik string, wiersze rozdzielone "\n") z tokenem, z którym to
 *   polecenie było ostatnio pobrane (PHSynchronizacjaTabeli). Wiersze mają format pliku resetu
 *   (AZadania.wczytajHistorie): phzadanie|, phakcja|, PHDok|, PHPoz|, ... do parserów Helper/Import i
 *   DataBase.precompiled*Import; "inne||Tabela|wartości kolumn" do DataBase.inneImport, przy czym tabela
 *   z wierszami "inne" jest wysyłana cała i najpierw czyszczona. Po zapisie polecenie dostaje bieżący
 *   token; po pełnej synchronizacji bez błędów PHStanTerminala.LastToken = token i
 *   KomunikatSynchronizacja = "ok". RESET zaczyna od synchroSetInit (bez tokenów = wszystko od nowa).
 * - Raport (POBRANIERAPORTU): AsyncDataGetRaport?Token&idPH&Procedura&DataOd&DataDo&Parametr&IndexRequest=0,
 *   pierwszy wiersz to nazwy kolumn, dalej wartości; zapis DataBase.zapiszDaneRaportu (getDaneRaportu).
 * Rodzaje: ZWYKLA/RESET eksport wszystkiego, wersja, import; ZAMOWIENIE/ZAMOWIENIA dokument idDok (0 =
 * wszystkie); KP dokumenty KP (z e-mailem); STORNO_KP KP idDok jako storno (prośba o hasło); LOKALIZACJA
 * (SGPSSync) lokalizacje;
 * ZAMOWIENIA_KP_ANKIETY dokumenty, KP i ankiety; CENY/STANY/TOWARY import poleceń tego rodzaju.
 */
public class SynchronizacjaProgressThread extends Thread {

	/**
	 * Receives every progress, error and end message built by wyslijKomunikat, and is also handed
	 * to RestClient.connect for each request.
	 */
	Handler _handler;
	DataBase _db;
	Context _context;
	int _idPH;
	/**
	 * Compared against RodzajSynchronizacji codes in synchronizacja, and also sent as the Rodzaj
	 * parameter of AsyncDataState, so the service returns only the commands of this kind.
	 */
	int _rodzajSynchronizacji;
	String _checkVersion;
	String _email;
	int _idDok;

	/**
	 * The report parameters are read only by pobierzRaport. setParams must be called before start
	 * for a POBRANIERAPORTU run; otherwise the procedure and parameter go out empty and both dates
	 * as 0.
	 */
	String _proceduraSQL = "";
	long _dataOd = 0;
	long _dataDo = 0;
	String _parametr = "";

	/**
	 * String forms of the state codes, because getWiersze and setWyslane take column values as
	 * text.
	 */
	private static final String ZMODYFIKOWANE = "" + StanSynchronizacji.ZMODYFIKOWANE.getCode();
	private static final String ZSYNCHRONIZOWANE = "" + StanSynchronizacji.ZSYNCHRONIZOWANE.getCode();

	/**
	 * Tabele, których wiersze idą obiektami Helper (zadaniaWiersza), w tej kolejności: tabela, kolumna stanu,
	 * stan wiersza czekającego na wysłanie, stan po przyjęciu przez serwis.
	 */
	private static final String[][] TABELE_EKSPORTU = {
		{ "PHKontrahent", "Modyfikacja", "1", "0" },
		{ "PHKontakt", "Modyfikacja", "1", "0" },
		{ "PHKontrahentDniZadan", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHKoncesja", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHZdjecie", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHRPDzien", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHWizytaRaport", "Stan", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHStanRaportDok", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHPodLicznik", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHWymianaOleju", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHWymianaRozrzadu", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHMaterialPromocyjny", "StanSynchronizacji", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHPlatnoscKierowcy", "Stan", ZMODYFIKOWANE, ZSYNCHRONIZOWANE },
		{ "PHWiadomosc", "Przeczytana", ZMODYFIKOWANE, "1" },
	};

	/**
	 * _adres and _token are filled at the start of synchronizacja and used in every later URL. The
	 * same token is stored as each command's last token and, after a run with no errors, as the
	 * terminal's LastToken.
	 */
	private String _adres = "";
	private String _token = "";
	/**
	 * Starts true, and only blad sets it false, never back. Any export, version, import or report
	 * error in this run therefore keeps synchronizacja from acknowledging the token; a Thread runs
	 * once, so the flag covers exactly one run.
	 */
	private boolean _wszystkiePolecenia = true;

	/**
	 * @param checkVersion wersja aplikacji do sprawdzenia przy pełnej synchronizacji ("" = bez sprawdzania)
	 * @param email adres, na który serwis wyśle KP (rodzaj KP)
	 * @param idDok dokument (ZAMOWIENIE, ZAMOWIENIA; 0 = wszystkie) lub KP (STORNO_KP)
	 */
	public SynchronizacjaProgressThread(Context context, Handler handler, DataBase baza, int idPH,
			int rodzajSynchronizacji, String checkVersion, String email, int idDok) {
		// Only stores the arguments; nothing is read from the configuration or the network until
		// run.
		_context = context;
		_handler = handler;
		_db = baza;
		_idPH = idPH;
		_rodzajSynchronizacji = rodzajSynchronizacji;
		_checkVersion = checkVersion;
		_email = email;
		_idDok = idDok;
	}

	/** Parametry raportu (POBRANIERAPORTU): procedura serwisu, zakres dat (ms, 0 = bez), parametr. */
	public void setParams(String proceduraSQL, long dataOd, long dataDo, String parametr) {
		_proceduraSQL = proceduraSQL;
		_dataOd = dataOd;
		_dataDo = dataDo;
		_parametr = parametr;
	}

	@Override
	public void run() {
		// START is sent before any work and END after every outcome, so the handler always gets
		// the START/END pair, even when synchronizacja throws.
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "SynchronizacjaProgressThread run rodzaj: " + _rodzajSynchronizacji);
		wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());
		try {
			synchronizacja();
		} catch (BladSynchronizacji b) {
			// A BladSynchronizacji is logged and its text goes out as ERROR. Its own kod (NET_TRY,
			// AUTH or ERROR_FORCE_RESET) then follows as a separate message with no text, so the
			// handler can react to the reason.
			new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, new String[] { "SynchronizacjaProgressThread", b.getMessage() });
			wyslijKomunikat(b.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
			wyslijKomunikat(null, b.kod);
		} catch (Exception e) {
			// Any other exception ends the run with a generic ERROR text carrying the exception
			// message; no second code follows it.
			new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
			wyslijKomunikat("UWAGA! Wystąpił błąd synchronizacji danych: " + e.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
		}
		wyslijKomunikat(null, MessageParam.ARG1_SYNC_END.getCode());
	}

	private void synchronizacja() throws Exception {
		// Read once per run; every URL below is built by appending a method name and query to this
		// base.
		_adres = Konfiguracja.Instance().getKonfiguracjaUsluga();
		// One token per run: all requests and acknowledgements in this run share it.
		_token = Wlasciwosci.Instance().generateCurrentToken();
		int rodzaj = _rodzajSynchronizacji;
		// Only ZWYKLA and RESET take the full path of export, version check and import; every
		// other kind runs exactly one branch below.
		boolean pelna = rodzaj == RodzajSynchronizacji.ZWYKLA.getCode() || rodzaj == RodzajSynchronizacji.RESET.getCode();

		if (rodzaj == RodzajSynchronizacji.RESET.getCode()) {
			// The handler hears about the reset before the local state is reset, and both happen
			// before any request is made.
			wyslijKomunikat(null, MessageParam.ARG1_SYNC_RESET.getCode());
			_db.synchroSetInit();
		}

		postep("Połączenie z serwisem", 0);
		// The result is ignored; the call matters only because wywolaj throws on a missing
		// connection, refused access or a reset demand, which stops the run before any export. Any
		// other error answer here is neither reported nor flagged.
		wywolaj(_adres + "getDBTime", "");

		if (pelna) {
			postep(">> EKSPORT:", 5);
			// Table rows go first, then tasks with their actions, then documents and KP of closed
			// actions. A failed item only reports an error, and the loop moves on, leaving that
			// row pending for the next run.
			eksportTabel();
			eksportZadan();
			eksportDokumentow(0);
			eksportKP(_email);
			eksportAnkiet();
			eksportNotatek();
			eksportEmaili();
			eksportLokalizacji();
			eksportStanuTerminala();
			// A version mismatch stops here, before import; synchronizacja returns without
			// PROGRESS_END, and run still sends END.
			if (!sprawdzWersje())
				return;
			postep("<< IMPORT:", 30);
			// Import progress starts at 30 percent, after the export steps used 0 and 5.
			importDanych(30);
			// Only a full run with no error at all acknowledges the token and writes ok; otherwise
			// each command keeps only the token acknowledged for it in importDanych.
			if (_wszystkiePolecenia) {
				_db.synchroPartedACK(_token);
				_db.setKomunikatSynchronizacja("ok");
			}
		} else if (rodzaj == RodzajSynchronizacji.ZAMOWIENIE.getCode() || rodzaj == RodzajSynchronizacji.ZAMOWIENIA.getCode()) {
			eksportDokumentow(_idDok);
		} else if (rodzaj == RodzajSynchronizacji.KP.getCode()) {
			eksportKP(_email);
		} else if (rodzaj == RodzajSynchronizacji.STORNO_KP.getCode()) {
			// The KP is built with true as the second argument, where eksportKP passes false. The
			// wyslij result is not used to mark anything as sent.
			ArrayList<String> kp = _db.getKP(_idDok).ToString("", true);
			wyslij(kp.get(0) + kp.get(1), "storno KP " + _idDok);
		} else if (rodzaj == RodzajSynchronizacji.ZAMOWIENIA_KP_ANKIETY.getCode()) {
			eksportDokumentow(0);
			// This branch sends KP with an empty e-mail address, unlike the KP kind, which passes
			// _email.
			eksportKP("");
			eksportAnkiet();
		} else if (rodzaj == RodzajSynchronizacji.CENY.getCode() || rodzaj == RodzajSynchronizacji.STANY.getCode()
				|| rodzaj == RodzajSynchronizacji.TOWARY.getCode()) {
			// Import alone starts its progress at 10 percent. No export or version check happens,
			// and no run-wide token acknowledgement follows.
			importDanych(10);
		} else if (rodzaj == RodzajSynchronizacji.POBRANIERAPORTU.getCode()) {
			pobierzRaport();
		} else if (rodzaj == RodzajSynchronizacji.LOKALIZACJA.getCode()) {
			eksportLokalizacji();
		}

		// Reached on every branch that neither throws nor returns early; the only early return is
		// the version mismatch above.
		wyslijKomunikat("Zakończenie synchronizacji", MessageParam.ARG1_SYNC_PROGRESS_END.getCode());
	}

	// ---------------------------------------------------------------------------------------
	// Eksport
	// ---------------------------------------------------------------------------------------

	/** Zadania zmienione na terminalu, z ich zmienionymi akcjami i krokami tych akcji (pliki kroków po zadaniu). */
	private void eksportZadan() throws BladSynchronizacji {
		// Tasks changed themselves come first, in the order the database returns them.
		ArrayList<String> guidyZadan = _db.getDoWyslania("PHZadanie", "GUID");
		// Groups the pending actions by their task GUID; LinkedHashMap keeps tasks in the order
		// they were first seen.
		LinkedHashMap<String, ArrayList<Akcja>> akcjeZadan = new LinkedHashMap<String, ArrayList<Akcja>>();
		for (String guidAkcji : _db.getDoWyslania("PHAkcja", "GUID")) {
			Akcja a = _db.getAkcja(guidAkcji);
			if (!akcjeZadan.containsKey(a.guidZadania))
				akcjeZadan.put(a.guidZadania, new ArrayList<Akcja>());
			akcjeZadan.get(a.guidZadania).add(a);
			// A task whose only change is in one of its actions is appended, so the action still
			// travels inside its task. Example: task A pending, plus actions of tasks A and B,
			// gives the task list A, B.
			if (!guidyZadan.contains(a.guidZadania))
				guidyZadan.add(a.guidZadania);
		}
		for (String guid : guidyZadan) {
			Zadanie z = _db.getZadanie(guid);
			// A GUID with no task row is skipped, and its actions stay pending.
			if (z == null)
				continue;
			z.akcje = akcjeZadan.get(guid);
			String kroki = "";
			ArrayList<String> pliki = new ArrayList<String>();
			// The steps of every attached action are appended after the task text in the same
			// request; a step with a photo path also queues its file as a separate request.
			if (z.akcje != null)
				for (Akcja a : z.akcje)
					for (ContentValues w : _db.getWiersze("PHKrokAkcji", "GUIDAkcji", a.guid)) {
						PHKrokAkcji k = krokAkcji(w);
						kroki += k.ToString();
						if (!k.ZdjeciePath.equals(""))
							pliki.add(k.getFileSP() + k.getFile() + k.getFileSS());
					}
			boolean wyslane = wyslij(z.ToString() + kroki, "zadanie " + guid);
			// Files go only while everything before them succeeded, because && short-circuits:
			// after the first failure the remaining files are not sent at all.
			for (String plik : pliki)
				wyslane = wyslane && wyslijXML(plik, "zadanie " + guid);
			// The task and its actions are marked sent together, and only when the task request
			// and every file were accepted. On any failure all stay pending and go again, steps
			// and files included, next time.
			if (wyslane) {
				_db.setWyslane("PHZadanie", "GUID", guid);
				if (z.akcje != null)
					for (Akcja a : z.akcje)
						_db.setWyslane("PHAkcja", "GUID", a.guid);
			}
		}
	}

	/** Dokumenty zamkniętych akcji, jeszcze niewysłane (idDok > 0: tylko ten dokument). */
	private void eksportDokumentow(int idDok) throws BladSynchronizacji {
		// Walks every action returned as waiting; WINDYKACJA is handled by eksportKP, and ANKIETA
		// and STANLICZNIKA actions are skipped here.
		for (Akcja a : _db.getAkcjeDoWyslania()) {
			// With idDok > 0, only the action whose object is that document passes; 0 lets every
			// document through.
			if (a.rodzaj == RodzajAkcji.WINDYKACJA.getCode() || a.rodzaj == RodzajAkcji.ANKIETA.getCode()
					|| a.rodzaj == RodzajAkcji.STANLICZNIKA.getCode() || (idDok > 0 && a.idObiektu != idDok))
				continue;
			Dokument d = _db.szczegolyDokumentu(a.idObiektu, false);
			// An action whose document cannot be read is skipped and stays unsent.
			if (d == null)
				continue;
			ArrayList<String> elementy;
			try {
				// Everything the request carries is attached to the document before ToString:
				// positions, correction positions, the two bonus lists and an optional KP
				// position.
				d.pozycje = _db.szczegolyPozycji_IDDokumentu(a.idObiektu, 0, false, ZakresPozycji.WSZYSTKIE);
				d.pozycjeKorekta = _db.szczegolyPozKorekta_IDDokumentu((int) a.idObiektu, true, ZakresPozycji.WSZYSTKIE);
				d.bonusOgraniczenia = bonusy(_db.getWiersze("PHDokPBIlosc", "IDDokumentu", "" + a.idObiektu), d);
				d.bonusZReki = bonusy(_db.getWiersze("PHPozBonus", "IDDokumentu", "" + a.idObiektu), d);
				d.pozycjeKP = new ArrayList<PozKP>();
				// A document with a KP number gets one KP position worth its gross total, with the
				// document number as the payment description; a null or blank number leaves the KP
				// list empty.
				if (d.numerKP != null && !d.numerKP.trim().equals("")) {
					PozKP kp = new PozKP();
					kp.idDokumentu = (int) d.id;
					kp.wartosc = d.brutto;
					kp.opisPlatnosci = d.numer;
					kp.numer = d.numerKP;
					d.pozycjeKP.add(kp);
				}
				elementy = d.ToString(a.opis);
			} catch (Exception e) {
				// A document that fails to build is logged and reported through blad, which also
				// blocks the final token acknowledgement, and the loop goes on with the next
				// action.
				new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
				blad(">> dokument " + a.idObiektu + ": " + e);
				continue;
			}
			// The first two parts of ToString go in one request; on acceptance the action is
			// marked sent, so later runs no longer pick it up.
			if (wyslij(elementy.get(0) + elementy.get(1), "dokument " + a.idObiektu + " " + d.numer))
				_db.setAkcjaWyslana(a.guid);
		}
	}

	/** KP zamkniętych akcji windykacji, jeszcze niewysłane; email = adres, na który serwis wyśle KP. */
	private void eksportKP(String email) throws BladSynchronizacji {
		// Walks the same action list as eksportDokumentow but keeps only collection actions, each
		// standing for one KP.
		for (Akcja a : _db.getAkcjeDoWyslania()) {
			if (a.rodzaj != RodzajAkcji.WINDYKACJA.getCode())
				continue;
			DokKP kp = _db.getKP(a.idObiektu);
			ArrayList<String> elementy;
			try {
				// A null address is sent as empty text.
				elementy = kp.ToString(email == null ? "" : email, false);
			} catch (Exception e) {
				new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
				blad(">> KP " + a.idObiektu + ": " + e);
				continue;
			}
			// An accepted KP marks its action sent; a refused one stays pending for the next run.
			if (wyslij(elementy.get(0) + elementy.get(1), "KP " + kp.numer))
				_db.setAkcjaWyslana(a.guid);
		}
	}

	/** Ankiety zatwierdzone, po każdej zdjęcia jej odpowiedzi (pozycje rodzaju IMAGE, plik w wartości). */
	private void eksportAnkiet() throws BladSynchronizacji {
		for (Ankieta a : _db.getAnkietyDoWyslania()) {
			// The survey itself goes first. Each IMAGE answer with a non-empty value then follows
			// as its own file request, and the chain stops at the first failure.
			boolean wyslane = wyslij(a.ToString(), "ankieta " + a.id);
			for (PozycjaAnkiety p : a.pozycje)
				if (p.rodzajDanych == RodzajKrokuAkcji.IMAGE.getCode() && !p.wartosc.equals(""))
					wyslane = wyslane && wyslijXML(p.getFileSP() + p.getFile() + p.getFileSS(), "ankieta " + a.id);
			// The survey is marked sent by ID only when it and all its images were accepted.
			if (wyslane)
				_db.setWyslane("PHANAnkieta", "ID", "" + a.id);
		}
	}

	private void eksportNotatek() throws BladSynchronizacji {
		// IDs come back as text and are parsed to read the note. Each note is sent and marked on
		// its own, so one failure does not hold back the others.
		for (String id : _db.getDoWyslania("PHNotatka", "ID")) {
			Notatka n = _db.pobierzNotatkeWlasna(Integer.parseInt(id));
			if (wyslij(n.ToString(), "notatka " + id))
				_db.setWyslane("PHNotatka", "ID", id);
		}
	}

	private void eksportEmaili() throws BladSynchronizacji {
		// Each e-mail is sent and marked on its own; the address only labels the progress or error
		// text.
		for (Email e : _db.getEmaileDoWyslania())
			if (wyslij(e.ToString(), "e-mail " + e.Adres))
				_db.setWyslane("PHEmail", "ID", "" + e.ID);
	}

	/** Wiersze tabel TABELE_EKSPORTU czekające na wysłanie; wiersz przyjęty razem z plikiem dostaje stan "wysłany". */
	private void eksportTabel() throws BladSynchronizacji {
		// Tables go strictly in TABELE_EKSPORTU order, and for each one only the rows whose state
		// column holds the waiting value are read.
		for (String[] t : TABELE_EKSPORTU) {
			for (ContentValues w : _db.getWiersze(t[0], t[1], t[2])) {
				ArrayList<String> zadania;
				try {
					// A row that cannot be turned into requests is logged, reported and left
					// waiting.
					zadania = zadaniaWiersza(t[0], w);
				} catch (Exception e) {
					new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
					blad(">> " + t[0] + " " + tekst(w, "_rowid") + ": " + e);
					continue;
				}
				// An empty request list counts as not sent, so such a row keeps its waiting state;
				// this is how a plan day waits for approval.
				boolean wyslane = zadania.size() > 0;
				// Same chain as for tasks: the first refused request ends the sending for this
				// row.
				for (String xml : zadania)
					wyslane = wyslane && wyslijXML(xml, t[0] + " " + tekst(w, "_rowid"));
				// The row is found again by its rowid, and its state column is set to the table's
				// sent value. Example: PHWiadomosc goes to 1 rather than to the synchronized code.
				if (wyslane)
					_db.setWyslane(t[0], "rowid", tekst(w, "_rowid"), t[1], t[3]);
			}
		}
	}

	/**
	 * Żądania jednego wiersza tabeli: ToString() obiektu Helper (w Elements), po nim plik obiektu (getFileSP +
	 * getFile + getFileSS). Pusta lista: wiersz jeszcze nie do wysłania (dzień planu przed zatwierdzeniem).
	 */
	private ArrayList<String> zadaniaWiersza(String tabela, ContentValues w) {
		ArrayList<String> xml = new ArrayList<String>();
		// ID is read for every table; tables that need other keys read their own columns below.
		int id = (int) liczba(w, "ID");
		if (tabela.equals("PHKontrahent")) {
			// Customers, contacts and concessions are rebuilt from the database by ID rather than
			// from the row's columns.
			xml.add(elementy(_db.getKontrahent(id).ToString()));
		} else if (tabela.equals("PHKontakt")) {
			xml.add(elementy(_db.pobierzKontakt((int) liczba(w, "IDKontrahenta"), id).ToString()));
		} else if (tabela.equals("PHKontrahentDniZadan")) {
			PHKontrahentDniZadan d = new PHKontrahentDniZadan();
			d.IDKontrahenta = (int) liczba(w, "IDKontrahenta");
			d.DniZadan = (int) liczba(w, "DniZadan");
			d.Waga = (int) liczba(w, "Waga");
			d.GUID = tekst(w, "GUID");
			d.IDVana = (int) liczba(w, "IDVana");
			xml.add(elementy(d.ToString()));
		} else if (tabela.equals("PHKoncesja")) {
			xml.add(elementy(_db.pobierzKoncesje((int) liczba(w, "IDKontrahenta"), id).ToString()));
		} else if (tabela.equals("PHZdjecie") && liczba(w, "Rodzaj") == RodzajPliku.KONCESJA.getCode()) {
			Koncesja k = _db.pobierzKoncesje((int) liczba(w, "IDKontrahenta"), (int) liczba(w, "IDObiektu"));
			xml.add(k.getFileSP(tekst(w, "Plik")) + k.getFile(tekst(w, "Plik")) + k.getFileSS());
		} else if (tabela.equals("PHZdjecie")) {
			Zdjecie z = new Zdjecie();
			z.ID = id;
			z.IDKontrahenta = (int) liczba(w, "IDKontrahenta");
			z.Nazwa = tekst(w, "Nazwa");
			z.Dane = tekst(w, "Dane");
			z.Plik = tekst(w, "Plik");
			z.GUID = tekst(w, "GUID");
			xml.add(elementy(z.ToString()));
			xml.add(z.getFileSP() + z.getFile() + z.getFileSS());
		} else if (tabela.equals("PHRPDzien")) {
			DzienPlan d = new DzienPlan();
			d.id = id;
			d.stan = (int) liczba(w, "Stan");
			d.IDPH = (int) liczba(w, "IDPH");
			d.data = data(w, "Data");
			d.GUID = tekst(w, "GUID");
			d.utworzono = data(w, "Utworzono");
			d.zatwierdzono = data(w, "Zatwierdzono");
			d.IDZatwierdzajacego = (int) liczba(w, "IDZatwierdzajacego");
			// An unapproved day (Zatwierdzono empty or unreadable, so data returns null) returns
			// the empty list, which eksportTabel treats as not sent.
			if (d.zatwierdzono == null)
				return xml;
			d.zadaniaPlan = new ArrayList<DzienPlanKontrahent>();
			// All customer entries of the day are attached by the day's GUID, so the day and its
			// list of stops go in one request.
			for (ContentValues p : _db.getWiersze("PHRPDzienKontrahent", "GUIDPHRPDzien", d.GUID)) {
				DzienPlanKontrahent k = new DzienPlanKontrahent();
				k.id = (long) liczba(p, "ID");
				k.idDzienPlan = (long) liczba(p, "IDPHRPDzien");
				k.GUID = tekst(p, "GUID");
				k.GUIDDzienPlan = d.GUID;
				k.idKontrahenta = (long) liczba(p, "IDKOntrahenta");
				k.Rodzaj = (int) liczba(p, "Rodzaj");
				k.Kolejnosc = (int) liczba(p, "Kolejnosc");
				k.Konieczny = (int) liczba(p, "Konieczny");
				d.zadaniaPlan.add(k);
			}
			xml.add(elementy(d.ToString()));
		} else if (tabela.equals("PHWizytaRaport")) {
			PHWizytaRaport r = new PHWizytaRaport();
			r.id = id;
			r.guidZadania = tekst(w, "GUIDZadania");
			r.czasWejscia = data(w, "CzasWejscia");
			r.czasWyjscia = data(w, "CzasWyjscia");
			xml.add(elementy(r.ToString()));
		} else if (tabela.equals("PHStanRaportDok")) {
			RaportStanow r = new RaportStanow();
			r.ID = id;
			r.Email = tekst(w, "Email");
			r.Utworzono = data(w, "Utworzono");
			r.towary = new ArrayList<String>();
			// The report's products are collected from its position rows by the report ID.
			for (ContentValues p : _db.getWiersze("PHStanRaportPoz", "IDDokumentu", "" + id))
				r.towary.add(tekst(p, "IDTowaru"));
			xml.add(elementy(r.ToString()));
		} else if (tabela.equals("PHPodLicznik")) {
			PHPodLicznik l = new PHPodLicznik();
			l.ID = (int) liczba(w, "id");
			l.IDLicznika = (int) liczba(w, "idlicznika");
			l.Wartosc = (int) liczba(w, "wartosc");
			l.Miesiac = (int) liczba(w, "miesiac");
			l.Rok = (int) liczba(w, "rok");
			l.Dzien = (int) liczba(w, "dzien");
			l.Prefix = tekst(w, "Prefix");
			l.Postfix = tekst(w, "Postfix");
			xml.add(elementy(l.ToString()));
		} else if (tabela.equals("PHWymianaOleju") || tabela.equals("PHWymianaRozrzadu")) {
			ZdarzenieFlota z = new ZdarzenieFlota();
			// Both fleet tables share one Helper class; only the export kind tells an oil change
			// from a timing change.
			z.RodzajEksportu = tabela.equals("PHWymianaOleju") ? RodzajEksportuDanych.WYMIANA_OLEJU : RodzajEksportuDanych.WYMIANA_ROZRZADU;
			z.ID = id;
			// The user ID comes from the van row whose ID is this terminal's idPH. With several
			// matches the last one wins, and with none the field keeps its default.
			for (ContentValues v : _db.getWiersze("PHVan", "ID", "" + _idPH))
				z.IDUzytkownika = (int) liczba(v, "IDUzytkownika");
			z.IDPojazdu = (int) liczba(w, "IDPojazdu");
			z.IDKierowcy = (int) liczba(w, "IDKierowcy");
			z.RodzajPaliwa = (int) liczba(w, "RodzajPaliwa");
			z.Przebieg = liczba(w, "Przebieg");
			z.DataWymiany = data(w, "DataWymiany");
			z.Utworzono = data(w, "Utworzono");
			z.Plik = tekst(w, "Plik");
			xml.add(elementy(z.ToString()));
		} else if (tabela.equals("PHMaterialPromocyjny")) {
			MaterialPromocyjnyRozliczenie m = new MaterialPromocyjnyRozliczenie();
			m.RodzajEksportu = RodzajEksportuDanych.MATPROMOROZLICZENIE;
			m.ID = id;
			m.IDTowaru = (int) liczba(w, "IDTowaru");
			m.IDKontrahenta = (int) liczba(w, "IDKontrahenta");
			m.Ilosc = liczba(w, "Ilosc");
			m.Data = data(w, "Data");
			m.Utworzono = data(w, "Utworzono");
			m.Plik = tekst(w, "Plik");
			m.GUID = tekst(w, "GUID");
			xml.add(elementy(m.ToString()));
			// The material's file is sent only when a file name is set.
			if (!m.Plik.equals(""))
				xml.add(m.getFileSP() + m.getFile() + m.getFileSS());
		} else if (tabela.equals("PHPlatnoscKierowcy")) {
			PHPlatnoscKierowcy p = new PHPlatnoscKierowcy();
			p.id = id;
			p.idPlatnosci = (int) liczba(w, "IDPlatnosci");
			p.idKontrahenta = (int) liczba(w, "IDKontrahenta");
			p.wartosc = liczba(w, "Wartosc");
			p.uwagi = tekst(w, "Uwagi");
			p.wymagany = (int) liczba(w, "Wymagany");
			xml.add(elementy(p.ToString()));
		} else if (tabela.equals("PHWiadomosc")) {
			Wiadomosc m = new Wiadomosc();
			m.id = id;
			// A read message goes out with only its ID and the read flag 1; nothing else from the
			// row is sent.
			m.przeczytana = 1;
			xml.add(elementy(m.ToString()));
		}
		// Every table listed in TABELE_EKSPORTU has a branch above; the list stays empty only for
		// an unapproved plan day.
		return xml;
	}

	/** Krok akcji z wiersza PHKrokAkcji. */
	private PHKrokAkcji krokAkcji(ContentValues w) {
		// Copies the row column by column. The photo path comes from column Zdjecie, and
		// eksportZadan sends the step's file only when that path is non-empty.
		PHKrokAkcji k = new PHKrokAkcji();
		k.ID = (int) liczba(w, "ID");
		k.Kolejnosc = (int) liczba(w, "Kolejnosc");
		k.Dane = tekst(w, "Dane");
		k.IDDefinicjiKroku = (int) liczba(w, "IDDefinicjiKroku");
		k.ZdjeciePath = tekst(w, "Zdjecie");
		k.Utworzono = data(w, "Utworzono");
		k.GUID = tekst(w, "GUID");
		k.GUIDAkcji = tekst(w, "GUIDAkcji");
		k.Rodzaj = (int) liczba(w, "Rodzaj");
		k.Etykieta = tekst(w, "Etykieta");
		k.DaneRodzaju = tekst(w, "DaneRodzaju");
		return k;
	}

	/** Pozycje bonusu dokumentu: ilości przyznane promocją (PHDokPBIlosc) albo bonusy z ręki z ceną (PHPozBonus). */
	private ArrayList<Pozycja> bonusy(ArrayList<ContentValues> wiersze, Dokument d) {
		// Each row becomes one position of document d, and a row whose IDMagazynu is 0 or missing
		// takes the document's warehouse. Example: IDMagazynu empty with d.idMagazynu 3 gives 3,
		// while IDMagazynu 5 keeps 5. Rows without a Cena column get price 0.
		ArrayList<Pozycja> lista = new ArrayList<Pozycja>();
		for (ContentValues w : wiersze) {
			Pozycja p = new Pozycja();
			p.id = (int) liczba(w, "ID");
			p.idDokumentu = (int) d.id;
			p.idTowaru = (int) liczba(w, "IDTowaru");
			p.ilosc = liczba(w, "Ilosc");
			p.idPromocji = (int) liczba(w, "IDPromocji");
			p.idMagazynu = (int) (liczba(w, "IDMagazynu") > 0 ? liczba(w, "IDMagazynu") : d.idMagazynu);
			p.cenaNetto = liczba(w, "Cena");
			lista.add(p);
		}
		return lista;
	}

	/** Lokalizacje urządzenia jeszcze niepotwierdzone (Potwierdzony = 0), jednym elementem; przyjęte: Potwierdzony = 1. */
	private void eksportLokalizacji() throws BladSynchronizacji {
		// All unconfirmed rows go together in one Lokalizacja request, so acceptance confirms all
		// of them and a refusal leaves all for the next run. With no rows, nothing is sent.
		ArrayList<ContentValues> wiersze = _db.getWiersze("PHLokalizacja", "Potwierdzony", "0");
		if (wiersze.size() == 0)
			return;
		ArrayList<PHLokalizacja> lista = new ArrayList<PHLokalizacja>();
		for (ContentValues w : wiersze) {
			PHLokalizacja l = new PHLokalizacja();
			l.ID = (int) liczba(w, "ID");
			l.Szerokosc = liczba(w, "Szerokosc");
			l.Dlugosc = liczba(w, "Dlugosc");
			l.Dokladnosc = liczba(w, "Dokladnosc");
			l.Predkosc = liczba(w, "Predkosc");
			l.ZrodloOdczytu = tekst(w, "ZrodloOdczytu");
			l.Utworzono = data(w, "Utworzono");
			l.CzasOdczytu = (long) liczba(w, "CzasOdczytu");
			lista.add(l);
		}
		// Rows are confirmed by rowid, so only the rows read above change, even if new ones
		// arrived meanwhile.
		if (wyslij(new Lokalizacja(lista).ToString(), "lokalizacje: " + lista.size()))
			for (ContentValues w : wiersze)
				_db.setWyslane("PHLokalizacja", "rowid", tekst(w, "_rowid"), "Potwierdzony", "1");
	}

	/** Stan terminala: tryb lokalizacji urządzenia, logowanie położenia handlowca, SmartB2B. */
	private void eksportStanuTerminala() throws BladSynchronizacji {
		Van van = Wlasciwosci.Instance().getWybranyHandlowiec(_context);
		// LOCATION_MODE falls back to 0 when the setting cannot be read. The logging flag is 1
		// only when a salesman is selected and has position logging on.
		StanTerminalaDoOT stan = new StanTerminalaDoOT(Settings.Secure.getInt(_context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0),
				van != null && van.logowaniePolozenia() ? 1 : 0, Wlasciwosci.Instance().czySmartB2B() ? 1 : 0);
		// Sent on every full run; nothing is marked afterwards, and a refusal only goes through
		// blad.
		wyslij(stan.ToString(), "stan terminala");
	}

	private static String elementy(String element) {
		// Wraps one or more concatenated object texts in the Elements root that the export request
		// carries.
		return "<Elements>" + element + "</Elements>";
	}

	/** Tekst kolumny wiersza; "" dla NULL i BLOB. */
	private static String tekst(ContentValues w, String kolumna) {
		Object o = w.get(kolumna);
		// Only a String value is returned; any other stored type reads as empty text.
		return o instanceof String ? (String) o : "";
	}

	/** Liczba z kolumny wiersza; 0 dla NULL i tekstu. */
	private static double liczba(ContentValues w, String kolumna) {
		try {
			// Parses the text form, so "12.5" gives 12.5, while empty or non-numeric text gives 0.
			// Callers cast the double to int or long, which drops any fraction.
			return Double.parseDouble(tekst(w, kolumna));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Data z kolumny ("yyyy-MM-dd HH:mm:ss" lub "yyyy-MM-dd"); null, gdy pusta lub nieczytelna. */
	private static Date data(ContentValues w, String kolumna) {
		// A T separator is turned into a space first, so ISO-style text fits the pattern.
		String t = tekst(w, kolumna).trim().replace('T', ' ');
		try {
			// More than 10 characters selects the date-and-time pattern, and anything past 19
			// characters (such as fractional seconds) is cut off; 10 or fewer uses the date-only
			// pattern. Empty text fails to parse and gives null.
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t.length() > 19 ? t.substring(0, 19) : t);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Elementy jednego obiektu do serwisu; true, gdy serwis je przyjął. */
	private boolean wyslij(String elementy, String opis) throws BladSynchronizacji {
		// Wraps the object text in Elements and sends it; callers that already hold a wrapped text
		// or a file request use wyslijXML directly.
		return wyslijXML(elementy(elementy), opis);
	}

	/** Treść żądania eksportu (Elements) do serwisu; true, gdy serwis ją przyjął. */
	private boolean wyslijXML(String xml, String opis) throws BladSynchronizacji {
		// The query ends with an empty bin=, and the payload goes as the request body through
		// RestClient; the same export method carries object texts and files alike.
		String url = String.format("%seksportDanychBin?Token=%s&idPH=%d&bin=", _adres, _token, _idPH);
		Vector<String> wynik = wywolaj(url, xml);
		// Errors reaching this point are the non-fatal kind, because wywolaj has already thrown
		// for connection, access and reset errors; they are reported and counted as not sent.
		if (wynik.elementAt(0).equals("error")) {
			blad(">> " + opis + ": " + wynik.elementAt(1));
			return false;
		}
		// -1 sends the text with the base progress code only (see postep).
		postep(">> " + opis, -1);
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// Wersja, import, raport
	// ---------------------------------------------------------------------------------------

	/** false, gdy serwis oczekuje innej wersji aplikacji (wysłano NEW_VERSION). */
	private boolean sprawdzWersje() throws BladSynchronizacji {
		Vector<String> wynik = wywolaj(String.format("%sgetVERSION?idPH=%d", _adres, _idPH), "");
		// A version query that fails is reported but does not stop the run: returning true lets
		// import go ahead.
		if (wynik.elementAt(0).equals("error")) {
			blad("Wersja: " + wynik.elementAt(1));
			return true;
		}
		String wersja = wynik.elementAt(1).trim();
		// The returned version is stored even when empty; the expected version is overwritten only
		// by a non-empty one.
		_db.setWersjaSerwisu(wersja);
		if (!wersja.equals(""))
			_db.setOczekiwanaWersja(wersja);
		// A mismatch needs both a non-blank checkVersion and a non-empty service version, compared
		// after trimming. Example: a service answer with a trailing space still equals the same
		// checkVersion.
		if (_checkVersion != null && !_checkVersion.trim().equals("") && !wersja.equals("") && !wersja.equals(_checkVersion.trim())) {
			wyslijKomunikat(wersja, MessageParam.ARG1_SYNC_NEW_VERSION.getCode());
			return false;
		}
		return true;
	}

	/** Polecenia rodzaju synchronizacji: każde pobrane i zapisane; postęp od procentu poczatek do 98. */
	private void importDanych(int poczatek) throws Exception {
		Vector<String> wynik = wywolaj(String.format("%sAsyncDataState?Token=%s&idPH=%d&Rodzaj=%d", _adres, _token, _idPH, _rodzajSynchronizacji), "");
		// Without the command list nothing is imported, and the run is flagged as failed.
		if (wynik.elementAt(0).equals("error")) {
			blad("<< " + wynik.elementAt(1));
			return;
		}
		// The regex [|] splits on a literal pipe. Blank entries between pipes are skipped below,
		// but they still count in the progress denominator.
		String[] polecenia = wynik.elementAt(1).split("[|]");
		for (int i = 0; i < polecenia.length; i++) {
			String polecenie = polecenia[i].trim();
			if (polecenie.equals(""))
				continue;
			// This uses integer arithmetic with the multiplication first. With poczatek 30 and
			// four commands the steps are 30, 47, 64 and 81, so the bar does not reach 98 inside
			// the loop.
			postep("<< " + polecenie, poczatek + (98 - poczatek) * i / polecenia.length);
			// The command name is URL-encoded, and the token last stored for this command is
			// inserted as it is.
			String url = String.format("%sAsyncDataGet?Token=%s&idPH=%d&Polecenie=%s&LastToken=%s&IndexRequest=0", _adres, _token, _idPH,
					URLEncoder.encode(polecenie, "UTF-8"), _db.synchroPartedTabeli(polecenie));
			wynik = wywolaj(url, "");
			// A failed command is reported and skipped; its stored token stays as it was, so the
			// next run asks from the same point.
			if (wynik.elementAt(0).equals("error")) {
				blad("<< " + polecenie + ": " + wynik.elementAt(1));
				continue;
			}
			try {
				// The acknowledgement comes only after importujWiersze returns, so a command whose
				// rows failed to save keeps its old token.
				int liczba = importujWiersze(wiersze(wynik));
				_db.synchroPartedACKTabeli(polecenie, _token);
				if (liczba > 0)
					postep("<< " + polecenie + ": " + liczba, -1);
			} catch (Exception e) {
				// Logged and reported; later commands still run.
				new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
				blad("<< " + polecenie + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Wiersze jednego polecenia do tabel, jak AZadania.wczytajHistorie wczytuje plik resetu (sekcje po
	 * prefiksie); tabele wierszy "inne" są najpierw czyszczone. Zwraca liczbę wierszy.
	 */
	private int importujWiersze(ArrayList<String> wiersze) {
		// Lines are first sorted into lists by prefix and written afterwards, so each kind is
		// saved in one batch call per command.
		ArrayList<ZadanieImport> zadania = new ArrayList<ZadanieImport>();
		ArrayList<AkcjaImport> akcje = new ArrayList<AkcjaImport>();
		ArrayList<DokumentImport> dokumenty = new ArrayList<DokumentImport>();
		ArrayList<PozycjaImport> pozycje = new ArrayList<PozycjaImport>();
		ArrayList<PozycjaBonusImport> bonusy = new ArrayList<PozycjaBonusImport>();
		ArrayList<StanDokImport> stany = new ArrayList<StanDokImport>();
		ArrayList<ListPrzewozowyImport> listy = new ArrayList<ListPrzewozowyImport>();
		ArrayList<RPDzienImport> dni = new ArrayList<RPDzienImport>();
		ArrayList<RPDzienKontrahentImport> dniKontrahenci = new ArrayList<RPDzienKontrahentImport>();
		ArrayList<DokKPImport> dokKP = new ArrayList<DokKPImport>();
		ArrayList<PozKPImport> pozKP = new ArrayList<PozKPImport>();
		ArrayList<NotatkaImport> notatki = new ArrayList<NotatkaImport>();
		ArrayList<PlatnoscKierowcyImport> platnosci = new ArrayList<PlatnoscKierowcyImport>();
		ArrayList<MaterialPromocyjnyImport> materialy = new ArrayList<MaterialPromocyjnyImport>();
		ArrayList<AnkietaImport> ankiety = new ArrayList<AnkietaImport>();
		ArrayList<PozycjaAnkietaImport> pozycjeAnkiet = new ArrayList<PozycjaAnkietaImport>();
		ArrayList<String> inne = new ArrayList<String>();
		ArrayList<String> tabeleInne = new ArrayList<String>();

		// Prefixes are tested in this order, and the first match wins. "PHPoz|" and "PHRPDzien|"
		// include the pipe, so they do not catch PHPozBonus or PHRPDzienKontrahent lines.
		for (String linia : wiersze) {
			if (linia.startsWith("phzadanie")) {
				ZadanieImport o = new ZadanieImport(linia);
				// A parsed line is kept only when its key came out set (a GUID, or an ID above 0);
				// other lines are dropped without any report.
				if (o.guid != null)
					zadania.add(o);
			} else if (linia.startsWith("phakcja")) {
				AkcjaImport o = new AkcjaImport(linia);
				if (o.guid != null)
					akcje.add(o);
			} else if (linia.startsWith("PHDok")) {
				DokumentImport o = new DokumentImport(linia);
				if (o.id > 0)
					dokumenty.add(o);
			} else if (linia.startsWith("PHPoz|")) {
				PozycjaImport o = new PozycjaImport(linia);
				if (o.id > 0)
					pozycje.add(o);
			} else if (linia.startsWith("PHPozBonus")) {
				PozycjaBonusImport o = new PozycjaBonusImport(linia);
				if (o.ID > 0)
					bonusy.add(o);
			} else if (linia.startsWith("PHStanDok")) {
				StanDokImport o = new StanDokImport(linia);
				if (o.guid != null)
					stany.add(o);
			} else if (linia.startsWith("PHListPrzewozowyDok")) {
				ListPrzewozowyImport o = new ListPrzewozowyImport(linia);
				if (o.guid != null)
					listy.add(o);
			} else if (linia.startsWith("PHRPDzien|")) {
				RPDzienImport o = new RPDzienImport(linia);
				if (o.guid != null)
					dni.add(o);
			} else if (linia.startsWith("PHRPDzienKontrahent")) {
				RPDzienKontrahentImport o = new RPDzienKontrahentImport(linia);
				if (o.guid != null)
					dniKontrahenci.add(o);
			} else if (linia.startsWith("PHKPDok")) {
				DokKPImport o = new DokKPImport(linia);
				if (o.id > 0)
					dokKP.add(o);
			} else if (linia.startsWith("PHKPPoz")) {
				PozKPImport o = new PozKPImport(linia);
				if (o.id > 0)
					pozKP.add(o);
			} else if (linia.startsWith("PHNotatka")) {
				NotatkaImport o = new NotatkaImport(linia);
				if (o.IDObiektu > 0)
					notatki.add(o);
			} else if (linia.startsWith("phplatnosckierowcy")) {
				PlatnoscKierowcyImport o = new PlatnoscKierowcyImport(linia);
				if (o.idPlatnosci > 0)
					platnosci.add(o);
			} else if (linia.startsWith("PHMaterialPromocyjny")) {
				MaterialPromocyjnyImport o = new MaterialPromocyjnyImport(linia);
				if (o.IDTowaru > 0)
					materialy.add(o);
			} else if (linia.startsWith("PHANAnkieta")) {
				AnkietaImport o = new AnkietaImport(linia);
				if (o.idDefAnkiety > 0)
					ankiety.add(o);
			} else if (linia.startsWith("PHANPozAnkiety")) {
				PozycjaAnkietaImport o = new PozycjaAnkietaImport(linia);
				if (o.idPozSzablonu > 0)
					pozycjeAnkiet.add(o);
			} else if (linia.startsWith("inne")) {
				inne.add(linia);
				// Limit -1 keeps empty fields, so "inne||Tabela|..." gives field 0 "inne", field 1
				// empty and field 2 the table name; each table is listed only once.
				String[] pola = linia.split("\\|", -1);
				if (pola.length > 2 && !tabeleInne.contains(pola[2]))
					tabeleInne.add(pola[2]);
			}
		}

		// Batches are written in a fixed order: tasks before actions, documents before positions
		// and bonuses, plan days before their customers, KP documents before KP positions, and
		// surveys before survey positions.
		if (zadania.size() > 0)
			_db.precompiledZadanieImport(zadania);
		if (akcje.size() > 0)
			_db.precompiledAkcjaImport(akcje);
		if (dokumenty.size() > 0)
			_db.precompiledDokumentImport(dokumenty);
		if (pozycje.size() > 0)
			_db.precompiledPozycjaImport(pozycje);
		if (bonusy.size() > 0)
			_db.precompiledPozycjaBonusImport(bonusy);
		if (stany.size() > 0)
			_db.precompiledStanDokImport(stany);
		if (listy.size() > 0)
			_db.precompiledListPrzewozowyImport(listy);
		if (dni.size() > 0)
			_db.precompiledRPDzienImport(dni);
		if (dniKontrahenci.size() > 0)
			_db.precompiledRPDzienKontrahentImport(dniKontrahenci);
		if (dokKP.size() > 0)
			_db.precompiledDokKPImport(dokKP);
		if (pozKP.size() > 0)
			_db.precompiledPozKPImport(pozKP);
		if (notatki.size() > 0)
			_db.precompiledNotatkaImport(notatki);
		if (platnosci.size() > 0)
			_db.precompiledPlatnoscKierowcyImport(platnosci);
		if (materialy.size() > 0)
			_db.precompiledMaterialPromocyjnyImport(materialy);
		if (ankiety.size() > 0)
			_db.precompiledAnkietaImport(ankiety);
		if (pozycjeAnkiet.size() > 0)
			_db.precompiledPozycjaAnkietaImport(pozycjeAnkiet);
		// Each table named by an "inne" line is cleared before the lines are inserted, so it ends
		// up holding only what this command sent; tables that are not named keep their rows.
		if (inne.size() > 0) {
			for (String tabela : tabeleInne)
				_db.wyczyscTabeleImportu(tabela);
			_db.inneImport(inne);
		}
		// The count covers all input lines, including those with no known prefix or dropped by the
		// key check.
		return wiersze.size();
	}

	private void pobierzRaport() throws Exception {
		// Procedure and parameter are URL-encoded; the dates go as millisecond numbers, 0 when
		// setParams did not set them.
		String url = String.format("%sAsyncDataGetRaport?Token=%s&idPH=%d&Procedura=%s&DataOd=%d&DataDo=%d&Parametr=%s&IndexRequest=0",
				_adres, _token, _idPH, URLEncoder.encode(_proceduraSQL, "UTF-8"), _dataOd, _dataDo, URLEncoder.encode(_parametr, "UTF-8"));
		Vector<String> wynik = wywolaj(url, "");
		if (wynik.elementAt(0).equals("error")) {
			// On error, an empty list is passed to zapiszDaneRaportu before the error is reported.
			_db.zapiszDaneRaportu(new ArrayList<String>());
			blad("Raport: " + wynik.elementAt(1));
			return;
		}
		// On success the flattened lines are saved as they come, header line included.
		_db.zapiszDaneRaportu(wiersze(wynik));
	}

	/** Niepuste wiersze wszystkich paczek wyniku (elementy od 1). */
	private ArrayList<String> wiersze(Vector<String> wynik) {
		ArrayList<String> lista = new ArrayList<String>();
		// Element 0 is the result type and is skipped; each later element is one part of the
		// answer. Example: parts "a\n\nb" and "c" give a, b, c. Kept lines are not trimmed; only
		// blank ones are dropped.
		for (int i = 1; i < wynik.size(); i++)
			for (String linia : wynik.elementAt(i).split("\n"))
				if (!linia.trim().equals(""))
					lista.add(linia);
		return lista;
	}

	// ---------------------------------------------------------------------------------------
	// Połączenie i komunikaty
	// ---------------------------------------------------------------------------------------

	/**
	 * Wynik RestClient.connect ([typ, wartości...] albo ["error", opis]); brak połączenia, odmowa dostępu i
	 * żądanie resetu przerywają synchronizację.
	 */
	private Vector<String> wywolaj(String url, String tresc) throws BladSynchronizacji {
		// Every request of the run passes through here.
		Vector<String> wynik = new RestClient().connect(_context, url, tresc, _handler);
		if (wynik.elementAt(0).equals("error")) {
			// An error without a description is treated as an empty one, so it is returned to the
			// caller instead of thrown.
			String blad = wynik.size() > 1 ? wynik.elementAt(1) : "";
			// Only these prefixes abort the run; any other error text is returned, and the caller
			// decides how to report it.
			if (blad.startsWith("IOException") || blad.startsWith("ClientProtocolException"))
				throw new BladSynchronizacji(MessageParam.ARG1_SYNC_NET_TRY.getCode(), "Brak połączenia z serwisem: " + blad);
			if (blad.startsWith("AUTHException"))
				throw new BladSynchronizacji(MessageParam.ARG1_SYNC_AUTH.getCode(), "Odmowa dostępu: " + blad);
			if (blad.startsWith("RESETException"))
				throw new BladSynchronizacji(MessageParam.ARG1_SYNC_ERROR_FORCE_RESET.getCode(), "Konieczny reset: " + blad);
		}
		return wynik;
	}

	/** Krok z tekstem; procent 0-98 przesuwa pasek (ARG1_SYNC_EMPTY + procent), -1 tylko tekst. */
	private void postep(String komunikat, int procent) {
		// Values of 0 or below add nothing: 30 gives ARG1_SYNC_EMPTY + 30, while 0 and -1 both
		// give ARG1_SYNC_EMPTY.
		wyslijKomunikat(komunikat, MessageParam.ARG1_SYNC_EMPTY.getCode() + (procent > 0 ? procent : 0));
	}

	private void blad(String komunikat) {
		// Reporting an error is not fatal: it only clears the success flag, logs the text and
		// informs the handler, and the caller decides whether to continue.
		_wszystkiePolecenia = false;
		new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, new String[] { "SynchronizacjaProgressThread", komunikat });
		wyslijKomunikat(komunikat, MessageParam.ARG1_SYNC_ERROR.getCode());
	}

	private void wyslijKomunikat(String komunikat, int komunikatParam) {
		// Messages come from the Handler's pool. The text goes under the komunikat key only when
		// given, and arg1 always carries the code.
		Message msg = _handler.obtainMessage();
		if (komunikat != null) {
			Bundle bundleKomunikat = new Bundle();
			bundleKomunikat.putString("komunikat", komunikat);
			msg.setData(bundleKomunikat);
		}
		msg.arg1 = komunikatParam;
		// sendMessage queues the message to the handler's looper, so it is handled on that thread,
		// not on this one.
		_handler.sendMessage(msg);
	}

	/** Przerwanie synchronizacji z kodem MessageParam dla handlera. */
	private static class BladSynchronizacji extends Exception {
		/**
		 * The MessageParam code that run sends to the handler after the ERROR text.
		 */
		int kod;

		BladSynchronizacji(int kod, String komunikat) {
			super(komunikat);
			this.kod = kod;
		}
	}
}
