/*
 * Public-field settings snapshot: email list, visit template, counter postfix and value,
 * stock-only filter, expected version, last sync time, sync flags and message, and action and
 * vibration switches.
 */
package els.android.asent.Helper;

import java.util.List;

public class StanTerminala {

	public List<String> email;
	public int szablonWizyty;
	public String licznikPostfix;
	public int licznikWartosc;
	public boolean tylkoTowaryNaStanie;
	public String oczekiwanaWersja;
	public long ostatniaSynchronizacja;
	public boolean bezSynchronizacji;
	public String komunikatSynchronizacja;
	public boolean uruchomAkcje;
	public boolean wibracja;
}
