/*
 * Cursor-backed list adapter that marks rows by single or multiple selection and by a positive
 * "spoznienie" value, formats numeric columns, picks icons by index and forwards taps on
 * configured image buttons to Handlers. getView inflates or reuses a row and wires the buttons. It
 * then calls the four-argument bindView, which copies each column in _from into the view with the
 * matching id in _to, and applies the colouring chosen by getItemViewType. The selection setters
 * call notifyDataSetChanged so the list redraws. _c must follow the adapter's cursor, which
 * changeCursor keeps in step.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.WeakHashMap;

public class MultiSelectedAdapter extends SimpleCursorAdapter {
	/**
	 * The three row kinds returned by getItemViewType; TYPE_MAX_COUNT tells the list how many
	 * kinds to recycle separately, so adding a kind means raising the count.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_ITEM_SELECTED = 1;
	private static final int TYPE_ITEM_WARNING = 2;
	private static final int TYPE_MAX_COUNT = 3;
	
	private Context _context;
	protected Cursor _c;
	private String[] _from; 
	private int[] _to;
	
	private LayoutInflater mInflater;
	private SimpleCursorAdapter.ViewBinder mViewBinder;
	
	private int _rowStyle;
	/**
	 * Maps a TextView id to a colour resource id, applied only to warning rows.
	 */
	private Hashtable<Integer,Integer> _rowViewColors;
	private int _rowSelectedColor;
	
	private int[] _iconSet;
	
	private Hashtable<String, Format> _formatSet;
	private Hashtable<Integer,Handler> _events;
	
	/**
	 * -1 means no single row is selected.
	 */
	private int selectedPos = -1;
	/**
	 * Positions of checked rows; when non-empty it decides the row kind instead of selectedPos.
	 */
	private ArrayList<Integer> multiSelectedPos = new ArrayList<Integer>();
	/**
	 * Text size in dip for the naleznosc_list_base_nazwa view; stays 20 unless the constructor's
	 * lookup succeeds.
	 */
	private int _rozmiarTekstuNumerFaktury=20;
	
	/**
	 * konstruktor
	 * @param context
	 * @param layoutId
	 * @param cursor
	 * @param from
	 * @param to
	 * @param rowStyle
	 * @param rowViewColors
	 * @param rowSelectedColorResId
	 * @param iconSet
	 * @param formatSet
	 * @param events
	 */
	public MultiSelectedAdapter(Context context, int layoutId,
            Cursor cursor, String[] from, int[] to, int rowStyle, Hashtable<Integer,Integer> rowViewColors, int rowSelectedColorResId, int[] iconSet, Hashtable<String, Format> formatSet, Hashtable<Integer,Handler> events) {
        
	 super(context, layoutId, cursor, from, to);
	 _context = context;
	 _c = cursor;
	 _from = from;
	 _to = to;
	 _rowStyle = rowStyle;
	 _rowViewColors = rowViewColors;
	 // The selected colour is resolved from its resource once here, while rowViewColors values
	 // stay resource ids and are resolved on each getView.
	 _rowSelectedColor = context.getResources().getColor(rowSelectedColorResId);
	 _iconSet = iconSet;
	 _formatSet = formatSet;
	 _events = events;
	 mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
	 
	 // Any failure of the lookup is swallowed and the default of 20 remains.
	 try{
			this._rozmiarTekstuNumerFaktury = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NUMER_FAKTURY.getCode(),Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		 }
		 catch(Exception ex){};
	 
	}
	
	@Override
	public void changeCursor(Cursor cursor){
		super.changeCursor(cursor);
		// getItemViewType, getView and the column readers all use _c, so it must point at the new
		// cursor or rows would be read from the old one.
		_c = cursor;
	}
	
	public void setSelectedPosition(int pos)
    {
            selectedPos = pos;
            // inform the view of this change
            notifyDataSetChanged();
    }

	public int getSelectedPosition()
    {
            return selectedPos;
    }
    
	protected void setMultiSelectedPosition(ArrayList<Integer> aa)
    {
    	multiSelectedPos = aa;
            // inform the view of this change
            notifyDataSetChanged();
    }
	
	public void setMultiSelectedPosition(int pos, boolean isChecked)
    {
    	// Removes every copy of pos before the optional add, so a position is never listed twice;
    	// e.g. [2,5] with (5,true) stays [2,5], and with (5,false) becomes [2].
    	for (Iterator<Integer> it = multiSelectedPos.iterator(); it.hasNext();)
    	{
    		if (it.next()==pos) it.remove();
    	}
    	if (isChecked==true) multiSelectedPos.add(new Integer(pos));
        
            // inform the view of this change
            notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show only after the next
     * notifyDataSetChanged.
     */
    public ArrayList<Integer> getMultiSelectedPosition()
    {
            return multiSelectedPos;
    }
	
	/**
	 * Reads "spoznienie" from the row as a float; a missing column, null or unparsable text leaves
	 * it 0, meaning no warning. The read also leaves _c on this row.
	 */
	@Override
	public int getItemViewType(int position) {
		float spoznienie=0;
		try{
		if (_c.moveToPosition(position))
			spoznienie=Float.parseFloat(_c.getString(_c.getColumnIndex("spoznienie")));
		}catch (Exception e)
		{String afasf= e.getMessage(); afasf=e.getStackTrace().toString(); afasf=String.valueOf(e.getCause());	}
		int rodzajA = TYPE_ITEM;
		if (this.selectedPos == position)
			rodzajA = TYPE_ITEM_SELECTED;
		else
		{
			if (spoznienie>0) rodzajA = TYPE_ITEM_WARNING; 
		}
		
		// zaznaczenie wielokrotne ma pierwszenstwo przed pojedynczym
		if (multiSelectedPos.size()>0)
		{
			// Example: selectedPos 3, multi-selection [5], row 3 with spoznienie 0. The first step
			// gives TYPE_ITEM_SELECTED, but the list is non-empty and lacks 3, so the row ends as
			// TYPE_ITEM; row 5 is TYPE_ITEM_SELECTED whatever its spoznienie.
			if (multiSelectedPos.contains(new Integer(position)))
				rodzajA = TYPE_ITEM_SELECTED;
			else
			{
				if (spoznienie>0) rodzajA = TYPE_ITEM_WARNING;
				else rodzajA = TYPE_ITEM;
			}
		}
		
		 
		return rodzajA;

	}
	
	@Override
	public int getViewTypeCount() {
	    return TYPE_MAX_COUNT;
	}

    /**
     * Returns the {@link SimpleCursorAdapter.ViewBinder} used to bind data to views.
     *
     * @return a ViewBinder or null if the binder does not exist
     *
     * @see #setViewBinder(SimpleCursorAdapter.ViewBinder)
     */
    @Override
    public SimpleCursorAdapter.ViewBinder getViewBinder() {
        return mViewBinder;
    }
    
    /**
     * Sets the binder used to bind data to views.
     *
     * @param binder the binder used to bind data to views, can be null to
     *        remove the existing binder
     *
     * @see #getViewBinder()
     */
    @Override
    public void setViewBinder(SimpleCursorAdapter.ViewBinder binder) {
        mViewBinder = binder;
    }

    /**
     * Takes an explicit row position and is called from getView; each column reader moves the
     * cursor to that position before reading.
     */
    public void bindView(View convertView, Context context, Cursor cursor, int position) {
    	// Child views are looked up once per row view; the first pass binds from fresh lookups and
    	// then stores the array, and later passes reuse it.
    	final View[] holder = (View[]) mHolders.get(convertView);
    	
    	final SimpleCursorAdapter.ViewBinder binder = mViewBinder;
    	final int count = _to.length;

	   	 if (holder == null)
	   	 {
	   		 final View[] holdersA = new View[count];
	    		 // lookup first time only
	    		for (int i = 0; i < count; i++) 
	    		{
	    			holdersA[i] = convertView.findViewById(_to[i]);
	    		}
	   		
	   		for (int i = 0; i < count; i++)
	   		{
	   		
	   		final View view = holdersA[i];
	   		 
	            if (view != null) {
	                boolean bound = false;
	                if (binder != null) {
	                    // A binder that returns true has filled the view itself and skips the
	                    // default text path below.
	                    bound = binder.setViewValue(view, cursor, cursor.getColumnIndex(_from[i]));
	                }
	
	                if (!bound) {
	                    String text = getString(cursor,_from[i],position);
	                    if (_formatSet!=null)
	                    {
		                    Format ff = null;
		                    try
		                    {
		                             ff=_formatSet.get(_from[i]);
		                    }catch(Exception e){};
		                    // A DecimalFormat registered for the column reformats it from the
		                    // numeric value, e.g. pattern "0.00" gives 3.5 two decimal places.
		                    if (ff!=null&&ff instanceof DecimalFormat)
		                    	text=ff.format(this.getDouble(cursor, _from[i],position));
		                    // A DecimalFormatExtender goes through formatWithouZero; if that
		                    // throws, text stays null and the view gets an empty string.
		                    if (ff instanceof DecimalFormatExtender)
		                    	{
			                        text=null;
			                        try
			                        {
			                                text=((DecimalFormatExtender) ff).formatWithouZero(this.getDouble(cursor, _from[i],position));
			                        } catch(Exception e){};
	                    }
	
	                    }
	
	                    if (text == null)
	                            text = "";
	                    
	                    if (view instanceof TextView) {
	                        setViewText((TextView) view, text);
	                    } else if (view instanceof ImageView) {
	                        // Values for ImageViews are icon indices, handled by setViewImage.
	                        setViewImage((ImageView) view, text);
	                    } 
	                }
	   		 
	            }
	   		}
	   		 mHolders.put(convertView, holdersA);
	   	 }
	   	 else
	   	 {
	   		// Same binding as the first pass, but with the cached views.
	   		for (int i = 0; i < count; i++)
	   		{
	   		
	   		final View view = holder[i];
	   		 
	            if (view != null) {
	                boolean bound = false;
	                if (binder != null) {
	                    bound = binder.setViewValue(view, cursor, cursor.getColumnIndex(_from[i]));
	                }
	
	                if (!bound) {
	                    String text = getString(cursor,_from[i],position);
	                    if (_formatSet!=null)
	                    {
		                    Format ff = null;
		                    try
		                    {
		                             ff=_formatSet.get(_from[i]);
		                    }catch(Exception e){};
		                    if (ff!=null&&ff instanceof DecimalFormat)
		                    	text=ff.format(this.getDouble(cursor, _from[i],position));
		                    if (ff instanceof DecimalFormatExtender)
		                    	{
			                        text=null;
			                        try
			                        {
			                                text=((DecimalFormatExtender) ff).formatWithouZero(this.getDouble(cursor, _from[i],position));
			                        } catch(Exception e){};
	                    }
	
	                    }
	
	                    if (text == null)
	                            text = "";
	                    
	                    if (view instanceof TextView) {
	                        setViewText((TextView) view, text);
	                    } else if (view instanceof ImageView) {
	                        setViewImage((ImageView) view, text);
	                    }
	                }
	   		 
	            }
	   		}
	   	 }
    }

    /**
     * Per-row-view cache of child views in _to order; weak keys let an entry vanish once the list
     * drops its view.
     */
    private final WeakHashMap<View,View[]> mHolders = new WeakHashMap<View,View[]>();
    public static class ViewHolder {
         public TextView textView;
    };
    
    public String getString(Cursor cursor,String columnName, int position) 
    {
        // Moves the shared cursor to the row before reading, so callers need not position it; the
        // cursor stays on that row.
        cursor.moveToPosition(position);
        return (String) cursor.getString(cursor.getColumnIndex(columnName));
    }
    
    public double getDouble(Cursor cursor,String columnName, int position) 
    {
        cursor.moveToPosition(position);
        // The subclass overrides this so its own per-row data can replace the cursor's value.
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }
    
     
    /**
     * Called by bindView() to set the image for an ImageView but only if
     * there is no existing ViewBinder or if the existing ViewBinder cannot
     * handle binding to an ImageView.
     *
     * The value is an index into the icon set passed to the constructor.
     *
     * @param v ImageView to receive an image
     * @param value the value retrieved from the cursor
     */
    @Override
	        public void setViewImage(ImageView v, String value) {
	            	// The cursor text must be an integer index into the icon set given to the
	            	// constructor: "2" shows _iconSet[2]. A non-number or an index past the end
	            	// throws.
	            	int zz= Integer.parseInt(value);
	            	 Debug.Debug(Debug.DEBUG_TAG_INFO,"StanAkcji: "+value);
	                v.setImageResource(_iconSet[zz]);
	}

    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int type;
       	// The kind is worked out first, which also moves _c to this row for the reads further
       	// down.
       	type = getItemViewType(position);

    	View view = convertView;
        if (view == null) {
			view = mInflater.inflate(_rowStyle, parent, false);
        }
        
        // Each key is an ImageView id in the row, and a tap on it sends the row position as arg1
        // to that key's Handler. The listener is set again on every call so a reused view reports
        // its new position.
        if (_events!=null)
        {
	        Enumeration<Integer> e = _events.keys();
	        while(e.hasMoreElements())
	        {
	        	Integer key = e.nextElement();
	        	final Handler handler = _events.get(key);
	        	ImageView btn  = (ImageView) view.findViewById(key);
	        	if (btn!=null)
	        	{
	        			btn.setTag((new StringBuilder()).append(position).toString());
	        			btn.setClickable(true);
	        			btn.setOnClickListener(
	        					new View.OnClickListener() {
	        						@Override
	        						public void onClick(View v) {
	        							int idz =	Integer.parseInt((String)v.getTag());	
	        							sendMsgToHandler(handler,idz );
	        						}
	        					}
	        							);
	        	}
	        }        	
        }
        
        // A binding error is swallowed, so the row is still returned with whatever it showed
        // before.
        try {
        	bindView(view, _context, this._c,position);
        }
        catch (Exception e)
        {String afasf= e.getMessage(); afasf=e.getStackTrace().toString(); afasf=String.valueOf(e.getCause());	}
        
        LinearLayout background = (LinearLayout) view.findViewById(R.id.list_elem_background);
        
    	switch (type) {
         case TYPE_ITEM_SELECTED:
             // Only selected rows get a background colour here.
             background.setBackgroundColor(_rowSelectedColor);
        	 break;
         case TYPE_ITEM_WARNING:
        	// Warning rows recolour each listed view; every key must be a TextView present in the
        	// row layout.
        	Enumeration<Integer> e2 = _rowViewColors.keys();
	        while(e2.hasMoreElements())
	        {
	        	Integer key = e2.nextElement();
	        	
	        	Integer color = _rowViewColors.get(key);
	        	TextView tv = (TextView) view.findViewById(key);
	        	tv.setTextColor(_context.getResources().getColor(color));
	        }
              break;
         case TYPE_ITEM:
        	 break;
    	}
    	TextView tv =  (TextView)view.findViewById(R.id.naleznosc_list_base_nazwa);
   		// Applied to every row, whatever its kind.
   		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_rozmiarTekstuNumerFaktury);
   		
   		try
    	{
   			 // _c is on this row because getItemViewType moved it there. A non-empty "kolor" value
   			 // goes through Color.parseColor, e.g. "#FF0000" paints the stripe red, and an empty
   			 // one makes it transparent. A missing column, null or an unparsable colour throws and
   			 // is ignored, leaving the stripe as it was.
   			 String color = _c.getString(_c.getColumnIndex("kolor"));
    	
		    	 if (!color.trim().equals("")){
		    		 LinearLayout ll =  (LinearLayout)view.findViewById(R.id.naleznosc_list_base_kolor);
		    		 ll.setBackgroundColor(Color.parseColor(color));
		    	 }
		    	 else{
		    		 LinearLayout ll =  (LinearLayout)view.findViewById(R.id.naleznosc_list_base_kolor);
		    		 ll.setBackgroundColor(Color.TRANSPARENT);
		    	 }
    	}
    	catch(Exception ex){}
         return view;
    }
   
    /**
     * Takes a Message from the handler's pool and puts the value in arg1 only.
     */
    private void sendMsgToHandler(Handler h, int val)
   	{
   		Message m = h.obtainMessage();
   		m.arg1 = val;
   	    h.sendMessage(m);

    }

}
