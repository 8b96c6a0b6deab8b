package els.android.asent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DefinicjaModyfikacjaKontrahenta;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PoleModyfikacji;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adds a customer from the customers report (extra idKontrahenta = 0). The form has the fields of
 * DataBase.getDefinicjaModyfikacjiKontrahenta (PHPolaObiektu), each checked by PoleModyfikacji.validate;
 * the customer is stored by DataBase.dodajKontrahenta and goes to the server as KONTRAHENT_SYNC. Returns
 * RESULT_OK with idKontrahenta of the new customer.
 */
public class AEdycjaKontrahenta extends AppCompatActivity {

	private ArrayList<DefinicjaModyfikacjaKontrahenta> _pola;
	/** Input view of each field, in the order of _pola. */
	private ArrayList<View> _widoki = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edycja_kontrahenta);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.edycjaKontrahenta_tytul));

		LinearLayout ll = (LinearLayout) findViewById(R.id.edycjaKontrahenta_ll);
		_pola = DataBase.Instance().getDefinicjaModyfikacjiKontrahenta();
		for (DefinicjaModyfikacjaKontrahenta d : _pola) {
			TextView etykieta = new TextView(this);
			etykieta.setText(d.OpisPola + (d.CzyWymagane == 1 ? " *" : ""));
			ll.addView(etykieta);

			View v;
			if (d.TypPola.equals("CHECKBOX")) {
				v = new CheckBox(this);
			} else if (d.TypPola.equals("COM")) {
				Spinner s = new Spinner(this);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
						new ArrayList<String>(Arrays.asList(wartosciTekst(d).split(";"))));
				s.setAdapter(adapter);
				v = s;
			} else if (d.TypPola.equals("LABEL")) {
				TextView tv = new TextView(this);
				tv.setText(d.MozliweWartosci);
				v = tv;
			} else {
				EditText et = new EditText(this);
				if (d.TypPola.equals("NUM"))
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				else if (d.TypPola.equals("INT"))
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
				else if (d.TypPola.equals("MAIL"))
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				v = et;
			}
			ll.addView(v);
			_widoki.add(v);
		}
	}

	/**
	 * MozliweWartosci of a list field: "numbers;…|texts;…" (the values stored and the texts shown), or
	 * the texts alone when they are stored as they are.
	 */
	private String wartosciNum(DefinicjaModyfikacjaKontrahenta d) {
		return d.MozliweWartosci.contains("|") ? d.MozliweWartosci.substring(0, d.MozliweWartosci.indexOf("|")) : d.MozliweWartosci;
	}

	private String wartosciTekst(DefinicjaModyfikacjaKontrahenta d) {
		return d.MozliweWartosci.contains("|") ? d.MozliweWartosci.substring(d.MozliweWartosci.indexOf("|") + 1) : d.MozliweWartosci;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aedycjakontrahenta_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (item.getItemId() == R.id.edycjaKontrahenta_miOK) {
			zapisz();
		}
		return super.onOptionsItemSelected(item);
	}

	private void zapisz() {
		String blad = "";
		Kontrahent k = new Kontrahent();
		for (int i = 0; i < _pola.size(); i++) {
			DefinicjaModyfikacjaKontrahenta d = _pola.get(i);
			View v = _widoki.get(i);

			PoleModyfikacji p = new PoleModyfikacji();
			p.ID = d.ID;
			p.CzyWymagane = d.CzyWymagane;
			// a required field may not stay empty
			p.CzyMozeBycPuste = d.CzyWymagane == 1 ? 0 : d.CzyMozeBycPuste;
			p.CzyUnikalne = d.CzyUnikalne;
			p.TypPola = d.TypPola;
			p.Etykieta = d.OpisPola;
			p.DaneDostepneNum = wartosciNum(d);
			p.DaneDostepneString = wartosciTekst(d);
			p.Kolejnosc = d.Kolejnosc;
			p.CzyWybrane = d.CzyWybrane;
			if (v instanceof CheckBox) {
				p.BiezacaDana = ((CheckBox) v).isChecked() ? "1" : "0";
			} else if (v instanceof Spinner) {
				int pozycja = ((Spinner) v).getSelectedItemPosition();
				String[] wartosci = p.DaneDostepneNum.split(";");
				p.BiezacaDana = pozycja >= 0 && pozycja < wartosci.length ? wartosci[pozycja].trim() : "";
			} else if (v instanceof EditText) {
				p.BiezacaDana = ((EditText) v).getText().toString().trim();
			} else {
				continue;
			}
			blad += p.validate();
			ustawPole(k, d.NazwaPola, p.BiezacaDana);
		}

		FragmentManager fm = getSupportFragmentManager();
		if (blad.length() > 0) {
			DialogLayoutSimple.newInstance(getString(R.string.dialogLayoutUwaga), new Handler(), blad, true, false, false,
					DialogMessage.EDYCJAKONTRAHENTA_WYMAGANE).show(fm, DialogMessage.EDYCJAKONTRAHENTA_WYMAGANE.toString());
			return;
		}

		int idKontrahenta = DataBase.Instance().dodajKontrahenta(k);
		if (idKontrahenta == 0) {
			DialogLayoutSimple.newInstance(getString(R.string.dialogLayoutUwaga), new Handler(), getString(R.string.edycjaKontrahenta_brakId),
					true, false, false, DialogMessage.EDYCJAKONTRAHENTA_WYMAGANE).show(fm, DialogMessage.EDYCJAKONTRAHENTA_WYMAGANE.toString());
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("idKontrahenta", idKontrahenta);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Field of the customer named as in its KONTRAHENT_SYNC export (or its PHKontrahent column). */
	private void ustawPole(Kontrahent k, String nazwaPola, String wartosc) {
		String n = nazwaPola.trim().toLowerCase();
		try {
			if (n.equals("symbol")) k.Symbol = wartosc;
			else if (n.equals("nazwa")) k.Nazwa = wartosc;
			else if (n.equals("nip")) k.NIP = wartosc;
			else if (n.equals("kod")) k.Kod = wartosc;
			else if (n.equals("miasto")) k.Miasto = wartosc;
			else if (n.equals("ulica")) k.Ulica = wartosc;
			else if (n.equals("telefon")) k.Telefon = wartosc;
			else if (n.equals("email") || n.equals("mail")) k.Mail = wartosc;
			else if (n.equals("www")) k.WWW = wartosc;
			else if (n.equals("uwagi")) k.Uwagi = wartosc;
			else if (n.equals("przedstawiciel")) k.Przedstawiciel = wartosc;
			else if (n.equals("nrklienta")) k.NrKlienta = wartosc;
			else if (n.equals("terminplatnosci")) k.TerminPlatnosci = Integer.parseInt(wartosc);
			else if (n.equals("formaplatnosci") || n.equals("rodzajoperacji")) k.FormaPlatnosci = Integer.parseInt(wartosc);
			else if (n.equals("upust")) k.Upust = Double.parseDouble(wartosc);
			else if (n.equals("kredytkupiecki") || n.equals("dopuszczalnykredyt")) k.DopuszczalnyKredyt = Double.parseDouble(wartosc);
			else if (n.equals("dnizadan")) k.DniZadan = Integer.parseInt(wartosc);
			else if (n.equals("domyslnyszablonzadania")) k.DomyslnySzablonZadania = Integer.parseInt(wartosc);
			else if (n.equals("szerokoscgeo")) k.SzerokoscGeo = Double.parseDouble(wartosc);
			else if (n.equals("dlugoscgeo")) k.DlugoscGeo = Double.parseDouble(wartosc);
		} catch (NumberFormatException e) {
			// an empty number field keeps 0
		}
	}
}
