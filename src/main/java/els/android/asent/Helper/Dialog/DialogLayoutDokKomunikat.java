/*
 * Shows a message dialog whose text may carry a "&list;" marker followed by a document number and
 * ';'. newInstance stores the reply handler in the shared static field and puts the title, message
 * and dialog code into the arguments. onCreateView reads those arguments back and removes the
 * marker from the text shown to the user. When a marker is present, it loads rows for the
 * currently selected contractor, narrowed by that document's details, into a list view.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class DialogLayoutDokKomunikat extends DialogLayout {


    /**
     * Stworzenie instancji modalnego okna dialogowego.
     *
     * @param title   tytuł dialogu
     * @param _msgHandler  instancja handlera do którego wysłać callback z przyciskiem
     * @param message tekst komunikatu
     */
    public static DialogLayoutDokKomunikat newInstance(String title, final Handler _msgHandler, String message, DialogMessage msgDialog) {
        DialogLayoutDokKomunikat dialogSimple = new DialogLayoutDokKomunikat();

        // The handler is static, so it is shared by every dialog of this family rather than stored
        // per instance or in the arguments bundle.
        DialogLayoutDokKomunikat._msgHandler = _msgHandler;
        DialogLayoutDokKomunikat._array = null;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("dialogMessage", msgDialog.getCode());
        args.putBoolean("customLayout", true);
        dialogSimple.setArguments(args);

        return dialogSimple;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The base view's customPanel frame is made visible here and then receives the inflated
        // dialog_komunikat content.
        FrameLayout flLayout = (FrameLayout)rootView.findViewById(R.id.customPanel);
        flLayout.setVisibility(View.VISIBLE);


        //Zbudowanie własnego layout'u dla alertu
        View customLayout = inflater.inflate(R.layout.dialog_komunikat, null);
        flLayout.addView(customLayout);

        // The message is read back from the arguments that newInstance filled, so it survives
        // fragment recreation.
        String komunikat = getArguments().getString("message");

        // Znacznik "&list;" poprzedza numer dokumentu zakończony średnikiem
        boolean czyList = komunikat.contains("&list;");
        int numerDokumentu = 0;

        if(czyList)
        {
            // pozycJA points just past the marker, and the number runs up to the next ';', which
            // must be present. For "Brak&list;123;x", pozycJA is 10, listaDokNo is "123" and the
            // displayed text becomes "Brakx".
            int pozycJA = komunikat.indexOf("&list;") + "&list;".length();
            String listaDokNo = komunikat.substring(pozycJA, komunikat.indexOf(";", pozycJA));
            // Only the tagged marker with its number and ';' is removed from the text.
            komunikat = komunikat.substring(0, pozycJA - "&list;".length()) + komunikat.substring(pozycJA + listaDokNo.length() + 1);

            try {
                // An empty or non-numeric number falls back to 0, which skips the document lookup
                // below but still builds the list.
                numerDokumentu = Integer.parseInt(listaDokNo);
            }
            catch(Exception e)
            {
                numerDokumentu = 0;
            }
        }

        if(czyList)
        {

            Hashtable<String, String> params = new Hashtable<String, String>();

            // For a number of 0 or less, params stays an empty table and is still passed to
            // getBlokadyWykorzystanie.
            if(numerDokumentu > 0)
            {
                DataBase dataBase = DataBase.Instance();
                params = dataBase.szczegolyDokumentuTowaryPlatformy(numerDokumentu);
            }

            ArrayList<Hashtable<String, String>> lista;

            Wlasciwosci _wlasciwosci = Wlasciwosci.Instance();
            els.android.asent.Helper.Kontrahent kontrahent = _wlasciwosci.getWybranyKontrahent();
            lista =	DataBase.Instance().getBlokadyWykorzystanie(kontrahent, params);

            try
            {

                int[] ids = new int[] {
                        R.id.szczegZadPlatNag_tv01,
                        R.id.szczegZadPlatNag_tv02,
                        R.id.szczegZadPlatNag_tv03,
                        R.id.szczegZadPlatNag_tv04,
                        R.id.szczegZadPlatNag_tv05,
                        R.id.szczegZadPlatNag_tv06,
                        R.id.szczegZadPlatNag_tv07,
                        R.id.szczegZadPlatNag_tv08,
                        R.id.szczegZadPlatNag_tv09,
                        R.id.szczegZadPlatNag_tv00
                };

                // Any failure while building the adapter or the list is caught and logged through
                // RawFile, so the dialog still opens with its message text.
                SelectedBaseAdapter pozycjeAdapt = new SelectedBaseAdapter(_aParent,
                        lista,
                        null,
                        ids,
                        R.layout.szczegoly_zadania_platnosc_nag_list);

                ListView pozycjeListView = (ListView)customLayout.findViewById(R.id.modalDialog_list);
                pozycjeListView.setAdapter(pozycjeAdapt);
            }
            catch (Exception ex)
            {
                new RawFile().zapamietajBlad(_aParent,
                        Debug.DEBUG_TAG_INFO,
                        this.toString(),
                        ex);
            }
        }

        // The text is set after the marker has been cut out, so the document number never appears
        // in the message.
        TextView messageTV = (TextView)customLayout.findViewById(R.id.modalDialog_text);
        messageTV.setText(komunikat);

        return rootView;
    }
}
