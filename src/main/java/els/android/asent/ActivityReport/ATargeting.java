/*
 * Lists target rows for one month picked in a spinner and opens ATargetOdbiorca for a tapped row.
 * onCreate loads the available months through refreshMiesiace; if there are none, a dialog is
 * shown whose YES closes the screen. Each spinner selection stores the month in _wybranyMiesiac
 * and reloads the list through pokazTargety and loadTarget. A tap passes that month and the row's
 * values to the detail screen as intent extras.
 */
package els.android.asent.ActivityReport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.TargetAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Target;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.List;

public class ATargeting extends AppCompatActivity {

	private ArrayAdapter<CharSequence> _cmbWybMiesiacAdapter;
	private Spinner _cmbWybMiesiac;
	/**
	 * Backs the spinner and is read by position in onItemSelected; _wybranyMiesiac stays null
	 * until the first selection event.
	 */
	private List<CharSequence> _cmbDostepneMiesiace;
	private String _wybranyMiesiac;

	OnItemClickListener onListItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ATargeting onListItemClick()");

			// pozycja 0 to naglowek listy
			if (position <= 0)
				return;

			// getItemAtPosition on the list accounts for the header, so this returns the tapped
			// row's Target.
			Target wybrany = (Target) adapterView.getItemAtPosition(position);

			int idPozycji = wybrany.IDPozycji;
			int poPlatniku = wybrany.PoPlatniku;
			String grupa = wybrany.Grupa;
			double wartoscwykonana = wybrany.WartoscWykonana;
			double wartoscwykonanaprocent = wybrany.Procent;

