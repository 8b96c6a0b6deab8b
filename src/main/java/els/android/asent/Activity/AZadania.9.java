package els.android.asent.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

public class AZadania extends AppCompatActivity
{
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
        private class DrawerItemClickListener implements ListView.OnItemClickListener
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                menuClick(position);
                // The drawer closes only after the menu item has been handled.
                drawerLayout.closeDrawer(drawerListView);
            }
        }

    // Works out the vehicle service lock level; 0 when no lock applies.
    private int wyznaczBlokadeObslugaSamochodu()
    {
        int blokada;
        try
        {
            blokada = DL_PHKU.Get_By_Numer(PHKU.BLOKADA_BRAK_OBSLUGI_SAMOCHODU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        }
        catch(Exception e)
        {
            // Any failure reading the lock setting counts as level 0, so the method then returns 0
            // and no lock applies.
            blokada = 0;
        }

        int rozrzad = DataBase.Instance().getSamochodDomyslny().wymianaRozrzadu;
        int olej = DataBase.Instance().getSamochodDomyslny().wymianaOleju;

        // blokada by domyślnie wyłączona
        if(blokada == 0)
            return 0;

        // poziom 1: dowolna zaległa obsługa samochodu
        if(blokada == 1)
        {
            // Level 1 locks when either oil or timing-belt service is above 0. For example, oil 1
            // and timing belt 0 returns 1.
            if(olej > 0 || rozrzad > 0)
                return blokada;
            return 0;
        }

        // poziom 2: obsługa samochodu ze stanem 2
        if(blokada == 2)
        {
            // Oil or timing-belt state 1 alone does not lock at this level.
            if(olej == 2 || rozrzad == 2)
                return blokada;
            return 0;
        }


        // poziom 3: obsługa samochodu ze stanem 2
        if(blokada == 3)
        {
            if(olej == 2 || rozrzad == 2)
                return blokada;
            return 0;
        }
        // A level outside 1 to 3, such as 4 or -1, never locks.
        return 0;
    }

    private void finishApp()
    {
        Debug.Debug("IMPORTSync", "AZadania finishApp ");

        Intent message = new Intent(this.getString(R.string.ssyncActionSleep));
        sendBroadcast(message);
        this.finish();
    }

}
