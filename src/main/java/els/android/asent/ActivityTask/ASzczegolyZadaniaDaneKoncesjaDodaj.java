/*
 * Lets the user add concessions for the currently selected contractor, or bulk-edit the ones whose
 * IDs arrive in the "idKoncesji" intent extra, filling in three dates, a camera photo, attached
 * files and (when adding) one or more concession types. Date pickers, camera, file chooser and
 * dialogs all report back through onActivityResult or the Handler fields, which write into the
 * form's views and into the _plikiKoncesji table. The confirm menu item validates the form, copies
 * its values into every loaded concession (edit) or into one new concession per selected type
 * (add), and saves through DataBase. The views act as shared state: the date and type text, and
 * the photo ImageView tag, are read back only at save time.
 */
package els.android.asent.ActivityTask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.CheckTextAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutCheckList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajPliku;
import els.android.asent.Helper.Koncesja;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.W_ImgFilePathUtil;
import els.android.asent.Helper.Zdjecie;
import els.android.asent.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Whether the activity adds or edits is decided only by whether _listaIDKoncesji is null.
 */
public class ASzczegolyZadaniaDaneKoncesjaDodaj extends AppCompatActivity {

	/**
	 * IDs from the intent; null means add mode, a list (possibly empty) means edit mode.
	 */
	private ArrayList<Integer> _listaIDKoncesji = null;
	/**
	 * Concessions loaded in edit mode, keyed by ID; each receives the form's dates and photo on
	 * save.
	 */
	private HashMap<Integer,Koncesja> _listaKoncesji = null;
    /**
     * Form-level template holding dates and photo; in edit mode it is the last loaded concession,
     * in add mode it is created at save time.
     */
    private Koncesja _koncesja = null;
    /**
     * Attached file path mapped to its size text; the same table is passed with every concession
     * saved, so all of them share these attachments.
     */
    private Hashtable<String, String> _plikiKoncesji = new Hashtable<String, String>();

    
/**
 * Camera photo file name relative to external storage root; empty until a photo is taken, and
 * cleared when the camera is cancelled.
 */
private String _outputFile = "";
private Menu _menu;
private ArrayList<Slownik> _rodzajeKoncesji = new ArrayList<Slownik>();

/**
 * Request codes must stay distinct, since onActivityResult dispatches on them alone.
 */
private int DATAOD = 100;
private int DATADO = 101;
private int DATAZEZWOLENIA = 102;
private int CAMERA_APP = 1000;
private int PLIK = 103;

@Override
public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.szczegoly_zadania_dane_koncesja_dodaj);

	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);

Intent mIntent = getIntent();
_listaIDKoncesji = mIntent.getIntegerArrayListExtra("idKoncesji");

	// The title text is the only visible difference between the two modes at this point; the form
	// itself is shared.
	if(_listaIDKoncesji == null) {
		setTitle("Dodaj koncesj\u0119");
	}
else { 
setTitle("Edycja koncesji");
}


_rodzajeKoncesji = dostepneRodzajeKoncesji();


// Merges the selected concessions into one form: a photo name is kept only if every concession has
// the same non-blank one, and attachment paths are unioned with the first size text seen for a
// duplicate path winning. Example: photos "a","a","b" end as "" because the third differs, and
// once blank the value stays blank.
if (_listaIDKoncesji != null) {
    _listaKoncesji = new HashMap<Integer, Koncesja>();
    Hashtable<String, String> pliki = new Hashtable<String, String>();
    Koncesja koncesjaData = null;
    String zdjecie = "";
    for (int i = 0; i < _listaIDKoncesji.size(); i++) {
        koncesjaData = DataBase.Instance().pobierzKoncesje(Wlasciwosci.Instance().getWybranyKontrahent().ID, _listaIDKoncesji.get(i));
        _listaKoncesji.put(_listaIDKoncesji.get(i), koncesjaData);
        if(i==0) { zdjecie = koncesjaData.Zdjecie; }
        if(zdjecie == null || zdjecie.trim().equals("") || !zdjecie.trim().equals(koncesjaData.Zdjecie)) { zdjecie = ""; }
        for(String p: koncesjaData.Pliki.keySet()) {
            if(!pliki.keySet().contains(p)) {
                pliki.put(p, koncesjaData.Pliki.get(p));
            }
        }
    }
    // With an empty ID list nothing is loaded, _koncesja stays null and the fields stay empty.
    if(koncesjaData!=null) {
        koncesjaData.Zdjecie = zdjecie;
        _plikiKoncesji = pliki;
        _koncesja = koncesjaData;
        setEdycja();
    }

}

