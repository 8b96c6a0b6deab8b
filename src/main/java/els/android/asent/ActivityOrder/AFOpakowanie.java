/*
 * Hosts FOpakowanie under a Polish locale and reads the document ids from the intent extras. On
 * first creation only, it passes all extras to a new fragment. The Back key returns the custom
 * result code RESULT_OPAKOWANIAPRZYJETE_ZAPISZ with "iddok", while the home button just finishes.
 */
package els.android.asent.ActivityOrder;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import els.android.asent.R;

import java.util.Locale;

public class AFOpakowanie			extends AppCompatActivity {

	/**
	 * Returned to the caller as "iddok" when Back is pressed.
	 */
	private int						_idDokumentu;
	private int						_idDokumentuGlowego;
	private int						_podglad;
	
	public static	int					RESULT_OPAKOWANIAPRZYJETE_ZAPISZ	=	100;
	public static	int					RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ	=	101;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragmentactivity);
        
		// Force the Polish locale for this screen
		Locale					locale = new Locale("pl");
		// Locale.setDefault changes the default for the whole process, and updateConfiguration
		// changes the base context's shared Resources, not just this activity.
		Locale.setDefault(locale);
	    Configuration 			config = new Configuration();
	    config.locale				= locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        
        // Nothing is read or added unless the layout contains the fragment container.
        if (findViewById(R.id.fragment_container) != null) {

            
            // Read before the return below, as a recreated screen returns the document too.
            // Extras must be present or getExtras() returns null; a missing key reads as 0.
            _idDokumentu		=	getIntent().getExtras().getInt("idDokumentu",		 0);
            _idDokumentuGlowego	=	getIntent().getExtras().getInt("idDokumentuGlowego", 0);
            _podglad			=	getIntent().getExtras().getInt("podglad",			 0);

            // After recreation the fragment manager restores the existing fragment, so adding
            // another would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            
            FOpakowanie firstFragment = new FOpakowanie();
        
            
            // The fragment gets the same extras bundle, including the ids read above.
            firstFragment.setArguments(getIntent().getExtras());

            
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
        }
        
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// No result is set here, so the caller receives RESULT_CANCELED unless one was set
		// earlier.
		if (item.getItemId()==android.R.id.home)

			finish();
		
		return super.onOptionsItemSelected(item);

	}
    
	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back event is handled, not key repeats. Returning true consumes it so the
		// default Back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			Intent i	= new Intent();
			i.putExtra("iddok", _idDokumentu);
	    	setResult(RESULT_OPAKOWANIAPRZYJETE_ZAPISZ, i);

			finish();
			
			return true;
		}
		
   		return super.onKeyDown(keyCode, event);
   	}
    

}
