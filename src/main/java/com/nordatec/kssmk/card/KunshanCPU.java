/*
 * Reads and changes the purse of a contactless CPU card over ISO 7816 commands. Each entry point
 * first selects DFI_MF and then DFI_EP, and does nothing more if either selection fails. load
 * reads the info file, balance and log into a new card object. credit and spend run a two-step
 * exchange: initialize the card with the amount, pass fields from its reply to MsgOpt, check the
 * returned string, then complete on the card with a date, a time and four MAC bytes taken from
 * that string. In both, the hex of the completion reply is stored as serl.
 */
package com.nordatec.kssmk.card;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.message.Msg;
import com.nordatec.kssmk.card.message.MsgOpt;
import com.nordatec.kssmk.card.tech.Iso7816;
import com.nordatec.kssmk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class KunshanCPU extends PbocCard {
    /**
     * Short file id of the binary file from which the card number, bytes 12 to 19, is read.
     */
    private static final int SFI_EXTRA_CNT = 21;
    private static final int SFI_EXTRA_LOG = 4;

    private KunshanCPU(Iso7816.Tag tag, Resources res) {
        super(tag);
        this.name = res.getString(R.string.name_ks);
    }

    /**
     * Returns null when either selection fails; otherwise the balance, info and log replies are
     * parsed into the new object.
     */
    static final KunshanCPU load(Iso7816.Tag tag, Resources res) {
        KunshanCPU cpu = null;
        if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA_CNT);
            Iso7816.Response CNT = tag.readBinary(SFI_EXTRA_CNT);
            Iso7816.Response CASH = tag.getBalance(true);
            tag.readRandom();
            ArrayList<byte[]> LOG = readLog(tag, SFI_LOG);
            cpu = new KunshanCPU(tag, res);
            cpu.parseBalance(CASH);
            cpu.parseInfo(INFO, CNT);
            cpu.parseLog(LOG);
        }
        return cpu;
    }

    private void parseInfo(Iso7816.Response info, Iso7816.Response cnt) {
        // A failed read or one under 30 bytes clears count, date, serl and version instead of
        // parsing.
        if (!info.isOkey() || info.size() < 30) {
            this.count = null;
            this.date = null;
            this.serl = null;
            this.version = null;
            return;
        }
        byte[] data = info.getBytes();
        this.serl = Util.toHexString(data, 12, 8);
        // Bytes 20 to 27 are printed as two-digit hex, so bytes 0x12 0x34 0x05 0x06 give
        // "1234.05.06" for each half of the range.
        this.date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X", data[20], data[21], data[22], data[23], data[24], data[25], data[26], data[27]);
        this.count = null;
    }

    /**
     * Unlike the two-argument form, this stores the whole reply as hex in serl, with no length
     * check.
     */
    private void parseInfo(Iso7816.Response pay) {
        byte[] payBytes = pay.getBytes();
        this.serl = Util.toHexString(payBytes, 0, payBytes.length);
    }

    static final PbocCard credit(Iso7816.Tag tag, Resources res, String mon) {
        if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA_CNT);
            byte[] infoBytes = INFO.getBytes();
            String kh = Util.toHexString(infoBytes, 12, 8);
            // The amount, a decimal string, is turned into hex and then bytes; four bytes are
            // indexed, so the conversion must yield at least four.
            byte[] MON = Msg.hexStringToBytes(Msg.dec2Hex(mon));
            // A null or refused reply ends the top-up with null and no card object.
            Iso7816.Response COD = tag.initializeForLoad(MON[0], MON[1], MON[2], MON[3]);
            if (COD == null || !COD.isOkey()) {
                return null;
            }
            KunshanCPU cpu = new KunshanCPU(tag, res);
            byte[] codBytes = COD.getBytes();
            // The initialize reply is read at fixed offsets: a 4-byte integer at 0, two bytes at
            // 4, one byte each at 6 and 7, four bytes at 8 and four at 12.
            String random = Util.toHexString(codBytes, 8, 4);
            String mac1 = Util.toHexString(codBytes, 12, 4);
            String kjsq = Util.toHexString(codBytes, 4, 2);
            int jyqje = Util.toInt(codBytes, 0, 4);
            int mon1 = Integer.parseInt(mon);
            String mybbh = Util.toHexString(codBytes, 6, 1);
            String sfbs = Util.toHexString(codBytes, 7, 1);
            MsgOpt opt1 = new MsgOpt();
            String tips = opt1.msgDeal(kjsq, jyqje, mon1, kh, random, mac1, mybbh, sfbs);
            // A reply that is short (the host was not reached) or whose return code at 68 to 71
            // is not 0000 ends the top-up with null.
            if (tips.length() < 106 || !opt1.SUCCESS.equals(tips.substring(68, 72))) {
                return null;
            }
            // Characters 80 to 89 hold a date with two slashes and 90 to 97 a time with two
            // colons; removing the separators gives digits read as hex pairs, so "12:34:56"
            // becomes bytes 0x12 0x34 0x56.
            String jyrq = tips.substring(80, 90);
            String jysj = tips.substring(90, 98);
            String[] ary1 = jyrq.split("\\/");
            String[] ary2 = jysj.split("\\:");
            String zjjyrq1 = ary1[0] + ary1[1] + ary1[2];
            String zjjysj1 = ary2[0] + ary2[1] + ary2[2];
            byte[] RQ = Msg.hexStringToBytes(zjjyrq1);
            byte[] SJ = Msg.hexStringToBytes(zjjysj1);
            // Characters 98 to 105 are eight hex digits, giving the four MAC bytes passed to the
            // completion command.
            byte[] MAC2 = Msg.hexStringToBytes(tips.substring(98, 106));
            Iso7816.Response Pay = tag.creditForLoad(RQ[0], RQ[1], RQ[2], RQ[3], SJ[0], SJ[1], SJ[2], MAC2[0], MAC2[1], MAC2[2], MAC2[3]);
            cpu.parseInfo(Pay);
            return cpu;
        }
        return null;
    }

    @SuppressLint({"SimpleDateFormat"})
    static final PbocCard spend(Iso7816.Tag tag, Resources res, String mon) {
        if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA_CNT);
            byte[] infoBytes = INFO.getBytes();
            String kh = Util.toHexString(infoBytes, 12, 8);
            byte[] MON = Msg.hexStringToBytes(Msg.dec2Hex(mon));
            Iso7816.Response COD = tag.initializeForPurchase(MON[0], MON[1], MON[2], MON[3]);
            if (COD == null || !COD.isOkey()) {
                return null;
            }
            KunshanCPU cpu = new KunshanCPU(tag, res);
            byte[] codBytes = COD.getBytes();
            // Here single bytes sit at 9 and 10, and the four random bytes start at 11, not 8.
            int jyqje = Util.toInt(codBytes, 0, 4);
            String kjsq = Util.toHexString(codBytes, 4, 2);
            String mybbh = Util.toHexString(codBytes, 9, 1);
            String sfbs = Util.toHexString(codBytes, 10, 1);
            String random = Util.toHexString(codBytes, 11, 4);
            int mon1 = Integer.parseInt(mon);
            MsgOpt opt1 = new MsgOpt();
            String tips = opt1.msgsend(kjsq, jyqje, mon1, kh, random, mybbh, sfbs);
            // The return code is checked at characters 68 to 71 as in credit; the MAC is taken
            // from 80 to 87.
            if (tips.length() < 88 || !opt1.SUCCESS.equals(tips.substring(68, 72))) {
                return null;
            }
            SimpleDateFormat rq = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatTime = new SimpleDateFormat("HHmmss");
            // Date and time come from one reading of the phone clock.
            Date rqtime = new Date();
            String jyrq = rq.format(rqtime);
            String jysj = formatTime.format(rqtime);
            // The formatted digits are read as hex pairs, giving four date bytes and three time
            // bytes.
            byte[] RQ = Msg.hexStringToBytes(jyrq);
            byte[] SJ = Msg.hexStringToBytes(jysj);
            byte[] MAC1 = Msg.hexStringToBytes(tips.substring(80, 88));
            Iso7816.Response Pay = tag.debitForPurchase(RQ[0], RQ[1], RQ[2], RQ[3], SJ[0], SJ[1], SJ[2], MAC1[0], MAC1[1], MAC1[2], MAC1[3]);
            cpu.parseInfo(Pay);
            return cpu;
        }
        return null;
    }
}
