/*
 * Activity listing the user's own notes from DataBase, either those for the notification date
 * given in the "data" intent extra or all notes narrowed by an optional search condition. The
 * search menu item opens a list dialog to pick a search mode, then shows a filter field whose
 * edits, debounced through handlerTimer, rebuild the SQL condition in _where and reload the list.
 * Row buttons in the adapter post to three handlers that toggle the active flag, open an edit
 * dialog or ask to confirm deletion. Dialog results return through dialogMsgHandler, which writes
 * to DataBase and reloads. Each reload swaps in a new managed cursor and closes the previous one.
 */
package els.android.asent.ActivityReport;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.NotatkaAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutNotatka;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Notatka;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ANotatki extends AppCompatActivity {

	private Menu _menu;
	/**
	 * Set only in onCreateOptionsMenu, so it is null until the menu exists; the try block in
	 * afterTextChanged swallows the exception that would cause.
	 */
	MenuItem _miSzukaj;
	
	/**
	 * When non-empty, listNotatkaLoadData loads notes for this value and ignores _where entirely.
	 */
	private String _data;

	//dialog szukaj
	private ArrayList<CharSequence> _szukajItems;
	/**
	 * Index of the search option picked in the dialog, taken from msg.arg2 and compared in
	 * filterRunnable with the index of the first option string.
	 */
	private int _szukajItemsWybrany = 0;
	private String _szukajFiltr = "";
	/**
	 * SQL condition fragment handed to pobierzNotatkiWlasne; filterRunnable rebuilds it and hiding
	 * the filter bar resets it to empty.
	 */
	private String _where = "";
	
	/**
	 * Id of the note awaiting delete confirmation, set by notatkaDELHandler and read when the
	 * confirmation dialog answers yes.
	 */
	private int _notatkaId = 0;
	/**
	 * Cursor currently shown in the list, kept so the next reload can stop managing and close it.
	 */
	private Cursor _cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Notatki");
		setContentView(R.layout.notatki);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra becomes an empty string so listNotatkaLoadData can call length() on it.
		_data = getIntent().getStringExtra("data");
		if (_data == null)
			_data = "";

		
		// Whether this bar is visible is what the search menu item checks to choose between
		// opening and closing the search.
		findViewById(R.id.notatki_LL_filtr).setVisibility(View.GONE);
		EditText etFiltr = (EditText) findViewById(R.id.notatki_filtr);
		etFiltr.addTextChangedListener(filtrHandler);

		listNotatkaLoadData();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.anotatki_menu, menu);
		_menu = menu;
		
		_miSzukaj = _menu.findItem(R.id.anotatki_miSzukaj);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (item.getItemId() == R.id.anotatki_miSzukaj) {
			
			// Hidden bar means start a search by asking for the mode; visible bar means close it.
			// Closing does not reload the list, so the cleared _where only applies at the next
			// reload.
			if (findViewById(R.id.notatki_LL_filtr).getVisibility() == View.GONE) {
				//zapytanie o rodzaj szukania
				_szukajItems = new ArrayList<>();
				_szukajItems.add(getString(R.string.notatki_szukajRodzaj));
				_szukajItems.add(getString(R.string.notatki_szukajTresc));
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, 
						R.layout.alert_list_item,  android.R.id.text1, _szukajItems);

				FragmentManager fm = getSupportFragmentManager();
				// The dialog answers through dialogMsgHandler with the NOTATKAWLASNASZUKAJ code in
				// what and the chosen row index in arg2.
				DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance( getResources().getString( R.string.dialogLayoutWybierz ), dialogMsgHandler, "", adapter,  DialogMessage.NOTATKAWLASNASZUKAJ);
				dialogLayoutList.show(fm, DialogMessage.NOTATKAWLASNASZUKAJ.toString());				
			} else {
				findViewById(R.id.notatki_LL_filtr).setVisibility(View.GONE);
				_where = "";
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Routes each dialog result by msg.what, and only a BTN_YES answer changes data or the view.
	 */
	private Handler dialogMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Debug.Debug( Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2 ));
			if (msg.what == DialogMessage.NOTATKAWLASNAEDYCJA.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					Bundle b = msg.getData();
					String wartosc = b.getString(DialogResult.INPUT.toString())	;
					// The checkbox result is turned into the 1/0 flag passed to
					// edytujNotatkeWlasna.
					Integer aktywna = b.getBoolean(DialogResult.CHECK.toString()) ? 1 : 0;
					Integer notatkaId =  b.getInt(DialogResult.NOTATKA_ID.toString());
					
					// A zero id is treated as a new note: it is saved active for the selected
					// contractor, with both IDObiektu and IDKontrahenta set to its ID, and the
					// checkbox value is not used.
					if (notatkaId == 0) {
						Notatka noteNew = new Notatka();
						noteNew.Rodzaj = RodzajNotatka.KONTRAHENT;
						noteNew.Aktywna = 1;
						noteNew.IDObiektu = Wlasciwosci.Instance().getWybranyKontrahent().ID;
						noteNew.Wartosc = wartosc;
						noteNew.IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
						DataBase.Instance().dodajNotatkeWlasna(noteNew);
					} else {
						DataBase.Instance().edytujNotatkeWlasna(notatkaId, aktywna, wartosc);
					}
					listNotatkaLoadData();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
				}
			}
			else if (msg.what == DialogMessage.NOTATKAWLASNASZUKAJ.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					_szukajItemsWybrany = msg.arg2;
					findViewById(R.id.notatki_LL_filtr).setVisibility(View.VISIBLE);
					// Cancelling any pending pass and posting one 100 ms later applies the current
					// filter text as soon as the bar appears.
					handlerTimer.removeCallbacks(filterRunnable);
					handlerTimer.postDelayed(filterRunnable, 100);
					pokazKlawiature();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {

				}
			}			
			else if (msg.what == DialogMessage.NOTATKAWLASNADEL.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {					
					DataBase.Instance().usunNotatkeWlasna(_notatkaId);
					listNotatkaLoadData();
				}
				else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {

				}
			}
		}
	};	
	
	/**
	 * Selects all text so typing replaces the old filter, then asks for the keyboard 200 ms later,
	 * after focus has moved to the field.
	 */
	private void pokazKlawiature() {
		final EditText etFiltr = (EditText) findViewById(R.id.notatki_filtr);
		etFiltr.selectAll();
		etFiltr.requestFocus();
		etFiltr.postDelayed(new Runnable() {
		    public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(etFiltr, 0);
		    }
		}, 200);
	}
		
	/**
	 * Debounce timer: onTextChanged cancels any pending filterRunnable and afterTextChanged posts
	 * a new one 100 ms later, so a burst of keystrokes causes one reload.
	 */
	Handler handlerTimer = new Handler();
	Runnable filterRunnable = new Runnable() {
		public void run() {
			//budowanie warunku filtrowania listy notatek
			EditText etFiltr = (EditText) findViewById(R.id.notatki_filtr);
			_szukajFiltr = Tools.usunPolskieZnaki(etFiltr.getText().toString());
			//apostrofy podwojone, aby nie psuly zapytania SQL
			String filtr = _szukajFiltr.replace("'", "''");
			
			_where = "";
			// With index 0 and filter abc this yields "k.szukajposymbolnazwa like '%abc%' or
			// t.szukajposymbolnazwa like '%abc%'", while any other index searches only
			// n.szukajpotresc. An empty filter gives like '%%'.
			if (_szukajItemsWybrany == _szukajItems.indexOf(getString(R.string.notatki_szukajRodzaj))) {
				_where += " k.szukajposymbolnazwa like '%" + filtr + "%'";						
				_where += " or ";						
				_where += " t.szukajposymbolnazwa like '%" + filtr + "%' ";												
			} else {
				_where += " n.szukajpotresc like '%" + filtr + "%' ";						
			}
			
			listNotatkaLoadData();
		};
	};
	
	
	//handler sprawdzajacy co się dzieje z obiektem filter w interfejsie
	TextWatcher filtrHandler = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			try {
				if (s.toString().length() > 0)
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				else
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
			} catch (Exception ex) { }
			
			handlerTimer.postDelayed(filterRunnable, 100);
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//przerwanie starego Runnable
			handlerTimer.removeCallbacks(filterRunnable);
		}
	};
	
	
	/**
	 * Queries either by _data or by _where, binds the cursor to a new NotatkaAdapter, shows the
	 * counts and then releases the previous cursor.
	 */
	private void listNotatkaLoadData() {
		Cursor cursor = null;
		if (_data.length() > 0) 
			cursor = DataBase.Instance().pobierzNotatkiWlasnePowiadomienie(_data, true);
		else
			cursor = DataBase.Instance().pobierzNotatkiWlasne(_where);
		
		// Columns in from map to views in to by position, so both arrays must stay in the same
		// order.
		String[] from = new String[] { "opis", "tresc", "data", "aktywna" };
		int[] to = new int[] { R.id.notatkiList_obiekt, R.id.notatka_list_wartosc, R.id.notatka_list_data, R.id.notatka_list_check};

		// Maps a row view id to its handler, and each of those handlers reads msg.arg1 as the list
		// position.
		Hashtable<Integer, Handler> hivHandler = new Hashtable<Integer, Handler>();

		hivHandler.put(new Integer(R.id.notatka_list_check), notatkaAKTYWNAHandler);
		hivHandler.put(new Integer(R.id.notatka_list_ivedit), notatkaEDITHandler);
		hivHandler.put(new Integer(R.id.notatka_list_del), notatkaDELHandler);

		// Each reload creates a new cursor that the activity manages until the next reload.
		startManagingCursor(cursor);

		NotatkaAdapter sca = new NotatkaAdapter(this, cursor, from, to, R.layout.notatki_list, 0, null, hivHandler, null);
		// Element 0 of the result is shown as the total count and element 1 as the active count.
		List<Integer> liczbyNotatek = sca.zliczNotatki(cursor);
		TextView tvLiczbaNotatek = (TextView) findViewById(R.id.notatki_liczba);
		TextView tvLiczbaNotatekAktywnych = (TextView) findViewById(R.id.notatki_liczba_aktywnych);
		
		tvLiczbaNotatek.setText("" + liczbyNotatek.get(0));
		tvLiczbaNotatekAktywnych.setText("" + liczbyNotatek.get(1));
		ListView lvKontrahenci = (ListView) findViewById(R.id.notatki_lv);
		lvKontrahenci.setAdapter(sca);		
		// the previous list's cursor is released once the new one is shown
		if (_cursor != null) {
			stopManagingCursor(_cursor);
			_cursor.close();
		}
		_cursor = cursor;
	}
	
	Handler notatkaAKTYWNAHandler = new Handler() {
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			if (position >= 0) {
				ListView lv = (ListView) findViewById(R.id.notatki_lv);
				Cursor c = (Cursor) lv.getItemAtPosition(position);
				
				// Any positive stored value flips to 0 and zero flips to 1; passing null as the
				// text leaves the content to edytujNotatkeWlasna.
				int staryNoteAktywna = c.getInt(c.getColumnIndex("aktywna"));
				
				int aktywna = (staryNoteAktywna > 0) ? 0:1;
				int notatkaId = c.getInt(c.getColumnIndex("id"));
				DataBase.Instance().edytujNotatkeWlasna(notatkaId, aktywna, null);
				listNotatkaLoadData();
			}
		}
	};
	
	/**
	 * Opens the note dialog for the row's id, and its result comes back to dialogMsgHandler as
	 * NOTATKAWLASNAEDYCJA.
	 */
	Handler notatkaEDITHandler = new Handler() {
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			if (position >= 0) {
				ListView lv = (ListView) findViewById(R.id.notatki_lv);
				Cursor c = (Cursor) lv.getItemAtPosition(position);
				int notatkaId = c.getInt(c.getColumnIndex("id"));
				
				FragmentManager fm = getSupportFragmentManager();
				DialogLayoutNotatka dialogLayoutNotatka = DialogLayoutNotatka.newInstance(dialogMsgHandler, notatkaId, true, true, false, DialogMessage.NOTATKAWLASNAEDYCJA);
				dialogLayoutNotatka.show(fm, DialogMessage.NOTATKAWLASNAEDYCJA.toString());
			}
		}
	};
	
	Handler notatkaDELHandler = new Handler() {
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			if (position >= 0) {
				ListView lv = (ListView) findViewById(R.id.notatki_lv);
				Cursor c = (Cursor) lv.getItemAtPosition(position);
				// Kept in a field because the confirmation result carries only which button was
				// pressed, not the note id.
				_notatkaId = c.getInt(c.getColumnIndex("id"));

				
				FragmentManager fm = getSupportFragmentManager();
				String tytul = getResources().getString( R.string.szczegolyZadaniaDane_alert_del_notatka_title);
				String pytanie = getResources().getString( R.string.szczegolyZadaniaDane_alert_del_notatka);
				DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(tytul, dialogMsgHandler, pytanie, true, true, false, DialogMessage.NOTATKAWLASNADEL);
				dialogLayoutSimple.show(fm, DialogMessage.NOTATKAWLASNADEL.toString());
			}
		}
	};
}
