/*
 * Runs one download synchronization on a background thread and reports progress to a Handler. run
 * calls synchronizacja, which generates a fresh token and gets the URL list from importDanych:
 * server time, file list, one download per file, then a commit. Each URL goes through
 * aktualizacja, which calls RestClient and turns its reply into an error text. After the loop the
 * token is acknowledged and promoted to last token, and product photo flags are rebuilt from the
 * files in the AsentPREZENTER folder. Every outcome is sent as a message whose arg1 is a
 * MessageParam code, optionally with a "komunikat" string.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.StanWatkaSynchronizacji;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.R;
import els.android.asent.WCF.RestClient;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class SynchronizacjaPrezenterProgressThread extends Thread {
	/**
	 * run executes its body only while counter is 0. The counter is raised to 1 on entry and
	 * lowered back to 0 by the interrupt call at the end of run.
	 */
	public volatile int counter= 0;

	Handler _handler;
	DataBase _db;
	Context _context;
	int _idPH;

	/**
	 * Moves from UTWORZONY in the constructor to ROZPOCZĘTY at the start of run and to ZAKONCZONY
	 * after the work; other threads read it through getMyThreadState.
	 */
	private StanWatkaSynchronizacji _myThreadState;

	public SynchronizacjaPrezenterProgressThread(Context context, Handler handler, DataBase baza, 
			int idPH) {
		_context= context;
		_handler= handler;
		_db= baza;
		_idPH= idPH;

		_myThreadState = StanWatkaSynchronizacji.UTWORZONY;
	}

	@Override
	public void run() {

		Debug.Debug(Debug.DEBUG_TAG_INFO, "SynchronizacjaPrezenterProgressThread run counter: " + counter);
		if (counter == 0) {
			counter++;

			_myThreadState = StanWatkaSynchronizacji.ROZPOCZĘTY;

			wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());

			// synchronizacja Prezenter
			synchronizacja(_idPH);

			interrupt();

			_myThreadState = StanWatkaSynchronizacji.ZAKONCZONY;

		}
	}

	@Override
	public void interrupt() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "SynchronizacjaPrezenterProgressThread interrupt przed counter: " + counter);
		counter--;
		Debug.Debug(Debug.DEBUG_TAG_INFO, "SynchronizacjaPrezenterProgressThread interrupt po counter: " + counter);
		super.interrupt();
	}

	public StanWatkaSynchronizacji getMyThreadState() {
		return _myThreadState;
	}

	private String aktualizacja(String url, int i, int count) {
		return aktualizacja(url, "", i, count);
	}

	/**
	 * Returns an empty string when the reply carries nothing to report. Progress is sent as
	 * ARG1_SYNC_EMPTY's code plus the percentage: i=3 and count=10 add 30 to that code. count must
	 * not be 0.
	 */
	private String aktualizacja(String url, String params, int i, int count) {
		RestClient v= new RestClient();
		String error= "";

		Vector<String> komunikat= v.connect(_context, url, params, _handler);

		int percent =  (int)(((100*(int)i)/count));

		if (_handler != null) {
			wyslijKomunikat("", MessageParam.ARG1_SYNC_EMPTY.getCode() + percent);
		}

		String check= komunikat.elementAt(0);

		// The first element of the RestClient reply names its kind and the second holds the
		// payload.
		if (check.equals("error")) {
			error = "Błąd pliku. Szczegóły: " + komunikat.elementAt(1);
		}
		else if (check.equals("FileDownloadByName")) {
			error = komunikat.elementAt(1);
		}

		else if (check.equals("java.util.Date")) {

			// A date reply is read as epoch milliseconds and passed to
			// SystemClock.setCurrentTimeMillis; the returned flag is only turned into a string.
			long newTime = Long.parseLong(komunikat.elementAt(1));
			String dateString = "" + SystemClock.setCurrentTimeMillis(newTime);

			dateString = "" + dateString;

		}

		else if (check.equals("java.lang.String")) {
			// getVERSION
			if (url.toLowerCase().contains("getversion")) {
				error = komunikat.elementAt(1);
			}
			// PHsprawdzID
			if (url.toLowerCase().contains("phsprawdzid")) {
				error = komunikat.elementAt(1);
			}
			// lista synchronizacji
			if (url.contains("FileGetList")) {
				error = komunikat.elementAt(1);
			}
		}

		else if (check.equals("java.util.Vector")) {

		}

		return error;
	}

	/**
	 * The returned list is never empty. If the time request's error text starts with
	 * "IOException", the list holds just that text. Otherwise it holds one download URL per
	 * non-blank name from the '|'-separated file list and ends with the commit URL; a list
	 * "a_1.jpg|b_2.jpg" yields three entries.
	 */
	private ArrayList<String> importDanych(int idHandlowca) {
		ArrayList<String> url = new ArrayList<String>();

		// pobrać listę plików z WS
		// i dodać do listy
		String adres = Konfiguracja.Instance().getKonfiguracjaUsluga();

		String error;
		// The time request goes first, and its error text decides whether the rest of the exchange
		// is attempted.
		String getDBTime= String.format("%sgetDBTime", adres);

		error = aktualizacja(getDBTime, 0, 1);
		if (!error.startsWith("IOException")) {

			Wlasciwosci.Instance().getDBTimeLastSync();
			Wlasciwosci.Instance().getTimeOffsetHDW_DB();
			new Date().getTime();

			String lastToken = Wlasciwosci.Instance().getLastTokenPrezenter();
			String currentToken= Wlasciwosci.Instance().getCurrentTokenPrezenter();

			// The current token is the one generated at the start of synchronizacja; the last
			// token is the one promoted by potwierdzSynchronizacje after the previous run.
			String FileGetListParam = String.format("%sFileGetList", adres)
					+ String.format("?Token=%s&idPH=%d&LastToken=%s&initSynch=false",
							currentToken, idHandlowca, lastToken);

			// wyciąć split("[|]") z otrzymanego String
			String[] splitString = aktualizacja(FileGetListParam, 0, 1).split("[|]");

			for (String plik : splitString) {

				if (!plik.trim().equals("")) {

					String FileDownloadByNameParam = String.format("%sFileDownloadByName", adres)
							+ String.format("?Token=%s&idPH=%d&Name=%s",
							currentToken, idHandlowca,
							plik);

					url.add(FileDownloadByNameParam);

				}
			}

			// dopisać FileDownloadCommit (zakończenie synchronizacji)
			String FileDownloadCommitParam = String.format("%sFileDownloadCommit", adres)
					+ String.format("?Token=%s&idPH=%d",
					currentToken, idHandlowca);
			url.add(FileDownloadCommitParam);

		} else {
			url.add(error);
		}

		return url;
	}

	/**
	 * Clears the photo table, then marks a product as having a photo for each file in
	 * AsentPREZENTER named "T_<id>_...": "T_12_3.jpg" yields id 12. Names whose middle part is not
	 * a number are skipped by the catch.
	 */
	private void execDodatkoweCzynnosciPrerzenter() {

		// wyzerować tabelę Towar Zdjęcia
		DataBase.Instance().zerujTowarZdjecie();

		// ListFiles by prefix
		FilenameFilter textFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith("T_")) {
					return true;
				}
				return false;
			}
		};

		File f = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
		if (f.isDirectory()) {
			File[] files = f.listFiles(textFilter);

			String fileName;
			String substring;
			int idTowar;

 			for (File file : files) {
				fileName = file.getName();
				// id towaru pomiędzy prefiksem "T_" a następnym '_'
				substring = fileName.substring(2, fileName.indexOf("_", 2));

				try {
					idTowar = Integer.parseInt(substring);

					DataBase.Instance().setTowarZdjecie(idTowar);

				} catch (Exception e) {

					// empty catch

				}
			}

		}
	}

	/**
	 * Acknowledges the current token in the database, then makes it the last token so the next
	 * FileGetList request sends it as LastToken.
	 */
	private void potwierdzSynchronizacje(ArrayList<String> url) {

		DataBase.Instance().synchroPartedACKPrezenter(
				Wlasciwosci.Instance().getCurrentTokenPrezenter());
		Wlasciwosci.Instance().setCurrentToLastTokenPrezenter();

	}

	private void synchronizacja(int idPH) {

		// wygenerować bieżący token
		Wlasciwosci.Instance().generateCurrentTokenPrezenter();

		ArrayList<String> url = importDanych(idPH);

		// Only the first entry is checked, because importDanych places a network error alone in
		// the list.
		if (url.get(0).startsWith("IOException")) {
			wyslijKomunikat(null,
					MessageParam.ARG1_SYNC_NET_TRY.getCode());

		} else {

			try {

				wyslijKomunikat("<< IMPORT:", MessageParam.ARG1_SYNC_EMPTY.getCode());

				int count = url.size();

				// sprawdzić ilość plików do pobrania
				switch (count) {

				// 1 element to komunikat np. Pliki aktualne
				case 1:
					// A single entry can only be the commit URL, meaning the file list was empty,
					// so the commit is still sent before the files-current message.
					aktualizacja(url.get(0), 0, 1);

					wyslijKomunikat(_context.getResources().getString(
							R.string.synchronizacja_plikiAktualne), MessageParam.ARG1_SYNC_EMPTY.getCode());

					break;

				default:

					if (count > 1) {

						// The last entry is the commit URL, so the file count is one less than
						// count: 3 entries mean 2 files.
						int howMany = count - 1;

						wyslijKomunikat(" < Pobranych zostanie " + howMany
								+ " plików", MessageParam.ARG1_SYNC_EMPTY.getCode());

						String fileName = "";

						// The loop also covers the commit URL at the last index, so the commit is
						// sent after all downloads.
						for (int i = 0; i < count; i++) {

							String idPlik;
							boolean keepFile = true;

							String currentURL = url.get(i);

							Wlasciwosci.Instance();

							// For Name=T_12_3.jpg the prefix is "T_12_", taken up to the last '_'
							// of the whole URL. Old files with a prefix are deleted only when the
							// prefix differs from the previous URL's, so consecutive files of the
							// same group do not delete each other.
							if (currentURL.contains("FileDownloadByName")) {

								// prefiks nazwy pliku (do ostatniego '_')
								idPlik = currentURL.substring(currentURL.indexOf("Name=") + "Name=".length(),
										currentURL.lastIndexOf("_") + 1).trim();

								if (!fileName.equals(idPlik)) {

									fileName = idPlik;

									final String biezacyIndex = idPlik;

									// ListFiles by prefix
									FilenameFilter textFilter = new FilenameFilter() {
										@Override
										public boolean accept(File dir, String name) {
											if (name.startsWith(biezacyIndex)) {
												return true;
											}
											return false;
										}
									};

									// usunąć istniejące pliki o tym prefiksie
									File f = new File(Environment
											.getExternalStorageDirectory()
											+ "/AsentPREZENTER");
									if (f.isDirectory()) {

										File[] files = f.listFiles(textFilter);

										for (File file : files) {
											file.delete();
										}
									}

									// sprawdzić czy plik do pobrania jest
									// usunięciem '_u'

									String filtrIfUpdate = currentURL.substring(currentURL.lastIndexOf("_"));
									// A name continuing "_u." after its last '_' marks a removal:
									// its old files were just deleted, so the download is skipped
									// and "usunięcie obrazów" is reported instead.
									if (filtrIfUpdate.startsWith("_u.")) {
										keepFile = false;
									}

								}

							}

							String error = "";

							if (keepFile) {

								error = aktualizacja(url.get(i), i, count);

							} else {

								error = "usunięcie obrazów";

							}

							// Only non-empty error texts are reported, numbered from 1 against the
							// file count.
							if (!error.trim().equals("")) {
								wyslijKomunikat(" < /" + (i + 1) + " : "
												+ howMany + "/ " + error,
										MessageParam.ARG1_SYNC_EMPTY.getCode());
							}
						}
					}
					break;

				}

				wyslijKomunikat("Kończenie synchronizacji", MessageParam.ARG1_SYNC_EMPTY.getCode());

				wyslijKomunikat("Potwierdzanie synchronizacji", MessageParam.ARG1_SYNC_EMPTY.getCode());
				// Runs even when some downloads returned error texts; only an exception skips
				// confirmation and the photo rebuild.
				potwierdzSynchronizacje(url);

				execDodatkoweCzynnosciPrerzenter();

			} catch (Exception e) {
				// komunikat
				new RawFile().zapamietajBlad(_context,
						Debug.DEBUG_TAG_INFO_SYNC, this.toString(), e);

				wyslijKomunikat(
						"UWAGA! Wystąpił błąd synchronizacji danych. Kończenie synchronizacji.",
						MessageParam.ARG1_SYNC_EMPTY.getCode());
			}

			// Both closing messages are sent whether or not an exception occurred. After a network
			// failure neither is sent, only ARG1_SYNC_NET_TRY.
			wyslijKomunikat(null, MessageParam.ARG1_SYNC_PROGRESS_END.getCode());
			wyslijKomunikat(null, MessageParam.ARG1_SYNC_END.getCode());

		}
	}

	/**
	 * Writes the error to the log file through RawFile and forwards it as ARG1_SYNC_ERROR with the
	 * text under "komunikat".
	 */
	private void sygnalizujBladSynchronizacji(String blad) {

		new RawFile().zapamietajBlad(_context, Debug.DEBUG_TAG_INFO_SYNC,
				new String[]{blad});

		wyslijKomunikat(blad, MessageParam.ARG1_SYNC_ERROR.getCode());
	}

	/**
	 * A null text sends the message without a data bundle, so receivers reading "komunikat" must
	 * allow for that. Requires _handler to be non-null.
	 */
	private void wyslijKomunikat(String komunikat, int komunikatParam) {
		Message msg = _handler.obtainMessage();
		if (komunikat != null) {
			Bundle bundleKomunikat = new Bundle();
			bundleKomunikat.putString("komunikat", komunikat);

			msg.setData(bundleKomunikat);
		}

		msg.arg1 = komunikatParam;
		_handler.sendMessage(msg);

	}

}
