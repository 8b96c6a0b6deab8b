/*
 * Shows the user's own notes for one product and the selected contractor, and lets the user add,
 * edit, toggle or delete them. The product id comes from the launching intent. Each change is
 * written through DataBase and followed by a full reload of the list. Row buttons reach the
 * activity through Handler messages that carry the row position in arg1. Dialog results return
 * through dialogMsgHandler, which picks its branch by msg.what. Deleting takes two messages: the
 * row handler stores the note id in a field, and the confirmation result reads it later.
 */
package els.android.asent.ActivityOrder;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutNotatka;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Notatka;
import els.android.asent.R;

import java.util.Hashtable;

public class ANotatka extends AppCompatActivity {

    private FloatingActionButton _fab;
    private int _idTowaru;
    /**
     * Id of the note chosen for deletion. notatkaDELHandler sets it before the confirmation dialog
     * opens, and dialogMsgHandler reads it only when that dialog answers yes, so the value must
     * survive between the two messages.
     */
    private int _notatkaId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Notatka");
        this.setContentView(R.layout.notatka);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to 0 when the extra is absent, in which case notes are queried and added for
        // product id 0.
        _idTowaru = getIntent().getIntExtra("idTowaru", 0);

        listNotatkaLoadData();

        setupFab();
    }

    private void setupFab() {
        _fab = (FloatingActionButton) findViewById(R.id.fab);
        if(_fab!=null)
            _fab.setOnClickListener(lfabHandler);
        _fab.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() == android.R.id.home) {
            // Notes are written to the database as soon as they change, so leaving through the up
            // button always reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(mi);
    }

    View.OnClickListener lfabHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentManager fm = getSupportFragmentManager();
            // Note id 0 marks a new note. Adding and editing share one message code, so
            // dialogMsgHandler must use the returned id to tell them apart.
            DialogLayoutNotatka dialogLayout = DialogLayoutNotatka.newInstance(dialogMsgHandler, 0, true, true, false, DialogMessage.NOTATKAWLASNAEDYCJA);
            dialogLayout.show(fm, DialogMessage.NOTATKAWLASNAEDYCJA.toString());
        }
    };

    private Handler dialogMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

            if(msg.what == DialogMessage.NOTATKAWLASNAEDYCJA.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode()) {

                    Bundle b = msg.getData();
                    String wartosc = b.getString(DialogResult.INPUT.toString());
                    Boolean aktywne_b = b.getBoolean(DialogResult.CHECK.toString());
                    // The checkbox is turned into 1 or 0 to match the integer activity column. It
                    // is used only on the edit branch.
                    Integer aktywne_i = (aktywne_b == true) ? 1 : 0;
                    Integer idNotatki = b.getInt(DialogResult.NOTATKA_ID.toString());

                    // An id of 0 means the dialog was opened from the add button. Any other id
                    // updates that existing row.
                    if(idNotatki == 0) {
                        Notatka n = new Notatka();
                        n.Rodzaj = RodzajNotatka.TOWAR;
                        // New notes always start active, whatever the dialog's checkbox says.
                        n.Aktywna = 1;
                        n.IDObiektu = _idTowaru;
                        n.Wartosc = wartosc;
                        n.IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;

                        DataBase.Instance().dodajNotatkeWlasna(n);
                    }else {
                        DataBase.Instance().edytujNotatkeWlasna(idNotatki, aktywne_i, wartosc);
                    }

                    listNotatkaLoadData();
                } else if(msg.arg1 == DialogResult.BTN_NO.getCode()) {
                }
            } else if(msg.what == DialogMessage.NOTATKAWLASNADEL.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode()) {

                    // The message carries no note id, so this relies on _notatkaId having been set
                    // by notatkaDELHandler.
                    DataBase.Instance().usunNotatkeWlasna(_notatkaId);
                    listNotatkaLoadData();

                } else if(msg.arg1 == DialogResult.BTN_NO.getCode()) {
                }
            }

        }
    };
    /* ****************************
     *
     *	obsluga listowej formatki - START
     *
     * *******************************/

    /**
     * ladowanie grida
     */
    private void listNotatkaLoadData() {

        // Each call builds a new cursor and adapter, so every change is shown by reloading the
        // whole list rather than by updating one row.
        Cursor c = DataBase.Instance().pobierzNotatkiWlasne(RodzajNotatka.TOWAR, _idTowaru, Wlasciwosci.Instance().getWybranyKontrahent().ID);

        // Matched by index with the view ids in to: tresc goes to the text, data to the date, and
        // aktywna to the checkbox.
        String[] from = new String[]{"tresc", "data", "aktywna"};
        int[] to = new int[]{R.id.notatka_list_wartosc, R.id.notatka_list_data, R.id.notatka_list_check};
        // Maps clickable view ids inside each row to the handler that gets the click. Each handler
        // reads the row position from arg1.
        Hashtable<Integer, Handler> datahandlers = new Hashtable<Integer, Handler>();

        datahandlers.put(new Integer(R.id.notatka_list_check), notatkaAKTYWNAHandler);
        datahandlers.put(new Integer(R.id.notatka_list_ivedit), notatkaEDITHandler);
        datahandlers.put(new Integer(R.id.notatka_list_del), notatkaDELHandler);

        // Hands the cursor to the activity, so its lifecycle follows the activity's.
        startManagingCursor(c);

        SelectedAdapter adapter = new SelectedAdapter(this, c, from, to, R.layout.notatka_list_base, R.layout.notatka_list_base,
                new int[] {}, null, datahandlers, null);


        ListView lv = (ListView) findViewById(R.id.notatki_lv);

        lv.setAdapter(adapter);
    }

    Handler notatkaAKTYWNAHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int pozycja = msg.arg1;
            int pozycjaCheck = pozycja;

            // Negative positions are ignored.
            if (pozycjaCheck >= 0) {
                ListView lv = (ListView) findViewById(R.id.notatki_lv);
                Cursor c = (Cursor) lv.getItemAtPosition(pozycjaCheck);

                int dataInt = c.getInt(c.getColumnIndex("aktywna"));
                // Inverts the stored flag: a value above 0 becomes 0, and 0 or below becomes 1.
                // For example, aktywna 1 is written back as 0.
                boolean noweZaznaczenie = (dataInt > 0) ? false : true;

                int idRec = c.getInt(c.getColumnIndex("id"));
                int werCheck = (noweZaznaczenie) ? 1 : 0;
                // Passes null as the text value, since only the active flag changes here.
                DataBase.Instance().edytujNotatkeWlasna(idRec, werCheck, null);

                listNotatkaLoadData();
            }

        }
    };


    Handler notatkaEDITHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int pozycja = msg.arg1;
            int pozycjaEdytuj = pozycja;
            Cursor ce;

            if(pozycjaEdytuj >= 0) {
                ListView lv = (ListView) findViewById(R.id.notatki_lv);
                ce = (Cursor) lv.getItemAtPosition(pozycjaEdytuj);
                int idNotatki = ce.getInt(ce.getColumnIndex("id"));
                FragmentManager fm = getSupportFragmentManager();
                // Passes the row's real id, so a yes result takes the edit branch of
                // dialogMsgHandler instead of creating a note.
                DialogLayoutNotatka dialogLayout = DialogLayoutNotatka.newInstance(dialogMsgHandler, idNotatki, true, true, false, DialogMessage.NOTATKAWLASNAEDYCJA);
                dialogLayout.show(fm, DialogMessage.NOTATKAWLASNAEDYCJA.toString());
            }
        }

    };

    Handler notatkaDELHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int pozycja = msg.arg1;

            int pozycjaUsun = pozycja;
            Cursor cu;

            if (pozycjaUsun >= 0) {
                ListView lv = (ListView) findViewById(R.id.notatki_lv);
                cu = (Cursor) lv.getItemAtPosition(pozycjaUsun);
                // Saved in a field because the confirmation dialog returns only its message code
                // and button code, not the note id.
                _notatkaId = cu.getInt(cu.getColumnIndex("id"));

                FragmentManager fm = getSupportFragmentManager();
                DialogLayoutSimple dialogLayout = DialogLayoutSimple.newInstance(
                        getResources().getString(R.string.szczegolyZadaniaDane_alert_del_notatka_title), dialogMsgHandler,
                        getResources().getString(R.string.szczegolyZadaniaDane_alert_del_notatka), true, true, false, DialogMessage.NOTATKAWLASNADEL);
                dialogLayout.show(fm, DialogMessage.NOTATKAWLASNADEL.toString());
            }

        }

    };


     /* ****************************
	 *
	 *	obsluga listowej formatki - STOP
	 *
	 * *******************************/

}
