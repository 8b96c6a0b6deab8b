/*
 * Builds the body of an email-picker dialog and turns the user's choice into one address string.
 * wyborEmaila fills a vertical panel with three groups: a checkbox for each address in the
 * selected contractor's Mail field, a checkbox for each of the first five addresses stored in the
 * terminal state, and a free-text field. It also strips the leading flag digit from the stored
 * list. On Yes, onClick joins the checked addresses and the typed one with semicolons, saves them
 * through DataBase.setEmail and returns the string as the INPUT result before the base class
 * handles the click.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.StanTerminala;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class DialogLayoutEmail extends DialogLayout
{
	private Spinner 					_cmbEmail;
	private EditText 					_inputEmail;
	/**
	 * Starts empty so toArray has a typed array to fill. While no addresses are stored it stays
	 * empty, the flag loop does nothing and DataBase.setEmail receives an empty array.
	 */
	private String[] 					_usedEmails = {};
	/**
	 * Holds every checkbox built by wyborEmaila, contractor addresses first and stored ones after;
	 * onClick reads them in this order.
	 */
	private ArrayList<CheckBox>			_wybraneEmaile;
	
	public static DialogLayoutEmail newInstance(String title, Handler msgHandler, boolean yesButton, boolean noButton, boolean cancelButton, DialogMessage msgDialog) 
	{
		DialogLayoutEmail dlg = new DialogLayoutEmail();
		// The handler and list are kept in static fields of the base class, so each call replaces
		// those of any earlier dialog.
		_msgHandler = msgHandler;
		_array = null;
		
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putBoolean("buttonYes", yesButton);
	    args.putBoolean("buttonNo", noButton);
	    args.putBoolean("buttonCancel", cancelButton);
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
			String value = "";
			
			if(_wybraneEmaile != null)
			{
				// Checked boxes are appended in panel order, each followed by a semicolon, so a@x
				// and b@y give "a@x;b@y;".
				Enumeration<CheckBox> enumeration = Collections.enumeration(_wybraneEmaile);
				while (enumeration.hasMoreElements()) 
				{
					CheckBox chk = enumeration.nextElement();
					if(chk.isChecked())
						value += chk.getText().toString().trim() + ";";
				}
			}
			
			// When nothing is checked and nothing is typed, only a toast is shown; the empty
			// string is still placed in the result below.
			if(value.trim().equals("") && _inputEmail.getText().toString().trim().equals(""))
				Toast.makeText(_aParent, "Wybierz adres email", Toast.LENGTH_SHORT).show();
	    	else
	    	{
	    		// With no typed address the trailing semicolon is dropped, so "a@x;b@y;" becomes
	    		// "a@x;b@y". A typed c@z is appended after the semicolon instead, giving
	    		// "a@x;b@y;c@z".
	    		if(_inputEmail.getText().toString().trim().equals(""))
	    		{
		    		if(!value.trim().equals(""))
		    			value = value.substring(0, value.length()-1);
	    		}
	    		else
	    			value += _inputEmail.getText().toString().trim();
	    		
	    		// Receives the raw text of the field, the stored addresses with their flags
	    		// removed, and the joined selection.
	    		DataBase.Instance().setEmail(_inputEmail.getText().toString(), _usedEmails, value);
	    	}
			
			Bundle result = new Bundle();
			result.putString(DialogResult.INPUT.toString(), value);
			setResult(result);
		}
		
		super.onClick(v);
	}
	
	private LinearLayout wyborEmaila()
	{
		_inputEmail = new EditText(_aParent);
		_inputEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		_inputEmail.setText("");

		new TextViewMessage(_aParent, "lub wybierz z dostępnych:");
		
		// COMBOBOX
		StanTerminala st = DataBase.Instance().getStanTerminala();
		if(st.email.size() > 0)
		{
			// The adapter below wraps this same array, so the flag stripping further down also
			// changes the texts it shows.
			_usedEmails = st.email.toArray(_usedEmails);
			
			ArrayAdapter<String> adp = new ArrayAdapter<String>(_aParent, R.layout.spinner_item_bold, _usedEmails);
			_cmbEmail = new Spinner(_aParent);
			_cmbEmail.setAdapter(adp);
			_cmbEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> av, View v, int position, long id) 
				{
					// Copies the chosen stored address into the text field; the bound check keeps
					// the index within the array.
					if(position < _usedEmails.length)
						_inputEmail.setText(_usedEmails[position]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			});
		}
		
		LinearLayout parent = new LinearLayout(_aParent);
		_wybraneEmaile = new ArrayList<CheckBox>();
		parent.setOrientation(LinearLayout.VERTICAL);
		
		// KONTRAHENT
		String mail = Wlasciwosci.Instance().getWybranyKontrahent().Mail;
		ArrayList<String> kontrahentMaile = new ArrayList<String>();
		if(mail == null)
			mail = "";
		// Commas and semicolons become spaces so that StringTokenizer, which splits on whitespace,
		// yields one token per address: "a@x;b@y, c@z" gives three checkboxes. A null Mail gives
		// none.
		mail = mail.replace(",", " ");
		mail = mail.replace(";", " ");
		StringTokenizer token = new StringTokenizer(mail);
		while(token.hasMoreTokens())
		{
			LinearLayout child = new LinearLayout(_aParent);
			child.setOrientation(LinearLayout.HORIZONTAL);
			
			CheckBox chk = new CheckBox(_aParent);
			chk.setText(token.nextToken());
			
			child.addView(chk);
			_wybraneEmaile.add(chk);
			
			parent.addView(child);
		}
		
		int ind = 0;
		
		// TERMINAL - the first character is a flag ("1" = checked, "0" = unchecked), only the first 5 get a checkbox
		for(String value : _usedEmails)
		{
			if(ind < 5)
			{
				// Each stored entry must be non-empty, since its first character is read here. A
				// leading 0 or 1 is removed and written back into the array. Any other first
				// character leaves the entry whole and its box unchecked.
				String flaga = value.substring(0, 1);
				if(flaga.equals("0") || flaga.equals("1"))
				{
					value = value.substring(1);
					_usedEmails[ind] = value;
				}
				
				LinearLayout child = new LinearLayout(_aParent);
				child.setOrientation(LinearLayout.HORIZONTAL);
				
				CheckBox chk = new CheckBox(_aParent);
				chk.setText(value);
				if(flaga.equals("1"))
					chk.setChecked(true);
				
				child.addView(chk);
				_wybraneEmaile.add(chk);
				
				parent.addView(child);

				ind++;
			}
			else
			{
				// Entries past the fifth get no checkbox but are still stripped, so the array
				// passed to setEmail holds no flags.
				String flaga = value.substring(0, 1);
				if(flaga.equals("0") || flaga.equals("1"))
				{
					value = value.substring(1);
					_usedEmails[ind] = value;
				}
				
				ind++;
			}
		}
	
		// The text field goes last, below all checkboxes.
		parent.addView(_inputEmail);
		
		return parent;
	}
}
