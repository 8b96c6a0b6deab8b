/*
 * Collects small helpers: rounding and number formatting, date conversion and week ranges, XML
 * escaping, Polish-letter stripping, and input checks for IP, port and numeric codes. It also
 * styles menu titles, saves a JPEG to external storage, geocodes an address and opens it in a map
 * app, reads the location mode and unpacks a zip. Static helpers need no object, while the
 * instance methods are reached through the single shared instance. The helpers share no other
 * state, so each call stands alone apart from the Context or Activity passed in.
 */
package els.android.asent.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.widget.Toast;

import els.android.asent.Activity.Wlasciwosci;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {
	
	// singleton
    
    private static Tools instance = null;
    	
    /**
     * Returns the stored field without creating it, so the result is null until Instance() has run
     * at least once.
     */
    public static Tools getTools() {
		return instance;
	}
    
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static Tools Instance () {
		if (instance==null)
			instance = new Tools();
		return instance;
	}
	
	// round
	
	/** Waits for the thread (none when null) off the UI thread, then runs krok on the activity's UI thread. */
	public static void poZakonczeniuWatku(final Activity aktywnosc, final Thread watek, final Runnable krok) {
		new Thread() {
			public void run() {
				try {
					if (watek != null) watek.join();
				} catch (InterruptedException e) {
				}
				// Also reached after an interrupted join, since the exception is swallowed, so
				// krok can run before watek has finished.
				aktywnosc.runOnUiThread(krok);
			}
		}.start();
	}

	public static double round1(double d) {
		// new BigDecimal(double) keeps the exact binary value, so 0.15 is 0.14999999999999999...
		// and would round to 0.1. The 1e-9 bias lifts it over the half, giving 0.2. For negatives
		// the bias pulls the other way: -0.25 becomes -0.249999999 and rounds to -0.2. NaN or
		// infinite input makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal bigD = new BigDecimal(d+0.000000001);
		bigD = bigD.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bigD.doubleValue();
	}
	
	public static double round(double d) {
		// Same bias as round1: 1.005 is stored as 1.00499999..., the bias lifts it past the half
		// and the result is 1.01 instead of 1.0.
		BigDecimal bigD = new BigDecimal(d+0.000000001);
		bigD = bigD.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigD.doubleValue();
	}

	public static double round3(double d) {
		// The bias here is 1e-10, ten times smaller than in round and round1, so it stays well
		// below the third decimal's half-step.
		BigDecimal bigD = new BigDecimal(d+0.0000000001);
		bigD = bigD.setScale(3, BigDecimal.ROUND_HALF_UP);
		return bigD.doubleValue();
	}

	// funkcja usuwa z daty informacje o czasie, format = " dd.MM.yyyy" , ale jako class Date
	public Date removeTime(Date date) {
		// Copies year, month and day into a default-time-zone Calendar and zeroes every time
		// field, giving local midnight of that day.
		Calendar calendar = Calendar.getInstance();
		// getYear() counts from 1900, so the check below is true for every year up to 3800.
		int lRok = date.getYear();
		if (lRok<=1900) // zabezpieczenie, jezeli rok=115 to traktujemy jako 2015
			lRok = lRok + 1900;
		calendar.set(Calendar.YEAR, lRok);
	    calendar.set(Calendar.MONTH, date.getMonth());
	    calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}
	
	// konwersja string na java daty
	
	public Date stringDateToJavaDate(String stringDate) {
		// Expects digits at fixed offsets 0-3, 5-6 and 8-9, as in "2015-03-07". The separators are
		// never checked, and a short or non-numeric date part throws to the caller. Null input
		// returns null.
		Date javaData = null;
        if (stringDate!=null) {
        	javaData = new Date();
        	// Day is set to 1 first so that changing the month cannot roll over: on the 31st,
        	// setting February would otherwise move the date into March before the real day is
        	// applied.
        	javaData.setDate(1);
        	javaData.setYear(Integer.parseInt(stringDate.substring(0,4))-1900);
    		javaData.setMonth(Integer.parseInt(stringDate.substring(5,7))-1);
    		javaData.setDate(Integer.parseInt(stringDate.substring(8,10)));
    		// jak jest czas w tekscie to uzupelniamy pola kalendarza -> godzina
    		try {
    			// Reads the time at offsets 11-12, 14-15 and 17-18, as in "2015-03-07 14:05:09".
    			// If the string stops after the date, the catch keeps the clock time of new
    			// Date(), not midnight. A partial time is dropped whole, because javaData is
    			// replaced only after all three fields parse.
    			Calendar c = Calendar.getInstance();
    			c.setTime(javaData);
    			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stringDate.substring(11,13))); // 0-23
    			c.set(Calendar.MINUTE, Integer.parseInt(stringDate.substring(14,16)));
    			c.set(Calendar.SECOND, Integer.parseInt(stringDate.substring(17,19)));
    			c.set(Calendar.MILLISECOND, 0);
    			Date data2 = c.getTime();
    			javaData = data2;
    		} catch (Exception e) {
    			
    		}
        }
        return (javaData);
	}
	
	// zamiana symboli w wyrazeniu xml na bezpieczne 	
	
	public static String replaceXML(String s) {
		// Each XML special character becomes a hyphen, so "a<b & c" gives "a-b - c". Unlike
		// encodeXML this cannot be reversed.
		String wynik = s.replace("&", "-");
		wynik = wynik.replace("<", "-");
		wynik = wynik.replace(">", "-");
		wynik = wynik.replace("\"", "-");
		wynik = wynik.replace("'", "-");
		return (wynik);
	}
	
	public static String encodeXML(String s) {
		// & goes first so the ampersands added by later entities are not escaped again: "<" yields
		// "&lt;", not "&amp;lt;".
		String wynik = s.replace("&", "&amp;");
		wynik = wynik.replace("<", "&lt;");
		wynik = wynik.replace(">", "&gt;");
		wynik = wynik.replace("\"", "&quot;");
		wynik = wynik.replace("'", "&apos;");
		return (wynik);
	}
	
	public static String decodeXML(String s) {
		// &amp; is decoded first, so "&amp;lt;" becomes "&lt;" and then "<". Input whose original
		// text already held entity text does not come back unchanged after encodeXML then
		// decodeXML.
		String wynik = s.replace("&amp;", "&");
		wynik = wynik.replace("&lt;", "<");
		wynik = wynik.replace("&gt;", ">");
		wynik = wynik.replace("&quot;", "\"");
		wynik = wynik.replace("&apos;", "'");  
		return (wynik);
	}

	// usuwanie polskich znakow z tekstu
	
	public static String usunPolskieZnaki(String s) {
		// Maps the nine Polish diacritic letters, in both cases, to their base ASCII letters, so
		// "Łódź" becomes "Lodz". Other accented characters stay as they are.
		String wynik = s.replace("ą", "a");
		wynik = wynik.replace("ę", "e");
		wynik = wynik.replace("ż", "z");
		wynik = wynik.replace("ź", "z");
		wynik = wynik.replace("ć", "c");
		wynik = wynik.replace("ś", "s");
		wynik = wynik.replace("ń", "n");
		wynik = wynik.replace("ó", "o");
		wynik = wynik.replace("ł", "l");
		wynik = wynik.replace("Ą", "A");
		wynik = wynik.replace("Ę", "E");
		wynik = wynik.replace("Ż", "Z");
		wynik = wynik.replace("Ź", "Z");
		wynik = wynik.replace("Ć", "C");
		wynik = wynik.replace("Ś", "S");
		wynik = wynik.replace("Ń", "N");
		wynik = wynik.replace("Ó", "O");
		wynik = wynik.replace("Ł", "L");		
		return (wynik);
	}
	
	// formaty
	
	public static String formatDecimal1(double liczba) {
		// Groups digits by threes with the default locale's symbols and always shows one decimal,
		// using DecimalFormat's default HALF_EVEN rounding: 1234.56 gives "1,234.6" in an English
		// locale.
		String FormatDoEdycji = "###,###,##0.0";
		DecimalFormat dfe = new DecimalFormat(FormatDoEdycji);
		return (dfe.format(liczba));
	}

	public static String formatDecimal2(double liczba) {
		String FormatDoEdycji = "###,###,##0.00";
		DecimalFormat dfe = new DecimalFormat(FormatDoEdycji);
		return (dfe.format(liczba));
	}

	public static String formatDecimal3(double liczba) {
		// Two to three decimals: 1.5 gives "1.50" and 1.2346 gives "1.235".
		String FormatDoEdycji = "###,###,##0.00#";
		DecimalFormat dfe = new DecimalFormat(FormatDoEdycji);
		return (dfe.format(liczba));
	}

	public static String formatDecimal0(double liczba) {
		// No decimals, rounded HALF_EVEN, so 2.5 gives "2" and 3.5 gives "4".
		String FormatDoEdycji = "###,###,##0";
		DecimalFormat dfe = new DecimalFormat(FormatDoEdycji);
		return (dfe.format(liczba));
	}

	public static String formatDecimal0WithoutSep(double liczba) {
		String FormatDoEdycji = "#0";
		DecimalFormat dfe = new DecimalFormat(FormatDoEdycji);
		// Keeps only the nine lowest integer digits: 1234567890 prints as "234567890".
		dfe.setMaximumIntegerDigits(9);
		return (dfe.format(liczba));
	}

	// zamienia date na przedzial daty pon-niedziela

	public ArrayList<Date> week(Date dataStart) {
		// Steps back until the weekday reads Monday, then forward through Sunday, so the list
		// holds Monday to Sunday in order. Steps are 24 hours, not calendar days, so across a
		// daylight-saving change the time of day shifts by an hour.
		ArrayList<Date> tydzien = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataStart);
		// Locale.ENGLISH fixes the names so the "mon" and "sun" comparisons work whatever the
		// device language.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.ENGLISH); // the day of the week abbreviated
		String dzientygodnia = simpleDateformat.format(cal.getTime());
		// do poniedzialku
		while (!dzientygodnia.toLowerCase().equals("mon")) {
			cal.add(Calendar.HOUR_OF_DAY, -24);
			dzientygodnia = simpleDateformat.format(cal.getTime());
		}
		// dodajemy poniedzialek
		tydzien.add(cal.getTime());
		// pozostale dni
		while (!dzientygodnia.toLowerCase().equals("sun")) {
			cal.add(Calendar.HOUR_OF_DAY, 24);
			tydzien.add(cal.getTime());
			dzientygodnia = simpleDateformat.format(cal.getTime());
		}			
		return (tydzien);
	}

	// oblicza roznice miedzy datami
	
	public int daysBetween(Date day1, Date day2) {
		// Counts whole 24-hour spans, truncated toward zero: 47 hours gives 1, a 23-hour span
		// across a DST change gives 0, and day2 before day1 gives a negative count.
		long diff = day2.getTime() - day1.getTime();
		return (int) (diff / (1000 * 60 * 60 * 24));
	}

	// zeruje atrybut BOLD w elementach menu
	
	public void menuBOLDClear(MenuItem mi[]) {
		for (int e=0; e<mi.length; e++) {
			// Each item is handled by the single-item overload below.
			menuBOLDClear(mi[e]);
		}
	}
	
	public void menuBOLDClear(MenuItem mItem) {
    	CharSequence title="";
		// If getTitle throws, the title falls back to empty, and the length check at the end then
		// leaves the item untouched.
		try {
			title = mItem.getTitle();
		} catch (Exception e) {
			title = "";
		}
    	// Strips every StyleSpan, italic as well as bold, and every UnderlineSpan from a copy of
    	// the title, which undoes what menuBOLDSet adds.
    	SpannableStringBuilder SS = new SpannableStringBuilder(title);
		StyleSpan[] ss1= SS.getSpans(0, title.length(), StyleSpan.class);
		for (int i=0; i<ss1.length; i++)
			SS.removeSpan(ss1[i]);
        UnderlineSpan ru[] = SS.getSpans(0, title.length(), UnderlineSpan.class);
        for(int i=0; i<ru.length; ++i) {
           SS.removeSpan(ru[i]);
        }
    	if (title.length()>0)
    		mItem.setTitle(SS);
	}
	
	public void menuBOLDSet(MenuItem mItem) {
    	CharSequence title="";
		try {
			title = mItem.getTitle();
		} catch (Exception e) {
			title = "";
		}
    	// Bold and underline both cover the whole title; an empty title is not written back.
    	SpannableStringBuilder SS = new SpannableStringBuilder(title);
        SS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), 0);  
        SS.setSpan(new android.text.style.UnderlineSpan(), 0, title.length(), 0);        
    	if (title.length()>0)
    		mItem.setTitle(SS);
	} 

	// kontroluje poprawnosc adresu IP
	
    public static boolean validIP (String ip) {
        try {
            if ( ip == null || ip.trim().length()==0 ) {
                return false;
            }
            // split drops trailing empty strings, so "1.2.3.4." still gives four parts; the
            // endsWith check below rejects it. An empty part, as in "1..2.3", makes parseInt throw
            // and returns false.
            String[] parts = ip.split( "\\." );
            if (parts.length != 4) {
                return false;
            }
            for ( String s : parts ) {
            	// Leading zeros such as "01" parse and pass the range check.
            	int i = Integer.parseInt( s );
                if ( (i < 0) || (i > 255) ) {
                    return false;
                }
            }
            if ( ip.endsWith(".") ) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
	
	// kontroluje poprawnosc portu IP
	
	public static boolean validPort(String port) {
        try {
        	// Accepts any int of 1 or more, so "70000" passes. Null or non-numeric text throws
        	// NumberFormatException and yields false.
        	int i = Integer.parseInt(port);
            if ( port != null && i>=1 )
            	return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
        return false;
    }
	
	// kontroluje poprawnosc punktu handlowego
	
	public static boolean validPH(String ph) {
		int i;
		try {
			// Same rule as validPort: the text must parse as an int of at least 1.
			i = Integer.parseInt(ph);
		} catch (NumberFormatException nfe) {
            return false;
        }
        return i >= 1;
	}
	
	// zapisuje obrazek na dysku
	
	public static String saveImage(Bitmap bitmap) {
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        
        // The name comes from the current time in Wlasciwosci.FORMAT_DATY_CZASU_FILE, so two saves
        // mapping to the same text reuse one file and the later write overwrites it.
        String nazwaPliku = Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date());
        nazwaPliku = nazwaPliku + ".jpg";
        
        try {
          
            // Writes to the root of external storage and returns only the bare file name, not the
            // full path.
            File f = new File(Environment.getExternalStorageDirectory(), nazwaPliku);
            f.createNewFile();

            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An empty name tells the caller the write failed; the exception is only printed.
            nazwaPliku = "";
        }
        return (nazwaPliku);		
	}
	
	// sila sygnalu - obecnie zawsze pusty tekst
    
    public String getSignalStrength(Context ctx) {
    	String txtSignalStrength = "";
        return (txtSignalStrength);
    }	
	
	// pobiera wspolrzedne GPS dla zadanego adresu
	
    public ArrayList<Double> getGPS(Context ctx, String adres) {

    	// Returns [latitude, longitude] on success and an empty list after a toast on any failure,
    	// so callers must check the size.
    	ArrayList<Double> location = new ArrayList<Double>();
    	
        Geocoder geocoder = new Geocoder(ctx);
        try {

        	// Requests at most one match; an empty result makes get(0) throw, which lands in the
        	// same catch as an I/O error.
        	List<Address> addresses = geocoder.getFromLocationName(adres, 1);
    
            Address address = addresses.get(0);
        	
        	double lat = address.getLatitude();
            double longitude = address.getLongitude();

            location.add(lat);
            location.add(longitude);
            
        } catch (Exception e) {
        	Toast.makeText(ctx, "Problem z wyznaczeniem współrzędnych punktu z podanego adresu!", Toast.LENGTH_LONG).show();
        }
        return location;    	
    }

    // pokazuje na mapie punkt wyznaczony z adresu
    
    public void mapa(Context ctx, String adres, String opis) {
	    // If geocoding fails, the empty list makes gps.get(0) throw in the overload below, so two
	    // toasts appear.
	    mapa(ctx, getGPS(ctx, adres), opis);
    }

    // pokazuje na mapie punkt o podanych wspolrzednych (szerokosc, dlugosc)
    
    public void mapa(Context ctx, ArrayList<Double> gps, String adres) {
    	try {
    		double lat = gps.get(0);
    		double longitude = gps.get(1);
    		// Builds a geo URI with the point repeated in q, the label in parentheses and zoom 16,
    		// such as geo:52.2,21.0?q=52.2%2C21.0(Label)&z=16. A missing map app throws and shows
    		// the toast.
    		String geo = "geo:" + lat + "," + longitude;
    		Uri uri = Uri.parse(geo + "?q=" + Uri.encode(lat + "," + longitude + "(" + adres + ")") + "&z=16");
    		ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    	} catch (Exception e) {
    		Toast.makeText(ctx, "Problem z wyznaczeniem punktu na mapie!", Toast.LENGTH_LONG).show();
    	}
    }

    // zwraca tryb lokalizacji: 0 - wylaczona, 1 - tylko GPS, 2 - tylko siec, 3 - GPS i siec
    
    public int getLocationMode(Context ctx) {
    	int tryb = 0;
    	// From KitKat on, the location_mode setting already uses the codes 0-3 listed above, and a
    	// missing setting leaves 0. Older versions derive the same codes from the comma-separated
    	// provider list.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		try {
    			tryb = Settings.Secure.getInt(ctx.getContentResolver(), "location_mode");
    		} catch (Settings.SettingNotFoundException e) {
    			e.printStackTrace();
    		}
    	} else {
    		String dostawcy = Settings.Secure.getString(ctx.getContentResolver(), "location_providers_allowed");
    		// A null or empty provider list leaves 0.
    		if (!TextUtils.isEmpty(dostawcy)) {
    			if (dostawcy.contains("gps") && dostawcy.contains("network"))
    				tryb = 3;
    			else if (dostawcy.contains("gps"))
    				tryb = 1;
    			else if (dostawcy.contains("network"))
    				tryb = 2;
    		}
    	}
    	return tryb;
    }

    // rozpakowuje archiwum zip do wskazanego katalogu
    
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
    	ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
    	try {
    		ZipEntry ze;
    		int count;
    		byte[] buffer = new byte[8192];
    		// The canonical target is computed once, so each entry's resolved path can be compared
    		// against it.
    		String targetPath = targetDirectory.getCanonicalPath();
    		while ((ze = zis.getNextEntry()) != null) {
    			File file = new File(targetDirectory, ze.getName());
    			// zabezpieczenie przed zapisem poza katalogiem docelowym
    			String filePath = file.getCanonicalPath();
    			// Appending the separator keeps a sibling such as "/data/out2" from passing as a
    			// prefix of "/data/out". An entry like "../x" aborts the whole unzip, and files
    			// written before it remain.
    			if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
    				throw new IOException("Entry is outside of the target directory: " + ze.getName());
    			// Directory entries create themselves, and file entries create their parent, since
    			// an archive need not list directories separately.
    			File dir = ze.isDirectory() ? file : file.getParentFile();
    			if (!dir.isDirectory() && !dir.mkdirs())
    				throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
    			if (ze.isDirectory())
    				continue;
    			// Overwrites an existing file and copies 8192 bytes at a time until read returns
    			// -1 at the end of the current entry.
    			FileOutputStream fout = new FileOutputStream(file);
    			try {
    				while ((count = zis.read(buffer)) != -1)
    					fout.write(buffer, 0, count);
    			} finally {
    				fout.close();
    			}
    		}
    	} finally {
    		zis.close();
    	}
    }
}
