/*
 * Reads, tops up and debits a card over an ISO 7816 tag, always after selecting DFI_MF and then
 * DFI_EP. load reads the info file, the balance and the transaction log, then hands them to the
 * PbocCard parsers, which write the shared static serl, date and cash fields. credit and spend run
 * a two-step exchange. The card's initialize reply and the card number go through MsgOpt to a
 * host. The date, time and MAC slices of the host's reply then go back to the card to finish the
 * load or the purchase.
 */
package com.nordatec.kssmk.card.pboc;

import android.content.res.Resources;

import com.nordatec.kssmk.R;
import com.nordatec.kssmk.card.message.Msg;
import com.nordatec.kssmk.card.message.MsgOpt;
import com.nordatec.kssmk.card.tech.Iso7816;
import com.nordatec.kssmk.util.Util;

import java.util.ArrayList;

final class KunshanCPU extends PbocCard {

    static final private int SFI_EXTRA_CNT = 0x15;
    private static final int SFI_EXTRA_LOG = 0x04;


    private KunshanCPU(Iso7816.Tag tag, Resources res) {
        super(tag);

        // name is static, so each construction sets the name that later loadye lists report.
        name = res.getString(R.string.name_ks);
    }

    /**
     * Returns null when either select fails. Otherwise it does every read first and parses
     * afterwards, and each parser checks its response's isOkey itself.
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

    /**
     * Reads only info. A failed reply, or one under 30 bytes, leaves all four fields null. serl is
     * bytes 12-19 as hex, and date is bytes 20-27 with each byte printed as two hex digits.
     */
    private void parseInfo(Iso7816.Response info, Iso7816.Response cnt) {
        count = null;
        date = null;
        version = null;
        serl = null;

        if (info.isOkey() && info.size() >= 30) {
            byte[] d = info.getBytes();

            serl = Util.toHexString(d, 12, 8);
            date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X",
                    d[20], d[21], d[22], d[23],
                    d[24], d[25], d[26], d[27]);
        }
    }

    /**
     * Stores the card's whole reply to the final load or purchase command as hex in serl.
     * PbocCard.credit and spend then hand that to CardManager.buildResult.
     */
    private void parseInfo(Iso7816.Response pay) {
        byte[] e = pay.getBytes();
        serl = Util.toHexString(e, 0, e.length);
    }

    /**
     * mon must be a decimal string, or Integer.parseInt throws NumberFormatException. MON must
     * hold at least four bytes. Returns null when a select fails, the card refuses the first
     * command or the host gives no successful reply.
     */
    static final PbocCard credit(Iso7816.Tag tag, Resources res, String mon) {
        if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA_CNT);
            byte[] d = INFO.getBytes();
            // kh is the card number from bytes 12-19 of the info file, the same slice that load
            // stores as serl.
            String kh = Util.toHexString(d, 12, 8);
            // The decimal amount goes through dec2Hex and hexStringToBytes, and its first four
            // bytes become the initialize-for-load arguments.
            byte[] MON = Msg.hexStringToBytes(Msg.dec2Hex(mon));
            Iso7816.Response COD = tag.initializeForLoad(MON[0],MON[1],MON[2],MON[3]);
            if (COD != null && COD.isOkey()) {
            KunshanCPU cpu = new KunshanCPU(tag, res);
            byte[] c = COD.getBytes();
            // The initialize reply is cut at fixed offsets: 0-3 jyqje, 4-5 kjsq, 6 mybbh, 7 sfbs,
            // 8-11 random, 12-15 mac1.
            String random = Util.toHexString(c, 8, 4);
            String mac1 = Util.toHexString(c, 12, 4);
            String kjsq =  Util.toHexString(c, 4, 2);
            int jyqje = Util.toInt(c, 0, 4);
            int mon1 = Integer.parseInt(mon);
            String mybbh = Util.toHexString(c, 6, 1);
            String sfbs = Util.toHexString(c, 7, 1);
            MsgOpt msgOpt = new MsgOpt();
            // mon1 is the same amount as MON, but in decimal; msgDeal returns the host's reply as
            // a fixed-position string.
            String tips = msgOpt.msgDeal(kjsq,jyqje,mon1,kh,random,mac1,mybbh,sfbs);
            // A reply shorter than 106 characters (the host was not reached) or with a return
            // code other than 0000 at 68-72 ends the top-up with null. The date slice is split on
            // "/" and the time slice on ":".
            if (tips.length() < 106 || !msgOpt.SUCCESS.equals(tips.substring(68, 72))) {
                return null;
            }
            String jyrq =  tips.substring(80, 90);
            String jysj =  tips.substring(90, 98);
            String[] ary1 = jyrq.split("\\/");
            String[] ary2 = jysj.split("\\:");
            // Removing the separators leaves eight date digits and six time digits, which are read
            // as hex, so RQ fills RQ[0]-RQ[3] and SJ fills SJ[0]-SJ[2]. For example, "12:34:56"
            // becomes "123456". A slice without two separators makes ary1[2] or ary2[2] throw
            // ArrayIndexOutOfBoundsException.
            String zjjyrq1 = ary1[0] + ary1[1] + ary1[2];
            String zjjysj1 = ary2[0] + ary2[1] + ary2[2];
            byte[] RQ = Msg.hexStringToBytes(zjjyrq1);
            byte[] SJ = Msg.hexStringToBytes(zjjysj1);
            byte[] MAC2 = Msg.hexStringToBytes(tips.substring(98, 106));
            // MAC2, taken from characters 98-106, completes the load, and the card's reply is then
            // kept by parseInfo(Pay).
            Iso7816.Response  Pay= tag.creditForLoad(RQ[0], RQ[1],RQ[2],RQ[3],SJ[0],SJ[1],SJ[2],MAC2[0],MAC2[1],MAC2[2],MAC2[3]);
            cpu.parseInfo(Pay);
            return cpu;
        }}
        return null;
    }

    /**
     * Same flow as credit, but the first response has a different layout: bytes 0-3 give jyqje,
     * 4-5 kjsq, 9 mybbh, 10 sfbs, 11-14 random.
     */
    static final PbocCard spend(Iso7816.Tag tag, Resources res, String mon) {
        if (tag.selectByID(DFI_MF).isOkey() && tag.selectByID(DFI_EP).isOkey()) {
            Iso7816.Response INFO = tag.readBinary(SFI_EXTRA_CNT);
            byte[] d = INFO.getBytes();
            String kh = Util.toHexString(d, 12, 8);
            byte[] MON = Msg.hexStringToBytes(Msg.dec2Hex(mon));
            // The same amount bytes as credit, but this prepares the card for a purchase instead
            // of a load.
            Iso7816.Response COD = tag.initializeForPurchase(MON[0],MON[1],MON[2],MON[3]);
            if (COD != null && COD.isOkey()) {
                KunshanCPU cpu = new KunshanCPU(tag, res);
                byte[] c = COD.getBytes();
                int jyqje = Util.toInt(c, 0, 4);
                String kjsq =  Util.toHexString(c, 4, 2);
                String mybbh = Util.toHexString(c, 9, 1);
                String sfbs = Util.toHexString(c, 10, 1);
                String random = Util.toHexString(c, 11, 4);
                int mon1 = Integer.parseInt(mon);
                MsgOpt msgOpt = new MsgOpt();
                // Unlike credit, no MAC from the card goes to the host, and the host's reply is
                // checked at the same offsets.
                String tips = msgOpt.msgsend(kjsq,jyqje,mon1,kh,random, mybbh,sfbs);
                if (tips.length() < 106 || !msgOpt.SUCCESS.equals(tips.substring(68, 72))) {
                    return null;
                }
                // The card gets the date and time that the host's MAC1 goes with.
                String jyrq = tips.substring(80, 90);
                String jysj = tips.substring(90, 98);
                String[] ary1 = jyrq.split("\\/");
                String[] ary2 = jysj.split("\\:");
                String zjjyrq1 = ary1[0] + ary1[1] + ary1[2];
                String zjjysj1 = ary2[0] + ary2[1] + ary2[2];
                byte[] RQ = Msg.hexStringToBytes(zjjyrq1);
                byte[] SJ = Msg.hexStringToBytes(zjjysj1);
                byte[] MAC1 = Msg.hexStringToBytes(tips.substring(98, 106));
                // debitForPurchase finishes the purchase with the host's date, time and MAC1.
                Iso7816.Response  Pay= tag.debitForPurchase(RQ[0], RQ[1],RQ[2],RQ[3],SJ[0],SJ[1],SJ[2],MAC1[0],MAC1[1],MAC1[2],MAC1[3]);
                cpu.parseInfo(Pay);
                return cpu;
            }}
        return null;
    }

}
