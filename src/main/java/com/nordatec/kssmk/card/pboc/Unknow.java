/*
 * Fallback reader, tried after KunshanCPU fails. It selects applications by name, first DFN_PSE
 * and then DFN_SRV, reads the info file, balance and log, and stores them through the shared
 * PbocCard parsers.
 */
package com.nordatec.kssmk.card.pboc;

import android.content.res.Resources;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.tech.Iso7816;

import java.util.ArrayList;

final class Unknow extends PbocCard {
	private static final byte[] DFN_SRV    =
    		{(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};

    
    private Unknow(Iso7816.Tag tag, Resources res) {
        super(tag);

        name    = res.getString(R.string.name_cac);
    }

    static final Unknow load(Iso7816.Tag tag, Resources res) {
        Unknow tid = null;

        if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA);
            Iso7816.Response CASH = tag.getBalance(true);
            ArrayList<byte[]> LOG = readLog(tag, SFI_LOG);
            
            tid = new Unknow(tag, res);
            tid.parseBalance(CASH);
            // 11 is outside parseInfo's decimal range of 1-10, so serl becomes bytes 12-19 as hex.
            tid.parseInfo(INFO, 11, false);
            tid.parseLog(LOG);
        }

        return tid;
    }
}
