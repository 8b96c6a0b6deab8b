/*
 * Covers the collection of a customer's receivables during a visit and the cash report built from
 * it, under Robolectric on the shared test data. The collection test pays part of one receivable
 * and confirms the proposed receipt number. It then checks the action, the stored receipt, the
 * balance left on the invoice and what the test server received. The report test repeats that
 * payment and adds an expense, then opens a proposed report, changes its opening balance, approves
 * it with an amount handed over and prints it. Last, it reopens both the stored report and a fresh
 * proposal. The report's expected figures are summed from the receipts the database lists, so they
 * follow the data set up before the test.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ActivityPayment.AFPlatnosc;
import els.android.asent.ActivityPayment.AFRaportKasowy;
import els.android.asent.ActivityPayment.FPlatnosc;
import els.android.asent.ActivityPayment.FRaportKasowy;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Wydatek;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collection of a visit with its cash receipt (KP); the cash report. */
@RunWith(RobolectricTestRunner.class)
public class PlatnoscTest {

	/**
	 * Guid of the collection action in the test data; once the payment is approved, its idObiektu
	 * points at the new receipt.
	 */
	private static final String AKCJA_WINDYKACJI = "b1c2d3e4-0000-4000-8000-000000000002";

	@Before
	public void setUp() throws Exception {
		dane();
	}

	/** The collection action opens the customer's receivables. */
	private static AFPlatnosc windykacja() throws InterruptedException {
		Intent i = wejdzDoAkcji(wizyta(WIZYTA_K001), RodzajAkcji.WINDYKACJA.getCode());
		// Checks that the action leads to the payment screen before that screen is started from
		// the intent.
		assertEquals(AFPlatnosc.class.getName(), i.getComponent().getClassName());
		return uruchom(AFPlatnosc.class, i).get();
	}

	/** The pay button of the receivable row showing that amount; the amount typed into the repayment dialog. */
	private static void splac(AFPlatnosc p, String pozostalo, String kwota) throws InterruptedException {
		ListView lv = (ListView) fragment(p, FPlatnosc.class).getView().findViewById(R.id.platnosc_list);
		// The row is found by its remaining amount as the screen shows it, so callers pass it
		// formatted, e.g. 184,50.
		wiersz(lv, pozostalo).findViewById(R.id.platnosc_list_ibSplac).performClick();
		czekaj(300);
		((EditText) dialog(p, DialogMessage.PLATNOSC_SPLATA).getView().findViewById(R.id.editMax_maxWartosc)).setText(kwota);
		przycisk(p, DialogMessage.PLATNOSC_SPLATA, R.id.buttonYes);
	}

