/*
 * Shows a single-choice list with an optional message above it and yes/no buttons, and reports
 * which item is checked. newInstance puts the adapter into the shared static field; it must be a
 * CheckTextAdapter because both click handlers cast it. A row click only moves the check mark, and
 * yes puts the checked item's string and a delimiter into the result bundle.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import els.android.asent.Adapter.CheckTextAdapter;
import els.android.asent.R;

/**
 * Klasa dialogu listy
 */
public class DialogLayoutCheckList extends DialogLayout 
			implements AdapterView.OnItemClickListener
{
	
	/**
	 * "clickable" is true so that the base class wires row clicks to this class's onItemClick.
	 */
	public static DialogLayoutCheckList newInstance(String title, Handler msgHandler, 
				String msgText, ListAdapter array, DialogMessage msgId) 
	{

		DialogLayoutCheckList dialog = new DialogLayoutCheckList();
		_msgHandler = msgHandler;
		_array = array;
		
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialogMessage", msgId.getCode());
        args.putString("message", msgText);
        args.putBoolean("customLayout", false);
        args.putBoolean("buttonYes", true);
        args.putBoolean("buttonNo", true);
        args.putBoolean("buttonCancel", false);
        args.putBoolean("clickable", true);
        dialog.setArguments(args);
        return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		String msgText = getArguments().getString("message");
		// A blank or whitespace-only message leaves the custom panel hidden, since list mode in
		// the base class hides it.
		if (msgText.trim().length() > 0) {
			FrameLayout customPanel = (FrameLayout)rootView.findViewById(R.id.customPanel);
			customPanel.setVisibility(View.VISIBLE);
			customPanel.addView(new TextViewMessage(_aParent, msgText));
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonYes) {
			Bundle bn = new Bundle();
			String val = ((CheckTextAdapter)_array).getCheckedItem();
			bn.putString(DialogResult.INPUT.toString(), val);
			// Delimiter string passed to the receiver alongside the checked value.
			bn.putString(DialogResult.DELIM.toString(), "&colon;");
			setResult(bn);
		}
		// No reaches the base class without a result set here; yes sends the bundle built above.
		super.onClick(v);
	}

	/**
	 * Overrides the base handler so that a row click marks that row instead of sending a message
	 * and dismissing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
	{
		((CheckTextAdapter)_array).setChecked(position);
	}
	
}
