/*
 * Shows a cursor of stock items as list rows. Each row has a checkbox, "N" and "W" flag badges,
 * and columns that can be formatted or coloured as warnings. The constructor builds the starting
 * set of selected item ids; a sentinel entry expands to every id in the cursor. It also reads the
 * product-name text size and line count from the user's settings. getView fills or reuses a row
 * holder and wires the checkbox to a Handler and to addCheck/removeCheck. It then lets
 * SimpleCursorAdapter bind the mapped columns before overriding formatted and warning fields. All
 * these methods share one cursor and move its position, so each read must follow a moveToPosition.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultiselectStanMagazynowyAdapter extends SimpleCursorAdapter {

    /**
     * Selected item ids as strings from the "id" column. The caller's list object is kept and
     * changed in place, unless it was null or the all-rows sentinel; in those cases a new list
     * replaces it.
     */
    ArrayList<String> _wybrani;
    private LayoutInflater _layoutInflater;
    /**
     * Each entry's Handler receives the clicked row position. The key itself is never read.
     */
    private Hashtable<Integer, Handler> _checkEvents;
    private int _rowViewResourceId;
    /**
     * Index 0 is the badge background for an unset flag and index 1 for a set flag, so at least
     * two entries are required.
     */
    private int[] _iconSet;
    private Cursor _c;
    /**
     * Key is an index into _from/_to; value is the text colour used when that column's integer
     * value is zero or below.
     */
    private Hashtable<Integer, Integer> _warningFields;
    protected Context _context;
    protected String[] _from;
    protected int[] _to;

    /**
     * Key is an index into _from/_to; the Format is applied to that column read as a double.
     */
    private Hashtable<Integer, Format> _formatSet;

    /**
     * Defaults to 20 dip and 1 line; the constructor replaces them with per-user settings when the
     * lookup succeeds.
     */
    int rozmiarTekstuNazwaTowaru;
    int maxLinesNazwaTowaru;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolderItem {

        CheckBox cbCheck;
        TextView tvSymbol;
        TextView tvNazwa;
        TextView tvCena;
        TextView tvStan;
        TextView tvNowosc;
        TextView tvWyprzedaz;
    }

    public MultiselectStanMagazynowyAdapter(Context context, Cursor c, String[] from, int[] to, int rowViewResourceId, int[] iconSet, Hashtable<Integer, Format> formatSet, Hashtable<Integer, Handler> checkEvents, ArrayList<String> wybrani, Hashtable<Integer, Integer> warningFields) {

        super(context, rowViewResourceId, c, from, to);
        this._c = c;
        this._context = context;
        this._from = from;
        this._to = to;

        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this._checkEvents = checkEvents;
        this._iconSet = iconSet;

        this._formatSet = formatSet;

        this._rowViewResourceId = rowViewResourceId;

        this._wybrani = wybrani;

        this._warningFields = warningFields;

        // pojedynczy wpis Integer.MIN_VALUE oznacza zaznaczenie wszystkich wierszy kursora
        if (_wybrani == null) {
            _wybrani = new ArrayList<String>();
        } else if (_wybrani.size() == 1 && _wybrani.get(0).trim().equals(String.valueOf(Integer.MIN_VALUE))) {
            _wybrani = new ArrayList<String>();
            for (boolean jest = _c.moveToFirst(); jest; jest = _c.moveToNext()) {
                String idw = _c.getString(_c.getColumnIndex("id"));
                if (!_wybrani.contains(idw)) _wybrani.add(idw);
            }
            // Rewinds the cursor after the full scan, so it is not left past the last row.
            _c.moveToFirst();
        }

        this.rozmiarTekstuNazwaTowaru = 20;
        // Any failure in the settings lookup keeps the 20 dip default.
        try {
            this.rozmiarTekstuNazwaTowaru = DL_PHKU.Get_By_Numer(
                            PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode()
                                , Wlasciwosci.Instance().getWybranyHandlowiecID()
                                , Integer.class
                        ).intValue();
        } catch (Exception e) {}

        this.maxLinesNazwaTowaru = 1;
        // Any failure here keeps the single-line default.
        try {
            this.maxLinesNazwaTowaru = DL_PHKU.Get_By_Numer(
                            PHKU.MAX_LINES_NAZWA_TOWARU.getCode()
                                , Wlasciwosci.Instance().getWybranyHandlowiecID()
                                , Integer.class
                    ).intValue();
        } catch (Exception e) {}
    }

    /**
     * The argument is a cursor position, not an item id. It is turned into the row's "id" string,
     * and the cursor is then moved back so any binding in progress still reads the right row.
     */
    private void addCheck(int id) {
        int currentPosition = _c.getPosition();
        _c.moveToPosition(id);
        String idw = _c.getString(_c.getColumnIndex("id"));
        if (_wybrani != null) if (!_wybrani.contains(idw)) _wybrani.add(idw);
        _c.moveToPosition(currentPosition); //przywracamy
    }

    /**
     * Mirror of addCheck: resolves the position to an id, drops it from the selection, and
     * restores the cursor position.
     */
    private void removeCheck(int id) {
        int currentPosition = _c.getPosition();
        _c.moveToPosition(id);
        String idw = _c.getString(_c.getColumnIndex("id"));
        if (_wybrani != null) if (_wybrani.contains(idw)) _wybrani.remove(idw);
        _c.moveToPosition(currentPosition); //przywracamy
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolderItem viewHolder2;

        if (view == null) {

            view = _layoutInflater.inflate(_rowViewResourceId, parent, false);
            viewHolder2 = new ViewHolderItem();

            viewHolder2.cbCheck = (CheckBox) view.findViewById(R.id.stany_magazynowe_list_check);
            viewHolder2.tvSymbol = (TextView) view.findViewById(R.id.stany_magazynowe_list_lblSymbol);
            viewHolder2.tvNazwa = (TextView) view.findViewById(R.id.stany_magazynowe_list_lblNazwa);
            viewHolder2.tvCena = (TextView) view.findViewById(R.id.stany_magazynowe_list_lblCena);
            viewHolder2.tvStan = (TextView) view.findViewById(R.id.stany_magazynowe_list_lblStan);
            viewHolder2.tvNowosc = (TextView) view.findViewById(R.id.stany_magazynowe_list_opcjaNowosc);
            viewHolder2.tvWyprzedaz = (TextView) view.findViewById(R.id.stany_magazynowe_list_opcjaWyprzedaz);

            view.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolderItem) view.getTag();
        }

        // Positions the cursor on this row before its "id" is read for the checkbox state.
        _c.moveToPosition(position);

        if (_checkEvents != null) {
            Enumeration<Integer> e = _checkEvents.keys();
            while (e.hasMoreElements()) {
                Integer i = e.nextElement();
                final Handler handler = _checkEvents.get(i);

                if (handler == null) {
                    // brak eventow dla tego widoku
                    viewHolder2.cbCheck.setVisibility(View.GONE);
                } else {
                    viewHolder2.cbCheck.setVisibility(View.VISIBLE);
                    // The position is stored as a string tag, and the click listener parses it
                    // back when the click happens.
                    viewHolder2.cbCheck.setTag(position + "");
                    viewHolder2.cbCheck.setClickable(true);
                    viewHolder2.cbCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = Integer.parseInt((String)view.getTag());
                            // The Handler is notified before the selection list changes, so it
                            // sees the list as it was before the click.
                            sendMsgToHandler(handler, position);
                            if (((CheckBox)view).isChecked()) addCheck(position);
                            else removeCheck(position);
                        }
                    });
                    if (_wybrani != null)
                        if (_wybrani.size() >0) {
                            String idw = _c.getString(_c.getColumnIndex("id"));
                            // The checkbox is checked when this row's id is in the selection list.
                            viewHolder2.cbCheck.setChecked(_wybrani.contains(idw));
                        }
                }
            }
        }

        // SimpleCursorAdapter binds the from/to columns into this view. The formatted and warning
        // values below are written afterwards so its plain text does not overwrite them.
        super.getView(position, view, parent);

        viewHolder2.tvNowosc.setText("N");
        // A "nowosc" value above 0 gives the active badge (_iconSet[1], dark text); 0 or less
        // gives the inactive one.
        if (_c.getInt(_c.getColumnIndex("nowosc")) > 0) {
            viewHolder2.tvNowosc.setBackgroundResource(_iconSet[1]);
            viewHolder2.tvNowosc.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_dark));
        } else {
            viewHolder2.tvNowosc.setBackgroundResource(_iconSet[0]);
            viewHolder2.tvNowosc.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_light_2));
        }

        viewHolder2.tvWyprzedaz.setText("W");
        // Same rule as the "N" badge, driven by the "wyprzedaz" column.
        if (_c.getInt(_c.getColumnIndex("wyprzedaz")) > 0) {
            viewHolder2.tvWyprzedaz.setBackgroundResource(_iconSet[1]);
            viewHolder2.tvWyprzedaz.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_dark));
        } else {
            viewHolder2.tvWyprzedaz.setBackgroundResource(_iconSet[0]);
            viewHolder2.tvWyprzedaz.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_light_2));
        }

        // For each key i, column _from[i] is read as a double and written through its Format into
        // view _to[i]. Example: key 2 with a DecimalFormat "0.00" turns 12.5 into "12.50". A
        // missing column, view or format is swallowed, so the bound text stays.
        if (_formatSet != null) {
            Enumeration<Integer> e = _formatSet.keys();

            while (e.hasMoreElements()) {
                int i = (int) e.nextElement();

                Format tmp = null;
                try {
                    tmp = _formatSet.get(i);
                } catch (Exception ex) {
                }

                try {
                    _c.moveToPosition(position);
                    double v = _c.getDouble(_c.getColumnIndex(_from[i]));
                    TextView tv = (TextView) view.findViewById(_to[i]);

                    if (tv != null)
                        tv.setText(tmp.format(v));

                } catch (Exception ex) {
                }
            }
        }

        // Example: a column value of 0 or -3 gets the configured warning colour, while 5 gets the
        // jasnoszary2 grey.
        if (_warningFields != null) {
            Enumeration<Integer> e = _warningFields.keys();

            while (e.hasMoreElements()) {
                int i = (int) e.nextElement();
                int color = _warningFields.get(i);
                try {
                    _c.moveToPosition(position);
                    int v = _c.getInt(_c.getColumnIndex(_from[i]));
                    TextView tv = (TextView) view.findViewById(_to[i]);
                    if (tv != null)
                        if (v <= 0) tv.setTextColor(color); else
                            tv.setTextColor(_context.getResources().getColor(R.color.jasnoszary2));
                } catch (Exception ex) {
                }
            }
        }

        // Applied on every bind, so recycled rows also take the configured size and line limit.
        viewHolder2.tvNazwa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarTekstuNazwaTowaru);
        viewHolder2.tvNazwa.setMaxLines(maxLinesNazwaTowaru);

        return view;
    }

    /**
     * Returns the live selection list, which later clicks keep changing.
     */
    public ArrayList<String> getWybrani() {
        return this._wybrani;
    }

    /**
     * arg1 carries the row position of the clicked checkbox.
     */
    private void sendMsgToHandler(Handler h, int id) {
        Message msg = h.obtainMessage();
        msg.arg1 = id;
        h.sendMessage(msg);
    }
}
