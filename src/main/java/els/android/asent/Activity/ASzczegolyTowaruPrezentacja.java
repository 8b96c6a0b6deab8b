/*
 * Shows one product in a swipeable gallery: onCreate loads the product record by the "idTowaru"
 * intent extra and collects its image files from the AsentPREZENTER folder on external storage.
 * TouchImageAdapter turns these into pages. Page 0 is a description page with the product's fields
 * and the first image at reduced size, and each later page shows one image at full size in a
 * zoomable view. The options menu offers an extra-info screen only when a per-salesperson setting
 * allows it and SmartB2B mode is off. The up button returns RESULT_OK to the caller.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.Helper.ViewPager.ExtendedViewPager;
import els.android.asent.Helper.ViewPager.TouchImageView;
import els.android.asent.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class ASzczegolyTowaruPrezentacja extends AppCompatActivity {

    // region # DEKLARACJE
    private Menu _menu;
    /**
     * Product id from the launching intent, or 0 when the extra is absent; it is passed on to the
     * extra-info screen.
     */
    private int idTow = 0;
    /**
     * Holds the loaded product for the adapter's description page, which fills its fields only
     * when this is non-null.
     */
    private Towar towar = null;
    MenuItem _miOverflow;
    MenuItem _miDodatkoweInfo;
    /**
     * Starts as an empty array so the adapter's count is 1 (the description page only) when the
     * folder does not exist; listFiles may later replace it with null.
     */
    private File mImageFiles[] = new File[0];
    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //nadanie tytułu
        setTitle(getResources().getString(R.string.towarPrezentacja_tytul));

        //wywołanie layout
        setContentView(R.layout.galeria);

        //*********************
        //** IMPLEMENTACJA ***
        //*********************

        //stworz przycisk wroc
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //pobierz id towaru i wczytaj jego szczegóły
        idTow = getIntent().getIntExtra("idTowaru", 0);
        // The final local is needed so the anonymous filter below can read the product id.
        final Towar wybranyTowar = DataBase.Instance().szczegolyTowaru(idTow, 0, 0);

        //pobierz zawartość foldera
        FilenameFilter tfilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matching is by name prefix, and the prefix must not be followed by another digit.
                String prefiks = "T_" + wybranyTowar.ID;
                if (name.startsWith(prefiks) && (name.length() == prefiks.length() || !Character.isDigit(name.charAt(prefiks.length())))) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // get the file list.
        File f = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
        if (f.isDirectory()) {
            // listFiles returns null if the folder cannot be read, which is why later code checks
            // for null as well as for an empty array.
            mImageFiles = f.listFiles(tfilter);
        }
        // sort the file list.
        if (mImageFiles != null && mImageFiles.length > 0) {
            // File compares by pathname, so pages appear in lexicographic name order. For example,
            // "T_12_10.jpg" sorts before "T_12_2.jpg".
            Arrays.sort(mImageFiles);
        }

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new TouchImageAdapter());
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFillColor(getResources().getColor(R.color.czerwony));
        mIndicator.setPageColor(getResources().getColor(R.color.jasnoszary2));
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // The radius is 4 density-independent pixels converted to pixels using the system display
        // density; at density 2.0 that is 8 px.
        mIndicator.setRadius((int) (4 * density));
        mIndicator.setSnap(true);
        mIndicator.setStrokeWidth(0);


        towar = wybranyTowar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.atowarprezentacja_menu, menu);
        _menu = menu;
        _miOverflow = _menu.findItem(R.id.towarprezentacja_miOverflow);
        _miDodatkoweInfo = _menu.findItem(R.id.towarprezentacja_miDodatkoweInfo);


        // Reads the per-salesperson setting for the current salesperson; only a stored value of 1
        // enables the extra-info entry.
        boolean pokazDodatkoweInfo = (DL_PHKU.Get_By_Numer(PHKU.DODATKOWE_INFO_TOWAR.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1);
        // SmartB2B:
        if (Wlasciwosci.Instance().czySmartB2B() || !pokazDodatkoweInfo) {
            _miOverflow.setVisible(false);
            _miDodatkoweInfo.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                Intent returnIntent1 = new Intent();
                // Tells the caller the screen was left through the up button rather than by some
                // other action.
                returnIntent1.putExtra("returnKey", "wybrano back");
                setResult(RESULT_OK, returnIntent1);
                finish();

                break;

            //region # EVENT: MENU_MI_DODATKOWEINFO
            case R.id.towarprezentacja_miDodatkoweInfo:
                // The target screen receives the id under the lowercase key "idtowaru", which
                // differs from the "idTowaru" key this screen reads.
                Intent intent = new Intent(getApplicationContext(), ASzczegolyTowaruDodatkoweInfo.class);
                intent.putExtra("idtowaru", idTow);
                startActivityForResult(intent, 100);
                break;
            //endregion
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //*********************
        //** IMPLEMENTACJA ***
        //*********************
        super.onActivityResult(requestCode, resultCode, data);

        try {
            //co zwróciła ostatanio uruchomione activity
            Bundle bundle = data.getExtras();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * View pager
     */
    public class TouchImageAdapter extends PagerAdapter {

        /**
         * One page per image file, plus one leading page for the product description. For example,
         * three files give four pages.
         */
        @Override
        public int getCount() {
// one extra view for the description
            return mImageFiles != null ? mImageFiles.length + 1 : 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View v;

            // Image pages are shifted by one because page 0 is the description, so page p shows
            // file p-1.
            if (position == 0) {
                LayoutInflater inflater = (LayoutInflater) container.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.towar_prezentacja_position_0,
                        container, false);

                if (towar != null) {
                    TextView tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_symbol);
                    tmpTV.setText(towar.Symbol);
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_nazwa);
                    tmpTV.setText(towar.Nazwa);


                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_kk);
                    tmpTV.setText(towar.KodKreskowy);

                 /*--------------------------------------------- Producent ---------------------------------------------*/
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_producent);
                    tmpTV.setText(towar.Producent);

                /*--------------------------------------------- Asortyment ---------------------------------------------*/
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_asortyment);
                    tmpTV.setText(towar.Asortyment);

                /*--------------------------------------------- Pakowania ---------------------------------------------*/
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_pakowanie);
                    tmpTV.setText(towar.OpZbiorcze);

                    //region # KONTROLKA: STAWKA VAT
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_stawkaVat);
                    // The stored rate is a fraction, so 0.23 becomes 23.0 and is shown as "23%".
                    String wart = Tools.formatDecimal0WithoutSep(towar.WartoscStawkiVat * 100.0) + "%";
                    tmpTV.setText(wart);
                    //endregion

                    //region # KONTROLKA: CENA DETALICZNA
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_cenaDetaliczna);

                    double cenaDET = towar.CenaDetalicznaNetto;
                    tmpTV.setText(Tools.formatDecimal2(cenaDET));
                    //endregion

                    //region # KONTROLKA: CENA MINIMALNA
                    double cenaMin = towar.CenaMinimalna;
                    // The minimum price uses the same kind of per-salesperson setting as the menu.
                    // It is shown only when that value is 1 and the app is not in SmartB2B mode.
                    boolean pokazCeneMinimalna = (DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_CENY_MINIMALNEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1);

                    // The non-short-circuit & gives the same result as && here, because both
                    // operands are already computed booleans.
                    int visCeneMinimalnaTS = ((!Wlasciwosci.Instance().czySmartB2B()) & pokazCeneMinimalna ? View.VISIBLE : View.GONE);

                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_cenaMinimalna);
                    tmpTV.setVisibility(visCeneMinimalnaTS);
                    tmpTV.setText(Tools.formatDecimal2(cenaMin));
                    //endregion

                    //region # KONTROLKA: CENA SPRZEDAZY
                    double ceslup = towar.CenaSprzedazy;
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_cenaSprzedazy);
                    // A sales price of zero or below is shown as the text "brak" instead of a
                    // number.
                    tmpTV.setText((ceslup > 0 ? Tools.formatDecimal2(towar.CenaSprzedazy) : "brak"));
                    //endregion

                    //region # KONTROLKA: CENA SREDNIA DODATKOWA
                    double cenaUj = towar.SredniaCena;
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_cenaDodatkowa);
                    tmpTV.setText(Tools.formatDecimal2(cenaUj));

                    /* SmartB2B: */
                    if (Wlasciwosci.Instance().czySmartB2B()) {
                        // In SmartB2B mode the whole row containing the average price is hidden,
                        // not just its value.
                        LinearLayout ll = (LinearLayout) v.findViewById(R.id.towarPrezentacja_cenaDodatkowa_ll);
                        ll.setVisibility(View.GONE);
                    }
                    //endregion


                    String tStr = towar.Uwagi;
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_uwagi);
                    // Notes that are blank after trimming hide the field, so whitespace-only text
                    // takes no space on the page.
                    if (tStr.trim().length() > 0) {
                        tmpTV.setVisibility(View.VISIBLE);
                        tmpTV.setText(tStr);
                    } else {
                        tmpTV.setVisibility(View.GONE);
                    }

                 /*--------------------------------------------- Specyfikacja ---------------------------------------------*/
                    tStr = towar.Specyfikacja;
                    tmpTV = (TextView) v.findViewById(R.id.towarPrezentacja_specyfikacja);
                    if (tStr.trim().length() > 0) {
                        tmpTV.setVisibility(View.VISIBLE);
                        tmpTV.setText(tStr);
                    } else {
                        tmpTV.setVisibility(View.GONE);
                    }

                    ListView lv = (ListView) v.findViewById(R.id.towarPrezentacja_skladniki);
                    // Components are listed only when the product has a component collection;
                    // otherwise the list view is removed from the layout.
                    if (towar.Skladniki != null) {
                        String[] s = towar.skladnikiToString();
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ASzczegolyTowaruPrezentacja.this,
                                android.R.layout.simple_list_item_1, android.R.id.text1, s);
                        lv.setAdapter(adapter);
                        lv.setVisibility(View.VISIBLE);
                    } else {
                        lv.setVisibility(View.GONE);
                    }
                }


                // The image on the description page is filled even when the product failed to
                // load, because this block sits outside the null check on towar.
                ImageView img = (ImageView) v.findViewById(R.id.towarPrezentacja_zdjecie);

                img.setVisibility(View.VISIBLE);
                if (mImageFiles != null) {
                    if (mImageFiles.length > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, about a quarter of the pixels;
                        // for example, a 2000x1600 file becomes 1000x800. This is a smaller
                        // preview than the full-size pages.
                        options.inSampleSize = 2;

                        // Here position is 0, so this is always the first file in sorted order,
                        // the same file shown again on page 1.
                        String imgName = mImageFiles[position].getName();
                        File directory = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
                        Bitmap bImage = BitmapFactory.decodeFile(directory + "/" + imgName, options);
                        img.setImageBitmap(bImage);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                } else {
                    img.setVisibility(View.GONE);
                }


                // The inflated view was created without attaching it, so it is added here
                // explicitly; ViewPager needs each returned page to be a child of the container.
                container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                // Image pages use TouchImageView, the zoomable image view, and its bitmap is
                // decoded at full resolution.
                TouchImageView imgView = new TouchImageView(container.getContext());
                v = imgView;

                String imgName = mImageFiles[position - 1].getName();
                File directory = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
                String imgFullName = directory + "/" + imgName;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 keeps every pixel of the file.
                options.inSampleSize = 1;
                Bitmap b = BitmapFactory.decodeFile(imgFullName, options);

                imgView.setImageBitmap(b);

                container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // The view itself is returned as the page key, which is what isViewFromObject and
            // destroyItem rely on.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it from the range it keeps loaded; a
            // later swipe back rebuilds it and decodes the bitmap again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the page view itself
            // as its key.
            return view == object;
        }
    }

}