// Type picking is offered only when adding; in edit mode the type field just shows the existing
// types and is never saved back.
if(_listaIDKoncesji == null) {
TextView tvRodzajKoncesji = (TextView) findViewById(R.id.koncesja_dodaj_rodzaj);
tvRodzajKoncesji.setClickable(true);
tvRodzajKoncesji.setFocusable(false);
tvRodzajKoncesji.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {


		// Symbols are the display items, and the comma-separated field text gives the
		// preselection; an empty field splits into a single empty string that matches no symbol.
		String[] listaRodzajow = new String[_rodzajeKoncesji.size()];
		for(int i=0; i<_rodzajeKoncesji.size();i++) {
			listaRodzajow[i] = _rodzajeKoncesji.get(i).Symbol;
		}
		ArrayList<String> selected = new ArrayList<String>();

        TextView tvRodzajKoncesji = (TextView) findViewById(R.id.koncesja_dodaj_rodzaj);
        ArrayList<String> selectedRodzajy = new ArrayList<String>();
        try {
            String[] st = tvRodzajKoncesji.getText().toString().split(",");
            for (String s : st) {
                selectedRodzajy.add(s);
            }
        }
        catch (Exception e) { }


		CheckTextAdapter adapter = new CheckTextAdapter(ASzczegolyZadaniaDaneKoncesjaDodaj.this, listaRodzajow, selectedRodzajy);

		FragmentManager fm = getSupportFragmentManager();
		   // The chosen types come back to dialogMsgHandler under the RODZAJ message code.
		   DialogLayoutCheckList.newInstance(	"RODZAJE",
				   							dialogMsgHandler,
				   							"", // komunikat
				   							adapter,
				   							DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ
				   ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ.toString());
	}
});
}





TextView dataOd = (TextView) findViewById(R.id.koncesja_dodaj_dataOd);
dataOd.setClickable(true);
dataOd.setFocusable(false);
dataOd.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {

        Intent wyborDaty = new Intent(getApplicationContext(), AWyborDaty.class);
        wyborDaty.putExtra("zakresWyboru", 1);
        // Preselects the stored date only when a template exists, which in practice means edit
        // mode; a year above 3900 is lowered by 1900 (for example 4000 becomes 2100) and the time
        // is cut to midnight before passing milliseconds.
        if(_koncesja!=null) {
            Calendar data = Calendar.getInstance();
            data.setTime(_koncesja.DataOd);

            if(data.get(Calendar.YEAR) > 3900) {
                data.set(Calendar.YEAR, data.get(Calendar.YEAR) - 1900);
            }
            data.set(Calendar.HOUR_OF_DAY, 0);
            data.set(Calendar.MINUTE, 0);
            data.set(Calendar.SECOND, 0);
            data.set(Calendar.MILLISECOND, 0);
            wyborDaty.putExtra("datyDzienSelected", data.getTime().getTime());
        }
        startActivityForResult(wyborDaty, DATAOD);
	}
});

TextView dataDo = (TextView) findViewById(R.id.koncesja_dodaj_dataDo);
dataDo.setClickable(true);
dataDo.setFocusable(false);
dataDo.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {

        Intent wyborDaty = new Intent(getApplicationContext(), AWyborDaty.class);
        wyborDaty.putExtra("zakresWyboru", 1);
            // Same preselection rules as the start date, applied to the end date.
            if(_koncesja!=null) {
                Calendar data = Calendar.getInstance();
                data.setTime(_koncesja.DataDo);
                if(data.get(Calendar.YEAR) > 3900) {
                    data.set(Calendar.YEAR, data.get(Calendar.YEAR) - 1900);
                }
                data.set(Calendar.HOUR_OF_DAY, 0);
                data.set(Calendar.MINUTE, 0);
                data.set(Calendar.SECOND, 0);
                data.set(Calendar.MILLISECOND, 0);
                wyborDaty.putExtra("datyDzienSelected", data.getTime().getTime());
            }
        startActivityForResult(wyborDaty, DATADO);
	}
});

