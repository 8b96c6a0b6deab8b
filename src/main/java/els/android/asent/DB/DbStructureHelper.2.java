package els.android.asent.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import els.android.asent.Activity.Debug;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import java.util.UUID;
import java.util.Vector;

/**
 * This is a schema upgrade helper for the SQLite database. It has no fields, so one instance can
 * serve any number of databases and calls.
 */
public class DbStructureHelper {
    /**
     * This brings an existing database up to the schema the app expects. It covers missing tables
     * and views, missing columns, the primary-key change on PHKontrahentDniZadan, a keyless
     * rebuild of PHLicznik and missing indexes. Each step checks the current schema first, so
     * running it on an up-to-date database changes nothing. Errors in the column, key-change and
     * index steps are caught; the PHLicznik rebuild is not wrapped.
     */
    public void DodajBrakujaceKolumny(SQLiteDatabase db, Context ctx) {
        // A null db makes the whole method do nothing; nothing is created and nothing is logged.
        if (db != null) {
            // Tables and views are handled before any column work. The column, key-change and
            // index steps below run against whatever tables exist after these two calls.
            DodajBrakujaceTabele(db, ctx);
            DodajBrakujaceWidoki(db);

            // The lists below only describe columns; nothing is written until the loop over
            // tableList near the end. Each table lists only columns that may be absent; the
            // columns that the search expressions read, such as Symbol and Nazwa, are never listed
            // and must already exist.
            Vector<DbDataTable> tableList = new Vector<>();
            DbDataTable table;
            Vector<DbDataColumn> columnList;
            DbDataColumn column;

            // Default and ValueForNull are passed to CreateColumn as SQL text. String values
            // therefore carry their own quotes ("''") and numbers do not ("0").
            table = new DbDataTable();
            table.Name = "PHTargetInfo";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "Procent";
                column.ColumnType = "REAL";
                column.IsNull = false;
                // For most columns Default and ValueForNull hold the same value. Where they differ
                // below (Utworzono, GodzinaPrzypominania, RodzajOperacji, the SzukajPo columns),
                // both are passed as given and must be edited separately.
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
                column = new DbDataColumn();
                column.Name = "ProcentStr";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                // "''" is the SQL empty-string literal. Keep the inner quotes, since the text goes
                // into SQL unchanged.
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
                column = new DbDataColumn();
                column.Name = "BrakStr";
                // Unlike the other Str columns here, this one uses type "Text" and a bare ""
                // rather than "''". SQLite reads type names without regard to case, so "Text" gets
                // the same text affinity as "TEXT".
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
                column = new DbDataColumn();
                column.Name = "DataOd";
                // This is a Datetime column whose default is the empty string, not a date, so code
                // reading DataOd and DataDo must accept ''. SQLite gives a type name like Datetime
                // numeric affinity, but '' is not a number and is kept as text.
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
                column = new DbDataColumn();
                column.Name = "Komunikat";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

            table = new DbDataTable();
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
                column = new DbDataColumn();
                column.Name = "Utworzono";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                // Default is the text '0', not a time. ValueForNull is datetime('now'), which
                // SQLite evaluates to the current UTC time as 'YYYY-MM-DD HH:MM:SS'. Code reading
                // Utworzono must handle both forms.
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
                column = new DbDataColumn();
                column.Name = "Potwierdzony";
                column.ColumnType = "INT";
                column.IsNull = false;
                // The default here is 1 rather than 0. ind_PHDok_potwierdzony in the index list is
                // built on this column; the column loop runs before the index step, so the column
                // exists by then.
                column.Default = "1";
                column.ValueForNull = "1";
                columnList.add(column);
            }
            {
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
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpakowania";
                column.ColumnType = "INT";
                column.IsNull = false;
                // RodzajOperacjiOpakowania and TerminPlatnosciOpakowania default to -1, not 0 like
                // their neighbours. A test against 0 does not catch rows that took the default.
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
                column = new DbDataColumn();
                // IDwaluty differs only in case from IDWaluty in PHKontrahent. SQLite treats
                // column names case-insensitively, so queries may spell it either way.
                column.Name = "IDwaluty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "KursWaluty";
                column.ColumnType = "REAL";
                column.IsNull = false;
                // KursWaluty defaults to 1, unlike the other REAL columns of PHDok, whose default
                // is 0.
                column.Default = "1";
                column.ValueForNull = "1";
                columnList.add(column);
            }
            table.Columns = columnList;
            tableList.add(table);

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
                column = new DbDataColumn();
                column.Name = "CenaPromocja";
                column.ColumnType = "REAL";
                // CenaPromocja stays nullable with no default, so readers can meet NULL as well as
                // numbers.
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
                // SQLite compares column names without regard to case, so this lowercase-initial
                // name clashes with any WartoscNettoRentownosc. Queries may use either spelling.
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
                column = new DbDataColumn();
                column.Name = "IDMagazynu";
                // IDMagazynu is nullable with no default in PHPoz and PHVan. It is NOT NULL with
                // default 0 in PHPozBonus, PHLicznik and PHPromocjaTowarPrzecena; the rule is per
                // table.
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
                column = new DbDataColumn();
                column.Name = "Flagi";
                column.ColumnType = "TEXT";
                column.IsNull = true;
                // Flagi is TEXT here, filled with a run of '0' characters. PHTowar and PHPromocja
                // declare Flagi as INT with default 0, so code reading Flagi must follow the table
                // it reads.
                column.Default = "'00000000000000000000000000000000000000000000000000'";
                column.ValueForNull = "'00000000000000000000000000000000000000000000000000'";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "IDWyroznika";
                column.ColumnType = "INT";
                column.IsNull = false;
                // '0' is a quoted text literal, but INT affinity stores text that looks like an
                // integer as the integer 0. It therefore behaves like the unquoted 0 used in other
                // tables.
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
                column = new DbDataColumn();
                column.Name = "GodzinaPrzypominania";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                // Default and ValueForNull differ here ('0' and '-1'). Keep both as they are when
                // editing this entry.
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
                // Utworzono is listed before CzasRozpoczecia, whose ValueForNull reads it. Columns
                // are added in list order, so keep Utworzono first.
                column.Default = "'0'";
                column.ValueForNull = "(datetime('now'))";
                columnList.add(column);
            }
            {
                column = new DbDataColumn();
                column.Name = "CzasRozpoczecia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                // This is an expression over the row's own Utworzono, not a fixed value, so
                // Utworzono must already exist when this column is added.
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
                column = new DbDataColumn();
                // These generic value slots are nullable and have no defaults, so readers must
                // handle NULL in every one.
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
                column = new DbDataColumn();
                column.Name = "GuidZadania";
                column.ColumnType = "TEXT";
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
                column = new DbDataColumn();
                // The column is nullable yet has default 0; Wyslana below has the same pattern.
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
                column = new DbDataColumn();
                column.Name = "CzasRozpoczecia";
                column.ColumnType = "DATETIME";
                column.IsNull = true;
                // The same ordering rule as in PHZadanie applies here: this expression reads
                // Utworzono, which is listed earlier in this table.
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
                column = new DbDataColumn();
                column.Name = "LP";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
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
                column = new DbDataColumn();
                column.Name = "SzablonWizyty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'-1'";
                // Default is the quoted '-1' and ValueForNull the bare -1; under INT affinity both
                // are stored as the integer -1.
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
                // Several PHStanTerminala TEXT columns use a bare "" where most tables use "''".
                // The string reaches CreateColumn unchanged, so the two spellings are not
                // interchangeable without checking how it builds its SQL.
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

            table = new DbDataTable();
            table.Name = "PHKLPole";
            columnList = new Vector<>();
            {
                column = new DbDataColumn();
                column.Name = "IDStanuListy";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                // Default '0' is quoted and ValueForNull 0 is not; INT affinity stores both as the
                // integer 0. The same pairing recurs in PHKontrahent.
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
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
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbol";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                // ValueForNull is an SQL expression, not a literal. It reads Symbol from the same
                // row, so Symbol must already exist in the table, and coalesce turns a NULL Symbol
                // into ''.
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
                column = new DbDataColumn();
                column.Name = "SzukajPoSymbolNazwa";
                column.ColumnType = "TEXT";
                column.IsNull = false;
                column.Default = "''";
                // Symbol and Nazwa are joined by two spaces: Symbol 'A1' with Nazwa 'Milk' gives
                // 'A1  Milk', and a NULL Symbol gives '  Milk'. PHTowar uses the same expression,
                // so a change here belongs there too.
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
                column = new DbDataColumn();
                column.Name = "RodzajOperacji";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                // ValueForNull is 42 while Default is '0'. They differ, so changing one does not
                // mean changing the other.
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
                column = new DbDataColumn();
                column.Name = "RodzajOperacjiOpak";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "'0'";
                column.ValueForNull = "0";
                columnList.add(column);
            }
            {
                // This is a second entry for RodzajOperacjiOpak. The existence check in the loop
                // skips it once the first entry has created the column.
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
                column = new DbDataColumn();
                column.Name = "IDWaluty";
                column.ColumnType = "INT";
                column.IsNull = false;
                column.Default = "0";
                column.ValueForNull = "0";
                columnList.add(column);
            }

            {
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
                column.Name = "CenaUrzedowa";
                // INTEGER, INT and int all give integer affinity in SQLite, so the mixed spellings
                // in this file behave alike.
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
                // These are the same search expressions as in PHKontrahent and PHTowar; they need
                // Symbol and Nazwa to exist in PHLas.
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

            table = new DbDataTable();
            table.Name = "PHDokPBIlosc";
            columnList = new Vector<>();

            // From here on the entries are written without brace blocks. The braces above only
            // group lines: column and columnList are declared outside them, so they scope nothing.
            column = new DbDataColumn();
            column.Name = "IDPromocji";
            column.ColumnType = "INT";
            column.IsNull = false;
            column.Default = "0";
            column.ValueForNull = "0";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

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
            // The stored default is the numeric code of the enum constant, turned into text with +
            // "". Renumbering the enum changes what a newly added column gets, not values already
            // stored.
            column.Default = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            column.ValueForNull = StanSynchronizacji.ZSYNCHRONIZOWANE.getCode() + "";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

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

            table = new DbDataTable();
            table.Name = "PHNotatka";
            columnList = new Vector<>();

            column = new DbDataColumn();
            column.Name = "StanSynchronizacji";
            column.ColumnType = "INTEGER";
            column.IsNull = false;
            // PHNotatka, PHANAnkieta and PHKontrahentDniZadan default to ZMODYFIKOWANE, while
            // PHRPDzien, PHPodLicznik, PHKoncesja and PHZdjecie use ZSYNCHRONIZOWANE. The choice
            // is per table and decides the state that rows get from this default.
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


            column = new DbDataColumn();
            // GUID is nullable in this list, but the rebuilt table above declares it NOT NULL.
            // After the rebuild, inserts into PHKontrahentDniZadan must supply a GUID.
            column.Name = "GUID";
            column.ColumnType = "TEXT";
            column.IsNull = true;
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

            // zmiana PK w PHKontrahentDniZadan na IDKontrahenta, DniZadan, IDVana

            if (DbObjectHelper.ColumnExists(db, "PHKontrahentDniZadan", "IDVana") == false) {

                // The rebuild runs only while PHKontrahentDniZadan has no IDVana column. The
                // rebuilt table has one, so after one full pass this block is skipped for good. If
                // any step throws, the empty catch ends the block, IDVana is still absent, and the
                // block is entered again on the next call.
                try {
                    // The query reads guid and waga from the old table. GUID for this table is
                    // added by the column loop further down, which runs after this block. On a
                    // database without GUID the query throws, the catch ends the block, and the
                    // IDVana check brings it back on a later call.
                    Cursor c = db.rawQuery(" select IDKontrahenta as idkontrahenta, DniZadan as dnizadan, waga as waga " +
                            " from PHKontrahentDniZadan " +
                            " where guid is null ", null);

                    // An empty table gives false here, so no GUIDs are generated and the rebuild
                    // copies no rows.
                    boolean jest = c.moveToFirst();
                    while (jest == true) {

                        // Each row still lacking a GUID gets a new random UUID with its dashes
                        // stripped: 36 characters minus 4 dashes leaves 32 hex digits. Rows are
                        // matched on IDKontrahenta, DniZadan and waga plus guid is null. Rows
                        // sharing all three values therefore receive the same GUID in the first
                        // matching update, and later cursor rows for them update nothing. The
                        // values come from getInt, so they appear as bare integers in the SQL
                        // text.
                        String instrukcja =
                                " update PHKontrahentDniZadan " +
                                        " set GUID = '" + (UUID.randomUUID().toString().replace("-", "")) + "' " +
                                        " where IDKontrahenta = " + c.getInt(c.getColumnIndex("idkontrahenta")) +
                                        " and DniZadan = " + c.getInt(c.getColumnIndex("dnizadan")) +
                                        " and waga = " + c.getInt(c.getColumnIndex("waga")) +
                                        " and guid is null ";

                        db.execSQL(instrukcja);

                        jest = c.moveToNext();
                    }

                    // The cursor is closed before the table is dropped, because SQLite refuses to
                    // drop a table while a statement reading it is still open.
                    c.close();

                    // The new table is built under a temporary name because SQLite's ALTER TABLE
                    // cannot change a primary key. The data is copied over and the name swapped.
                    // GUID is NOT NULL here, which is why every row is given a GUID first.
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


                    // Every copied row gets IDVana 0, so the new key (IDKontrahenta, DniZadan,
                    // IDVana) holds only if no two old rows share IDKontrahenta and DniZadan.
                    // Otherwise this INSERT fails and the catch ends the block. StanSynchronizacji
                    // is copied as it is, so the new column default does not touch old rows.
                    db.execSQL(" INSERT INTO PHKontrahentDniZadanZmianaPK (IDKontrahenta, DniZadan, Waga, StanSynchronizacji, GUID, IDVana) " +
                            " select IDKontrahenta, DniZadan, Waga, StanSynchronizacji, GUID, 0 from PHKontrahentDniZadan");

                    // The old table is dropped only after the copy has run, so a failed copy
                    // leaves the original table and its rows in place.
                    db.execSQL(" DROP TABLE PHKontrahentDniZadan");

                    // The rename gives the rebuilt table the old name, so other queries and the
                    // IDVana check above find it under PHKontrahentDniZadan.
                    db.execSQL(" ALTER TABLE PHKontrahentDniZadanZmianaPK RENAME TO PHKontrahentDniZadan");
                } catch (Exception ex) {
                }
            }

            // The table lists continue after the key change; like the ones above, they take effect
            // only in the loop below.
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
            // GUID here is NOT NULL with default '', unlike the nullable GUID listed for
            // PHKontrahentDniZadan.
            column.IsNull = false;
            column.Default = "''";
            column.ValueForNull = "''";
            columnList.add(column);

            table.Columns = columnList;
            tableList.add(table);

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

            // Only absent columns are created; an existing column is never altered. Changing a
            // type, Default or ValueForNull here therefore has no effect on databases that already
            // have the column. Tables and columns are visited in the order they were added to the
            // lists.
            for (DbDataTable t : tableList) {
                for (DbDataColumn c : t.Columns) {
                    // The check runs for each entry, so a name listed twice (RodzajOperacjiOpak in
                    // PHKontrahent) is created at most once. The second entry is skipped once
                    // ColumnExists sees the first.
                    if (DbObjectHelper.ColumnExists(db, t.Name, c.Name) == false) {
                        try {

                            boolean success = DbObjectHelper.CreateColumn(db, t.Name, c.Name, c.ColumnType, c.IsNull, c.Default, c.ValueForNull);
                            if (success)
                                Debug.Debug(Debug.DEBUG_TAG_INFO, "Create column " + t.Name + " -> " + c.Name);
                        } catch (Exception e) {
                            // A failure is logged and the loop moves on to the next column. One
                            // bad definition or one absent table does not stop the rest, and the
                            // caller is not told.
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "ERROR: Create column " + t.Name + " -> " + c.Name + " msg: " + e.getLocalizedMessage());
                        }
                    }
                }
            }

            // rebuild PHLicznik without its primary key on [ID]
            String instrukcja = "";
            // This matches the table name and the key text without regard to case. After the
            // rebuild the definition holds no PRIMARY KEY, so the cursor is empty and instrukcja
            // stays empty. The rebuild below is then skipped, which makes repeated calls harmless.
            Cursor c = db.rawQuery(" select sql as sql from sqlite_master where type = 'table' and upper(name) = 'PHLICZNIK' and upper(sql) like '%PRIMARY KEY%'", null);
            // At most one row can match, since sqlite_master holds each table name once.
            if (c.moveToFirst() == true) {
                String sql = c.getString(c.getColumnIndex("sql"));


                // The stored CREATE statement is cut at this exact text, spaces included.
                // Everything before it is kept and a closing parenthesis is added. For example,
                // 'CREATE TABLE PHLicznik ( [ID] INT, [Rodzaj] INT,  PRIMARY KEY  (  [ID] ASC  )
                // )' becomes 'CREATE TABLE PHLicznik ( [ID] INT, [Rodzaj] INT )'. The cut only
                // lines up with a definition that uses this spacing.
                int pos = sql.indexOf(",  PRIMARY KEY  (  [ID] ASC  )  )");
                instrukcja = sql.substring(0, pos) + " )";
                // String.replace changes every occurrence of PHLicznik in the statement, so the
                // copy is created as PHLicznikBezPK beside the original rather than over it.
                instrukcja = instrukcja.replace("PHLicznik", "PHLicznikBezPK");

            }
            // The cursor is closed before the schema is changed below, so no statement is left
            // open when PHLicznik is dropped.
            c.close();

            // An empty statement means either no key clause was found or the table was already
            // rebuilt on an earlier call.
            if (instrukcja.trim().length() > 0) {
                // LIMIT 1 is enough because only the column names are wanted. The cursor reports
                // them even when the table has no rows.
                c = db.rawQuery(" select * from PHLicznik LIMIT 1", null);
                int counter = c.getColumnCount();
                String fields = "";
                for (int i=0;i<counter;i++){
                    fields += c.getColumnName(i) + ",";

                }
                c.close();
                // This drops the comma left by the last loop pass; 'ID,Rodzaj,Prefix,' becomes
                // 'ID,Rodzaj,Prefix'.
                if (fields.endsWith(","))
                    fields = fields.substring(0, fields.length() - 1);

                // The order matters: create the keyless copy, fill it, drop the original, then
                // rename the copy. Dropping before the copy would lose every row. These statements
                // are not inside a try, so an exception here reaches the caller.
                db.execSQL(instrukcja);

                // The same column list is used on both sides, so each value lands in the column of
                // the same name whatever order the new definition gives them.
                instrukcja = "INSERT INTO PHLicznikBezPK (" + fields + ") select " + fields + " from PHLicznik ";
                db.execSQL(instrukcja);
                instrukcja = "DROP TABLE PHLicznik";
                db.execSQL(instrukcja);
                instrukcja = "ALTER TABLE PHLicznikBezPK RENAME TO PHLicznik";
                db.execSQL(instrukcja);
            }

            // Each entry must name its index starting with 'ind_' and have ' ON ' (upper case,
            // spaces around) after the name, because the loop cuts the name out between the two.
            // Table and column names may be in any case, since SQLite compares them
            // case-insensitively. No entry uses IF NOT EXISTS; the existence check in the loop
            // avoids the duplicate-index error instead.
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
                // From ' CREATE INDEX ind_PHDok_GUID ON PHDok(GUID ASC); ' this yields
                // 'ind_PHDok_GUID'. indexOf finds the first 'ind_', so that text must not appear
                // earlier in the entry. An entry lacking either marker makes substring throw, and
                // this line sits outside the try.
                String ix_name = ics.substring(ics.indexOf("ind_"), ics.indexOf(" ON "));

                // An index is created only when no index of that name exists. An index that
                // already exists with other columns is left as it is.
                if (DbObjectHelper.IndexExists(db, ix_name) == false) {
                    try {
                        // A failure, such as an absent table or column, or duplicate rows for the
                        // UNIQUE index on phanpozankiety, is logged and the next entry is tried.
                        // The same index is attempted again on the next call.
                        db.execSQL(ics);
                    } catch (Exception ex) {
                        Debug.Debug(Debug.DEBUG_TAG_INFO, "ERROR: Create index " + ix_name + ": " + ex.getLocalizedMessage());

                    }
                }
            }
        }
    }

}
