package els.android.asent.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import els.android.asent.Activity.AppControler;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.R;
import els.android.asent.Helper.*;
import els.android.asent.Helper.Enum.*;
import els.android.asent.Helper.Import.*;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.GregorianCalendar;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Data access of the app: every read and write of the local SQLite database (schema from
 * DbStructureHelper) goes through the one instance of this class.
 */
public class DataBase extends DataBaseHelper {

	private static DataBase instance = null;

	private DataBase(Context context) {
		super(context);
		bazaDanych();
	}

	public static DataBase Instance(Context context) {
		if (instance == null) {
			instance = new DataBase(context);
		}
		return instance;
	}

	/** Before the splash screen opens the database (e.g. Wlasciwosci.setPackageName), it is opened here. */
	public static DataBase Instance() {
		if (instance == null && AppControler.get() != null) {
			return Instance(AppControler.get());
		}
		return instance;
	}

	/** DataBaseHelper's constructor closes the handle it opened: a closed one is replaced by an open one. */
	public void setBazaDanych(SQLiteDatabase db) {
		myDataBase = (db != null && db.isOpen()) ? db : getWritableDatabase();
	}

	private SQLiteDatabase bazaDanych() {
		if (myDataBase == null || !myDataBase.isOpen()) {
			myDataBase = getWritableDatabase();
		}
		return myDataBase;
	}

	public void cursorRelease(Cursor c) {
		if (c != null) {
			c.deactivate();
			c.close();
		}
	}


	// ------------------------------------------------------------------------------------------
	// Pomocnicze (czesc pierwsza): daty w formacie bazy, pojedyncze wartosci z zapytan
	// ------------------------------------------------------------------------------------------

	/** Date as the tables keep it ("20yy-MM-dd HH:mm:ss"); null stays null. */
	private String dataDoBazyP1(Date data) {
		return data == null ? null : Wlasciwosci.FORMAT_DATY_CZASU.format(data);
	}

	/** Date read back from a column written as date-time or as date only (four-digit year); null when empty. */
	private Date dataZBazyP1(String tekst) {
		if (tekst == null || tekst.trim().equals(""))
			return null;
		String t = tekst.trim().replace('T', ' ');
		try {
			return new java.text.SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	private String[] argumentyP1(Object... wartosci) {
		String[] args = new String[wartosci.length];
		for (int i = 0; i < wartosci.length; i++)
			args[i] = String.valueOf(wartosci[i]);
		return args;
	}

	/** First column of the first row as int, 0 when there is no row. */
	private int liczbaP1(String sql, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		int wynik = c.moveToFirst() ? c.getInt(0) : 0;
		cursorRelease(c);
		return wynik;
	}

	/** First column of the first row as double, 0 when there is no row. */
	private double kwotaP1(String sql, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		double wynik = c.moveToFirst() ? c.getDouble(0) : 0;
		cursorRelease(c);
		return wynik;
	}

	/** First column of the first row as text, "" when there is no row or it is NULL. */
	private String tekstP1(String sql, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		String wynik = (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : "";
		cursorRelease(c);
		return wynik;
	}

	/** First column of every row as Integer. */
	private ArrayList<Integer> listaIdP1(String sql, Object... wartosci) {
		ArrayList<Integer> lista = new ArrayList<Integer>();
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(c.getInt(0));
		cursorRelease(c);
		return lista;
	}

	/** First column of every row as text. */
	private ArrayList<String> listaTekstowP1(String sql, Object... wartosci) {
		ArrayList<String> lista = new ArrayList<String>();
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(c.isNull(0) ? "" : c.getString(0));
		cursorRelease(c);
		return lista;
	}

	private boolean istniejeP1(String sql, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery(sql, argumentyP1(wartosci));
		boolean wynik = c.moveToFirst();
		cursorRelease(c);
		return wynik;
	}

	private int kolumnaIntP1(Cursor c, String kolumna) {
		return c.getInt(c.getColumnIndex(kolumna));
	}

	private double kolumnaDoubleP1(Cursor c, String kolumna) {
		return c.getDouble(c.getColumnIndex(kolumna));
	}

	private String kolumnaTekstP1(Cursor c, String kolumna) {
		int i = c.getColumnIndex(kolumna);
		return c.isNull(i) ? "" : c.getString(i);
	}

	/** Marks the task, and so its export, as changed on the terminal. */
	private void zadanieZmienioneP1(String guidZadania) {
		ContentValues cv = new ContentValues();
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHZadanie", cv, "GUID = ?", new String[] { guidZadania });
	}

	// ------------------------------------------------------------------------------------------
	// Ankiety
	// ------------------------------------------------------------------------------------------

	/**
	 * Adds to the visit every automatic survey available to its customer that the visit does not
	 * hold yet. Returns the guid of the last action added, "" when none was added.
	 */
	public String ankietaAutomatyczna(String guidZadania) {
		String guidAkcji = "";
		Kontrahent k = getKontrahent(liczbaP1("select IDKontrahenta from PHZadanie where GUID = ?", guidZadania));
		if (k == null)
			return guidAkcji;
		for (Slownik s : dostepneAnkiety(k)) {
			boolean automatyczna = istniejeP1("select 1 from PHANDefAnkiety where ID = ? and Automatyczna = 1", s.ID);
			boolean juzJest = istniejeP1("select 1 from PHAkcja a join PHANAnkieta an on an.ID = a.IDObiektu "
					+ " where a.GUIDZadania = ? and a.Rodzaj = ? and an.IDDefAnkiety = ?", guidZadania, RodzajAkcji.ANKIETA.getCode(), s.ID);
			if (automatyczna && !juzJest) {
				int idAnkiety = dodajAnkiete(s.ID, k.ID);
				guidAkcji = dodajAkcje(guidZadania, idAnkiety, RodzajAkcji.ANKIETA.getCode(), 0, 0, false);
				edytujAnkiete(idAnkiety, guidAkcji);
			}
		}
		return guidAkcji;
	}

	/** Number of surveys filled in for the customer (the survey history tab shows them). */
	public int ankietyKontrahenta(int idKontrahenta) {
		return liczbaP1("select count(*) from PHANAnkieta where IDKontrahenta = ?", idKontrahenta);
	}

	// ------------------------------------------------------------------------------------------
	// Liczniki: idPodlicznika > 0 wskazuje PHPodLicznik, < 0 wskazuje PHWewnetrznyLicznik (-ID)
	// ------------------------------------------------------------------------------------------

	private void anulujLicznikP1(Licznik licznik) {
		String[] args = argumentyP1(Math.abs(licznik.idPodlicznika), licznik.iwartosc);
		if (licznik.idPodlicznika > 0)
			bazaDanych().execSQL("update PHPodLicznik set wartosc = wartosc - 1, StanSynchronizacji = " + StanSynchronizacji.ZMODYFIKOWANE.getCode()
					+ " where id = ? and wartosc = ?", args);
		else if (licznik.idPodlicznika < 0)
			bazaDanych().execSQL("update PHWewnetrznyLicznik set Wartosc = Wartosc - 1 where ID = ? and Wartosc = ?", args);
		Debug.Debug(Debug.DEBUG_TAG_INFO, "anulujLicznik " + licznik.wartosc);
	}

	public void anulujLicznik(Licznik licznik) {
		anulujLicznikP1(licznik);
	}

	public void anulujLicznikKorekt(Licznik licznik) {
		anulujLicznikP1(licznik);
	}

	public void anulujLicznikKP(Licznik licznik) {
		anulujLicznikP1(licznik);
	}

	public void anulujLicznikOpakowania(Licznik licznik) {
		anulujLicznikP1(licznik);
	}

	public void clearPHTerminPlatnosciWyliczenie() {
		bazaDanych().delete("PHTerminPlatnosciWyliczenie", null, null);
	}

	public boolean czyNumerDokWykorzystany(String numer) {
		return istniejeP1("select 1 from PHDok where Numer = ?", numer);
	}

	public boolean czyNumerKorektWykorzystany(String numer) {
		return istniejeP1("select 1 from PHDok where NumerKorekty = ?", numer);
	}

	public boolean czyNumerKPDokWykorzystany(String numer) {
		return istniejeP1("select 1 from PHKPDok where Numer = ? union select 1 from PHDok where NumerKP = ?", numer, numer);
	}

	/** A product is packaging when its kind says so or some product definition names it as packaging. */
	public boolean czyTowarToOpakowanie(int idTowaru) {
		return istniejeP1("select 1 from PHTowar t where t.ID = ? and " + WARUNEK_OPAKOWANIE, idTowaru);
	}

	/** Favourite products of the document's customer that the document does not hold yet. */
	public ArrayList<Integer> czyUlubioneNaDok(int idDokumentu) {
		return listaIdP1("select u.idtowaru from PHUlubionyTowarKontrahenta u join PHDok d on d.IDOdbiorcy = u.idkontrahenta "
				+ " where d.ID = ? and u.idtowaru not in (select IDTowaru from PHPoz where IDDokumentu = d.ID)", idDokumentu);
	}

	/** True when the task requires repayment of a packaging receivable (PHPlatnosc.Typ <> 0). */
	public boolean czyWymaganaSplataZaOpakowania(String guidZadania) {
		return istniejeP1("select 1 from PHPlatnoscWymagana w join PHPlatnosc p on p.ID = w.IDPlatnosci "
				+ " where w.GUIDZadania = ? and p.Typ <> 0", guidZadania);
	}

	/**
	 * A task may be deleted while it is not synchronised and none of its actions has been started
	 * or holds a document.
	 */
	public boolean czyZadanieMoznaUsunac(String guidZadania) {
		return istniejeP1("select 1 from PHZadanie where GUID = ? and StanSynchronizacji <> ?", guidZadania, StanSynchronizacji.ZSYNCHRONIZOWANE.getCode())
				&& !istniejeP1("select 1 from PHAkcja where GUIDZadania = ? and (IDObiektu > 0 or Stan <> ?)", guidZadania, StanAkcji.NOWA.getCode());
	}

	// ------------------------------------------------------------------------------------------
	// Zadania i akcje
	// ------------------------------------------------------------------------------------------

	private ContentValues wartosciAkcjiP1(Akcja a) {
		ContentValues cv = new ContentValues();
		cv.put("GUID", a.guid);
		cv.put("GUIDZadania", a.guidZadania);
		cv.put("IDObiektu", a.idObiektu);
		cv.put("Rodzaj", a.rodzaj);
		cv.put("Stan", a.stanAkcji);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Utworzono", dataDoBazyP1(a.utworzono != null ? a.utworzono : new Date()));
		cv.put("Zamknieta", a.zamknieta);
		cv.put("Wyslana", a.wyslana);
		cv.put("CzasRozpoczecia", dataDoBazyP1(a.czasRozpoczecia));
		cv.put("CzasZakonczenia", dataDoBazyP1(a.czasZakonczenia));
		cv.put("Wymagana", a.wymagana);
		cv.put("PowodZamkniecia", 0);
		cv.put("LP", a.lp);
		cv.put("CzasZatwierdzenia", dataDoBazyP1(a.czasZatwierdzenia));
		cv.put("PunktGeo", a.punktGeo != null ? a.punktGeo : "");
		return cv;
	}

	/** Stores the actions under the task, each with a new guid when it has none. */
	public ArrayList<String> dodajAkcje(Zadanie zadanie, ArrayList<Akcja> akcje) {
		ArrayList<String> guidy = new ArrayList<String>();
		int lp = liczbaP1("select coalesce(max(LP), 0) from PHAkcja where GUIDZadania = ?", zadanie.guid);
		for (Akcja a : akcje) {
			if (a.guid == null || a.guid.equals(""))
				a.guid = UUID.randomUUID().toString();
			a.guidZadania = zadanie.guid;
			if (a.lp == 0)
				a.lp = ++lp;
			bazaDanych().insert("PHAkcja", null, wartosciAkcjiP1(a));
			guidy.add(a.guid);
		}
		zadanieZmienioneP1(zadanie.guid);
		return guidy;
	}

	/** Adds one action of the given kind to the task; returns its guid, "" if the task is unknown. */
	public String dodajAkcje(String guidZadania, int idObiektu, int rodzajAkcji, int stanAkcji, int wymagana, boolean zamknieta) {
		if (!istniejeP1("select 1 from PHZadanie where GUID = ?", guidZadania))
			return "";
		Akcja a = new Akcja();
		a.idObiektu = idObiektu;
		a.rodzaj = rodzajAkcji;
		a.stanAkcji = stanAkcji;
		a.wymagana = wymagana;
		a.zamknieta = zamknieta ? 1 : 0;
		Zadanie z = new Zadanie();
		z.guid = guidZadania;
		ArrayList<Akcja> akcje = new ArrayList<Akcja>();
		akcje.add(a);
		return dodajAkcje(z, akcje).get(0);
	}

	/** New survey of the given definition for the customer; returns its ID. */
	public int dodajAnkiete(int idDefAnkiety, int idKontrahenta) {
		ContentValues cv = new ContentValues();
		cv.put("GUID", UUID.randomUUID().toString());
		cv.put("IDDefAnkiety", idDefAnkiety);
		cv.put("GUIDAkcji", "");
		cv.put("IDKontrahenta", idKontrahenta);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		return (int) bazaDanych().insert("PHANAnkieta", null, cv);
	}

	/** Bonus given by hand: a PHPozBonus row of the document. */
	public void dodajBonus(Pozycja pozycja) {
		ContentValues cv = new ContentValues();
		cv.put("IDDokumentu", pozycja.idDokumentu);
		cv.put("GUIDDokumentu", pozycja.GUIDDokumentu);
		cv.put("IDTowaru", pozycja.idTowaru);
		cv.put("Cena", pozycja.cenaNetto);
		cv.put("Ilosc", pozycja.ilosc);
		cv.put("IDPromocji", pozycja.idPromocji);
		cv.put("IloscNominalna", pozycja.ilosc);
		cv.put("IloscOryginalna", pozycja.ilosc);
		cv.put("WartoscNetto", pozycja.wartoscNetto);
		cv.put("WartoscBrutto", pozycja.wartoscBrutto);
		cv.put("IloscFaktura", pozycja.ilosc);
		cv.put("IDMagazynu", pozycja.idMagazynu);
		cv.put("Upust", pozycja.rabatProc);
		bazaDanych().insert("PHPozBonus", null, cv);
	}

	/**
	 * New open document. A positive idDokumentuGlownego makes the new one hang under that
	 * document (GUIDGlownego); the caller sets it otherwise.
	 */
	public PrimaryKey dodajDokument(Dokument d, int idDokumentuGlownego) {
		PrimaryKey pk = new PrimaryKey();
		pk.pkGuid = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("GUID", pk.pkGuid);
		cv.put("IDOdbiorcy", d.idOdbiorcy);
		cv.put("IDPlatnika", d.idPlatnika != 0 ? d.idPlatnika : d.idOdbiorcy);
		cv.put("Zamkniety", 0);
		Date data = d.data != null ? d.data : new Date();
		cv.put("Data", dataDoBazyP1(data));
		cv.put("DataRealizacji", dataDoBazyP1(d.dataRealizacji != null ? d.dataRealizacji : data));
		cv.put("RodzajOperacji", d.rodzajOperacji);
		cv.put("TerminPlatnosci", d.terminPlatnosci);
		cv.put("Zatwierdzony", 0);
		cv.put("Uwagi", d.uwagi != null ? d.uwagi : "");
		cv.put("Notatki", d.notatki != null ? d.notatki : "");
		cv.put("IDMagazynu", d.idMagazynu > 0 ? d.idMagazynu : domyslnyMagazynDlaDok(d.idOdbiorcy, d.rodzajAkcji));
		cv.put("Opakowania", d.opakowania);
		cv.put("Rodzaj", d.rodzajDok);
		cv.put("RabatProc", d.rabatProc);
		cv.put("TypDokumentu", d.typDokumentu != null ? d.typDokumentu.getCode() : 0);
		cv.put("StanOT", 0);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("PochodzenieDok", d.pochodzenieDok != null ? d.pochodzenieDok.getCode() : PochodzenieDok.DOKUMENT_DO_ZADANIA.getCode());
		cv.put("RodzajAkcji", d.rodzajAkcji);
		cv.put("Numer", d.numer != null ? d.numer : "");
		cv.put("NumerKorekty", "");
		cv.put("NumerKP", "");
		cv.put("NumerFakturyOpakowania", "");
		cv.put("NumerDodatkowy1", "");
		cv.put("BladKomunikat", "");
		cv.put("Potwierdzony", 0);
		cv.put("GUIDGlownego", idDokumentuGlownego > 0 ? tekstP1("select GUID from PHDok where ID = ?", idDokumentuGlownego) : "");
		cv.put("PunktGeo", d.punktGeo != null ? d.punktGeo : "");
		cv.put("IDDystrybutora", d.idDystrybutora);
		cv.put("EmailDystrybutor", d.emailDystrybutor != null ? d.emailDystrybutor : "");
		cv.put("Email", "");
		cv.put("Kanal", d.kanal);
		cv.put("IDwaluty", d.idWaluty);
		cv.put("KursWaluty", d.kursWaluty != 0 ? d.kursWaluty : 1.0);
		pk.pkLong = bazaDanych().insert("PHDok", null, cv);
		return pk;
	}

	/** Closed KP of the given repayments; returns its ID. */
	public long dodajDokumentKP(Date data, int idKontrahenta, String numer, ArrayList<Splata> splaty) {
		String guid = UUID.randomUUID().toString();
		ContentValues cv = new ContentValues();
		cv.put("GUID", guid);
		cv.put("IDKontrahenta", idKontrahenta);
		cv.put("Data", dataDoBazyP1(data));
		cv.put("IDVana", idVanaP1());
		cv.put("Zatwierdzony", 0);
		cv.put("Numer", numer);
		cv.put("Rodzaj", 0);
		cv.put("Zamkniety", 1);
		cv.put("CzasZamkniecia", dataDoBazyP1(new Date()));
		cv.put("GuidZadania", "");
		cv.put("SilaSygnalu", "");
		long idKP = bazaDanych().insert("PHKPDok", null, cv);
		for (Splata s : splaty) {
			ContentValues poz = new ContentValues();
			poz.put("GUID", UUID.randomUUID().toString());
			poz.put("GUIDDokumentu", guid);
			poz.put("IDDokumentu", idKP);
			poz.put("IDPlatnosci", s.id);
			poz.put("Wartosc", s.splata);
			poz.put("OpisPlatnosci", s.opis);
			bazaDanych().insert("PHKPPoz", null, poz);
		}
		return idKP;
	}

	private ContentValues wartosciKoncesjiP1(Koncesja k) {
		ContentValues cv = new ContentValues();
		cv.put("IDKontrahenta", k.IDKontrahenta);
		cv.put("DataOd", dataDoBazyP1(k.DataOd));
		cv.put("DataDo", dataDoBazyP1(k.DataDo));
		cv.put("Rodzaj", k.Rodzaj);
		cv.put("DataZezwolenia", dataDoBazyP1(k.DataZezwolenia));
		cv.put("Zdjecie", k.Zdjecie != null ? k.Zdjecie : "");
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("GUID", k.GUID);
		return cv;
	}

	/** Files of a concession: PHZdjecie rows of kind KONCESJA, path in Plik, size text in Dane. */
	private void zapiszPlikiKoncesjiP1(Koncesja k, Hashtable<String, String> pliki) {
		for (String plik : pliki.keySet()) {
			if (istniejeP1("select 1 from PHZdjecie where Plik = ? and Rodzaj = ? and IDObiektu = ?", plik, RodzajPliku.KONCESJA.getCode(), k.ID))
				continue;
			ContentValues cv = new ContentValues();
			cv.put("Dane", pliki.get(plik));
			cv.put("Plik", plik);
			cv.put("Nazwa", new java.io.File(plik).getName());
			cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
			cv.put("GUID", k.GUID);
			cv.put("IDKontrahenta", k.IDKontrahenta);
			cv.put("Rodzaj", RodzajPliku.KONCESJA.getCode());
			cv.put("IDObiektu", k.ID);
			bazaDanych().insert("PHZdjecie", null, cv);
		}
	}

	public void dodajKoncesje(Koncesja koncesja, Hashtable<String, String> pliki) {
		koncesja.ID = (int) bazaDanych().insert("PHKoncesja", null, wartosciKoncesjiP1(koncesja));
		zapiszPlikiKoncesjiP1(koncesja, pliki);
	}

	private ContentValues wartosciKontaktuP1(Kontakt k) {
		ContentValues cv = new ContentValues();
		cv.put("IDKontrahenta", k.IDkontrahenta);
		cv.put("Telefon", k.Telefon);
		cv.put("Fax", k.Fax);
		cv.put("Email", k.Email);
		cv.put("Osoba", k.Osoba);
		cv.put("Stanowisko", k.Stanowisko);
		cv.put("Uwagi", k.Uwagi);
		cv.put("Modyfikacja", 1);
		return cv;
	}

	public void dodajKontakt(Kontakt kontakt) {
		ContentValues cv = wartosciKontaktuP1(kontakt);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("Skasowany", 0);
		kontakt.ID = (int) bazaDanych().insert("PHKontakt", null, cv);
	}

	public void dodajNotatkeWlasna(Notatka notatka) {
		ContentValues cv = new ContentValues();
		cv.put("IDObiektu", notatka.IDObiektu);
		cv.put("Rodzaj", notatka.Rodzaj.getCode());
		cv.put("Aktywna", notatka.Aktywna);
		cv.put("Tresc", notatka.Wartosc);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("SzukajPoTresc", Tools.usunPolskieZnaki(notatka.Wartosc).toLowerCase());
		cv.put("IDKontrahenta", notatka.IDKontrahenta);
		notatka.ID = (int) bazaDanych().insert("PHNotatka", null, cv);
	}

	/** Receivable of a closed sales document (goods, Typ 0), due after its payment term. */
	public void dodajPlatnosc(Dokument d) {
		java.util.Calendar termin = java.util.Calendar.getInstance();
		termin.setTime(d.data != null ? d.data : new Date());
		termin.add(java.util.Calendar.DAY_OF_MONTH, d.terminPlatnosci);
		ContentValues cv = new ContentValues();
		cv.put("IDMagazynu", d.idMagazynu);
		cv.put("IDKontrahenta", d.idPlatnika != 0 ? d.idPlatnika : d.idOdbiorcy);
		cv.put("numer", d.numer);
		cv.put("Data", dataDoBazyP1(d.data != null ? d.data : new Date()));
		cv.put("DataPlatnosci", dataDoBazyP1(termin.getTime()));
		cv.put("Opis", d.numer);
		double brutto = szczegolyDokumentu(d.id, false).brutto;
		cv.put("Wartosc", brutto);
		cv.put("Pozostalo", brutto);
		cv.put("IDOdbiorcy", d.idOdbiorcy);
		cv.put("Typ", 0);
		cv.put("IDPlatformy", 0);
		cv.put("RodzajOperacji", d.rodzajOperacji);
		cv.put("RodzajOperacjiOpis", tekstP1("select Symbol from PHLista where ID = ?", d.rodzajOperacji));
		cv.put("TerminPlatnosci", d.terminPlatnosci);
		bazaDanych().insert("PHPlatnosc", null, cv);
	}

	private ContentValues wartosciPozycjiP1(Pozycja p) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDDokumentu", p.GUIDDokumentu);
		cv.put("IDDokumentu", p.idDokumentu);
		cv.put("IDTowaru", p.idTowaru);
		cv.put("Ilosc", p.ilosc);
		cv.put("RabatProc", p.rabatProc);
		cv.put("CenaNettoBezRabatu", p.cenaNettoBezRabatu);
		cv.put("CenaNetto", p.cenaNetto);
		cv.put("CenaBruttoBezRabatu", p.cenaBruttoBezRabatu);
		cv.put("CenaBrutto", p.cenaBrutto);
		cv.put("IloscDetaliczna", p.iloscDetaliczna);
		cv.put("CenaDetalicznaNetto", p.cenaDetalicznaNetto);
		cv.put("CenaDetalicznaBrutto", p.cenaDetalicznaBrutto);
		cv.put("WartoscNetto", p.wartoscNetto);
		cv.put("WartoscBrutto", p.wartoscBrutto);
		cv.put("WartoscNettoBezRabatu", p.wartoscNettoBezRabatu);
		cv.put("WartoscBruttoBezRabatu", p.wartoscBruttoBezRabatu);
		cv.put("IloscFaktura", p.ilosc);
		cv.put("CenaPromocja", p.cenaPromocja);
		cv.put("RabatProcDW", p.rabatProcDW);
		cv.put("CenaDetalicznaNettoUpust", p.cenaDetalicznaNettoUpust);
		cv.put("CenaDetalicznaBruttoUpust", p.cenaDetalicznaBruttoUpust);
		cv.put("CenaNettoOryginalna", p.cenaNettoBezRabatuOryginalna);
		cv.put("CenaBruttoOryginalna", p.cenaBruttoBezRabatuOryginalna);
		cv.put("CenaNettoRentownosc", p.cenaRentownosc);
		cv.put("wartoscNettoRentownosc", p.wartoscRentownosc);
		cv.put("wartoscNettoRentownoscProc", p.rentownoscPozProc);
		cv.put("BezUstalaniaCenyRozliczeniowej", p.bezUstalaniaCenyRozliczeniowej);
		cv.put("BezRentownosci", p.bezRentownosci);
		cv.put("UpustPromocja", p.upustPromocja);
		cv.put("CenaNettoEfektywna", p.cenaNettoEfektywna);
		cv.put("CenaBruttoEfektywna", p.cenaBruttoEfektywna);
		cv.put("LimitCalkowity", p.limit);
		cv.put("LimitKlienta", p.limitKlienta);
		cv.put("Wykorzystano", p.wykorzystano);
		cv.put("WykorzystanoKlient", p.wykorzystanoKlient);
		cv.put("IDPromocji", p.idPromocji);
		cv.put("UpustDodatkowy", p.upustDodatkowy);
		cv.put("RodzajUpustDodatkowy", p.rodzajUpustDodatkowy);
		cv.put("IloscPrzyjeta", p.iloscPrzyjeta);
		cv.put("IloscWydana", p.iloscWydana);
		cv.put("IloscOryginalna", p.iloscOryginalna);
		cv.put("Uwagi", p.uwagi != null ? p.uwagi : "");
		cv.put("IloscSztuka", p.iloscSztuka != null ? p.iloscSztuka : "");
		cv.put("SredniaCenaZakupu", p.SredniaCena);
		cv.put("CenaNettoOstateczna", p.cenaNettoOstateczna);
		cv.put("IDMagazynu", p.idMagazynu);
		cv.put("CenaMinimalnaPromocjaFlaga", p.cenaMinimalnaPromocjaFlaga);
		cv.put("CenaBruttoUsluga1", p.cenaBruttoUsluga1);
		return cv;
	}

	/** New position of a document; returns its ID. */
	public int dodajPozycje(Pozycja pozycja) {
		ContentValues cv = wartosciPozycjiP1(pozycja);
		pozycja.GUID = UUID.randomUUID().toString();
		cv.put("GUID", pozycja.GUID);
		return (int) bazaDanych().insert("PHPoz", null, cv);
	}

	/** Odometer reading at the start or end of work: a task of that kind. Returns its guid in .guid. */
	public Samochod dodajPrzebieg(Samochod samochod, int rodzajZadania) {
		Zadanie z = new Zadanie();
		z.rodzaj = rodzajZadania;
		z.stan = StanZadania.ZAMKNIETE.getCode();
		z.data = new Date();
		z.wartoscInt0 = samochod.rejestracjaID;
		z.wartoscNum0 = samochod.przebieg;
		dodajZadanie(z);
		samochod.guid = z.guid;
		return samochod;
	}

	/** Stock report request: PHStanRaportDok with the addresses and one PHStanRaportPoz per product. */
	public void dodajRaportStanow(ArrayList<String> idTowarow, String email) {
		ContentValues cv = new ContentValues();
		cv.put("Email", email);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		long idDokumentu = bazaDanych().insert("PHStanRaportDok", null, cv);
		for (String idTowaru : idTowarow) {
			ContentValues poz = new ContentValues();
			poz.put("IDDokumentu", idDokumentu);
			poz.put("IDTowaru", Integer.parseInt(idTowaru.trim()));
			bazaDanych().insert("PHStanRaportPoz", null, poz);
		}
	}

	/**
	 * Cash report: a closed RAPORT_KASOWY task. wartoscNum0 closing balance, 1 income, 2 expenses,
	 * 3 opening balance, 4 handed over. Returns its guid; the caller links the KP and expenses.
	 */
	public String dodajRK(double stanKoncowy, double stanPoczatkowy, double przychody, double wydatki, double przekazano, Vector<String> guidyKP, Vector<String> guidyWydatkow) {
		Zadanie z = new Zadanie();
		z.rodzaj = RodzajZadania.RAPORT_KASOWY.getCode();
		z.stan = StanZadania.ZAMKNIETE.getCode();
		z.data = new Date();
		z.wartoscNum0 = stanKoncowy;
		z.wartoscNum1 = przychody;
		z.wartoscNum2 = wydatki;
		z.wartoscNum3 = stanPoczatkowy;
		z.wartoscNum4 = przekazano;
		dodajZadanie(z);
		return z.guid;
	}

	/** Route plan day of the van (one per date); returns its key, creating the day when missing. */
	public PrimaryKey dodajRoutePlanDzien(Date data) {
		PrimaryKey pk = new PrimaryKey();
		String dzien = Wlasciwosci.FORMAT_DATY.format(data);
		Cursor c = bazaDanych().rawQuery("select ID, GUID from PHRPDzien where date(Data) = ?", new String[] { dzien });
		if (c.moveToFirst()) {
			pk.pkLong = c.getLong(0);
			pk.pkGuid = c.getString(1);
		}
		cursorRelease(c);
		if (pk.pkGuid == null) {
			pk.pkGuid = UUID.randomUUID().toString();
			ContentValues cv = new ContentValues();
			cv.put("Data", dzien);
			cv.put("IDPH", idVanaP1());
			cv.put("IDZatwierdzajacego", 0);
			cv.put("Zatwierdzono", "");
			cv.put("Utworzono", dataDoBazyP1(new Date()));
			cv.put("GUID", pk.pkGuid);
			cv.put("Stan", StanZadania.PLANWPROWADZONY.getCode());
			cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
			pk.pkLong = bazaDanych().insert("PHRPDzien", null, cv);
		}
		return pk;
	}

	/**
	 * Customer added at the end of the route plan day. Every caller (AZadaniaPlan) passes the task kind
	 * RodzajZadania.WIZYTA as lp, so it is the row's kind; its position is the day's next one.
	 */
	public void dodajRoutePlanDzienKontrahent(PrimaryKey dzien, String idKontrahenta, int lp) {
		ContentValues cv = new ContentValues();
		cv.put("IDPHRPDzien", dzien.pkLong);
		cv.put("GUIDPHRPDzien", dzien.pkGuid);
		cv.put("IDKOntrahenta", Integer.parseInt(idKontrahenta.trim()));
		cv.put("Rodzaj", lp);
		cv.put("Kolejnosc", liczbaP1("select coalesce(max(Kolejnosc), 0) + 1 from PHRPDzienKontrahent where GUIDPHRPDzien = ?", dzien.pkGuid));
		cv.put("Konieczny", 0);
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("GUID", UUID.randomUUID().toString());
		cv.put("Data", tekstP1("select Data from PHRPDzien where GUID = ?", dzien.pkGuid));
		bazaDanych().insert("PHRPDzienKontrahent", null, cv);
		ContentValues dz = new ContentValues();
		dz.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHRPDzien", dz, "GUID = ?", new String[] { dzien.pkGuid });
	}

	/** Promotional material handed over (positive) or taken back (negative) with the signature file. */
	public void dodajRozliczenieMatPromo(int idTowaru, int idKontrahenta, double ilosc, String plikPodpisu, String guid) {
		ContentValues cv = new ContentValues();
		cv.put("IDTowaru", idTowaru);
		cv.put("IDKontrahenta", idKontrahenta);
		cv.put("Ilosc", ilosc);
		cv.put("Data", dataDoBazyP1(new Date()));
		cv.put("Utworzono", dataDoBazyP1(new Date()));
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Plik", plikPodpisu != null ? plikPodpisu : "");
		cv.put("Nazwa", plikPodpisu != null ? new java.io.File(plikPodpisu).getName() : "");
		cv.put("GUID", guid);
		bazaDanych().insert("PHMaterialPromocyjny", null, cv);
	}

	/**
	 * Refuelling task: wartoscInt0 vehicle, wartoscNum0 odometer, wartoscNum1 amount, wartoscNum2
	 * volume, wartoscTxt1 document number, wartoscInt1 fuel kind.
	 */
	private void tankowanieDoZadaniaP1(SamochodZdarzenie s, Zadanie z) {
		z.wartoscInt0 = s.rejestracjaID;
		z.wartoscNum0 = s.przebieg;
		z.wartoscNum1 = s.dokumentKwota;
		z.wartoscNum2 = s.paliwoObjetosc;
		z.wartoscTxt1 = s.dokumentNumer;
		z.wartoscInt1 = s.paliwoRodzaj;
	}

	public PrimaryKey dodajTankowanie(SamochodZdarzenie zdarzenie) {
		Zadanie z = new Zadanie();
		z.rodzaj = RodzajZadania.TANKOWANIE.getCode();
		z.stan = StanZadania.ZAMKNIETE.getCode();
		z.data = dataZBazyP1(zdarzenie.sdata) != null ? dataZBazyP1(zdarzenie.sdata) : new Date();
		tankowanieDoZadaniaP1(zdarzenie, z);
		dodajZadanie(z);
		PrimaryKey pk = new PrimaryKey();
		pk.pkGuid = z.guid;
		return pk;
	}

	/** Authorisation to collect a receivable: PHPlatnoscKierowcy row exported as PHPlatnoscKierowcy. */
	public void dodajUpowaznienieDoNaleznosci(UpowaznienieDoNaleznosci upowaznienie) {
		ContentValues cv = new ContentValues();
		cv.put("IDPlatnosci", upowaznienie.IDPlatnosci);
		cv.put("IDKontrahenta", upowaznienie.IDKontrahenta);
		cv.put("Wartosc", upowaznienie.WartoscUpowaznienia);
		cv.put("Stan", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Uwagi", upowaznienie.Uwagi != null ? upowaznienie.Uwagi : "");
		cv.put("Wymagany", upowaznienie.Wymagany);
		bazaDanych().insert("PHPlatnoscKierowcy", null, cv);
	}

	/** Customer's own discount for a product; replaces an earlier one. */
	public void dodajWarunkiKontrahenta(int idKontrahenta, int idTowaru, double rabatProc) {
		String[] args = argumentyP1(idKontrahenta, idTowaru);
		bazaDanych().delete("PHWarunkiKontrahenta", "IDKontrahenta = ? and IDTowaru = ?", args);
		ContentValues cv = new ContentValues();
		cv.put("IDKontrahenta", idKontrahenta);
		cv.put("IDTowaru", idTowaru);
		cv.put("RabatProc", rabatProc);
		bazaDanych().insert("PHWarunkiKontrahenta", null, cv);
	}

	/** Expense: a closed WYDATEK task, wartoscInt0 kind, wartoscNum0 amount, wartoscTxt0 text. */
	public String dodajWydatek(Wydatek wydatek) {
		Zadanie z = new Zadanie();
		z.rodzaj = RodzajZadania.WYDATEK.getCode();
		z.stan = StanZadania.ZAMKNIETE.getCode();
		z.data = new Date();
		z.wartoscInt0 = wydatek.rodzajWydatku;
		z.wartoscNum0 = wydatek.wartosc;
		z.wartoscTxt0 = wydatek.opis;
		dodajZadanie(z);
		return z.guid;
	}

	/** Stores the task (new guid when it has none) with its actions. */
	public void dodajZadanie(Zadanie z) {
		if (z.guid == null || z.guid.equals(""))
			z.guid = UUID.randomUUID().toString();
		Date data = z.data != null ? z.data : new Date();
		if (z.lp == 0)
			z.lp = liczbaP1("select coalesce(max(LP), 0) + 1 from PHZadanie where date(Data) = ?", Wlasciwosci.FORMAT_DATY.format(data));
		ContentValues cv = new ContentValues();
		cv.put("GUID", z.guid);
		cv.put("IDKontrahenta", z.idKontrahenta);
		cv.put("Data", dataDoBazyP1(data));
		cv.put("Rodzaj", z.rodzaj);
		cv.put("Stan", z.stan);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Utworzono", dataDoBazyP1(z.utworzono != null ? z.utworzono : new Date()));
		cv.put("LP", z.lp);
		cv.put("CzasRozpoczecia", dataDoBazyP1(z.czasRozpoczecia));
		cv.put("CzasZakonczenia", dataDoBazyP1(z.czasZakonczenia));
		cv.put("Wymagana", z.wymagana);
		cv.put("PowodZamkniecia", z.powodZamkniecia);
		cv.put("WartoscNum0", z.wartoscNum0);
		cv.put("WartoscNum1", z.wartoscNum1);
		cv.put("WartoscNum2", z.wartoscNum2);
		cv.put("WartoscNum3", z.wartoscNum3);
		cv.put("WartoscNum4", z.wartoscNum4);
		cv.put("WartoscInt0", z.wartoscInt0);
		cv.put("WartoscInt1", z.wartoscInt1);
		cv.put("WartoscInt2", z.wartoscInt2);
		cv.put("WartoscInt3", z.wartoscInt3);
		cv.put("WartoscTxt0", z.wartoscTxt0);
		cv.put("WartoscTxt1", z.wartoscTxt1);
		cv.put("GuidZadania", z.guidZadania);
		cv.put("PunktGeo", z.punktGeo != null ? z.punktGeo : "");
		bazaDanych().insert("PHZadanie", null, cv);
		if (z.akcje != null && z.akcje.size() > 0)
			dodajAkcje(z, z.akcje);
	}

	/** New open visit (or other task) of the customer on the given day (month counted from 0). */
	public String dodajZadanie(int idKontrahenta, int rodzajZadania, int rok, int miesiac, int dzien, ArrayList<Akcja> akcje) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(rok, miesiac, dzien);
		Zadanie z = new Zadanie();
		z.idKontrahenta = idKontrahenta;
		z.rodzaj = rodzajZadania;
		z.stan = StanZadania.OTWARTE.getCode();
		z.data = c.getTime();
		z.akcje = akcje;
		dodajZadanie(z);
		return z.guid;
	}

	// ------------------------------------------------------------------------------------------
	// Magazyny
	// ------------------------------------------------------------------------------------------

	/**
	 * Warehouse a new document takes: the customer's own one when set, for van sales the van
	 * seller's warehouse, otherwise the van's.
	 */
	public int domyslnyMagazynDlaDok(int idKontrahenta, int rodzajAkcji) {
		int idVan = idVanaP1();
		int magazynKontrahenta = liczbaP1("select coalesce(IDMagazynu, 0) from PHKontrahent where ID = ?", idKontrahenta);
		int magazynVanSellera = liczbaP1("select coalesce(IDMagazynuVanSellera, 0) from PHVan where ID = ?", idVan);
		if ((rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()) && magazynVanSellera > 0)
			return magazynVanSellera;
		if (magazynKontrahenta > 0)
			return magazynKontrahenta;
		return liczbaP1("select coalesce(IDMagazynu, 0) from PHVan where ID = ?", idVan);
	}

	/**
	 * Surveys the customer may fill in today: valid definitions assigned to the customer, to one
	 * of its groups or to nobody in particular; one-off surveys already filled in are left out.
	 * ID = definition, Symbol, Nazwa = description, Wartosc = RodzajAkcji.ANKIETA.
	 */
	public ArrayList<Slownik> dostepneAnkiety(Kontrahent kontrahent) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		String dzis = Wlasciwosci.FORMAT_DATY.format(new Date());
		Cursor c = bazaDanych().rawQuery("select d.ID, d.Symbol, d.Opis from PHANDefAnkiety d "
				+ " where coalesce(d.Szybka, 0) = 0 "
				+ " and (d.DataOd is null or date(d.DataOd) <= ?) and (d.DataDo is null or date(d.DataDo) >= ?) "
				+ " and (exists (select 1 from PHANDefAnkietyKontrahent dk where dk.IDDefAnkiety = d.ID and dk.IDKontrahenta = ?) "
				+ "   or exists (select 1 from PHANDefAnkietyGrupaKontrahenta dg where dg.IDDefAnkiety = d.ID and dg.IDGrupyKontrahenta in (?, ?, ?)) "
				+ "   or (not exists (select 1 from PHANDefAnkietyKontrahent dk where dk.IDDefAnkiety = d.ID) "
				+ "       and not exists (select 1 from PHANDefAnkietyGrupaKontrahenta dg where dg.IDDefAnkiety = d.ID))) "
				+ " and not (coalesce(d.Jednorazowa, 0) = 1 and exists (select 1 from PHANAnkieta a where a.IDDefAnkiety = d.ID and a.IDKontrahenta = ?)) "
				+ " order by d.Symbol",
				argumentyP1(dzis, dzis, kontrahent.ID, kontrahent.Grupa1, kontrahent.Grupa2, kontrahent.GrupaCenowa, kontrahent.ID));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.isNull(1) ? "" : c.getString(1);
			s.Nazwa = c.isNull(2) ? "" : c.getString(2);
			s.Wartosc = RodzajAkcji.ANKIETA.getCode();
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Warehouses of the van a document may be issued from. */
	public ArrayList<Magazyn> dostepneMagazynyDlaDok(int idKontrahenta, int rodzajAkcji) {
		ArrayList<Magazyn> lista = new ArrayList<Magazyn>();
		Cursor c = bazaDanych().rawQuery("select m.ID, m.Symbol from PHDefinicjaMagazynu m "
				+ " where m.ID in (select IDMagazynu from PHVanMagazyn where IDVan = ?) or m.ID = ? order by m.Symbol",
				argumentyP1(idVanaP1(), domyslnyMagazynDlaDok(idKontrahenta, rodzajAkcji)));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Magazyn m = new Magazyn();
			m.ID = c.getInt(0);
			m.Symbol = c.isNull(1) ? "" : c.getString(1);
			lista.add(m);
		}
		cursorRelease(c);
		return lista;
	}

	// ------------------------------------------------------------------------------------------
	// Edycja akcji, dokumentow, kontrahentow i zadan
	// ------------------------------------------------------------------------------------------

	/** Records where the action was done ("dlugosc;szerokosc"). */
	public void edytujAkcje(String guidAkcji, String punktGeo) {
		ContentValues cv = new ContentValues();
		cv.put("PunktGeo", punktGeo);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHAkcja", cv, "GUID = ?", new String[] { guidAkcji });
	}

	/**
	 * Changes the given parts of the action; null leaves a part as it is. Opening stamps the start
	 * time, closing the close flag and approval time. The task is marked changed and started.
	 */
	public void edytujAkcje(String guidAkcji, Long idObiektu, Integer stanAkcji, Date czasRozpoczecia, Date czasZakonczenia) {
		Akcja a = getAkcja(guidAkcji);
		ContentValues cv = new ContentValues();
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		if (idObiektu != null)
			cv.put("IDObiektu", idObiektu);
		if (stanAkcji != null) {
			cv.put("Stan", stanAkcji);
			cv.put("Zamknieta", stanAkcji >= StanAkcji.ZAMKNIETA.getCode() ? 1 : 0);
			if (stanAkcji >= StanAkcji.ZAMKNIETA.getCode())
				cv.put("CzasZatwierdzenia", dataDoBazyP1(new Date()));
			if (stanAkcji >= StanAkcji.OTWARTA.getCode() && a.czasRozpoczecia == null && czasRozpoczecia == null)
				cv.put("CzasRozpoczecia", dataDoBazyP1(new Date()));
		}
		if (czasRozpoczecia != null)
			cv.put("CzasRozpoczecia", dataDoBazyP1(czasRozpoczecia));
		if (czasZakonczenia != null)
			cv.put("CzasZakonczenia", dataDoBazyP1(czasZakonczenia));
		bazaDanych().update("PHAkcja", cv, "GUID = ?", new String[] { guidAkcji });
		if (a.guidZadania != null) {
			bazaDanych().execSQL("update PHZadanie set CzasRozpoczecia = coalesce(CzasRozpoczecia, ?) where GUID = ?",
					new Object[] { dataDoBazyP1(new Date()), a.guidZadania });
			zadanieZmienioneP1(a.guidZadania);
		}
	}

	/** State of the action of the given kind that holds the document. */
	public void edytujAkcjeStan(int idDokumentu, int stanAkcji, String rodzajAkcji) {
		Cursor c = bazaDanych().rawQuery("select GUID from PHAkcja where IDObiektu = ? and Rodzaj = ?", argumentyP1(idDokumentu, rodzajAkcji));
		ArrayList<String> guidy = new ArrayList<String>();
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			guidy.add(c.getString(0));
		cursorRelease(c);
		for (String guid : guidy)
			edytujAkcje(guid, null, stanAkcji, null, null);
	}

	/** Links the survey to the action that carries it. */
	public void edytujAnkiete(int idAnkiety, String guidAkcji) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDAkcji", guidAkcji);
		bazaDanych().update("PHANAnkieta", cv, "ID = ?", argumentyP1(idAnkiety));
	}

	/** Header of the document as the order screen saves it. */
	public void edytujDokument(Dokument d) {
		ContentValues cv = new ContentValues();
		cv.put("Data", dataDoBazyP1(d.data != null ? d.data : new Date()));
		if (d.dataRealizacji != null)
			cv.put("DataRealizacji", dataDoBazyP1(d.dataRealizacji));
		cv.put("RodzajOperacji", d.rodzajOperacji);
		cv.put("TerminPlatnosci", d.terminPlatnosci);
		cv.put("Uwagi", d.uwagi != null ? d.uwagi : "");
		cv.put("Notatki", d.notatki != null ? d.notatki : "");
		cv.put("IDMagazynu", d.idMagazynu);
		cv.put("Opakowania", d.opakowania);
		cv.put("DokDlaGratisow", d.dokDlaGratisow);
		cv.put("OsobnaFaktura", d.osobnaFaktura);
		cv.put("RabatProc", d.rabatProc);
		cv.put("Rodzaj", d.rodzajDok);
		if (d.typDokumentu != null)
			cv.put("TypDokumentu", d.typDokumentu.getCode());
		if (d.pochodzenieDok != null)
			cv.put("PochodzenieDok", d.pochodzenieDok.getCode());
		cv.put("PunktGeo", d.dlugoscGoe + ";" + d.szerokoscGoe);
		cv.put("Zamkniety", d.zamkniety);
		cv.put("IDDystrybutora", d.idDystrybutora);
		cv.put("EmailDystrybutor", d.emailDystrybutor != null ? d.emailDystrybutor : "");
		cv.put("RentownoscKwota", d.rentownoscDokKwota);
		cv.put("RentownoscProc", d.rentownoscDokProc);
		bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(d.id));
		if (d.zamkniety > 0)
			bazaDanych().execSQL("update PHDok set CzasZamkniecia = ? where ID = ? and coalesce(CzasZamkniecia, '') = ''",
					new Object[] { dataDoBazyP1(new Date()), d.id });
	}

	public void edytujDokumentBlad(int idDokumentu, String blad) {
		ContentValues cv = new ContentValues();
		cv.put("BladKomunikat", blad);
		bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(idDokumentu));
	}

	/**
	 * Numbers drawn for the document; only the non-null ones are written. kp: Symbol = KP number,
	 * ID = whether the KP is printed.
	 */
	public void edytujDokumentNumer(long idDokumentu, String numer, String numerKorekty, Slownik kp, String numerFakturyOpakowania, String numerDodatkowy1) {
		ContentValues cv = new ContentValues();
		if (numer != null)
			cv.put("Numer", numer);
		if (numerKorekty != null)
			cv.put("NumerKorekty", numerKorekty);
		if (kp != null) {
			cv.put("NumerKP", kp.Symbol);
			cv.put("CzyDrukowacKP", kp.ID);
		}
		if (numerFakturyOpakowania != null)
			cv.put("NumerFakturyOpakowania", numerFakturyOpakowania);
		if (numerDodatkowy1 != null)
			cv.put("NumerDodatkowy1", numerDodatkowy1);
		if (cv.size() > 0)
			bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(idDokumentu));
	}

	public void edytujDokumentUwagi(int idDokumentu, String uwagi) {
		ContentValues cv = new ContentValues();
		cv.put("Uwagi", uwagi);
		bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(idDokumentu));
	}

	/** Closed state of the document (0 open, 1 closed, 2 rejected); closing stamps the time. */
	public void edytujDokumentZamkniety(long idDokumentu, int zamkniety) {
		ContentValues cv = new ContentValues();
		cv.put("Zamkniety", zamkniety);
		if (zamkniety > 0)
			cv.put("CzasZamkniecia", dataDoBazyP1(new Date()));
		bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(idDokumentu));
	}

	public void edytujKoncesje(Koncesja koncesja, Hashtable<String, String> pliki) {
		bazaDanych().update("PHKoncesja", wartosciKoncesjiP1(koncesja), "ID = ?", argumentyP1(koncesja.ID));
		zapiszPlikiKoncesjiP1(koncesja, pliki);
	}

	public void edytujKontakt(Kontakt kontakt) {
		bazaDanych().update("PHKontakt", wartosciKontaktuP1(kontakt), "ID = ?", argumentyP1(kontakt.ID));
	}

	/** Customer data changed on the terminal; Modyfikacja = 1 sends it as KONTRAHENT_SYNC. */
	public void edytujKontrahenta(Kontrahent k) {
		ContentValues cv = new ContentValues();
		cv.put("Symbol", k.Symbol);
		cv.put("Nazwa", k.Nazwa);
		cv.put("RodzajOperacji", k.FormaPlatnosci);
		cv.put("Warunek1", k.Upust);
		cv.put("DopuszczalnyKredyt", k.DopuszczalnyKredyt);
		cv.put("Przedstawiciel", k.Przedstawiciel);
		cv.put("TerminPlatnosci", k.TerminPlatnosci);
		cv.put("Mail", k.Mail);
		cv.put("WWW", k.WWW);
		cv.put("NIP", k.NIP);
		cv.put("Telefon", k.Telefon);
		cv.put("Kod", k.Kod);
		cv.put("Miasto", k.Miasto);
		cv.put("Ulica", k.Ulica);
		cv.put("Uwagi", k.Uwagi);
		cv.put("DniZadan", k.DniZadan);
		cv.put("DomyslnySzablonZadania", k.DomyslnySzablonZadania);
		cv.put("SzerokoscGeo", k.SzerokoscGeo);
		cv.put("DlugoscGeo", k.DlugoscGeo);
		cv.put("MailOferta", k.MailOferta);
		cv.put("Modyfikacja", 1);
		bazaDanych().update("PHKontrahent", cv, "ID = ?", argumentyP1(k.ID));
	}

	/** Own note: null leaves the active flag or the text as it is. */
	public void edytujNotatkeWlasna(Integer idNotatki, Integer aktywna, String tresc) {
		ContentValues cv = new ContentValues();
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		if (aktywna != null)
			cv.put("Aktywna", aktywna);
		if (tresc != null) {
			cv.put("Tresc", tresc);
			cv.put("SzukajPoTresc", Tools.usunPolskieZnaki(tresc).toLowerCase());
		}
		bazaDanych().update("PHNotatka", cv, "ID = ?", argumentyP1(idNotatki));
	}

	/** Quantity of a bonus position of the document. */
	public void edytujPozBonus(int idDokumentu, int idTowaru, double ilosc, int idPozycjiBonus) {
		bazaDanych().execSQL("update PHPozBonus set Ilosc = ?, IloscFaktura = ?, WartoscNetto = Cena * ?, "
				+ " WartoscBrutto = Cena * ? * (1 + coalesce((select WartoscStawkiVat from PHTowar where ID = PHPozBonus.IDTowaru), 0)) "
				+ " where ID = ? and IDDokumentu = ? and IDTowaru = ?", new Object[] { ilosc, ilosc, ilosc, ilosc, idPozycjiBonus, idDokumentu, idTowaru });
	}

	public void edytujPozycje(Pozycja pozycja) {
		bazaDanych().update("PHPoz", wartosciPozycjiP1(pozycja), "ID = ?", argumentyP1(pozycja.id));
	}

	public void edytujPrzebieg(Samochod samochod, String guidZadania) {
		ContentValues cv = new ContentValues();
		cv.put("WartoscInt0", samochod.rejestracjaID);
		cv.put("WartoscNum0", samochod.przebieg);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHZadanie", cv, "GUID = ?", new String[] { guidZadania });
	}

	public void edytujTankowanie(SamochodZdarzenie zdarzenie, String guidZadania) {
		Zadanie z = new Zadanie();
		tankowanieDoZadaniaP1(zdarzenie, z);
		ContentValues cv = new ContentValues();
		cv.put("WartoscInt0", z.wartoscInt0);
		cv.put("WartoscNum0", z.wartoscNum0);
		cv.put("WartoscNum1", z.wartoscNum1);
		cv.put("WartoscNum2", z.wartoscNum2);
		cv.put("WartoscTxt1", z.wartoscTxt1);
		cv.put("WartoscInt1", z.wartoscInt1);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHZadanie", cv, "GUID = ?", new String[] { guidZadania });
	}

	/** Where the task was entered ("dlugosc;szerokosc"). */
	public void edytujZadanie(String guidZadania, String punktGeo) {
		ContentValues cv = new ContentValues();
		cv.put("PunktGeo", punktGeo);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		bazaDanych().update("PHZadanie", cv, "GUID = ?", new String[] { guidZadania });
	}

	/** Reason the visit ended; a reason other than 0 (effective) closes the visit. */
	public void edytujZadanie(String guidZadania, int stanSynchronizacji, int powodZamkniecia, String punktGeo) {
		ContentValues cv = new ContentValues();
		cv.put("StanSynchronizacji", stanSynchronizacji);
		cv.put("PowodZamkniecia", powodZamkniecia);
		cv.put("PunktGeo", punktGeo);
		if (powodZamkniecia > 0) {
			cv.put("Stan", StanZadania.ZAMKNIETE.getCode());
			cv.put("CzasZakonczenia", dataDoBazyP1(new Date()));
		}
		bazaDanych().update("PHZadanie", cv, "GUID = ?", new String[] { guidZadania });
	}

	/**
	 * Settlement invoice (SFV) for the packaging of the action's document, with its own sales
	 * action in the same task. pkLong = new document, pkGuid = its action.
	 */
	public PrimaryKey fakturaRozliczenieOpakowan(String guidAkcji, boolean zAkcja) {
		Akcja a = getAkcja(guidAkcji);
		Dokument d = new Dokument();
		Cursor c = bazaDanych().rawQuery("select IDOdbiorcy, IDPlatnika, IDMagazynu, RodzajOperacji, TerminPlatnosci, GUID from PHDok where ID = ?", argumentyP1(a.idObiektu));
		String guidGlownego = "";
		if (c.moveToFirst()) {
			d.idOdbiorcy = c.getInt(0);
			d.idPlatnika = c.getInt(1);
			d.idMagazynu = c.getLong(2);
			d.rodzajOperacji = c.getInt(3);
			d.terminPlatnosci = c.getInt(4);
			guidGlownego = c.getString(5);
		}
		cursorRelease(c);
		d.data = new Date();
		d.numer = "";
		d.rodzajAkcji = RodzajAkcji.SPRZEDAZ.getCode();
		d.rodzajDok = RodzajDokumentu.SFV.getCode();
		d.typDokumentu = TypDokumentu.SFV;
		d.pochodzenieDok = PochodzenieDok.DOKUMENT_DO_ZADANIA;
		PrimaryKey pk = dodajDokument(d, 0);
		ContentValues cv = new ContentValues();
		cv.put("GUIDGlownego", guidGlownego);
		bazaDanych().update("PHDok", cv, "ID = ?", argumentyP1(pk.pkLong));
		pk.pkGuid = zAkcja ? dodajAkcje(a.guidZadania, pk.pkLong.intValue(), RodzajAkcji.SPRZEDAZ.getCode(), StanAkcji.OTWARTA.getCode(), 0, false) : "";
		return pk;
	}

	// ------------------------------------------------------------------------------------------
	// Odczyty: grupy, akcje, ankiety
	// ------------------------------------------------------------------------------------------

	/** Product trees (roots of PHLas), offered as group menu items by their ID. */
	public ArrayList<GrupyTowarowe> getAGrupyTowarowe() {
		ArrayList<GrupyTowarowe> lista = new ArrayList<GrupyTowarowe>();
		Cursor c = bazaDanych().rawQuery("select ID, Symbol, Nazwa, Rodzaj from PHLas where ID = IDDrzewa or coalesce(Poziom, 0) = 0 order by Symbol", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			GrupyTowarowe g = new GrupyTowarowe();
			g.ID = c.getInt(0);
			g.LP = lista.size();
			g.Symbol = c.isNull(1) ? "" : c.getString(1);
			g.Nazwa = c.isNull(2) ? "" : c.getString(2);
			g.Rodzaj = c.getInt(3);
			g.IkonaAktywna = R.drawable.ic_action_towary_wszystkie_aktywny;
			g.IkonaPasywna = R.drawable.ic_action_towary_wszystkie_pasywny;
			lista.add(g);
		}
		cursorRelease(c);
		return lista;
	}

	private static final String AKCJA_SQL_P1 = "select a.GUID, a.GUIDZadania, a.Rodzaj, a.Stan, a.Zamknieta, a.CzasRozpoczecia, a.CzasZakonczenia, "
			+ " a.Wyslana, a.Utworzono, a.CzasZatwierdzenia, a.PunktGeo, a.Wymagana, a.StanSynchronizacji, a.IDObiektu, a.LP, z.Data, "
			+ " coalesce(d.Symbol, s.Symbol, '') as rodzajsymbol, coalesce(d.Opis, '') as opis "
			+ " from PHAkcja a left join PHZadanie z on z.GUID = a.GUIDZadania "
			+ " left join PHANAnkieta an on a.Rodzaj = " + 4 + " and an.ID = a.IDObiektu "
			+ " left join PHANDefAnkiety d on d.ID = an.IDDefAnkiety "
			+ " left join PHSlownik s on s.Typ = 2 and s.ID = a.Rodzaj ";

	private Akcja akcjaZKursoraP1(Cursor c) {
		Akcja a = new Akcja();
		a.guid = c.getString(0);
		a.guidZadania = c.getString(1);
		a.rodzaj = c.getInt(2);
		a.stanAkcji = c.getInt(3);
		a.zamknieta = c.getInt(4);
		a.czasRozpoczecia = dataZBazyP1(c.getString(5));
		a.czasZakonczenia = dataZBazyP1(c.getString(6));
		a.wyslana = c.getInt(7);
		a.utworzono = dataZBazyP1(c.getString(8));
		a.czasZatwierdzenia = dataZBazyP1(c.getString(9));
		a.punktGeo = c.isNull(10) ? "" : c.getString(10);
		a.wymagana = c.getInt(11);
		a.stanSynchronizacji = c.getInt(12);
		a.idObiektu = c.getLong(13);
		a.lp = c.getInt(14);
		a.dataZadania = dataZBazyP1(c.getString(15));
		a.rodzajSymbol = c.getString(16);
		a.opis = c.getString(17);
		return a;
	}

	private Akcja akcjaP1(String warunek, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery(AKCJA_SQL_P1 + warunek, argumentyP1(wartosci));
		Akcja a = c.moveToFirst() ? akcjaZKursoraP1(c) : null;
		cursorRelease(c);
		return a;
	}

	/** The action; an empty one (opis "") when the guid is unknown. */
	public Akcja getAkcja(String guidAkcji) {
		Akcja a = akcjaP1(" where a.GUID = ?", guidAkcji);
		if (a == null) {
			a = new Akcja();
			a.opis = "";
			a.rodzajSymbol = "";
		}
		return a;
	}

	/** The action of the given kind that holds the document; null when there is none. */
	public Akcja getAkcja(int idObiektu, RodzajAkcji rodzajAkcji) {
		return akcjaP1(" where a.IDObiektu = ? and a.Rodzaj = ?", idObiektu, rodzajAkcji.getCode());
	}

	/** The action that holds the document, whatever its kind; an empty one when none. */
	public Akcja getAkcjaObiektu(long idObiektu) {
		Akcja a = akcjaP1(" where a.IDObiektu = ? and a.Rodzaj <> ? order by a.Utworzono desc", idObiektu, RodzajAkcji.ANKIETA.getCode());
		return a != null ? a : getAkcja("");
	}

	/**
	 * Actions of the task for its list: id (guid), stanakcji, rodzaj, idobiektu, rodzajsymbol,
	 * wartosc / wartoscbrutto of the document or KP behind it, opis (its number), kolor (state).
	 */
	public AkcjeZadania getAkcje(String guidZadania) {
		AkcjeZadania az = new AkcjeZadania();
		Cursor z = bazaDanych().rawQuery("select z.Data, coalesce(s.Symbol, '') from PHZadanie z left join PHSlownik s on s.Typ = 1 and s.ID = z.Rodzaj where z.GUID = ?", new String[] { guidZadania });
		if (z.moveToFirst()) {
			Date data = dataZBazyP1(z.getString(0));
			az.dataZadania = data != null ? Wlasciwosci.FORMAT_DATY.format(data) : "";
			az.symbolZadania = z.getString(1);
		}
		cursorRelease(z);
		int windykacja = RodzajAkcji.WINDYKACJA.getCode();
		int ankieta = RodzajAkcji.ANKIETA.getCode();
		az.akcjeZadania = bazaDanych().rawQuery("select a.rowid as _id, a.GUID as id, a.Stan as stanakcji, a.Rodzaj as rodzaj, a.IDObiektu as idobiektu, a.LP as lp, "
				+ " coalesce(d.Symbol, s.Symbol, '') as rodzajsymbol, "
				+ " case when a.Rodzaj = " + windykacja + " then (select sum(Wartosc) from PHKPPoz where IDDokumentu = a.IDObiektu) "
				+ "      when a.Rodzaj = " + ankieta + " or a.IDObiektu <= 0 then '' "
				+ "      else (select sum(WartoscNetto) from PHPoz where IDDokumentu = a.IDObiektu) end as wartosc, "
				+ " case when a.Rodzaj = " + windykacja + " or a.Rodzaj = " + ankieta + " or a.IDObiektu <= 0 then '' "
				+ "      else (select sum(WartoscBrutto) from PHPoz where IDDokumentu = a.IDObiektu) end as wartoscbrutto, "
				+ " case when a.Rodzaj = " + windykacja + " then coalesce((select Numer from PHKPDok where ID = a.IDObiektu), '') "
				+ "      when a.Rodzaj = " + ankieta + " then coalesce(d.Opis, '') "
				+ "      else coalesce((select Numer from PHDok where ID = a.IDObiektu), '') end as opis, "
				+ " case a.Stan when 1 then '#FFC000' when 2 then '#4CAF50' when 3 then '#2196F3' else '' end as kolor "
				+ " from PHAkcja a left join PHANAnkieta an on a.Rodzaj = " + ankieta + " and an.ID = a.IDObiektu "
				+ " left join PHANDefAnkiety d on d.ID = an.IDDefAnkiety "
				+ " left join PHSlownik s on s.Typ = 2 and s.ID = a.Rodzaj "
				+ " where a.GUIDZadania = ? order by a.LP", new String[] { guidZadania });
		return az;
	}

	/** Actions of a visit template (PHSzablonWizyty), in template order. */
	public ArrayList<Akcja> getAkcjeSzablonu(int idSzablonu) {
		ArrayList<Akcja> lista = new ArrayList<Akcja>();
		Cursor c = bazaDanych().rawQuery("select w.RodzajAkcji, coalesce(w.Wymagane, 0), coalesce(s.Symbol, '') from PHSzablonWizyty w "
				+ " left join PHSlownik s on s.Typ = 2 and s.ID = w.RodzajAkcji where w.IDSzablonu = ? order by w.ID", argumentyP1(idSzablonu));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Akcja a = new Akcja();
			a.rodzaj = c.getInt(0);
			a.wymagana = c.getInt(1);
			a.rodzajSymbol = c.getString(2);
			a.stanAkcji = StanAkcji.NOWA.getCode();
			a.lp = lista.size() + 1;
			a.opis = "";
			lista.add(a);
		}
		cursorRelease(c);
		return lista;
	}

	/** Number of the task's actions, or of its closed ones. */
	public int getAkcjeZadaniaCount(String guidZadania, boolean zamkniete) {
		return liczbaP1("select count(*) from PHAkcja where GUIDZadania = ? and (cast(? as integer) = 0 or Stan >= ?)",
				guidZadania, zamkniete ? 1 : 0, StanAkcji.ZAMKNIETA.getCode());
	}

	public int getAlternatywnySerwisFlag() {
		return liczbaP1("select coalesce(AlternatywnySerwis, 0) from PHStanTerminala");
	}

	/** Surveys of the customer made in the period; where uses aliases a. (PHANAnkieta) and sz. (definition). */
	public ArrayList<AnkietaHistoriaLayout> getAnkieta(int idKontrahenta, Date od, Date doDnia, String warunek) {
		ArrayList<AnkietaHistoriaLayout> lista = new ArrayList<AnkietaHistoriaLayout>();
		Cursor c = bazaDanych().rawQuery("select coalesce(sz.Symbol, '') as symbol, a.Utworzono, coalesce(ak.CzasZakonczenia, a.Utworzono) as zapisano, "
				+ " a.ZatwierdzonoPH, coalesce(ak.Stan, 0) as stanakcji, a.GUIDAkcji "
				+ " from PHANAnkieta a left join PHANDefAnkiety sz on sz.ID = a.IDDefAnkiety left join PHAkcja ak on ak.GUID = a.GUIDAkcji "
				+ " where a.IDKontrahenta = ? and date(a.Utworzono) between ? and ? " + warunek + " order by a.Utworzono desc",
				argumentyP1(idKontrahenta, Wlasciwosci.FORMAT_DATY.format(od), Wlasciwosci.FORMAT_DATY.format(doDnia)));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			AnkietaHistoriaLayout a = new AnkietaHistoriaLayout();
			a.symbol = c.getString(0);
			a.utworzono = dataZBazyP1(c.getString(1));
			a.zapisano = dataZBazyP1(c.getString(2));
			a.zatwierdzono = dataZBazyP1(c.getString(3));
			a.stanAkcji = c.getInt(4);
			a.guidAkcji = c.getString(5);
			lista.add(a);
		}
		cursorRelease(c);
		return lista;
	}

	public boolean getBezSynchronizacji() {
		return liczbaP1("select coalesce(BezSynchronizacji, 0) from PHStanTerminala") > 0;
	}

	/**
	 * Credit blocks of the customer per platform (PHBlokadyPlatforma), each shown as label, limit
	 * and amount used; used above the limit is red. The document's amounts per platform (key
	 * IDPlatformy) count as used.
	 */
	public ArrayList getBlokadyWykorzystanie(Kontrahent kontrahent, Hashtable dokument) {
		ArrayList<Blokada> lista = new ArrayList<Blokada>();
		String dzis = Wlasciwosci.FORMAT_DATY.format(new Date());
		Cursor c = bazaDanych().rawQuery("select b.ID, b.IDPlatformy, coalesce(b.Opis, ''), b.Blokada1, b.Blokada2, b.Blokada3, "
				+ " b.Blokada1PoPlatniku, b.Blokada2PoPlatniku, b.Blokada3PoPlatniku from PHBlokadyPlatforma b where b.IDKontrahenta in (?, ?) order by b.IDPlatformy",
				argumentyP1(kontrahent.ID, kontrahent.IDPlatnika));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			int idPlatformy = c.getInt(1);
			Blokada b = new Blokada(c.getString(2));
			b.ID = c.getInt(0);
			double zDokumentu = 0;
			try {
				zDokumentu = Double.parseDouble(String.valueOf(dokument.get("" + idPlatformy)).replace(",", "."));
			} catch (Exception e) {
			}
			for (int i = 1; i <= 3; i++) {
				int idKontr = c.getInt(5 + i) > 0 && kontrahent.IDPlatnika > 0 ? kontrahent.IDPlatnika : kontrahent.ID;
				String warunek = " from PHPlatnosc where IDKontrahenta = ? and (IDPlatformy = ? or cast(? as integer) = 0) and Pozostalo > 0 ";
				double wykorzystanie;
				if (i == 1)
					wykorzystanie = kwotaP1("select coalesce(sum(Pozostalo), 0) " + warunek, idKontr, idPlatformy, idPlatformy) + zDokumentu;
				else if (i == 2)
					wykorzystanie = kwotaP1("select coalesce(sum(Pozostalo), 0) " + warunek + " and date(DataPlatnosci) < ?", idKontr, idPlatformy, idPlatformy, dzis);
				else
					wykorzystanie = kwotaP1("select coalesce(max(julianday(?) - julianday(date(DataPlatnosci))), 0) " + warunek, dzis, idKontr, idPlatformy, idPlatformy);
				double limit = c.getDouble(2 + i);
				String etykieta = tekstP1("select Etykieta from PHDefinicjaBlokad where Rodzaj = ?", i);
				ColorString[] opcje = new ColorString[] {
						new ColorString(0, etykieta.equals("") ? "Blokada " + i : etykieta),
						new ColorString(0, limit > 0 ? Tools.formatDecimal2(limit) : ""),
						new ColorString(limit > 0 && wykorzystanie > limit ? android.graphics.Color.RED : 0, limit > 0 ? Tools.formatDecimal2(wykorzystanie) : "") };
				if (i == 1)
					b.setBlokada1(opcje[0], opcje[1], opcje[2]);
				else if (i == 2)
					b.setBlokada2(opcje[0], opcje[1], opcje[2]);
				else
					b.setBlokada3(opcje[0], opcje[1], opcje[2]);
			}
			lista.add(b);
		}
		cursorRelease(c);
		return lista;
	}

	/** Bonus goods already on the document: product -> quantity. */
	public java.util.HashMap<Integer, Double> getBonusyNaDok(int idDokumentu) {
		java.util.HashMap<Integer, Double> mapa = new java.util.HashMap<Integer, Double>();
		Cursor c = bazaDanych().rawQuery("select IDTowaru, sum(Ilosc) from PHPozBonus where IDDokumentu = ? group by IDTowaru", argumentyP1(idDokumentu));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			mapa.put(c.getInt(0), c.getDouble(1));
		cursorRelease(c);
		return mapa;
	}

	/**
	 * 1 when the position is priced without the settlement price: the product says so, or an
	 * active promotion of the document's customer on it does.
	 */
	public int getCenaRozliczeniowaFlaga(Towar towar, int idDokumentu) {
		return liczbaP1("select max(f) from (select coalesce(BezUstalaniaCenyRozliczeniowej, 0) as f from PHTowar where ID = ? "
				+ " union all select coalesce(pt.BezUstalaniaCenyRozliczeniowej, 0) from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji "
				+ "   where pt.IDTowaru = ? and coalesce(pt.Aktywna, 0) = 1 and date('now') between date(p.DataOd) and date(p.DataDo) "
				+ "   and exists (select 1 from PHDok d where d.ID = ?))", towar.ID, towar.ID, idDokumentu);
	}

	/** Price of the product in the given price list (PHCena.IDGrupyKontrahentow); zeros when none. */
	public Cena getCenaZCennika(int idTowaru, int idCennika) {
		Cena cena = new Cena();
		Cursor c = bazaDanych().rawQuery("select CenaNetto, CenaBrutto from PHCena where IDTowaru = ? and IDGrupyKontrahentow = ?", argumentyP1(idTowaru, idCennika));
		if (c.moveToFirst()) {
			cena.cenaNetto = c.getDouble(0);
			cena.cenaBrutto = c.getDouble(1);
		}
		cursorRelease(c);
		return cena;
	}

	/**
	 * Rows of the last remote report (POBRANIERAPORTU), kept by the synchronisation in table
	 * PHDaneRaportu; an empty cursor with the id and tytul columns while there is none.
	 */
	public Cursor getDaneRaportu(String klucz) {
		if (DbObjectHelper.TableExists(bazaDanych(), "PHDaneRaportu"))
			return bazaDanych().rawQuery("select rowid as _id, * from PHDaneRaportu", null);
		return bazaDanych().rawQuery("select 0 as _id, 0 as id, '' as tytul where 0 = 1", null);
	}

	private PHDefinicjaKrokuAkcji definicjaKrokuP1(Cursor c) {
		PHDefinicjaKrokuAkcji d = new PHDefinicjaKrokuAkcji();
		d.ID = kolumnaIntP1(c, "id");
		d.IDDefinicjiKroku = kolumnaIntP1(c, "iddefinicjikroku");
		d.IDDefAnkiety = kolumnaIntP1(c, "iddefankiety");
		d.Etykieta = kolumnaTekstP1(c, "etykieta");
		d.Rodzaj = kolumnaIntP1(c, "rodzaj");
		d.DaneRodzaju = kolumnaTekstP1(c, "danerodzaju");
		d.Konieczne = kolumnaIntP1(c, "konieczne");
		d.Kolejnosc = kolumnaIntP1(c, "kolejnosc");
		return d;
	}

	/**
	 * Steps to fill in for the action: the positions of the survey template behind it (children
	 * keyed by the parent answer that shows them), or the step definitions of its action kind.
	 */
	public ArrayList<PHDefinicjaKrokuAkcji> getDefinicjaKrokuAkcji(String guidAkcji) {
		ArrayList<PHDefinicjaKrokuAkcji> lista = new ArrayList<PHDefinicjaKrokuAkcji>();
		java.util.HashMap<Integer, PHDefinicjaKrokuAkcji> wgId = new java.util.HashMap<Integer, PHDefinicjaKrokuAkcji>();
		Cursor c = bazaDanych().rawQuery("select p.ID as id, p.ID as iddefinicjikroku, an.IDDefAnkiety as iddefankiety, coalesce(p.Etykieta, '') as etykieta, "
				+ " p.Rodzaj as rodzaj, coalesce(p.DaneRodzaju, '') as danerodzaju, coalesce(p.Konieczne, 0) as konieczne, p.Kolejnosc as kolejnosc, "
				+ " coalesce(p.IDNadrzednego, 0) as idnadrzednego, coalesce(p.WarunekWidocznosci, '') as warunekwidocznosci "
				+ " from PHANAnkieta an join PHANDefAnkiety d on d.ID = an.IDDefAnkiety join PHANPozSzablonu p on p.IDSzablonu = d.IDSzablonu "
				+ " where an.GUIDAkcji = ? "
				+ " union all "
				+ " select k.ID, k.IDDefinicjiKroku, 0, coalesce(k.Etykieta, ''), k.Rodzaj, coalesce(k.DaneRodzaju, ''), 0, k.Kolejnosc, 0, '' "
				+ " from PHDefinicjaKrokuAkcji k join PHAkcja a on a.Rodzaj = k.IDSlownika "
				+ " where a.GUID = ? and not exists (select 1 from PHANAnkieta where GUIDAkcji = a.GUID) "
				+ " order by idnadrzednego, kolejnosc", new String[] { guidAkcji, guidAkcji });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PHDefinicjaKrokuAkcji d = definicjaKrokuP1(c);
			PHDefinicjaKrokuAkcji nadrzedny = wgId.get(kolumnaIntP1(c, "idnadrzednego"));
			if (nadrzedny != null) {
				if (nadrzedny.podrzedne == null)
					nadrzedny.podrzedne = new java.util.HashMap<String, PHDefinicjaKrokuAkcji>();
				nadrzedny.podrzedne.put(kolumnaTekstP1(c, "warunekwidocznosci"), d);
			} else
				lista.add(d);
			wgId.put(d.ID, d);
		}
		cursorRelease(c);
		return lista;
	}

	/** Symbol of the warehouse definition, "" when unknown. */
	public String getDefinicjaMagazynu(int idMagazynu) {
		return tekstP1("select Symbol from PHDefinicjaMagazynu where ID = ?", idMagazynu);
	}

	/** Trade document the server made of the order (latest state carrying one). */
	public String getDokHandlowyDokumentu(int idDokumentu) {
		return tekstP1("select DokHandlowy from PHStanDok where IDDokumentu = ? and coalesce(DokHandlowy, '') <> '' order by Utworzono desc", idDokumentu);
	}

	/** Incoming documents waiting to be checked and still unmodified: those AWyborDokDoSprawdzenia lists. */
	public int getDokumentyDoSprawdzeniaCount() {
		return liczbaP1("select count(*) from PHDok where PochodzenieDok = ? and Zamkniety = ?",
				PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA.getCode(), ZamkniecieDok.NIEMODYFIKOWANY.getCode());
	}

	/** Warehouses of the van (ID, Symbol). */
	public ArrayList<Slownik> getDostepneMagazyny(String rodzaj) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery("select m.ID, m.Symbol from PHDefinicjaMagazynu m "
				+ " where m.ID in (select IDMagazynu from PHVanMagazyn where IDVan = ?) or m.ID = (select IDMagazynu from PHVan where ID = ?) order by m.Symbol",
				argumentyP1(idVanaP1(), idVanaP1()));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.isNull(1) ? "" : c.getString(1);
			s.Nazwa = s.Symbol;
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/**
	 * Warehouses of the van holding the product, as picked from a list (position = choice):
	 * Slownik ID = warehouse, Symbol = "symbol (quantity)".
	 */
	public ArrayList<Slownik> getDostepneMagazynyZeStanem(int idTowaru) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery("select m.ID, m.Symbol, s.Ilosc - coalesce((select sum(z.Ilosc) from PHZmniejszenieStanu z where z.IDTowaru = s.IDTowaru and z.IDMagazynu = s.IDMagazynu), 0) "
				+ " from PHStanMagazynowy s join PHDefinicjaMagazynu m on m.ID = s.IDMagazynu "
				+ " where s.IDTowaru = ? and s.Ilosc > 0 and s.IDMagazynu in (select IDMagazynu from PHVanMagazyn where IDVan = ?) order by m.Symbol",
				argumentyP1(idTowaru, idVanaP1()));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = (c.isNull(1) ? "" : c.getString(1)) + " (" + Tools.formatDecimal2(c.getDouble(2)) + ")";
			s.Wartosc = c.getDouble(2);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Hints offered while typing a remark: remarks and notes written on documents before. */
	public List<String> getDostepnePodpowiedziUwagiNotatki() {
		return listaTekstowP1("select Uwagi from PHDok where coalesce(Uwagi, '') <> '' union select Notatki from PHDok where coalesce(Notatki, '') <> '' order by 1");
	}

	/** Remarks to pick from: the ones used most often on documents. */
	public List<String> getDostepneUwagiNotatki() {
		return listaTekstowP1("select Uwagi from PHDok where coalesce(Uwagi, '') <> '' group by Uwagi order by count(*) desc, Uwagi limit 50");
	}

	public String getGuidZadania_GuidAkcji(String guidAkcji) {
		return tekstP1("select GUIDZadania from PHAkcja where GUID = ?", guidAkcji);
	}

	/** Van of the terminal (PHKonfiguracja.PH_ID). */
	private int idVanaP1() {
		return liczbaP1("select PH_ID from PHKonfiguracja");
	}

	/** Comma list of the integers found in a list text such as PHKontrahent.Promocje ("0" when none). */
	private String listaLiczbP1(String lista) {
		StringBuilder sb = new StringBuilder("0");
		for (String s : (lista == null ? "" : lista).split("[,; ]")) {
			try {
				int liczba = Integer.parseInt(s.trim());
				sb.append(",").append(liczba);
			} catch (NumberFormatException e) {
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------------------------------
	// Historia: ankiety, KP, dokumenty
	// ------------------------------------------------------------------------------------------

	/**
	 * Surveys made in the period (all customers when idKontrahenta is 0): symbol, zapisano,
	 * zatwierdzono, guidakcji, stanakcji, kolor; where uses alias a. (PHANAnkieta).
	 */
	public Cursor getHistoriaAnkiet(int idKontrahenta, Date od, Date doDnia, String warunek) {
		return bazaDanych().rawQuery("select a.ID as _id, coalesce(k.Symbol, '') || ' ' || coalesce(sz.Symbol, '') as symbol, "
				+ " coalesce(a.ZatwierdzonoPH, '') as zatwierdzono, coalesce(ak.CzasZakonczenia, a.Utworzono) as zapisano, "
				+ " a.GUIDAkcji as guidakcji, coalesce(ak.Stan, 0) as stanakcji, "
				+ " case when a.ZatwierdzonoPH is null then '#FFC000' else '#4CAF50' end as kolor "
				+ " from PHANAnkieta a left join PHANDefAnkiety sz on sz.ID = a.IDDefAnkiety left join PHAkcja ak on ak.GUID = a.GUIDAkcji "
				+ " left join PHKontrahent k on k.ID = a.IDKontrahenta "
				+ " where (cast(? as integer) = 0 or a.IDKontrahenta = ?) and date(a.Utworzono) between ? and ? " + warunek + " order by a.Utworzono desc",
				argumentyP1(idKontrahenta, idKontrahenta, Wlasciwosci.FORMAT_DATY.format(od), Wlasciwosci.FORMAT_DATY.format(doDnia)));
	}

	/** "yyyy-MM-dd" of the day the given number of days back. */
	private String dzienWsteczP1(int dni) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -dni);
		return String.format("%tF", c);
	}

	/** KP documents found by the condition (aliases dok, poz, kont), newest first. */
	private ArrayList<DokKP> historiaKPP1(int idKontrahenta, String od, String doDnia, String warunek) {
		ArrayList<Integer> idKP = listaIdP1("select distinct dok.ID from PHKPDok dok left join PHKPPoz poz on poz.IDDokumentu = dok.ID "
				+ " left join PHKontrahent kont on kont.ID = dok.IDKontrahenta "
				+ " where (cast(? as integer) = 0 or dok.IDKontrahenta = ?) and date(dok.Data) between ? and ? " + warunek + " order by dok.Data desc",
				idKontrahenta, idKontrahenta, od, doDnia);
		ArrayList<DokKP> lista = new ArrayList<DokKP>();
		for (int id : idKP)
			lista.add(getKP(id));
		return lista;
	}

	public ArrayList<DokKP> getHistoriaKP(int idKontrahenta, int dniWstecz, String warunek) {
		return historiaKPP1(idKontrahenta, dzienWsteczP1(dniWstecz), "2099-12-31", warunek);
	}

	public ArrayList<DokKP> getHistoriaKP(int idKontrahenta, Date od, Date doDnia, String warunek) {
		return historiaKPP1(idKontrahenta, Wlasciwosci.FORMAT_DATY.format(od), Wlasciwosci.FORMAT_DATY.format(doDnia), warunek);
	}

	/** KP positions: datarok, datamiesiac, datadzien, numerkp, numerdok, wartosc, symbol. */
	private Cursor historiaKPPozycjeP1(int idKontrahenta, String od, String doDnia, String warunek, int idKP) {
		return bazaDanych().rawQuery("select poz.ID as _id, poz.ID as id, strftime('%Y', dok.Data) as datarok, strftime('%m', dok.Data) as datamiesiac, "
				+ " strftime('%d', dok.Data) as datadzien, dok.Numer as numerkp, coalesce(p.numer, poz.OpisPlatnosci, '') as numerdok, "
				+ " poz.Wartosc as wartosc, coalesce(kont.Symbol, '') as symbol "
				+ " from PHKPPoz poz join PHKPDok dok on dok.ID = poz.IDDokumentu left join PHPlatnosc p on p.ID = poz.IDPlatnosci "
				+ " left join PHKontrahent kont on kont.ID = dok.IDKontrahenta "
				+ " where (cast(? as integer) = 0 or dok.IDKontrahenta = ?) and (cast(? as integer) = 0 or dok.ID = ?) and date(dok.Data) between ? and ? " + warunek
				+ " order by dok.Data desc", argumentyP1(idKontrahenta, idKontrahenta, idKP, idKP, od, doDnia));
	}

	public Cursor getHistoriaKPPozycje(int idKontrahenta, int dniWstecz, int idKP) {
		return historiaKPPozycjeP1(idKontrahenta, idKP > 0 ? "2000-01-01" : dzienWsteczP1(dniWstecz), "2099-12-31", "", idKP);
	}

	public Cursor getHistoriaKPPozycje(int idKontrahenta, Date od, Date doDnia, String warunek, int idKP) {
		return historiaKPPozycjeP1(idKontrahenta, Wlasciwosci.FORMAT_DATY.format(od), Wlasciwosci.FORMAT_DATY.format(doDnia), warunek, idKP);
	}

	/**
	 * Documents as history rows; warunek uses aliases dok (PHDok) and kont (PHKontrahent). Without
	 * obce, documents sent in for checking are left out.
	 */
	private ArrayList<DokumentHistoriaLayout> historiaZamowienP1(int idKontrahenta, String od, String doDnia, String warunek, boolean obce) {
		ArrayList<DokumentHistoriaLayout> lista = new ArrayList<DokumentHistoriaLayout>();
		Cursor c = bazaDanych().rawQuery("select dok.ID, dok.Data, coalesce(nullif(dok.Numer, ''), dok.IDObce, '') as numer, dok.RodzajAkcji, dok.Zamkniety, "
				+ " coalesce((select sum(WartoscNetto) from PHPoz where IDDokumentu = dok.ID), 0), "
				+ " coalesce((select sum(WartoscBrutto) from PHPoz where IDDokumentu = dok.ID), 0), "
				+ " coalesce(dok.Email, ''), coalesce((select Symbol from PHSlownik where Typ = ? and ID = dok.IDDystrybutora), dok.EmailDystrybutor, ''), "
				+ " coalesce((select Symbol from PHTypyDokumentowKontrahenta where ID = dok.Rodzaj), ''), "
				+ " coalesce((select Symbol from PHSlownik where Typ = ? and ID = dok.RodzajAkcji), ''), coalesce(dok.RentownoscProc, 0), dok.IDOdbiorcy "
				+ " from PHDok dok left join PHKontrahent kont on kont.ID = dok.IDOdbiorcy "
				+ " where (cast(? as integer) = 0 or dok.IDOdbiorcy = ?) and date(dok.Data) between ? and ? and (cast(? as integer) = 1 or coalesce(dok.PochodzenieDok, 0) <> cast(? as integer)) "
				+ warunek + " order by dok.Data desc",
				argumentyP1(TypSlownika.DYSTRYBUTORZY.getCode(), TypSlownika.RODZAJE_AKCJI.getCode(), idKontrahenta, idKontrahenta, od, doDnia,
						obce ? 1 : 0, PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA.getCode()));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			DokumentHistoriaLayout d = new DokumentHistoriaLayout();
			d.id = c.getInt(0);
			Date data = dataZBazyP1(c.getString(1));
			d.datarok = data != null ? Wlasciwosci.FORMAT_ROK.format(data) : "";
			d.datamiesiac = data != null ? Wlasciwosci.FORMAT_MIESIAC.format(data) : "";
			d.datadzien = data != null ? Wlasciwosci.FORMAT_DZIEN.format(data) : "";
			d.numerDokumentu = c.getString(2);
			int rodzajAkcji = c.getInt(3);
			d.ikona = (rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode() || rodzajAkcji == RodzajAkcji.OFERTA.getCode()) ? 0 : 2;
			int zamkniety = c.getInt(4);
			d.kolor = zamkniety == ZamkniecieDok.ODRZUCONY.getCode() ? android.graphics.Color.RED
					: zamkniety == ZamkniecieDok.ZAMKNIETY.getCode() ? android.graphics.Color.rgb(76, 175, 80) : android.graphics.Color.rgb(255, 192, 0);
			d.netto = c.getDouble(5);
			d.brutto = c.getDouble(6);
			d.email = c.getString(7);
			d.dystrybutor = c.getString(8);
			d.typdokumentustr = c.getString(9);
			d.typdok = c.getString(10);
			d.rentownosc = Tools.formatDecimal2(c.getDouble(11)) + "%";
			d.idOdbiorcy = c.getInt(12);
			lista.add(d);
		}
		cursorRelease(c);
		return lista;
	}

	/** Documents of the customer from the last days, of the given action kinds (csv, "" = all). */
	public ArrayList<DokumentHistoriaLayout> getHistoriaZamowien(Integer idKontrahenta, int dniWstecz, String pakiet, String rodzajeAkcji) {
		String warunek = rodzajeAkcji.trim().equals("") ? "" : " and dok.RodzajAkcji in (" + listaLiczbP1(rodzajeAkcji) + ")";
		return historiaZamowienP1(idKontrahenta, dzienWsteczP1(dniWstecz), "2099-12-31", warunek, false);
	}

	public ArrayList<DokumentHistoriaLayout> getHistoriaZamowien(int idKontrahenta, Date od, Date doDnia, String pakiet, String warunek, boolean obce) {
		return historiaZamowienP1(idKontrahenta, Wlasciwosci.FORMAT_DATY.format(od), Wlasciwosci.FORMAT_DATY.format(doDnia), warunek, obce);
	}

	/** ID of the document with the guid, 0 when none. */
	public int getIDDokumentu(String guidDokumentu) {
		return liczbaP1("select ID from PHDok where GUID = ?", guidDokumentu);
	}

	public int getImportZdjecFlag() {
		return liczbaP1("select coalesce(ImportZdjec, 0) from PHStanTerminala");
	}

	public String getKomunikatSynchronizacja() {
		return tekstP1("select KomunikatSynchronizacja from PHStanTerminala");
	}

	/** Concessions of the customer: id, symbol (kind), dataod, datado, datazezwolenia. */
	public Cursor getKoncesjeKontrahenta(int idKontrahenta, int tylkoWazne) {
		return bazaDanych().rawQuery("select k.ID as _id, k.ID as id, coalesce((select s.Symbol from PHSlownik s where s.Typ = ? and s.Wartosc = k.Rodzaj), '') as symbol, "
				+ " coalesce(date(k.DataOd), '') as dataod, coalesce(date(k.DataDo), '') as datado, coalesce(date(k.DataZezwolenia), '') as datazezwolenia "
				+ " from PHKoncesja k where k.IDKontrahenta = ? and (cast(? as integer) = 0 or date(k.DataDo) >= date('now')) order by k.DataDo",
				argumentyP1(TYP_SLOWNIKA_KONCESJE, idKontrahenta, tylkoWazne));
	}

	public int getKoniecznaSynchronizacjaFlag() {
		return liczbaP1("select coalesce(KoniecznaSynchronizacja, 0) from PHStanTerminala");
	}

	/**
	 * Customers for pick lists; the condition (" and ...") may use k. columns and koncesja (1 when
	 * it holds a valid concession). prezentacja = name, adres = city and street.
	 */
	private Cursor kontrahenciP1(String warunek, int sortowanie) {
		return bazaDanych().rawQuery("select * from (select k.ID as _id, k.ID as id, k.Symbol as symbol, k.Nazwa as nazwa, k.Miasto as miasto, k.Ulica as ulica, "
				+ " coalesce(k.Nazwa, '') as prezentacja, trim(coalesce(k.Miasto, '') || ' ' || coalesce(k.Ulica, '')) as adres, coalesce(k.Siec, '') as siec, "
				+ " coalesce(k.ZlyPlatnik, 0) as zlyplatnik, coalesce((select o.Kolor from PHOpisSlownika o where o.ID = k.StanWspolpracy), '') as kolor, "
				+ " case when exists (select 1 from PHNotatka n where n.IDKontrahenta = k.ID and n.Aktywna = 1) then 1 else 0 end as notatka, "
				+ " case when exists (select 1 from PHKoncesja c where c.IDKontrahenta = k.ID and date(c.DataDo) >= date('now')) then 1 else 0 end as koncesja, "
				+ " k.SzukajPoSymbolNazwa as szukajposymbolnazwa, k.DniZadan as dnizadan "
				+ " from PHKontrahent k where coalesce(k.Pokazywany, 1) <> 0) k where 1 = 1 " + warunek
				+ " order by " + (sortowanie == 1 ? "k.nazwa" : "k.symbol"), null);
	}

	public Cursor getKontrahenci(String warunek, int sortowanie) {
		return kontrahenciP1(warunek, sortowanie);
	}

	/** As above; a weekday bit other than 0 keeps customers visited on that day. */
	public Cursor getKontrahenci(String warunek, int sortowanie, int dzienTygodnia) {
		return kontrahenciP1(warunek + (dzienTygodnia > 0 ? " and (k.dnizadan & " + dzienTygodnia + ") > 0 " : ""), sortowanie);
	}

	/**
	 * Customers to visit on the days of the weekday mask (PHKontrahent.DniZadan, or the van's own
	 * PHKontrahentDniZadan): id, domyslnyszablonzadania, lp (weight).
	 */
	public Cursor getKontrahenciDoWizyt(int dniTygodnia, int sortowanie) {
		return bazaDanych().rawQuery("select k.ID as _id, k.ID as id, coalesce(k.DomyslnySzablonZadania, 0) as domyslnyszablonzadania, "
				+ " coalesce((select max(d.Waga) from PHKontrahentDniZadan d where d.IDKontrahenta = k.ID and (d.DniZadan & ?) > 0), 0) as lp "
				+ " from PHKontrahent k where (coalesce(k.DniZadan, 0) & ?) > 0 "
				+ "  or exists (select 1 from PHKontrahentDniZadan d where d.IDKontrahenta = k.ID and (d.DniZadan & ?) > 0) "
				+ " order by " + (sortowanie == 1 ? "k.Nazwa" : sortowanie == 2 ? "lp, k.Symbol" : "k.Symbol"),
				argumentyP1(dniTygodnia, dniTygodnia, dniTygodnia));
	}

	private Kontrahent kontrahentP1(String warunek, Object... wartosci) {
		Cursor c = bazaDanych().rawQuery("select * from PHKontrahent " + warunek, argumentyP1(wartosci));
		Kontrahent k = null;
		if (c.moveToFirst()) {
			k = new Kontrahent();
			k.ID = kolumnaIntP1(c, "ID");
			k.Symbol = kolumnaTekstP1(c, "Symbol");
			k.Nazwa = kolumnaTekstP1(c, "Nazwa");
			k.FormaPlatnosci = kolumnaIntP1(c, "RodzajOperacji");
			k.Upust = kolumnaDoubleP1(c, "Warunek1");
			k.DopuszczalnyKredyt = kolumnaDoubleP1(c, "DopuszczalnyKredyt");
			k.Przedstawiciel = kolumnaTekstP1(c, "Przedstawiciel");
			k.TerminPlatnosci = kolumnaIntP1(c, "TerminPlatnosci");
			k.Mail = kolumnaTekstP1(c, "Mail");
			k.WWW = kolumnaTekstP1(c, "WWW");
			k.Pokazywany = kolumnaIntP1(c, "Pokazywany");
			k.NIP = kolumnaTekstP1(c, "NIP");
			k.Telefon = kolumnaTekstP1(c, "Telefon");
			k.Kod = kolumnaTekstP1(c, "Kod");
			k.Miasto = kolumnaTekstP1(c, "Miasto");
			k.Ulica = kolumnaTekstP1(c, "Ulica");
			k.IDPlatnika = kolumnaIntP1(c, "IDPlatnika");
			k.GrupaCenowa = kolumnaIntP1(c, "GrupaCenowa");
			k.Promocje = kolumnaTekstP1(c, "Promocje");
			k.Uwagi = kolumnaTekstP1(c, "Uwagi");
			k.IDMagazynu = kolumnaIntP1(c, "IDMagazynu");
			k.IDWaluty = kolumnaIntP1(c, "IDWaluty");
			k.MailOferta = kolumnaTekstP1(c, "MailOferta");
			k.Modyfikacja = kolumnaIntP1(c, "Modyfikacja");
			k.SredniaIloscDniSpoznienia = kolumnaDoubleP1(c, "SredniaIloscDniSpoznienia");
			k.SredniaWartoscZalegania = kolumnaDoubleP1(c, "SredniaWartoscZalegania");
			k.DniZadan = kolumnaIntP1(c, "DniZadan");
			k.DomyslnySzablonZadania = kolumnaIntP1(c, "DomyslnySzablonZadania");
			k.StanWspolpracy = kolumnaIntP1(c, "StanWspolpracy");
			k.Grupa1 = kolumnaIntP1(c, "Grupa1");
			k.Grupa2 = kolumnaIntP1(c, "Grupa2");
			k.BezRentownosci = kolumnaIntP1(c, "BezRentownosci");
			k.ROpakOdNetto = kolumnaIntP1(c, "ROpakOdNetto");
			k.BezOplatyTransportowej = kolumnaIntP1(c, "BezOplatyTransport");
			k.DomyslnyRodzajDokumentu = c.isNull(c.getColumnIndex("DomyslnyRodzajDokumentu")) ? -1 : kolumnaIntP1(c, "DomyslnyRodzajDokumentu");
			k.EdycjaMagazynu = kolumnaIntP1(c, "EdycjaMagazynu");
			k.MinimumLogistyczne = kolumnaDoubleP1(c, "MinimumLogistyczne");
			k.SzerokoscGeo = kolumnaDoubleP1(c, "SzerokoscGeo");
			k.DlugoscGeo = kolumnaDoubleP1(c, "DlugoscGeo");
			k.GrupaCenowaOryginalna = c.isNull(c.getColumnIndex("GrupaCenowaOryginalna")) ? k.GrupaCenowa : kolumnaIntP1(c, "GrupaCenowaOryginalna");
			k.NrKlienta = kolumnaTekstP1(c, "NRKlienta");
		}
		cursorRelease(c);
		return k;
	}

	/** Customer by ID; null when there is none. */
	public Kontrahent getKontrahent(int idKontrahenta) {
		return kontrahentP1("where ID = ?", idKontrahenta);
	}

	public Kontrahent getKontrahent(long idKontrahenta) {
		return kontrahentP1("where ID = ?", idKontrahenta);
	}

	/** Customer by NIP (digits compared without separators); null when there is none. */
	public Kontrahent getKontrahent(String nip) {
		return kontrahentP1("where replace(replace(replace(NIP, '-', ''), ' ', ''), 'PL', '') = replace(replace(replace(?, '-', ''), ' ', ''), 'PL', '')", nip);
	}

	/** Products in the criteria of the customer's bonus promotions (PHPBKol in its Promocje) -> bonus column. */
	public java.util.HashMap<Integer, Integer> getKontrahentBonusTemp(String promocje) {
		java.util.HashMap<Integer, Integer> mapa = new java.util.HashMap<Integer, Integer>();
		Cursor c = bazaDanych().rawQuery("select kr.IDTowaru, k.ID from PHPBNag n join PHPBKol k on k.IDNag = n.ID join PHPBKryterium kr on kr.IDKol = k.ID "
				+ " where k.ID in (" + listaLiczbP1(promocje) + ") and date('now') between date(n.DataOd) and date(n.DataDo)", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			mapa.put(c.getInt(0), c.getInt(1));
		cursorRelease(c);
		return mapa;
	}

	/** Weekdays of visits the van set for the customer: day mask -> weight. */
	public java.util.HashMap<Integer, Integer> getKontrahentDniZadanArrayList(int idKontrahenta) {
		java.util.HashMap<Integer, Integer> mapa = new java.util.HashMap<Integer, Integer>();
		Cursor c = bazaDanych().rawQuery("select DniZadan, coalesce(Waga, 0) from PHKontrahentDniZadan where IDKontrahenta = ? and IDVana = ?",
				argumentyP1(idKontrahenta, idVanaP1()));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			mapa.put(c.getInt(0), c.getInt(1));
		cursorRelease(c);
		return mapa;
	}

	/** Customer as stored, to be changed and written back with edytujKontrahenta. */
	public Kontrahent getKontrahentDoEdycji(int idKontrahenta) {
		return getKontrahent(idKontrahenta);
	}

	/** How a customer field may be edited (PHKontrahentInfo); all zero when the field is not listed. */
	public KontrahentInfo getKontrahentInfo(String pole) {
		KontrahentInfo info = new KontrahentInfo();
		info.Pole = pole;
		Cursor c = bazaDanych().rawQuery("select ID, Kolejnosc, Edycja, Wymagane from PHKontrahentInfo where Pole = ?", new String[] { pole });
		if (c.moveToFirst()) {
			info.ID = c.getInt(0);
			info.Kolejnosc = c.getInt(1);
			info.Edycja = c.getInt(2);
			info.Wymagane = c.getInt(3);
		}
		cursorRelease(c);
		return info;
	}

	/**
	 * Products in the customer's current promotions (PHPromocja in its Promocje): the price or
	 * discount as text and, for client limits, "used/limit".
	 */
	public java.util.HashMap<Integer, KontrahentPromocjaTemp> getKontrahentPromocjaTemp(String promocje) {
		java.util.HashMap<Integer, KontrahentPromocjaTemp> mapa = new java.util.HashMap<Integer, KontrahentPromocjaTemp>();
		Cursor c = bazaDanych().rawQuery("select pt.IDTowaru, pt.IDPromocji, coalesce(pt.CenaNetto, 0), coalesce(pt.Upust, 0), "
				+ " coalesce(pt.LimitKlienta, 0), coalesce(pt.WykorzystanoKlient, 0) from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji "
				+ " where p.ID in (" + listaLiczbP1(promocje) + ") and coalesce(pt.Aktywna, 1) = 1 and date('now') between date(p.DataOd) and date(p.DataDo) "
				+ " order by p.Kolejnosc desc", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			KontrahentPromocjaTemp p = new KontrahentPromocjaTemp();
			p.IDTowaru = c.getInt(0);
			p.IDPromocji = c.getInt(1);
			p.PromocjaWartosc = c.getDouble(2) > 0 ? Tools.formatDecimal2(c.getDouble(2)) : Tools.formatDecimal2(c.getDouble(3)) + "%";
			p.Wykorzystano = c.getDouble(4) > 0 ? Tools.formatDecimal0(c.getDouble(5)) + "/" + Tools.formatDecimal0(c.getDouble(4)) : "";
			mapa.put(p.IDTowaru, p);
		}
		cursorRelease(c);
		return mapa;
	}

	/** KP document with its positions and customer data. */
	public DokKP getKP(long idKP) {
		DokKP kp = new DokKP();
		kp.pozycje = new ArrayList<PozKP>();
		Cursor c = bazaDanych().rawQuery("select d.ID, d.GUID, d.Data, d.IDKontrahenta, coalesce(d.Numer, ''), d.IDVana, coalesce(d.Zamkniety, 0), "
				+ " coalesce(d.SilaSygnalu, ''), coalesce(k.Symbol, ''), coalesce(k.Nazwa, ''), coalesce(k.Kod, ''), coalesce(k.NIP, ''), "
				+ " coalesce(k.Miasto, ''), coalesce(k.Ulica, '') from PHKPDok d left join PHKontrahent k on k.ID = d.IDKontrahenta where d.ID = ?",
				argumentyP1(idKP));
		if (c.moveToFirst()) {
			kp.id = c.getInt(0);
			kp.ID = kp.id;
			kp.guid = c.getString(1);
			kp.data = dataZBazyP1(c.getString(2));
			kp.idKontrahenta = c.getInt(3);
			kp.numer = c.getString(4);
			kp.Symbol = kp.numer;
			kp.idVana = c.getInt(5);
			kp.zamkniety = c.getInt(6);
			kp.silaSygnalu = c.getString(7);
			kp.symbolKontrahenta = c.getString(8);
			kp.nazwaKontrahenta = c.getString(9);
			kp.kodKontrahenta = c.getString(10);
			kp.nipKontrahenta = c.getString(11);
			kp.miastoKontrahenta = c.getString(12);
			kp.ulicaKontrahenta = c.getString(13);
		}
		cursorRelease(c);
		if (kp.data != null) {
			kp.dataString = Wlasciwosci.FORMAT_DATY.format(kp.data);
			kp.dataYString = Wlasciwosci.FORMAT_ROK.format(kp.data);
			kp.dataMString = Wlasciwosci.FORMAT_MIESIAC.format(kp.data);
			kp.dataDString = Wlasciwosci.FORMAT_DZIEN.format(kp.data);
		}
		String opisy = "";
		Cursor p = bazaDanych().rawQuery("select poz.ID, poz.IDDokumentu, poz.IDPlatnosci, poz.Wartosc, coalesce(poz.OpisPlatnosci, ''), coalesce(pl.numer, '') "
				+ " from PHKPPoz poz left join PHPlatnosc pl on pl.ID = poz.IDPlatnosci where poz.IDDokumentu = ? order by poz.ID", argumentyP1(idKP));
		for (boolean jest = p.moveToFirst(); jest; jest = p.moveToNext()) {
			PozKP poz = new PozKP();
			poz.id = p.getInt(0);
			poz.idDokumentu = p.getInt(1);
			poz.idPlatnosci = p.getInt(2);
			poz.wartosc = p.getDouble(3);
			poz.opisPlatnosci = p.getString(4);
			poz.numer = p.getString(5);
			kp.pozycje.add(poz);
			kp.wartoscKP += poz.wartosc;
			opisy += (opisy.equals("") ? "" : ", ") + poz.opisPlatnosci;
		}
		cursorRelease(p);
		kp.opisPlatnosci = opisy;
		kp.Wartosc = kp.wartoscKP;
		return kp;
	}

	private PHKrokAkcji krokAkcjiP1(Cursor c) {
		PHKrokAkcji k = new PHKrokAkcji();
		k.ID = kolumnaIntP1(c, "ID");
		k.Kolejnosc = kolumnaIntP1(c, "Kolejnosc");
		k.Dane = kolumnaTekstP1(c, "Dane");
		k.IDDefinicjiKroku = kolumnaIntP1(c, "IDDefinicjiKroku");
		k.ZdjeciePath = kolumnaTekstP1(c, "Zdjecie");
		k.Utworzono = dataZBazyP1(kolumnaTekstP1(c, "Utworzono"));
		k.GUID = kolumnaTekstP1(c, "GUID");
		k.GUIDAkcji = kolumnaTekstP1(c, "GUIDAkcji");
		k.Rodzaj = kolumnaIntP1(c, "Rodzaj");
		k.Etykieta = kolumnaTekstP1(c, "Etykieta");
		k.DaneRodzaju = kolumnaTekstP1(c, "DaneRodzaju");
		k.Konieczne = kolumnaIntP1(c, "konieczne");
		return k;
	}

	/**
	 * Steps saved for the action, in order; steps of a child template position hang under their
	 * parent step keyed by the answer that shows them.
	 */
	public ArrayList<PHKrokAkcji> getKrokAkcji(String guidAkcji) {
		ArrayList<PHKrokAkcji> lista = new ArrayList<PHKrokAkcji>();
		java.util.HashMap<Integer, PHKrokAkcji> wgDefinicji = new java.util.HashMap<Integer, PHKrokAkcji>();
		Cursor c = bazaDanych().rawQuery("select k.*, coalesce(p.Konieczne, 0) as konieczne, coalesce(p.IDNadrzednego, 0) as idnadrzednego, "
				+ " coalesce(p.WarunekWidocznosci, '') as warunekwidocznosci "
				+ " from PHKrokAkcji k left join PHANPozSzablonu p on p.ID = k.IDDefinicjiKroku "
				+ " where k.GUIDAkcji = ? order by idnadrzednego, k.Kolejnosc", new String[] { guidAkcji });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PHKrokAkcji k = krokAkcjiP1(c);
			PHKrokAkcji nadrzedny = wgDefinicji.get(kolumnaIntP1(c, "idnadrzednego"));
			if (nadrzedny != null) {
				if (nadrzedny.podrzedne == null)
					nadrzedny.podrzedne = new java.util.HashMap<String, PHKrokAkcji>();
				nadrzedny.podrzedne.put(kolumnaTekstP1(c, "warunekwidocznosci"), k);
			} else
				lista.add(k);
			wgDefinicji.put(k.IDDefinicjiKroku, k);
		}
		cursorRelease(c);
		return lista;
	}

	/**
	 * Products that must come with the order: required criteria of the customer's current bonus
	 * promotions meant for adding to orders (DodanieDoZO), not on the document yet.
	 */
	public ArrayList<Integer> getKryteriumBonusDoDodania(int idDokumentu) {
		String promocje = tekstP1("select k.Promocje from PHDok d join PHKontrahent k on k.ID = d.IDOdbiorcy where d.ID = ?", idDokumentu);
		return listaIdP1("select distinct kr.IDTowaru from PHPBNag n join PHPBKol k on k.IDNag = n.ID join PHPBKryterium kr on kr.IDKol = k.ID "
				+ " where k.ID in (" + listaLiczbP1(promocje) + ") and coalesce(n.DodanieDoZO, 0) = 1 and coalesce(kr.Konieczny, 0) = 1 "
				+ " and date('now') between date(n.DataOd) and date(n.DataDo) and kr.IDTowaru > 0 "
				+ " and kr.IDTowaru not in (select IDTowaru from PHPoz where IDDokumentu = ?)", idDokumentu);
	}

	/** Node of the group trees; null when there is none. */
	public PHLas getLas_ID(Integer idLasu) {
		PHLas las = null;
		Cursor c = bazaDanych().rawQuery("select ID, Symbol, Nazwa, IDRodzica, IDLasu, IDDrzewa, Poziom from PHLas where ID = ?", argumentyP1(idLasu));
		if (c.moveToFirst()) {
			las = new PHLas();
			las.ID = c.getInt(0);
			las.Symbol = c.getString(1);
			las.Nazwa = c.getString(2);
			las.IDRodzica = c.getInt(3);
			las.IDLasu = c.getInt(4);
			las.IDDrzewa = c.getInt(5);
			las.Poziom = c.getInt(6);
		}
		cursorRelease(c);
		return las;
	}

	/**
	 * Leaves of a group tree (nodes without children): id, symbol, nazwa, podkreslenie (1 when a
	 * product of the leaf is a novelty). filtr narrows on symbol or name.
	 */
	public Cursor getLasLiscie(int idDrzewa, String filtr, String rodzaj) {
		String szukaj = "%" + Tools.usunPolskieZnaki(filtr == null ? "" : filtr).toLowerCase() + "%";
		return bazaDanych().rawQuery("select l.ID as _id, l.ID as id, l.Symbol as symbol, l.Nazwa as nazwa, "
				+ " case when exists (select 1 from PHTowar t where (t.ProducentLisc = l.ID or t.AsortymentLisc = l.ID) and coalesce(t.Nowosc, 0) = 1) then 1 else 0 end as podkreslenie "
				+ " from PHLas l where (l.IDDrzewa = ? or cast(? as integer) <= 0) and l.ID <> l.IDDrzewa "
				+ " and not exists (select 1 from PHLas p where p.IDRodzica = l.ID and p.ID <> l.ID) "
				+ " and (lower(coalesce(l.SzukajPoSymbol, l.Symbol)) like ? or lower(coalesce(l.SzukajPoNazwa, l.Nazwa)) like ?) order by l.Symbol",
				argumentyP1(idDrzewa, idDrzewa, szukaj, szukaj));
	}

	/** Token of the last synchronisation, "" before the first. */
	public String getLastToken() {
		return tekstP1("select LastToken from PHStanTerminala");
	}

	/** Latest task of the kind in the state; null when there is none. */
	public Zadanie getLastZadanie(RodzajZadania rodzaj, StanZadania stan) {
		String guid = tekstP1("select GUID from PHZadanie where Rodzaj = ? and Stan = ? order by Data desc, Utworzono desc limit 1", rodzaj.getCode(), stan.getCode());
		return guid.equals("") ? null : getZadanie(guid);
	}

	/** Latest order document of the task; null when the task has none. */
	public PrimaryKey getLastZamowienie(String guidZadania) {
		PrimaryKey pk = null;
		Cursor c = bazaDanych().rawQuery("select d.ID, d.GUID from PHAkcja a join PHDok d on d.ID = a.IDObiektu where a.GUIDZadania = ? and a.Rodzaj = ? "
				+ " order by d.Utworzono desc limit 1", argumentyP1(guidZadania, RodzajAkcji.ZAMOWIENIE.getCode()));
		if (c.moveToFirst()) {
			pk = new PrimaryKey();
			pk.pkLong = c.getLong(0);
			pk.pkGuid = c.getString(1);
		}
		cursorRelease(c);
		return pk;
	}

	/**
	 * Next number of the document kind: the counter of the kind (for the warehouse, else any)
	 * goes up in its sub-counter of the period (day, month or year as its Typ says), which is
	 * sent as PODLICZNIK_SYNC. Without a counter the internal counter of the kind is used.
	 */
	public Licznik getLicznik(Integer rodzaj, Date data, int idMagazynu) {
		Licznik l = new Licznik();
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(data != null ? data : new Date());
		Cursor c = bazaDanych().rawQuery("select ID, coalesce(Prefix, ''), coalesce(Postfix, ''), coalesce(Glebokosc, 0), coalesce(Typ, '0') from PHLicznik "
				+ " where Rodzaj = ? order by (IDMagazynu = ?) desc limit 1", argumentyP1(rodzaj, idMagazynu));
		if (c.moveToFirst()) {
			int idLicznika = c.getInt(0);
			String prefix = c.getString(1);
			l.postfix = c.getString(2);
			int glebokosc = c.getInt(3);
			int typ = TypLicznika.ROCZNY.getCode();
			try {
				typ = Integer.parseInt(c.getString(4).trim());
			} catch (NumberFormatException e) {
			}
			int rok = cal.get(java.util.Calendar.YEAR);
			int miesiac = typ == TypLicznika.ROCZNY.getCode() ? 0 : cal.get(java.util.Calendar.MONTH) + 1;
			int dzien = typ == TypLicznika.DZIENNY.getCode() ? cal.get(java.util.Calendar.DAY_OF_MONTH) : 0;
			cursorRelease(c);
			l.idPodlicznika = liczbaP1("select id from PHPodLicznik where idlicznika = ? and rok = ? and miesiac = ? and dzien = ?", idLicznika, rok, miesiac, dzien);
			if (l.idPodlicznika == 0) {
				ContentValues cv = new ContentValues();
				cv.put("idlicznika", idLicznika);
				cv.put("wartosc", 0);
				cv.put("rok", rok);
				cv.put("miesiac", miesiac);
				cv.put("dzien", dzien);
				cv.put("Prefix", prefix);
				cv.put("Postfix", l.postfix);
				l.idPodlicznika = (int) bazaDanych().insert("PHPodLicznik", null, cv);
			}
			bazaDanych().execSQL("update PHPodLicznik set wartosc = wartosc + 1, StanSynchronizacji = ? where id = ?",
					new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), l.idPodlicznika });
			l.iwartosc = liczbaP1("select wartosc from PHPodLicznik where id = ?", l.idPodlicznika);
			String numer = "" + l.iwartosc;
			while (numer.length() < glebokosc)
				numer = "0" + numer;
			l.wartosc = prefix + numer + l.postfix;
		} else {
			cursorRelease(c);
			int idWewnetrzny = liczbaP1("select ID from PHWewnetrznyLicznik where Rodzaj = ?", rodzaj);
			if (idWewnetrzny == 0) {
				ContentValues cv = new ContentValues();
				cv.put("Rodzaj", rodzaj);
				cv.put("Wartosc", 0);
				idWewnetrzny = (int) bazaDanych().insert("PHWewnetrznyLicznik", null, cv);
			}
			bazaDanych().execSQL("update PHWewnetrznyLicznik set Wartosc = Wartosc + 1 where ID = ?", new Object[] { idWewnetrzny });
			l.idPodlicznika = -idWewnetrzny;
			l.iwartosc = liczbaP1("select Wartosc from PHWewnetrznyLicznik where ID = ?", idWewnetrzny);
			l.postfix = "";
			l.wartosc = "" + l.iwartosc;
		}
		return l;
	}

	/** Waybills of the document: opis. */
	public Cursor getListPrzewozowyDokumentu(int idDokumentu) {
		return bazaDanych().rawQuery("select ID as _id, ID as id, coalesce(ListPrzewozowy, '') as opis, Utworzono as utworzono, '' as kolor "
				+ " from PHListPrzewozowyDok where IDDokumentu = ? order by Utworzono", argumentyP1(idDokumentu));
	}

	/** Last position recorded in PHLokalizacja; null when none was recorded. */
	public android.location.Location getLocationZBazy() {
		android.location.Location location = null;
		Cursor c = bazaDanych().rawQuery("select Szerokosc, Dlugosc, Dokladnosc, coalesce(ZrodloOdczytu, ''), CzasOdczytu, Predkosc "
				+ " from PHLokalizacja order by ID desc limit 1", null);
		if (c.moveToFirst()) {
			location = new android.location.Location(c.getString(3));
			location.setLatitude(c.getDouble(0));
			location.setLongitude(c.getDouble(1));
			location.setAccuracy((float) c.getDouble(2));
			location.setTime((long) c.getDouble(4));
			location.setSpeed((float) c.getDouble(5));
		}
		cursorRelease(c);
		return location;
	}

	/**
	 * Promotional materials to hand over (all MatPromo products) or to take back (only those the
	 * customer holds): id, symbol, nazwa.
	 */
	public Cursor getMatPromoCursor(int cmd, int idKontrahenta, String sortowanie) {
		return bazaDanych().rawQuery("select t.ID as _id, t.ID as id, t.Symbol as symbol, t.Nazwa as nazwa from PHTowar t "
				+ " where coalesce(t.MatPromo, 0) = 1 and (cast(? as integer) <> cast(? as integer) or (select coalesce(sum(m.Ilosc), 0) from PHMaterialPromocyjny m "
				+ "   where m.IDTowaru = t.ID and m.IDKontrahenta = ?) > 0) order by " + ("nazwa".equals(sortowanie) ? "t.Nazwa" : "t.Symbol"),
				argumentyP1(cmd, MaterialyPromocyjne.ZWROT.getCode(), idKontrahenta));
	}

	/** Months that have targets of the van, as "20yy-MM". */
	public List<CharSequence> getMiesiaceTarget(int idPH) {
		List<CharSequence> lista = new ArrayList<CharSequence>();
		lista.addAll(listaTekstowP1("select distinct strftime('%Y-%m', Dzien) from PHTargetInfo where (IDPH = ? or cast(? as integer) = 0) and Dzien is not null order by 1 desc", idPH, idPH));
		return lista;
	}

	/** Current promotions of the van (kind "PROMOCJA") : id, symbol, nazwa. */
	public Cursor getObowiazujacePromocje(String rodzaj) {
		return bazaDanych().rawQuery("select p.ID as _id, p.ID as id, p.Nazwa as symbol, coalesce(p.Opis, '') as nazwa from PHPromocja p "
				+ " where date('now') between date(p.DataOd) and date(p.DataDo) order by p.Kolejnosc, p.Nazwa", null);
	}

	/**
	 * Current promotions of the customer (its Promocje list): promotions with their ID and bonus
	 * columns (PHPBKol) with the ID negated; id, symbol, nazwa (the bonus use text when asked for).
	 */
	public Cursor getObowiazujacePromocje(String rodzaj, String promocje, String filtr, boolean wykorzystanie) {
		String lista = listaLiczbP1(promocje);
		String szukaj = "%" + (filtr == null ? "" : filtr.trim()) + "%";
		return bazaDanych().rawQuery("select * from (select p.ID as _id, p.ID as id, p.Nazwa as symbol, coalesce(p.Opis, '') as nazwa from PHPromocja p "
				+ "   where p.ID in (" + lista + ") and date('now') between date(p.DataOd) and date(p.DataDo) "
				+ " union all select -k.ID, -k.ID, coalesce(n.Nazwa, '') || ' ' || coalesce(k.Opis, ''), "
				+ (wykorzystanie ? " coalesce(k.OpisWykorzystano, '') " : " '' ")
				+ "   from PHPBKol k join PHPBNag n on n.ID = k.IDNag where k.ID in (" + lista + ") and date('now') between date(n.DataOd) and date(n.DataDo)) "
				+ " where symbol like ? or nazwa like ? order by symbol", new String[] { szukaj, szukaj });
	}

	public String getOczekiwanaWersja() {
		return tekstP1("select OczekiwanaWersja from PHStanTerminala");
	}

	/** Packaging the customer holds: symbol, nazwa, ilosc, wartosc. */
	public Cursor getOpakowaniaKontrahenta(int idKontrahenta) {
		return bazaDanych().rawQuery("select rowid as _id, IDTowaru as id, coalesce(Symbol, '') as symbol, coalesce(Nazwa, '') as nazwa, "
				+ " Ilosc as ilosc, Wartosc as wartosc from PHOpakowanie where IDKontrahenta = ? order by Symbol", argumentyP1(idKontrahenta));
	}

	/**
	 * Packaging on the van: nazwa, wydano / przyjeto (issued to and taken from customers on the
	 * terminal's closed documents), and the van balance as saldo.
	 */
	public Cursor getOpakowaniaNaSamochodzie() {
		return bazaDanych().rawQuery("select t.ID as _id, t.ID as idtowaru, coalesce(t.Symbol, '') as symbol, coalesce(t.Nazwa, '') as nazwa, "
				+ " coalesce(sum(p.IloscWydana), 0) as wydano, coalesce(sum(p.IloscPrzyjeta), 0) as przyjeto, "
				+ " coalesce((select v.Ilosc from PHOpakowanieVAN v where v.IDTowaru = t.ID), 0) as saldo, case when t.RodzajTowaru = 3 then 1 else 0 end as paleta "
				+ " from PHTowar t left join PHPoz p on p.IDTowaru = t.ID and p.IDDokumentu in (select ID from PHDok where Zamkniety = 1) "
				+ " where t.ID in (select IDTowaru from PHOpakowanieVAN) or t.ID in (select IDOpakowania from PHDefinicjaOpakowan) "
				+ " group by t.ID having wydano <> 0 or przyjeto <> 0 or saldo <> 0 order by t.Nazwa", null);
	}

	/**
	 * Packaging for the document: idtowaru, nazwa, cena, dooddania (customer balance), wydano,
	 * przyjeto (on this document), flagi, ilosccalkowita. Without wszystkie only packaging the
	 * customer holds or the document moves.
	 */
	public Cursor getOpakowaniaOdbiorcy(int idKontrahenta, int idDokumentu, boolean wszystkie) {
		return bazaDanych().rawQuery("select * from (select t.ID as _id, t.ID as idtowaru, coalesce(t.Nazwa, '') as nazwa, coalesce(t.Symbol, '') as symbol, "
				+ " coalesce((select c.CenaNetto from PHCena c where c.IDTowaru = t.ID order by c.IDGrupyKontrahentow limit 1), 0) as cena, "
				+ " coalesce((select sum(o.Ilosc) from PHOpakowanie o where o.IDTowaru = t.ID and o.IDKontrahenta = ?), 0) as dooddania, "
				+ " coalesce((select sum(p.IloscWydana) from PHPoz p where p.IDTowaru = t.ID and p.IDDokumentu = ?), 0) as wydano, "
				+ " coalesce((select sum(p.IloscPrzyjeta) from PHPoz p where p.IDTowaru = t.ID and p.IDDokumentu = ?), 0) as przyjeto, "
				+ " coalesce(t.Flagi, 0) as flagi, coalesce(t.IloscCalkowita, 0) as ilosccalkowita "
				+ " from PHTowar t where t.ID in (select IDOpakowania from PHDefinicjaOpakowan) or t.ID in (select IDTowaru from PHOpakowanie)) "
				+ " where cast(? as integer) = 1 or dooddania <> 0 or wydano <> 0 or przyjeto <> 0 order by nazwa",
				argumentyP1(idKontrahenta, idDokumentu, idDokumentu, wszystkie ? 1 : 0));
	}

	/** Fee for transport of the document's value (netto, without the transport services); null when none applies. */
	public OplataTransportowa getOplataTransportowa(int idDokumentu) {
		double wartosc = kwotaP1("select coalesce(sum(WartoscNetto), 0) from PHPoz where IDDokumentu = ? "
				+ " and IDTowaru not in (select IDUslugi from PHOplataTransportowa)", idDokumentu);
		OplataTransportowa o = null;
		Cursor c = bazaDanych().rawQuery("select ID, Cena, ProgOd, ProgDo, IDUslugi from PHOplataTransportowa where ? >= ProgOd and ? < ProgDo order by ProgOd limit 1",
				argumentyP1(wartosc, wartosc));
		if (c.moveToFirst()) {
			o = new OplataTransportowa();
			o.ID = c.getInt(0);
			o.Cena = c.getDouble(1);
			o.ProgOd = c.getDouble(2);
			o.ProgDo = c.getDouble(3);
			o.IDUslugi = c.getInt(4);
		}
		cursorRelease(c);
		return o;
	}

	/** Odometer at the last end of work of the vehicle (0 when none). */
	public Samochod getOstatniKoniecPracy(int idSamochodu) {
		Samochod s = new Samochod();
		s.rejestracjaID = idSamochodu;
		s.przebieg = kwotaP1("select coalesce(WartoscNum0, 0) from PHZadanie where Rodzaj = ? and WartoscInt0 = ? order by Data desc, Utworzono desc limit 1",
				RodzajZadania.KONIEC_PRACY.getCode(), idSamochodu);
		return s;
	}

	/** Highest odometer known for the vehicle: its record or any reading of work or refuelling. */
	public Samochod getOstatniPrzebieg(int idSamochodu) {
		Samochod s = new Samochod();
		s.rejestracjaID = idSamochodu;
		s.przebieg = kwotaP1("select max(p) from (select coalesce(Przebieg, 0) as p from PHSamochod where ID = ? "
				+ " union all select coalesce(WartoscNum0, 0) from PHZadanie where Rodzaj in (?, ?, ?) and WartoscInt0 = ?)",
				idSamochodu, RodzajZadania.POCZATEK_PRACY.getCode(), RodzajZadania.KONIEC_PRACY.getCode(), RodzajZadania.TANKOWANIE.getCode(), idSamochodu);
		return s;
	}

	/** Package name the app runs as, "" before it is stored. */
	public String getPackage() {
		return tekstP1("select Package from PHStanTerminala");
	}

	/**
	 * Setting (PHKu) of the number: the van's own value (IDVana = subnumer), else the general
	 * one (subnumer 0: any van's); "" when the setting is missing.
	 */
	public String getPHKU(int numer, int subnumer) {
		return tekstP1("select Wartosc from PHKu where Numer = ? and (IDVana in (?, 0) or cast(? as integer) = 0) order by (IDVana = ?) desc, (IDVana = 0) desc limit 1", numer, subnumer, subnumer, subnumer);
	}

	/** Entry of PHLista (payment forms); null when none. */
	public PHLista getPHLista(int id) {
		PHLista l = null;
		Cursor c = bazaDanych().rawQuery("select ID, Symbol, Nazwa, Rodzaj, WartoscInt, WartoscNum, Domyslny, Typ from PHLista where ID = ?", argumentyP1(id));
		if (c.moveToFirst()) {
			l = new PHLista();
			l.ID = c.getInt(0);
			l.Symbol = c.getString(1);
			l.Nazwa = c.getString(2);
			l.Rodzaj = c.getInt(3);
			l.WartoscInt = c.getInt(4);
			l.WartoscNum = c.getDouble(5);
			l.Domyslny = c.getInt(6);
			l.Typ = c.getInt(7);
		}
		cursorRelease(c);
		return l;
	}

	/**
	 * Open receivables of the customer (as payer or recipient) from PHPlatnoscSplacana, alias p;
	 * pozostalo net of unapproved KP, authorisations (PHPlatnoscKierowcy) and dates split for the
	 * list.
	 */
	public Cursor getPlatnosciKontrahenta(int idKontrahenta, String warunek) {
		return bazaDanych().rawQuery("select p.ID as _id, p.ID as id, p.IDKontrahenta as idkontrahenta, coalesce(p.Opis, p.numer, '') as opis, "
				+ " coalesce(p.numer, '') as numer, coalesce(p.Opis, p.numer, '') || case when p.Typ <> 0 then ' (opak.)' else '' end as opisztypem, "
				+ " p.pozostaloSplacono as pozostalo, p.Wartosc as wartosc, 0 as splata, p.Data as data, date(p.DataPlatnosci) as dataplatnosci, "
				+ " strftime('%Y', p.Data) as datarok, strftime('%m', p.Data) as datamiesiac, strftime('%d', p.Data) as datadzien, "
				+ " strftime('%Y', p.DataPlatnosci) as dataplatnoscirok, strftime('%m', p.DataPlatnosci) as dataplatnoscimiesiac, strftime('%d', p.DataPlatnosci) as dataplatnoscidzien, "
				+ " max(0, cast(julianday(date('now')) - julianday(date(p.DataPlatnosci)) as integer)) as spoznienie, "
				+ " coalesce(u.Wartosc, 0) as upowaznienie, coalesce(u.Uwagi, '') as upowaznienieuwagi, coalesce(u.Wymagany, 0) as upowaznieniewymagany, "
				+ " coalesce(u.Stan, 0) as upowaznieniestan, case when date(p.DataPlatnosci) < date('now') then '#FF0000' else '' end as kolor, "
				+ " coalesce(p.RodzajOperacjiOpis, '') as rodzajoperacjiopis, coalesce(p.TerminPlatnosci, 0) as terminplatnosci, "
				+ " coalesce(k.StanWspolpracy, 0) as stanwspolpracy, coalesce(k.Symbol, '') as symbolkontrahenta "
				+ " from PHPlatnoscSplacana p left join PHKontrahent k on k.ID = p.IDKontrahenta "
				+ " left join PHPlatnoscKierowcy u on u.IDPlatnosci = p.ID "
				+ " where (p.IDKontrahenta = ? or p.IDOdbiorcy = ?) and p.pozostaloSplacono <> 0 " + warunek
				+ " order by p.DataPlatnosci, p.ID", argumentyP1(idKontrahenta, idKontrahenta));
	}

	/** Files of the concession: Plik = path, Dane = size text. */
	public List<Zdjecie> getPlikiKoncesji(int idKoncesji) {
		List<Zdjecie> lista = new ArrayList<Zdjecie>();
		Cursor c = bazaDanych().rawQuery("select ID, IDKontrahenta, coalesce(Nazwa, ''), Dane, Plik, coalesce(GUID, '') from PHZdjecie where Rodzaj = ? and IDObiektu = ?",
				argumentyP1(RodzajPliku.KONCESJA.getCode(), idKoncesji));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Zdjecie z = new Zdjecie();
			z.ID = c.getInt(0);
			z.IDKontrahenta = c.getInt(1);
			z.Nazwa = c.getString(2);
			z.Dane = c.getType(3) == Cursor.FIELD_TYPE_BLOB ? "" : c.getString(3);
			z.Plik = c.getString(4);
			z.GUID = c.getString(5);
			lista.add(z);
		}
		cursorRelease(c);
		return lista;
	}

	/** Fields of the position screen (PHPozycjaDynamiczna), in their order. */
	public ArrayList<DefinicjaPozycji> getPolaPozycji() {
		ArrayList<DefinicjaPozycji> lista = new ArrayList<DefinicjaPozycji>();
		Cursor c = bazaDanych().rawQuery("select NazwaPola, coalesce(Etykieta, ''), Kolejnosc, Rodzaj from PHPozycjaDynamiczna order by Kolejnosc", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			DefinicjaPozycji d = new DefinicjaPozycji();
			d.NazwaPola = c.getString(0);
			d.Etykieta = c.getString(1);
			d.Kolejnosc = c.getInt(2);
			d.Rodzaj = TypPola.setCode(c.getInt(3));
			d.Dane = "";
			lista.add(d);
		}
		cursorRelease(c);
		return lista;
	}

	public boolean getPominBonusy() {
		return liczbaP1("select coalesce(PominBonusy, 0) from PHStanTerminala") > 0;
	}

	/** Position of the product on the document, 0 when it has none. */
	public int getPozycja(int idDokumentu, int idTowaru) {
		return liczbaP1("select ID from PHPoz where IDDokumentu = ? and IDTowaru = ? order by ID limit 1", idDokumentu, idTowaru);
	}

	/**
	 * Positions of the document for the grids. kolumna1 price, 2 discount %, 3 quantity,
	 * 4 profitability %, 5 price before discount, 6 retail (DW) quantity. warunek (" and ...")
	 * uses aliases poz (PHPoz) and t (PHTowar). BONUSY lists the hand bonuses (PHPozBonus).
	 */
	public Cursor getPozycje(int idDokumentu, String warunek, String promocje, int idKontrahenta, ZakresPozycji zakres) {
		String kolumnyTowaru = " t.Symbol as symbol, t.Nazwa as nazwa, coalesce(t.Nazwa, '') || ' [' || coalesce(t.JM, '') || ']' as nazwa_jm, "
				+ " coalesce(nullif(t.Przelicznik, 0), 1) as przelicznik, case when length(coalesce(t.Targety, '')) > 0 then 1 else 0 end as target, "
				+ " case when exists (select 1 from PHNotatka n where n.Rodzaj = 1 and n.IDObiektu = t.ID and n.IDKontrahenta = ? and n.Aktywna = 1) then 1 else 0 end as notatka ";
		if (zakres == ZakresPozycji.BONUSY)
			return bazaDanych().rawQuery("select poz.ID as _id, poz.ID as id, poz.IDTowaru as idtowaru, " + kolumnyTowaru + ", "
					+ " poz.Cena as kolumna1, coalesce(poz.Upust, 0) as kolumna2, poz.Ilosc as kolumna3, 0 as kolumna4, coalesce(poz.IloscNominalna, 0) as kolumna5, 0 as kolumna6, "
					+ " coalesce(poz.WartoscNetto, 0) as wartoscnetto, coalesce(poz.WartoscBrutto, 0) as wartoscbrutto, 0 as wartoscdetalicznanetto, 0 as wartoscdetalicznabrutto, "
					+ " poz.Ilosc as iloscsztuka, poz.Ilosc / coalesce(nullif(t.Przelicznik, 0), 1) as iloscprzelicznik, coalesce(poz.IloscOryginalna, poz.Ilosc) as iloscoryginalna, "
					+ " coalesce(poz.IloscOryginalna, poz.Ilosc) / coalesce(nullif(t.Przelicznik, 0), 1) as iloscoryginalnaprzelicznik, "
					+ " 1 as bonusflaga, 0 as promocjaflaga, 1 as pozpromocja "
					+ " from PHPozBonus poz join PHTowar t on t.ID = poz.IDTowaru where poz.IDDokumentu = ? " + warunek + " order by t.Symbol",
					argumentyP1(idKontrahenta, idDokumentu));
		String zakresWarunek = zakres == ZakresPozycji.TOWARY ? " and not " + WARUNEK_OPAKOWANIE
				: zakres == ZakresPozycji.OPAKOWANIA ? " and " + WARUNEK_OPAKOWANIE : "";
		return bazaDanych().rawQuery("select poz.ID as _id, poz.ID as id, poz.IDTowaru as idtowaru, " + kolumnyTowaru + ", "
				+ " poz.CenaNetto as kolumna1, poz.RabatProc as kolumna2, poz.Ilosc as kolumna3, coalesce(poz.wartoscNettoRentownoscProc, 0) as kolumna4, "
				+ " poz.CenaNettoBezRabatu as kolumna5, coalesce(poz.IloscDetaliczna, 0) as kolumna6, "
				+ " coalesce(poz.WartoscNetto, 0) as wartoscnetto, coalesce(poz.WartoscBrutto, 0) as wartoscbrutto, "
				+ " coalesce(poz.IloscDetaliczna * poz.CenaDetalicznaNettoUpust, 0) as wartoscdetalicznanetto, coalesce(poz.IloscDetaliczna * poz.CenaDetalicznaBruttoUpust, 0) as wartoscdetalicznabrutto, "
				+ " poz.Ilosc as iloscsztuka, poz.Ilosc / coalesce(nullif(t.Przelicznik, 0), 1) as iloscprzelicznik, coalesce(poz.IloscOryginalna, poz.Ilosc) as iloscoryginalna, "
				+ " coalesce(poz.IloscOryginalna, poz.Ilosc) / coalesce(nullif(t.Przelicznik, 0), 1) as iloscoryginalnaprzelicznik, poz.IloscWydana as wydano, poz.IloscPrzyjeta as przyjeto, "
				+ " printf('%g / %g', poz.Ilosc, coalesce(poz.IloscFaktura, poz.Ilosc)) as ilosczamilosc, coalesce(poz.IloscFaktura, poz.Ilosc) as iloscfakturasztuka, "
				+ " coalesce(poz.IloscFaktura, poz.Ilosc) / coalesce(nullif(t.Przelicznik, 0), 1) as iloscfakturaprzelicznik, coalesce(poz.IloscFaktura, poz.Ilosc) * poz.CenaNetto as nowawartoscnetto, "
				+ " case when exists (select 1 from PHPozBonus b where b.IDDokumentu = poz.IDDokumentu and b.IDTowaru = poz.IDTowaru) then 1 else 0 end as bonusflaga, "
				+ " case when exists (select 1 from PHPromocjaTowar pt where pt.IDTowaru = poz.IDTowaru and pt.IDPromocji in (" + listaLiczbP1(promocje) + ")) then 1 else 0 end as promocjaflaga, "
				+ " case when coalesce(poz.IDPromocji, 0) <> 0 then 1 else 0 end as pozpromocja "
				+ " from PHPoz poz join PHTowar t on t.ID = poz.IDTowaru where poz.IDDokumentu = ? " + zakresWarunek + warunek + " order by poz.ID",
				argumentyP1(idKontrahenta, idDokumentu));
	}

	/** Hand bonuses given to the customer on its other documents: symbol (product), nazwa_jm (date and number), kolumna1..6. */
	public Cursor getPozycjeBonusHistoriaZamawiania(int idDokumentu, int idKontrahenta) {
		return bazaDanych().rawQuery("select b.ID as _id, b.ID as id, coalesce(t.Symbol, '') as symbol, date(d.Data) || ' ' || coalesce(d.Numer, '') as nazwa_jm, "
				+ " b.Cena as kolumna1, coalesce(b.Upust, 0) as kolumna2, b.Ilosc as kolumna3, 0 as kolumna4, coalesce(b.IloscNominalna, 0) as kolumna5, 0 as kolumna6, "
				+ " coalesce(b.WartoscNetto, 0) as wartoscnetto, 0 as target "
				+ " from PHPozBonus b join PHDok d on d.ID = b.IDDokumentu left join PHTowar t on t.ID = b.IDTowaru where b.IDDokumentu <> ? and d.IDOdbiorcy = ? order by d.Data desc",
				argumentyP1(idDokumentu, idKontrahenta));
	}

	/** Earlier positions of the product for the customer (other documents): symbol (date), kolumna1..6. */
	public Cursor getPozycjeHistoriaZamawiania(int idDokumentu, int idTowaru, int idKontrahenta) {
		return bazaDanych().rawQuery("select poz.ID as _id, poz.ID as id, date(d.Data) as symbol, coalesce(d.Numer, '') as nazwa_jm, "
				+ " poz.CenaNetto as kolumna1, poz.RabatProc as kolumna2, poz.Ilosc as kolumna3, coalesce(poz.wartoscNettoRentownoscProc, 0) as kolumna4, "
				+ " poz.CenaNettoBezRabatu as kolumna5, coalesce(poz.IloscDetaliczna, 0) as kolumna6, coalesce(poz.WartoscNetto, 0) as wartoscnetto, 0 as target "
				+ " from PHPoz poz join PHDok d on d.ID = poz.IDDokumentu where poz.IDTowaru = ? and d.IDOdbiorcy = ? and d.ID <> ? order by d.Data desc",
				argumentyP1(idTowaru, idKontrahenta, idDokumentu));
	}

	/** Positions on the documents of the task's actions. */
	public int getPozycjeZadaniaCount(String guidZadania) {
		return liczbaP1("select count(*) from PHPoz where IDDokumentu in (select IDObiektu from PHAkcja where GUIDZadania = ? and IDObiektu > 0 and Rodzaj <> ?)",
				guidZadania, RodzajAkcji.ANKIETA.getCode());
	}

	/** Promotion price of one product as Promocja; all zero when there is none. */
	private Promocja promocjaP1(String warunek, Object... wartosci) {
		Promocja p = new Promocja();
		Cursor c = bazaDanych().rawQuery("select pt.IDPromocji, coalesce(pt.CenaNetto, 0), coalesce(pt.Upust, 0), coalesce(pr.Flagi, 0), coalesce(pt.CenaMinimalna, 0), "
				+ " coalesce(pt.BezUstalaniaCenyRozliczeniowej, 0), coalesce(pt.LimitCalkowity, 0), coalesce(pt.Wykorzystano, 0) + coalesce((select sum(w.Wykorzystano) from PHWykorzystanyLimit w where w.IDPozPromocji = pt.ID), 0), "
				+ " coalesce(pt.LimitKlienta, 0), coalesce(pt.WykorzystanoKlient, 0) "
				+ " from PHPromocjaTowar pt join PHPromocja pr on pr.ID = pt.IDPromocji "
				+ " where coalesce(pt.Aktywna, 1) = 1 and date('now') between date(pr.DataOd) and date(pr.DataDo) " + warunek, argumentyP1(wartosci));
		if (c.moveToFirst()) {
			p.idPromocji = c.getInt(0);
			p.cenaPromocja = c.getDouble(1);
			p.upustPromocja = c.getDouble(2);
			p.flagi = c.getDouble(3);
			p.cenaMinimalnaFlaga = c.getInt(4);
			p.bezUstalaniaCenyRozliczeniowej = c.getInt(5);
			p.limit = c.getDouble(6);
			p.wykorzystano = c.getDouble(7);
			p.limitKlienta = c.getDouble(8);
			p.wykorzystanoKlient = c.getDouble(9);
		}
		cursorRelease(c);
		return p;
	}

	/** Best current promotion of the customer's list (Promocje) on the product. */
	public Promocja getPromocja(int idTowaru, String promocje, int typDokumentu) {
		return promocjaP1(" and pt.IDTowaru = ? and pt.IDPromocji in (" + listaLiczbP1(promocje) + ") order by pr.Kolejnosc desc, pt.CenaNetto limit 1", idTowaru);
	}

	/**
	 * The promotion of the position; with czySprawdzacMagazyn only when it holds for the van's
	 * warehouse (PHPromocjaMagazyn, no rows = every warehouse).
	 */
	public Promocja getPromocja(int idPromocji, int idTowaru, boolean czySprawdzacMagazyn) {
		return promocjaP1(" and pt.IDPromocji = ? and pt.IDTowaru = ? and (cast(? as integer) = 0 or not exists (select 1 from PHPromocjaMagazyn m where m.IDPromocji = pt.IDPromocji) "
				+ " or exists (select 1 from PHPromocjaMagazyn m where m.IDPromocji = pt.IDPromocji and m.IDMagazynu = (select IDMagazynu from PHVan where ID = ?))) limit 1",
				idPromocji, idTowaru, czySprawdzacMagazyn ? 1 : 0, idVanaP1());
	}

	/** Markdown of the product in the warehouse (PHPromocjaTowarPrzecena); all zero when there is none. */
	public Promocja getPromocjaTowarPrzecena(int idTowaru, int idMagazynu) {
		Promocja p = new Promocja();
		Cursor c = bazaDanych().rawQuery("select pp.IDPromocji, coalesce(pp.CenaNetto, 0), coalesce(pp.Upust, 0), coalesce(pr.Flagi, 0), coalesce(pp.CenaMinimalna, 0), "
				+ " coalesce(pp.BezUstalaniaCenyRozliczeniowej, 0) from PHPromocjaTowarPrzecena pp join PHPromocja pr on pr.ID = pp.IDPromocji "
				+ " where pp.IDTowaru = ? and pp.IDMagazynu = ? and date('now') between date(pr.DataOd) and date(pr.DataDo) order by pp.Kolejnosc limit 1",
				argumentyP1(idTowaru, idMagazynu));
		if (c.moveToFirst()) {
			p.idPromocji = c.getInt(0);
			p.cenaPromocja = c.getDouble(1);
			p.upustPromocja = c.getDouble(2);
			p.flagi = c.getDouble(3);
			p.cenaMinimalnaFlaga = c.getInt(4);
			p.bezUstalaniaCenyRozliczeniowej = c.getInt(5);
		}
		cursorRelease(c);
		return p;
	}

	/** Products of the customer's current promotions meant for adding to orders (DodanieDoZO), not on the document yet. */
	public ArrayList<Integer> getPromocyjneTowaryDoDodania(int idDokumentu) {
		String promocje = tekstP1("select k.Promocje from PHDok d join PHKontrahent k on k.ID = d.IDOdbiorcy where d.ID = ?", idDokumentu);
		return listaIdP1("select distinct pt.IDTowaru from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji "
				+ " where p.ID in (" + listaLiczbP1(promocje) + ") and coalesce(p.DodanieDoZO, 0) = 1 and coalesce(pt.Aktywna, 1) = 1 "
				+ " and date('now') between date(p.DataOd) and date(p.DataDo) and pt.IDTowaru not in (select IDTowaru from PHPoz where IDDokumentu = ?)", idDokumentu);
	}

	/** KP income for the cash report: guid, kwota, symbolkontrahenta, numerklienta, numerkp. */
	private Cursor przychodyP1(String warunek, String... wartosci) {
		return bazaDanych().rawQuery("select d.ID as _id, d.GUID as guid, coalesce((select sum(Wartosc) from PHKPPoz where IDDokumentu = d.ID), 0) as kwota, "
				+ " coalesce(k.Symbol, '') as symbolkontrahenta, coalesce(k.NRKlienta, '') as numerklienta, coalesce(d.Numer, '') as numerkp "
				+ " from PHKPDok d left join PHKontrahent k on k.ID = d.IDKontrahenta where " + warunek + " order by d.Data", wartosci);
	}

	/** KP documents of a stored cash report. */
	public Cursor getPrzychody(String guidRaportu) {
		return przychodyP1("d.GuidZadania = ?", guidRaportu);
	}

	/** KP documents not in any cash report yet. */
	public Cursor getPrzychodyView() {
		return przychodyP1("coalesce(d.GuidZadania, '') = '' and coalesce(d.Zamkniety, 0) = 1");
	}

	/** Vehicles: id, symbol, opis, iduzytkownika, wymianaoleju, wymianarozrzadu, przebieg. */
	public Cursor getSamochodCursor() {
		return bazaDanych().rawQuery("select ID as _id, ID as id, Symbol as symbol, Opis as opis, IDUzytkownika as iduzytkownika, "
				+ " WymianaOleju as wymianaoleju, coalesce(WymianaRozrzadu, 0) as wymianarozrzadu, Przebieg as przebieg from PHSamochod order by Symbol", null);
	}

	/** Vehicle of the van's user (else the first one); empty with ID 0 when there are none. */
	public Samochod getSamochodDomyslny() {
		Samochod s = new Samochod();
		s.rejestracjaOpis = "";
		Cursor c = bazaDanych().rawQuery("select s.ID, s.Symbol, s.Przebieg, s.WymianaOleju, coalesce(s.WymianaRozrzadu, 0) from PHSamochod s "
				+ " order by (s.IDUzytkownika = (select IDUzytkownika from PHVan where ID = ?)) desc, s.Symbol limit 1", argumentyP1(idVanaP1()));
		if (c.moveToFirst()) {
			s.rejestracjaID = c.getInt(0);
			s.rejestracjaOpis = c.getString(1);
			s.przebieg = c.getDouble(2);
			s.wymianaOleju = c.getInt(3);
			s.wymianaRozrzadu = c.getInt(4);
		}
		cursorRelease(c);
		return s;
	}

	/** Visible entries of a dictionary type: id, symbol, wartosc, opis. */
	public Cursor getSlownikCursor(int typ) {
		return bazaDanych().rawQuery("select ID as _id, ID as id, Symbol as symbol, Wartosc as wartosc, coalesce(Opis, '') as opis from PHSlownik "
				+ " where Typ = ? and coalesce(Ukryty, 0) = 0 order by Symbol", argumentyP1(typ));
	}

	/** Dictionary entry by ID; empty texts when there is none. */
	public Slownik getSlownikID(int id) {
		Slownik s = new Slownik();
		s.Symbol = "";
		s.Nazwa = "";
		Cursor c = bazaDanych().rawQuery("select ID, coalesce(Symbol, ''), coalesce(Opis, ''), Wartosc from PHSlownik where ID = ?", argumentyP1(id));
		if (c.moveToFirst()) {
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1);
			s.Nazwa = c.getString(2);
			s.Wartosc = c.getDouble(3);
		}
		cursorRelease(c);
		return s;
	}

	/** Repayments of the receivable: data, numer, wartosc. */
	public Cursor getSplatyDokumentu(int idPlatnosci) {
		return bazaDanych().rawQuery("select rowid as _id, ID as id, date(Data) as data, Symbol as numer, Wartosc as wartosc from PHSplata "
				+ " where IDPlatnosci = ? order by Data", argumentyP1(idPlatnosci));
	}

	/**
	 * Stock of the product by expiry date: datawaznosci, ilosc, opzb (in collective packs),
	 * symbol (warehouse), tsymbol, tnazwa; every warehouse of the van when idMagazynu is 0.
	 */
	public Cursor getStanMagazynowyDataWaznosci(int idTowaru, int idMagazynu) {
		return bazaDanych().rawQuery("select s.ID as _id, s.ID as id, coalesce(date(s.DataWaznosci), '') as datawaznosci, s.Ilosc as ilosc, "
				+ " s.Ilosc / coalesce(nullif(t.Przelicznik, 0), 1) as opzb, coalesce(m.Symbol, '') as symbol, t.Symbol as tsymbol, t.Nazwa as tnazwa, '' as kolor "
				+ " from PHStanMagazynowyDataWaznosci s join PHTowar t on t.ID = s.IDTowaru left join PHDefinicjaMagazynu m on m.ID = s.IDMagazynu "
				+ " where s.IDTowaru = ? and (cast(? as integer) = 0 or s.IDMagazynu = ?) order by s.DataWaznosci, m.Symbol", argumentyP1(idTowaru, idMagazynu, idMagazynu));
	}

	/** The terminal's settings (PHStanTerminala); email is the list of addresses used before. */
	public StanTerminala getStanTerminala() {
		StanTerminala st = new StanTerminala();
		st.email = new ArrayList<String>();
		Cursor c = bazaDanych().rawQuery("select coalesce(Email, ''), SzablonWizyty, TylkoTowaryNaStanie, coalesce(OczekiwanaWersja, ''), OstatniaSynchronizacja, "
				+ " coalesce(BezSynchronizacji, 0), coalesce(KomunikatSynchronizacja, ''), coalesce(UruchomAkcje, 0), coalesce(Wibracja, 0) from PHStanTerminala", null);
		if (c.moveToFirst()) {
			for (String adres : c.getString(0).split(";"))
				if (!adres.trim().equals(""))
					st.email.add(adres.trim());
			st.szablonWizyty = c.getInt(1);
			st.tylkoTowaryNaStanie = c.getInt(2) > 0;
			st.oczekiwanaWersja = c.getString(3);
			st.ostatniaSynchronizacja = c.getLong(4);
			st.bezSynchronizacji = c.getInt(5) > 0;
			st.komunikatSynchronizacja = c.getString(6);
			st.uruchomAkcje = c.getInt(7) > 0;
			st.wibracja = c.getInt(8) > 0;
		}
		cursorRelease(c);
		return st;
	}

	/** States the server reported for the document: opis, utworzono, kolor. */
	public Cursor getStanyDokumentu(int idDokumentu) {
		return bazaDanych().rawQuery("select s.ID as _id, s.ID as id, coalesce((select sl.Symbol from PHSlownik sl where sl.Typ = ? and sl.Wartosc = s.Stan), 'Stan ' || s.Stan) "
				+ " || case when coalesce(s.DokHandlowy, '') <> '' then ' ' || s.DokHandlowy else '' end as opis, s.Utworzono as utworzono, '' as kolor "
				+ " from PHStanDok s where s.IDDokumentu = ? order by s.Utworzono", argumentyP1(TypSlownika.RODZAJE_DOKUMENTOW.getCode(), idDokumentu));
	}

	private ArrayList<Target> targetyP1(String warunek, Object... wartosci) {
		ArrayList<Target> lista = new ArrayList<Target>();
		Cursor c = bazaDanych().rawQuery("select ID, IDPozycji, coalesce(Grupa, ''), coalesce(Procent, 0), coalesce(WartoscPlanowana, 0), coalesce(WartoscWykonana, 0), "
				+ " coalesce(PoPlatniku, 0), coalesce(nullif(DataOd, ''), date(Dzien, 'start of month')), coalesce(nullif(DataDo, ''), date(Dzien, 'start of month', '+1 month', '-1 day')), IDGrupy "
				+ " from PHTargetInfo " + warunek + " order by Grupa", argumentyP1(wartosci));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Target t = new Target();
			t.ID = c.getInt(0);
			t.IDPozycji = c.getInt(1);
			t.Grupa = c.getString(2);
			t.Symbol = t.Grupa;
			t.Procent = c.getDouble(3);
			t.WartoscPlanowana = c.getDouble(4);
			t.WartoscWykonana = c.getDouble(5);
			t.PoPlatniku = c.getInt(6);
			t.DataOd = dataZBazyP1(c.getString(7));
			t.DataDo = dataZBazyP1(c.getString(8));
			t.Wartosc = c.getInt(9);
			if (t.DataOd == null)
				t.DataOd = new Date();
			if (t.DataDo == null)
				t.DataDo = new Date();
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	/** Targets of the van for the current month. */
	public ArrayList<Target> getTarget(int idPH) {
		return targetyP1(" where (IDPH = ? or cast(? as integer) = 0) and strftime('%Y-%m', Dzien) = strftime('%Y-%m', 'now')", idPH, idPH);
	}

	/** Targets of the van for the month. */
	public ArrayList<Target> getTarget(int idPH, int rok, int miesiac) {
		return targetyP1(" where (IDPH = ? or cast(? as integer) = 0) and strftime('%Y-%m', Dzien) = ?", idPH, idPH, String.format("%04d-%02d", rok, miesiac));
	}

	/**
	 * Customers of a target position (PHTargetInfoOdbiorca) as TargetOdbiorca rows; warunek is a
	 * bare condition on alias wew (customer). Sort: 1 name, 2 symbol, 3 value, else target order.
	 */
	public ArrayList getTargetOdbiorca(int idPH, int idPozycji, int poPlatniku, String warunek, int rok, int miesiac, String filtr, int sortowanie) {
		ArrayList<TargetOdbiorca> lista = new ArrayList<TargetOdbiorca>();
		String kolejnosc = sortowanie == 1 ? "wew.nazwa" : sortowanie == 2 ? "wew.symbol" : sortowanie == 3 ? "o.Wartosc desc" : "o.ID";
		Cursor c = bazaDanych().rawQuery("select o.ID, o.IDOdbiorcy, coalesce(wew.Symbol, '') || ' ' || coalesce(wew.Nazwa, ''), coalesce(o.Wartosc, 0), coalesce(o.Target, 0), coalesce(o.Opis, '') "
				+ " from PHTargetInfoOdbiorca o left join PHKontrahent wew on wew.ID = o.IDOdbiorcy "
				+ " where o.IDPozycji = ? and (o.IDPH = ? or cast(? as integer) = 0) " + (warunek.trim().equals("") ? "" : " and " + warunek) + " order by " + kolejnosc,
				argumentyP1(idPozycji, idPH, idPH));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			TargetOdbiorca t = new TargetOdbiorca();
			t.ID = c.getInt(1);
			t.Kontrahent = c.getString(2);
			t.Symbol = t.Kontrahent;
			t.WartoscWykonana = c.getDouble(3);
			t.WartoscPlanowana = c.getDouble(4);
			t.Procent = t.WartoscPlanowana > 0 ? t.WartoscWykonana / t.WartoscPlanowana : 0;
			try {
				t.Opis = Double.parseDouble(c.getString(5).replace(",", "."));
			} catch (NumberFormatException e) {
			}
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	/** Payment term and kind of the customer (cash when it has none), with the kind's name. */
	public RodzajTerminPlatnosci getTermin_IDKontrahenta(int idKontrahenta, Context context) {
		RodzajTerminPlatnosci r = new RodzajTerminPlatnosci(true);
		Cursor c = bazaDanych().rawQuery("select k.RodzajOperacji, coalesce(k.TerminPlatnosci, 0), coalesce(l.Symbol, l.Nazwa, '') from PHKontrahent k "
				+ " left join PHLista l on l.ID = k.RodzajOperacji where k.ID = ? and k.RodzajOperacji is not null", argumentyP1(idKontrahenta));
		if (c.moveToFirst()) {
			r = new RodzajTerminPlatnosci(c.getInt(0), c.getInt(1));
			r.nazwa = c.getString(2);
		}
		cursorRelease(c);
		return r;
	}

	/** Payment-term query built by DL_PHTerminPlatnosci. */
	public Cursor getTerminPlatnosci(String sql) {
		return bazaDanych().rawQuery(sql, null);
	}

	private static final String TERMIN_SQL_P1 = "select ID as id, IDKontrahenta as idkontrahenta, IDGrupyKontrahenta as idgrupykontrahenta, IDTowaru as idtowaru, "
			+ " IDGrupyTowaru as idgrupytowaru, TerminPlatnosci as terminplatnosci, RodzajOperacji as rodzajoperacji, ProcUpust as procupust, "
			+ " coalesce(Rodzaj, 0) as rodzajprocupust, coalesce(IDCennika, 0) as idcennika, coalesce(IDPlatformy, 0) as idplatformy, coalesce(Offset, 0) as waga "
			+ " from PHTerminPlatnosci ";

	public Cursor getTerminPlatnosci_ID(Integer id) {
		return bazaDanych().rawQuery(TERMIN_SQL_P1 + " where ID = ?", argumentyP1(id));
	}

	public Cursor getTerminPlatnosci_IDGrupyTowaru_IDGrupyKontrahenta(Integer idGrupyTowaru, Integer idGrupyKontrahenta) {
		return bazaDanych().rawQuery(TERMIN_SQL_P1 + " where IDGrupyTowaru = ? and IDGrupyKontrahenta = ? order by Offset desc", argumentyP1(idGrupyTowaru, idGrupyKontrahenta));
	}

	public Cursor getTerminPlatnosci_IDGrupyTowaru_IDKontrahenta(Integer idGrupyTowaru, Integer idKontrahenta) {
		return bazaDanych().rawQuery(TERMIN_SQL_P1 + " where IDGrupyTowaru = ? and IDKontrahenta = ? order by Offset desc", argumentyP1(idGrupyTowaru, idKontrahenta));
	}

	/** SQL (to run through getTerminPlatnosci) of the terms of a product group for the customer or its payer; waga = row weight. */
	public String getTerminPlatnosci_IDGrupyTowaru_IDKontrahenta_GetSQL(Integer idGrupyTowaru, Integer idKontrahenta, int waga, Integer idPlatnika) {
		return TERMIN_SQL_P1.replace("coalesce(Offset, 0) as waga", waga + " + coalesce(Offset, 0) as waga")
				+ " where IDGrupyTowaru = " + idGrupyTowaru.intValue() + " and IDKontrahenta in (" + idKontrahenta.intValue() + ", " + idPlatnika.intValue() + ")";
	}

	public Cursor getTerminPlatnosci_IDTowaru_IDGrupyKontrahenta(Integer idTowaru, Integer idGrupyKontrahenta) {
		return bazaDanych().rawQuery(TERMIN_SQL_P1 + " where IDTowaru = ? and IDGrupyKontrahenta = ? order by Offset desc", argumentyP1(idTowaru, idGrupyKontrahenta));
	}

	public Cursor getTerminPlatnosci_IDTowaru_IDKontrahenta(Integer idTowaru, Integer idKontrahenta) {
		return bazaDanych().rawQuery(TERMIN_SQL_P1 + " where IDTowaru = ? and IDKontrahenta = ? order by Offset desc", argumentyP1(idTowaru, idKontrahenta));
	}

	/** SQL (to run through getTerminPlatnosci) of the terms of a product for the customer or its payer; waga = row weight. */
	public String getTerminPlatnosci_IDTowaru_IDKontrahenta_GetSQL(Integer idTowaru, Integer idKontrahenta, int waga, Integer idPlatnika) {
		return TERMIN_SQL_P1.replace("coalesce(Offset, 0) as waga", waga + " + coalesce(Offset, 0) as waga")
				+ " where IDTowaru = " + idTowaru.intValue() + " and IDKontrahenta in (" + idKontrahenta.intValue() + ", " + idPlatnika.intValue() + ")";
	}

	/** Payment-term group leaf of the customer (czyKontrahent) or of the product. */
	public int getTerminPlatnosciLisc(Integer id, boolean czyKontrahent) {
		return liczbaP1("select coalesce(TerminPlatnosciLisc, 0) from " + (czyKontrahent ? "PHKontrahent" : "PHTowar") + " where ID = ?", id);
	}

	/** Product with its flags (bit 1 = service); Flagi 0 when unknown. */
	public Towar getTowarFlagi(int idTowaru) {
		Towar t = new Towar();
		t.ID = idTowaru;
		t.Flagi = liczbaP1("select coalesce(Flagi, 0) from PHTowar where ID = ?", idTowaru);
		return t;
	}

	/**
	 * Platform products (IDPlatformy > 0) with their prices in the customer's price list, for the
	 * payment-term recalculation.
	 */
	public ArrayList<Towar> getTowarPlatforma(Kontrahent kontrahent) {
		ArrayList<Towar> lista = new ArrayList<Towar>();
		Cursor c = bazaDanych().rawQuery("select t.ID, t.Symbol, t.IDPlatformy, coalesce(c.CenaNetto, 0), coalesce(c.CenaBrutto, 0) from PHTowar t "
				+ " left join PHCena c on c.IDTowaru = t.ID and c.IDGrupyKontrahentow = ? where coalesce(t.IDPlatformy, 0) > 0 and coalesce(t.Ukryty, 0) = 0",
				argumentyP1(kontrahent.GrupaCenowa));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Towar t = new Towar();
			t.ID = c.getInt(0);
			t.Symbol = c.getString(1);
			t.IDPlatformy = c.getInt(2);
			t.CenaNetto = c.getDouble(3);
			t.CenaBrutto = c.getDouble(4);
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	/** Product with its platform (0 when none). */
	public Towar getTowarPlatforma(Integer idTowaru) {
		Towar t = new Towar();
		t.ID = idTowaru;
		t.IDPlatformy = liczbaP1("select coalesce(IDPlatformy, 0) from PHTowar where ID = ?", idTowaru);
		return t;
	}

	/** Product with its weight data (PrzelicznikWaga, WagaBrutto, Przelicznik). */
	public Towar getTowarPrzelicznikWaga(int idTowaru) {
		Towar t = new Towar();
		t.ID = idTowaru;
		Cursor c = bazaDanych().rawQuery("select coalesce(PrzelicznikWaga, 0), coalesce(WagaBrutto, 0), coalesce(Przelicznik, 0) from PHTowar where ID = ?", argumentyP1(idTowaru));
		if (c.moveToFirst()) {
			t.PrzelicznikWaga = c.getDouble(0);
			t.WagaBrutto = c.getDouble(1);
			t.Przelicznik = c.getDouble(2);
		}
		cursorRelease(c);
		return t;
	}

	/** Product symbols both ways (for photo files named by symbol); warunek is a bare condition on PHTowar, "" = all. */
	public TowarMap getTowary(boolean zUkrytymi, boolean tylkoZSymbolem, String warunek) {
		TowarMap mapa = new TowarMap();
		Cursor c = bazaDanych().rawQuery("select ID, Symbol from PHTowar where (cast(? as integer) = 1 or coalesce(Ukryty, 0) = 0) and (cast(? as integer) = 0 or coalesce(Symbol, '') <> '') "
				+ (warunek == null || warunek.trim().equals("") ? "" : " and (" + warunek + ")"), argumentyP1(zUkrytymi ? 1 : 0, tylkoZSymbolem ? 1 : 0));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			String symbol = c.isNull(1) ? "" : c.getString(1).trim();
			mapa.idToSymbol.put(c.getInt(0), symbol);
			mapa.symbolToId.put(symbol, c.getInt(0));
		}
		cursorRelease(c);
		return mapa;
	}

	/**
	 * Stock list of the warehouse: id, symbol, nazwa, cenanetto (van price list), stan,
	 * iloscsztuki, iloscopzb, nowosc, wyprzedaz; with wszystkie also products without stock.
	 * warunek (" and ...") uses alias t and PHTowar columns.
	 */
	public Cursor getTowary(int idMagazynu, String warunek, String sortowanie, Boolean wszystkie) {
		return bazaDanych().rawQuery("select t.ID as _id, t.ID as id, t.Symbol as symbol, t.Nazwa as nazwa, "
				+ " coalesce((select c.CenaNetto from PHCena c where c.IDTowaru = t.ID and c.IDGrupyKontrahentow = (select IDGrupyKontrahentow from PHVan where ID = ?)), 0) as cenanetto, "
				+ " coalesce(s.Ilosc, 0) - coalesce((select sum(z.Ilosc) from PHZmniejszenieStanu z where z.IDTowaru = t.ID and z.IDMagazynu = s.IDMagazynu), 0) as stan, "
				+ " coalesce(s.Ilosc, 0) as iloscsztuki, coalesce(s.Ilosc, 0) / coalesce(nullif(t.Przelicznik, 0), 1) as iloscopzb, "
				+ " coalesce(t.Nowosc, 0) as nowosc, case when (coalesce(t.Flagi, 0) & 2) > 0 then 1 else 0 end as wyprzedaz "
				+ " from PHTowar t left join PHStanMagazynowy s on s.IDTowaru = t.ID and s.IDMagazynu = ? "
				+ " where coalesce(t.Ukryty, 0) = 0 and (cast(? as integer) = 1 or coalesce(s.Ilosc, 0) > 0) " + warunek
				+ " order by " + ("nazwa".equals(sortowanie) ? "t.Nazwa" : "t.Symbol"),
				argumentyP1(idVanaP1(), idMagazynu, Boolean.TRUE.equals(wszystkie) ? 1 : 0));
	}

	/**
	 * Goods list for ordering (TowarRV): price in the document customer's price list (the van's
	 * without a document) lowered by upust %, stock of the warehouse (the van's when 0) after
	 * reductions, flags and group leaves. Order by symbol when the sort setting says so.
	 */
	public ArrayList<TowarRV> getTowaryAkcja(int idHandlowca, int idDrzewa, long idDokumentu, boolean tylkoNaStanie, double upust, int idMagazynu, String sortowanie, String warunek) {
		ArrayList<TowarRV> lista = new ArrayList<TowarRV>();
		int grupa = idDokumentu > 0 ? liczbaP1("select k.GrupaCenowa from PHDok d join PHKontrahent k on k.ID = d.IDOdbiorcy where d.ID = ?", idDokumentu)
				: liczbaP1("select IDGrupyKontrahentow from PHVan where ID = ?", idHandlowca);
		int magazyn = idMagazynu > 0 ? idMagazynu : liczbaP1("select IDMagazynu from PHVan where ID = ?", idHandlowca);
		int cennikMinimalny = liczbaP1("select coalesce(IDCennikaMinimalnego, 0) from PHVan where ID = ?", idHandlowca);
		Cursor c = bazaDanych().rawQuery("select * from (select t.ID as id, t.Symbol as symbol, t.Nazwa as nazwa, "
				+ " coalesce(s.Ilosc, 0) - coalesce((select sum(z.Ilosc) from PHZmniejszenieStanu z where z.IDTowaru = t.ID and z.IDMagazynu = s.IDMagazynu), 0) as stan, "
				+ " coalesce((select sum(z.Rezerwacja) from PHZmniejszenieStanu z where z.IDTowaru = t.ID and z.IDMagazynu = s.IDMagazynu), 0) as rezerwacja, "
				+ " coalesce(s.WDrodze, 0) as wdrodze, coalesce(c.CenaNetto, 0) as cenanetto, coalesce(c.CenaBrutto, 0) as cenabrutto, "
				+ " coalesce((select m.CenaNetto from PHCena m where m.IDTowaru = t.ID and m.IDGrupyKontrahentow = ?), 0) as cenaminimalna, "
				+ " coalesce(t.WartoscStawkiVat, 0) as wartoscstawkivat, coalesce(t.Nowosc, 0) as nowosc, case when (coalesce(t.Flagi, 0) & 2) > 0 then 1 else 0 end as wyprzedaz, "
				+ " coalesce(t.Wyroznienie, 0) as wyroznienie, coalesce(t.Flagi, 0) as flagi, coalesce(t.Targety, '') as targety, "
				+ " coalesce(t.ProducentLisc, 0) as producentlisc, coalesce(t.AsortymentLisc, 0) as asortymentlisc, coalesce(t.TerminPlatnosciLisc, 0) as terminplatnoscilisc, "
				+ " coalesce(t.UpustLisc, 0) as upustlisc, coalesce(t.SzukajPoSymbol, '') as szukajposymbol, coalesce(t.SzukajPoNazwa, '') as szukajponazwa, "
				+ " coalesce(t.SzukajPoSymbolNazwa, '') as szukajposymbolnazwa "
				+ " from PHTowar t left join PHStanMagazynowy s on s.IDTowaru = t.ID and s.IDMagazynu = ? "
				+ " left join PHCena c on c.IDTowaru = t.ID and c.IDGrupyKontrahentow = ? "
				+ " where coalesce(t.Ukryty, 0) = 0 and (cast(? as integer) <= 0 or t.ProducentLisc in (select ID from PHLas where IDDrzewa = ?) or t.AsortymentLisc in (select ID from PHLas where IDDrzewa = ?))) "
				+ " where (cast(? as integer) = 0 or stan > 0) " + (warunek == null ? "" : warunek)
				+ " order by " + (sortowanie != null && !sortowanie.trim().equals("") && !sortowanie.trim().equals("0") ? "symbol" : "nazwa"),
				argumentyP1(cennikMinimalny, magazyn, grupa, idDrzewa, idDrzewa, idDrzewa, tylkoNaStanie ? 1 : 0));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			TowarRV t = new TowarRV();
			t.ID = kolumnaIntP1(c, "id");
			t.Symbol = kolumnaTekstP1(c, "symbol");
			t.Nazwa = kolumnaTekstP1(c, "nazwa");
			t.Wykorzystano = t.Symbol;
			t.Stan = kolumnaDoubleP1(c, "stan");
			t.StanMinusRez = t.Stan - kolumnaDoubleP1(c, "rezerwacja");
			t.Stanstanminusrez = new DecimalFormat("#0.###").format(t.Stan) + "/" + new DecimalFormat("#0.###").format(t.StanMinusRez);
			t.WDrodze = kolumnaDoubleP1(c, "wdrodze");
			t.CenaNetto = Tools.round(kolumnaDoubleP1(c, "cenanetto") * (100 - upust) / 100);
			t.CenaBrutto = Tools.round(kolumnaDoubleP1(c, "cenabrutto") * (100 - upust) / 100);
			t.CenaNettoCennika = t.CenaNetto;
			t.CenaBruttoCennika = t.CenaBrutto;
			t.CenaMinimalna = kolumnaDoubleP1(c, "cenaminimalna");
			t.WartoscStawkiVat = kolumnaDoubleP1(c, "wartoscstawkivat");
			t.PromocjaWartosc = "";
			t.Nowosc = kolumnaIntP1(c, "nowosc");
			t.Wyprzedaz = kolumnaIntP1(c, "wyprzedaz");
			t.Wyroznienie = kolumnaIntP1(c, "wyroznienie");
			t.Flagi = kolumnaIntP1(c, "flagi");
			t.Targety = kolumnaTekstP1(c, "targety");
			t.ProducentLisc = kolumnaIntP1(c, "producentlisc");
			t.AsortymentLisc = kolumnaIntP1(c, "asortymentlisc");
			t.TerminPlatnosciLisc = kolumnaIntP1(c, "terminplatnoscilisc");
			t.UpustLisc = kolumnaIntP1(c, "upustlisc");
			t.SzukajPoSymbol = kolumnaTekstP1(c, "szukajposymbol");
			t.SzukajPoNazwa = kolumnaTekstP1(c, "szukajponazwa");
			t.SzukajPoSymbolNazwa = kolumnaTekstP1(c, "szukajposymbolnazwa");
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	public ArrayList<TowarRV> getTowaryAkcja(int idHandlowca, int idDrzewa, int idDokumentu, boolean tylkoNaStanie, double upust, int idMagazynu, String sortowanie) {
		return getTowaryAkcja(idHandlowca, idDrzewa, (long) idDokumentu, tylkoNaStanie, upust, idMagazynu, sortowanie, "");
	}

	/** Products on the document: product -> quantity. */
	public java.util.HashMap<Integer, Double> getTowaryNaDok(int idDokumentu) {
		java.util.HashMap<Integer, Double> mapa = new java.util.HashMap<Integer, Double>();
		Cursor c = bazaDanych().rawQuery("select IDTowaru, sum(Ilosc) from PHPoz where IDDokumentu = ? group by IDTowaru", argumentyP1(idDokumentu));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			mapa.put(c.getInt(0), c.getDouble(1));
		cursorRelease(c);
		return mapa;
	}

	/** Prices worked out for the customer (PHTerminPlatnosciWyliczenie): product -> row. */
	public java.util.HashMap<Integer, PHTerminPlatnosciWyliczenie> getTowaryTerminPlatnosciWyliczenie(int idKontrahenta) {
		java.util.HashMap<Integer, PHTerminPlatnosciWyliczenie> mapa = new java.util.HashMap<Integer, PHTerminPlatnosciWyliczenie>();
		Cursor c = bazaDanych().rawQuery("select IDTowaru, RodzajOperacji, TerminPlatnosci, ProcUpust, CenaNetto, CenaBrutto, CenaNettoBezUpustu, CenaBruttoBezUpustu "
				+ " from PHTerminPlatnosciWyliczenie where IDKontrahenta = ?", argumentyP1(idKontrahenta));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PHTerminPlatnosciWyliczenie w = new PHTerminPlatnosciWyliczenie();
			w.IDKontrahenta = idKontrahenta;
			w.IDTowaru = c.getInt(0);
			w.RodzajOperacji = c.getInt(1);
			w.TerminPlatnosci = c.getInt(2);
			w.ProcUpust = c.getDouble(3);
			w.CenaNetto = c.getDouble(4);
			w.CenaBrutto = c.getDouble(5);
			w.CenaNettoBezUpustu = c.getDouble(6);
			w.CenaBruttoBezUpustu = c.getDouble(7);
			mapa.put(w.IDTowaru, w);
		}
		cursorRelease(c);
		return mapa;
	}

	/** Favourite products of the customer: product -> popularity. */
	public java.util.HashMap<Integer, Integer> getTowaryUlubione(int idKontrahenta) {
		java.util.HashMap<Integer, Integer> mapa = new java.util.HashMap<Integer, Integer>();
		Cursor c = bazaDanych().rawQuery("select idtowaru, coalesce(popularnosc, 0) from PHUlubionyTowarKontrahenta where idkontrahenta = ?", argumentyP1(idKontrahenta));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			mapa.put(c.getInt(0), c.getInt(1));
		cursorRelease(c);
		return mapa;
	}

	/** Products the customer has an active own note on. */
	public ArrayList<Integer> getTowaryZNotatka(int idKontrahenta) {
		return listaIdP1("select distinct IDObiektu from PHNotatka where Rodzaj = ? and IDKontrahenta = ? and Aktywna = 1",
				RodzajNotatka.TOWAR.getCode(), idKontrahenta);
	}

	/** Products that have a photo. */
	public ArrayList<Integer> getTowarZdjecie() {
		return listaIdP1("select distinct IDTowaru from PHTowarWlasciwosc where Zdjecie = 1");
	}

	public boolean getTowarZdjecie(int idTowaru) {
		return istniejeP1("select 1 from PHTowarWlasciwosc where IDTowaru = ? and Zdjecie = 1", idTowaru);
	}

	/** Print transformation (XSLT and CSS) of the layout for the printer kind, else of any kind; empty texts when missing. */
	public PHTransformata getTransformata(String idTransformaty, int rodzajDrukarki) {
		PHTransformata t = new PHTransformata();
		t.Transform = "";
		t.CSS = "";
		Cursor c = bazaDanych().rawQuery("select coalesce(transformata, ''), coalesce(CSS, '') from PHTransformata where id = ? order by (Rodzaj = ?) desc limit 1",
				argumentyP1(idTransformaty, rodzajDrukarki));
		if (c.moveToFirst()) {
			t.Transform = c.getString(0);
			t.CSS = c.getString(1);
		}
		cursorRelease(c);
		t.TransformGUID = UUID.randomUUID().toString().replace("-", "");
		return t;
	}

	public boolean getTylkoTowaryNaStanie() {
		return liczbaP1("select coalesce(TylkoTowaryNaStanie, 0) from PHStanTerminala") > 0;
	}

	/** Document type (PAR/SFV/WALUTA) of the customer document kind; null when the kind is unknown. */
	public TypDokumentu getTypDokumentu(int idRodzaju) {
		Cursor c = bazaDanych().rawQuery("select TypDokumentu from PHTypyDokumentowKontrahenta where ID = ?", argumentyP1(idRodzaju));
		int kod = c.moveToFirst() ? c.getInt(0) : -1;
		cursorRelease(c);
		for (TypDokumentu t : TypDokumentu.values())
			if (t.getCode() == kod)
				return t;
		return null;
	}

	private ArrayList<PHTypyDokumentowKontrahenta> typyDokumentowP1(String warunek, Object... wartosci) {
		ArrayList<PHTypyDokumentowKontrahenta> lista = new ArrayList<PHTypyDokumentowKontrahenta>();
		Cursor c = bazaDanych().rawQuery("select ID, coalesce(Symbol, ''), coalesce(TypDokumentu, 0), coalesce(Rodzaj, 0), coalesce(WidocznyWAsent, 0) "
				+ " from PHTypyDokumentowKontrahenta " + warunek + " order by ID", argumentyP1(wartosci));
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PHTypyDokumentowKontrahenta t = new PHTypyDokumentowKontrahenta();
			t.ID = c.getInt(0);
			t.Symbol = c.getString(1);
			t.TypDokumentu = c.getInt(2);
			t.Rodzaj = c.getInt(3);
			t.WidocznyWAsent = c.getInt(4);
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	/** Customer document kinds of the van. */
	public ArrayList<PHTypyDokumentowKontrahenta> getTypyDokumentowKontrahenta() {
		return typyDokumentowP1("");
	}

	/**
	 * The customer document kind; callers take get(0), so an unknown kind comes back as a bare
	 * entry of that ID (type PAR, Rodzaj = the ID).
	 */
	public ArrayList<PHTypyDokumentowKontrahenta> getTypyDokumentowKontrahenta(int idRodzaju) {
		ArrayList<PHTypyDokumentowKontrahenta> lista = typyDokumentowP1(" where ID = ?", idRodzaju);
		if (lista.size() == 0) {
			PHTypyDokumentowKontrahenta t = new PHTypyDokumentowKontrahenta();
			t.ID = idRodzaju;
			t.Symbol = "";
			t.TypDokumentu = TypDokumentu.PAR.getCode();
			t.Rodzaj = idRodzaju;
			t.WidocznyWAsent = 1;
			lista.add(t);
		}
		return lista;
	}

	// ===================================================================================
	// Część druga: od getUpustKontrahenta do zmniejszenieStanow (kolejność jak w katalogu)
	// ===================================================================================

	// ---- pomocnicze części drugiej ----

	/** Kolumny DATETIME trzymają tekst "yyyy-MM-dd HH:mm:ss" (datetime()/date() SQLite go czytają). */
	private String dataDoBazy(Date data) {
		return data == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
	}

	/** Tekst daty z pliku importu lub serwera: 'T' na spację, bez milisekund; pusty daje null. */
	private String dataImportuDoBazy(String tekst) {
		if (tekst == null || tekst.trim().equals(""))
			return null;
		String t = tekst.trim().replace('T', ' ');
		return t.length() > 19 ? t.substring(0, 19) : t;
	}

	/** Data z pliku importu do wiersza; pusta lub nie będąca datą nie jest wstawiana (kolumna dostaje wartość domyślną). */
	private void wstawDateImportu(ContentValues cv, String kolumna, String tekst) {
		if (dataZBazy(tekst) != null)
			cv.put(kolumna, dataImportuDoBazy(tekst));
	}

	/** Data z kolumny tekstowej ("yyyy-MM-dd" lub "yyyy-MM-dd HH:mm:ss"); NULL daje null. */
	private Date dataZBazy(String tekst) {
		String t = dataImportuDoBazy(tekst);
		if (t == null)
			return null;
		try {
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

	private Date dataZKursora(Cursor c, String kolumna) {
		return dataZBazy(c.getString(c.getColumnIndex(kolumna)));
	}

	private int liczbaZBazy(String sql, String... argumenty) {
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		int wynik = c.moveToFirst() ? c.getInt(0) : 0;
		cursorRelease(c);
		return wynik;
	}

	private double kwotaZBazy(String sql, String... argumenty) {
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		double wynik = c.moveToFirst() ? c.getDouble(0) : 0.0;
		cursorRelease(c);
		return wynik;
	}

	/** Pierwsza kolumna pierwszego wiersza jako tekst; brak wiersza lub NULL daje "". */
	private String tekstZBazy(String sql, String... argumenty) {
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		String wynik = c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		cursorRelease(c);
		return wynik;
	}

	private ArrayList<Integer> listaLiczbZBazy(String sql, String... argumenty) {
		ArrayList<Integer> lista = new ArrayList<Integer>();
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(c.getInt(0));
		cursorRelease(c);
		return lista;
	}

	private ArrayList<String> listaTekstowZBazy(String sql, String... argumenty) {
		ArrayList<String> lista = new ArrayList<String>();
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(c.isNull(0) ? "" : c.getString(0));
		cursorRelease(c);
		return lista;
	}

	/** PHStanTerminala ma jeden wiersz: ustawienie jednej kolumny. */
	private void ustawStanTerminala(String kolumna, Object wartosc) {
		bazaDanych().execSQL(" update PHStanTerminala set " + kolumna + " = ? ", new Object[] { wartosc });
	}

	private Double liczbaRzeczywistaLubNull(Cursor c, String kolumna) {
		int i = c.getColumnIndex(kolumna);
		return c.isNull(i) ? null : c.getDouble(i);
	}

	private Integer liczbaCalkowitaLubNull(Cursor c, String kolumna) {
		int i = c.getColumnIndex(kolumna);
		return c.isNull(i) ? null : c.getInt(i);
	}

	private String tekstLubPusty(Cursor c, String kolumna) {
		int i = c.getColumnIndex(kolumna);
		return c.isNull(i) ? "" : c.getString(i);
	}

	/** Identyfikator handlowca zapisany w konfiguracji terminala. */
	private int idVanaZKonfiguracji() {
		return liczbaZBazy(" select PH_ID from PHKonfiguracja ");
	}

	// ---- zadania: wiersz PHZadanie -> Zadanie ----

	private static final String SQL_ZADANIE =
			" select z.*, (select PH_ID from PHKonfiguracja) as IDVana, " +
			" (select s.Symbol from PHSlownik s where s.Typ = " + TypSlownika.RODZAJE_ZADAN.getCode() + " and s.ID = z.Rodzaj) as RodzajSymbol " +
			" from PHZadanie z ";

	private Zadanie zadanieZKursora(Cursor c) {
		Zadanie z = new Zadanie(
				c.getString(c.getColumnIndex("GUID")),
				c.getInt(c.getColumnIndex("IDKontrahenta")),
				dataZKursora(c, "Data"),
				c.getInt(c.getColumnIndex("Rodzaj")),
				c.getInt(c.getColumnIndex("IDVana")),
				c.getInt(c.getColumnIndex("Stan")),
				c.getInt(c.getColumnIndex("StanSynchronizacji")),
				dataZKursora(c, "Utworzono"),
				dataZKursora(c, "CzasRozpoczecia"),
				dataZKursora(c, "CzasZakonczenia"),
				c.getInt(c.getColumnIndex("Wymagana")),
				c.getInt(c.getColumnIndex("PowodZamkniecia")),
				liczbaRzeczywistaLubNull(c, "WartoscNum0"),
				liczbaRzeczywistaLubNull(c, "WartoscNum1"),
				liczbaRzeczywistaLubNull(c, "WartoscNum2"),
				liczbaRzeczywistaLubNull(c, "WartoscNum3"),
				liczbaCalkowitaLubNull(c, "WartoscInt0"),
				liczbaCalkowitaLubNull(c, "WartoscInt1"),
				liczbaCalkowitaLubNull(c, "WartoscInt2"),
				liczbaCalkowitaLubNull(c, "WartoscInt3"),
				c.getString(c.getColumnIndex("WartoscTxt0")),
				c.getString(c.getColumnIndex("WartoscTxt1")),
				c.getString(c.getColumnIndex("GuidZadania")),
				c.getInt(c.getColumnIndex("LP")),
				c.getString(c.getColumnIndex("PunktGeo")));
		z.wartoscNum4 = liczbaRzeczywistaLubNull(c, "WartoscNum4");
		z.rodzajSymbol = c.getString(c.getColumnIndex("RodzajSymbol"));
		return z;
	}

	private ArrayList<Zadanie> zadaniaZBazy(String warunek, String... argumenty) {
		ArrayList<Zadanie> lista = new ArrayList<Zadanie>();
		Cursor c = bazaDanych().rawQuery(SQL_ZADANIE + warunek, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(zadanieZKursora(c));
		cursorRelease(c);
		return lista;
	}

	/** Dzień kalendarza w formacie kolumny date(); miesiąc liczony od 0 jak w Calendar.MONTH. */
	private String dzienDoBazy(int rok, int miesiac, int dzien) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar(rok, miesiac, dzien).getTime());
	}

	// ===================================================================================

	/** Upust domyślnej formy płatności kontrahenta (jego termin i rodzaj operacji). */
	public double getUpustKontrahenta(int idKontrahenta) {
		return kwotaZBazy(" select f.Upust from PHKontrahent k " +
				" join PHDopuszczalneFormyPlatnosci f on f.IDKontrahenta = k.ID " +
				" and f.TerminPlatnosci = k.TerminPlatnosci and f.RodzajOperacji = k.RodzajOperacji " +
				" where k.ID = ? ", "" + idKontrahenta);
	}

	public int getUrlopFlag() {
		return liczbaZBazy(" select Urlop from PHStanTerminala ");
	}

	public boolean getUruchomAkcje() {
		return liczbaZBazy(" select UruchomAkcje from PHStanTerminala ") > 0;
	}

	/** Handlowiec (PHVan) o danym ID; null gdy go nie ma. */
	public Van getVan(int id) {
		Van van = null;
		Cursor c = bazaDanych().rawQuery(" select * from PHVan where ID = ? ", new String[] { "" + id });
		if (c.moveToFirst()) {
			van = new Van();
			van.ID = c.getInt(c.getColumnIndex("ID"));
			van.Symbol = tekstLubPusty(c, "Symbol");
			van.Imie = tekstLubPusty(c, "Imie");
			van.Nazwisko = tekstLubPusty(c, "Nazwisko");
			van.Email = tekstLubPusty(c, "Email");
			van.IDMagazynu = c.getInt(c.getColumnIndex("IDMagazynu"));
			van.IDMagazynuBonusow = c.getInt(c.getColumnIndex("IDMagazynuBonusow"));
			van.IDMagazynuVanSellera = c.getInt(c.getColumnIndex("IDMagazynuVanSellera"));
			van.IDCennikaCenaSrednia = c.getInt(c.getColumnIndex("IDCennikaCenaSrednia"));
			van.IDKierowcy = c.getInt(c.getColumnIndex("IDKierowcy"));
			van.GodzinaPrzypominania = c.getInt(c.getColumnIndex("GodzinaPrzypominania"));
			van.SymbolUrzPlatniczego = tekstLubPusty(c, "SymbolUrzPlatniczego");
			van.Drukarka = c.getInt(c.getColumnIndex("Drukarka"));
			van.Flagi = tekstLubPusty(c, "Flagi");
		}
		cursorRelease(c);
		return van;
	}

	/** Waga brutto oddziału magazynu na dzień realizacji. */
	public double getWagaOddzialu(int idMagazynu, Date data) {
		return kwotaZBazy(" select sum(WagaBrutto) from PHMagazynSzczegoly where IDMagazynu = ? and date(DataRealizacji) = date(?) ",
				"" + idMagazynu, dataDoBazy(data));
	}

	public String getWersjaSerwisu() {
		return tekstZBazy(" select WersjaSerwisu from PHStanTerminala ");
	}

	/**
	 * Wiadomości adresata: idKontrahenta > 0 to kontrahent (PHWiadomoscKontrahent), ujemne to handlowiec o ID
	 * -idKontrahenta (PHWiadomoscVAN). Aliasy: w wiadomość, a adresat.
	 */
	private String sqlWiadomosci(int idKontrahenta) {
		if (idKontrahenta > 0)
			return " from PHWiadomosc w join PHWiadomoscKontrahent a on a.IDWiadomosci = w.ID and a.IDKontrahenta = ? " +
					" left join PHKontrahent k on k.ID = a.IDKontrahenta ";
		return " from PHWiadomosc w join PHWiadomoscVAN a on a.IDWiadomosci = w.ID and a.IDVana = ? " +
				" left join PHVan k on k.ID = a.IDVana ";
	}

	/** Wiadomości jeszcze nie pokazane: kontrahenta (Pokazana = 0) lub handlowca (nieprzeczytane). */
	public List<Slownik> getWiadomosci(int idKontrahenta) {
		List<Slownik> lista = new ArrayList<Slownik>();
		String warunek = idKontrahenta > 0 ? " where coalesce(a.Pokazana, 0) = 0 " : " where coalesce(w.Przeczytana, 0) = 0 ";
		Cursor c = bazaDanych().rawQuery(" select w.ID, w.Tresc, w.Utworzono " + sqlWiadomosci(idKontrahenta) + warunek + " order by w.Utworzono ",
				new String[] { "" + Math.abs(idKontrahenta) });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1);
			s.Nazwa = c.getString(2);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Lista wiadomości (WiadomoscAdapter): historia = wszystkie, inaczej jak getWiadomosci(int). */
	public Cursor getWiadomosci(int idKontrahenta, boolean historia) {
		String warunek = historia ? "" : (idKontrahenta > 0 ? " where coalesce(a.Pokazana, 0) = 0 " : " where coalesce(w.Przeczytana, 0) = 0 ");
		return bazaDanych().rawQuery(" select w.ID as _id, w.ID as id, coalesce(w.Utworzono, '') as utworzono, coalesce(w.Tresc, '') as tresc, " +
				" coalesce(k.Symbol, '') as adresat, " +
				" case when exists(select 1 from PHWiadomoscZalacznik z where z.IDWiadomosci = w.ID) then 1 else 0 end as zalacznik, " +
				" coalesce(w.Przeczytana, 0) as przeczytana " +
				sqlWiadomosci(idKontrahenta) + warunek + " order by w.Utworzono desc ",
				new String[] { "" + Math.abs(idKontrahenta) });
	}

	public boolean getWibracja() {
		return liczbaZBazy(" select Wibracja from PHStanTerminala ") > 0;
	}

	public String getWprowadzoneHasloZabezpieczajace() {
		return tekstZBazy(" select HasloZabezpieczajace from PHStanTerminala ");
	}

	public int getWybranyKontrahentID() {
		return liczbaZBazy(" select IDKontrahenta from PHStanTerminala ");
	}

	private static final String SQL_WYDATKI =
			" select z.rowid as _id, z.GUID as guid, coalesce(z.WartoscTxt0, '') as opis, coalesce(z.WartoscNum0, 0) as kwota " +
			" from PHZadanie z where z.Rodzaj = " + RodzajZadania.WYDATEK.getCode() + " ";

	/** Wydatki przypięte do raportu kasowego (PHZadanie.GuidZadania = guid raportu). */
	public Cursor getWydatki(String guidRaportu) {
		return bazaDanych().rawQuery(SQL_WYDATKI + " and z.GuidZadania = ? order by z.Data ", new String[] { guidRaportu });
	}

	/** Wydatki jeszcze bez raportu kasowego: propozycja nowego raportu. */
	public Cursor getWydatkiView() {
		return bazaDanych().rawQuery(SQL_WYDATKI + " and coalesce(z.GuidZadania, '') = '' order by z.Data ", null);
	}

	/** Rodzaje koncesji w PHSlowniku (PHKoncesja.Rodzaj = PHSlownik.Wartosc). */
	private static final int TYP_SLOWNIKA_KONCESJE = 14;

	/** Koncesje kontrahenta, których ważność kończy się w ciągu dni (lub już minęła): "rodzaj do data". */
	public ArrayList<String> getWygasajaceKoncesjeKontrahenta(int idKontrahenta, int dni) {
		return listaTekstowZBazy(" select coalesce(s.Symbol, 'Koncesja') || ' ważna do ' || date(k.DataDo) || '\n' from PHKoncesja k " +
				" left join PHSlownik s on s.Typ = ? and s.Wartosc = k.Rodzaj " +
				" where k.IDKontrahenta = ? and date(k.DataDo) <= date('now', ?) order by k.DataDo ",
				"" + TYP_SLOWNIKA_KONCESJE, "" + idKontrahenta, "+" + dni + " days");
	}

	/** Towary wyróżnione (PHTowar.Wyroznienie), których jeszcze nie ma na dokumencie. */
	public ArrayList<Integer> getWyroznioneTowaryDoDodania(int idDokumentu) {
		return listaLiczbZBazy(" select t.ID from PHTowar t where t.Wyroznienie > 0 and coalesce(t.Ukryty, 0) = 0 " +
				" and t.ID not in (select IDTowaru from PHPoz where IDDokumentu = ?) order by t.Symbol ", "" + idDokumentu);
	}

	/** Zadania danego rodzaju z dnia (miesiąc od 0). */
	public ArrayList<Zadanie> getZadania(int rok, int miesiac, int dzien, RodzajZadania rodzaj) {
		return zadaniaZBazy(" where date(z.Data) = ? and z.Rodzaj = ? order by z.LP ",
				dzienDoBazy(rok, miesiac, dzien), "" + rodzaj.getCode());
	}

	/**
	 * Lista zadań ekranu głównego (DL_PHZadanie). warunek to fragment " and ..." z aliasami z (PHZadanie) i k
	 * (PHKontrahent), sortowanie to wyrażenie order by. idKontrahenta i dzien (przesunięcie od dziś) zawężają,
	 * gdy nie są null.
	 */
	public Cursor getZadania(Integer idKontrahenta, Integer dzien, String warunek, String sortowanie) {
		ArrayList<String> argumenty = new ArrayList<String>();
		String praca = RodzajZadania.POCZATEK_PRACY.getCode() + ", " + RodzajZadania.KONIEC_PRACY.getCode();
		String flota = RodzajZadania.TANKOWANIE.getCode() + ", " + RodzajZadania.WYMIANA_OLEJU.getCode() + ", " + RodzajZadania.WYMIANA_ROZRZADU.getCode();
		int raport = RodzajZadania.RAPORT_KASOWY.getCode();
		int wydatek = RodzajZadania.WYDATEK.getCode();
		String sql = " select z.GUID as id, " +
				" case when z.PowodZamkniecia > 0 then coalesce((select s.Symbol from PHSlownik s where s.Typ = " + TypSlownika.POWOD_ZAMKNIECIA.getCode() + " and s.ID = z.PowodZamkniecia), '') else '' end as opisprefzadania, " +
				" z.Rodzaj as rodzajzadania, " +
				" case when z.Rodzaj in (" + praca + ", " + wydatek + ", " + raport + ") then coalesce(z.WartoscNum0, 0) " +
				"      when z.Rodzaj in (" + flota + ") then coalesce((select sa.Symbol from PHSamochod sa where sa.ID = z.WartoscInt0), '') || ' ' || coalesce(z.WartoscNum0, '') " +
				"      else '' end as opiswartosczadania, " +
				" case when z.Rodzaj = " + raport + " then coalesce(z.WartoscNum4, 0) " +
				"      when z.Rodzaj = " + wydatek + " then coalesce(z.WartoscTxt0, '') " +
				"      when z.Rodzaj in (" + flota + ") then coalesce(z.WartoscTxt1, '') " +
				"      else coalesce(k.Nazwa, '') end as opiszadania, " +
				" coalesce((select s.Symbol from PHSlownik s where s.Typ = " + TypSlownika.RODZAJE_ZADAN.getCode() + " and s.ID = z.Rodzaj), '') as rodzajsymbol, " +
				" date(z.Data) as data, z.Stan as stanzadania, z.LP as lp, " +
				" trim(coalesce(k.Miasto, '') || ' ' || coalesce(k.Ulica, '')) as kontrahent, " +
				" coalesce(k.Symbol, '') as kontrahentsymbol, coalesce(k.Nazwa, '') as kontrahentnazwa, coalesce(k.NRKlienta, '') as kontrahentnrklienta, " +
				" coalesce(z.PowodZamkniecia, 0) as powodzamkniecia, coalesce(z.CzasRozpoczecia, '') as czasrozpoczecia, " +
				" coalesce(k.Siec, '') as siec, coalesce(k.ZlyPlatnik, 0) as zlyplatnik, coalesce(os.Kolor, '') as kolor, " +
				" case when exists(select 1 from PHNotatka n where n.IDKontrahenta = z.IDKontrahenta and n.Rodzaj = 0 and n.Aktywna = 1) then 1 else 0 end as notatka, " +
				" z.IDKontrahenta as idkontrahenta " +
				" from PHZadanie z left join PHKontrahent k on k.ID = z.IDKontrahenta " +
				" left join PHOpisSlownika os on os.ID = k.Grupa1 " +
				" where 1 = 1 ";
		if (idKontrahenta != null) {
			sql += " and z.IDKontrahenta = ? ";
			argumenty.add("" + idKontrahenta);
		}
		if (dzien != null) {
			sql += " and date(z.Data) = date('now', ?) ";
			argumenty.add(dzien + " days");
		}
		sql += warunek + " order by " + sortowanie;
		return bazaDanych().rawQuery(sql, argumenty.toArray(new String[argumenty.size()]));
	}

	/**
	 * Plan trasy: kontrahenci dni planu. warunek to fragment " and ..." z aliasem z dla dnia (PHRPDzien) i p dla
	 * pozycji planu (PHRPDzienKontrahent).
	 */
	public Cursor getZadaniaPlan(String warunek) {
		return bazaDanych().rawQuery(" select p.GUID as id, z.GUID as guidnadrzednego, '' as opisprefzadania, p.Rodzaj as rodzajzadania, " +
				" '' as opiswartosczadania, coalesce(k.Nazwa, '') as opiszadania, " +
				" coalesce((select s.Symbol from PHSlownik s where s.Typ = " + TypSlownika.RODZAJE_ZADAN.getCode() + " and s.ID = p.Rodzaj), '') as rodzajsymbol, " +
				" date(z.Data) as data, z.Stan as stanzadania, p.Kolejnosc as lp, " +
				" trim(coalesce(k.Miasto, '') || ' ' || coalesce(k.Ulica, '')) as kontrahent, " +
				" coalesce(k.Symbol, '') as kontrahentsymbol, coalesce(k.Nazwa, '') as kontrahentnazwa, coalesce(k.NRKlienta, '') as kontrahentnrklienta, " +
				" p.IDKOntrahenta as idkontrahenta " +
				" from PHRPDzien z join PHRPDzienKontrahent p on p.GUIDPHRPDzien = z.GUID " +
				" left join PHKontrahent k on k.ID = p.IDKOntrahenta " +
				" where 1 = 1 " + warunek + " order by p.Kolejnosc ", null);
	}

	/** Zadanie po GUID; null gdy go nie ma. */
	public Zadanie getZadanie(String guid) {
		ArrayList<Zadanie> lista = zadaniaZBazy(" where z.GUID = ? ", guid);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/**
	 * Zadanie kontrahenta danego rodzaju z dnia (miesiąc od 0), z pominięciem zadań w stanie stanPomijany
	 * (StanZadania.NIEISTOTNY nie pomija żadnego); null gdy brak.
	 */
	public Zadanie getZadanie(int rok, int miesiac, int dzien, int idKontrahenta, RodzajZadania rodzaj, int stanPomijany) {
		ArrayList<Zadanie> lista = zadaniaZBazy(" where date(z.Data) = ? and z.IDKontrahenta = ? and z.Rodzaj = ? and z.Stan <> ? order by z.Utworzono desc ",
				dzienDoBazy(rok, miesiac, dzien), "" + idKontrahenta, "" + rodzaj.getCode(), "" + stanPomijany);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/** Pozycja planu trasy jako Zadanie (lp = kolejność, stan = stan dnia). */
	public Zadanie getZadaniePlan(String guid) {
		Zadanie z = null;
		Cursor c = bazaDanych().rawQuery(" select p.GUID, p.IDKOntrahenta, p.Rodzaj, p.Kolejnosc, p.Konieczny, p.Utworzono, d.Data, d.Stan, d.GUID as GUIDDnia " +
				" from PHRPDzienKontrahent p join PHRPDzien d on d.GUID = p.GUIDPHRPDzien where p.GUID = ? ", new String[] { guid });
		if (c.moveToFirst()) {
			z = new Zadanie();
			z.guid = c.getString(0);
			z.idKontrahenta = c.getInt(1);
			z.rodzaj = c.getInt(2);
			z.lp = c.getInt(3);
			z.wymagana = c.getInt(4);
			z.utworzono = dataZBazy(c.getString(5));
			z.data = dataZBazy(c.getString(6));
			z.stan = c.getInt(7);
			z.guidZadania = c.getString(8);
		}
		cursorRelease(c);
		return z;
	}

	/** Nazwy plików załączników wiadomości (katalog AsentPREZENTER). */
	public ArrayList<String> getZalacznikWiadomosc(int idWiadomosci) {
		return listaTekstowZBazy(" select NazwaPliku from PHWiadomoscZalacznik where IDWiadomosci = ? ", "" + idWiadomosci);
	}

	/**
	 * Najnowsze zamknięte zamówienie kontrahenta (i płatnika), jeszcze nie skopiowane do sprzedaży VAN
	 * (PHDokSkopiowany); null gdy brak.
	 */
	public Dokument getZamowienieSprzedazVAN(int idKontrahenta, int idPlatnika) {
		int id = liczbaZBazy(" select d.ID from PHDok d where d.RodzajAkcji = ? and d.IDOdbiorcy = ? and d.IDPlatnika = ? and d.Zamkniety = 1 " +
				" and d.ID not in (select iddok from PHDokSkopiowany) order by d.Data desc limit 1 ",
				"" + RodzajAkcji.ZAMOWIENIE.getCode(), "" + idKontrahenta, "" + idPlatnika);
		return id > 0 ? szczegolyDokumentu(id, true) : null;
	}

	/**
	 * Stany towarów magazynu po zmniejszeniach (PHStanMagazynowy - PHZmniejszenieStanu); idTowaru 0 = wszystkie.
	 * Klucz: ID towaru.
	 */
	public HashMap<Integer, Towar> getZmniejszenieStanow(int idHandlowca, int idMagazynu, int idTowaru) {
		HashMap<Integer, Towar> wynik = new HashMap<Integer, Towar>();
		Cursor c = bazaDanych().rawQuery(" select s.IDTowaru, s.Ilosc - coalesce(sum(z.Ilosc), 0) as stan, coalesce(sum(z.Rezerwacja), 0) as rezerwacja " +
				" from PHStanMagazynowy s left join PHZmniejszenieStanu z on z.IDTowaru = s.IDTowaru and z.IDMagazynu = s.IDMagazynu " +
				" where s.IDMagazynu = ? and (cast(? as integer) = 0 or s.IDTowaru = ?) group by s.IDTowaru, s.Ilosc ",
				new String[] { "" + idMagazynu, "" + idTowaru, "" + idTowaru });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Towar t = new Towar();
			t.ID = c.getInt(0);
			t.Stan = c.getDouble(1);
			t.StanMinusRez = c.getDouble(1) - c.getDouble(2);
			t.Stanstanminusrez = new DecimalFormat("#0.###").format(t.Stan) + "/" + new DecimalFormat("#0.###").format(t.StanMinusRez);
			wynik.put(t.ID, t);
		}
		cursorRelease(c);
		return wynik;
	}

	// ---- dokumenty: wiersz PHDok -> Dokument, wiersz PHPoz -> Pozycja ----

	/** Towar jest opakowaniem (RodzajTowaru > 0) lub występuje jako opakowanie w PHDefinicjaOpakowan; alias t. */
	private static final String WARUNEK_OPAKOWANIE = " (coalesce(t.RodzajTowaru, 0) > 0 or t.ID in (select IDOpakowania from PHDefinicjaOpakowan)) ";

	/** Warunek zakresu pozycji dla aliasów p (pozycja z IloscPrzyjeta/IloscWydana) i t (PHTowar). */
	private String warunekZakresuPozycji(ZakresPozycji zakres) {
		switch (zakres) {
			case TOWARY: return " and not " + WARUNEK_OPAKOWANIE;
			case OPAKOWANIA: return " and " + WARUNEK_OPAKOWANIE;
			case OPAKOWANIA_PRZYJETE: return " and " + WARUNEK_OPAKOWANIE + " and p.IloscPrzyjeta > 0 ";
			case OPAKOWANIA_PRZYJETE_WYDANE: return " and " + WARUNEK_OPAKOWANIE + " and (p.IloscPrzyjeta > 0 or p.IloscWydana > 0) ";
			case BUTELKI_PRZYJETE: return " and t.RodzajTowaru = 2 and p.IloscPrzyjeta > 0 ";
			case BONUSY: return " and p.IDPromocji > 0 and p.CenaNetto = 0 ";
			case OPAKOWANIA_PALETA_CHEP: return " and t.RodzajTowaru = 3 ";
			default: return "";
		}
	}

	private static final String SQL_DOKUMENT =
			" select d.*, (select a.GUID from PHAkcja a where a.IDObiektu = d.ID and a.Rodzaj = d.RodzajAkcji) as GUIDAkcji, " +
			" (select PH_ID from PHKonfiguracja) as IDVana, " +
			" o.Nazwa as NazwaOdbiorcy, o.Symbol as SymbolOdbiorcy, o.Kod as KodOdbiorcy, o.Miasto as MiastoOdbiorcy, o.Ulica as UlicaOdbiorcy, " +
			" o.NIP as NIPOdbiorcy, o.DlugoscGeo, o.SzerokoscGeo, " +
			" p.Nazwa as NazwaPlatnika, p.Symbol as SymbolPlatnika, p.Kod as KodPlatnika, p.Miasto as MiastoPlatnika, p.Ulica as UlicaPlatnika, " +
			" p.NIP as NIPPlatnika, p.NazwaBanku, p.NumerRachunku, " +
			" (select coalesce(l.Symbol, l.Nazwa, '') from PHLista l where l.ID = d.RodzajOperacji) as RodzajOperacjiNazwa " +
			" from PHDok d left join PHKontrahent o on o.ID = d.IDOdbiorcy left join PHKontrahent p on p.ID = d.IDPlatnika ";

	private Dokument dokumentZKursora(Cursor c) {
		Dokument d = new Dokument();
		d.id = c.getLong(c.getColumnIndex("ID"));
		d.guid = c.getString(c.getColumnIndex("GUID"));
		d.guidAkcji = c.getString(c.getColumnIndex("GUIDAkcji"));
		d.guidGlownego = c.getString(c.getColumnIndex("GUIDGlownego"));
		int typ = c.getInt(c.getColumnIndex("TypDokumentu"));
		for (TypDokumentu t : TypDokumentu.values())
			if (t.getCode() == typ)
				d.typDokumentu = t;
		int pochodzenie = c.getInt(c.getColumnIndex("PochodzenieDok"));
		for (PochodzenieDok p : PochodzenieDok.values())
			if (p.getCode() == pochodzenie)
				d.pochodzenieDok = p;
		d.zatwierdzony = c.getInt(c.getColumnIndex("Zatwierdzony"));
		d.zamkniety = c.getInt(c.getColumnIndex("Zamkniety"));
		d.czasZamkniecia = dataZKursora(c, "CzasZamkniecia");
		d.data = dataZKursora(c, "Data");
		d.dataRealizacji = dataZKursora(c, "DataRealizacji");
		d.utworzono = dataZKursora(c, "Utworzono");
		d.idOdbiorcy = c.getInt(c.getColumnIndex("IDOdbiorcy"));
		d.idPlatnika = c.getInt(c.getColumnIndex("IDPlatnika"));
		d.idMagazynu = c.getLong(c.getColumnIndex("IDMagazynu"));
		d.idDystrybutora = c.getInt(c.getColumnIndex("IDDystrybutora"));
		d.idWaluty = c.getInt(c.getColumnIndex("IDwaluty"));
		d.kursWaluty = c.getDouble(c.getColumnIndex("KursWaluty"));
		d.idVana = c.getInt(c.getColumnIndex("IDVana"));
		d.kanal = c.getInt(c.getColumnIndex("Kanal"));
		d.rodzajOperacji = c.getInt(c.getColumnIndex("RodzajOperacji"));
		d.rodzajOperacjiNazwa = tekstLubPusty(c, "RodzajOperacjiNazwa");
		d.terminPlatnosci = c.getInt(c.getColumnIndex("TerminPlatnosci"));
		d.rodzajOperacjiOpakowania = c.getInt(c.getColumnIndex("RodzajOperacjiOpakowania"));
		d.terminPlatnosciOpakowania = c.getInt(c.getColumnIndex("TerminPlatnosciOpakowania"));
		d.opakowania = c.getInt(c.getColumnIndex("Opakowania"));
		d.OdwroconeOpakowania = c.getInt(c.getColumnIndex("OdwroconeOpakowania"));
		d.rodzajDok = c.getInt(c.getColumnIndex("Rodzaj"));
		d.rodzajAkcji = c.getInt(c.getColumnIndex("RodzajAkcji"));
		d.rabatProc = c.getDouble(c.getColumnIndex("RabatProc"));
		d.IDObce = c.getString(c.getColumnIndex("IDObce"));
		d.uwagi = tekstLubPusty(c, "Uwagi");
		d.notatki = tekstLubPusty(c, "Notatki");
		d.numer = tekstLubPusty(c, "Numer");
		d.numerKorekty = tekstLubPusty(c, "NumerKorekty");
		d.numerKP = tekstLubPusty(c, "NumerKP");
		d.numerFakturyOpakowania = tekstLubPusty(c, "NumerFakturyOpakowania");
		d.numerDodatkowy1 = tekstLubPusty(c, "NumerDodatkowy1");
		d.czyDrukowacKP = c.getInt(c.getColumnIndex("CzyDrukowacKP"));
		d.dokDlaGratisow = c.getInt(c.getColumnIndex("DokDlaGratisow"));
		d.osobnaFaktura = c.getInt(c.getColumnIndex("OsobnaFaktura"));
		d.saldoPlatnosci = c.getDouble(c.getColumnIndex("SaldoPlatnosci"));
		d.rentownoscDokKwota = c.getDouble(c.getColumnIndex("RentownoscKwota"));
		d.rentownoscDokProc = c.getDouble(c.getColumnIndex("RentownoscProc"));
		d.punktGeo = c.getString(c.getColumnIndex("PunktGeo"));
		d.emailDystrybutor = c.getString(c.getColumnIndex("EmailDystrybutor"));
		d.nazwaOdbiorcy = tekstLubPusty(c, "NazwaOdbiorcy");
		d.symbolOdbiorcy = tekstLubPusty(c, "SymbolOdbiorcy");
		d.kodOdbiorcy = tekstLubPusty(c, "KodOdbiorcy");
		d.miastoOdbiorcy = tekstLubPusty(c, "MiastoOdbiorcy");
		d.ulicaOdbiorcy = tekstLubPusty(c, "UlicaOdbiorcy");
		d.nipOdbiorcy = tekstLubPusty(c, "NIPOdbiorcy");
		d.dlugoscGoe = c.getDouble(c.getColumnIndex("DlugoscGeo"));
		d.szerokoscGoe = c.getDouble(c.getColumnIndex("SzerokoscGeo"));
		d.nazwaPlatnika = tekstLubPusty(c, "NazwaPlatnika");
		d.symbolPlatnika = tekstLubPusty(c, "SymbolPlatnika");
		d.kodPlatnika = tekstLubPusty(c, "KodPlatnika");
		d.miastoPlatnika = tekstLubPusty(c, "MiastoPlatnika");
		d.ulicaPlatnika = tekstLubPusty(c, "UlicaPlatnika");
		d.nipPlatnika = tekstLubPusty(c, "NIPPlatnika");
		d.bank = tekstLubPusty(c, "NazwaBanku");
		d.rachunek = tekstLubPusty(c, "NumerRachunku");
		return d;
	}

	/** Wartości dokumentu z jego pozycji (opakowania liczone osobno do zapłaty). */
	private void wartosciDokumentu(Dokument d) {
		Cursor c = bazaDanych().rawQuery(" select coalesce(sum(p.WartoscNetto), 0), coalesce(sum(p.WartoscBrutto), 0), " +
				" coalesce(sum(p.WartoscNettoBezRabatu), 0), coalesce(sum(p.WartoscBruttoBezRabatu), 0), count(p.ID), " +
				" coalesce(sum(case when " + WARUNEK_OPAKOWANIE + " then p.WartoscBrutto else 0 end), 0), " +
				" coalesce(sum(case when coalesce(p.BezRentownosci, 0) = 0 then p.WartoscNetto else 0 end), 0), " +
				" coalesce(sum(case when coalesce(p.BezRentownosci, 0) = 0 then p.wartoscNettoRentownosc else 0 end), 0) " +
				" from PHPoz p left join PHTowar t on t.ID = p.IDTowaru where p.IDDokumentu = ? ", new String[] { "" + d.id });
		if (c.moveToFirst()) {
			d.netto = c.getDouble(0);
			d.brutto = c.getDouble(1);
			d.nettoBezRabatu = c.getDouble(2);
			d.bruttoBezRabatu = c.getDouble(3);
			d.ilePozycji = c.getInt(4);
			d.bruttoOpak = c.getDouble(5);
			d.doZaplatyOpakowania = d.bruttoOpak;
			d.doZaplatyTowary = d.brutto - d.bruttoOpak;
			d.nettoRentownosc = c.getDouble(6);
			d.nettoBezRentownosci = d.netto - d.nettoRentownosc;
			d.wartoscNettoRentownosc = c.getDouble(7);
		}
		cursorRelease(c);
	}

	private ArrayList<Dokument> dokumentyZBazy(String warunek, String... argumenty) {
		ArrayList<Dokument> lista = new ArrayList<Dokument>();
		Cursor c = bazaDanych().rawQuery(SQL_DOKUMENT + warunek, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(dokumentZKursora(c));
		cursorRelease(c);
		return lista;
	}

	private static final String SQL_POZYCJA =
			" select p.*, t.Symbol as SymbolTowaru, t.Nazwa as NazwaTowaru, t.JM as JMTowaru, t.PKWIU as PKWIUTowaru, " +
			" t.Przelicznik as PrzelicznikTowaru, t.WartoscStawkiVat as StawkaVatTowaru, t.CenaUrzedowa as CenaUrzedowaTowaru, " +
			" (select l.Nazwa from PHLas l where l.ID = t.ProducentLisc) as ProducentTowaru, d.RabatProc as RabatProcDokumentu, " +
			" coalesce((select sum(s.Ilosc) from PHStanMagazynowy s where s.IDTowaru = p.IDTowaru and s.IDMagazynu = coalesce(nullif(p.IDMagazynu, 0), d.IDMagazynu)), 0) as StanTowaru " +
			" from PHPoz p left join PHTowar t on t.ID = p.IDTowaru left join PHDok d on d.ID = p.IDDokumentu ";

	private Pozycja pozycjaZKursora(Cursor c) {
		Pozycja p = new Pozycja();
		p.id = c.getInt(c.getColumnIndex("ID"));
		p.ID = p.id;
		p.GUID = tekstLubPusty(c, "GUID");
		p.GUIDDokumentu = tekstLubPusty(c, "GUIDDokumentu");
		p.idDokumentu = c.getInt(c.getColumnIndex("IDDokumentu"));
		p.idTowaru = c.getInt(c.getColumnIndex("IDTowaru"));
		p.idMagazynu = c.getInt(c.getColumnIndex("IDMagazynu"));
		p.symbol = tekstLubPusty(c, "SymbolTowaru");
		p.Symbol = p.symbol;
		p.nazwa = tekstLubPusty(c, "NazwaTowaru");
		p.Nazwa = p.nazwa;
		p.jm = tekstLubPusty(c, "JMTowaru");
		p.pkwiu = tekstLubPusty(c, "PKWIUTowaru");
		p.producent = tekstLubPusty(c, "ProducentTowaru");
		p.przelicznik = c.getDouble(c.getColumnIndex("PrzelicznikTowaru"));
		p.wartoscStawkiVat = c.getDouble(c.getColumnIndex("StawkaVatTowaru"));
		p.cenaUrzedowa = c.getInt(c.getColumnIndex("CenaUrzedowaTowaru"));
		p.stan = c.getDouble(c.getColumnIndex("StanTowaru"));
		p.rabatProcDokument = c.getDouble(c.getColumnIndex("RabatProcDokumentu"));
		p.ilosc = c.getDouble(c.getColumnIndex("Ilosc"));
		p.iloscDetaliczna = c.getDouble(c.getColumnIndex("IloscDetaliczna"));
		p.iloscPrzyjeta = c.getDouble(c.getColumnIndex("IloscPrzyjeta"));
		p.iloscWydana = c.getDouble(c.getColumnIndex("IloscWydana"));
		p.iloscOryginalna = c.getDouble(c.getColumnIndex("IloscOryginalna"));
		p.iloscPrzelicznik = p.przelicznik > 0 ? p.ilosc / p.przelicznik : 0;
		p.rabatProc = c.getDouble(c.getColumnIndex("RabatProc"));
		p.rabatProcDW = c.getDouble(c.getColumnIndex("RabatProcDW"));
		p.cenaNettoBezRabatu = c.getDouble(c.getColumnIndex("CenaNettoBezRabatu"));
		p.cenaNetto = c.getDouble(c.getColumnIndex("CenaNetto"));
		p.cenaBruttoBezRabatu = c.getDouble(c.getColumnIndex("CenaBruttoBezRabatu"));
		p.cenaBrutto = c.getDouble(c.getColumnIndex("CenaBrutto"));
		p.cenaNettoBezRabatuOryginalna = c.getDouble(c.getColumnIndex("CenaNettoOryginalna"));
		p.cenaBruttoBezRabatuOryginalna = c.getDouble(c.getColumnIndex("CenaBruttoOryginalna"));
		p.cenaNettoEfektywna = c.getDouble(c.getColumnIndex("CenaNettoEfektywna"));
		p.cenaBruttoEfektywna = c.getDouble(c.getColumnIndex("CenaBruttoEfektywna"));
		p.cenaNettoOstateczna = c.getDouble(c.getColumnIndex("CenaNettoOstateczna"));
		p.cenaDetalicznaNetto = c.getDouble(c.getColumnIndex("CenaDetalicznaNetto"));
		p.cenaDetalicznaBrutto = c.getDouble(c.getColumnIndex("CenaDetalicznaBrutto"));
		p.cenaDetalicznaNettoUpust = c.getDouble(c.getColumnIndex("CenaDetalicznaNettoUpust"));
		p.cenaDetalicznaBruttoUpust = c.getDouble(c.getColumnIndex("CenaDetalicznaBruttoUpust"));
		p.cenaPromocja = c.getDouble(c.getColumnIndex("CenaPromocja"));
		p.cenaRentownosc = c.getDouble(c.getColumnIndex("CenaNettoRentownosc"));
		p.cenaBruttoUsluga1 = c.getDouble(c.getColumnIndex("CenaBruttoUsluga1"));
		p.cenaMinimalnaPromocjaFlaga = c.getInt(c.getColumnIndex("CenaMinimalnaPromocjaFlaga"));
		p.SredniaCena = c.getDouble(c.getColumnIndex("SredniaCenaZakupu"));
		p.wartoscNetto = c.getDouble(c.getColumnIndex("WartoscNetto"));
		p.wartoscBrutto = c.getDouble(c.getColumnIndex("WartoscBrutto"));
		p.wartoscNettoBezRabatu = c.getDouble(c.getColumnIndex("WartoscNettoBezRabatu"));
		p.wartoscBruttoBezRabatu = c.getDouble(c.getColumnIndex("WartoscBruttoBezRabatu"));
		p.wartoscVAT = p.wartoscBrutto - p.wartoscNetto;
		p.wartoscVATBezRabatu = p.wartoscBruttoBezRabatu - p.wartoscNettoBezRabatu;
		p.wartoscRabatu = p.wartoscNettoBezRabatu - p.wartoscNetto;
		p.wartoscDetalicznaNetto = p.iloscDetaliczna * p.cenaDetalicznaNettoUpust;
		p.wartoscDetalicznaBrutto = p.iloscDetaliczna * p.cenaDetalicznaBruttoUpust;
		p.wartoscRentownosc = c.getDouble(c.getColumnIndex("wartoscNettoRentownosc"));
		p.rentownoscPozProc = c.getDouble(c.getColumnIndex("wartoscNettoRentownoscProc"));
		p.bezUstalaniaCenyRozliczeniowej = c.getInt(c.getColumnIndex("BezUstalaniaCenyRozliczeniowej"));
		p.bezRentownosci = c.getInt(c.getColumnIndex("BezRentownosci"));
		p.upustPromocja = c.getDouble(c.getColumnIndex("UpustPromocja"));
		p.upustOpZbiorczeBazowy = c.getDouble(c.getColumnIndex("UpustPromocjaDodatkowy"));
		p.upustDodatkowy = c.getDouble(c.getColumnIndex("UpustDodatkowy"));
		p.rodzajUpustDodatkowy = c.getInt(c.getColumnIndex("RodzajUpustDodatkowy"));
		p.limit = c.getDouble(c.getColumnIndex("LimitCalkowity"));
		p.limitKlienta = c.getDouble(c.getColumnIndex("LimitKlienta"));
		p.wykorzystano = c.getDouble(c.getColumnIndex("Wykorzystano"));
		p.wykorzystanoKlient = c.getDouble(c.getColumnIndex("WykorzystanoKlient"));
		p.idPromocji = c.getInt(c.getColumnIndex("IDPromocji"));
		p.promocjaflaga = p.idPromocji > 0 ? 1 : 0;
		p.uwagi = tekstLubPusty(c, "Uwagi");
		p.iloscSztuka = tekstLubPusty(c, "IloscSztuka");
		return p;
	}

	private ArrayList<Pozycja> pozycjeZBazy(String warunek, String... argumenty) {
		ArrayList<Pozycja> lista = new ArrayList<Pozycja>();
		Cursor c = bazaDanych().rawQuery(SQL_POZYCJA + warunek, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(pozycjaZKursora(c));
		cursorRelease(c);
		return lista;
	}

	/** Wiersz kursora jako wartości do wstawienia (kolumny o wartości NULL pominięte). */
	private ContentValues wierszDoKopii(Cursor c) {
		ContentValues cv = new ContentValues();
		for (String kolumna : c.getColumnNames()) {
			int i = c.getColumnIndex(kolumna);
			if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER)
				cv.put(kolumna, c.getLong(i));
			else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT)
				cv.put(kolumna, c.getDouble(i));
			else if (c.getType(i) == Cursor.FIELD_TYPE_STRING)
				cv.put(kolumna, c.getString(i));
		}
		return cv;
	}

	/** Kopiuje pozycje dokumentu źródłowego z towarami, których nie ma w dokumencie docelowym, z nowymi GUID. */
	private void kopiujPozycjeDoDokumentu(int idZrodla, long idCelu, String guidCelu) {
		String guid = guidCelu != null ? guidCelu : tekstZBazy(" select GUID from PHDok where ID = ? ", "" + idCelu);
		Cursor c = bazaDanych().rawQuery(" select p.* from PHPoz p where p.IDDokumentu = ? " +
				" and p.IDTowaru not in (select c.IDTowaru from PHPoz c where c.IDDokumentu = ?) order by p.ID ",
				new String[] { "" + idZrodla, "" + idCelu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			ContentValues cv = wierszDoKopii(c);
			cv.remove("ID");
			cv.put("GUID", UUID.randomUUID().toString());
			cv.put("GUIDDokumentu", guid);
			cv.put("IDDokumentu", idCelu);
			bazaDanych().insert("PHPoz", null, cv);
		}
		cursorRelease(c);
	}

	// ===================================================================================

	/** Ostatnie (najwyżej trzy) sprzedaże towaru odbiorcy dokumentu, bez bieżącego dokumentu. */
	public ArrayList<HistoriaRentownosc> historiaRentownosc(int idDokumentu, int idTowaru) {
		ArrayList<HistoriaRentownosc> lista = new ArrayList<HistoriaRentownosc>();
		Cursor c = bazaDanych().rawQuery(" select p.IDDokumentu, p.CenaNetto, p.Ilosc / (case when t.Przelicznik > 0 then t.Przelicznik else 1 end), " +
				" p.IDPromocji, p.CenaPromocja, p.wartoscNettoRentownosc, p.wartoscNettoRentownoscProc, d.RentownoscKwota, d.RentownoscProc, p.BezRentownosci " +
				" from PHPoz p join PHDok d on d.ID = p.IDDokumentu left join PHTowar t on t.ID = p.IDTowaru " +
				" where p.IDTowaru = ? and d.ID <> ? and d.IDOdbiorcy = (select IDOdbiorcy from PHDok where ID = ?) " +
				" order by d.Data desc, d.ID desc limit 3 ", new String[] { "" + idTowaru, "" + idDokumentu, "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			HistoriaRentownosc h = new HistoriaRentownosc();
			h.IDTowaru = idTowaru;
			h.IDDokumenu = c.getInt(0);
			h.setCena(c.getDouble(1));
			h.setIloscOpZbiorcze(c.getDouble(2));
			h.setIDPromocji(c.getInt(3));
			h.setCenaPromocja(c.getDouble(4));
			boolean bez = c.getInt(9) == 1;
			h.setRentownoscPozKwota(bez ? HistoriaRentownosc.BEZ_RENTOWNOSCI : c.getDouble(5));
			h.setRentownoscPozProc(bez ? HistoriaRentownosc.BEZ_RENTOWNOSCI : c.getDouble(6));
			h.setRentownoscDokKwota(c.getDouble(7));
			h.setRentownoscDokProc(c.getDouble(8));
			lista.add(h);
		}
		cursorRelease(c);
		return lista;
	}

	public Integer ileNotatekWindykacja(int idKontrahenta) {
		return liczbaZBazy(" select count(*) from PHNotatkaWindykacja where IDKontrahenta = ? ", "" + idKontrahenta);
	}

	/** Aktywne notatki własne obiektu (kontrahenta lub towaru) u kontrahenta. */
	public int ileNotatekWlasnych(RodzajNotatka rodzaj, int idObiektu, int idKontrahenta) {
		return liczbaZBazy(" select count(*) from PHNotatka where Rodzaj = ? and IDObiektu = ? and IDKontrahenta = ? and Aktywna = 1 ",
				"" + rodzaj.getCode(), "" + idObiektu, "" + idKontrahenta);
	}

	/** Aktywne notatki własne założone do dnia przypomnienia (tekst "yyyy-MM-dd"). */
	public int ileNotatekWlasnychPowiadomienie(String data) {
		return liczbaZBazy(" select count(*) from PHNotatka where Aktywna = 1 and date(Utworzono) <= date(?) ", data);
	}

	/** Pozycje korekty opakowań dokumentu. */
	public int ilePozycjiKorygujacychOpakowania(int idDokumentu) {
		return liczbaZBazy(" select count(*) from PHPozKorekta k join PHTowar t on t.ID = k.IDTowaru where k.IDDokumentu = ? and " + WARUNEK_OPAKOWANIE,
				"" + idDokumentu);
	}

	/**
	 * Wiersze "inne" pliku resetu: "inne|...|Tabela|wartość1|wartość2|..." - wartości kolumn tabeli w ich
	 * kolejności, zapis insert or replace.
	 */
	public void inneImport(ArrayList<String> wiersze) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (String wiersz : wiersze) {
				String[] pola = wiersz.split("\\|", -1);
				if (pola.length < 4 || !DbObjectHelper.TableExists(db, pola[2]))
					continue;
				String[] wartosci = new String[pola.length - 3];
				System.arraycopy(pola, 3, wartosci, 0, wartosci.length);
				String znaki = "?";
				for (int i = 1; i < wartosci.length; i++)
					znaki += ",?";
				db.execSQL(" insert or replace into " + pola[2] + " values (" + znaki + ") ", wartosci);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Historia towarów kontrahenta (PHKontrahentTowarHistoria): liczba jego dokumentów z towarem i czy był w pięciu ostatnich. */
	public void insertArrayDataKontrahentTowarHistoria(int idKontrahenta) {
		Debug.Debug(Debug.DEBUG_TAG_KONTRAHENT_TOWAR_HISTORIA, "insertArrayDataKontrahentTowarHistoria " + idKontrahenta);
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			db.delete("PHKontrahentTowarHistoria", null, null);
			db.execSQL(" insert into PHKontrahentTowarHistoria (ID, IDKontrahenta, IDTowaru, Historia, HistoriaWPieciu) " +
					" select p.IDTowaru, d.IDOdbiorcy, p.IDTowaru, count(distinct d.ID), " +
					" max(case when d.ID in (select d5.ID from PHDok d5 where d5.IDOdbiorcy = ? order by d5.Data desc limit 5) then 1 else 0 end) " +
					" from PHPoz p join PHDok d on d.ID = p.IDDokumentu where d.IDOdbiorcy = ? and p.Ilosc > 0 group by p.IDTowaru, d.IDOdbiorcy ",
					new Object[] { idKontrahenta, idKontrahenta });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Zapis wyliczonych cen kontrahenta (PHTerminPlatnosciWyliczenie) z DL_PHTerminPlatnosci. */
	public void insertArrayDataTerminPlatnosci(ArrayList lista) {
		SQLiteDatabase db = bazaDanych();
		int id = liczbaZBazy(" select coalesce(max(ID), 0) from PHTerminPlatnosciWyliczenie ");
		db.beginTransaction();
		try {
			for (Object o : lista) {
				PHTerminPlatnosciWyliczenie t = (PHTerminPlatnosciWyliczenie) o;
				ContentValues cv = new ContentValues();
				cv.put("ID", ++id);
				cv.put("IDKontrahenta", t.IDKontrahenta);
				cv.put("IDTowaru", t.IDTowaru);
				cv.put("TerminPlatnosci", t.TerminPlatnosci);
				cv.put("RodzajOperacji", t.RodzajOperacji);
				cv.put("ProcUpust", t.ProcUpust);
				cv.put("CenaNettoBezUpustu", t.CenaNettoBezUpustu);
				cv.put("CenaNetto", t.CenaNetto);
				cv.put("CenaBruttoBezUpustu", t.CenaBruttoBezUpustu);
				cv.put("CenaBrutto", t.CenaBrutto);
				db.insert("PHTerminPlatnosciWyliczenie", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Przepisuje pozycje dokumentu źródłowego (ostatnia sprzedaż / zamówienie, zamówienie do sprzedaży VAN) na nowy
	 * dokument i zapamiętuje powiązanie w PHDokSkopiowany.
	 */
	public void kopiujOstatniDok(int idZrodla, Long idCelu, String guidCelu, int rodzajAkcji, int rodzajZrodla) {
		kopiujPozycjeDoDokumentu(idZrodla, idCelu, guidCelu);
		ContentValues cv = new ContentValues();
		cv.put("iddok", idZrodla);
		cv.put("IDDokDocelowy", idCelu);
		bazaDanych().insert("PHDokSkopiowany", null, cv);
	}

	/** Kopiowanie pozycji: 1 czyści dokument docelowy, 2 nadpisuje te same towary, 3 dopisuje ilości. */
	public void kopiujPozycjeDok(int idZrodla, int idCelu, int logika) {
		SQLiteDatabase db = bazaDanych();
		String[] argumenty = new String[] { "" + idCelu, "" + idZrodla };
		if (logika == 1)
			db.delete("PHPoz", "IDDokumentu = ?", new String[] { "" + idCelu });
		else if (logika == 2)
			db.execSQL(" delete from PHPoz where IDDokumentu = ? and IDTowaru in (select IDTowaru from PHPoz where IDDokumentu = ?) ", argumenty);
		else if (logika == 3)
			db.execSQL(" update PHPoz set Ilosc = Ilosc + (select sum(z.Ilosc) from PHPoz z where z.IDDokumentu = ? and z.IDTowaru = PHPoz.IDTowaru) " +
					" where IDDokumentu = ? and IDTowaru in (select IDTowaru from PHPoz where IDDokumentu = ?) ",
					new String[] { "" + idZrodla, "" + idCelu, "" + idZrodla });
		kopiujPozycjeDoDokumentu(idZrodla, idCelu, null);
	}

	/** Zamówienie z oferty: pozycje oferty na nowy dokument, powiązanie w PHDokSkopiowany. */
	public void kopiujZOferty(int idOferty, Long idCelu, String guidCelu, int rodzajAkcji) {
		kopiujOstatniDok(idOferty, idCelu, guidCelu, rodzajAkcji, RodzajAkcji.OFERTA.getCode());
	}

	/**
	 * Formy płatności kontrahenta wybranego w terminalu (PHDopuszczalneFormyPlatnosci); bieżąca forma dokumentu
	 * (termin, rodzaj, upust) jest zawsze na liście.
	 */
	public ArrayList<PHDopuszczalneFormyPlatnosci> ladujTerminRodzajUpust(int termin, int rodzajOperacji, double upust, int rodzajAkcji, Context context) {
		ArrayList<PHDopuszczalneFormyPlatnosci> lista = new ArrayList<PHDopuszczalneFormyPlatnosci>();
		boolean jestBiezaca = false;
		Cursor c = bazaDanych().rawQuery(" select ID, RodzajOperacji, TerminPlatnosci, Upust, coalesce(Symbol, ''), coalesce(Nazwa, '') " +
				" from PHDopuszczalneFormyPlatnosci where IDKontrahenta = (select IDKontrahenta from PHStanTerminala) order by TerminPlatnosci, RodzajOperacji ", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PHDopuszczalneFormyPlatnosci f = new PHDopuszczalneFormyPlatnosci();
			f.ID = c.getInt(0);
			f.RodzajOperacji = c.getInt(1);
			f.TerminPlatnosci = c.getInt(2);
			f.Upust = c.getDouble(3);
			f.Symbol = c.getString(4);
			f.Nazwa = c.getString(5);
			boolean biezaca = f.TerminPlatnosci == termin && f.RodzajOperacji == rodzajOperacji && f.Upust == upust;
			jestBiezaca = jestBiezaca || biezaca;
			// the given (current) form first, as when it is added below
			lista.add(biezaca ? 0 : lista.size(), f);
		}
		cursorRelease(c);
		if (!jestBiezaca) {
			PHDopuszczalneFormyPlatnosci f = new PHDopuszczalneFormyPlatnosci(termin, rodzajOperacji, upust);
			f.Symbol = tekstZBazy(" select Symbol from PHDopuszczalneFormyPlatnosci where RodzajOperacji = ? and Symbol <> '' limit 1 ", "" + rodzajOperacji);
			f.Nazwa = f.Symbol;
			lista.add(0, f);
		}
		return lista;
	}

	public int liczbaPozycji(int idDokumentu) {
		return liczbaZBazy(" select count(*) from PHPoz where IDDokumentu = ? ", "" + idDokumentu);
	}

	/** Magazyn pozycji można zmienić, gdy handlowiec ma więcej niż jeden magazyn (PHVanMagazyn), a pozycja nie jest opakowaniem. */
	public boolean magazynDlaPozycji(int idPozycji) {
		return liczbaZBazy(" select count(*) from PHVanMagazyn where IDVan = (select PH_ID from PHKonfiguracja) ") > 1
				&& liczbaZBazy(" select count(*) from PHPoz p join PHTowar t on t.ID = p.IDTowaru where p.ID = ? and " + WARUNEK_OPAKOWANIE, "" + idPozycji) == 0;
	}

	/** Targety kontrahenta z komunikatem (PHTargetInfo.Komunikat), których jeszcze nie wykonano (Brak > 0). */
	public ArrayList<String> nieaktywneTargetyKontrahenta(int idKontrahenta) {
		return listaTekstowZBazy(" select i.Grupa || ': ' || coalesce(o.Opis, '') || ' brak ' || coalesce(nullif(i.BrakStr, ''), i.Brak) " +
				" from PHTargetInfo i join PHTargetInfoOdbiorca o on o.IDPozycji = i.IDPozycji " +
				" where o.IDOdbiorcy = ? and i.Komunikat > 0 and i.Brak > 0 and date('now') between date(i.DataOd) and date(i.DataDo) order by i.Grupa ",
				"" + idKontrahenta);
	}

	/** Numery dokumentów powiązanych: dokumenty handlowe ze stanów (PHStanDok) i dokumenty skopiowane / zgrupowane. */
	public ArrayList<String> numeryDokPowiazanych(int idDokumentu) {
		String id = "" + idDokumentu;
		return listaTekstowZBazy(" select DokHandlowy from PHStanDok where IDDokumentu = ? and coalesce(DokHandlowy, '') <> '' " +
				" union select d.Numer from PHDok d where coalesce(d.Numer, '') <> '' and d.ID in " +
				" (select IDDokDocelowy from PHDokSkopiowany where iddok = ? union select iddok from PHDokSkopiowany where IDDokDocelowy = ? " +
				" union select IDDokDocelowy from PHDokZgrupowany where iddok = ? union select iddok from PHDokZgrupowany where IDDokDocelowy = ?) ",
				id, id, id, id, id);
	}

	/** Waluta z kursem z tabeli kursowej; null gdy waluty nie ma. */
	public Waluta obslugaWalut(int idWaluty) {
		Waluta w = null;
		Cursor c = bazaDanych().rawQuery(" select w.ID, w.Skrot, coalesce(k.Kurs, 1.0) from PHWaluta w left join PHPozTabeliKursowej k on k.IDWaluty = w.ID where w.ID = ? ",
				new String[] { "" + idWaluty });
		if (c.moveToFirst()) {
			w = new Waluta();
			w.ID = c.getInt(0);
			w.Skrot = c.getString(1);
			w.Kurs = c.getDouble(2);
		}
		cursorRelease(c);
		return w;
	}

	/** Anuluje niezatwierdzone KP: usuwa jego pozycje i nagłówek. false, gdy KP nie ma albo jest zatwierdzone. */
	public boolean odrzucKP(long idKP) {
		if (liczbaZBazy(" select count(*) from PHKPDok where ID = ? and coalesce(Zatwierdzony, 0) = 0 ", "" + idKP) == 0)
			return false;
		usunDokumentKP(idKP);
		return true;
	}

	/**
	 * Promocje obowiązujące w dniu realizacji: towary promocji (PHPromocjaTowar.Aktywna) są aktywne, gdy promocja
	 * trwa tego dnia; ustalObowiazujacePromocje zawęża je potem do promocji kontrahenta.
	 */
	public void ograniczPromocjeWgDaty(Date data) {
		bazaDanych().execSQL(" update PHPromocjaTowar set Aktywna = case when IDPromocji in " +
				" (select ID from PHPromocja where date(?) between date(DataOd) and date(DataDo)) then 1 else 0 end ",
				new Object[] { new SimpleDateFormat("yyyy-MM-dd").format(data) });
	}

	/** Ostrzeżenie, gdy ilość przekracza stan magazynu po zmniejszeniach; "" gdy stan wystarcza. */
	public String ostrzezenieStan(int idTowaru, double ilosc, int idMagazynu) {
		Towar t = getZmniejszenieStanow(0, idMagazynu, idTowaru).get(idTowaru);
		double stan = t == null ? 0 : t.StanMinusRez;
		if (ilosc <= stan)
			return "";
		return String.format("Ilość %.2f przekracza stan magazynu %.2f", ilosc, stan);
	}

	/** Daty realizacji: kolejne 21 dni po dacie od w dniach dostawy kontrahenta (bity pn=1 .. nd=64), bez dni wolnych. */
	public ArrayList<Date> OTDatyRealizacjiDoCombo(int idKontrahenta, Date od) {
		ArrayList<Date> lista = new ArrayList<Date>();
		int dni = liczbaZBazy(" select DniDostawy from PHKontrahent where ID = ? ", "" + idKontrahenta);
		ArrayList<String> wolne = listaTekstowZBazy(" select date(data) from PHDzienWolny ");
		Calendar c = Calendar.getInstance();
		c.setTime(od);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 21; i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			int bit = 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
			if ((dni == 0 || (dni & bit) > 0) && !wolne.contains(f.format(c.getTime())))
				lista.add(c.getTime());
		}
		return lista;
	}

	/** Dni dostawy kontrahenta (PHKontrahent.DniDostawy, bity pn=1 .. nd=64) jako skróty dni. */
	public ArrayList<String> OTDostepneDniDostawy(int idKontrahenta) {
		String[] nazwy = { "Pn", "Wt", "Śr", "Cz", "Pt", "So", "Nd" };
		ArrayList<String> lista = new ArrayList<String>();
		int dni = liczbaZBazy(" select DniDostawy from PHKontrahent where ID = ? ", "" + idKontrahenta);
		for (int i = 0; i < 7; i++)
			if ((dni & (1 << i)) > 0)
				lista.add(nazwy[i]);
		return lista;
	}

	/** Otwarty (niezamknięty) dokument, który ma już nadany numer: "numer (odbiorca)"; "" gdy brak. */
	public String otwartyDokZNumerem() {
		return tekstZBazy(" select d.Numer || ' (' || coalesce(k.Symbol, '') || ')' from PHDok d left join PHKontrahent k on k.ID = d.IDOdbiorcy " +
				" where coalesce(d.Zamkniety, 0) = 0 and coalesce(d.Numer, '') <> '' order by d.Data desc limit 1 ");
	}

	/** Koncesja kontrahenta z plikami (PHZdjecie, Rodzaj = RodzajPliku.KONCESJA, IDObiektu = ID koncesji); null gdy brak. */
	public Koncesja pobierzKoncesje(int idKontrahenta, Integer idKoncesji) {
		Koncesja k = null;
		Cursor c = bazaDanych().rawQuery(" select k.ID, k.IDKontrahenta, k.Rodzaj, k.DataOd, k.DataDo, k.DataZezwolenia, k.Zdjecie, k.GUID, " +
				" coalesce(s.Symbol, '') from PHKoncesja k left join PHSlownik s on s.Typ = ? and s.Wartosc = k.Rodzaj " +
				" where k.IDKontrahenta = ? and k.ID = ? ", new String[] { "" + TYP_SLOWNIKA_KONCESJE, "" + idKontrahenta, "" + idKoncesji });
		if (c.moveToFirst()) {
			k = new Koncesja();
			k.ID = c.getInt(0);
			k.IDKontrahenta = c.getInt(1);
			k.Rodzaj = c.getInt(2);
			k.DataOd = dataZBazy(c.getString(3));
			k.DataDo = dataZBazy(c.getString(4));
			k.DataZezwolenia = dataZBazy(c.getString(5));
			k.Zdjecie = c.getString(6);
			k.GUID = c.getString(7);
			k.RodzajOpis = c.getString(8);
			k.Pliki = new Hashtable<String, String>();
			Cursor p = bazaDanych().rawQuery(" select Plik, coalesce(Nazwa, '') from PHZdjecie where Rodzaj = ? and IDObiektu = ? and IDKontrahenta = ? ",
					new String[] { "" + RodzajPliku.KONCESJA.getCode(), "" + k.ID, "" + idKontrahenta });
			for (boolean jest = p.moveToFirst(); jest; jest = p.moveToNext())
				k.Pliki.put(p.getString(0), p.getString(1));
			cursorRelease(p);
		}
		cursorRelease(c);
		return k;
	}

	/** Kontakt kontrahenta; null gdy go nie ma. */
	public Kontakt pobierzKontakt(int idKontrahenta, int idKontaktu) {
		Kontakt k = null;
		Cursor c = bazaDanych().rawQuery(" select * from PHKontakt where IDKontrahenta = ? and ID = ? ", new String[] { "" + idKontrahenta, "" + idKontaktu });
		if (c.moveToFirst()) {
			k = new Kontakt();
			k.ID = c.getInt(c.getColumnIndex("ID"));
			k.IDkontrahenta = c.getInt(c.getColumnIndex("IDKontrahenta"));
			k.Telefon = tekstLubPusty(c, "Telefon");
			k.Fax = tekstLubPusty(c, "Fax");
			k.Email = tekstLubPusty(c, "Email");
			k.Osoba = tekstLubPusty(c, "Osoba");
			k.Stanowisko = tekstLubPusty(c, "Stanowisko");
			k.Uwagi = tekstLubPusty(c, "Uwagi");
		}
		cursorRelease(c);
		return k;
	}

	/** Kontakty kontrahenta bez skasowanych (SelectedAdapter). */
	public Cursor pobierzKontakty(int idKontrahenta) {
		return bazaDanych().rawQuery(" select ID as _id, ID as id, coalesce(Osoba, '') as osoba, coalesce(Stanowisko, '') as stanowisko, " +
				" coalesce(Telefon, '') as telefon, coalesce(Email, '') as email from PHKontakt " +
				" where IDKontrahenta = ? and coalesce(Skasowany, 0) = 0 order by Osoba ", new String[] { "" + idKontrahenta });
	}

	/** Rozliczenia materiału promocyjnego u kontrahenta: przekazania (ilość dodatnia) i zwroty (ujemna). */
	public Cursor pobierzMatPromoHistoria(int idTowaru, int idKontrahenta) {
		return bazaDanych().rawQuery(" select ID as _id, strftime('%d', Data) as dzien, strftime('%m', Data) as miesiac, strftime('%Y', Data) as rok, " +
				" abs(Ilosc) as ilosc, case when Ilosc < 0 then 'Zwrot' else 'Przekazanie' end as rodzaj, " +
				" case when Ilosc < 0 then '#FF8A80' else '#A5D6A7' end as kolor " +
				" from PHMaterialPromocyjny where IDTowaru = ? and IDKontrahenta = ? order by Data desc ",
				new String[] { "" + idTowaru, "" + idKontrahenta });
	}

	/** Stan materiałów promocyjnych u kontrahenta (suma przekazań i zwrotów) na towar (SelectedAdapter). */
	public Cursor pobierzMatPromoStan(int idKontrahenta) {
		return bazaDanych().rawQuery(" select m.IDTowaru as _id, m.IDTowaru as id, coalesce(t.Symbol, '') as symbol, coalesce(t.Nazwa, '') as nazwa, " +
				" sum(m.Ilosc) as ilosc, 0 as notatka from PHMaterialPromocyjny m left join PHTowar t on t.ID = m.IDTowaru " +
				" where m.IDKontrahenta = ? group by m.IDTowaru, t.Symbol, t.Nazwa having sum(m.Ilosc) <> 0 order by t.Nazwa ",
				new String[] { "" + idKontrahenta });
	}

	public double pobierzMatPromoStan(int idKontrahenta, int idTowaru) {
		return kwotaZBazy(" select sum(Ilosc) from PHMaterialPromocyjny where IDKontrahenta = ? and IDTowaru = ? ", "" + idKontrahenta, "" + idTowaru);
	}

	/** Notatka własna; null gdy jej nie ma. */
	public Notatka pobierzNotatkeWlasna(Integer idNotatki) {
		Notatka n = null;
		Cursor c = bazaDanych().rawQuery(" select ID, IDKontrahenta, IDObiektu, Rodzaj, Aktywna, Tresc from PHNotatka where ID = ? ", new String[] { "" + idNotatki });
		if (c.moveToFirst()) {
			n = new Notatka();
			n.ID = c.getInt(0);
			n.IDKontrahenta = c.getInt(1);
			n.IDObiektu = c.getInt(2);
			n.Rodzaj = RodzajNotatka.fromInt(c.getInt(3));
			n.Aktywna = c.getInt(4);
			n.Wartosc = c.getString(5);
		}
		cursorRelease(c);
		return n;
	}

	/** Notatki windykacyjne kontrahenta (data i operator w jednej kolumnie). */
	public Cursor pobierzNotatkiWindykacja(int idKontrahenta) {
		return bazaDanych().rawQuery(" select n.ID as _id, n.ID as id, coalesce(k.Symbol, '') as symbol, coalesce(k.Nazwa, '') as nazwa, n.Tresc as tresc, " +
				" strftime('%Y-%m-%d %H:%M', n.Modyfikacja) || ' ' || n.Operator as data_operator, 0 as ilosc, 0 as notatka " +
				" from PHNotatkaWindykacja n left join PHKontrahent k on k.ID = n.IDKontrahenta " +
				" where n.IDKontrahenta = ? order by n.Modyfikacja desc ", new String[] { "" + idKontrahenta });
	}

	/**
	 * Notatki własne (NotatkaAdapter): opis obiektu (kontrahent lub towar), treść, data, aktywna. Aliasy: n notatka,
	 * k kontrahent, t towar.
	 */
	private static final String SQL_NOTATKI =
			" select n.ID as _id, n.ID as id, " +
			" case when n.Rodzaj = 1 then coalesce(t.Symbol, '') || ' ' || coalesce(t.Nazwa, '') else coalesce(k.Symbol, '') || ' ' || coalesce(k.Nazwa, '') end as opis, " +
			" n.Tresc as tresc, strftime('%Y-%m-%d %H:%M', n.Utworzono) as data, n.Aktywna as aktywna, n.IDKontrahenta as idkontrahenta " +
			" from PHNotatka n left join PHKontrahent k on k.ID = n.IDKontrahenta " +
			" left join PHTowar t on n.Rodzaj = 1 and t.ID = n.IDObiektu ";

	/** Wszystkie notatki własne; warunek (bez "and", może zawierać "or") zawęża listę. */
	public Cursor pobierzNotatkiWlasne(String warunek) {
		String where = warunek.trim().equals("") ? "" : " where (" + warunek + ") ";
		return bazaDanych().rawQuery(SQL_NOTATKI + where + " order by opis, n.Utworzono desc ", null);
	}

	/** Notatki własne obiektu u kontrahenta. */
	public Cursor pobierzNotatkiWlasne(RodzajNotatka rodzaj, int idObiektu, int idKontrahenta) {
		return bazaDanych().rawQuery(SQL_NOTATKI + " where n.Rodzaj = ? and n.IDObiektu = ? and n.IDKontrahenta = ? order by n.Utworzono desc ",
				new String[] { "" + rodzaj.getCode(), "" + idObiektu, "" + idKontrahenta });
	}

	/** Notatki do przypomnienia: założone do dnia data; tylkoAktywne pomija nieaktywne. */
	public Cursor pobierzNotatkiWlasnePowiadomienie(String data, boolean tylkoAktywne) {
		return bazaDanych().rawQuery(SQL_NOTATKI + " where date(n.Utworzono) <= date(?) " + (tylkoAktywne ? " and n.Aktywna = 1 " : "") +
				" order by opis, n.Utworzono desc ", new String[] { data });
	}

	private static final String SQL_RAPORT =
			" select r.ID, r.Nazwa, r.ProceduraSQL, r.Opis, r.Layout, r.Ikona, r.IDNadrzednego, r.Opcje, " +
			" (select count(*) from PHRaport p where p.IDNadrzednego = r.ID) as LiczbaPodrzednych from PHRaport r ";

	private ArrayList<Raport> raportyZBazy(String warunek, String... argumenty) {
		ArrayList<Raport> lista = new ArrayList<Raport>();
		Cursor c = bazaDanych().rawQuery(SQL_RAPORT + warunek, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Raport r = new Raport();
			r.ID = c.getInt(0);
			r.Nazwa = c.getString(1);
			r.ProceduraSQL = c.getString(2);
			r.Opis = c.getString(3);
			r.Layout = c.getString(4);
			r.Ikona = c.getString(5);
			r.IDNadrzednego = c.getInt(6);
			r.setOpcje(c.getString(7));
			r.liczbaPodrzednych = c.getInt(8);
			lista.add(r);
		}
		cursorRelease(c);
		return lista;
	}

	/** Raport dynamiczny (PHRaport) po ID; null gdy go nie ma. */
	public Raport pobierzRaport(int idRaportu) {
		ArrayList<Raport> lista = raportyZBazy(" where r.ID = ? ", "" + idRaportu);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/** Raport po nazwie procedury serwera (PHRaport.ProceduraSQL); null gdy go nie ma. */
	public Raport pobierzRaportNazwaProcedury(String procedura) {
		ArrayList<Raport> lista = raportyZBazy(" where r.ProceduraSQL = ? ", procedura);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/** Raporty podrzędne raportu (0 = raporty główne). */
	public ArrayList<Raport> pobierzRaporty(int idNadrzednego) {
		return raportyZBazy(" where r.IDNadrzednego = ? order by r.Nazwa ", "" + idNadrzednego);
	}

	/** Raporty kontrahenta: drugi znak PHRaport.Opcje równy "1". */
	public ArrayList<Raport> pobierzRaportyKontrahenta() {
		return raportyZBazy(" where substr(coalesce(r.Opcje, ''), 2, 1) = '1' order by r.Nazwa ");
	}

	/** Rodzaje koncesji (PHSlownik): ID = kod rodzaju (PHKoncesja.Rodzaj = PHSlownik.Wartosc), Symbol = nazwa. */
	public ArrayList<Slownik> pobierzRodzajeKoncesji() {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery(" select Wartosc, Symbol, coalesce(Opis, '') from PHSlownik where Typ = ? and coalesce(Ukryty, 0) = 0 order by Symbol ",
				new String[] { "" + TYP_SLOWNIKA_KONCESJE });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Wartosc = c.getInt(0);
			s.Symbol = c.getString(1);
			s.Nazwa = c.getString(2);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Stanowiska osób kontaktowych już zapisanych w PHKontakt, alfabetycznie. */
	public ArrayList<String> pobierzStanowiska() {
		return listaTekstowZBazy(" select distinct Stanowisko from PHKontakt where coalesce(Stanowisko, '') <> '' order by Stanowisko ");
	}

	/** Warianty towaru: towary o tym samym towarze nadrzędnym (PHTowar.IDNadrzednego), z kolorem i rozmiarem. */
	public ArrayList<HashMap<String, String>> pobierzWariantyTowaru(int idTowaru) {
		ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
		Cursor c = bazaDanych().rawQuery(" select t.ID, t.Symbol, t.Nazwa, coalesce(t.NazwaKolor, ''), coalesce(t.NazwaRozmiar, '') from PHTowar t, PHTowar w " +
				" where w.ID = ? and (t.ID = w.ID or (w.IDNadrzednego > 0 and t.IDNadrzednego = w.IDNadrzednego)) " +
				" order by t.WartoscIntKolor, t.WartoscIntRozmiar ", new String[] { "" + idTowaru });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			HashMap<String, String> wariant = new HashMap<String, String>();
			wariant.put("id", c.getString(0));
			wariant.put("symbol", c.getString(1));
			wariant.put("nazwa", c.getString(2));
			wariant.put("nazwakolor", c.getString(3));
			wariant.put("nazwarozmiar", c.getString(4));
			lista.add(wariant);
		}
		cursorRelease(c);
		return lista;
	}

	/** Zadanie, którego wszystkie akcje są zakończone, przechodzi w stan ZAMKNIETE. */
	public void poprawStanZadania_IDZadania(String guidZadania) {
		bazaDanych().execSQL(" update PHZadanie set Stan = ?, CzasZakonczenia = coalesce(CzasZakonczenia, ?), StanSynchronizacji = ? where GUID = ? ",
				new Object[] { StanZadania.ZAMKNIETE.getCode(), dataDoBazy(new Date()), StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidZadania });
	}

	/** Wiadomość e-mail wysyłana przez serwer przy synchronizacji (PHEmail, eksport EMAIL). */
	public void powiadomMailem(String adres, String tresc) {
		ContentValues cv = new ContentValues();
		cv.put("Adres", adres);
		cv.put("Tresc", tresc);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Utworzono", dataDoBazy(new Date()));
		bazaDanych().insert("PHEmail", null, cv);
	}

	/** KP przypięte do raportu kasowego. */
	public void powiazKPzZadaniem(String guidKP, String guidRaportu) {
		bazaDanych().execSQL(" update PHKPDok set GuidZadania = ? where GUID = ? ", new Object[] { guidRaportu, guidKP });
	}

	/** Wydatek przypięty do raportu kasowego. */
	public void powiazWydatekzZadaniem(String guidWydatku, String guidRaportu) {
		bazaDanych().execSQL(" update PHZadanie set GuidZadania = ?, StanSynchronizacji = ? where GUID = ? ",
				new Object[] { guidRaportu, StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidWydatku });
	}

	// ---- import historii z pliku resetu (Helper/Import): zapis wierszy w transakcji ----

	public void precompiledAkcjaImport(ArrayList<AkcjaImport> akcje) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (AkcjaImport a : akcje) {
				db.delete("PHAkcja", "GUID = ?", new String[] { a.guid });
				ContentValues cv = new ContentValues();
				cv.put("GUID", a.guid);
				cv.put("GUIDZadania", a.guidZadania);
				cv.put("IDObiektu", a.idObiektu);
				cv.put("Rodzaj", a.rodzaj);
				cv.put("Stan", a.stanAkcji);
				cv.put("StanSynchronizacji", a.stanSynchronizacji);
				wstawDateImportu(cv, "Utworzono", a.sutworzono);
				cv.put("Zamknieta", a.zamknieta);
				cv.put("Wyslana", a.wyslana);
				cv.put("CzasRozpoczecia", dataImportuDoBazy(a.sczasRozpoczecia));
				cv.put("CzasZakonczenia", dataImportuDoBazy(a.sczasZakonczenia));
				cv.put("Wymagana", a.wymagana);
				cv.put("PowodZamkniecia", a.powodZamkniecia);
				db.insert("PHAkcja", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledAnkietaImport(ArrayList<AnkietaImport> ankiety) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (AnkietaImport a : ankiety) {
				db.delete("PHANAnkieta", "GUID = ?", new String[] { a.guid });
				ContentValues cv = new ContentValues();
				cv.put("GUID", a.guid);
				cv.put("IDDefAnkiety", a.idDefAnkiety);
				cv.put("GUIDAkcji", a.guidAkcji);
				cv.put("IDKontrahenta", a.idKontrahenta);
				wstawDateImportu(cv, "Utworzono", a.sutworzono);
				cv.put("ZatwierdzonoPH", dataImportuDoBazy(a.szatwierdzono));
				cv.put("StanSynchronizacji", a.stanSynchronizacji);
				db.insert("PHANAnkieta", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledDokKPImport(ArrayList<DokKPImport> dokumenty) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (DokKPImport d : dokumenty) {
				ContentValues cv = new ContentValues();
				cv.put("ID", d.id);
				cv.put("GUID", d.guid);
				cv.put("IDKontrahenta", d.idKontrahenta);
				cv.put("Data", dataImportuDoBazy(d.sdata));
				cv.put("IDVana", d.idVana);
				cv.put("Zatwierdzony", d.zatwierdzony);
				cv.put("Numer", d.numer);
				cv.put("Rodzaj", d.rodzaj);
				cv.put("Zamkniety", d.zamkniety);
				cv.put("CzasZamkniecia", dataImportuDoBazy(d.sczasZamkniecia));
				db.replace("PHKPDok", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledDokumentImport(ArrayList<DokumentImport> dokumenty) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (DokumentImport d : dokumenty) {
				ContentValues cv = new ContentValues();
				cv.put("ID", d.id);
				cv.put("GUID", d.guid);
				cv.put("Numer", d.numer);
				cv.put("IDOdbiorcy", d.idOdbiorcy);
				cv.put("IDPlatnika", d.idPlatnika);
				cv.put("Zamkniety", d.zamkniety);
				cv.put("CzasZamkniecia", dataImportuDoBazy(d.sczasZamkniecia));
				cv.put("Data", dataImportuDoBazy(d.sdata));
				cv.put("DataRealizacji", d.sdataRealizacji == null || d.sdataRealizacji.trim().equals("") ? dataImportuDoBazy(d.sdata) : dataImportuDoBazy(d.sdataRealizacji));
				cv.put("RodzajOperacji", d.rodzajOperacji);
				cv.put("TerminPlatnosci", d.terminPlatnosci);
				cv.put("RodzajAkcji", d.rodzajAkcji);
				cv.put("Zatwierdzony", d.zatwierdzony);
				cv.put("Uwagi", d.uwagi);
				cv.put("Notatki", d.notatki);
				cv.put("IDMagazynu", d.idMagazynu);
				cv.put("Opakowania", d.opakowania);
				cv.put("Rodzaj", d.rodzajDok);
				cv.put("RabatProc", d.rabatProc);
				cv.put("IDObce", "" + d.idObce);
				cv.put("TypDokumentu", d.itypDokumentu);
				cv.put("PochodzenieDok", d.ipochodzenieDok);
				cv.put("IDwaluty", d.idWaluty);
				cv.put("KursWaluty", d.kursWaluty);
				cv.put("NumerDodatkowy1", d.numerDodatkowy1);
				wstawDateImportu(cv, "Utworzono", d.sdata);
				db.replace("PHDok", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Listy przewozowe dokumentu (po GUID dokumentu): wiersz z samym GUID czyści listy dokumentu. */
	public void precompiledListPrzewozowyImport(ArrayList<ListPrzewozowyImport> listy) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (ListPrzewozowyImport l : listy) {
				int idDokumentu = liczbaZBazy(" select ID from PHDok where GUID = ? ", l.guid);
				if (l.slistPrzewozowy == null) {
					db.delete("PHListPrzewozowyDok", "IDDokumentu = ?", new String[] { "" + idDokumentu });
					continue;
				}
				ContentValues cv = new ContentValues();
				cv.put("IDDokumentu", idDokumentu);
				cv.put("ListPrzewozowy", l.slistPrzewozowy);
				wstawDateImportu(cv, "Utworzono", l.sutworzono);
				db.insert("PHListPrzewozowyDok", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledMaterialPromocyjnyImport(ArrayList<MaterialPromocyjnyImport> materialy) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (MaterialPromocyjnyImport m : materialy) {
				db.delete("PHMaterialPromocyjny", "GUID = ?", new String[] { "" + m.GUID });
				ContentValues cv = new ContentValues();
				cv.put("IDTowaru", m.IDTowaru);
				cv.put("IDKontrahenta", m.IDKontrahenta);
				cv.put("Ilosc", m.Ilosc);
				cv.put("StanSynchronizacji", m.StanSynchronizacji);
				cv.put("Plik", "" + m.plik);
				cv.put("Nazwa", "" + m.nazwa);
				cv.put("GUID", m.GUID);
				db.insert("PHMaterialPromocyjny", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledNotatkaImport(ArrayList<NotatkaImport> notatki) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (NotatkaImport n : notatki) {
				String[] klucz = new String[] { "" + n.IDObiektu, "" + n.irodzaj, "" + n.IDKontrahenta, "" + n.Wartosc };
				db.delete("PHNotatka", "IDObiektu = ? and Rodzaj = ? and IDKontrahenta = ? and Tresc = ?", klucz);
				ContentValues cv = new ContentValues();
				cv.put("IDObiektu", n.IDObiektu);
				cv.put("Rodzaj", n.irodzaj);
				cv.put("Aktywna", n.Aktywna);
				cv.put("Tresc", "" + n.Wartosc);
				cv.put("StanSynchronizacji", n.stanSynchronizacji);
				cv.put("SzukajPoTresc", n.szukajPoTresc);
				cv.put("IDKontrahenta", n.IDKontrahenta);
				wstawDateImportu(cv, "Utworzono", n.sutworzono);
				db.insert("PHNotatka", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledPlatnoscKierowcyImport(ArrayList<PlatnoscKierowcyImport> platnosci) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (PlatnoscKierowcyImport p : platnosci) {
				db.delete("PHPlatnoscKierowcy", "IDPlatnosci = ?", new String[] { "" + p.idPlatnosci });
				ContentValues cv = new ContentValues();
				cv.put("IDPlatnosci", p.idPlatnosci);
				cv.put("IDKontrahenta", p.idKontrahenta);
				cv.put("Wartosc", p.wartosc);
				cv.put("Stan", p.stan);
				cv.put("Uwagi", p.uwagi);
				cv.put("Wymagany", p.wymagany);
				db.insert("PHPlatnoscKierowcy", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledPozKPImport(ArrayList<PozKPImport> pozycje) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (PozKPImport p : pozycje) {
				ContentValues cv = new ContentValues();
				cv.put("ID", p.id);
				cv.put("GUID", p.guid);
				cv.put("GUIDDokumentu", p.guidDokumentu);
				cv.put("IDDokumentu", p.idDokumentu);
				cv.put("IDPlatnosci", p.idPlatnosci);
				cv.put("Wartosc", p.wartosc);
				cv.put("OpisPlatnosci", p.opisPlatnosci);
				db.replace("PHKPPoz", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledPozycjaAnkietaImport(ArrayList<PozycjaAnkietaImport> pozycje) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (PozycjaAnkietaImport p : pozycje) {
				db.delete("PHANPozAnkiety", "GUID = ?", new String[] { "" + p.guid });
				ContentValues cv = new ContentValues();
				cv.put("GUID", p.guid);
				cv.put("GUIDAnkiety", p.guidAnkiety);
				cv.put("IDPozSzablonu", p.idPozSzablonu);
				wstawDateImportu(cv, "Utworzono", p.sutworzono);
				cv.put("Wartosc", "" + p.wartosc);
				int idAnkiety = liczbaZBazy(" select ID from PHANAnkieta where GUID = ? ", "" + p.guidAnkiety);
				cv.put("IDAnkiety", idAnkiety > 0 ? idAnkiety : p.idAnkiety);
				db.insert("PHANPozAnkiety", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledPozycjaBonusImport(ArrayList<PozycjaBonusImport> bonusy) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (PozycjaBonusImport b : bonusy) {
				ContentValues cv = new ContentValues();
				cv.put("ID", b.ID);
				cv.put("IDDokumentu", b.IDDokumentu);
				cv.put("GUIDDokumentu", b.GUIDDokumentu);
				cv.put("IDTowaru", b.IDTowaru);
				cv.put("Cena", b.Cena);
				cv.put("Ilosc", b.Ilosc);
				cv.put("IDPromocji", b.IDPromocji);
				cv.put("IloscNominalna", b.IloscNominalna);
				cv.put("IloscOryginalna", b.IloscOryginalna);
				cv.put("WartoscNetto", b.WartoscNetto);
				cv.put("WartoscBrutto", b.WartoscBrutto);
				cv.put("IloscFaktura", b.IloscFaktura);
				db.replace("PHPozBonus", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledPozycjaImport(ArrayList<PozycjaImport> pozycje) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (PozycjaImport p : pozycje) {
				ContentValues cv = new ContentValues();
				cv.put("ID", p.id);
				cv.put("GUID", p.GUID);
				cv.put("GUIDDokumentu", p.GUIDDokumentu);
				cv.put("IDDokumentu", p.idDokumentu);
				cv.put("IDTowaru", p.idTowaru);
				cv.put("Ilosc", p.ilosc);
				cv.put("RabatProc", p.rabatProc);
				cv.put("RabatProcDW", p.rabatProcDW);
				cv.put("CenaNettoBezRabatu", p.cenaNettoBezRabatu);
				cv.put("CenaNetto", p.cenaNetto);
				cv.put("CenaNettoEfektywna", p.cenaNettoEfektywna);
				cv.put("CenaNettoOryginalna", p.cenaNettoBezRabatuOryginalna);
				cv.put("CenaBruttoBezRabatu", p.cenaBruttoBezRabatu);
				cv.put("CenaBrutto", p.cenaBrutto);
				cv.put("IloscDetaliczna", p.iloscDetaliczna);
				cv.put("CenaDetalicznaNettoUpust", p.cenaDetalicznaNettoUpust);
				cv.put("CenaDetalicznaBruttoUpust", p.cenaDetalicznaBruttoUpust);
				cv.put("CenaDetalicznaNetto", p.cenaDetalicznaNetto);
				cv.put("CenaDetalicznaBrutto", p.cenaDetalicznaBrutto);
				cv.put("WartoscNetto", p.wartoscNetto);
				cv.put("WartoscBrutto", p.wartoscBrutto);
				cv.put("CenaNettoRentownosc", p.cenaRentownosc);
				cv.put("wartoscNettoRentownosc", p.wartoscRentownosc);
				cv.put("wartoscNettoRentownoscProc", p.rentownoscDokProc);
				cv.put("IDPromocji", p.idPromocji);
				cv.put("CenaNettoOstateczna", p.cenaNettoOstateczna);
				cv.put("IloscFaktura", p.iloscFaktura);
				db.replace("PHPoz", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledRPDzienImport(ArrayList<RPDzienImport> dni) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (RPDzienImport r : dni) {
				ContentValues cv = new ContentValues();
				cv.put("ID", r.ID);
				cv.put("GUID", r.guid);
				cv.put("Data", dataImportuDoBazy(r.sdata));
				cv.put("IDPH", r.IDPH);
				cv.put("IDZatwierdzajacego", r.IDZatwierdzajacego);
				String zatwierdzono = dataImportuDoBazy(r.szatwierdzono);
				cv.put("Zatwierdzono", zatwierdzono == null ? "" : zatwierdzono);
				wstawDateImportu(cv, "Utworzono", r.sutworzono);
				cv.put("Stan", r.stan);
				cv.put("StanSynchronizacji", StanSynchronizacji.ZSYNCHRONIZOWANE.getCode());
				db.replace("PHRPDzien", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Pozycje planu trasy; dzień wskazuje GUIDPHRPDzien (ID dnia brane z PHRPDzien). */
	public void precompiledRPDzienKontrahentImport(ArrayList<RPDzienKontrahentImport> pozycje) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (RPDzienKontrahentImport r : pozycje) {
				ContentValues cv = new ContentValues();
				cv.put("ID", r.ID);
				cv.put("IDPHRPDzien", liczbaZBazy(" select ID from PHRPDzien where GUID = ? ", "" + r.GUIDPHRPDzien));
				cv.put("GUIDPHRPDzien", r.GUIDPHRPDzien);
				cv.put("IDKOntrahenta", r.IDKOntrahenta);
				cv.put("Rodzaj", r.Rodzaj);
				cv.put("Kolejnosc", r.Kolejnosc);
				cv.put("Konieczny", r.Konieczny);
				wstawDateImportu(cv, "Utworzono", r.sutworzono);
				cv.put("GUID", r.guid);
				cv.put("Data", dataImportuDoBazy(r.sdata));
				db.replace("PHRPDzienKontrahent", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Stany dokumentu (po GUID dokumentu): wiersz z samym GUID czyści stany dokumentu. */
	public void precompiledStanDokImport(ArrayList<StanDokImport> stany) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (StanDokImport s : stany) {
				int idDokumentu = liczbaZBazy(" select ID from PHDok where GUID = ? ", s.guid);
				if (s.sutworzono == null) {
					db.delete("PHStanDok", "IDDokumentu = ?", new String[] { "" + idDokumentu });
					continue;
				}
				ContentValues cv = new ContentValues();
				cv.put("IDDokumentu", idDokumentu);
				cv.put("Stan", s.stan);
				wstawDateImportu(cv, "Utworzono", s.sutworzono);
				cv.put("DokHandlowy", s.sdokHandlowy);
				db.insert("PHStanDok", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void precompiledZadanieImport(ArrayList<ZadanieImport> zadania) {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			for (ZadanieImport z : zadania) {
				db.delete("PHZadanie", "GUID = ?", new String[] { z.guid });
				ContentValues cv = new ContentValues();
				cv.put("GUID", z.guid);
				cv.put("LP", z.lp);
				cv.put("IDKontrahenta", z.idKontrahenta);
				cv.put("Rodzaj", z.rodzaj);
				cv.put("Data", dataImportuDoBazy(z.sdata));
				cv.put("StanSynchronizacji", z.stanSynchronizacji);
				wstawDateImportu(cv, "Utworzono", z.sutworzono);
				cv.put("Stan", z.stan);
				cv.put("CzasRozpoczecia", dataImportuDoBazy(z.sczasRozpoczecia));
				cv.put("CzasZakonczenia", dataImportuDoBazy(z.sczasZakonczenia));
				cv.put("Wymagana", z.wymagana);
				cv.put("PowodZamkniecia", z.powodZamkniecia);
				cv.put("WartoscNum0", z.wartoscNum0);
				cv.put("WartoscNum1", z.wartoscNum1);
				cv.put("WartoscNum2", z.wartoscNum2);
				cv.put("WartoscNum3", z.wartoscNum3);
				cv.put("WartoscInt0", z.wartoscInt0);
				cv.put("WartoscInt1", z.wartoscInt1);
				cv.put("WartoscInt2", z.wartoscInt2);
				cv.put("WartoscInt3", z.wartoscInt3);
				cv.put("WartoscTxt0", z.wartoscTxt0);
				cv.put("WartoscTxt1", z.wartoscTxt1);
				cv.put("GuidZadania", z.guidZadania);
				db.insert("PHZadanie", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- opakowania dokumentu: pozycje PHPoz towarów-opakowań z ilością wydaną i przyjętą ----

	/** Zapisuje ilości opakowania na dokumencie (null zostawia zapisaną); ilość pozycji = wydano - przyjęto. */
	private void zapiszPozycjeOpakowania(int idDokumentu, int idOpakowania, Double wydano, Double przyjeto) {
		SQLiteDatabase db = bazaDanych();
		String[] klucz = new String[] { "" + idDokumentu, "" + idOpakowania };
		if (liczbaZBazy(" select count(*) from PHPoz where IDDokumentu = ? and IDTowaru = ? ", klucz) == 0) {
			Cursor c = db.rawQuery(" select d.GUID, coalesce(c.CenaNetto, 0), coalesce(c.CenaBrutto, 0) from PHDok d " +
					" left join PHKontrahent k on k.ID = d.IDOdbiorcy " +
					" left join PHCena c on c.IDTowaru = ? and c.IDGrupyKontrahentow = k.GrupaCenowa where d.ID = ? ",
					new String[] { "" + idOpakowania, "" + idDokumentu });
			if (c.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("GUID", UUID.randomUUID().toString());
				cv.put("GUIDDokumentu", c.getString(0));
				cv.put("IDDokumentu", idDokumentu);
				cv.put("IDTowaru", idOpakowania);
				cv.put("Ilosc", 0);
				cv.put("CenaNettoBezRabatu", c.getDouble(1));
				cv.put("CenaNetto", c.getDouble(1));
				cv.put("CenaBruttoBezRabatu", c.getDouble(2));
				cv.put("CenaBrutto", c.getDouble(2));
				cv.put("CenaNettoOryginalna", c.getDouble(1));
				cv.put("CenaBruttoOryginalna", c.getDouble(2));
				cv.put("IloscDetaliczna", 0);
				cv.put("CenaDetalicznaNetto", 0);
				cv.put("CenaDetalicznaBrutto", 0);
				db.insert("PHPoz", null, cv);
			}
			cursorRelease(c);
		}
		if (wydano != null)
			db.execSQL(" update PHPoz set IloscWydana = ? where IDDokumentu = ? and IDTowaru = ? ", new Object[] { wydano, idDokumentu, idOpakowania });
		if (przyjeto != null)
			db.execSQL(" update PHPoz set IloscPrzyjeta = ?, IloscPrzyjetaPodana = ? where IDDokumentu = ? and IDTowaru = ? ",
					new Object[] { przyjeto, przyjeto, idDokumentu, idOpakowania });
		db.execSQL(" update PHPoz set Ilosc = IloscWydana - IloscPrzyjeta, " +
				" WartoscNetto = round((IloscWydana - IloscPrzyjeta) * CenaNetto, 2), WartoscBrutto = round((IloscWydana - IloscPrzyjeta) * CenaBrutto, 2), " +
				" WartoscNettoBezRabatu = round((IloscWydana - IloscPrzyjeta) * CenaNettoBezRabatu, 2), WartoscBruttoBezRabatu = round((IloscWydana - IloscPrzyjeta) * CenaBruttoBezRabatu, 2) " +
				" where IDDokumentu = ? and IDTowaru = ? ", klucz);
	}

	/**
	 * Opakowania wynikające z towarów dokumentu (PHDefinicjaOpakowan: ilość opakowania na jednostkę towaru):
	 * PHOpakowaniaDokument i ilość wydana pozycji opakowań. Dla dokumentu opakowań z dokumentem głównym liczone z
	 * towarów dokumentu głównego. warunek: fragment " and ..." na aliasy t (PHTowar) i p (PHPoz) towarów.
	 */
	public void przeliczOpakowania(int idDokumentu, int idDokumentuGlownego, String warunek) {
		SQLiteDatabase db = bazaDanych();
		String zrodlo = "" + (idDokumentuGlownego > 0 ? idDokumentuGlownego : idDokumentu);
		db.beginTransaction();
		try {
			db.delete("PHOpakowaniaDokument", "IDDokumentu = ?", new String[] { "" + idDokumentu });
			db.execSQL(" insert into PHOpakowaniaDokument (IDDokumentu, IDOpakowania, Ilosc, CenaNetto, CenaBrutto) " +
					" select ?, o.IDOpakowania, sum(p.Ilosc * o.Ilosc), coalesce(max(c.CenaNetto), 0), coalesce(max(c.CenaBrutto), 0) " +
					" from PHPoz p join PHTowar t on t.ID = p.IDTowaru join PHDefinicjaOpakowan o on o.IDTowaru = p.IDTowaru " +
					" join PHDok d on d.ID = p.IDDokumentu left join PHKontrahent k on k.ID = d.IDOdbiorcy " +
					" left join PHCena c on c.IDTowaru = o.IDOpakowania and c.IDGrupyKontrahentow = k.GrupaCenowa " +
					" where p.IDDokumentu = ? " + warunek + " group by o.IDOpakowania ", new Object[] { idDokumentu, zrodlo });
			Cursor c = db.rawQuery(" select IDOpakowania, Ilosc from PHOpakowaniaDokument where IDDokumentu = ? ", new String[] { "" + idDokumentu });
			for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
				zapiszPozycjeOpakowania(idDokumentu, c.getInt(0), c.getDouble(1), null);
			cursorRelease(c);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Ceny efektywne (po wszystkich upustach) stają się cenami pozycji sprzedaży. */
	public void przepiszCenyEfektywne(long idDokumentu) {
		bazaDanych().execSQL(" update PHPoz set CenaNetto = CenaNettoEfektywna, CenaBrutto = CenaBruttoEfektywna " +
				" where IDDokumentu = ? and CenaNettoEfektywna > 0 ", new Object[] { idDokumentu });
	}

	/** Przyjęcie i wydanie opakowania na dokumencie (dialog przyjęcia opakowań). */
	public void przyjecieWydanieOpakowan(int idDokumentu, int idTowaru, double przyjeto, double wydano) {
		zapiszPozycjeOpakowania(idDokumentu, idTowaru, wydano, przyjeto);
	}

	/**
	 * Dzień przypomnienia o notatkach ("yyyy-MM-dd" dziś), raz na dzień: przypomnienie zapisuje się w
	 * PHPrzypomnienie; "" gdy dziś już było.
	 */
	public String przypomnienie() {
		String dzis = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (liczbaZBazy(" select count(*) from PHPrzypomnienie where date(Utworzono) = date(?) ", dzis) > 0)
			return "";
		ContentValues cv = new ContentValues();
		cv.put("Rodzaj", 0);
		cv.put("Utworzono", dataDoBazy(new Date()));
		bazaDanych().insert("PHPrzypomnienie", null, cv);
		return dzis;
	}

	/** Zdjęcia kontrahentów (PHZdjecie z, bez plików koncesji); warunek " and ..." i sortowanie od wywołującego. */
	public ArrayList<Zdjecie> raportZdjec(String warunek, String sortowanie) {
		ArrayList<Zdjecie> lista = new ArrayList<Zdjecie>();
		Cursor c = bazaDanych().rawQuery(" select z.ID, z.IDKontrahenta, z.Nazwa, z.Plik, z.GUID from PHZdjecie z where z.Rodzaj = 0 " + warunek + sortowanie, null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Zdjecie z = new Zdjecie();
			z.ID = c.getInt(0);
			z.IDKontrahenta = c.getInt(1);
			z.Nazwa = c.getString(2);
			z.Plik = c.getString(3);
			z.GUID = c.getString(4);
			z.Dane = "";
			lista.add(z);
		}
		cursorRelease(c);
		return lista;
	}

	/** Netto i rentowność pozycji dokumentu liczonych do rentowności, bez pozycji idPozycjiPominietej. */
	public Dokument rentownoscDok(int idDokumentu, int idPozycjiPominietej) {
		Dokument d = new Dokument();
		d.id = idDokumentu;
		Cursor c = bazaDanych().rawQuery(" select coalesce(sum(WartoscNetto), 0), coalesce(sum(wartoscNettoRentownosc), 0) from PHPoz " +
				" where IDDokumentu = ? and ID <> ? and coalesce(BezRentownosci, 0) = 0 ", new String[] { "" + idDokumentu, "" + idPozycjiPominietej });
		if (c.moveToFirst()) {
			d.netto = c.getDouble(0);
			d.nettoRentownosc = d.netto;
			d.wartoscNettoRentownosc = c.getDouble(1);
		}
		cursorRelease(c);
		return d;
	}

	public void setAlternatywnySerwisFlag(int flaga) {
		ustawStanTerminala("AlternatywnySerwis", flaga);
	}

	/** Adres, na który serwer wyśle dokument (PHDok.Email). */
	public void setDokumentEmail(int idDokumentu, String email) {
		bazaDanych().execSQL(" update PHDok set Email = ? where ID = ? ", new Object[] { email, idDokumentu });
	}

	public void setDokumentGUIDGlownego(int idDokumentu, String guidGlownego) {
		bazaDanych().execSQL(" update PHDok set GUIDGlownego = ? where ID = ? ", new Object[] { guidGlownego, idDokumentu });
	}

	public void setDokumentKanal(int idDokumentu, KanalDok kanal) {
		bazaDanych().execSQL(" update PHDok set Kanal = ? where ID = ? ", new Object[] { kanal.getCode(), idDokumentu });
	}

	public void setDokumentPochodzenie(int idDokumentu, PochodzenieDok pochodzenie) {
		bazaDanych().execSQL(" update PHDok set PochodzenieDok = ? where ID = ? ", new Object[] { pochodzenie.getCode(), idDokumentu });
	}

	/**
	 * Zapamiętane adresy e-mail terminala (PHStanTerminala.Email, wpisy po ";"): pierwszy znak wpisu to flaga
	 * wyboru ("1" wybrany w tej wysyłce, "0" nie), wpisany adres trafia na początek.
	 */
	public void setEmail(String wpisany, String[] uzywane, String wybrane) {
		ArrayList<String> wpisy = new ArrayList<String>();
		ArrayList<String> adresy = new ArrayList<String>();
		List<String> wybraneAdresy = java.util.Arrays.asList(wybrane.split(";"));
		if (!wpisany.trim().equals("")) {
			wpisy.add("1" + wpisany.trim());
			adresy.add(wpisany.trim());
		}
		for (String adres : uzywane) {
			if (adres.trim().equals("") || adresy.contains(adres.trim()))
				continue;
			wpisy.add((wybraneAdresy.contains(adres.trim()) ? "1" : "0") + adres.trim());
			adresy.add(adres.trim());
		}
		ustawStanTerminala("Email", android.text.TextUtils.join(";", wpisy));
	}

	public void setImportZdjecFlag(int flaga) {
		ustawStanTerminala("ImportZdjec", flaga);
	}

	/** Komunikat ostatniej synchronizacji przeczytany: czyszczenie. */
	public void setKomunikatSynchronizacja() {
		ustawStanTerminala("KomunikatSynchronizacja", "");
	}

	/** Brak adresu serwisu alternatywnego: przyjmuje adres serwisu głównego. */
	public void setKonfiguracjaAltEndpoint() {
		bazaDanych().execSQL(" update PHKonfiguracja set SERVICEALT_EndpointAddress = SERVICE_EndpointAddress where coalesce(SERVICEALT_EndpointAddress, '') = '' ");
	}

	/** Adres serwisu alternatywnego w postaci http://ip:port/ . */
	public void setKonfiguracjaAltEndpoint(String ip, int port) {
		bazaDanych().execSQL(" update PHKonfiguracja set SERVICEALT_EndpointAddress = ? ", new Object[] { "http://" + ip + ":" + port + "/" });
	}

	/** Adres serwisu w postaci http://ip:port/ (metody serwisu leżą w jego korzeniu). */
	public void setKonfiguracjaEndpoint(String ip, int port) {
		bazaDanych().execSQL(" update PHKonfiguracja set SERVICE_EndpointAddress = ? ", new Object[] { "http://" + ip + ":" + port + "/" });
	}

	public void setKonfiguracjaID(int idHandlowca) {
		bazaDanych().execSQL(" update PHKonfiguracja set PH_ID = ? ", new Object[] { idHandlowca });
	}

	public void setKonfiguracjaPrinter(String nazwa, String adres) {
		bazaDanych().execSQL(" update PHKonfiguracja set PRINTER_Nazwa = ?, PRINTER_Adres = ? ", new Object[] { nazwa, adres });
	}

	public void setKoniecznaSynchronizacjaFlag(int flaga) {
		ustawStanTerminala("KoniecznaSynchronizacja", flaga);
	}

	/**
	 * Wagi dni zadań kontrahenta (dzień = bit pn=1 .. nd=64) u handlowca terminala; dni spoza mapy dostają wagę 0.
	 * Zmienione wiersze idą do serwera (PHKONTRAHENTDNIZADAN_SYNC).
	 */
	public void setKontrahentDniZadanArrayList(int idKontrahenta, HashMap<Integer, Integer> dniZadan) {
		SQLiteDatabase db = bazaDanych();
		int idVana = idVanaZKonfiguracji();
		db.beginTransaction();
		try {
			db.execSQL(" update PHKontrahentDniZadan set Waga = 0, StanSynchronizacji = ? where IDKontrahenta = ? and IDVana = ? ",
					new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), idKontrahenta, idVana });
			for (Integer dzien : dniZadan.keySet()) {
				String guid = tekstZBazy(" select GUID from PHKontrahentDniZadan where IDKontrahenta = ? and DniZadan = ? and IDVana = ? ",
						"" + idKontrahenta, "" + dzien, "" + idVana);
				ContentValues cv = new ContentValues();
				cv.put("IDKontrahenta", idKontrahenta);
				cv.put("DniZadan", dzien);
				cv.put("Waga", dniZadan.get(dzien));
				cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
				cv.put("GUID", guid.equals("") ? UUID.randomUUID().toString() : guid);
				cv.put("IDVana", idVana);
				db.replace("PHKontrahentDniZadan", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Zapis kroku akcji (ankieta kroków): nowy lub zmieniony; akcja idzie do wysłania. Zwraca ID kroku. */
	public int setKrokAkcji(String guidAkcji, PHKrokAkcji krok) {
		ContentValues cv = new ContentValues();
		cv.put("Kolejnosc", krok.Kolejnosc);
		cv.put("Dane", krok.Dane);
		cv.put("IDDefinicjiKroku", krok.IDDefinicjiKroku);
		cv.put("Zdjecie", krok.ZdjeciePath);
		cv.put("GUIDAkcji", guidAkcji);
		cv.put("Rodzaj", krok.Rodzaj);
		cv.put("Etykieta", krok.Etykieta);
		cv.put("DaneRodzaju", krok.DaneRodzaju);
		int id = krok.ID;
		if (id > 0 && bazaDanych().update("PHKrokAkcji", cv, "ID = ?", new String[] { "" + id }) > 0) {
			Debug.Debug(Debug.DEBUG_TAG_ANKIETA, "setKrokAkcji zmiana " + id);
		} else {
			cv.put("GUID", krok.GUID != null ? krok.GUID : UUID.randomUUID().toString());
			cv.put("Utworzono", dataDoBazy(krok.Utworzono != null ? krok.Utworzono : new Date()));
			id = (int) bazaDanych().insert("PHKrokAkcji", null, cv);
		}
		bazaDanych().execSQL(" update PHAkcja set StanSynchronizacji = ? where GUID = ? ",
				new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidAkcji });
		return id;
	}

	/**
	 * Numer podany przez użytkownika staje się bieżącą wartością licznika rodzaju (ostatni podlicznik PHPodLicznik
	 * licznika PHLicznik, albo licznik wewnętrzny PHWewnetrznyLicznik); licznik nie cofa się.
	 */
	public void setLicznik(RodzajDokumentu rodzaj, int wartosc) {
		SQLiteDatabase db = bazaDanych();
		db.execSQL(" update PHPodLicznik set wartosc = ?, StanSynchronizacji = ? where wartosc < ? and id = " +
				" (select p.id from PHPodLicznik p join PHLicznik l on l.ID = p.idlicznika where l.Rodzaj = ? " +
				" order by p.rok desc, p.miesiac desc, p.dzien desc, p.id desc limit 1) ",
				new Object[] { wartosc, StanSynchronizacji.ZMODYFIKOWANE.getCode(), wartosc, rodzaj.getCode() });
		db.execSQL(" update PHWewnetrznyLicznik set Wartosc = ? where Rodzaj = ? and Wartosc < ? ", new Object[] { wartosc, rodzaj.getCode(), wartosc });
	}

	public void setOczekiwanaWersja(String wersja) {
		ustawStanTerminala("OczekiwanaWersja", wersja);
	}

	public void setOstatniaSynchronizacja(long czas) {
		ustawStanTerminala("OstatniaSynchronizacja", czas);
	}

	public void setPackage(String nazwa) {
		ustawStanTerminala("Package", nazwa);
	}

	public void setPominBonusy(boolean pomin) {
		ustawStanTerminala("PominBonusy", pomin ? 1 : 0);
	}

	/**
	 * Wiadomość przeczytana na terminalu: Przeczytana = ZMODYFIKOWANE (czytana jak każde > 0) do eksportu
	 * PHWiadomosc_SYNC, po przyjęciu przez serwis 1 (przeczytana, jak z serwera).
	 */
	public void setPrzecztanoWiadomosc(int idWiadomosci) {
		bazaDanych().execSQL(" update PHWiadomosc set Przeczytana = ? where ID = ? ",
				new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), idWiadomosci });
	}

	/** Towar ma zdjęcie w katalogu prezentera (PHTowarWlasciwosc). */
	public void setTowarZdjecie(int idTowaru) {
		ContentValues cv = new ContentValues();
		cv.put("ID", idTowaru);
		cv.put("IDTowaru", idTowaru);
		cv.put("Zdjecie", 1);
		bazaDanych().replace("PHTowarWlasciwosc", null, cv);
	}

	public void setTylkoTowaryNaStanie(boolean tylkoNaStanie) {
		ustawStanTerminala("TylkoTowaryNaStanie", tylkoNaStanie ? 1 : 0);
	}

	public void setUrlopFlag(int flaga) {
		ustawStanTerminala("Urlop", flaga);
	}

	public void setUruchomAkcje(boolean uruchom) {
		ustawStanTerminala("UruchomAkcje", uruchom ? 1 : 0);
	}

	/** Wiadomości pokazane kontrahentowi (PHWiadomoscKontrahent.Pokazana). */
	public void setWiadomosci(int[] idWiadomosci) {
		for (int id : idWiadomosci)
			bazaDanych().execSQL(" update PHWiadomoscKontrahent set Pokazana = 1 where IDWiadomosci = ? ", new Object[] { id });
	}

	public void setWibracja(boolean wibracja) {
		ustawStanTerminala("Wibracja", wibracja ? 1 : 0);
	}

	public void setWprowadzoneHasloZabezpieczajace(String haslo) {
		ustawStanTerminala("HasloZabezpieczajace", haslo);
	}

	public void setWybranyKontrahentID(int idKontrahenta) {
		ustawStanTerminala("IDKontrahenta", idKontrahenta);
	}

	/**
	 * Przeciągnięcie zadania na liście dnia: zadania z zakresu lp (warunek na kolumnę lp) w tym samym dniu
	 * przesuwają się o przesuniecie, przeciągane dostaje lp docelowego.
	 */
	public void sortZadania(ZadanieLayout przeciagane, ZadanieLayout docelowe, int przesuniecie, String warunek) {
		SQLiteDatabase db = bazaDanych();
		int stan = StanSynchronizacji.ZMODYFIKOWANE.getCode();
		db.execSQL(" update PHZadanie set LP = LP + ?, StanSynchronizacji = ? where date(Data) = date(?) and GUID <> ? and " + warunek,
				new Object[] { przesuniecie, stan, przeciagane.data, przeciagane.guidzadania });
		db.execSQL(" update PHZadanie set LP = ?, StanSynchronizacji = ? where GUID = ? ", new Object[] { docelowe.lp, stan, przeciagane.guidzadania });
	}

	/**
	 * Przeciągnięcie pozycji planu trasy: pozycje dnia z warunku (na kolumnę kolejnosc) przesuwają się o krok,
	 * przeciągana dostaje kolejność docelowej; dzień idzie do wysłania.
	 */
	public void sortZadaniaPlan(String guid, int kolejnosc, int krok, String warunek, String guidDnia) {
		SQLiteDatabase db = bazaDanych();
		db.execSQL(" update PHRPDzienKontrahent set Kolejnosc = Kolejnosc + ? where GUIDPHRPDzien = ? and " + warunek, new Object[] { krok, guidDnia });
		db.execSQL(" update PHRPDzienKontrahent set Kolejnosc = ? where GUID = ? ", new Object[] { kolejnosc, guid });
		db.execSQL(" update PHRPDzien set StanSynchronizacji = ? where GUID = ? ", new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidDnia });
	}

	/**
	 * Kontrola dokumentu przed zamknięciem: [0] błędy, [1] ostrzeżenia, [2] pytania. Dokument bez pozycji i
	 * pozycje z ilością ujemną to błędy; sprzedaż ponad stan magazynu to błąd dla sprzedaży VAN, a ostrzeżenie dla
	 * innych; pozycje z ceną zerową i poniżej ceny minimalnej to ostrzeżenia.
	 */
	public ArrayList<ArrayList<String>> sprawdzDokument(int rodzajAkcji, int idDokumentu, int cmd) {
		ArrayList<ArrayList<String>> wynik = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < 3; i++)
			wynik.add(new ArrayList<String>());
		boolean dokumentOpakowan = rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || rodzajAkcji == RodzajAkcji.DOSTAWA.getCode();
		if (!dokumentOpakowan && liczbaPozycji(idDokumentu) == 0)
			wynik.get(0).add("Dokument nie zawiera pozycji!");
		ArrayList<Pozycja> pozycje = szczegolyPozycji_IDDokumentu(idDokumentu, 0, true, ZakresPozycji.TOWARY);
		boolean sprzedaz = rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode() || rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode();
		for (Pozycja p : pozycje) {
			if (p.ilosc < 0)
				wynik.get(0).add(p.nazwa + ": ilość ujemna!");
			else if (p.cenaNetto == 0 && p.ilosc > 0 && p.idPromocji <= 0 && rodzajAkcji != RodzajAkcji.OFERTA.getCode())
				wynik.get(1).add(p.nazwa + ": cena zerowa!");
			if (sprzedaz) {
				String stan = ostrzezenieStan(p.idTowaru, p.ilosc, p.idMagazynu);
				if (!stan.equals(""))
					wynik.get(rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() ? 0 : 1).add(p.nazwa + ": " + stan);
			}
		}
		for (Slownik s : sprawdzenieCenMinimalnych(idDokumentu))
			wynik.get(1).add(s.Nazwa + ": cena poniżej minimalnej!");
		return wynik;
	}

	/** Pozycje dokumentu z ceną netto poniżej ceny z cennika minimalnego handlowca (PHVan.IDCennikaMinimalnego): ID pozycji, nazwa towaru. */
	public ArrayList<Slownik> sprawdzenieCenMinimalnych(int idDokumentu) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery(" select p.ID, t.Symbol, t.Nazwa, c.CenaNetto from PHPoz p join PHTowar t on t.ID = p.IDTowaru " +
				" join PHCena c on c.IDTowaru = p.IDTowaru and c.IDGrupyKontrahentow = (select v.IDCennikaMinimalnego from PHVan v where v.ID = (select PH_ID from PHKonfiguracja)) " +
				" where p.IDDokumentu = ? and p.Ilosc > 0 and p.CenaNetto < c.CenaNetto ", new String[] { "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1);
			s.Nazwa = c.getString(2);
			s.Wartosc = c.getDouble(3);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Czy kontrahent ma już (nieskasowaną) osobę kontaktową o tym imieniu i nazwisku. */
	public boolean sprawdzOsobe(int idKontrahenta, String osoba) {
		return liczbaZBazy(" select count(*) from PHKontakt where IDKontrahenta = ? and trim(Osoba) = trim(?) and coalesce(Skasowany, 0) = 0 ",
				"" + idKontrahenta, osoba) > 0;
	}

	/** Ostatnie (najwyżej pięć) zamknięte dokumenty rodzaju akcji dla odbiorcy i płatnika, bez bieżącego. */
	public ArrayList<Dokument> sprawdzOstatniDok(long idDokumentu, int idOdbiorcy, int idPlatnika, RodzajAkcji rodzajAkcji) {
		return dokumentyZBazy(" where d.ID <> ? and d.IDOdbiorcy = ? and d.IDPlatnika = ? and d.RodzajAkcji = ? and d.Zamkniety = 1 " +
				" and exists(select 1 from PHPoz p where p.IDDokumentu = d.ID) order by d.Data desc, d.ID desc limit 5 ",
				"" + idDokumentu, "" + idOdbiorcy, "" + idPlatnika, "" + rodzajAkcji.getCode());
	}

	/**
	 * Wymagane w zadaniu spłaty (PHPlatnoscWymagana) niepokryte przez KP (widok PHPlatnoscSplacana): "numer:
	 * brakująca kwota" w wierszach; "" gdy wszystkie spłacone.
	 */
	public String sprawdzWymaganaSplate(String guidZadania) {
		ArrayList<String> braki = listaTekstowZBazy(" select p.numer || ': ' || round(w.Wartosc - (p.Pozostalo - p.pozostaloSplacono), 2) " +
				" from PHPlatnoscWymagana w join PHPlatnoscSplacana p on p.ID = w.IDPlatnosci " +
				" where w.GUIDZadania = ? and w.Wartosc - (p.Pozostalo - p.pozostaloSplacono) > 0.005 ", guidZadania);
		return android.text.TextUtils.join("\n", braki);
	}

	/** Czy dla znacznika (PIN handlowca) włączono zapis błędów (PHBladZnacznik.Logowanie). */
	public boolean sprawdzZnacznikError(String znacznik) {
		return liczbaZBazy(" select count(*) from PHBladZnacznik where Znacznik = ? and Logowanie > 0 ", znacznik) > 0;
	}

	/** Potwierdzony token synchronizacji plików prezentera. */
	public void synchroPartedACKPrezenter(String token) {
		ustawStanTerminala("LastTokenPrezenter", token);
	}

	public String synchroPartedPrezenter() {
		return tekstZBazy(" select LastTokenPrezenter from PHStanTerminala ");
	}

	/** Początek od nowa: bez tokenów synchronizacji, następna synchronizacja jest pełna (RESET). */
	public void synchroSetInit() {
		ustawStanTerminala("LastToken", "");
		ustawStanTerminala("LastTokenPrezenter", "");
		bazaDanych().delete("PHSynchronizacjaTabeli", null, null);
	}

	/** Dokument z odbiorcą i płatnikiem; naglowek = false liczy też wartości z pozycji. null gdy go nie ma. */
	public Dokument szczegolyDokumentu(long idDokumentu, boolean naglowek) {
		ArrayList<Dokument> lista = dokumentyZBazy(" where d.ID = ? ", "" + idDokumentu);
		if (lista.size() == 0)
			return null;
		if (!naglowek)
			wartosciDokumentu(lista.get(0));
		return lista.get(0);
	}

	/** Podsumowanie VAT pozycji dokumentu z zakresu: stawka, netto, VAT, brutto. */
	public ArrayList<StawkaVat> szczegolyDokumentuPodsumowanieVat(int idDokumentu, ZakresPozycji zakres) {
		ArrayList<StawkaVat> lista = new ArrayList<StawkaVat>();
		Cursor c = bazaDanych().rawQuery(" select coalesce(t.WartoscStawkiVat, 0), sum(p.WartoscNetto), sum(p.WartoscBrutto) " +
				" from PHPoz p left join PHTowar t on t.ID = p.IDTowaru where p.IDDokumentu = ? " + warunekZakresuPozycji(zakres) +
				" group by coalesce(t.WartoscStawkiVat, 0) order by 1 ", new String[] { "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			StawkaVat s = new StawkaVat();
			s.wartoscStawki = c.getDouble(0);
			s.nazwaStawki = new DecimalFormat("#0.##").format(s.wartoscStawki) + "%";
			s.netto = c.getDouble(1);
			s.brutto = c.getDouble(2);
			s.vat = s.brutto - s.netto;
			s.staraNazwaStawki = s.nazwaStawki;
			s.staraWartoscStawki = s.wartoscStawki;
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Podsumowanie VAT korekty: było / jest / różnica na stawkę (PHPozKorekta, wartości z wydruku). */
	public ArrayList<StawkaVat> szczegolyDokumentuPodsumowanieVatKorekta(int idDokumentu) {
		ArrayList<StawkaVat> lista = new ArrayList<StawkaVat>();
		Cursor c = bazaDanych().rawQuery(" select coalesce(t.WartoscStawkiVat, 0), sum(k.WartoscNettoByloWydruk), sum(k.WartoscVatByloWydruk), " +
				" sum(k.WartoscNettoJestWydruk), sum(k.WartoscVatJestWydruk) from PHPozKorekta k left join PHTowar t on t.ID = k.IDTowaru " +
				" where k.IDDokumentu = ? group by coalesce(t.WartoscStawkiVat, 0) order by 1 ", new String[] { "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			StawkaVat s = new StawkaVat();
			s.wartoscStawki = c.getDouble(0);
			s.nazwaStawki = new DecimalFormat("#0.##").format(s.wartoscStawki) + "%";
			s.staraWartoscStawki = s.wartoscStawki;
			s.staraNazwaStawki = s.nazwaStawki;
			s.stareNetto = c.getDouble(1);
			s.staryVat = c.getDouble(2);
			s.stareBrutto = s.stareNetto + s.staryVat;
			s.noweNetto = c.getDouble(3);
			s.nowyVat = c.getDouble(4);
			s.noweBrutto = s.noweNetto + s.nowyVat;
			s.netto = s.noweNetto - s.stareNetto;
			s.vat = s.nowyVat - s.staryVat;
			s.brutto = s.noweBrutto - s.stareBrutto;
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Wartość brutto dokumentu na platformę towarów: klucz "ID platformy", wartość kwota. */
	public Hashtable<String, String> szczegolyDokumentuTowaryPlatformy(int idDokumentu) {
		Hashtable<String, String> wynik = new Hashtable<String, String>();
		Cursor c = bazaDanych().rawQuery(" select coalesce(t.IDPlatformy, 0), sum(p.WartoscBrutto) from PHPoz p left join PHTowar t on t.ID = p.IDTowaru " +
				" where p.IDDokumentu = ? group by coalesce(t.IDPlatformy, 0) ", new String[] { "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			wynik.put("" + c.getInt(0), "" + c.getDouble(1));
		cursorRelease(c);
		return wynik;
	}

	/** Stan zamknięcia dokumentu (ZamkniecieDok). */
	public int szczegolyDokumentuZamkniety(int idDokumentu) {
		return liczbaZBazy(" select Zamkniety from PHDok where ID = ? ", "" + idDokumentu);
	}

	public int szczegolyDokumentuZatwierdzony(int idDokumentu) {
		return liczbaZBazy(" select Zatwierdzony from PHDok where ID = ? ", "" + idDokumentu);
	}

	/**
	 * Pozycje korekty dokumentu z zakresu (ilość przyjęta = zmniejszenie ilości); tylkoZmiany pomija pozycje bez
	 * zmiany ilości.
	 */
	public ArrayList<PozKorekta> szczegolyPozKorekta_IDDokumentu(int idDokumentu, boolean tylkoZmiany, ZakresPozycji zakres) {
		ArrayList<PozKorekta> lista = new ArrayList<PozKorekta>();
		Cursor c = bazaDanych().rawQuery(" select p.*, t.Symbol as SymbolTowaru, t.Nazwa as NazwaTowaru, t.PKWIU as PKWIUTowaru, t.JM as JMTowaru, " +
				" t.Przelicznik as PrzelicznikTowaru, coalesce(t.WartoscStawkiVat, 0) as StawkaVatTowaru, d.Data as DataDokumentu, d.GUID as GUIDDokumentu " +
				" from (select k.*, case when k.StaraIlosc > k.NowaIlosc then k.StaraIlosc - k.NowaIlosc else 0 end as IloscPrzyjeta, " +
				"       case when k.NowaIlosc > k.StaraIlosc then k.NowaIlosc - k.StaraIlosc else 0 end as IloscWydana, 0 as IDPromocji, k.Cena as CenaNetto " +
				"       from PHPozKorekta k) p left join PHTowar t on t.ID = p.IDTowaru left join PHDok d on d.ID = p.IDDokumentu " +
				" where p.IDDokumentu = ? " + (tylkoZmiany ? " and p.NowaIlosc <> p.StaraIlosc " : "") + warunekZakresuPozycji(zakres) + " order by p.ID ",
				new String[] { "" + idDokumentu });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			PozKorekta k = new PozKorekta();
			k.id = c.getInt(c.getColumnIndex("ID"));
			k.idDokumentu = c.getInt(c.getColumnIndex("IDDokumentu"));
			k.idTowaru = c.getInt(c.getColumnIndex("IDTowaru"));
			k.idZrodlowej = c.getInt(c.getColumnIndex("IDZrodlowej"));
			k.GUIDDokumentu = c.getString(c.getColumnIndex("GUIDDokumentu"));
			k.NumerDokumentu = tekstLubPusty(c, "NumerDokumentu");
			k.DataStr = tekstLubPusty(c, "DataDokumentu").length() >= 10 ? tekstLubPusty(c, "DataDokumentu").substring(0, 10) : "";
			k.DataSprzedazyStr = tekstLubPusty(c, "DataSprzedazy").length() >= 10 ? tekstLubPusty(c, "DataSprzedazy").substring(0, 10) : "";
			k.symbol = tekstLubPusty(c, "SymbolTowaru");
			k.nazwa = tekstLubPusty(c, "NazwaTowaru");
			k.pkwiu = tekstLubPusty(c, "PKWIUTowaru");
			k.jm = tekstLubPusty(c, "JMTowaru");
			k.przelicznik = c.getDouble(c.getColumnIndex("PrzelicznikTowaru"));
			k.cena = c.getDouble(c.getColumnIndex("Cena"));
			k.staraIlosc = c.getDouble(c.getColumnIndex("StaraIlosc"));
			k.nowaIlosc = c.getDouble(c.getColumnIndex("NowaIlosc"));
			k.staraCenaNetto = k.cena;
			k.nowaCenaNetto = k.cena;
			k.staraWartoscStawkiVat = c.getDouble(c.getColumnIndex("StawkaVatTowaru"));
			k.nowaWartoscStawkiVat = k.staraWartoscStawkiVat;
			k.staraWartoscNetto = c.getDouble(c.getColumnIndex("WartoscNettoByloWydruk"));
			k.staraWartoscVAT = c.getDouble(c.getColumnIndex("WartoscVatByloWydruk"));
			k.staraWartoscBrutto = k.staraWartoscNetto + k.staraWartoscVAT;
			k.nowaWartoscNetto = c.getDouble(c.getColumnIndex("WartoscNettoJestWydruk"));
			k.nowaWartoscVAT = c.getDouble(c.getColumnIndex("WartoscVatJestWydruk"));
			k.nowaWartoscBrutto = k.nowaWartoscNetto + k.nowaWartoscVAT;
			lista.add(k);
		}
		cursorRelease(c);
		return lista;
	}

	/** Pozycja dokumentu po ID; null gdy jej nie ma. */
	public Pozycja szczegolyPozycji_ID(int idPozycji) {
		ArrayList<Pozycja> lista = pozycjeZBazy(" where p.ID = ? ", "" + idPozycji);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/** Pozycje dokumentu z zakresu; idTowaru 0 = wszystkie towary; wgKolejnosciDodania sortuje po ID, inaczej po symbolu. */
	public ArrayList<Pozycja> szczegolyPozycji_IDDokumentu(long idDokumentu, int idTowaru, boolean wgKolejnosciDodania, ZakresPozycji zakres) {
		return pozycjeZBazy(" where p.IDDokumentu = ? and (cast(? as integer) = 0 or p.IDTowaru = ?) " + warunekZakresuPozycji(zakres) +
				(wgKolejnosciDodania ? " order by p.ID " : " order by t.Symbol, p.ID "),
				"" + idDokumentu, "" + idTowaru, "" + idTowaru);
	}

	/** Jak wyżej, zawężone do pozycji o ID z listy "3,7" (pusta lista = wszystkie). */
	public ArrayList<Pozycja> szczegolyPozycji_IDDokumentu(int idDokumentu, int idTowaru, boolean wgKolejnosciDodania, ZakresPozycji zakres, String idPozycji) {
		if (idPozycji.trim().equals(""))
			return szczegolyPozycji_IDDokumentu(idDokumentu, idTowaru, wgKolejnosciDodania, zakres);
		ArrayList<Pozycja> lista = new ArrayList<Pozycja>();
		List<String> wybrane = java.util.Arrays.asList(idPozycji.replace(" ", "").split(","));
		for (Pozycja p : szczegolyPozycji_IDDokumentu(idDokumentu, idTowaru, wgKolejnosciDodania, zakres))
			if (wybrane.contains("" + p.id))
				lista.add(p);
		return lista;
	}

	/**
	 * Towar z ceną cennika idCennika (PHCena.IDGrupyKontrahentow), cenami z cenników handlowca (minimalny,
	 * maksymalny, średni, zakupu), stanem magazynu po zmniejszeniach, producentem, promocją, bonusem i składnikami
	 * zestawu. null gdy towaru nie ma.
	 */
	public Towar szczegolyTowaru(int idTowaru, int idCennika, long idMagazynu) {
		Towar t = null;
		String cena = " (select %s from PHCena c where c.IDTowaru = t.ID and c.IDGrupyKontrahentow = %s) ";
		String van = " (select v.%s from PHVan v where v.ID = (select PH_ID from PHKonfiguracja)) ";
		Cursor c = bazaDanych().rawQuery(" select t.*, " +
				" coalesce(" + String.format(cena, "c.CenaNetto", "?") + ", 0) as CenaNettoCennika, " +
				" coalesce(" + String.format(cena, "c.CenaBrutto", "?") + ", 0) as CenaBruttoCennika, " +
				" coalesce(" + String.format(cena, "c.CenaNetto", String.format(van, "IDCennikaMinimalnego")) + ", 0) as CenaMinimalnaCennika, " +
				" coalesce(" + String.format(cena, "c.CenaNetto", String.format(van, "IDCennikaMaksymalnego")) + ", 0) as CenaMaksymalnaCennika, " +
				" coalesce(" + String.format(cena, "c.CenaNetto", String.format(van, "IDCennikaCenaSrednia")) + ", 0) as CenaSredniaCennika, " +
				" coalesce(" + String.format(cena, "c.CenaNetto", String.format(van, "IDCennikaZakupu")) + ", 0) as CenaZakupuCennika, " +
				" (select l.Nazwa from PHLas l where l.ID = t.ProducentLisc) as NazwaProducenta, " +
				" (select l.Nazwa from PHLas l where l.ID = t.AsortymentLisc) as NazwaAsortymentu, " +
				" coalesce((select max(u.upustpromocja) from PHUpust u where u.idtowaru = t.ID), 0) as UpustOpZbiorcze, " +
				" (select p.Nazwa from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji " +
				"   where pt.IDTowaru = t.ID and date('now') between date(p.DataOd) and date(p.DataDo) order by p.Kolejnosc desc limit 1) as NazwaPromocji, " +
				" (select p.Opis from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji " +
				"   where pt.IDTowaru = t.ID and date('now') between date(p.DataOd) and date(p.DataDo) order by p.Kolejnosc desc limit 1) as OpisPromocji, " +
				" exists(select 1 from PHPBKryterium k join PHPBKol kol on kol.ID = k.IDKol join PHPBNag n on n.ID = kol.IDNag " +
				"   where k.IDTowaru = t.ID and date('now') between date(n.DataOd) and date(n.DataDo)) as WBonusie " +
				" from PHTowar t where t.ID = ? ", new String[] { "" + idCennika, "" + idCennika, "" + idTowaru });
		if (c.moveToFirst()) {
			t = new Towar();
			t.ID = c.getInt(c.getColumnIndex("ID"));
			t.Symbol = tekstLubPusty(c, "Symbol");
			t.Nazwa = tekstLubPusty(c, "Nazwa");
			t.JM = tekstLubPusty(c, "JM");
			t.KodKreskowy = tekstLubPusty(c, "KodKreskowy");
			t.Producent = tekstLubPusty(c, "NazwaProducenta");
			t.ProducentLisc = c.getInt(c.getColumnIndex("ProducentLisc"));
			t.Asortyment = tekstLubPusty(c, "NazwaAsortymentu");
			t.OpZbiorcze = tekstLubPusty(c, "OpZbiorcze");
			t.OpZbiorczeDomyslny = tekstLubPusty(c, "OpZbiorczeDomyslny");
			t.Uwagi = tekstLubPusty(c, "Uwagi");
			t.Specyfikacja = tekstLubPusty(c, "Specyfikacja");
			t.Targety = tekstLubPusty(c, "Targety");
			t.PromocjaOpis = tekstLubPusty(c, "NazwaPromocji");
			t.PromocjaOpisDodatkowy = tekstLubPusty(c, "OpisPromocji");
			t.Promocja = t.PromocjaOpis.equals("") ? 0 : 1;
			t.Bonus = c.getInt(c.getColumnIndex("WBonusie"));
			t.IloscCalkowita = c.getInt(c.getColumnIndex("IloscCalkowita"));
			t.ZbiorczaIloscCalkowita = c.getInt(c.getColumnIndex("ZbiorczaIloscCalkowita"));
			t.Nowosc = c.getInt(c.getColumnIndex("Nowosc"));
			t.CenaUrzedowa = c.getInt(c.getColumnIndex("CenaUrzedowa"));
			t.UpustDW = c.getInt(c.getColumnIndex("UpustDW"));
			t.Flagi = c.getInt(c.getColumnIndex("Flagi"));
			t.IDPlatformy = c.getInt(c.getColumnIndex("IDPlatformy"));
			t.CenaNetto = c.getDouble(c.getColumnIndex("CenaNettoCennika"));
			t.CenaBrutto = c.getDouble(c.getColumnIndex("CenaBruttoCennika"));
			t.CenaDetalicznaNetto = c.getDouble(c.getColumnIndex("cenadetalicznanetto"));
			t.CenaDetalicznaBrutto = c.getDouble(c.getColumnIndex("cenadetalicznabrutto"));
			t.CenaMinimalna = c.getDouble(c.getColumnIndex("CenaMinimalnaCennika"));
			t.CenaMaksymalna = c.getDouble(c.getColumnIndex("CenaMaksymalnaCennika"));
			t.SredniaCena = c.getDouble(c.getColumnIndex("CenaSredniaCennika"));
			t.CenaSprzedazy = c.getDouble(c.getColumnIndex("CenaZakupuCennika"));
			t.CenaRentownosc = c.getDouble(c.getColumnIndex("cenaRentownosc"));
			t.UpustPromocjaDodatkowy = c.getDouble(c.getColumnIndex("UpustOpZbiorcze"));
			t.WartoscStawkiVat = c.getDouble(c.getColumnIndex("WartoscStawkiVat"));
			t.Przelicznik = c.getDouble(c.getColumnIndex("Przelicznik"));
			t.PrzelicznikWaga = c.getDouble(c.getColumnIndex("PrzelicznikWaga"));
			t.JednostkaSprzedazy = c.getDouble(c.getColumnIndex("JednostkaSprzedazy"));
			t.WagaBrutto = c.getDouble(c.getColumnIndex("WagaBrutto"));
		}
		cursorRelease(c);
		if (t == null)
			return null;
		Towar stan = getZmniejszenieStanow(0, (int) idMagazynu, idTowaru).get(idTowaru);
		if (stan != null) {
			t.Stan = stan.Stan;
			t.StanMinusRez = stan.StanMinusRez;
			t.Stanstanminusrez = stan.Stanstanminusrez;
			t.IloscDostepna = stan.Stan;
			t.IloscDostepnaMinusRezeracje = stan.StanMinusRez;
		}
		Cursor z = bazaDanych().rawQuery(" select z.IDZamiennika, coalesce(t.Symbol, ''), coalesce(t.Nazwa, ''), z.Ilosc from PHZestaw z " +
				" left join PHTowar t on t.ID = z.IDZamiennika where z.IDTowaru = ? ", new String[] { "" + idTowaru });
		for (boolean jest = z.moveToFirst(); jest; jest = z.moveToNext()) {
			if (t.Skladniki == null)
				t.Skladniki = new ArrayList<Slownik>();
			Slownik s = new Slownik();
			s.ID = z.getInt(0);
			s.Symbol = z.getString(1);
			s.Nazwa = z.getString(2);
			s.Wartosc = z.getDouble(3);
			t.Skladniki.add(s);
		}
		cursorRelease(z);
		return t;
	}

	/** Szybkie ankiety obowiązujące dziś: ID i symbol definicji. */
	public ArrayList<Slownik> szybkieAnkiety() {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery(" select ID, Symbol from PHANDefAnkiety where Szybka = 1 " +
				" and date('now') between date(coalesce(DataOd, '2000-01-01')) and date(coalesce(DataDo, '2100-01-01')) order by Symbol ", null);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	private ArrayList<Target> targetyZBazy(String sql, String... argumenty) {
		ArrayList<Target> lista = new ArrayList<Target>();
		Cursor c = bazaDanych().rawQuery(sql, argumenty);
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Target t = new Target();
			t.ID = c.getInt(0);
			t.IDPozycji = c.getInt(1);
			t.Grupa = c.getString(2);
			t.Symbol = t.Grupa;
			t.WartoscPlanowana = c.getDouble(3);
			t.WartoscWykonana = c.getDouble(4);
			t.Procent = t.WartoscPlanowana > 0 ? t.WartoscWykonana / t.WartoscPlanowana : 0;
			t.PoPlatniku = c.getInt(5);
			t.DataOd = dataZBazy(c.getString(6));
			t.DataDo = dataZBazy(c.getString(7));
			if (t.DataOd == null)
				t.DataOd = new Date();
			if (t.DataDo == null)
				t.DataDo = new Date();
			lista.add(t);
		}
		cursorRelease(c);
		return lista;
	}

	/** Targety odbiorcy (PHTargetInfoOdbiorca): plan i wykonanie kontrahenta w bieżących targetach. */
	public ArrayList targetyKontrahenta(int idKontrahenta) {
		return targetyZBazy(" select i.ID, i.IDPozycji, coalesce(i.Grupa, ''), coalesce(o.Target, 0), coalesce(o.Wartosc, 0), i.PoPlatniku, i.DataOd, i.DataDo " +
				" from PHTargetInfoOdbiorca o join PHTargetInfo i on i.IDPozycji = o.IDPozycji " +
				" where o.IDOdbiorcy = ? and date('now') between date(i.DataOd) and date(i.DataDo) order by i.Grupa ", "" + idKontrahenta);
	}

	/** Bieżące targety handlowca, do których należy towar (PHTowar.Targety wymienia pozycje targetów). */
	public ArrayList targetyTowaru(int idTowaru) {
		return targetyZBazy(" select i.ID, i.IDPozycji, coalesce(i.Grupa, ''), coalesce(i.WartoscPlanowana, 0), coalesce(i.WartoscWykonana, 0), i.PoPlatniku, " +
				" coalesce(nullif(i.DataOd, ''), date(i.Dzien, 'start of month')) as okresod, coalesce(nullif(i.DataDo, ''), date(i.Dzien, 'start of month', '+1 month', '-1 day')) as okresdo " +
				" from PHTargetInfo i join PHTowar t on t.ID = ? and t.Targety like '%' || i.IDPozycji || '%' " +
				" where date('now') between date(okresod) and date(okresdo) order by i.Grupa ", "" + idTowaru);
	}

	/** Bieżące bonusy, w których towar jest kryterium lub bonusem: "nazwa: opis". */
	public ArrayList<Slownik> towarWBonusie(int idTowaru) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery(" select distinct kol.ID, n.Nazwa || ': ' || coalesce(kol.Opis, '') from PHPBKol kol join PHPBNag n on n.ID = kol.IDNag " +
				" where date('now') between date(n.DataOd) and date(n.DataDo) and (kol.ID in (select IDKol from PHPBKryterium where IDTowaru = ?) " +
				" or kol.ID in (select IDKol from PHPBBonus where IDTowaru = ?)) order by n.Nazwa, kol.Kolejnosc ", new String[] { "" + idTowaru, "" + idTowaru });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Bieżące promocje towaru: "nazwa: cena / upust". */
	public ArrayList<Slownik> towarWPromocji(int idTowaru) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();
		Cursor c = bazaDanych().rawQuery(" select p.ID, p.Nazwa, coalesce(pt.CenaNetto, 0), coalesce(pt.Upust, 0) from PHPromocjaTowar pt join PHPromocja p on p.ID = pt.IDPromocji " +
				" where pt.IDTowaru = ? and date('now') between date(p.DataOd) and date(p.DataDo) order by p.Kolejnosc desc ", new String[] { "" + idTowaru });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Slownik s = new Slownik();
			s.ID = c.getInt(0);
			s.Symbol = c.getString(1) + ": " + (c.getDouble(2) > 0 ? Tools.formatDecimal2(c.getDouble(2)) : Tools.formatDecimal2(c.getDouble(3)) + "%");
			s.Wartosc = c.getDouble(2);
			lista.add(s);
		}
		cursorRelease(c);
		return lista;
	}

	/** Stan dnia planu trasy (StanZadania.PLAN*); dzień idzie do wysłania. */
	public void updatePHRPDzienStan(String guidDnia, int stan) {
		bazaDanych().execSQL(" update PHRPDzien set Stan = ?, Zatwierdzono = ?, StanSynchronizacji = ? where GUID = ? ",
				new Object[] { stan, dataDoBazy(new Date()), StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidDnia });
	}

	/** Towary-usługi opłaty transportowej. */
	public ArrayList<Integer> uslugiTransportowe() {
		return listaLiczbZBazy(" select distinct IDUslugi from PHOplataTransportowa ");
	}

	/**
	 * Ceny opakowań dokumentu z cennika: idCennika, a gdy 0 - cennik opakowań z ustawień (PHKU CENNIK_OPAKOWAN), a
	 * gdy i tego brak - grupa cenowa odbiorcy.
	 */
	public void ustalCenyOpakowan(int idDokumentu, int rodzajAkcji, int idCennika) {
		int cennik = idCennika > 0 ? idCennika : DL_PHKU.Get_By_Numer(PHKU.CENNIK_OPAKOWAN.getCode(), idVanaZKonfiguracji(), Integer.class, 0);
		if (cennik <= 0)
			cennik = liczbaZBazy(" select k.GrupaCenowa from PHDok d join PHKontrahent k on k.ID = d.IDOdbiorcy where d.ID = ? ", "" + idDokumentu);
		String c = " (select %s from PHCena c where c.IDTowaru = PHPoz.IDTowaru and c.IDGrupyKontrahentow = ?) ";
		bazaDanych().execSQL(" update PHPoz set CenaNetto = " + String.format(c, "c.CenaNetto") + ", CenaNettoBezRabatu = " + String.format(c, "c.CenaNetto") +
				", CenaBrutto = " + String.format(c, "c.CenaBrutto") + ", CenaBruttoBezRabatu = " + String.format(c, "c.CenaBrutto") +
				" where IDDokumentu = ? and IDTowaru in (select t.ID from PHTowar t where " + WARUNEK_OPAKOWANIE + ") " +
				" and exists" + String.format(c, "1"), new Object[] { cennik, cennik, cennik, cennik, idDokumentu, cennik });
		bazaDanych().execSQL(" update PHPoz set WartoscNetto = round(Ilosc * CenaNetto, 2), WartoscBrutto = round(Ilosc * CenaBrutto, 2), " +
				" WartoscNettoBezRabatu = round(Ilosc * CenaNettoBezRabatu, 2), WartoscBruttoBezRabatu = round(Ilosc * CenaBruttoBezRabatu, 2) " +
				" where IDDokumentu = ? and IDTowaru in (select t.ID from PHTowar t where " + WARUNEK_OPAKOWANIE + ") ", new Object[] { idDokumentu });
	}

	/** Dokument obcy do sprawdzenia: zapamiętuje ceny i ilości, z którymi przyszedł (kolumny *Oryginalna). */
	public void ustalCenyOryginalne(int idDokumentu) {
		bazaDanych().execSQL(" update PHPoz set CenaNettoOryginalna = CenaNettoBezRabatu, CenaBruttoOryginalna = CenaBruttoBezRabatu, IloscOryginalna = Ilosc " +
				" where IDDokumentu = ? and coalesce(CenaNettoOryginalna, 0) = 0 and coalesce(IloscOryginalna, 0) = 0 ", new Object[] { idDokumentu });
	}

	/** Obowiązują tylko promocje kontrahenta (lista ID po przecinku): towary pozostałych promocji są nieaktywne. */
	public void ustalObowiazujacePromocje(String promocje) {
		bazaDanych().execSQL(" update PHPromocjaTowar set Aktywna = 0 where ',' || replace(?, ' ', '') || ',' not like '%,' || IDPromocji || ',%' ",
				new Object[] { promocje == null ? "" : promocje });
	}

	/** Ulubione towary kontrahenta z jego historii zakupów (PHKontrahentTowarHistoria): popularność = liczba dokumentów. */
	public void ustalUlubioneTowary(int idKontrahenta) {
		SQLiteDatabase db = bazaDanych();
		db.delete("PHUlubionyTowarKontrahenta", "idkontrahenta = ?", new String[] { "" + idKontrahenta });
		db.execSQL(" insert into PHUlubionyTowarKontrahenta (idtowaru, idkontrahenta, popularnosc) " +
				" select IDTowaru, IDKontrahenta, Historia from PHKontrahentTowarHistoria where IDKontrahenta = ? and Historia > 0 ", new Object[] { idKontrahenta });
	}

	/** Czas rozpoczęcia / zakończenia akcji (null zostawia zapisany) i jej zadania; akcja i zadanie idą do wysłania. */
	public void ustawCzasAkcjiZadania(String guidAkcji, Date czasRozpoczecia, Date czasZakonczenia) {
		SQLiteDatabase db = bazaDanych();
		int stan = StanSynchronizacji.ZMODYFIKOWANE.getCode();
		String rozpoczecie = dataDoBazy(czasRozpoczecia);
		String zakonczenie = dataDoBazy(czasZakonczenia);
		db.execSQL(" update PHAkcja set CzasRozpoczecia = coalesce(?, CzasRozpoczecia), CzasZakonczenia = coalesce(?, CzasZakonczenia), StanSynchronizacji = ? where GUID = ? ",
				new Object[] { rozpoczecie, zakonczenie, stan, guidAkcji });
		db.execSQL(" update PHZadanie set CzasRozpoczecia = coalesce(CzasRozpoczecia, ?, ?), CzasZakonczenia = coalesce(?, CzasZakonczenia), StanSynchronizacji = ? " +
				" where GUID = (select GUIDZadania from PHAkcja where GUID = ?) ", new Object[] { rozpoczecie, zakonczenie, zakonczenie, stan, guidAkcji });
	}

	/**
	 * Termin, rodzaj operacji i upust dokumentu: dokumentu idDokumentu (gdy > 0), gotówka dla paragonu, inaczej
	 * warunki płatnika (PHKontrahent) z upustem jego formy płatności.
	 */
	public PHDopuszczalneFormyPlatnosci ustawTerminRodzajUpustDok(Dokument d, TypDokumentu typDokumentu, int idDokumentu, Context context) {
		if (idDokumentu > 0) {
			Cursor c = bazaDanych().rawQuery(" select TerminPlatnosci, RodzajOperacji, RabatProc from PHDok where ID = ? ", new String[] { "" + idDokumentu });
			PHDopuszczalneFormyPlatnosci f = c.moveToFirst() ? new PHDopuszczalneFormyPlatnosci(c.getInt(0), c.getInt(1), c.getDouble(2)) : new PHDopuszczalneFormyPlatnosci(true);
			cursorRelease(c);
			return f;
		}
		if (typDokumentu == TypDokumentu.PAR)
			return new PHDopuszczalneFormyPlatnosci(true);
		PHDopuszczalneFormyPlatnosci f = new PHDopuszczalneFormyPlatnosci(true);
		Cursor c = bazaDanych().rawQuery(" select k.TerminPlatnosci, k.RodzajOperacji from PHKontrahent k where k.ID = ? ", new String[] { "" + d.idPlatnika });
		if (c.moveToFirst())
			f = new PHDopuszczalneFormyPlatnosci(c.getInt(0), c.getInt(1),
					kwotaZBazy(" select Upust from PHDopuszczalneFormyPlatnosci where IDKontrahenta in (?, ?) and TerminPlatnosci = ? and RodzajOperacji = ? ",
							"" + d.idPlatnika, "" + d.idOdbiorcy, "" + c.getInt(0), "" + c.getInt(1)));
		cursorRelease(c);
		return f;
	}

	public void usunAkcje(String guidAkcji) {
		bazaDanych().delete("PHAkcja", "GUID = ?", new String[] { guidAkcji });
	}

	/** Bonus z ręki (towar) z dokumentu. */
	public void usunBonus(int idTowaru, int idDokumentu) {
		bazaDanych().delete("PHPozBonus", "IDDokumentu = ? and IDTowaru = ?", new String[] { "" + idDokumentu, "" + idTowaru });
	}

	/** Dokument i wszystko, co do niego należy. */
	private void usunDokumentID(int idDokumentu) {
		SQLiteDatabase db = bazaDanych();
		String[] id = new String[] { "" + idDokumentu };
		db.delete("PHPoz", "IDDokumentu = ?", id);
		db.delete("PHPozBonus", "IDDokumentu = ?", id);
		db.delete("PHPozKorekta", "IDDokumentu = ?", id);
		db.delete("PHOpakowaniaDokument", "IDDokumentu = ?", id);
		db.delete("PHDokPBIlosc", "IDDokumentu = ?", id);
		db.delete("PHDok", "ID = ?", id);
	}

	/** Dokument akcji (PHAkcja.IDObiektu). */
	public void usunDokument(String guidAkcji) {
		usunDokumentID(liczbaZBazy(" select IDObiektu from PHAkcja where GUID = ? ", guidAkcji));
	}

	public void usunDokumentKP(long idKP) {
		bazaDanych().delete("PHKPPoz", "IDDokumentu = ?", new String[] { "" + idKP });
		bazaDanych().delete("PHKPDok", "ID = ?", new String[] { "" + idKP });
	}

	/** Niezamknięte dokumenty akcji zadania (zadanie zamknięte bez realizacji); akcje tracą dokument. */
	public void usunDokumenty(String guidZadania) {
		ArrayList<Integer> dokumenty = listaLiczbZBazy(" select d.ID from PHAkcja a join PHDok d on d.ID = a.IDObiektu " +
				" where a.GUIDZadania = ? and a.Rodzaj <> ? and a.Rodzaj <> ? and coalesce(d.Zamkniety, 0) = 0 ",
				guidZadania, "" + RodzajAkcji.WINDYKACJA.getCode(), "" + RodzajAkcji.ANKIETA.getCode());
		for (int id : dokumenty) {
			usunDokumentID(id);
			bazaDanych().execSQL(" update PHAkcja set IDObiektu = 0, StanSynchronizacji = ? where GUIDZadania = ? and IDObiektu = ? ",
					new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidZadania, id });
		}
	}

	/** Kontakt oznaczony jako skasowany (zmiana idzie do serwera). */
	public void usunKontakt(int idKontaktu) {
		bazaDanych().execSQL(" update PHKontakt set Skasowany = 1, Modyfikacja = 1 where ID = ? ", new Object[] { idKontaktu });
	}

	public void usunNotatkeWlasna(int idNotatki) {
		bazaDanych().delete("PHNotatka", "ID = ?", new String[] { "" + idNotatki });
	}

	/** Plik (np. koncesji) kontrahenta zapisany w PHZdjecie. */
	public void usunPlik(String plik, int idKontrahenta, int rodzaj, int idObiektu) {
		bazaDanych().delete("PHZdjecie", "Plik = ? and IDKontrahenta = ? and Rodzaj = ? and IDObiektu = ?",
				new String[] { plik, "" + idKontrahenta, "" + rodzaj, "" + idObiektu });
	}

	public void usunPozycje(int idPozycji) {
		bazaDanych().delete("PHPoz", "ID = ?", new String[] { "" + idPozycji });
	}

	/** Pozycje towaru z dokumentu. */
	public void usunPozycje(int idDokumentu, int idTowaru) {
		bazaDanych().delete("PHPoz", "IDDokumentu = ? and IDTowaru = ?", new String[] { "" + idDokumentu, "" + idTowaru });
	}

	/** Pozycja planu trasy; dzień idzie do wysłania. */
	public void usunRoutePlanZadanie(String guid) {
		bazaDanych().execSQL(" update PHRPDzien set StanSynchronizacji = ? where GUID = (select GUIDPHRPDzien from PHRPDzienKontrahent where GUID = ?) ",
				new Object[] { StanSynchronizacji.ZMODYFIKOWANE.getCode(), guid });
		bazaDanych().delete("PHRPDzienKontrahent", "GUID = ?", new String[] { guid });
	}

	/** Upoważnienia zapisane w terminalu (PHPlatnoscKierowcy w stanie ZMODYFIKOWANE); z serwera zostają. */
	public void usunUpowaznienieDoNaleznosci() {
		bazaDanych().delete("PHPlatnoscKierowcy", "Stan = ?", new String[] { "" + StanSynchronizacji.ZMODYFIKOWANE.getCode() });
	}

	/** Pozycje usług opłaty transportowej z dokumentu. */
	public void usunUslugeTransportowa(int idDokumentu) {
		bazaDanych().delete("PHPoz", "IDDokumentu = ? and IDTowaru in (select IDUslugi from PHOplataTransportowa)", new String[] { "" + idDokumentu });
	}

	/** Wizyta z jej akcjami. */
	public void usunWizyte(String guidZadania) {
		bazaDanych().delete("PHAkcja", "GUIDZadania = ?", new String[] { guidZadania });
		bazaDanych().delete("PHZadanie", "GUID = ?", new String[] { guidZadania });
	}

	/** Zadanie (wydatek, tankowanie) z jego akcjami. */
	public void usunZadanie(String guidZadania) {
		usunWizyte(guidZadania);
	}

	/** Czy wcześniejsza (mniejsze LP) wymagana akcja zadania nie jest jeszcze zamknięta. */
	public boolean wczesniejszaAkcjaWymagana(String guidZadania, int lp) {
		return liczbaZBazy(" select count(*) from PHAkcja where GUIDZadania = ? and LP < ? and Wymagana = 1 and Stan < ? ",
				guidZadania, "" + lp, "" + StanAkcji.ZAMKNIETA.getCode()) > 0;
	}

	/** Czy od ostatniej synchronizacji minęło więcej niż milisekundy. */
	public boolean wymaganaSynchronizacja(int milisekundy) {
		long ostatnia = (long) kwotaZBazy(" select OstatniaSynchronizacja from PHStanTerminala ");
		return new Date().getTime() - ostatnia > milisekundy;
	}

	/**
	 * Bonusy dokumentu (PHPB*): kolumna bonusu obowiązującej dziś promocji jest spełniona, gdy każde konieczne
	 * kryterium ma na dokumencie co najmniej swoją ilość (Paczka = w opakowaniach zbiorczych), a kryteria niekonieczne
	 * razem co najmniej Liczba; krotność to najmniejszy iloraz. Bonus towarowy daje krotność × ilość do wydania
	 * (PHDokPBIlosc), ograniczoną limitami (PHWykorzystanyLimit) i niższymi poziomami kaskady; bonus cenowy (cena /
	 * upust) oznacza pozycje towaru promocją (do przeliczenia). Bonusy z ręki ponad dostępną ilość są zmniejszane.
	 */
	public WyznaczBonus wyznaczBonusy(long idDokumentu, int typDokumentu) {
		SQLiteDatabase db = bazaDanych();
		WyznaczBonus wynik = new WyznaczBonus(false, false);
		String idDok = "" + idDokumentu;
		db.delete("PHDokPBIlosc", "IDDokumentu = ?", new String[] { idDok });
		Cursor kolumny = db.rawQuery(" select kol.ID, kol.IDNag, coalesce(kol.CzyKaskadowa, 0) from PHPBKol kol join PHPBNag n on n.ID = kol.IDNag " +
				" where date('now') between date(n.DataOd) and date(n.DataDo) and not (coalesce(kol.BezParagonu, 0) = 1 and ? = ?) " +
				" order by kol.IDNag, kol.Kolejnosc desc ", new String[] { "" + typDokumentu, "" + TypDokumentu.PAR.getCode() });
		ArrayList<Integer> naglowkiPrzyznane = new ArrayList<Integer>();
		for (boolean jest = kolumny.moveToFirst(); jest; jest = kolumny.moveToNext()) {
			int idKol = kolumny.getInt(0);
			if (kolumny.getInt(2) == 1 && naglowkiPrzyznane.contains(kolumny.getInt(1)))
				continue;
			int krotnosc = Integer.MAX_VALUE;
			double sumaNiekoniecznych = 0, liczbaNiekoniecznych = 0;
			Cursor k = db.rawQuery(" select k.Konieczny, case when k.Ilosc > 0 then k.Ilosc else k.Liczba end, coalesce(k.Liczba, 0), " +
					" coalesce((select sum(p.Ilosc) from PHPoz p where p.IDDokumentu = ? and p.IDTowaru = k.IDTowaru), 0) " +
					" / case when k.Paczka = 1 and t.Przelicznik > 0 then t.Przelicznik else 1 end " +
					" from PHPBKryterium k left join PHTowar t on t.ID = k.IDTowaru where k.IDKol = ? ", new String[] { idDok, "" + idKol });
			for (boolean jestK = k.moveToFirst(); jestK; jestK = k.moveToNext()) {
				if (k.getInt(0) == 1)
					krotnosc = Math.min(krotnosc, k.getDouble(1) > 0 ? (int) Math.floor(k.getDouble(3) / k.getDouble(1)) : 0);
				else {
					sumaNiekoniecznych += k.getDouble(3);
					liczbaNiekoniecznych = Math.max(liczbaNiekoniecznych, k.getDouble(2));
				}
			}
			cursorRelease(k);
			if (liczbaNiekoniecznych > 0)
				krotnosc = Math.min(krotnosc, (int) Math.floor(sumaNiekoniecznych / liczbaNiekoniecznych));
			if (krotnosc == Integer.MAX_VALUE || krotnosc <= 0)
				continue;
			naglowkiPrzyznane.add(kolumny.getInt(1));
			Cursor b = db.rawQuery(" select b.ID, b.IDTowaru, b.Ilosc, b.Cena, b.Upust, b.LimitCalkowity, b.LimitKlienta, " +
					" coalesce((select sum(w.Wykorzystano) from PHWykorzystanyLimit w where w.IDPozPromocji = b.IDPozLimitowej), 0) " +
					" from PHPBBonus b where b.IDKol = ? ", new String[] { "" + idKol });
			for (boolean jestB = b.moveToFirst(); jestB; jestB = b.moveToNext()) {
				if (b.getDouble(2) > 0) {
					double ilosc = krotnosc * b.getDouble(2);
					double limit = Math.min(b.getDouble(5) > 0 ? b.getDouble(5) - b.getDouble(7) : Double.MAX_VALUE, b.getDouble(6) > 0 ? b.getDouble(6) : Double.MAX_VALUE);
					if (ilosc > limit) {
						ilosc = Math.max(limit, 0);
						wynik.ograniczono = true;
					}
					if (ilosc > 0) {
						ContentValues cv = new ContentValues();
						cv.put("IDDokumentu", idDokumentu);
						cv.put("IDTowaru", b.getInt(1));
						cv.put("Ilosc", ilosc);
						cv.put("IDPromocji", idKol);
						db.insert("PHDokPBIlosc", null, cv);
						wynik.przyznano = true;
					}
				} else if (b.getDouble(3) > 0 || b.getDouble(4) > 0) {
					Cursor p = db.rawQuery(" select ID from PHPoz where IDDokumentu = ? and IDTowaru = ? ", new String[] { idDok, "" + b.getInt(1) });
					for (boolean jestP = p.moveToFirst(); jestP; jestP = p.moveToNext()) {
						db.execSQL(" update PHPoz set IDPromocji = ?, CenaPromocja = ?, UpustPromocja = ? where ID = ? ",
								new Object[] { idKol, b.getDouble(3), b.getDouble(4), p.getInt(0) });
						wynik.pozycjeDoPrzeliczenia.add(p.getInt(0));
						wynik.przyznano = true;
					}
					cursorRelease(p);
				}
			}
			cursorRelease(b);
		}
		cursorRelease(kolumny);
		Cursor nadmiar = db.rawQuery(" select b.ID, coalesce((select sum(i.Ilosc) from PHDokPBIlosc i where i.IDDokumentu = b.IDDokumentu and i.IDTowaru = b.IDTowaru), 0) " +
				" from PHPozBonus b where b.IDDokumentu = ? and b.Ilosc > coalesce((select sum(i.Ilosc) from PHDokPBIlosc i where i.IDDokumentu = b.IDDokumentu and i.IDTowaru = b.IDTowaru), 0) ",
				new String[] { idDok });
		for (boolean jest = nadmiar.moveToFirst(); jest; jest = nadmiar.moveToNext()) {
			db.execSQL(" update PHPozBonus set Ilosc = ?, IloscFaktura = ? where ID = ? ", new Object[] { nadmiar.getDouble(1), nadmiar.getDouble(1), nadmiar.getInt(0) });
			wynik.ograniczono = true;
		}
		cursorRelease(nadmiar);
		db.delete("PHPozBonus", "IDDokumentu = ? and Ilosc <= 0", new String[] { idDok });
		return wynik;
	}

	/** Raport wizyty: wejście do wizyty i wejście do następnej lokalizacji (eksport PHWizytaRaport). */
	public void zapiszWizytaRaport(String guidZadania, Date czasWejscia, Date czasWyjscia) {
		ContentValues cv = new ContentValues();
		cv.put("Stan", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("GUIDZadania", guidZadania);
		cv.put("CzasWejscia", dataDoBazy(czasWejscia));
		cv.put("CzasWyjscia", dataDoBazy(czasWyjscia));
		cv.put("Utworzono", dataDoBazy(new Date()));
		bazaDanych().insert("PHWizytaRaport", null, cv);
	}

	/** Zdjęcie kontrahenta (plik z aparatu) do wysłania (ZDJECIE / ZDJECIEPLIK). */
	public void zapiszZdjecie(String guid, String plik, String opis, int idKontrahenta) {
		ContentValues cv = new ContentValues();
		cv.put("Dane", new byte[0]);
		cv.put("Plik", plik);
		cv.put("Nazwa", opis);
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("GUID", guid);
		cv.put("IDKontrahenta", idKontrahenta);
		cv.put("Rodzaj", RodzajPliku.NIEOKRESLONY.getCode());
		bazaDanych().insert("PHZdjecie", null, cv);
	}

	/** Ankieta akcji zatwierdzona przez handlowca; idzie do wysłania. */
	public void zatwierdzAnkiete(String guidAkcji) {
		bazaDanych().execSQL(" update PHANAnkieta set ZatwierdzonoPH = ?, StanSynchronizacji = ? where GUIDAkcji = ? ",
				new Object[] { dataDoBazy(new Date()), StanSynchronizacji.ZMODYFIKOWANE.getCode(), guidAkcji });
		// odpowiedzi (kroki akcji na pozycjach szablonu ankiety) idą z ankietą jako jej pozycje
		bazaDanych().execSQL(" delete from PHANPozAnkiety where IDAnkiety in (select ID from PHANAnkieta where GUIDAkcji = ?) ", new Object[] { guidAkcji });
		bazaDanych().execSQL(" insert into PHANPozAnkiety (GUID, GUIDAnkiety, IDPozSzablonu, Utworzono, Wartosc, IDAnkiety) " +
				" select k.GUID, an.GUID, k.IDDefinicjiKroku, coalesce(k.Utworzono, datetime('now')), coalesce(k.Dane, ''), an.ID " +
				" from PHKrokAkcji k join PHANAnkieta an on an.GUIDAkcji = k.GUIDAkcji join PHANDefAnkiety d on d.ID = an.IDDefAnkiety " +
				" join PHANPozSzablonu p on p.ID = k.IDDefinicjiKroku and p.IDSzablonu = d.IDSzablonu where k.GUIDAkcji = ? ", new Object[] { guidAkcji });
	}

	/** Przed pobraniem plików prezentera żaden towar nie ma zdjęcia. */
	public void zerujTowarZdjecie() {
		bazaDanych().delete("PHTowarWlasciwosc", null, null);
	}

	/** Czy dokument należy do zgrupowanej dostawy (PHDokZgrupowany). */
	public boolean zgrupowanaDostawa(long idDokumentu) {
		return liczbaZBazy(" select count(*) from PHDokZgrupowany where iddok = ? or IDDokDocelowy = ? ", "" + idDokumentu, "" + idDokumentu) > 0;
	}

	/**
	 * Zbiorcze rozliczenie opakowań dostaw: nowy dokument (nagłówek pierwszej dostawy) z sumą opakowań dokumentów
	 * wybranych akcji, powiązany w PHDokZgrupowany, z nową akcją w zadaniu. Zwraca jego ID i GUID.
	 */
	public PrimaryKey zgrupujDostawy(ArrayList<String> guidyAkcji, String guidZadania) {
		SQLiteDatabase db = bazaDanych();
		PrimaryKey pk = new PrimaryKey();
		pk.pkGuid = UUID.randomUUID().toString();
		ArrayList<Integer> dokumenty = new ArrayList<Integer>();
		int rodzajAkcji = RodzajAkcji.DOSTAWA.getCode();
		for (String guid : guidyAkcji) {
			dokumenty.add(liczbaZBazy(" select IDObiektu from PHAkcja where GUID = ? ", guid));
			rodzajAkcji = liczbaZBazy(" select Rodzaj from PHAkcja where GUID = ? ", guid);
		}
		db.beginTransaction();
		try {
			Cursor c = db.rawQuery(" select * from PHDok where ID = ? ", new String[] { "" + dokumenty.get(0) });
			c.moveToFirst();
			ContentValues dok = wierszDoKopii(c);
			cursorRelease(c);
			dok.remove("ID");
			dok.put("GUID", pk.pkGuid);
			dok.put("Numer", "");
			dok.put("Zamkniety", 0);
			dok.put("Zatwierdzony", 0);
			dok.put("Data", dataDoBazy(new Date()));
			dok.put("Utworzono", dataDoBazy(new Date()));
			dok.put("PochodzenieDok", PochodzenieDok.DOKUMENT_OPAKOWANIA.getCode());
			pk.pkLong = db.insert("PHDok", null, dok);
			for (int idZrodla : dokumenty) {
				Cursor p = db.rawQuery(" select p.IDTowaru, p.IloscWydana, p.IloscPrzyjeta from PHPoz p join PHTowar t on t.ID = p.IDTowaru " +
						" where p.IDDokumentu = ? and " + WARUNEK_OPAKOWANIE, new String[] { "" + idZrodla });
				for (boolean jest = p.moveToFirst(); jest; jest = p.moveToNext()) {
					int idTowaru = p.getInt(0);
					String[] klucz = new String[] { "" + pk.pkLong, "" + idTowaru };
					double wydano = kwotaZBazy(" select IloscWydana from PHPoz where IDDokumentu = ? and IDTowaru = ? ", klucz) + p.getDouble(1);
					double przyjeto = kwotaZBazy(" select IloscPrzyjeta from PHPoz where IDDokumentu = ? and IDTowaru = ? ", klucz) + p.getDouble(2);
					zapiszPozycjeOpakowania(pk.pkLong.intValue(), idTowaru, wydano, przyjeto);
				}
				cursorRelease(p);
				ContentValues z = new ContentValues();
				z.put("iddok", idZrodla);
				z.put("IDDokDocelowy", pk.pkLong);
				db.insert("PHDokZgrupowany", null, z);
			}
			ContentValues akcja = new ContentValues();
			akcja.put("GUID", UUID.randomUUID().toString());
			akcja.put("GUIDZadania", guidZadania);
			akcja.put("IDObiektu", pk.pkLong);
			akcja.put("Rodzaj", rodzajAkcji);
			akcja.put("Stan", StanAkcji.NOWA.getCode());
			akcja.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
			akcja.put("Utworzono", dataDoBazy(new Date()));
			akcja.put("LP", liczbaZBazy(" select coalesce(max(LP), 0) + 1 from PHAkcja where GUIDZadania = ? ", guidZadania));
			db.insert("PHAkcja", null, akcja);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return pk;
	}

	/**
	 * Zmniejszenia stanów (PHZmniejszenieStanu) z dokumentów zamkniętych akcji, których serwer jeszcze nie ma:
	 * sprzedaż zmniejsza ilość, zamówienie rezerwuje.
	 */
	public void zmniejszenieStanow() {
		SQLiteDatabase db = bazaDanych();
		db.beginTransaction();
		try {
			db.delete("PHZmniejszenieStanu", null, null);
			db.execSQL(" insert into PHZmniejszenieStanu (IDTowaru, IDMagazynu, Ilosc, Rezerwacja) " +
					" select p.IDTowaru, coalesce(nullif(p.IDMagazynu, 0), d.IDMagazynu), " +
					" sum(case when d.RodzajAkcji in (?, ?) then p.Ilosc else 0 end), sum(case when d.RodzajAkcji = ? then p.Ilosc else 0 end) " +
					" from PHPoz p join PHDok d on d.ID = p.IDDokumentu join PHAkcja a on a.IDObiektu = d.ID and a.Rodzaj = d.RodzajAkcji " +
					" where a.Stan >= ? and a.StanSynchronizacji <> ? group by p.IDTowaru, coalesce(nullif(p.IDMagazynu, 0), d.IDMagazynu) ",
					new Object[] { RodzajAkcji.SPRZEDAZ.getCode(), RodzajAkcji.SPRZEDAZVAN.getCode(), RodzajAkcji.ZAMOWIENIE.getCode(),
							StanAkcji.ZAMKNIETA.getCode(), StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- members of the screens and services of the missing-screens issue (AWymianaOleju/Rozrzadu,
	// AWynikiDnia, FNaleznosci, AEdycjaKontrahenta, SGPS) ----

	/**
	 * Oil or timing-belt change of a car (rodzaj WYMIANA_OLEJU / WYMIANA_ROZRZADU): a closed task of that
	 * kind (wartoscInt0 car, wartoscNum0 odometer, as refuelling), a PHWymianaOleju / PHWymianaRozrzadu row
	 * for the export, and the car's due flag (PHSamochod.WymianaOleju / WymianaRozrzadu) cleared.
	 */
	public PrimaryKey dodajWymiane(SamochodZdarzenie zdarzenie, RodzajZadania rodzaj) {
		Zadanie z = new Zadanie();
		z.rodzaj = rodzaj.getCode();
		z.stan = StanZadania.ZAMKNIETE.getCode();
		z.data = new Date();
		z.wartoscInt0 = zdarzenie.rejestracjaID;
		z.wartoscNum0 = zdarzenie.przebieg;
		dodajZadanie(z);

		boolean olej = rodzaj == RodzajZadania.WYMIANA_OLEJU;
		Van van = getVan(Wlasciwosci.Instance().getWybranyHandlowiecID());
		ContentValues cv = new ContentValues();
		cv.put("IDPojazdu", zdarzenie.rejestracjaID);
		cv.put("IDKierowcy", van != null ? van.IDKierowcy : 0);
		cv.put("DataWymiany", Wlasciwosci.FORMAT_DATY_CZASU.format(z.data));
		cv.put("RodzajPaliwa", zdarzenie.paliwoRodzaj);
		cv.put("Przebieg", zdarzenie.przebieg);
		cv.put("Utworzono", Wlasciwosci.FORMAT_DATY_CZASU.format(z.data));
		cv.put("StanSynchronizacji", StanSynchronizacji.ZMODYFIKOWANE.getCode());
		cv.put("Plik", "");
		cv.put("Nazwa", "");
		bazaDanych().insert(olej ? "PHWymianaOleju" : "PHWymianaRozrzadu", null, cv);

		cv = new ContentValues();
		cv.put(olej ? "WymianaOleju" : "WymianaRozrzadu", 0);
		bazaDanych().update("PHSamochod", cv, "ID = ?", new String[] { String.valueOf(zdarzenie.rejestracjaID) });

		PrimaryKey pk = new PrimaryKey();
		pk.pkGuid = z.guid;
		return pk;
	}

	/**
	 * Results of one day: closed visits, closed orders (RodzajAkcji ZAMOWIENIE) and sales (SPRZEDAZ,
	 * SPRZEDAZVAN) with their net/gross values, profit and weight, KP takings, and the branch weight of
	 * the salesman's warehouse for that day.
	 */
	public WynikiDnia getWynikiDnia(Date dzien) {
		WynikiDnia w = new WynikiDnia();
		w.dzien = dzien;
		String d = Wlasciwosci.FORMAT_DATY.format(dzien);
		String zamowienie = String.valueOf(RodzajAkcji.ZAMOWIENIE.getCode());

		Cursor c = bazaDanych().rawQuery(" select count(*) from PHZadanie where Rodzaj = ? and Stan = ? and date(Data) = date(?) ",
				new String[] { String.valueOf(RodzajZadania.WIZYTA.getCode()), String.valueOf(StanZadania.ZAMKNIETE.getCode()), d });
		if (c.moveToFirst())
			w.liczbaWizyt = c.getInt(0);
		cursorRelease(c);

		String sqlDok = " select count(*), coalesce(sum(d.RentownoscKwota), 0), " +
				" coalesce(sum((select sum(p.WartoscNetto) from PHPoz p where p.IDDokumentu = d.ID)), 0), " +
				" coalesce(sum((select sum(p.WartoscBrutto) from PHPoz p where p.IDDokumentu = d.ID)), 0), " +
				" coalesce(sum((select sum(p.Ilosc * coalesce(t.WagaBrutto, 0)) from PHPoz p left join PHTowar t on t.ID = p.IDTowaru where p.IDDokumentu = d.ID)), 0) " +
				" from PHDok d where d.Zamkniety = 1 and date(d.Data) = date(?) ";
		c = bazaDanych().rawQuery(sqlDok + " and d.RodzajAkcji = ? ", new String[] { d, zamowienie });
		if (c.moveToFirst()) {
			w.liczbaZamowien = c.getInt(0);
			w.rentownoscNettoZamowien = c.getDouble(1);
			w.wartoscZamowienNetto = c.getDouble(2);
			w.wartoscZamowienBrutto = c.getDouble(3);
			w.wagaZamowienVan = c.getDouble(4);
		}
		cursorRelease(c);

		c = bazaDanych().rawQuery(sqlDok + " and d.RodzajAkcji in (?, ?) ",
				new String[] { d, String.valueOf(RodzajAkcji.SPRZEDAZ.getCode()), String.valueOf(RodzajAkcji.SPRZEDAZVAN.getCode()) });
		if (c.moveToFirst()) {
			w.liczbaSprzedazy = c.getInt(0);
			w.wartoscSprzedazyNetto = c.getDouble(2);
			w.wartoscSprzedazyBrutto = c.getDouble(3);
		}
		cursorRelease(c);

		c = bazaDanych().rawQuery(" select coalesce(sum(p.Wartosc), 0) from PHKPPoz p join PHKPDok k on k.ID = p.IDDokumentu where date(k.Data) = date(?) ",
				new String[] { d });
		if (c.moveToFirst())
			w.wartoscKP = c.getDouble(0);
		cursorRelease(c);

		Van van = getVan(Wlasciwosci.Instance().getWybranyHandlowiecID());
		if (van != null) {
			c = bazaDanych().rawQuery(" select coalesce(sum(WagaBrutto), 0) from PHMagazynSzczegoly where IDMagazynu = ? and date(DataRealizacji) = date(?) ",
					new String[] { String.valueOf(van.IDMagazynu), d });
			if (c.moveToFirst())
				w.wagaZamowienOddzial = c.getDouble(0);
			cursorRelease(c);
		}
		return w;
	}

	/**
	 * Receivables of all customers still to pay (view PHPlatnoscSplacana), grouped by customer, only
	 * those overdue by at least dniPrzeterminowania days when it is above 0. Columns: _id, id,
	 * idkontrahenta, symbolkontrahenta, nazwakontrahenta, stanwspolpracy, sredniailoscdnispoznienia,
	 * sredniawartosczalegania, opis, data, dataplatnosci, pozostalo, spoznienie (days after the due date).
	 */
	public Cursor getNaleznosci(int dniPrzeterminowania) {
		String sql = " select * from ( select p.ID as _id, p.ID as id, p.IDKontrahenta as idkontrahenta, " +
				" k.Symbol as symbolkontrahenta, k.Nazwa as nazwakontrahenta, coalesce(k.StanWspolpracy, 0) as stanwspolpracy, " +
				" coalesce(k.SredniaIloscDniSpoznienia, 0) as sredniailoscdnispoznienia, coalesce(k.SredniaWartoscZalegania, 0) as sredniawartosczalegania, " +
				" coalesce(p.numer, '') || ' ' || coalesce(p.Opis, '') as opis, date(p.Data) as data, date(p.DataPlatnosci) as dataplatnosci, " +
				" p.pozostaloSplacono as pozostalo, " +
				" cast(julianday(date('now', 'localtime')) - julianday(date(p.DataPlatnosci)) as integer) as spoznienie " +
				" from PHPlatnoscSplacana p join PHKontrahent k on k.ID = p.IDKontrahenta " +
				" where p.pozostaloSplacono > 0 ) ";
		if (dniPrzeterminowania > 0)
			return bazaDanych().rawQuery(sql + " where spoznienie >= cast(? as integer) order by symbolkontrahenta, dataplatnosci ",
					new String[] { String.valueOf(dniPrzeterminowania) });
		return bazaDanych().rawQuery(sql + " order by symbolkontrahenta, dataplatnosci ", null);
	}

	/**
	 * Fields a customer may be given (PHPolaObiektu of kind KONTRAHENT, chosen ones), in ID order; TypPola
	 * as the text the server writes (LABEL, CHECKBOX, COM, TEXT, MAIL, NIP, NUM, INT).
	 */
	public ArrayList<DefinicjaModyfikacjaKontrahenta> getDefinicjaModyfikacjiKontrahenta() {
		ArrayList<DefinicjaModyfikacjaKontrahenta> lista = new ArrayList<DefinicjaModyfikacjaKontrahenta>();
		Cursor c = bazaDanych().rawQuery(" select ID, NazwaPola, OpisPola, MozliweWartosci, TypPola, CzyMozeBycPuste, CzyWymagane, CzyUnikalne, coalesce(CzyWybrane, 1) " +
				" from PHPolaObiektu where upper(Rodzaj) = ? and coalesce(CzyWybrane, 1) = 1 order by ID ", new String[] { "KONTRAHENT" });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			DefinicjaModyfikacjaKontrahenta d = new DefinicjaModyfikacjaKontrahenta();
			d.ID = c.getInt(0);
			d.NazwaPola = c.isNull(1) ? "" : c.getString(1);
			d.OpisPola = c.isNull(2) ? d.NazwaPola : c.getString(2);
			d.MozliweWartosci = c.isNull(3) ? "" : c.getString(3);
			d.TypPola = c.isNull(4) ? "TEXT" : c.getString(4).trim().toUpperCase();
			d.CzyMozeBycPuste = c.getInt(5);
			d.CzyWymagane = c.getInt(6);
			d.CzyUnikalne = c.getInt(7);
			d.CzyWybrane = c.getInt(8);
			d.Kolejnosc = lista.size();
			lista.add(d);
		}
		cursorRelease(c);
		return lista;
	}

	/**
	 * New customer added on the device: takes the first free ID the server gave this salesman
	 * (PHDostepneID, marks it used) and stores the customer with Modyfikacja = 1, so the export sends it as
	 * KONTRAHENT_SYNC. Returns the new ID, 0 when no free ID is left.
	 */
	public int dodajKontrahenta(Kontrahent k) {
		int idPH = Wlasciwosci.Instance().getWybranyHandlowiecID();
		int id = 0;
		Cursor c = bazaDanych().rawQuery(" select min(ID) from PHDostepneID where coalesce(Wykorzystane, '') = '' and (IDVan = ? or IDVan is null) ",
				new String[] { String.valueOf(idPH) });
		if (c.moveToFirst() && !c.isNull(0))
			id = c.getInt(0);
		cursorRelease(c);
		if (id <= 0)
			return 0;

		ContentValues cv = new ContentValues();
		cv.put("Wykorzystane", Wlasciwosci.FORMAT_DATY_CZASU.format(new Date()));
		bazaDanych().update("PHDostepneID", cv, "ID = ?", new String[] { String.valueOf(id) });

		Van van = getVan(idPH);
		String symbol = k.Symbol != null ? k.Symbol : "";
		String nazwa = k.Nazwa != null ? k.Nazwa : "";
		cv = new ContentValues();
		cv.put("ID", id);
		cv.put("Symbol", symbol);
		cv.put("Nazwa", nazwa);
		cv.put("GrupaCenowa", k.GrupaCenowa);
		cv.put("TerminPlatnosciLisc", 0);
		cv.put("DopuszczalnyKredyt", k.DopuszczalnyKredyt);
		cv.put("Warunek1", k.Upust);
		cv.put("Warunek2", 0);
		cv.put("Warunek3", 0);
		cv.put("IDMagazynu", van != null ? van.IDMagazynu : 0);
		cv.put("NIP", k.NIP != null ? k.NIP : "");
		cv.put("Kod", k.Kod != null ? k.Kod : "");
		cv.put("Miasto", k.Miasto != null ? k.Miasto : "");
		cv.put("Ulica", k.Ulica != null ? k.Ulica : "");
		cv.put("Telefon", k.Telefon != null ? k.Telefon : "");
		cv.put("Mail", k.Mail != null ? k.Mail : "");
		cv.put("WWW", k.WWW != null ? k.WWW : "");
		cv.put("Uwagi", k.Uwagi != null ? k.Uwagi : "");
		cv.put("Przedstawiciel", k.Przedstawiciel);
		cv.put("TerminPlatnosci", k.TerminPlatnosci);
		cv.put("RodzajOperacji", k.FormaPlatnosci);
		cv.put("DniZadan", k.DniZadan);
		cv.put("DomyslnySzablonZadania", k.DomyslnySzablonZadania);
		cv.put("SzerokoscGeo", k.SzerokoscGeo);
		cv.put("DlugoscGeo", k.DlugoscGeo);
		cv.put("SzukajPoSymbol", Tools.usunPolskieZnaki(symbol));
		cv.put("SzukajPoNazwa", Tools.usunPolskieZnaki(nazwa));
		cv.put("SzukajPoSymbolNazwa", Tools.usunPolskieZnaki(symbol + " " + nazwa));
		cv.put("Pokazywany", 1);
		cv.put("Modyfikacja", 1);
		bazaDanych().insert("PHKontrahent", null, cv);
		return id;
	}

	/** One location reading of the device (PHLokalizacja, Potwierdzony = 0 until the export sends it). */
	public void dodajLokalizacje(PHLokalizacja l) {
		ContentValues cv = new ContentValues();
		cv.put("Szerokosc", l.Szerokosc);
		cv.put("Dlugosc", l.Dlugosc);
		cv.put("Dokladnosc", l.Dokladnosc);
		cv.put("Predkosc", l.Predkosc);
		cv.put("ZrodloOdczytu", l.ZrodloOdczytu != null ? l.ZrodloOdczytu : "");
		cv.put("CzasOdczytu", l.CzasOdczytu);
		cv.put("Potwierdzony", 0);
		cv.put("Utworzono", Wlasciwosci.FORMAT_DATY_CZASU.format(l.Utworzono != null ? l.Utworzono : new Date()));
		bazaDanych().insert("PHLokalizacja", null, cv);
	}
	// ==== synchronizacja (part4) ====

	// ===================================================================================
	// Część czwarta: synchronizacja z serwisem (Activity.SynchronizacjaProgressThread) -
	// tokeny poleceń, wiersze do eksportu, tabele importu, dane raportu
	// ===================================================================================

	/** Token ostatniej pełnej synchronizacji (PHStanTerminala.LastToken). */
	public void synchroPartedACK(String token) {
		ContentValues cv = new ContentValues();
		cv.put("LastToken", token);
		bazaDanych().update("PHStanTerminala", cv, null, null);
	}

	/** Token, z którym polecenie (tabela) zostało ostatnio pobrane; "" gdy jeszcze nie było. */
	public String synchroPartedTabeli(String polecenie) {
		Cursor c = bazaDanych().rawQuery(" select LastToken from PHSynchronizacjaTabeli where Polecenie = ? ", new String[] { polecenie });
		String token = c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		cursorRelease(c);
		return token;
	}

	/** Polecenie pobrane i zapisane z tym tokenem (PHSynchronizacjaTabeli). */
	public void synchroPartedACKTabeli(String polecenie, String token) {
		ContentValues cv = new ContentValues();
		cv.put("Polecenie", polecenie);
		cv.put("LastToken", token);
		bazaDanych().replace("PHSynchronizacjaTabeli", null, cv);
	}

	/** Wynik ostatniej synchronizacji ("ok", gdy wykonano wszystkie polecenia). */
	public void setKomunikatSynchronizacja(String komunikat) {
		ContentValues cv = new ContentValues();
		cv.put("KomunikatSynchronizacja", komunikat);
		bazaDanych().update("PHStanTerminala", cv, null, null);
	}

	/** Wersja aplikacji oczekiwana przez serwis (getVERSION). */
	public void setWersjaSerwisu(String wersja) {
		ContentValues cv = new ContentValues();
		cv.put("WersjaSerwisu", wersja);
		bazaDanych().update("PHStanTerminala", cv, null, null);
	}

	/** Tabela danych serwisu przed wczytaniem jej całej na nowo (wiersze "inne" importu). */
	public void wyczyscTabeleImportu(String tabela) {
		if (DbObjectHelper.TableExists(bazaDanych(), tabela))
			bazaDanych().delete(tabela, null, null);
	}

	/**
	 * Wiersze raportu z serwisu w tabeli PHDaneRaportu (czytanej przez getDaneRaportu): pierwszy wiersz to
	 * nazwy kolumn, następne wartości, pola rozdzielone "|"; kolumna _id numeruje wiersze.
	 */
	public void zapiszDaneRaportu(ArrayList<String> wiersze) {
		SQLiteDatabase db = bazaDanych();
		String[] kolumny = wiersze.size() > 0 ? wiersze.get(0).split("\\|", -1) : new String[0];
		db.beginTransaction();
		try {
			db.execSQL(" drop table if exists PHDaneRaportu ");
			String sql = " create table PHDaneRaportu ( _id INTEGER PRIMARY KEY ";
			for (String kolumna : kolumny)
				sql += ", [" + kolumna.replace("]", "") + "] TEXT ";
			db.execSQL(sql + ") ");
			for (int i = 1; i < wiersze.size(); i++) {
				String[] wartosci = wiersze.get(i).split("\\|", -1);
				ContentValues cv = new ContentValues();
				for (int k = 0; k < kolumny.length; k++)
					cv.put("[" + kolumny[k].replace("]", "") + "]", k < wartosci.length ? wartosci[k] : "");
				db.insert("PHDaneRaportu", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Klucze wierszy zmienionych na terminalu (StanSynchronizacji = ZMODYFIKOWANE) do wysłania. */
	public ArrayList<String> getDoWyslania(String tabela, String kolumnaKlucza) {
		ArrayList<String> lista = new ArrayList<String>();
		Cursor c = bazaDanych().rawQuery(" select " + kolumnaKlucza + " from " + tabela + " where StanSynchronizacji = ? ",
				new String[] { "" + StanSynchronizacji.ZMODYFIKOWANE.getCode() });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext())
			lista.add(c.getString(0));
		cursorRelease(c);
		return lista;
	}

	/** Wiersz przyjęty przez serwis: StanSynchronizacji = ZSYNCHRONIZOWANE. */
	public void setWyslane(String tabela, String kolumnaKlucza, String klucz) {
		ContentValues cv = new ContentValues();
		cv.put("StanSynchronizacji", StanSynchronizacji.ZSYNCHRONIZOWANE.getCode());
		bazaDanych().update(tabela, cv, kolumnaKlucza + " = ? ", new String[] { klucz });
	}

	/** Wiersze tabeli, w których kolumna = wartość, z ich rowid (kolumna "_rowid"): wiersze do eksportu i ich pozycje. */
	public ArrayList<ContentValues> getWiersze(String tabela, String kolumna, String wartosc) {
		ArrayList<ContentValues> lista = new ArrayList<ContentValues>();
		Cursor c = bazaDanych().rawQuery(" select rowid as _rowid, * from " + tabela + " where " + kolumna + " = ? ", new String[] { wartosc });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			ContentValues w = new ContentValues();
			android.database.DatabaseUtils.cursorRowToContentValues(c, w);
			lista.add(w);
		}
		cursorRelease(c);
		return lista;
	}

	/** Wiersz przyjęty przez serwis w tabeli z własną kolumną stanu (Modyfikacja, Potwierdzony, Stan, Przeczytana). */
	public void setWyslane(String tabela, String kolumnaKlucza, String klucz, String kolumnaStanu, String stan) {
		ContentValues cv = new ContentValues();
		cv.put(kolumnaStanu, stan);
		bazaDanych().update(tabela, cv, kolumnaKlucza + " = ? ", new String[] { klucz });
	}

	/**
	 * Akcje zamknięte, których obiekt (dokument, KP) nie został jeszcze wysłany: guid, guidZadania, rodzaj,
	 * idObiektu; opis = adres e-mail dokumentu (PHDok.Email), "" dla KP.
	 */
	public ArrayList<Akcja> getAkcjeDoWyslania() {
		ArrayList<Akcja> lista = new ArrayList<Akcja>();
		Cursor c = bazaDanych().rawQuery(" select a.GUID, a.GUIDZadania, a.Rodzaj, a.IDObiektu, coalesce(d.Email, '') from PHAkcja a " +
				" left join PHDok d on d.ID = a.IDObiektu and a.Rodzaj <> ? " +
				" where coalesce(a.Zamknieta, 0) = 1 and coalesce(a.Wyslana, 0) = 0 and a.IDObiektu > 0 order by a.Utworzono ",
				new String[] { "" + RodzajAkcji.WINDYKACJA.getCode() });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Akcja a = new Akcja();
			a.guid = c.getString(0);
			a.guidZadania = c.getString(1);
			a.rodzaj = c.getInt(2);
			a.idObiektu = c.getLong(3);
			a.opis = c.getString(4);
			lista.add(a);
		}
		cursorRelease(c);
		return lista;
	}

	/** Obiekt akcji przyjęty przez serwis. */
	public void setAkcjaWyslana(String guidAkcji) {
		ContentValues cv = new ContentValues();
		cv.put("Wyslana", 1);
		bazaDanych().update("PHAkcja", cv, " GUID = ? ", new String[] { guidAkcji });
	}

	/** Ankiety zatwierdzone, jeszcze nie wysłane, z odpowiedziami (PHANAnkieta + PHANPozAnkiety). */
	public ArrayList<Ankieta> getAnkietyDoWyslania() {
		ArrayList<Ankieta> lista = new ArrayList<Ankieta>();
		Cursor c = bazaDanych().rawQuery(" select ID, GUID, IDDefAnkiety, GUIDAkcji, IDKontrahenta, Utworzono, ZatwierdzonoPH from PHANAnkieta " +
				" where StanSynchronizacji = ? and coalesce(ZatwierdzonoPH, '') <> '' ",
				new String[] { "" + StanSynchronizacji.ZMODYFIKOWANE.getCode() });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Ankieta a = new Ankieta();
			a.id = c.getLong(0);
			a.guid = c.getString(1);
			a.idDefAnkiety = c.getInt(2);
			a.guidAkcji = c.getString(3);
			a.idKontrahenta = c.getInt(4);
			a.utworzono = dataZBazyP4(c.getString(5));
			a.zatwierdzono = dataZBazyP4(c.getString(6));
			a.pozycje = new ArrayList<PozycjaAnkiety>();
			lista.add(a);
		}
		cursorRelease(c);
		for (Ankieta a : lista) {
			Cursor p = bazaDanych().rawQuery(" select ID, GUID, GUIDAnkiety, IDPozSzablonu, Wartosc, IDAnkiety, Utworzono, " +
					" coalesce((select s.Rodzaj from PHANPozSzablonu s where s.ID = PHANPozAnkiety.IDPozSzablonu), -1) from PHANPozAnkiety " +
					" where GUIDAnkiety = ? or IDAnkiety = ? order by ID ", new String[] { a.guid, "" + a.id });
			for (boolean jest = p.moveToFirst(); jest; jest = p.moveToNext()) {
				PozycjaAnkiety poz = new PozycjaAnkiety();
				poz.id = p.getInt(0);
				poz.guid = p.getString(1);
				poz.guidAnkiety = p.getString(2);
				poz.idPozSzablonu = p.getInt(3);
				poz.wartosc = p.isNull(4) ? "" : p.getString(4);
				poz.idAnkiety = p.getInt(5);
				poz.utworzono = dataZBazyP4(p.getString(6));
				poz.rodzajDanych = p.getInt(7);
				a.pozycje.add(poz);
			}
			cursorRelease(p);
		}
		return lista;
	}

	/** Wiadomości e-mail do wysłania przez serwis (PHEmail). */
	public ArrayList<Email> getEmaileDoWyslania() {
		ArrayList<Email> lista = new ArrayList<Email>();
		Cursor c = bazaDanych().rawQuery(" select ID, Adres, Tresc, Utworzono from PHEmail where StanSynchronizacji = ? ",
				new String[] { "" + StanSynchronizacji.ZMODYFIKOWANE.getCode() });
		for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {
			Email e = new Email();
			e.ID = c.getInt(0);
			e.Adres = c.getString(1);
			e.Tresc = c.getString(2);
			e.UtworzonoPH = dataZBazyP4(c.getString(3));
			lista.add(e);
		}
		cursorRelease(c);
		return lista;
	}

	/** Data z kolumny ("yyyy-MM-dd HH:mm:ss" lub "yyyy-MM-dd"); null, gdy pusta lub nieczytelna. */
	private Date dataZBazyP4(String tekst) {
		if (tekst == null)
			return null;
		String t = tekst.trim().replace('T', ' ');
		try {
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t.length() > 19 ? t.substring(0, 19) : t);
		} catch (ParseException e) {
			return null;
		}
	}
}
