/*
 * Builds two fixed-layout request messages for a card host and returns the raw reply text. msgDeal
 * and msgsend fill an 80-character header and a body from card data and amounts. Msg then writes
 * the length prefix and the check code into the header. sendAndRecMsg does the exchange while
 * holding one class-wide lock for the whole connect, send and receive. The host comes from the
 * kssmk.cardhost system property, with a default for each method.
 */
package com.nordatec.kssmk.card.message;

import android.os.StrictMode;

import com.nordatec.kssmk.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgOpt {
	public final String SUCCESS = "0000";
	/**
	 * Static, so calls from every MsgOpt instance share this lock and at most one exchange runs at
	 * a time.
	 */
	private static final Object lock = new Object();

	// 返回结果字符串
	private String result;
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Maps 0000 and 1000 to their messages; any other code gives an empty string.
	 */
	public String GetResponse(String sResponse) {
		String sErr = "";
		if (sResponse.equals(SUCCESS)) {
			sErr = "通讯成功";
		} else if (sResponse.equals("1000")) {
			sErr = "远程主机无响应";
		}

		return sErr;
	}
	public String msgDeal(String kjsq,int jyqje,int mon1,String kh,String random,String mac1,String mybbh,String sfbs) {
		SimpleDateFormat rq = new SimpleDateFormat("yyyy/MM/dd"); // 设置日期格式
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss"); // 设置时间格式
		String jywbwcd,bwbz,lsh,jym,khdm,jgdm,jyrq,jysj,cxjywbhm,fhm,jywbjym,jylx,sbbh,zdhrgyjyrq,zdhrgyjysj,zdhrgy1jyljlsh,kjysq,jylsqgye,jyje;

				// The header fields add up to 80 characters. jywbjym at 72..79 is the slot addMAC
				// fills, and jywbwcd is the six-character slot addMsgLength overwrites.
				bwbz="0";
				jywbwcd="000000";
				lsh="00000745  ";
				jym = "31059";
				khdm = Msg.appendBlankRight("900010", 11);
				jgdm = Msg.appendBlankRight("900011", 9);
				jyrq = rq.format(new Date());
				jysj = hms.format(new Date());
				cxjywbhm = Msg.appendBlankRight("3", 8);
				fhm = "0000";
				jywbjym = "00000000";
				jylx = "0290";
				sbbh = "AB1234567890";
				zdhrgyjyrq = rq.format(new Date());
				zdhrgyjysj = hms.format(new Date());
				zdhrgy1jyljlsh = "0000000003";
				kjysq = Msg.appendBlankRight(kjsq, 5);
				// The prior balance gets the same top-bit correction as parseBalance: -2147483548
				// - Integer.MIN_VALUE wraps to 100, which DecimalFormat prints as 1.00. BigDecimal
				// needs toAmountString to return a plain number.
				jylsqgye = Util.toAmountString((jyqje > 100000 || jyqje < -100000 ? jyqje - Integer.MIN_VALUE : jyqje) / 100f);
				DecimalFormat decimalFormat=new DecimalFormat("0.00");
				String str = decimalFormat.format(new BigDecimal(jylsqgye)); 
				jylsqgye = Msg.appendBlankRight(str, 14);
				jyje = Util.toAmountString(mon1 / 100f); //转为元
				 str = decimalFormat.format(new BigDecimal(jyje)); 
				jyje = Msg.appendBlankRight(str, 14); 
				String qbwxx =jywbwcd+bwbz+lsh+jym+khdm+jgdm+jyrq+jysj+cxjywbhm+fhm+jywbjym;  
				// The body ends with mybbh, sfbs, random and mac1 in that order. Their widths come
				// from the caller, so the header offsets stay fixed but the total length varies.
				String bwtx =jylx+kh+sbbh+kjysq+jylsqgye+jyje+zdhrgyjyrq+zdhrgyjysj+zdhrgy1jyljlsh+mybbh+sfbs+random+mac1;  
				// The length must be written first, because the check code covers the first 72
				// characters, including the six the length overwrites. Reversing the calls would
				// send text that no longer matches its code.
				String sMsg= Msg.addMsgLength(qbwxx+bwtx);
				sMsg=Msg.addMAC(sMsg,0); // MAC类型为0

				// This exchange uses port 6986.
				String s_remote = System.getProperty("kssmk.cardhost", "192.168.128.54");
				String s = sendAndRecMsg(s_remote, sMsg, 6986);
				
		return s;
		
	}
	public String msgsend(String kjsq,int jyqje,int mon1,String kh,String random,String mybbh,String sfbs) {
		SimpleDateFormat rq = new SimpleDateFormat("yyyy/MM/dd"); // 设置日期格式
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss"); // 设置时间格式
		SimpleDateFormat rq1 = new SimpleDateFormat("yyyyMMdd"); // 设置日期格式
		SimpleDateFormat hms1 = new SimpleDateFormat("HHmmss"); // 设置时间格式
		String jywbwcd,bwbz,lsh,jym,khdm,jgdm,jyrq,jysj,cxjywbhm,fhm,jywbjym,jylx,sbbh,zdhrgyjyrq,zdhrgyjysj,zdhrgy1jyljlsh,kjysq,jylsqgye,jyje;

			bwbz="0";
			jywbwcd="000000";
			lsh="00000745  ";
			jym = "31034";
			khdm = Msg.appendBlankRight("900010", 11);
			jgdm = Msg.appendBlankRight("900011", 9);
			jyrq = rq.format(new Date());
			jysj = hms.format(new Date());
			cxjywbhm = Msg.appendBlankRight("3", 8);
			fhm = "0000";
			jywbjym = "00000000";
			jylx = "0693";
			sbbh = "AB1234567890";
			// Unlike msgDeal, the two trailing time fields here use the compact yyyyMMdd and
			// HHmmss forms.
			zdhrgyjyrq = rq1.format(new Date());
			zdhrgyjysj = hms1.format(new Date());
			zdhrgy1jyljlsh = "0000000003";
			kjysq = Msg.appendBlankRight(kjsq, 5);
			jylsqgye = Util.toAmountString((jyqje > 100000 || jyqje < -100000 ? jyqje - Integer.MIN_VALUE : jyqje) / 100f);
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String str = decimalFormat.format(new BigDecimal(jylsqgye)); 
			jylsqgye = Msg.appendBlankRight(str, 14);
			jyje = Util.toAmountString(mon1 / 100f); //转为元
			 str = decimalFormat.format(new BigDecimal(jyje)); 
			jyje = Msg.appendBlankRight(str, 14); 
			String qbwxx =jywbwcd+bwbz+lsh+jym+khdm+jgdm+jyrq+jysj+cxjywbhm+fhm+jywbjym;  
			// The body ends with random alone; mybbh and sfbs do not enter this message.
			String bwtx =jylx+kh+sbbh+kjysq+jylsqgye+jyje+zdhrgyjyrq+zdhrgyjysj+zdhrgy1jyljlsh+random;  
			String sMsg= Msg.addMsgLength(qbwxx+bwtx);
			sMsg=Msg.addMAC(sMsg,0); // MAC类型为0

			// This exchange uses port 6975.
			String s_remote = System.getProperty("kssmk.cardhost", "192.168.136.245"); 
			String s = sendAndRecMsg(s_remote, sMsg,6975);
			
	return s;
	
}

	private String sendAndRecMsg(String s_remote, String sMsg,int  SERVERPORT) {
		synchronized(lock) 
		{	String s = "";
			Socket sock = new Socket();
			try {
				
				// The policy only logs disk and network use on the calling thread, and it stays
				// set after this method returns.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build();
				StrictMode.setThreadPolicy(policy);
				
				InetAddress serverAddr = InetAddress.getByName(s_remote);
				InetSocketAddress isa = new InetSocketAddress(serverAddr, SERVERPORT);
				// The connect waits up to 100 seconds. No read timeout is set, so the read loop
				// waits until 106 characters arrive or the peer closes.
				sock.connect(isa,1000*100);
				// 获取Socket的OutputStream对象用于发送数据
				OutputStream ops = sock.getOutputStream();
				DataOutputStream dos = new DataOutputStream(ops);
				// ISO-8859-1 writes one byte per character, so the byte count matches the length
				// addMsgLength computed for characters up to 0xFF.
				dos.write(sMsg.getBytes("ISO-8859-1"));
				dos.flush();
				// 获取Socket的InputStream对象用于接收数据
				BufferedReader br = new BufferedReader(new InputStreamReader(sock.getInputStream(),"ISO-8859-1"));
				char[] ch = new char[106];
				// 应答可能分多段到达，读满106个字符或到连接关闭为止
				int n = 0;
				int r;
				// Partial reads are accumulated, and a reply shorter than 106 characters is
				// returned as far as it arrived.
				while (n < ch.length && (r = br.read(ch, n, ch.length - n)) != -1) {
					n += r;
				}
				String mstr=String.valueOf(ch, 0, n);
				if (mstr != null) {
					s = mstr;
				}
				br.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
	 
					// Closing in finally releases the socket on every path, including a failed
					// connect.
					sock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return s;
		}

	}
}
