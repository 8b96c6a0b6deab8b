/*
 * Shows a dialog with an address field, a confirmation checkbox and an optional extra checkbox,
 * and returns their values. newInstance stores the hint type and the extra checkbox label in the
 * arguments. wyborEmaila reads them: it prefills the field with the contractor's MailOferta when
 * the hint is MAIL_OFERTA, and adds the extra checkbox only for a non-blank label. On Yes, onClick
 * packs the trimmed address and both checkbox states into the result before the base class handles
 * the click.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.R;

public class DialogLayoutEmailOferta extends DialogLayout
{
	/**
	 * These are the values for hintType: MAIL_BRAK leaves the field empty, MAIL_OFERTA prefills
	 * it.
	 */
	public static final int MAIL_BRAK = 0;
	public static final int MAIL_OFERTA = 1;

	private EditText 					_inputEmail;
	private CheckBox 					_wlasnyEmail;
	private CheckBox 					_additionaCheck;
	
	/**
	 * additionalCheck must be non-null, because wyborEmaila calls trim on it; pass an empty string
	 * for no extra checkbox.
	 */
	public static DialogLayoutEmailOferta newInstance(String title, Handler msgHandler, boolean yesButton, boolean noButton, boolean cancelButton, DialogMessage msgDialog, int hintType, String additionalCheck) 
	{
		DialogLayoutEmailOferta dlg = new DialogLayoutEmailOferta();
		_msgHandler = msgHandler;
		_array = null;
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putBoolean("buttonYes", yesButton);
	    args.putBoolean("buttonNo", noButton);
	    args.putBoolean("buttonCancel", cancelButton);
	    args.putInt("hint", hintType);
	    args.putString("additionalCheck", additionalCheck);
	    dlg.setArguments(args);
	    
	    return dlg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.customPanel);
		frame.setVisibility(View.VISIBLE);
		frame.addView(wyborEmaila());
		
		return view;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.buttonYes) 
		{
			String value = _inputEmail.getText().toString().trim();
			boolean checkWlasny = false;
			boolean checkExtra = false;
			
			try
			{
				checkWlasny = _wlasnyEmail.isChecked();
			}
			catch(Exception ex)
			{
				
			}
			
			// _additionaCheck is null when no label was given; the exception is swallowed and the
			// result reports false.
			try
			{
				checkExtra = _additionaCheck.isChecked();
			}
			catch(Exception ex)
			{
				
			}

			Bundle result = new Bundle();
			result.putString(DialogResult.INPUT.toString(), value);
			result.putBoolean(DialogResult.EMAIL_CHECK_WLASNY.toString(), checkWlasny);
			result.putBoolean(DialogResult.EMAIL_CHECK_DODATKOWY.toString(), checkExtra);
			setResult(result);
		}

		super.onClick(v);	
	}
	
	private LinearLayout wyborEmaila()
	{
		String email = "";
		
		int opcja = getArguments().getInt("hint");
		if(opcja == MAIL_OFERTA)
			email = Wlasciwosci.Instance().getWybranyKontrahent().MailOferta;
		
		_inputEmail = new EditText(_aParent);
		_inputEmail.setText(email);
		
		_wlasnyEmail = new CheckBox(_aParent);
		_wlasnyEmail.setText("Do mnie potwierdzenie");
		// Both checkboxes start checked, so accepting without changes returns true for each.
		_wlasnyEmail.setChecked(true);
		
		String check = getArguments().getString("additionalCheck");
		if(!check.trim().equals(""))
		{
			_additionaCheck = new CheckBox(_aParent);
			_additionaCheck.setText(check);
			_additionaCheck.setChecked(true);
		}
		
		LinearLayout parent = new LinearLayout(_aParent);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(_inputEmail);
		parent.addView(_wlasnyEmail);
		
		if(!check.trim().equals(""))
			parent.addView(_additionaCheck);
		
		return parent;
	}
}
