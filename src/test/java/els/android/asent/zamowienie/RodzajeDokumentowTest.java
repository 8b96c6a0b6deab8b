package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import els.android.asent.ActivityOrder.ADokumentNadanyLicznik;
import els.android.asent.ActivityOrder.AZamkniecieDokumentu;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FOpakowanie;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other actions that open a document: VAN sale, offer, delivery; and a sale that already has its number. */
@RunWith(RobolectricTestRunner.class)
public class RodzajeDokumentowTest {

	@Before
	public void setUp() throws Exception {
		dane();
	}

	private static int tabs(AZamowienie z) {
		return ((TabLayout) z.findViewById(R.id.zamowienie_tabs)).getTabCount();
	}

	/** The VAN sale takes over the customer's exported order; its settlement question sends the user to the packaging page on No. */
	@Test
	public void sprzedazVanZZamowieniaKlienta() throws Exception {
		AZamowienie zam = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(zam, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(zam, 3);
		menu(zam, R.id.azamowieniedokument_miEksport);
		oddaj(zam, wynik(zam, AZamkniecieDokumentu.class));
		assertTrue(zam.isFinishing());

		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.SPRZEDAZVAN.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.SPRZEDAZVAN.getCode());
		assertEquals(4, tabs(z));
		assertEquals(1, z.viewPager.getCurrentItem());
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		ArrayList<Pozycja> p = DataBase.Instance().szczegolyPozycji_IDDokumentu(id, 0, true, ZakresPozycji.TOWARY);
		assertEquals(1, p.size());
		assertEquals(2, p.get(0).idTowaru);
		assertEquals(35.00, p.get(0).wartoscNetto, 0.001);
		// the sale goes without promotions: the promotion filter of its lines shows none
		menu(z, R.id.azamowieniepozycja_miFiltr);
		wybierz(z, DialogMessage.FTOWAR_FILTR, z.getString(R.string.zamowienieTowar_filtrPromocja));
		czekaj(1000);
		assertEquals(0, ((android.support.v7.widget.RecyclerView) fragment(z, els.android.asent.ActivityOrder.FPozycja.class).getView()
				.findViewById(R.id.zamowieniePozycja_RV)).getAdapter().getItemCount());

		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		assertTrue(teksty(dialog(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE).getView()).contains(AZamkniecieDokumentu.ROZLICZENIE_OPAKOWAN));
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE, R.id.buttonNo);
		oddaj(z, zd);
		assertFalse(z.isFinishing());
		assertEquals(0, z.viewPager.getCurrentItem());

		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miEksport);
		zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE, R.id.buttonYes);
		oddaj(z, zd);
		czekaj(1000);
		assertTrue(z.isFinishing());
		Dokument d = DataBase.Instance().szczegolyDokumentu(id, true);
		assertEquals(1, d.zamkniety);
		assertEquals("FV/0001/PH01", d.numer);
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(guid).stanAkcji);
	}

	/** An offer has goods, positions and its document page; its export asks for the e-mail address it is sent to. */
	@Test
	public void ofertaWysylanaNaAdresEmail() throws Exception {
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.OFERTA.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.OFERTA.getCode());
		assertEquals(3, tabs(z));
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 2);
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		wpisz(zd, DialogMessage.ZAMKNIECIE_DOK_EMAIL, "biuro@k001.example");
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_EMAIL, R.id.buttonYes);
		oddaj(z, zd);
		czekaj(500);

		assertTrue(z.isFinishing());
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(id, true).zamkniety);
		Cursor c = sql("select Email from PHDok where ID = ?", id);
		// with the salesman's own copy and the product card (both ticked)
		assertEquals("biuro@k001.example|jan.kowalski@firma.example|1", c.getString(0));
		c.close();
	}

	/** A delivery opens its packaging and positions pages; all issued packaging can be taken back at once. */
	@Test
	public void dostawaZOpakowaniami() throws Exception {
		DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.DOSTAWA.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.DOSTAWA.getCode());
		assertEquals(2, tabs(z));
		strona(z, 0);
		assertTrue(shadowOf(z).getOptionsMenu().findItem(R.id.azamowienieopakowanie_miZwrotCalosci).isVisible());
		assertTrue(teksty(fragment(z, FOpakowanie.class).getView()).contains("Skrzynka plastikowa|"));
	}

	/** A sale that already has its number opens the re-export screen, which closes it and its action. */
	@Test
	public void sprzedazZNumeremPonownyEksport() throws Exception {
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.SPRZEDAZ.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.SPRZEDAZ.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		// the number the export gave it before its print failed and was left for later
		DataBase.Instance().edytujDokumentNumer(id, "FV/0001/PH01", null, null, null, null);

		Intent i = wejdzDoAkcji(wizyta(WIZYTA_K001), RodzajAkcji.SPRZEDAZ.getCode());
		assertEquals(ADokumentNadanyLicznik.class.getName(), i.getComponent().getClassName());
		ADokumentNadanyLicznik a = uruchom(ADokumentNadanyLicznik.class, i).get();
		String teksty = teksty(a.getWindow().getDecorView());
		assertTrue(teksty, teksty.contains("FV/0001/PH01|"));
		assertTrue(teksty, teksty.contains("43,05|"));
		a.findViewById(R.id.zamDokNadanyLicznik_ibExport).performClick();
		czekaj(1000);

		assertTrue(a.isFinishing());
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(id, true).zamkniety);
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(guid).stanAkcji);
		Cursor c = sql("select Wartosc from PHPlatnosc where numer = ?", "FV/0001/PH01");
		assertEquals(43.05, c.getDouble(0), 0.001);
		c.close();
	}
}
