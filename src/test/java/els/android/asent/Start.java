package els.android.asent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.File;
import java.io.FileOutputStream;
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
		Activity ekran = Robolectric.buildActivity(ASplashScreen.class).setup().get();
		List<Activity> ekrany = new ArrayList<>();
		for (int i = 0; ekran != null && i < 4; i++) {
			ekrany.add(ekran);
			Intent nastepny = czekajNaNastepny(ekran, 20000);
			pokaz(ekran, i);
			if (nastepny == null || nastepny.getComponent() == null)
				break;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> klasa = (Class<? extends Activity>) Class.forName(nastepny.getComponent().getClassName());
			ekran = Robolectric.buildActivity(klasa, nastepny).setup().get();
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

	static void pokaz(Activity a, int nr) throws Exception {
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