TextView dataZezwolenia = (TextView) findViewById(R.id.koncesja_dodaj_dataZezwolenia);
dataZezwolenia.setClickable(true);
dataZezwolenia.setFocusable(false);
dataZezwolenia.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {

        Intent wyborDaty = new Intent(getApplicationContext(), AWyborDaty.class);
        wyborDaty.putExtra("zakresWyboru", 1);

            // Same preselection rules, applied to the permit date; this picker alone also gets a
            // zero "datyDzienModifier".
            if(_koncesja!=null) {
                Calendar data = Calendar.getInstance();
                data.setTime(_koncesja.DataZezwolenia);
                if(data.get(Calendar.YEAR) > 3900) {
                    data.set(Calendar.YEAR, data.get(Calendar.YEAR) - 1900);
                }
                data.set(Calendar.HOUR_OF_DAY, 0);
                data.set(Calendar.MINUTE, 0);
                data.set(Calendar.SECOND, 0);
                data.set(Calendar.MILLISECOND, 0);
                wyborDaty.putExtra("datyDzienSelected", data.getTime().getTime());
            }
            wyborDaty.putExtra("datyDzienModifier", 0);
            startActivityForResult(wyborDaty, DATAZEZWOLENIA);
	}
});


ImageView image = (ImageView) findViewById(R.id.koncesja_dodaj_zdjecie);
image.setOnClickListener(new OnClickListener() {

	public void onClick(View v) {

try {
	// The camera writes straight into a timestamp-named JPEG in the external storage root; the
	// name is kept in _outputFile so onActivityResult and instance-state saving can find it.
	Intent cameraApp = new Intent(
	MediaStore.ACTION_IMAGE_CAPTURE);
	_outputFile = Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) +".jpg";
	cameraApp.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.
	getExternalStorageDirectory(), _outputFile)));

	// Asks the camera app to stay under 3360000 bytes; camera apps may ignore this extra.
	cameraApp.putExtra(android.provider.MediaStore.EXTRA_SIZE_LIMIT,3360000);

	startActivityForResult(cameraApp, CAMERA_APP);
}
catch(Exception e) {
	new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, "koncesja zdjecie: "+_outputFile, e);	}
}
});


ImageView plik = (ImageView) findViewById(R.id.koncesja_dodaj_z_pliku);
plik.setOnClickListener(new OnClickListener() {

	public void onClick(View v) {
		myOpenImagePicker();
	}
});



loadPliki();
}

/**
 * Rebuilds the attachment list: for a saved concession, database files whose paths are not in
 * _plikiKoncesji come first, then every entry of _plikiKoncesji; each row shows the file name and
 * the size or description text. Called after each add or delete so the list matches the table.
 */
private void loadPliki() {
    ArrayList<Slownik> pliki = new ArrayList<Slownik>();
    if(_koncesja != null && _koncesja.ID > 0) {
        List<Zdjecie> plikiDB = DataBase.Instance().getPlikiKoncesji(_koncesja.ID);
        for(Zdjecie z: plikiDB) {
            Slownik slownik = null;
            if (!_plikiKoncesji.keySet().contains(z.Plik)) {
                slownik = new Slownik();
                slownik.Symbol = new File(z.Plik).getName();
                slownik.Nazwa = z.Dane;
            }
            if(slownik!=null) { pliki.add(slownik); }
        }
    }

    for(String p: _plikiKoncesji.keySet()) {
        Slownik slownik = new Slownik();
        slownik.Symbol = new File(p).getName();
        slownik.Nazwa = _plikiKoncesji.get(p);
        pliki.add(slownik);
    }

    int[] listItemsFill = {R.id.koncesja_dodaj_list_txtnazwa,R.id.koncesja_dodaj_list_txtrozmiar};
    Hashtable<Integer, Handler> listItemsHandler = new Hashtable<Integer, Handler>();
    // The row's delete icon posts to ivHandler, which starts the delete confirmation.
    listItemsHandler.put(R.id.koncesja_dodaj_list_ivdelete, ivHandler);

    SelectedBaseAdapter<Slownik> sb = new SelectedBaseAdapter<Slownik>(ASzczegolyZadaniaDaneKoncesjaDodaj.this,
            pliki, null, listItemsFill,
            R.layout.szczegoly_zadania_dane_koncesja_dodaj_list,
            listItemsHandler
    );

    ListView list = (ListView) findViewById(R.id.koncesja_dodaj_lv);
    list.setAdapter(sb);

}


