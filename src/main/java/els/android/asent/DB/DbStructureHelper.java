package els.android.asent.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import els.android.asent.Activity.Debug;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.Enum.RodzajDokumentu;
import els.android.asent.Helper.Enum.StanSynchronizacji;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Upkeep of the local SQLite schema. Each object is created only when DbObjectHelper.TableExists
 * reports it missing, so the steps can run again on a database that already has them.
 */
public class DbStructureHelper {

    /**
     * Makes sure PHPlatnoscSplacana exists with the definition given here. Unlike the tables, the
     * view is replaced even when it is already present.
     */
    private void DodajBrakujaceWidoki(SQLiteDatabase db) {
        if (DbObjectHelper.TableExists(db, "PHPlatnoscSplacana") == false) {
            // The view adds pozostaloSplacono. It is pozostalo minus the sum of wartosc from the
            // phkppoz rows linked to the payment. A row counts when its phkpdok is not approved
            // (zatwierdzony = 0), or when it is approved and the payment's numer is 'sync'. The
            // exists subquery looks up the row with id = wp.idplatnosci, which is p itself, so it
            // tests p.numer. coalesce turns the NULL sum over no rows into 0. Example: pozostalo
            // 100 with unapproved positions of 30 and 20 gives 50. With no matching positions it
            // stays 100. A NULL pozostalo gives NULL.
            String sql =
                    "CREATE VIEW PHPlatnoscSplacana as " +
                            " select p.*, " +
                            " (p.pozostalo - coalesce((select sum(wp.wartosc)" +
                            "                             from phkppoz wp join phkpdok wd on wp.iddokumentu = wd.id" +
                            "                            where wp.idplatnosci = p.id " +
                            "                             and (wd.zatwierdzony = 0 or (wd.zatwierdzony = 1 " +
                            "                                                          and exists(select 1 from phplatnosc where id = wp.idplatnosci and numer = 'sync'))" +
                            "                                )" +
                            "                         ),0)" +
                            ") as pozostaloSplacono " +
                            " from phplatnosc p " +
                            " ";
            db.execSQL(sql);
        } else {
            // An existing view is dropped and created again on every run, so its definition always
            // follows the text below. That text must stay the same as the one in the first branch.
            // Otherwise the view's content depends on whether it already existed.
            String sql = "DROP VIEW PHPlatnoscSplacana ";
            db.execSQL(sql);
            sql =
                    "CREATE VIEW PHPlatnoscSplacana as " +
                            " select p.*, " +
                            " (p.pozostalo - coalesce((select sum(wp.wartosc)" +
                            "                             from phkppoz wp join phkpdok wd on wp.iddokumentu = wd.id" +
                            "                            where wp.idplatnosci = p.id " +
                            "                             and (wd.zatwierdzony = 0 or (wd.zatwierdzony = 1 " +
                            "                                                          and exists(select 1 from phplatnosc where id = wp.idplatnosci and numer = 'sync'))" +
                            "                                )" +
                            "                         ),0)" +
                            ") as pozostaloSplacono " +
                            " from phplatnosc p " +
                            " ";
            db.execSQL(sql);
        }
    }

