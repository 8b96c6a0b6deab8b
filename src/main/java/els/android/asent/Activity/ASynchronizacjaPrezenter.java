/*
 * Runs a synchronization screen. onCreate starts a SynchronizacjaPrezenterProgressThread, and that
 * thread reports back through progressHandler. The handler reads each message's arg1 code and,
 * from it, adds timestamped lines to a list, moves a SeekBar and shows retry or summary dialogs.
 * The progressThread field is shared by the handler, the menu, the dialogs and onPause. Every way
 * out goes through zakonczSynchronizacje, which waits for the worker to terminate, then returns
 * the "blad" and "aktualizacja" extras with RESULT_OK and finishes. When the activity is recreated
 * from saved state, it does not start a second worker.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import els.android.asent.Adapter.SynchronizacjaAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Enum.Czas;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.TowarMap;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;

public class ASynchronizacjaPrezenter extends AppCompatActivity {

	/*Zmienne pozosta³e*/
	private SynchronizacjaPrezenterProgressThread progressThread; //klasa zawieraj¹ca synchronizacjê
	/**
	 * Backs the list adapter and is recreated in every onCreate, so log lines added before a
	 * recreation are not carried over.
	 */
	private ArrayList<Slownik> slownikiList; //lista z danymi
	/**
	 * True only on a fresh launch. onSaveInstanceState always stores false, so a recreated
	 * instance skips loading goods and starting a worker.
	 */
	private boolean _pierwszeWejscie = true;
	/**
	 * Map from goods id to symbol, used to make log lines readable. It is filled only on the first
	 * entry, so after recreation it stays empty and messages keep their raw ids.
	 */
	private TowarMap towary = new TowarMap();

	/**
	 * Set by an error message or by a user abort. It decides the "blad" result in
	 * konczenieSynchronizacji and the wording of the end summary.
	 */
	boolean sygnalizaowaneBledy = false;

	/**
	 * Created with no Looper argument inside the activity, so it runs on the thread that built the
	 * activity. That is the UI thread, which lets handleMessage touch views directly.
	 */
	Handler progressHandler = new Handler() {
		// wiadomoœci przychodz¹ce ze synchronizacji
		public void handleMessage(Message synchronizacjaMsg) {
			int messageArg = synchronizacjaMsg.arg1;

			try {
				// A new-version message closes the screen at once with blad true, passing the
				// "komunikat" text back as the "aktualizacja" extra.
				if (messageArg == MessageParam.ARG1_SYNC_NEW_VERSION.getCode()) {
					String msg = synchronizacjaMsg.getData().getString("komunikat");
					zakonczSynchronizacje(true, msg);
				} else if (messageArg == MessageParam.ARG1_SYNC_NET_TRY.getCode()) {

					// braku wykrytej sieci
					AlertDialog.Builder builder = new AlertDialog.Builder(ASynchronizacjaPrezenter.this);
					// Not cancellable, so the user must choose either to retry or to give up.
					builder.setMessage(getString(R.string.synchronizacja_msgBrakSieci)).setCancelable(false).setPositiveButton("PON\u00d3W",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// A Thread object can be started only once, so a retry always builds a
							// new worker. If an old worker exists, the code first polls every 200
							// ms on this thread until that worker is TERMINATED.
							if (progressThread == null) {
								Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacja PON\u00d3W null");
								progressThread = new SynchronizacjaPrezenterProgressThread(getApplicationContext(), progressHandler, DataBase.Instance(),
										Wlasciwosci.Instance().getWybranyHandlowiecID());
								progressThread.start();
							} else {
								Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacja PON\u00d3W not null");
								while (progressThread.getState() != Thread.State.TERMINATED) {
									try {
										Thread.sleep(200);
									} catch (Exception e) {

									}
								}
								progressThread = new SynchronizacjaPrezenterProgressThread(getApplicationContext(), progressHandler, DataBase.Instance(),
										Wlasciwosci.Instance().getWybranyHandlowiecID());
								progressThread.start();
							}
							dialog.cancel();
						}
					}).setNegativeButton("ANULUJ", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Giving up without a network ends the screen as failed, with no
							// update text.
							zakonczSynchronizacje(true, "");
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				} else if (messageArg >= MessageParam.ARG1_SYNC_EMPTY.getCode() & messageArg <= MessageParam.ARG1_SYNC_PROGRESS_END.getCode()) {

					// This branch covers every code from ARG1_SYNC_EMPTY to ARG1_SYNC_PROGRESS_END
					// inclusive. Non-blank text becomes a normal, not error-marked, list entry
					// prefixed with the current time.
					String msg = synchronizacjaMsg.getData().getString("komunikat");
					if (msg != null && !msg.trim().equals("")) {
						Slownik s = new Slownik();
						s.Symbol = "";
						s.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " " + msg;

						// zast¹p identyfikator towaru, symbolem - czytelniej
						if (msg.contains("/ T_")) {
							// Example: msg "Zapis / T_15_2". Here indexOf("/ T_")+4 = 10 and
							// lastIndexOf("_") = 12, which gives the id "15". If 15 is in the map,
							// the line becomes "Zapis / " plus the symbol, and the text after the
							// id is dropped. A non-numeric id throws, and the outer catch then
							// loses the whole entry.
							String idTowaru = msg.substring(msg.indexOf("/ T_") + 4, msg.lastIndexOf("_"));
							if (towary.idToSymbol.containsKey(Integer.parseInt(idTowaru))) {
								String msgTowar = msg.substring(0, msg.indexOf("T_"))
										+ (String) towary.idToSymbol.get(Integer.parseInt(idTowaru));
								s.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " " + msgTowar;
							}
						}

						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).addItem(s, false);
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).notifyDataSetChanged();
					}

					// ARG1_SYNC_EMPTY only logs text. Higher codes use the code value itself as
					// the SeekBar position, and PROGRESS_END also marks the last entry as
					// successful.
					if (messageArg > MessageParam.ARG1_SYNC_EMPTY.getCode()) {
						((SeekBar) findViewById(R.id.synchronizacja_progress)).setProgress(messageArg);
						setTitle("Trwa synchronizacja");
						if (messageArg == MessageParam.ARG1_SYNC_PROGRESS_END.getCode()) {
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).markLastStepOK();
						}
					}

				} else if (messageArg == MessageParam.ARG1_SYNC_ERROR.getCode()) {
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).markLastStepBroken();
					// The last step is marked broken before the error line is added. The error
					// line is flagged by addItem's true argument, and only a null message is
					// skipped here, not a blank one.
					sygnalizaowaneBledy = true;
					String msg = synchronizacjaMsg.getData().getString("komunikat");
					if (msg != null) {
						Slownik s = new Slownik();
						s.Symbol = "";
						s.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " " + msg;
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).addItem(s, true);
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).notifyDataSetChanged();
					}
				} else if (synchronizacjaMsg.arg1 == MessageParam.ARG1_SYNC_END.getCode()) {

					// The summary wording depends on whether any error was signalled during this
					// run.
					String msg = "Synchronizacja zako\u0144czona "
							+ ((sygnalizaowaneBledy) ? "- WYST\u0104PI\u0141Y SYGNALIZOWANE B\u0141\u0118DY." : "POWODZENIEM.");
					setTitle("");

					// If the device-to-database time offset, in either direction, exceeds
					// SYNCHRONIZACJA_CZASU milliseconds, the summary also asks for the system date
					// and time to be corrected.
					if (Math.abs(Wlasciwosci.Instance().getTimeOffsetHDW_DB()) > Czas.SYNCHRONIZACJA_CZASU.getMillis()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ASynchronizacjaPrezenter.this);
						builder.setMessage(msg + " Data i czas sytemowy wymagaj\u0105 poprawy!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ASynchronizacjaPrezenter.this);
						builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}

					// wiadomoœci dla handlowca - otwórz ekran wiadomoœci
					if (DataBase.Instance().getWiadomosci(Wlasciwosci.Instance().getWybranyHandlowiecID() * -1).size() > 0) {
						try {
							Intent i = new Intent(getApplicationContext(), AWiadomosc.class);
							i.putExtra("historia", false);
							i.putExtra("idkontrahenta", (-1 * Wlasciwosci.Instance().getWybranyHandlowiecID()));
							startActivity(i);
						} catch (Exception e) {
							// Any failure to open the messages screen is discarded.
							e.getMessage();
							e.getStackTrace().toString();
							String r = "" + e.getCause();
						}
					}
					// Dropping the reference lets the Home button finish the screen directly. The
					// screen itself stays open after the summary.
					progressThread = null; //koñcz synchronizacjê

				} else if (synchronizacjaMsg.arg1 == MessageParam.ARG1_SYNC_START.getCode()) {
					// sytuacja gdy synchronizacja w³aœnie wystartowa³a
					Slownik s = new Slownik();
					s.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " Rozpocz\u0119cie synchronizacji";
					s.Symbol = "";
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).addItem(s, false);
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e) {
				// Any exception while handling a message is only printed, and that message's
				// effect on the UI is lost.
				System.out.println("ASynchronizacjaPrezenter thread handler " + e.getMessage());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronizacja);

		// dodaj oznaczenie w action bar'ze do wyjscia z ekranu -
		// przycisk lewy +ikona
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			// On a fresh launch savedInstanceState is null. The resulting exception is swallowed
			// and the default true is kept.
			_pierwszeWejscie = savedInstanceState.getBoolean("_pierwszeWejscie");
		} catch (Exception e) {

		}

		// Keeps the screen on while synchronizing; zakonczSynchronizacje clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		slownikiList = new ArrayList<Slownik>();
		((ListView) findViewById(R.id.synchronizacja_LV)).setAdapter(initData());

		// The goods map must be loaded before the worker starts, so that its messages can already
		// be translated to symbols.
		if (_pierwszeWejscie) {
			towary = DataBase.Instance().getTowary(true, true, "");

			progressThread = new SynchronizacjaPrezenterProgressThread(getApplicationContext(), progressHandler, DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID());

			String _msg = "_pierwszeWejscie = " + _pierwszeWejscie + " progressThread = " + progressThread.getState();
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onCreate() " + _msg);

			progressThread.start();

		} else {
			String _msg = "_pierwszeWejscie = " + _pierwszeWejscie;
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onCreate() " + _msg);

		}

	}

	// obsluga menu - home, mo¿liwoœæ cofania do ekranu poprzedniego jw
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// respond to menu item selection

		switch (id) {
		// With no worker, or one already terminated, the screen ends straight away with a result.
		// Otherwise the user must confirm the abort first.
		case android.R.id.home: {
			if (progressThread == null) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter R.id.synchronizacja_ibBack null");
				konczenieSynchronizacji();
			} else if (progressThread != null && progressThread.getState() == Thread.State.TERMINATED) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter R.id.synchronizacja_ibBack Thread.State.TERMINATED");
				konczenieSynchronizacji();
			} else {
				dialogSynchronizacjaBack();
			}

			return true;
		}
		}

		// Every other menu item is also reported as handled.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// W przypadku obrotu, zapamiêtuje informacje
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onSaveInstanceState()");

		// Any saved state marks the next onCreate as a re-entry, which prevents a duplicate
		// worker.
		outState.putBoolean("_pierwszeWejscie", false);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds the "symbol" and "nazwa" keys to the two row labels, passing a separate view id for
	 * the row colour.
	 */
	private SynchronizacjaAdapter<Slownik> initData() {
		final String[] from = new String[] { "symbol", "nazwa" };
		final int[] to = new int[] { R.id.synchronizacja_list_lblSymbol, R.id.synchronizacja_list_lblNazwa };

		SynchronizacjaAdapter<Slownik> listadapter = new SynchronizacjaAdapter<Slownik>(this, slownikiList, from, to, R.layout.synchronizacja_list, R.id.synchronizacja_list_kolor);

		return listadapter;
	}

	// dialog pytaj¹cy o przerwanie trwaj¹cej synchronizacji
	private void dialogSynchronizacjaBack() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Przycisk POWR\u00d3T");
		dialog.setMessage("Trwa synchronizacja! Czy jeste\u015b pewien?");
		dialog.setButton("Tak", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// An abort requested by the user is reported back as a failed synchronization.
					sygnalizaowaneBledy = true;
					// The worker is awaited off the UI thread, then the screen ends on the UI thread.
					Tools.poZakonczeniuWatku(ASynchronizacjaPrezenter.this, progressThread, new Runnable() {
						public void run() {
							konczenieSynchronizacji();
						}
					});
				} catch (Exception e) {
					// Errors in the abort path are written to a file through RawFile instead of
					// being shown.
					RawFile wf = new RawFile();
					wf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, toString(), e);
				}
			}
		});
		dialog.setButton2("Nie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	// dialog pytaj¹cy o powrót do synchronizacji po b³êdach
	private void dialogSynchronizacjaBlad() {
		// "Tak" clears the error flag and keeps the screen open. "Nie" leaves with blad true.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Przycisk POWR\u00d3T");
		dialog.setMessage(getString(R.string.synchronizacja_msgBlad));
		dialog.setButton("Tak", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					//wróæ do synchronizacji
					sygnalizaowaneBledy = false;
				} catch (Exception e) {
					RawFile wf = new RawFile();
					wf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, toString(), e);
				}
			}
		});
		dialog.setButton2("Nie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					//wyjdŸ z synchronizacji
					zakonczSynchronizacje(true, "");
				} catch (Exception e) {
					RawFile wf = new RawFile();
					wf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, toString(), e);
				}
			}
		});
		dialog.show();
	}

	private void konczenieSynchronizacji() {
		// The "blad" result mirrors whether any error was signalled or the user aborted.
		if (sygnalizaowaneBledy) {
			zakonczSynchronizacje(true, "");
		} else {
			zakonczSynchronizacje(false, "");
		}
	}

	// blad: wskazuje, czy zakoñczono z b³êdami
	private void zakonczSynchronizacje(boolean blad, String aktualizacja) {

		// Blocks the calling thread, polling every 200 ms, until the worker has finished. This
		// keeps the worker from posting into a finished activity. When the worker is null, for
		// example after the END message or onPause, there is no wait.
		if (progressThread != null) {
			while (progressThread.getState() != Thread.State.TERMINATED) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {

				}
			}
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// zwróæ wynik synchronizacji - powrót z tego ekranu
		Intent i = new Intent();
		// The caller reads "blad" and "aktualizacja" from this intent. An empty "aktualizacja"
		// means no update text.
		i.putExtra("blad", blad);
		i.putExtra("aktualizacja", aktualizacja);
		setResult(Activity.RESULT_OK, i);

		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter zakonczSynchronizacje()");

		finish();
	}

	@Override
	protected void onDestroy() {
		// Logs only the worker's state at destruction.
		String _msg = (progressThread == null ? "progressThread = null" : "progressThread = " + progressThread.getState());
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onDestroy() " + _msg);

		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onRestoreInstanceState()");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// The log text is built before the reference is cleared, so it records the worker state at
		// the moment of pausing.
		String _msg = (progressThread == null ? "progressThread = null" : "progressThread = " + progressThread.getState() + " s.getCount: "
				+ ((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).getCount());

		// The worker is interrupted and forgotten on every pause. A later onResume does not start
		// it again, and the Home button then finishes the screen without confirmation.
		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}

		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onPause() " + _msg);

		super.onPause();
	}

	@Override
	protected void onResume() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onResume()");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onRestart()");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASynchronizacjaPrezenter onStop()");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed, so the screen can only be left through Home, which
		// checks the worker.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
