/*
 * Checks three screens under Robolectric: the help screen APomoc, which loads an anchor of a
 * bundled HTML page and may offer a PDF manual fetched over FTP; the barcode capture activity
 * started through ZXing's IntentIntegrator; and the photo viewer AZdjeciePodglad. Each test first
 * prepares data through Dane, then builds the activity with the intent its caller would send and
 * inspects its views or the next activity it starts. The shared helpers strona and pomoc read the
 * loaded page and open a help screen that has settled, so later assertions do not race its
 * background work.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AZadania;
import els.android.asent.Activity.AZdjeciePodglad;
import els.android.asent.Activity.AnyOrientationCaptureActivity;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.io.File;

import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Help from the main screen, the barcode scan host of the goods list, the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PomocSkanerZdjecieTest {

	/**
	 * The URL ends in an anchor chosen from the intent's "link" extra; with no extra the anchor
	 * reads _null, as both tests below expect.
	 */
	static String strona(APomoc p) {
		return shadowOf((WebView) p.findViewById(R.id.pomoc_webView)).getLastLoadedUrl();
	}

	/**
	 * The menu item passes the PlanPracy topic as "link" and the help page opens at its #_Toc
	 * anchor, while the drawer item passes no extra and lands on #_null.
	 */
	@Test
	public void pomocZMenuOtwieraTematAZSzufladyPoczatek() throws Exception {
		Dane.zsynchronizuj();
		AZadania zadania = Robolectric.buildActivity(AZadania.class).setup().get();
		Ekrany.czekaj();
		// Drains every activity started during setup, so the next getNextStartedActivity returns
		// the one the menu click starts and not an earlier one.
		while (shadowOf(zadania).getNextStartedActivity() != null)
			;
		shadowOf(zadania).clickMenuItem(R.id.zadania_miHelp);
		Intent temat = shadowOf(zadania).getNextStartedActivity();
		assertEquals(Pomoc.PlanPracy.getA(), temat.getStringExtra("link"));
		assertEquals("file:///android_asset/ASENT_help.html#_TocPlanPracy", strona(Robolectric.buildActivity(APomoc.class, temat).setup().get()));

		Intent poczatek = ZMenu.pozycjaSzuflady(zadania, R.string.zadania_diPomoc);
		assertNull(poczatek.getStringExtra("link"));
		assertEquals("file:///android_asset/ASENT_help.html#_null", strona(Robolectric.buildActivity(APomoc.class, poczatek).setup().get()));
	}

	/** The help screen as the drawer opens it; it looks for the newest manual on the company's FTP server (here its stand-in). */
	static APomoc pomoc() throws Exception {
		APomoc p = Robolectric.buildActivity(APomoc.class, new Intent(RuntimeEnvironment.getApplication(), APomoc.class)).setup().get();
		// Polls until either the manual dialog is open or a viewer has already been started; the
		// second case covers a manual already downloaded, which opens with no dialog. The last
		// argument is the wait limit.
		Ekrany.czekaj(() -> Ekrany.dialog(p, DialogMessage.POMOC_PLIK) != null || shadowOf(p).peekNextStartedActivity() != null, 5000);
		return p;
	}

	/**
	 * A fake FTP server listens on control port 21 with one account rooted at /. Files are added
	 * to its file system between calls to pomoc, and each new help screen sees the listing as it
	 * stands at that moment.
	 */
	@Test
	public void instrukcjaPdfZSerweraFtp() throws Exception {
		Dane.nowaInstalacja();
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(21);
		ftp.addUserAccount(new UserAccount("<FTP_USER>", "<FTP_PASSWORD>", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/asent_mobile"));
		// readme.txt keeps the folder non-empty without matching a manual name, so the first check
		// covers filtering and not an empty folder.
		fs.add(new FileEntry("/asent_mobile/readme.txt", "bez wersji"));
		ftp.setFileSystem(fs);
		ftp.start();
		try {
			// no manual with a version on the server: nothing is offered
			APomoc bez = pomoc();
			assertNull(Ekrany.dialog(bez, DialogMessage.POMOC_PLIK));

			// Both AS09 and AS12 are present; the assertions below expect the AS12 file to be the
			// one offered and downloaded.
			fs.add(new FileEntry("/asent_mobile/AS09_Instrukcja.pdf", "%PDF stara"));
			fs.add(new FileEntry("/asent_mobile/AS12_Instrukcja.pdf", "%PDF nowa"));
			// the newest one is offered; declined, the help page stays
			APomoc nie = pomoc();
			// Declines by clicking the dialog's No button through its view.
			Ekrany.dialog(nie, DialogMessage.POMOC_PLIK).getView().findViewById(R.id.buttonNo).performClick();
			Ekrany.czekaj();
			assertNull(shadowOf(nie).getNextStartedActivity());
			assertEquals("file:///android_asset/ASENT_help.html#_null", strona(nie));

			// taken: downloaded into the app's files and shown by a PDF viewer; back from it the help closes
			APomoc tak = pomoc();
			Ekrany.tak(Ekrany.dialog(tak, DialogMessage.POMOC_PLIK));
			Ekrany.czekaj(() -> shadowOf(tak).peekNextStartedActivity() != null, 10000);
			Intent pdf = shadowOf(tak).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, pdf.getAction());
			assertEquals("application/pdf", pdf.getType());
			// The viewer receives a content provider URI under the app's files, and the saved name
			// is the server name with an IA_ prefix.
			assertEquals("content://els.android.asent.app.provider/files/IA_AS12_Instrukcja.pdf", pdf.getData().toString());
			// Reads the downloaded file back from the app's private files; the text "%PDF nowa"
			// proves the AS12 bytes were fetched and not AS09.
			assertEquals("%PDF nowa", new String(java.nio.file.Files.readAllBytes(tak.getFileStreamPath("IA_AS12_Instrukcja.pdf").toPath()), "UTF-8"));
			// Delivering a result for the viewer's intent is what makes the help screen finish.
			shadowOf(tak).receiveResult(pdf, Activity.RESULT_OK, null);
			assertTrue(tak.isFinishing());

			// downloaded once, it opens without asking
			APomoc znowu = pomoc();
			// This relies on IA_AS12_Instrukcja.pdf being left by the previous step of the same
			// test; here pomoc's wait ends on the started viewer instead of the dialog.
			assertNull(Ekrany.dialog(znowu, DialogMessage.POMOC_PLIK));
			assertEquals("application/pdf", shadowOf(znowu).getNextStartedActivity().getType());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			ftp.stop();
		}
	}

	/**
	 * Rebuilds the scan request with the same settings the goods list uses, then checks that
	 * pressing back on the capture screen returns RESULT_CANCELED and that parsing that result
	 * yields no code.
	 */
	@Test
	public void skanerKodowZListyTowarowWracaBezKoduPoCofnieciu() throws Exception {
		Dane.nowaInstalacja();
		// FTowar's barcode button builds the scan so
		Activity zamowienie = Robolectric.buildActivity(Activity.class).setup().get();
		IntentIntegrator qrScan = new IntentIntegrator(zamowienie);
		qrScan.setCaptureActivity(AnyOrientationCaptureActivity.class);
		qrScan.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
		qrScan.setPrompt("Odczytaj kod kreskowy!");
		qrScan.setOrientationLocked(false);
		qrScan.setBeepEnabled(false);
		qrScan.initiateScan();
		// initiateScan starts the capture screen for a result, so its intent is read from the
		// for-result record.
		Intent skan = shadowOf(zamowienie).getNextStartedActivityForResult().intent;
		assertEquals(AnyOrientationCaptureActivity.class.getName(), skan.getComponent().getClassName());

		ActivityController<AnyOrientationCaptureActivity> c = Robolectric.buildActivity(AnyOrientationCaptureActivity.class, skan).setup();
		// The prompt set above is shown in ZXing's status view.
		assertEquals("Odczytaj kod kreskowy!", ((android.widget.TextView) c.get().findViewById(R.id.zxing_status_view)).getText().toString());
		c.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
		// On cancel, parseActivityResult still gives a result object for the matching request
		// code, but with null contents, which is what a caller must test.
		assertNull(IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, shadowOf(c.get()).getResultIntent()).getContents());
		// Takes the activity through the rest of its lifecycle before the test ends.
		c.pause().stop().destroy();
	}

	/**
	 * Only the file name goes into "filepath"; the viewer finds the JPEG under external storage,
	 * and a bitmap width of 40 shows the real file was decoded.
	 */
	@Test
	public void podgladZdjeciaZPlikuWzgledemPamieci() throws Exception {
		Dane.nowaInstalacja();
		File plik = new File(Environment.getExternalStorageDirectory(), "zdjecie_podglad.jpg");
		// The external storage folder may not exist in the sandbox, so it is created before the
		// image is written.
		plik.getParentFile().mkdirs();
		// A blank 40×30 RGB image written with ImageIO is enough, since only its width is checked.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", plik);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AZdjeciePodglad.class).putExtra("filepath", "zdjecie_podglad.jpg");
		AZdjeciePodglad a = Robolectric.buildActivity(AZdjeciePodglad.class, i).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		// One path gives exactly one page.
		assertEquals(1, pager.getAdapter().getCount());
		ImageView zdjecie = (ImageView) pager.getChildAt(0);
		assertEquals(40, ((BitmapDrawable) zdjecie.getDrawable()).getBitmap().getWidth());

		// without a path the viewer opens empty
		AZdjeciePodglad pusty = Robolectric.buildActivity(AZdjeciePodglad.class, new Intent(RuntimeEnvironment.getApplication(), AZdjeciePodglad.class)).setup().get();
		// With no "filepath" extra the pager still builds a first child view.
		assertNotNull(((ViewPager) pusty.findViewById(R.id.view_pager)).getChildAt(0));
	}
}
