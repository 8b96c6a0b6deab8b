package els.android.asent.Helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Enum.RodzajDrukarki;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Klasa odpowiedzialna za połączenie z drukarką
 *
 */
public class ConnectPrinterThread extends Thread {

    private final BluetoothDevice mmDevice;

    private final BluetoothSocket mmSocket;

    private String _guidWydruku = "";

    private Handler _komunikaty = null;

    private int _rodzajDrukarki = -1;

    public boolean isConnected = false;

    // pary: szukany tekst, zamiennik
    String[] replacePolAng = { "Ą", "A", "ą", "a", "Ż", "Z", "ż", "z", "Ź", "Z", "ź", "z", "Ś", "S", "ś", "s", "Ę",
            "E", "ę", "e", "Ć", "C", "ć", "c", "Ń", "N", "ń", "n", "Ó", "O", "ó", "o", "Ł", "L", "ł", "l" };

    String[] replaceMF_8I = { "Ą", "A", "ą", "a", "Ż", "Z", "ż", "z", "Ź", "Z", "ź", "z", "Ś", "S", "ś", "s", "Ę",
            "E", "ę", "e", "Ć", "C", "ć", "c", "Ń", "N", "ń", "n", "Ó", "O", "ó", "o", "Ł", "L", "ł", "l",
            "|1", "\u000f", "|2", "\u0012", "|3", "\u001b\u000f", "|4", "\u001bM", "|5", "\u001bP",
            "|6", "\u001bW0", "|7", "\u001bW1", "|8", "\u001b-0", "|9", "\u001b-1", "|A", "\u001bE",
            "|B", "\u001bF", "|C", "\u001bG", "|D", "\u001bH", "|NL", "\n", "|NP", "\r", "|Z", "\u00ff",
            "|E", "\u001b-1", "|F", "\u001b-0", "|G", "\u001b%G", "|H", "\u001b%H", "|I", "\u001bG",
            "|J", "\u001bH", "|L", "", "|W", "\f" };

    String[] replaceAPEX3 = { "|1", "\u000f", "|2", "\u0012", "|3", "\u001b\u000f", "|4", "\u001bM", "|5",
            "\u001bP", "|6", "\u001bW0", "|7", "\u001bW1", "|8", "\u001b-0", "|9", "\u001b-1", "|A", "\u001bE",
            "|B", "\u001bF", "|C", "\u001bG", "|D", "\u001bH", "|NL", "\n", "|NP", "\r", "|Z", "\u00ff",
            "|E", "\u001bUU", "|F", "\u001bUu", "|G", "\u001b%G", "|H", "\u001b%H", "|I", "\u001bU1",
            "|J", "\u001bU0", "|L", "\u001bLg1", "|W", "\f", "|V1", "\u000e", "|V2", "\u000f", "|V3", "\u0012",
            "|V4", "\u0014", "|M0", "\u001b!\0", "|M1", "\u001b!\u0001" };

    public ConnectPrinterThread(String[] dane, Handler h, int rodzajDrukarki) {

        _komunikaty = h;

        _guidWydruku = dane[0];
        _rodzajDrukarki = rodzajDrukarki;

        // Urządzenie Bluetooth o podanym adresie
        mmDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dane[1]);

