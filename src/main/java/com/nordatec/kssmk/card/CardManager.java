package com.nordatec.kssmk.card;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.nordatec.kssmk.card.pboc.PbocCard;

import java.util.HashMap;
import java.util.List;

/**
 * Entry to the card: the foreground-dispatch filters for IsoDep tags, and the reads and top-up
 * of a tapped tag through card.pboc.PbocCard.
 */
public final class CardManager {
	/**
	 * Used with FILTERS for foreground dispatch: a tag matches when it offers IsoDep.
	 */
	public static final String[][] TECHLISTS = { { IsoDep.class.getName() } };
	public static final IntentFilter[] FILTERS = { new IntentFilter(
			NfcAdapter.ACTION_TECH_DISCOVERED) };

	/** Card number, validity, balance and name, or null when the tag is no known card. */
	public static List<String> loadye(Parcelable parcelable, Resources res) {
		// IsoDep.get gives null for a tag without IsoDep; the cast throws unless parcelable is a
		// Tag.
		IsoDep isodep = IsoDep.get((Tag) parcelable);
		return isodep == null ? null : PbocCard.loadye(isodep, res);
	}

	/** The transaction rows (rq, jylx, jyje), or null when the tag is no known card. */
	public static List<HashMap<String, String>> loadjl(Parcelable parcelable, Resources res) {
		IsoDep isodep = IsoDep.get((Tag) parcelable);
		return isodep == null ? null : PbocCard.loadjl(isodep, res);
	}

	/** Loads mon (in cents) onto the card; the result text, or null when the load failed. */
	public static Object credit(Parcelable parcelable, Resources res, String mon) {
		IsoDep isodep = IsoDep.get((Tag) parcelable);
		return isodep == null ? null : PbocCard.credit(isodep, res, mon);
	}

	public static String buildResult(String info) {
		return info;
	}
}
