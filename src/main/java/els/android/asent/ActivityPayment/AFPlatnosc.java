/*
 * Hosts the payment screen: it sets the app's locale to Polish, shows the Up arrow, and on first
 * creation adds an FPlatnosc fragment that gets the launching intent's extras.
 */
package els.android.asent.ActivityPayment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import els.android.asent.R;

import java.util.Locale;

public class AFPlatnosc extends AppCompatActivity {
	@Override public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.fragmentactivity);
	
	   Locale locale = new Locale("pl");
       Locale.setDefault(locale);
       Configuration config = getResources().getConfiguration();
       config.locale = locale;
       // Pushes the Polish locale into the base context's resources, so strings and formats loaded
       // later use it.
       getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	
	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	   if(findViewById(R.id.fragment_container) != null) {
	      // After recreation the fragment manager restores the fragment added before, so adding it
	      // again would create a second copy.
	      if (savedInstanceState != null)  return;
	
	      FPlatnosc fragment_platnosc = new FPlatnosc();
	      fragment_platnosc.setArguments(getIntent().getExtras());
	      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,fragment_platnosc).commit();
	   }
	}
}
