/*
 * Shows an array of RaportLayout items as rows of two tiles, left and right, and turns a tap on
 * either tile into a Message for the Handler given to the constructor. getView fills each tile
 * from the item at that row and stores the tile's ID as a string tag. The shared clickListener
 * reads the tag back, and sendMsgToHandler posts it as arg1.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Helper.RaportLayout;
import els.android.asent.R;

public class ListKafelkiAdapter extends ArrayAdapter{
	private RaportLayout[] _items;
	
	protected Handler _click;
	
	/**
	 * Konstruktor
	 * @param context
	 * @param items
	 * @param click
	 */
	public ListKafelkiAdapter(Context context, RaportLayout[] items, Handler click){
		super(context, R.layout.list_kafelki, R.id.listKafelki_text_left, items);
		
		_items = items;
		
		_click = click;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The base ArrayAdapter inflates or reuses list_kafelki and writes the item's toString
		// into the left text view; Symbol1 then replaces that text.
		View item = super.getView(position, convertView, parent);
		RaportLayout rl = _items[position];
		
	    //Kafelek po lewej
		TextView lewyTekst = (TextView)item.findViewById(R.id.listKafelki_text_left);
		lewyTekst.setText(rl.Symbol1);
		lewyTekst.setClickable(true);
		lewyTekst.setOnClickListener(clickListener);
		// The text view and its surrounding layout get the same tag, so a tap on either sends ID1.
		lewyTekst.setTag((new StringBuilder()).append(rl.ID1).toString());
		LinearLayout lewyPrzycisk = (LinearLayout)item.findViewById(R.id.listKafelki_ll_left);
		lewyPrzycisk.setOnClickListener(clickListener);
		lewyPrzycisk.setTag((new StringBuilder()).append(rl.ID1).toString());
		
		//kafelek po prawej
		TextView prawyTekst = (TextView)item.findViewById(R.id.listKafelki_text_right);
		prawyTekst.setText(rl.Symbol2);
		prawyTekst.setClickable(true);
		prawyTekst.setOnClickListener(clickListener);
		prawyTekst.setTag((new StringBuilder()).append(rl.ID2).toString());
		LinearLayout prawyPrzycisk = (LinearLayout)item.findViewById(R.id.listKafelki_ll_right);
		prawyPrzycisk.setOnClickListener(clickListener);
		prawyPrzycisk.setTag((new StringBuilder()).append(rl.ID2).toString());
		
		return item;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View clickedView){
			// The tag holds the tile's ID, not the row position: a tile whose ID1 is 42 sends arg1
			// = 42.
			int position = Integer.parseInt((String)clickedView.getTag());
			sendMsgToHandler(_click, position);
			
		}
		
	};
	
	
	private void sendMsgToHandler(Handler h, int wartosc){
		Message m = h.obtainMessage();
		m.arg1 = wartosc;
		h.sendMessage(m);
	}
}
