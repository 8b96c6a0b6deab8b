/*
 * Holds the app-wide settings and session state in one lazily created instance, along with shared
 * date formats, file names, preference keys and command names. On first use the constructor loads
 * the selected client, the bonus-skip flag and the package name from the database, each step on
 * its own so one failure does not stop the others. Setters for the selected client, the bonus flag
 * and the package name write to the database as well as to the field. Sync tokens, print
 * transformations and the cached goods list live only in memory.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHLas;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.SimpleDateFormatExt;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.Van;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class Wlasciwosci
{
	/**
	 * The 20 is literal text because digits are not pattern letters, so yy adds the two-digit
	 * year: 2024 prints as 2024, and on parsing only two year digits follow the literal 20.
	 */
	public static final SimpleDateFormat FORMAT_DATY_CZASU = new SimpleDateFormat("20yy-MM-dd HH:mm:ss");
	public static final SimpleDateFormatExt FORMAT_DATY_CZASU_XML = new SimpleDateFormatExt("20yy-MM-dd'T'HH:mm:ss.000");
	public static final SimpleDateFormat FORMAT_DATY = new SimpleDateFormat("20yy-MM-dd");
	public static final SimpleDateFormat FORMAT_ROK = new SimpleDateFormat("20yy");
	public static final SimpleDateFormat FORMAT_MIESIAC = new SimpleDateFormat("MM");
	public static final SimpleDateFormat FORMAT_DZIEN = new SimpleDateFormat("dd");
	public static final SimpleDateFormat FORMAT_DATY_BEZ_LAT = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat FORMAT_DATY_BEZ_LAT_MIESIAC_SLOWNIE = new SimpleDateFormat("MMM-dd");
	public static final SimpleDateFormat FORMAT_CZASU = new SimpleDateFormat("HH:mm:ss");
	
	public static final SimpleDateFormat FORMAT_DATY_CZASU_FILE = new SimpleDateFormat("20yy-MM-dd-HH-mm-ss");
	public static final SimpleDateFormat FORMAT_ROK_MIESIAC = new SimpleDateFormat("20yy-MM");
	
	public static final String NOWY_ROUTE_PLAN = "nowyRoutePlan";
	public static final String KOPIA_ROUTEPLAN = "kopiaRoutePlan";
	
	public static final String NOWE_ZADANIE = "noweZadanie";
	public static final String NOWE_ZADANIE_MULTIKONTRAHENT = "noweZadanieMultiKontrahent";
	public static final String NOWA_POZYCJA_ZAMOWIENIA = "N";
	public static final String EDYCJA_POZYCJI_ZAMOWIENIA = "E";
	
	private static Wlasciwosci instance;
	public static int licznikSynchronizacji = 0;
	public static ReentrantLock lock=new ReentrantLock();	
	
	private long _timeOffsetHDW_DB = 0;
	private long _dbTime = 0;
	private String _lastToken = "";
	private String _currentToken = "";
	private String _lastTokenPrezenter = "";
	private String _currentTokenPrezenter = "";
	private int _sortowanieWyborKontrahentow = 0;
	private Hashtable<String, PHTransformata> _wydrukiXSLT = new Hashtable<String, PHTransformata>();
	private Kontrahent _kontrahent = null;
	private int _potwierdzenieWydrukuOpoznienie = 30000;
	private boolean _pominBonusy = false;
	private String _packageName = "";
	private boolean _lastPrzejdzDoRealizacji = false;
	private int _vibratorACK = 0;
	
	public static final int PALETA_FLAGA = 24576;
	
	public static final int PROMOCJA_CENOWA_BONUS = 999;
	public static final int PROMOCJA_UPUSTOWA_BONUS = 998;	
	
	public static String NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU = "99999";
	
	public static final int CZAS_ZWLOKI_RECZNA_EDYCJA = 750;
	
	public static String NALEZNOSC_WLASNA = "wlasna";
	public static String NALEZNOSC_WLASNA_UKRYTA = "ukryta";
	public static String NALEZNOSC_WLASNA_ZSYNCHRONIZOWANA = "sync";
	
	
	public static final String ALT_FILE = "alt.txt";
	public static final String SERVICE_FILE = "service.txt";
	public static final String SERVICE_ALT_FILE = "servicealt.txt";
	public static final String DB_FILE = "phdb.db";
	public static final String UNHANDLEDERROR_FILE = "unhandlederror.txt";
	public static final String ERROR_FILE = "error.txt";
	public static final String PRINTER_FILE = "printer.txt";
	public static final String CONFIG_FILE = "online.txt";
	public static final String SMARTB2B_LOGINNIP_FILE = "smartb2b_ln.txt";
	public static final String SMARTB2B_REMEMBER_LOGINNIP_FILE = "smartb2b_ln_flag.txt";
	public static final String SMARTB2B_LOGO_FILE = "smartb2b_logo.png";
	
	public static final String WYDRUK_KOPIA = "Kopia"; 
	public static final String WYDRUK_ORYGINAL = "Oryginał"; 
	public static final String WYDRUK_DUPLIKAT_KOPIA = "DUPLIKAT Kopia"; 
	public static final String WYDRUK_DUPLIKAT_ORYGINAL = "DUPLIKAT Oryginał"; 
	
	public static final String CHECK_VER_FILE_NAME = "ver.txt";
	
	public static final String CHECK_VER_URL = "http://updates.example/Update/PH_ANDROID_2/ver.txt";
	public static final String ASENT_URL = "http://updates.example/Update/PH_ANDROID_2/";	
	public static final String CHECK_LOGO_URL = "http://updates.example/Update/PH_ANDROID_2/SMARTB2BLOGO/";
	
	public static final String CMD_FILE_LIST = "FileGetList";
	public static final String CMD_FILE_DOWNLOAD = "FileDownloadByName";
	public static final String CMD_FILE_DOWNLOAD_COMMIT = "FileDownloadCommit";
	
	public static final String FOLDER_FILE_DOWNLOAD = "AsentPREZENTER";
	public static final String FOLDER_FILE_LOG = "AsentLOG";
	
	public static final String ASENT_APP = "els.android.asent.app";
	public static final String ASENT_APP_APK = ASENT_APP + ".apk";
	public static final String SMARTB2B_APP = "els.android.asent.smartb2b";
	public static final String SMARTB2B_APP_APK = SMARTB2B_APP + ".apk";
	
	public static final String SHAREDPREFERENCES = "AsentSharedPreferences";
	public static final String SHAREDPREFERENCES_BESTLOCATIONLatitude = "bestLocationLatitude";
	public static final String SHAREDPREFERENCES_BESTLOCATIONLongitude = "bestLocationLongitude";
	public static final String SHAREDPREFERENCES_BESTLOCATIONAccuracy = "bestLocationAccuracy";
	public static final String SHAREDPREFERENCES_BESTLOCATIONTime = "bestLocationTime";
	public static final String SHAREDPREFERENCES_BESTLOCATIONSpeed = "bestLocationSpeed";
	public static final String SHAREDPREFERENCES_BESTLOCATIONProvider = "bestLocationProvider";
	
	public TowarList wszystkieTowary = null;
	
	/**
	 * Konstruktor
	 */
	protected Wlasciwosci()
	{
		// Stays 0 if reading the saved client ID fails, and the next step then looks up client 0.
		int id = 0;
		
		try
		{
			id = DataBase.Instance().getWybranyKontrahentID();
		}
		catch (Exception e)
		{
		}
		
		try
		{
			// Passing true writes the ID back to the database and clears the payment-term and
			// forest caches. A failed lookup leaves _kontrahent null.
			setWybranyKontrahent(DataBase.Instance().getKontrahent(id), true);
		}
		catch (Exception ex){}
		
		try
		{
			_pominBonusy = DataBase.Instance().getPominBonusy();
		}
		catch (Exception ex){}
		
		try
		{
			_packageName = DataBase.Instance().getPackage();
		}
		catch (Exception ex){}
	}
	
	/**
	 * Unlike Instance(), this never creates the object, so it returns null until Instance() has
	 * been called once.
	 */
	public static Wlasciwosci getWlasciwosci()
	{
		return instance;
	}
	
	public static Wlasciwosci Instance()
	{
		if (instance == null)
		{
			instance = new Wlasciwosci();
		}
		
		return instance;
	}
	
	/**
	 * Metoda reprezentująca handlowca z bazy danych
	 * @return
	 */
	public Van getWybranyHandlowiec(android.content.Context context)
	{
		// When the configured ID is 0 and a context is given, the case is written to the error
		// log. The database is still queried with ID 0.
		int idVan = Konfiguracja.Instance().getKonfiguracjaIDVan();
		
		if (context != null && idVan == 0)
		{
			RawFile rf = new RawFile();
			rf.zapamietajBlad(context, Debug.DEBUG_TAG_INFO, new String[]{"getWybranyHandlowiec IDVAN = 0"});
		}
		return DataBase.Instance().getVan(idVan);
	}
	
	/**
	 * Metoda zwraca ID handlowca z konfiguracji
	 * @return
	 */
	public int getWybranyHandlowiecID()
	{
		return Konfiguracja.Instance().getKonfiguracjaIDVan();
	}
	
	/**
	 * Metoda ustawiajaca wybranego kontrahenta
	 */
	public void setWybranyKontrahent(Kontrahent kontrahent, boolean clearCache)
	{
		// A null client is stored as ID 0, so the database and the in-memory field agree that no
		// client is selected.
		if (kontrahent != null)
		{
			DataBase.Instance().setWybranyKontrahentID(kontrahent.ID);
		}
		else
		{
			DataBase.Instance().setWybranyKontrahentID(0);	
		}
		
		_kontrahent = kontrahent;
		
		// When clearCache is true, the payment-term and forest caches are cleared so their cached
		// data is not reused for a newly selected client.
		if (clearCache)
		{
			DL_PHTerminPlatnosci.Instance().clearCache();
			DL_PHLas.Instance().clearCache();
		}
	}
	
	/**
	 * Metoda zwracajaca wybranego kontrahenta
	 * @return
	 */
	public Kontrahent getWybranyKontrahent()
	{
		return _kontrahent;
	}
	
	/**
	 * Metoda zwraca opoznienie po zatwierdzeniu potwierdzenia wiadomosci
	 * @return
	 */
	public int getPotwierdzenieWydrukuOpoznienie()
	{
		return _potwierdzenieWydrukuOpoznienie;
	}
	
	/**
	 * Metoda ustawia opoznienie
	 * @param val
	 */
	public void setPotwierdzenieWydrukuOpoznienie(int val)
	{
		_potwierdzenieWydrukuOpoznienie = val;
	}
	
	/**
	 * Metoda zwraca informacje o pominieciu bonusow
	 * @return
	 */
	public boolean getPominBonusy()
	{
		return _pominBonusy;
	}
	
	/**
	 * Metoda ustawia pole informujace o pomijaniu bonusow i zapisuje je w bazie danych
	 * @param val
	 */
	public void setPominBonusy(boolean val)
	{
		// Written to the database first, so the flag survives a restart and the constructor reads
		// it back.
		DataBase.Instance().setPominBonusy(val);
		_pominBonusy = val;
	}
	
	public void setPackageName(String val)
	{
		DataBase.Instance().setPackage(val);
		_packageName = val;
	}
	
	public boolean czySmartB2B()
	{
		// The match ignores case and looks for a substring. The name starts empty, so this is
		// false until a package name is loaded or set, and a name can match both this check and
		// czyBox.
		return _packageName.toLowerCase().contains("smartb2b");
	}
	
	public boolean czyBox()
	{
		return _packageName.toLowerCase().contains("box");
	}
	
	/**
	 * Metoda ustawia date z bazy i ustawia przesunięcie godziny wzgledem czasu urzadzenia.
	 * @param val
	 */
	public void setDBTime(long val)
	{
		_dbTime = val;
		// The offset is device time minus database time, in the units of val, which must be epoch
		// milliseconds to match Date. For example, device 1,000,500 and val 1,000,000 give an
		// offset of 500, meaning the device clock is 500 ahead.
		_timeOffsetHDW_DB = new Date().getTime() - val;
	}
	
	/**
	 * Metoda zwraca zapamietane przesuniecie daty i czasu miedzy HWD a TimeZone DB
	 * @return
	 */
	public long getTimeOffsetHDW_DB()
	{
		return _timeOffsetHDW_DB;
	}
	
	/**
	 * Metoda zwraca date ostatniej synchro (czas z TimeZone DB)
	 * @return
	 */
	public long getDBTimeLastSync()
	{
		return _dbTime;
	}
	
	/**
	 * Metoda zwraca flage definiujaca, czy ostatnie zamowienie ma byc przekazane do 
	 * realizacji ja automat, czy tylko na grupe
	 * @return
	 */
	public boolean getLastPrzejdzDoRealizacji()
	{
		return _lastPrzejdzDoRealizacji;
	}
	
	/**
	 * Metoda ustawia flage definiujaca, czy ostatnie zamowienie ma byc przekazane do 
	 * realizacji ja automat, czy tylko na grupe
	 */
	public void setLastPrzejdzDoRealizacji(boolean val)
	{
		_lastPrzejdzDoRealizacji = val;
	}
	
	/**
	 * Metoda zwraca ostatni tryb pracy wibratora dla powiadomienia o odbiorze wiadomosci
	 */
	public int getVibratorAck()
	{
		return _vibratorACK;
	}
	
	/**
	 * Metoda ustawia tryb wibracji
	 * @param val
	 */
	public void setVibratorAck(int val)
	{
		_vibratorACK = val;
	}
	
	/**
	 * Metoda ustawia jako ostatni token obecny token
	 */
	public void setCurrentToLastToken()
	{
		// The current token must be copied before a new one is generated, or the previous value
		// would be lost.
		_lastToken = _currentToken;
		
		//generuje nowy token
		generateCurrentToken();
	}
	
	/**
	 * Metoda zwraca token z bazy danych z ostatniej synchronizacji
	 * @return
	 */
	public String getLastToken()
	{
		// Each call replaces the in-memory last token with the one stored in the database, so a
		// value set by setCurrentToLastToken lasts only until the next call here.
		_lastToken = DataBase.Instance().getLastToken();
		
		return _lastToken;
	}
	
	/**
	 * Metoda zwraca nowy - wygenerowny token
	 * @return
	 */
	public String getCurrentToken()
	{
		return _currentToken;
	}
	
	/**
	 * Metoda generuje nowy token
	 */
	public String generateCurrentToken()
	{
		String str = UUID.randomUUID().toString();
		
		// A random UUID of 36 characters becomes a 32-character hex string once its four hyphens
		// are removed.
		_currentToken = str.replace("-", "");
		
		return _currentToken;
	}
	
	/**
	 * Metoda ustawia jako ostatni token obecny token
	 */
	public void setCurrentToLastTokenPrezenter()
	{
		// Same order as setCurrentToLastToken, but for the separate presenter token pair.
		_lastTokenPrezenter = _currentTokenPrezenter;
		
		//generuje nowy token
		generateCurrentTokenPrezenter();
	}
	
	/**
	 * Metoda zwraca token z bazy danych z ostatniej synchronizacji
	 * @return
	 */
	public String getLastTokenPrezenter()
	{
		// Reloaded from the database on every call, so it replaces whatever
		// setCurrentToLastTokenPrezenter stored.
		_lastTokenPrezenter = DataBase.Instance().synchroPartedPrezenter();
		
		return _lastTokenPrezenter;
	}
	
	/**
	 * Metoda zwraca nowy - wygenerowny token
	 * @return
	 */
	public String getCurrentTokenPrezenter()
	{
		return _currentTokenPrezenter;
	}
	
	/**
	 * Metoda generuje nowy token
	 */
	public String generateCurrentTokenPrezenter()
	{
		String str = UUID.randomUUID().toString();
		
		_currentTokenPrezenter = str.replace("-", "");
		
		return _currentTokenPrezenter;
	}
	
	/**
	 * Metoda ustawia transformatę dla wybranego wydruku
	 * @param nazwa
	 * @param wartosc
	 */
	public void setWydrukXSLT(String nazwa, PHTransformata wartosc)
	{
		try
		{
			// Hashtable throws on a null key or value, and the catch below swallows it. A null
			// nazwa changes nothing. A null wartosc for an existing name removes the old entry
			// first, so the name ends up with no transformation.
			if (_wydrukiXSLT.containsKey(nazwa))
			{
				_wydrukiXSLT.remove(nazwa);
			}
			
			_wydrukiXSLT.put(nazwa, wartosc);
		}
		catch (Exception ex){}
	}
	
	/**
	 * Metoda zwraca transformatę dla danego wydruku
	 * @param nazwa
	 * @return
	 */
	public PHTransformata getWydrukXSLT(String nazwa)
	{
		PHTransformata wynik = null;
		
		// Returns null for an unknown name. A null nazwa throws from containsKey, because no catch
		// is present here.
		if (_wydrukiXSLT.containsKey(nazwa))
		{
			wynik = _wydrukiXSLT.get(nazwa);
		}
		
		return wynik;
	}

	public Location getBestLocation(Context context)
	{
		Location location = null;
		
		try
		{
			// Keys that are missing default to 0 and the provider defaults to an empty string. Any
			// exception while reading, such as a key stored with another type, turns the result to
			// null and leads to the database fallback.
			SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
			
			String provider = sp.getString(SHAREDPREFERENCES_BESTLOCATIONProvider, "");
			location = new Location(provider);
			location.setLatitude(sp.getFloat(SHAREDPREFERENCES_BESTLOCATIONLatitude, 0));
			location.setLongitude(sp.getFloat(SHAREDPREFERENCES_BESTLOCATIONLongitude, 0));
			location.setAccuracy(sp.getFloat(SHAREDPREFERENCES_BESTLOCATIONAccuracy, 0));
			location.setTime(sp.getLong(SHAREDPREFERENCES_BESTLOCATIONTime, 0));
			location.setSpeed(sp.getLong(SHAREDPREFERENCES_BESTLOCATIONSpeed, 0));
		}
		catch (Exception ex)
		{
			location = null;
		}
		
		if (location == null)
		{
			location = DataBase.Instance().getLocationZBazy();
		}
		else
		{
			// A latitude or longitude of exactly 0 is taken as no saved fix. For example, with no
			// preferences saved both read 0, so the database location is returned instead.
			if (location.getLatitude() == 0 || location.getLongitude() == 0)
			{
				location = DataBase.Instance().getLocationZBazy();
			}
		}
			
		return location;
	}

	/**
	 * Metoda zwraca sortowanie kontrahentow
	 * @return
	 */
	public int getSortowanieKontrahentow()
	{
		// 0 means not yet loaded. A lookup that fails or yields 0 leaves the field at 0, so the
		// database is queried again on each call.
		if (_sortowanieWyborKontrahentow == 0)
		{
			try
			{
				// The setting is read for the current salesperson ID. If the lookup returns null,
				// unboxing throws and the catch keeps the value at 0.
				_sortowanieWyborKontrahentow = (Integer) DL_PHKU.Get_By_Numer(PHKU.SORTOWANIE_KONTRAHENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch (Exception ex)
			{
				
			}
		}

		return _sortowanieWyborKontrahentow;
	}

	/**
	 * Metoda ustawia sortowanie kontrahentow
	 */
	public void setSortowanieKontrahentow(int val)
	{
		_sortowanieWyborKontrahentow = val;
	}
	
	/**
	 * Metoda, która resetuje czy jakikolwiek towar ma zmniejszenie
	 */
	public void resetWszystkieTowaryZmniejszenia()
	{
		// Throws a NullPointerException when no goods list is set, because unlike
		// getWszystkieTowaryZmniejszenia there is no catch.
		this.wszystkieTowary.zmniejszenia = false;
	}

	/**
	 * Metoda, która resetuje wszystkie towary
	 */
	public void resetWszystkieTowary()
	{
		// The list is dropped so the next caller must build and set a new one. Until then, the
		// reset method above throws.
		this.wszystkieTowary = null;
	}
	public TowarList getWszystkieTowary()
	{
		return wszystkieTowary;
	}

	public void setWszystkieTowary(TowarList towar)
	{
		this.wszystkieTowary = towar;
	}

	/**
	 * Metoda, ktora zwraca true w przypadku jesli jakis towar ma zmniejszenie
	 * @return
	 */
	public boolean getWszystkieTowaryZmniejszenia()
	{
		boolean zmniejszenie = false;
		try
		{
			// When the list is null the access throws, and false is returned.
			zmniejszenie = this.wszystkieTowary.zmniejszenia;
		}
		catch(Exception ex){}
		return zmniejszenie;
	}
}
