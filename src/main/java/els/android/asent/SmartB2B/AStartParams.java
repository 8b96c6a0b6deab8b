/*
 * Runs a login screen that checks the entered login and NIP on a background
 * SmartB2BCheckProperties thread. The thread reports back through progressHandler, using arg1
 * values START, ASK_FOR_LOGIN and LOGO. For ASK_FOR_LOGIN, the "komunikat" reply is parsed as
 * three colon-separated parts and stored in DataBase as the endpoint, alternative endpoint and
 * configuration id. The login, NIP and a remember flag are then written to private files, and a
 * second check is started with a shortened login. For LOGO, the saved logo is shown and the
 * activity finishes. The caller learns whether the user backed out from the "back" boolean extra
 * of a RESULT_OK result.
 */
package els.android.asent.SmartB2B;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AStartParams extends AppCompatActivity {

    /**
     * The currently shown loading dialog, replaced on each progressShow.
     */
    private ProgressDialog progressBar = null;

    /**
     * arg1 codes dispatched by progressHandler; public so code sending messages to that handler
     * can use them.
     */
    public static final int START = 100;
    public static final int ASK_FOR_LOGIN = 200;
    public static final int LOGO = 300;

    /**
     * Kept from the OK tap so the ASK_FOR_LOGIN branch can save them and start the follow-up
     * check.
     */
    private String _login = null;
    private String _nip = null;

    /**
     * On the OK button, vibrates for acknowledgement and starts the first check with the raw login
     * and NIP. A failure while reading the fields or starting the thread shows the invalid-login
     * warning.
     */
    View.OnClickListener ibHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Vibrator v1 = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            v1.vibrate(Wlasciwosci.Instance().getVibratorAck());
            if(v.getId() == R.id.zadanieLoginKontrahenta_ibOK) {
                try {
                    EditText txtLogin = (EditText)findViewById(R.id.zadanieLoginKontrahenta_txtLogin);
                    EditText txtNIP = (EditText)findViewById(R.id.zadanieLoginKontrahenta_txtNIP);
                    _login = txtLogin.getText().toString();
                    _nip = txtNIP.getText().toString();
                    SmartB2BCheckProperties smartB2BCheckProperties = new SmartB2BCheckProperties(getApplicationContext(), progressHandler, _login, _nip);
                    smartB2BCheckProperties.start();
                }
                catch(Exception e) {
                    dialogWarning("Niepoprawny login lub hasło!");
                }
            }
        }
    };

    /**
     * Dismisses any earlier dialog first, so only one non-cancellable loading dialog is visible at
     * a time.
     */
    private void progressShow() {
        if (progressBar != null) progressHide();
        progressBar = new ProgressDialog(AStartParams.this);
        progressBar.setTitle("Trwa wczytywanie");
        progressBar.setMessage("Trwa wczytywanie...");
        progressBar.setIndeterminate(true);
        progressBar.setCancelable(false);
        progressBar.show();
        Debug("AUpdater info", " progressBar.show ");
    }

    private void progressHide() {
        progressBar.dismiss();
        Debug("AUpdater info", " progressBar.dismiss ");
    }

    /**
     * Receives results from the warning dialog and only logs what, arg1 and arg2.
     */
    private Handler dialogMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
        }
    };

    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.arg1 == START) {
                progressShow();
            }
            else if(msg.arg1 == ASK_FOR_LOGIN) {
                String komunikat = msg.getData().getString("komunikat");
                boolean blad = true;
                // The reply must be non-empty and contain a colon; otherwise the progress dialog
                // closes and the invalid-data warning appears.
                if(komunikat.length()>0 && komunikat.contains(":")) {
                    try {
                        String[] results = komunikat.split(":");
                        int len = results.length;
                        // Exactly three parts are required, each passing its Tools check;
                        // "a:1:2:3" splits into four parts and counts as an error.
                        if (len == 3 && Tools.validIP(results[0]) && Tools.validPort(results[1]) && Tools.validPH(results[2])) {
                            // A parse failure in any of these calls is caught below and treated as
                            // an error. Settings already written before the failure stay saved.
                            DataBase.Instance().setKonfiguracjaEndpoint(results[0], Integer.parseInt(results[1]));
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis");
                            DataBase.Instance().setKonfiguracjaID(Integer.parseInt(results[2]));
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano config");
                            DataBase.Instance().setKonfiguracjaAltEndpoint(results[0], Integer.parseInt(results[1]));
                            Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis alt");
                            blad = false;
                        }
                    }
                    catch(Exception e) {
                        blad = true;
                    }
                    if(!blad) {
                        try {
                            ConfigXMLDB configXMLDB = new ConfigXMLDB();
                            // Stores the login and NIP joined by a colon; a write failure is
                            // ignored and does not stop the flow.
                            FileOutputStream fs = openFileOutput("smartb2b_ln.txt", MODE_PRIVATE);
                            String plik = _login+":"+_nip;
                            configXMLDB.zapiszPlik(fs, plik);
                        }
                        catch(Exception e) {

                        }
                        try {
                            CheckBox cbPamietajMnie = (CheckBox)findViewById(R.id.zadanieLoginKontrahenta_rememberLogin);
                            ConfigXMLDB configXMLDB = new ConfigXMLDB();
                            FileOutputStream fs = openFileOutput("smartb2b_ln_flag.txt", MODE_PRIVATE);
                            // Stores "1" when the remember checkbox is ticked and "0" otherwise,
                            // again ignoring write failures.
                            String plik = ""+((cbPamietajMnie.isChecked())?"1":"0");
                            configXMLDB.zapiszPlik(fs, plik);
                        }
                        catch(Exception e) {

                        }
                        // The follow-up check gets only the first four characters of the login, so
                        // a shorter login is passed whole.
                        SmartB2BCheckProperties smartB2BCheckProperties = new SmartB2BCheckProperties(getApplicationContext(), progressHandler, _login.substring(0, Math.min(4, _login.length())));
                        smartB2BCheckProperties.start();
                    }
                    else {
                        progressHide();
                        dialogWarning("Niepoprawny login lub hasło!");
                    }
                }
                else {
                    progressHide();
                    dialogWarning("Wprowadzono nieprawidłowe dane. Prosimy o weryfikację. W przypadku dalszych problemów prosimy o kontakt z dostawcą!");
                }
            }
            else if(msg.arg1 == LOGO) {
                ImageView logo = (ImageView) findViewById(R.id.zadanieLoginKontrahenta_iv);
                try {
                    Bitmap bMap = BitmapFactory.decodeFile(getFilesDir() + "/smartb2b_logo.png");
                    logo.setImageBitmap(bMap);
                }
                catch(Exception e) {
                }
                progressHide();
                zakoncz(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21 and needs the system-bar-background flag to
        // take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLUE);
        }

        setContentView(R.layout.zadanie_login_kontrahenta);

        setActionBar();

        int version = 0;
        String version_name = "";
        // If the package lookup fails, the label shows an empty name and code 0.
        try {
            version_name = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView wersja = (TextView) (findViewById(R.id.zadanieLoginKontrahenta_txtWersjaOpis));
        wersja.setText("wersja: "+version_name+" kod: "+version);
        TextView tv = (TextView)findViewById(R.id.zadanieLoginKontrahenta_ibOK);
        tv.setOnClickListener(ibHandler);
    }

    /**
     * Replaces the action bar title with a centred white TextView holding the same text at 25 dip.
     * DISPLAY_SHOW_CUSTOM replaces all other display options, so only that custom view is shown.
     */
    private void setActionBar() {

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLUE);
        ab.setBackgroundDrawable(colorDrawable);

        ab.setTitle("Witamy w smartB2B");

        TextView tv = new TextView(getApplicationContext());
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(ab.getTitle());
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a simple warning dialog tagged ZADANIE_LOGIN_KONTRAHENTA; its result goes to
     * dialogMsgHandler.
     */
    private void dialogWarning(String msg) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, msg, true, false, false, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA).show(fragmentManager, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA.toString());
    }

    /**
     * Returns true for every key, so no key event reaches the default handling; only Back has an
     * effect, finishing with back=true.
     */
    public boolean onKeyDown(int parKeyCode, KeyEvent parEvent) {
        if (parKeyCode == KeyEvent.KEYCODE_BACK) zakoncz(true);
        return true;
    }

    /**
     * Both exits report RESULT_OK; the caller tells a Back exit (true) from a completed login
     * (false) only by the "back" extra.
     */
    private void zakoncz(boolean back) {
        Intent intent = new Intent();
        intent.putExtra("back", back);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Logs at info level with a millisecond timestamp prefix.
     */
    public void Debug(String debugNazwa, String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        String createdLog = sdf.format(new Date());
        Log.i(debugNazwa, createdLog + " " + msg);
    }
}
