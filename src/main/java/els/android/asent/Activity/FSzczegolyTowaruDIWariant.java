/*
 * Lists the colour and size variants of one product. The id arrives through the fragment arguments
 * and onCreate reads it. onCreateView then inflates the layout and fills the list straight from
 * the database on the calling thread, with no background work.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import els.android.asent.DB.DataBase;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FSzczegolyTowaruDIWariant extends Fragment {

	private int _idTowaru;
	private View _view;

	private Activity _aParent = null;

	public static FSzczegolyTowaruDIWariant newInstance(int idTowaru) {

		FSzczegolyTowaruDIWariant f = new FSzczegolyTowaruDIWariant();

		Bundle b = new Bundle();
		b.putInt("idTowaru", idTowaru);
		f.setArguments(b);

		return f;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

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
		_view = inflater.inflate(R.layout.towar_dodatkowe_info_wariant, container, false);

		listWariantyTowaruLoadData();

		return _view;

	}

	private void listWariantyTowaruLoadData() {

		try {

			ArrayList<HashMap<String, String>> recordList;
			SimpleAdapter adapter = null;

			// Each map is one variant row. SimpleAdapter copies the values under "nazwakolor" and
			// "nazwarozmiar" into the two row text views, matched by position in from and to.
			recordList = DataBase.Instance()
					.pobierzWariantyTowaru(_idTowaru);

			String[] from = {"nazwakolor", "nazwarozmiar"};
			int[] to = {R.id.towardodatkoweinfowariant_kolor, R.id.towardodatkoweinfowariant_rozmiar};

			// If adapter construction throws, adapter stays null and the list is given no adapter.
			try {
				adapter = new SimpleAdapter(_aParent,
					recordList, R.layout.towar_dodatkowe_info_wariant_list, from, to);
			} catch (Exception e) {
				e.getMessage();
			}

			ListView lv = ((ListView) _view
					.findViewById(R.id.towar_dodatkowe_info_wariant_lv));

			lv.setAdapter(adapter);

		} catch (SQLException sqle) {

			throw sqle;

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Same home handling as the price fragment: the host must be
		// ASzczegolyTowaruDodatkoweInfo.
		if (item.getItemId() == android.R.id.home) {

			((ASzczegolyTowaruDodatkoweInfo) _aParent).zakonczDI();

		}

		return super.onOptionsItemSelected(item);
	}

}
