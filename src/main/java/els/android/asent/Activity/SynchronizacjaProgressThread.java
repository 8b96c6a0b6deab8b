package els.android.asent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Ankieta;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Email;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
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
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.Notatka;
import els.android.asent.Helper.PozKP;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Zadanie;
import els.android.asent.WCF.RestClient;

import java.net.URLEncoder;
import java.util.ArrayList;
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
 *   -> PHAkcja.Wyslana = 1; ankiety zatwierdzone, notatki, e-maile (100) -> 200.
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
 * wszystkie); KP dokumenty KP (z e-mailem); STORNO_KP KP idDok jako storno (prośba o hasło);
 * ZAMOWIENIA_KP_ANKIETY dokumenty, KP i ankiety; CENY/STANY/TOWARY import poleceń tego rodzaju.
 */
public class SynchronizacjaProgressThread extends Thread {

	Handler _handler;
	DataBase _db;
	Context _context;
	int _idPH;
	int _rodzajSynchronizacji;
	String _checkVersion;
	String _email;
	int _idDok;

	String _proceduraSQL = "";
	long _dataOd = 0;
	long _dataDo = 0;
	String _parametr = "";

	private String _adres = "";
	private String _token = "";
	private boolean _wszystkiePolecenia = true;

	/**
	 * @param checkVersion wersja aplikacji do sprawdzenia przy pełnej synchronizacji ("" = bez sprawdzania)
	 * @param email adres, na który serwis wyśle KP (rodzaj KP)
	 * @param idDok dokument (ZAMOWIENIE, ZAMOWIENIA; 0 = wszystkie) lub KP (STORNO_KP)
	 */
	public SynchronizacjaProgressThread(Context context, Handler handler, DataBase baza, int idPH,
			int rodzajSynchronizacji, String checkVersion, String email, int idDok) {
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
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "SynchronizacjaProgressThread run rodzaj: " + _rodzajSynchronizacji);
		wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());
		try {
			synchronizacja();
		} catch (BladSynchronizacji b) {
			new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, new String[] { "SynchronizacjaProgressThread", b.getMessage() });
			wyslijKomunikat(b.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
			wyslijKomunikat(null, b.kod);
		} catch (Exception e) {
			new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
			wyslijKomunikat("UWAGA! Wystąpił błąd synchronizacji danych: " + e.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
		}
		wyslijKomunikat(null, MessageParam.ARG1_SYNC_END.getCode());
	}

	private void synchronizacja() throws Exception {
		_adres = Konfiguracja.Instance().getKonfiguracjaUsluga();
		_token = Wlasciwosci.Instance().generateCurrentToken();
		int rodzaj = _rodzajSynchronizacji;
		boolean pelna = rodzaj == RodzajSynchronizacji.ZWYKLA.getCode() || rodzaj == RodzajSynchronizacji.RESET.getCode();

		if (rodzaj == RodzajSynchronizacji.RESET.getCode()) {
			wyslijKomunikat(null, MessageParam.ARG1_SYNC_RESET.getCode());
			_db.synchroSetInit();
		}

		postep("Połączenie z serwisem", 0);
		wywolaj(_adres + "getDBTime", "");

		if (pelna) {
			postep(">> EKSPORT:", 5);
			eksportZadan();
			eksportDokumentow(0);
			eksportKP(_email);
			eksportAnkiet();
			eksportNotatek();
			eksportEmaili();
			if (!sprawdzWersje())
				return;
			postep("<< IMPORT:", 30);
			importDanych(30);
			if (_wszystkiePolecenia) {
				_db.synchroPartedACK(_token);
				_db.setKomunikatSynchronizacja("ok");
			}
		} else if (rodzaj == RodzajSynchronizacji.ZAMOWIENIE.getCode() || rodzaj == RodzajSynchronizacji.ZAMOWIENIA.getCode()) {
			eksportDokumentow(_idDok);
		} else if (rodzaj == RodzajSynchronizacji.KP.getCode()) {
			eksportKP(_email);
		} else if (rodzaj == RodzajSynchronizacji.STORNO_KP.getCode()) {
			ArrayList<String> kp = _db.getKP(_idDok).ToString("", true);
			wyslij(kp.get(0) + kp.get(1), "storno KP " + _idDok);
		} else if (rodzaj == RodzajSynchronizacji.ZAMOWIENIA_KP_ANKIETY.getCode()) {
			eksportDokumentow(0);
			eksportKP("");
			eksportAnkiet();
		} else if (rodzaj == RodzajSynchronizacji.CENY.getCode() || rodzaj == RodzajSynchronizacji.STANY.getCode()
				|| rodzaj == RodzajSynchronizacji.TOWARY.getCode()) {
			importDanych(10);
		} else if (rodzaj == RodzajSynchronizacji.POBRANIERAPORTU.getCode()) {
			pobierzRaport();
		}

		wyslijKomunikat("Zakończenie synchronizacji", MessageParam.ARG1_SYNC_PROGRESS_END.getCode());
	}

	// ---------------------------------------------------------------------------------------
	// Eksport
	// ---------------------------------------------------------------------------------------

	/** Zadania zmienione na terminalu, z ich zmienionymi akcjami. */
	private void eksportZadan() throws BladSynchronizacji {
		ArrayList<String> guidyZadan = _db.getDoWyslania("PHZadanie", "GUID");
		LinkedHashMap<String, ArrayList<Akcja>> akcjeZadan = new LinkedHashMap<String, ArrayList<Akcja>>();
		for (String guidAkcji : _db.getDoWyslania("PHAkcja", "GUID")) {
			Akcja a = _db.getAkcja(guidAkcji);
			if (!akcjeZadan.containsKey(a.guidZadania))
				akcjeZadan.put(a.guidZadania, new ArrayList<Akcja>());
			akcjeZadan.get(a.guidZadania).add(a);
			if (!guidyZadan.contains(a.guidZadania))
				guidyZadan.add(a.guidZadania);
		}
		for (String guid : guidyZadan) {
			Zadanie z = _db.getZadanie(guid);
			if (z == null)
				continue;
			z.akcje = akcjeZadan.get(guid);
			if (wyslij(z.ToString(), "zadanie " + guid)) {
				_db.setWyslane("PHZadanie", "GUID", guid);
				if (z.akcje != null)
					for (Akcja a : z.akcje)
						_db.setWyslane("PHAkcja", "GUID", a.guid);
			}
		}
	}

	/** Dokumenty zamkniętych akcji, jeszcze niewysłane (idDok > 0: tylko ten dokument). */
	private void eksportDokumentow(int idDok) throws BladSynchronizacji {
		for (Akcja a : _db.getAkcjeDoWyslania()) {
			if (a.rodzaj == RodzajAkcji.WINDYKACJA.getCode() || a.rodzaj == RodzajAkcji.ANKIETA.getCode()
					|| a.rodzaj == RodzajAkcji.STANLICZNIKA.getCode() || (idDok > 0 && a.idObiektu != idDok))
				continue;
			Dokument d = _db.szczegolyDokumentu(a.idObiektu, false);
			if (d == null)
				continue;
			ArrayList<String> elementy;
			try {
				d.pozycje = _db.szczegolyPozycji_IDDokumentu(a.idObiektu, 0, false, ZakresPozycji.WSZYSTKIE);
				d.pozycjeKorekta = _db.szczegolyPozKorekta_IDDokumentu((int) a.idObiektu, true, ZakresPozycji.WSZYSTKIE);
				d.bonusOgraniczenia = new ArrayList<Pozycja>();
				d.bonusZReki = new ArrayList<Pozycja>();
				d.pozycjeKP = new ArrayList<PozKP>();
				elementy = d.ToString(a.opis);
			} catch (Exception e) {
				new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
				blad(">> dokument " + a.idObiektu + ": " + e);
				continue;
			}
			if (wyslij(elementy.get(0) + elementy.get(1), "dokument " + a.idObiektu + " " + d.numer))
				_db.setAkcjaWyslana(a.guid);
		}
	}

	/** KP zamkniętych akcji windykacji, jeszcze niewysłane; email = adres, na który serwis wyśle KP. */
	private void eksportKP(String email) throws BladSynchronizacji {
		for (Akcja a : _db.getAkcjeDoWyslania()) {
			if (a.rodzaj != RodzajAkcji.WINDYKACJA.getCode())
				continue;
			DokKP kp = _db.getKP(a.idObiektu);
			ArrayList<String> elementy;
			try {
				elementy = kp.ToString(email == null ? "" : email, false);
			} catch (Exception e) {
				new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);
				blad(">> KP " + a.idObiektu + ": " + e);
				continue;
			}
			if (wyslij(elementy.get(0) + elementy.get(1), "KP " + kp.numer))
				_db.setAkcjaWyslana(a.guid);
		}
	}

	private void eksportAnkiet() throws BladSynchronizacji {
		for (Ankieta a : _db.getAnkietyDoWyslania())
			if (wyslij(a.ToString(), "ankieta " + a.id))
				_db.setWyslane("PHANAnkieta", "ID", "" + a.id);
	}

	private void eksportNotatek() throws BladSynchronizacji {
		for (String id : _db.getDoWyslania("PHNotatka", "ID")) {
			Notatka n = _db.pobierzNotatkeWlasna(Integer.parseInt(id));
			if (wyslij(n.ToString(), "notatka " + id))
				_db.setWyslane("PHNotatka", "ID", id);
		}
	}

	private void eksportEmaili() throws BladSynchronizacji {
		for (Email e : _db.getEmaileDoWyslania())
			if (wyslij(e.ToString(), "e-mail " + e.Adres))
				_db.setWyslane("PHEmail", "ID", "" + e.ID);
	}

	/** Elementy jednego obiektu do serwisu; true, gdy serwis je przyjął. */
	private boolean wyslij(String elementy, String opis) throws BladSynchronizacji {
		String url = String.format("%seksportDanychBin?Token=%s&idPH=%d&bin=", _adres, _token, _idPH);
		Vector<String> wynik = wywolaj(url, "<Elements>" + elementy + "</Elements>");
		if (wynik.elementAt(0).equals("error")) {
			blad(">> " + opis + ": " + wynik.elementAt(1));
			return false;
		}
		postep(">> " + opis, -1);
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// Wersja, import, raport
	// ---------------------------------------------------------------------------------------

	/** false, gdy serwis oczekuje innej wersji aplikacji (wysłano NEW_VERSION). */
	private boolean sprawdzWersje() throws BladSynchronizacji {
		Vector<String> wynik = wywolaj(String.format("%sgetVERSION?idPH=%d", _adres, _idPH), "");
		if (wynik.elementAt(0).equals("error")) {
			blad("Wersja: " + wynik.elementAt(1));
			return true;
		}
		String wersja = wynik.elementAt(1).trim();
		_db.setWersjaSerwisu(wersja);
		if (_checkVersion != null && !_checkVersion.trim().equals("") && !wersja.equals("") && !wersja.equals(_checkVersion.trim())) {
			wyslijKomunikat(wersja, MessageParam.ARG1_SYNC_NEW_VERSION.getCode());
			return false;
		}
		return true;
	}

	/** Polecenia rodzaju synchronizacji: każde pobrane i zapisane; postęp od procentu poczatek do 98. */
	private void importDanych(int poczatek) throws Exception {
		Vector<String> wynik = wywolaj(String.format("%sAsyncDataState?Token=%s&idPH=%d&Rodzaj=%d", _adres, _token, _idPH, _rodzajSynchronizacji), "");
		if (wynik.elementAt(0).equals("error")) {
			blad("<< " + wynik.elementAt(1));
			return;
		}
		String[] polecenia = wynik.elementAt(1).split("[|]");
		for (int i = 0; i < polecenia.length; i++) {
			String polecenie = polecenia[i].trim();
			if (polecenie.equals(""))
				continue;
			postep("<< " + polecenie, poczatek + (98 - poczatek) * i / polecenia.length);
			String url = String.format("%sAsyncDataGet?Token=%s&idPH=%d&Polecenie=%s&LastToken=%s&IndexRequest=0", _adres, _token, _idPH,
					URLEncoder.encode(polecenie, "UTF-8"), _db.synchroPartedTabeli(polecenie));
			wynik = wywolaj(url, "");
			if (wynik.elementAt(0).equals("error")) {
				blad("<< " + polecenie + ": " + wynik.elementAt(1));
				continue;
			}
			try {
				int liczba = importujWiersze(wiersze(wynik));
				_db.synchroPartedACKTabeli(polecenie, _token);
				if (liczba > 0)
					postep("<< " + polecenie + ": " + liczba, -1);
			} catch (Exception e) {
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

		for (String linia : wiersze) {
			if (linia.startsWith("phzadanie")) {
				ZadanieImport o = new ZadanieImport(linia);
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
				String[] pola = linia.split("\\|", -1);
				if (pola.length > 2 && !tabeleInne.contains(pola[2]))
					tabeleInne.add(pola[2]);
			}
		}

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
		if (inne.size() > 0) {
			for (String tabela : tabeleInne)
				_db.wyczyscTabeleImportu(tabela);
			_db.inneImport(inne);
		}
		return wiersze.size();
	}

	private void pobierzRaport() throws Exception {
		String url = String.format("%sAsyncDataGetRaport?Token=%s&idPH=%d&Procedura=%s&DataOd=%d&DataDo=%d&Parametr=%s&IndexRequest=0",
				_adres, _token, _idPH, URLEncoder.encode(_proceduraSQL, "UTF-8"), _dataOd, _dataDo, URLEncoder.encode(_parametr, "UTF-8"));
		Vector<String> wynik = wywolaj(url, "");
		if (wynik.elementAt(0).equals("error")) {
			_db.zapiszDaneRaportu(new ArrayList<String>());
			blad("Raport: " + wynik.elementAt(1));
			return;
		}
		_db.zapiszDaneRaportu(wiersze(wynik));
	}

	/** Niepuste wiersze wszystkich paczek wyniku (elementy od 1). */
	private ArrayList<String> wiersze(Vector<String> wynik) {
		ArrayList<String> lista = new ArrayList<String>();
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
		Vector<String> wynik = new RestClient().connect(_context, url, tresc, _handler);
		if (wynik.elementAt(0).equals("error")) {
			String blad = wynik.size() > 1 ? wynik.elementAt(1) : "";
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
		wyslijKomunikat(komunikat, MessageParam.ARG1_SYNC_EMPTY.getCode() + (procent > 0 ? procent : 0));
	}

	private void blad(String komunikat) {
		_wszystkiePolecenia = false;
		new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC, new String[] { "SynchronizacjaProgressThread", komunikat });
		wyslijKomunikat(komunikat, MessageParam.ARG1_SYNC_ERROR.getCode());
	}

	private void wyslijKomunikat(String komunikat, int komunikatParam) {
		Message msg = _handler.obtainMessage();
		if (komunikat != null) {
			Bundle bundleKomunikat = new Bundle();
			bundleKomunikat.putString("komunikat", komunikat);
			msg.setData(bundleKomunikat);
		}
		msg.arg1 = komunikatParam;
		_handler.sendMessage(msg);
	}

	/** Przerwanie synchronizacji z kodem MessageParam dla handlera. */
	private static class BladSynchronizacji extends Exception {
		int kod;

		BladSynchronizacji(int kod, String komunikat) {
			super(komunikat);
			this.kod = kod;
		}
	}
}
