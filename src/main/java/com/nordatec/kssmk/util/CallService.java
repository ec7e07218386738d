package com.nordatec.kssmk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the payment web service: each query posts its JSON text to the service's address
 * followed by the method name, and the reply text is the answer.
 */
public class CallService {
	/** The service's address; the system property kssmk.service.url sets it. */
	public static String serviceUrl() {
		return System.getProperty("kssmk.service.url", "http://127.0.0.1:8686/kssmk/");
	}

	public static String queryRemoteInfor(String method, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl() + method).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(method + ": HTTP " + conn.getResponseCode());
			}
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
