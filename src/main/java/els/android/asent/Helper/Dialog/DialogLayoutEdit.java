/*
 * Text-input dialog whose content is built in code as a vertical layout with a message and an
 * EditText. Two newInstance overloads delegate to the eight-argument one and then add "inputType"
 * to the same arguments bundle. onCreateView applies the default text and the input type. onResume
 * selects the text, focuses it and shows the keyboard 200 ms later, and onPause hides the keyboard
 * again. Yes returns the trimmed text under INPUT.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import els.android.asent.R;

public class DialogLayoutEdit extends DialogLayout {
	/**
	 * Created in onCreateView; onResume, onPause and onClick all depend on it, so they must run
	 * after the view exists.
	 */
	private EditText _input;

    /**
     * Stworzenie instancji modalnego okna dialogowego.
     *
     * @param title   tytuł dialogu
     * @param _msgHandler  instancja handlera do którego wysłać callback z przyciskiem
     * @param message tekst komunikatu
     * @param defaultEdit domyślny tekst
     * @param inputType typ EditBoxa
     * @param msgDialog
     */
    public static DialogLayoutEdit newInstance(String title,
                                               final Handler _msgHandler,
                                               String message,
                                               String defaultEdit,
                                               int inputType,
                                               DialogMessage msgDialog) {

        // This shortcut shows the Yes and No buttons but not Cancel.
        DialogLayoutEdit dialogSimple = newInstance(title,
                _msgHandler,
                message,
                defaultEdit,
                true,
                true,
                false,
                msgDialog);

        // getArguments returns the bundle set in the delegate, so the added key becomes part of
        // the fragment's arguments before it is shown.
        Bundle bundle = dialogSimple.getArguments();
        bundle.putInt("inputType", inputType);

        return dialogSimple;
    }

    /**
     * Stworzenie instancji modalnego okna dialogowego.
     *
     * @param title   tytuł dialogu
     * @param _msgHandler  instancja handlera do którego wysłać callback z przyciskiem
     * @param message tekst komunikatu
     * @param defaultEdit domyślny tekst
     * @param inputType typ EditBoxa
     * @param msgDialog
     */
    public static DialogLayoutEdit newInstance(String title,
                                               final Handler _msgHandler,
                                               String message,
                                               String defaultEdit,
                                               boolean buttonYes,
                                               boolean buttonNo,
                                               boolean buttonCancel,
                                               int inputType,
                                               DialogMessage msgDialog) {

        DialogLayoutEdit dialogSimple = newInstance(title,
                _msgHandler,
                message,
                defaultEdit,
                buttonYes,
                buttonNo,
                buttonCancel,
                msgDialog);

        Bundle bundle = dialogSimple.getArguments();
        bundle.putInt("inputType", inputType);

        return dialogSimple;
    }

    /**
     * Stworzenie instancji modalnego okna dialogowego.
     *
     * @param title   tytuł dialogu
     * @param _msgHandler  instancja handlera do którego wysłać callback z przyciskiem
     * @param message tekst komunikatu
     * @param defaultEdit domyślny tekst
     */
    public static DialogLayoutEdit newInstance(String title,
                                               final Handler _msgHandler,
                                               String message,
                                               String defaultEdit,
                                               boolean buttonYes,
                                               boolean buttonNo,
                                               boolean buttonCancel,
                                               DialogMessage msgDialog) {
        // This overload stores no "inputType", so onCreateView reads 0 and keeps the EditText's
        // default input type.
        DialogLayoutEdit dialogSimple = new DialogLayoutEdit();

        DialogLayoutEdit._msgHandler = _msgHandler;
        DialogLayoutEdit._array = null;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialogMessage", msgDialog.getCode());
        args.putString("defaultEdit", defaultEdit);
        args.putString("message", message);
        args.putBoolean("buttonYes", buttonYes);
        args.putBoolean("buttonNo", buttonNo);
        args.putBoolean("buttonCancel", buttonCancel);
        dialogSimple.setArguments(args);

        return dialogSimple;
    }
	
    @Override
    public void onResume() {
        super.onResume();
        
        //Wyświetlenie klawiatury.
        _input.selectAll();
		// All text is selected before focus is taken, so the first keystroke replaces the default
		// text instead of appending to it.
		_input.requestFocus();
	     
		// small delay til keyboard shows
		_input.postDelayed(new Runnable() {
			          @Override
			          public void run() {
			              InputMethodManager keyboard = (InputMethodManager) _aParent
								.getSystemService(Context.INPUT_METHOD_SERVICE);
			              keyboard.showSoftInput(_input, 0);
		              }
		}, 200);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		String defaultEdit = getArguments().getString("defaultEdit");
		String message = getArguments().getString("message");
        int inputType = getArguments().getInt("inputType");
		
		FrameLayout flLayout = (FrameLayout) rootView
				.findViewById(R.id.customPanel);
		flLayout.setVisibility(View.VISIBLE);

		// Zbudowanie własnego layout'u dla alertu.
		LinearLayout customLayout = new LinearLayout(_aParent);
		customLayout.setOrientation(LinearLayout.VERTICAL);

		// Optional message
		TextViewMessage tvm = new TextViewMessage(_aParent, message);
		customLayout.addView(tvm);

		// Input
		_input = new EditText(_aParent);

        // An input type of 0, meaning the key is missing, leaves the EditText's own default in
        // place.
        if(inputType>0) {
            _input.setInputType(inputType);
        }
        // Only an exact match with the bare password variation adds the masking transformation. A
        // combined value such as TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD does not match
        // here and is handled by setInputType alone.
        if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            _input.setTransformationMethod(new PasswordTransformationMethod());
        }

		_input.setText(defaultEdit);

        _input.setTextColor(getResources().getColor(R.color.bazowy_szary));
		_input.setBackgroundResource(R.drawable.rounded_border_bialy);

		customLayout.addView(_input);

		flLayout.addView(customLayout);

		return rootView;
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonYes)
        {
            Bundle bundle = new Bundle();

            // Leading and trailing spaces are dropped, so "  ab " is returned as "ab" and input
            // made only of spaces is returned as "".
            bundle.putString(DialogResult.INPUT.toString(), _input.getText().toString().trim());

            setResult(bundle);
        }
        // The base click handling runs for every button, after the result is set for Yes.
        super.onClick(v);
    }

    @Override
   	public void onPause() {
        // The keyboard is hidden on every pause, which keeps it from staying open after the dialog
        // goes away.
        super.onPause();

        InputMethodManager inputManager = (InputMethodManager) _aParent
   	            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, since the dialog is shown in its own window.
        inputManager.hideSoftInputFromWindow(_input.getWindowToken(), 0);
   	}
   	
  
}
