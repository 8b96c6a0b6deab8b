/*
 * Binds message rows from a database cursor into a list, extending SimpleCursorAdapter with its
 * own bind path. getView inflates or reuses a row and wires click listeners for each view id in
 * the events table, so a tap posts the row position to that id's Handler. It then calls the
 * four-argument bindView and hides the date and recipient views when their columns are blank.
 * bindView copies each column named in _from into the view whose id sits at the same index in _to,
 * caching those views per row in mHolders and splitting the tresc column on its markers.
 * findColumns must run whenever the cursor changes so that the cached column indexes match it.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.WeakHashMap;

public class WiadomoscAdapter extends SimpleCursorAdapter {

    protected Context _context;
    protected Cursor _c;
    protected String[] _from;
    protected int[] _to;
    protected int _rowStyle;
    private LayoutInflater mInflater;
    /**
     * Drawable resource ids indexed by the integer a column holds; setViewImage uses the cell
     * value as the index, so the value 2 shows _iconSet[2].
     */
    private int[] _iconSet;
    /**
     * Kept here rather than in the base class because bindView reads this field; a binder set
     * through setViewBinder is tried for every target view before the default binding.
     */
    private SimpleCursorAdapter.ViewBinder mViewBinder;

    /**
     * Column indexes in the current cursor, aligned position by position with _from and _to; null
     * while there is no cursor.
     */
    private int[] mFrom;

    /**
     * Maps a view id in the row layout to the Handler that receives that view's clicks; null means
     * no click wiring.
     */
    private Hashtable<Integer, Handler> _events = null;

    public WiadomoscAdapter(Context context, Cursor cursor, String _from[], int _to[], int _rowStyle, int[] _iconSet
            ,Hashtable<Integer, Handler> _events ) {
        super(context, _rowStyle, cursor, _from, _to);

        this._context = context;
        this._c = cursor;
        this._from = _from;
        this._to = _to;
        this._rowStyle = _rowStyle;
        this._iconSet = _iconSet;
        this._events = _events;

        // Column indexes are resolved here and again in changeCursor; getColumnIndexOrThrow makes
        // a missing column fail at construction rather than during binding.
        findColumns(cursor, _from);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // getView reads _c directly, so it must follow the base adapter's cursor after every swap.
        this._c = cursor;
        findColumns(cursor, _from);
    }

    private void findColumns(Cursor c, String[] _from) {

        if (c != null) {
            int count = _from.length;
            // The index array is reused when the column count is unchanged and reallocated only
            // when it differs.
            if (mFrom == null || mFrom.length != count) {
                mFrom = new int[count];
            }
            for (int i = 0; i < count; i++) {
                mFrom[i] = c.getColumnIndexOrThrow(_from[i]);

            }
        } else {
            mFrom = null;
        }
    }

    @Override
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Overload with an explicit row position, called from getView. On the first bind of a row view
     * it finds each _to view and stores the array in mHolders, so later binds of the same recycled
     * view skip findViewById; views absent from the layout stay null and are skipped each time.
     */
    public void bindView(View view, Context context, Cursor cursor, int pos) {

        final View[] holders = mHolders.get(view);

        boolean firstTime = false;

        ViewBinder binder = mViewBinder;
        final int count = _to.length;
        final int[] from = mFrom;

        if (holders == null) {
            firstTime = true;
        }
        View v;
        View[] holders2;

        String text;
        if (firstTime) {
            holders2 = new View[count];
        } else {
            holders2 = holders;
        }

        for (int i = 0; i < count; i++) {

            Debug.Debug("Selected adapter","bindView i: " + i);
            if (firstTime) {
                holders2[i] = view.findViewById(_to[i]);
                v = holders2[i];
            } else
                v = holders2[i];

            if (v != null) {

                Debug.Debug("Selected adapter","bindView v not null");
                boolean bound = false;
                // The cursor is moved to pos before each view because a binder may move it, and it
                // is moved back before the default read as well.
                cursor.moveToPosition(pos);
                if (binder != null) {
                    bound = binder.setViewValue(v, cursor, from[i]);
                }

                if (!bound) {

                    cursor.moveToPosition(pos);
                    text = cursor.getString(
                            from[i]
                    );

                    // A NULL column becomes an empty string, so the type-specific setters below
                    // never receive null.
                    if (text == null) {
                        text = "";
                    }
                    // CheckBox is a subclass of TextView, which is why it has to be tested before
                    // the TextView branch.
                    if (v instanceof CheckBox) {
                        setCheckState((CheckBox) v, text);

                    } else if (v instanceof TextView) {
                        // Note: keep the instanceof TextView check at the bottom of these

                        if (this._from[i].toLowerCase().equals("tresc")) {

                            int sys = 0;
                            // shown falls back to the whole text when there is no marker; before
                            // rendering, each literal backslash-n pair in it becomes an HTML line
                            // break.
                            String shown = text;
                            // Only the text after the first _do_ marker is shown, and the marker
                            // is four characters long, hence sys + 4: "A_do_Hi" gives sys = 1 and
                            // shown = "Hi".
                            if (text.contains("_do_")) {
                                sys = text.indexOf("_do_");
                                shown = text.substring(sys + 4);
                            }
                            //skrocona ankieta

                            ((TextView) v).setText(Html.fromHtml(shown.replace("\\n", "<br>")));

                            // quick surveys: the part before "_do_" goes into the first view
                            if (text.contains("SZYBKA ANKIETA")) {
                                // The first target view receives the header: "SZYBKA
                                // ANKIETA_od_X_do_body" gives sys = 19, so that view shows "SZYBKA
                                // ANKIETA X" while the tresc view shows "body". The cast means the
                                // first _to id must name a TextView.
                                View x = holders2[0];
                                // When the marker is absent or sits at index 0, sys is 0 and the
                                // whole text is kept as the header.
                                if (sys > 0) {
                                    text = text.substring(0, sys);
                                }
                                text = text.replace("_od_", " ");
                                (((TextView) x)).setText(text);
                            }

                        } else {
                            ((TextView) holders2[i]).setText(text);
                        }

                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    }
                }
            }
        }

        if (firstTime) {
            // The array is stored only after the loop, so it is complete; the WeakHashMap key lets
            // the entry go once its row view is no longer referenced.
            mHolders.put(view, holders2);
        }
    }

    /**
     * Reads a double by column name at pos and leaves the cursor on pos; it does not use the
     * from/to mapping.
     */
    public double getDouble(Cursor cursor, String wartosc, int pos) {
        cursor.moveToPosition(pos);
        int index = cursor.getColumnIndex(wartosc);
        double res = cursor.getDouble(index);
        return res;
    }

    @Override
    public void setViewImage(ImageView v, String value) {

        // The cell text is the icon index, so "1" selects _iconSet[1]. Non-numeric text, including
        // the empty string used for NULL, throws NumberFormatException, and an index outside
        // _iconSet throws too; either exception leaves bindView and ends in getView's catch.
        int akcja = Integer.parseInt(value);

        Debug.Debug(Debug.DEBUG_TAG_INFO, "StanAkcji: " + value);

        v.setImageResource(_iconSet[akcja]);
    }

    public void setCheckState(CheckBox v, String value) {

        // Any positive number checks the box, while "0" or a negative value clears it; non-numeric
        // text throws NumberFormatException.
        int ac = Integer.parseInt(value);

        v.setChecked(ac > 0);

    }

    /**
     * Listeners are reattached on every call because a recycled row may now show another position;
     * the position travels as a string tag that the click listener parses back.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Debug.Debug("Selected adapter","getView start");

        if (convertView == null) {
            convertView = mInflater.inflate(this._rowStyle, parent, false);
        }

        if (this._events != null) {
            // Each key is tried against five widget types. Casts that don't match throw
            // ClassCastException, which the empty catches absorb, so only the branches matching
            // the found view's class take effect; a CheckBox id matches both the CheckBox and
            // TextView branches, and the later listener replaces the first.
            Enumeration < Integer > enumeration = _events.keys();
            while(enumeration.hasMoreElements()){
                Integer key=enumeration.nextElement();
                Handler handler = this._events.get(key);
                try {
                    final ImageView i = (ImageView) convertView.findViewById(key);
                    if (i != null) {
                        i.setTag("" + position);
                        i.setClickable(true);
                        i.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int index = Integer.parseInt(((String)v.getTag()));
                                sendMsgToHandler(handler, index);
                            }
                        });

                    }
                } catch (Exception e) {
                }

                try {
                    final CheckBox cb = (CheckBox) convertView.findViewById(key);
                    if (cb != null) {
                        cb.setTag("" + position);
                        cb.setClickable(true);
                        cb.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int index = Integer.parseInt(((String) v.getTag()));
                                sendMsgToHandler(handler, index);
                            }
                        });

                    }
                } catch (Exception e) {
                }

                try {
                    final LinearLayout ll = (LinearLayout) convertView.findViewById(key);
                    if (ll != null) {
                        ll.setTag("" + position);
                        ll.setClickable(true);
                        ll.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int index = Integer.parseInt(((String)v.getTag()));
                                sendMsgToHandler(handler, index);
                            }
                        });

                    }
                } catch (Exception e) {
                }


                try {
                    final RelativeLayout rl = (RelativeLayout) convertView.findViewById(key);
                    if (rl != null) {
                        rl.setTag("" + position);
                        rl.setClickable(true);
                        rl.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int index = Integer.parseInt(((String)v.getTag()));
                                sendMsgToHandler(handler, index);
                            }
                        });

                    }
                } catch (Exception e) {
                }



                try {
                    final TextView tv = (TextView) convertView.findViewById(key);
                    if (tv != null) {
                        tv.setTag("" + position);
                        tv.setClickable(true);
                        tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int index = Integer.parseInt(((String)v.getTag()));
                                sendMsgToHandler(handler, index);
                            }
                        });

                    }
                } catch (Exception e) {
                }
            }
        }

        Debug.Debug("Selected adapter","bindView start");

        // Any exception while binding is caught and dropped, so a failing cell leaves the
        // remaining columns of that row unfilled and no error reaches the list.
        try {
            bindView(convertView, _context, _c, position);
        }catch (Exception e){
            e.getMessage();
            String temp = e.getStackTrace().toString() + String.valueOf(e.getCause());

        }

        Debug.Debug("Selected adapter","bindView stop");

        //teraz podmienia pola
        String utworzono = _c.getString(_c.getColumnIndex("utworzono"));
        // _c is read at whatever row bindView left it on, which is position once any target view
        // was bound; the date view is hidden with GONE, freeing its space, when utworzono is NULL
        // or only whitespace.
        if (utworzono == null || utworzono.trim().equals("")){
            ((TextView)convertView.findViewById(R.id.wiadomoscList_data)).setVisibility(View.GONE);
        } else {
            ((TextView)convertView.findViewById(R.id.wiadomoscList_data)).setVisibility(View.VISIBLE);
        }
        // The recipient view is hidden in the same way when adresat is empty after trimming.
        if (_c.getString(_c.getColumnIndex("adresat")).trim().equals("")){
            ((TextView)convertView.findViewById(R.id.wiadomoscList_adresat)).setVisibility(View.GONE);
        } else {
            ((TextView)convertView.findViewById(R.id.wiadomoscList_adresat)).setVisibility(View.VISIBLE);
        }
        Debug.Debug("Selected adapter","getView stop");

        return convertView;

    }

    /**
     * obtainMessage takes a pooled Message already targeted at handler; arg1 carries the row
     * position, and the handler processes it on its own Looper's thread.
     */
    private void sendMsgToHandler(Handler handler, int index) {
        Message msg = handler.obtainMessage();
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    public static class ViewHolder{
        public TextView textView;

    }

    private final WeakHashMap<View, View[]> mHolders = new WeakHashMap<View, View[]>();


}
