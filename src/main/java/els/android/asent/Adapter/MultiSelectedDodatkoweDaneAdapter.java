/*
 * Extends the multi-selection adapter with a table of extra per-row objects keyed by position.
 * Each change made through this class rebuilds the checked-row list from the table's keys. An
 * object can also replace one numeric column of its row: getDouble reads the object's public
 * nazwaPola field, and when that names the column being formatted, it returns the value of the
 * field with that name instead of the cursor's.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.lang.reflect.Field;
import java.text.Format;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adapter do dodatkowych danych
 */
public class MultiSelectedDodatkoweDaneAdapter<T>  extends MultiSelectedAdapter {
	private Hashtable<Integer,T> _innerDataSet;
	
	
	public MultiSelectedDodatkoweDaneAdapter(Context context, int layoutId,
            Cursor cursor, String[] from, int[] to, int rowStyle, Hashtable<Integer,Integer> rowViewColors, int rowSelectedColorResId, int[] iconSet, Hashtable<String, Format> formatSet,  Hashtable<Integer,T> innerDataSetDefinition, Hashtable<Integer,Handler> events) {
        
	 super(context, layoutId, cursor, from, to, rowStyle, rowViewColors, rowSelectedColorResId, iconSet, formatSet, events);
	 // A null definition starts an empty table; a given one marks its keys as checked straight
	 // away.
	 if (innerDataSetDefinition==null)
		 this._innerDataSet=new Hashtable<Integer,T>();
	 else 
	 {
			 this._innerDataSet =innerDataSetDefinition;
			 setMultiSelectedPosition(_innerDataSet.keys()); 
	 }
	}
	
	public void addToInnerDataSet(Integer position, T data)
	{
		// Either branch leaves data stored at position, replacing any earlier object.
		if (_innerDataSet.get(position)==null)
			this._innerDataSet.put(position,data);
		else 
		{
			_innerDataSet.remove(position);
			_innerDataSet.put(position,data);
		}
		setMultiSelectedPosition(_innerDataSet.keys()); 
	}
	
	public void removeFromInnerDataSet(Integer position)
	{
		try
		{
			_innerDataSet.remove(position);
			 setMultiSelectedPosition(_innerDataSet.keys()); 
		}catch (Exception ex)
		{
			String zz = "" + ex.getMessage();
		}
	}
	
	public void clearInnerDataSet()
	{
		// The keys are copied into a list first so removals do not disturb the enumeration; each
		// removal also redraws the list.
		for	(Integer posa : Collections.list(_innerDataSet.keys()))
		{
			removeFromInnerDataSet(posa);
		}
	}
	
	private void setMultiSelectedPosition(Enumeration<Integer> keys)
    {
        // Converts the keys to a list and hands it to the superclass setter, which stores it and
        // redraws.
        setMultiSelectedPosition(Collections.list(keys));
    }
	
	// wartosc z danych dodatkowych ma pierwszenstwo, gdy jej pole "nazwaPola" wskazuje na kolumne
	@Override
	public double getDouble(Cursor cursor,String columnName, int position) 
	{
		try{
	        Integer pos = new Integer(position);
	        T row = _innerDataSet.get(pos);
	        // Example: for an object whose nazwaPola is "kwota" and whose kwota field is 12.5,
	        // column "kwota" of that row yields 12.5. A missing row, field or unparsable value
	        // throws and falls back to the cursor.
	        String field_name = row.getClass().getField("nazwaPola").get(row).toString();
	        if (field_name.equals(columnName))
	        {
	        	Field fieldGeneric = row.getClass().getField(field_name);
		        Object value = fieldGeneric.get(row);
		        String valStr = value.toString();
		        return Double.parseDouble(valStr);
	        }
	        else
	        {
	        	return super.getDouble(cursor, columnName, position); 
	        }
		}catch (Exception ex){ return super.getDouble(cursor, columnName, position); }
    }
	
	public Hashtable<Integer,T> getPositionValues()
	{
		// Returns the live table, not a copy.
		return this._innerDataSet;
	}

}
