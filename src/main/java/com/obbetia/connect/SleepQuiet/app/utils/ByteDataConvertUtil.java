package com.obbetia.connect.SleepQuiet.app.utils;

public class ByteDataConvertUtil {

	/** Two upper-case hex digits per byte, no separators: {0x12, 0xAB} gives "12AB". */
	public static String to16String(byte[] data, int start, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < start + len; i++) {
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}

	/** Unsigned big-endian value: {0x01, 0x02} gives 258. */
	public static int BinToInt(byte[] data, int start, int len) {
		int value = 0;
		for (int i = start; i < start + len; i++) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}
}
