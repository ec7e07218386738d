/*
 * Base card reader, plus the static entry points the app calls with an IsoDep. loadye and loadjl
 * connect, try KunshanCPU.load and then Unknow.load, and close the tag. credit and spend delegate
 * to KunshanCPU and close the tag in a finally block. Subclasses parse their responses through
 * parseInfo, parseBalance and parseLog. serl, cash, date and name are static, so loadye reads
 * whatever the last load wrote, not fields of the returned object.
 */
package com.nordatec.kssmk.card.pboc;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import com.nordatec.kssmk.card.CardManager;
import com.nordatec.kssmk.card.tech.Iso7816;
import com.nordatec.kssmk.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PbocCard {
    /**
     * These are type-byte values at record offset 9 that parseLog labels as spending; any other
     * value is labeled a top-up.
     */
    static protected final byte TRANS_CSU = 0x06;
    static protected final byte TRANS_CSU_CPX = 0x09;
    /**
     * Used only as readLog's initial list capacity; the per-record loop stops after record 10 on
     * its own.
     */
    static protected final int MAX_LOG = 10;
    static protected final byte[] DFI_MF = {(byte) 0x3F, (byte) 0x00};
    static protected final byte[] DFI_EP = {(byte) 0x10, (byte) 0x01};

    static protected final byte[] TER_NUM = {(byte) 0x41, (byte) 0x42, (byte) 0x31, (byte) 0x32, (byte) 0x33, (byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38, (byte) 0x39, (byte) 0x30};

    static protected final byte[] DFN_PSE = {(byte) 0x31, (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2E, (byte) 0x44, (byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31};
    static protected final byte[] DFN_PXX = {(byte) 0x50};
    static protected final int SFI_EXTRA = 0x15;
    static protected final int SFI_LOG = 0x18;

    protected String  count;
    // 应用版本号
    protected String version;
    // 卡序列号
    static protected String serl;
    // 账户余额
    static protected String cash;
    // 卡有效期: XXXX.XX.XX-XXXX.XX.XX
    static protected String date;
    // 应用名称
    static protected String name;
    // 卡ID
    protected String id;

    protected String log;
    protected String mac1;
    protected String ran;
    protected String strrandom;
    protected  byte[] rescode;
    /**
     * Holds one map per log record, with keys rq, jylx and jyje; parseLog sets it and loadjl
     * returns it.
     */
    protected List<HashMap<String, String>> jyjlList;

    /**
     * Returns serial, validity, balance and name in that order, or null when neither loader
     * recognises the card. Single entries can be null when their read failed.
     */
    static public List<String> loadye(IsoDep tech, Resources res) {
        Iso7816.Tag tag = new Iso7816.Tag(tech);
        tag.connect();

        PbocCard tid  = KunshanCPU.load(tag, res);
        if (tid      == null) tid  = Unknow.load(tag, res);
        
        tag.close();

        List<String> itemList = new ArrayList<String>();
        itemList.add(serl);
        itemList.add(date);
        itemList.add(cash);
        itemList.add(name);
        if(tid==null) {
            itemList = null;
        }
        return itemList;
    }

    static public List<HashMap<String, String>> loadjl(IsoDep tech, Resources res) {
        Iso7816.Tag tag = new Iso7816.Tag(tech);
        tag.connect();

        PbocCard tid  = KunshanCPU.load(tag, res);
        if (tid      == null) tid  = Unknow.load(tag, res);

        tag.close();
        List<HashMap<String, String>> itemList = null;
        if(tid!=null){
            itemList=tid.jyjlList;
        }
        return itemList;
    }

    protected PbocCard(Iso7816.Tag tag) {
        id = tag.getID();
    }

    /**
     * When dec is 1-10, dec bytes ending at byte 19 are printed as an unsigned decimal. bigEndian
     * reads them via toIntR from byte 19; otherwise toInt reads from byte 20-dec, so dec 4 reads
     * bytes 16-19. Any other dec, such as the 11 that Unknow passes, gives bytes 12-19 as hex.
     */
    protected void parseInfo(Iso7816.Response data, int dec, boolean bigEndian) {
        count   = null;
        date    = null;
        version = null;
        serl    = null;
        
        if (!data.isOkey() || data.size() < 30) return;

        byte[] d = data.getBytes();

        if ( dec >= 1 && dec <= 10 ) {            
            serl = bigEndian
                    ? String.format( "%d", 0xFFFFFFFFL & Util.toIntR(d, 19, dec)          )  
                    : String.format( "%d", 0xFFFFFFFFL & Util.toInt (d, 20-dec, dec)      );

        } else {
            serl = Util.toHexString(d, 12, 8);
        }
        
        date    = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X",
                                d[20], d[21], d[22], d[23],
                                d[24], d[25], d[26], d[27]);
    }

    /**
     * Cuts a successful reply into 23-byte records and appends them to l, dropping any trailing
     * partial record. A 50-byte reply gives N = 27, records at 0 and 23, and 4 dropped bytes.
     * Returns false for a failed reply or one under 23 bytes, which readLog treats as the end of
     * the log.
     */
    static protected boolean addLog(Iso7816.Response r, ArrayList<byte[]> l) {
        if (r.isOkey()) {
            byte[] raw = r.getBytes();
            int N = raw.length - 23;

            if (N >= 0) {
                for (int s = 0; s <= N; s += 23) {
                    int e = s + 23;
                    l.add(Arrays.copyOfRange(raw, s, e));
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Tries readRecord(sfi) first to get all the records in one reply. If that fails, it reads
     * records 1 to 10 one at a time and stops at the first one that addLog rejects.
     */
    static protected ArrayList<byte[]> readLog(Iso7816.Tag tag, int sfi) {
        ArrayList<byte[]> ret = new ArrayList<byte[]>(MAX_LOG);
        Iso7816.Response rsp  = tag.readRecord(sfi);

        if (rsp.isOkey()) {
            addLog(rsp, ret);
        } else {
            int i = 1;

            for (; i <= 10; ++i) {
                Iso7816.Response item = tag.readRecord(sfi, i);

                if (!addLog(item, ret)) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Each record gives its amount in hundredths from bytes 5-8, its type from byte 9, and its
     * date and time from bytes 16-22 as hex digit pairs. Records whose amount reads negative are
     * skipped, and so are null lists.
     */
    protected void parseLog(ArrayList<byte[]>... logs) {
        StringBuilder r = new StringBuilder();
        List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        for (ArrayList<byte[]> log : logs) {
            if (log != null) {
                for (byte[] v : log) {
                    int cash = Util.toInt(v, 5, 4);
                    if (cash >= 0) {
                        String rq = String.format("%02X%02X-%02X-%02X %02X:%02X ",
                                v[16], v[17], v[18], v[19],
                                v[20], v[21], v[22]);
                        String s  =  "消费";
                        if( v[9] == PbocCard.TRANS_CSU ||  v[9] == PbocCard.TRANS_CSU_CPX ) {
                            s  =  "消费";
                        } else {
                            s  = "充值";
                        }
                        String jyje = Util.toAmountString(cash / 100.0f)+"元";
                        HashMap<String, String> mapItem = new HashMap<String, String>();
                        mapItem.put("rq", rq);
                        mapItem.put("jylx", s);
                        mapItem.put("jyje", jyje);
                        mapList.add(mapItem);
                    }
                }
            }
        }

        this.log = r.toString();
        this.jyjlList = mapList;
    }

    /**
     * A value outside ±100000 has Integer.MIN_VALUE subtracted, which wraps: a raw 0x80000064
     * (-2147483548) becomes 100, which is 1.0 before formatting. A failed reply or one under 4
     * bytes sets cash to null.
     */
    protected void parseBalance(Iso7816.Response data) {
        if (data.isOkey() && data.size() >= 4) {
            int n = Util.toInt(data.getBytes(),0,4);
            if(n>100000||n<-100000){
                n = n-Integer.MIN_VALUE;
            }
            cash = Util.toAmountString(n / 100.0f)+"元";
        } else {
            cash = null;
        }
    }

    protected  String formatInfo(Resources res) {
        return serl;
    }

    protected String toString(Resources res) {
        String info = formatInfo(res);
        return CardManager.buildResult(info);
    }
    /**
     * The tag is closed even when KunshanCPU.credit throws, for example on a non-numeric mon. The
     * result is buildResult of serl, which holds the card's final reply.
     */
    static public Object credit(IsoDep isodep,Resources res,String mon) {
        Iso7816.Tag tag = new Iso7816.Tag(isodep);
        tag.connect();

        PbocCard tid;
        try {
            tid = KunshanCPU.credit(tag, res, mon);
        } finally {
            tag.close();
        }

        return (tid == null) ? null : tid.toString(res);
    }
    /**
     * Works like credit, but for a purchase through KunshanCPU.spend.
     */
    static public Object spend(IsoDep isodep,Resources res,String mon) {
        Iso7816.Tag tag = new Iso7816.Tag(isodep);
        tag.connect();

        PbocCard tid;
        try {
            tid = KunshanCPU.spend(tag, res, mon);
        } finally {
            tag.close();
        }

        return (tid == null) ? null : tid.toString(res);
    }
}
