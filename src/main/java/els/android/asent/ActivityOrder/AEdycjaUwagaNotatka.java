/*
 * Edits one remark or note text passed in through the "cmd" and "tekst" extras and returns the
 * trimmed text to the caller. Typing filters a suggestion list, and tapping a suggestion replaces
 * the whole text. A spinner of predefined entries also replaces the text when a real entry is
 * picked. refreshUwagiNotatki builds both adapters, and the watcher and click listeners rely on it
 * having run in onCreate.
 */
package els.android.asent.ActivityOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.DB.DataBase;
import els.android.asent.R;

import java.util.List;

public class AEdycjaUwagaNotatka extends AppCompatActivity {

	/**
	 * The two recognised "cmd" values. They choose the label suffix and are echoed back unchanged
	 * in the result.
	 */
	public static final String 			DIALOG_UWAGA		=	"uwaga";
	public static final String 			DIALOG_NOTATKA		=	"notatka";
	
	private Menu					_menu;
	/**
	 * Never null after onCreate, because a missing extra becomes "".
	 */
	private String					_cmd				=	"";


	
	TextWatcher 			edycjaTekstuWatcher	= new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            
        	ListView		l	= (ListView) findViewById(R.id.edycjaTekstu_lvPodpowiedzi);
    		
            // Whitespace-only text hides the list, but the filter below still runs.
            if ((s.toString().trim()).length()==0)
            	l.setVisibility(View.GONE);
            else
            	l.setVisibility(View.VISIBLE);
            
            AEdycjaUwagaNotatka.this._dostepnePodpowiedzi.getFilter().filter(s);

        } 
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
          
	};

    private ArrayAdapter<String> _dostepnePodpowiedzi;
    private ArrayAdapter<String> _dostepnyWybor;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.edycja_tekstu);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	

		Intent 			i	= getIntent();
		_cmd				= i.getStringExtra("cmd");
		if(_cmd==null)_cmd	= "";
		String tekst		= i.getStringExtra("tekst");
		if(tekst==null)tekst= "";

		((EditText) 	findViewById(R.id.edycjaTekstu_editTresc)).addTextChangedListener(edycjaTekstuWatcher);
		((ListView) 	findViewById(R.id.edycjaTekstu_lvPodpowiedzi)).setOnItemClickListener(onListItemClick);
		
		TextView		lbl	= (TextView) findViewById(R.id.edycjaTesktu_lblTresc);
		// "uwaga" gives "Treść uwag", "notatka" gives "Treść uwag BOK", and any other command
		// leaves just "Treść ".
		lbl.setText("Treść "
					+(_cmd.trim().equals(DIALOG_UWAGA) ? "uwag"		:	_cmd.trim().equals(DIALOG_NOTATKA) ? "uwag BOK"	: "")
					);
		
        refreshUwagiNotatki(tekst);
        
    } 
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.aedycjatekstu_menu, menu);
		
		_menu		= menu;
		
		return true;
		
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		EditText 		txt			= (EditText) findViewById(R.id.edycjaTekstu_editTresc);
		
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txt.getWindowToken(), 0);


		if (item.getItemId()==android.R.id.home) {
			zakoncz(true);
        }


		// Both checks run independently, and super is still called after zakoncz has called
		// finish().
		if (item.getItemId()==R.id.edycjaTekstu_miOK){
			zakoncz(false);
        }

		return super.onOptionsItemSelected(item);

	}
    
    
    private void refreshUwagiNotatki(String uwagaNotatka) {

    	// The adapter must exist before setText below. setText fires the watcher, which filters
    	// through this adapter, so reversing the order would throw NullPointerException.
    	_dostepnePodpowiedzi	= new ArrayAdapter<String>(this,
						               android.R.layout.simple_list_item_1,
						               DataBase.Instance().getDostepnePodpowiedziUwagiNotatki());
			    
	    ListView l	= (ListView) findViewById(R.id.edycjaTekstu_lvPodpowiedzi);
	        l.setAdapter(_dostepnePodpowiedzi);
	        
    	EditText txt	= (EditText) findViewById(R.id.edycjaTekstu_editTresc);
    		txt.setText(uwagaNotatka);
    		
    	// The list is only hidden here; for non-empty text its visibility is whatever the
    	// watcher's setText pass left.
    	if(txt.getText().toString().trim().length()== 0)
    		l.setVisibility(View.GONE);
    	                
        l.setTextFilterEnabled(true);

	    
	    Spinner				cmb		= (Spinner) findViewById(R.id.edycjaTesktu_cmbWybierz);
 		List<String> 		lista	= DataBase.Instance().getDostepneUwagiNotatki();
		// Inserts the prompt into the list returned by DataBase, which must therefore be mutable.
		lista.add(0,getString(R.string.edycjaUwag_wybierzZListy));
			
	    _dostepnyWybor	= new ArrayAdapter<String>(	this,
                 android.R.layout.simple_spinner_item,
                 lista);
	    cmb.setAdapter(_dostepnyWybor);
		// The spinner reports position 0 once laid out, and the position check ignores it so the
		// initial text is not overwritten.
		cmb.setSelection(0);
		   
		cmb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        
			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {           
	        	// Position 0 is the "choose from list" prompt
	        	if(position>0)
	        		((EditText)	 findViewById(R.id.edycjaTekstu_editTresc)).setText((String) _dostepnyWybor.getItem(position));
	        }
				                                  
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {											
				
			}
		        });

    }
    

	 /**
	  * getItem reads the filtered adapter, so the position matches the suggestion the user sees
	  * after filtering.
	  */
	 public AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?>adapter, View view, int position, long id) {
				   ((EditText) findViewById(R.id.edycjaTekstu_editTresc)).setText((String) _dostepnePodpowiedzi.getItem(position));
			}
	   };    
	

    /**
     * "cmd" is always returned so the caller can tell which text was edited. Only OK adds the
     * trimmed "tekst"; cancel returns RESULT_CANCELED without it.
     */
    private void zakoncz(boolean anuluj) {
    	
    	Intent i	= new Intent();
    	i.putExtra("cmd",_cmd);
    	if (!anuluj){
    		i.putExtra("tekst", ((EditText)	 findViewById(R.id.edycjaTekstu_editTresc)).getText().toString().trim());
    		setResult(RESULT_OK, i);
    	}
    	else
    		setResult(RESULT_CANCELED, i);

    	finish();

    }

}
