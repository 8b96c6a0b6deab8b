/*
 * Binds an in-memory list of Slownik items to list rows and picks how to fill each row by the
 * item's runtime class. Tasks, blockades and plain dictionary entries are drawn, while reports,
 * payments and targets leave the row untouched. The _to array supplies the view IDs for each role.
 * The optional events table wires image views in the row to Handlers, so taps reach the owning
 * screen as Messages carrying the row position. Section lookups are passed to the public
 * alphaIndexer field, and the selected position is kept for callers, with a rebind requested
 * whenever it changes.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import els.android.asent.Helper.Blokada;
import els.android.asent.Helper.ColorString;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Target;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;

import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SelectedBaseAdapter<T extends Slownik> extends ArrayAdapter
{
	protected Context context;
	/**
	 * View IDs indexed by role: the task branch reads indexes 0 to 9, the blockade branch 0 to 9
	 * and the dictionary branch 0 and 1, so the array must be that long for the item kinds it will
	 * show.
	 */
	protected int[] _to;
	protected int _rowStyle;
	protected LayoutInflater mInflater;
	protected String[] _from;

	public SelectedBaseAdapter(Context context, ArrayList<T> items, String[] from, int[] to, int rowStyle)
	{
		super(context, to[0], items);
		this.itemList = items;
		this.context = context;
		this._rowStyle = rowStyle;
		this._from = from;
		this._to = to;
		// The inflater is fetched once here and reused by getView for every row that arrives
		// without a recycled view.
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected ArrayList<T> itemList;
	/**
	 * -1 means no row is selected; only the accessor methods read this value.
	 */
	protected int selectedPos = -1;
	private int[] _iconSet;
	/**
	 * Maps a view resource ID inside the row to the Handler that receives its taps; it stays null
	 * with the five-argument constructor, and then no listeners are attached.
	 */
	private Hashtable<Integer, Handler> _events = null;

	/**
	 * Adds the icon set and the event table to the basic setup done by the five-argument
	 * constructor.
	 */
	public SelectedBaseAdapter(Context context, ArrayList<T> items, String[] from, int[] to, int rowStyle, int detailRowStyle, int[] iconSet, Hashtable<String, Format> formats, Hashtable<Integer, Handler> events)
	{
		this(context, items, from, to, rowStyle);
		_iconSet = iconSet;
		_events = events;
	}

	public SelectedBaseAdapter(Context context, ArrayList<T> items, String[] from, int[] to, int rowStyle, Hashtable<Integer, Handler> events)
	{
		this(context, items, from, to, rowStyle);
		_events = events;
	}

	@Override
	public int getCount()
	{
		return itemList.size();
	}

	@Override
	public T getItem(int position)
	{
		// Positions at or past the end give null instead of throwing; negative positions are not
		// checked and go straight to the list.
		if (position >= this.getCount())
			return null;
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the item's own ID as the row ID, and -1 for positions past the end.
		if (position >= this.getCount())
			return -1;
		return itemList.get(position).getID();
	}

	public String getItemSymbol(int position)
	{
		if (position >= this.getCount())
			return "";
		return itemList.get(position).getSymbol();
	}

	public String getItemNazwa(int position)
	{
		if (position >= this.getCount())
			return "";
		return itemList.get(position).getNazwa();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every row reports type 0, so a recycled view of any item kind may be handed back for any
		// position, and getView must refill it fully.
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		// The type count is the number of StanZadania values, which must stay at least 1 so that
		// type 0 above is valid.
		return StanZadania.values().length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View row = convertView;
		// A new row is inflated only when no recycled one is offered; otherwise the old row is
		// refilled, so each branch must reset every view it may have changed.
		if (row == null)
		{
			row = mInflater.inflate(_rowStyle, parent, false);
		}
		// Because itemList holds T, which extends Slownik, any item not matched by an earlier test
		// ends in the final Slownik branch, so the more specific classes must be tested first.
		Object obj = itemList.get(position);

		if (obj instanceof ZadanieLayout)
		{ // wyswietlanie zadań
			TextView zadaniePrefix = (TextView) row.findViewById(_to[0]);// "Prefiks"
			ZadanieLayout zadanielayout = (ZadanieLayout)obj;
			// A blank prefix hides the view with GONE so it takes no space; a non-blank one is
			// shown in red.
			if (zadanielayout.opisprefzadania.trim().length() > 0)
			{
				zadaniePrefix.setVisibility(View.VISIBLE);
				zadaniePrefix.setText(zadanielayout.opisprefzadania);
				zadaniePrefix.setTextColor(Color.RED);
			}
			else
				zadaniePrefix.setVisibility(View.GONE);

			TextView zadanieTitle = (TextView) row.findViewById(_to[1]);// "Tytul"
			zadanieTitle.setText(zadanielayout.opiswartosczadania);

			TextView zadaniePodTytul = (TextView) row.findViewById(_to[2]);// "Podtytul"
			zadaniePodTytul.setText(zadanielayout.kontrahentMiastoUlica);

			// For TANKOWANIE, WYMIANA_OLEJU and WYMIANA_ROZRZADU tasks the subtitle shows
			// opiswartosczadania, overwriting the kontrahentMiastoUlica text set just above.
			if (zadanielayout.rodzajzadania == RodzajZadania.TANKOWANIE.getCode() || zadanielayout.rodzajzadania == RodzajZadania.WYMIANA_OLEJU.getCode() || zadanielayout.rodzajzadania == RodzajZadania.WYMIANA_ROZRZADU.getCode())
				zadaniePodTytul.setText(zadanielayout.opiswartosczadania);

			TextView zadanieOpis = (TextView) row.findViewById(_to[3]);// "Opis"
			// A notatka of 1 underlines the whole description with a span from 0 to its length;
			// any exception is swallowed, which leaves the previous text in a recycled row.
			try
			{
				if (((ZadanieLayout)itemList.get(position)).notatka == 1)
				{
					SpannableString content = new SpannableString(((ZadanieLayout)itemList.get(position)).opiszadania);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					zadanieOpis.setText(content);
				}
				else
					zadanieOpis.setText(((ZadanieLayout)itemList.get(position)).opiszadania);
			}
			catch (Exception ex)
			{
			}
			TextView zadanieRok = (TextView) row.findViewById(_to[4]);// "Rok"
			TextView zadanieMiesiac = (TextView) row.findViewById(_to[5]);// "Miesiac"
			TextView zadanieDzien = (TextView) row.findViewById(_to[6]);// "Dzien"
			zadanieRok.setText(zadanielayout.getRok());
			zadanieMiesiac.setText(zadanielayout.getMiesiac());
			zadanieDzien.setText(zadanielayout.getDzien());

			ImageView zadanieRodzaj = (ImageView) row.findViewById(_to[7]);// "Rodzaj"
			int icon = RodzajZadania.getIcon(zadanielayout.rodzajzadania);
			zadanieRodzaj.setImageResource(icon);
			// The kontrahentZlyPlatnik flag replaces the task-kind icon, so the order of these two
			// calls decides which icon is shown.
			if (zadanielayout.kontrahentZlyPlatnik)
				zadanieRodzaj.setImageResource(R.drawable.ic_action_wizyta_zly_platnik);

			// Each key is a view ID looked up in this row, and keys with no matching view are
			// skipped. The position is stored as a string tag and parsed back when the view is
			// tapped. The listeners are replaced on every bind.
			if (_events != null)
			{
				final int posit = position;
				Enumeration<Integer> en = _events.keys();
				while (en.hasMoreElements())
				{
					Integer resID = en.nextElement();
					final Handler handlr = _events.get(resID);
					ImageView ivMenu = (ImageView) row.findViewById(resID);
					if (ivMenu != null)
					{
						ivMenu.setTag("" + posit);
						ivMenu.setClickable(true);
						ivMenu.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String object = (String) v.getTag();
								Integer position = Integer.parseInt(object);
								// A plain tap sends arg2 0 and a long press sends 1, so one
								// Handler can tell them apart.
								sendMsgToHandler(handlr, position, 0);
							}
						});
						ivMenu.setOnLongClickListener(new View.OnLongClickListener()
						{
							@Override
							public boolean onLongClick(View v)
							{
								String object = (String) v.getTag();
								Integer position = Integer.parseInt(object);
								sendMsgToHandler(handlr, position, 1);
								// Returning true consumes the long press, so no plain click
								// follows it.
								return true;
							}
						});
					}
				}
			}

			ImageView zadanieRodzaj2 = (ImageView) row.findViewById(_to[8]);// "Rodzaj2"
			int icon2 = RodzajZadania.getIcon2(zadanielayout.rodzajzadania);
			// Only a positive resource shows the second icon; zero or less hides it with GONE.
			if (icon2 > 0)
			{
				zadanieRodzaj2.setVisibility(View.VISIBLE);
				zadanieRodzaj2.setImageResource(icon2);
			}
			else
				zadanieRodzaj2.setVisibility(View.GONE);

			// The network label sits inside its own RelativeLayout, which is hidden as a whole
			// when siec is blank.
			if (zadanielayout.siec.trim().length() > 0)
			{
				TextView zadanieSiec = (TextView) row.findViewById(_to[9]);// "Siec"
				zadanieSiec.setText(zadanielayout.siec);
				((RelativeLayout) row.findViewById(R.id.zadania_list_RL_siec)).setVisibility(View.VISIBLE);
			}
			else
				((RelativeLayout) row.findViewById(R.id.zadania_list_RL_siec)).setVisibility(View.GONE);

			LinearLayout zadanieKolor = (LinearLayout) row.findViewById(R.id.zadania_list_kolor);// "Kolor"
			int color = 0;
			// A string that Color.parseColor rejects leaves color at 0, and the strip below is
			// then hidden; a parsed fully transparent black also gives 0 and is treated the same
			// way.
			if (zadanielayout.kolor.trim().length() > 0)
			{
				try
				{
					color = Color.parseColor(((ZadanieLayout)itemList.get(position)).kolor.trim());
				}
				catch (Exception ex)
				{
				}
			}
			try
			{
				if (color != 0)
				{
					zadanieKolor.setVisibility(View.VISIBLE);
					zadanieKolor.setBackgroundColor(color);
				}
				else
				{
					// INVISIBLE, unlike GONE, keeps the strip's space, so row content does not
					// shift when no colour is set.
					zadanieKolor.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception ex)
			{
			}
		}
		else if (obj instanceof Blokada)
		{ // wyswietlanie blokad
			TextView blokadaPlatforma = (TextView) row.findViewById(_to[9]);// "Platforma"
			Blokada b = (Blokada)itemList.get(position);
			if (!b.platforma.trim().equals(""))
			{
				blokadaPlatforma.setVisibility(View.VISIBLE);
				blokadaPlatforma.setText(b.platforma.trim());
			}
			else
				blokadaPlatforma.setVisibility(View.GONE);

			// The nine views _to[0] to _to[8] form three groups of three. i / 3 picks blokada1,
			// blokada2 or blokada3 and i % 3 picks the entry, so i = 5 shows entry 2 of blokada2.
			// Each view starts GONE and reappears only for non-blank text. A null list keeps its
			// three views hidden, and a non-null list needs at least three entries.
			for (int i = 0; i < 9; i++)
			{
				TextView blokadaBlok = (TextView) row.findViewById(_to[i]);// "Blok"
				blokadaBlok.setVisibility(View.GONE);
				ArrayList<ColorString> blokada = b.blokada1;
				if (i / 3 == 1)
					blokada = b.blokada2;
				if (i / 3 == 2)
					blokada = b.blokada3;
				if (blokada != null)
				{
					String text = blokada.get(i % 3).text;
					int kolor = blokada.get(i % 3).kolor;
					if (!text.trim().equals(""))
					{
						blokadaBlok.setText(text.trim());
						blokadaBlok.setVisibility(View.VISIBLE);
						// A zero colour keeps the view's current text colour, which in a recycled
						// row may come from an earlier item.
						if (kolor != 0)
						{
							blokadaBlok.setTextColor(kolor);
						}
					}
				}
			}
		}
		else if (obj instanceof RaportLayout)
		{ // wyswietlanie raportow
		}
		else if (obj instanceof DokKP)
		{ // wyswietlanie platnosci
		}
		else if (obj instanceof Target)
		{ // wyswietlanie target
		}
		else if (obj instanceof Slownik)
		{ // wyswietlanie slownikow
			// Dictionary rows show Symbol in the first view and Nazwa in the second.
			Slownik h = (Slownik)itemList.get(position);
			
			TextView leftValue = (TextView) row.findViewById(_to[0]);
			leftValue.setText(h.Symbol);
			TextView rightValue = (TextView) row.findViewById(_to[1]);
			rightValue.setText(h.Nazwa);

			if (_events != null)
			{
				final int posit = position;
				Enumeration<Integer> en = _events.keys();
				while (en.hasMoreElements())
				{
					Integer resID = en.nextElement();
					final Handler handlr = _events.get(resID);
					ImageView ivMenu = (ImageView) row.findViewById(resID);
					if (ivMenu != null)
					{
						ivMenu.setTag("" + posit);
						ivMenu.setClickable(true);
						ivMenu.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String object = (String) v.getTag();
								Integer position = Integer.parseInt(object);
								// Only plain taps are wired here, and the message carries as obj
								// the Symbol of the item this row was bound to.
								sendMsgToHandler(handlr, position, 0, ((Slownik)obj).Symbol);
							}
						});
					}
				}
			}
		}

		return row;
	}

	public int getPositionForSection(int section)
	{
		// These three methods read the public alphaIndexer field, which this class never assigns
		// itself.
		return alphaIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position)
	{
		return alphaIndexer.getSectionForPosition(position);
	}

	public Object[] getSections()
	{
		return alphaIndexer.getSections();
	}

	public void setSelectedPosition(int pos)
	{
		// Any int is accepted, including -1 to clear the selection; there is no range check.
		selectedPos = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}

	public int getSelectedPosition()
	{
		return selectedPos;
	}

	public AlphabetIndexer alphaIndexer;

	private void sendMsgToHandler(Handler h, int position, int longClick)
	{
		// obtainMessage takes a pooled Message already targeted at h; arg1 holds the row position
		// and arg2 holds 0 for a tap or 1 for a long press.
		Message m = h.obtainMessage();
		m.arg1 = position;
		m.arg2 = longClick;
		h.sendMessage(m);
	}

	private void sendMsgToHandler(Handler h, int position, int longClick, Object obj)
	{
		Message m = h.obtainMessage();
		m.arg1 = position;
		m.arg2 = longClick;
		// Same as above, but obj carries the caller's payload, which is the row's Symbol when
		// called from getView.
		m.obj = obj;
		h.sendMessage(m);
	}
}
