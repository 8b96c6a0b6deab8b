/*
 * Shows a growing list of synchronisation steps and colours each row by its state. addItem appends
 * a step as either in progress (neutralPos) or failed (invalidPos). Appending also closes the
 * previous last step as finished unless that step failed. getItemViewType derives each row's state
 * from the two position lists, with failure taking precedence, and getView turns that state into
 * the row colour. markLastStepOK and markLastStepBroken act only on the current last position.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.Helper.Enum.StanKrokuSynchronizacji;
import els.android.asent.Helper.Slownik;

import java.util.ArrayList;
import java.util.Vector;

//adapter, ktory jednoczesnie obsluguje wyswietlanie rozpoczetych
// jak i zakonczonych krokow. Przy zakonczonych dodatkowo jest
// obsluga statusu poprawnosci
public class SynchronizacjaAdapter<T extends Slownik> extends SelectedBaseAdapter
{
    protected Vector<Integer> invalidPos; // pozycje krokow, ktore zakonczyly sie bledami
    protected Vector<Integer> neutralPos; // pozycja kroku, ktory nie zostal zakonczony
    private Context context;

    /**
     * View id inside the row whose background shows the state colour.
     */
    private int resRowColor = 0;

    public SynchronizacjaAdapter(Context context, ArrayList<T> rows, String[] from, int[] to, int rowStyle, int resRowColor)
    {
        super(context, rows, from, to, rowStyle);
        this.context = context;
        this.resRowColor = resRowColor;
        invalidPos = new Vector<Integer>();
        neutralPos = new Vector<Integer>();
    }

    public void markLastStepOK()
    {
        // oznacz ostatnie zdarzenie jako zakonczone
        neutralPos.removeElement(itemList.size() - 1);
        notifyDataSetChanged();
    }

    public void markLastStepBroken()
    {
        // The position may also stay in neutralPos; getItemViewType still reports failure because
        // invalidPos is checked after neutralPos.
        invalidPos.add(itemList.size() - 1);
        notifyDataSetChanged();
    }

    public void addItem(T item, boolean isBugged)
    {
        boolean contains = false;
        // Looks for the current last step among the failed ones; only a failed last step is kept
        // out of markLastStepOK.
        for (int i= 0; i < invalidPos.size(); i++)
        {
            if (itemList.size() -1 == invalidPos.get(i))
            {
                contains = true;
                break;
            }
        }
        if (!contains) markLastStepOK();

        // After the add the new item sits at size - 1, e.g. the fourth step gets position 3.
        itemList.add(item);
        if (isBugged)
            invalidPos.add(itemList.size() -1);
        else
            neutralPos.add(itemList.size() -1);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount()
    {
        // Android requires getItemViewType to return values from 0 to this count minus 1, so each
        // state's getCode has to fall in that range.
        return StanKrokuSynchronizacji.values().length;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any position in neither list counts as finished OK.
        int stan = StanKrokuSynchronizacji.ZAKONCZONE_OK.getCode();
        for (int i = 0; i < neutralPos.size(); i++)
        {
            if (position == neutralPos.get(i).intValue())
            {
                stan = StanKrokuSynchronizacji.ROZPOCZETE.getCode();
                break;
            }
        }

        for (int i = 0; i < invalidPos.size(); i++)
        {
            if (position == invalidPos.get(i).intValue())
            {
                stan = StanKrokuSynchronizacji.ZAKONCZONE_BLAD.getCode();
                break;
            }
        }

        return stan;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int typ = getItemViewType(position);

        View view = convertView;
        if(view == null)
            view = mInflater.inflate(_rowStyle, parent, false);

        Slownik item = (Slownik) itemList.get(position);

        TextView txtSymbol = (TextView)view.findViewById(_to[0]);
        txtSymbol.setText(item.Symbol);
        // A blank symbol or name hides its field and a non-blank one shows it again, which keeps
        // recycled rows right.
        if(!item.Symbol.trim().equals(""))
            txtSymbol.setVisibility(View.VISIBLE);
        else
            txtSymbol.setVisibility(View.GONE);

        TextView txtNazwa = (TextView) view.findViewById(_to[1]);
        txtNazwa.setText(item.Nazwa);
        if(!item.Nazwa.trim().equals(""))
            txtNazwa.setVisibility(View.VISIBLE);
        else
            txtNazwa.setVisibility(View.GONE);

        View v = (View)view.findViewById(resRowColor);
        v.setBackgroundColor(context.getResources().getColor(StanKrokuSynchronizacji.getBkg(typ)));

        return view;
    }
}
