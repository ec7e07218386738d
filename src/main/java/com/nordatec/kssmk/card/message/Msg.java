/*
 * String and byte helpers for fixed-width text messages. They pad to a byte length, write a
 * six-digit length prefix, insert an eight-character check code, and convert between decimal, hex
 * and BCD. MsgOpt uses the padding, then addMsgLength, then addMAC, so the length is in place
 * before the check code is computed.
 */
package com.nordatec.kssmk.card.message;

import java.io.ByteArrayOutputStream;

public class Msg {
	
	/**
	 * 向右补零 @param stringBeAdd 需要补零的字符串 @param totalLength
	 * 补零后的字符串总长度 @return
	 */
	public static String appendZeroRight(String stringBeAdd, int totalLength) {
		String finalStr = stringBeAdd;
		// Lengths are counted in bytes of the default charset, so a multi-byte character takes
		// more than one slot. A string already at or past totalLength comes back unchanged, never
		// truncated.
		int addLength = totalLength - finalStr.getBytes().length;
		if (finalStr.getBytes().length < totalLength) {
			finalStr += generateZeroStr(addLength);
		}
		return finalStr;
	}
	
	public static String generateZeroStr(int length) {
		return generateFixupStr("0", length);
	}
	
	/**
	 * 向左补零(需要补零的地方用此方法) @param stringBeAdd 需要补零的字符串 @param
	 * totalLength 补零后的字符串总长度 @return
	 */
	public static String appendZeroLeft(String stringBeAdd, int totalLength) {
		String finalStr = stringBeAdd;
		if (finalStr.getBytes().length < totalLength) {
			finalStr = generateZeroStr(totalLength - finalStr.getBytes().length) + finalStr;
		}
		return finalStr;
	}
	
	public static String appendBlankRight(String stringBeAdd, int totalLength) {
		String finalStr = stringBeAdd;
		int addLength = totalLength - finalStr.getBytes().length;
		if (finalStr.getBytes().length < totalLength) {
			finalStr += generateBlankStr(addLength);
		}
		return finalStr;
	}
	
	public static String generateBlankStr(int blankLength) {
		return generateFixupStr(" ", blankLength);
	}
	
	/**
	 * A length of zero or below yields an empty string.
	 */
	public static String generateFixupStr(String fixupStr, int length) {
		String finalyStr = "";
		for (int i = 0; i < length; i++) {
			finalyStr += fixupStr;
		}
		return finalyStr;
	}
	
	/**
	 * 添加报文长度
	 * @param s
	 * @return
	 */
	public static String addMsgLength(String s) {
		// The first six characters are a placeholder, replaced by the zero-padded byte length of
		// the rest. A 200-byte tail gives 000200; s needs at least six characters.
		String tailText = s.substring(6, s.length());
		int msgByteLength = tailText.getBytes().length;
		
		String msgLength = appendZeroLeft(Integer.toString(msgByteLength), 6);
		return msgLength + tailText;
	}
	
	/**
	 * 添加MAC并返回
	 * @param s
	 * @param macKey
	 * @return
	 */
	public static String addMAC(String s, int macKey) {
		// Characters 72..79 form the code slot. They are cut out, the code is computed over
		// everything else, and the eight result characters go back in the same place, so s needs
		// at least 80 characters.
		String sourceMsg = s.substring(0, 72) + s.substring(80, s.length());
		String secretStr = createaSecret(sourceMsg, macKey);
		return s.substring(0, 72) + secretStr + s.substring(80, s.length());
	}
	
	/**
	 * Each byte, read as 0..255, adds i*byte % (macKey+97) + i to slot i % 8, kept modulo 256.
	 * With macKey 0 the first byte adds nothing, so slot 0 stays 'a' (97).
	 */
	public static String createaSecret(String s, int macKey) {
		// 根据需要进行的运算，保存运算结果
		char[] result = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h' };
		// 把源数据转换为 8比特数据
		byte[] sourceByteArr = s.getBytes();
		for (int i = 0; i < sourceByteArr.length; i++) {
			short tmp = sourceByteArr[i];
			if (tmp < 0) {
				tmp += 256;
			}
			// 将 (i × 字节值 % (macKey + 97) + i) 累加到第 i % 8 位，并按256取模
			result[i % 8] += i * tmp % (macKey + 97) + i;
			result[i % 8] = (char) ((short) result[i % 8] % 256);
		}
		
		// Each slot is mapped into 1..126, and values below '!' are raised by i*7+33, so every
		// character ends between '!' and '~'. For example, slot value 97 ends as 'b'.
		for (int i = 0; i < 8; i++) {
			int tempChar = result[i];
			if (tempChar <= 0) {
				tempChar = -tempChar;
			}
			result[i] = (char) tempChar;
			result[i] = (char) (result[i] % 126 + 1);
			if (result[i] < '!') {
				result[i] += i * 7 + 33;
			}
			if (result[i] == '|') {
				result[i] = (char) (126 - i);
			}
		}
		
		return new String(result);
	}
	
	/**
	 * s is read as a signed decimal int, and its 32 bits are printed as eight uppercase hex
	 * digits: "255" gives 000000FF and "-1" gives FFFFFFFF. Non-numeric input throws
	 * NumberFormatException.
	 */
	public static String dec2Hex(String s) {
		StringBuffer sb = new StringBuffer();
		int k = Integer.parseInt(s);
		for (int i = 0, j; i < 8; i++) {
			j = (k >> (7 - i % 8) * 4) & 0xf;
			if (j < 0xa) {
				sb.append(j);
			} else {
				sb.append((char) ('A' + j - 0xa));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 将十六进制字符串转化为字节码
	 * 
	 * @param hexString
	 *            十六进制字符串
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input returns null. Lowercase is accepted via toUpperCase, and with an odd
		// length the last character is ignored, so "1a" gives 0x1A.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	
	/**
	 * 将char转化为byte
	 * 
	 * @param c
	 *            char
	 * @return byte
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	private static byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}
	
	/**
	 * BCD转换器，将数字转换成BCD标示的 字节数组
	 * 
	 * @param src
	 * @return byte[]
	 */
	public static byte[] str2cbcd(String src) {
		// Odd-length input gets a leading zero, then each digit pair packs into one byte, so "123"
		// becomes 01 23.
		if ((src.length() % 2) != 0) {
			src = "0" + src;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		char[] cs = src.toCharArray();
		for (int i = 0; i < cs.length; i += 2) {
			int high = cs[i] - 48;
			int low = cs[i + 1] - 48;
			baos.write(high << 4 | low);
		}
		return baos.toByteArray();
	}
	
	public static Long hex2dec(String e) { // 十六进制转十进制
		return Long.parseLong(e, 16);
	}
	
	/**
	 * 将16进制字符串转换成相应的数组b
	 * 
	 */
	public static final byte[] hexStr2Bytes(String src) {
		// Each pair is parsed with radix 16, so a trailing odd character is dropped and a non-hex
		// pair throws NumberFormatException.
		int l = src.length() / 2;
		byte ret[] = new byte[l];
		for (int i = 0; i < l; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}
}
