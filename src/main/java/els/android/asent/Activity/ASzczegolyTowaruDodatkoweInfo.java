/*
 * Shows extra details for one product, whose id comes from the "idtowaru" intent extra. The title
 * is set from the product name. A ViewPager holds a variants tab only when the product has more
 * than one variant, followed by a price-list tab that is always present. The TabLayout is linked
 * to the pager, and its icons are assigned in the same order as the fragments.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import els.android.asent.Adapter.ViewPagerAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.R;

/*Aktywnosci dotyczace towaru*/
public class ASzczegolyTowaruDodatkoweInfo extends AppCompatActivity
{
    /*Zmienne interfejsu uzytkownika*/
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /*Zmienne pozosta³e*/
    private int _idTowaru = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.towar_dodatkowe_info);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra yields id 0, and that 0 is passed to every lookup.
        _idTowaru = getIntent().getIntExtra("idtowaru", 0);

        setTitle(DataBase.Instance().szczegolyTowaru(_idTowaru, 0, 0L).getNazwa());

        //pobierz kontrolki zwi¹zane z sekcjami
        viewPager = (ViewPager) findViewById(R.id.szczegolytowarudodatkoweinfo_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.szczegolytowarudodatkoweinfo_tabs);
        tabLayout.setupWithViewPager(viewPager);

        //ustawienie ikony ceny
        if (DataBase.Instance().pobierzWariantyTowaru(_idTowaru).size() > 1) {
            //towar posiada wiêcej wariantów - dodaj tabulator wariantów
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_towar_di_wariant);
            // Tab icons follow the fragment order in setupViewPager. Both places query the variant
            // count separately, so their conditions must stay the same.
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_towar_di_cena);
        } else {
            //towar nie posiada wariantów - tylko ceny
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_towar_di_cena);
        }

        //domyœlnie ustaw sw¹ zak³adkê w UI
        viewPager.setCurrentItem(0);
    }

    /**
     * Returns RESULT_OK with a fixed "returnKey" extra and closes the screen.
     */
    public void zakonczDI(){
        Intent i = new Intent();
        i.putExtra("returnKey", "wybrano ok");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (DataBase.Instance().pobierzWariantyTowaru(_idTowaru).size() > 1) {
            //towar posiada wiêcej wariantów - dodaj tabulator wariantów
            adapter.addFragment(FSzczegolyTowaruDIWariant.newInstance(_idTowaru), "");
        }
        // Added last, so it is tab 0 when there are no variants and tab 1 when there are.
        adapter.addFragment(FSzczegolyTowaruDICennik.newInstance(_idTowaru), "");

        viewPager.setAdapter(adapter);
    }
}
