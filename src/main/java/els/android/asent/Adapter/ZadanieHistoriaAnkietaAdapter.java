/*
 * Shows the entries of an in-memory list of AnkietaHistoriaLayout objects, one row each. getView
 * inflates a row once and caches its five text views in a ViewHolder kept as the row's tag. It
 * fills them with the entry's symbol and its saved and approved date and time, formatted by the
 * shared Wlasciwosci instance. The list given to the constructor is both the base adapter's data
 * and the list getView indexes, so a change to it reaches both.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.AnkietaHistoriaLayout;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ZadanieHistoriaAnkietaAdapter extends ArrayAdapter {

    /**
     * The same list handed to the base ArrayAdapter, which supplies the row count; getView reads
     * entries from it by position.
     */
    protected ArrayList<AnkietaHistoriaLayout> itemList;
    protected Context _context;
    protected int _rowStyle;
	private LayoutInflater _layoutInflater;
    private Hashtable<Integer, Handler> _events = null;

	public ZadanieHistoriaAnkietaAdapter(Context context, ArrayList<AnkietaHistoriaLayout> items, int rowStyle, Hashtable<Integer, Handler> events) {

        super(context, rowStyle, items);

		this.itemList = items;
        this._context = context;
        this._rowStyle = rowStyle;
        this._events = events;
		this._layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView != null) {
            // Get the view holder back and get fast access to the TextView
                holder = (ViewHolder) convertView.getTag();

        } else {
            // Create new convertView
            convertView = this._layoutInflater.inflate(
                    this._rowStyle,
                    parent, false);

            // The holder performs the findViewById lookups once, and recycled rows get it back
            // from their tag.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        if ((this._events != null)) {
            Enumeration < Integer > enumeration = _events.keys();
            while(enumeration.hasMoreElements()){
                Integer key=enumeration.nextElement();
                Handler handler = this._events.get(key);
            }
        }

            // position indexes itemList directly, so the list must still hold at least as many
            // entries as the count the base adapter last reported.
            Object o = this.itemList.get(position);
            AnkietaHistoriaLayout ahl = (AnkietaHistoriaLayout) o;

            holder.tvSymbol.setText(ahl.symbol+"");

            holder.tvZapisanoData.setText("" + Wlasciwosci.Instance().FORMAT_DATY.format(ahl.zapisano));

            holder.tvZapisanoGodz.setText("" + Wlasciwosci.Instance().FORMAT_CZASU.format(ahl.zapisano));


            // Without an approval date, the date view gets placeholder text and is made INVISIBLE,
            // which keeps its space in the layout; both branches set text and visibility, so a
            // recycled row never shows a previous entry's approval.
            if (ahl.zatwierdzono == null) {
                holder.tvZtwData.setText("2000-01-01");
                holder.tvZtwData.setVisibility(View.INVISIBLE);
            } else {
                holder.tvZtwData.setText("" + Wlasciwosci.Instance().FORMAT_DATY.format(ahl.zatwierdzono));
                holder.tvZtwData.setVisibility(View.VISIBLE);

            }

            // The approval time follows the same rule but becomes an empty string instead of being
            // hidden.
            String czas;
            if (ahl.zatwierdzono == null)
                czas = "";
            else
                czas = Wlasciwosci.Instance().FORMAT_CZASU.format(ahl.zatwierdzono);

            holder.tvZtwGodz.setText("" + czas);

	return convertView;
	}

    private void sendMsgToHandler(Handler handler, int index) {
        Message msg = handler.obtainMessage();
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    public static class ViewHolder {

        TextView tvSymbol;
        TextView tvZapisanoData;
        TextView tvZapisanoGodz;
        TextView tvZtwGodz;
        TextView tvZtwData;

        /**
         * Looks up the five text views of one inflated row; an id missing from the layout leaves
         * its field null.
         */
        public ViewHolder(View v) {
            tvSymbol = (TextView) v.findViewById(R.id.szczegZadHistoriaAnkietaList_symbol);

            tvZapisanoData = (TextView) v.findViewById(R.id.szczegZadHistoriaAnkietaList_zapisanodata);
            tvZapisanoGodz = (TextView) v.findViewById(R.id.szczegZadHistoriaAnkietaList_zapisanogodzina);

            tvZtwData = (TextView) v.findViewById(R.id.szczegZadHistoriaAnkietaList_zatwierdzonodata);
            tvZtwGodz = (TextView) v.findViewById(R.id.szczegZadHistoriaAnkietaList_zatwierdzonogodzina);
        }

    }

}
