/*
 * Cursor-backed checkbox list that keeps the checked rows as a list of ids from the cursor's "id"
 * column. getView fills a ViewHolder once per row view, wires the checkbox to the Handlers in
 * checkEvents, and sets its state from that list. A tap sends the row position to the Handler and
 * then adds or removes the row's id. getWybrane exposes the live list.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultiselectKoncesjaAdapter extends SimpleCursorAdapter {
	

	protected Context _context;
	private Cursor _c;
	protected String[] _from;
	protected int[] _to;
	private int _rowViewResourceId;
	private LayoutInflater _layoutInflater;
	private Hashtable<Integer, Handler> _checkEvents;
	/**
	 * Ids of checked rows, as strings; never null once the constructor has run.
	 */
	ArrayList<String> _wybrane;


	public MultiselectKoncesjaAdapter(Context context, Cursor cursor,
			String[] from, int[] to, int rowViewResourceId, Hashtable<Integer,Handler> checkEvents, ArrayList<String> wybrane)
	{
		super(context, rowViewResourceId, cursor, from, to);
		_c = cursor;
		_context = context;
		_from = from;
		_to = to;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_checkEvents=checkEvents;
		_rowViewResourceId=rowViewResourceId;
		_wybrane = wybrane;
		
		// A null list starts empty. A list holding only the text form of Integer.MIN_VALUE is
		// replaced by every distinct id in the cursor.
		if (_wybrane==null)
			_wybrane = new ArrayList<String>();
		else if (_wybrane.size()==1 && _wybrane.get(0).trim().equals("-2147483648") )
		{
			// wybrane wszystkie - zbierz wszystkie id z kursora
			_wybrane = new ArrayList<String>();	
			for(boolean isElement=_c.moveToFirst(); isElement ; isElement=_c.moveToNext())
			{
				String id = _c.getString(_c.getColumnIndex("id"));
				if (!_wybrane.contains(id))
					_wybrane.add(id);
			}
			// Puts the cursor back on the first row after the scan.
			_c.moveToFirst();
		}
	}
	
	private void addCheck(int pos)
	{
		// Saves and restores the cursor position so that reading the tapped row does not move the
		// cursor away from the row it was on.
		int pozInc=this._c.getPosition();
		
		_c.moveToPosition(pos);
		
		String id = _c.getString(_c.getColumnIndex("id"));
		
		if (_wybrane != null)
		{
			if (!_wybrane.contains(id))
				_wybrane.add(id);
		}
		_c.moveToPosition(pozInc);
		
	}
	
	private void removeCheck(int pos)
	{
		int pozInc=this._c.getPosition();
		
		_c.moveToPosition(pos);
		
		String id = _c.getString(_c.getColumnIndex("id"));
		
		if (_wybrane != null)
		{
			if (_wybrane.contains(id))
				_wybrane.remove(id);
		}
		
		_c.moveToPosition(pozInc);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		
		// A new row view gets its holder cached in the tag, and a reused view reads it back, so
		// nothing else may replace that tag.
		if (convertView == null) {
			convertView = _layoutInflater.inflate(_rowViewResourceId, parent,
					false);
			// well set up the ViewHolder
			viewHolder = new ViewHolderItem();
			viewHolder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.szczegZadDaneKoncesjaList_check);
			viewHolder.tvSymbol = (TextView) convertView
					.findViewById(R.id.szczegZadDaneKoncesjaList_symbol);
			viewHolder.tvDataOd = (TextView) convertView
					.findViewById(R.id.szczegZadDaneKoncesjaList_dataOd);
			viewHolder.tvDataDo = (TextView) convertView
					.findViewById(R.id.szczegZadDaneKoncesjaList_dataDo);
			viewHolder.tvDataZezwolenia = (TextView) convertView
					.findViewById(R.id.szczegZadDaneKoncesjaList_dataZezwolenia);

			// store the holder with the view.
			convertView.setTag(viewHolder);

		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		
		_c.moveToPosition(position);
        
		// Keys are only enumerated, not used as view ids: the single checkbox is hidden for a null
		// Handler and otherwise rewired, so with several keys the last one enumerated keeps the
		// listener.
		if (_checkEvents!=null)
		{
			Enumeration<Integer> e = _checkEvents.keys();
	        while(e.hasMoreElements())
	        {
	        	Integer key = e.nextElement();
	        	final Handler handler = _checkEvents.get(key);
	        	if (handler==null)
	        	{
	        		viewHolder.cbCheck.setVisibility(View.GONE);
	        		continue;
	        	}
	        	else
	        		viewHolder.cbCheck.setVisibility(View.VISIBLE);
	        	
	        	    	viewHolder.cbCheck.setTag((new StringBuilder()).append(position).toString());
	        	    	viewHolder.cbCheck.setClickable(true);
	        			viewHolder.cbCheck.setOnClickListener(
	        					new View.OnClickListener() {
	        						@Override
	        						public void onClick(View v) {
	        							int pos = Integer.parseInt((String)v.getTag());	
	        							// The Handler is told before the id list changes, so at
	        							// that point the list still holds the state from before
	        							// this tap.
	        							sendMsgToHandler(handler,pos);
	        							if (((CheckBox) v).isChecked())
	        								MultiselectKoncesjaAdapter.this.addCheck(pos);
	        							else
	        								MultiselectKoncesjaAdapter.this.removeCheck(pos);
	        						}
	        					});
	        			// The checked state is set only when at least one id is chosen; _c is on
	        			// this row from the move above.
	        			if (_wybrane != null && _wybrane.size()>0)
	        			{
	        				String id = _c.getString(_c.getColumnIndex("id"));
	        				viewHolder.cbCheck.setChecked(_wybrane.contains(id));
	        			}
	        	}
	        }
		
		// The base adapter binds the _from columns into the _to views of this row.
		super.getView(position, convertView, parent);
		// The first row's checkbox is always hidden: it keeps its space (INVISIBLE) when events
		// exist and is removed (GONE) otherwise.
		if (position==0)
			viewHolder.cbCheck.setVisibility(_checkEvents!=null?View.INVISIBLE:View.GONE);
        
		return convertView;
	}
	
	 public ArrayList<String> getWybrane()
	 {
		 // Returns the live list, which taps keep changing.
		 return this._wybrane;
	 }

	private void sendMsgToHandler(Handler h, int val) {
		Message m = h.obtainMessage();
		m.arg1 = val;
		h.sendMessage(m);

	}
	
	static class ViewHolderItem {
		TextView tvSymbol;
		TextView tvDataOd;
		TextView tvDataDo;
		TextView tvDataZezwolenia;

		CheckBox cbCheck;

	}

}
