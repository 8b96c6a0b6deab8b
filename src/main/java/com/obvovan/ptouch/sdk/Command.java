package com.obvovan.ptouch.sdk;

/**
 * One printer command: its bytes, to be put one after another into a job header.
 */
class Command {
	private byte[] mData;

	void setData(byte[] data) {
		mData = data;
	}

	int getDataLength() {
		return mData.length;
	}

	/**
	 * Copies the bytes into dst at pos.
	 * @return the position after them, or 0 if they do not fit
	 */
	int combine(byte[] dst, int pos) {
		if (pos + mData.length > dst.length) {
			return 0;
		}
		System.arraycopy(mData, 0, dst, pos, mData.length);
		return pos + mData.length;
	}
}
