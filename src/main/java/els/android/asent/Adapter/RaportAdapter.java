/*
 * Renders report rows that each hold up to two entries, where each entry is an icon and a symbol
 * inside its own container. The views come from fixed slots in the _to id array: 0 to 2 are the
 * first entry's container, icon and symbol, and 3 to 5 are the second's. When a click handler is
 * given, every view of an entry is tagged with that entry's ID and shares one listener. That
 * listener parses the tag and posts it as arg1, so the handler receives the entry ID rather than
 * the list position.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Helper.RaportLayout;
import els.android.asent.R;

import java.util.ArrayList;

public class RaportAdapter<T extends RaportLayout> extends SelectedBaseAdapter {

    protected Handler _click;
    /**
     * Shared by all tagged views; it depends on each tag being a numeric string set in getView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final int position = Integer.parseInt((String) v.getTag());
            sendMsgToHandler(_click, position);
        }
    };

    public RaportAdapter(Context con, ArrayList<T> objs, String[] from, int[] to, int rowStyle,
            Handler clickEvent) {

        super(con, objs, from, to, rowStyle);
        _click = clickEvent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = mInflater.inflate(_rowStyle, parent, false);
        }

        Object obj = itemList.get(position);
        if (obj instanceof RaportLayout) {

			ImageButton ibIcon1 = (ImageButton)convertView.findViewById(_to[1]);
            // The drawable named by Ikona1 is looked up in the app package. The default icon
            // survives only if the lookup throws, while an unknown name makes getIdentifier return
            // 0.
            int icon = R.drawable.ic_action_stany_magazynowe;
            try {
                icon = context.getResources().getIdentifier(((RaportLayout)obj).Ikona1, "drawable", context.getPackageName());
            } catch (Exception e) {}
            ibIcon1.setBackgroundResource(icon);

			TextView tvSymbol1 = (TextView)convertView.findViewById(_to[2]);
			RaportLayout rl = (RaportLayout)obj;
			tvSymbol1.setText(rl.Symbol1);

            if (_click != null) {

                LinearLayout master = (LinearLayout)convertView.findViewById(_to[0]);
                master.setTag("" + rl.ID1);
                master.setClickable(true);
                master.setOnClickListener(clickListener);

                ibIcon1.setTag("" + rl.ID1);
                ibIcon1.setClickable(true);
                ibIcon1.setOnClickListener(clickListener);

                tvSymbol1.setTag("" + rl.ID1);
                tvSymbol1.setClickable(true);
                tvSymbol1.setOnClickListener(clickListener);
            }

			// check if 2 is in use
			ImageButton ibIcon2 = (ImageButton)convertView.findViewById(_to[4]);
			TextView tvSymbol2 = (TextView)convertView.findViewById(_to[5]);
			// A blank Symbol2, empty or only spaces, hides the second entry. Both branches set
			// visibility because a converted row may last have been in either state.
			if (!rl.Symbol2.trim().equals("")) {

				ibIcon2.setVisibility(View.VISIBLE);
				tvSymbol2.setVisibility(View.VISIBLE);

                icon = R.drawable.ic_action_stany_magazynowe;
                try {
                    icon = context.getResources().getIdentifier(((RaportLayout)obj).Ikona2, "drawable", context.getPackageName());
                } catch (Exception e) {}
                ibIcon2.setBackgroundResource(icon);
				tvSymbol2.setText(rl.Symbol2);

                if (_click != null) {

                    LinearLayout master = (LinearLayout)convertView.findViewById(_to[3]);
                    master.setTag("" + rl.ID2);
                    master.setClickable(true);
                    master.setOnClickListener(clickListener);

                    ibIcon2.setTag("" + rl.ID2);
                    ibIcon2.setClickable(true);
                    ibIcon2.setOnClickListener(clickListener);

                    tvSymbol2.setTag("" + rl.ID2);
                    tvSymbol2.setClickable(true);
                    tvSymbol2.setOnClickListener(clickListener);
                }
			} else {

				ibIcon2.setVisibility(View.GONE);
				tvSymbol2.setVisibility(View.GONE);
			}
        }

        return convertView;
    }

    private void sendMsgToHandler(Handler handler, int arg) {

        Message msg = handler.obtainMessage();
        msg.arg1 = arg;
        handler.sendMessage(msg);
    }
}
