/*
 * Screen for adding a contact person to the currently selected contractor, or for editing an
 * existing one when the "idKontaktu" intent extra names a contact. onCreate first fills the
 * position spinner from the database. It then loads the contact into _kontakt for a positive id
 * and prefills the fields through setEdycja. The confirm menu item builds the full name and checks
 * the contractor for a duplicate person. It then updates _kontakt or inserts a new Kontakt, and
 * finishes with RESULT_OK. Whether _kontakt is null is the single switch between the insert and
 * update paths, both in validation and in saving.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Kontakt;
import els.android.asent.R;

import java.util.ArrayList;

public class ASzczegolyZadaniaDaneKontaktDodaj extends AppCompatActivity
{
	private Menu _menu;
	/**
	 * Stays 0 when no contact was requested; only values above 0 trigger a lookup in onCreate.
	 */
	private int _idKontaktu = 0;
	/**
	 * Non-null only when the requested contact was found for the selected contractor, and from
	 * then on the confirm action updates it instead of inserting.
	 */
	private Kontakt _kontakt = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.szczegoly_zadania_dane_kontakt_dodaj);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra yields 0, so the screen opens in add mode.
		_idKontaktu = getIntent().getIntExtra("idKontaktu", 0);

		// The spinner must be filled before setEdycja runs, because setEdycja selects an index in
		// it.
		dostepneStanowiska();

		if (_idKontaktu > 0)
		{
			// The lookup is scoped to the selected contractor's ID; if it returns null the screen
			// silently stays in add mode.
			Kontakt k = DataBase.Instance().pobierzKontakt(Wlasciwosci.Instance().getWybranyKontrahent().ID, _idKontaktu);
			if (k != null)
			{
				_kontakt = k;
				setEdycja();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aszczegolyzadaniadanekontakt_menu, menu);
		_menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == android.R.id.home)
		{
			try
			{
				Intent returnedInt = new Intent();
				returnedInt.putExtra("returnKey", "wybrano anuluj");

				setResult(Activity.RESULT_CANCELED, returnedInt);

				finish();
			}
			catch (Exception e)
			{
				String x = e.getMessage();
				x = e.getStackTrace().toString();
				x = e.getCause().toString();
			}

		}
		else if (item.getItemId() == R.id.aszczegolyzadaniadanekontakt_miZatwierdz)
		{
			// A space is always inserted between the parts, so this string is never empty: two
			// blank fields give " ", which is why every later check trims it first.
			String imieNazwisko = ((EditText) findViewById(R.id.kontakt_dodaj_txtImie)).getText().toString() + " " + ((EditText) findViewById(R.id.kontakt_dodaj_txtNazwisko)).getText().toString();

			boolean czyIstnieje = false;

			// A blank name leaves czyIstnieje false, which routes to the "enter valid data"
			// message below.
			if (imieNazwisko.trim().equals(""))
			{
				//blad
			}
			else
			{
				if (_kontakt != null)
				{
					// When editing, an unchanged trimmed name skips the duplicate check, so saving
					// "Jan Kowalski" unchanged does not collide with the contact's own record.
					if (_kontakt.Osoba.trim().equals(imieNazwisko.trim()))
					{
						czyIstnieje = false;
					}
					else
					{
						czyIstnieje = DataBase.Instance().sprawdzOsobe(Wlasciwosci.Instance().getWybranyKontrahent().ID, imieNazwisko);
					}
				}
				else
				{
					czyIstnieje = DataBase.Instance().sprawdzOsobe(Wlasciwosci.Instance().getWybranyKontrahent().ID, imieNazwisko);
				}
			}

			// Saving proceeds only when the name is non-blank and no other person with that name
			// exists for the contractor.
			if (!(imieNazwisko.trim().equals("") | czyIstnieje))
			{
				if (_kontakt != null)
				{
					_kontakt.Osoba = imieNazwisko;
					_kontakt.Telefon = ((EditText) findViewById(R.id.kontakt_dodaj_txtTelefon)).getText().toString();
					_kontakt.Fax = ((EditText) findViewById(R.id.kontakt_dodaj_txtFax)).getText().toString();
					_kontakt.Email = ((EditText) findViewById(R.id.kontakt_dodaj_txtEmail)).getText().toString();
					try
					{
						// If the spinner has no selected item, getSelectedItem returns null and
						// toString throws; the catch leaves Stanowisko at its previous value.
						_kontakt.Stanowisko = ((Spinner) findViewById(R.id.kontakt_dodaj_cmbStanowisko)).getSelectedItem().toString();
					}
					catch (Exception ex)
					{
						;
					}
					_kontakt.Uwagi = ((EditText) findViewById(R.id.kontakt_dodaj_txtUwagi)).getText().toString();

					DataBase.Instance().edytujKontakt(_kontakt);
				}
				else
				{
					Kontakt kt = new Kontakt(true);
					// The new contact is tied to the contractor selected in Wlasciwosci, the same
					// one used for the duplicate check.
					kt.IDkontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
					kt.Osoba = imieNazwisko;
					kt.Telefon = ((EditText) findViewById(R.id.kontakt_dodaj_txtTelefon)).getText().toString();
					kt.Fax = ((EditText) findViewById(R.id.kontakt_dodaj_txtFax)).getText().toString();
					kt.Email = ((EditText) findViewById(R.id.kontakt_dodaj_txtEmail)).getText().toString();
					try
					{
						kt.Stanowisko = ((Spinner) findViewById(R.id.kontakt_dodaj_cmbStanowisko)).getSelectedItem().toString();
					}
					catch (Exception ex)
					{
						;
					}
					kt.Uwagi = ((EditText) findViewById(R.id.kontakt_dodaj_txtUwagi)).getText().toString();

					DataBase.Instance().dodajKontakt(kt);
				}

				try
				{
					Intent returnedInt = new Intent();
					returnedInt.putExtra("returnKey", "wybrano save");

					setResult(Activity.RESULT_OK, returnedInt);

					finish();
				}
				catch (Exception e)
				{
					String x = e.getMessage();
					x = e.getStackTrace().toString();
					x = e.getCause().toString();
				}
			}
			else
			{
				// Only two failure causes reach here: a duplicate takes the first message, and a
				// blank name falls to the second.
				String komunikat = "";
				if (czyIstnieje)
				{
					komunikat = "Podany kontakt dla kontrahenta juz istnieje!";
				}
				else
				{
					komunikat = "Wprowadz poprawne dane kontaktowe!";
				}

				// The dialog only informs; the activity stays open with the entered data so the
				// user can correct it.
				new AlertDialog.Builder(ASzczegolyZadaniaDaneKontaktDodaj.this).setTitle("Popraw dane").setMessage(komunikat).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	AdapterView.OnItemSelectedListener cmbHandler = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			String wybranaNazwa = (String) parent.getAdapter().getItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	private void dostepneStanowiska()
	{
		ArrayList<String> stanowisko = DataBase.Instance().pobierzStanowiska();
		// Spinner positions follow the order returned by pobierzStanowiska, which setEdycja relies
		// on when it matches a position by index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stanowisko.toArray(new String[stanowisko.size()]));
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		Spinner spinnerPerson = (Spinner) findViewById(R.id.kontakt_dodaj_cmbStanowisko);
		spinnerPerson.setAdapter(adapter);
	}

	private void setEdycja()
	{
		// Splits Osoba at its first space, as built by the confirm action: "Jan Maria Kowalski"
		// gives imie "Jan" and nazwisko "Maria Kowalski", so Osoba is expected to contain a space.
		String imie = _kontakt.Osoba.substring(0, _kontakt.Osoba.indexOf(" "));
		String nazwisko = _kontakt.Osoba.substring(_kontakt.Osoba.indexOf(" ") + 1);

		((EditText) findViewById(R.id.kontakt_dodaj_txtImie)).setText(imie);
		((EditText) findViewById(R.id.kontakt_dodaj_txtNazwisko)).setText(nazwisko);
		((EditText) findViewById(R.id.kontakt_dodaj_txtTelefon)).setText(_kontakt.Telefon);
		((EditText) findViewById(R.id.kontakt_dodaj_txtFax)).setText(_kontakt.Fax);
		((EditText) findViewById(R.id.kontakt_dodaj_txtEmail)).setText(_kontakt.Email);

		try
		{
			((Spinner) findViewById(R.id.kontakt_dodaj_cmbStanowisko)).setSelection(0);
			// The list is fetched again and assumed to be in the same order as the spinner's
			// adapter. Entries match by trimmed text, and position 0 stays selected when none
			// matches or an exception is swallowed.
			ArrayList<String> stanowiska = DataBase.Instance().pobierzStanowiska();

			for (int i = 0; i < stanowiska.size(); i++)
			{
				if (stanowiska.get(i).trim().equals(_kontakt.Stanowisko.trim()))
				{
					((Spinner) findViewById(R.id.kontakt_dodaj_cmbStanowisko)).setSelection(i);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			;
		}

		((EditText) findViewById(R.id.kontakt_dodaj_txtUwagi)).setText(_kontakt.Uwagi);
	}
}
