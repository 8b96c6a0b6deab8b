package els.android.asent.Activity;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import els.android.asent.DB.DataBase;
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
import els.android.asent.Helper.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AZadania extends AppCompatActivity {

    /**
     * Loads a reset history archive. It unzips the archive into AsentPREZENTER on external
     * storage, then reads the extracted text file line by line. Each line's prefix picks its
     * record type, and consecutive records of one type are batched and handed to DataBase when the
     * type changes. Lines starting with "inne" are imported together once the whole file has been
     * read.
     */
    private void wczytajHistorie(File f)
    {
        // The target folder must already exist. This method never creates it and returns silently
        // when it is absent.
        File folder = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
        if (folder.isDirectory() == false)
            return;
        if (f.exists() == false || f.isDirectory() == true)
            return;
        // Unzip failures are swallowed on purpose. The existence check on the extracted text file
        // below is what stops the import when nothing was unpacked.
        try {
            Tools.unzip(f, folder);
        } catch (Exception exc) {
        }
        // The archive must unpack a text file named after itself. For example, "abc_reset.zip" is
        // expected to yield "abc_reset.txt" in the folder. If the name has no "_reset.zip" suffix,
        // the same name is looked up in the folder unchanged.
        String novaNazwa = f.getName().replace("_reset.zip", "_reset.txt");
        String nastepnaNazwa = "";
        f = new File(folder, novaNazwa);
        if (f.exists() == false || f.isDirectory() == true)
            return;
        // Counts every line read, including lines with no known prefix. Such lines are otherwise
        // skipped and leave the current section unchanged.
        int licznik = 0;

        // Start time for the summary log line written after the whole import.
        String czasStart = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        ArrayList<ZadanieImport> zadania = new ArrayList();
        ArrayList<AkcjaImport> akcje = new ArrayList();
        ArrayList<DokumentImport> dokumenty = new ArrayList();
        ArrayList<PozycjaImport> pozycje = new ArrayList();
        ArrayList<PozycjaBonusImport> bonusy = new ArrayList();
        ArrayList<StanDokImport> standy = new ArrayList();
        ArrayList<ListPrzewozowyImport> listyprzewozowe = new ArrayList();
        ArrayList<RPDzienImport> rpdzienny = new ArrayList();
        ArrayList<RPDzienKontrahentImport> rpdkontr = new ArrayList();
        ArrayList<DokKPImport> dokkp = new ArrayList();
        ArrayList<PozKPImport> pozkp = new ArrayList();
        ArrayList<NotatkaImport> notatki = new ArrayList();
        ArrayList<PlatnoscKierowcyImport> platnoscKierowcy = new ArrayList();
        ArrayList<MaterialPromocyjnyImport> materialPromocyjny = new ArrayList();
        ArrayList<AnkietaImport> ankiety = new ArrayList();
        ArrayList<PozycjaAnkietaImport> pozycjeAnkiety = new ArrayList();
        ArrayList<String> inne = new ArrayList();
        String linia = "";
        try {
            BufferedReader ff = new BufferedReader(new FileReader(f));
            linia = ff.readLine();
            String aktualnaNazwa = "";
            // aktualnaNazwa is the section of the last line read. nastepnaNazwa is the section
            // whose list is still waiting to be saved. A section is saved at the top of the
            // iteration after the first line of the next section, so that line already sits in its
            // own list by then. The lists are separate, so records of two sections never mix.
            while (linia != null) {
                // po zmianie sekcji zapisz rekordy zebrane dla poprzedniej sekcji
                if (aktualnaNazwa.length() > 0 && nastepnaNazwa.length() > 0 && aktualnaNazwa.equals(nastepnaNazwa) == false) {
                    boolean zapisano = true;
                    if (nastepnaNazwa.equals("phzadanie")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledZadanieImport(zadania);
                        System.out.println("ZAD: " + zadania.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        // Every list is cleared right after saving. If a section shows up again
                        // later in the file, it is then imported only with its new lines, never
                        // twice.
                        zadania.clear();
                    }
                    else if (nastepnaNazwa.equals("phakcja")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledAkcjaImport(akcje);
                        System.out.println("AKC: " + akcje.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        akcje.clear();
                    }
                    else if (nastepnaNazwa.equals("PHDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledDokumentImport(dokumenty);
                        System.out.println("DOK: " + dokumenty.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        dokumenty.clear();
                    }
                    else if (nastepnaNazwa.equals("PHPoz|")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaImport(pozycje);
                        System.out.println("POZ: " + pozycje.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozycje.clear();
                    }
                    else if (nastepnaNazwa.equals("PHPozBonus")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaBonusImport(bonusy);
                        System.out.println("POZ BONUS: " + bonusy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        bonusy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHStanDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledStanDokImport(standy);
                        System.out.println("SD: " + standy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        standy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHListPrzewozowyDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledListPrzewozowyImport(listyprzewozowe);
                        System.out.println("ListPrzewoz: " + listyprzewozowe.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        listyprzewozowe.clear();
                    }
                    else if (nastepnaNazwa.equals("PHRPDzien|")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledRPDzienImport(rpdzienny);
                        System.out.println("RPDzien: " + rpdzienny.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        rpdzienny.clear();
                    }
                    else if (nastepnaNazwa.equals("PHRPDzienKontrahent")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledRPDzienKontrahentImport(rpdkontr);
                        System.out.println("RPDzienKontrahent: " + rpdkontr.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        rpdkontr.clear();
                    }
                    else if (nastepnaNazwa.equals("PHKPDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledDokKPImport(dokkp);
                        System.out.println("DokKP: " + dokkp.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        dokkp.clear();
                    }
                    else if (nastepnaNazwa.equals("PHKPPoz")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozKPImport(pozkp);
                        System.out.println("PozKP: " + pozkp.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozkp.clear();
                    }
                    else if (nastepnaNazwa.equals("PHNotatka")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledNotatkaImport(notatki);
                        System.out.println("Notatka: " + notatki.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        notatki.clear();
                    }
                    else if (nastepnaNazwa.equals("phplatnosckierowcy")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPlatnoscKierowcyImport(platnoscKierowcy);
                        System.out.println("platnosc kierowcy: " + platnoscKierowcy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        platnoscKierowcy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHMaterialPromocyjny")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledMaterialPromocyjnyImport(materialPromocyjny);
                        System.out.println("material promocyjny: " + materialPromocyjny.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        materialPromocyjny.clear();
                    }
                    else if (nastepnaNazwa.equals("PHANAnkieta")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledAnkietaImport(ankiety);
                        System.out.println("ankieta: " + ankiety.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        ankiety.clear();
                    }
                    else if (nastepnaNazwa.equals("PHANPozAnkiety")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaAnkietaImport(pozycjeAnkiety);
                        System.out.println("pozycja ankieta: " + pozycjeAnkiety.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozycjeAnkiety.clear();
                    }
                    else
                        zapisano = false;
                    // nieznana sekcja (np. "inne") nie zmienia sekcji oczekujacej na zapis
                    if (zapisano)
                        nastepnaNazwa = aktualnaNazwa;
                }
                licznik++;
                // Branch order matters only where one prefix begins another. "PHPoz|" and
                // "PHRPDzien|" include the separator so that "PHPozBonus" and
                // "PHRPDzienKontrahent" lines do not fall into them. A new prefix that starts like
                // an existing one needs the same care.
                if (linia.startsWith("phzadanie")) {
                    ZadanieImport import_obiekt = new ZadanieImport(linia);
                    // A record without a usable key is dropped: a null guid here, or an id not
                    // above zero in the other branches. The line still switches the current
                    // section, so it can still trigger saving of the previous one.
                    if (import_obiekt.guid != null)
                        zadania.add(import_obiekt);
                    aktualnaNazwa = "phzadanie";
                    // Only a phzadanie line sets the pending section directly. Until one is read,
                    // nastepnaNazwa stays empty and the check at the top of the loop never saves a
                    // batch.
                    nastepnaNazwa = "phzadanie";
                }
                else if (linia.startsWith("phakcja")) {
                    AkcjaImport import_obiekt = new AkcjaImport(linia);
                    if (import_obiekt.guid != null)
                        akcje.add(import_obiekt);
                    aktualnaNazwa = "phakcja";
                }
                else if (linia.startsWith("PHDok")) {
                    DokumentImport import_obiekt = new DokumentImport(linia);
                    if (import_obiekt.id > 0)
                        dokumenty.add(import_obiekt);
                    aktualnaNazwa = "PHDok";
                }
                else if (linia.startsWith("PHPoz|")) {
                    PozycjaImport import_obiekt = new PozycjaImport(linia);
                    if (import_obiekt.id > 0)
                        pozycje.add(import_obiekt);
                    aktualnaNazwa = "PHPoz|";
                }
                else if (linia.startsWith("PHPozBonus")) {
                    PozycjaBonusImport import_obiekt = new PozycjaBonusImport(linia);
                    if (import_obiekt.ID > 0)
                        bonusy.add(import_obiekt);
                    aktualnaNazwa = "PHPozBonus";
                }
                else if (linia.startsWith("PHStanDok")) {
                    StanDokImport import_obiekt = new StanDokImport(linia);
                    if (import_obiekt.guid != null)
                        standy.add(import_obiekt);
                    aktualnaNazwa = "PHStanDok";
                }
                else if (linia.startsWith("PHListPrzewozowyDok")) {
                    ListPrzewozowyImport import_obiekt = new ListPrzewozowyImport(linia);
                    if (import_obiekt.guid != null)
                        listyprzewozowe.add(import_obiekt);
                    aktualnaNazwa = "PHListPrzewozowyDok";
                }
                else if (linia.startsWith("PHRPDzien|")) {
                    RPDzienImport import_obiekt = new RPDzienImport(linia);
                    if (import_obiekt.guid != null)
                        rpdzienny.add(import_obiekt);
                    aktualnaNazwa = "PHRPDzien|";
                }
                else if (linia.startsWith("PHRPDzienKontrahent")) {
                    RPDzienKontrahentImport import_obiekt = new RPDzienKontrahentImport(linia);
                    if (import_obiekt.guid != null)
                        rpdkontr.add(import_obiekt);
                    aktualnaNazwa = "PHRPDzienKontrahent";
                }
                else if (linia.startsWith("PHKPDok")) {
                    DokKPImport import_obiekt = new DokKPImport(linia);
                    if (import_obiekt.id > 0)
                        dokkp.add(import_obiekt);
                    aktualnaNazwa = "PHKPDok";
                }
                else if (linia.startsWith("PHKPPoz")) {
                    PozKPImport import_obiekt = new PozKPImport(linia);
                    if (import_obiekt.id > 0)
                        pozkp.add(import_obiekt);
                    aktualnaNazwa = "PHKPPoz";
                }
                else if (linia.startsWith("PHNotatka")) {
                    NotatkaImport import_obiekt = new NotatkaImport(linia);
                    if (import_obiekt.IDObiektu > 0)
                        notatki.add(import_obiekt);
                    aktualnaNazwa = "PHNotatka";
                }
                else if (linia.startsWith("phplatnosckierowcy")) {
                    PlatnoscKierowcyImport import_obiekt = new PlatnoscKierowcyImport(linia);
                    if (import_obiekt.idPlatnosci > 0)
                        platnoscKierowcy.add(import_obiekt);
                    aktualnaNazwa = "phplatnosckierowcy";
                }
                else if (linia.startsWith("PHMaterialPromocyjny")) {
                    MaterialPromocyjnyImport import_obiekt = new MaterialPromocyjnyImport(linia);
                    if (import_obiekt.IDTowaru > 0)
                        materialPromocyjny.add(import_obiekt);
                    aktualnaNazwa = "PHMaterialPromocyjny";
                }
                else if (linia.startsWith("PHANAnkieta")) {
                    AnkietaImport import_obiekt = new AnkietaImport(linia);
                    if (import_obiekt.idDefAnkiety > 0)
                        ankiety.add(import_obiekt);
                    aktualnaNazwa = "PHANAnkieta";
                }
                else if (linia.startsWith("PHANPozAnkiety")) {
                    PozycjaAnkietaImport import_obiekt = new PozycjaAnkietaImport(linia);
                    if (import_obiekt.idPozSzablonu > 0)
                        pozycjeAnkiety.add(import_obiekt);
                    aktualnaNazwa = "PHANPozAnkiety";
                }
                else if (linia.startsWith("inne")) {
                    inne.add(linia);
                    aktualnaNazwa = "inne";
                }
                linia = ff.readLine();
                // Progress log every 10000 lines, for example after the 10000th and 20000th line.
                // licznik is incremented before the next line is read, so the count printed
                // includes the line just processed.
                if ((licznik % 10000) == 0)
                    System.out.println("LICZ: " + licznik + " CZAS: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
            }
            ff.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // All "inne" lines from the file go to DataBase in a single call, after the loop has
        // finished.
        String czasInne = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        DataBase.Instance().inneImport(inne);
        System.out.println("inne: " + inne.size() + " START: " + czasInne + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
        inne.clear();
        String czasStop = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        System.out.println("LICZ: " + licznik + " START: " + czasStart + " STOP: " + czasStop);
    }
}
