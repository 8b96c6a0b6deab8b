/*
 * Calls the default uncaught-exception handler that AppControler installs, under a temporary
 * SecurityManager that permits everything except exiting, so the handler can run to its end inside
 * the test JVM. It then checks the unhandlederror.txt record in the app's files directory, the
 * ASendLog crash screen started from the Application, and that the screen's button finishes it.
 */
package els.android.asent.glowny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import els.android.asent.Activity.ASendLog;
import els.android.asent.Activity.AppControler;
import els.android.asent.Dane;
import els.android.asent.R;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash capture of the application (AppControler) and the crash screen (ASendLog). */
@RunWith(RobolectricTestRunner.class)
public class AwariaTest {

	@Test
	public void anUncaughtExceptionIsRecordedAndTheCrashScreenShown() throws Exception {
		Dane.nowaInstalacja();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppControler);
		// the handler ends the process when it is done: here that exit is refused, the handler carries on to it
		Thread.UncaughtExceptionHandler obsluga = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager poprzedni = System.getSecurityManager();
		// Both checkPermission overrides allow every other action, so only the exit is refused,
		// because checkExit throws SecurityException.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object kontekst) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// A fresh, unstarted Thread is enough as the thread argument; the exception is created
			// here, so its stack trace begins in AwariaTest.
			obsluga.uncaughtException(new Thread("watek"), new IllegalStateException("awaria testowa"));
		} finally {
			// Restored in finally so the refusal to exit does not outlast this test.
			System.setSecurityManager(poprzedni);
		}

		String zapis = new String(Files.readAllBytes(new File(app.getFilesDir(), "unhandlederror.txt").toPath()), "UTF-8");
		assertTrue(zapis, zapis.startsWith("*ERROR* java.lang.IllegalStateException: awaria testowa *APP VER* ver: 1.0.1 "));
		// The record flattens the trace: the message is followed by " at " and the first frame on
		// the same line.
		assertTrue(zapis, zapis.contains("&stacktrace;java.lang.IllegalStateException: awaria testowa at els.android.asent.glowny.AwariaTest"));
		Intent ekran = shadowOf(app).getNextStartedActivity();
		assertEquals(ASendLog.class.getName(), ekran.getComponent().getClassName());
		// An activity started from an Application context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((ekran.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The error extra is a prefix of the saved record, possibly all of it.
		assertTrue(zapis.startsWith(ekran.getStringExtra("error")));

		// the crash screen closes with its button
		ASendLog log = Robolectric.buildActivity(ASendLog.class, ekran).setup().get();
		log.findViewById(R.id.sendlog_okButton).performClick();
		assertTrue(log.isFinishing());
	}
}
