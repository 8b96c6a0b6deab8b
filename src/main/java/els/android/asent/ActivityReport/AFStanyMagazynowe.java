/*
 * Hosts the FStanyMagazynowe fragment in fragment_container, first forcing the Polish locale on
 * the default and the base context's resources. The fragment receives the launching Intent's
 * extras as its arguments.
 */
package els.android.asent.ActivityReport;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import els.android.asent.Activity.Debug;
import els.android.asent.R;

import java.util.Locale;

public class AFStanyMagazynowe extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity);

        Locale locale = new Locale("pl");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (findViewById(R.id.fragment_container) != null)
        {
            // When the activity is recreated, for example after rotation, the fragment manager
            // restores the fragment, so it is added only on first creation.
            if (savedInstanceState != null)
            {
                return;
            }

            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"AWyborRaportu AFStanyMagazynowe onCreate");
            FStanyMagazynowe fStanyMagazynowe = new FStanyMagazynowe();
            fStanyMagazynowe.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fStanyMagazynowe).commit();
        }
    }
}
