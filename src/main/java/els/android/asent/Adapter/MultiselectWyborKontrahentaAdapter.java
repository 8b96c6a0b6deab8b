/*
 * Shows a cursor of contractors as list rows. Each row has a checkbox, a chain label, a visit icon
 * that depends on the bad-payer flag, an optional colour strip, and a name underlined when the
 * contractor has a note. Checked rows are tracked by cursor position in _checks. A caller-supplied
 * list of contractor ids, when non-empty, decides each checkbox state instead. Clicks on the
 * checkbox, the visit icon or the chain area send the row position to the Handler registered for
 * them. getView moves the shared cursor to the row, applies the custom bindings, lets
 * SimpleCursorAdapter bind the mapped columns, and then underlines the bound name.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultiselectWyborKontrahentaAdapter extends SimpleCursorAdapter {

    ArrayList<String> _wybrani;
    /**
     * Cursor positions checked through the checkbox. These are positions, not contractor ids, so
     * they match rows only while the same cursor is shown.
     */
    private ArrayList<Integer> _checks;
    private LayoutInflater _layoutInflater;
    private Hashtable<Integer, Handler> _checkEvents;
    /**
     * Keyed by view id. Only the visit icon id and the chain area id are acted on in getView.
     */
    private Hashtable<Integer, Handler> _events;
    private int _rowViewResourceId;
    private Cursor _c;
    protected Context _context;
    protected String[] _from;
    protected int[] _to;
    private boolean _ulica;

    /**
     * Caches a row's child views in the row's tag for reuse.
     */
    static class ViewHolderItem {

        CheckBox cbCheck;
        TextView tvSymbol;
        TextView tvNazwa;
        TextView tvMiastoUlica;
        ImageView ivFolder;
        ImageView ivTyp;//ikonka typu zdarzenia
        TextView tvNazwaKrotka;//nazwa sieci
        RelativeLayout rlSiec;
        LinearLayout llkolor;
    }

    public MultiselectWyborKontrahentaAdapter(Context context, Cursor c, String[] from, int[] to,
                                              int rowViewResourceId, int[] iconSet, int noneMatchId,
                                              Hashtable<String, Format> formatSet,
                                              Hashtable<Integer, Handler> actions,
                                              Hashtable<Integer, Handler> checkEvents,
                                              ArrayList<String> wybrani) {

        super(context, rowViewResourceId, c, from, to);

        this._ulica = false;
        _checks = new ArrayList<Integer>();
        this._c = c;
        this._context = context;
        this._from = from;
        this._to = to;

        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this._checkEvents = checkEvents;
        this._events = actions;

        this._rowViewResourceId = rowViewResourceId;

        this._wybrani = wybrani;

        try {
            this._ulica= DL_PHKU.Get_By_Numer(
                    PHKU.ULICA_ZAMIAST_NAZWY_KONTRAHENT.getCode()
                    , Wlasciwosci.Instance().getWybranyHandlowiecID()
                    , Integer.class).intValue() > 0;
        } catch (Exception ex) {
        }

    }

    /**
     * Ignores a position that is already present, so the list holds each position once.
     */
    private void addCheck(int id) {
        if (!_checks.contains(id)) _checks.add(id);
    }

    private void removeCheck(int id) {
        // The removal goes through indexOf. This is because remove with an int argument would
        // remove by index rather than by value: with _checks = [7, 3], remove(3) would try the
        // fourth slot, while indexOf(3) gives 1 and removes the 3.
        if (_checks.contains(id)) _checks.remove(_checks.indexOf(id));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final ViewHolderItem viewHolder2;

        if (view == null) {

            view = _layoutInflater.inflate(_rowViewResourceId, parent, false);
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER,
                    "SelectedLetterAdapterMultiselect adapter getView create");
            viewHolder2 = new ViewHolderItem();

            viewHolder2.cbCheck = (CheckBox) view.findViewById(R.id.wybKontList_elem_check);
            viewHolder2.ivTyp = (ImageView) view.findViewById(R.id.wybKontList_elem_typ_zdarzenia_icon);
            viewHolder2.tvSymbol = (TextView) view.findViewById(R.id.wybKontList_lblSymbol);
            viewHolder2.tvNazwa = (TextView) view.findViewById(R.id.wybKontList_lblNazwa);
            viewHolder2.tvMiastoUlica = (TextView) view.findViewById(R.id.wybKontList_lblMiastoUlica);
            viewHolder2.ivFolder = (ImageView) view.findViewById(R.id.wybKontList_elem_icon2);
            viewHolder2.tvNazwaKrotka = (TextView) view.findViewById(R.id.wybKontList_elem_nazwa_krotka);
            viewHolder2.rlSiec = (RelativeLayout) view.findViewById(R.id.wybKontList_RL_siec);
            viewHolder2.llkolor = (LinearLayout) view.findViewById(R.id.wybKontList_kolor);

            view.setTag(viewHolder2);
        } else {
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER,
                    "SelectedLetterAdapterMultiselect adapter getView holder");
            viewHolder2 = (ViewHolderItem) view.getTag();
        }

        // Every column read below depends on the cursor being on this row.
        _c.moveToPosition(position);
        try {
            // A non-empty "siec" shows the chain name and its area, and an empty one hides the
            // area. Any exception is swallowed and leaves the area as the recycled view had it.
            if (_c.getString(_c.getColumnIndex("siec")).length() > 0) {
                viewHolder2.tvNazwaKrotka.setText(_c.getString(_c.getColumnIndex("siec")));
                viewHolder2.rlSiec.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.wybKontList_RL_siec);
                viewHolder2.rlSiec.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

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
                    viewHolder2.cbCheck.setTag(position + "");
                    viewHolder2.cbCheck.setClickable(true);
                    viewHolder2.cbCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = Integer.parseInt((String)view.getTag());
                            // The Handler is notified first, and the checked-position list is
                            // updated afterwards.
                            sendMsgToHandler(handler, position);
                            if (((CheckBox)view).isChecked()) addCheck(position);
                            else removeCheck(position);
                        }
                    });
                    // The state from _checks is set first and then overridden by _wybrani when
                    // that list is non-empty. Example: position 3 is in _checks, but this row's id
                    // "17" is missing from a non-empty _wybrani, so the box ends unchecked.
                    viewHolder2.cbCheck.setChecked(_checks.indexOf(position) >= 0);

                    if (_wybrani != null)
                        if (_wybrani.size() >0) {
                            viewHolder2.cbCheck.setChecked(_wybrani.contains(_c.getString(_c.getColumnIndex("id"))));
                        }
                }

            }
        }

        if (_events != null) {
            Enumeration<Integer> e = _events.keys();
            while (e.hasMoreElements()) {
                Integer i = e.nextElement();
                // Each registered Handler is hooked to the view whose id matches its key. The
                // clicked position travels in the view's tag.
                final Handler handler = _events.get(i);
                //zdarenie
                if (i == R.id.wybKontList_elem_typ_zdarzenia_icon) {
                    viewHolder2.ivTyp.setTag(position + "");
                    viewHolder2.ivTyp.setClickable(true);
                    viewHolder2.ivTyp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                              int position = Integer.parseInt((String)view.getTag());
                            sendMsgToHandler(handler, position);
                        }
                    });
                }

                //siec
                if (i == R.id.wybKontList_RL_siec) {
                    viewHolder2.rlSiec.setTag(position + "");
                    viewHolder2.rlSiec.setClickable(true);
                    viewHolder2.rlSiec.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = Integer.parseInt((String)view.getTag());
                            sendMsgToHandler(handler, position);
                        }
                    });
                }
            }
        }


        try {
            // A "zlyplatnik" value above 0 gives the bad-payer visit icon; anything else gives the
            // plain one.
            if (_c.getInt(_c.getColumnIndex("zlyplatnik")) > 0) {
                viewHolder2.ivTyp.setImageResource(R.drawable.ic_action_wizyta_zly_platnik);
            } else {
                viewHolder2.ivTyp.setImageResource(R.drawable.ic_action_wizyta);
            }
        } catch (Exception e) {
        }
        //kolor
        try {
            // 0 means no colour strip. An empty string, an unparsable value, or a colour that
            // parses to 0 hides the strip with INVISIBLE, which keeps its space in the layout.
            // Example: "#FF0000" shows a red strip, while "abc" falls back to 0 and hides it.
            int kolor = 0x00000000;
        String k = _c.getString(_c.getColumnIndex("kolor"));
        if (!k.trim().equals("")) {
            try {
                kolor = Color.parseColor(k.trim());
            } catch (Exception e) { kolor = 0x00000000; };
        }
        if (kolor != 0) {
            viewHolder2.llkolor.setVisibility(View.VISIBLE);
            viewHolder2.llkolor.setBackgroundColor(kolor);
        } else {
            viewHolder2.llkolor.setVisibility(View.INVISIBLE);
        }
        } catch (Exception ee) {}


        // SimpleCursorAdapter binds the mapped columns here, which includes the name text. The
        // underline below must come after this, or the bound text would replace it.
        super.getView(position, view, parent);

        // podkreslenie nazwy kontrahenta z notatka
        try {
            // A "notatka" value of exactly 1 underlines the whole bound name. Any other value sets
            // the name again as a SpannableString built from the bound text.
            if (_c.getInt(_c.getColumnIndex("notatka")) == 1) {
                SpannableString content = new SpannableString(viewHolder2.tvNazwa.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                viewHolder2.tvNazwa.setText(content);
            } else {
                SpannableString content = new SpannableString(viewHolder2.tvNazwa.getText());
                content.removeSpan(viewHolder2.tvNazwa);
                viewHolder2.tvNazwa.setText(content);
            }
        } catch (Exception e) {
            String s = "" + e.getMessage();
        }

        return view;
    }

    /**
     * arg1 carries the row position of the clicked view.
     */
    private void sendMsgToHandler(Handler h, int id) {
        Message msg = h.obtainMessage();
        msg.arg1 = id;
        h.sendMessage(msg);
    }

}
