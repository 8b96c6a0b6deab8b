/*
 * Lets the user take a photo with the device camera app, shrink it, make a thumbnail beside it and
 * describe it, then stores a photo record for the selected contractor. The name of the shared
 * _outputFile field is the thread that links the steps. Tapping the image sets the name and
 * launches the camera. onActivityResult resizes, thumbnails and previews the file the camera wrote
 * under that name. The confirm menu item then saves that name with the typed description, and the
 * name is kept in the instance state so it survives recreation.
 */
package els.android.asent.ActivityTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class AZdjecie extends AppCompatActivity 
{
    private Menu _menu;
    /**
     * File name relative to the external storage root. It is empty until a capture is started and
     * is set back to empty when the camera is cancelled.
     */
    private String _outputFile = "";

    /**
     * Request code that lets onActivityResult tell the camera's reply apart from other results.
     */
    private int CAMERA_APP = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.szczegoly_zadania_akcja_zdjecie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView iv = (ImageView) findViewById(R.id.szczegzadakacja_zdjecie_zdjecie);
        // The tag stays empty until a captured file is found in onActivityResult, where it becomes
        // the file name.
        iv.setTag("");

        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent i1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The name is set before launching, from the current time in the shared file
                    // date format plus ".jpg", so that onActivityResult knows where the camera
                    // wrote.
                    _outputFile = Wlasciwosci.Instance().FORMAT_DATY_CZASU_FILE.format(new Date()) + ".jpg";

                    // The camera writes the full image straight to this file in the external
                    // storage root instead of returning it in the result intent.
                    i1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), _outputFile)));
                    i1.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3360000);

                    startActivityForResult(i1, CAMERA_APP);
                }
                catch (Exception ex)
                {
                    RawFile rf = new RawFile();
                    // If the camera cannot be started, the failure is logged through RawFile
                    // together with the name that was just chosen.
                    rf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, "akcja zdjecie: " + _outputFile, ex);
                }
            }
        });

        final EditText edT = (EditText) findViewById(R.id.szczegzadakacja_zdjecie_nazwa);
        // Preselects and focuses the description field, then opens the keyboard for it.
        softInput(edT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.aszczegolyzadaniaakcjazdjecie_menu, menu);
        _menu = menu;
        return true;
    }

    private void softInput(final EditText edT)
    {
        edT.selectAll();
        edT.requestFocus();
        // Showing the keyboard is posted with a 200 ms delay rather than called directly during
        // onCreate.
        edT.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.showSoftInput(edT, 0);
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Up navigation cancels without saving anything.
        if (item.getItemId() == android.R.id.home)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
          if (item.getItemId() == R.id.aszczegolyzadaniaakcjazdjecie_miZatwierdz)
          {
              // Random record id, a UUID with its hyphens removed, which leaves 32 hex characters.
              String digit = UUID.randomUUID().toString().replace("-","");

              TextView edt = (TextView) findViewById(R.id.szczegzadakacja_zdjecie_nazwa);
              String opis = edt.getText().toString();

              // No check is made that a photo exists, so if the capture was cancelled or never
              // started, the stored file name is the empty string.
              DataBase.Instance().zapiszZdjecie(digit, _outputFile, opis, Wlasciwosci.Instance().getWybranyKontrahent().ID);

              try
              {
                  Intent returnIntent = new Intent();
                  returnIntent.putExtra("returnKey", "wybrano save");
                  // RESULT_OK, with the "returnKey" extra, tells the calling activity that a
                  // record was saved.
                  setResult(RESULT_OK, returnIntent);

                  finish();
              }
              catch (Exception ex)
              {
                  String s1 = ex.getMessage();
                  String s2 = ex.getStackTrace().toString();
                  String s3 = ex.getCause().toString();
              }

          }


        // Both handled items also fall through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_APP)
        {
            RawFile rf = new RawFile();
            // Every camera return is logged with the file name and result code, cancellations
            // included.
            rf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_ANKIETA, new String[]{"onActivityResult " + _outputFile + " " + resultCode});

            ImageView iv = (ImageView) findViewById(R.id.szczegzadakacja_zdjecie_zdjecie);

            if (resultCode == RESULT_OK)
            {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() start");

                // Zero means "no resize configured". The values stay zero if either setting lookup
                // throws.
                int rozdzielczoscX = 0;
                int rozdzielczoscY = 0;

                try
                {
                    // Target size comes from the selected salesperson's settings, looked up under
                    // the PHKU resolution codes.
                    rozdzielczoscX = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_X.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
                    rozdzielczoscY = DL_PHKU.Get_By_Numer(PHKU.ROZDZIELCZOSC_ZDJECIA_Y.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
                }
                catch (Exception ex)
                {
                }

                File imagefile = new File(Environment.getExternalStorageDirectory(), _outputFile);

                // Resizing happens only when both dimensions are positive; otherwise the camera's
                // file is left as it is.
                if (rozdzielczoscX>0 && rozdzielczoscY>0)
                {
                    FileOutputStream out = null;

                    try
                    {
                        Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), android.net.Uri.fromFile(imagefile));

                        // For portrait photos the target is swapped. For example, a configured
                        // 1600x1200 with a 3000x4000 photo gives 1200x1600. createScaledBitmap
                        // stretches to exactly these sizes and does not keep the aspect ratio.
                        if(imageBitmap.getWidth()<imageBitmap.getHeight())  //zdjecie pionowe
                        {
                            int arx = rozdzielczoscX;
                            int ary = rozdzielczoscY;

                            rozdzielczoscX = ary;
                            rozdzielczoscY = arx;
                        }

                        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, rozdzielczoscX, rozdzielczoscY, false);

                        imagefile = new File(Environment.getExternalStorageDirectory(), _outputFile);

                        // Overwrites the original file (append false) with the scaled image as a
                        // JPEG at quality 90.
                        out = new FileOutputStream(imagefile,false);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                        out.flush();
                        out.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                // miniatura
                rozdzielczoscX = 128;
                rozdzielczoscY = 96;

                FileOutputStream out = null;
                try
                {
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), android.net.Uri.fromFile(imagefile));

                    if(imageBitmap.getWidth()<imageBitmap.getHeight())  //zdjecie pionowe
                    {
                        int arx = rozdzielczoscX;
                        int ary = rozdzielczoscY;

                        rozdzielczoscX = ary;
                        rozdzielczoscY = arx;
                    }

                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, rozdzielczoscX, rozdzielczoscY, false);

                    // Example: "X.jpg" becomes "X.thumbnail.jpg", placed next to the photo.
                    String nazwa = _outputFile.replace(".jpg",".thumbnail.jpg");
                    File thumbnailFile = new File(Environment.getExternalStorageDirectory(), nazwa);

                    out = new FileOutputStream(thumbnailFile,false);
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                    out.flush();
                    out.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    // The tag and preview are set only when the file is really there.
                    if (imagefile.exists())
                    {
                        iv.setTag(_outputFile);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at 1/16 of each dimension to keep the preview bitmap small; for
                        // example, 4000x3000 gives about 250x187.
                        options.inSampleSize = 16;

                        Bitmap myBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath(),options);
                        iv.setImageBitmap(myBitmap);
                    }

                    rf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, new String[]{"onActivityResult iv.Tag: "+(String)iv.getTag()});
                }
                catch (Exception ex)
                {
                    rf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, "koncesja zdjecie: " + _outputFile + " CAMERA_APP", ex);
                }

                Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onActivityResult() stop");
            }
            else
            {
                // A cancelled or failed capture clears the name, so no file is associated.
                _outputFile = "";
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() start");
        // The activity can be destroyed while the camera app is in front. Keeping the name lets
        // onActivityResult find the file after recreation.
        outState.putString("foto", _outputFile);
        
        super.onSaveInstanceState(outState);
        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onSaveInstanceState() stop");
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) 
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() start");

        try
        {
            // Restores the name saved under "foto" before the superclass restores the views.
            _outputFile = savedInstanceState.getString("foto");
        }
        catch (Exception ex)
        {
        }

        super.onRestoreInstanceState(savedInstanceState);
        Debug.Debug(Debug.DEBUG_TAG_INFO, "AZdjecie onRestoreInstanceState() stop");
    }
}
