/*
 * Lets the user set an extra discount percentage and pick its reason, keeping a percentage field
 * and a resulting-price field in step. newInstance copies the price data from the caller's bundle
 * into the fragment arguments. setupDialog fills the reason list from the RODZAJE_UPUSTOW
 * dictionary, preselects the stored reason and attaches a watcher to each field. Each watcher
 * parses its own field into rabatDodatkowy and rewrites the other field with that field's watcher
 * detached. On Yes, onClick hands the discount and the chosen reason's ID to setResult.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;

public class DialogLayoutRabatDodatkowy extends DialogLayout {
    private EditText wartosc ;
    private EditText txtcenapo ;

    // Rabat
    private TextWatcher udtw ;
    private TextWatcher udCenatw ;
    /**
     * Last successfully parsed discount percentage; Yes returns this value, not the raw text of
     * either field.
     */
    private double rabatDodatkowy = 0.0 ;

    /**
     * Index into upustDodatkowySlownik of the checked reason, kept in step with user taps by the
     * list's click listener.
     */
    private int selectedListItem = 0 ;
    public ArrayList<Slownik> upustDodatkowySlownik = new ArrayList<>() ;

    public static DialogLayoutRabatDodatkowy newInstance(String title, Handler handler,
                                                         Bundle ceny, DialogMessage dm) {

        DialogLayoutRabatDodatkowy d = new DialogLayoutRabatDodatkowy() ;
        // These names are assigned inside a static method, so they are static fields of
        // DialogLayout that every dialog shares; the most recent newInstance call sets them.
        _msgHandler = handler ;
        _array = null ;

        Bundle args = new Bundle();
        args.putString("title", title) ;
        args.putInt("dialogMessage", dm.getCode()) ;
        args.putBoolean("customLayout", true) ;
        args.putBoolean("buttonYes", true) ;
        args.putBoolean("buttonNo", true) ;
        args.putBoolean("buttonCancel", false) ;

        args.putInt("chwilowyUpustDodatkowyRodzaj", ceny.getInt("chwilowyUpustDodatkowyRodzaj")) ;
        args.putDouble("chwilowyUpustDodatkowy", ceny.getDouble("chwilowyUpustDodatkowy")) ;
        args.putDouble("cenaNettoBezRabatu", ceny.getDouble("cenaNettoBezRabatu")) ;
        args.putDouble("rabatProc", ceny.getDouble("rabatProc")) ;
        d.setArguments(args);

        return d ;
    }

    @Override
    public void onResume() {
        super.onResume() ;

        wartosc.selectAll() ;
        wartosc.requestFocus();
        // The keyboard is requested through a 200 ms delayed post on the field rather than
        // directly after requestFocus.
        wartosc.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(wartosc, 0);
            }
        }, 200);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState) ;
        FrameLayout cp = (FrameLayout)view.findViewById(R.id.customPanel) ;
        cp.setVisibility(View.VISIBLE) ;
        View customView = inflater.inflate(R.layout.rabat_dodatkowy, null);

        setupDialog(savedInstanceState, customView) ;

        cp.addView(customView);
        return view ;
    }

    private void setupDialog(Bundle savedInstanceState, View customView) {

        upustDodatkowySlownik = DL_PHSlownik.getByTyp(TypSlownika.RODZAJE_UPUSTOW) ;

        int i = 0 ;
        selectedListItem = 0 ;
        ArrayList<String> l = new ArrayList<String>();
        for(Slownik s : upustDodatkowySlownik) {
            l.add(s.Symbol) ;
            // The reason is matched by dictionary ID, not by position; if no entry matches, the
            // first item stays checked.
            if (s.ID == getArguments().getInt("chwilowyUpustDodatkowyRodzaj")) {
                selectedListItem = i ;
            }
            i++ ;
        }

        String[] dataForListChoice = l.toArray(new String[l.size()]);
        ArrayAdapter<String> dfc = new ArrayAdapter<String>(_aParent, android.R.layout.simple_list_item_single_choice, dataForListChoice);
        ListView rabatDodatkowy_powod = (ListView)customView.findViewById(R.id.rabatDodatkowy_powod);
        rabatDodatkowy_powod.setAdapter(dfc);
        rabatDodatkowy_powod.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rabatDodatkowy_powod.setItemChecked(selectedListItem, true);

        rabatDodatkowy_powod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedListItem = i ;

            }
        });

        wartosc = (EditText) customView.findViewById(R.id.rabatDodatkowy_rabat);
        txtcenapo = (EditText) customView.findViewById(R.id.rabatDodatkowy_cena);
        // Cleared before the watchers are attached, so the price field starts empty until the
        // initial discount below fills it.
        txtcenapo.setText("");

        udtw = new UpustDodatkowyTextWatcher(wartosc) ;
        wartosc.addTextChangedListener(udtw);
        udCenatw = new UpustDodatkowyTextWatcher(txtcenapo) ;
        txtcenapo.addTextChangedListener(udCenatw);

        // The watchers are already attached, so this setText fires wartosc's watcher, which sets
        // rabatDodatkowy and computes the price field from the stored discount.
        wartosc.setText("" + getArguments().getDouble("chwilowyUpustDodatkowy"));
        wartosc.selectAll();
        wartosc.requestFocus() ;

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonYes) {
            Bundle pb = new Bundle() ;
            pb.putDouble(DialogResult.RABAT_DODATKOWY_WARTOSC.toString(), rabatDodatkowy);
            // The result carries the dictionary ID of the checked reason, not its list position.
            pb.putInt(DialogResult.RABAT_DODATKOWY_POWOD.toString(), upustDodatkowySlownik.get(selectedListItem).getID());
            setResult(pb);
        }

        // Only Yes and No reach the base handler; clicks on any other view are ignored.
        if (v.getId() == R.id.buttonYes) {
            super.onClick(v);
        }

        if (v.getId() == R.id.buttonNo) {
            super.onClick(v);
        }
    }

    // =====================================================================================
    // UpustDodatkowyTextWatcher
    // =====================================================================================

    private class UpustDodatkowyTextWatcher implements TextWatcher {

        private EditText view;

        private UpustDodatkowyTextWatcher(EditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {  }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {  }

        @Override
        public void afterTextChanged(Editable editable) {

            // The discount is reset before parsing. If the text is empty the discount stays 0; if
            // it is not a number, the previous discount is kept.
            double poprzedniRabat = rabatDodatkowy ;
            rabatDodatkowy = 0.0 ;

            // One watcher class serves both fields, so it tells them apart by comparing the
            // watched view's ID with the price field's ID.
            int idRabat = view.getId() ;
            int idCenaPo = txtcenapo.getId() ;

            try {
                double _r ;

                // Od ceny po
                if (idRabat == idCenaPo) {
                    _r = Double.parseDouble(view.getText().toString());
                    // Price entered, discount derived: with net 200 and rabatProc 10 the base
                    // price is 200 - 20 = 180, and entering 171 gives (1 - 171/180) * 100 = 5
                    // before Tools.round.
                    rabatDodatkowy = Tools.round( (1- _r/(getArguments().getDouble("cenaNettoBezRabatu") -
                            (getArguments().getDouble("cenaNettoBezRabatu") * getArguments().getDouble("rabatProc")) / 100))
                            * 100) ;

                    // Detaching the discount watcher keeps this setText from recomputing the price
                    // field, which would fire this watcher again and loop.
                    wartosc.removeTextChangedListener(udtw);
                    wartosc.setText("" + rabatDodatkowy);
                    wartosc.addTextChangedListener(udtw);

                // Od rabatu
                } else {

                    rabatDodatkowy = Double.parseDouble(view.getText().toString());
                    txtcenapo.removeTextChangedListener(udCenatw);
                    // Discount entered, price derived in two rounded steps: net 200 with rabatProc
                    // 10 gives 180, then a discount of 5 gives 180 * 95 / 100 = 171.
                    double _cen = Tools.round(
                            Tools.round(getArguments().getDouble("cenaNettoBezRabatu") *
                                    (100 - getArguments().getDouble("rabatProc")) / 100) * (100 - rabatDodatkowy) / 100) ;
                    txtcenapo.setText("" + _cen);
                    txtcenapo.addTextChangedListener(udCenatw);

                }

            } catch (Exception e) { if (view.getText().toString().trim().length() > 0) rabatDodatkowy = poprzedniRabat ; }
        }

    }

}