@SuppressLint("InlinedApi")
public void myOpenImagePicker()
{
        // Before API 19 a plain content chooser is used with a combined type string; from 19 on
        // the document picker filters by EXTRA_MIME_TYPES. Both deliver the choice under the PLIK
        // request code.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*|application/pdf|audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Wybierz plik"), PLIK);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "image/*", "application/pdf", "image/jpeg", "image/png", "image/exif"});
            startActivityForResult(intent, PLIK);
        }
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {

	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.aszczegolyzadaniadanekoncesja_menu, menu);
	// Kept so the menu can be reached later; nothing else in this class reads it.
	_menu = menu;

	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

// Up/Home finishes with result code 0, which equals RESULT_CANCELED; the method still continues to
// the confirm check and the superclass call afterwards.
switch (item.getItemId()) {
// Respond to the action bar's Up/Home button

case android.R.id.home: {
setResult(0);
finish();
break;
}

}

if(item.getItemId() == R.id.aszczegolyzadaniadanekoncesja_miZatwierdz) {

	// 100 means valid; 1 means no camera photo and no attachment; 2 means a date field does not
	// parse, overriding 1 because it is set later.
	int error = 100;
    // Only a new camera photo counts here, so editing a concession whose saved photo is kept still
    // needs either a new photo or an attachment to pass.
    if(!_outputFile.endsWith("jpg") && _plikiKoncesji.size()==0) { error = 1; }


TextView etDataOd = (TextView) findViewById(R.id.koncesja_dodaj_dataOd);

try{

	// Parsing only validates; the results are discarded and the fields are parsed again below for
	// storing.
	Date d1 = Wlasciwosci.FORMAT_DATY.parse(etDataOd.getText().toString());
	TextView etDataDo = (TextView) findViewById(R.id.koncesja_dodaj_dataDo);

	Date d2 = Wlasciwosci.FORMAT_DATY.parse(etDataDo.getText().toString());

	TextView etDataZezwolenia = (TextView) findViewById(R.id.koncesja_dodaj_dataZezwolenia);
	Date d3 = Wlasciwosci.FORMAT_DATY.parse(etDataZezwolenia.getText().toString());
}
catch(ParseException pe) {
	error = 2;
}

if(error == 100) {
    // A fresh template with a dashless random GUID (32 hex characters) is made in add mode, or in
    // edit mode when nothing was loaded.
    if(_listaIDKoncesji == null || _koncesja == null) {
        _koncesja = new Koncesja();
        _koncesja.IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
        String guid = UUID.randomUUID().toString().replace("-","");
        _koncesja.GUID = guid;
    }

	TextView tvDataOd = (TextView) findViewById(R.id.koncesja_dodaj_dataOd);
	try{
		_koncesja.DataOd = Wlasciwosci.FORMAT_DATY.parse(tvDataOd.getText().toString());
	}
	catch(ParseException pe) { }

	TextView etDataDo = (TextView) findViewById(R.id.koncesja_dodaj_dataDo);
	try{
		_koncesja.DataDo = Wlasciwosci.FORMAT_DATY.parse(etDataDo.getText().toString());
	}
	catch(ParseException pe) { }

	TextView etDataZezw = (TextView) findViewById(R.id.koncesja_dodaj_dataZezwolenia);
	try{
		_koncesja.DataZezwolenia = Wlasciwosci.FORMAT_DATY.parse(etDataZezw.getText().toString());
	}
	catch(ParseException pe) { }



    ImageView img = (ImageView) findViewById(R.id.koncesja_dodaj_zdjecie);
    try {
        // The tag holds the edited concession's photo, replaced once a camera photo file was
        // found; it stays null when adding without a photo.
        _koncesja.Zdjecie = (String) img.getTag();
    }
    catch (Exception e) { }

    // Types are read back from the comma-separated field text that the type dialog wrote.
    TextView tvRodzajKoncesji = (TextView) findViewById(R.id.koncesja_dodaj_rodzaj);
    ArrayList<String> selectedRodzajy = new ArrayList<String>();
    try {
        String[] st = tvRodzajKoncesji.getText().toString().split(",");
        for (String s : st) { selectedRodzajy.add(s); }
    }
    catch (Exception e) { }




    // Edit mode overwrites dates and photo on every loaded concession with the form values,
    // leaving each type unchanged, then saves each with the shared attachment table.
    if(_listaIDKoncesji != null) {
        for (Koncesja k: _listaKoncesji.values()) {
            k.DataOd = _koncesja.DataOd;
            k.DataDo = _koncesja.DataDo;
            k.DataZezwolenia = _koncesja.DataZezwolenia;
            k.Zdjecie = _koncesja.Zdjecie;

            DataBase.Instance().edytujKoncesje(k, _plikiKoncesji);
        }
    }
    else {
        // Add mode creates one concession per selected type symbol, each with its own GUID; the
        // type ID comes from the symbol match, the last match winning, and stays unset when no
        // symbol matches. Example: "A,B" saves two concessions with identical dates, photo and
        // files.
        for(String rodzaj: selectedRodzajy) {
            Koncesja koncesjaData = new Koncesja();
            koncesjaData.IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
            String guid = UUID.randomUUID().toString().replace("-","");
            koncesjaData.GUID = guid;
            koncesjaData.DataOd = _koncesja.DataOd;
            koncesjaData.DataDo = _koncesja.DataDo;
            koncesjaData.DataZezwolenia = _koncesja.DataZezwolenia;
            koncesjaData.Zdjecie = _koncesja.Zdjecie;
            for(Slownik s: _rodzajeKoncesji) {
                if(s.Symbol.equals(rodzaj)) {
                    koncesjaData.Rodzaj = s.ID;
                }
            }

            DataBase.Instance().dodajKoncesje(koncesjaData, _plikiKoncesji);
        }
    }




	try{

	// The caller receives RESULT_OK with a "returnKey" extra after both add and edit.
	Intent result = new Intent();
	result.putExtra("returnKey", "wybrano save");
	setResult(RESULT_OK, result);
	finish();
}

catch (Exception e) {
	e.getMessage();
	e.getStackTrace().toString();
	e.getCause().toString();
}

}
else {
	// The first message is shown for error 1, the date message for any other error.
	String komunikat = "Wczytaj obraz koncesji!";
	if(error != 1) { komunikat = "Wska\u017c daty obowi\u0105zywania!"; }
	FragmentManager fm = getSupportFragmentManager();
    DialogLayoutSimple.newInstance(			getResources().getString(R.string.dialogLayoutUwaga),
    									dialogMsgHandler ,
                                                                        komunikat,
                                                                        true,
                                                                        false,
                                                                        false,
                                                                        DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ
    ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ.toString());

}


}

