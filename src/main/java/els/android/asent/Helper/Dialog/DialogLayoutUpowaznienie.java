/*
 * Lets the user enter an authorization amount with remarks and a required flag, checking the
 * amount against a signed maximum. newInstance copies the description, maximum, current amount,
 * remarks and flag from the caller's bundle. setupDialog fills the fields, prefilling the amount
 * with the maximum when the current amount is 0. On Yes, onClick parses and range-checks the
 * amount; on error it opens a warning dialog and leaves this one open, otherwise it hides the
 * keyboard, sends amount, remarks and flag through setResult and closes.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.R;

import java.text.DecimalFormat;

public class DialogLayoutUpowaznienie extends DialogLayout {

  private EditText upowaznienieET ;
  private EditText upowaznienieETUwagi ;
  private CheckBox upowaznienieCheckWymagany ;
  /**
   * Its sign sets the allowed range: positive allows 0 to max, negative allows max to 0, and 0
   * skips the range check.
   */
  private double maxUpowaznienie ;


  /**
   * Passed to the warning dialog opened from onClick; it logs each message it receives.
   */
  private Handler dialogMsgHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

      if (msg.what == DialogMessage.PLATNOSC_SPLATA_UWAGA.getCode()) {
        if (msg.arg1 == DialogResult.BTN_YES.getCode()) {

        }
      }
    }
  };

  public static DialogLayoutUpowaznienie newInstance(String title, Handler handler, Bundle args, DialogMessage dm) {

    DialogLayoutUpowaznienie myDialog = new DialogLayoutUpowaznienie() ;
    _msgHandler = handler ;
    _array = null ;

    Bundle myArgs = new Bundle();
    myArgs.putString("title", title) ;
    myArgs.putInt("dialogMessage", dm.getCode()) ;
    myArgs.putBoolean("customLayout", true) ;
    myArgs.putBoolean("buttonYes", true) ;
    myArgs.putBoolean("buttonNo", true) ;
    myArgs.putBoolean("buttonCancel", false) ;

    myArgs.putString("opis", args.getString("opis")) ;
    myArgs.putDouble("maxUpowaznienie", args.getDouble("maxUpowaznienie", 0.0)) ;
    myArgs.putDouble("upowaznienie", args.getDouble("upowaznienie", 0.0)) ;
    myArgs.putString("uwagi", args.getString("uwagi")) ;
    myArgs.putInt("wymagany", args.getInt("wymagany", 0)) ;

    myDialog.setArguments(myArgs);
    return myDialog;
  }

  @Override
  public void onResume() {
    super.onResume() ;

    upowaznienieET.selectAll() ;
    upowaznienieET.requestFocus();
    upowaznienieET.postDelayed(new Runnable() {
      public void run() {
        InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(upowaznienieET, 0);
      }
    }, 200);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState) ;

    FrameLayout cp = (FrameLayout)view.findViewById(R.id.customPanel) ;
    cp.setVisibility(View.VISIBLE) ;
    View customView = inflater.inflate(R.layout.platnosc_upowaznienie, null);

    setupDialog(savedInstanceState, customView) ;

    cp.addView(customView);
    return view ;

  }

  @Override
  public void onClick(View v) {

    String error = "";
    double upowaznienie = 0;

    if (v.getId() == R.id.buttonYes) {

      try {
        // Commas are turned into dots so "12,50" parses as 12.5; if parsing fails the amount stays
        // 0 and the range check below still runs.
        upowaznienie = Double.parseDouble(upowaznienieET.getText().toString().replace(",", "."));
      } catch (Exception e) {
        error += "Podaj poprawną wartość!";
      }

      if (maxUpowaznienie > 0) {
        // With max 100, 150 and -5 are both rejected while 0 and 100 pass.
        if (upowaznienie > maxUpowaznienie | upowaznienie < 0)
          error += "Wprowadzona wartość przekroczyła zakres!";

      } else if (maxUpowaznienie < 0) {
        // With max -100, -150 and 5 are both rejected while -100 and 0 pass.
        if (upowaznienie < maxUpowaznienie | upowaznienie > 0)
          error += "Wprowadzona wartość przekroczyła zakres!";
      }

      // Any message keeps this dialog open; the warning is shown on top of it and no result is
      // set.
      if (!error.equals("")) {
        FragmentManager fm = getFragmentManager();
        DialogLayoutSimple dlUwaga =
          DialogLayoutSimple.newInstance(
            getResources().getString(R.string.dialogLayoutUwaga)
            , dialogMsgHandler
            , error
            , true
            , false
            , false
            , DialogMessage.PLATNOSC_SPLATA_UWAGA);
        dlUwaga.show(fm, DialogMessage.PLATNOSC_SPLATA_UWAGA.toString());
      }
    }

    // The keyboard is hidden when the input passed the checks or when No was pressed, that is
    // whenever the dialog is about to close.
    if(error.trim().length() == 0 | v.getId() == R.id.buttonNo) {
      InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(upowaznienieET.getWindowToken(), 0);
    }

    // Only Yes with no error sets the result and closes; No closes below without one.
    if (error.trim().length() == 0 && v.getId() == R.id.buttonYes) {

      String uwagi = upowaznienieETUwagi.getText().toString() ;

      int wymagany = upowaznienieCheckWymagany.isChecked() ? 1 : 0 ;

      Bundle pb = new Bundle() ;
      pb.putDouble(DialogResult.PLATNOSC_UPOWAZNIENIE_WARTOSC.toString(), upowaznienie);
      pb.putString(DialogResult.PLATNOSC_UPOWAZNIENIE_UWAGI.toString(), uwagi);
      pb.putInt(DialogResult.PLATNOSC_UPOWAZNIENIE_WYMAGANY.toString(), wymagany);

      setResult(pb);

      super.onClick(v) ;

    }

    if (v.getId() == R.id.buttonNo)
      super.onClick(v) ;

  }

  private void setupDialog(Bundle savedInstanceState, View customView) {

    TextView opis = (TextView)customView.findViewById(R.id.platnoscUpowaznienie_dok);
    opis.setText(getArguments().getString("opis") == null ? "" : getArguments().getString("opis"));

    maxUpowaznienie = getArguments().getDouble("maxUpowaznienie");

    TextView maxUpowaznienieOpis = ((TextView)customView.findViewById(R.id.platnoscUpowaznienie_splataMaxWartoscOpis));
    // This label uses grouping and up to two decimals, so 1234.5 shows with a grouping separator.
    maxUpowaznienieOpis.setText("Upoważnienie: /max: " + new DecimalFormat("###,###,###.##").format(maxUpowaznienie) + " /");

    // A current amount of 0 counts as unset, so the field starts with the maximum.
    double upowaznienie = getArguments().getDouble("upowaznienie") == 0 ?
      maxUpowaznienie : getArguments().getDouble("upowaznienie");

    upowaznienieET = ((EditText)customView.findViewById(R.id.platnoscUpowaznienie_splataMaxWartosc));
    // No grouping here so the text can be parsed back, but the decimal separator follows the
    // default locale and may be a comma, which onClick converts.
    upowaznienieET.setText(new DecimalFormat("#########.##").format(upowaznienie));
    upowaznienieET.selectAll();
    upowaznienieET.setBackgroundResource(R.drawable.rounded_border_bialy);
    upowaznienieET.setTextColor(getResources().getColor(R.color.bazowy_szary));

    String uwagi = getArguments().getString("uwagi") == null ? "" : getArguments().getString("uwagi");
    upowaznienieETUwagi = (EditText)customView.findViewById(R.id.platnoscUpowaznienie_uwagi);
    upowaznienieETUwagi.setText(uwagi);
    upowaznienieETUwagi.setBackgroundResource(R.drawable.rounded_border_bialy);
    upowaznienieETUwagi.setTextColor(getResources().getColor(R.color.bazowy_szary));

    upowaznienieCheckWymagany = (CheckBox)customView.findViewById(R.id.platnoscUpowaznienie_wymagany);
      // Any stored value above 0 checks the box; 0 or a missing key leaves it unchecked.
      upowaznienieCheckWymagany.setChecked(getArguments().getInt("wymagany") > 0 ? true : false);

  }

}
