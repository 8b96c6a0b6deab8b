/*
 * Binds a list of DokumentHistoriaLayout records to list rows and, when handlers are supplied,
 * reports taps on a row's icon to them. The constructor keeps the caller's list, the row layout id
 * and the handler table. getView reuses or inflates a row, caches its child views in a ViewHolder
 * stored as the row's tag, wires the icon click, and fills each field from the record at that
 * position. A tap posts a Message whose arg1 is the row position, so the receiving handler must
 * look the record up in the same list.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The row layout id also goes to ArrayAdapter, but getView inflates rows itself and never calls
 * super.getView.
 */
public class ZadanieHistoriaDokAdapter extends ArrayAdapter{
    private LayoutInflater _layoutInflater;
    protected ArrayList<DokumentHistoriaLayout> itemList;
    protected Context _context;
    
	/**
	 * Handlers keyed by Integer. It may be null, in which case getView wires no icon click.
	 */
	private Hashtable<Integer, Handler> _events = null;
    
    protected int _rowStyle;
    
    /**
     * Looks up each child view once per inflated row, so recycled rows skip the findViewById
     * calls.
     */
    public static class ViewHolder {
    	TextView tvDatarok;
    	TextView tvDatamiesiac;
    	TextView tvDatadzien;
    	TextView tvTypdokumentustr;
    	TextView tvNrDok;
    	TextView tvNetto;
    	TextView tvBrutto;
    	TextView tvEmail;
    	TextView tvDystrybutor;
    	TextView tvTypdok;
    	TextView tvRentownosc;
    	LinearLayout llColor;
    	ImageView ivIcon;
        public ViewHolder(View rowView) {
        	Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter ViewHolder start");
            this.tvDatarok = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_data_rok);
            this.tvDatamiesiac = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_data_miesiac);
            this.tvDatadzien = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_data_dzien);
            this.tvTypdokumentustr = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_typDok);
            this.tvNrDok = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_nrdok);
            this.tvNetto = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_netto);
            this.tvBrutto = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_brutto);
            this.tvEmail = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_email);
            this.tvDystrybutor = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_dystrybutor);
            this.tvTypdok = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_typ);
            this.tvRentownosc = (TextView) rowView.findViewById(R.id.szczegZadHistoriaZamList_rentownosc);
            this.llColor = (LinearLayout) rowView.findViewById(R.id.szczegZadHistoriaZamList_kolor);
            this.ivIcon = (ImageView) rowView.findViewById(R.id.szczegZadHistoriaZamList_icon);
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter ViewHolder stop");
        }
    }

    /**
     * The list is kept by reference, so records the caller adds or changes appear after
     * notifyDataSetChanged.
     */
    public ZadanieHistoriaDokAdapter(Context context, ArrayList<DokumentHistoriaLayout> itemList, int rowStyle, Hashtable<Integer, Handler> events) {
        super(context, rowStyle, itemList);
        this.itemList = itemList;
        _context = context;
        _rowStyle = rowStyle;
        _events = events;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter getView start");
    	ViewHolder viewHolder;
        // A null convertView means there is no row to recycle. The row is inflated with
        // attachToRoot false because the list attaches it, and the holder is stored as the tag so
        // later recycles can find it.
        if (convertView == null) {
            convertView = _layoutInflater.inflate(_rowStyle, parent, false);
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter getView convertView");
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows were produced by this method, so their tag holds the ViewHolder set
            // when they were inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter getView viewHolder");
        if(_events != null) {
			Enumeration<Integer> keyEnum = _events.keys();
			while (keyEnum.hasMoreElements()) {
				Integer key = keyEnum.nextElement();
				Handler handler = _events.get(key);
			    try {
			    	// the row position is kept in the icon tag for the click handler
			    	viewHolder.ivIcon.setTag(""+position);
			    	viewHolder.ivIcon.setClickable(true);
			    	viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is read at click time rather than captured, so a recycled
							// row reports the position it was last bound to.
							int index = Integer.parseInt((String)v.getTag());
							sendMsgToHandler(handler, index);
						}
						
					});
			    } catch (Exception e) {
			    }
			}
		}
        
		// The record is fetched by position from the same list that ArrayAdapter was given, so the
		// position matches the adapter's count.
		final Object item = itemList.get(position);
        // Concatenating with "" turns each date part into a String before setText, whatever its
        // type.
        viewHolder.tvDatarok.setText(""+((DokumentHistoriaLayout) item).datarok);
        viewHolder.tvDatamiesiac.setText(""+((DokumentHistoriaLayout) item).datamiesiac);
    	viewHolder.tvDatadzien.setText(""+((DokumentHistoriaLayout) item).datadzien);
    	viewHolder.tvTypdokumentustr.setText(((DokumentHistoriaLayout) item).typdokumentustr);
    	viewHolder.tvNrDok.setText(((DokumentHistoriaLayout) item).numerDokumentu);
    	// The pattern #0.00 gives at least one integer digit and exactly two decimals, so 12.5
    	// shows as 12.50 and 0.456 as 0.46.
    	viewHolder.tvNetto.setText(new DecimalFormat("#0.00").format(((DokumentHistoriaLayout) item).netto));
    	viewHolder.tvBrutto.setText(new DecimalFormat("#0.00").format(((DokumentHistoriaLayout) item).brutto));
    	viewHolder.tvEmail.setText(((DokumentHistoriaLayout) item).email);
    	viewHolder.tvDystrybutor.setText(((DokumentHistoriaLayout) item).dystrybutor);
    	// typdok is trimmed to drop surrounding spaces before display.
    	viewHolder.tvTypdok.setText(((DokumentHistoriaLayout) item).typdok.trim());
    	viewHolder.tvRentownosc.setText(((DokumentHistoriaLayout) item).rentownosc);
    	try {
        	// Zero means no colour, and the strip becomes INVISIBLE so it keeps its space and the
        	// row stays aligned. Any other value is passed to setBackgroundColor as a colour int.
        	// Both branches set visibility because the row may be recycled from one that was in
        	// the other state.
        	if(((DokumentHistoriaLayout) item).kolor != 0) {
	        	viewHolder.llColor.setVisibility(View.VISIBLE);
	        	viewHolder.llColor.setBackgroundColor(((DokumentHistoriaLayout) item).kolor);
        	} else {
	        	viewHolder.llColor.setVisibility(View.INVISIBLE);
        	}
    	} catch (Exception exc) {
    		
    	}
    	// An ikona of 0 selects the zamowienie drawable, 1 selects the kp drawable, and any other
    	// value selects the faktura drawable. Every branch sets an image, so a recycled row never
    	// keeps the previous record's icon.
    	if(((DokumentHistoriaLayout) item).ikona == 0) {
    		viewHolder.ivIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_action_dokument_zamowienie));
    	} else if(((DokumentHistoriaLayout) item).ikona == 1) {
    		viewHolder.ivIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_action_dokument_kp));
    	} else {
    		viewHolder.ivIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_action_dokument_faktura));
    	}
    	Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "ZadanieHistoriaDokAdapter adapter getView stop");
        return convertView;
    }

	/**
	 * obtainMessage takes a Message from the pool already targeted at this handler. sendMessage
	 * queues it, so handleMessage runs later on the handler's thread, not inside onClick.
	 */
	private void sendMsgToHandler(Handler handler, int arrayPos) {
		Message msg = handler.obtainMessage();
		msg.arg1 = arrayPos;
		handler.sendMessage(msg);
	}

}
