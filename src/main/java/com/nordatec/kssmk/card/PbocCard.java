/*
 * Reads a contactless payment card over IsoDep and turns its responses into display strings and a
 * list of transaction maps. The static entry points open a Tag and try KunshanCPU first, falling
 * back to Unknow, then close the tag. Unknow fills the card through parseBalance, parseInfo and
 * parseLog. Serial, date, name and balance are static fields, so loadye reports whatever the most
 * recent parse stored. credit and spend hand the card work to KunshanCPU and return its formatted
 * result.
 */
package com.nordatec.kssmk.card;

import android.content.res.Resources;
import android.nfc.tech.IsoDep;

import com.nordatec.kssmk.card.tech.Iso7816.Response;
import com.nordatec.kssmk.card.tech.Iso7816.Tag;
import com.nordatec.kssmk.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PbocCard {
	// 常用AID
	protected static final byte[] DFI_MF = { 0x3F, 0x00 }; // 主文件(MF)标识
	protected static final byte[] DFI_EP = { 0x10, 0x01 }; // 电子钱包标识
	protected static final byte[] TER_NUM = { 'A', 'B', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' }; //终端号固定为AB1234567890

	protected static final byte[] DFN_PSE = { '1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1' }; // 支付系统环境(PSE)名
	protected static final int SFI_LOG = 24; // 交易明细的短标识
	protected static final int SFI_EXTRA = 21; // 卡额外信息的短标识

	// 交易类型
	protected static final byte TRANS_CSU = 0x06; // 消费标志
	protected static final byte TRANS_CSU_CPX = 0x09; // 复合消费标志

	protected static final int MAX_LOG = 10; // 每卡最多10条明细
	/**
	 * Static, so all card objects share one copy and each parse overwrites what the previous card
	 * left.
	 */
	protected static String serl, date, name, cash; // 标准属性
	protected String id, count, version, strrandom, mac1, ran, log; // 非标准属性
	protected byte[] rescode; // 交易返回码
 
	/**
	 * 拍卡获取卡片信息：卡序列号、日期、余额、卡名称
	 * 
	 * @param tech
	 * @param res
	 * @return 返回格式为：serl(卡序列号)、date(日期)、cash(余额)、name(卡名称)，读卡失败时为null
	 */
	public static List<String>  loadye(IsoDep tech, Resources res) {
		// The tag is connected before any command. Unknow is tried only when KunshanCPU returns
		// null, and the tag is closed before the result list is assembled.
		Tag tag = new Tag(tech);
		tag.connect();
		PbocCard card = KunshanCPU.load(tag, res);
		if (card == null)
			card = Unknow.load(tag, res);
		tag.close();
		// The list is filled from the static fields in the order serial, date, balance, name, then
		// replaced by null if neither loader recognised the card.
		List<String>  strmsg = new ArrayList<String>();
		strmsg.add(serl);
		strmsg.add(date); 
		strmsg.add(cash);
		strmsg.add(name);
		if(card == null)
			strmsg = null;
		
		return strmsg;
	}
	/**
	 * 拍卡获取交易记录
	 * 
	 * @param tech
	 * @param res
	 * @return 交易记录列表(rq日期、jylx交易类型、jyje交易金额)，读卡失败时为null
	 */
	public static List<HashMap<String, String>>  loadjl(IsoDep tech, Resources res) {
		Tag tag = new Tag(tech);
		tag.connect();
		PbocCard card = KunshanCPU.load(tag, res);
		if (card == null)
			card = Unknow.load(tag, res);
		tag.close();

		// jyjlList is only set by parseLog, so a loaded card whose parseLog never ran also yields
		// null here.
		return card != null ? card.jyjlList : null;
	}
	protected List<HashMap<String, String>> jyjlList;

	/**
	 * Only the tag ID is kept here; the other fields stay unset until the parse methods run.
	 */
	protected PbocCard(Tag tag) {
		id = tag.getID();
	}

	// dec为1~10时按十进制取卡号(bigEndian决定字节序)，否则取第12字节起8字节的十六进制
	protected void parseInfo(Response data, int dec, boolean bigEndian) {
		// A successful response of at least 30 bytes is required, because the date reads bytes
		// 20..27 and either serial branch reads no further than byte 19.
		if (data.isOkey() && data.size() >= 30) {
			byte[] d = data.getBytes();
			// Big-endian passes offset 19 to toIntR, while little-endian starts at 20 - dec, so
			// dec 4 reads from byte 16. The 0xffffffffL mask turns the 32-bit result into a
			// non-negative long before printing.
			if (dec >= 1 && dec <= 10)
				serl = String.format("%d", 0xffffffffL & (bigEndian ? Util
						.toIntR(d, 19, dec) : Util.toInt(d, 20 - dec, dec)));
			else
				serl = Util.toHexString(d, 12, 8);

			// The bytes are printed as raw hex pairs, so bytes 20 13 01 01 20 18 12 31 give
			// 2013.01.01-2018.12.31.
			date = String.format("%02X%02X.%02X.%02X-%02X%02X.%02X.%02X",
					d[20], d[21], d[22], d[23], d[24], d[25], d[26], d[27]);
		} else {
			// On failure only count, date, version and serl are cleared; name and cash keep their
			// earlier values.
			count = date = version = serl = null;
		}
	}

	// 转换并以23字节为单位放入列表
	protected static boolean addLog(Response response,
			ArrayList<byte[]> list) {
		boolean added = false;
		if (response.isOkey()) {
			byte[] raw = response.getBytes();
			// n is the last offset where a whole 23-byte record still fits. A 50-byte response
			// gives n = 27, copies records at 0 and 23, and drops the last 4 bytes. Under 23 bytes
			// nothing is added and false is returned.
			int n = raw.length - 23;
			if (n >= 0) {
				for (int i = 0; i <= n; i += 23)
					list.add(Arrays.copyOfRange(raw, i, i + 23));
				added = true;
			}
		}
		return added;
	}

	// 连续读取明细
	protected static ArrayList<byte[]> readLog(
			Tag tag, int sfi) {
		ArrayList<byte[]> ret = new ArrayList<byte[]>(10);
		// The file is first read without a record number. If that fails, records 1 to 10 are read
		// one at a time, and the loop stops at the first record that fails or is shorter than 23
		// bytes.
		Response rsp = tag.readRecord(sfi);
		if (rsp.isOkey()) { // 一次读完
			addLog(rsp, ret);
		} else { // 按1条分别读取
			for (int i = 1; i <= 10; ++i)
				if (!addLog(tag.readRecord(sfi, i), ret))
					break;
		}
		return ret;
	}

	// 完成记录解析和转换
	protected void parseLog(ArrayList<byte[]>... logs) {
		StringBuilder sb = new StringBuilder();
		List<HashMap<String, String>>  jyjlList = new ArrayList<HashMap<String,String>>();
		// Null lists are skipped. Records from all lists are appended in argument order into a
		// fresh list, which replaces jyjlList at the end.
		for (ArrayList<byte[]> log : logs) {
			if (log != null) {
				for (byte[] item : log) {
					// Records with a negative amount are left out. An amount of 1250 at offset 5
					// becomes 12.5 before toAmountString and the 元 suffix are applied.
					int us = Util.toInt(item, 5, 4); // 交易金额(分)
					if (us >= 0) {
						// Bytes 16..21 are printed as hex pairs into a YYYY-MM-DD HH:MM stamp with
						// a trailing space.
						String rq = String.format("%02X%02X-%02X-%02X %02X:%02X ",item[16], item[17], item[18], item[19], item[20], item[21], item[22]);
						// Byte 9 equal to TRANS_CSU or TRANS_CSU_CPX marks a purchase; every other
						// value is labelled a top-up.
						String jylx =item[9] == TRANS_CSU || item[9] == TRANS_CSU_CPX ? "消费" : "充值";
						String jyje = Util.toAmountString(us / 100f)+"元";
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("rq", rq); //日期
						map.put("jylx", jylx); //交易类型
						map.put("jyje", jyje); //交易金额
						jyjlList.add(map);
					}
				}
			}
		}
		log = sb.toString();
		this.jyjlList = jyjlList;
	}

	// 获取余额
	protected void parseBalance(Response data) {
		if (data.isOkey() && data.size() >= 4) {
			int n = Util.toInt(data.getBytes(), 0, 4);
			// Values beyond ±100000 (±1000.00 after dividing by 100) get their top bit flipped,
			// because int subtraction of 0x80000000 wraps. For example, 0x80000064 (-2147483548)
			// becomes 100, which is 1 yuan.
			if (n > 100000 || n < -100000)// 超出范围时翻转最高位
				n -= 0x80000000;
			cash = Util.toAmountString(n / 100f)+"元";
			
		} else {
			cash = null;
		}
	}

	// 转换为可在文本框显示的信息
	protected String formatInfo(Resources res) { 
		 
			// Only the serial number reaches the displayed result; res is not consulted.
			return serl;		
	 
	}

	// 将信息格式化为结果字符串
	protected String toString(Resources res) {
		String info = formatInfo(res);
		 
		return CardManager.buildResult( info);
	 
	}

	
	/** 充值
	 * @param isodep
	 * @param res
	 * @param mon
	 * @return
	 */
	public static Object credit(IsoDep isodep, Resources res, String mon) {
		Tag tag = new Tag(isodep);
		tag.connect();
		PbocCard card;
		// The tag is closed in finally even if KunshanCPU.credit throws, and a null card yields
		// null instead of a result string.
		try {
			card = KunshanCPU.credit(tag, res, mon);
		} finally {
			tag.close();
		}
		return card != null ? card.toString(res) : null;
	}

	/** 消费
	 * @param isodep
	 * @param res
	 * @param mon
	 * @return
	 */
	public static Object spend(IsoDep isodep, Resources res, String mon) {
		Tag tag = new Tag(isodep);
		tag.connect();
		PbocCard card;
		// This follows the same pattern as credit, with KunshanCPU.spend doing the card work.
		try {
			card = KunshanCPU.spend(tag, res,mon);
		} finally {
			tag.close();
		}

		return card != null ? card.toString(res) : null;
	}

	
}
