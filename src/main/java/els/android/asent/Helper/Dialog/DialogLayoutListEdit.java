/*
 * Shows a single-choice list with a text field beneath it and returns the picked row and the typed
 * text. The base class builds the list from the static adapter set in newInstance. onCreateView
 * adds a row under the list holding an optional icon and the field, and marks the preselected row
 * in the RadioTextAdapter. onItemClick records the tapped position, moves the mark and shows the
 * field row. onClick accepts Yes only after a tap, then returns the text as INPUT and the position
 * as CHECK.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import els.android.asent.Adapter.RadioTextAdapter;
import els.android.asent.R;

public class DialogLayoutListEdit extends DialogLayout 
{
	private EditText 					_inputEmail;
	private LinearLayout				_llInputEmail = null;
	
	/**
	 * Stays -1 until a row is tapped in this dialog; the preselected index from the arguments does
	 * not set it.
	 */
	private Integer 					_selectedPos = -1;
	
	public static DialogLayoutListEdit newInstance(String title, Handler msgHandler, ListAdapter items, int selected, boolean yesButton, boolean noButton, boolean cancelButton, int iconEdit, DialogMessage msgDialog) 
	{
		DialogLayoutListEdit dlg = new DialogLayoutListEdit();
		_msgHandler = msgHandler;
		_array = items;
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putBoolean("customLayout", false);
	    args.putBoolean("buttonYes", yesButton);
	    args.putBoolean("buttonNo", noButton);
	    args.putBoolean("buttonCancel", cancelButton);
	    args.putInt("iconEdit", iconEdit);
	    args.putInt("selected", selected);
	    args.putBoolean("clickable", false);
	    dlg.setArguments(args);
	    
	    return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
	    
		// CUSTOM PANEL
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.customPanelUnder);
		frame.setVisibility(View.VISIBLE);
		
		_llInputEmail = new LinearLayout(_aParent);
		_llInputEmail.setOrientation(LinearLayout.HORIZONTAL);
		_llInputEmail.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		
		Integer iconEdit = getArguments().getInt("iconEdit");
		Integer selected = getArguments().getInt("selected");
		// iconEdit is a drawable resource id; 0 or less means no icon is added.
		if(iconEdit > 0)
		{
			ImageView pic = new ImageView(_aParent);
			pic.setImageResource(iconEdit);
			pic.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
			_llInputEmail.addView(pic);
		}

		_inputEmail = new EditText(_aParent);
		_inputEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		_inputEmail.setText("");
		_inputEmail.setBackgroundColor(_aParent.getResources().getColor(android.R.color.white));
		_inputEmail.setTextColor(_aParent.getResources().getColor(android.R.color.black));
		_inputEmail.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		// The margin takes effect because the layout params were set just above and
		// LinearLayout.LayoutParams is a MarginLayoutParams. The 20 is in pixels.
		setMargins(_inputEmail, 20, 0, 0, 0);
            
		_llInputEmail.addView(_inputEmail);
		// The field row stays hidden while nothing is preselected (a negative index) and appears
		// on the first tap.
		_llInputEmail.setVisibility(selected < 0 ? View.GONE : View.VISIBLE);
		
		frame.addView(_llInputEmail);
	    
	    // LIST
		ListView listView = (ListView) view.findViewById(R.id.raportdynamiczny_lv);
		listView.setOnItemClickListener(this);
		
		// The cast assumes the adapter passed to newInstance is a RadioTextAdapter.
		RadioTextAdapter adapter = (RadioTextAdapter)listView.getAdapter();
		adapter.setSelected(selected);
	
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) 
	{
		_selectedPos = position;

		RadioTextAdapter adapter = (RadioTextAdapter)((ListView)l).getAdapter();
		adapter.setSelected(position);

		_llInputEmail.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) 
    {
		if(v.getId() == R.id.buttonYes) 
		{
			String input = "";
			
			// Without a tapped row a toast is shown and super.onClick is skipped, so the base
			// handling of Yes does not run for this click.
			if(_selectedPos == -1)
				Toast.makeText(_aParent, "Wybierz dystrybutora", Toast.LENGTH_SHORT).show();
	    	else
	    	{
	    		// Blank text yields an empty INPUT string.
	    		if(!_inputEmail.getText().toString().trim().equals(""))
	    			input += _inputEmail.getText().toString().trim();
	    		
	    		Bundle result = new Bundle();
				result.putString(DialogResult.INPUT.toString(), input);
				result.putInt(DialogResult.CHECK.toString(), _selectedPos);
				setResult(result);
	    		
	    		super.onClick(v);
	    	}
		}
		else 
		{
			super.onClick(v);
		}
    }
	
	private void setMargins (View view, int left, int top, int right, int bottom) 
    {
        // Layout params of any other type leave the view unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) 
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
