/*
 * Shows action rows from a cursor with a color strip, two amounts and a selection checkbox, and
 * keeps the ids of the checked rows in _wybrane. getView first lets the base SimpleCursorAdapter
 * bind the from/to columns. It then reads kolor, wartosc and wartoscbrutto from _c itself and
 * overwrites those views. Checkbox taps go through addCheck and removeCheck, which read the row's
 * id column and update the list that getWybrane returns.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ZadanieAkcjeAdapter extends SimpleCursorAdapter {


	private LayoutInflater _layoutInflater;
    private Cursor _c;

    private int _rowViewResourceId;
    private Hashtable<Integer, Handler> _checkEvents;
    /**
     * Ids of the checked rows as read from the id column; when the caller passes a list, this is
     * that same list, so selection changes reach the caller directly.
     */
    ArrayList<String> _wybrane;

    public ZadanieAkcjeAdapter(Context context, Cursor cursor, String[] from, int[] to, int rowViewResourceId, Hashtable<Integer, Handler> events, ArrayList<String> wybrane) {
        super(context, rowViewResourceId, cursor, from, to);

        this._c = cursor;
		this._rowViewResourceId = rowViewResourceId;
		this._layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._checkEvents = events;
		this._wybrane = wybrane;
		
		// A null selection is replaced by an empty list, and since _wybrane is assigned only here
		// it is non-null from then on.
		if (wybrane == null) {
			this._wybrane = new ArrayList<String>();
		}

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderItem viewHolder;
		View row = convertView;

		// A newly inflated row gets its view holder as its tag and a recycled row returns it, so
		// findViewById runs once per row view.
		if (row == null) {
			row = this._layoutInflater.inflate(
					this._rowViewResourceId,
					parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.llKolor = (LinearLayout)row.findViewById(R.id.szczegoly_zadania_akcja_list_kolor);
            viewHolder.cbCheck = (CheckBox)row.findViewById(R.id.szczegoly_zadania_akcja_list_check);
            viewHolder.tvNazwa = (TextView) row.findViewById(R.id.szczegoly_zadania_akcja_list_nazwa);
            viewHolder.tvWartosc1 = (TextView) row.findViewById(R.id.szczegoly_zadania_akcja_list_wartosc1);
            viewHolder.tvWartosc2 = (TextView) row.findViewById(R.id.szczegoly_zadania_akcja_list_wartosc2);
            viewHolder.tvOpis = (TextView) row.findViewById(R.id.szczegoly_zadania_akcja_list_opis);
				row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}
			
			// Because row is non-null, the base adapter reuses it and fills the from/to columns
			// first; the code below then overwrites the color strip and both amount views.
			super.getView(position, row, parent);
			
			DecimalFormatExtender thousandSeparatorFormat = new DecimalFormatExtender("#,##0.00");

		//ustalenie wartosci
		String percentStringOne = null;
		String percentStringTwo = null;

		// RED stays when moveToPosition fails, and a NULL or unparsable kolor makes parseColor
		// throw, which sets kolor to 0 and hides the strip; "#00FF00" gives a visible green strip,
		// while a color that parses to 0, such as "#00000000", is hidden too.
		int kolor = Color.RED;
		try {
			if (this._c.moveToPosition(position)) {	
			        String value = this._c.getString(this._c.getColumnIndex("kolor"));
					kolor = Color.parseColor(value);
				}
		} catch (Exception ex) {
			kolor = 0;
		}
		
		try {
			if (this._c.moveToPosition(position)) {	
			        // The trimmed raw text is read first so it stays as a fallback if formatting
			        // the double fails; a NULL value throws on trim, and the outer catch then
			        // leaves an empty amount.
			        percentStringOne = this._c.getString(this._c.getColumnIndex("wartosc")).trim();
					try {
						percentStringOne = thousandSeparatorFormat.formatWithouZero(this._c.getDouble(this._c.getColumnIndex("wartosc")));
					} catch (Exception ex) {
						// keep the raw value
					}
				}
		} catch (Exception ex) {
			percentStringOne = null;
		}
		
			if (percentStringOne == null)
				percentStringOne = "";
			
			try {
				if (this._c.moveToPosition(position)) {	
						
				        // A NULL value throws on trim before formatting, which leaves
				        // percentStringTwo null and therefore empty below.
				        percentStringTwo = this._c.getString(this._c.getColumnIndex("wartoscbrutto")).trim();
						percentStringTwo = thousandSeparatorFormat.formatWithouZero(this._c.getDouble(this._c.getColumnIndex("wartoscbrutto")));
	
					}
			} catch (Exception ex) {
				// keep whatever was read so far
			}
			
			
			if (percentStringTwo == null)
				percentStringTwo = "";

		// A single catch covers all the view updates, so a view missing from the layout also skips
		// the updates after it.
		try {
			if (kolor != 0) {
				viewHolder.llKolor.setBackgroundColor(kolor);
				viewHolder.llKolor.setVisibility(View.VISIBLE);
			} else {
				viewHolder.llKolor.setVisibility(View.INVISIBLE);
			}

			viewHolder.tvWartosc1.setText(percentStringOne);
			
			viewHolder.tvWartosc2.setText(percentStringTwo);

		} catch (Exception ex) {
		}
		
		// Every entry configures the same checkbox; the key is not used to look up a view, and the
		// listener only updates _wybrane.
		if(this._checkEvents!=null) {

			Enumeration<Integer> enumeration = _checkEvents.keys();

			while (enumeration.hasMoreElements()) {
				Integer key = enumeration.nextElement();
				Handler handler = this._checkEvents.get(key);

				if(handler==null){
					viewHolder.cbCheck.setVisibility(View.GONE);
					continue;
				}
				viewHolder.cbCheck.setVisibility(View.VISIBLE);
				viewHolder.cbCheck.setTag(""+position);
				viewHolder.cbCheck.setClickable(true);

				// An OnClickListener is used, so the setChecked call below does not trigger
				// addCheck or removeCheck; when onClick runs, isChecked already reports the state
				// after the tap.
				viewHolder.cbCheck.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = Integer.parseInt((String) v.getTag());

						CheckBox cb=(CheckBox)v;
						if (cb.isChecked()){
							addCheck(index);
						}
						else{
							removeCheck(index);
						}
					}
				});

				// The checkbox state follows the selection, including when it is empty.
				if (this._wybrane != null){
					// _c is still on position from the reads above, so this is the row's own id;
					// setting the state on every bind also clears a check left over from the row
					// view's previous use.
					String id = this._c.getString(this._c.getColumnIndex("id"));
					viewHolder.cbCheck.setChecked(this._wybrane.contains(id));
				}
			}
		}

		return row;
	}

	private void addCheck(int index) {

        // The cursor position is saved and restored so a tap does not leave _c on another row; the
        // id is added only if absent, so the list never holds it twice.
        int position=this._c.getPosition();

        this._c.moveToPosition(index);
        String id = this._c.getString(this._c.getColumnIndex("id"));

		if ((this._wybrane != null) && (!this._wybrane.contains(id))){
			this._wybrane.add(id);
		}
        this._c.moveToPosition(position);
	}

	/**
	 * Mirrors addCheck; remove(Object) drops the first matching id, and an id that is not in the
	 * list leaves the list unchanged.
	 */
	private void removeCheck(int index) {
		int position=this._c.getPosition();

        this._c.moveToPosition(index);
        String id = this._c.getString(this._c.getColumnIndex("id"));

		if ((this._wybrane != null) && (this._wybrane.contains(id))){
			this._wybrane.remove(id);
		}
        this._c.moveToPosition(position);

	}

    static class ViewHolderItem {
		CheckBox cbCheck;
		LinearLayout llKolor;
    	TextView tvNazwa;
    	TextView tvWartosc1;
    	TextView tvWartosc2;
    	TextView tvOpis;

    }

	/**
	 * Returns the list itself, not a copy, so it reflects every tap made so far.
	 */
	public ArrayList<String> getWybrane() {
		return this._wybrane;
	}

}
