/*
 * A cursor-backed adapter that colours each row's text by comparing the row's iduzytkownika with
 * the selected salesperson. It does this for both the normal view and the dropdown view.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.R;

public class SamochodAdapter extends SimpleCursorAdapter {

    protected Context _context;
    protected Cursor _c;
    protected String[] _from;
    protected int[] _to;
    protected int _rowStyle;
    private int[] mFrom;
    private boolean _uwzgledniajWymiane;
    protected int selectedPos = -1;

    public SamochodAdapter(Context con, Cursor c, String[] from, int[] to, int rowStyle, boolean uwzgledniajWymiane) {

        super(con, rowStyle, c, from, to);
        _context = con;
        _c = c;
        _from = from;
        _to = to;
        _rowStyle = rowStyle;
        _uwzgledniajWymiane = uwzgledniajWymiane;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    /**
     * Reads iduzytkownika and wymianaoleju at the row's cursor position, leaving both at 0 if the
     * move fails, then picks red or jasnoszary. With _uwzgledniajWymiane set, red needs a matching
     * ID and a wymianaoleju above 0: a match with wymianaoleju 3 gives red, while a match with 0
     * gives jasnoszary. Without the flag, a matching ID alone gives red.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        super.getView(position, view, parent);

        int jasnoszary = _context.getResources().getColor(R.color.jasnoszary);

        int iduzytkownika = 0;
        int wymianaoleju = 0;
        if (_c.moveToPosition(position)) {

            iduzytkownika = _c.getInt(_c.getColumnIndex("iduzytkownika"));
            wymianaoleju = _c.getInt(_c.getColumnIndex("wymianaoleju"));
        }

        boolean niebieski = _uwzgledniajWymiane ?
                iduzytkownika != Wlasciwosci.Instance().getWybranyHandlowiecID() || wymianaoleju <= 0 :
                iduzytkownika != Wlasciwosci.Instance().getWybranyHandlowiecID();

        tv.setTextColor(niebieski ? jasnoszary : Color.RED);

        return view;
    }
}
