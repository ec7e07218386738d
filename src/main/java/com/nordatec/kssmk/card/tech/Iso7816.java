package com.nordatec.kssmk.card.tech;

import android.nfc.tech.IsoDep;

import com.nordatec.kssmk.util.Util;

import java.io.IOException;
import java.util.Arrays;

/**
 * ISO 7816-4 / PBOC e-purse commands over an IsoDep tag.
 */
public class Iso7816 {
	/** Terminal number sent with INITIALIZE FOR LOAD and PURCHASE: AB 12 34 56 78 90. */
	private static final byte[] TERMINAL = { (byte) 0xAB, 0x12, 0x34, 0x56, 0x78, (byte) 0x90 };
	/**
	 * Key index, the first data byte of both INITIALIZE commands.
	 */
	private static final byte KEY_INDEX = 0x01;

	/** A card reply: the data without its status word, and the status word. */
	public static final class Response {
		private final byte[] data;
		private final int sw;

		public Response(byte[] raw) {
			// A failed exchange or a reply under two bytes gives sw -1, so isOkey is false and the
			// data is empty.
			if (raw == null || raw.length < 2) {
				data = new byte[0];
				sw = -1;
			} else {
				data = Arrays.copyOf(raw, raw.length - 2);
				// The last two bytes are SW1 SW2, read big-endian: 90 00 gives 0x9000.
				sw = Util.toInt(raw, raw.length - 2, 2);
			}
		}

		public boolean isOkey() {
			return sw == 0x9000;
		}

		public int size() {
			return data.length;
		}

		public byte[] getBytes() {
			return data;
		}
	}

	public static final class Tag {
		private final IsoDep nfcTag;
		private final byte[] id;

		public Tag(IsoDep tag) {
			nfcTag = tag;
			id = tag.getTag().getId();
		}

		public String getID() {
			return Util.toHexString(id, 0, id.length);
		}

		public void connect() {
			try {
				nfcTag.connect();
			} catch (IOException e) {
				// a later transceive fails and gives a failed Response
			}
		}

		public void close() {
			try {
				nfcTag.close();
			} catch (IOException e) {
				// nothing to release
			}
		}

		/** Sends one APDU; a failed exchange gives a failed Response. */
		public Response transceive(byte[] cmd) {
			try {
				return new Response(nfcTag.transceive(cmd));
			} catch (IOException e) {
				return new Response(null);
			}
		}

		public Response selectByID(byte... fid) {
			// le -1: SELECT by file id sends no Le byte.
			return transceive(apdu(0x00, 0xA4, 0x00, 0x00, fid, -1));
		}

		public Response selectByName(byte... name) {
			return transceive(apdu(0x00, 0xA4, 0x04, 0x00, name, 0x00));
		}

		/** READ BINARY of the file with short id sfi, from its start. */
		public Response readBinary(int sfi) {
			// P1 bit 8 marks P1's low five bits as the short file id; e.g. sfi 0x15 gives P1 0x95.
			// P2 0 is the offset.
			return transceive(apdu(0x00, 0xB0, 0x80 | (sfi & 0x1F), 0x00, null, 0x00));
		}

		/** READ RECORD of every record of the file sfi, from record 1. */
		public Response readRecord(int sfi) {
			// P2 = sfi << 3 | 5 reads all records from record P1 on; e.g. sfi 0x18 gives P2 0xC5.
			return transceive(apdu(0x00, 0xB2, 0x01, (sfi << 3) | 0x05, null, 0x00));
		}

		/** READ RECORD number index of the file sfi. */
		public Response readRecord(int sfi, int index) {
			// P2 = sfi << 3 | 4 reads record number P1 only; e.g. sfi 0x18, index 3 gives P1 03,
			// P2 C4.
			return transceive(apdu(0x00, 0xB2, index, (sfi << 3) | 0x04, null, 0x00));
		}

		/** GET BALANCE of the e-purse (isEP) or the e-deposit. */
		public Response getBalance(boolean isEP) {
			// P2 2 picks the e-purse, 1 the e-deposit; Le 4 asks for the four balance bytes.
			return transceive(apdu(0x80, 0x5C, 0x00, isEP ? 0x02 : 0x01, null, 0x04));
		}

		/** GET CHALLENGE of four random bytes. */
		public Response readRandom() {
			return transceive(apdu(0x00, 0x84, 0x00, 0x00, null, 0x04));
		}

		/** INITIALIZE FOR LOAD of the e-purse with the four amount bytes. */
		public Response initializeForLoad(byte m1, byte m2, byte m3, byte m4) {
			return transceive(apdu(0x80, 0x50, 0x00, 0x02, initData(m1, m2, m3, m4), 0x10));
		}

		/** INITIALIZE FOR PURCHASE from the e-purse with the four amount bytes. */
		public Response initializeForPurchase(byte m1, byte m2, byte m3, byte m4) {
			return transceive(apdu(0x80, 0x50, 0x01, 0x02, initData(m1, m2, m3, m4), 0x0F));
		}

		/** CREDIT FOR LOAD with the host's date, time and MAC2. */
		public Response creditForLoad(byte d1, byte d2, byte d3, byte d4, byte t1, byte t2, byte t3,
				byte c1, byte c2, byte c3, byte c4) {
			byte[] data = { d1, d2, d3, d4, t1, t2, t3, c1, c2, c3, c4 };
			return transceive(apdu(0x80, 0x52, 0x00, 0x00, data, 0x04));
		}

		/** DEBIT FOR PURCHASE with terminal serial 1, the date, time and MAC1. */
		public Response debitForPurchase(byte d1, byte d2, byte d3, byte d4, byte t1, byte t2, byte t3,
				byte c1, byte c2, byte c3, byte c4) {
			// Four-byte terminal serial, fixed at 1, then date, time and MAC1: fifteen bytes in
			// all.
			byte[] data = { 0, 0, 0, 1, d1, d2, d3, d4, t1, t2, t3, c1, c2, c3, c4 };
			return transceive(apdu(0x80, 0x54, 0x01, 0x00, data, 0x08));
		}

		private static byte[] initData(byte m1, byte m2, byte m3, byte m4) {
			// Key index, four amount bytes, six terminal bytes: eleven bytes.
			byte[] data = new byte[11];
			data[0] = KEY_INDEX;
			data[1] = m1;
			data[2] = m2;
			data[3] = m3;
			data[4] = m4;
			System.arraycopy(TERMINAL, 0, data, 5, 6);
			return data;
		}

		/** Builds CLA INS P1 P2 [Lc data] [Le]; le below 0 sends no Le. */
		private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data, int le) {
			int lc = data == null ? 0 : data.length;
			// Four header bytes, plus Lc and data when data is non-empty, plus Le when le >= 0;
			// e.g. five data bytes with Le give 11 bytes.
			byte[] cmd = new byte[4 + (lc > 0 ? 1 + lc : 0) + (le >= 0 ? 1 : 0)];
			cmd[0] = (byte) cla;
			cmd[1] = (byte) ins;
			cmd[2] = (byte) p1;
			cmd[3] = (byte) p2;
			if (lc > 0) {
				cmd[4] = (byte) lc;
				System.arraycopy(data, 0, cmd, 5, lc);
			}
			// Le 0 is still sent, as a 00 byte.
			if (le >= 0) {
				cmd[cmd.length - 1] = (byte) le;
			}
			return cmd;
		}
	}
}
