/*
 * Builds an alert dialog from one shared layout and reports the user's choice to a Handler as a
 * Message. Subclass factory methods set the static adapter and handler and put the title, panel
 * and button flags and a message code into the arguments; onCreateView reads those keys to show
 * either the list panel or the custom panel and only the requested buttons. A button click, a
 * list-row click or a cancel each sends a message whose what is the "dialogMessage" code and whose
 * arg1 is a DialogResult code, then dismisses. A subclass can call setResult before a button click
 * so that bundle travels as the message data.
 */
package els.android.asent.Helper.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Helper.Slownik;
import els.android.asent.R;

public abstract class DialogLayout extends DialogFragment 
						implements 	View.OnClickListener,
									AdapterView.OnItemClickListener,
									DialogInterface.OnCancelListener
{
	/**
	 * Static, so every instance of these dialog classes shares this adapter and the handler below,
	 * and the latest newInstance call replaces both for all of them.
	 */
	protected static ListAdapter 	_array = null;
	protected static Handler 		_msgHandler = null;
	protected Activity 			 	_aParent = null;
	private View 					rootView = null;
	/**
	 * Becomes the data of the message sent on a button click; it stays null unless a subclass
	 * calls setResult first.
	 */
	private Bundle					_result = null;
	protected Button            	_btnYes = null;

	public DialogLayout()
	{
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// When the context is not an Activity, the host activity is taken from the fragment
		// instead.
		if(context instanceof  Activity)
			this._aParent = (Activity) context;
		else
			this._aParent = getActivity();
	}
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) 
	{
		// inflate root Layout
		rootView = inflater.inflate(R.layout.alert, container, false);

		// set Title
		String title = getArguments().getString("title");
		boolean customLayout = getArguments().getBoolean("customLayout"); 

		Dialog dialog = getDialog();
		// Window features must be requested before the dialog's content is added, which is why
		// this runs here in onCreateView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		((TextView)rootView.findViewById(R.id.alertTitle)).setText(title);

		// A non-null shared adapter selects list mode: the custom panel is hidden even when
		// customLayout is true, and the list panel is shown.
		if (_array!=null)
		{
			((FrameLayout)rootView.findViewById(R.id.customPanel)).setVisibility(View.GONE);
			((LinearLayout)rootView.findViewById(R.id.listPanel)).setVisibility(View.VISIBLE);
			ListView lv_DynRapo = ((ListView)rootView.findViewById(R.id.raportdynamiczny_lv));
			lv_DynRapo.setAdapter(_array);
			// Without "clickable" the rows only display; a subclass such as the check list enables
			// it to get onItemClick.
			if(getArguments().getBoolean("clickable"))
				lv_DynRapo.setOnItemClickListener(this);
		}
		else
		{
			((FrameLayout)rootView.findViewById(R.id.customPanel)).setVisibility(
					(customLayout) ? View.VISIBLE : View.GONE);
			((LinearLayout)rootView.findViewById(R.id.listPanel)).setVisibility(View.GONE);
		}

		// A key missing from the arguments reads as false, so that button is hidden; the whole
		// panel hides only when all three are false.
		Boolean buttonYes = getArguments().getBoolean("buttonYes");
		Boolean buttonNo = getArguments().getBoolean("buttonNo");
		Boolean buttonCancel = getArguments().getBoolean("buttonCancel");

		((LinearLayout)rootView.findViewById(R.id.buttonPanel)).setVisibility(
			(buttonYes || buttonNo || buttonCancel) ? View.VISIBLE : View.GONE);
		 
		// Kept in a field so subclasses can reach the yes button after the view is built.
		_btnYes = (Button)rootView.findViewById(R.id.buttonYes);
		_btnYes.setOnClickListener(this);
		_btnYes.setVisibility(buttonYes ? View.VISIBLE : View.GONE);
		 
		Button btnNo = (Button)rootView.findViewById(R.id.buttonNo);
		btnNo.setOnClickListener(this);
		btnNo.setVisibility(buttonNo ? View.VISIBLE : View.GONE);
		 
		Button btnCancel = (Button)rootView.findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setVisibility(buttonCancel ? View.VISIBLE : View.GONE);
		
		return rootView;
	}
	
	protected void setTitle(String title) {
		((TextView)rootView.findViewById(R.id.alertTitle)).setText(title);
	}
	
	protected void setResult(Bundle result){
		this._result = result;
	}

	@Override
	public void onClick(View v) {
		int dialogMessage = getArguments().getInt("dialogMessage");
		// Any id other than yes or no is treated as cancel.
		DialogResult result = (v.getId() == R.id.buttonYes) ? DialogResult.BTN_YES : 
							  ((v.getId() == R.id.buttonNo) ? DialogResult.BTN_NO : DialogResult.BTN_CANCEL);
		Message message = _msgHandler.obtainMessage(dialogMessage, result.getCode(), 0);
		message.setData(_result); 
		_msgHandler.sendMessage(message); 
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
	{
		int dialogMessage = getArguments().getInt("dialogMessage"); 
		// If the first item is a Slownik, arg2 carries the clicked entry's ID instead of its row
		// position, so the list is assumed to be uniform; for plain strings, clicking row 3 sends
		// arg2 = 3.
		int index = (_array.getItem(0) instanceof Slownik)?
						((Slownik)_array.getItem(position)).getID():position;
		_msgHandler.sendMessage(
					_msgHandler.obtainMessage(dialogMessage, DialogResult.BTN_YES.getCode(), index));
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press or outside touch reports BTN_CANCEL with arg2 0 and no data bundle.
		int dialogMessage = getArguments().getInt("dialogMessage"); 
		_msgHandler.sendMessage(
				_msgHandler.obtainMessage(dialogMessage, DialogResult.BTN_CANCEL.getCode(), 0));
		dismiss();		
	}
}
