package els.android.asent.drukowanie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APrzyjeteOpakowania;
import els.android.asent.Activity.FPodgladHistoriaDokument;
import els.android.asent.ActivityOrder.ADokumentNadanyLicznik;
import els.android.asent.ActivityReport.AFNaleznosci;
import els.android.asent.ActivityReport.AFStanyMagazynowe;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajDrukarki;
import els.android.asent.Helper.PDFFileOperations;
import els.android.asent.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Print jobs from the screens that print: the document's XML through its transformation (PHTransformata from the
 * sync) to the printer on the host's Bluetooth, as raw text for each text printer kind, or as a PDF for the label
 * printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrukarkaBT.class)
public class WydrukTest {

	static final String ADRES = "00:80:77:31:01:07";
	static final Charset ISO_8859_2 = Charset.forName("ISO-8859-2");

	@Before
	public void setUp() throws Exception {
		Dane.zsynchronizuj();
		DataBase.Instance().setKonfiguracjaPrinter("Drukarka", ADRES);
	}

	/** The terminal's van prints (option flag 1 of PHVan.Flagi) on a printer of the given kind (PHVan.Drukarka). */
	static void drukarkaVana(int rodzaj) {
		ContentValues cv = new ContentValues();
		cv.put("Drukarka", rodzaj);
		cv.put("Flagi", "01000100000000000000000000000000000000000000000000");
		DataBase.Instance().getWritableDatabase().update("PHVan", cv, "ID = ?", new String[] { "1" });
	}

	@Test
	public void dokumentZeSwojegoEkranuNaDrukarceMF8I() throws Exception {
		drukarkaVana(RodzajDrukarki.MF_8I.getCode());
		Drukarka drukarka = new Drukarka("MF-8I", ADRES, false);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ADokumentNadanyLicznik.class).putExtra("idDokumentu", 1);
		ADokumentNadanyLicznik a = Robolectric.buildActivity(ADokumentNadanyLicznik.class, i).setup().get();
		a.findViewById(R.id.zamDokNadanyLicznik_ibExport).performClick();

