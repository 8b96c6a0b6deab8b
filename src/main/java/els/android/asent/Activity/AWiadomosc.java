/*
 * Lists the messages for one counterparty, taken from DataBase.getWiadomosci, whose "historia"
 * flag comes from the intent. WiadomoscAdapter binds five cursor columns to list row views. It
 * also receives two Handlers keyed by view id, each reading msg.arg1 as a row position. Those
 * positions are resolved against _currentCursor, so it must be the same cursor the list is bound
 * to. One handler marks a message as read; the other opens its attachment.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import els.android.asent.Adapter.WiadomoscAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class AWiadomosc extends AppCompatActivity {
	
	private int idkontrahenta;
	private boolean historia;
	/**
	 * Kept so that handler callbacks can move to a row position and read that message's "id".
	 */
	private Cursor _currentCursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiadomosc);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent mIntent = getIntent();

        // Defaults are id 0 and history on when the extras are missing.
        idkontrahenta = mIntent.getIntExtra("idkontrahenta", 0);
        historia = mIntent.getBooleanExtra("historia", true);
        
        listWiadomosciLoadData(idkontrahenta, historia);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.awiadomosc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			zakoncz();
		
	    if(item.getItemId() == R.id.wiadomosc_miHelp) {
  	    	Intent assentDetails = new Intent(getApplicationContext(), APomoc.class);
  	    	assentDetails.putExtra("link", Pomoc.Wiadomosci.getA());
  	    	startActivity(assentDetails);
  	    }
	    
		return false;
	}

	
	
	private void zakoncz() {
        Intent parIntentintent = new Intent();
        parIntentintent.putExtra("returnKey", "wybrano back");
        // Leaving through the Up button reports RESULT_OK, not a cancel.
        setResult(android.app.Activity.RESULT_OK, parIntentintent);
		finish();
	}
	
	private void zapamietajPrzeczytano(int position) {
		// Moves the shared cursor, so any later read from it sees this row.
		_currentCursor.moveToPosition(position);
		int idwiadomosci = _currentCursor.getInt(_currentCursor.getColumnIndex("id"));
		DataBase.Instance().setPrzecztanoWiadomosc(idwiadomosci);
	}
	
	private void pokazZalacznik(int position) {
		_currentCursor.moveToPosition(position);
		int idwiadomosci = _currentCursor.getInt(_currentCursor.getColumnIndex("id"));

		ArrayList<String> url = DataBase.Instance().getZalacznikWiadomosc(idwiadomosci);
		// A viewer opens only when the message has exactly one attachment; with none or several
		// nothing happens.
		if(url.size() == 1) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The attachment name is resolved against the AsentPREZENTER folder on external
			// storage.
			File file = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER/" + url.get(0));
			Uri uri = Uri.fromFile(file);
			
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
			String type = mime.hasExtension(ext.toLowerCase()) ? mime.getMimeTypeFromExtension(ext) : "*/*";
			intent.setDataAndType(uri, type);
			startActivity(intent);
		}
	}
	
	

    private void listWiadomosciLoadData(int idkontrahenta, boolean histora)
    {
    	// Columns and view ids pair by index: "utworzono" fills wiadomoscList_data, and so on
    	// through "przeczytana".
    	String[] columns = new String[]{"utworzono", "tresc", "adresat", "zalacznik", "przeczytana"};
    	int[] to = new int[]{R.id.wiadomoscList_data, R.id.wiadomoscList_tresc, R.id.wiadomoscList_adresat, R.id.wiadomoscList_zalacznik, R.id.wiadomoscList_przeczytana};
        Cursor c = DataBase.Instance().getWiadomosci(idkontrahenta, histora);
        _currentCursor = c;
        // Lets the activity manage the cursor's lifecycle along with its own.
        startManagingCursor(c);
        WiadomoscAdapter wa = null;
        int[] itemDrawableIds = new int[]{R.drawable.empty, R.drawable.attachement3_56_56, R.drawable.attachement3_56_56};
        Hashtable<Integer, Handler> ivMap = new Hashtable<Integer, Handler>();
        // Row views with these ids report their position to the matching handler.
        ivMap.put(new Integer(R.id.wiadomoscList_przeczytana), ivHandlerCheck);
        ivMap.put(new Integer(R.id.wiadomoscList_zalacznik), ivHandlerIcon);
        try {
        	wa = new WiadomoscAdapter( this, c, columns, to, R.layout.wiadomosc_list, itemDrawableIds, ivMap);
        }
        catch(Exception e) {
        	String a = e.getMessage();
        	String b = e.getStackTrace().toString();
        	String d = e.getCause() != null ? e.getCause().toString() : "";
        	// If the adapter cannot be built, wa stays null and the list below is left without
        	// data.
        	Log.e("AWiadomosc", "Nie mozna utworzyc adaptera wiadomosci", e);
        }
        
        ListView av = (ListView) findViewById(R.id.wiadomosc_lista);
        av.setAdapter(wa);

    }
    
    Handler ivHandlerCheck = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	int i = msg.arg1;
        	// Negative positions are ignored.
        	if(i >= 0)
        		zapamietajPrzeczytano(i);
        }
    };

    Handler ivHandlerIcon = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	int i = msg.arg1;
        	if(i >= 0)
        		pokazZalacznik(i);
            
        }
    };    

}
