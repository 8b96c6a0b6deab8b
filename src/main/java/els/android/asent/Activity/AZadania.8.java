package els.android.asent.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AZadania extends AppCompatActivity {

	private Hashtable<String, Date> _wizytaWejscie;
	private boolean _reset;
	private int _datyDzienModifier;
	private int _lastUsedDatyDzienModifier;

	private Date _okresOd, _okresDo;
	private boolean _dzien, _okres;
	private boolean _checkVersion;
	private String _wizytaGUID;
	private SelectedBaseAdapter selectedBaseAdapter;
	private LocationManager locationManager;

	private Handler dialogMsgHandler;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extra = null;
		// The intent can be null, for example when the launched activity is cancelled. The
		// exception is swallowed and extra stays null, so later branches must not rely on it.
		try {
			extra = intent.getExtras();
		} catch (Exception ex) {
		}


		switch (requestCode) {

			case 0:
			case 3:
				if (resultCode == RESULT_OK) {
					// reset bazy oraz pobranie wszystkiego od nowa
					try {
						// Both branches reset the database. In Box mode the version check is
						// skipped.
						if(Wlasciwosci.Instance().czyBox()) {
							_reset = true;
							_checkVersion = false;
							synchronizacja();
						} else {
							_reset = true;
							_checkVersion = true;
							synchronizacja();

						}
					} catch (Exception ex) {
						new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
					}
				} else {
					// Only request 0 warns about a missing salesperson when cancelled. Request 3
					// continues silently.
					if (requestCode == 0) {
						FragmentManager fm = this.getSupportFragmentManager();
						DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
								getResources().getString(R.string.zadania_alert_brak_PH), true, false,
								false, DialogMessage.ZADANIA_BRAK_PH);
						uwaga.show(fm, DialogMessage.ZADANIA_BRAK_PH.toString());
					}
				}
				sprawdzCzySaZamDoPotwierdzenia();
				break;

			case 8:
				if (resultCode == RESULT_OK) {
					// extra is read only under RESULT_OK. A sync error without an update string
					// still counts as a finished initial sync.
					if (!extra.getBoolean("blad")) {
						Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE blad: false");

						//flaga INICJALNA SYNCHRONIZACJA !!!
						zakonczonoInicjalnaSynchronizacje();

					} else {
						Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE blad: true");
						String aktualizacja = "";
						try {
							aktualizacja = extra.getString("aktualizacja");
							if (aktualizacja == null)
								aktualizacja = "";
						} catch (Exception ex) {
						}
						// A non-empty update string sets the sync-required flag, launches the
						// updater and closes the app.
						if (!aktualizacja.trim().toLowerCase().equals("")) {
							Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE aktualizacja: " + aktualizacja);
							DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
							try {
								Intent i = new Intent(getApplicationContext(), AUpdater.class);
								i.setFlags(1);
								startActivity(i);
								finishApp();
							} catch (Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, new String[]{this.toString(), "Błąd wołania updatera!"});
							}
						} else {
							zakonczonoInicjalnaSynchronizacje();
						}
					}
				}
				sprawdzCzySaZamDoPotwierdzenia();
				break;

			case 12:
				// 0 - CANCELED
				// -1 - OK
				if (resultCode == 0) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: CANCELED");
				} else if (resultCode == RESULT_OK) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: OK");

				}
				break;

			case 1:

				if (resultCode == 0) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: CANCELED");

				} else if (resultCode == RESULT_OK) {
					String guidDebug = extra.getString("guidDebug");
					int wybranyRok = extra.getInt("rrrr");
					int wybranyMiesiac = extra.getInt("mm");
					int wybranyDzien = extra.getInt("dd");
					String idKontrahenta = extra.getString("idKontrahenta");
					String cmd = extra.getString("cmd");

					if (cmd.equals("noweZadanie")) {
						int idSzablonuWizyty = extra.getInt("idSzablonuWizyty");
						boolean przejdzDoRealizacji = extra.getBoolean("przejdzDoRealizacji");
						boolean wejdzDoAkcji = extra.getBoolean("wejdzDoAkcji");
						boolean bylliPostojeIReady;

						// A comma means several contractors were chosen. In that mode no warning
						// dialog is shown, each contractor's own template is used, and the visit
						// is not opened afterwards.
						bylliPostojeIReady = idKontrahenta.contains(",");

						String guidNowejWizyty = "";

						// The list arrives bracketed, e.g. "[12, 34]". This becomes "12, 34",
						// which splits into "12" and " 34"; trim removes the space before parsing.
						idKontrahenta = idKontrahenta.replace("[", "");
						idKontrahenta = idKontrahenta.replace("]", "");
						StringTokenizer st = new StringTokenizer(idKontrahenta, ",");

						while (st.hasMoreElements()) {
							int idKontrahentaA = Integer.parseInt(((String) st.nextElement()).trim());

							boolean dodacznoweZadanie = true;

							// An existing visit for this contractor on the chosen date means no
							// new one is added. Its guid is reused if the visit is opened.
							Zadanie z = DataBase.Instance().getZadanie(wybranyRok, wybranyMiesiac, wybranyDzien,
									idKontrahentaA, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
							if (z != null) {
								dodacznoweZadanie = false;

								guidNowejWizyty = z.guid;

								if (!bylliPostojeIReady) {
									Kontrahent k = DataBase.Instance().getKontrahent(idKontrahentaA);
									FragmentManager fm = this.getSupportFragmentManager();
									DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
											String.format(getResources().getString(R.string.zadania_alert_istnieje_zadanie), k.Symbol,
													Wlasciwosci.FORMAT_DATY.format(new GregorianCalendar(wybranyRok, wybranyMiesiac, wybranyDzien).getTime())), true, false,
											false, DialogMessage.ZADANIA_OTWARTE_ZADANIE);
									uwaga.show(fm, DialogMessage.ZADANIA_OTWARTE_ZADANIE.toString());
								}
							}

							//pobieram akcje z szablonu wizyty

							ArrayList<Akcja> ListaAkcji = new ArrayList<Akcja>();
							if (!bylliPostojeIReady) {
								ListaAkcji = DataBase.Instance().getAkcjeSzablonu(idSzablonuWizyty);
							} else {
								Kontrahent k = DataBase.Instance().getKontrahent(idKontrahentaA);
								// -1 is used when the contractor is not found. Any value <= 0
								// falls back to the salesperson's default template.
								int idSzablonuA = -1;
								if (k != null) {
									idSzablonuA = k.DomyslnySzablonZadania;
								}
								if (idSzablonuA <= 0) {
									idSzablonuA = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
											Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
								}
								ListaAkcji = DataBase.Instance().getAkcjeSzablonu(idSzablonuA);
							}

							if (dodacznoweZadanie) {
								guidNowejWizyty = DataBase.Instance().dodajZadanie(idKontrahentaA, RodzajZadania.WIZYTA.getCode(),
										wybranyRok, wybranyMiesiac, wybranyDzien, ListaAkcji);
								listZadaniaLoadData(_lastUsedDatyDzienModifier);
								// After the reload, the last row of the adapter is selected.
								selectedBaseAdapter.setSelectedPosition(selectedBaseAdapter.getCount() - 1);
							}
						 }

						if (przejdzDoRealizacji && !bylliPostojeIReady) {
							try {
								Intent i = new Intent(getApplicationContext(), ASzczegolyZadania.class);
								i.putExtra("guidZadania", guidNowejWizyty);
								i.putExtra("idKontrahenta", "");
								i.putExtra("wejdzDoAkcji", wejdzDoAkcji);
								startActivityForResult(i, 2);

								// The entry time is stored under this guid. Case 2 reads it back
								// to write the visit report. A fresh Hashtable keeps only this one
								// entry.
								_wizytaGUID = guidNowejWizyty;
								_wizytaWejscie = new Hashtable<String, Date>();
								_wizytaWejscie.put(guidNowejWizyty, new Date());

							} catch (Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
							}
						}
					}
				}
				break;

			case 2:
				// In SmartB2B mode, returning from task details closes the app.
				if (Wlasciwosci.Instance().czySmartB2B()) {
					finishApp();
				} else {
					Date dataWejsciaDoWizyty = null;
					try {
						// If no visit was opened from here, _wizytaWejscie is null. The exception
						// is swallowed and no report is written. The map is cleared so that a
						// second return cannot report the same entry again.
						dataWejsciaDoWizyty = _wizytaWejscie.get(_wizytaGUID);
						_wizytaWejscie = new Hashtable<String, Date>();
					} catch (Exception ex) {
					}
					if (dataWejsciaDoWizyty != null) {
						Boolean czyOdwiedzonoAkcje = extra.getBoolean("odwiedzonoAkcje", false);
						if (czyOdwiedzonoAkcje) {
							String guidZadania = _wizytaGUID;
							// The guid is cleared so the report for this visit is written only
							// once.
							_wizytaGUID = "";
							Date dataWejsciaDoNastepnejLokalizacji = new Date();
							// dopisanie raport wizyty
							DataBase.Instance().zapiszWizytaRaport(guidZadania, dataWejsciaDoWizyty, dataWejsciaDoNastepnejLokalizacji);
						}
					}

					try {
						// A deletion requested by the details screen runs after the report, and
						// also when no report was written.
						String delGuidZadania = extra.getString("delGuidZadania");
						if (delGuidZadania == null)
							delGuidZadania = "";
						if (delGuidZadania.trim().length() > 0) {
							// usuniecie wskazanej wizyty
							DataBase.Instance().usunWizyte(delGuidZadania);
						}
					} catch (Exception ex) {
					}
				}
				break;

			case 11:

				if (resultCode == 0) {
					// anulowanie
				} else if (resultCode == RESULT_OK) {
					String tytulWybranejDaty = extra.getString("filtrDatTytul");

					if (tytulWybranejDaty.trim().equals(AWyborDaty.AWYBORDATY_SZABLON_DNIA)) {
						int szablonTygodnia = extra.getInt("dzienTygodnia");
						String dzienTygodniaStr = "";
						if (szablonTygodnia != 0) {
							// Days are bit flags from Monday = 1 to Sunday = 64. For example, 5
							// gives "Pon Śr ".
							dzienTygodniaStr += ((szablonTygodnia & 1) > 0 ? "Pon " : "");
							dzienTygodniaStr += ((szablonTygodnia & 2) > 0 ? "Wt " : "");
							dzienTygodniaStr += ((szablonTygodnia & 4) > 0 ? "Śr " : "");
							dzienTygodniaStr += ((szablonTygodnia & 8) > 0 ? "Czw " : "");
							dzienTygodniaStr += ((szablonTygodnia & 16) > 0 ? "Pią " : "");
							dzienTygodniaStr += ((szablonTygodnia & 32) > 0 ? "Sob " : "");
							dzienTygodniaStr += ((szablonTygodnia & 64) > 0 ? "Nie" : "");
						}
						int sortBy = Wlasciwosci.Instance().getSortowanieKontrahentow();
						Cursor lista = DataBase.Instance().getKontrahenciDoWizyt(szablonTygodnia, sortBy);

						ArrayList<Zadanie> nowaLista = new ArrayList<Zadanie>();
						Kontrahent k;
						int szablonZadania;
						boolean addNewZadanie;
						Date dataOdpowiednia;

						Zadanie z;

						// An empty cursor makes moveToFirst return false, so nothing is created.
						boolean jest = lista.moveToFirst();
						while (jest) {
							k = new Kontrahent();
							k.ID = lista.getInt(lista.getColumnIndex("id"));
							k.DomyslnySzablonZadania = lista.getInt(lista.getColumnIndex("domyslnyszablonzadania"));
							int ilePH = lista.getInt(lista.getColumnIndex("lp"));

							GregorianCalendar calendar = new GregorianCalendar();

							// The modifier is counted in hours: 24 is tomorrow and -24 is
							// yesterday. The year, month and day are read after the shift.
							calendar.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataOdpowiednia = calendar.getTime();
							int yyyy1 = calendar.get(Calendar.YEAR);
							int mm1 = calendar.get(Calendar.MONTH);
							int dd1 = calendar.get(Calendar.DAY_OF_MONTH);

							/*
							 jest juz otwarte zadanie ?
							*/
							z = DataBase.Instance().getZadanie(yyyy1, mm1, dd1,
									k.ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

							// czy zadanie nie jest jeszcze zamkniete
							addNewZadanie = (z == null);

							/*pobieram szablon wizyty z kontrahenta. Jesli brak => szablon domyslny*/
							szablonZadania = k.DomyslnySzablonZadania;
							// Zero or negative means the contractor has no template, so the
							// salesperson's default template is used.
							if (szablonZadania <= 0) {
								szablonZadania = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
										Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
							}

							if (addNewZadanie) {

								z = new Zadanie("", k.ID,
										dataOdpowiednia, RodzajZadania.WIZYTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), StanZadania.OTWARTE.getCode(),
										StanSynchronizacji.ZMODYFIKOWANE.getCode(),
										new Date(), null, null, 0, 0, null, null, null,
										null, null, null, null, null,
										null, null, null, ilePH, "");
								z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0

								ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(szablonZadania);
								for (Akcja a : akcje) {
									a.guid = "";
									a.guidZadania = z.guid;
									a.idObiektu = 0;
									a.stanAkcji = StanAkcji.NOWA.getCode();
									a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
									a.utworzono = new Date();
								}
								z.akcje = akcje;
								nowaLista.add(z);

							}
							jest = lista.moveToNext();
						}
						// New tasks are only collected while the cursor is open. They are inserted
						// after it is released.
						DataBase.Instance().cursorRelease(lista);
						for (Zadanie zadanie : nowaLista)
							DataBase.Instance().dodajZadanie(zadanie);


					} else if (tytulWybranejDaty.trim().equals(AWyborDaty.AWYBORDATY_SZABLON_TYGODNIA)) {

						// i runs from 1 to 7, Monday through Sunday. sp is that day's bit; for
						// example, i = 3 gives 4, which is Wednesday.
						for (int i = 1; i < 8; i++) {
							GregorianCalendar currentDate = new GregorianCalendar();

							currentDate.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

							// Monday must be set as the first day before snapping to Monday.
							// Otherwise the snap could land in a different week. Each pass then
							// adds (i - 1) * 24 hours to that Monday.
							currentDate.setFirstDayOfWeek(Calendar.MONDAY);
							currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							currentDate.add(Calendar.HOUR, (i - 1) * 24);

							int sp = (int) Math.pow(2, i - 1);
							String dzienTygodniaStr = "";
							if (sp != 0) {
								dzienTygodniaStr += ((sp & 1) > 0 ? "Pon " : "");
								dzienTygodniaStr += ((sp & 2) > 0 ? "Wt " : "");
								dzienTygodniaStr += ((sp & 4) > 0 ? "Śr " : "");
								dzienTygodniaStr += ((sp & 8) > 0 ? "Czw " : "");
								dzienTygodniaStr += ((sp & 16) > 0 ? "Pią " : "");
								dzienTygodniaStr += ((sp & 32) > 0 ? "Sob " : "");
								dzienTygodniaStr += ((sp & 64) > 0 ? "Nie" : "");
							}
							int sortBy = Wlasciwosci.Instance().getSortowanieKontrahentow();
							Cursor lista = DataBase.Instance().getKontrahenciDoWizyt(sp, sortBy);

							ArrayList<Zadanie> nowaLista = new ArrayList<Zadanie>();
							Kontrahent k;
							int szablonZadania;
							boolean addNewZadanie;
							Date dataOdpowiednia;

							Zadanie z;

							boolean jest = lista.moveToFirst();
							while (jest) {
								k = new Kontrahent();
								k.ID = lista.getInt(lista.getColumnIndex("id"));
								k.DomyslnySzablonZadania = lista.getInt(lista.getColumnIndex("domyslnyszablonzadania"));
								int ilePH = lista.getInt(lista.getColumnIndex("lp"));

								dataOdpowiednia = currentDate.getTime();

								int yyyy1 = currentDate.get(Calendar.YEAR);
								int mm1 = currentDate.get(Calendar.MONTH);
								int dd1 = currentDate.get(Calendar.DAY_OF_MONTH);

								/*
								 jest juz otwarte zadanie ?
								*/
								z = DataBase.Instance().getZadanie(yyyy1, mm1, dd1,
										k.ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

								// czy zadanie nie jest jeszcze zamkniete
								addNewZadanie = (z == null);

								/*pobieram szablon wizyty z kontrahenta. Jesli brak => szablon domyslny*/
								szablonZadania = k.DomyslnySzablonZadania;
								if (szablonZadania <= 0) {
									szablonZadania = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
											Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
								}

								if (addNewZadanie) {

									z = new Zadanie("", k.ID,
											dataOdpowiednia, RodzajZadania.WIZYTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), StanZadania.OTWARTE.getCode(),
											StanSynchronizacji.ZMODYFIKOWANE.getCode(),
											new Date(), null, null, 0, 0, null, null, null,
											null, null, null, null, null,
											null, null, null, ilePH, "");
									z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0

									ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(szablonZadania);
									for (Akcja a : akcje) {
										a.guid = "";
										a.guidZadania = z.guid;
										a.idObiektu = 0;
										a.stanAkcji = StanAkcji.NOWA.getCode();
										a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
										a.utworzono = new Date();
									}
									z.akcje = akcje;
									nowaLista.add(z);
								}
								jest = lista.moveToNext();
							}
							DataBase.Instance().cursorRelease(lista);
							for (Zadanie zadanie : nowaLista)
								DataBase.Instance().dodajZadanie(zadanie);

						}

					} else {

						Date dataOd, dataDo;
						ArrayList<Date> dataOdList = new ArrayList<Date>();
						ArrayList<Date> dataDoList = new ArrayList<Date>();

						Date dataBazowa;

						// "dzien" copies visits from the day chosen in the picker (extra's
						// modifier) to the day currently shown (_lastUsedDatyDzienModifier).
						if (extra.getBoolean("dzien")) {
							int lastUsedDatyDzienModifier = extra.getInt("lastUsedDatyDzienModifier");
							GregorianCalendar current = new GregorianCalendar();
							current.add(Calendar.HOUR, lastUsedDatyDzienModifier);
							dataBazowa = current.getTime();
							dataOdList.add(dataBazowa);
							current = new GregorianCalendar();
							current.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataBazowa = current.getTime();
							dataDoList.add(dataBazowa);
						}
						// "okres" pairs each day of the week containing okresOd with the matching
						// day of the current week. The two lists are read by the same index, so
						// they must have equal length. If "dzien" is also set, that pair comes
						// first.
						if (extra.getBoolean("okres")) {
							long okresOd = extra.getLong("okresOd", 0);
							long okresDo = extra.getLong("okresDo", 0);
							dataOd = new Date(okresOd);
							dataDo = new Date(okresDo);

							dataOdList.addAll(new Tools().week(dataOd));
							GregorianCalendar current = new GregorianCalendar();
							current = new GregorianCalendar();
							current.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataDoList.addAll(new Tools().week(current.getTime()));
						}

						Zadanie zadanie;

						for (int i = 0; i < dataOdList.size(); i++) {
							Calendar c = Calendar.getInstance();
							c.setTime(dataOdList.get(i));
							int yyyy1 = c.get(Calendar.YEAR);
							int mm1 = c.get(Calendar.MONTH);
							int dd1 = c.get(Calendar.DAY_OF_MONTH);
							c.setTime(dataDoList.get(i));
							int yyyy2 = c.get(Calendar.YEAR);
							int mm2 = c.get(Calendar.MONTH);
							int dd2 = c.get(Calendar.DAY_OF_MONTH);

							// pobieranie od razu wszystkich zadań w danym dniu
							ArrayList<Zadanie> listaZadan = DataBase.Instance().getZadania(yyyy1, mm1, dd1, RodzajZadania.WIZYTA);


							for (Zadanie z : listaZadan) {
								String guidZadania = z.guid;
								zadanie = DataBase.Instance().getZadanie(yyyy2, mm2, dd2,
										z.idKontrahenta, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
								boolean addNewZadanie = (zadanie == null);

								if (addNewZadanie) {
									// Blanking the guids makes dodajZadanie store the copy as a
									// new task. The source task keeps its guidZadania in the local
									// variable.
									z.guidZadania = "";
									z.guid = "";
									// c was last set to the target date, so the copy gets the
									// target day together with that calendar's time of day.
									z.data = c.getTime();
									z.utworzono = new Date();
									z.stan = StanZadania.OTWARTE.getCode();
									z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0
									z.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();

									Kontrahent pomocnicza = DataBase.Instance().getKontrahent(z.idKontrahenta);

									int idSzablonuA = -1;

									if (pomocnicza != null) {
										idSzablonuA = pomocnicza.DomyslnySzablonZadania;
									}

									if (idSzablonuA <= 0) {
										// brak szablonu kontrahenta - szablon domyslny handlowca
										idSzablonuA = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
												Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
									}
									ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(idSzablonuA);
									for (Akcja a : akcje) {
										a.guid = "";
										a.guidZadania = z.guid;
										a.idObiektu = 0;
										a.stanAkcji = StanAkcji.NOWA.getCode();
										a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
										a.utworzono = new Date();
									}
									z.akcje = akcje;
									DataBase.Instance().dodajZadanie(z);
								}


							}
						}

					}
				}

				break;


			case 5:
				String guidZadania = extra.getString("guidZadania");
				if (guidZadania != null) {
					if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia()) {
						// zapisuje wspolrzedne
						Location loc = Wlasciwosci.Instance().getBestLocation(getApplicationContext());
						// The point (0, 0) is treated as no fix. Coordinates are stored as
						// "longitude;latitude".
						if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
							String wspolrzedne = String.format("%s;%s", loc.getLongitude(), loc.getLatitude());
							DataBase.Instance().edytujZadanie(guidZadania, wspolrzedne);
						}
					}
				}
				czyObsluga();

				break;


			case 19:
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				Boolean wlaczonoLogowaniePolozenia = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia();

				// spr czy jest wlaczone logowanie polozenia
				if (wlaczonoLogowaniePolozenia && !Wlasciwosci.Instance().czySmartB2B()) {
					//czy jest wlaczona usluga lokalizacji
					if (Tools.Instance().getLocationMode(getApplicationContext()) != 1) {

						pytajGPS();
					}
					// uruchomienie serwisu
					else {
						Intent i = new Intent(this, SGPS.class);
						i.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
						startService(i);
						Debug.Debug(Debug.DEBUG_TAG_LOCATION,"startService SGPS");

							Intent servIntent = new Intent(getApplicationContext(), SGPSSync.class);
							servIntent.putExtra("okres", 10);
							servIntent.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
							startService(servIntent);

					}
				}

				break;

			case 18:

				ustawPodglad();

				break;


			case 13:
				// After a successful login the sync keeps the existing data but checks the
				// version.
				if (resultCode == RESULT_OK) {
					_reset = false;
					_checkVersion = true;
					synchronizacja();
				} else {
					FragmentManager fm = this.getSupportFragmentManager();
					DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
							getResources().getString(R.string.zadania_alert_zaloguj), true, false,
							false, DialogMessage.ZADANIA_ZAlOGUJ);
					uwaga.show(fm, DialogMessage.ZADANIA_ZAlOGUJ.toString());
				}
				break;

			case 15:
				sprawdzCzySaZamDoPotwierdzenia();
				break;


			// filtr
			case 17:

				if (resultCode == RESULT_OK) {
					String tytulWybranejDaty = extra.getString("filtrDatTytul");
					_lastUsedDatyDzienModifier = extra.getInt("lastUsedDatyDzienModifier");
					// The filter sets the current and last used day offsets to the same value.
					_datyDzienModifier = _lastUsedDatyDzienModifier;
					_dzien = extra.getBoolean("dzien");
					_okres = extra.getBoolean("okres");
					long okresOd = extra.getLong("okresOd", 0);
					long okresDo = extra.getLong("okresDo", 0);
					_okresOd = new Date(okresOd);
					_okresDo = new Date(okresDo);
					refreshTitleDaty(tytulWybranejDaty);
				}

				break;
		}

		// Every result, including request codes not listed here, ends by reloading the list with
		// _lastUsedDatyDzienModifier. Case 17 updates that value first, so the reload already uses
		// the new filter.
		listZadaniaLoadData(_lastUsedDatyDzienModifier);

	}



}
