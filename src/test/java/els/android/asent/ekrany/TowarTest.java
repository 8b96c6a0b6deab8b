/*
 * Drives the product screens under Robolectric with synced data and the first customer selected in
 * Wlasciwosci, which the history and price flows read. The helpers build each screen from the
 * intent its caller would send: start sets the target class and idles, opcje opens
 * ASzczegolyTowaruNWPB, whose choices sit in the ASZCZEGOLYTOWARU dialog, pozycje reads their
 * texts, and wybierz taps one and returns the intent it starts. Reports that the server builds
 * fill their lists later, so czekajNaRaport waits for an adapter before rows are counted. The
 * tests cover which options appear, the price passed back from the order history, the product card
 * and its extra info tabs, sales history filtering, targets and stock by expiry date.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaTowar;
import els.android.asent.Activity.AStanMagazynowyDataWaznosci;
import els.android.asent.Activity.ASzczegolyTowaruDodatkoweInfo;
import els.android.asent.Activity.ASzczegolyTowaruHistoriaSprzedazy;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.ASzczegolyTowaruPrezentacja;
import els.android.asent.Activity.ATargetyTowaru;
import els.android.asent.Activity.FSzczegolyTowaruDICennik;
import els.android.asent.Activity.FSzczegolyTowaruDIWariant;
import els.android.asent.Activity.SynchronizacjaPrezenterProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Slownik;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product screens a position of a document or the goods list opens: options, card and gallery, order and sales history, extra info, targets, stock by expiry date. */
@RunWith(RobolectricTestRunner.class)
public class TowarTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a full sync, so product ids 1, 2 and 9 and customer 1 refer to
		// that synced data.
		Dane.zsynchronizuj();
		// within a visit of the first customer
		Wlasciwosci.Instance().setWybranyKontrahent(DataBase.Instance().getKontrahent(1), true);
	}

	static <T extends Activity> T start(Class<T> klasa, Intent i) {
		// setClass lets callers pass a bare new Intent() or an intent taken from a
		// started-activity record; either way it targets the class given.
		i.setClass(RuntimeEnvironment.getApplication(), klasa);
		T a = Robolectric.buildActivity(klasa, i).setup().get();
		// Idles pending work, so the screen's dialogs and lists exist when the caller inspects
		// them.
		Ekrany.czekaj();
		return a;
	}

	/** FPodgladHistoriaDokument opens a position's product so. */
	static ASzczegolyTowaruNWPB opcje(int idTowaru) {
		return start(ASzczegolyTowaruNWPB.class, new Intent().putExtra("idTowaru", idTowaru).putExtra("idMagazynu", 0));
	}

	static ListView listaDialogu(ASzczegolyTowaruNWPB a) {
		// The options live in a list inside the dialog fragment; getView is called on the result,
		// so the dialog must already be open.
		DialogFragment d = Ekrany.dialog(a, DialogMessage.ASZCZEGOLYTOWARU);
		return (ListView) d.getView().findViewById(R.id.raportdynamiczny_lv);
	}

	static List<String> pozycje(ASzczegolyTowaruNWPB a) {
		List<String> wynik = new ArrayList<String>();
		ListView lv = listaDialogu(a);
		// Collects each item's Symbol, which holds the shown text, in list order.
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			wynik.add(((Slownik) lv.getAdapter().getItem(p)).Symbol);
		return wynik;
	}

	/** Taps the option with the given text; gives the screen it opens. */
	static Intent wybierz(ASzczegolyTowaruNWPB a, int tekst) {
		// The option is found by its displayed text, so this depends on the string resource
		// matching the item's Symbol; a missing text gives an index of -1.
		int p = pozycje(a).indexOf(a.getString(tekst));
		// The click is given a null view; the listener gets only the position and id.
		listaDialogu(a).performItemClick(null, p, p);
		Ekrany.czekaj();
		return shadowOf(a).getNextStartedActivity();
	}

	static void czekajNaRaport(ListView lv) throws Exception {
		// The report list gets its adapter only once the server reply is in, so a null adapter
		// means it is still loading.
		Ekrany.czekaj(() -> lv.getAdapter() != null, 15000);
	}

	@Test
	public void opcjeTowaruOtwierajaSwojeEkranyAHistoriaZamawianiaOddajeCene() throws Exception {
		List<String> opcje = pozycje(opcje(1));
		assertTrue(opcje.toString(), opcje.containsAll(java.util.Arrays.asList("Prezentacja towaru", "Historia zamawiania",
				"Historia sprzedaży", "Daty ważności", "Targety towaru")));
		// a product outside every target has no targets option
		assertFalse(pozycje(opcje(2)).contains("Targety towaru"));

		// The presentation option passes the product id on; the other options are identified by
		// the class they start.
		assertEquals(1, wybierz(opcje(1), R.string.szczegolyTowaru_prezentujTowar).getIntExtra("idTowaru", 0));
		assertEquals(ASzczegolyTowaruHistoriaSprzedazy.class.getName(), wybierz(opcje(1), R.string.szczegolyTowaru_historiaSprzedazy).getComponent().getClassName());
		assertEquals(AStanMagazynowyDataWaznosci.class.getName(), wybierz(opcje(1), R.string.szczegolyTowaru_datyWaznosci).getComponent().getClassName());
		assertEquals(ATargetyTowaru.class.getName(), wybierz(opcje(1), R.string.szczegolyTowaru_targetyTowaru).getComponent().getClassName());

		// the order history of the product at this customer, with a price to take over (the order screen asks pobierzCene)
		ASzczegolyTowaruNWPB nwpb = start(ASzczegolyTowaruNWPB.class, new Intent().putExtra("idTowaru", 1).putExtra("pobierzCene", true));
		// The order history intent carries the selected customer's id, 1 from setUp, as
		// idOdbiorcy.
		Intent historia = wybierz(nwpb, R.string.szczegolyTowaru_historiaZamawiania);
		assertEquals(1, historia.getIntExtra("idOdbiorcy", 0));
		APodgladHistoriaTowar h = start(APodgladHistoriaTowar.class, historia);
		// The title joins the product symbol and name with a newline.
		assertEquals("Historia dla: T001\nWoda mineralna 0,5 l", h.getTitle().toString());
		ListView lv = (ListView) h.findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
		assertEquals(1, lv.getAdapter().getCount());
		// Tapping the single history row sets the screen's result with that row's price after
		// discount.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(1.20, shadowOf(h).getResultIntent().getDoubleExtra("cenaPoUpuscie", 0), 0.001);
		// Feeding that result back to the options screen makes it finish and pass the same
		// cenaPoUpuscie on to its own caller, so the price travels back across two screens.
		shadowOf(nwpb).receiveResult(historia, Activity.RESULT_OK, shadowOf(h).getResultIntent());
		assertTrue(nwpb.isFinishing());
		assertEquals(1.20, shadowOf(nwpb).getResultIntent().getDoubleExtra("cenaPoUpuscie", 0), 0.001);

		// the note that the product is new only closes the options
		ASzczegolyTowaruNWPB nowy = opcje(9);
		// Product 9's options include the Nowość entry, found here by its literal text.
		int p = pozycje(nowy).indexOf("Nowość");
		listaDialogu(nowy).performItemClick(null, p, p);
		Ekrany.czekaj();
		assertEquals(null, shadowOf(nowy).getNextStartedActivity());
		assertTrue(nowy.isFinishing());

		// leaving the options without a choice gives no price
		ASzczegolyTowaruNWPB anuluj = opcje(1);
		// Cancelling still leaves a result intent, with cenaPoUpuscie set to -1; the getter's
		// default of 0 shows the extra is actually present.
		Ekrany.dialog(anuluj, DialogMessage.ASZCZEGOLYTOWARU).getDialog().cancel();
		Ekrany.czekaj();
		assertTrue(anuluj.isFinishing());
		assertEquals(-1, shadowOf(anuluj).getResultIntent().getDoubleExtra("cenaPoUpuscie", 0), 0.001);
	}

	@Test
	public void kartaTowaruZeZdjeciamiIDodatkoweInformacje() throws Exception {
		// the product photos come with the presenter import
		SynchronizacjaPrezenterProgressThread prezenter = new SynchronizacjaPrezenterProgressThread(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), DataBase.Instance(), 1);
		// The presenter sync runs as its own thread, posting to the main looper; the test waits
		// until the thread has ended, with a long limit because the whole import must finish.
		prezenter.start();
		Ekrany.czekaj(() -> !prezenter.isAlive(), 60000);

		ASzczegolyTowaruPrezentacja karta = start(ASzczegolyTowaruPrezentacja.class, new Intent().putExtra("idTowaru", 1));
		ViewPager pager = (ViewPager) karta.findViewById(R.id.view_pager);
		// After the import the product's gallery has two pages.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("T001", ((TextView) karta.findViewById(R.id.towarPrezentacja_symbol)).getText().toString());
		assertEquals("5900000000011", ((TextView) karta.findViewById(R.id.towarPrezentacja_kk)).getText().toString());
		assertEquals("23%", ((TextView) karta.findViewById(R.id.towarPrezentacja_stawkaVat)).getText().toString());
		assertEquals("Zgrzewka 12 butelek", ((TextView) karta.findViewById(R.id.towarPrezentacja_uwagi)).getText().toString());

		assertTrue(Ekrany.menu(karta).findItem(R.id.towarprezentacja_miDodatkoweInfo).isVisible());
		shadowOf(karta).clickMenuItem(R.id.towarprezentacja_miDodatkoweInfo);
		Intent info = shadowOf(karta).getNextStartedActivity();
		// This screen's extra is spelled idtowaru in lower case, unlike idTowaru elsewhere, so
		// both spellings are in use.
		assertEquals(1, info.getIntExtra("idtowaru", 0));

		// two tabs: the variants of the product and its prices, which the server reports
		ASzczegolyTowaruDodatkoweInfo di = start(ASzczegolyTowaruDodatkoweInfo.class, info);
		assertEquals(2, ((ViewPager) di.findViewById(R.id.szczegolytowarudodatkoweinfo_viewpager)).getAdapter().getCount());
		ListView warianty = null, ceny = null;
		// The two tab fragments are found by type among the support fragment manager's fragments,
		// and each list is read from its own fragment view.
		for (Fragment f : di.getSupportFragmentManager().getFragments()) {
			if (f instanceof FSzczegolyTowaruDIWariant)
				warianty = (ListView) f.getView().findViewById(R.id.towar_dodatkowe_info_wariant_lv);
			if (f instanceof FSzczegolyTowaruDICennik)
				ceny = (ListView) f.getView().findViewById(R.id.raportdynamiczny_lv);
		}
		assertEquals(2, warianty.getAdapter().getCount());
		// A ListView creates child views only after layout, so it is measured and laid out at
		// 480×800 before getChildAt(1) is read.
		warianty.measure(0, 0);
		warianty.layout(0, 0, 480, 800);
		assertEquals("1,5 l", ((TextView) warianty.getChildAt(1).findViewById(R.id.towardodatkoweinfowariant_rozmiar)).getText().toString());
		// The price list is awaited before counting, unlike the variants list.
		czekajNaRaport(ceny);
		assertEquals(2, ceny.getAdapter().getCount());

		// a product with one variant has the price tab only
		ASzczegolyTowaruDodatkoweInfo jeden = start(ASzczegolyTowaruDodatkoweInfo.class, new Intent().putExtra("idtowaru", 2));
		// Product 2 has one variant, so the pager has a single page.
		assertEquals(1, ((ViewPager) jeden.findViewById(R.id.szczegolytowarudodatkoweinfo_viewpager)).getAdapter().getCount());
	}

	@Test
	public void historiaSprzedazyTargetyIStanyWgDatWaznosci() throws Exception {
		// the sales history report, built by the server from the sold documents
		ASzczegolyTowaruHistoriaSprzedazy hs = start(ASzczegolyTowaruHistoriaSprzedazy.class,
				new Intent().putExtra("idTowaru", 1).putExtra("symbolTowaru", "T001").putExtra("nazwaTowaru", "Woda mineralna 0,5 l"));
		ListView raport = (ListView) hs.findViewById(R.id.raportdynamiczny_lv);
		// Waits for the server reply before the single row is counted.
		czekajNaRaport(raport);
		assertEquals(1, raport.getAdapter().getCount());
		// the search phrase narrows the rows shown; the report keeps one header
		((android.widget.EditText) hs.findViewById(R.id.raportdynamiczny_filtr)).setText("XYZ");
		// The main looper's clock is moved 600 ms so delayed filter work runs; the list is then
		// laid out again to refresh its child views.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		raport.measure(0, 0);
		raport.layout(0, 0, 480, 800);
		// A phrase that matches nothing leaves the first row view in place but with no cells in
		// it.
		assertEquals(0, ((android.view.ViewGroup) raport.getChildAt(0)).getChildCount());
		((android.widget.EditText) hs.findViewById(R.id.raportdynamiczny_filtr)).setText("FV/10");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		raport.measure(0, 0);
		raport.layout(0, 0, 480, 800);
		// FV/10 matches the sold document, so its cells come back.
		assertTrue(((android.view.ViewGroup) raport.getChildAt(0)).getChildCount() > 0);
		// The header area keeps exactly one child under either filter.
		assertEquals(1, ((android.view.ViewGroup) hs.findViewById(R.id.raportdynamiczny_lv_header)).getChildCount());

		ATargetyTowaru t = start(ATargetyTowaru.class, new Intent().putExtra("idTowaru", 1));
		ListView targety = (ListView) t.findViewById(R.id.targety_towaru_lv);
		assertEquals(1, targety.getAdapter().getCount());
		// The single target for product 1 is in the Napoje group.
		assertEquals("Napoje", ((TextView) targety.getChildAt(0).findViewById(R.id.targeting_list_grupa)).getText().toString());

		AStanMagazynowyDataWaznosci dw = start(AStanMagazynowyDataWaznosci.class, new Intent().putExtra("idTowaru", 1).putExtra("idMagazynu", 0));
		ListView stany = (ListView) dw.findViewById(R.id.stanMagDW_lista);
		// With idMagazynu 0 the list spans two rows, the first being 144 in MAG1.
		assertEquals(2, stany.getAdapter().getCount());
		assertEquals("144", ((TextView) stany.getChildAt(0).findViewById(R.id.stanMagDW_list_ilosc)).getText().toString());
		assertEquals("MAG1", ((TextView) stany.getChildAt(0).findViewById(R.id.stanMagDW_list_magazyn)).getText().toString());
		// one warehouse: its symbol in the title
		assertEquals("Daty ważności MAG1", start(AStanMagazynowyDataWaznosci.class, new Intent().putExtra("idTowaru", 1).putExtra("idMagazynu", 1)).getTitle().toString());
	}
}
