/*
 * Displays the send_log screen, keeps the "error" intent extra, and closes when the OK button is
 * pressed. zapiszplik writes a given text to a file in the root of external storage, named "ue_"
 * plus a timestamp with a .txt extension.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import els.android.asent.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ASendLog extends Activity implements View.OnClickListener {

    /**
     * After onCreate this is never null; a missing extra becomes an empty string.
     */
    private String errmsg = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.send_log);

        errmsg = getIntent().getStringExtra("error");
        if (errmsg == null) errmsg = "";

        ImageButton okButton = ((ImageButton)findViewById(R.id.sendlog_okButton));
        okButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        finish();

    }


    public void zapiszplik(String messaga) {
        String errorlogFile = "";
        File file;
        try {
            SimpleDateFormat formaterDate = new SimpleDateFormat("20yy-MM-dd-HH-mm-ss");
            String datename = formaterDate.format(new Date());
            // Any failure while building the name or path prints a message and returns before any
            // file is created.
            file = new File(Environment.getExternalStorageDirectory(), "ue_" + datename + ".txt");
        } catch (Exception e) {
            System.out.println("Błąd zapisu pliku!");
            return;
        }

        FileWriter writer = null;
        try {

            // Closing the BufferedWriter flushes the text. The finally block closes the FileWriter
            // again in case write threw, and all exceptions are ignored.
            writer = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(writer);

            errorlogFile = messaga;

            out.write(errorlogFile);
            out.close();

        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
