package com.obvovan.ptouch.sdk;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Fields of a template file header (64 or 128 bytes), each as its offset and length in bytes.
 * The package gives the place of two of them: byte 1 holds the header size (Template.getPd3Data,
 * Communication.removeTemplateInPrinter) and byte 0, before it, the header mark. The places of
 * the others are not in the package; they have length 0 and read as 0 (or an empty text).
 */
enum TemplateHeader {
	FILE_HEADER_MARK(0, 1),
	FILE_HEADER_SIZE(1, 1),
	DATA_TYPE(0, 0),
	REGISTRATION(0, 0),
	DATA_SZIE(0, 0),
	CHECKSUM(0, 0),
	REFIX(0, 0),
	NAME(0, 0);

	private final int mOffset;
	private final int mLength;

	TemplateHeader(int offset, int length) {
		mOffset = offset;
		mLength = length;
	}

	/**
	 * The field as an unsigned little-endian number.
	 */
	int getValue(byte[] header) {
		int value = 0;
		for (int i = mLength - 1; i >= 0; i--) {
			value = (value << 8) | (header[mOffset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * The field as seconds since 1970.
	 */
	Date getDate(byte[] header) {
		return new Date((getValue(header) & 0xFFFFFFFFL) * 1000L);
	}

	/**
	 * The field as text, up to the first zero byte.
	 */
	String getText(byte[] header) throws UnsupportedEncodingException {
		int length = 0;
		while (length < mLength && header[mOffset + length] != 0) {
			length++;
		}
		return new String(header, mOffset, length, "UTF-8");
	}
}
