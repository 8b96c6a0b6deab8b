/*
 * A dialog for entering how many packages of one item are received and, optionally, issued.
 * setupDialog works out the maximum receipt, fills both fields, and shows the issue field
 * depending on the "flagi" mask and on the main document id. On Yes, onClick parses both fields as
 * integers or decimals and builds a text of error messages. If there are errors, it opens a
 * warning dialog whose answer reaches dialogMsgHandler2. Otherwise it returns both amounts through
 * setResult and closes through the base handler.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.R;

public class DialogLayoutPrzyjecieOpakowan extends DialogLayout {
	
	private EditText przyjecieET;
	private EditText wydanieET;
	/**
	 * Set to -1 when receipt has no limit, which turns off the range check in onClick.
	 */
	private double maxPrzyjecie;
	/**
	 * Keeps the static _msgHandler while the warning dialog is open, so the field can be set back
	 * to it once the warning is answered.
	 */
	private Handler _mainMsgHandler;
	
	private  Handler dialogMsgHandler2 = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			Debug.Debug(Debug.DEBUG_TAG_INFO
					, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d "
							, msg.what, msg.arg1, msg.arg2)
					);

			// Only the warning's own message code is handled. The handler is restored before the
			// button is checked, so it is restored for every answer.
			if (msg.what == DialogMessage.OPAKOWANIA_PRZYJECIEE_UWAGA.getCode() ) {
				
				_msgHandler = _mainMsgHandler; //przywroc
				
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					
					// jesli YES
					pokazKlawiature();
					
				} 
			}

		}
		
	};


	/**
	 * Numbers missing from args default to 0 and the no-limit flag defaults to false. An
	 * "ilosccalkowita" of 0 therefore means decimal mode.
	 */
	public static DialogLayoutPrzyjecieOpakowan newInstance(String title, Handler msgHandler, Bundle args, DialogMessage dm) {
		DialogLayoutPrzyjecieOpakowan frag = new DialogLayoutPrzyjecieOpakowan();
		_msgHandler = msgHandler;
		_array = null;
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("dialogMessage", dm.getCode());
		b.putBoolean("customLayout", true);
		b.putBoolean("buttonYes", true);
		b.putBoolean("buttonNo", true);
		b.putBoolean("buttonCancel", false);
		b.putString("nazwatowaru", args.getString("nazwatowaru"));
		b.putDouble("dooddania",args.getDouble("dooddania",0));
		b.putDouble("wydano",args.getDouble("wydano",0));
		b.putDouble("przyjeto",args.getDouble("przyjeto",0));
		b.putInt("idDokumentuGlowego", args.getInt("idDokumentuGlowego",0));
		b.putInt("flagi", args.getInt("flagi",0));
		b.putBoolean("przyjeciebezlimitu", args.getBoolean("przyjeciebezlimitu",false));
		b.putInt("ilosccalkowita", args.getInt("ilosccalkowita",0));
		
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		pokazKlawiature();
	}
	
	/**
	 * Called from onResume and again after the warning is confirmed with Yes, to bring focus and
	 * the keyboard back to the receipt field.
	 */
	private void pokazKlawiature() {
		
		przyjecieET.selectAll();
		przyjecieET.requestFocus();
		przyjecieET.postDelayed(new Runnable()
		{
		    public void run()
		    {
		       InputMethodManager inputMethodManager= (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE); 
		       inputMethodManager.showSoftInput(przyjecieET, 0);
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
		View platnoscFlatLayout = inflater.inflate(R.layout.opakowania_przyjecie, null);
		setupDialog(savedInstanceState, platnoscFlatLayout);
		
		// add the inflated layout to the dialog
		fl.addView(platnoscFlatLayout);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		
		// These defaults apply when parsing fails. A receipt that fails to parse stays 0, which
		// passes the range check.
		double przyjeto = 0;
		double wydano = -1;
		
		String error_list ="";
		
		if (v.getId()==R.id.buttonYes) {
			
			int caloklicznie = getArguments().getInt("ilosccalkowita");
			
			// In whole-number mode, text such as "2.5" is rejected with an error. Decimal mode
			// accepts it.
			if(caloklicznie == 1){
				try{
					przyjeto = Integer.parseInt(  przyjecieET.getText().toString()   );
				}catch(Exception e){	
					error_list="" + "Podaj poprawną wartość całkowitą przyjęcia!" ;
				}
			}else{
				try{
					przyjeto = Double.parseDouble(  przyjecieET.getText().toString()   );
				}catch(Exception e){	
					error_list="" + "Podaj poprawną wartość!" ;
				}
			}
			
			// With a limit of 8, entering 9 or -1 adds the range message. With no limit (-1), any
			// parsed value passes.
			if (maxPrzyjecie >= 0 && (przyjeto > maxPrzyjecie || przyjeto < 0)) error_list += "Wprowadzona wartość przekroczyła zakres!";
			
			// wartosc wydania przy blednym wpisie: 0 gdy wydanie dostepne, -1 w przeciwnym razie
			int flagi =  getArguments().getInt("flagi");
			// The issue value falls back to 0 when "flagi" shares a bit with the mask 24576, and
			// to -1 otherwise. With flagi 0 it is -1.
			double wydanoDomyslnie = (flagi & 24576 )  >0 ? 0 : -1;
			// The issue field is parsed even when it is hidden. In that case its preset text from
			// setupDialog is what gets returned.
			if(caloklicznie == 1){
				try{
					wydano = Integer.parseInt(  wydanieET.getText().toString()   );
				}catch(Exception e){	
					wydano = wydanoDomyslnie;
					error_list +=  "Podaj poprawną wartość całkowitą wydania!" ;
				}
			}else{
				try{
					wydano = Double.parseDouble(  wydanieET.getText().toString()   );
				}catch(Exception e){	
					wydano = wydanoDomyslnie;
					error_list +=  "Podaj poprawną wartość!" ;
				}
			}
			
			// On error, the dialog stays open and no result is set. The user sees the collected
			// messages in a separate warning dialog.
			if(!error_list.equals("")){
				
				_mainMsgHandler = _msgHandler;
				
				FragmentManager fm = getFragmentManager();
				DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler2, error_list, true, false, false,  DialogMessage.OPAKOWANIA_PRZYJECIEE_UWAGA).show(fm, DialogMessage.OPAKOWANIA_PRZYJECIEE_UWAGA.toString());

			}
		
		}
		
		// The keyboard stays up while there is an error, so the user can correct the input after
		// the warning.
		if (error_list.trim().length() == 0 || v.getId()==R.id.buttonNo){
			InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(przyjecieET.getWindowToken(), 0);
		}
		
		if (error_list.trim().length() == 0 && v.getId()==R.id.buttonYes) {
			
			//wysylanie danych
			Bundle result = new Bundle();
			result.putDouble(DialogResult.OPAKOWANIA_PRZYJETO.toString(), przyjeto);
			result.putDouble(DialogResult.OPAKOWANIA_WYDANO.toString(), wydano);
			
			setResult(result);
			
			super.onClick(v);
		} 
		
		// Yes reaches the base handler only when there are no errors. No always reaches it.
		if (v.getId()==R.id.buttonNo) {
			super.onClick(v);
		}

	}
	
	private String formatujIlosc(double ilosc) {
		// Whole-number mode, or a value with no fraction, is shown without decimals, so 3.0
		// becomes "3". Other values use String.valueOf, so 2.5 stays "2.5".
		if (getArguments().getInt("ilosccalkowita") == 1 || ilosc == Math.rint(ilosc)) {
			return String.format("%.0f", ilosc).replace(",", ".");
		}
		return String.valueOf(ilosc);
	}
	
	private void setupDialog (Bundle savedInstanceState, View v1) {

		TextView opakTV = (TextView)v1.findViewById(R.id.opakowaniaPrzyjecie_opak);
		opakTV.setText(""+(getArguments().getString("nazwatowaru")==null?"":getArguments().getString("nazwatowaru")));
		
		TextView przyjecieMaxWartoscOpis = (TextView)v1.findViewById(R.id.opakowaniaPrzyjecie_przyjecieMaxWartoscOpis);
		
		
		if (getArguments().getBoolean("przyjeciebezlimitu")){
			maxPrzyjecie = -1;
			przyjecieMaxWartoscOpis.setText("Przyjecie:");
		}else{
			// The limit is the amount left to return plus the amount issued. For example, 5 to
			// return and 3 issued allow a receipt of up to 8.
			maxPrzyjecie = getArguments().getDouble("dooddania" ) + getArguments().getDouble("wydano");
			przyjecieMaxWartoscOpis.setText(String.format("Przyjecie: /maksymalnie: %.0f/", maxPrzyjecie));
		}

		przyjecieET = (EditText)v1.findViewById(R.id.opakowaniaPrzyjecie_przyjecieMaxWartosc);
		wydanieET = (EditText)v1.findViewById(R.id.opakowaniaPrzyjecie_wydanieWartosc);

		double przyjeto = getArguments().getDouble("przyjeto");
		// Only in whole-number mode is the preset rounded, so 2.5 shows as "3" there.
		przyjecieET.setText(formatujIlosc(przyjeto)); 
		przyjecieET.selectAll();
		
		double wydano = getArguments().getDouble("wydano");
		wydanieET.setText(formatujIlosc(wydano)); 
		wydanieET.selectAll();

		int flagi =  getArguments().getInt("flagi");
		
		TextView wydanieTV1 = (TextView)v1.findViewById(R.id.opakowaniaPrzyjecie_wydanieWartoscOpis);
		// The mask test matches the one in onClick that picks the fallback for the issue value.
		if ((flagi & 24576 )  >0){
			wydanieTV1.setVisibility(View.VISIBLE);
			wydanieET.setVisibility(View.VISIBLE);
			
			setTitle("Przyjęcie / wydanie opakowań");
			
		}else{
			wydanieTV1.setVisibility(View.GONE);
			wydanieET.setVisibility(View.GONE);
			
			setTitle("Przyjęcie opakowań");
		}

		// A positive main document id hides the issue field whatever the flags say. The title
		// already set above is left as it is.
		if (getArguments().getInt("idDokumentuGlowego") > 0){
			wydanieTV1.setVisibility(View.GONE);
			wydanieET.setVisibility(View.GONE);
		}
		
		
	}


}
