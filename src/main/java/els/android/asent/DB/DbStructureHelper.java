/*
 * Creates and upgrades the app's local SQLite schema. Most tables, columns and indexes are added
 * only after a DbObjectHelper check reports them missing, so repeated calls leave existing objects
 * and their rows alone. The add... methods build base tables such as PHKontrahent, PHDok, PHTowar
 * and PHZadanie. DodajBrakujaceKolumny runs DodajBrakujaceTabele and DodajBrakujaceWidoki,
 * collects per-table lists of DbDataColumn descriptions and passes each missing one to
 * DbObjectHelper.CreateColumn; many of those lists target tables that only the add... methods
 * create. PHKontrahentDniZadan and PHLicznik are rebuilt by copy, drop and rename, and one view is
 * recreated on every call.
 */
package els.android.asent.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import els.android.asent.Activity.Debug;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.Enum.RodzajDokumentu;
import els.android.asent.Helper.Enum.StanSynchronizacji;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;
import java.util.Vector;

/**
 * Keeps no state of its own: every method works only on the SQLiteDatabase passed to it, so one
 * instance can upgrade any database it is given. Callers choose the order in which the add...
 * methods and DodajBrakujaceKolumny run.
 */
public class DbStructureHelper {

    /**
     * Rebuilds the PHPlatnoscSplacana view on each call rather than only when it is missing. The
     * first branch creates it; the second drops it and creates it again with the same statement.
     * Either way, after a successful call the stored definition equals the text in this method. It
     * reads phplatnosc, phkppoz and phkpdok, which addPlatnoscStruktura and addPozDokStruktura
     * create.
     */
    private void DodajBrakujaceWidoki(SQLiteDatabase db) {
        if (DbObjectHelper.TableExists(db, "PHPlatnoscSplacana") == false) {
            // pozostaloSplacono is pozostalo minus the sum of wartosc over the phkppoz rows that
            // point at this payment through idplatnosci. A row counts when its phkpdok document
            // has zatwierdzony 0, or zatwierdzony 1 while the payment's own numer is 'sync'; other
            // zatwierdzony values are never subtracted. The exists subquery reads the same
            // phplatnosc row as p, because wp.idplatnosci already equals p.id. Example: pozostalo
            // 100 with unconfirmed rows of 30 and 20 gives 50. With no matching rows, sum is NULL,
            // coalesce turns it into 0, and the result stays 100.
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
            // Reached when the existence check finds nothing under this name, so a plain CREATE
            // VIEW without IF NOT EXISTS does not collide with an existing object.
            db.execSQL(sql);
        } else {
            // SQLite has no statement that changes a view's SELECT in place, so a changed
            // definition can take effect only through a drop followed by a new create.
            String sql = "DROP VIEW PHPlatnoscSplacana ";
            db.execSQL(sql);
            // Word for word the same statement as the create branch. A change to the view has to
            // be made in both strings, or the resulting view would depend on whether it existed
            // before the call.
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
     * Creates each table below that the existence check reports missing, one independent block per
     * table, in the order written. Existing tables are not altered here, so new columns for them
     * belong in DodajBrakujaceKolumny. The exceptions are PHPozycjaDynamiczna, which is dropped
     * and rebuilt when it has no ID column, and the seeding that runs only on the call that first
     * creates PHWewnetrznyLicznik or PHKonfiguracja. The Context is used only to read older
     * configuration files in the PHKonfiguracja step. The only caller in this file is
     * DodajBrakujaceKolumny, which runs it first.
     */
    private void DodajBrakujaceTabele(SQLiteDatabase db, Context context) {

        // ID is declared INT rather than INTEGER, so the table-level key is an ordinary unique key
        // and not SQLite's rowid alias; no ID is generated on insert. CzyWybrane is not declared
        // here: the PHPolaObiektu entry in DodajBrakujaceKolumny appends it, on this same call for
        // a freshly created table.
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

        // Only the key column carries a constraint, so IDVan and Wykorzystane may be NULL.
        // Potwierdzone is appended later by the PHDostepneID entry in DodajBrakujaceKolumny,
        // nullable and without a default.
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

        // Declared without a key or any constraint, so the same idtowaru and idkontrahenta pair
        // may appear in several rows. Code that reads popularnosc per pair has to aggregate over
        // those rows or keep the pair unique itself.
        if (DbObjectHelper.TableExists(db, "PHUlubionyTowarKontrahenta")==false) {
            String sql = "CREATE TABLE PHUlubionyTowarKontrahenta" +
                    " ( " +
                    "idtowaru int,"+
                    "idkontrahenta int,"+
                    "popularnosc int "+
                    " ) ";
            db.execSQL(sql);
        }
        // id is a plain INT with no key, and symbol and haslo are free TEXT columns. Nothing in
        // this schema stops two rows from sharing an idkontrahenta or a symbol.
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
        // Only id, transformata and opis are declared here. Rodzaj and CSS are appended by the
        // PHTransformata entry in DodajBrakujaceKolumny, with defaults 0 and ''.
        if (DbObjectHelper.TableExists(db, "PHTransformata")==false) {
            String sql = "CREATE TABLE PHTransformata" +
                    " ( " +
                    "id INT," +
                    "transformata TEXT," +
                    "opis TEXT " +
                    " ) ";
            db.execSQL(sql);
        }
        // A one-column table. IDDokDocelowy is appended later by the column step with default 0,
        // whereas PHDokZgrupowany at the end of this method declares iddok and IDDokDocelowy
        // directly in its CREATE.
        if (DbObjectHelper.TableExists(db, "PHDokSkopiowany")==false) {
            String sql = "CREATE TABLE PHDokSkopiowany" +
                    " ( " +
                    "iddok int " +
                    " ) ";
            db.execSQL(sql);
        }
        // Created without an ID column. The column step later appends ID and IDPromocji, both INT
        // NOT NULL with default 0; as a plain INT column ID is neither unique nor generated.
        if (DbObjectHelper.TableExists(db, "PHUpust")==false) {
            String sql = "CREATE TABLE PHUpust" +
                    " ( " +
                    "idtowaru INT," +
                    " grupatowarowa INT," +
                    " upustpromocja REAL " +
                    " ) ";
            db.execSQL(sql);
        }

        // The log call sits before the try, so the attempt is recorded even when the creation then
        // fails.
        if (DbObjectHelper.TableExists(db, "PHLicznik")==false) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHLicznik");
            // The spacing of these pieces matters. They concatenate to '...Wartosc INTEGER NOT
            // NULL,  PRIMARY KEY  (  [ID] ASC  )  ) ', which contains exactly ',  PRIMARY KEY  (
            // [ID] ASC  )  )'. That is the text the PHLicznik rebuild near the end of
            // DodajBrakujaceKolumny searches for in the stored SQL to cut the key off.
            // Reformatting this statement changes what that search finds.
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
            // The only CREATE in this method wrapped in a try. An SQLException here is logged and
            // the method goes on with PHPodLicznik. A failure in any other CREATE propagates out
            // of DodajBrakujaceTabele and DodajBrakujaceKolumny, so the remaining tables, the
            // view, the columns and the indexes are not reached on that call.
            try {
                db.execSQL(sql);
            } catch (SQLException msg) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "SQLException: Create table PHLicznik " + msg.getMessage());
            }
        }
        // id is INTEGER with a table-level key, which makes it the rowid alias. Prefix, Postfix
        // and StanSynchronizacji are appended later by the PHPodLicznik entry; StanSynchronizacji
        // defaults to the ZSYNCHRONIZOWANE code.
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
        // Creation and seeding share this one check, so the seed row is written only on the call
        // that first creates the table. A table that already exists, even an empty one, gets no
        // row here.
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

            // NULL for ID lets SQLite choose the value, because an INTEGER column under the table
            // key is the rowid alias; in a freshly created table that gives 1. The row starts with
            // Rodzaj equal to RodzajDokumentu.KP.getCode() and Wartosc 0. The code is concatenated
            // into the SQL, so it has to render as a valid SQL literal.
            sql = " insert into PHWewnetrznyLicznik (id,rodzaj,wartosc) "+
                    "select NULL, "+ RodzajDokumentu.KP.getCode()+", 0 ";

