/*
 * Shows one configured report as a filterable list, and lets a tapped row open a child report as a
 * new instance of this same activity. onCreate reads the report id, date range, date label, parent
 * row id and title from the launching Intent, loads the report definition and calls pobierzRaport,
 * which starts a background synchronisation thread behind a modal progress dialog. When the thread
 * reports that it has finished, raportLoadDataOnce copies the result cursor into
 * _currentColumnNames and _currentColumnValues, and listRaportLoadData binds them to the list. The
 * filter and the row clicks read those two fields, so both expect the load to have finished first.
 */
package els.android.asent.ActivityReport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.DynamicznyAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.LayoutBuilder;
import els.android.asent.Helper.Raport;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;

public class ADynamiczny extends AppCompatActivity
{
    private Raport _raport;
    private int _idRaportu;
    /**
     * Parent row id this instance was opened with; onActivityResult restores _idDanychNadrzednego
     * from it after a row click has overwritten that field.
     */
    private String _idDanychNadrzednego;
    private String _wejscioweIdDanychNadrzednego;
    private String _datyNapis;
    private long _dataOd,_dataDo;
    /**
     * Both are filled only by raportLoadDataOnce and stay null until the synchronisation thread
     * sends its end message.
     */
    private ArrayList<String> _currentColumnNames = null;
    private ArrayList<ArrayList<String>> _currentColumnValues = null;
    /**
     * Header row built from the report's layout string; listRaportLoadData shows it or hides it
     * depending on dynamicznyNaglowek.
     */
    private LinearLayout _linearLayout = null;
    private String _szukanaFraza = "";
    private String _tytul = "";

    // ----------------------------------------------------------------------

    private ProgressDialog _ringProgressDialog;
    /**
     * Created anew on every pobierzRaport call and reports back only through progressHandler.
     */
    private SynchronizacjaProgressThread progressThread;

    /**
     * Receives the synchronisation thread's status in arg1. Only the end status dismisses the
     * progress dialog; an error status only shows a toast.
     */
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int stanZadania = msg.arg1;

