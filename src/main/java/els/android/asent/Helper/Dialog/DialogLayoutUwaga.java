/*
 * Shows a dialog where the user types or edits a note, and returns the trimmed text when the yes
 * button is pressed. newInstance puts the text, title and button flags into the fragment
 * arguments. onCreateView reads the text back and places a four-line EditText in the base layout's
 * custom panel. onResume then selects the text, focuses it and opens the keyboard. onCreateView
 * must run before onResume and onClick, because it creates _input.
 */
package els.android.asent.Helper.Dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import els.android.asent.R;

public class DialogLayoutUwaga extends DialogLayout {

	private EditText _input;

	/**
	 * tresc must not be null, since it is trimmed: a blank value such as "  " trims to "" and
	 * gives the title "Nowa uwaga", and any other text gives "Edycja uwag".
	 */
	public static DialogLayoutUwaga newInstance(Handler msgHandler,
			String tresc, boolean buttonYes, boolean buttonNo,
			boolean buttonCancel, DialogMessage dialogMessage) {
		DialogLayoutUwaga frag = new DialogLayoutUwaga();
		// These assignments are made from a static method without an instance, so they set
		// class-level state that every later newInstance call overwrites.
		_msgHandler = msgHandler;
		_array = null;
		Bundle args = new Bundle();
		args.putString("trescUwag", tresc);
		args.putString("title", tresc.trim().equals("") ? "Nowa uwaga"
				: "Edycja uwag");
		args.putInt("dialogMessage", dialogMessage.getCode());
		args.putBoolean("buttonYes", buttonYes);
		args.putBoolean("buttonNo", buttonNo);
		args.putBoolean("buttonCancel", buttonCancel);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onResume() {
		super.onResume();
		_input.selectAll();
		_input.requestFocus();
		// Show the keyboard once the input has been laid out
		_input.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) _aParent
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(_input, 0);
			}
		}, 200);
	}

	// Empty constructor required for DialogFragment
	public DialogLayoutUwaga() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		String tresc = getArguments().getString("trescUwag");

		FrameLayout custom = (FrameLayout) view
				.findViewById(R.id.customPanel);
		custom.setVisibility(View.VISIBLE);

		LinearLayout layout = new LinearLayout(_aParent);

		layout.setOrientation(LinearLayout.VERTICAL);
		Rect rect = new Rect();
		// rect will be populated with the coordinates of your view that area
		// still visible.
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// The minimum width is 90% of the visible window width, so a visible frame 1080 px wide
		// gives 972 px.
		int w = (int) (rect.width() * 0.9f);

		_input = new EditText(_aParent);
		_input.setMinWidth(w);
		// Equal minimum and maximum line counts fix the input at four lines high.
		_input.setMinLines(4);
		_input.setMaxLines(4);
		_input.setText(tresc);
		_input.setTextColor(getResources().getColor(R.color.bazowy_szary));
		_input.setBackgroundResource(R.drawable.rounded_border_bialy);
		layout.addView(_input);

		custom.addView(layout);

		return view;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonYes) {
			Bundle bnd = new Bundle();
			// The text is trimmed, so " abc " is returned as "abc". The result is stored before
			// super.onClick handles the button.
			bnd.putString(DialogResult.INPUT.toString(), _input.getText()
					.toString().trim());
			setResult(bnd);
		}
		super.onClick(v);
	}
}