            db.execSQL(sql);

        }
        // None of the four columns has a default, so every insert must supply ID, IDTowaru,
        // IDOpZbiorczego and Przelicznik.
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

        // This statement fixes only ID and Nazwa. DataOd, DataDo and DodanieDoZO are appended by
        // the PHPBNag entry in DodajBrakujaceKolumny, with '' as Default for both dates.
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

        // Opis is the only column allowed to be NULL. OpisWykorzystano, IDPromocjiPodstawowej,
        // CzyKaskadowa and BezParagonu come later from the PHPBKol entry, each with a default.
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

        // Declares the price, discount and quantity columns. LimitCalkowity, LimitKlienta and
        // IDPozLimitowej are appended later by the PHPBBonus entry, each with default 0.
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

        // Nine NOT NULL columns with no defaults. Paczka is appended later, and
        // ind_PHPBKryterium_IDKolIDTow over IDKol and IDTowaru is created by the index list at the
        // end of DodajBrakujaceKolumny.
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

        // Holds only the base columns. IloscNominalna, IloscOryginalna, WartoscNetto,
        // WartoscBrutto, IloscFaktura, GUIDDokumentu, IDMagazynu and Upust are appended by the
        // PHPozBonus entry.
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

        // IDPromocji is appended later by the PHDokPBIlosc entry with default 0.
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

        // Only ID is unique, so one IDDokumentu may have several Stan rows.
        // ind_PHStanDok_iddokumentu from the index list covers lookups by IDDokumentu, and
        // DokHandlowy is appended later.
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
        // Every column is NOT NULL with no default, so an insert must pass Nazwa, Kolor and
        // Rodzaj, even if a value is only an empty string.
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
        // Has no ID and no key. IDPozPromocji may repeat, so a total per position needs either a
        // sum over its rows or a writer that keeps one row per position.
        if (DbObjectHelper.TableExists(db, "PHWykorzystanyLimit")==false) {
            String sql = "CREATE TABLE PHWykorzystanyLimit" +
                    " ( " +
                    " IDPozPromocji INTEGER NOT NULL, " +
                    " Wykorzystano REAL NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        // Utworzono is NOT NULL with no default here, unlike many later tables that use DEFAULT
        // (datetime('now')), so callers must pass the creation time themselves.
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
        // No key. The non-unique index ind_PHZmniejszenieStanu_IDTowIDMag from the index list
        // covers lookups by the IDTowaru and IDMagazynu pair, and several rows may share that
        // pair.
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
        // Has no ID in this statement. ID and the flags Blokada1PoPlatniku, Blokada2PoPlatniku and
        // Blokada3PoPlatniku are appended later, each INT with default 0.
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

        // ID is INT with a table-level key, so it is unique but not the rowid alias; inserts must
        // supply it, as no value is generated.
        if (DbObjectHelper.TableExists(db, "PHDefinicjaOpakowan")==false) {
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

        // AUTOINCREMENT makes SQLite hand out ever larger IDs, keeping the highest in
        // sqlite_sequence and never reusing the ID of a deleted row. Inserts can therefore leave
        // ID out.
        if (DbObjectHelper.TableExists(db, "PHOpakowaniaDokument")==false) {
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

        // A column-level INTEGER PRIMARY KEY makes ID the rowid alias. Modyfikacja, nullable, and
        // Skasowany, default 0, are appended later by the PHKontakt entry.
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

        // DEFAULT (datetime('now')) fills Utworzono with the current UTC time as 'YYYY-MM-DD
        // HH:MM:SS' when an insert leaves it out; SQLite requires the parentheses around an
        // expression default. Stan and StanSynchronizacji are appended later by the PHRPDzien
        // entry.
        if (DbObjectHelper.TableExists(db, "PHRPDzien")==false) {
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

        // Points at its PHRPDzien row by IDPHRPDzien and by GUIDPHRPDzien, both NOT NULL, so an
        // insert must know both values. Data is appended later with neither Default nor
        // ValueForNull.
        if (DbObjectHelper.TableExists(db, "PHRPDzienKontrahent")==false) {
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

        // Utworzono falls back to the insert time; IDWiadomosci and NazwaPliku must be given with
        // every row.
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

        // Every column, including the three typed slots WartoscTxt0, WartoscNum0 and WartoscInt0,
        // is NOT NULL, so an insert fills all of them even when only one slot carries data. Only
        // Utworzono has a default.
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
        // IDStawkiVAT, WartoscStawkiVAT, Vat and Netto are appended by the PHStanOpakowan entry,
        // each with default 0.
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

        // Opis and Target are appended later by the PHTargetInfoOdbiorca entry.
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
        // Stores StaraIlosc and NowaIlosc side by side rather than a single difference. The four
        // Wydruk value columns are appended later by the PHPozKorekta entry, each with default 0.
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

        // Potwierdzony defaults to 0 and Utworzono to the insert time, so an insert needs only
        // Szerokosc, Dlugosc, Dokladnosc, ZrodloOdczytu and CzasOdczytu. Predkosc is appended
        // later.
        if (DbObjectHelper.TableExists(db, "PHLokalizacja")==false) {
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

        // Has an INT key and no NOT NULL constraints, so every column but the key may be NULL.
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
            // Checked only for a table that already exists. Without an ID column the table is
            // dropped and its rows are lost, and the block below recreates it with the current
            // layout during this same call.
            if (DbObjectHelper.ColumnExists(db, "PHPozycjaDynamiczna", "ID")==false) {
                db.execSQL("DROP TABLE PHPozycjaDynamiczna");
            }
        }
        // Also true right after the drop above; that is how the old layout gets replaced.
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
        // HistoriaWPieciu is appended later by the PHKontrahentTowarHistoria entry with default 0.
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

        // Each row stores ProgOd and ProgDo as REAL bounds, together with Cena and IDUslugi. The
        // schema has no check constraint relating the two bounds.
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

        // Uwagi and Wymagany are appended later by the PHPlatnoscKierowcy entry.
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
        // Aktywna and Tresc are NOT NULL with no default. StanSynchronizacji, with the
        // ZMODYFIKOWANE code as default, SzukajPoTresc and IDKontrahenta are appended by the
        // PHNotatka entry.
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

        // Only Rodzaj must be supplied: ID, as an INTEGER key, is the rowid alias, and Utworzono
        // defaults to the insert time.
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

        // Every column except ID and Utworzono is NOT NULL without a default, including
        // ProceduraSQL and Layout, which are stored as plain text. Opcje is appended later.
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
        // No key and no constraints, so the same id and data can appear in more than one row.
        if (DbObjectHelper.TableExists(db, "PHDzienWolny")==false) {
            String sql = "CREATE TABLE PHDzienWolny" +
                    " ( " +
                    "id int," +
                    "data DATETIME " +
                    " ) ";

            db.execSQL(sql);
        }
        // No key, so nothing prevents two rows with the same IDTowaru and IDZamiennika.
        if (DbObjectHelper.TableExists(db, "PHZestaw")==false) {
            String sql = "CREATE TABLE PHZestaw" +
                    " ( " +
                    " IDTowaru INTEGER NOT NULL, " +
                    " IDZamiennika INTEGER NOT NULL, " +
                    " Ilosc REAL NOT NULL " +
                    " ) ";
            db.execSQL(sql);


        }

        // CzasWejscia and CzasWyjscia are the only nullable columns, so a row can be stored before
        // either time is set.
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
        // No key; all four columns are required on insert.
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
        // ID, Symbol, Data and Wartosc are required and no key is declared. IDPlatnosci is
        // appended later by the PHSplata entry.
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
        // No key. Dodawanie is appended later by the PHKontrahentInfo entry with default 0.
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

        // No key; ID, Znacznik and Logowanie are all required.
        if (DbObjectHelper.TableExists(db, "PHBladZnacznik")==false) {
            String sql = "CREATE TABLE PHBladZnacznik" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Znacznik TEXT NOT NULL, " +
                    " Logowanie INT NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        // Declared without a primary key, so ID values are not checked for uniqueness.
        if (DbObjectHelper.TableExists(db, "PHANSzablon")==false) {
            String sql = "CREATE TABLE PHANSzablon" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " Symbol TEXT NOT NULL, " +
                    " Opis TEXT NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        // No key. IDNadrzednego and WarunekWidocznosci are appended later as nullable columns with
        // no default.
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
        // All nine columns are NOT NULL, the DataOd and DataDo pair included. Szybka is appended
        // later with default 0.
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
        // Pairs IDDefAnkiety with one IDKontrahenta. With no key, the same pair may be stored
        // twice.
        if (DbObjectHelper.TableExists(db, "PHANDefAnkietyKontrahent")==false) {
            String sql = "CREATE TABLE PHANDefAnkietyKontrahent" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDefAnkiety INTEGER NOT NULL, " +
                    " IDKontrahenta INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }
        // Same shape as the previous table, with IDGrupyKontrahenta in place of IDKontrahenta, and
        // likewise no key.
        if (DbObjectHelper.TableExists(db, "PHANDefAnkietyGrupaKontrahenta")==false) {
            String sql = "CREATE TABLE PHANDefAnkietyGrupaKontrahenta" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDDefAnkiety INTEGER NOT NULL, " +
                    " IDGrupyKontrahenta INTEGER NOT NULL " +
                    " ) ";

            db.execSQL(sql);

        }

        // ZatwierdzonoPH is the only nullable column. The index list later adds
        // ind_PHANAnkieta_GUID and ind_PHANAnkieta_guidakcji, and the PHANAnkieta entry appends
        // StanSynchronizacji.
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
        // Once the unique index ind_phanpozankiety_guidankiety_idpozszablonu from the index list
        // exists, there can be only one row per GUIDAnkiety and IDPozSzablonu pair, and a second
        // insert for the same pair fails. IDAnkiety is appended later.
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

        // ID is the rowid alias; IDTowaru, IDGrupy and IDGrupyKontrahentow are all required.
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
        // Keyed on (IDKontrahenta, DniZadan) and without IDVana. The migration in
        // DodajBrakujaceKolumny runs whenever IDVana is missing, so a table created by this
        // statement is converted on the same call into one keyed on (IDKontrahenta, DniZadan,
        // IDVana).
        if (DbObjectHelper.TableExists(db, "PHKontrahentDniZadan")==false) {
            String sql = "CREATE TABLE PHKontrahentDniZadan" +
                    " ( " +
                    " IDKontrahenta INTEGER NOT NULL, " +
                    " DniZadan INTEGER NOT NULL, " +
                    " Waga INTEGER NOT NULL, " +
                    " PRIMARY KEY ( IDKontrahenta, DniZadan ) " +
                    " ) ";

            db.execSQL(sql);

        }
        // Utworzono defaults to the insert time; the other columns are required. IDMagazynu,
        // Kolejnosc, CenaMinimalna and Kontrahent are appended later.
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

        // The ZMODYFIKOWANE code is concatenated into the DDL, so the default is fixed when the
        // table is created; a later change to the enum does not reach existing databases.
        // Utworzono is appended by the PHEmail entry.
        if (DbObjectHelper.TableExists(db, "PHEmail")==false) {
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

        // Creation, seeding and the import from older files share this one check, so the import
        // runs only on the call that first creates the table.
        if (DbObjectHelper.TableExists(db, "PHKonfiguracja")==false) {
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

            // Seeds the single row with PH_ID 0 and empty strings. The updates below have no WHERE
            // clause and change every row, which here means just this one.
            sql = " insert into PHKonfiguracja(PH_ID, SERVICE_EndpointAddress, SERVICEALT_EndpointAddress, PRINTER_Nazwa, PRINTER_Adres)  select 0, '', '', '' , '' ";

            db.execSQL(sql);

            // copy the settings from the older configuration files into the new table
            FileInputStream fis;
            String vals[];
            // One ConfigXMLDB reader serves every file. Each read is passed the wanted key names
            // and returns an array read position by position against them, as the uses of vals[0]
            // and vals[1] below show.
            ConfigXMLDB dbConfigXMLDB = new ConfigXMLDB();
            // Files are read in a fixed order: online.txt, service.txt, servicealt.txt, the
            // optional alt.txt, then printer.txt. A missing file other than alt.txt jumps straight
            // to the outer catch, so every file after it is skipped as well, even if present.
            try {
                // openFileInput opens a file by name in the app's private files directory and
                // throws FileNotFoundException when the file is absent.
                fis = context.openFileInput("online.txt");
                vals = new String[]{"ph.id"};
                vals = dbConfigXMLDB.readOnlineXML(vals, fis);

                // An empty value leaves PH_ID at 0 from the seed row. The value is bound as a
                // parameter, and the INTEGER affinity of PH_ID stores text that looks like an
                // integer as a number, so '12' becomes 12.
                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set PH_ID = ?";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                // service.txt and servicealt.txt are read with the same readServiceXML call and
                // the same key; only the target column differs.
                fis = context.openFileInput("service.txt");
                vals = new String[]{"EndpointAddress"};
                vals = dbConfigXMLDB.readServiceXML(vals, fis);

                // An empty endpoint keeps the '' written by the seed row.
                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set SERVICE_EndpointAddress = ? ";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                fis = context.openFileInput("servicealt.txt");
                vals = new String[]{"EndpointAddress"};
                vals = dbConfigXMLDB.readServiceXML(vals, fis);

                // Same rule for the alternative endpoint: only a non-empty value overwrites the
                // seed.
                if (!vals[0].equals("")) {
                    sql = " update PHKonfiguracja set SERVICEALT_EndpointAddress = ? ";
                    db.execSQL(sql, new Object[]{vals[0]});
                }

                // The nested try makes alt.txt optional: its absence is handled here, so reading
                // continues with printer.txt.
                try {
                    fis = context.openFileInput("alt.txt");
                    vals = new String[]{dbConfigXMLDB.readUpdaterFlag(fis)};
                } catch (FileNotFoundException e) {
                    // With the fallback "0", the update below writes 0.
                    vals = new String[]{"0"};
                }

                // Only the exact text "1" yields 1; any other value, the fallback included, yields
                // 0. The digit is built into the SQL, and the statement changes every row of
                // phstanterminala.
                sql = " update phstanterminala set AlternatywnySerwis = " + (vals[0].equals("1") == true ? 1 : 0);
                db.execSQL(sql);

                fis = context.openFileInput("printer.txt");
                // The keys "name" and "address" come back in that order, so vals[0] goes to
                // PRINTER_Nazwa and vals[1] to PRINTER_Adres.
                vals = new String[]{"name", "address"};
                vals = dbConfigXMLDB.readPrinterXML(vals, fis);

                sql = " update PHKonfiguracja set PRINTER_Nazwa = ?, PRINTER_Adres = ? ";
                // Unlike the earlier updates, both printer columns are written without an
                // empty-value check, so whatever the reader returns replaces the seeded ''.
                db.execSQL(sql, new Object[]{String.valueOf(vals[0]), String.valueOf(vals[1])});
            } catch (FileNotFoundException fnf) {
                // a missing configuration file leaves the remaining defaults in place
            }
        }

        // Zdjecie is an INTEGER column here, whereas PHKoncesja and PHKrokAkcji have a TEXT column
        // of that name.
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

        // All columns are required; Numerator is free text stored next to the integer Wartosc.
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

        // No key, so the same IDPromocji and IDMagazynu pair can be stored more than once.
        if (DbObjectHelper.TableExists(db, "PHPromocjaMagazyn")==false) {
            String sql = "CREATE TABLE PHPromocjaMagazyn" +
                    " ( " +
                    " ID INTEGER NOT NULL, " +
                    " IDPromocji INTEGER NOT NULL, " +
                    " IDMagazynu INTEGER NOT NULL " +
                    " ) ";
            db.execSQL(sql);

        }

        // ID is AUTOINCREMENT. StanSynchronizacji, Plik and Nazwa have no defaults, so every
        // insert must give them; only ID and Utworzono are filled automatically. PHTankowanie and
        // PHWymianaRozrzadu follow the same pattern.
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

        // Same pattern as PHWymianaOleju, with Objetosc in place of DataWymiany.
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

        // ID is the rowid alias but not AUTOINCREMENT, so explicit IDs can be stored and a deleted
        // ID may be handed out again. WymianaRozrzadu is appended later with default 0.
        if (DbObjectHelper.TableExists(db, "PHSamochod")==false) {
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
        // Data and Utworzono both default to the insert time, so they hold the same timestamp
        // unless Data is given. GUID is appended later by the PHMaterialPromocyjny entry.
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

        // numeric(12, 3) gives Ilosc NUMERIC affinity; SQLite ignores the precision and scale, so
        // they do not limit stored values. DataWaznosci is the only nullable column.
        if (DbObjectHelper.TableExists(db, "PHStanMagazynowyDataWaznosci")==false) {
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

            // Created only together with the table, and not listed in the index list of
            // DodajBrakujaceKolumny, so a table that already exists without this index does not
            // get it.
            sql = " CREATE INDEX ind_PHStanMagazynowyDataWaznosci_idtowaru ON PHStanMagazynowyDataWaznosci(idtowaru ASC); ";

            db.execSQL(sql);

        }
        // GUIDZadania, IDPlatnosci and IDDokumentuHandlowego are all NOT NULL, so a row cannot be
        // stored without all three references and Wartosc.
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

        // Column for column the same as PHWymianaOleju, including the AUTOINCREMENT ID and the
        // three columns without defaults.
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
        // Utworzono has no default in this table and must be supplied.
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
        // Utworzono defaults to the insert time, while StanSynchronizacji has no default and must
        // be given.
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
        // Holds IDDokumentu and IDTowaru under an INTEGER key; both references are required.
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

        // No key and no ID, so nothing limits the table to one row per IDTowaru.
        if (DbObjectHelper.TableExists(db, "PHOpakowanieVAN")==false) {
            String sql = "CREATE TABLE PHOpakowanieVAN"+
                    " ( "+
                    " IDTowaru INTEGER NOT NULL, "+
                    " Ilosc REAL NOT NULL "+
                    " ) ";

            db.execSQL(sql);

        }

        // Modyfikacja must be supplied, while Utworzono defaults to the insert time, so the two
        // timestamps are set independently.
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

        // No key and no constraints; ID is an ordinary INT column here.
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

        // Pairs IDWaluty with Kurs and has no key, so several rates for one IDWaluty can coexist
        // and readers have to choose between them.
        if (DbObjectHelper.TableExists(db, "PHPozTabeliKursowej")==false) {
            String sql = "CREATE TABLE PHPozTabeliKursowej"+
                    " ( " +
                    "IDWaluty INT,"+
                    "Kurs REAL"+
                    " ) ";

            db.execSQL(sql);
        }

        // Declares both iddok and IDDokDocelowy directly; neither column is constrained.
        if (DbObjectHelper.TableExists(db, "PHDokZgrupowany")==false) {
            String sql = "CREATE TABLE PHDokZgrupowany"+
                    " ( " +
                    "iddok int,"+
                    " IDDokDocelowy INT"+
                    " ) ";

            db.execSQL(sql);
        }

    }

    /**
     * Full upgrade entry point; a null db skips everything. The steps run in this order: missing
     * tables, the view, building the per-table column lists (during which the PHKontrahentDniZadan
     * key migration runs), adding every missing column, rebuilding PHLicznik without its key, and
     * creating missing indexes. Indexes come last because some of them cover columns that the
     * column step adds.
     */
    public void DodajBrakujaceKolumny(SQLiteDatabase db, Context ctx) {
        if (db != null) {
            DodajBrakujaceTabele(db, ctx);
            DodajBrakujaceWidoki(db);

            // tableList collects every entry and is walked only near the end. The shared variables
            // table, columnList and column are reassigned for every entry, so each block has to
            // start with a new object; filling a reused one would change an entry already in the
            // list.
            Vector<DbDataTable> tableList = new Vector<>();
            DbDataTable table;
            Vector<DbDataColumn> columnList;
            DbDataColumn column;

            // PHTargetInfo as created by addListyKontrahentaStruktura already has Procent,
            // WartoscWykonana and WartoscPlanowana. They are listed here again, and the
            // ColumnExists check in the final loop skips them on such a table.
            table = new DbDataTable();
            table.Name = "PHTargetInfo";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Procent";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscWykonana";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscPlanowana";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // The Str columns pass the quoted SQL literal '' as Default and ValueForNull, so
                // the value handed to CreateColumn is already valid SQL text.
                column = new DbDataColumn();
                column.Name = "ProcentStr";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscWykonanaStr";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscPlanowanaStr";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Brak";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // The ColumnType 'Text' differs from 'TEXT' only in case; SQLite type names are
                // case-insensitive, so the affinity is the same.
                column = new DbDataColumn();
                column.Name = "BrakStr";
                column.ColumnType = "Text";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PoPlatniku";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Miesiace";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                // DataOd and DataDo are Datetime columns whose Default and ValueForNull are the ''
                // literal rather than a date expression.
                column = new DbDataColumn();
                column.Name = "DataOd";
                column.ColumnType = "Datetime";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "DataDo";
                column.ColumnType = "Datetime";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                // Komunikat is the last PHTargetInfo entry; like the other INT flags here it
                // defaults to 0.
                column = new DbDataColumn();
                column.Name = "Komunikat";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            // The finished column list is attached and the entry queued; nothing touches the
            // database until the loop near the end of this method.
            table.Columns = columnList;
            tableList.add(table);

            table = new DbDataTable();
            // PHDok's base layout comes from addPozDokStruktura; the entries below extend it,
            // almost all NOT NULL with a literal default.
            table.Name = "PHDok";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RabatProc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDObce";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TypDokumentu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "StanOT";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Default is the quoted text '0', while ValueForNull is the expression
                // (datetime('now')); CreateColumn receives both. PHZadanie, PHAkcja and PHEmail
                // use the same pair for their Utworzono.
                column = new DbDataColumn();
                column.Name = "Utworzono";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                column.Default = "'0'";
                column.ValueForNull = "(datetime('now'))";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PochodzenieDok";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RodzajAkcji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Numer";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NumerKorekty";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BladKomunikat";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                // Defaults to 1, not the 0 used by the neighbouring INT columns.
                // ind_PHDok_potwierdzony in the index list covers this column, and it can be
                // created because the column loop runs before the index loop.
                column = new DbDataColumn();
                column.Name = "Potwierdzony";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "1";
                column.ValueForNull = "1";
                columnList.add(column);
            }
            {
                // Only Name, ColumnType and IsNull are set; Default and ValueForNull keep whatever
                // DbDataColumn starts them with. The same holds for every later entry that sets no
                // default.
                column = new DbDataColumn();
                column.Name = "GUIDGlownego";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "OpakowaniaWartosc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PunktGeo";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDDystrybutora";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "EmailDystrybutor";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NumerKP";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NumerFakturyOpakowania";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "OdwroconeOpakowania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CzyDrukowacKP";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Email";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RentownoscKwota";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RentownoscProc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SaldoPlatnosci";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "InfoFabryczne";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Kanal";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // RodzajOperacjiOpakowania and TerminPlatnosciOpakowania use -1 for both Default
                // and ValueForNull, unlike the 0 used by the other INT columns of PHDok.
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpakowania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "-1";
                column.ValueForNull = "-1";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TerminPlatnosciOpakowania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "-1";
                column.ValueForNull = "-1";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "DokDlaGratisow";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "OsobnaFaktura";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NumerDodatkowy1";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                // Spelled IDwaluty here and IDWaluty in PHKontrahent; SQLite matches column names
                // without regard to case.
                column = new DbDataColumn();
                column.Name = "IDwaluty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Default 1 for KursWaluty, against 0 for IDwaluty just above.
                column = new DbDataColumn();
                column.Name = "KursWaluty";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "1";
                column.ValueForNull = "1";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends PHPoz from addPozDokStruktura; most entries are REAL NOT NULL with default
            // 0.
            table = new DbDataTable();
            table.Name = "PHPoz";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "WartoscNetto";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscBrutto";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNettoBezRabatu";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscBruttoBezRabatu";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscFaktura";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Nullable and without any default, unlike the price columns around it, so a NULL
                // here stays distinct from a price of 0.
                column = new DbDataColumn();
                column.Name = "CenaPromocja";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RabatProcDW";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaDetalicznaNettoUpust";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaDetalicznaBruttoUpust";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaNettoOryginalna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaBruttoOryginalna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaNettoRentownosc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "wartoscNettoRentownosc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "wartoscNettoRentownoscProc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezUstalaniaCenyRozliczeniowej";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezRentownosci";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UpustPromocja";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UpustPromocjaDodatkowy";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaNettoEfektywna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaBruttoEfektywna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LimitCalkowity";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LimitKlienta";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Wykorzystano";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WykorzystanoKlient";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDPromocji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UpustDodatkowy";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RodzajUpustDodatkowy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscPrzyjeta";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscWydana";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscOryginalna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscPrzyjetaPodana";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Uwagi";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscSztuka";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SredniaCenaZakupu";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaNettoOstateczna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Lowercase 'int' is the same SQLite type as 'INT'. IDMagazynu is nullable and has
                // no default.
                column = new DbDataColumn();
                column.Name = "IDMagazynu";
                column.ColumnType = "int";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CenaMinimalnaPromocjaFlaga";
                column.ColumnType = "int";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Last PHPoz entry; REAL with default 0 like most of the value columns before it.
                column = new DbDataColumn();
                column.Name = "CenaBruttoUsluga1";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Symbol, IDUzytkownika, IDMagazynu and IDGrupyKontrahentow repeat columns of the
            // PHVan CREATE in addStrukturaDodatkowa and are skipped there by the ColumnExists
            // check; IDUrzPlatniczego and everything after Flagi's predecessors are the truly new
            // columns.
            table = new DbDataTable();
            table.Name = "PHVan";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Symbol";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDUzytkownika";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDUrzPlatniczego";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDMagazynu";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDGrupyKontrahentow";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                // Flagi here is TEXT holding a fixed-width run of '0' characters as both Default
                // and ValueForNull. PHTowar and PHPromocja have an INT column of the same name
                // with default 0, so code reading Flagi has to know which table it is in.
                column = new DbDataColumn();
                column.Name = "Flagi";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                column.Default = "'00000000000000000000000000000000000000000000000000'";
                column.ValueForNull = "'00000000000000000000000000000000000000000000000000'";
                columnList.add(column);
            }
            {
                // The quoted '0' for an INT column is stored as integer 0 by SQLite's INTEGER
                // affinity, as with the other quoted zeros in PHVan.
                column = new DbDataColumn();
                column.Name = "IDWyroznika";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Imie";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Nazwisko";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Email";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Telefon";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDCennikaMinimalnego";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDCennikaZakupu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDCennikaCenaSrednia";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDMagazynuVanSellera";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                // The only PHVan entry whose Default ('0') and ValueForNull ('-1') differ.
                column = new DbDataColumn();
                column.Name = "GodzinaPrzypominania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'-1'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDMagazynuBonusow";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SymbolUrzPlatniczego";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDCennikaMaksymalnego";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "ProgRentownosciZamowienia";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Drukarka and IDKierowcy close the PHVan list as INT columns defaulting to 0.
                column = new DbDataColumn();
                column.Name = "Drukarka";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDKierowcy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // IDKontrahenta, Data, Rodzaj, Stan, StanSynchronizacji and Utworzono already exist in
            // the PHZadanie CREATE of addZadaniaStruktura, so on such a table the final loop skips
            // them.
            table = new DbDataTable();
            table.Name = "PHZadanie";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDKontrahenta";
                column.ColumnType = "INT";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Data";
                column.ColumnType = "DATETIME";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                // Rodzaj, Stan and StanSynchronizacji set only a Default and leave ValueForNull
                // unset, unlike most entries, which give both.
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Stan";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "StanSynchronizacji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Utworzono";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                column.Default = "'0'";
                column.ValueForNull = "(datetime('now'))";
                columnList.add(column);
            }
            {
                // ValueForNull refers to utworzono, the column listed just before. The final loop
                // adds columns in list order, so Utworzono is present when this entry is
                // processed; these two entries must stay in this order.
                column = new DbDataColumn();
                column.Name = "CzasRozpoczecia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                column.ValueForNull = "datetime(utworzono)";
                columnList.add(column);
            }
            {
                // No Default and no ValueForNull, so the column is NULL until something writes it.
                column = new DbDataColumn();
                column.Name = "CzasZakonczenia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Wymagana";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PowodZamkniecia";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // WartoscNum0 to WartoscNum4, WartoscInt0 to WartoscInt3 and WartoscTxt0 to
                // WartoscTxt1 are typed, nullable slots with no defaults.
                column = new DbDataColumn();
                column.Name = "WartoscNum0";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNum1";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNum2";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNum3";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNum4";
                column.ColumnType = "REAL";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscInt0";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscInt1";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscInt2";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscInt3";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "WartoscTxt0";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscTxt1";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                // Nullable here, while the PHAkcja CREATE declares GUIDZadania NOT NULL.
                column = new DbDataColumn();
                column.Name = "GuidZadania";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                // PunktGeo is NOT NULL with '' as both values, the same as in PHDok and PHAkcja.
                column = new DbDataColumn();
                column.Name = "PunktGeo";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // IDObiektu, Rodzaj, Stan, StanSynchronizacji and Utworzono are already in the PHAkcja
            // CREATE of addZadaniaStruktura; the remaining entries are new.
            table = new DbDataTable();
            table.Name = "PHAkcja";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDObiektu";
                column.ColumnType = "INT";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Stan";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "StanSynchronizacji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Utworzono";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                column.Default = "'0'";
                column.ValueForNull = "(datetime('now'))";
                columnList.add(column);
            }
            {
                // Zamknieta and Wyslana are nullable yet still carry 0 as Default and
                // ValueForNull.
                column = new DbDataColumn();
                column.Name = "Zamknieta";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Wyslana";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Depends on the Utworzono entry above in the same way as in PHZadanie, so the
                // list order has to be kept.
                column = new DbDataColumn();
                column.Name = "CzasRozpoczecia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                column.ValueForNull = "datetime(utworzono)";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CzasZakonczenia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Wymagana";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PowodZamkniecia";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // PHZadanie's CREATE already includes LP; PHAkcja gets it only from this entry.
                column = new DbDataColumn();
                column.Name = "LP";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // CzasZatwierdzenia is nullable with no default, like CzasZakonczenia.
                column = new DbDataColumn();
                column.Name = "CzasZatwierdzenia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PunktGeo";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // The base columns come from addPozDokStruktura. OstatniaSynchronizacja and
            // TylkoTowaryNaStanie are listed without defaults because they exist there already and
            // are skipped.
            table = new DbDataTable();
            table.Name = "PHStanTerminala";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "OstatniaSynchronizacja";
                column.ColumnType = "INT";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TylkoTowaryNaStanie";
                column.ColumnType = "INT";
                column.IsNull = false;
                columnList.add(column);
            }
            {
                // -1 matches the value that the seed row in addPozDokStruktura writes to
                // SzablonWizyty.
                column = new DbDataColumn();
                column.Name = "SzablonWizyty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'-1'";
                column.ValueForNull = "-1";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezSynchronizacji";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Email";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Wibracja";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // LastToken and LastTokenPrezenter are nullable TEXT columns.
                column = new DbDataColumn();
                column.Name = "LastToken";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LastTokenPrezenter";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UruchomAkcje";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "HasloZabezpieczajace";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "OczekiwanaWersja";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WersjaSerwisu";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "KomunikatSynchronizacja";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDKontrahenta";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDVana";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "PominBonusy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Usluga";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Package";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }
            {
                // The PHKonfiguracja import in DodajBrakujaceTabele writes this column through an
                // update on phstanterminala.
                column = new DbDataColumn();
                column.Name = "AlternatywnySerwis";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Urlop";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "KoniecznaSynchronizacja";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // ImportZdjec is the last PHStanTerminala entry; nullable with default 0.
                column = new DbDataColumn();
                column.Name = "ImportZdjec";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends the PHTerminPlatnosci of addStrukturaDodatkowa with four INT columns, each
            // defaulting to 0.
            table = new DbDataTable();
            table.Name = "PHTerminPlatnosci";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDCennika";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDPlatformy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Offset";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // These four entries extend the PHStanOpakowan table created in DodajBrakujaceTabele.
            table = new DbDataTable();
            table.Name = "PHStanOpakowan";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDStawkiVAT";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscStawkiVAT";
                column.ColumnType = "real";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Vat";
                column.ColumnType = "real";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Netto is declared INT, while Vat and WartoscStawkiVAT are 'real'; lowercase real
                // gives the same REAL affinity.
                column = new DbDataColumn();
                column.Name = "Netto";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // For these entries Default is quoted, such as '0' or '1', and ValueForNull unquoted;
            // in an INT column both end up as the same integer under SQLite affinity.
            table = new DbDataTable();
            table.Name = "PHKLPole";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDStanuListy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Wysokosc and Szerokosc are nullable with no default.
                column = new DbDataColumn();
                column.Name = "Wysokosc";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Szerokosc";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Widoczne";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'1'";
                column.ValueForNull = "1";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends the PHKontrahent of addKontrahentStruktura.
            table = new DbDataTable();
            table.Name = "PHKontrahent";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDPlatnika";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "MinimumLogistyczne";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "StanWspolpracy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // ValueForNull is an SQL expression over the row's own Symbol, so this search
                // column is derived from existing data rather than set to a constant; Default
                // stays ''.
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbol";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Symbol,'')";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SzukajPoNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Nazwa,'')";
                columnList.add(column);
            }
            {
                // Joins Symbol and Nazwa with two spaces, treating each NULL as ''. Example:
                // Symbol 'A1' with Nazwa NULL gives 'A1  '; Symbol NULL with Nazwa 'X' gives '
                // X'.
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbolNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Symbol,'') || '  ' || coalesce(Nazwa,'')";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TerminPlatnosci";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Default '0' and ValueForNull 42 differ here; CreateColumn receives the two
                // values separately.
                column = new DbDataColumn();
                column.Name = "RodzajOperacji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "42";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CzyPlatnik";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "DomyslnyRodzajDokumentu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Przedstawiciel and Modyfikacja are nullable with no defaults.
                column = new DbDataColumn();
                column.Name = "Przedstawiciel";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Modyfikacja";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Promocje";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SprzedazDetaliczna";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TerminPlatnosciOpak";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // RodzajOperacjiOpak is listed twice with identical settings.
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpak";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Once the first entry has added the column, ColumnExists is true for this one and
                // the final loop skips it.
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpak";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezRentownosci";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "GrupaCenowaOryginalna";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Siec";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "ZlyPlatnik";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // Pokazywany defaults to 1, unlike the surrounding INT columns.
                column = new DbDataColumn();
                column.Name = "Pokazywany";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "1";
                column.ValueForNull = "1";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "DniDostawy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezOplatyTransport";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NazwaBanku";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NumerRachunku";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "DniZadan";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "DomyslnySzablonZadania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Grupa1";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Grupa2";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "EdycjaMagazynu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // DlugoscGeo and SzerokoscGeo are REAL NOT NULL with default 0.
                column = new DbDataColumn();
                column.Name = "DlugoscGeo";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "SzerokoscGeo";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "MailOferta";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "ROpakOdNetto";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "NRKlienta";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                // IDWaluty closes the currency-related columns with default 0.
                column = new DbDataColumn();
                column.Name = "IDWaluty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // SredniaIloscDniSpoznienia and SredniaWartoscZalegania are REAL with default 0.
                column = new DbDataColumn();
                column.Name = "SredniaIloscDniSpoznienia";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SredniaWartoscZalegania";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends the PHTowar of addStrukturaDodatkowa.
            table = new DbDataTable();
            table.Name = "PHTowar";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbol";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Symbol,'')";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SzukajPoNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Nazwa,'')";
                columnList.add(column);
            }
            {
                // Same formula as in PHKontrahent: Symbol and Nazwa joined by two spaces, with
                // NULL read as ''.
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbolNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Symbol,'') || '  ' || coalesce(Nazwa,'')";
                columnList.add(column);
            }
            {
                // CenaUrzedowa and UpustDW say INTEGER while UpustLisc says INT; both names give
                // INTEGER affinity in SQLite.
                column = new DbDataColumn();
                column.Name = "CenaUrzedowa";
                column.ColumnType = "INTEGER";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UpustDW";
                column.ColumnType = "INTEGER";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "UpustLisc";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IloscCalkowita";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "ZbiorczaIloscCalkowita";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "KodKreskowy";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(KodKreskowy,'')";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "cenaRentownosc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDPlatformy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Ukryty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Nowosc";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "MatPromo";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // Flagi in PHTowar is INT with default 0, unlike the TEXT Flagi of PHVan.
                column = new DbDataColumn();
                column.Name = "Flagi";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "OpZbiorcze";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "OpZbiorczeDomyslny";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "PKWIU";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "WagaBrutto";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "PrzelicznikWaga";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "RodzajTowaru";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "JednostkaSprzedazy";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Wyroznienie";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Targety";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "BonusTowar";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Uwagi";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "BezUstalaniaCenyRozliczeniowej";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Objetosc";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // IDNadrzednego is INT with default 0.
                column = new DbDataColumn();
                column.Name = "IDNadrzednego";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "NazwaKolor";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "WartoscIntKolor";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "NazwaRozmiar";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "WartoscIntRozmiar";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Specyfikacja";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Rodzaj already exists in the PHLas CREATE of addStrukturaDodatkowa and is skipped
            // there. The two search columns are new and are derived from Symbol and Nazwa as in
            // PHKontrahent, without a combined column.
            table = new DbDataTable();
            table.Name = "PHLas";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbol";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Symbol,'')";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "SzukajPoNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "coalesce(Nazwa,'')";
                columnList.add(column);
            }

            table.Columns = columnList;
            tableList.add(table);

            // Extends the PHPromocja of addStrukturaDodatkowa with four INT columns defaulting to
            // 0.
            table = new DbDataTable();
            table.Name = "PHPromocja";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Kolejnosc";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "DodanieDoZO";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Flagi";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "BezParagonu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Adds IDDokDocelowy to the one-column table created in DodajBrakujaceTabele.
            table = new DbDataTable();
            table.Name = "PHDokSkopiowany";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDDokDocelowy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // ind_PHPromocjaTowar_limitklienta in the index list needs the LimitKlienta column
            // from this entry, which the column loop adds before the index loop runs.
            table = new DbDataTable();
            table.Name = "PHPromocjaTowar";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Upust";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // Aktywna is nullable but still has 0 as Default and ValueForNull.
                column = new DbDataColumn();
                column.Name = "Aktywna";
                column.ColumnType = "INT";
                column.IsNull = true;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LimitCalkowity";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LimitKlienta";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Wykorzystano";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WykorzystanoKlient";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "BezUstalaniaCenyRozliczeniowej";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // CenaMinimalna is declared INT here and INTEGER in PHPromocjaTowarPrzecena; the
                // affinity is the same.
                column = new DbDataColumn();
                column.Name = "CenaMinimalna";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // GuidZadania sets IsNull and ValueForNull only, leaving Default unset.
            table = new DbDataTable();
            table.Name = "PHKPDok";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "GuidZadania";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                column.ValueForNull = "'00000000000000000000000000000000'";
                columnList.add(column);
            }
            {
                // SilaSygnalu is NOT NULL TEXT with '' as both values.
                column = new DbDataColumn();
                column.Name = "SilaSygnalu";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // OpisPlatnosci defaults to '' in PHKPPoz.
            table = new DbDataTable();
            table.Name = "PHKPPoz";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "OpisPlatnosci";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Adds Nazwa, Symbol and JM to the PHOpakowanie of addKontrahentStruktura, which has
            // none of them.
            table = new DbDataTable();
            table.Name = "PHOpakowanie";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Nazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Symbol";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "JM";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends the PHPlatnosc of addPlatnoscStruktura with six columns.
            table = new DbDataTable();
            table.Name = "PHPlatnosc";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDOdbiorcy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Typ";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDPlatformy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RodzajOperacji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpis";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "TerminPlatnosci";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            table.Columns = columnList;
            tableList.add(table);

            // Potwierdzone is nullable with no default.
            table = new DbDataTable();
            table.Name = "PHDostepneID";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Potwierdzone";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // CzyWybrane is nullable with no default.
            table = new DbDataTable();
            table.Name = "PHPolaObiektu";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "CzyWybrane";
                column.ColumnType = "INT";
                column.IsNull = true;
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Extends the three-column table of addTypyDokumentowKontrahentaStruktura.
            table = new DbDataTable();
            table.Name = "PHTypyDokumentowKontrahenta";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WidocznyWAsent";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Adds an ID to PHUpust, which DodajBrakujaceTabele creates without one; as a plain
            // INT NOT NULL column it is neither unique nor generated.
            table = new DbDataTable();
            table.Name = "PHUpust";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "ID";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDPromocji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // The three PHPBBonus entries are each INT or REAL with default 0.
            table = new DbDataTable();
            table.Name = "PHPBBonus";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "LimitCalkowity";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "LimitKlienta";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDPozLimitowej";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            table.Columns = columnList;
            tableList.add(table);

            // Extends PHPozBonus; every entry is NOT NULL with a literal default.
            table = new DbDataTable();
            table.Name = "PHPozBonus";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IloscNominalna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscOryginalna";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscNetto";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "WartoscBrutto";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IloscFaktura";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                // GUIDDokumentu uses ColumnType 'Text', which SQLite treats the same as TEXT.
                column = new DbDataColumn();
                column.Name = "GUIDDokumentu";
                column.ColumnType = "Text";
                column.IsNull = false;
                column.Default = "";
                column.ValueForNull = "";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDMagazynu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "Upust";
                column.ColumnType = "REAL";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Four columns for PHPBKol, all NOT NULL with defaults.
            table = new DbDataTable();
            table.Name = "PHPBKol";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "OpisWykorzystano";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDPromocjiPodstawowej";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "CzyKaskadowa";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "BezParagonu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            // Rodzaj through Wartosc already exist in the CREATE in DodajBrakujaceTabele and are
            // skipped; only IDMagazynu can be new. Any column added here becomes part of the field
            // list that the later PHLicznik rebuild copies.
            table = new DbDataTable();
            table.Name = "PHLicznik";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Postfix";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Prefix";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Glebokosc";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Typ";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "Wartosc";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "IDMagazynu";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            table.Columns = columnList;
            tableList.add(table);

            // Adds Rodzaj and CSS to PHTransformata.
            table = new DbDataTable();
            table.Name = "PHTransformata";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Rodzaj";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
                column = new DbDataColumn();
                column.Name = "CSS";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                column.ValueForNull = "''";
                columnList.add(column);
            }

            table.Columns = columnList;
            tableList.add(table);

            // From here on the blocks drop the extra braces; otherwise the pattern is unchanged.
            table = new DbDataTable();
            table.Name = "PHDokPBIlosc";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDPromocji";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds ID and the three PoPlatniku flags to PHBlokadyPlatforma.
            table = new DbDataTable();
            table.Name = "PHBlokadyPlatforma";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "ID";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Blokada1PoPlatniku";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Blokada2PoPlatniku";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Blokada3PoPlatniku";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);


            // Modyfikacja is nullable with no default; Skasowany defaults to 0.
            table = new DbDataTable();
            table.Name = "PHKontakt";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Modyfikacja";
            column.ColumnType = "INT";
            column.IsNull = true;
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Skasowany";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Paczka to PHPBKryterium.
            table = new DbDataTable();
            table.Name = "PHPBKryterium";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Paczka";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // PHSzablonWizyty can come from addZadaniaStruktura or from addStrukturaDodatkowa,
            // whichever ran first; Wymagane is added to either layout.
            table = new DbDataTable();
            table.Name = "PHSzablonWizyty";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Wymagane";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Data is NOT NULL with neither Default nor ValueForNull set.
            table = new DbDataTable();
            table.Name = "PHRPDzienKontrahent";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Data";
            column.ColumnType = "DATETIME";
            column.IsNull = false;
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // StanSynchronizacji defaults to the ZSYNCHRONIZOWANE code, turned into text with +
            // "".
            table = new DbDataTable();
            table.Name = "PHRPDzien";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Stan";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Przeczytana defaults to 0 for PHWiadomosc.
            table = new DbDataTable();
            table.Name = "PHWiadomosc";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Przeczytana";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Opis and Ukryty to PHSlownik.
            table = new DbDataTable();
            table.Name = "PHSlownik";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Opis";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Ukryty";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Opis and Target to PHTargetInfoOdbiorca.
            table = new DbDataTable();
            table.Name = "PHTargetInfoOdbiorca";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Opis";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "Target";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);


            // Four REAL columns, each defaulting to 0.
            table = new DbDataTable();
            table.Name = "PHPozKorekta";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "WartoscNettoByloWydruk";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "WartoscVatByloWydruk";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "WartoscNettoJestWydruk";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "WartoscVatJestWydruk";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // PHStanMagazynowy comes from addStanMagazynowyStruktura; WDrodze is added with
            // default 0.
            table = new DbDataTable();
            table.Name = "PHStanMagazynowy";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "WDrodze";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Uwagi and Wymagany to PHPlatnoscKierowcy.
            table = new DbDataTable();
            table.Name = "PHPlatnoscKierowcy";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Uwagi";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Wymagany";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // StanSynchronizacji defaults to ZMODYFIKOWANE here, whereas PHRPDzien, PHPodLicznik,
            // PHKoncesja and PHZdjecie use ZSYNCHRONIZOWANE.
            table = new DbDataTable();
            table.Name = "PHNotatka";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "SzukajPoTresc";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "IDKontrahenta";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Opcje to PHRaport.
            table = new DbDataTable();
            table.Name = "PHRaport";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Opcje";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds DataOd, DataDo and DodanieDoZO to PHPBNag.
            table = new DbDataTable();
            table.Name = "PHPBNag";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "DataOd";
            column.ColumnType = "Datetime";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "DataDo";
            column.ColumnType = "Datetime";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "DodanieDoZO";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds DokHandlowy to PHStanDok.
            table = new DbDataTable();
            table.Name = "PHStanDok";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "DokHandlowy";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Predkosc to PHLokalizacja.
            table = new DbDataTable();
            table.Name = "PHLokalizacja";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Predkosc";
            column.ColumnType = "REAL";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds IDPlatnosci to PHSplata.
            table = new DbDataTable();
            table.Name = "PHSplata";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDPlatnosci";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds IDAnkiety to PHANPozAnkiety.
            table = new DbDataTable();
            table.Name = "PHANPozAnkiety";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDAnkiety";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);


            // Adds Utworzono to PHEmail with the same Default and ValueForNull pair as PHDok.
            table = new DbDataTable();
            table.Name = "PHEmail";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Utworzono";
            column.ColumnType = "DATETIME";
            column.IsNull = true;
            column.Default = "'0'";
            column.ValueForNull = "(datetime('now'))";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds StanSynchronizacji with the ZMODYFIKOWANE code to PHANAnkieta.
            table = new DbDataTable();
            table.Name = "PHANAnkieta";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // The key migration right below needs both entries: its copy reads StanSynchronizacji,
            // and it fills GUID.
            table = new DbDataTable();
            table.Name = "PHKontrahentDniZadan";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZMODYFIKOWANE.getCode() + "";
            columnList.add(column);


            // GUID is nullable here so that it can be added to existing rows before the migration
            // fills it; the rebuilt table declares it NOT NULL.
            column = new DbDataColumn();
            column.Name = "GUID";
            column.ColumnType = "TEXT";
            column.IsNull = true;
            columnList.add(column);

            table.Columns = columnList;
            // After this call table still refers to the PHKontrahentDniZadan entry. The migration
            // below loops over table.Columns, so it has to stay before the next table = new
            // DbDataTable().
            tableList.add(table);

            // zmiana PK w PHKontrahentDniZadan na IDKontrahenta, DniZadan, IDVana

            if (DbObjectHelper.ColumnExists(db, "PHKontrahentDniZadan", "IDVana") == false) {

                // Every step from adding the columns to the final rename runs in this one try,
                // whose catch discards the exception. A failure at any step ends the migration
                // without a log line, and the method carries on with the next entry.
                try {
                    // The query reads guid and waga from the old table, and the copy below reads
                    // StanSynchronizacji. The column loop further down runs after this block, so
                    // the columns listed for this table just above are added here first.
                    for (DbDataColumn kolumna : table.Columns) {
                        // Same check-then-create as the final loop, so that loop later finds these
                        // columns present and skips them.
                        if (DbObjectHelper.ColumnExists(db, table.Name, kolumna.Name) == false)
                            DbObjectHelper.CreateColumn(db, table.Name, kolumna.Name, kolumna.ColumnType, kolumna.IsNull, kolumna.Default, kolumna.ValueForNull);
                    }
                    // Reads only the rows that still have no GUID; rows that already carry one are
                    // left alone.
                    Cursor c = db.rawQuery(" select IDKontrahenta as idkontrahenta, DniZadan as dnizadan, waga as waga " +
                            " from PHKontrahentDniZadan " +
                            " where guid is null ", null);

                    // moveToFirst returns false for an empty result, so the loop body does not run
                    // when every row already has a GUID.
                    boolean jest = c.moveToFirst();
                    while (jest == true) {

                        // Each row gets a fresh random UUID with its dashes removed, a
                        // 32-character hex string. Rows are matched on IDKontrahenta, DniZadan and
                        // waga plus guid is null; with (IDKontrahenta, DniZadan) as the key, each
                        // update matches at most one row.
                        String instrukcja =
                                " update PHKontrahentDniZadan " +
                                        " set GUID = '" + (UUID.randomUUID().toString().replace("-", "")) + "' " +
                                        " where IDKontrahenta = " + c.getInt(c.getColumnIndex("idkontrahenta")) +
                                        " and DniZadan = " + c.getInt(c.getColumnIndex("dnizadan")) +
                                        " and waga = " + c.getInt(c.getColumnIndex("waga")) +
                                        " and guid is null ";

                        // The values come from the cursor as integers and are concatenated into
                        // the SQL, so no quoting is needed for them.
                        db.execSQL(instrukcja);

                        jest = c.moveToNext();
                    }

                    // The cursor is closed before the table it reads from is dropped.
                    c.close();

                    // New table with the extra IDVana column and a key over (IDKontrahenta,
                    // DniZadan, IDVana). SQLite cannot change a primary key through ALTER TABLE,
                    // so a new table is built and filled instead.
                    db.execSQL(
                            " CREATE TABLE PHKontrahentDniZadanZmianaPK ( " +
                                    " IDKontrahenta INTEGER NOT NULL, " +
                                    " DniZadan INTEGER NOT NULL, " +
                                    " Waga INTEGER NOT NULL, " +
                                    " StanSynchronizacji INTEGER NOT NULL default " + StanSynchronizacji.ZMODYFIKOWANE.getCode() + ", " +
                                    " GUID Text NOT NULL, " +
                                    " IDVana INTEGER NOT NULL, " +
                                    " PRIMARY KEY ( IDKontrahenta, DniZadan, IDVana ) " +
                                    " ) ");


                    // Every row is copied with IDVana 0. The keys stay unique because
                    // (IDKontrahenta, DniZadan) was already unique and IDVana is the same for
                    // every row.
                    db.execSQL(" INSERT INTO PHKontrahentDniZadanZmianaPK (IDKontrahenta, DniZadan, Waga, StanSynchronizacji, GUID, IDVana) " +
                            " select IDKontrahenta, DniZadan, Waga, StanSynchronizacji, GUID, 0 from PHKontrahentDniZadan");

                    // The old table goes only after the copy has succeeded.
                    db.execSQL(" DROP TABLE PHKontrahentDniZadan");

                    // The rename puts the new layout under the old name, so on the next call the
                    // IDVana check finds the column and this block is skipped.
                    db.execSQL(" ALTER TABLE PHKontrahentDniZadanZmianaPK RENAME TO PHKontrahentDniZadan");
                } catch (Exception ex) {
                }
            }

            // Four columns for PHPromocjaTowarPrzecena, all NOT NULL with defaults.
            table = new DbDataTable();
            table.Name = "PHPromocjaTowarPrzecena";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDMagazynu";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Kolejnosc";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "CenaMinimalna";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Kontrahent";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // IDNadrzednego and WarunekWidocznosci are nullable with no defaults.
            table = new DbDataTable();
            table.Name = "PHANPozSzablonu";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDNadrzednego";
            column.ColumnType = "INTEGER";
            column.IsNull = true;
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "WarunekWidocznosci";
            column.ColumnType = "TEXT";
            column.IsNull = true;
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Prefix, Postfix and StanSynchronizacji to PHPodLicznik.
            table = new DbDataTable();
            table.Name = "PHPodLicznik";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Prefix";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "Postfix";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);


            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Dodawanie to PHKontrahentInfo.
            table = new DbDataTable();
            table.Name = "PHKontrahentInfo";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Dodawanie";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Zdjecie as TEXT, StanSynchronizacji and GUID to the PHKoncesja of
            // addKontrahentStruktura.
            table = new DbDataTable();
            table.Name = "PHKoncesja";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Zdjecie";
            column.ColumnType = "TEXT";
            column.IsNull = true;
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "GUID";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // PHZdjecie from addBlob has only ID, Dane and Plik; the six entries here extend it.
            table = new DbDataTable();
            table.Name = "PHZdjecie";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Nazwa";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "GUID";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "IDKontrahenta";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "Rodzaj";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            column = new DbDataColumn();
            column.Name = "IDObiektu";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds Szybka to PHANDefAnkiety.
            table = new DbDataTable();
            table.Name = "PHANDefAnkiety";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Szybka";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds HistoriaWPieciu to PHKontrahentTowarHistoria.
            table = new DbDataTable();
            table.Name = "PHKontrahentTowarHistoria";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "HistoriaWPieciu";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Pakiet is added to PHPozycjaDynamiczna, including one just rebuilt by
            // DodajBrakujaceTabele.
            table = new DbDataTable();
            table.Name = "PHPozycjaDynamiczna";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "Pakiet";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);


            // GUID for PHMaterialPromocyjny is NOT NULL with '' as both values.
            table = new DbDataTable();
            table.Name = "PHMaterialPromocyjny";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "GUID";
            column.ColumnType = "TEXT";
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds WymianaRozrzadu to PHSamochod.
            table = new DbDataTable();
            table.Name = "PHSamochod";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "WymianaRozrzadu";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Adds IDKontrahenta to the PHDopuszczalneFormyPlatnosci of addStrukturaDodatkowa.
            table = new DbDataTable();
            table.Name = "PHDopuszczalneFormyPlatnosci";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "IDKontrahenta";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // Walks every entry in the order added, so columns within a table are created in list
            // order and dependencies such as CzasRozpoczecia on Utworzono are met.
            for (DbDataTable t : tableList) {
                for (DbDataColumn c : t.Columns) {
                    // Only missing columns are attempted, so repeated runs and repeated entries
                    // cost one check each.
                    if (DbObjectHelper.ColumnExists(db, t.Name, c.Name) == false) {
                        // A failure is logged for its column and the loop moves on; one entry that
                        // cannot be added stops neither the others nor the PHLicznik rebuild and
                        // index creation below.
                        try {

                            // CreateColumn reports its outcome as a boolean; a false result is not
                            // logged.
                            boolean success = DbObjectHelper.CreateColumn(db, t.Name, c.Name, c.ColumnType, c.IsNull, c.Default, c.ValueForNull);
                            if (success)
                                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create column " + t.Name + " -> " + c.Name);
                        } catch (Exception e) {
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "ERROR: Create column " + t.Name + " -> " + c.Name + " msg: " + e.getLocalizedMessage());
                        }
                    }
                }
            }

            // rebuild PHLicznik without its primary key on [ID]
            String instrukcja = "";
            // Finds the stored CREATE text of PHLicznik only while it still contains PRIMARY KEY;
            // upper() on both the name and the SQL makes the match independent of case. Once the
            // table has been rebuilt it no longer matches, so the rebuild is not repeated.
            Cursor c = db.rawQuery(" select sql as sql from sqlite_master where type = 'table' and upper(name) = 'PHLICZNIK' and upper(sql) like '%PRIMARY KEY%'", null);
            if (c.moveToFirst() == true) {
                String sql = c.getString(c.getColumnIndex("sql"));


                // Locates the key clause as written by the CREATE in DodajBrakujaceTabele.
                // Example: '...Wartosc INTEGER NOT NULL,  PRIMARY KEY  (  [ID] ASC  )  ) ' is cut
                // to the text ending in 'NOT NULL', and appending ' )' closes the column list
                // without the key.
                int pos = sql.indexOf(",  PRIMARY KEY  (  [ID] ASC  )  )");
                instrukcja = sql.substring(0, pos) + " )";
                // String.replace changes every occurrence, turning 'CREATE TABLE PHLicznik' into
                // 'CREATE TABLE PHLicznikBezPK', so the new table can exist beside the old one.
                instrukcja = instrukcja.replace("PHLicznik", "PHLicznikBezPK");

            }
            c.close();

            // instrukcja stays empty when no keyed PHLicznik was found, and then the rebuild is
            // skipped.
            if (instrukcja.trim().length() > 0) {
                // LIMIT 1 is enough because only the column names are read, and a cursor reports
                // them even when the table has no rows.
                c = db.rawQuery(" select * from PHLicznik LIMIT 1", null);
                int counter = c.getColumnCount();
                String fields = "";
                // Example: columns ID, Rodzaj and Postfix give 'ID,Rodzaj,Postfix,', and the
                // trailing comma is cut afterwards to 'ID,Rodzaj,Postfix'.
                for (int i=0;i<counter;i++){
                    fields += c.getColumnName(i) + ",";

                }
                c.close();
                if (fields.endsWith(","))
                    fields = fields.substring(0, fields.length() - 1);

                // The new table is created before anything is dropped, so the copy below can still
                // read the old rows.
                db.execSQL(instrukcja);

                // The same field list is used on both sides, so each value lands in the column of
                // the same name.
                instrukcja = "INSERT INTO PHLicznikBezPK (" + fields + ") select " + fields + " from PHLicznik ";
                db.execSQL(instrukcja);
                // SQLite has no ALTER TABLE form that removes a primary key, hence the copy, drop
                // and rename.
                instrukcja = "DROP TABLE PHLicznik";
                db.execSQL(instrukcja);
                // After the rename the name is PHLicznik again, and the next call's sqlite_master
                // query no longer matches it.
                instrukcja = "ALTER TABLE PHLicznikBezPK RENAME TO PHLicznik";
                db.execSQL(instrukcja);
            }

            // Each statement must contain 'ind_' before its index name and ' ON ' after it,
            // because the loop below cuts the name out between those two markers to test whether
            // the index exists.
            String[] indexes_create_strings = {
                    " CREATE INDEX ind_PHTowar_producentlisc ON PHTowar(producentlisc ASC); ",
                    " CREATE INDEX ind_PHTowar_asortymentlisc ON PHTowar(asortymentlisc ASC); ",
                    " CREATE INDEX ind_PHTowar_terminplatnoscilisc ON PHTowar(terminplatnoscilisc ASC); ",
                    " CREATE INDEX ind_PHPromocjaTowar_PromoTow ON PHPromocjaTowar(IDPromocji ASC, IDTowaru ASC); ",
                    " CREATE INDEX ind_phcena_TowGrKontr ON phcena(idtowaru ASC, idgrupykontrahentow ASC); ",
                    " CREATE INDEX ind_phcena_idtowaru ON phcena(idtowaru ASC); ",
                    " CREATE INDEX ind_PHStanMagazynowy_TowMag ON PHStanMagazynowy(idtowaru ASC, idmagazynu ASC); ",
                    " CREATE INDEX ind_PHWiadomoscKontrahent_idwiadomosci ON PHWiadomoscKontrahent(idwiadomosci ASC); ",
                    " CREATE INDEX ind_PHWiadomoscKontrahent_idkontrahenta ON PHWiadomoscKontrahent(idkontrahenta ASC); ",
                    " CREATE INDEX ind_PHWiadomoscVAN_idwiadomosci ON PHWiadomoscVAN(idwiadomosci ASC); ",
                    " CREATE INDEX ind_PHWiadomosc_pokazana ON PHWiadomosc(pokazana ASC); ",
                    " CREATE INDEX ind_PHDok_potwierdzony ON PHDok(Potwierdzony ASC); ",
                    " CREATE INDEX ind_PHTerminPlatnosci_IDTowaru ON PHTerminPlatnosci(IDTowaru ASC); ",
                    " CREATE INDEX ind_PHTerminPlatnosci_IDKontrahenta ON PHTerminPlatnosci(IDKontrahenta ASC); ",
                    " CREATE INDEX ind_PHTerminPlatnosci_IDGrupyTowaru ON PHTerminPlatnosci(IDGrupyTowaru ASC); ",
                    " CREATE INDEX ind_PHTerminPlatnosci_IDGrupyKontrahenta ON PHTerminPlatnosci(IDGrupyKontrahenta ASC); ",
                    " CREATE INDEX ind_PHPBKryterium_IDKolIDTow ON PHPBKryterium(IDKol ASC, IDTowaru ASC); ",
                    " CREATE INDEX ind_PHZmniejszenieStanu_IDTowIDMag ON PHZmniejszenieStanu(IDTowaru ASC, IDMagazynu ASC); ",
                    " CREATE INDEX ind_PHTowar_nazwa ON PHTowar(nazwa ASC); ",
                    " CREATE INDEX ind_phkppoz_idplatnosci ON phkppoz(idplatnosci ASC); ",
                    " CREATE INDEX ind_phakcja_guid ON phakcja(guid ASC); ",
                    " CREATE INDEX ind_phakcja_rodzaj ON phakcja(rodzaj ASC); ",
                    " CREATE INDEX ind_phakcja_idobiektu ON phakcja(idobiektu ASC); ",
                    " CREATE INDEX ind_PHPromocjaTowar_limitklienta ON PHPromocjaTowar(limitklienta ASC); ",
                    " CREATE UNIQUE INDEX ind_phanpozankiety_guidankiety_idpozszablonu ON phanpozankiety(guidankiety ASC, idpozszablonu ASC); ",
                    " CREATE INDEX ind_PHStanDok_iddokumentu ON PHStanDok(iddokumentu ASC); ",
                    " CREATE INDEX ind_PHDok_GUID ON PHDok(GUID ASC); ",
                    " CREATE INDEX ind_PHANAnkieta_GUID ON PHANAnkieta(GUID ASC); ",
                    " CREATE INDEX ind_PHKPDok_GUID ON PHKPDok(GUID ASC); ",
                    " CREATE INDEX ind_PHRPDzien_GUID ON PHRPDzien(GUID ASC); ",
                    " CREATE INDEX ind_PHANAnkieta_guidakcji ON PHANAnkieta(guidakcji asc); ",
            };
            for (String ics : indexes_create_strings) {
                // Example: ' CREATE UNIQUE INDEX ind_phanpozankiety_guidankiety_idpozszablonu ON
                // ...' gives 'ind_phanpozankiety_guidankiety_idpozszablonu'; the UNIQUE keyword
                // sits before 'ind_' and does not disturb the cut.
                String ix_name = ics.substring(ics.indexOf("ind_"), ics.indexOf(" ON "));

                // Existing indexes are skipped, since CREATE INDEX without IF NOT EXISTS fails on
                // a name already present.
                if (DbObjectHelper.IndexExists(db, ix_name) == false) {
                    // A statement that fails, for example because its table or column is missing
                    // or, for the unique index, because existing rows repeat a pair, is logged
                    // with the index name, and the loop goes on to the next statement.
                    try {
                        db.execSQL(ics);
                    } catch (Exception ex) {
                        Debug.Debug(Debug.DEBUG_TAG_INFO, "ERROR: Create index " + ix_name + ": " + ex.getLocalizedMessage());

                    }
                }
            }
        }
    }


    /**
     * Creates PHStanMagazynowy together with a single-column index on idtowaru, only when the
     * table is missing. The composite ind_PHStanMagazynowy_TowMag and the WDrodze column come
     * later from DodajBrakujaceKolumny.
     */
    public void addStanMagazynowyStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHStanMagazynowy")) {
                // ID as INTEGER under the table key is the rowid alias; Ilosc numeric(12, 3) has
                // NUMERIC affinity with no enforced scale.
                db.execSQL("CREATE TABLE PHStanMagazynowy ("
                        + "  ID INTEGER NOT NULL,"
                        + "  IDTowaru INTEGER NOT NULL,"
                        + "  IDMagazynu INTEGER NOT NULL,"
                        + "  Ilosc numeric(12, 3) NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ) "
                        + " ) ");
                // Made only together with the table, so an existing PHStanMagazynowy is not given
                // this index here.
                db.execSQL(" CREATE INDEX ind_PHStanMagazynowy_idtowaru"
                        +" ON PHStanMagazynowy(idtowaru ASC); ");
            }
        }
    }

    /**
     * android_metadata is the table in which Android's SQLite wrapper records the database locale.
     * This makes sure it exists and contains a 'pl_PL' row.
     */
    public void addAndroidMetadata(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "android_metadata")) {
                // The column default is 'pl_PL', but the insert below still writes the value
                // explicitly.
                db.execSQL(" CREATE TABLE android_metadata (locale TEXT DEFAULT 'pl_PL') ");
            }
            // Checks for the 'pl_PL' value specifically, so a table that holds another locale gets
            // a second row with 'pl_PL'.
            if (!DbObjectHelper.RowExists(db, "android_metadata", "locale", "pl_PL")) {
                db.execSQL(" INSERT INTO android_metadata VALUES ('pl_PL') ");
            }
        }
    }

    /**
     * Creates PHZdjecie with AUTOINCREMENT IDs, Dane as a BLOB and the Plik name. The column step
     * later adds Nazwa, StanSynchronizacji, GUID, IDKontrahenta, Rodzaj and IDObiektu.
     */
    public void addBlob(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHZdjecie")) {
                db.execSQL(" CREATE TABLE PHZdjecie"
                        + " ("
                        + "  ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "  Dane BLOB NOT NULL,"
                        + "  Plik TEXT NOT NULL"
                        + "  ) ");
            }
        }
    }

    /**
     * Creates PHKontrahent with its grupacenowa index, then PHKoncesja and PHOpakowanie, each only
     * when missing. SQLite checks FOREIGN KEY clauses only while foreign key enforcement is
     * switched on for the connection.
     */
    public void addKontrahentStruktura(SQLiteDatabase db) {

        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHKontrahent")) {
                // All eighteen columns are NOT NULL without defaults, so an insert must supply
                // every one of them.
                db
                        .execSQL("CREATE TABLE PHKontrahent ("
                                + "  ID INTEGER NOT NULL,"
                                + "  Symbol TEXT NOT NULL,"
                                + "  Nazwa TEXT NOT NULL,"
                                + "  GrupaCenowa INTEGER NOT NULL,"
                                + "  TerminPlatnosciLisc INTEGER NOT NULL,"
                                + "  DopuszczalnyKredyt REAL NOT NULL,"
                                + "  Warunek1 REAL NOT NULL,"
                                + "  Warunek2 REAL NOT NULL,"
                                + "  Warunek3 REAL NOT NULL,"
                                + "  IDMagazynu INTEGER NOT NULL,"
                                + "  NIP TEXT NOT NULL,"
                                + "  Kod TEXT NOT NULL,"
                                + "  Miasto TEXT NOT NULL,"
                                + "  Ulica TEXT NOT NULL,"
                                + "  Telefon TEXT NOT NULL,"
                                + "  Mail TEXT NOT NULL,"
                                + "  WWW TEXT NOT NULL,"
                                + "  Uwagi TEXT NOT NULL,"

                                + "  PRIMARY KEY "
                                + " ( "
                                + " [ID] ASC "
                                + " ) "
                                + " ) ");
                // Created only together with the table; an existing PHKontrahent without this
                // index does not get it here.
                db.execSQL(" CREATE INDEX ind_phkontrahent_grupacenowa"
                        + " ON "
                        + "phkontrahent(grupacenowa ASC); ");
            }
            // DataOd, DataDo and DataZezwolenia are all required datetimes, and IDKontrahenta
            // refers to PHKontrahent.
            if (!DbObjectHelper.TableExists(db, "PHKoncesja")) {
                db
                        .execSQL("CREATE TABLE PHKoncesja ("
                                + "  ID INTEGER NOT NULL,"
                                + "  IDKontrahenta INTEGER NOT NULL,"
                                + "  DataOd datetime NOT NULL,"
                                + "  DataDo datetime NOT NULL,"
                                + "  Rodzaj INTEGER NOT NULL,"
                                + "  DataZezwolenia datetime NOT NULL,"

                                + "  PRIMARY KEY "
                                + " ( "
                                + " [ID] ASC "
                                + " ) "

                                + " FOREIGN KEY(IDKontrahenta) REFERENCES PHKontrahent(ID) "
                                + " ) ");
            }
            // No key; rows refer to PHKontrahent and PHTowar by ID and carry Ilosc and Wartosc.
            if (!DbObjectHelper.TableExists(db, "PHOpakowanie")) {
                db
                        .execSQL("CREATE TABLE PHOpakowanie (" +
                                "  IDTowaru INTEGER NOT NULL," +
                                "  IDKontrahenta INTEGER NOT NULL," +
                                "  Ilosc REAL NOT NULL," +
                                "  Wartosc REAL NOT NULL," +
                                "  FOREIGN KEY(IDKontrahenta) REFERENCES PHKontrahent(ID)" +
                                "  FOREIGN KEY(IDTowaru) REFERENCES PHTowar(ID)" +
                                "  ) ");
            }
        }

    }

    /**
     * PHSynchronizacjaTabeli keeps one LastToken per Polecenie, because Polecenie is the primary
     * key; storing a new token for a known Polecenie needs an update or a replace rather than a
     * plain insert.
     */
    public void addSynchronizacjaStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHSynchronizacjaTabeli")) {
                db.execSQL("CREATE TABLE PHSynchronizacjaTabeli ("
                        + "  Polecenie TEXT NOT NULL,"
                        + "  LastToken TEXT NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [Polecenie] ASC "
                        + " ) "
                        + " ) ");
            }
        }

    }

    /**
     * Creates PHPlatnosc with numeric(15, 2) amounts; SQLite gives them NUMERIC affinity and does
     * not round to two places. The PHPlatnoscSplacana view reads pozostalo and numer from this
     * table.
     */
    public void addPlatnoscStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHPlatnosc")) {
                db.execSQL("CREATE TABLE PHPlatnosc ("
                        + "  ID INTEGER NOT NULL,"
                        + "  IDMagazynu int NOT NULL,"
                        + "  IDKontrahenta int NOT NULL,"
                        + "  numer varchar(50) NOT NULL,"
                        + "  Data datetime NOT NULL,"
                        + "  DataPlatnosci datetime NOT NULL,"
                        + "  Opis varchar(50) NOT NULL,"
                        + "  Wartosc numeric(15, 2) NOT NULL,"
                        + "  Pozostalo numeric(15, 2) NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ) "
                        + " ) ");
            }
        }
    }

    /**
     * Creates PHTypyDokumentowKontrahenta with a rowid-alias ID; Rodzaj and WidocznyWAsent come
     * later from DodajBrakujaceKolumny.
     */
    public void addTypyDokumentowKontrahentaStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHTypyDokumentowKontrahenta")) {
                db.execSQL("CREATE TABLE PHTypyDokumentowKontrahenta ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  TypDokumentu INTEGER,"
                        + "  Symbol TEXT"
                        + "  ) ");
            }
        }
    }

    /**
     * Creates the PHKL layout tables, PHTargetInfo, PHVanMagazyn and PHStanAplikacji, each only
     * when absent, with no NOT NULL constraints.
     */
    public void addListyKontrahentaStruktura(SQLiteDatabase db) {
        if (null != db) {
            // szablony
            if (!DbObjectHelper.TableExists(db, "PHKLSzablon")) {
                db.execSQL("CREATE TABLE PHKLSzablon ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  Opis TEXT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            // TABELA LIST W SZABLONIE
            if (!DbObjectHelper.TableExists(db, "PHKLLista")) {
                // IdSzablonu refers to a PHKLSzablon row by value only; no foreign key is
                // declared.
                db.execSQL("CREATE TABLE PHKLLista ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IdSzablonu INT,"
                        + "  Lista INT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKLStanListy")) {
                // IdListy refers to PHKLLista; Wysokosc is a plain INT.
                db.execSQL("CREATE TABLE PHKLStanListy ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IdListy INT,"
                        + "  NazwaStanu TEXT,"
                        + "  Wysokosc INT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKLPole")) {
                // Each field keeps its position as X and Y with a RozmiarCzcionki and a
                // Pogrubienie flag; IDStanuListy, Wysokosc, Szerokosc and Widoczne are added
                // later.
                db.execSQL("CREATE TABLE PHKLPole ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IdListy INT,"
                        + "  Nazwa TEXT,"
                        + "  Format TEXT,"
                        + "  Stan TEXT,"
                        + "  X INT,"
                        + "  Y INT,"
                        + "  RozmiarCzcionki REAL,"
                        + "  Pogrubienie INT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHTargetInfo")) {
                // The column step later adds text and flag columns; Procent, WartoscWykonana and
                // WartoscPlanowana declared here are skipped by it.
                db.execSQL("CREATE TABLE PHTargetInfo ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IDPozycji INT,"
                        + "  IDTargetu INT,"
                        + "  IDPH INT,"
                        + "  IDGrupy INT,"
                        + "  Grupa TEXT,"
                        + "  Dzien DATETIME,"
                        + "  Procent REAL,"
                        + "  WartoscWykonana REAL,"
                        + "  WartoscPlanowana REAL"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHVanMagazyn")) {
                // Two INT columns with no key, so a van-to-warehouse pair can be stored more than
                // once.
                db.execSQL("CREATE TABLE PHVanMagazyn ( IDVan int,IDMagazynu int ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHStanAplikacji")) {
                // ID is an INT key, not a rowid alias, so each row needs an explicit ID.
                db.execSQL("CREATE TABLE PHStanAplikacji (" +
                        "  ID INT," +
                        "  Nazwa TEXT," +
                        "  Wartosc TEXT," +
                        "  PRIMARY KEY( ID )" +
                        "  ) ");
            }
        }
    }

    /**
     * Creates PHDok, PHPoz with two indexes, PHKPDok, PHKPPoz, PHWarunkiKontrahenta and the
     * single-row PHStanTerminala, each only when missing.
     */
    public void addPozDokStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHDok")) {
                // Uwagi, Notatki and CzasZamkniecia are the only nullable columns; everything
                // else, including Opakowania, must be supplied.
                db.execSQL("CREATE TABLE PHDok ("
                        + "  ID INTEGER NOT NULL,"
                        + "  GUID TEXT NOT NULL,"
                        + "  IDOdbiorcy int NOT NULL,"
                        + "  IDPlatnika int NOT NULL,"
                        + "  Zamkniety int NOT NULL,"
                        + "  CzasZamkniecia TEXT,"
                        + "  Data DATETIME NOT NULL,"
                        + "  DataRealizacji DATETIME NOT NULL,"
                        + "  RodzajOperacji int not null,"
                        + "  TerminPlatnosci int not null,"
                        + "  Zatwierdzony INTEGER NOT NULL,"
                        + "  Uwagi TEXT,"
                        + "  Notatki TEXT,"
                        + "  IDMagazynu INTEGER NOT NULL,"
                        + "  Opakowania INTEGER NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHPoz")) {
                // numeric(p,s) columns take NUMERIC affinity and keep no fixed scale, so 12.345
                // stays 12.345 in a numeric(12,2) column. RabatProc is the only nullable column.
                db.execSQL("CREATE TABLE PHPoz ("
                        + "  ID INTEGER NOT NULL,"
                        + "  GUID TEXT NOT NULL,"
                        + "  GUIDDokumentu TEXT NOT NULL,"
                        + "  IDDokumentu int NOT NULL,"
                        + "  IDTowaru int NOT NULL,"
                        + "  Ilosc numeric(12,3) NOT NULL,"
                        + "  RabatProc numeric(5,2),"
                        + "  CenaNettoBezRabatu numeric(12,2) NOT NULL,"
                        + "  CenaNetto numeric(12,2) NOT NULL,"
                        + "  CenaBruttoBezRabatu numeric(12,2) NOT NULL,"
                        + "  CenaBrutto numeric(12,2) NOT NULL,"
                        + "  IloscDetaliczna numeric(12,3) NOT NULL,"
                        + "  CenaDetalicznaNetto numeric(12,2) NOT NULL,"
                        + "  CenaDetalicznaBrutto numeric(12,2) NOT NULL,"
                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ), "
                        + " FOREIGN KEY(IDDokumentu) REFERENCES PHDok(ID), "
                        + " FOREIGN KEY(IDTowaru) REFERENCES PHTowar(ID) "
                        + " ) ");
                // Both PHPoz indexes are made only when the table itself is created here.
                db.execSQL(" CREATE INDEX ind_phpoz_idtowaru ON phpoz(idtowaru ASC); ");
                db.execSQL(" CREATE INDEX ind_phpoz_iddokumentu ON phpoz"
                        + "(iddokumentu ASC); ");

            }

            if (!DbObjectHelper.TableExists(db, "PHKPDok")) {
                // Numer is varchar(30), which SQLite stores as TEXT without enforcing the length.
                db.execSQL("CREATE TABLE PHKPDok ("
                        + "  ID INTEGER NOT NULL,"
                        + "  GUID TEXT NOT NULL,"
                        + "  IDKontrahenta INTEGER NOT NULL,"
                        + "  Data DATETIME NOT NULL,"
                        + "  IDVana INTEGER NOT NULL,"
                        + "  Zatwierdzony INTEGER NOT NULL,"
                        + "  Numer varchar(30) NOT NULL,"
                        + "  Rodzaj INTEGER NOT NULL,"
                        + "  Zamkniety int NOT NULL,"
                        + "  CzasZamkniecia TEXT,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKPPoz")) {
                // The PHPlatnoscSplacana view joins this table to PHKPDok on IDDokumentu and sums
                // Wartosc per IDPlatnosci; ind_phkppoz_idplatnosci in the index list covers that
                // lookup.
                db.execSQL("CREATE TABLE PHKPPoz ("
                        + "  ID INTEGER NOT NULL,"
                        + "  GUID TEXT NOT NULL,"
                        + "  GUIDDokumentu TEXT NOT NULL,"
                        + "  IDDokumentu INTEGER  NOT NULL,"
                        + "  IDPlatnosci INTEGER  NOT NULL,"
                        + "  Wartosc numeric(15, 2) NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ), "

                        + " FOREIGN KEY(IDDokumentu) REFERENCES PHKPDok(ID) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHWarunkiKontrahenta")) {
                // RabatProc is required per IDKontrahenta and IDTowaru row; the pair is not
                // unique.
                db.execSQL("CREATE TABLE PHWarunkiKontrahenta ("
                        + "  ID INTEGER NOT NULL,"
                        + "  IDKontrahenta INTEGER NOT NULL,"
                        + "  IDTowaru INTEGER NOT NULL,"
                        + "  RabatProc numeric(5,2) NOT NULL,"

                        + "  PRIMARY KEY "
                        + " ( "
                        + " [ID] ASC "
                        + " ) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHStanTerminala")) {
                // Holds one settings row, inserted only when the table is created.
                db.execSQL("CREATE TABLE PHStanTerminala ("
                        + "  OstatniaSynchronizacja INTEGER NOT NULL,"
                        + "  TylkoTowaryNaStanie INTEGER NOT NULL,"
                        + "  SzablonWizyty INTEGER NOT NULL,"
                        + "  BezSynchronizacji INT NULL,"
                        + "  Email TEXT NULL"
                        + "  ) ");

                // wstawiamy domyślna wartość
                db.execSQL(" insert into PHStanTerminala ("
                        + "OstatniaSynchronizacja,"
                        + "TylkoTowaryNaStanie,"
                        + "SzablonWizyty,"
                        + "BezSynchronizacji)"
                        + " SELECT strftime('%s','2011-01-01'), 0, -1, 0;");
            }
        }
    }

    /**
     * Creates PHZadanie, PHAkcja, PHSzablonWizyty, PHDefinicjaKrokuAkcji and PHKrokAkcji, each
     * only when missing.
     */
    public void addZadaniaStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHZadanie")) {
                // Utworzono defaults to the insert time and LP to 0; the column step adds the
                // time, value and geo columns later.
                db.execSQL("CREATE TABLE PHZadanie ("
                        + "  GUID TEXT NOT NULL,"
                        + "  IDKontrahenta int NOT NULL,"
                        + "  Data datetime NOT NULL,"
                        + "  Rodzaj int NOT NULL,"
                        + "  Stan int NOT NULL,"
                        + "  StanSynchronizacji INTEGER NOT NULL,"
                        + "  Utworzono datetime NOT NULL DEFAULT (datetime('now')),"
                        + "  LP INTEGER NOT NULL DEFAULT 0"
                        + "  ) ");
                // Made only together with PHZadanie.
                db.execSQL(" CREATE INDEX ind_phzadanie_idkontrahenta ON phzadanie(IDKontrahenta ASC); ");
            }

            if (!DbObjectHelper.TableExists(db, "PHAkcja")) {
                db.execSQL("CREATE TABLE PHAkcja ("
                        + "  GUID TEXT NOT NULL,"
                        + "  GUIDZadania TEXT NOT NULL,"
                        + "  IDObiektu int NOT NULL,"
                        + "  Rodzaj int NOT NULL,"
                        + "  Stan int NOT NULL,"
                        + "  StanSynchronizacji INTEGER NOT NULL,"
                        + "  Utworzono datetime NOT NULL DEFAULT (datetime('now'))"
                        + "  ) ");
                // The GUIDZadania index joins PHAkcja to PHZadanie rows.
                db.execSQL(" CREATE INDEX ind_phakcja_guidzadania ON phakcja(GUIDZadania ASC); ");
                // Attempted only when PHAkcja is first created, and it needs PHLas, which
                // addStrukturaDodatkowa creates, to exist already.
                db.execSQL(" CREATE INDEX ind_phlas_iddrzewa ON phlas(iddrzewa ASC); ");
            }

            // addStrukturaDodatkowa also creates PHSzablonWizyty, with an INT key; whichever
            // method runs first decides which layout the table gets.
            if (!DbObjectHelper.TableExists(db, "PHSzablonWizyty")) {
                db.execSQL("CREATE TABLE PHSzablonWizyty ("
                        + "  ID INTEGER NOT NULL,"
                        + "  IDSzablonu INTEGER NOT NULL,"
                        + "  RodzajAkcji INTEGER NOT NULL"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHDefinicjaKrokuAkcji")) {
                // ID is an INTEGER PRIMARY KEY, so it is the rowid alias and is generated when
                // omitted.
                db.execSQL("CREATE TABLE PHDefinicjaKrokuAkcji ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IDSlownika INT,"
                        + "  IDDefinicjiKroku INT,"
                        + "  Kolejnosc INT,"
                        + "  Rodzaj INT,"
                        + "  Etykieta TEXT,"
                        + "  DaneRodzaju TEXT"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKrokAkcji")) {
                // Stores Zdjecie as TEXT next to the step data; GUIDAkcji ties a step to its
                // PHAkcja row.
                db.execSQL("CREATE TABLE PHKrokAkcji  ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  Kolejnosc INT,"
                        + "  Dane TEXT,"
                        + "  IDDefinicjiKroku INT,"
                        + "  Zdjecie TEXT,"
                        + "  Utworzono DATETIME,"
                        + "  GUID TEXT,"
                        + "  GUIDAkcji TEXT,"
                        + "  Rodzaj INT,"
                        + "  Etykieta TEXT,"
                        + "  DaneRodzaju TEXT"
                        + "  ) ");
            }
        }
    }

    /**
     * Creates base tables and logs each name before creating it. Every table here except
     * PHBledyKlienta has an INT key that is not a rowid alias, so IDs are stored exactly as
     * supplied.
     */
    public void addStrukturaDodatkowa(SQLiteDatabase db) {


        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHPromocja")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHPromocja");
                // The column step later adds Kolejnosc, DodanieDoZO, Flagi and BezParagonu.
                db.execSQL("CREATE TABLE PHPromocja ( " + " ID INT," + "  Nazwa TEXT," + "  Opis TEXT,"
                        + "  DataOd DATETIME," + "  DataDo DATETIME," + "  Utworzono DATETIME,"
                        + "  PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHPromocjaTowar")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHPromocjaTowar");
                // ind_PHPromocjaTowar_PromoTow over IDPromocji and IDTowaru comes from the index
                // list.
                db.execSQL("CREATE TABLE PHPromocjaTowar ( " + " ID INT," + "  IDPromocji INT,"
                        + "  IDTowaru INT," + "  CenaNetto REAL," + "  CenaBrutto REAL,"
                        + "  Utworzono DATETIME," + "  PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHBledyKlienta")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHBledyKlienta");
                // Has no key; Utworzono is TEXT here, not DATETIME.
                db.execSQL("CREATE TABLE PHBledyKlienta ( " + " GUID TEXT," + "  IDVAN INT,"
                        + "  Stan INT," + "  TRESC TEXT," + "  STACKTRACE TEXT," + "  Utworzono TEXT " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHDopuszczalneFormyPlatnosci")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHDopuszczalneFormyPlatnosci");
                db.execSQL("CREATE TABLE PHDopuszczalneFormyPlatnosci ("
                        + " ID INT,"
                        + " RodzajOperacji INT,"
                        + " TerminPlatnosci INT,"
                        + " Upust REAL,"
                        + " Symbol TEXT,"
                        + " Nazwa TEXT,"
                        + "  PRIMARY KEY( ID ) "
                        + " ) ");
            }

            // The index list adds ind_phcena_TowGrKontr and ind_phcena_idtowaru on this table.
            if (!DbObjectHelper.TableExists(db, "PHCena")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHCena");
                db.execSQL("CREATE TABLE PHCena ( " + "ID int," + "IDTowaru int," + "CenaNetto REAL," + "CenaBrutto REAL," + "IDGrupyKontrahentow int"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHDefinicjaMagazynu")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHDefinicjaMagazynu");
                db.execSQL("CREATE TABLE PHDefinicjaMagazynu ( " + "ID int,"
                        + "Symbol TEXT" + ", PRIMARY KEY( ID ) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKu")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHKu");
                db.execSQL("CREATE TABLE PHKu ( " + "ID int," + "IDVana int,"
                        + "Numer int," + "Wartosc TEXT," + "Opis TEXT"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHLas")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHLas");
                db.execSQL("CREATE TABLE PHLas ( " + "ID int," + "IDLasu int,"
                        + "IDDrzewa int," + "IDRodzica int," + "Poziom int,"
                        + "Symbol TEXT," + "Nazwa TEXT," + "Rodzaj INT"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHLista")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHLista");
                db.execSQL("CREATE TABLE PHLista ( " + "ID int,"
                        + "Rodzaj int," + "Domyslny int,"
                        + "WartoscInt int," + "Niewidoczny int,"
                        + "WartoscNum real," + "Typ int,"
                        + "Symbol TEXT," + "Nazwa TEXT"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHSlownik")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHSlownik");
                db.execSQL("CREATE TABLE PHSlownik ( " + "ID int," + "Typ int,"
                        + "Wartosc int," + "Symbol TEXT" + ", PRIMARY KEY( ID ) "
                        + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHTerminPlatnosci")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHTerminPlatnosci");
                db.execSQL("CREATE TABLE PHTerminPlatnosci ( " + "ID int,"
                        + "IDKontrahenta int," + "IDGrupyKontrahenta int,"
                        + "IDTowaru int," + "IDGrupyTowaru int,"
                        + "TerminPlatnosci int," + "RodzajOperacji int,"
                        + "ProcUpust real" + ", PRIMARY KEY( ID ) "
                        + " ) ");
            }

            // Indexes on producentlisc, asortymentlisc, terminplatnoscilisc and nazwa come from
            // the index list.
            if (!DbObjectHelper.TableExists(db, "PHTowar")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHTowar");
                db.execSQL("CREATE TABLE PHTowar ( " + "ID int,"
                        + "Symbol text," + "Nazwa text," + "ProducentLisc int,"
                        + "AsortymentLisc int," + "TerminPlatnosciLisc int,"
                        + "IdStawkiVAT int," + "WartoscStawkiVat real,"
                        + "Przelicznik real," + "Koncesja real," + "JM text,"
                        + "cenadetalicznanetto real,"
                        + "cenadetalicznabrutto real"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHVan")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHVan");
                db.execSQL("CREATE TABLE PHVan ( " + "ID int,"
                        + "Symbol text," + "IDUzytkownika int,"
                        + "IDMagazynu int," + "IDGrupyKontrahentow int"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            // ind_PHWiadomosc_pokazana from the index list covers Pokazana.
            if (!DbObjectHelper.TableExists(db, "PHWiadomosc")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHWiadomosc");
                db.execSQL("CREATE TABLE PHWiadomosc ( " + "ID int,"
                        + "IDTworzacego int," + "Tresc text,"
                        + "Utworzono datetime," + "Pokazana int"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHWiadomoscKontrahent")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHWiadomoscKontrahent");
                db.execSQL("CREATE TABLE PHWiadomoscKontrahent ( " + "ID int,"
                        + "IDWiadomosci int," + "IDKontrahenta int,"
                        + "Utworzono datetime," + "Pokazana int"
                        + ", PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHWiadomoscVAN")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHWiadomoscVAN");
                db.execSQL("CREATE TABLE PHWiadomoscVAN( ID int,"
                                + "IDWiadomosci int," + "IDVana int,"
                                + "Utworzono datetime" + ", PRIMARY KEY( ID ) " + " ) "
                );
            }

            // Same check as in addZadaniaStruktura; only the first method to run creates the
            // table.
            if (!DbObjectHelper.TableExists(db, "PHSzablonWizyty")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHSzablonWizyty");
                db.execSQL("CREATE TABLE PHSzablonWizyty( ID int," + "IDSzablonu int,"
                        + "RodzajAkcji int" + ", PRIMARY KEY( ID ) " + " ) ");
            }
        }
    }
}
