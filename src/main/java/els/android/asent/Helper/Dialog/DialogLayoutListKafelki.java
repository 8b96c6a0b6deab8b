/*
 * Shows a list of RaportLayout tiles and reports which one was tapped. newInstance keeps the items
 * in a static field of this class and the result handler in the base class's static field.
 * onCreateView shows the list panel, adds a message above it when one is given, and binds a
 * ListKafelkiAdapter that posts to clickHandler. clickHandler then forwards the tap to the
 * caller's handler and closes the dialog.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import els.android.asent.Adapter.ListKafelkiAdapter;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.R;

public class DialogLayoutListKafelki extends DialogLayout
{
	/**
	 * This field is static, so a later newInstance call replaces the items of any dialog still
	 * building its view.
	 */
	private static RaportLayout[]		_items;
	
	private Handler clickHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
        	Integer dialogMessage = getArguments().getInt("dialogMessage");
        	
            // In the forwarded message, what is the dialog's message code, arg1 is BTN_YES, and
            // arg2 carries arg1 of the adapter's message unchanged.
            Message messageResult = _msgHandler.obtainMessage(dialogMessage, DialogResult.BTN_YES.getCode(), msg.arg1);
    		_msgHandler.sendMessage(messageResult);
    		
    		dismiss();
        }
    };
    
    public static DialogLayoutListKafelki newInstance(String title, Handler msgHandler, String message, RaportLayout[] items, DialogMessage msgDialog) 
	{
    	DialogLayoutListKafelki dlg = new DialogLayoutListKafelki();
		_msgHandler = msgHandler;
		_items = items;
		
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
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// CUSTOM PANEL
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.customPanel);
		// The panel is hidden first and shown again only for a non-blank message, which must be
		// non-null.
		frame.setVisibility(View.GONE);
		
		LinearLayout listPanel = (LinearLayout) view.findViewById(R.id.listPanel);
		listPanel.setVisibility(View.VISIBLE);
		
		String message = getArguments().getString("message");
		if(message.trim().length() > 0)
		{
			frame = (FrameLayout) view.findViewById(R.id.customPanel);
			frame.setVisibility(View.VISIBLE);
			
			TextViewMessage txtMessage = new TextViewMessage(_aParent, message);
			frame.addView(txtMessage);
		}
		
		ListView listView = (ListView) view.findViewById(R.id.raportdynamiczny_lv);
		
		ListKafelkiAdapter adapter = new ListKafelkiAdapter(_aParent, _items, clickHandler);
		
		listView.setAdapter(adapter);
	
		return view;
	}
}
