/*
 * Shows a dialog for writing a new note or editing a stored one and returns its text. newInstance
 * picks the title from the note id, where a positive id means editing. onCreateView loads that
 * note from the database or starts a blank active one, and builds a multi-line field sized to the
 * screen. onResume focuses the field and raises the keyboard. On Yes, onClick returns the trimmed
 * text, the active flag and the note id.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Notatka;
import els.android.asent.R;

public class DialogLayoutNotatka extends DialogLayout
{
	private EditText 					_input;
	private CheckBox					_inputAktywna;
	
	public static DialogLayoutNotatka newInstance(Handler msgHandler, int notatkaId, boolean yesButton, boolean noButton, boolean cancelButton, DialogMessage msgDialog) 
	{
		DialogLayoutNotatka dlg = new DialogLayoutNotatka();
		_msgHandler = msgHandler;
		_array = null;
		
	    Bundle args = new Bundle();
	    args.putInt("idNotatki", notatkaId);
	    String title = notatkaId > 0 ? "Edycja notatki" : "Nowa notatka";
	    args.putString("title", title);
	    args.putInt("dialogMessage", msgDialog.getCode());
	    args.putBoolean("buttonYes", yesButton);
	    args.putBoolean("buttonNo", noButton);
	    args.putBoolean("buttonCancel", cancelButton);
	    dlg.setArguments(args);
	    
	    return dlg;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	    _input.selectAll();
	    _input.requestFocus();
	    // The keyboard request is posted with a 200 ms delay instead of being made at once, after
	    // the field has taken focus.
	    _input.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(_input, 0);
	        }
	    }, 200);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		Integer notatkaId = getArguments().getInt("idNotatki");
		
		Notatka notatka = new Notatka();
		notatka.Aktywna = 1;
		notatka.Wartosc = "";
		// An id of 0 or below keeps the blank note, which counts as active.
		if(notatkaId > 0)
			notatka = DataBase.Instance().pobierzNotatkeWlasna(notatkaId);
		
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.customPanel);
		frame.setVisibility(View.VISIBLE);
		
		LinearLayout parent = new LinearLayout(_aParent);
		parent.setOrientation(LinearLayout.VERTICAL);
		
		_inputAktywna = new CheckBox(_aParent);
		// The checkbox starts from the note's Aktywna value; onClick returns its state as CHECK.
		_inputAktywna.setChecked(notatka.Aktywna > 0 ? true : false);
		
		Rect rectgle= new Rect();
		Window window= getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		
		// The field's minimum width is 90% of the visible display frame, for example 972 px on a
		// 1080 px wide frame.
		int width = (int)(rectgle.width()*0.9f);
		
		_input = new EditText(_aParent);
		_input.setMinWidth(width);
		_input.setMinLines(4);
		_input.setMaxLines(4);
		_input.setText(notatka.Wartosc);
		_input.setTextColor(getResources().getColor(R.color.bazowy_szary));
		_input.setBackgroundResource(R.drawable.rounded_border_bialy);
		
		parent.addView(_input);

		frame.addView(parent);
		
		return view;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.buttonYes) 
		{
			Integer notatkaId = getArguments().getInt("idNotatki");
			
			Bundle result = new Bundle();
			result.putString(DialogResult.INPUT.toString(), _input.getText().toString().trim());
			result.putBoolean(DialogResult.CHECK.toString(), _inputAktywna.isChecked());
			// The id read from the arguments is returned so the caller can tell an edit (positive
			// id) from a new note.
			result.putInt(DialogResult.NOTATKA_ID.toString(), notatkaId);
			setResult(result);
		}

		super.onClick(v);
	}
}
