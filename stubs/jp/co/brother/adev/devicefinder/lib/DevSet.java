package jp.co.brother.adev.devicefinder.lib;

/**
 * STAND-IN for jp.co.brother.adev.devicefinder.lib.DevSet (part of a network printer discovery
 * library that no registry serves); see DeviceFinder. One printer found on the network.
 */
public class DevSet {
	private final String mIp;

	DevSet(String ip) {
		mIp = ip;
	}

	public String getIp() {
		return mIp;
	}
}
