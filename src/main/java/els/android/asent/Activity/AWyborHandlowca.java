/*
 * Shows a salesperson ID prompt with OK and Cancel buttons and returns the choice to the calling
 * activity. Both buttons share one click listener, which first vibrates for the acknowledgement
 * length from Wlasciwosci and then finishes the screen. OK returns RESULT_OK with the entered ID
 * text inside the "returnKey" extra; Cancel returns RESULT_CANCELED with a fixed text.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import els.android.asent.R;

public class AWyborHandlowca extends Activity {


    /********** Metody *********/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // If inflating the layout throws, the exception details are read into locals and
            // dropped, and the code goes on to look up the buttons.
            setContentView(R.layout.wybor_handlowca);

        } catch (Exception e) {
            String s2 = e.getMessage();
            String s3 = e.getStackTrace().toString();
            String s4 = e.getCause().toString();
        }
        ImageButton anuluj =(ImageButton)this.findViewById(R.id.wyborHandlowca_Anuluj);
        anuluj.setOnClickListener(handler);

        anuluj =(ImageButton)this.findViewById(R.id.wyborHandlowca_OK);
        anuluj.setOnClickListener(handler);
    }

    //Obsluga przyciskow
    View.OnClickListener handler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            //Get instance of Vibrator from current Context
            Vibrator v1 = (Vibrator) AWyborHandlowca.this.getSystemService(Context.VIBRATOR_SERVICE);

            //Vibrate with the acknowledgement pattern
            long pattern = Wlasciwosci.Instance().getVibratorAck();
            // vibrate(long) takes a length in milliseconds, so the value from getVibratorAck is
            // used as a single buzz.
            v1.vibrate(pattern);

            if ( id==R.id.wyborHandlowca_OK ) {
                EditText id_handlowca = (EditText)AWyborHandlowca.this.findViewById(R.id.wyborHandlowca_ID);

                Intent returnIntent = new Intent();
                // The caller gets the ID only as text appended to a fixed prefix, not as a
                // separate value.
                returnIntent.putExtra("returnKey","wybrano ok " + id_handlowca.getText());
                setResult(RESULT_OK,returnIntent);
                AWyborHandlowca.this.finish();
            } else if(id== R.id.wyborHandlowca_Anuluj) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("returnKey","wybrano anuluj ");
                setResult(RESULT_CANCELED,returnIntent);
                AWyborHandlowca.this.finish();

            } else if(id==R.id.wyborHandlowca_ID) {

                //tu ewentualnie jest mozliwosc obrobki jedy

            }
        }
    };
}
