/*
 * Binds a cursor of contractor rows that carry checkboxes, tracks checked positions and reports
 * checkbox clicks to Handlers. getView moves the shared cursor to the row, then sets the network
 * label, the checkboxes, the payer icon and the colour panel. It then hands the row to the base
 * adapter and finally underlines the second bound column when the row has a note. Positions in
 * _checks come from clicks and from rows with upowaznienie set, but the box's final shown state
 * comes from whether the row id is in _wybrani. Each click or auto-check sends a Message whose
 * arg1 holds the position, negated and offset for auto-checks.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import els.android.asent.R;

import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SelectedLetterAdapterMultiselect extends SelectedLetterAdapter
{
    /**
     * Checked row positions, each held once thanks to addCheck.
     */
    private ArrayList<Integer> _checks = new ArrayList<Integer>();
    /**
     * Maps a checkbox view id in the row layout to the Handler told about clicks on it; when the
     * map is null no checkbox is touched.
     */
    private Hashtable<Integer,Handler> _checkEvents;
    private LayoutInflater _layoutInflater;
    private int _rowViewResourceId;
    /**
     * A view id, not a colour: the row's left panel that receives both the payer icon and the
     * background colour.
     */
    private int _layoutColor;
	private Cursor _c;
    /**
     * Ids, compared as strings from the id column, whose rows are shown checked.
     */
    ArrayList<String> _wybrani;

	public SelectedLetterAdapterMultiselect(Context context, Cursor cursor, String[] from, int[] to, int rowViewResourceId, int layoutColor, int[] bkgColors, int colindex, Hashtable<String, Format> formats, Hashtable<Integer,Handler> events, Hashtable<Integer,Handler> checkEvents, ArrayList<String> wybrani)
	{
		super(context, cursor, from, to, rowViewResourceId, rowViewResourceId, bkgColors, colindex, formats, events);

        _c = cursor;
        _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _checkEvents = checkEvents;
        _layoutColor = layoutColor;
        _rowViewResourceId = rowViewResourceId;
        _wybrani = wybrani;
	}

    private void addCheck(int position)
    {
        if(!_checks.contains(position))
            _checks.add(position);
    }
    /**
     * indexOf gives an int, so remove(int) removes by index; passing the position itself would
     * remove whatever sits at that index instead of the value.
     */
    private void removeCheck(int position)
    {
        if(_checks.contains(position))
            _checks.remove(_checks.indexOf(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if(view == null)
            view = _layoutInflater.inflate(_rowViewResourceId, parent, false);

        // Every column read below relies on the cursor sitting on this row.
        _c.moveToPosition(position);

        // A non-empty siec shows its text and its container, and an empty one hides the container,
        // so a recycled row never keeps the previous row's label; a null value throws on length()
        // and lands in the catch, leaving the row as it was.
        try
        {
            if(_c.getString(_c.getColumnIndex("siec")).length() > 0)
            {
                TextView helperNazwaKrotka = (TextView)view.findViewById(R.id.wybKontList_elem_nazwa_krotka);
                helperNazwaKrotka.setText(_c.getString(_c.getColumnIndex("siec")));

                RelativeLayout helperNazwaKrotkaRL = (RelativeLayout)view.findViewById(R.id.wybKontList_RL_siec);
                helperNazwaKrotkaRL.setVisibility(View.VISIBLE);
            }
            else
            {
                RelativeLayout helperNazwaKrotkaRL = (RelativeLayout)view.findViewById(R.id.wybKontList_RL_siec);
                helperNazwaKrotkaRL.setVisibility(View.GONE);
            }
        }
        catch(Exception ex){}

        //CHECKBOXY
        if(_checkEvents != null)
        {
            Enumeration<Integer> keys = _checkEvents.keys();

            while (keys.hasMoreElements())
            {
                final Integer thisKey = keys.nextElement();
                final Handler handler = _checkEvents.get(thisKey);
                CheckBox cb = (CheckBox)view.findViewById(thisKey);
                if(cb != null)
                {
                    if(handler == null)
                    {
                        cb.setVisibility(View.GONE);
                    }
                    else
                    {
                        cb.setVisibility(View.VISIBLE);
                        // The position is stored on the box so the listener reads the row from the
                        // tag at click time.
                        cb.setTag(""+position);
                        cb.setClickable(true);
                        cb.setOnClickListener
                            (
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The handler gets the plain non-negative position before
                                        // _checks is updated from the new checked state.
                                        int position = Integer.parseInt((String)v.getTag());
                                        sendMsgToHandler(handler, position);
                                        boolean checked = ((CheckBox)v).isChecked();
                                        if (checked)
                                            addCheck(position); //dodajemy zaznaczonego
                                        else
                                            removeCheck(position);
                                    }
                                }
                            );

                        //rekordy z upowaznieniem sa zaznaczane automatycznie
                        try
                        {
                            // Runs on every bind of such a row, so the handler can get the same
                            // auto-check message many times; position 3 sends -100003, which the
                            // handler can tell apart from a click on 3 by its sign.
                            if(_c.getInt(_c.getColumnIndex("upowaznienie")) > 0)
                            {
                                addCheck(position);
                                sendMsgToHandler(handler, -1*(100000+position)); //wartosc ujemna sygnalizuje handlerowi upowaznienie
                            }
                        }
                        catch(Exception ex)
                        { }

                        // The second setChecked replaces the first, so the box ends up checked
                        // exactly when the row's id is in _wybrani.
                        cb.setChecked((_checks.indexOf(position) >= 0));
                        cb.setChecked(_wybrani.contains(_c.getString(_c.getColumnIndex("id"))));
                    }
                }
            }
        }

        try
        {
            // zlyplatnik above 0 picks the bad-payer icon and otherwise the plain one; setting
            // both cases keeps recycled rows correct.
            if(_c.getInt(_c.getColumnIndex("zlyplatnik")) > 0)
            {
                ImageView leftImage = (ImageView) view.findViewById(_layoutColor);
                leftImage.setImageResource(R.drawable.ic_action_wizyta_zly_platnik);
            }
            else
            {
                ImageView leftImage = (ImageView) view.findViewById(_layoutColor);
                leftImage.setImageResource(R.drawable.ic_action_wizyta);
            }
        }
        catch(Exception e)
        { }

        //KOLOR
        try
        {
            // A null kolor throws on trim and Color.parseColor throws IllegalArgumentException for
            // text it can't parse; both end in the catch, leaving the panel's current background.
            String kolor = _c.getString(_c.getColumnIndex("kolor"));
            if(!kolor.trim().equals(""))
            {
                LinearLayout leftPanel = (LinearLayout) view.findViewById(_layoutColor);
                leftPanel.setBackgroundColor(Color.parseColor(kolor));
            }
            else
            {
                LinearLayout leftPanel = (LinearLayout) view.findViewById(_layoutColor);
                leftPanel.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch (Exception e)
        { }

        //...pozostała logika w klasie bazowej
        super.getView(position, view, parent);

        try
        {
            // Runs after the base adapter, so the text set here replaces what it bound into
            // _to[1]; with notatka equal to 1 the whole value of column _from[1] is underlined,
            // e.g. a 10-character name gets one span over 0..10.
            TextView txtView = (TextView)view.findViewById(_to[1]);

            if(_c.getInt(_c.getColumnIndex("notatka")) == 1)
            {
                SpannableString str = new SpannableString(_c.getString(_c.getColumnIndex(_from[1])));
                str.setSpan(new UnderlineSpan(),0,str.length(),0);
                txtView.setText(str);
            }
            else
            {
                SpannableString str = new SpannableString(_c.getString(_c.getColumnIndex(_from[1])));
                str.removeSpan(txtView);
                txtView.setText(str);
            }
        }
        catch (Exception e)
        { }

        return view;
    }

    private void sendMsgToHandler(Handler handler, int pos)
    {
        // obtainMessage takes a pooled Message bound to this handler and sendMessage queues it, so
        // the handler runs later on its looper's thread, not inside getView.
        Message msg = handler.obtainMessage();
        msg.arg1 = pos;
        handler.sendMessage(msg);
    }
}
