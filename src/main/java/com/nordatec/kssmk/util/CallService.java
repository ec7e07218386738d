package com.nordatec.kssmk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the payment web service: each query posts its JSON text to the service's address
 * followed by the method name, and the reply text is the answer.
 */
public class CallService {
	public static String queryRemoteInfor(String method, String json) throws Exception {
		// The service's address; the system property kssmk.service.url sets it.
		String serviceUrl = System.getProperty("kssmk.service.url", "http://127.0.0.1:8686/kssmk/");
		// method is appended to the address, so the address must end with "/".
		HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl + method).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			// The body is the JSON text as UTF-8; the reply is read whole and decoded the same
			// way.
			out.write(json.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, so the caller sees an exception.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