		byte[] wydruk = drukarka.wydruk(20000);
		String tekst = new String(wydruk, ISO_8859_2);
		// the document's own fields, Polish letters as plain ASCII, one byte per character
		assertTrue(tekst, tekst.contains("numer: FV/10/HIST\n"));
		assertTrue(tekst, tekst.contains("duplikat: Oryginal\n"));
		assertTrue(tekst, tekst.contains("doZaplatyTowarySlownie: sto dziewiecdziesiat dwa zlote 00/100\n"));
		for (byte b : wydruk)
			assertTrue(tekst, b >= 0);
		assertTrue(tekst.endsWith("\n\n"));
	}

	@Test
	public void stanMagazynuNaDrukarceAPEX3() throws Exception {
		drukarkaVana(RodzajDrukarki.APEX3.getCode());
		Drukarka drukarka = new Drukarka("APEX3", ADRES, false);
		AFStanyMagazynowe a = Robolectric.buildActivity(AFStanyMagazynowe.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miDrukuj);

		String tekst = new String(drukarka.wydruk(20000), ISO_8859_2);
		// every product in stock, Polish letters in ISO-8859-2
		assertTrue(tekst, tekst.contains("nazwa: Sok jabłkowy 1 l\nsymbol: T002\ncenaNetto: 3.5\nstan: 120.0\n"));
		assertTrue(tekst, tekst.contains("nazwa: Woda mineralna 0,5 l\nsymbol: T001\ncenaNetto: 1.2\nstan: 240.0\n"));
		assertTrue(tekst, tekst.contains("wystawil: Jan Kowalski\n"));
		assertTrue(tekst.endsWith("\n\n"));
	}

	@Test
	public void naleznosciNaDrukarceTEXT80MM() throws Exception {
		drukarkaVana(RodzajDrukarki.TEXT_80MM.getCode());
		Drukarka drukarka = new Drukarka("TEXT80", ADRES, false);
		AFNaleznosci a = Robolectric.buildActivity(AFNaleznosci.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.fnaleznosci_miPrint);

		String tekst = new String(drukarka.wydruk(20000), ISO_8859_2);
		assertTrue(tekst, tekst.contains("numer: FV/07/HIST Faktura\n"));
		assertTrue(tekst, tekst.contains("nazwaKontrahenta: Sklep Spożywczy Pod Lipą\nsumaPrzeterminowanych: 120.0\n"));
	}

	/** Bluetooth off: the app can't open the printer's socket, and the screen shows the print problem. */
	@Test
	public void wylaczonyBluetoothToProblemWydruku() throws Exception {
		drukarkaVana(RodzajDrukarki.APEX3.getCode());
		new Drukarka("APEX3", ADRES, false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AFStanyMagazynowe a = Robolectric.buildActivity(AFStanyMagazynowe.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miDrukuj);
		assertTrue(problemWydruku(a, 10000));
	}

	/**
	 * A document's preview (document history of a visit) prints on the label printer: the PDF of the document,
	 * original and copy, goes to the printer as a PJ raster job, and the screen's print progress closes when the
	 * printer reports the page printed.
	 */
	@Test
	public void dokumentZPodgladuJakoPdfNaDrukarceEtykiet() throws Exception {
		drukarkaVana(2);
		czcionki();
		final Throwable[] blad = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> blad[0] = e);
		Drukarka drukarka = new Drukarka("PJ-662", ADRES, true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), APodgladHistoriaDokument.class)
				.putExtra("idDokumentu", 1).putExtra("guidZadania", "a1b2c3d4-0000-4000-8000-000000000001");
		APodgladHistoriaDokument a = Robolectric.buildActivity(APodgladHistoriaDokument.class, i).setup().get();
		FPodgladHistoriaDokument f = (FPodgladHistoriaDokument) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		int przed = ShadowDialog.getShownDialogs().size();
		shadowOf(a).clickMenuItem(R.id.apodgladhistoriadokument_miPrint);

		// the print's progress shows until the printer has printed the page and the app has closed the connection
		ProgressDialog postep = null;
		boolean problem = false;
		for (long koniec = System.currentTimeMillis() + 120000; blad[0] == null && !problem
				&& (!drukarka.koniec || postep == null || postep.isShowing()) && System.currentTimeMillis() < koniec;) {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs().subList(przed, ShadowDialog.getShownDialogs().size()))
				if (d instanceof ProgressDialog)
					postep = (ProgressDialog) d;
			problem = problemWydruku(a, 50);
		}
		assertNull(blad[0]);
		assertFalse(problem);
		assertNotNull(postep);
		assertFalse(postep.isShowing());
		// the PDF holds the document twice (original and copy) ...
		File pdf = new File(new PDFFileOperations().destinationPath(), f._guidWydruku + ".pdf");
		PdfReader pdfReader = new PdfReader(pdf.getPath());
		String tekst = "";
		for (int strona = 1; strona <= pdfReader.getNumberOfPages(); strona++)
			tekst += PdfTextExtractor.getTextFromPage(pdfReader, strona);
		assertEquals(tekst, 2, tekst.split("numer: FV/10/HIST").length - 1);
		assertTrue(tekst, tekst.contains("DUPLIKAT Kopia"));
		// ... the driver asked the printer for its status and battery, then sent the job: its header at the default
		// density, the page's raster lines and the form feed
		byte[] odebrane = drukarka.wydruk(0);
		assertArrayEquals(Drukarka.ZAPYTANIE_O_STATUS, Arrays.copyOf(odebrane, 7));
		assertArrayEquals(new byte[] { 0x1b, 0x69, 0x61, 0x00, 0x1b, 0x7e, 0x65, 0x50, 0x05 }, Arrays.copyOfRange(odebrane, 7, 16));
		int naglowek = 7 + 64;
		assertArrayEquals(new byte[] { 0x1b, 0x40 }, Arrays.copyOfRange(odebrane, naglowek, naglowek + 2));
		assertArrayEquals(new byte[] { 0x1b, 0x7e, 0x64, (byte) 0x80, 0x00 }, Arrays.copyOfRange(odebrane, naglowek + 7, naglowek + 12));
		int linii = 0, czarnych = 0;
		for (int p = naglowek + Drukarka.NAGLOWEK; odebrane[p] != 0x0c; linii++) {
			assertArrayEquals(new byte[] { 0x1b, 0x7e }, Arrays.copyOfRange(odebrane, p, p + 2));
			if (odebrane[p + 2] == 0x4a) {
				p += 4;
				continue;
			}
			assertEquals(0x2a, odebrane[p + 2]);
			int n = (odebrane[p + 3] & 0xff) | (odebrane[p + 4] & 0xff) << 8;
			for (int k = p + 5; k < p + 5 + n; k++)
				czarnych += Integer.bitCount(odebrane[k] & 0xff);
			p += 5 + n;
		}
		assertTrue(linii > 100);
		assertTrue(czarnych > 1000);
		assertEquals(0x0c, odebrane[odebrane.length - 1]);
	}

	/** No label printer paired: the driver finds no printer, and the screen shows the print problem. */
	@Test
	public void pdfBezSparowanejDrukarkiToProblemWydruku() throws Exception {
		drukarkaVana(2);
		czcionki();
		new Drukarka("PJ-662", ADRES, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<>());
		APrzyjeteOpakowania a = Robolectric.buildActivity(APrzyjeteOpakowania.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.przyjeteopakowania_miPrint);
		odbierajacy(a, "Jan Nowak");
		assertTrue(problemWydruku(a, 30000));
	}

	/** Types the recipient into the dialog of APrzyjeteOpakowania's print and confirms it. */
	static void odbierajacy(FragmentActivity a, String kto) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(DialogMessage.OPAKOWANIA_PRZYJMUJACY.toString());
		pole(d.getView()).setText(kto);
		d.getView().findViewById(R.id.buttonYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText pole(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = pole(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** Whether the screen shows the print problem dialog within ms. */
	static boolean problemWydruku(FragmentActivity a, long ms) throws InterruptedException {
		for (long koniec = System.currentTimeMillis() + ms; System.currentTimeMillis() < koniec;) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (a.getSupportFragmentManager().findFragmentByTag(DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.toString()) != null)
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The fonts the PDF is made with, at the path a phone has them (Robolectric's copies of them). */
	static void czcionki() throws Exception {
		for (String f : new String[] { "Roboto-Regular.ttf", "Roboto-Bold.ttf" }) {
			File plik = new File("/system/fonts", f);
			if (!plik.exists()) {
				plik.getParentFile().mkdirs();
				Files.copy(WydrukTest.class.getClassLoader().getResourceAsStream("fonts/" + f), plik.toPath());
			}
		}
	}
}
