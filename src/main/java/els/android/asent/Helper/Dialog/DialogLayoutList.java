/*
 * Shows a list dialog whose rows come from the passed adapter, with an optional text message above
 * them. Both factories store the adapter in the base class's static list field and set the
 * arguments the base layout reads. They differ only in which buttons are enabled and in the
 * clickable flag.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import els.android.asent.R;

public class DialogLayoutList extends DialogLayout
{
	/**
	 * This variant has no buttons and sets clickable to true.
	 */
	public static DialogLayoutList newInstance(String title, Handler msgHandler, String message, ListAdapter items, DialogMessage msgDialog) 
	{
		DialogLayoutList dlg = new DialogLayoutList();
		_msgHandler = msgHandler;
		_array = items;
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putString("message", message);
	    args.putBoolean("customLayout", false);
	    args.putBoolean("buttonYes", false);
	    args.putBoolean("buttonNo", false);
	    args.putBoolean("buttonCancel", false);
	    args.putBoolean("clickable", true);
	    dlg.setArguments(args);
	    
	    return dlg;
	}

	/**
	 * This variant takes caller-chosen buttons and sets clickable to false.
	 */
	public static DialogLayoutList newInstance(String title, Handler msg, String message, ListAdapter items, boolean yesButton, boolean noButton, boolean cancelButton, DialogMessage msgDialog) 
	{
		DialogLayoutList dlg = new DialogLayoutList();
		_msgHandler = msg;
		_array = items;
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putString("message", message);
	    args.putBoolean("customLayout", false);
	    args.putBoolean("buttonYes", yesButton);
	    args.putBoolean("buttonNo", noButton);
	    args.putBoolean("buttonCancel", cancelButton);
	    args.putBoolean("clickable", false);
	    dlg.setArguments(args);
	    
	    return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		String message = getArguments().getString("message");
		// The message must be non-null. A blank one leaves the custom panel as the base class set
		// it and adds no text.
		if(message.trim().length() > 0)
		{
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.customPanel);
			frame.setVisibility(View.VISIBLE);
			
			TextViewMessage txtMessage = new TextViewMessage(_aParent, message);
			frame.addView(txtMessage);
		}
	    
		return view;
	}
}