        // Pobranie socket'u dla tego urządzenia
        BluetoothSocket socketTemp = null;
        try {
            socketTemp = (BluetoothSocket) mmDevice.getClass()
                    .getMethod("createRfcommSocket", new Class[] { int.class }).invoke(mmDevice, 1);
        } catch (Exception e) {
            wyslijKomunikat(e.getMessage(), 10001);
        }
        mmSocket = socketTemp;
    }

    public void run() {
        String komunikat = "";

        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            Debug.Debug(Debug.DEBUG_TAG_INFO, "przed mmSocket.connect()");
            mmSocket.connect();
            Debug.Debug(Debug.DEBUG_TAG_INFO, "po    mmSocket.connect()");
            isConnected = true;
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            Debug.Debug(Debug.DEBUG_TAG_INFO, "mmSocket.connect() error: " + connectException.getMessage());
            komunikat += "Nie można nawiązać połączenia z drukarką. Co chcesz zrobić?";
            try {
                mmSocket.close();
            } catch (IOException e) {
                komunikat += "Problem z zamknięciem połączenia do drukarki!";
            }

            wyslijKomunikat(komunikat.trim(), 10001);

        } catch (Exception connectExce1) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "mmSocket.connect() exc: " + connectExce1.getMessage());
            komunikat = "exception";
            wyslijKomunikat("exception".trim(), 10001);
        }

        if (isConnected) {

            try {
                mmSocket.getInputStream();

                // Get the output stream to write data to printer
                OutputStream tmpOut = mmSocket.getOutputStream();

                String stringDoOdbioruPotwierdzenia = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku).Output;

                // zapis surowego wydruku do pliku
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream("/sdcard/PrintRAW.txt");
                    fos.write(stringDoOdbioruPotwierdzenia.getBytes());
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // ustalenie czasu czekania na potwierdzenie ...
                int czasPotwierdzenia = (stringDoOdbioruPotwierdzenia.length() / 350) * 1000;
                czasPotwierdzenia += 7500;
                Wlasciwosci.Instance().setPotwierdzenieWydrukuOpoznienie(czasPotwierdzenia);

                byte[] data1 = stringToPrinter(stringDoOdbioruPotwierdzenia, _rodzajDrukarki);

                boolean spr = true;
                int loop = 0;

                while (spr) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {

                    }

                    loop++;
                    if (isConnected) {
                        Debug.Debug(Debug.DEBUG_TAG_INFO, "przed WYDRUKIEM");
                        Debug.Debug(Debug.DEBUG_TAG_INFO, stringDoOdbioruPotwierdzenia);

                        // wyslanie wydruku
                        tmpOut.write(data1);

                        Thread.sleep(2000);

                        tmpOut.close();

                        Debug.Debug(Debug.DEBUG_TAG_INFO, "po    WYDRUKU");
                        spr = false;
                    }

                    if (loop > 100) {
                        spr = false;
                    }
                }

            } catch (IOException eio) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "BT write() IOException: " + eio.getMessage());
                if (eio != null) {
                    komunikat += eio.getMessage();
                } else {
                    komunikat += "BT write() IOException";
                }

            } catch (Exception eio) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "BT write() Exception: " + eio.getMessage());
                if (eio != null) {
                    komunikat += eio.getMessage();
                } else {
                    komunikat += "BT write() Exception";
                }

            } finally {
                try {
                    mmSocket.close();
                } catch (IOException e) {
                }
            }

            if (komunikat.trim().equals("")) {
                wyslijKomunikat("", 10000);
            } else {
                wyslijKomunikat(komunikat.trim(), 10005);
            }

        } else {
            if (komunikat.trim().equals("")) {
                wyslijKomunikat("Brak połączenia z drukarką!", 10001);
            }
        }
    }

    /**
     * Przeslanie komunikatu do handlera
     *
     * @param komunikat tresc komunikatu
     * @param wartoscKomunikatu kod komunikatu
     */
    private void wyslijKomunikat(String komunikat, int wartoscKomunikatu) {
        Message m = _komunikaty.obtainMessage();
        if (komunikat != null) {
            Bundle b = new Bundle();
            b.putString("komunikat", komunikat);
            m.setData(b);
        }
        m.arg1 = wartoscKomunikatu;
        m.what = wartoscKomunikatu;
        _komunikaty.sendMessage(m);
    }

    /**
     * Przetworzenie stringa na bajtowy zapis dla drukarki
     *
     * @param str
     * @param rodzajDrukarki
     * @return bajty do wyslania do drukarki
     */
    private byte[] stringToPrinter(String str, int rodzajDrukarki) {
        int iloscLinii;
        try {
            iloscLinii = Integer.parseInt(str.substring(0, str.indexOf("@ll;")).trim());
            str = str.substring(str.indexOf("@ll;") + "@ll;".length());
        } catch (Exception e) {
            iloscLinii = 0;
        }

        // performing replace of some characters
        if (rodzajDrukarki == RodzajDrukarki.MF_8I.getCode()) {
            for (int loop = 0; loop < replaceMF_8I.length; loop += 2) {
                str = str.replace(replaceMF_8I[loop], replaceMF_8I[loop + 1]);
            }
        }
        if (rodzajDrukarki == RodzajDrukarki.APEX3.getCode()
                || rodzajDrukarki == RodzajDrukarki.TEXT_80MM.getCode()) {
            if (str.contains("|M1")) {
                // usuniecie polskich liter
                for (int loop = 0; loop < replacePolAng.length; loop += 2) {
                    str = str.replace(replacePolAng[loop], replacePolAng[loop + 1]);
                }
            }
            for (int loop = 0; loop < replaceAPEX3.length; loop += 2) {
                str = str.replace(replaceAPEX3[loop], replaceAPEX3[loop + 1]);
            }

        }

        // dodanie polecenia ESC C z liczba linii
        if (iloscLinii > 0 & iloscLinii < 256) {
            String iloscString = new String(new char[] { 27, 67, (char) iloscLinii });
            str = iloscString.concat(str);
        }
        // add line feed to end of line
        str = str + "\n";

        byte[] data1 = new byte[0];
        if (rodzajDrukarki == RodzajDrukarki.MF_8I.getCode()) {
            char[] data = str.toCharArray();
            data1 = new byte[data.length];
            for (int loop = 0; loop < data.length; loop++) {
                data1[loop] = (byte) data[loop];
            }
        }
        if (rodzajDrukarki == RodzajDrukarki.APEX3.getCode()
                || rodzajDrukarki == RodzajDrukarki.TEXT_80MM.getCode()) {
            data1 = ByteArrayTransform.unicodeToISO(str);
        }

        return data1;
    }

    /**
     * Will cancel an in-progress connection, and close the socket
     */
    public void cancel() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
