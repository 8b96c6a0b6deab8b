package els.android.asent.drukowanie;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric's Bluetooth device, plus the RFCOMM channel socket (createRfcommSocket(int), which the app calls by
 * reflection and Robolectric does not shadow): as on a phone it fails while Bluetooth is off. Each socket the app
 * creates is a new connection, handed to the printer of the test (Drukarka) that serves it.
 */
@Implements(BluetoothDevice.class)
public class ShadowDrukarkaBT extends ShadowBluetoothDevice {

	static LinkedBlockingQueue<BluetoothSocket> polaczenia = new LinkedBlockingQueue<>();

	@Implementation
	protected BluetoothSocket createRfcommSocket(int kanal) throws IOException {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
			throw new IOException();
		return createRfcommSocketToServiceRecord(null);
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
		polaczenia.add(s);
		return s;
	}
}
