/*
 * Stand-in for a device that can't be had: a Kunshan citizen card (a PBOC e-purse) held to the
 * phone. A Robolectric shadow of IsoDep (register it with @Config(shadows = StandInCard.class))
 * whose transceive runs the card in memory: files 3F00/1001 and the PSE names, file 0x15 (serial
 * at 12-19, validity at 20-27), the balance, 23-byte records in file 0x18, GET CHALLENGE, and
 * INITIALIZE FOR LOAD/PURCHASE with CREDIT/DEBIT, which check the host's MAC, change the balance
 * and add a record. A load past the purse's limit of 1000.00 and a purchase past the balance are
 * refused. Every answer is worked out from the command and the card's state.
 *
 * Set up a card with issue(...), add records, and put card.tag() in an intent as
 * NfcAdapter.EXTRA_TAG.
 */
package standin;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.nordatec.kssmk.card.message.Msg;
import com.nordatec.kssmk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(IsoDep.class)
public class StandInCard extends ShadowBasicTagTechnology {
	public static final byte LOAD = 0x02, PURCHASE = 0x06;
	public static final int LIMIT = 100000;
	private static final String PSE = "1PAY.SYS.DDF01", CAC = "A00000000386980701";
	private static final Map<String, Card> CARDS = new HashMap<String, Card>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One card: its files, balance (in cents) and records, the newest first. */
	public static final class Card {
		final byte[] id, info = new byte[30];
		public int balance;
		final List<byte[]> records = new ArrayList<byte[]>();
		int onlineCount, offlineCount;
		/** Only the PSE and CAC names select (no MF/EP by file id): a card KunshanCPU can't read. */
		public boolean byNameOnly;
		/** Balances are sent with the top bit set, as some cards do. */
		public boolean topBit;
		/** READ RECORD of all records is refused, so records are read one at a time. */
		public boolean oneByOne;

		Card(byte[] id) {
			this.id = id;
		}

		/** The tag to tap: put it in an intent as NfcAdapter.EXTRA_TAG. */
		public Tag tag() {
			return Tag.createMockTag(id, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
		}

		/** Adds a record: LOAD or PURCHASE, cents, when as yyyyMMddHHmmss. */
		public Card record(byte type, int cents, String when) {
			add(type, cents, new byte[6], hex(when), type == LOAD ? ++onlineCount : ++offlineCount);
			return this;
		}

		byte[] add(byte type, int cents, byte[] terminal, byte[] dateTime, int count) {
			byte[] r = new byte[23];
			r[0] = (byte) (count >> 8);
			r[1] = (byte) count;
			put(r, 5, cents);
			r[9] = type;
			System.arraycopy(terminal, 0, r, 10, 6);
			System.arraycopy(dateTime, 0, r, 16, 7);
			records.add(0, r);
			if (records.size() > 10) {
				records.remove(10);
			}
			return r;
		}

		byte[] balanceBytes() {
			return put(new byte[4], 0, topBit ? balance | 0x80000000 : balance);
		}
	}

	/** Issues a card: serial of 16 hex digits, valid from and to (yyyyMMdd), balance in cents. */
	public static Card issue(String serial, String from, String to, int balance) {
		Card c = new Card(hex(serial.substring(8)));
		System.arraycopy(hex(serial), 0, c.info, 12, 8);
		System.arraycopy(hex(from + to), 0, c.info, 20, 8);
		c.balance = balance;
		CARDS.put(serial.substring(8).toUpperCase(), c);
		return c;
	}

	/** The MAC the card host and the card share: over the card's random and the amount. */
	public static String mac(String random, long cents) {
		// A PBOC card computes its MACs and TAC with DES keys. This stub uses a CRC-32 over the
		// random and the amount, so only a host that calls mac() agrees with it.
		CRC32 crc = new CRC32();
		crc.update((random.toUpperCase() + ":" + cents).getBytes());
		return String.format("%08X", crc.getValue());
	}

	@RealObject
	private IsoDep realIsoDep;
	/** This tap's state: the application selected and an INITIALIZE waiting for its CREDIT/DEBIT. */
	private boolean selected;
	private int pendingIns, pendingAmount;
	private byte[] pendingTerminal;
	private String pendingRandom;

