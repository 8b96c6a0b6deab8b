package els.android.asent.ActivityReport;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import els.android.asent.R;

import java.util.Locale;

/**
 * Hosts FNaleznosci in fragment_container and passes this activity's intent extras to it as
 * arguments.
 */
public class AFNaleznosci extends AppCompatActivity
{
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity);

        Locale locale = new Locale("pl"); // ustawianie j. polskiego bezpośrednio w kodzie Activity
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This runs before the fragment is added, so the fragment's strings and formats resolve in
        // Polish whatever the device locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

           if(findViewById(R.id.fragment_container)!=null)
        {
            if(savedInstanceState!=null)
            {
                return; // jeśli nie jest to pierwsze uruchomienie, fragment nie będzie dodawany, gdy zmiana orientacji lub coś innego wymusi ponowne uruchomienie Activity.
            }

            FNaleznosci fNaleznosci = new FNaleznosci();
            fNaleznosci.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fNaleznosci).commit();
        }
    }
}
