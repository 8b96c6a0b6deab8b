package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.commonsware.cwac.tlv.TouchListView;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.ZadanieLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Activity listing tasks: holds task lists, date filter bounds, menu items,
 * dialog and message handlers, and the request codes used for starting
 * other activities and dialogs.
 */
public class AZadania extends AppCompatActivity {

	private ArrayList<ZadanieLayout> _daneZadan;
	private Date _dzienDo;
	private Date _dzienOd;
	private Menu _menu;
	MenuItem _miFiltrDat;
	MenuItem _miWymianaOleju;
	MenuItem _miWymianaRozrzadu;
	private Date _okresDo;
	private Date _okresOd;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private String[] drawerListViewItems;
	private LocationManager locationManager;
	private SelectedBaseAdapter selectedBaseAdapter;

	// Dialog ids and activity request codes; their values are assigned in the constructor
	private final int ibExit_DIALOG;
	private final int ibNoweZadanie_DIALOG;

	/**
	 * If these values are used as request codes with startActivityForResult on this
	 * AppCompatActivity, each must fit in the lower 16 bits, or the support FragmentActivity
	 * throws IllegalArgumentException. They also need distinct values so onActivityResult can tell
	 * the results apart.
	 */
	private final int WYBOR_HANDLOWCA_ACTIVITY_CODE;
	private final int WYBOR_KONTRAHENTA_ACTIVITY_CODE;
	private final int WYBOR_ZADANIA_ACTIVITY_CODE;
	private final int KONFIGURACJA_ACTIVITY_CODE;
	private final int WIADOMOSC_ACTIVITY_CODE;
	private final int RAPORT_ACTIVITY_CODE;

	private final int WYBOR_RK_ACTIVITY_CODE;
	private final int WYBOR_WYDATKU_ACTIVITY_CODE;
	private final int SYNCHRONIZACJA_ACTIVITY_CODE;

	private final int POMOC_ACTIVITY_CODE;
	private final int WYBOR_KOPIA_ZADAN;
	private final int SYNCHRONIZACJAPREZENTER_ACTIVITY_CODE;
	private final int KONTRAHENT_LOGIN_ACTIVITY_CODE;

	private final int ROUTE_PLAN_ACTIVITY_CODE;
	private final int WYBOR_ZAM_DO_SPRAWDZENIA;

	private final int WYBOR_TANKOWANIA_ACTIVITY_CODE;

	private final int FILTRDAT_ACTIVITY_CODE;

	private final int PODGLAD_SZCZEGOLOW_ZADANIA;
	private final int NO_GPS;

	private final int SZYBKA_ANKIETA_KONTRAHENCI;
	private final int PRZYJETE_OPAKOWANIA_CODE;

	private final int LADOWANIE_ZADAN_START;
	private final int LADOWANIE_ZADAN_STOP;

	private boolean _dzien;
	private boolean _okres;
	private boolean sprawdzOstatniaSynchronizacje;
	private int wymaganaSynchronizacjaKolejneDzialanie;
	/**
	 * Being final fixes only the reference. The list itself can still be added to or cleared after
	 * construction.
	 */
	private final ArrayList<CharSequence> wymaganaSynchronizacjaItems;
	private int _firstVisibleItemZadanie;
	private String _wizytaGUID;
	/**
	 * Hashtable throws NullPointerException for a null key or a null value, so both the String and
	 * the Date must be non-null before put. Its methods are synchronized.
	 */
	private Hashtable<String, Date> _wizytaWejscie;
	private Handler ladowanieTowarowHandler;
	Handler handlerTimer;
	Runnable r;
	View.OnClickListener lfabHandler;
	private int _datyDzienModifier;
	private int _lastUsedDatyDzienModifier;
	TextWatcher filtrHandler;
	private Handler dialogButtonHandler;
	private Handler dialogMsgHandler;
	View.OnClickListener ibHandler;
	Handler ivHandler;
	private Handler ladowanieZadanMsgHandler;
	private TouchListView.DropListener onDrop;
	private TouchListView.RemoveListener onRemove;
	DialogInterface.OnClickListener miRaportHandler;

	IconTextDialog[] ibExitItems;

	MenuItem _miSzukaj;

	private EditText text;

	private boolean _hasloOK;
	private boolean _reset;
	private boolean _checkVersion;

	ProgressDialog m_dialog;
	private FloatingActionButton _fab;

	public AdapterView.OnItemClickListener listAnkietaSzybkaItemClick;
	public AdapterView.OnItemClickListener listItemClick;
	public AdapterView.OnItemLongClickListener listItemLongClick;

}