return super.onOptionsItemSelected(item);
}

/**
 * Returns the concession type dictionary straight from the database; the symbol list built
 * alongside is not returned.
 */
private ArrayList<Slownik> dostepneRodzajeKoncesji() {
ArrayList<Slownik> result = new ArrayList<Slownik>();

ArrayList<Slownik> listaRodzajow = DataBase.Instance().pobierzRodzajeKoncesji();
ArrayList<String> listaRodzajowS = new ArrayList<String>();
for(int i=0; i<listaRodzajow.size(); i++) {
    listaRodzajowS.add(listaRodzajow.get(i).getSymbol());
}

result = listaRodzajow;

return result;
}

/**
 * Fills the form from the merged template; the dates are formatted with the same FORMAT_DATY that
 * saving parses with, so an unchanged form round-trips.
 */
private void setEdycja() {
	TextView tvdataOd = (TextView) findViewById(R.id.koncesja_dodaj_dataOd);
	tvdataOd.setText(Wlasciwosci.FORMAT_DATY.format(_koncesja.DataOd));
	TextView tvdataDo = (TextView) findViewById(R.id.koncesja_dodaj_dataDo);
	tvdataDo.setText(Wlasciwosci.FORMAT_DATY.format(_koncesja.DataDo));

	TextView tvdataZezwolenia = (TextView) findViewById(R.id.koncesja_dodaj_dataZezwolenia);

	tvdataZezwolenia.setText(Wlasciwosci.FORMAT_DATY.format(_koncesja.DataZezwolenia));
    try {
        String rodzaj = "";
        // Joins each loaded concession's type description with commas and drops the trailing one,
        // e.g. "X," plus "Y," becomes "X,Y".
        for (Koncesja k: _listaKoncesji.values()) {
            rodzaj += k.RodzajOpis + ",";
        }
        if (rodzaj.endsWith(",")) {
            rodzaj = rodzaj.substring(0,rodzaj.length()-1);
        }
        TextView etRodzaj = (TextView) findViewById(R.id.koncesja_dodaj_rodzaj);
        etRodzaj.setText(rodzaj);
    }
    catch (Exception e) { }


// Saving reads the photo name from this tag, so the tag, not the displayed bitmap, is what gets
// stored.
ImageView image = (ImageView) findViewById(R.id.koncesja_dodaj_zdjecie);
// the saved photo stays unless a new one is taken
image.setTag(_koncesja.Zdjecie);
}