	@Implementation
	protected byte[] transceive(byte[] cmd) throws IOException {
		Card card = CARDS.get(hexString(realIsoDep.getTag().getId()));
		// A card that is not connected gives an IOException in this stub, while Android's IsoDep
		// throws IllegalStateException for that case and TagLostException when the tag is gone.
		if (card == null || !isConnected()) {
			throw new IOException("Tag was lost.");
		}
		int ins = cmd[1] & 0xFF, p1 = cmd[2] & 0xFF, p2 = cmd[3] & 0xFF;
		byte[] data = cmd.length > 5 ? Arrays.copyOfRange(cmd, 5, 5 + (cmd[4] & 0xFF)) : new byte[0];
		if (ins == 0xA4) {
			String name = p1 == 4 ? new String(data, "ISO-8859-1") : hexString(data);
			boolean found = p1 == 4 ? name.equals(PSE) || hexString(data).equals(CAC)
					: !card.byNameOnly && (name.equals("3F00") || name.equals("1001"));
			selected = found && !name.equals(PSE) && !name.equals("3F00");
			return sw(found ? 0x9000 : 0x6A82);
		}
		if (!selected) {
			return sw(0x6985);
		}
		switch (ins) {
		case 0xB0:
			// The offset in P2 and the length asked for are ignored here, so all 30 bytes always
			// come back, where a card reads from the offset.
			return p1 == (0x80 | 0x15) ? ok(card.info) : sw(0x6A82);
		case 0xB2:
			if (p2 >> 3 != 0x18) {
				return sw(0x6A82);
			}
			if ((p2 & 7) == 5 && card.oneByOne) {
				return sw(0x6A86);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = p1; i >= 1 && i <= card.records.size() && (i == p1 || (p2 & 7) == 5); i++) {
				out.write(card.records.get(i - 1), 0, 23);
			}
			return out.size() == 0 ? sw(0x6A83) : ok(out.toByteArray());
		case 0x5C:
			return ok(card.balanceBytes());
		case 0x84:
			return ok(random());
		case 0x50:
			return initialize(card, p1, data);
		case 0x52:
		case 0x54:
			return complete(card, ins, data);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] initialize(Card card, int p1, byte[] data) {
		int amount = Util.toInt(data, 1, 4);
		if (p1 == 1 && amount > card.balance) {
			return sw(0x9401);
		}
		if (p1 == 0 && card.balance + amount > LIMIT) {
			return sw(0x6A80);
		}
		byte[] rnd = random();
		pendingRandom = hexString(rnd);
		pendingIns = p1 == 0 ? 0x52 : 0x54;
		pendingAmount = amount;
		pendingTerminal = Arrays.copyOfRange(data, 5, 11);
		byte[] r = new byte[p1 == 0 ? 16 : 15];
		System.arraycopy(card.balanceBytes(), 0, r, 0, 4);
		int count = p1 == 0 ? card.onlineCount : card.offlineCount;
		r[4] = (byte) (count >> 8);
		r[5] = (byte) count;
		int at = p1 == 0 ? 6 : 9;
		r[at] = 0x01;  // key version
		r[at + 1] = 0x00;  // algorithm
		System.arraycopy(rnd, 0, r, at + 2, 4);
		if (p1 == 0) {
			System.arraycopy(hex(mac(pendingRandom, -amount)), 0, r, 12, 4);
		}
		return ok(r);
	}

	/** CREDIT FOR LOAD (date 0-3, time 4-6, MAC2 7-10) or DEBIT (serial 0-3, date 4-7, time 8-10, MAC1 11-14). */
	private byte[] complete(Card card, int ins, byte[] data) {
		if (pendingIns != ins) {
			return sw(0x6901);
		}
		int at = ins == 0x52 ? 0 : 4, amount = pendingAmount;
		if (!hexString(Arrays.copyOfRange(data, at + 7, at + 11)).equals(mac(pendingRandom, amount))) {
			return sw(0x9302);
		}
		pendingIns = 0;
		card.balance += ins == 0x52 ? amount : -amount;
		int count = ins == 0x52 ? ++card.onlineCount : ++card.offlineCount;
		byte[] rec = card.add(ins == 0x52 ? LOAD : PURCHASE, amount, pendingTerminal,
				Arrays.copyOfRange(data, at, at + 7), count);
		CRC32 crc = new CRC32();
		crc.update(rec);
		byte[] tac = put(new byte[4], 0, (int) crc.getValue());
		// DEBIT answers the TAC and the card's MAC2
		return ok(ins == 0x52 ? tac : concat(tac, hex(mac(pendingRandom, -amount))));
	}

	private static byte[] random() {
		byte[] r = new byte[4];
		RANDOM.nextBytes(r);
		return r;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] ok(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] put(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (24 - 8 * i));
		}
		return b;
	}

	private static byte[] hex(String s) {
		return Msg.hexStringToBytes(s);
	}

	private static String hexString(byte[] b) {
		return Util.toHexString(b, 0, b.length);
	}
}
