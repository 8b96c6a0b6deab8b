/*
 * A dialog for confirming a payment number. It shows the payment total and the list of settled
 * documents, and the user edits a proposed number in a text field. newInstance copies the caller's
 * values into the fragment arguments. onCreateView puts the custom layout into the base panel and
 * runs setupDialog, which fills the views and stores the text field that onResume and onClick
 * later use. On Yes, onClick turns the field into an int, passes it to setResult, and then hands
 * over to the base click handling.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.R;

import java.util.ArrayList;

public class DialogLayoutNumerKP extends DialogLayout {
	
	private EditText numerKP;

	/**
	 * Only the needed keys are copied from args. setupDialog calls toArray on "splacaneDokumenty",
	 * so the caller must supply that list. The handler goes into a static member, not into the
	 * arguments.
	 */
	public static DialogLayoutNumerKP newInstance(String title, Handler msgHandler, Bundle args, DialogMessage dm) {
		DialogLayoutNumerKP frag = new DialogLayoutNumerKP();
		_msgHandler = msgHandler;
		_array = null;
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("dialogMessage", dm.getCode());
		b.putBoolean("customLayout", true);
		b.putBoolean("buttonYes", true);
		b.putBoolean("buttonNo", true);
		b.putBoolean("buttonCancel", false);
		b.putString("sumaSplat", args.getString("sumaSplat"));
		// Falls back to 0 when the caller gives no proposed number. setupDialog then shows "0" in
		// the field.
		b.putInt("proponowanyNumer",args.getInt("proponowanyNumer",0));
		b.putStringArrayList("splacaneDokumenty", args.getStringArrayList("splacaneDokumenty"));
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Relies on setupDialog having assigned numerKP during onCreateView. The text is selected
		// so that typing replaces the proposed number.
		numerKP.selectAll();
		numerKP.requestFocus();
		// The keyboard request is posted 200 ms after the focus request rather than made at once.
		numerKP.postDelayed(new Runnable()
		{
		    public void run()
		    {
		       InputMethodManager inputMethodManager= (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE); 
		       inputMethodManager.showSoftInput(numerKP, 0);
		    }
		}, 200);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout fl = (FrameLayout)v.findViewById(R.id.customPanel);
		fl.setVisibility(View.VISIBLE);
		// inflate the layout
		View platnoscFlatLayout = inflater.inflate(R.layout.platnosc_nrkp, null);
		setupDialog(savedInstanceState, platnoscFlatLayout);
		
		// add the inflated layout to the dialog
		fl.addView(platnoscFlatLayout);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		
		// The keyboard is hidden for every click, before the button is checked.
		InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numerKP.getWindowToken(), 0);
		
		if (v.getId()==R.id.buttonYes) {

			// Stays 0 when parsing fails, for example on empty text, "12a" or a value past the int
			// range.
			int numerKPint = 0;
			try{
				numerKPint = Integer.parseInt(  numerKP.getText().toString()   );
			}catch(Exception e){}
			
			//wysylanie danych
			Bundle result = new Bundle();
			result.putInt(DialogResult.PLATNOSC_NRKP.toString(), numerKPint);
			// The result is stored before the base click handling runs.
			setResult(result);
			
			super.onClick(v);
		} 
		
		// Only Yes and No are passed to the base handler. Any other id does nothing here.
		if (v.getId()==R.id.buttonNo) {
			super.onClick(v);
		}

	}
	
	private void setupDialog (Bundle savedInstanceState, View v1) {
		
		TextView splataTV = (TextView)v1.findViewById(R.id.platnoscNRKP_splata);
		// A missing sum shows as empty text instead of "null".
		splataTV.setText(getArguments().getString("sumaSplat")==null?"":getArguments().getString("sumaSplat"));
		
		ListView lv = (ListView)v1.findViewById(R.id.platnoscNRKP_splacaneDok);
		ArrayList<String> list = getArguments().getStringArrayList("splacaneDokumenty");
		CharSequence[] cs = list.toArray(new CharSequence[list.size()]);
		
		ArrayAdapter<CharSequence> chartSystemAdapter = new ArrayAdapter<CharSequence>(_aParent, android.R.layout.simple_list_item_1, cs );
		lv.setAdapter(chartSystemAdapter);
		
		numerKP = (EditText)v1.findViewById(R.id.platnoscNRKP_nrkp);
		numerKP.setText(""+getArguments().getInt("proponowanyNumer"));
		
		numerKP.setBackgroundResource(R.drawable.rounded_border_bialy);
		numerKP.setTextColor(getResources().getColor(R.color.bazowy_szary));
			
		numerKP.selectAll();
		
	}


}
