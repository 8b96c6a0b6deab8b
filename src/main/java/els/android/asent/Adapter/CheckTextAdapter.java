/*
 * Shows a list of strings, each with a checkbox, and keeps the checked positions in
 * mSelectedPosition. Both constructors turn an initial selection of item texts into positions,
 * taking it either as comma-separated text or as a list. setChecked toggles one position and
 * refreshes the list. getCheckedPosition and getCheckedItem return the selection as comma-joined
 * positions or as item texts joined with DELIM.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import els.android.asent.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CheckTextAdapter extends ArrayAdapter<String> {
	private int mResourceId = 0;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Integer> mSelectedPosition = new ArrayList<Integer>();
	/**
	 * Separator between item texts in getCheckedItem, so that texts which themselves contain
	 * commas stay intact.
	 */
	public static final String DELIM = "&colon;";
	

	public CheckTextAdapter(Context context, String[] objects, String miesiace)
	{
		super(context, R.layout.checktextdrawer, R.id.raportdynamiczny_info,objects);

		mResourceId = R.layout.checktextdrawer;
		
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ArrayList<Integer> al = new ArrayList<Integer>();
		// Each token is matched against every entry. For example "Jan,Mar" with objects {Jan, Feb,
		// Mar} gives positions 0 and 2. A token equal to several entries adds each of their
		// positions, and a token with no match is dropped.
		StringTokenizer st1 = new StringTokenizer(miesiace, ",");
		String item;
		while (st1.hasMoreTokens()) {
			item = st1.nextToken();
			for (int i1 = 0; i1 < objects.length; i1++) {
				if(objects[i1].equals(item))
				{
					al.add(i1);
				}
			}
		}
		
		// Positions keep token order rather than list order, and that order carries over to both
		// getters.
		mSelectedPosition = al;

	}
	
	public CheckTextAdapter(Context context, String[] objects, ArrayList<String> miesiace)
	{
		super(context, R.layout.checktextdrawer, R.id.raportdynamiczny_info,objects);

		mResourceId = R.layout.checktextdrawer;
		
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ArrayList<Integer> al = new ArrayList<Integer>();
		
		for (String item : miesiace) {
			for (int i1 = 0; i1 < objects.length; i1++) {
				if(objects[i1].equals(item))
				{
					al.add(i1);
				}
			}
		}
		
		mSelectedPosition = al;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(mResourceId, parent, false);

			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.raportdynamiczny_info);
			
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The check state is recomputed from mSelectedPosition on every bind, because a recycled
		// row still carries the checkbox state of its previous position.
		final boolean flaga = mSelectedPosition.contains(position);
		holder.checkBox.setChecked(flaga);
		holder.name.setText(getItem(position));

		return convertView;
    }
	
	private class ViewHolder
	{
		TextView name;
		CheckBox checkBox;
	}
	public void setChecked(int pos)
	{
		// Boxing with Integer.valueOf makes remove delete by value; remove(int) would delete by
		// index instead.
		if(mSelectedPosition.contains(pos))
			mSelectedPosition.remove(Integer.valueOf(pos));
		else
			mSelectedPosition.add(pos);
		
		notifyDataSetChanged();
	}
	
	public String getCheckedPosition()
	{
		// Positions are joined in the order they were added. For example, selecting 2 and then 0
		// gives "2,0".
		return TextUtils.join(",", mSelectedPosition);
	}
	
	public String getCheckedItem()
	{
		ArrayList<String> al = new ArrayList<String>();
		for(Integer i:mSelectedPosition)
		{
			al.add(getItem(i));
		}
		return TextUtils.join(DELIM, al);
	}
}
