/*
 * Shows an array of strings as a single-choice list, each row a label with a radio button, and
 * keeps the checked row as one position index. The constructor takes the starting selection, and
 * getView checks only the row whose position matches it. setSelected changes the index and redraws
 * every row, which clears the previous check.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import els.android.asent.R;

public class RadioTextAdapter extends ArrayAdapter<String> {

    private LayoutInflater mLayoutInflater;
    private int mResourceId = 0;
    /**
     * -1, or any index outside the list, leaves every button unchecked.
     */
    private int mSelectedPosition = -1;

    public RadioTextAdapter(Context context, String[] content, int selected) {
        super(context, R.layout.radiotextdrawer, R.id.raportdynamiczny_info, content);

        mResourceId = R.layout.radiotextdrawer;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedPosition = selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        // Reused rows carry their ViewHolder in the tag, so the two view lookups run only when a
        // row is first inflated.
        if (convertView == null) {

            view = mLayoutInflater.inflate(mResourceId, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.raportdynamiczny_info);
            holder.radioBtn = (RadioButton) view.findViewById(R.id.radio);

            view.setTag(holder);
        } else {

            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        if (mSelectedPosition != position) {

            holder.radioBtn.setChecked(false);
        } else {

            holder.radioBtn.setChecked(true);
        }

        holder.name.setText((String) getItem(position));

        return view;
    }

    public void setSelected(int position) {

        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView name;
        RadioButton radioBtn;
    }
}