			try {
				Intent intent = new Intent(getApplicationContext(),
						ATargetOdbiorca.class);
				// These extra keys match the ones ATargetOdbiorca.onCreate reads; the month is the
				// last spinner choice.
				intent.putExtra("idpozycji", idPozycji);
				intent.putExtra("poplatniku", poPlatniku);

				intent.putExtra("grupa", grupa);
				intent.putExtra("wartoscwykonana", wartoscwykonana);
				intent.putExtra("wartoscwykonanaprocent",
						wartoscwykonanaprocent);
				intent.putExtra("wybranyMiesiac", _wybranyMiesiac);

				startActivity(intent);
			} catch (Exception ex) {
				// A failure to start the detail screen is recorded through RawFile.zapamietajBlad
				// rather than thrown.
				new RawFile().zapamietajBlad(getApplicationContext(),
						Debug.DEBUG_TAG_INFO, toString(), ex);
			}
		}
	};

	/**
	 * Only YES on the no-months dialog acts, closing the screen with RESULT_CANCELED.
	 */
	private Handler dialogMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Debug.Debug(
					Debug.DEBUG_TAG_INFO,
					String.format(
							"dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
							msg.what, msg.arg1, msg.arg2));
			if (msg.what == DialogMessage.ATARGETRING_BRAK_MIESIECY.getCode())
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					setResult(RESULT_CANCELED);
					finish();
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Targety");

		try {
			setContentView(R.layout.targeting);
			_cmbWybMiesiac = (Spinner) findViewById(R.id.targeting_filtr);
		} catch (Exception ex) {
			ex.getMessage();
			ex.getStackTrace().toString();
			ex.getCause().toString();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			// Fills _cmbDostepneMiesiace and the spinner adapter, which the selection and listener
			// below depend on.
			refreshMiesiace();

			// This selects the second month, or the first when only one exists. The list is first
			// filled from onItemSelected, which the spinner reports for this selection once it
			// lays out; pokazTargety is not called directly here.
			_cmbWybMiesiac.setSelection(_cmbDostepneMiesiace.size() > 1 ? 1 : 0);
			_cmbWybMiesiac
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int poz, long id) {
							Debug.Debug(Debug.DEBUG_TAG_INFO,
									"_cmbWybMiesiac onItemSelected");
							_wybranyMiesiac = (String) _cmbDostepneMiesiace.get(poz);
							pokazTargety(_wybranyMiesiac);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} catch (Exception ex) {
			ex.getMessage();
			ex.getStackTrace().toString();
			ex.getCause().toString();
		}


		// The header is added while the list has no adapter yet; rows appear only once
		// onItemSelected calls pokazTargety.
		ListView lv = (ListView) findViewById(R.id.targeting_lv);
		lv.setOnItemClickListener(onListItemClick);

		LayoutInflater inflater = getLayoutInflater();
		View root = inflater
				.inflate(R.layout.targeting_list, null);

		lv.addHeaderView(root);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.atargeting_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (item.getItemId() == R.id.targeting_miHelp) {
			Intent intent = new Intent(getApplicationContext(), APomoc.class);
			intent.putExtra("link", Pomoc.Raporty.getA());
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the month strings for the current getWybranyHandlowiecID. An empty result shows the
	 * no-months dialog and sets no spinner adapter; otherwise the strings become the spinner's
	 * items.
	 */
	private void refreshMiesiace() {

		_cmbDostepneMiesiace = DataBase.Instance().getMiesiaceTarget(
				Wlasciwosci.Instance().getWybranyHandlowiecID());

		if (_cmbDostepneMiesiace.size() == 0) {
			FragmentManager fm = getSupportFragmentManager();
			DialogFragment editNameDialog = DialogLayoutSimple
					.newInstance(
							getResources().getString(
									R.string.dialogLayoutUwaga), dialogMsgHandler,
							getString(R.string.targeting_brakMiesiecy), true,
							false, false,
							DialogMessage.ATARGETRING_BRAK_MIESIECY);
			editNameDialog.show(fm,
					DialogMessage.ATARGETRING_BRAK_MIESIECY.toString());
		} else {
			_cmbWybMiesiacAdapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_spinner_item, _cmbDostepneMiesiace);
			_cmbWybMiesiacAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_cmbWybMiesiac.setAdapter(_cmbWybMiesiacAdapter);
		}
	}

	/**
	 * Parses characters 0–4 as the year and 5–7 as the month, the same shape ATargetOdbiorca
	 * expects, then swaps adapters the same way as the detail screen.
	 */
	private void pokazTargety(String miesiac) {
		ListView listView = (ListView) findViewById(R.id.targeting_lv);
		listView.setFastScrollEnabled(false);

		TargetAdapter ta = loadTarget(
				Integer.parseInt(miesiac.substring(0, 4)),
				Integer.parseInt(miesiac.substring(5, 7)));
		listView.setAdapter(null);
		listView.setFastScrollEnabled(true);

		jiggleWidth();
		listView.setAdapter(ta);
	}

	/**
	 * Builds the adapter from getTarget's rows for the current getWybranyHandlowiecID and month,
	 * using the header's row layout and its five view ids.
	 */
	private TargetAdapter loadTarget(int rok, int miesiac) {
		ArrayList<Target> wybrane = DataBase.Instance().getTarget(
				Wlasciwosci.Instance().getWybranyHandlowiecID(), rok, miesiac);

		int[] adapterRowViewsId = new int[] { R.id.targeting_list_grupa,
				R.id.targeting_list_plan, R.id.targeting_list_wykonanie,
				R.id.targeting_list_wykonanieproc, R.id.targeting_list_kolor };

		return new TargetAdapter(getApplicationContext(), wybrane, null,
				adapterRowViewsId, R.layout.targeting_list);
	}

	/**
	 * Alternates the nudge direction, so the width never drifts more than one pixel from the
	 * measured value.
	 */
	private boolean FLAG_THUMB_PLUS = false;

	private void jiggleWidth() {
		// Grab the widget of interest.
		ListView l = (ListView) findViewById(R.id.targeting_lv);

		// Extract the width and increase/decrease it by 1 pixel.
		int width = l.getWidth();

		// Skips the nudge while the list has not been laid out and still reports a width of 0.
		if (width <= 0)
			return;

		if (FLAG_THUMB_PLUS) {
			width -= 1;
		} else {
			width += 1;
		}
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;

		ViewGroup.LayoutParams lp = l.getLayoutParams();
		lp.width = width;
		l.setLayoutParams(lp);
	}

}
