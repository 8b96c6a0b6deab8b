/*
 * Shows a price report for one product inside a fragment. The product id travels through the
 * fragment arguments, and the report definition is looked up by a fixed procedure name.
 * pobierzRaport starts a SynchronizacjaProgressThread that fetches the data in the background.
 * That thread reports through progressHandler, and only on ARG1_SYNC_END does listRaportLoadData
 * build the header from the report layout and bind a cursor to the list. The fragment owns that
 * cursor and closes it on reload or in onDestroy.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Adapter.DynamicznyAdapterCursor;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.LayoutBuilder;
import els.android.asent.Helper.Raport;
import els.android.asent.R;

public class FSzczegolyTowaruDICennik extends Fragment {

	private View _view;
	private Raport _raport;
	private int _idTowaru;
	private Activity _aParent = null;

	private Cursor _currentCursor = null;

	/**
	 * Name passed to pobierzRaportNazwaProcedury; the download thread runs the stored report's
	 * ProceduraSQL, not this name.
	 */
	private String _NAZWA_PROCEDURY = "PHRapTowarCeny";

	/**
	 * The id is stored in the arguments so it survives fragment re-creation; onCreate reads it
	 * back under the same "idTowaru" key.
	 */
	public static FSzczegolyTowaruDICennik newInstance(int idTowaru) {

		FSzczegolyTowaruDICennik f = new FSzczegolyTowaruDICennik();

		Bundle b = new Bundle();
		b.putInt("idTowaru", idTowaru);
		f.setArguments(b);

		return f;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// With a non-Activity context this falls back to getActivity(); _aParent supplies the
		// application context for toasts, the thread and the adapter.
		if (context instanceof Activity) {
			_aParent = (Activity) context;
		}
		else {
			_aParent = getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		_idTowaru = getArguments().getInt("idTowaru");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.raport_dynamiczny, container, false);

		// ukryć objekty filtra
		LinearLayout filtr = ((LinearLayout) _view.findViewById(R.id.raportdynamiczny_LL_filtr));
		filtr.setVisibility(View.GONE);

		// _raport must be set before pobierzRaport, because the posted runnable reads its
		// ProceduraSQL.
		_raport = DataBase.Instance().pobierzRaportNazwaProcedury(_NAZWA_PROCEDURY);

		pobierzRaport();

		return _view;

	}

	public void pobierzRaport()	{
		Debug.Debug(Debug.DEBUG_TAG_INFO,
				"ADynamiczny pobierzRaport()");

		Handler h = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					progressThread = new SynchronizacjaProgressThread(
							_aParent.getApplicationContext(), progressHandler,
							DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID(), RodzajSynchronizacji.POBRANIERAPORTU.getCode(), "", "",
							0);
					// The product id is passed as a string in the last procedure parameter, with
					// both long parameters zero.
					progressThread.setParams(_raport.ProceduraSQL, 0L, 0L, "" + _idTowaru);
					progressThread.start();
				} catch (Exception e) {
					// catch dla Handler.postDelayed
					Toast.makeText(_aParent.getApplicationContext(), "" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The runnable runs on this thread's looper after onCreateView has returned. Any exception
		// while creating or starting the thread is shown as a toast, and the list then never loads.
		h.postDelayed(r, 1);

	}

	private void listRaportLoadData() {

		Debug.Debug(Debug.DEBUG_TAG_INFO,
				"ADynamiczny listRaportLoadData()");

		LayoutBuilder layoutBuilder = new LayoutBuilder(
				_aParent.getApplicationContext());

		// wygenerować layout
		LinearLayout layout = layoutBuilder
				.buildLayoutFromString(_raport.Layout);

		// ustawić kolor tła
		layout.setBackgroundColor(getResources().getColor(
				R.color.action_bar_background));

		LinearLayout lvHeader = (LinearLayout) _view
				.findViewById(R.id.raportdynamiczny_lv_header);

		// Index 0 places the generated header ahead of any views already in the header container.
		lvHeader.addView(layout, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView lv;
		TextView tv;

		try {

			// Closing the previous cursor first keeps a repeated load from leaving it open.
			if (_currentCursor != null) {
				_currentCursor.close();
			}

			_currentCursor = DataBase.Instance().getDaneRaportu(toString());

			Context appContext = _aParent.getApplicationContext();

			DynamicznyAdapterCursor adapter = new DynamicznyAdapterCursor(appContext,
					_currentCursor, R.layout.raport_dynamiczny,
					_raport.Layout, "", _raport.ukryj(), _raport.dynamicznyNaglowek());

			tv = ((TextView) _view.findViewById(R.id.raportdynamiczny_info));

			// The info text view is shown only for reports that use date selection.
			if (_raport.wyborDaty()) {
				tv.setVisibility(View.VISIBLE);
			}
			else {
				tv.setVisibility(View.GONE);
			}

			lv = ((ListView) _view.findViewById(R.id.raportdynamiczny_lv));

			if (_currentCursor == null) {
				lv.setVisibility(View.GONE);
			}
			else {

				String nazwaKolumny;

				// Each header view whose tag equals a cursor column name is labelled with that
				// name. For a column with no matching view, findViewWithTag returns null and the
				// resulting exception is caught, so the remaining columns are still labelled.
				for (int i = 0; i < _currentCursor.getColumnCount(); i++) {

					try {

						nazwaKolumny = _currentCursor.getColumnName(i);
						((TextView) layout.findViewWithTag(nazwaKolumny))
								.setText(nazwaKolumny);

					} catch (Exception ex) {

						String err = "" + ex.getMessage();

					}
				}

				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapter);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private SynchronizacjaProgressThread progressThread;

	/**
	 * Created together with the fragment, so handleMessage runs on that thread's looper and may
	 * touch the views. Errors show the "komunikat" text from the message bundle. Codes other than
	 * error and end are ignored.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int messageArg1 = msg.arg1;

			if (messageArg1 == MessageParam.ARG1_SYNC_ERROR.getCode()) {

				Bundle bundleKomunikat = msg.getData();
				String komunikat= bundleKomunikat.getString("komunikat");

				Toast.makeText(_aParent.getApplicationContext(), komunikat,
						Toast.LENGTH_SHORT).show();

			}
			else if (messageArg1 == MessageParam.ARG1_SYNC_END.getCode()) {

				Debug.Debug(Debug.DEBUG_TAG_INFO,
						"ADynamiczny ARG1_SYNC_END");

				listRaportLoadData();

			}

		}
	};

	@Override
	public void onDestroy() {
		if (_currentCursor != null) {
			_currentCursor.close();
			_currentCursor = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button asks the parent to finish; the cast requires the fragment to be hosted
		// by ASzczegolyTowaruDodatkoweInfo.
		if (item.getItemId() == android.R.id.home) {

			((ASzczegolyTowaruDodatkoweInfo) _aParent).zakonczDI();

		}

		return super.onOptionsItemSelected(item);
	}

}
