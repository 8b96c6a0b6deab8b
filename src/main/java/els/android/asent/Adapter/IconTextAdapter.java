/*
 * Shows IconTextDialog items as rows combining an icon and a name, in one of two ways. When built
 * with a layout id, every row is inflated fresh from that layout, which has separate image and
 * text views. Otherwise, a reusable icontextdialog row shows the name, with the icon drawn to the
 * left of the text as a compound drawable.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import els.android.asent.Helper.IconTextDialog;
import els.android.asent.R;

public class IconTextAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	
	/**
	 * -1 marks the single-argument constructor; getView takes the custom-layout path only for a
	 * value above 0.
	 */
	private int _resLayoutId = -1;
	
	public IconTextAdapter(Context context, IconTextDialog[] objects){	
		super(context, R.layout.icontextdrawer, objects);
		
		inflater = LayoutInflater.from(context);
	}
	
	public IconTextAdapter(Context context, IconTextDialog[] objects, int resLayoutId){	
		super(context, resLayoutId, objects);
		
		inflater = LayoutInflater.from(context);
		_resLayoutId = resLayoutId;
	}
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View view;

		if(_resLayoutId > 0)
		{
			// This path ignores inView and inflates a new row on every call, so rows aren't
			// recycled here.
			view = inflater.inflate(_resLayoutId, parent, false);
			
			ImageView iconView = (ImageView) view.findViewById(R.id.imageViewIcon);
			TextView nameTextView = (TextView) view.findViewById(R.id.textViewName);
			
			IconTextDialog tmp = (IconTextDialog) getItem(pos);
			iconView.setImageDrawable(tmp.getImg());
			nameTextView.setText(tmp.getName());
			
			return view;
		}
		else
		{
			ViewHolder holder;
			
			// The holder caches the text view in the row's tag, so a reused row skips
			// findViewById.
			if (null == inView) {
				inView = inflater.inflate(R.layout.icontextdialog, parent, false);
					
				holder = new ViewHolder();
				
				holder.nameTxVw = (TextView) inView.findViewById(R.id.icontextdialog_TextView);
	
				inView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) inView.getTag();
			}
			
			IconTextDialog tmp = (IconTextDialog) getItem(pos);
			holder.nameTxVw.setText(tmp.getName());
			Drawable img = tmp.getImg();
			if(img!= null)
			{
				// setCompoundDrawables draws a drawable only within the bounds set on it, so the
				// bounds must be set first.
				img.setBounds(0, 0, 2, 24);
				holder.nameTxVw.setCompoundDrawables(tmp.getImg(), null, null, null);
				holder.nameTxVw.setCompoundDrawablePadding(3);
			}
			else
			{
				// Clearing is needed because a reused row may still show the previous item's icon.
				holder.nameTxVw.setCompoundDrawables(null, null, null, null);
			}
			
			return inView;
		}

	}
	
	static class ViewHolder
	{
		TextView nameTxVw;
	}
	
	
	}
