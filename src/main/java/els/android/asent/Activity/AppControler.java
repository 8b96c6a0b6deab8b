/*
 * Application class that installs a process-wide handler for uncaught exceptions. The constructor
 * only builds the handler. onCreate stores the package manager, package name and static instance,
 * starts a logcat dump to external storage when _loguj is set, and then installs the handler as
 * the default. On a crash the handler builds a one-line text report, logs it and saves it through
 * RawFile. It can also write the report to a file, then opens ASendLog with it and ends the
 * process.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import els.android.asent.File.RawFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Kontroler aplikacji ASENT.
 */
public class AppControler extends MultiDexApplication {

    private PackageManager packageManager;
    private String packageName;

    private static AppControler instance;

    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private Thread.UncaughtExceptionHandler handler;

    /**
     * Put between every report field; a space keeps the whole report on one line, and the stack
     * trace below has its tabs and line breaks collapsed to spaces as well.
     */
    private final String LINE_SEPARATOR = " ";

    /** Czy tworzyć lokalny plik dziennika aplikacji. */
    private boolean _loguj = false;

    /** Konstruktor; przygotowuje obsługę nieprzechwyconych wyjątków. */
    public AppControler() {
        // The handler reads packageManager and packageName, which are only set in onCreate. It can
        // only run after onCreate installs it, and by then both fields are filled.
        handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    Intent intent = new Intent (getApplicationContext(), ASendLog.class);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    StringBuilder errorReport = new StringBuilder();
                    PackageInfo pi = null;
                    try {
                        // A failed lookup leaves pi null, and the report then shows "(null)"
                        // instead of versionName.versionCode.
                        pi = packageManager.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e2) {
                    }

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);

                    errorReport.append("*ERROR*").append(LINE_SEPARATOR).append(ex.toString()).append(LINE_SEPARATOR);
                    errorReport.append("*APP VER*").append(LINE_SEPARATOR).append("ver: ").append(pi == null ? "(null)" : pi.versionName + "." + pi.versionCode).append(LINE_SEPARATOR);
                    errorReport.append("*DEVICE*").append(LINE_SEPARATOR);
                    errorReport.append("Brand: ").append(Build.BRAND).append(LINE_SEPARATOR);
                    errorReport.append("Device: ").append(Build.DEVICE).append(LINE_SEPARATOR);
                    errorReport.append("Model: ").append(Build.MODEL).append(" /").append(Build.MANUFACTURER).append("/ ").append(LINE_SEPARATOR);
                    errorReport.append("Id: ").append(Build.ID).append(LINE_SEPARATOR);
                    errorReport.append("Product: ").append(Build.PRODUCT).append(LINE_SEPARATOR);

                    errorReport.append("*FIRMWARE*").append(LINE_SEPARATOR);
                    errorReport.append("SDK: ").append(Build.VERSION.SDK).append(" /").append(Build.VERSION.SDK_INT).append("/ ").append(LINE_SEPARATOR);
                    errorReport.append("Release: ").append(Build.VERSION.RELEASE).append(LINE_SEPARATOR);
                    errorReport.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append(LINE_SEPARATOR);

                    errorReport.append("&stacktrace;").append(sw.toString().replaceAll("[\\t\\n\\r]+"," ")).append(LINE_SEPARATOR);

                    Log.e("ASENT AppCtrl ERROR", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + errorReport.toString());

                    // The report is stored here before the optional file write and the ASendLog
                    // launch. It is therefore already kept if either of those later steps fails.
                    new RawFile().zapamietajUnhandledBlad(getApplicationContext(), "", new String[]{errorReport.toString()});

                    // Written only when _loguj is true, storage is mounted and AsentLOG already
                    // exists; onCreate creates that folder under the same condition. Errors while
                    // writing are ignored.
                    if (_loguj && isExternalStorageWritable()) {
                        File root = new File(Environment.getExternalStorageDirectory()+"/AsentLOG");
                        if (root.exists()) {
                            // The pattern "20yy" prints a literal 20 followed by the two-digit
                            // year.
                            File file = new File(root, "ue_" +new SimpleDateFormat("20yy-MM-dd-HH-mm-ss").format(new Date())+".txt");
                            try {
                                FileWriter fw = new FileWriter(file);
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write(errorReport.toString());
                                bw.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                    intent.putExtra("error", errorReport.toString());
                    getApplicationContext().startActivity(intent);

                    // Ends the process with status 1 right after asking for ASendLog, which
                    // carries the report in the "error" extra.
                    System.exit(1);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
    }

    /**
     * Returns the instance stored in onCreate, or null if called before onCreate ran.
     */
    public static AppControler get() {
        return instance;
    }

    /** Utworzenie aplikacji. */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        packageManager = getPackageManager();
        packageName = getPackageName();

        // Only when _loguj is true: clears the device logcat, then starts a logcat process that
        // writes to a timestamped file in AsentLOG.
        if (_loguj) {
            if (isExternalStorageWritable()) {
                File root = new File(Environment.getExternalStorageDirectory() + "/AsentLOG");
                if (!root.exists())
                    root.mkdir();

                File logFile = new File(root, "logcat_" + new SimpleDateFormat("20yy-MM-dd-HH-mm-ss").format(new Date()) + ".txt");

                try {
                    Runtime.getRuntime().exec("logcat -c"); //clears the logcat of the device
                    Runtime.getRuntime().exec("logcat -f " + logFile);//sets the output of the logcat
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isExternalStorageReadable();
            }
        }

        // Keeps the previous default handler in androidDefaultUEH before handler replaces it for
        // every thread that has no handler of its own.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // setup handler for uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Sprawdza czy mozna pisac bezpiecznie na dysku. */
    public boolean isExternalStorageWritable() {
        // True only for MEDIA_MOUNTED; read-only media does not count as writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /** Sprawdza czy dysk przenośny jest dostępny. */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