            if(stanZadania == MessageParam.ARG1_SYNC_ERROR.getCode())
            {
                // The error text arrives in the message Bundle under the key "komunikat".
                String info = msg.getData().getString("komunikat");
                Toast.makeText(ADynamiczny.this, info, Toast.LENGTH_SHORT).show();
            }
            else if(stanZadania == MessageParam.ARG1_SYNC_END.getCode())
            {
                Debug.Debug(Debug.DEBUG_TAG_INFO,"ADynamiczny ARG1_SYNC_END");
                _ringProgressDialog.dismiss();
                // The data is loaded only after the thread has finished, and listRaportLoadData
                // must come after raportLoadDataOnce because it uses _linearLayout and the column
                // fields that this call sets.
                _linearLayout = raportLoadDataOnce();
                listRaportLoadData(_currentColumnValues, _currentColumnNames);
            }
        }
    };

    // ----------------------------------------------------------------------

    TextWatcher filtrHandler = new TextWatcher()
    {
        // Debounce delay in milliseconds: each keystroke cancels the pending run in onTextChanged,
        // so filtering runs once, 500 ms after the last change.
        int czasZwloki = 500;
        Handler handlerTimer = new Handler();

        Runnable filtrRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // wykonuje czynność filtrowania.

                EditText et = (EditText) findViewById(R.id.raportdynamiczny_filtr);
                _szukanaFraza = et.getText().toString();

                ArrayList<ArrayList<String>> wartosciWyszukane = new ArrayList<ArrayList<String>>();

                // With a dynamic header, row 0 holds the column captions, so it is always kept,
                // whatever the phrase.
                if (_raport.dynamicznyNaglowek() && !_currentColumnValues.isEmpty())
                    wartosciWyszukane.add(_currentColumnValues.get(0));


                for (int i = _raport.dynamicznyNaglowek() ? 1 : 0; i < _currentColumnValues.size(); i++)
                {
                    boolean naglowkiZawieraja = false;

                    for (String kolumna : _currentColumnValues.get(i))
                    {
                        // Null and "#brak#" cells never match. A row made only of such cells is
                        // dropped even when the phrase is empty.
                        if (kolumna == null || kolumna.trim().equals("#brak#"))
                            naglowkiZawieraja = false;
                        else
                        {
                            // Polish letters are removed from the cell before comparing; the typed
                            // phrase is only lower-cased. For example, the phrase "abc" matches a
                            // cell "xAbCy", since "xabcy" contains "abc".
                            kolumna = Tools.usunPolskieZnaki(kolumna);

                            // An empty or blank phrase accepts the first usable cell, so all rows
                            // except the fully empty ones are shown.
                            if (_szukanaFraza.trim().equals("") || kolumna.toLowerCase().contains(_szukanaFraza.toLowerCase()))
                            {
                                naglowkiZawieraja = true;
                                break;
                            }
                        }
                    }

                    if (naglowkiZawieraja)
                        wartosciWyszukane.add(_currentColumnValues.get(i));
                }

                // The filtered copy goes to the adapter; _currentColumnValues itself stays
                // complete, so clearing the phrase brings every row back.
                listRaportLoadData(wartosciWyszukane, _currentColumnNames);
            }
        };

        @Override
        public void afterTextChanged(Editable s)
        {
            // Paired with removeCallbacks in onTextChanged, this keeps at most one filter run
            // pending.
            handlerTimer.postDelayed(filtrRunnable, czasZwloki);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            handlerTimer.removeCallbacks(filtrRunnable);
        }
    };

    // ---------------------

    private Handler dialogMsgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",msg.what,msg.arg1,msg.arg2));

            // For the sub-report choice, arg2 is the position picked in the list dialog, which
            // matches the index in _podrzedne because the names were added in the same order.
            if(msg.what == DialogMessage.ADYNAMICZNY_PODRAPORT.getCode()) // wybór raportu podrzędnego do uruchomienia
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Raport raport = _podrzedne.get(msg.arg2);
                    uruchomPodrzedny(raport.ID);
                }
                else if (msg.arg1 == DialogResult.BTN_CANCEL.getCode())
                {

                }
            }
            else if(msg.what == DialogMessage.ADYNAMICZNY_PODRAPORT_PROBLEM.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
            }
        }
    };

    /**
     * Child reports of the current report, loaded on each row click and read later by
     * dialogMsgHandler when the user picks one.
     */
    ArrayList<Raport> _podrzedne;

    // ----------------------------------------------------------------------

    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id)
        {
            Object o = a.getItemAtPosition(position);

            int idPobranegoRekordu = -1;
            int idxTytul = -1;

            try
            {
                // Column names are compared trimmed and case-insensitively; if a name appears
                // twice, the last one wins.
                int idxKolId=-1;
                int x = 0;
                for(String nazwaKolumny: _currentColumnNames)
                {
                    if(nazwaKolumny.toLowerCase().trim().equals("id"))
                        idxKolId = x;
                    if(nazwaKolumny.toLowerCase().trim().equals("tytul"))
                        idxTytul = x;

                    x++;
                }

                ArrayList<String> rekord = (ArrayList<String>)o;
                // If there is no "id" column, the index stays -1 and get throws. That exception,
                // and an id that is not a number, both end in the catch and give -1.
                String strId = rekord.get((idxKolId));
                idPobranegoRekordu = Integer.parseInt(strId);
            }
            catch(Exception e)
            {
                idPobranegoRekordu = -1;
            }

            try
            {
                // A missing "tytul" column (index -1) or a bad cast falls back to an empty title,
                // and the child then shows its report name.
                _tytul = ((ArrayList<String>) o).get(idxTytul);
            }
            catch(Exception e)
            {
                _tytul = "";
            }


            // Id 0 is accepted; only failed lookups (and negative ids) lead to the warning dialog.
            if(idPobranegoRekordu > -1)
            {
                // Stored in a field so that uruchomPodrzedny, which may run later from the dialog
                // handler, passes this row's id as the child's parent id.
                _idDanychNadrzednego = "" + idPobranegoRekordu;
                _podrzedne = DataBase.Instance().pobierzRaporty(_idRaportu);

                ArrayList<String> nazwy = new ArrayList<String>();
                for (int x = 0; x < _podrzedne.size(); x++)
                    nazwy.add(_podrzedne.get(x).Nazwa);

                // With exactly one child report it opens at once. Otherwise, including when there
                // are none, a picker dialog is shown.
                if(nazwy.size()==1)
                {
                    uruchomPodrzedny(_podrzedne.get(0).ID);
                }
                else
                {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ADynamiczny.this, R.layout.alert_list_item, android.R.id.text1, nazwy);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, "", arrayAdapter, DialogMessage.ADYNAMICZNY_PODRAPORT)
                            .show(fragmentManager, DialogMessage.ADYNAMICZNY_PODRAPORT.toString());
                }
            }
            else
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.dynamicznyRaport_podraportBlad), true, false, false, DialogMessage.ADYNAMICZNY_PODRAPORT_PROBLEM)
                        .show(fragmentManager, DialogMessage.ADYNAMICZNY_PODRAPORT_PROBLEM.toString());
            }
        }
    };

    // ----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raport_dynamiczny);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent extras = getIntent();
        // A missing report id becomes Integer.MIN_VALUE, which is still passed to pobierzRaport.
        _idRaportu = extras.getIntExtra("idRaportu",Integer.MIN_VALUE);
        _datyNapis = extras.getStringExtra("datyNapis");

        _dataOd = extras.getLongExtra("dataOd",0);
        _dataDo = extras.getLongExtra("dataDo",0);

        _idDanychNadrzednego = extras.getStringExtra("idDanychNadrzednego");

        _tytul = extras.getStringExtra("tytul");

        // Null extras are turned into "" so that trim() and the string concatenation below never
        // see null, and a top-level report sends an empty parent id.
        if(_idDanychNadrzednego == null)
            _idDanychNadrzednego = "";

        if(_tytul == null)
            _tytul = "";

        _wejscioweIdDanychNadrzednego = _idDanychNadrzednego;
        _raport = DataBase.Instance().pobierzRaport(_idRaportu);

        // -------------------------------------------

        if(!_tytul.trim().equals(""))
            setTitle(_tytul);
        else
            setTitle(_raport.Nazwa);

        TextView tw = (TextView) findViewById(R.id.raportdynamiczny_info);
        tw.setText(_datyNapis);

        ListView l = (ListView) findViewById(R.id.raportdynamiczny_lv);

        // Rows respond to taps only when the report has child reports.
        if (_raport.liczbaPodrzednych > 0)
        {
            l.setOnItemClickListener(listItemClick);
        }

        EditText et = (EditText) findViewById(R.id.raportdynamiczny_filtr);
        et.addTextChangedListener(filtrHandler);

        pobierzRaport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemID = item.getItemId();

        if(itemID == android.R.id.home)
        {
            // The Up button closes this level with RESULT_CANCELED, returning to the previous
            // report.
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Puts back the parent id from the Intent, undoing the overwrite done by a row click.
        _idDanychNadrzednego = _wejscioweIdDanychNadrzednego;
    }


    public void pobierzRaport()
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"ADynamiczny pobierzRaport()");
        final Handler handler = new Handler();
        // A non-cancellable dialog blocks input until progressHandler receives the end message.
        _ringProgressDialog = ProgressDialog.show(this, "Trwa pobieranie...", "Raport dynamiczny", true);
        _ringProgressDialog.setCancelable(false);

        // The thread is built in a Runnable posted 1 ms later, on a later pass of the message loop
        // after show() has returned. Exceptions while building or starting it are swallowed, and
        // then the dialog stays open.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    progressThread = new SynchronizacjaProgressThread(getApplicationContext(), progressHandler,
                            DataBase.Instance(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            RodzajSynchronizacji.POBRANIERAPORTU.getCode(),
                            "", "", 0);

                    // The report's SQL procedure name, the date range and the parent row id as a
                    // string are the thread's query inputs.
                    progressThread.setParams(_raport.ProceduraSQL, _dataOd, _dataDo, "" + _idDanychNadrzednego);
                    progressThread.start();
                }
                catch (Exception e)
                {
                }
            }
        }, 1);
    }

    // ----------------------------------------------------------------------

    private LinearLayout raportLoadDataOnce()
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"ADynamiczny raportLoadDataOnce");
        LayoutBuilder lb = new LayoutBuilder(this);
        LinearLayout ll = lb.buildLayoutFromString(_raport.Layout);
        ll.setBackgroundColor(getResources().getColor(R.color.action_bar_background));

        LinearLayout ll2 = (LinearLayout) findViewById(R.id.raportdynamiczny_lv_header);
        // Clearing the header container first means that a repeated load replaces the header
        // instead of stacking a second one.
        ll2.removeAllViews();
        ll2.addView(ll, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        try
        {
            // The result rows are looked up with this activity instance's toString() as the key.
            Cursor cursor = DataBase.Instance().getDaneRaportu(this.toString());
            _currentColumnNames = new ArrayList<String>();

            // Column names are read even when there are no rows, so an empty report still has its
            // header names.
            for(int x=0;x<cursor.getColumnCount();x++)
            {
                String nazwaKolumny = cursor.getColumnName(x);
                _currentColumnNames.add(nazwaKolumny);
            }

            _currentColumnValues = new ArrayList<ArrayList<String>>();

            // przejście po wszystkich wierszach
            for(boolean goToFirst = cursor.moveToFirst(); goToFirst; goToFirst = cursor.moveToNext())
            {
                ArrayList<String> list = new ArrayList<String>();

                for(int x=0;x<cursor.getColumnCount();x++)
                {
                    // Every cell is read as a string, so numbers reach the filter and the adapter
                    // as text.
                    String wartoscKolumny = cursor.getString(x);
                    list.add(wartoscKolumny);
                }

                _currentColumnValues.add(list);
            }

            // Released only on success. Any exception goes to the catch below and leaves the
            // fields as far as they were filled, possibly null.
            DataBase.Instance().cursorRelease(cursor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ll;
    }

    private void listRaportLoadData(ArrayList<ArrayList<String>> list, ArrayList<String> columnNames)
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"ADynamiczny listRaportLoadData()");

        try
        {
            DynamicznyAdapter adapter =
                new DynamicznyAdapter(
                    this,
                    list,
                    columnNames,
                    R.layout.raport_dynamiczny,
                    _raport.Layout,
                    _raport.ukryj(),
                    _raport.dynamicznyNaglowek()
                );

            TextView tw = (TextView) findViewById(R.id.raportdynamiczny_info);
            // The date label is shown only for reports that use a date choice.
            if(_raport.wyborDaty())
                tw.setVisibility(View.VISIBLE);
            else
                tw.setVisibility(View.GONE);

            ListView lv = (ListView) findViewById(R.id.raportdynamiczny_lv);

            // Null here means the cursor read failed before the row list was created, so the list
            // is hidden.
            if (_currentColumnValues == null)
            {
                lv.setVisibility(View.GONE);
            }
            else
            {
                lv.setDivider(null);
                lv.setDividerHeight(0);

                if(!_raport.dynamicznyNaglowek())
                {
                    for (int x = 0; x < _currentColumnNames.size(); x++)
                    {
                        try
                        {
                            String tag = _currentColumnNames.get(x);
                            // Header TextViews are found by tags equal to the column names.
                            // Columns without a matching view throw and are skipped in the catch.
                            TextView txt = (TextView) _linearLayout.findViewWithTag(tag);
                            txt.setText(tag);
                        }
                        catch (Exception e)
                        {
                            String komunikat = "" + e.getMessage();
                        }
                    }

                    _linearLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // In dynamic-header mode the static header is hidden, because the adapter
                    // receives the first data row as the header (the flag passed above).
                    _linearLayout.setVisibility(View.GONE);
                }

                lv.setVisibility(View.VISIBLE);
                lv.setAdapter(adapter);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void uruchomPodrzedny(int idRaportu)
    {
        // Opens another ADynamiczny with the same dates and date label, the tapped row's id as
        // parent and its title. Each child is started with startActivity, so reports can nest to
        // any depth.
        Intent aPodrzedny = new Intent(getApplicationContext(),ADynamiczny.class);
        aPodrzedny.putExtra("idRaportu", idRaportu);
        aPodrzedny.putExtra("datyNapis", _datyNapis);
        aPodrzedny.putExtra("dataOd", _dataOd);
        aPodrzedny.putExtra("dataDo", _dataDo);
        aPodrzedny.putExtra("idDanychNadrzednego",_idDanychNadrzednego);
        aPodrzedny.putExtra("tytul",_tytul);
        startActivity(aPodrzedny);
    }
}
