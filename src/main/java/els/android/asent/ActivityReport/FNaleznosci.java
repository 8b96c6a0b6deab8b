package els.android.asent.ActivityReport;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.PlatnoscAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.PlatnoscKontrahenta;
import els.android.asent.Helper.PlatnoscKontrahentaLista;
import els.android.asent.Helper.PlatnoscKontrahentaNaleznosci;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Receivables report of all customers (hosted by AFNaleznosci): the unpaid documents grouped by customer,
 * with the customer's average days late and average overdue amount, optionally only those overdue by at
 * least a number of days; printed as NIEZAPLACONE_DOKUMENTY.
 */
public class FNaleznosci extends FPrint {

	private View _view;
	/** 0 shows every unpaid document. */
	private int _dniPrzeterminowania = 0;
	private Cursor _cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.naleznosci, parent, false);
		getActivity().setTitle(getString(R.string.naleznosci_tytul));
		listNaleznosciLoadData();
		return _view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fnaleznosci_menu, menu);
		menu.findItem(R.id.fnaleznosci_miPrint)
				.setVisible(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else if (item.getItemId() == R.id.fnaleznosci_miDniPrzeterminowania) {
			FragmentManager fm = getFragmentManager();
			DialogLayoutEdit.newInstance(getString(R.string.naleznosci_dniPrzeterminowania), dniMsgHandler,
					getString(R.string.naleznosci_dniPrzeterminowaniaKomunikat), "" + _dniPrzeterminowania,
					InputType.TYPE_CLASS_NUMBER, DialogMessage.FNALEZNOSCI_DNI_PRZETERMINOWANIA)
					.show(fm, DialogMessage.FNALEZNOSCI_DNI_PRZETERMINOWANIA.toString());
		} else if (item.getItemId() == R.id.fnaleznosci_miPrint) {
			drukuj();
		} else if (item.getItemId() == R.id.fnaleznosci_miHelp) {
			Intent intent = new Intent(getActivity().getApplicationContext(), APomoc.class);
			intent.putExtra("link", Pomoc.NiezapłaconeDokumenty.getA());
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	/** Days entered in the FNALEZNOSCI_DNI_PRZETERMINOWANIA dialog; empty or not a number means 0. */
	private Handler dniMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DialogMessage.FNALEZNOSCI_DNI_PRZETERMINOWANIA.getCode() && msg.arg1 == DialogResult.BTN_YES.getCode()) {
				try {
					_dniPrzeterminowania = Integer.parseInt(msg.getData().getString(DialogResult.INPUT.toString()).trim());
				} catch (Exception e) {
					_dniPrzeterminowania = 0;
				}
				listNaleznosciLoadData();
			}
		}
	};

	private void listNaleznosciLoadData() {
		_cursor = DataBase.Instance().getNaleznosci(_dniPrzeterminowania);
		getActivity().startManagingCursor(_cursor);

		String[] from = new String[] { "symbolkontrahenta", "nazwakontrahenta", "opis", "data", "dataplatnosci", "pozostalo", "spoznienie" };
		int[] to = new int[] { R.id.naleznosciList_symbol, R.id.naleznosciList_nazwa, R.id.naleznosc_list_base_nazwa,
				R.id.naleznosciList_data, R.id.naleznosciList_dataPlatnosci, R.id.naleznosc_list_base_wartosc,
				R.id.naleznosc_list_base_ilePrzeterminowane };
		Hashtable<String, Format> formaty = new Hashtable<String, Format>();
		formaty.put("pozostalo", new DecimalFormat("#0.00"));
		Hashtable<Integer, Integer> kolory = new Hashtable<Integer, Integer>();
		kolory.put(R.id.naleznosciList_dataPlatnosci, R.color.czerwony);
		kolory.put(R.id.naleznosc_list_base_ilePrzeterminowane, R.color.czerwony);

		// per customer: average days late and average overdue amount, shown in the customer's header
		Hashtable<Integer, List<Double>> dodatkowyOpis = new Hashtable<Integer, List<Double>>();
		double suma = 0, sumaPrzeterminowane = 0;
		for (boolean jest = _cursor.moveToFirst(); jest; jest = _cursor.moveToNext()) {
			dodatkowyOpis.put(_cursor.getInt(_cursor.getColumnIndex("idkontrahenta")), Arrays.asList(
					_cursor.getDouble(_cursor.getColumnIndex("sredniailoscdnispoznienia")),
					_cursor.getDouble(_cursor.getColumnIndex("sredniawartosczalegania"))));
			double pozostalo = _cursor.getDouble(_cursor.getColumnIndex("pozostalo"));
			suma += pozostalo;
			if (_cursor.getInt(_cursor.getColumnIndex("spoznienie")) > 0)
				sumaPrzeterminowane += pozostalo;
		}

		((ListView) _view.findViewById(R.id.naleznosci_lv)).setAdapter(new PlatnoscAdapter(getActivity(), _cursor, from, to,
				R.layout.naleznosci_list, kolory, _cursor.getColumnIndex("symbolkontrahenta"), formaty, dodatkowyOpis));

		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		((TextView) _view.findViewById(R.id.naleznosci_txtSuma)).setText(df.format(suma));
		((TextView) _view.findViewById(R.id.naleznosci_txtSumaPrzeterminowane)).setText(df.format(sumaPrzeterminowane));
		((TextView) _view.findViewById(R.id.naleznosci_txtDni)).setText(_dniPrzeterminowania > 0
				? getString(R.string.naleznosci_dniPrzeterminowania) + ": " + _dniPrzeterminowania : "");
	}

	/** The list as shown, one group per customer, to the NIEZAPLACONE_DOKUMENTY printout. */
	private void drukuj() {
		PlatnoscKontrahentaNaleznosci naleznosci = new PlatnoscKontrahentaNaleznosci();
		naleznosci.data = new Date(System.currentTimeMillis());
		naleznosci.platnoscKontrahentaLista = new ArrayList<PlatnoscKontrahentaLista>();

		PlatnoscKontrahentaLista grupa = null;
		for (boolean jest = _cursor.moveToFirst(); jest; jest = _cursor.moveToNext()) {
			String symbol = _cursor.getString(_cursor.getColumnIndex("symbolkontrahenta"));
			if (grupa == null || !grupa.symbolKontrahenta.trim().equals(symbol.trim())) {
				grupa = new PlatnoscKontrahentaLista();
				grupa.symbolKontrahenta = symbol;
				grupa.nazwaKontrahenta = _cursor.getString(_cursor.getColumnIndex("nazwakontrahenta"));
				grupa.platnosc = new ArrayList<PlatnoscKontrahenta>();
				naleznosci.platnoscKontrahentaLista.add(grupa);
			}
			PlatnoscKontrahenta platnosc = new PlatnoscKontrahenta();
			platnosc.id = _cursor.getLong(_cursor.getColumnIndex("id"));
			platnosc.numer = _cursor.getString(_cursor.getColumnIndex("opis"));
			platnosc.wartosc = _cursor.getDouble(_cursor.getColumnIndex("pozostalo"));
			platnosc.dataPlatnosci = _cursor.getString(_cursor.getColumnIndex("dataplatnosci"));
			platnosc.spoznienie = _cursor.getInt(_cursor.getColumnIndex("spoznienie"));
			grupa.platnosc.add(platnosc);
			if (platnosc.spoznienie > 0)
				grupa.sumaPrzeterminowanych += platnosc.wartosc;
		}

		Debug.Debug(Debug.DEBUG_TAG_INFO, "FNaleznosci wydruk, kontrahentow: " + naleznosci.platnoscKontrahentaLista.size());
		new PrintThread(threadHandler, naleznosci.toPrint(), TransformataXML.NIEZAPLACONE_DOKUMENTY.getCode()).Start();
	}

	/** Status of the print thread to the looper thread of FPrint, as the other printing fragments do. */
	private Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10000: {
					PHTransformata t = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
					if (t != null && t.CSS != null && t.CSS.trim().length() > 0)
						mLooperThread.threadHandler.sendEmptyMessage(msg.what);
					else
						threadHandler.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
					break;
				}
				case 10004:
					mLooperThread.threadHandler.sendEmptyMessage(10003);
					break;
				case 10001:
				case 10002:
				case 10003:
				case 10005:
					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
					break;
			}
		}
	};
}
