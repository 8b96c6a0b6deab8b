/*
 * Renders an array of Slownik entries as two-line list rows. An entry whose Wartosc is zero
 * becomes a grey row that shows only Symbol, not underlined. Any other entry becomes a bordered
 * row with an underlined Symbol and, when present, Nazwa on a second line. The same array is
 * handed to ArrayAdapter, which supplies the row count, and kept in _dane, which getView indexes
 * by position.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Helper.Slownik;
import els.android.asent.R;

public class ArrayAdapterNWPB extends ArrayAdapter {
	protected Context _context;
	protected int _rowViewResourceId;
	protected Slownik[] _dane;

	public ArrayAdapterNWPB(Context context, Slownik[] dane) {

		super(context, R.layout.alert_list_item_double,R.id.txt1, dane);

		this._context = context;
		this._rowViewResourceId = R.layout.alert_list_item_double;
		this._dane = dane;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only when none is supplied is a new one inflated from
		// alert_list_item_double.
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(_rowViewResourceId, parent, false);
		}

		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.llbak);

		// A recycled row may come from either branch, so each branch sets the background, the
		// underline flag and the visibility of txt2 itself instead of relying on layout defaults.
		if (_dane[position].Wartosc == 0)// pusty wiersz
		{
			ll.setBackgroundDrawable(_context.getResources().getDrawable(
					R.color.bazowy_szary));
			TextView t1 = (TextView) convertView.findViewById(R.id.txt1);
			// Clears only the underline bit and keeps the other paint flags, because a reused row
			// may have been underlined by the item branch.
			t1.setPaintFlags(t1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG)); //turn off the underline
			t1.setText(this._dane[position].Symbol);

			TextView t2 = (TextView) convertView.findViewById(R.id.txt2);
			t2.setVisibility(View.GONE);

		} else // ITEM
		{
			
			ll.setBackgroundDrawable(_context.getResources().getDrawable(
					 R.drawable.border_actionbar));
			
			TextView t1 = (TextView) convertView.findViewById(R.id.txt1);
			t1.setPaintFlags(t1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //turn on the underline
			t1.setText(this._dane[position].Symbol);

			TextView t2 = (TextView) convertView.findViewById(R.id.txt2);
			// A null Nazwa hides the second line entirely rather than leaving an empty line in the
			// row.
			if (this._dane[position].Nazwa != null) {
				t2.setText(this._dane[position].Nazwa);
				t2.setVisibility(View.VISIBLE);
			} else {
				t2.setVisibility(View.GONE);
			}

		}

		return convertView;
	}
}
