/*
 * Shows a plain message with a chosen set of Yes, No and Cancel buttons; newInstance stores the
 * title, message code, text and button flags as arguments, and onCreateView puts the text into the
 * custom panel only when it is not blank.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import els.android.asent.R;

public class DialogLayoutSimple extends DialogLayout  {

   public static DialogLayoutSimple newInstance(String title, Handler handler, String message, boolean yes, boolean no, boolean cancel, DialogMessage dialogMessage) {

	   DialogLayoutSimple s = new DialogLayoutSimple() ;
	   
	   // region setup
		_msgHandler = handler ;
		_array = null ;
		// endregion

	   	Bundle args = new Bundle();
		args.putString("title", title) ;
		args.putInt("dialogMessage", dialogMessage.getCode()) ;
		args.putString("message", message) ;
	   	args.putBoolean("buttonYes", yes) ;
	   	args.putBoolean("buttonNo", no) ;
	   	args.putBoolean("buttonCancel", cancel) ;

		s.setArguments(args);

		return s ;
	}
   
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState) ;
		
		String t = getArguments().getString("message") ;
		// The message must be non-null because trim is called on it; a blank message leaves the
		// custom panel as the base layout has it.
		if (t.trim().length() > 0){
			FrameLayout cp = (FrameLayout)view.findViewById(R.id.customPanel) ;
			TextViewMessage customView = new TextViewMessage(_aParent, t);
			cp.setVisibility(View.VISIBLE) ;
			cp.addView(customView);
		}
			
		return view ;
    }	

}