/**
 * Receives delete clicks from attachment rows; msg.obj's text is taken as the file name to remove
 * and is kept in _fileToDel until the confirmation dialog answers.
 */
Handler ivHandler = new Handler() {
    public void handleMessage(Message msg) {
        int FotoPosition = msg.arg1;
        int RotationAngle = msg.arg2;
        Object o = msg.obj;

        _fileToDel = o.toString();

        FragmentManager fm = getSupportFragmentManager();
        DialogLayoutSimple.newInstance(			getResources().getString(R.string.dialogLayoutUwaga),
                        dialogMsgHandler,
                        "Czy na pewno usun\u0105\u0107 za\u0142\u0105cznik: "+ _fileToDel +"?",
                        true,
                        true,
                        false,
                        DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_USUN_PLIK
        ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_USUN_PLIK.toString());



    }
};
/**
 * File name (not full path) awaiting delete confirmation; compared against the names of the
 * _plikiKoncesji keys.
 */
private String _fileToDel = "";



/**
 * Single receiver for the results of every dialog this activity opens, told apart by msg.what.
 */
private Handler dialogMsgHandler = new Handler() {
    public void handleMessage(Message msg) {
        Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

        if (msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ.getCode()) {

        }
        else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_USUN_PLIK.getCode()) {
            // Finds the key whose trimmed file name matches, the last match winning; with no match
            // the empty key is removed, which changes nothing. A saved concession also loses the
            // file in the database, keyed by contractor, file kind and concession ID.
            if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
                String keyToRemove = "";
                for(String p: _plikiKoncesji.keySet()) {
                    if(new File(p).getName().trim().equals(_fileToDel)) {
                        keyToRemove = p;
                    }

                }
                _plikiKoncesji.remove(keyToRemove);
                if(_koncesja != null && _koncesja.ID > 0) {
                    DataBase.Instance().usunPlik(keyToRemove, Wlasciwosci.Instance().getWybranyKontrahent().ID, RodzajPliku.KONCESJA.getCode(), _koncesja.ID);
                }
                loadPliki();
            }
            else if (msg.arg1 == DialogResult.BTN_NO.getCode())   {
            }
        }
        else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ.getCode()) {
            // The check-list dialog returns its selection joined by its own delimiter, which is
            // replaced by commas to match the format the picker and the save step split on.
            if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
                Bundle extras = msg.getData();
                String rodzaj = extras.getString(DialogResult.INPUT.toString());
                String split = extras.getString(DialogResult.DELIM.toString());

                rodzaj = rodzaj.replace(split, ",");
                TextView etRodzaj = (TextView) findViewById(R.id.koncesja_dodaj_rodzaj);
                etRodzaj.setText(rodzaj);

            }
            else if (msg.arg1 == DialogResult.BTN_NO.getCode())   {
            }
        }
    }
};


