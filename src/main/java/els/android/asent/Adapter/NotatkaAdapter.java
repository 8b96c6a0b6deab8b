/*
 * Shows notes, inserting a header layout wherever the "opis" column changes from the previous row.
 * Each header shows, for the row's contractor, the total and active note counts. zliczNotatki
 * fills those counts into rodzajeNotatek by scanning a cursor. Until it is called, every header
 * shows empty counts. getItemViewType and getView both move the shared cursor, so each
 * re-positions before reading.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.Format;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class NotatkaAdapter extends SelectedAdapter {

    private Cursor _c;
    private int _rowNotatkaViewResourceId;
    private String[] from;

    /**
     * Maps a contractor id to [all notes, active notes]. Only zliczNotatki writes it and nothing
     * clears it, so a second call on the same data adds to the existing counts.
     */
    private Hashtable<Integer, List<Integer>> rodzajeNotatek = new Hashtable<Integer, List<Integer>>();

    private int TYPE_NAGLOWEK_DANE = 0;
    private int TYPE_DANE = 1;

    public NotatkaAdapter(Context context, Cursor c, String[] from, int[] to, int rowNotatkaViewResourceId, int rowViewResourceId, Hashtable<String, Format> formatSet, Hashtable<Integer, Handler> checkEvents, Hashtable<Integer, Integer> warningFields) {
        super(context, c, from, to, rowNotatkaViewResourceId, rowViewResourceId, new int[]{}, formatSet, checkEvents, warningFields);

        this._c = c;
        this._rowNotatkaViewResourceId = rowNotatkaViewResourceId;
        this.from = from;
    }

    /**
     * Example: rows (contractor 5, active), (5, inactive), (7, active) give the map 5→[2,1] and
     * 7→[1,1], and the method returns [3,2]. The first returned value counts every row, and the
     * second counts active rows only.
     */
    public List<Integer> zliczNotatki(Cursor c) {

        int aktywne = 0;
        int nieaktywne = 0;

        for (boolean jest = c.moveToFirst(); jest; jest = c.moveToNext()) {

            boolean aktywna = (c.getInt(c.getColumnIndex("aktywna")) > 0)?true:false;

            int idkntr = c.getInt(c.getColumnIndex("idkontrahenta"));

            Integer[] tmp = {0,0}; //wszystkie/aktywne

            if (rodzajeNotatek.containsKey(idkntr)) {
                // The stored list is fixed-size, so it is copied into an array, incremented, and
                // stored again under the same key.
                tmp = rodzajeNotatek.get(idkntr).toArray(new Integer[2]);
                tmp[0]++;
                if (aktywna) tmp[1]++;
                rodzajeNotatek.remove(idkntr);
            } else {
                tmp[0] = 1;
                tmp[1] = (aktywna)?1:0;
            }
            rodzajeNotatek.put(idkntr, Arrays.asList(tmp));

            nieaktywne ++;
            if (aktywna) {
                aktywne ++;
            }
        }
        // Leaves the cursor on the first row after the scan.
        c.moveToFirst();

        return Arrays.asList(new Integer[]{nieaktywne, aktywne});
    }

    @Override
    public int getItemViewType(int position) {

        // This check leaves the cursor on position-1 when that row exists, so callers must move it
        // back before reading the current row.
        boolean enabled = _c.moveToPosition(position);
        String opis00 = "";
        String opis01 = "";
        int ret = TYPE_DANE;

        // naglowek, gdy opis rozni sie od poprzedniego wiersza lub dla pierwszego wiersza
        if (Arrays.asList(from).contains("opis")) {
            if (enabled) opis00 = _c.getString(_c.getColumnIndex("opis"));

            try {
                // At position 0, moving to -1 returns false and the previous description stays "".
                // The position==0 test forces a header anyway. Example: descriptions "A","A","B"
                // give header, data, header.
                if (_c.moveToPosition(position - 1)) opis01 = _c.getString(_c.getColumnIndex("opis"));
            } catch (Exception e) {}

            if (!opis00.trim().equals(opis01.trim()) | (position == 0)) ret = TYPE_NAGLOWEK_DANE;
        }
        return ret;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // The "opis" view is hidden only when a layout is inflated for a data row. Recycled views
        // keep that choice, which holds only because the list reuses views per type (see
        // getViewTypeCount).
        if (convertView == null) {
            convertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(_rowNotatkaViewResourceId, parent, false);
            if (viewType == TYPE_DANE) {
                try {
                    convertView.findViewWithTag("opis").setVisibility(View.GONE);
                } catch (Exception e) {}
            }
        }

        if (viewType == TYPE_NAGLOWEK_DANE) {

            if (rodzajeNotatek != null) {

                // If the contractor id cannot be read, it stays -1 and normally has no entry in
                // the map, so both counts are shown blank.
                int idn = -1;
                try {
                    if (_c.moveToPosition(position)) idn = _c.getInt(_c.getColumnIndex("idkontrahenta"));
                } catch (Exception e) {}

                if (rodzajeNotatek.containsKey(idn)) {
                    Integer[] tmp_kntr = rodzajeNotatek.get(idn).toArray(new Integer[2]);
                    View v = convertView.findViewWithTag("opis01");
                    if (tmp_kntr[0] != null) ((TextView) v).setText("" + tmp_kntr[0]);
                    else ((TextView) v).setText("");

                    v = convertView.findViewWithTag("opis02");

                    if (tmp_kntr[1] != null) ((TextView) v).setText("" + tmp_kntr[1]);
                    else ((TextView) v).setText("");
                } else {
                    ((TextView) convertView.findViewWithTag("opis01")).setText("");
                    ((TextView) convertView.findViewWithTag("opis02")).setText("");
                }
            }
        }

        // The superclass binds the rest of the row after the header counts are set.
        super.getView(position, convertView, parent);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list hands header rows only recycled header views, and data
        // rows only data views whose "opis" is already hidden.
        return 2; //naglowek i dane
    }
}
