/*
 * Lets the user give a final price either directly or as a percentage discount off the net price
 * without rebate, and keeps the two fields in step. newInstance sets the shared handler, clears
 * the shared adapter so the base class shows the custom panel, and copies the two prices from
 * values into the arguments. onCreateView adds the price layout to that panel and attaches a
 * watcher to each field; each watcher recomputes the other field and updates cenaOstateczna. The
 * yes button puts that last value into the result bundle before the base class sends the message.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import els.android.asent.Helper.Tools;
import els.android.asent.R;

public class DialogLayoutCenaOstateczna extends DialogLayout {

	private EditText upust;
    private EditText cena;
    private TextWatcher cenatw, upusttw;
	/**
	 * Last price parsed from the price field or computed from the discount; it starts at 0 and is
	 * the value the yes button sends.
	 */
	private double cenaOstateczna;

	
	public DialogLayoutCenaOstateczna()
	{
		super();
	}
	
    public static DialogLayoutCenaOstateczna newInstance(String title,
				Handler msgHandler, Bundle values, DialogMessage msgId){

    	DialogLayoutCenaOstateczna dialog = new DialogLayoutCenaOstateczna();
    	_msgHandler = msgHandler;
    	// Clearing the shared adapter is required, otherwise an adapter left by an earlier list
    	// dialog would make the base class show the list panel instead of this form.
    	_array = null;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialogMessage", msgId.getCode());
        args.putBoolean("customLayout", true);
        args.putBoolean("buttonYes", true);
        args.putBoolean("buttonNo", true);
        args.putBoolean("buttonCancel", false);
        // Both keys are expected in values; Bundle.getDouble returns 0.0 for a missing key.
        args.putDouble("chwilowaCenaOstateczna", values.getDouble("chwilowaCenaOstateczna"));
        args.putDouble("cenaNettoBezRabatu", values.getDouble("cenaNettoBezRabatu"));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        cena.selectAll();
        cena.requestFocus();
        // The soft keyboard is requested 200 ms after resume on the price field's thread, using
        // _aParent set in onAttach.
        cena.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cena, 0);
            }
        }, 200);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout customPanel = (FrameLayout)rootView.findViewById(R.id.customPanel);
		customPanel.setVisibility(View.VISIBLE);
	            
		// Inflated without a parent and then attached to the custom panel by addView below.
		View dialog_cen = inflater.inflate(R.layout.cena_ostateczna, null);
        setupDialog(savedInstanceState, dialog_cen);
        customPanel.addView(dialog_cen);
        
		return rootView;
	}
		  
	
    private void setupDialog(Bundle savedInstanceState, final View dialog_cen) {
        cena = (EditText) dialog_cen.findViewById(R.id.cenaOstateczna_cena);
        upust = (EditText) dialog_cen.findViewById(R.id.cenaOstateczna_upust);
        
        // Handle addition/change of first value
        upust.setText("");
        upust.setSelectAllOnFocus(true);
        cenatw = new UpustDodatkowyTextWatcher(cena);
        cena.addTextChangedListener(cenatw);
        
        // Handle addition/change of second value
        
        upusttw = new UpustDodatkowyTextWatcher(upust);
        upust.addTextChangedListener(upusttw);
        // Set only after both watchers are attached, so this write runs the price watcher and
        // fills the discount field; with a current price of 80 and a net price of 100 the discount
        // becomes Tools.round of about 20.
        cena.setText(""+(getArguments().getDouble("chwilowaCenaOstateczna")));
        cena.setSelectAllOnFocus(true);
        
        cena.selectAll();
        cena.requestFocus();
    }
    
	@Override
	public void onClick(View v) {
		// Only yes stores a result; no goes straight to the base class, and the cancel button is
		// hidden by newInstance.
		if (v.getId() == R.id.buttonYes) {
			Bundle bn1 = new Bundle();
			// Sends the price the price field shows, 0 if it could not be parsed.
			bn1.putDouble(DialogResult.CENA_OSTATECZNA_WARTOSC.toString(), cenaOstateczna);
			setResult(bn1);
			super.onClick(v);
		}
		if (v.getId() == R.id.buttonNo) {
			super.onClick(v);			
		}
		if (v.getId() == R.id.buttonCancel) {
			super.onClick(v);
		}
	}

	/**
	 * One instance watches each field and tells which by comparing the watched view's id with the
	 * price field's id.
	 */
	private class UpustDodatkowyTextWatcher implements TextWatcher {
		
		private EditText view;
		private UpustDodatkowyTextWatcher(EditText view) {
			this.view = view;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// An unparsable price such as "" or "-" leaves 0 here; an unparsable discount keeps the
			// price the price field shows. Either way the other field is unchanged.
			if (view.getId() == cena.getId())
				cenaOstateczna = 0;
			try {
				if (view.getId() == cena.getId()) {
					cenaOstateczna = Double.parseDouble(view.getText().toString());
					double upl = 1-cenaOstateczna/getArguments().getDouble("cenaNettoBezRabatu");
					upl = Tools.round(upl*100);
					// The other field's watcher is detached while writing into it; otherwise that
					// setText would fire it, and it would rewrite this field and keep bouncing.
					upust.removeTextChangedListener(upusttw);
					upust.setText(""+upl);
					upust.addTextChangedListener(upusttw);
				}
				else {
					double upl = Double.parseDouble(view.getText().toString());
					// A discount of 15 on a net price of 100 gives 100 * 85 / 100 = 85 before
					// rounding.
					cenaOstateczna = getArguments().getDouble("cenaNettoBezRabatu") * (100 - upl)/100;
					cenaOstateczna = Tools.round(cenaOstateczna);
					cena.removeTextChangedListener(cenatw);
					cena.setText(""+cenaOstateczna);
					cena.addTextChangedListener(cenatw);
				}
			}
			catch(Exception e) {}
		}
	}
}
