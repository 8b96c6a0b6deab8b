/*
 * Static logging helpers that put a millisecond timestamp in front of each message and write it at
 * info level. The DEBUG_TAG fields are the tag strings that callers pass in to group their
 * messages.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {
    public static String DEBUG_TAG_EXCEPTION = "_EXCEPTION_";
    public static String DEBUG_TAG_ZADANIE_ENTER = "zadanie_enter";
    public static String DEBUG_TAG_KONTRAHENT_TOWAR_HISTORIA = "kontrahtowhist";
    public static String DEBUG_TAG_FPLATNOSC = "fplatnosc";
    public static String DEBUG_TAG_TERMIN_PLATNOSCI = "terminplat";
    public static String DEBUG_TAG_AZADANIA = "azadania";
    public static String DEBUG_TAG_AZADANIAPLAN = "azadaniaplan";
    public static String DEBUG_TAG_WCF = "wcf";
    public static String DEBUG_TAG_BONUS = "bonus";
    public static String DEBUG_TAG_ANKIETA = "ankieta";
    public static String DEBUG_TAG_FSZCZEGZADPLATNOSC = "fszczegzadplatnosc";
    public static String DEBUG_TAG_LOCATION = "location";
    public static String DEBUG_TAG_FTPPOMOC = "ftppomoc";
    public static String DEBUG_TAG_XSLT = "print XSLT";
    public static String DEBUG_TAG_PDF = "print PDF";
    public static String DEBUG_TAG_PDFPRINT = "print PJ662";
    public static String DEBUG_TAG_INFO = "info";
    public static String DEBUG_TAG_VIEWPAGER = "viewpager";
    public static String DEBUG_TAG_CZAS_DODANIA_POZYCJI = "czaspozycji";
    public static String DEBUG_TAG_INFO_SYNC = "infosync";
    public static String DEBUG_TAG_INFO_TOW_ENDLESS = "info_tow_endless";
    public static String DEBUG_TAG_JAREKS_TIME = "czasy";
    /** Rejestruje zachowania obsługi gestów. */
    public static String DEBUG_TAG_SWIPE = "swipe";
    /** Rejestrowanie obsługi usługi synchronizacji importu. */
    public static String DEBUG_TAG_SERVICE_IMPORT_SYNC = "IMPORTSync";

    /**
     * Logs msg once under tag. A call with exactly two strings, such as Debug("text",
     * DEBUG_TAG_INFO), picks this overload over the varargs one, so "text" becomes the tag.
     */
    public static void Debug(String tag, String msg) {
        String msgZalogowany = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + msg;
        Log.i(tag, msgZalogowany);
    }

    /**
     * Dodanie pełnego czasu na początek loga.
     * @param msg linia logu
     * @param debugs znaczniki logu
     */
    public static void Debug(String msg, String... debugs){
        // Logs the same message once per tag, and an empty tag list logs nothing. The timestamp is
        // built inside the loop, so copies under different tags can differ by a few milliseconds.
        for(String debug : debugs){
            String msgZalogowany = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + msg;
            Log.i(debug, msgZalogowany);
        }
    }

    /**
     * Writes msg only to the log, under the tag "Toast: "; context is not used.
     */
    public static void Toast(Context context, String msg) {
        String msgZalogowany = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + msg;
        Log.i("Toast: ", msgZalogowany);
    }
}
