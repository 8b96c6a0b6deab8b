/*
 * Builds a form screen for one action, identified by the "guidAkcji" extra, from its saved steps,
 * or from its step definitions when none are saved, in which case each row gets a new GUID and
 * empty data. addView builds one row per step according to its Rodzaj. It records a Kontrolka for
 * the row in htDaneRodzaju, keyed by the row's outer layout. Child rows in podrzedne are shown or
 * hidden according to the parent's value. The date picker, the camera and the checklist dialogs
 * report back through onActivityResult and dialogMsgHandler, which find their target view by tag.
 * zapiszZmiany copies every widget back into its PHKrokAkcji, writes each one to DataBase and
 * reports whether all required steps are filled; zapiszZmianyIWyjdz uses that result to confirm
 * and finish, or to show a warning.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Adapter.CheckTextAdapter;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.CheckBoxTriStates;
import els.android.asent.Helper.Dialog.DialogLayoutCheckList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajKrokuAkcji;
import els.android.asent.Helper.PHDefinicjaKrokuAkcji;
import els.android.asent.Helper.PHKrokAkcji;
import els.android.asent.Helper.TowarMap;
import els.android.asent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AAnkieta extends AppCompatActivity {
	/**
	 * Step definitions; loaded only when the action has no saved steps, and used to build an empty
	 * form.
	 */
	private ArrayList<PHDefinicjaKrokuAkcji> dka = new ArrayList<PHDefinicjaKrokuAkcji>();
	/**
	 * Saved steps of the action; onCreate replaces this list with the DataBase result, and it
	 * stays empty if that call throws.
	 */
	private ArrayList<PHKrokAkcji> ka = new ArrayList<PHKrokAkcji>();
	/**
	 * _tytul is the action's rodzajSymbol, prefixed with the "tytulPrefix" extra when that extra
	 * is present.
	 */
	private String _guidAkcji, _tytul, _tytulPrefix;
	/**
	 * Taken from the "podglad" extra, default 0. At 0 controls are focusable, click listeners are
	 * attached and the two save menu items are visible; at 2 only the edit menu item is shown.
	 */
	private int _podglad;
	private EditText text;
	/**
	 * Filled on the first CHECKLISTTOWARY row and reused after that; its idToSymbol and symbolToId
	 * maps convert between stored ids and displayed symbols.
	 */
	TowarMap _towary = null;
	private SelectedAdapter selectedAdapter;

	/**
	 * Request code for the camera; the date rows use their kolejnosc value as their request code
	 * instead.
	 */
	private int CAMERA_APP = 1000;
	/**
	 * _outputFile is the name of the photo currently being taken; _outputFileOLD is the tag the
	 * ImageView had before, restored when no file results. Both survive recreation through the
	 * instance state bundle.
	 */
	private String _outputFile, _outputFileOLD;
	/**
	 * Maps each row's outer LinearLayout to its Kontrolka. Hashtable iteration order is unrelated
	 * to display order, and saving, dialog results and activity results all scan every entry.
	 */
	private Hashtable<View, Kontrolka> htDaneRodzaju = new Hashtable<View, Kontrolka>();

	/**
	 * Tag (kolejnosc) of the product checklist row whose dialog is open; dialogMsgHandler finds
	 * the row to update with findViewWithTag on this value.
	 */
	private int _towarViewID = -1;
	/**
	 * Same role as _towarViewID, for the plain checklist dialog.
	 */
	private int _checkViewID = -1;
	
	/**
	 * TextView that keeps the list of selected product symbols next to the text it shows, so the
	 * list can be turned back into ids on save.
	 */
	class TextViewArrayList extends TextView{
		private ArrayList<String> _symbol = new ArrayList<String>();
		
		public TextViewArrayList(Context context) {
			super(context);
		}
		
		public void addSymbol(String symbol){
			_symbol.add(symbol);
		}

		/**
		 * Replaces the list by splitting symbol on delim, which String.split treats as a regex;
		 * for example "A;B" with ";" gives [A, B]. A null symbol throws inside the try, and the
		 * list is left empty.
		 */
		public void setSymbol(String symbol, String delim){
			_symbol = new ArrayList<String>();
			try{
				for (String symb: symbol.split(delim)){
					_symbol.add(symb);
				}
			}catch(Exception ex){
				
			}
		}
		
		public ArrayList<String>getSymbol(){
			return _symbol;
		}
		
		/**
		 * Comma-joined form that is shown in the view; for example [A, B] gives "A,B".
		 */
		public String symbolToString(){
			return TextUtils.join(",", _symbol);
		}
	}
	
	/**
	 * Pairs one step record with the widget that edits it, plus an optional map from option values
	 * to child rows.
	 */
	class Kontrolka{
		/**
		 * Set in onCreate only after all of the step's children are built; stays null for steps
		 * without children.
		 */
		private HashMap<String, View> podrzedne = null;
		private PHKrokAkcji ka = new PHKrokAkcji();
		/**
		 * Widget whose runtime type (EditText, Spinner, CheckBoxTriStates, ImageView or TextView)
		 * decides how zapiszZmiany reads it back.
		 */
		private Object kontrolka;
		
		/**
		 * Copies every argument into a fresh PHKrokAkcji, so each row owns its own record.
		 */
		public Kontrolka(int ID, int Rodzaj, String DaneRodzaju,
				String Etykieta, int Kolejnosc, String Dane,
				int IDDefinicjiKroku, Date Utworzono, String GUID,
				String GUIDAkcji, String ZdjeciePath, int Konieczne, 
				Object Kontrolka
				){
			this.ka.ID = ID;
			this.ka.Rodzaj = Rodzaj;
			this.ka.DaneRodzaju = DaneRodzaju;
			this.ka.Etykieta = Etykieta;
			this.ka.Kolejnosc = Kolejnosc;
			this.ka.Dane = Dane;
			this.ka.IDDefinicjiKroku = IDDefinicjiKroku;
			this.ka.Utworzono = Utworzono;
			this.ka.GUID = GUID;
			this.ka.GUIDAkcji = GUIDAkcji;
			this.ka.ZdjeciePath = ZdjeciePath;
			this.ka.Konieczne = Konieczne;
			this.kontrolka = Kontrolka;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.dynamiczna_akcja_main);

		Intent intent = getIntent();
		_guidAkcji = intent.getStringExtra("guidAkcji");
		_podglad = intent.getIntExtra("podglad", 0);
		_tytulPrefix = intent.getStringExtra("tytulPrefix");
		// The action record is read here and again for the menu and the info dialog.
		_tytul = DataBase.Instance().getAkcja(_guidAkcji).rodzajSymbol;
		if(_tytulPrefix != null){
			_tytul = _tytulPrefix + _tytul;
		}
		
		// If loading fails, a toast is shown and ka stays empty, so control falls into the
		// definitions branch below.
		try{
			ka = DataBase.Instance().getKrokAkcji(_guidAkcji);
		}catch(Exception ex){
			Toast.makeText(this, "ARDefAnkieta: " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		//widoki dla wszystkich operacji
		ArrayList<View> allViews = new ArrayList<View>();
		
		if(ka.size() > 0){
			//widok do edycji / podgladu

			View v;
			// addView returns null for a Rodzaj it does not handle and for a COMBOBOX without
			// options; such steps are left out of allViews.
			for(PHKrokAkcji krok : ka){
				v = addView(krok.ID, krok.Rodzaj, krok.DaneRodzaju,
						krok.Etykieta, krok.Kolejnosc, krok.Dane,
						krok.IDDefinicjiKroku, krok.Utworzono, krok.GUID,
						krok.GUIDAkcji, krok.ZdjeciePath, krok.Konieczne, 0);
				if(v != null){
					allViews.add(v);
				}
				
				if(krok.podrzedne != null){
					//podrzedne addView
					HashMap<String, View> viewCombo = new HashMap<String, View>();
					View vp;
					// 0 and 8 are the values of View.VISIBLE and View.GONE. A child is shown when
					// the parent's Dane contains its key as a substring; for example Dane "A,B"
					// shows the child keyed "B".
					int visibility = 0;
					for(String key : krok.podrzedne.keySet()){
						PHKrokAkcji kaP = krok.podrzedne.get(key);
						
						if(!krok.Dane.contains(key)){
							visibility = 8;
						}else{
							visibility = 0;
						}
						
						vp = addView(kaP.ID, kaP.Rodzaj, kaP.DaneRodzaju,
							kaP.Etykieta, kaP.Kolejnosc, kaP.Dane,
							kaP.IDDefinicjiKroku, kaP.Utworzono, kaP.GUID,
							kaP.GUIDAkcji, kaP.ZdjeciePath, kaP.Konieczne, visibility);
						if(vp != null){
							allViews.add(vp);
							viewCombo.put(key, vp);
						}
					}
					
					// The parent's Kontrolka is looked up through its layout v, which is the key
					// addView registered it under.
					htDaneRodzaju.get(v).podrzedne = viewCombo;
				}
				
			}
			
		}else{
			//jesli nie ma ankiety do edycji ladowanie definicji
			
			try{
				
				dka = DataBase.Instance().getDefinicjaKrokuAkcji(_guidAkcji);
				
			}catch(Exception ex){
				Toast.makeText(this, "ARDefAnkieta: " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			View v;
		
			for(PHDefinicjaKrokuAkcji krok : dka){
				// An id of -1 and a null GUID make addView generate a new GUID; Dane starts empty
				// and Utworzono is the current time.
				v = addView(-1, krok.Rodzaj, krok.DaneRodzaju,
						krok.Etykieta, krok.Kolejnosc, "",
						krok.IDDefinicjiKroku, new Date(), null,
						_guidAkcji, "", krok.Konieczne, 0);
				if(v != null){
					allViews.add(v);
				}
				if(krok.podrzedne != null){
					//podrzedne addView
					HashMap<String, View> viewCombo = new HashMap<String, View>();
					View vp;
					for(String key : krok.podrzedne.keySet()){
						PHDefinicjaKrokuAkcji kaP = krok.podrzedne.get(key);
						// Children of a new form start hidden (8 = GONE) because the parent has no
						// value yet.
						vp = addView(-1, kaP.Rodzaj, kaP.DaneRodzaju,
							kaP.Etykieta, kaP.Kolejnosc, "",
							kaP.IDDefinicjiKroku, new Date(), null,
							_guidAkcji, "", kaP.Konieczne, 8);	
						if(vp != null){
							allViews.add(vp);
							viewCombo.put(key, vp);
						}
					}
					
					htDaneRodzaju.get(v).podrzedne = viewCombo;
				}
			}
			
		}
		
		//dodanie wszystkich kontrolek
		LinearLayout ll = (LinearLayout)findViewById(R.id.dynamiczna_scroll_tl);
		// Rows and separator lines alternate: row i goes to index i*2 and its line to i*2+1, so
		// with 3 rows the rows sit at 0, 2 and 4 and the lines at 1, 3 and 5.
		int len = allViews.size();
		for(int i=0;i<len;i++){
			View line;
			View v = allViews.get(i);
			ll.addView(v,i*2,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			line = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dynamiczna_linia, null);
			ll.addView(line, (i*2)+1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		//pokazywanie
		for(Kontrolka kon : htDaneRodzaju.values()){
			if(kon.podrzedne != null){
				for(String key : kon.podrzedne.keySet()){
					if(kon.ka.Dane.equals(key)){
						kon.podrzedne.get(key).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	}
	
	@Override
	public void onResume(){
		// Runs on every resume, so a change of the urlop flag is reflected in the title and bar
		// colour.
		abTytul();
		super.onResume();
	}      
	
	private void abTytul(){
		abTytul("");
	}
	
	/**
	 * Blank input falls back to _tytul. When getUrlopFlag() is above 0, the title gets the "URLOP
	 * " prefix and the bar takes the urlop colour.
	 */
	private void abTytul(CharSequence cs){
		if(cs.toString().trim().equals("")){
			cs = _tytul;
		}
		
		ActionBar ab = getSupportActionBar();
		
		if(DataBase.Instance().getUrlopFlag() > 0){
			cs = "URLOP " + cs;
			ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
		}else{
			ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
		}
		setTitle(cs);
	}
	
	/**
	 * Returns RESULT_OK with a message ("wybrano back", "wybrano save" or "edytuj") and the action
	 * GUID, then closes the screen.
	 */
	private void zakonczEdycje(String komunikat){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("returnKey", komunikat);
		returnIntent.putExtra("guidAkcji", _guidAkcji);
		setResult(RESULT_OK, returnIntent); 
		finish();
	}
	
	/**
	 * Builds one row by rodzaj: an outer vertical layout holding the label and the editor. It
	 * registers a Kontrolka for the row under that layout and returns the layout, or null when no
	 * branch applies. visibility is passed straight to setVisibility.
	 */
	private View addView(int id, int rodzaj, String daneRodzaju,
			String etykieta, int kolejnosc, String dane,
			int idDefinicjiKroku, Date utworzono, String guidKroku,
			String guidAkcji, String zdjeciePath, int konieczne, int visibility){
		
		//jesli kreujemy nowy
		if(guidKroku == null){
			// New steps get a random UUID with its dashes removed, which leaves 32 hex characters.
			guidKroku = UUID.randomUUID().toString().replace("-", "");
		}
		
		LayoutInflater vi = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View v = null; 
		
		if(rodzaj == RodzajKrokuAkcji.EDITTEXT.getCode()){
			//EditText
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			// konieczne above 0 marks the step as required with an icon; zapiszZmiany applies the
			// same test when it checks completeness.
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			EditText et = new EditText(this);
			et.setText(dane);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			et.setLayoutParams(lp);
			et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			et.setLayoutParams(laparamsadd);
	        // Preview mode makes the field non-focusable instead of disabling it.
	        et.setFocusable(_podglad == 0?true:false);
	        et.setTextColor(getResources().getColor(R.color.bazowy_szary));
	        et.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_border_bialy));
	        ll.addView(tv);
			ll.addView(et);
			ll.setVisibility(visibility);
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, et);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.EDITTEXTDATA.getCode()){
			//Data
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
			
			ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(laparamsadd);
			
			TextView et = new TextView(this);
			et.setText(dane);
			
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			et.setLayoutParams(lp);
			et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			et.setLayoutParams(laparamsadd);
			
			// The kolejnosc tag lets onActivityResult find this TextView with
			// findViewWithTag(requestCode) once the date picker returns.
			et.setTag(kolejnosc);
			et.setClickable(true);
			et.setFocusable(_podglad == 0?true:false);
			// In edit mode, tapping either the value or the label opens AWyborDaty, with kolejnosc
			// as the request code.
			if(_podglad == 0){
				et.setOnClickListener(new View.OnClickListener()  
				{  
				    @Override  
				    public void onClick(View v)  
				    {
						Intent intent;
						intent = new Intent(getApplicationContext(), AWyborDaty.class);
				        intent.putExtra("zakresWyboru", 1);
				        startActivityForResult(intent, kolejnosc);
				    }  
				});
			}
	        
	        if(_podglad == 0){
	        	tv.setOnClickListener(new View.OnClickListener()  
	        	{  
	        		@Override  
	        		public void onClick(View v)  
	        		{
	        			Intent intent;
	        			intent = new Intent(getApplicationContext(), AWyborDaty.class);
	        			intent.putExtra("zakresWyboru", 1);
	        			startActivityForResult(intent, kolejnosc);
	        		}  
	        	});	        	
	        }
	        
			ll.addView(tv);
			ll.addView(et);
			ll.setVisibility(visibility);
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, et);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.IMAGE.getCode()){
			//Image
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
			final ImageView iv = new ImageView(this);
			// The tag holds the photo's path relative to external storage, and "" means no photo;
			// zapiszZmiany stores this tag as the step's data.
			iv.setTag("");
			ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			iv.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));
			
			// An existing photo is decoded at 1/16 of its width and height as a thumbnail; for
			// example 3264x2448 becomes 204x153.
			if(!zdjeciePath.equals("")){
				final File imgFile = new  File(Environment.getExternalStorageDirectory(), zdjeciePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize = 16;
			    final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			    iv.setTag(zdjeciePath);
			    iv.setImageBitmap(myBitmap);
			}
			
			if(_podglad == 0){
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
						    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						    // A timestamped file name is chosen and stored as the view's tag
						    // before the camera starts, so onActivityResult can find this
						    // ImageView by _outputFile. The previous tag is kept in
						    // _outputFileOLD.
						    _outputFile = Wlasciwosci.Instance().FORMAT_DATY_CZASU_FILE.format(new Date()) + ".jpg";
						    File file = new File(Environment.getExternalStorageDirectory(), _outputFile);
						    _outputFileOLD = (String)v.getTag();
						    v.setTag(_outputFile);
						    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3360000);
						    startActivityForResult(intent, CAMERA_APP);
						} catch (Exception ex) {
							(new RawFile()).zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, _guidAkcji + " " + _outputFile, ex);
						}
					}
				});
			}
			iv.setFocusable(_podglad == 0?true:false);

			ll.addView(tv);
			ll.addView(iv);
			ll.setVisibility(visibility);
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, iv);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.CHECKBOX.getCode()){
			//CheckBox
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			CheckBoxTriStates cb = new CheckBoxTriStates(this);
	        
	        // Stored text maps to the three-state box, trimmed and ignoring case: "true" gives 1,
	        // "false" gives 0, and anything else gives -1 (unset). zapiszZmiany maps these states
	        // back.
	        int temp = -1;
	        String tmpStr = dane.toLowerCase().trim();
	        if(tmpStr.equals("true")){
	        	temp = 1;
	        }else if(tmpStr.equals("false")){
	        	temp = 0;
	    	}
	        
	        cb.setState(temp);
	        
	        cb.setFocusable(_podglad == 0?true:false);
	        cb.setClickable(_podglad == 0?true:false);
	        ll.addView(tv);
			ll.addView(cb);
			ll.setVisibility(visibility);
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, cb);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;

		}else if(rodzaj == RodzajKrokuAkcji.COMBOBOX.getCode()){
			//Combo
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			Spinner spinner = new Spinner(this);
			Document doc = null;
			NodeList nodeList = null;
			ConfigXMLDB xml = null;
			String[] opcje = new String[0];
			
			// Options are the text of every Element child of every Elements node in daneRodzaju;
			// for example <Elements><Element>A</Element><Element>B</Element></Elements> gives [A,
			// B]. An Element with no text child throws and is skipped.
			xml = new ConfigXMLDB();
			doc = xml.XMLfromString(daneRodzaju);
			nodeList = doc.getElementsByTagName("Elements");
			ArrayList<String> opcje2 = new ArrayList<String>();
			for(int y=0;y<nodeList.getLength();y++){
				NodeList childNodes = nodeList.item(y).getChildNodes();
				for(int z=0;z<childNodes.getLength();z++){
					Node node = childNodes.item(z);
					
					if(node.getNodeName().equalsIgnoreCase("Element")){
						try{
							String nazwa = node.getFirstChild().getNodeValue();
							opcje2.add(nazwa);
						}catch(Exception ex){

						}
					}
				}
			}
				
			opcje = opcje2.toArray(new String[opcje2.size()]);
			
			// Without options no row is built, and v stays null.
			if(opcje.length > 0){
			        ArrayAdapter<String> adapter2 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, opcje);

			        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        // In edit mode the spinner gets the full list and a listener that switches
			        // child rows.
			        if(_podglad == 0){
				        spinner.setAdapter(adapter2);
				        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
								String option = parent.getItemAtPosition(pos).toString();
								// On selection, the child whose key equals the chosen option is
								// shown and every other child is set to GONE; the match is exact,
								// unlike the substring rule in onCreate.
								Kontrolka kon = htDaneRodzaju.get(ll);
								if(kon.podrzedne != null){
									for(String key : kon.podrzedne.keySet()){
										View v = kon.podrzedne.get(key);
										if(option.equals(key)){
											v.setVisibility(View.VISIBLE);
										}else{
											v.setVisibility(View.GONE);
										}
									}
								}
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
				        	
				        });
			        }else{
			        	// In preview the spinner gets a one-item adapter holding only the saved
			        	// value, so it displays that value.
			        	opcje = new String[]{dane};
			        	
				        adapter2 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, opcje);
			        	spinner.setAdapter(adapter2);
			        } 

			        spinner.setFocusable(_podglad == 0?true:false);
					
					// Preselects the first option that equals dane after the option is trimmed; if
					// none matches, the spinner keeps its default position.
					for(int i=0;i<opcje.length;i++)
					{
						if(opcje[i].trim().equals(dane))
						{
							spinner.setSelection(i);
							break;
						}
					}
					
			        ll.addView(tv);
					ll.addView(spinner);
					ll.setVisibility(visibility);
					Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
							etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
							guidAkcji, zdjeciePath, konieczne, spinner);
					
					htDaneRodzaju.put(ll, pak);
					v = ll;
			}
		}else if(rodzaj == RodzajKrokuAkcji.CHECKLISTTOWARY.getCode()){
			// The product map is loaded once and shared by every product checklist row and by the
			// save code.
			if(_towary == null){
				_towary = DataBase.Instance().getTowary(true, true, "");								
			}
			
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
	        
	        final TextViewArrayList tverz = new TextViewArrayList(this);	 
			final TextViewArrayList stv = tverz;
			
			Document doc = null;
			NodeList nodeList = null;
			ConfigXMLDB xml = null;
			String[] opcje = new String[0];
			xml = new ConfigXMLDB();
			doc = xml.XMLfromString(daneRodzaju);
			nodeList = doc.getElementsByTagName("Elements");
			// opcje is reassigned for each Elements node, so when there are several nodes the
			// options come from the last one.
			for(int y=0;y<nodeList.getLength();y++){
				NodeList childNodes = nodeList.item(y).getChildNodes();
				ArrayList<String> opcje2 = new ArrayList<String>();
				for(int z=0;z<childNodes.getLength();z++){
					Node node = childNodes.item(z);
					
					if(node.getNodeName().equalsIgnoreCase("Element")){
						String nazwa;
						try{
							// Element text is parsed as a product id and shown as its symbol; text
							// that is not a number is used as it stands.
							int id2 = Integer.parseInt(node.getFirstChild().getNodeValue().toString());
							nazwa = _towary.idToSymbol.get(id2);
						}catch(Exception ex2){
							nazwa = node.getFirstChild().getNodeValue().toString();
						}
						opcje2.add(nazwa);
					}
				}
				opcje = opcje2.toArray(new String[opcje2.size()]);
			}

	        ArrayAdapter<String> adapter2 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, opcje);
	        
	        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// Dane holds comma-separated product ids; for example "12,15" adds the symbols of 12
			// and 15. A token that is not a number ends parsing, and symbols added before it stay
			// in the list.
			try{
				StringTokenizer stringTokenizer = new StringTokenizer(dane, ",");
				while (stringTokenizer.hasMoreTokens()) {
					String s = stringTokenizer.nextToken();
					Integer id2 = Integer.parseInt(s);
					String symbolTowar = _towary.idToSymbol.get(id2);
					stv.addSymbol(symbolTowar);
				}
				
			}catch(Exception ex2){
				
			}
			
			stv.setText(stv.symbolToString());
			stv.setTag(kolejnosc);
			stv.setFocusable(_podglad == 0?true:false);
			
	        ll.addView(tv);
			ll.addView(stv);
			
			final String[] opcjeFinal = opcje;
			
			// Tapping anywhere on the row opens the checklist dialog with all options and the
			// current symbols. The row's tag is remembered so the handler can update it.
			if(_podglad == 0){
				ll.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View vv) {
						_towarViewID = (Integer)stv.getTag();
						CheckTextAdapter adapter = new CheckTextAdapter(AAnkieta.this, opcjeFinal, stv.getSymbol());
						FragmentManager fragmentManager = getSupportFragmentManager();
					    DialogLayoutCheckList dial = DialogLayoutCheckList.newInstance("TOWARY", dialogMsgHandler, "", adapter, DialogMessage.ANKIETA_CHECKLISTTOWARY);
					    dial.show(fragmentManager, DialogMessage.ANKIETA_CHECKLISTTOWARY.toString());
					}
					
				});
			}
			
			ll.setVisibility(visibility);

			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, stv);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.CHECKLIST.getCode()){
			//CheckList
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			final TextView stv = new TextView(this);

			Document doc = null;
			NodeList nodeList = null;
			ConfigXMLDB xml = null;
			String[] opcje = new String[0];
			
			xml = new ConfigXMLDB();
			doc = xml.XMLfromString(daneRodzaju);
			nodeList = doc.getElementsByTagName("Elements");
			for(int y=0;y<nodeList.getLength();y++){
				NodeList childNodes = nodeList.item(y).getChildNodes();
				ArrayList<String> opcje2 = new ArrayList<String>();
				for(int z=0;z<childNodes.getLength();z++){
					Node node = childNodes.item(z);
					
					if(node.getNodeName().equalsIgnoreCase("Element")){
						String nazwa = node.getFirstChild().getNodeValue().toString();
						// Options containing the text "== wybierz ==" (in any case) are left out
						// of the list.
						if(!nazwa.toLowerCase().contains("== wybierz ==")){
							opcje2.add(nazwa);
						}
					}
				}
				opcje = opcje2.toArray(new String[opcje2.size()]);
			}
			
	        ArrayAdapter<String> adapter2 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, opcje);
	        
	        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			final String[] opcjeFinal = opcje;
			
			// Re-joins the tokens with commas, which drops empty fields; for example "a,,b,"
			// becomes "a,b".
			String parStr = "";
			
			try{
				StringTokenizer stringTokenizer = new StringTokenizer(dane, ",");
				
				while (stringTokenizer.hasMoreTokens()) {
					String s = stringTokenizer.nextToken();
					parStr += s + ",";
				}
				
				if(parStr.endsWith(",")){
					parStr = parStr.substring(0, parStr.length()-1);
				}
			}catch(Exception ex){
				parStr = dane;
			}
			
			stv.setText(parStr);
			
			stv.setTag(kolejnosc);
			stv.setFocusable(_podglad == 0?true:false);
			
	        ll.addView(tv);
			ll.addView(stv);
			
			if(_podglad == 0){
				ll.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View vv) {
						_checkViewID = (Integer)stv.getTag();
						// The current comma-separated text is passed as the selection, so the
						// dialog opens with the saved choices.
						CheckTextAdapter adapter = new CheckTextAdapter(AAnkieta.this, opcjeFinal, stv.getText().toString());
						FragmentManager fragmentManager = getSupportFragmentManager();
					    DialogLayoutCheckList dial = DialogLayoutCheckList.newInstance("OPCJE", dialogMsgHandler, "", adapter, DialogMessage.ANKIETA_CHECKLIST);
					    dial.show(fragmentManager, DialogMessage.ANKIETA_CHECKLIST.toString());
					}
					
				});				
			}
			
			ll.setVisibility(visibility);
			
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, stv);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.EDITTEXTNUM.getCode()){
			//EditText
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
			EditText et = new EditText(this);
			et.setText(dane);
			// Same as the EDITTEXT row, except that the keyboard is restricted to numbers.
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			et.setLayoutParams(lp);
			et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			et.setLayoutParams(laparamsadd);
	        et.setFocusable(_podglad == 0?true:false);
	        et.setTextColor(getResources().getColor(R.color.bazowy_szary));
	        et.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_border_bialy));
	        ll.addView(tv);
			ll.addView(et);
			ll.setVisibility(visibility);
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, et);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}else if(rodzaj == RodzajKrokuAkcji.LABEL.getCode()){
			//Label
			LinearLayout l = new LinearLayout(this);
			final LinearLayout ll = l;
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setText(etykieta);
			if(konieczne > 0){
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wymagane_exclamation, 0, 0, 0);
			}
	        ViewGroup.LayoutParams laparamsadd = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        tv.setLayoutParams(laparamsadd);
	        ll.addView(tv);
			ll.setVisibility(visibility);
			// A label's control is its own TextView. In zapiszZmiany no Rodzaj branch matches it,
			// so its Dane is saved unchanged.
			Kontrolka pak = new Kontrolka(id, rodzaj, daneRodzaju,
					etykieta, kolejnosc, dane, idDefinicjiKroku, utworzono, guidKroku,
					guidAkcji, zdjeciePath, konieczne, tv);
			
			htDaneRodzaju.put(ll, pak);
			v = ll;
		}
		
		return v;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		
	    getMenuInflater().inflate(R.menu.aankieta_menu, menu);
	    
	    MenuItem mi = null;
	    
	    mi = menu.findItem(R.id.ankieta_miOKZapisz);
	    // Save and confirm are offered only in edit mode (0); edit is offered only when _podglad
	    // is 2.
	    mi.setVisible((_podglad == 0));
	    mi = menu.findItem(R.id.ankieta_miOKZatwiedz);
	    mi.setVisible((_podglad == 0));
	    mi = menu.findItem(R.id.ankieta_miEdytuj);
	    mi.setVisible((_podglad == 2));
	    
	    // The information item appears only when the action's opis is not blank.
	    String temp = DataBase.Instance().getAkcja(_guidAkcji).opis;
	    mi = menu.findItem(R.id.ankieta_miInformacje);
	    mi.setVisible((temp.trim().length() > 0));

	    return true;
	}
	
	/**
	 * Receives the results of this screen's dialogs: msg.what tells which dialog sent the result,
	 * and msg.arg1 tells which button was pressed.
	 */
	protected Handler dialogMsgHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			Debug.Debug(Debug.DEBUG_TAG_INFO,String.format(
					"dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d " , msg.what , msg.arg1 , msg.arg2));
						
			if(msg.what == DialogMessage.ANKIETA_CHECKLISTTOWARY.getCode()){
				
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					Bundle bundle = msg.getData();
					// INPUT carries the chosen symbols joined by the DELIM string that comes in
					// the same bundle.
					String val = bundle.getString(DialogResult.INPUT.toString());
					String delim = bundle.getString(DialogResult.DELIM.toString());
					View v;
					Integer id2;
					// Every row is searched for a view tagged with _towarViewID; only a
					// TextViewArrayList match is updated.
					for(View v2 : htDaneRodzaju.keySet()){
						v = v2.findViewWithTag(_towarViewID);
						if((v == null) || !(v instanceof TextViewArrayList)) continue;
						((TextViewArrayList)v).setSymbol(val, delim);
						((TextView)v).setText(((TextViewArrayList)v).symbolToString());
						// The symbols are turned back into ids so that child rows can be matched
						// against them: a child is shown when the id list contains its key as a
						// substring, for example key "15" with "12,15".
						String cw = "";
                		//zmienic symbol towaru na ID
                		try{
                            // A symbol missing from symbolToId makes intValue() throw, and the
                            // displayed text is used for matching instead.
                            for(String sym : ((TextViewArrayList)v).getSymbol()){
                        		id2 = _towary.symbolToId.get(sym);
                            	cw += id2.intValue()+",";
                            }
                            if(cw.endsWith(",")){
                            	cw = cw.substring(0, cw.length()-1);
                            }
                		}catch(Exception ex){
                			cw = ((TextView)v).getText().toString();
                		}
	                    Kontrolka kon = htDaneRodzaju.get(v2);
		                if(kon.podrzedne != null){
		                	for(String key : kon.podrzedne.keySet()){
		                		View vx = kon.podrzedne.get(key);
		                		if(cw.contains(key)){
		                			vx.setVisibility(View.VISIBLE);
		                			vx.setFocusable(true);
									vx.requestFocus();
									// Scrolls the newly shown child into view by asking the parent
									// to focus it.
									vx.getParent().requestChildFocus(vx, vx);
		            			}else{
		                			vx.setVisibility(View.GONE);
		                		}
		                	}
		                }
					}
				}
				if(msg.arg1 == DialogResult.BTN_NO.getCode()){
					
				}
			}else if(msg.what == DialogMessage.ANKIETA_CHECKLIST.getCode()){
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					Bundle bundle = msg.getData();
					// "&colon;" in the dialog output is turned into commas before the text is
					// shown and matched against child keys.
					final String tmp = bundle.getString(DialogResult.INPUT.toString()).replace("&colon;", ",");
					View v;
					for(View v2 : htDaneRodzaju.keySet()){
						v = v2.findViewWithTag(_checkViewID);
						if((v == null) || !(v instanceof TextView)) continue;
						((TextView)v).setText(tmp);
						Kontrolka kon = htDaneRodzaju.get(v2);
		                if(kon.podrzedne != null){
		                	for(String key : kon.podrzedne.keySet()){
		                		View vx = kon.podrzedne.get(key);
		                		if(tmp.contains(key)){
		                			vx.setVisibility(View.VISIBLE);
		                			vx.setFocusable(true);
									vx.requestFocus();
									vx.getParent().requestChildFocus(vx, vx);
		            			}else{
		                			vx.setVisibility(View.GONE);
		                		}
		                	}
		                }						
					}
					
				}
				if(msg.arg1 == DialogResult.BTN_NO.getCode()){
					
				}				
			}else if(msg.what == DialogMessage.ANKIETA_KONIECZNE.getCode()){
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					
				}
				if(msg.arg1 == DialogResult.BTN_NO.getCode()){
					
				}
			}else if(msg.what == DialogMessage.ANKIETA_INFORMACJE.getCode()){
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					
				}
			}
		}
	};
	
	/**
	 * Copies each widget's value into its record by widget type, then writes every record to
	 * DataBase, hidden children and labels included. The returned ID is kept in the record.
	 * Returns false when any required step is empty. Also runs from onSaveInstanceState, so values
	 * are written on recreation as well.
	 */
	private boolean zapiszZmiany(){
		Kontrolka kon;
		boolean flaga = true;
		EditText et;
		Spinner sp;
		Integer id2;
		for(View key : htDaneRodzaju.keySet()){
			kon = htDaneRodzaju.get(key);
			if(kon.kontrolka instanceof EditText){
				et = (EditText)kon.kontrolka;
				// Single quotes are doubled in the stored value; the required check looks at the
				// raw text length.
				String val = et.getText().toString().replace("'", "''"); 
				kon.ka.Dane = val;
				
				if(kon.ka.Konieczne > 0){
					flaga &= et.getText().toString().length() > 0;
				}
			}
			
			if(kon.kontrolka instanceof Spinner){
				sp = (Spinner)kon.kontrolka;
				// A required spinner fails when the selected item is the "== wybierz ==" entry.
				String val = sp.getSelectedItem().toString(); 
				kon.ka.Dane = val;
				
				if(kon.ka.Konieczne > 0){
					flaga &= !val.trim().toLowerCase().equals("== wybierz ==");
				}			
			}
			
			if(kon.kontrolka instanceof CheckBoxTriStates){
				String val;
				CheckBoxTriStates cb = (CheckBoxTriStates)kon.kontrolka;
				int state = cb.getState();

				// Reverses the mapping from addView: state 1 gives "true", 0 gives "false", and -1
				// gives "", which fails the check when the step is required.
				if(state == 1){
					val = "true";
				}else if(state == 0){
					val = "false";
				}else{
					val = "";
				}
				
				kon.ka.Dane = val;
				if(kon.ka.Konieczne > 0){
					flaga &= !(state == -1);
				}			
			}
			
			if(kon.kontrolka instanceof ImageView){
				ImageView iv = (ImageView)kon.kontrolka;
				
				// The tag is the photo path; concatenating with "" turns a null tag into the text
				// "null".
				String cw = iv.getTag()+"";
				kon.ka.ZdjeciePath = cw;
				kon.ka.Dane = cw;
				
				if(kon.ka.Konieczne > 0){
					flaga &= cw.length() > 0;
				}
			}
			
			// EditText and TextViewArrayList are TextView subclasses, so they reach this block
			// too. Only rows whose Rodzaj is CHECKLISTTOWARY, CHECKLIST or EDITTEXTDATA are
			// changed here; EditText rows keep the value set above.
			if(kon.kontrolka instanceof TextView){
				TextView tv;
				TextViewArrayList tva;
				if(kon.ka.Rodzaj == RodzajKrokuAkcji.CHECKLISTTOWARY.getCode()){
					String cw = "";
	                try{
		                // Rebuilds the comma-separated id list from the symbols; any lookup
		                // failure falls back to the displayed text.
		                tva = (TextViewArrayList)kon.kontrolka;
		                
		                for(String sym : tva.getSymbol()){
		            		id2 = _towary.symbolToId.get(sym);
		                	cw += id2.intValue()+",";
		                }
		                if(cw.endsWith(",")){
		                	cw = cw.substring(0, cw.length()-1);
		                }
	                }catch(Exception ex){
	                	cw = ((TextView)kon.kontrolka).getText().toString();
	                }
	                kon.ka.Dane = cw;
	                if(kon.ka.Konieczne > 0){
	                	flaga &= cw.length() > 0;
	                }
				}else if(kon.ka.Rodzaj == RodzajKrokuAkcji.CHECKLIST.getCode()){
					tv = (TextView)kon.kontrolka;
                	String cw = tv.getText().toString();
					kon.ka.Dane = cw;
	                if(kon.ka.Konieczne > 0){
	                	flaga &= cw.length() > 0;
	                }
				}else if(kon.ka.Rodzaj == RodzajKrokuAkcji.EDITTEXTDATA.getCode()){
					tv = (TextView)kon.kontrolka;
                	String cw = tv.getText().toString();
					kon.ka.Dane = cw;
	                if(kon.ka.Konieczne > 0){
	                	flaga &= cw.length() > 0;
	                }
				}
				
			}
			
			// Each record is written separately, in Hashtable order, whether or not its row is
			// visible.
			int ID = DataBase.Instance().setKrokAkcji(_guidAkcji, kon.ka);
			kon.ka.ID = ID;
			htDaneRodzaju.put(key, kon);
		}
		
		return flaga;
	}
	
	/**
	 * Always saves and stamps the action with the current date. With wyjdz false it then finishes
	 * without checking. With wyjdz true, missing required steps show a warning and the screen
	 * stays open; otherwise the form is confirmed, the best known location is attached, and the
	 * screen finishes.
	 */
	private void zapiszZmianyIWyjdz(boolean wyjdz){
		boolean ret = zapiszZmiany();
		
		DataBase.Instance().edytujAkcje(
				_guidAkcji, 
				null, 
				null,
				null,
				new Date());
		
		if(wyjdz){
			if(!ret){
			    FragmentManager fm = getSupportFragmentManager();
		    	DialogLayoutSimple dial = DialogLayoutSimple.newInstance(
	    				getResources().getString(R.string.dialogLayoutUwaga), 
	    				dialogMsgHandler, 
	    				getResources().getString(R.string.ankieta_konieczne), 
	    				true, 
	    				false, 
	    				false, 
	    				DialogMessage.ANKIETA_KONIECZNE);
		    	
		    	dial.show(fm, DialogMessage.ANKIETA_KONIECZNE.toString());
			}else{
				
				DataBase.Instance().zatwierdzAnkiete(_guidAkcji);
				
				Wlasciwosci w = Wlasciwosci.Instance();
		    	Context mContext = getApplicationContext(); 

		    	Location ltmp = w.getBestLocation(mContext);
		    	
		    	if(ltmp != null){
		    		Double lon = ltmp.getLongitude();
		    		Double lat = ltmp.getLatitude();
		    		// The coordinate is longitude first, then latitude, joined by ";"; for example
		    		// "21.01;52.23".
		    		String coordinate = String.format("%s;%s", lon, lat);

		    		DataBase.Instance().edytujAkcje(
		    				_guidAkcji, 
		    				coordinate);
		    	}				
				
				zakonczEdycje("wybrano save");
			}
		}else{
			zakonczEdycje("wybrano save");
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every branch returns false. Unlisted item ids fall to default, which saves and finishes.
		switch (item.getItemId()) {
		case R.id.ankieta_miOverflow:
			return false;
		case android.R.id.home:
			zakonczEdycje("wybrano back");
			return false;
		case R.id.ankieta_miOKZatwiedz:
			zapiszZmianyIWyjdz(true);
			return false;
		case R.id.ankieta_miOKZapisz:
			zapiszZmianyIWyjdz(false);
			return false;
		case R.id.ankieta_miEdytuj:
			zakonczEdycje("edytuj");
			return false;
		case R.id.ankieta_miInformacje:
			String temp = DataBase.Instance().getAkcja(_guidAkcji).opis;
			
    	    FragmentManager fm = getSupportFragmentManager();
	    	DialogLayoutSimple dial = DialogLayoutSimple.newInstance(
    				getResources().getString(R.string.dialogLayoutUwaga), 
    				dialogMsgHandler, 
    				temp,
    				true, 
    				false, 
    				false, 
    				DialogMessage.ANKIETA_INFORMACJE);
	    	
	    	dial.show(fm, DialogMessage.ANKIETA_INFORMACJE.toString());
			
			return false;
		default:
			zapiszZmianyIWyjdz(false);
			return false;
	    }
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == CAMERA_APP){
			
			(new RawFile()).zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, new String[]{"onActivityResult " + _outputFile + " " + resultCode});
			
			ImageView iv = null;
			View iv2;
			// Finds the ImageView whose tag the camera click listener set to _outputFile; if
			// several match, the last one found is kept.
			for(View key : htDaneRodzaju.keySet()){
				iv2 = key.findViewWithTag(_outputFile);
				if((iv2 == null) || !(iv2 instanceof ImageView)) continue;
				iv = (ImageView)iv2;
			}
			
			// The old tag is restored first, and the new name goes back only if the file exists
			// below, so a cancelled capture keeps the previous photo.
			iv.setTag(_outputFileOLD);
			// If no file was written but the record already holds the new name (for example saved
			// by onSaveInstanceState while the camera was open), the record is reverted to the old
			// path and written again.
			if(!new File(Environment.getExternalStorageDirectory(), _outputFile).exists()){
				for(Kontrolka kon : htDaneRodzaju.values()){
					if(kon.kontrolka == iv && _outputFile.equals(kon.ka.ZdjeciePath)){
						String cw = _outputFileOLD + "";
						kon.ka.ZdjeciePath = cw;
						kon.ka.Dane = cw;
						kon.ka.ID = DataBase.Instance().setKrokAkcji(_guidAkcji, kon.ka);
					}
				}
			}
			
	        if (resultCode == RESULT_OK) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() start");
	        	
	        	// The target size comes from DL_PHKU for the selected handlowiec; if either value
	        	// is missing or not positive, the photo is kept at its original size.
	        	int wysokosc = 0;
	        	int szerokosc = 0;
	        	try{
					szerokosc = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_X.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
					wysokosc = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_Y.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
	        	}catch(Exception ex){
	        		
	        	}
	        	
				File outputFile = new  File(Environment.getExternalStorageDirectory(), _outputFile);
				
				if((szerokosc > 0) && (wysokosc > 0)){
					try {
						Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), Uri.fromFile(outputFile));
						
						int sourceWidth = sourceBitmap.getWidth();
						int sourceHeight = sourceBitmap.getHeight();
						
						// zdjecie pionowe - zamiana wymiarow docelowych
						if(sourceWidth < sourceHeight){
							int tmpWidth = szerokosc;
							int tmpHeight = wysokosc;
							
							szerokosc = tmpHeight;
							wysokosc = tmpWidth;
						}
						
						// The scaled bitmap overwrites the same file as a JPEG at quality 90.
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, szerokosc, wysokosc, false);
						outputFile = new  File(Environment.getExternalStorageDirectory(), _outputFile);
						FileOutputStream fOut;
						try {
							fOut = new FileOutputStream(outputFile, false);
							resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
							fOut.flush();
							fOut.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}

				try{
					// The tag is set to the new file only when the file exists, which is what
					// zapiszZmiany later saves as the photo path.
					if(outputFile.exists()) {
				        iv.setTag(_outputFile);
						BitmapFactory.Options options = new BitmapFactory.Options();
					    options.inSampleSize = 16;
					    final Bitmap myBitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
					    iv.setImageBitmap(myBitmap);
					}
					(new RawFile()).zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, new String[]{"onActivityResult iv.Tag: " + (String)iv.getTag()});
				}catch(Exception ex){
					(new RawFile()).zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, _guidAkcji + " " + _outputFile + " CAMERA_APP", ex);
				}
				
				Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() stop");
	        } 			
		}else{
			// Any other request code is a date row's kolejnosc, set by its click listener.
			if(requestCode >= 0){
				if(resultCode == RESULT_OK){
					Bundle peka = null;
					try{
						peka = intent.getExtras();
					}catch(Exception ex){
						
					}
					GregorianCalendar gc = new GregorianCalendar();
					// The chosen date is now plus the returned number of hours; for example 48
					// gives the date two days ahead. It is written, formatted, into the row tagged
					// with requestCode.
					gc.add(Calendar.HOUR, peka.getInt("lastUsedDatyDzienModifier"));
					Date d = new Date();
					d = gc.getTime();
					View v;
					for(View key : htDaneRodzaju.keySet()){
						v = key.findViewWithTag(requestCode);
						if((v == null) || !(v instanceof TextView)) continue;
						((TextView)v).setText(Wlasciwosci.FORMAT_DATY.format(d));
					}
				}//ok intent
			}//requestcode

		}//else
    }//onActivityResult

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores both photo names so a pending camera result can still be matched after the
		// activity is recreated.
		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() start");
		outState.putString("foto", _outputFile);
		outState.putString("fotoOLD", _outputFileOLD);
		
		// Current values are written to DataBase here; the returned completeness flag is ignored.
		zapiszZmiany();
		
		super.onSaveInstanceState(outState);
		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() stop");
	}			

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() start");
		// Restores the photo names saved above; a missing key yields null.
		try{
			_outputFile = savedInstanceState.getString("foto");
			_outputFileOLD = savedInstanceState.getString("fotoOLD");
		}catch(Exception ex){
			
		}

		super.onRestoreInstanceState(savedInstanceState);
		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() stop");
	}		
}
