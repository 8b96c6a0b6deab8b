/*
 * Shows the configuration screen. It displays the app version and code together with the service
 * version read from DataBase. Below that is a two-tab pager: general settings, and service
 * settings built from the ip, port, id, ipalt and portalt extras of the starting intent. The
 * screen opens on the service tab. zakonczKonfiguracje is public, so code outside this class can
 * end the screen with OK or cancel.
 */
package els.android.asent.ActivityConfig;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Adapter.ViewPagerAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.R;

/**
 * Aktywność odpowiedzialna za
 * konigurację aplikacji
 * 
 */
public class AKonfiguracja extends AppCompatActivity {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private String _IP="";
	private String _port="";
	private String _id="";
	private String _IPAlt="";
	private String _portAlt="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tkonfiguacja);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		Intent i = getIntent();
		// getStringExtra gives null for a missing extra, which replaces the empty-string defaults.
		// Those nulls are then passed on to FSerwisPrzedstawiciel.
		_IP= i.getStringExtra("ip");
		_port= i.getStringExtra("port");
		_id= i.getStringExtra("id");
		_IPAlt = i.getStringExtra("ipalt");
		_portAlt = i.getStringExtra("portalt");
		
		// wyświetl wersję aplikacji i serwisu
		String versionName = "";
	    int versionCode = 0;
	    try {
	        versionName = getPackageManager()
	                .getPackageInfo(getPackageName(), 0).versionName;
	        versionCode = getPackageManager()
	                .getPackageInfo(getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, e.getMessage());
	    	// If the package lookup fails, the header shows an empty version name and code 0.
	    	versionCode = 0;
	    }
		String versionSerwis = DataBase.Instance().getWersjaSerwisu();
		// Title
	    String app_nazwa = getString(R.string.app_name);
	    this.setTitle(app_nazwa);
	    
	    // info
		TextView tv = (TextView) findViewById(R.id.konfiguracja_info);
		tv.setText("ver: "+versionName +" kod: " + versionCode + " srv: "+versionSerwis);
		
		
        viewPager = (ViewPager) findViewById(R.id.konfiguraja_viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.konfiguraja_tabs);
        // setupWithViewPager creates one tab per adapter page. The two getTabAt calls below rely
        // on setupViewPager having added exactly two fragments first.
        tabLayout.setupWithViewPager(viewPager);
        
        // dodanie ikon
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_konfiguracja_ustawienia);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_konfiguracja_service_ph);
        
        // Index 1 is the second fragment added in setupViewPager, so the screen starts on the
        // service tab.
        viewPager.setCurrentItem(1);

	}
	
	 private void setupViewPager(ViewPager viewPager) {
		 ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
	        adapter.addFragment(new FUstawienia(),"");
	        // Fragment order here sets tab order and the icons above. Both tab titles are empty,
	        // so only the icons label the tabs.
	        adapter.addFragment(FSerwisPrzedstawiciel.newInstance(_IP,_port,_id, _IPAlt, _portAlt),"");

	        viewPager.setAdapter(adapter);
	    }

	/**
	 * Obsługa naciśnięcia przycisku Ok lub Anuluj
	 * 
	 * @param isAnulujClicked
	 *            czy Anuluj Click
	 */
	public void zakonczKonfiguracje(boolean isAnulujClicked) {
		// wykonywane na zamknięcie okna
		// set result
		Intent intent = new Intent();
		// The returnKey extra repeats the choice as text, next to the RESULT_CANCELED or RESULT_OK
		// code.
		if (isAnulujClicked) {
			// było anulowanie
			String message = "wybrano anuluj";
			intent.putExtra("returnKey", message);
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			String message = "wybrano ok";
			intent.putExtra("returnKey", message);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
} // end class
