/*
 * Numeric input dialog limited by a maximum. newInstance copies "opis", "opismax", "max" and
 * "current" from the caller's bundle, and setupDialog fills the labels and pre-fills the field
 * with the current value or the maximum. onClick on Yes parses the number, accepting a comma as
 * the decimal point, and checks the range against the sign of max. On an error it opens a nested
 * warning dialog whose handler, dialogMsgHandler2, puts the shared static handler back and reopens
 * the keyboard. Valid input is returned under EDIT_MAX and the dialog closes.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import els.android.asent.Activity.Debug;
import els.android.asent.R;

import java.text.DecimalFormat;

public class DialogLayoutEditMax extends DialogLayout {

	
	/**
	 * The limit from the arguments; 0 turns the range check off, and a negative value flips the
	 * allowed range below zero.
	 */
	private double _max;
	private EditText _wartoscET;
    /**
     * A copy of the static reply handler taken before the warning opens; dialogMsgHandler2
     * restores it when the warning answers.
     */
    private Handler _mainMsgHandler;

    /**
	 * Stworzenie instancji modalnego okna dialogowego.
	 * @param title
	 *            tytuł dialogu
	 * @param msgHandler
	 *            instancja handlera do którego wysłać callback z przyciskiem
	 */
	public static DialogLayoutEditMax newInstance(String title,
												final Handler msgHandler,
                                                Bundle nArgs,
                                                DialogMessage msgDialog) {
		DialogLayoutEditMax dialogSimple = new DialogLayoutEditMax();
        DialogLayoutEditMax._msgHandler = msgHandler;
        DialogLayoutEditMax._array = null;

        Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("dialogMessage", msgDialog.getCode());
		args.putBoolean("customLayout", true);
		args.putBoolean("buttonYes", true);
		args.putBoolean("buttonNo", true);
		args.putBoolean("buttonCancel", false);
		args.putString("opis", nArgs.getString("opis"));
		args.putString("opismax", nArgs.getString("opismax"));
		args.putDouble("max", nArgs.getDouble("max", 0.0));
		// -1 marks a missing current value, so setupDialog pre-fills the maximum instead; a real
		// current value of -1 is therefore shown as the maximum.
		args.putDouble("current", nArgs.getDouble("current", -1));
		
		dialogSimple.setArguments(args);
		
		return dialogSimple;
	}

	@Override
    public void onResume() {
        super.onResume();
        
        showKBRD();
    }
	
	private void showKBRD()
	{
		//Wyświetlenie klawiatury.
        _wartoscET.selectAll();
		_wartoscET.requestFocus();
	     
		// small delay til keyboard shows
		_wartoscET.postDelayed(new Runnable() {
			          @Override
			          public void run() {
			              InputMethodManager keyboard = (InputMethodManager) _aParent
								.getSystemService(Context.INPUT_METHOD_SERVICE);
			              keyboard.showSoftInput(_wartoscET, 0);
		              }
		}, 200);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);


		FrameLayout flLayout = (FrameLayout) rootView
				.findViewById(R.id.customPanel);
		flLayout.setVisibility(View.VISIBLE);

		// Zbudowanie własnego layout'u dla alertu.
		View customLayout = inflater.inflate(R.layout.edit_max, null);
		setupDialog(savedInstanceState, customLayout);
		flLayout.addView(customLayout);

		return rootView;
	}
	

	private void setupDialog(Bundle savedInstanceState, View customLayout)
	{
		TextView opisTV = ((TextView)customLayout.findViewById(R.id.editMax_opis));
		opisTV.setText(getArguments().getString("opis")==null?"":getArguments().getString("opis"));
		
		_max = getArguments().getDouble("max");
		String opismax = getArguments().getString("opismax");

		((TextView)customLayout.findViewById(R.id.editMax_maxWartoscOpis)).setText(opismax);
		
		// For example, with max 10 and no "current", the field starts at 10.
		double currentWartosc = getArguments().getDouble("current") == -1? _max: getArguments().getDouble("current");
		_wartoscET = ((EditText)customLayout.findViewById(R.id.editMax_maxWartosc));
		// The pattern shows up to two decimals with no trailing zeros: 12.5 is shown as "12.5",
		// 3.456 as "3.46" and 7.0 as "7". The decimal separator follows the default locale, which
		// is why onClick turns commas into dots before parsing.
		_wartoscET.setText(new DecimalFormat("#########.##").format(currentWartosc));
		_wartoscET.selectAll();
		_wartoscET.setBackgroundResource(R.drawable.rounded_border_bialy);
		_wartoscET.setTextColor(getResources().getColor(R.color.bazowy_szary));
		_wartoscET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_wartoscET.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					// The Done key acts like pressing Yes, so validation and the result follow the
					// same path; returning false leaves the IME's default action in place.
					onClick(_btnYes);  
		        }
				return false;
			}
		});
	}

	@Override
    public void onClick(View v) {
    	
	    	String komunikat = "";
	    	double wartosc = 0.0;
	    	
	        if(v.getId() == R.id.buttonYes)
	        {
	        		
	    			try {
							// A comma is changed to a dot first, so "12,5" parses as 12.5. If
							// parsing fails, wartosc stays 0 and only the error message is added.
							wartosc = Double.parseDouble(_wartoscET.getText().toString().replace(",", "."));
				    	} catch (Exception e) {
							komunikat += "Podaj poprawną wartość!";
				    	}
	    			
	    			// With a positive max, the allowed range is 0 to max; for max 10, 11 and -1
	    			// are both rejected. With a negative max such as -10, the range is -10 to 0. A
	    			// max of 0 accepts any parsed value.
	    			if(_max > 0)
	    			{
		    	    	if(wartosc>_max | wartosc<0){ komunikat += "Wprowadzona wartość przekroczyła zakres!"; }
	    			}
	    			else if(_max < 0)
	    			{
	    				if(wartosc<_max | wartosc>0){ komunikat += "Wprowadzona wartość przekroczyła zakres!"; }
	    			}
	    			// On any error the dialog stays open, because super.onClick is not reached for
	    			// Yes, and a warning is shown on top of it instead.
	    			if(!komunikat.equals(""))
	    			{
	                    _mainMsgHandler = _msgHandler;
	                    
	    				InputMethodManager imm = (InputMethodManager) _aParent
	    			            .getSystemService(Context.INPUT_METHOD_SERVICE);
	    			    imm.hideSoftInputFromWindow(_wartoscET.getWindowToken(), 0);
	    				
	    				FragmentManager fragmentManager = this.getFragmentManager();
	    		    	DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
	    		    			dialogMsgHandler2, 
	    	    				komunikat, 
	    	    				true,
	    	    				false,
	    	    				false,
	    	    				DialogMessage.EDIT_MAX_UWAGA);
	    		    	dialog.show(fragmentManager, DialogMessage.EDIT_MAX_UWAGA.toString());
	    			}

	        }
	    	// The keyboard is hidden for valid input and for No; on a Yes with an error it has
	    	// already been hidden above.
	    	if(komunikat.trim().length() == 0 || v.getId() == R.id.buttonNo)
	        {
		        InputMethodManager imm = (InputMethodManager) _aParent
			            .getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(_wartoscET.getWindowToken(), 0);
		    }
	        // Only a valid Yes sets the result and closes, through super.onClick.
	        if(komunikat.trim().length() == 0 && v.getId() == R.id.buttonYes)
	        {
	            Bundle bundle = new Bundle();

	            bundle.putDouble(DialogResult.EDIT_MAX.toString(), wartosc);

	            setResult(bundle);
	            
	            super.onClick(v);
	        }
	        // Reset OR CANCEL

	        if(v.getId() == R.id.buttonNo ){ super.onClick(v); }
    }
	
	
    /**
     * Receives the warning dialog's answer. It restores the reply handler and the keyboard so that
     * the user can correct the value in the still-open dialog.
     */
    private Handler dialogMsgHandler2 = new Handler() {
       @Override
        public void handleMessage(Message msg) {
          Debug.Debug(Debug.DEBUG_TAG_INFO,
        		  String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
                      msg.what, msg.arg1, msg.arg2));
           
           if(msg.what == DialogMessage.EDIT_MAX_UWAGA.getCode())
           {
               // The shared static handler is set back to this dialog's own handler, so the final
               // result still reaches the original caller.
               DialogLayout._msgHandler = _mainMsgHandler;

               showKBRD();

        	   if(msg.arg1==DialogResult.BTN_YES.getCode())
        	   {
         	   }
           }
        }
    };

  
}
