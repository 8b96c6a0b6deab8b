/*
 * Builds the list of report tiles shown two per row. Seven fixed rows of built-in reports with
 * negative ids come first, followed by the reports from DataBase paired in the order returned.
 * Each RaportLayout keeps both report objects and also copies each one's id, icon and name into
 * flat fields. An empty report whose id is Integer.MIN_VALUE fills the second slot wherever there
 * is no report to put there.
 */
package els.android.asent.DB;

import els.android.asent.Helper.Raport;
import els.android.asent.Helper.RaportLayout;

import java.util.ArrayList;

public class DL_PHRaport {
	// Constructors
	protected DL_PHRaport() {
	}

	// Private Instance
	private static DL_PHRaport instance = null;

	// Public Instance
	public static DL_PHRaport Instance() {
		if (instance == null) {
			instance = new DL_PHRaport();
		}
		return instance;
	}

	// Methods
	public ArrayList<RaportLayout> pobierzRaportyLayout() {
		ArrayList<RaportLayout> raportyLayout = new ArrayList<RaportLayout>();

		// Built-in reports are numbered -1 to -13, so their ids stay apart from the database
		// reports that follow, which keep their own ids.
		Raport raport1 = new Raport();
		raport1.ID = -1;
		raport1.Ikona = "ic_action_stany_magazynowe";
		raport1.Nazwa = "Stany magazynowe";

		Raport raport2 = new Raport();
		raport2.ID = -2;
		raport2.Ikona = "ic_action_wyniki_dnia";
		raport2.Nazwa = "Wyniki dnia";

		RaportLayout raportLayout = new RaportLayout();
		// The flat fields must be copied from the report just assigned; a row whose flat fields
		// and report object disagree would show one report and point at another.
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -3;
		raport1.Ikona = "ic_action_targety";
		raport1.Nazwa = "Targety";

		raport2 = new Raport();
		raport2.ID = -4;
		raport2.Ikona = "ic_action_raport_naleznosci";
		raport2.Nazwa = "Należności";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -5;
		raport1.Ikona = "ic_action_dokument_zamowienie";
		raport1.Nazwa = "Dokumenty";

		raport2 = new Raport();
		raport2.ID = -6;
		raport2.Ikona = "ic_action_dokument_kp";
		raport2.Nazwa = "KP";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -7;
		raport1.Ikona = "ic_action_stany_magazynowe";
		raport1.Nazwa = "Notatki";

		raport2 = new Raport();
		raport2.ID = -8;
		raport2.Ikona = "ic_action_konfiguracja";
		raport2.Nazwa = "Kontrahenci";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -9;
		raport1.Ikona = "ic_action_dokument_zamowienie";
		raport1.Nazwa = "ZO fabryczne";

		raport2 = new Raport();
		raport2.ID = -10;
		raport2.Ikona = "ic_action_dokument_zamowienie";
		raport2.Nazwa = "Ankiety";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -11;
		raport1.Ikona = "ic_action_dokument_zamowienie";
		raport1.Nazwa = "Promocje";

		raport2 = new Raport();
		raport2.ID = -12;
		raport2.Ikona = "ic_action_tankowanie";
		raport2.Nazwa = "Tankowania";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		raport1 = new Raport();
		raport1.ID = -13;
		raport1.Ikona = "ic_action_aparat";
		raport1.Nazwa = "Zdjęcia";

		raport2 = new Raport();
		// There are thirteen built-in reports, so the seventh row has only one. Its second slot
		// gets the empty values, so the row still has two entries.
		raport2.ID = Integer.MIN_VALUE;
		raport2.Ikona = "";
		raport2.Nazwa = "";

		raportLayout = new RaportLayout();
		raportLayout.Raport1 = raport1;
		raportLayout.ID1 = raport1.ID;
		raportLayout.Ikona1 = raport1.Ikona;
		raportLayout.Symbol1 = raport1.Nazwa;
		raportLayout.Raport2 = raport2;
		raportLayout.ID2 = raport2.ID;
		raportLayout.Ikona2 = raport2.Ikona;
		raportLayout.Symbol2 = raport2.Nazwa;
		raportyLayout.add(raportLayout);

		// Empty placeholder for the second slot of an odd last row
		Raport marginesBrakSymbol = new Raport();
		marginesBrakSymbol.ID = Integer.MIN_VALUE;
		marginesBrakSymbol.Ikona = "";
		marginesBrakSymbol.Nazwa = "";

		// Reports from the database come after all seven built-in rows, so the result has 7 plus
		// half the database count rounded up; five database reports give 10 rows.
		ArrayList<Raport> raporty = DataBase.Instance().pobierzRaporty(0);
		// Stepping by 2 puts element i on the left and i+1 on the right. Five reports give the
		// pairs (0,1), (2,3) and (4, placeholder).
		for (int i = 0; i < raporty.size(); i += 2) {
			Raport report = raporty.get(i);
			raportLayout = new RaportLayout();
			raportLayout.Raport1 = report;
			raportLayout.ID1 = report.ID;
			raportLayout.Ikona1 = report.Ikona;
			raportLayout.Symbol1 = report.Nazwa;
			// Past the end of an odd-length list, get(i + 1) throws, and the catch fills the right
			// slot of that last row with the empty placeholder.
			try {
				report = raporty.get(i + 1);
				raportLayout.Raport2 = report;
				raportLayout.ID2 = report.ID;
				raportLayout.Ikona2 = report.Ikona;
				raportLayout.Symbol2 = report.Nazwa;
			} catch (Exception e) {
				raportLayout.Raport2 = marginesBrakSymbol;
				raportLayout.ID2 = marginesBrakSymbol.ID;
				raportLayout.Ikona2 = marginesBrakSymbol.Ikona;
				raportLayout.Symbol2 = marginesBrakSymbol.Nazwa;
			}

			raportyLayout.add(raportLayout);
		}

		return raportyLayout;
	}
}
