/*
 * Shows one product's sales-history report. It looks up the report procedure configured for the
 * selected salesperson and starts a background SynchronizacjaProgressThread to fetch the rows.
 * Once that thread signals completion through progressHandler, it fills a list. The report
 * definition in _raport supplies both the header layout and the procedure passed to the thread, so
 * it must be loaded before pobierzRaport runs. Each reload swaps in a new cursor and closes the
 * old one, and a delayed text filter triggers the same reload with the typed phrase.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Adapter.DynamicznyAdapterCursor;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.LayoutBuilder;
import els.android.asent.Helper.Raport;
import els.android.asent.R;

public class ASzczegolyTowaruHistoriaSprzedazy extends AppCompatActivity {
    private int _idTowaru;
    /**
     * Cursor currently bound to the list. It is owned here and closed when replaced or in
     * onDestroy.
     */
    private Cursor _currentCursor = null;
    private Raport _raport;
    /**
     * Filter phrase handed to each new adapter; it starts empty, so the first load is unfiltered.
     */
    private String _szukanaFraza = "";
    private Handler progressHandler;
    private SynchronizacjaProgressThread progressThread;

    public ASzczegolyTowaruHistoriaSprzedazy() {
        // A Handler built without a looper binds to the constructing thread, so messages posted by
        // the worker thread are handled there and may touch views.
        progressHandler = new Handler() {
            public void handleMessage(Message msg) {
                int arg1 = msg.arg1;

                // Sync errors carry their text under the "komunikat" key and only show a toast;
                // the list stays as it was.
                if (arg1 == MessageParam.ARG1_SYNC_ERROR.getCode()) {
                    String komunikat = msg.getData().getString("komunikat");
                    Toast.makeText(getApplicationContext(), komunikat, Toast.LENGTH_SHORT).show();
                }

                else if (arg1 == MessageParam.ARG1_SYNC_END.getCode())
                {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "ADynamiczny ARG1_SYNC_END");
                    // Rows are read only after the worker reports its end.
                    listRaportLoadData();
                }


            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raport_dynamiczny);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("HISTORIA SPRZEDAŻY");

        Intent i = getIntent();
        _idTowaru = i.getIntExtra("idTowaru", -1);
        
        setTitle(
                "Historia dla: " +
                i.getStringExtra("symbolTowaru") + "\n" +
                i.getStringExtra("nazwaTowaru"));

        String procedura = "";
        // If the setting lookup throws, the exception is swallowed and the empty name goes on to
        // the report lookup.
        try {
            procedura = (DL_PHKU.Get_By_Numer(PHKU.RAPORT_HISTORIA_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class));
        } catch (Exception e) {
        }
        _raport = DataBase.Instance().pobierzRaportNazwaProcedury(procedura);

        EditText etFiltr = (EditText)findViewById(R.id.raportdynamiczny_filtr);
        etFiltr.addTextChangedListener(filtrHandler);

        pobierzRaport();
    }

    public void pobierzRaport() {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "ADynamiczny pobierzRaport()");
        Handler h = new Handler();
        // Posting with a 1 ms delay defers creating the thread to a later pass of the main message
        // loop, after onCreate returns.
        h.postDelayed(new Runnable() {
            public void run() {
                try {
                    progressThread = new SynchronizacjaProgressThread(
                            getApplicationContext(),
                            progressHandler,
                            DataBase.Instance(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            RodzajSynchronizacji.POBRANIERAPORTU.getCode(),
                            "",
                            "",
                            0);

                    // The product ID is passed to the procedure as text.
                    progressThread.setParams(_raport.ProceduraSQL, 0L, 0L, _idTowaru + "");
                    progressThread.start();
                } catch (Exception e) {
                    // Any failure building or starting the thread becomes a toast; the
                    // concatenation turns a null message into text.
                    Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, 1);
    }

    private void listRaportLoadData() {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "ADynamiczny listRaportLoadData()");
        // HEADER LAYOUT

        LayoutBuilder lb = new LayoutBuilder(getApplicationContext());
        LinearLayout llHeaderLista = lb.buildLayoutFromString(_raport.Layout);
        llHeaderLista.setBackgroundColor(getResources().getColor(R.color.action_bar_background));

        LinearLayout ll = (LinearLayout)findViewById(R.id.raportdynamiczny_lv_header);
        // Clearing first keeps repeated loads from stacking header rows.
        ll.removeAllViews();
        ll.addView(llHeaderLista, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The old cursor is kept until the new one is in place, then closed below.
        Cursor poprzedniCursor = _currentCursor;
        try {
             // Rows are looked up under this activity instance's toString() value.
             _currentCursor = DataBase.Instance().getDaneRaportu(this.toString());
            DynamicznyAdapterCursor dac = new DynamicznyAdapterCursor(getApplicationContext(), _currentCursor, R.layout.raport_dynamiczny, _raport.Layout, _szukanaFraza, _raport.ukryj(), _raport.dynamicznyNaglowek());

            TextView info = (TextView)findViewById(R.id.raportdynamiczny_info);

            if (_raport.wyborDaty()) {
                info.setVisibility(View.VISIBLE);
            } else
                info.setVisibility(View.GONE);

            ListView lv = (ListView)findViewById(R.id.raportdynamiczny_lv);
            if (_currentCursor == null) {
                lv.setVisibility(View.GONE);
            } else {
                lv.setDivider(null);
                lv.setDividerHeight(0);

                // Each result column names a header cell by tag. For a column "X" with no view
                // tagged "X", findViewWithTag returns null and the call throws. The catch then
                // skips that column, and other headers keep the layout's text.
                for (int i = 0; i < _currentCursor.getColumnCount(); i++) {
                    try {
                        String nazwaKolumny = _currentCursor.getColumnName(i);
                        ((TextView) llHeaderLista.findViewWithTag(nazwaKolumny)).setText(nazwaKolumny);
                    }catch(Exception e){
                        String err = "" + e.getMessage();
                    }
                }

                lv.setVisibility(View.VISIBLE);
                lv.setAdapter(dac);
            }
            // Closing only when the reference changed avoids closing the cursor the new adapter
            // reads.
            if (poprzedniCursor != null && poprzedniCursor != _currentCursor) {
                poprzedniCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Filters the report only after typing has paused for czasZwloki ms
    TextWatcher filtrHandler = new TextWatcher()
    {
        int czasZwloki = 500;
        Handler handlerTimer = new Handler (); ;
        Runnable r = new Runnable() {
            public void run() {
                EditText etFiltr = (EditText) findViewById(R.id.raportdynamiczny_filtr);
                // The phrase is read from the field when the runnable fires, so it holds the
                // latest text.
                _szukanaFraza = etFiltr.getText().toString();

                listRaportLoadData();
            }
        };

        public void afterTextChanged(Editable s) {
            // Together with the removal in onTextChanged, each edit restarts the delay. Example:
            // keys at 0 ms and 200 ms; the second cancels the first post and reposts, so the
            // reload runs once, near 700 ms.
            handlerTimer.postDelayed(r, czasZwloki);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            handlerTimer.removeCallbacks(r);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes with RESULT_OK; the caller in this document treats that request code as a
        // plain close.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("returnKey", "wybrano back");
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the last cursor; earlier ones were closed as they were replaced.
        if (_currentCursor != null) {
            _currentCursor.close();
            _currentCursor = null;
        }
        super.onDestroy();
    }
}
