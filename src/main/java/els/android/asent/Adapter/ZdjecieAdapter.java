/*
 * Shows photo rows from a ZdjecieLayout list. A record with ID 0 is rendered as a header showing a
 * symbol and a whole-number total, and any other record as one or two photos with two caption
 * lines each. Each photo path is resolved under external storage, preferring a ".thumbnail.jpg"
 * sibling and otherwise decoding the full image downsampled. When a Handler was passed in, tapping
 * a photo's container sends that handler a Message whose obj is the photo's relative path, taken
 * from the container's tag set in getView.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import els.android.asent.Helper.ZdjecieLayout;
import els.android.asent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZdjecieAdapter<T  extends ZdjecieLayout>extends SelectedBaseAdapter{
	private ArrayList<ZdjecieLayout> _zdjecia = null;
	private Hashtable<Integer, List<Integer>> rodzajeNotatek = new Hashtable<Integer, List<Integer>>();
	protected Handler _click;
	int _rowStyle;

	public ZdjecieAdapter(Context context,	ArrayList<T> persons, String[] from, int[] to, int rowStyle, Handler onClickListener) {
		super(context, persons, from, to, rowStyle);
		// The double cast views the caller's list as ArrayList<ZdjecieLayout> without copying it,
		// so it is the same list the superclass received.
		_zdjecia = (ArrayList<ZdjecieLayout>)(ArrayList<?>)persons;
		// May be null, in which case getView attaches no click listener to the photo containers.
		_click = onClickListener;
		_rowStyle = rowStyle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listViewItem = convertView;
		// Rows are recycled without a holder, so every child view is found again on each call.
		if(listViewItem == null) {
			listViewItem = (View) mInflater.inflate(_rowStyle, parent, false);
        }
		
        ZdjecieLayout zdjecie = _zdjecia.get(position);
        
        // ID 0 marks a header record: the photo part goes GONE, and the header shows Symbol with
        // Wartosc truncated to int, so 7.9 shows as 7.
        if(zdjecie.getID() == 0) {
			((LinearLayout)listViewItem.findViewById(R.id.zdjeciaList_row)).setVisibility(View.GONE);
			((TableRow)listViewItem.findViewById(R.id.zdjeciaList_naglowek)).setVisibility(View.VISIBLE);
			((TextView)listViewItem.findViewById(R.id.zdjeciaList_obiekt)).setText(zdjecie.Symbol);
			((TextView)listViewItem.findViewById(R.id.zdjeciaList_lacznie)).setText(""+(int) zdjecie.Wartosc);
		} else {
			((LinearLayout)listViewItem.findViewById(R.id.zdjeciaList_row)).setVisibility(View.VISIBLE);
			((TableRow)listViewItem.findViewById(R.id.zdjeciaList_naglowek)).setVisibility(View.GONE);
			ImageView ivZdjecie1 = (ImageView) listViewItem.findViewById(R.id.zdjecie_list_btn1);
	        TextView opis1_1 = (TextView) listViewItem.findViewById(R.id.zdjecie_list_tv1_1);
	        TextView opis1_2 = (TextView) listViewItem.findViewById(R.id.zdjecie_list_tv1_2);
	        ImageView ivZdjecie2 = (ImageView) listViewItem.findViewById(R.id.zdjecie_list_btn2);
	        TextView opis2_1 = (TextView) listViewItem.findViewById(R.id.zdjecie_list_tv2_1);
	        TextView opis2_2 = (TextView) listViewItem.findViewById(R.id.zdjecie_list_tv2_2);
	        try {
	        	// thumb records whether the thumbnail file was found, which decides below whether
	        	// the decode is downsampled.
	        	int thumb = 0;
	    		BitmapFactory.Options options;
	    		// prefer the thumbnail; the full image is downsampled instead
	    		String sciezka = zdjecie.Ikona1.replace(".jpg", ".thumbnail.jpg");
	    		// Paths are relative to the external storage root. replace changes every ".jpg"
	    		// occurrence, so "a/b.jpg" becomes "a/b.thumbnail.jpg".
	    		File imageFile = new File (Environment.getExternalStorageDirectory(), sciezka);
	    		if(imageFile.exists()) {
	    			thumb = 1;
	    		} else {
	        		imageFile = new File (Environment.getExternalStorageDirectory(), zdjecie.Ikona1);
	    		}
		        if(imageFile.exists()) {
		        	// The tag keeps the original path, not the thumbnail path, even when the
		        	// thumbnail was the file decoded.
		        	ivZdjecie1.setTag(zdjecie.Ikona1);
		        	options = new BitmapFactory.Options();
		        	if(thumb == 0) {
		        		// An inSampleSize of 16 makes the decoder return about 1/16 of each
		        		// dimension, so a 4000x3000 photo decodes to about 250x187, which is 1/256
		        		// of the pixels.
		        		options.inSampleSize = 16;
		        	}
		
		        	ivZdjecie1.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options));
		        	if(_click != null) {
		        		LinearLayout linLay = (LinearLayout) listViewItem.findViewById(R.id.zdjecie_list_ll1);
		        		// The click listener sends this tag, so it has to be set before a click
		        		// can arrive.
		        		linLay.setTag(zdjecie.Ikona1);
		        		linLay.setClickable(true);
		        		linLay.setOnClickListener(clickListener);
		        	}
		        } else {
		        	// Clearing the image, tags and listener matters because the row may be
		        	// recycled from one that showed a photo. Otherwise a tap would report the old
		        	// path.
		        	ivZdjecie1.setImageDrawable(null);
		        	ivZdjecie1.setTag(null);
		        	LinearLayout linLay = (LinearLayout) listViewItem.findViewById(R.id.zdjecie_list_ll1);
		        	linLay.setTag(null);
		        	linLay.setOnClickListener(null);
		        	linLay.setClickable(false);
		        }
	        } catch (Exception exc) {
	        	
	        }
	        opis1_1.setText(zdjecie.Opis1_1);
	        opis1_2.setText(zdjecie.Opis1_2);
	        // A blank Opis2_1 means the record has a single photo, so the second image and its
	        // captions go GONE.
	        if(!zdjecie.Opis2_1.trim().equals("")) {
	        	ivZdjecie2.setVisibility(View.VISIBLE);
	        	opis2_1.setVisibility(View.VISIBLE);
	        	opis2_2.setVisibility(View.VISIBLE);
	        	try {
	        		int thumb = 0;
	        		BitmapFactory.Options options;
	        		// Same lookup as for the first photo, applied to Ikona2 and the ll2 container.
	        		String sciezka = zdjecie.Ikona2.replace(".jpg", ".thumbnail.jpg");
	        		File imageFile = new File (Environment.getExternalStorageDirectory(), sciezka);
		    		if(imageFile.exists()) {
		    			thumb = 1;
		    		} else {
		        		imageFile = new File (Environment.getExternalStorageDirectory(), zdjecie.Ikona2);
		    		}
			        if(imageFile.exists()) {
			        	ivZdjecie2.setTag(zdjecie.Ikona2);
			        	options = new BitmapFactory.Options();
			        	if(thumb == 0) {
			        		options.inSampleSize = 16;
			        	}
			
			        	ivZdjecie2.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options));
			        	if(_click != null) {
			        		LinearLayout linLay = (LinearLayout) listViewItem.findViewById(R.id.zdjecie_list_ll2);
			        		linLay.setTag(zdjecie.Ikona2);
			        		linLay.setClickable(true);
			        		linLay.setOnClickListener(clickListener);
			        	}
			        } else {
			        	ivZdjecie2.setImageDrawable(null);
			        	ivZdjecie2.setTag(null);
			        	LinearLayout linLay = (LinearLayout) listViewItem.findViewById(R.id.zdjecie_list_ll2);
			        	linLay.setTag(null);
			        	linLay.setOnClickListener(null);
			        	linLay.setClickable(false);
			        }
		        } catch (Exception exc) {
		        	
		        }
	        	opis2_1.setText(zdjecie.Opis2_1);
		        opis2_2.setText(zdjecie.Opis2_2);
	        } else {
	        	ivZdjecie2.setVisibility(View.GONE);
	        	opis2_1.setVisibility(View.GONE);
	        	opis2_2.setVisibility(View.GONE);
	        }
		}
        return listViewItem;
	}

    /**
     * Shared by both containers of every row. The path comes from the clicked view's tag, not from
     * a list position.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String arrayPos = (String)v.getTag();
			sendMsgToHandler(_click, arrayPos);
		}
	};
	
	/**
	 * The path travels in msg.obj because it is a String. The handler receives it asynchronously
	 * on its own thread.
	 */
	private void sendMsgToHandler(Handler handler, String arrayPos) {
		Message msg = handler.obtainMessage();
		msg.obj = arrayPos;
		handler.sendMessage(msg);
	}

}