@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Camera result: a log line is written first whatever the outcome.
	if (requestCode == CAMERA_APP) {
		RawFile r = new RawFile();
		r.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, new String[]{"onActivityResult " + _outputFile + " " + resultCode });


		ImageView iv = (ImageView) findViewById(R.id.koncesja_dodaj_zdjecie);

		if (resultCode == RESULT_OK) {

			Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() start");
			int szerokosc=0, wysokosc=0;

			// Target width and height come from the current salesperson's settings; any failure
			// leaves them 0, which skips resizing.
			try {
				szerokosc = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_X.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
				wysokosc = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_Y.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			} catch (Exception e) {
			}

			File file = new File(Environment
			.getExternalStorageDirectory(), _outputFile);

			if( szerokosc > 0 && wysokosc > 0) {
		        try {

		            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(file));

		            // portrait photo: swap the target dimensions
		            if(bitmap.getWidth() < bitmap.getHeight()) {
						// Swapping keeps the orientation, e.g. settings 1024x768 and a 3000x4000
						// photo give a 768x1024 result.
						int tmp = szerokosc;
						szerokosc = wysokosc;
						wysokosc = tmp;
			    	}

					// The scaled image overwrites the same file as JPEG at quality 90, so the file
					// name stays valid.
					bitmap = Bitmap.createScaledBitmap(bitmap, szerokosc, wysokosc, false);
					file = new File(Environment.getExternalStorageDirectory(), _outputFile);
					FileOutputStream outStream = new FileOutputStream(file, false);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
					outStream.flush();
					outStream.close();
		            } catch (FileNotFoundException e) {
		                e.printStackTrace();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
			}

		try {
				// Only an existing file becomes the photo; the tag gets the bare file name, and
				// the preview is decoded at one sixteenth per side (4000x3000 gives about 250x188)
				// to keep memory low.
				if (file.exists()) {

                    iv.setTag(_outputFile);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 16;

					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

					iv.setImageBitmap(bitmap);

				}
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, new String[]{"onActivityResult iv.Tag: " + (String) iv.getTag()});
			} catch (Exception e) {
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, "koncesja zdjecie: " + _outputFile + " CAMERA_APP", e);
			}

			Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() stop");

		}
		else {
			// Clearing the name makes the photo requirement fail again unless files are attached.
			_outputFile = "";
		}
	}
    else if(requestCode == DATAOD || requestCode == DATADO || requestCode == DATAZEZWOLENIA) {

	if (resultCode == RESULT_OK) {

            TextView tv = null;
            Bundle bundle = null;
            try {
                bundle = data.getExtras();
            }
            catch (Exception e) { }

            // The shown date is now plus the returned "lastUsedDatyDzienModifier" in hours, e.g.
            // 48 gives two days ahead; the time part is lost once formatted with FORMAT_DATY.
            GregorianCalendar cal = new GregorianCalendar();
            cal.add(GregorianCalendar.HOUR, bundle.getInt("lastUsedDatyDzienModifier"));
            Date data2 = new Date();
            data2 = cal.getTime();

            // The request code alone decides which of the three fields receives the date.
            if (requestCode == DATAOD) {
                tv = (TextView) findViewById(R.id.koncesja_dodaj_dataOd);
            } else if (requestCode == DATADO) {
                tv = (TextView) findViewById(R.id.koncesja_dodaj_dataDo);
            }
            else if (requestCode == DATAZEZWOLENIA) {
                tv = (TextView) findViewById(R.id.koncesja_dodaj_dataZezwolenia);
            }
            tv.setText(Wlasciwosci.FORMAT_DATY.format(data2));

	}
    }
    else if (requestCode == PLIK) {
        if (resultCode == RESULT_OK && data != null) {

            // this is path to the selected image
            Uri mImageUri = data.getData();

            // The picked URI is turned into a file path, which becomes the attachment key, so
            // picking the same path again only replaces its size text.
            String imagePath = W_ImgFilePathUtil.getPath(getApplicationContext(), mImageUri);

            int length = 0;
            try {
                File file = new File(imagePath);
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                // available() on a freshly opened file stream is used as the file length; if
                // opening fails, the length stays 0.
                length = is.available();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Bytes are divided by 1024*1024, giving megabytes despite the name, e.g. 3145728
            // bytes gives 3.0 before formatting.
            double sizeInGB = (double) length / (1024*1024);
            String fileSize = Tools.formatDecimal2(sizeInGB) +" MB";
            _plikiKoncesji.put(imagePath, fileSize);
            loadPliki();
        }
    }
}

/**
 * The photo file name is saved so a camera result arriving after the activity was recreated still
 * finds its file.
 */
@Override
protected void onSaveInstanceState(Bundle outState) {
Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() start");
// Ensure UI states are stored in bundle
outState.putString("foto", _outputFile);

super.onSaveInstanceState(outState);
Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() stop");

}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() start");
try {
    // Restores the camera file name saved under "foto"; any failure leaves the current value.
    _outputFile = savedInstanceState.getString("foto");
}
catch(Exception e) { }
super.onRestoreInstanceState(savedInstanceState);
Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() stop");

}




}
