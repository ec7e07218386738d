/*
 * Fallback card type for PbocCard. A card counts as this type only when both the payment
 * environment and DFN_SRV select successfully; the second select is not sent if the first fails.
 * All reads finish before the object is built, and parseInfo gets 11, so the serial takes the hex
 * branch.
 */
package com.nordatec.kssmk.card;

import android.content.res.Resources;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.tech.Iso7816.Response;
import com.nordatec.kssmk.card.tech.Iso7816.Tag;

import java.util.ArrayList;

// 未知类型卡
final class Unknow extends PbocCard {
	private static final byte[] DFN_SRV = { (byte) 0xA0, 0, 0, 0, 3, (byte) 0x86,
			(byte) 0x98, 7, 1 }; // CAC卡应用AID

	private Unknow(Tag tag, Resources res) {
		super(tag);
		name = res.getString(R.string.name_cac);
	}

	final static Unknow load(Tag tag, Resources res) {
		Unknow card = null;
		if (tag.selectByName(DFN_PSE).isOkey()
				&& tag.selectByName(DFN_SRV).isOkey()) {
			Response info = tag.readBinary(SFI_EXTRA);// 21
			Response balance = tag.getBalance(true);
			ArrayList<byte[]> logs = readLog(tag,  SFI_LOG);// 24
			card = new Unknow(tag, res);
			card.parseBalance(balance);
			card.parseInfo(info, 11, false);

			card.parseLog(logs);
		}
		return card;
	}
}
