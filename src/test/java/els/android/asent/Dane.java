package els.android.asent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.PozycjaPrezentacja;
import els.android.asent.DB.DL_PHLas;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Konfiguracja;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import serwer.SerwerSynchronizacji;

/**
 * The tests' data, brought in as on a phone: a fresh install, then a full synchronisation with the company's server,
 * here its stand-in (stubs/serwer) started in-process.
 */
public class Dane {

	public static SerwerSynchronizacji serwer;

	/**
	 * A fresh install for each test: Robolectric gives each test a new application and database, while the app's
	 * singletons would keep the previous test's; they are dropped here.
	 */
	public static void nowaInstalacja() throws Exception {
		for (Class<?> c : new Class<?>[] { DataBase.class, Wlasciwosci.class, Konfiguracja.class, DL_PHLas.class,
				PozycjaPrezentacja.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// LocalBroadcastManager would keep the previous test's receivers (screens left open)
		Field odbiorcy = LocalBroadcastManager.class.getDeclaredField("mInstance");
		odbiorcy.setAccessible(true);
		odbiorcy.set(null, null);
		// the support library's FileProvider keeps the folders of the first test's application
		Field sciezki = FileProvider.class.getDeclaredField("sCache");
		sciezki.setAccessible(true);
		((Map<?, ?>) sciezki.get(null)).clear();
		Start.przygotujHost();
		DataBase.Instance(RuntimeEnvironment.getApplication());
	}

	/** The database as the first full sync of this JVM left it (a sync takes ~40 s: the client pauses after each call). */
	private static File bazaPoSynchronizacji;

	/**
	 * A fresh install, the stand-in started on a free port, the endpoint and representative 1 set, a full sync run.
	 * The first call of a JVM runs the sync; later ones start from a copy of the database it left.
	 */
	public static SerwerSynchronizacji zsynchronizuj() throws Exception {
		if (serwer != null)
			serwer.stop();
		serwer = SerwerSynchronizacji.start(0, new File("stubs/serwer/dane"),
				Files.createTempDirectory("serwer").toFile());
		if (bazaPoSynchronizacji != null) {
			File baza = RuntimeEnvironment.getApplication().getDatabasePath("phdb.db");
			baza.getParentFile().mkdirs();
			Files.copy(bazaPoSynchronizacji.toPath(), baza.toPath(), StandardCopyOption.REPLACE_EXISTING);
			nowaInstalacja();
			DataBase.Instance().setKonfiguracjaEndpoint("127.0.0.1", serwer.getPort());
			return serwer;
		}
		nowaInstalacja();
		DataBase.Instance().setKonfiguracjaEndpoint("127.0.0.1", serwer.getPort());
		DataBase.Instance().setKonfiguracjaID(1);
		// as the main screen does when it starts a synchronisation
		DataBase.Instance().setOstatniaSynchronizacja(new Date().getTime());
		List<Integer> kody = synchronizuj(RodzajSynchronizacji.RESET.getCode());
		assertTrue("sync ended without error: " + kody, kody.contains(MessageParam.ARG1_SYNC_END.getCode())
				&& !kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
		File kopia = File.createTempFile("phdb", ".db");
		kopia.delete();
		DataBase.Instance().getWritableDatabase().execSQL("vacuum into ?", new Object[] { kopia.getPath() });
		bazaPoSynchronizacji = kopia;
		return serwer;
	}

	/** Runs one synchronisation of the given kind to its end; gives the MessageParam codes (arg1) it posted. */
	public static List<Integer> synchronizuj(int rodzaj) throws Exception {
		final List<Integer> kody = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				kody.add(msg.arg1);
			}
		};
		Context ctx = RuntimeEnvironment.getApplication();
		SynchronizacjaProgressThread t = new SynchronizacjaProgressThread(ctx, h, DataBase.Instance(), 1, rodzaj, "", "", 0);
		t.start();
		long koniec = System.currentTimeMillis() + 60000;
		while (t.isAlive() && System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return kody;
	}
}
