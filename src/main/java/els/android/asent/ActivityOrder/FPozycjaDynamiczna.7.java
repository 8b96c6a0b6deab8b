package els.android.asent.ActivityOrder;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import java.util.Hashtable;

public class FPozycjaDynamiczna extends Fragment
{
	public Pozycja _szczegolyPozycji;

	private Towar _szczegolyTowaru;
	private int _rodzajAkcji;
	private double _kursWalutyDokumentu;

	private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka;
	private Hashtable<String, TextWatcher> _textWatcherViews;

	/**
	 * Pairs a position definition with its label and its input control.
	 */
	class KontrolkaModyfikacjaPozycja
	{
		private boolean alt = false;
		private DefinicjaPozycji dfpoz;
		private Object etykieta, kontrolka;
		private LinearLayout kontrolkaRodzic;

		public KontrolkaModyfikacjaPozycja(DefinicjaPozycji d, Object o1, Object o2)
		{
			this.dfpoz = d;
			this.etykieta = o1;
			this.kontrolka = o2;
		}

		public void setCTRLRodzic(LinearLayout rodzic)
		{
			this.kontrolkaRodzic = rodzic;
		}
	}

	/**
	 * ustalenie możliwości edycji rabatu i ceny z rabatem
	 */
	private void setEdycjaUpustow()
	{
		boolean ctrl_edit_ceny;

		// && binds tighter than ||. Editing is possible with no promotional price and flag 0, with
		// a promotional price and a negative idPromocji, with an odd flagiPromocji, or with no
		// promotion at all.
		if (_szczegolyPozycji.cenaPromocja == 0 && _szczegolyPozycji.cenaMinimalnaPromocjaFlaga == 0
				|| (_szczegolyPozycji.cenaPromocja > 0 && _szczegolyPozycji.idPromocji < 0) || _szczegolyPozycji.flagiPromocji % 2 > 0
				|| _szczegolyPozycji.idPromocji == 0 )
		{
			//poza ofertą edycja zależy od konfiguracji i jest zablokowana w trybie SmartB2B
			ctrl_edit_ceny =  _rodzajAkcji == RodzajAkcji.OFERTA.getCode()
					? true
					: (DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_ZMIANY_CENY_PO_UPUSCIE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(),
					Integer.class).intValue()>0)
					& !Wlasciwosci.Instance().czySmartB2B()
					;

			editStyle((EditText) htKontrolka.get("txtRabat").kontrolka, ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusable(ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusableInTouchMode(ctrl_edit_ceny);

			editStyle((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka, ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusable(ctrl_edit_ceny);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusableInTouchMode(ctrl_edit_ceny);

			return;
		}
		else
		{
			editStyle((EditText) htKontrolka.get("txtRabat").kontrolka, false);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusable(false);
			((TextView) htKontrolka.get("txtRabat").kontrolka).setFocusableInTouchMode(false);

			editStyle((EditText) htKontrolka.get("txtCenaZRabatem").kontrolka, false);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusable(false);
			((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).setFocusableInTouchMode(false);
		}
	}

	/**
	 * Example: 2.0 with maxLen 3 gives "2"; 2.5 with trimRight gives "2.5". String.format follows
	 * the default locale, so a decimal comma is turned into a dot.
	 */
	private String formatZP1012721akcja100341231(double liczba, boolean trimRight, int maxLen)
	{
		String result, tmpL = String.format("%."+maxLen +"f", liczba);

		if (Math.floor(liczba) == liczba)
		{
			tmpL = tmpL.replace(",", ".");
			tmpL = tmpL.substring(0, tmpL.indexOf("."));
			return tmpL;
		}
		else if (trimRight)
		{
			while (tmpL.endsWith("0"))
				tmpL = tmpL.substring(0, tmpL.length() - 1);
		}
		result = tmpL.replace(",", ".");
		return result;
	}

	private class GenericTextWatcher implements TextWatcher
	{
		private String view;

		private GenericTextWatcher(String name)
		{
			view = name;
			// Only the first watcher created for a name is kept in _textWatcherViews; later ones
			// for the same name are not stored.
			if (!_textWatcherViews.keySet().contains(view))
			{
				_textWatcherViews.put(view, this);
			}
		}

		public void afterTextChanged(Editable s)
		{
			if (view.equals("txtCenaPromocja"))
			{
				// Empty input is ignored, and parse errors are swallowed, so the position keeps
				// its last valid value.
				if (s.toString().length() > 0)
				{
					try
					{
						_szczegolyPozycji.cenaPromocja = Double.parseDouble(s.toString());
						// Typing a promotional price sets the flag to 1, which setEdycjaCenyPromo
						// requires to keep the field editable.
						_szczegolyPozycji.cenaMinimalnaPromocjaFlaga = 1;

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtCenaZRabatem"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double cena_z_upustem_pln = Double.parseDouble(s.toString());

						// Example: net 200, typed 150 gives (1 - 0.75) * 100 = 25; with
						// upustDodatkowy 5 the field discount becomes 20.
						double rabat = Tools.round((1.0 - (cena_z_upustem_pln / _szczegolyPozycji.cenaNettoBezRabatu)) * 100.0) - _szczegolyPozycji.upustDodatkowy;

						// With the discount field disabled, edits through price or margin always
						// send a discount of 0.
						rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

						odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtCenaZRabatem").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRentownoscPozProc"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rentownosc = Double.parseDouble(s.toString());

						// Keeps the divisor 100 - rentownosc at 0.1 or more. Out-of-range input is
						// replaced by the stored margin and selected for retyping.
						if (rentownosc >= 0.0 && rentownosc <= 99.9)
						{
							// Price that gives the entered margin, turned into a discount on the
							// net price. Example: cenaRentownosc 80, rate 1, margin 20 gives
							// 80*100/80 = 100; with net 125 that is 100/125*100 = 80, so discount
							// 20.
							double rabat = Tools.round(100.0 - Tools.round(_szczegolyPozycji.cenaRentownosc * 100 / _kursWalutyDokumentu /	(100.0 - rentownosc))
									/ _szczegolyPozycji.cenaNettoBezRabatu * 100.0);

							rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

							odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
									((TextView) htKontrolka.get("txtRentownoscPozProc").kontrolka).getTag().toString());
						}
						else
						{
							String v = Tools.formatDecimal1(_szczegolyPozycji.rentownoscPozProc);
							((TextView) htKontrolka.get("txtRentownoscPozProc").kontrolka).setText(v);

							//zaznaczenie wszystkich znaków
							((EditText) htKontrolka.get("txtRentownoscPozProc").kontrolka).selectAll();
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRabat"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rabat = Double.parseDouble(s.toString());

						rabat = ((TextView) htKontrolka.get("txtRabat").kontrolka).isEnabled() ? rabat : 0.0;

						odswiezPrzeliczaneWartosci(rabat, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtRabat").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtCenaZRabatemDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double cena_z_upustem_pln = Double.parseDouble(s.toString());
						double rabat = Tools.round((1.0 - (cena_z_upustem_pln / _szczegolyPozycji.cenaDetalicznaNetto)) * 100);

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, rabat,
								((TextView) htKontrolka.get("txtCenaZRabatemDetal").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtRabatDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double rabat = Double.parseDouble(s.toString());

						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, rabat,
								((TextView) htKontrolka.get("txtRabatDetal").kontrolka).getTag().toString());
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (view.equals("txtIloscZam"))
			{
				EditText szt = (EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka;
				if (s.toString().length() > 0)
				{
					try
					{
						double a = Double.parseDouble(s.toString());
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, a, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscZam").kontrolka).getTag().toString());
						// When pieces cannot be edited they follow the weight. Example: 2.5 *
						// PrzelicznikWaga 4 = 10.
						if (!szt.isEnabled())
						{
							szt.setText((Tools.round3(a * _szczegolyTowaru.PrzelicznikWaga)) + "");
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					// setText on a watched field runs its afterTextChanged, so the linked fields
					// are cleared between these two calls.
					removeTextChangedListenery();
					((TextView) htKontrolka.get("txtIloscZamOpakowanie").kontrolka).setText("");
					szt.setText("");
					addTextChangedListenery();
				}
			}
			else if (view.equals("txtIloscZamOpakowanie"))
			{
				EditText szt = (EditText) htKontrolka.get("txtIloscZamSztuki").kontrolka;
				if (s.toString().length() > 0)
				{
					try
					{
						double b = Double.parseDouble(s.toString());

						//zwielokrotnienie ilości względem ilości opakowań
						b = najmniejszaIloscSprzedazyZbiorcze(b);
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, b, Double.MIN_VALUE, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscZamOpakowanie").kontrolka).getTag().toString());
						if (!szt.isEnabled())
						{
							szt.setText((Tools.round3(b * _szczegolyTowaru.PrzelicznikWaga)) + "");
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					removeTextChangedListenery();
					((TextView) htKontrolka.get("txtIloscZam").kontrolka).setText("");
					addTextChangedListenery();
				}
			}
			else if (view.equals("txtIloscDetal"))
			{
				if (s.toString().length() > 0)
				{
					try
					{
						double a = Double.parseDouble(s.toString());
						odswiezPrzeliczaneWartosci(Double.MIN_VALUE, Double.MIN_VALUE, a, Double.MIN_VALUE,
								((TextView) htKontrolka.get("txtIloscDetal").kontrolka).getTag().toString());
					}
					catch (Exception ex)
					{
					}
				}
			}
			else if (view.equals("zam_uwagiEdit"))
			{
				_szczegolyPozycji.uwagi = s.toString();
			}
			else if (view.equals("txtCenaDodatkowejUslugi1"))
			{
				// Unlike the other fields, empty or unparsable input here sets the service price
				// to 0 instead of leaving it unchanged.
				double wartosc = 0.0;

				if (s.toString().length() > 0)
				{
					try
					{
						wartosc = Double.parseDouble(s.toString().replace(",", "."));
					}
					catch (Exception ex)
					{
					}
				}

				// wartosc dodatkowa
				_szczegolyPozycji.cenaBruttoUsluga1 = wartosc;
				// Recalculates with the values already stored on the position, passing no tag.
				odswiezPrzeliczaneWartosci(_szczegolyPozycji.rabatProc, _szczegolyPozycji.ilosc, _szczegolyPozycji.iloscDetaliczna,
						_szczegolyPozycji.rabatProcDW, null);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	private void setEdycjaCenyPromo()
	{
		// The promotional price is editable only inside a promotion and only while its
		// minimum-price flag is 1.
		boolean cena_promo = _szczegolyPozycji.idPromocji != 0 && _szczegolyPozycji.cenaMinimalnaPromocjaFlaga == 1;
		editStyle((EditText) htKontrolka.get("txtCenaPromocja").kontrolka, cena_promo);
		((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).setFocusable(cena_promo);
		((TextView) htKontrolka.get("txtCenaPromocja").kontrolka).setFocusableInTouchMode(cena_promo);
	}

	private class SztukiKGWatcher implements TextWatcher
	{
		private String view;

		private SztukiKGWatcher(String name)
		{
			view = name;
			if (!_textWatcherViews.keySet().contains(view))
			{
				_textWatcherViews.put(view, this);
			}
		}

		public void afterTextChanged(Editable s)
		{
			// Runs only while the piece field is enabled; the weight watchers write it only while
			// it is disabled, so the two never feed each other in a loop.
			if (s.toString().length() > 0 && ((EditText) htKontrolka.get(view).kontrolka).isEnabled())
			{
				try
				{
					// Only whole numbers are accepted; a decimal piece count throws, and
					// iloscSztuka keeps its old value.
					int sztuk = Integer.parseInt(s.toString());
					double kg = Tools.round3(sztuk * _szczegolyTowaru.WagaBrutto);
					// A zero result, for example when WagaBrutto is 0, leaves the weight field as
					// it is.
					if (kg != 0)
					{
						((EditText) htKontrolka.get("txtIloscZam").kontrolka).setText(""+ kg);
					}

					_szczegolyPozycji.iloscSztuka = s.toString();
				}
				catch (Exception ex)
				{
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}
