package com.obvovan.ptouch.sdk;

/**
 * Bluetooth settings of a printer, wanted or read back. The package names only NOCHANGE for
 * each setting, so that is the only value a reply byte can give.
 */
public class BluetoothPreference {
	public enum SSP {
		NOCHANGE;

		static SSP getSsp(byte value) {
			return NOCHANGE;
		}
	}

	public enum PowerSaveMode {
		NOCHANGE;

		static PowerSaveMode getPowerSaveMode(byte value) {
			return NOCHANGE;
		}
	}

	public SSP enableSsp;
	public PowerSaveMode powerMode;
}