	/** A partial repayment gives a KP with the proposed number, closes the action, lowers the receivable and goes to the server. */
	@Test
	public void splataNaleznosciDokumentemKP() throws Exception {
		AFPlatnosc p = windykacja();
		View fp = fragment(p, FPlatnosc.class).getView();
		// 304,5 is the customer's total due as the screen formats it, before any repayment.
		assertEquals("304,5", ((TextView) fp.findViewById(R.id.platnosc_sumaPlatnosci)).getText().toString());

		// nothing picked: a KP of no value is refused
		menu(p, R.id.platnosc_miSplacZatwierdz);
		przycisk(p, DialogMessage.PLATNOSC_SPLATA_UWAGA, R.id.buttonYes);
		// After the warning is confirmed the screen is still open, so no receipt has been stored.
		assertFalse(p.isFinishing());

		// Pays 100 of the 184,50 left on FV/10/HIST; the sum of repayments then shows 100.
		splac(p, "184,50", "100");
		assertEquals("100", ((TextView) fp.findViewById(R.id.platnosc_sumaSplat)).getText().toString());
		menu(p, R.id.platnosc_miSplacZatwierdz);
		// The proposed receipt number here is 1, which is stored as 1/KP.
		assertEquals("1", ((EditText) dialog(p, DialogMessage.PLATNOSC_NUMER_KP).getView().findViewById(R.id.platnoscNRKP_nrkp)).getText().toString());
		przycisk(p, DialogMessage.PLATNOSC_NUMER_KP, R.id.buttonYes);
		// Sending runs in the background, so the test polls every 100 ms, at most 100 times (about
		// 10 s), until the server log holds the receipt number.
		for (int i = 0; i < 100 && !String.join("\n", Dane.serwer.getOdebrane()).contains("1/KP"); i++)
			czekaj(100);

		assertTrue(p.isFinishing());
		long idKP = DataBase.Instance().getAkcja(AKCJA_WINDYKACJI).idObiektu;
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(AKCJA_WINDYKACJI).stanAkcji);
		DokKP kp = DataBase.Instance().getKP(idKP);
		assertEquals("1/KP", kp.numer);
		// 184,50 less the 100 paid leaves 84.50 on the invoice.
		Cursor c = sql("select pozostaloSplacono from PHPlatnoscSplacana where numer = ?", "FV/10/HIST");
		assertEquals(84.50, c.getDouble(0), 0.001);
		c.close();
		String xml = String.join("\n", Dane.serwer.getOdebrane());
		assertTrue(xml, xml.contains("1/KP"));
	}

	/** The proposal sums the open KP and expenses, takes a new opening balance, and stores the report with what was handed over. */
	@Test
	public void raportKasowyZPrzychodowIWydatkow() throws Exception {
		AFPlatnosc p = windykacja();
		splac(p, "184,50", "100");
		menu(p, R.id.platnosc_miSplacZatwierdz);
		przycisk(p, DialogMessage.PLATNOSC_NUMER_KP, R.id.buttonYes);
		Wydatek w = new Wydatek();
		w.wartosc = 30;
		w.opis = "Paliwo";
		DataBase.Instance().dodajWydatek(w);
		ContentValues cv = new ContentValues();
		// Updates the van row's Flagi before the report is opened; the string is used as it
		// stands, and the print step later in this test runs with these flags.
		cv.put("Flagi", "01000100000000000000000000000000000000000000000000");
		DataBase.Instance().getWritableDatabase().update("PHVan", cv, "ID = 1", null);

		// the KP received before (from the server) and the new one
		double przychody = 100;
		// Starts from the 100 just paid and adds every other receipt listed, skipping 1/KP so the
		// new receipt is not counted twice.
		Cursor kp = DataBase.Instance().getPrzychodyView();
		for (boolean jest = kp.moveToFirst(); jest; jest = kp.moveToNext())
			if (!kp.getString(kp.getColumnIndex("numerkp")).equals("1/KP"))
				przychody += kp.getDouble(kp.getColumnIndex("kwota"));
		kp.close();

		// as the main screen's menu opens a new cash report
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AFRaportKasowy.class).putExtra("propozycja", true);
		AFRaportKasowy rk = uruchom(AFRaportKasowy.class, i).get();
		View f = fragment(rk, FRaportKasowy.class).getView();
		// Incomes equal that sum and expenses the 30 for fuel, and the closing balance is incomes
		// less 30, e.g. 100 - 30 = 70 when the new receipt is the only one.
		assertEquals(Tools.formatDecimal2(przychody), ((TextView) f.findViewById(R.id.raportKasowy_przychodyOpis)).getText().toString());
		assertEquals("30,00", ((TextView) f.findViewById(R.id.raportKasowy_wydatkiOpis)).getText().toString());
		assertTrue(teksty(f.findViewById(R.id.raportKasowy_przychodyLista)).contains("K001|100,00|"));
		assertEquals(Tools.formatDecimal2(przychody - 30), ((TextView) f.findViewById(R.id.raportKasowy_stanKoncowy)).getText().toString());

		f.findViewById(R.id.raportKasowy_stanPoczatkowy).performClick();
		czekaj(300);
		// The opening balance dialog is taken as the latest dialog, not found through dialog().
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.rknowawartpocz_wartoscPocz)).setText("50");
		d.findViewById(R.id.rknowawartpocz_ibOK).performClick();
		czekaj(300);
		// With an opening balance of 50 the closing becomes 50 + incomes - 30, e.g. 50 + 100 - 30
		// = 120.
		assertTrue(((TextView) f.findViewById(R.id.raportKasowy_stanKoncowy)).getText().toString().contains(Tools.formatDecimal2(50 + przychody - 30)));

		menu(rk, R.id.araportkasowy_miZatwierdz);
		// The 20 typed into the confirmation is the cash handed over.
		wpisz(rk, DialogMessage.RAPORT_KASOWY_POTWIERDZENIE, "20");
		przycisk(rk, DialogMessage.RAPORT_KASOWY_POTWIERDZENIE, R.id.buttonYes);
		Zadanie raport = DataBase.Instance().getLastZadanie(RodzajZadania.RAPORT_KASOWY, StanZadania.ZAMKNIETE);
		assertNotNull(raport);
		// The closed task keeps the closing balance after the handover in wartoscNum0 (e.g. 50 +
		// 100 - 30 - 20 = 100), the opening balance in wartoscNum3 and the amount handed over in
		// wartoscNum4.
		assertEquals(50 + przychody - 30 - 20, raport.wartoscNum0, 0.001);
		assertEquals(50.0, raport.wartoscNum3, 0.001);
		assertEquals(20.0, raport.wartoscNum4, 0.001);
		// Receipts and expenses are linked to the report by its guid: at least one receipt, and
		// exactly the one fuel expense.
		Cursor c = DataBase.Instance().getPrzychody(raport.guid);
		assertTrue(c.getCount() >= 1);
		c.close();
		c = DataBase.Instance().getWydatki(raport.guid);
		assertEquals(1, c.getCount());
		c.close();

		// the print is handed on
		przycisk(rk, DialogMessage.RAPORT_KASOWY_WYDRUK, R.id.buttonYes);
		String xml = wydruk(fragment(rk, FRaportKasowy.class), TransformataXML.RAPORT_KASOWY.getCode());
		assertTrue(xml, xml.contains("PH01"));

		// the stored report shows what was handed over; a new proposal starts from its closing balance
		i = new Intent(RuntimeEnvironment.getApplication(), AFRaportKasowy.class).putExtra("propozycja", false)
				.putExtra("guidZadania", raport.guid).putExtra("stanZadania", StanZadania.ZAMKNIETE.getCode());
		// A stored report opens with propozycja false, plus the task's guid and state.
		f = fragment(uruchom(AFRaportKasowy.class, i).get(), FRaportKasowy.class).getView();
		assertEquals("20,00", ((TextView) f.findViewById(R.id.raport_kasowy_content_przekazano)).getText().toString());
		i = new Intent(RuntimeEnvironment.getApplication(), AFRaportKasowy.class).putExtra("propozycja", true);
		f = fragment(uruchom(AFRaportKasowy.class, i).get(), FRaportKasowy.class).getView();
		// The next proposal opens with the previous closing balance, and its receipt list is empty
		// after the approved report.
		assertEquals(Tools.formatDecimal2(50 + przychody - 30 - 20), ((TextView) f.findViewById(R.id.raportKasowy_stanPoczatkowy)).getText().toString());
		assertEquals(0, ((ListView) f.findViewById(R.id.raportKasowy_przychodyLista)).getAdapter().getCount());
	}
}