    /**
     * Creates every table that does not exist yet. An existing table is never altered, so a column
     * added to one of these CREATE statements reaches only databases where that table is still
     * missing. PHPozycjaDynamiczna is the one table rebuilt when its layout is old. Running the
     * method again leaves tables already present alone. context is used only to read the older
     * configuration files when PHKonfiguracja is first created.
     */
    private void DodajBrakujaceTabele(SQLiteDatabase db, Context context) {

        // ID is declared INT rather than INTEGER, so it is an ordinary key column, not the rowid.
        // SQLite assigns no value, and since the key lacks NOT NULL it even accepts NULL IDs.
        // PHDostepneID, PHTerminPlatnosciWyliczenie and PHKontrahentTowarHistoria are built the
        // same way.
        if (DbObjectHelper.TableExists(db, "PHPolaObiektu")==false) {
            String sql = "CREATE TABLE PHPolaObiektu " +
                " ( " +
                    "ID INT,"+
                    "Rodzaj TEXT,"+
                    "TypPola TEXT,"+
                    "CzyUnikalne INT,"+
                    "CzyMozeBycPuste INT,"+
                    "CzyWymagane INT,"+
                    "NazwaPola TEXT,"+
                    "OpisPola TEXT,"+
                    "MozliweWartosci TEXT,"+
                    " PRIMARY KEY( ID ) " +
                    " ) ";
            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHDostepneID")==false) {
            String sql = "CREATE TABLE PHDostepneID" +
                    " ( " +
                    "ID INT,"+
                    "IDVan INT,"+
                    "Wykorzystane DATETIME,"+
                    " PRIMARY KEY( ID ) " +
                    " ) ";
            db.execSQL(sql);
        }

        // There is no primary key, so duplicate rows are allowed and rows differ only by the
        // hidden rowid. The same holds for the other tables here without a PRIMARY KEY clause,
        // such as PHWykorzystanyLimit, PHZmniejszenieStanu, PHZestaw and PHDokZgrupowany.
        if (DbObjectHelper.TableExists(db, "PHUlubionyTowarKontrahenta")==false) {
            String sql = "CREATE TABLE PHUlubionyTowarKontrahenta" +
                    " ( " +
                    "idtowaru int,"+
                    "idkontrahenta int,"+
                    "popularnosc int "+
                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHLoginKlienta")==false) {
            String sql = "CREATE TABLE PHLoginKlienta" +
                    " ( " +
                    "id INT," +
                    "idkontrahenta INT," +
                    "symbol TEXT, " +
                    "haslo TEXT, " +
                    "utworzono DATETIME " +
                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHTransformata")==false) {
            String sql = "CREATE TABLE PHTransformata" +
                    " ( " +
                    "id INT," +
                    "transformata TEXT," +
                    "opis TEXT " +
                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHDokSkopiowany")==false) {
            String sql = "CREATE TABLE PHDokSkopiowany" +
                    " ( " +
                    "iddok int " +
                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHUpust")==false) {
            String sql = "CREATE TABLE PHUpust" +
                    " ( " +
                    "idtowaru INT," +
                    " grupatowarowa INT," +
                    " upustpromocja REAL " +
                    " ) ";
            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHLicznik")==false) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHLicznik");
            // ID INTEGER with PRIMARY KEY([ID] ASC) makes ID the rowid. An insert with a NULL ID
            // gets the next free number, and most tables below are declared the same way.
            String sql = "CREATE TABLE PHLicznik" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Postfix TEXT NOT NULL, " +
                    " Prefix TEXT NOT NULL, " +
                    " Glebokosc INTEGER NOT NULL, " +
                    " Typ TEXT NOT NULL, " +
                    " Wartosc INTEGER NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";
            // This is the only CREATE here whose SQLException is caught. The failure is logged and
            // the method carries on. An error in any other statement ends the method and leaves
            // the later tables uncreated.
            try {
                db.execSQL(sql);
            } catch (SQLException msg) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "SQLException: Create table PHLicznik " + msg.getMessage());
            }
        }
        if (DbObjectHelper.TableExists(db, "PHPodLicznik")==false) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHPodLicznik");
            String sql = "CREATE TABLE PHPodLicznik" +
                    " ( " +
                    "id INTEGER NOT NULL," +
                    " idlicznika INT NOT NULL," +
                    " wartosc INT NOT NULL," +
                    " miesiac INT NOT NULL," +
                    " dzien INT NOT NULL," +
                    " rok INT NOT NULL, " +
                    " PRIMARY KEY( id ) " +
                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHWewnetrznyLicznik")==false) {
            String sql = "CREATE TABLE PHWewnetrznyLicznik" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Wartosc INTEGER NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

            // The seed row gives ID as NULL. ID is an INTEGER primary key and so an alias of the
            // rowid, so SQLite assigns the next rowid despite NOT NULL: 1 in the fresh table. The
            // counter for RodzajDokumentu.KP starts at Wartosc 0. The row is inserted only
            // together with the table, so an existing table is never seeded again.
            sql = " insert into PHWewnetrznyLicznik (id,rodzaj,wartosc) "+
                    "select NULL, "+ RodzajDokumentu.KP.getCode()+", 0 ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHOpZbiorczeTowar")==false) {
            String sql = "CREATE TABLE PHOpZbiorczeTowar" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " IDOpZbiorczego INTEGER NOT NULL, " +
                    " Przelicznik REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPBNag")==false) {
            String sql = "CREATE TABLE PHPBNag" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Nazwa TEXT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPBKol")==false) {
            String sql = "CREATE TABLE PHPBKol" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDNag INTEGER NOT NULL, " +
                    " Kolejnosc INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Opis TEXT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPBBonus")==false) {
            String sql = "CREATE TABLE PHPBBonus" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDKol INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Cena REAL NOT NULL, " +
                    " Upust REAL NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPBKryterium")==false) {
            String sql = "CREATE TABLE PHPBKryterium" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDKryterium INTEGER NOT NULL, " +
                    " IDKol INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Konieczny INTEGER NOT NULL, " +
                    " Liczba REAL NOT NULL, " +
                    " Typ INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPozBonus")==false) {
            String sql = "CREATE TABLE PHPozBonus" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDokumentu INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Cena REAL NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " IDPromocji INTEGER NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHDokPBIlosc")==false) {
            String sql = "CREATE TABLE PHDokPBIlosc" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDokumentu INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHStanDok")==false) {
            String sql = "CREATE TABLE PHStanDok" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDokumentu INTEGER NOT NULL, " +
                    " Stan INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHOpisSlownika")==false) {
            String sql = "CREATE TABLE PHOpisSlownika" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Nazwa TEXT NOT NULL, " +
                    " Kolor TEXT NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHWykorzystanyLimit")==false) {
            String sql = "CREATE TABLE PHWykorzystanyLimit" +
                    " ( " +
                    " IDPozPromocji INTEGER NOT NULL, " +
                    " Wykorzystano REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHDefinicjaBlokad")==false) {
            String sql = "CREATE TABLE PHDefinicjaBlokad" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Etykieta TEXT NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHZmniejszenieStanu")==false) {
            String sql = "CREATE TABLE PHZmniejszenieStanu" +
                    " ( " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " IDMagazynu INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " Rezerwacja REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHBlokadyPlatforma")==false) {
            String sql = "CREATE TABLE PHBlokadyPlatforma" +
                    " ( " +
                    " Opis TEXT NOT NULL, " +
                    " Blokada1 REAL NOT NULL, " +
                    " Blokada2 REAL NOT NULL, " +
                    " Blokada3 REAL NOT NULL, " +
                    " IDKontrahenta INT NOT NULL, " +
                    " IDPlatformy INT NOT NULL " +
                    " ) ";

            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHDefinicjaOpakowan")==false) {
            // ID INT NOT NULL is not a rowid alias either. Every insert has to supply its own ID.
            String sql = "CREATE TABLE PHDefinicjaOpakowan" +
                    " ( " +
                    " ID INT NOT NULL, " +
                    " IDTowaru INT NOT NULL, " +
                    " IDOpakowania INT NOT NULL, " +
                    " Operacja INT NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHOpakowaniaDokument")==false) {
            // AUTOINCREMENT keeps IDs from being reused after deletes, and SQLite tracks the last
            // one in sqlite_sequence. PHWymianaOleju, PHTankowanie, PHMaterialPromocyjny and
            // PHWymianaRozrzadu behave the same.
            String sql = "CREATE TABLE PHOpakowaniaDokument" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    " IDDokumentu INT NOT NULL, " +
                    " IDOpakowania INT NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " CenaNetto REAL NOT NULL, " +
                    " CenaBrutto REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHKontakt")==false) {
            String sql = "CREATE TABLE PHKontakt" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY, " +
                    " IDKontrahenta INT NOT NULL, " +
                    " Telefon TEXT, " +
                    " Fax TEXT, " +
                    " Email TEXT, " +
                    " Osoba TEXT, " +
                    " Stanowisko TEXT, " +
                    " Uwagi TEXT, " +
                    " Utworzono DATETIME NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHRPDzien")==false) {
            // datetime('now') fills Utworzono with the current UTC time as text 'YYYY-MM-DD
            // HH:MM:SS' when an insert omits it. The other tables with this default work the same
            // way.
            String sql = "CREATE TABLE PHRPDzien" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Data DATETIME NOT NULL, " +
                    " IDPH INT NOT NULL, " +
                    " IDZatwierdzajacego INT NOT NULL, " +
                    " Zatwierdzono DATETIME NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " GUID TEXT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHRPDzienKontrahent")==false) {
            // A row refers to its day both by IDPHRPDzien and by GUIDPHRPDzien. Both are NOT NULL,
            // so both must be given.
            String sql = "CREATE TABLE PHRPDzienKontrahent" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPHRPDzien INTEGER NOT NULL, " +
                    " GUIDPHRPDzien TEXT NOT NULL, " +
                    " IDKOntrahenta INT NOT NULL, " +
                    " Rodzaj INT NOT NULL, " +
                    " Kolejnosc INT NOT NULL, " +
                    " Konieczny INT NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " GUID TEXT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHWiadomoscZalacznik")==false) {
            String sql = "CREATE TABLE PHWiadomoscZalacznik" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDWiadomosci INTEGER NOT NULL, " +
                    " NazwaPliku TEXT NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHStanLicznika")==false) {
            String sql = "CREATE TABLE PHStanLicznika" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " GUID TEXT NOT NULL, " +
                    " Stan INTEGER NOT NULL, " +
                    " StanSynchronizacji INTEGER NOT NULL, " +
                    " WartoscTxt0 TEXT NOT NULL, " +
                    " WartoscNum0 REAL NOT NULL, " +
                    " WartoscInt0 INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHStanOpakowan")==false) {
            String sql = "CREATE TABLE PHStanOpakowan" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " NumerDokumentu TEXT NOT NULL, " +
                    " Data DATETIME NOT NULL , " +
                    " DataSprzedazy DATETIME NOT NULL , " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL, " +
                    " Cena REAL NOT NULL, " +
                    " IDOdbiorcy INTEGER NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHTargetInfoOdbiorca")==false) {
            String sql = "CREATE TABLE PHTargetInfoOdbiorca" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPozycji INTEGER NOT NULL, " +
                    " IDOdbiorcy INTEGER NOT NULL, " +
                    " IDPH INTEGER NOT NULL, " +
                    " Wartosc REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHPozKorekta")==false) {
            String sql = "CREATE TABLE PHPozKorekta" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDokumentu INTEGER NOT NULL, " +
                    " IDPozycji INTEGER NOT NULL, " +
                    " IDZrodlowej INTEGER NOT NULL, " +
                    " NumerDokumentu TEXT NOT NULL, " +
                    " DataSprzedazy DATETIME NOT NULL , " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " StaraIlosc REAL NOT NULL, " +
                    " NowaIlosc REAL NOT NULL, " +
                    " Cena REAL NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHLokalizacja")==false) {
            // Potwierdzony defaults to 0 and Utworzono to the current time. CzasOdczytu is
            // declared REAL, not DATETIME.
            String sql = "CREATE TABLE PHLokalizacja" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Szerokosc REAL NOT NULL, " +
                    " Dlugosc REAL NOT NULL, " +
                    " Dokladnosc REAL NOT NULL, " +
                    " ZrodloOdczytu TEXT NOT NULL, " +
                    " CzasOdczytu REAL NOT NULL , " +
                    " Potwierdzony int NOT NULL default 0, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHTerminPlatnosciWyliczenie")==false) {
            String sql = "CREATE TABLE PHTerminPlatnosciWyliczenie" +
                    " ( " +
                    " ID int, " +
                    " IDKontrahenta int, " +
                    " IDTowaru int, " +
                    " TerminPlatnosci int, " +
                    " RodzajOperacji int, " +
                    " ProcUpust real, " +
                    " CenaNettoBezUpustu real, " +
                    " CenaNetto real, " +
                    " CenaBruttoBezUpustu real, " +
                    " CenaBrutto real, " +
                    " PRIMARY KEY( ID ) " +
                    " ) ";
            db.execSQL(sql);

        }
        // an older layout of this table had no ID column; it is rebuilt below
        if (DbObjectHelper.TableExists(db, "PHPozycjaDynamiczna")==true) {
            // Only the presence of ID is checked. An older table that already has ID is kept even
            // if its other columns differ.
            if (DbObjectHelper.ColumnExists(db, "PHPozycjaDynamiczna", "ID")==false) {
                // Rows in the old layout are thrown away, not copied. After the drop, the
                // existence test in the next block is false, so the table is recreated with ID
                // right away. This drop has to stay ahead of that block.
                db.execSQL("DROP TABLE PHPozycjaDynamiczna");
            }
        }
        if (DbObjectHelper.TableExists(db, "PHPozycjaDynamiczna")==false) {
            String sql = "CREATE TABLE PHPozycjaDynamiczna" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " NazwaPola TEXT NOT NULL, " +
                    " Rodzaj INT NOT NULL, " +
                    " Etykieta TEXT NOT NULL, " +
                    " Kolejnosc INT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHKontrahentTowarHistoria")==false) {
            String sql = "CREATE TABLE PHKontrahentTowarHistoria" +
                    " ( " +
                    " ID int, " +
                    " IDKontrahenta int, " +
                    " IDTowaru int, " +
                    " Historia int, " +
                    " PRIMARY KEY( ID ) " +
                    " ) ";
            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHOplataTransportowa")==false) {
            String sql = "CREATE TABLE PHOplataTransportowa" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " ProgOd REAL NOT NULL, " +
                    " ProgDo REAL NOT NULL, " +
                    " Cena REAL NOT NULL, " +
                    " IDUslugi INT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPlatnoscKierowcy")==false) {
            String sql = "CREATE TABLE PHPlatnoscKierowcy" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPlatnosci INTEGER NOT NULL, " +
                    " IDKontrahenta INTEGER NOT NULL, " +
                    " Wartosc REAL NOT NULL, " +
                    " Stan INT NOT NULL, " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHNotatka")==false) {
            String sql = "CREATE TABLE PHNotatka" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDObiektu INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Aktywna INT NOT NULL, " +
                    " Tresc TEXT NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPrzypomnienie")==false) {
            String sql = "CREATE TABLE PHPrzypomnienie" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";
            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHRaport")==false) {
            String sql = "CREATE TABLE PHRaport" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Nazwa TEXT NOT NULL, " +
                    " Opis TEXT NOT NULL, " +
                    " Ikona TEXT NOT NULL, " +
                    " IDNadrzednego INTEGER NOT NULL, " +
                    " ProceduraSQL TEXT NOT NULL, " +
                    " Layout TEXT NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHDzienWolny")==false) {
            String sql = "CREATE TABLE PHDzienWolny" +
                    " ( " +
                    "id int," +
                    "data DATETIME " +
                    " ) ";

            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHZestaw")==false) {
            String sql = "CREATE TABLE PHZestaw" +
                    " ( " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " IDZamiennika INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL " +
                    " ) ";
            db.execSQL(sql);


        }

        if (DbObjectHelper.TableExists(db, "PHWizytaRaport")==false) {
            String sql = "CREATE TABLE PHWizytaRaport" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " Stan INT NOT NULL, " +
                    " GUIDZadania TEXT NOT NULL, " +
                    " CzasWejscia DATETIME null, " +
                    " CzasWyjscia DATETIME null, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHMagazynSzczegoly")==false) {
            String sql = "CREATE TABLE PHMagazynSzczegoly" +
                    " ( " +
                    " IDMagazynu INTEGER NOT NULL, " +
                    " IDOddzialu INTEGER NOT NULL, " +
                    " DataRealizacji DATETIME NOT NULL, " +
                    " WagaBrutto REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHSplata")==false) {
            String sql = "CREATE TABLE PHSplata" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Symbol TEXT NOT NULL, " +
                    " Data DATETIME NOT NULL, " +
                    " Wartosc REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHKontrahentInfo")==false) {
            String sql = "CREATE TABLE PHKontrahentInfo" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Pole TEXT NOT NULL, " +
                    " Kolejnosc INT NOT NULL, " +
                    " Edycja INT NOT NULL, " +
                    " Wymagane INT NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHBladZnacznik")==false) {
            String sql = "CREATE TABLE PHBladZnacznik" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Znacznik TEXT NOT NULL, " +
                    " Logowanie INT NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHANSzablon")==false) {
            String sql = "CREATE TABLE PHANSzablon" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Symbol TEXT NOT NULL, " +
                    " Opis TEXT NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHANPozSzablonu")==false) {
            String sql = "CREATE TABLE PHANPozSzablonu" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDSzablonu INTEGER NOT NULL, " +
                    " Symbol TEXT NOT NULL, " +
                    " Etykieta TEXT NOT NULL, " +
                    " Opis TEXT NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " DaneRodzaju TEXT NOT NULL, " +
                    " Konieczne INTEGER NOT NULL, " +
                    " Kolejnosc INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHANDefAnkiety")==false) {
            String sql = "CREATE TABLE PHANDefAnkiety" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDSzablonu INTEGER NOT NULL, " +
                    " Symbol TEXT NOT NULL, " +
                    " Opis TEXT NOT NULL, " +
                    " DataOd DATETIME NOT NULL, " +
                    " DataDo DATETIME NOT NULL, " +
                    " Jednorazowa INTEGER NOT NULL, " +
                    " Obligatoryjna INTEGER NOT NULL, " +
                    " Automatyczna INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHANDefAnkietyKontrahent")==false) {
            String sql = "CREATE TABLE PHANDefAnkietyKontrahent" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDefAnkiety INTEGER NOT NULL, " +
                    " IDKontrahenta INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHANDefAnkietyGrupaKontrahenta")==false) {
            String sql = "CREATE TABLE PHANDefAnkietyGrupaKontrahenta" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDefAnkiety INTEGER NOT NULL, " +
                    " IDGrupyKontrahenta INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHANAnkieta")==false) {
            String sql = "CREATE TABLE PHANAnkieta" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " GUID TEXT NOT NULL, " +
                    " IDDefAnkiety INTEGER NOT NULL, " +
                    " GUIDAkcji TEXT NOT NULL, " +
                    " IDKontrahenta INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " ZatwierdzonoPH DATETIME NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHANPozAnkiety")==false) {
            String sql = "CREATE TABLE PHANPozAnkiety" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " GUID TEXT NOT NULL, " +
                    " GUIDAnkiety TEXT NOT NULL, " +
                    " IDPozSzablonu INTEGER NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " Wartosc TEXT NOT NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHTowarBezRentownosci")==false) {
            String sql = "CREATE TABLE PHTowarBezRentownosci" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " IDGrupy INTEGER NOT NULL, " +
                    " IDGrupyKontrahentow INTEGER NOT NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHKontrahentDniZadan")==false) {
            // The composite key allows one row per contractor and DniZadan value. A second insert
            // of the same pair fails unless it uses a conflict clause.
            String sql = "CREATE TABLE PHKontrahentDniZadan" +
                    " ( " +
                    " IDKontrahenta INTEGER NOT NULL, " +
                    " DniZadan INTEGER NOT NULL, " +
                    " Waga INTEGER NOT NULL, " +
                    " PRIMARY KEY ( IDKontrahenta, DniZadan ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHPromocjaTowarPrzecena")==false) {
            String sql = "CREATE TABLE PHPromocjaTowarPrzecena" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPromocji INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " CenaNetto real NOT NULL, " +
                    " CenaBrutto real NOT NULL, " +
                    " Upust real NOT NULL, " +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), " +
                    " BezUstalaniaCenyRozliczeniowej int NOT NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHEmail")==false) {
            // The default is the code StanSynchronizacji.ZMODYFIKOWANE had when the table was
            // created. Rows inserted without this column get that code. A later change to the code
            // does not change the default of an existing table.
            String sql = "CREATE TABLE PHEmail" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Adres TEXT NOT NULL, " +
                    " Tresc TEXT NOT NULL, " +
                    " StanSynchronizacji int NOT NULL default " + StanSynchronizacji.ZMODYFIKOWANE.getCode() + ", " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHKonfiguracja")==false) {
            // This table is meant to hold a single row of settings. The seed below fills it, and
            // the older files then overwrite its columns.
            String sql = "CREATE TABLE PHKonfiguracja" +
                    " ( " +
                    " PH_ID INTEGER NOT NULL, " +
                    " SERVICE_EndpointAddress Text NOT NULL, " +
                    " SERVICEALT_EndpointAddress Text NOT NULL, " +
                    " PRINTER_Nazwa Text NOT NULL, " +
                    " PRINTER_Adres Text NOT NULL, " +
                    " PRIMARY KEY ( PH_ID ) " +
                    " ) ";

            db.execSQL(sql);

            // Exactly one row is inserted, with PH_ID 0 and empty texts. None of the updates below
            // has a WHERE clause, so they rely on this being the only row. The insert must come
            // before them, or they change nothing.
            sql = " insert into PHKonfiguracja(PH_ID, SERVICE_EndpointAddress, SERVICEALT_EndpointAddress, PRINTER_Nazwa, PRINTER_Adres)  select 0, '', '', '' , '' ";

            db.execSQL(sql);

            // copy the settings from the older configuration files into the new table
            FileInputStream fis;
            // vals is reused for every file. Each read replaces it, and only the entries asked for
            // from that file are used.
            String vals[];
            ConfigXMLDB dbConfigXMLDB = new ConfigXMLDB();
            // The older files are copied in a fixed order. openFileInput throws
            // FileNotFoundException when a file is missing. For online.txt, service.txt,
            // servicealt.txt or printer.txt, that exception ends the whole import at that point.
            // Updates already made stay, and later files are not read. Example: with service.txt
            // missing, PH_ID is still copied. Both endpoints and the printer columns keep their
            // empty defaults, and phstanterminala is left untouched.
            try {
                fis = context.openFileInput("online.txt");
                vals = new String[]{"ph.id"};
                vals = dbConfigXMLDB.readOnlineXML(vals, fis);

                // Only a non-empty value overwrites the seed row. An empty one leaves the default
                // in place, and the endpoint reads below follow the same rule.
                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set PH_ID = ?";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                fis = context.openFileInput("service.txt");
                vals = new String[]{"EndpointAddress"};
                vals = dbConfigXMLDB.readServiceXML(vals, fis);

                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set SERVICE_EndpointAddress = ? ";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                fis = context.openFileInput("servicealt.txt");
                vals = new String[]{"EndpointAddress"};
                vals = dbConfigXMLDB.readServiceXML(vals, fis);

                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set SERVICEALT_EndpointAddress = ? ";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                // alt.txt has its own catch, so a missing alt.txt does not stop the printer
                // import. A missing file counts as flag "0".
                try {
                    fis = context.openFileInput("alt.txt");
                    vals = new String[]{dbConfigXMLDB.readUpdaterFlag(fis)};
                } catch (FileNotFoundException e) {
                    vals = new String[]{"0"};
                }

                // Only the exact text "1" writes 1. Any other value, including a missing alt.txt,
                // writes 0. The update has no WHERE clause and sets every row of phstanterminala.
                // That table has to exist already, since this method does not create it.
                sql = " update phstanterminala set AlternatywnySerwis = " + (vals[0].equals("1") == true ? 1 : 0);
                db.execSQL(sql);

                fis = context.openFileInput("printer.txt");
                vals = new String[]{"name", "address"};
                vals = dbConfigXMLDB.readPrinterXML(vals, fis);

                // The printer name and address are written even when empty. String.valueOf turns a
                // null entry into the text "null", which satisfies NOT NULL.
                sql = " update PHKonfiguracja set PRINTER_Nazwa = ?, PRINTER_Adres = ? ";
                db.execSQL(sql, new Object[]{String.valueOf(vals[0]), String.valueOf(vals[1])});
            } catch (FileNotFoundException fnf) {
                // a missing configuration file leaves the remaining defaults in place
            }
        }

        if (DbObjectHelper.TableExists(db, "PHTowarWlasciwosc")==false) {
            String sql = "CREATE TABLE PHTowarWlasciwosc" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " Zdjecie INTEGER NOT NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHNumerator")==false) {
            String sql = "CREATE TABLE PHNumerator" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Rodzaj INTEGER NOT NULL, " +
                    " Wartosc INTEGER NOT NULL, " +
                    " Numerator Text NOT NULL, " +
                    " PRIMARY KEY ( ID ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHPromocjaMagazyn")==false) {
            String sql = "CREATE TABLE PHPromocjaMagazyn" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPromocji INTEGER NOT NULL, " +
                    " IDMagazynu INTEGER NOT NULL " +
                    " ) ";
            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHWymianaOleju")==false) {
            String sql = "CREATE TABLE PHWymianaOleju" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " IDPojazdu INT NOT NULL,"+
                    " IDKierowcy INT NOT NULL,"+
                    " DataWymiany DateTime NOT NULL,"+
                    " RodzajPaliwa INT NOT NULL,"+
                    " Przebieg REAL NOT NULL,"+
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now'))," +
                    " StanSynchronizacji INTEGER NOT NULL, "+
                    " Plik TEXT NOT NULL, "+
                    " Nazwa TEXT NOT NULL "+

                    " ) ";
            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHTankowanie")==false) {
            String sql = "CREATE TABLE PHTankowanie" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " IDPojazdu INT NOT NULL,"+
                    " IDKierowcy INT NOT NULL,"+
                    " Objetosc REAL NOT NULL,"+
                    " RodzajPaliwa INT NOT NULL,"+
                    " Przebieg REAL NOT NULL,"+
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now'))," +
                    " StanSynchronizacji INTEGER NOT NULL, "+
                    " Plik TEXT NOT NULL, "+
                    " Nazwa TEXT NOT NULL "+

                    " ) ";
            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHSamochod")==false) {
            // ID is an INTEGER PRIMARY KEY without AUTOINCREMENT. After the row with the largest
            // ID is deleted, SQLite may hand that ID out again.
            String sql = "CREATE TABLE PHSamochod" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY," +
                    " Symbol TEXT NOT NULL,"+
                    " Opis TEXT NOT NULL,"+
                    " Przebieg INT NOT NULL,"+
                    " IDUzytkownika INT NOT NULL,"+
                    " WymianaOleju INT NOT NULL "+

                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHMaterialPromocyjny")==false) {
            String sql = "CREATE TABLE PHMaterialPromocyjny" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " IDTowaru INT NOT NULL,"+
                    " IDKontrahenta INT NOT NULL,"+
                    " Ilosc REAL NOT NULL,"+
                    " Data DATETIME NOT NULL DEFAULT (datetime('now'))," +
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now'))," +
                    " StanSynchronizacji INTEGER NOT NULL, "+
                    " Plik TEXT NOT NULL, "+
                    " Nazwa TEXT NOT NULL "+

                    " ) ";
            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHStanMagazynowyDataWaznosci")==false) {
            // numeric(12, 3) only gives the column NUMERIC affinity in SQLite. Neither the 12
            // digits nor the 3 decimals are enforced.
            String sql = "CREATE TABLE PHStanMagazynowyDataWaznosci" +
                    " ( " +
                    " ID INTEGER NOT NULL, "+
                    " IDTowaru INTEGER NOT NULL, "+
                    " IDMagazynu INTEGER NOT NULL, "+
                    " Ilosc numeric(12, 3) NOT NULL, "+
                    " DataWaznosci DATETIME, "+
                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

            // The index is created only together with the table. A PHStanMagazynowyDataWaznosci
            // that already exists does not get it from here.
            sql = " CREATE INDEX ind_PHStanMagazynowyDataWaznosci_idtowaru ON PHStanMagazynowyDataWaznosci(idtowaru ASC); ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHPlatnoscWymagana")==false) {
            String sql = "CREATE TABLE PHPlatnoscWymagana" +
                    " ( " +
                    " ID INTEGER NOT NULL, "+
                    " GUID TEXT NOT NULL, "+
                    " GUIDZadania TEXT NOT NULL, "+
                    " IDPlatnosci INTEGER NOT NULL, "+
                    " IDDokumentuHandlowego INTEGER NOT NULL, "+
                    " Wartosc REAL NOT NULL, "+

                    " PRIMARY KEY  ( " +
                    " [ID] ASC " +
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHWymianaRozrzadu")==false) {
            String sql = "CREATE TABLE PHWymianaRozrzadu" +
                    " ( " +
                    " ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " IDPojazdu INT NOT NULL,"+
                    " IDKierowcy INT NOT NULL,"+
                    " DataWymiany DateTime NOT NULL,"+
                    " RodzajPaliwa INT NOT NULL,"+
                    " Przebieg REAL NOT NULL,"+
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now'))," +
                    " StanSynchronizacji INTEGER NOT NULL, "+
                    " Plik TEXT NOT NULL, "+
                    " Nazwa TEXT NOT NULL "+

                    " ) ";
            db.execSQL(sql);
        }
        if (DbObjectHelper.TableExists(db, "PHListPrzewozowyDok")==false) {
            String sql = "CREATE TABLE PHListPrzewozowyDok"+
                    " ( "+
                    " ID INTEGER NOT NULL, "+
                    " IDDokumentu INTEGER NOT NULL, "+
                    " ListPrzewozowy TEXT NOT NULL, "+
                    " Utworzono DATETIME NOT NULL, "+
                    " PRIMARY KEY  ( "+
                    " [ID] ASC "+
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHStanRaportDok")==false) {
            String sql = "CREATE TABLE PHStanRaportDok"+
                    " ( "+
                    " ID INTEGER NOT NULL, "+
                    " Email TEXT NOT NULL, "+
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), "+
                    " StanSynchronizacji INTEGER NOT NULL, "+
                    " PRIMARY KEY  ( "+
                    " [ID] ASC "+
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }
        if (DbObjectHelper.TableExists(db, "PHStanRaportPoz")==false) {
            String sql = "CREATE TABLE PHStanRaportPoz"+
                    " ( "+
                    " ID INTEGER NOT NULL, "+
                    " IDDokumentu INTEGER NOT NULL, "+
                    " IDTowaru INTEGER NOT NULL, "+
                    " PRIMARY KEY  ( "+
                    " [ID] ASC "+
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHOpakowanieVAN")==false) {
            String sql = "CREATE TABLE PHOpakowanieVAN"+
                    " ( "+
                    " IDTowaru INTEGER NOT NULL, "+
                    " Ilosc REAL NOT NULL "+
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHNotatkaWindykacja")==false) {
            String sql = "CREATE TABLE PHNotatkaWindykacja"+
                    " ( "+
                    " ID INTEGER NOT NULL, "+
                    " IDKontrahenta INTEGER NOT NULL, "+
                    " Rodzaj INTEGER NOT NULL, "+
                    " Operator TEXT NOT NULL, "+
                    " Modyfikacja DATETIME NOT NULL, "+
                    " Tresc TEXT NOT NULL, "+
                    " Utworzono DATETIME NOT NULL DEFAULT (datetime('now')), "+
                    " PRIMARY KEY  ( "+
                    " [ID] ASC "+
                    " ) " +
                    " ) ";

            db.execSQL(sql);

        }

        if (DbObjectHelper.TableExists(db, "PHWaluta")==false) {
            String sql = "CREATE TABLE PHWaluta"+
                    " ( " +
                    "ID INT,"+
                    "Czlon1 TEXT,"+
                    "Czlon2 TEXT,"+
                    "Skrot TEXT "+
                    " ) ";

            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHPozTabeliKursowej")==false) {
            String sql = "CREATE TABLE PHPozTabeliKursowej"+
                    " ( " +
                    "IDWaluty INT,"+
                    "Kurs REAL"+
                    " ) ";

            db.execSQL(sql);
        }

        if (DbObjectHelper.TableExists(db, "PHDokZgrupowany")==false) {
            String sql = "CREATE TABLE PHDokZgrupowany"+
                    " ( " +
                    "iddok int,"+
                    " IDDokDocelowy INT"+
                    " ) ";

            db.execSQL(sql);
        }

    }
}
