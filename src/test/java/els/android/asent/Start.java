package els.android.asent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.Activity.ASplashScreen;
import els.android.asent.Activity.ASynchronizacja;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityConfig.AKonfiguracja;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import serwer.SerwerSynchronizacji;

/**
 * The start of the program on this machine: Robolectric is its host. It launches the launcher ASplashScreen inside
 * the Application of the manifest, lets the splash thread hand over, follows each screen that the program opens,
 * prints it (activity, title, visible texts, menu items) and saves a PNG of it under target/start/.
 * Not a test: run it with `mvn -B test -Dtest=Start` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		przygotujHost();
		serwer = SerwerSynchronizacji.start(0, new File("stubs/serwer/dane"), new File("target/start/serwer"));
		try {
			Activity ekran = Robolectric.buildActivity(ASplashScreen.class).setup().get();
			Intent nastepny = czekajNaNastepny(ekran, 20000);
			pokaz(ekran);
			if (nastepny != null)
				prowadz(Robolectric.buildActivity(AZadania.class, nastepny).setup().get(), 0);
		} finally {
			serwer.stop();
		}
	}

	/**
	 * Shows the screen and follows what it starts, as a user would: the configuration gets the stand-in's address
	 * and representative 1, the synchronisation runs to its summary, and each result goes back to its caller.
	 */
	void prowadz(Activity ekran, int glebokosc) throws Exception {
		for (int krok = 0; krok < 4; krok++) {
			Intent nastepny = czekajNaNastepny(ekran, 3000);
			pokaz(ekran);
			if (nastepny == null || nastepny.getComponent() == null || glebokosc > 2)
				return;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> klasa = (Class<? extends Activity>) Class.forName(nastepny.getComponent().getClassName());
			Activity dziecko = Robolectric.buildActivity(klasa, nastepny).setup().get();
			if (dziecko instanceof AKonfiguracja) {
				pokaz(dziecko);
				((TextView) dziecko.findViewById(R.id.konfiguracjaxml_ip)).setText("127.0.0.1");
				((TextView) dziecko.findViewById(R.id.konfiguracjaxml_port)).setText("" + serwer.getPort());
				((TextView) dziecko.findViewById(R.id.konfiguracjaxml_ID)).setText("1");
				shadowOf(dziecko).clickMenuItem(R.id.akonfiguracjaserwis_miReset);
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (dziecko instanceof ASynchronizacja) {
				long koniec = System.currentTimeMillis() + 120000;
				while (((ASynchronizacja) dziecko).getSupportFragmentManager().findFragmentByTag("SYNCHRONIZACJA_PODSUMOWANIE") == null
						&& System.currentTimeMillis() < koniec) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
				}
				pokaz(dziecko);
				dziecko.onBackPressed();
			} else {
				prowadz(dziecko, glebokosc + 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ekran).receiveResult(nastepny, shadowOf(dziecko).getResultCode(), shadowOf(dziecko).getResultIntent());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** What a phone has and this host lacks: the storage folder the code names, and the app's signing certificate. */
	public static void przygotujHost() {
		new File("/sdcard").mkdirs();
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
	}

	/** Runs the main looper until the screen starts another one, or the time is up. */
	static Intent czekajNaNastepny(Activity a, long ms) throws InterruptedException {
		long koniec = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null)
				return i;
			Thread.sleep(50);
		}
		return null;
	}

	private SerwerSynchronizacji serwer;
	private int nr;

	void pokaz(Activity a) throws Exception {
		nr++;
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("=== screen " + nr + ": " + a.getClass().getName() + "  title: " + a.getTitle());
		View root = a.getWindow().getDecorView().getRootView();
		List<String> teksty = new ArrayList<>();
		teksty(root, teksty);
		System.out.println("    texts: " + teksty);
		Menu menu = shadowOf(a).getOptionsMenu();
		if (menu != null) {
			List<String> pozycje = new ArrayList<>();
			for (int i = 0; i < menu.size(); i++)
				pozycje.add(String.valueOf(menu.getItem(i).getTitle()));
			System.out.println("    menu: " + pozycje);
		}
		int w = root.getWidth(), h = root.getHeight();
		if (w > 0 && h > 0) {
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File f = new File("target/start", nr + "_" + a.getClass().getSimpleName() + ".png");
			f.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("    picture: " + f.getPath());
		}
	}

	static void teksty(View v, List<String> wynik) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			wynik.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				teksty(((ViewGroup) v).getChildAt(i), wynik);
	}
}
