package com.nordatec.kssmk.util;

public class Util {
	/** Big-endian int from len bytes at offset. */
	public static int toInt(byte[] b, int offset, int len) {
		// Four bytes fill the int; a fifth shifts the first out.
		int ret = 0;
		for (int i = offset; i < offset + len; ++i) {
			// e.g. bytes 90 00 give 0x9000.
			ret = (ret << 8) | (b[i] & 0xFF);
		}
		return ret;
	}

	/** Int from len bytes at offset in reversed order (the lowest byte first). */
	public static int toIntR(byte[] b, int offset, int len) {
		int ret = 0;
		for (int i = offset + len - 1; i >= offset; --i) {
			// e.g. bytes 10 27 give 0x2710 = 10000.
			ret = (ret << 8) | (b[i] & 0xFF);
		}
		return ret;
	}

	public static String toHexString(byte[] d, int offset, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; ++i) {
			sb.append(String.format("%02X", d[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String toAmountString(float value) {
		// Uses the default locale's decimal mark.
		return String.format("%.2f", value);
	}
}
