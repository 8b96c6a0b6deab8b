package jp.co.brother.adev.devicefinder.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * STAND-IN for jp.co.brother.adev.devicefinder.lib.DeviceFinder, a network printer discovery
 * library that no registry serves. It is not that library: it asks the printers itself with plain
 * SNMP v1 GET requests (UDP port 161, community "public"), one OID per request.
 *
 * getMibValue gives the value as text: a number in decimal, an IP address dotted, an octet
 * string as it is when every byte is printable, otherwise as "0x" and its bytes in hex joined by
 * ':' (ComNet drops the first two characters and the colons). No answer, or an SNMP error, gives
 * "".
 */
public class DeviceFinder {
	private static final int SNMP_PORT = 161;
	private static final int TIMEOUT = 1000;
	/** Interface 1 physical address (IF-MIB ifPhysAddress.1), the OID ComNet reads the MAC from. */
	private static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";

	private int mSendingCount = 1;
	private int mRequestId = 1;

	/**
	 * How many times a request is sent before it counts as unanswered.
	 */
	public void setSendingCount(int count) {
		mSendingCount = count;
	}

	public String getMibValue(String ip, String oid) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(TIMEOUT);
			InetAddress address = InetAddress.getByName(ip);
			for (int i = 0; i < mSendingCount; i++) {
				int requestId = mRequestId++;
				byte[] request = getRequest(requestId, oid);
				socket.send(new DatagramPacket(request, request.length, address, SNMP_PORT));
				try {
					while (true) {
						DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
						socket.receive(reply);
						String value = readResponse(reply.getData(), reply.getLength(), requestId);
						if (value != null) {
							return value;
						}
					}
				} catch (SocketTimeoutException e) {
				}
			}
		} catch (IOException e) {
		}
		return "";
	}

	/**
	 * Asks every device on the local network for its MAC address (by broadcast) and returns those
	 * whose address equals macAddress, ignoring case.
	 */
	public Vector<DevSet> discoverDeviceMacAddress(String macAddress) {
		Vector<DevSet> devices = new Vector<DevSet>();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			socket.setSoTimeout(TIMEOUT);
			for (int i = 0; i < mSendingCount && devices.isEmpty(); i++) {
				int requestId = mRequestId++;
				byte[] request = getRequest(requestId, OID_MAC_ADDRESS);
				socket.send(new DatagramPacket(request, request.length, InetAddress.getByName("255.255.255.255"), SNMP_PORT));
				try {
					while (true) {
						DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
						socket.receive(reply);
						String value = readResponse(reply.getData(), reply.getLength(), requestId);
						if (value != null && formatMac(value).equalsIgnoreCase(macAddress)) {
							devices.add(new DevSet(reply.getAddress().getHostAddress()));
						}
					}
				} catch (SocketTimeoutException e) {
				}
			}
		} catch (IOException e) {
		}
		return devices;
	}

	/** "0x00:80:..." as "00:80:...". */
	private static String formatMac(String value) {
		return value.startsWith("0x") ? value.substring(2) : value;
	}

	private static byte[] getRequest(int requestId, String oid) {
		byte[] varBind = tlv(0x30, concat(tlv(0x06, encodeOid(oid)), tlv(0x05, new byte[0])));
		byte[] pdu = tlv(0xA0, concat(tlv(0x02, encodeInt(requestId)), tlv(0x02, encodeInt(0)), tlv(0x02, encodeInt(0)),
				tlv(0x30, varBind)));
		return tlv(0x30, concat(tlv(0x02, encodeInt(0)), tlv(0x04, "public".getBytes(StandardCharsets.US_ASCII)), pdu));
	}

	/**
	 * The value of the first variable of a GetResponse with this request id, or null if the
	 * packet is not one; "" for an SNMP error.
	 */
	private static String readResponse(byte[] data, int length, int requestId) {
		try {
			Reader message = new Reader(data, 0, length).enter(0x30);
			message.next(0x02);
			message.next(0x04);
			Reader pdu = message.enter(0xA2);
			if (toLong(pdu.next(0x02)) != requestId) {
				return null;
			}
			if (toLong(pdu.next(0x02)) != 0) {
				return "";
			}
			pdu.next(0x02);
			Reader varBind = pdu.enter(0x30).enter(0x30);
			varBind.next(0x06);
			int tag = varBind.peekTag();
			byte[] value = varBind.next(tag);
			switch (tag) {
			case 0x02:
			case 0x41:
			case 0x42:
			case 0x43:
				return Long.toString(toLong(value));
			case 0x40:
				return InetAddress.getByAddress(value).getHostAddress();
			case 0x04:
				return formatOctets(value);
			default:
				return "";
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String formatOctets(byte[] value) {
		boolean printable = true;
		for (byte b : value) {
			if (b < 0x20 || b > 0x7E) {
				printable = false;
			}
		}
		if (printable) {
			return new String(value, StandardCharsets.US_ASCII);
		}
		StringBuilder text = new StringBuilder("0x");
		for (int i = 0; i < value.length; i++) {
			if (i > 0) {
				text.append(':');
			}
			text.append(String.format("%02X", value[i] & 0xFF));
		}
		return text.toString();
	}

	private static long toLong(byte[] value) {
		long number = value.length > 0 && value[0] < 0 ? -1 : 0;
		for (byte b : value) {
			number = (number << 8) | (b & 0xFF);
		}
		return number;
	}

	private static byte[] encodeInt(int value) {
		byte[] bytes = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
		int start = 0;
		while (start < 3 && ((bytes[start] == 0 && bytes[start + 1] >= 0) || (bytes[start] == -1 && bytes[start + 1] < 0))) {
			start++;
		}
		byte[] result = new byte[4 - start];
		System.arraycopy(bytes, start, result, 0, result.length);
		return result;
	}

	private static byte[] encodeOid(String oid) {
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long arc = Long.parseLong(parts[i]);
			int shift = 0;
			while ((arc >> (shift + 7)) > 0) {
				shift += 7;
			}
			for (; shift > 0; shift -= 7) {
				out.write((int) ((arc >> shift) & 0x7F) | 0x80);
			}
			out.write((int) (arc & 0x7F));
		}
		return out.toByteArray();
	}

	private static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 0x80) {
			out.write(length);
		} else if (length < 0x100) {
			out.write(0x81);
			out.write(length);
		} else {
			out.write(0x82);
			out.write(length >> 8);
			out.write(length);
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** Reads BER elements one after another from data[pos, end). */
	private static class Reader {
		private final byte[] mData;
		private int mPos;
		private final int mEnd;

		Reader(byte[] data, int pos, int end) {
			mData = data;
			mPos = pos;
			mEnd = end;
		}

		int peekTag() throws IOException {
			if (mPos >= mEnd) {
				throw new IOException("end of data");
			}
			return mData[mPos] & 0xFF;
		}

		/** Steps over the next element, which must have this tag, and gives its content. */
		byte[] next(int tag) throws IOException {
			int[] bounds = element(tag);
			byte[] content = new byte[bounds[1] - bounds[0]];
			System.arraycopy(mData, bounds[0], content, 0, content.length);
			return content;
		}

		/** Steps over the next element, which must have this tag, and reads inside it. */
		Reader enter(int tag) throws IOException {
			int[] bounds = element(tag);
			return new Reader(mData, bounds[0], bounds[1]);
		}

		private int[] element(int tag) throws IOException {
			if (peekTag() != tag || mPos + 1 >= mEnd) {
				throw new IOException("unexpected element");
			}
			int length = mData[mPos + 1] & 0xFF;
			int start = mPos + 2;
			if (length >= 0x80) {
				int count = length & 0x7F;
				length = 0;
				for (int i = 0; i < count && start < mEnd; i++) {
					length = (length << 8) | (mData[start++] & 0xFF);
				}
			}
			if (start + length > mEnd) {
				throw new IOException("element longer than its data");
			}
			mPos = start + length;
			return new int[] { start, start + length };
		}
	}
}
