/*
 * Binds a cursor-backed list of goods groups where each row uses one of two layouts, chosen by the
 * row's promocja column: 1 gives the promotion layout, and any other value gives the bonus layout.
 * getItemViewType reads the cursor to pick the type. getViewTypeCount reports two kinds, so the
 * list hands back recycled rows of the matching layout. getView inflates a row by type, lets the
 * base adapter bind the columns, then highlights whichever option, promotion or bonus, matches the
 * type.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.R;

import java.text.Format;
import java.util.Hashtable;

public class SelectedLetterAdapterGrupaTowarowa extends SelectedLetterAdapter
{
    private int _rowPromocjaViewResourceId;
    private int _rowBonusViewResourceId;
    private LayoutInflater _layoutInflater;
    private Context _context;
    /**
     * Same cursor handed to the base adapter; getItemViewType repositions it, so any later read
     * has to move it to its own row first.
     */
    private Cursor _c;

    /**
     * Type codes run from 0 to TYPE_MAX_COUNT - 1, which is the range Android's adapter contract
     * requires of getItemViewType.
     */
    private static final int TYPE_ROW_PROMOCJA = 0;
    private static final int TYPE_ROW_BONUS = 1;
    private static final int TYPE_MAX_COUNT = TYPE_ROW_BONUS + 1;

    public SelectedLetterAdapterGrupaTowarowa(Context context, Cursor cursor, String[] from, int[] to, int rowPromocjaViewResourceId, int rowBonusViewResourceId, int[] bkgColors, int colindex, Hashtable<String, Format> formats, Hashtable<Integer,Handler> events)
    {
        super(context, cursor, from, to, rowPromocjaViewResourceId, rowBonusViewResourceId, bkgColors, colindex, formats, events);

        _context = context;
        _c = cursor;
        _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _rowPromocjaViewResourceId = rowPromocjaViewResourceId;
        _rowBonusViewResourceId = rowBonusViewResourceId;
    }

    public SelectedLetterAdapterGrupaTowarowa(Context context, Cursor cursor, String[] from, int[] to, int rowPromocjaViewResourceId, int rowBonusViewResourceId, int[] bkgColors, int colindex, Hashtable<String, Format> formats)
    {
        super(context, cursor, from, to, rowPromocjaViewResourceId, rowBonusViewResourceId, bkgColors, colindex, formats);

        _context = context;
        _c = cursor;
        _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _rowPromocjaViewResourceId = rowPromocjaViewResourceId;
        _rowBonusViewResourceId = rowBonusViewResourceId;
    }

    @Override
    public int getItemViewType(int position)
    {
        int typ = TYPE_ROW_PROMOCJA;

        int typKolumnyPromocja = 0;
        int wartoscKolumnyPromocja = 0;

        try
        {
            // moveToPosition returns false for a position outside the cursor, leaving the value at
            // 0.
            if(_c.moveToPosition(position))
            {
                typKolumnyPromocja = _c.getColumnIndex("promocja");
                wartoscKolumnyPromocja = _c.getInt(typKolumnyPromocja);
            }
        }
        catch(Exception ex)
        {
            String blad = "";
            blad = ex.getMessage();
            blad = ex.getStackTrace().toString();
            blad = blad + String.valueOf(ex.getCause());
        }

        // Anything but exactly 1 gives the bonus type: promocja 0, a failed move or an exception
        // while reading all leave the value at 0, so such a row gets TYPE_ROW_BONUS.
        if(wartoscKolumnyPromocja != 1)
            typ = TYPE_ROW_BONUS;

        return typ;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Computed once and used both to choose the layout to inflate and to choose which option
        // to highlight.
        int type = getItemViewType(position);

        View view = convertView;
        // A recycled convertView is reused as is; because getViewTypeCount reports two types, the
        // list only passes back a view of the same type, so it already has the right layout.
        if(view == null)
        {
            switch (type)
            {
                case TYPE_ROW_PROMOCJA:
                    view = _layoutInflater.inflate(_rowPromocjaViewResourceId, parent, false);
                    break;
                case TYPE_ROW_BONUS:
                    view = _layoutInflater.inflate(_rowBonusViewResourceId, parent, false);
                    break;
            }
        }

        //...pozostała logika w klasie bazowej
        super.getView(position, view, parent);

        TextView bonus = (TextView)view.findViewById(R.id.zamowienieGrupaTowarPromocjaBonus_opcjaBonus);
        TextView promocja = (TextView)view.findViewById(R.id.zamowienieGrupaTowarPromocjaBonus_opcjaPromocja);

        // Both options are reset to the unselected look first because a recycled row still carries
        // the highlight from its previous position; only the option matching the row type is then
        // marked selected.
        bonus.setBackgroundResource(R.drawable.small_button_order);
        bonus.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_light_2));

        promocja.setBackgroundResource(R.drawable.small_button_order);
        promocja.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_light_2));

        if(type == TYPE_ROW_BONUS)
        {
            bonus.setBackgroundResource(R.drawable.small_button_order_selected);
            bonus.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_dark));
        }

        if(type == TYPE_ROW_PROMOCJA)
        {
            promocja.setBackgroundResource(R.drawable.small_button_order_selected);
            promocja.setTextColor(_context.getResources().getColor(R.color.bazowy_szary_dark));
        }

        return view;
    }
}
