package els.android.asent.drukowanie;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric's Bluetooth device, plus the RFCOMM channel socket (createRfcommSocket(int), which the app calls by
 * reflection and Robolectric does not shadow): as on a phone it fails while Bluetooth is off, else it is the device's
 * one shadow socket, as for a service record.
 */
@Implements(BluetoothDevice.class)
public class ShadowDrukarkaBT extends ShadowBluetoothDevice {

	@Implementation
	protected BluetoothSocket createRfcommSocket(int kanal) throws IOException {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
			throw new IOException();
		return createRfcommSocketToServiceRecord(null);
	}
}
