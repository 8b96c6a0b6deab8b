/*
 * Shows one image file from external storage, full screen, in a zoomable view. onCreate reads the
 * path from the "filepath" extra into _filePath and gives the pager a TouchImageAdapter. That
 * adapter's single page decodes the file, scaled down to about the screen size, into a
 * TouchImageView. Pressing the action bar home arrow finishes the screen with RESULT_OK and a
 * "returnKey" extra.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import els.android.asent.Helper.ViewPager.ExtendedViewPager;
import els.android.asent.Helper.ViewPager.TouchImageView;
import els.android.asent.R;

import java.io.File;

/**
 * Podlgląd zdjęcia w galerii.
 */
public class AZdjeciePodglad extends AppCompatActivity {

    /**
     * Path relative to the external storage root. A missing extra becomes an empty string, so
     * instantiateItem always builds its File from a non-null child.
     */
    private String _filePath;

    /**
     * Obsługa tworzenia aktywności.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getResources().getString(R.string.zdjeciePodglad_tytul));

        setContentView(R.layout.galeria);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _filePath = getIntent().getStringExtra("filepath");
        if (_filePath == null)
            _filePath = "";

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new TouchImageAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here, and the method returns false in every case.
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("returnKey", "wybrano back");
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return false;
    }

    /**
     * Adapter wyświetlający pojedyncze zdjęcie.
     */
    public class TouchImageAdapter extends PagerAdapter {

        /**
         * One page only, showing the file named by _filePath.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());

            File mediaStorage = new File(Environment.getExternalStorageDirectory(), _filePath);
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Read the dimensions first, then downscale by a power of two so the decoded image
            // is not much larger than the screen.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaStorage.getAbsolutePath(), option);
            android.util.DisplayMetrics metrics = container.getResources().getDisplayMetrics();
            int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            option.inSampleSize = 1;
            // Example: a 1080x1920 screen gives maxSide 1920. For a 4000x3000 photo, 4000/2=2000
            // is at least 1920, so inSampleSize becomes 2. Then 4000/4=1000 is below 1920, so the
            // loop stops and the image decodes at 2000x1500. If the bounds pass could not read the
            // file, outWidth and outHeight are -1 and the size stays 1.
            while (Math.max(option.outWidth, option.outHeight) / (option.inSampleSize * 2) >= maxSide)
                option.inSampleSize *= 2;
            option.inJustDecodeBounds = false;

            Bitmap bitmapback = BitmapFactory.decodeFile(mediaStorage.getAbsolutePath(), option);
            img.setImageBitmap(bitmapback);

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
