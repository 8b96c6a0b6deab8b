/*
 * Cursor-backed list adapter that inflates one of two row layouts depending on whether a row is
 * the selected position, then fills the row's child views from cursor columns with its own
 * bindView. getView picks the layout and wires click listeners that post the row position to a
 * Handler. It then binds the values and applies widths, font sizes, line limits and several
 * layout-specific tweaks, some read from DL_PHKU settings. Column indexes in mFrom are resolved
 * from the column names whenever the cursor is set or changed. Child views are cached per row view
 * in a weak map, and every step reads the shared cursor _c at the row's position.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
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
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.WeakHashMap;

public class SelectedAdapter extends SimpleCursorAdapter {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEL_ITEM = 1;

	private static final int TYPE_MAX_COUNT = TYPE_SEL_ITEM + 1;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no list position, so until setSelectedPosition is called every row uses the
	 * normal layout.
	 */
	protected int selectedPos = -1;
	protected int _rowStyle;
	protected int _rowSelectedStyle;
	protected Context _context;
	protected Cursor _c;
	/**
	 * Drawable resource ids. setViewImage indexes it by the column value, and flag badges use
	 * entries 0 and 1 as their off and on backgrounds.
	 */
	private int[] _iconSet;
	protected int[] _to;
	protected String[] _from;

	/**
	 * Keyed by column name; only DecimalFormat and DecimalFormatExtender entries change the bound
	 * text.
	 */
	private Hashtable<String, Format> _formatSet;

	/**
	 * Maps a child view id to the Handler that receives a message with arg1 set to the clicked
	 * row's position.
	 */
	private Hashtable<Integer, Handler> _events = null;

	/**
	 * Maps a child view id to a width in pixels: 0 hides the view (GONE), a positive value
	 * replaces its layout width, and a negative value leaves it alone.
	 */
	private Hashtable<Integer, Integer> _widthSet;

	public static class ViewHolder {
		public TextView textView;
	}

	public SelectedAdapter(Context context, Cursor c, String[] from, int[] to,
			int rowStyle, int rowStyleSelect, int[] icon,
			Hashtable<String, Format> formatSet) {
		super(context, rowStyle, c, from, to);
		_context = context;
		_c = c;
		_from = from;
		_to = to;
		_rowStyle = rowStyle;
		_rowSelectedStyle = rowStyleSelect;
		_iconSet = icon;
		_formatSet = formatSet;
		// getColumnIndexOrThrow throws if any name in from is not a column of c, so the
		// constructor fails early on a bad mapping.
		findColumns(c, from);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SelectedAdapter(Context context, Cursor c, String[] from, int[] to,
			int rowStyle, int rowStyleSelect, int[] icon,
			Hashtable<String, Format> formatSet,
			Hashtable<Integer, Handler> events,
			Hashtable<Integer, Integer> widthSet) {
		this(context, c, from, to, rowStyle, rowStyleSelect, icon, formatSet);
		_events = events;
		_widthSet = widthSet;
		_iconSet = icon;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// getView binds from _c rather than the base class's cursor, so the field and the column
		// indexes must follow every cursor swap.
		_c = cursor;
		findColumns(cursor, _from);
	}

	private void findColumns(Cursor c, String[] from) {
		if (c != null) {
			int i;
			int count = from.length;
			// The existing index array is reused when the column count is unchanged; with a null
			// cursor mFrom stays null until a cursor is set.
			if (mFrom == null || mFrom.length != count) {
				mFrom = new int[count];
			}
			for (i = 0; i < count; i++) {
				mFrom[i] = c.getColumnIndexOrThrow(from[i]);
			}
		} else {
			mFrom = null;
		}
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		// Re-requesting all rows lets the newly selected row come back as TYPE_SEL_ITEM and be
		// inflated from the selected layout.
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	@Override
	public int getItemViewType(int position) {
		// With selectedPos 3, position 3 reports type 1 and every other position type 0, so
		// recycled rows are only handed back to rows of the same type.
		return (selectedPos == position) ? TYPE_SEL_ITEM : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// A spinner takes only one view type, and one layout for both needs no more.
		return _rowStyle == _rowSelectedStyle ? 1 : TYPE_MAX_COUNT;
	}

	/**
	 * Kept here because the overridden bindView consults this binder before its own default
	 * binding.
	 */
	private SimpleCursorAdapter.ViewBinder mViewBinder;
	// Cached child views per row view, indexed like _to
	private final WeakHashMap<View, View[]> mHolders = new WeakHashMap<View, View[]>();
	/**
	 * Column indexes parallel to _from and _to: mFrom[i] is the column shown in the view with id
	 * _to[i].
	 */
	private int[] mFrom;

	public ViewBinder getViewBinder() {
		return mViewBinder;
	}

	@Override
	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	/**
	 * Unlike the cursor adapter's own bindView, this takes the row position and moves the cursor
	 * itself. getView calls it with _c for each row.
	 */
	public void bindView(View view, Context context, Cursor cursor, int pos) {
		final SimpleCursorAdapter.ViewBinder binder = mViewBinder;
		View[] holder = mHolders.get(view);
		final int count = _to.length;
		final int[] from = mFrom;
		// On the first bind of a row view its children are found by id and cached, so later binds
		// of the same recycled view skip findViewById.
		final boolean known = holder != null;
		if (!known) {
			holder = new View[count];
		}
		for (int i = 0; i < count; i++) {
			Debug.Debug("Selected adapter", "bindView i: " + i);
			View v;
			if (known) {
				v = holder[i];
			} else {
				v = view.findViewById(_to[i]);
				holder[i] = v;
			}
			if (v != null) {
				Debug.Debug("Selected adapter", "bindView v not null");
				boolean bound = false;
				cursor.moveToPosition(pos);
				if (binder != null) {
					bound = binder.setViewValue(v, cursor, from[i]);
				}
				if (!bound) {
					// Moved again because a binder that returned false may have left the cursor
					// elsewhere.
					cursor.moveToPosition(pos);
					String text = cursor.getString(from[i]);
					if (_formatSet != null) {
						Format f = null;
						try {
							// A missing or failing lookup just means the raw string is shown.
							f = (Format) _formatSet.get(cursor
									.getColumnName(from[i]));

						} catch (Exception e) {
							f = null;
						}
						if (f != null) {
							// A blank or null value becomes an empty label instead of being
							// formatted. Given a "0.00" pattern, "12.5" shows as "12.50".
							if (f instanceof DecimalFormat) {
								try {
									if (!cursor.getString(from[i]).trim()
											.equals("")) {
										text = f
												.format(cursor.getDouble(from[i]));
									} else {
										text = null;
									}
								} catch (Exception e) {
									text = null;
								}
							}
							// Runs after the DecimalFormat branch, so for a format that is both,
							// this result replaces the plain formatted one.
							if (f instanceof DecimalFormatExtender) {
								try {
									if (!cursor.getString(from[i]).trim()
											.equals("")) {
										text = ((DecimalFormatExtender) f)
												.formatWithouZero(cursor
														.getDouble(from[i]));
									} else {
										text = null;
									}
								} catch (Exception e) {
									text = null;
								}
							}
						}
					}
					// From here on text is never null. An empty value still fails parseInt in
					// setCheckState and setViewImage.
					if (text == null) {
						text = "";
					}
					if (v instanceof CheckBox) {
						setCheckState((CheckBox) v, text);
					} else if (v instanceof TextView) {

						try {
							// The price label turns red when pozpromocja is 1. Rows without that
							// column throw inside the try and keep their colour.
							if (v.getId() == R.id.zamowieniePozycjaList_lblCena) {
								if (cursor.getInt(cursor
										.getColumnIndex("pozpromocja")) == 1) {
									((TextView) v).setTextColor(Color.RED);
								} else {
									((TextView) v)
											.setTextColor(_context
													.getResources().getColor(
															R.color.szarycena));
								}
							}
						} catch (Exception e) {
						}

						// Flag columns are shown as a letter badge instead of their value
						if (_from[i].toLowerCase().equals("bonusflaga")
								|| _from[i].toLowerCase().equals("promocjaflaga")
								|| _from[i].toLowerCase().equals("nowosc")
								|| _from[i].toLowerCase().equals("wyprzedaz")) {
							if (_from[i].toLowerCase().equals("bonusflaga")) {
								setViewText((TextView) v, "B");
								v.setVisibility(View.VISIBLE);
							} else if (_from[i].toLowerCase().equals(
									"promocjaflaga")) {
								setViewText((TextView) v, "P");
								v.setVisibility(View.VISIBLE);
							} else if (_from[i].toLowerCase().equals("nowosc")) {
								setViewText((TextView) v, "N");
							} else if (_from[i].toLowerCase()
									.equals("wyprzedaz")) {
								setViewText((TextView) v, "W");
							}
							// A flag value of "1" selects _iconSet[1] with dark text, and any
							// other value _iconSet[0] with light text, so these columns need at
							// least two icons.
							if (text.equals("1")) {
								v.setBackgroundResource(_iconSet[1]);
								((TextView) v).setTextColor(context
										.getResources()
										.getColor(R.color.bazowy_szary_dark));
							} else {
								v.setBackgroundResource(_iconSet[0]);
								((TextView) v)
										.setTextColor(context
												.getResources()
												.getColor(
														R.color.bazowy_szary_light_2));
							}
						} else {
							setViewText((TextView) v, text);
						}
					} else if (v instanceof android.widget.ImageView) {

						// The target column only toggles visibility. INVISIBLE keeps the view's
						// space, so the row layout does not shift.
						if (_from[i].toLowerCase().equals("target")) {
							if (text.equals("1")) {
								v.setVisibility(View.VISIBLE);
							} else {
								v.setVisibility(View.INVISIBLE);
							}
						} else {
							// Any other image column treats its value as an index into _iconSet.
							setViewImage((ImageView) v, text);
						}
					}

				}
			}
		}
		if (!known) {
			mHolders.put(view, holder);
		}
	}

	public double getDouble(Cursor cursor, String colName, int cursorPosition) {

		// Moves the cursor as a side effect, so later reads from the same cursor see this row.
		cursor.moveToPosition(cursorPosition);
		return cursor.getDouble(cursor.getColumnIndex(colName));
	}

	public void setViewImage(ImageView v, String value) {
		// A value of "2" shows _iconSet[2]. A non-numeric value throws NumberFormatException,
		// which getView catches, leaving the rest of the row unbound.
		int i = Integer.parseInt(value);
		Debug.Debug(Debug.DEBUG_TAG_INFO, "StanAkcji: " + value);
		v.setImageResource(_iconSet[i]);
	}

	public void setCheckState(CheckBox cb, String value) {
		int i = Integer.parseInt(value);
		// Any positive number checks the box: "0" leaves it unchecked and "3" checks it.
		cb.setChecked((i > 0) ? true : false);
	}

	private void sendMsgToHandler(Handler handler, int i) {
		Message msg = handler.obtainMessage();
		msg.arg1 = i;
		handler.sendMessage(msg);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Debug.Debug("Selected adapter", "getView start");
		int type = getItemViewType(position);
		View view = convertView;
		if (view == null) {
			switch (type) {
			case TYPE_ITEM:
				view = mInflater.inflate(_rowStyle, parent, false);
				break;
			case TYPE_SEL_ITEM:
				view = mInflater.inflate(_rowSelectedStyle, parent, false);
				break;
			}
		}
		// For each event id, the found view is cast in turn to each of five widget classes. A
		// failed cast is caught and the next class is tried. A CheckBox is also a TextView, so its
		// listener is set twice with the same effect.
		if (_events != null) {
			Enumeration<Integer> enu = _events.keys();
			while (enu.hasMoreElements()) {
				final Integer key = enu.nextElement();
				final Handler handler = _events.get(key);
				try {
					final ImageView imgView = (ImageView) view
							.findViewById(key);
					if (imgView != null) {
						// The position is stored as a string tag and read back at click time. A
						// recycled view is retagged here on every getView, so a click reports the
						// row currently shown.
						imgView.setTag("" + position);
						imgView.setClickable(true);
						imgView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = Integer.parseInt(""
										+ imgView.getTag());
								sendMsgToHandler(handler, i);
							}
						});
					}
				} catch (Exception e) {
				}
				
				try {
					final CheckBox checkBox = (CheckBox) view
							.findViewById(key);
					if (checkBox != null) {
						checkBox.setTag("" + position);
						checkBox.setClickable(true);
						checkBox.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = Integer.parseInt(""
										+ checkBox.getTag());
								sendMsgToHandler(handler, i);
							}
						});
					}
				} catch (Exception e) {}
				
				try {
					final LinearLayout llView = (LinearLayout) view
							.findViewById(key);
					if (llView != null) {
						llView.setTag("" + position);
						llView.setClickable(true);
						llView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = Integer.parseInt("" + llView.getTag());
								sendMsgToHandler(handler, i);
							}
						});
					}
				} catch (Exception e) {}
				
				try {
					final RelativeLayout rView = (RelativeLayout) view
							.findViewById(key);
					if (rView != null) {
						rView.setTag("" + position);
						rView.setClickable(true);
						rView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = Integer.parseInt("" + rView.getTag());
								sendMsgToHandler(handler, i);
							}
						});
					}
				} catch (Exception e) {}
				
				try {
					final TextView tvView = (TextView) view
							.findViewById(key);
					if (tvView != null) {
						tvView.setTag("" + position);
						tvView.setClickable(true);
						tvView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = Integer.parseInt("" + tvView.getTag());
								sendMsgToHandler(handler, i);
							}
						});
					}
				} catch (Exception e) {}
				
			}
		}
		Debug.Debug("Selected adapter", "bindView start");
		try {
			// Binding errors are swallowed so the row is still returned and the later adjustments
			// still run, possibly on a partly bound row.
			bindView(view, _context, _c, position);

		} catch (Exception e) {
			String s = e.getMessage();
			String t = e.getStackTrace().toString() + String.valueOf(e.getCause());
		}
		Debug.Debug("Selected adapter", "bindView stop");
		try {
			if (_widthSet != null) {
				Enumeration<Integer> enu = _widthSet.keys();
				while (enu.hasMoreElements()) {
					Integer key = enu.nextElement();
					Integer width = _widthSet.get(key);
					if (width == 0) {
						// findViewById returning null for a listed id throws here, and the outer
						// catch skips the remaining width entries.
						view.findViewById(key).setVisibility(View.GONE);
					} else if (width > 0) {
						ViewGroup.LayoutParams layoutParams = view.findViewById(
								key).getLayoutParams();
						layoutParams.width = width;
						view.findViewById(key).setLayoutParams(layoutParams);
					}
				}
			}
		} catch (Exception e) {
			String d = "" + e.getMessage();
		}

		// The name label falls back to 20 dip and one line when the settings cannot be read for
		// the selected salesperson id.
		int rozmiarCzcionkiNazwyTowaru = 20;
		try {
			rozmiarCzcionkiNazwyTowaru = (int) DL_PHKU
					.Get_By_Numer(
							PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(),
							Integer.class);
		} catch (Exception e) {
		}

		int max_lines = 1;
		try {
			max_lines = (int) DL_PHKU.Get_By_Numer(
					PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci
							.Instance().getWybranyHandlowiecID(), Integer.class);
		} catch (Exception e) {
		}
		
		// Each name label sits in its own try, so a layout lacking one of them does not stop the
		// other from being styled.
		try {
			TextView tvView = (TextView) view
					.findViewById(R.id.zamowieniePozycjaList_lblNazwa);
			tvView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					rozmiarCzcionkiNazwyTowaru);
			tvView.setMaxLines(max_lines);
		} catch (Exception e) {
		}
		

		try {
			TextView tvView = (TextView) view
					.findViewById(R.id.szczegZadDaneMatPromoList_nazwa);
			tvView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					rozmiarCzcionkiNazwyTowaru);
			tvView.setMaxLines(max_lines);
		} catch (Exception e) {
		}

		try {
			TextView tvView = (TextView) view.findViewById(_to[1]);
			// _c is still at this row because bindView moved it there. When notatka is 1, the
			// whole second column's text is underlined; otherwise the plain text is set again.
			boolean uwagaYes = (_c.getInt(_c.getColumnIndex("notatka")) == 1);
			if (uwagaYes){
				CharSequence text = _c.getString(_c
						.getColumnIndex(_from[1]));
				text = new SpannableString(text);
				((SpannableString)text).setSpan(new UnderlineSpan(), 0, ((SpannableString)text).length(), 0);
				tvView.setText(text);
			}
			else{
				CharSequence text = _c.getString(_c
						.getColumnIndex(_from[1]));
				text = new SpannableString(text);
				((SpannableString)text).removeSpan(tvView);
				tvView.setText(text);
			}
		} catch (Exception e) {
		}

		try {
			// In the stock layout the magazyn label is hidden when exactly five columns are bound,
			// and the symbol and name labels are always hidden.
			if (_rowStyle == R.layout.stanmagazynowydatawaznosci_list) {
				TextView tvView = (TextView) view
						.findViewById(R.id.stanMagDW_list_magazyn);
				if (_from.length == 5) {
					tvView.setVisibility(View.GONE);
				} else {
					tvView.setVisibility(View.VISIBLE);
				}
				tvView = (TextView) view
						.findViewById(R.id.stanMagDW_list_symbol);
				tvView.setVisibility(View.GONE);
				tvView = (TextView) view.findViewById(R.id.stanMagDW_list_nazwa);
				tvView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		try {
			if (_rowStyle == R.layout.zamowienie_pozycja_list) {
				boolean showOrderedQty = false;
				try {
					// Only a setting value of exactly 1 enables the ordered-quantity display; any
					// read failure leaves it off.
					showOrderedQty = (int) DL_PHKU.Get_By_Numer(
							PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1 ? true
							: false;
				} catch (Exception e) {
				}
				
				TextView tvView = (TextView) view
						.findViewById(_to[0]);
				if (showOrderedQty){
					// The first bound column is wrapped in parentheses and made bold, so a
					// quantity of 5 shows as "(5)".
					tvView.setText("(" + _c
							.getString(_c.getColumnIndex(_from[0])) + ")");
					tvView.setTypeface(tvView.getTypeface(), Typeface.BOLD);
				}else
					tvView.setTypeface(tvView.getTypeface(), Typeface.NORMAL);
					
					
				int rozmiarCzcionkiCena = 0;
				int rozmiarCzcionkiIlosc = 0;
				try {
					rozmiarCzcionkiCena = (int) DL_PHKU.Get_By_Numer(
							PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci
									.Instance().getWybranyHandlowiecID(), Integer.class);
				} catch (Exception e) {
				}
				// A positive size setting is used as is; zero, a negative value or a failed read
				// falls back to 10 dip.
				if (rozmiarCzcionkiCena > 0)
					rozmiarCzcionkiIlosc = rozmiarCzcionkiCena;
				else
					rozmiarCzcionkiIlosc = 10;
				
				// Every bound label except value, promotion, bonus and name gets that size. A
				// bound view that is not a TextView throws and ends the loop through the outer
				// catch.
				for (int j : _to) {
					if (j != R.id.zamowieniePozycjaList_lblWartosc
							&& j != R.id.zamowieniePozycjaList_opcjaPromocja
							&& j != R.id.zamowieniePozycjaList_opcjaBonus
							&& j != R.id.zamowieniePozycjaList_lblNazwa)
						((TextView) view.findViewById(j)).setTextSize(
								TypedValue.COMPLEX_UNIT_DIP,
								rozmiarCzcionkiIlosc);
				}	
					
			}
		} catch (Exception e) {}

		Debug.Debug("Selected adapter", "getView stop");
		return view;
	}
}
