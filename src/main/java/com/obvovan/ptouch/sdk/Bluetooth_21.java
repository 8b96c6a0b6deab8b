package com.obvovan.ptouch.sdk;

/**
 * Commands that read and change the Bluetooth settings of a printer. Their bytes are not in the
 * package: each query is empty and expects no reply, which Communication.responseFromPrinter
 * takes as no answer.
 */
class Bluetooth_21 {
	static class ResponseCommand {
		byte[] resCommand;
		int resSize;

		ResponseCommand(byte[] command, int size) {
			resCommand = command;
			resSize = size;
		}
	}

	ResponseCommand createGetVersionCommand() {
		return new ResponseCommand(new byte[0], 0);
	}

	ResponseCommand createResponseEnabelSspCommand() {
		return new ResponseCommand(new byte[0], 0);
	}

	ResponseCommand createResponsePowerSaveModeCommand() {
		return new ResponseCommand(new byte[0], 0);
	}

	/**
	 * @return the command that changes the printer's settings to the wanted ones, or null when
	 *         nothing differs (NOCHANGE is the only setting named, so nothing ever does)
	 */
	byte[] createSettingChangeCommand(BluetoothPreference wanted, BluetoothPreference current, boolean changeAuth) {
		return null;
	}
}
