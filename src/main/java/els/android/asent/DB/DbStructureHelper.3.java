package els.android.asent.DB;

import android.database.sqlite.SQLiteDatabase;

import els.android.asent.Activity.Debug;

// Creates the database tables, indexes and initial rows for the application's schema.
public class DbStructureHelper {

    /**
     * Creates the stock table and its index only when the table is absent. A null database does
     * nothing. The index is created only together with the table, so a table that already exists
     * without it never gets it.
     */
    public void addStanMagazynowyStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHStanMagazynowy")) {
                // SQLite ignores the precision and scale in numeric(12, 3). The column gets
                // NUMERIC affinity, so 1.2345 is stored as 1.2345 and not rounded to three places.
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
                // SQLite identifiers are case-insensitive, so the lowercase idtowaru names the
                // IDTowaru column of PHStanMagazynowy.
                db.execSQL(" CREATE INDEX ind_PHStanMagazynowy_idtowaru"
                        +" ON PHStanMagazynowy(idtowaru ASC); ");
            }
        }
    }

    /**
     * android_metadata is the table in which Android's SQLiteDatabase keeps the database locale.
     */
    public void addAndroidMetadata(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "android_metadata")) {
                db.execSQL(" CREATE TABLE android_metadata (locale TEXT DEFAULT 'pl_PL') ");
            }
            // This check runs on every call, not only when the table is new. It looks only for a
            // pl_PL row, so a row with another locale is left in place and a second row is added
            // next to it.
            if (!DbObjectHelper.RowExists(db, "android_metadata", "locale", "pl_PL")) {
                db.execSQL(" INSERT INTO android_metadata VALUES ('pl_PL') ");
            }
        }
    }

    /**
     * With AUTOINCREMENT, SQLite never reuses an ID, even after the row with the highest ID is
     * deleted. Both the image data and the file name are required.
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
     * Creates the contractor table plus the tables that reference it. Each table is checked on its
     * own, so a partly built schema is completed without touching what exists.
     */
    public void addKontrahentStruktura(SQLiteDatabase db) {

        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHKontrahent")) {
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
                // The index on the price group is created only in the same call that creates
                // PHKontrahent.
                db.execSQL(" CREATE INDEX ind_phkontrahent_grupacenowa"
                        + " ON "
                        + "phkontrahent(grupacenowa ASC); ");
            }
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
     * One row per Polecenie, because Polecenie is the key. A plain INSERT of a Polecenie that is
     * already stored fails with a constraint error.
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
     * varchar(50) and numeric(15, 2) are not enforced by SQLite. Longer text and extra decimal
     * places are stored as given.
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
     * ID INTEGER PRIMARY KEY makes ID the rowid, so inserting NULL for ID assigns the next free
     * value.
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
     * Besides the list templates, this also creates PHTargetInfo, PHVanMagazyn and
     * PHStanAplikacji. Most columns here have no NOT NULL, so rows may leave them NULL.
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
                db.execSQL("CREATE TABLE PHKLLista ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IdSzablonu INT,"
                        + "  Lista INT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKLStanListy")) {
                db.execSQL("CREATE TABLE PHKLStanListy ("
                        + "  ID INTEGER PRIMARY KEY,"
                        + "  IdListy INT,"
                        + "  NazwaStanu TEXT,"
                        + "  Wysokosc INT,"
                        + "  Utworzono DATETIME"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHKLPole")) {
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
                // PHVanMagazyn has no key, so the same IDVan and IDMagazynu pair can be stored
                // more than once.
                db.execSQL("CREATE TABLE PHVanMagazyn ( IDVan int,IDMagazynu int ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHStanAplikacji")) {
                // Only a column declared exactly INTEGER PRIMARY KEY becomes the rowid. ID INT
                // stays a separate column, and SQLite allows NULL in such a key, so several rows
                // with a NULL ID can exist.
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
     * Creates the sales document and line tables, the cash document tables, the contractor
     * discount table and the single-row terminal state table.
     */
    public void addPozDokStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHDok")) {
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

            // The foreign keys reference PHDok, which is created just above, and PHTowar, which is
            // created in addStrukturaDodatkowa. That order does not matter to SQLite at creation
            // time.
            if (!DbObjectHelper.TableExists(db, "PHPoz")) {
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
                // The item and document indexes on PHPoz are created only together with the table.
                db.execSQL(" CREATE INDEX ind_phpoz_idtowaru ON phpoz(idtowaru ASC); ");
                db.execSQL(" CREATE INDEX ind_phpoz_iddokumentu ON phpoz"
                        + "(iddokumentu ASC); ");

            }

            if (!DbObjectHelper.TableExists(db, "PHKPDok")) {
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

            // Lines point to their document both by IDDokumentu and by GUIDDokumentu. Only
            // IDDokumentu carries a foreign key.
            if (!DbObjectHelper.TableExists(db, "PHKPPoz")) {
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

            // The default row is inserted only in the same call that creates the table. If the
            // table exists but has no rows, this method adds no row.
            if (!DbObjectHelper.TableExists(db, "PHStanTerminala")) {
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
     * PHZadanie and PHAkcja have no primary key and are identified by GUID. Nothing here stops a
     * duplicate GUID.
     */
    public void addZadaniaStruktura(SQLiteDatabase db) {
        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHZadanie")) {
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
                db.execSQL(" CREATE INDEX ind_phakcja_guidzadania ON phakcja(GUIDZadania ASC); ");
                // This index is on PHLas, which addStrukturaDodatkowa creates. PHLas must already
                // exist when this line runs, or execSQL throws SQLException. PHAkcja would then
                // stay without its GUIDZadania index, and the tables after it in this method would
                // not be created.
                db.execSQL(" CREATE INDEX ind_phlas_iddrzewa ON phlas(iddrzewa ASC); ");
            }

            // PHSzablonWizyty is also defined in addStrukturaDodatkowa, there with ID as the
            // primary key. Whichever method runs first fixes the schema, because the other one
            // sees the table and skips it.
            if (!DbObjectHelper.TableExists(db, "PHSzablonWizyty")) {
                db.execSQL("CREATE TABLE PHSzablonWizyty ("
                        + "  ID INTEGER NOT NULL,"
                        + "  IDSzablonu INTEGER NOT NULL,"
                        + "  RodzajAkcji INTEGER NOT NULL"
                        + "  ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHDefinicjaKrokuAkcji")) {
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
     * Creates reference tables such as promotions, prices, items, vans and messages. Each creation
     * is logged through Debug before it runs. PHLas and PHTowar, which other methods refer to, are
     * defined here.
     */
    public void addStrukturaDodatkowa(SQLiteDatabase db) {


        if (null != db) {
            if (!DbObjectHelper.TableExists(db, "PHPromocja")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHPromocja");
                db.execSQL("CREATE TABLE PHPromocja ( " + " ID INT," + "  Nazwa TEXT," + "  Opis TEXT,"
                        + "  DataOd DATETIME," + "  DataDo DATETIME," + "  Utworzono DATETIME,"
                        + "  PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHPromocjaTowar")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHPromocjaTowar");
                db.execSQL("CREATE TABLE PHPromocjaTowar ( " + " ID INT," + "  IDPromocji INT,"
                        + "  IDTowaru INT," + "  CenaNetto REAL," + "  CenaBrutto REAL,"
                        + "  Utworzono DATETIME," + "  PRIMARY KEY( ID ) " + " ) ");
            }

            if (!DbObjectHelper.TableExists(db, "PHBledyKlienta")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHBledyKlienta");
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

            // PHTowar is the table that PHOpakowanie and PHPoz refer to through IDTowaru.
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

            // This is reached only when addZadaniaStruktura has not already created
            // PHSzablonWizyty. When it does run, this version makes ID the primary key, which the
            // other version does not.
            if (!DbObjectHelper.TableExists(db, "PHSzablonWizyty")) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create table PHSzablonWizyty");
                db.execSQL("CREATE TABLE PHSzablonWizyty( ID int," + "IDSzablonu int,"
                        + "RodzajAkcji int" + ", PRIMARY KEY( ID ) " + " ) ");
            }
        }
    }
}
