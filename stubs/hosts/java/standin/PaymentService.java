/*
 * Stand-in for the payment web service, a server that can't be had here. It listens on 127.0.0.1,
 * takes CallService's posts (the method name after the address, the JSON text as the body) and
 * answers the four methods the app calls from the data in standin/payment-service.json: units per
 * bill type, bills per unit and account (found by the account number hh, or by the holder's ID card
 * sfzh, phone sjh, name xm or address zz), carrier and place per phone-number prefix, and bus
 * departures. Success is ResCode 1000; anything else carries a tips text.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentService {
	private final JSONObject data;
	private final HttpServer server;
	private final AtomicInteger orders = new AtomicInteger();
	private static final String[] CONDITIONS = { "hh", "sfzh", "sjh", "xm", "zz" };

	private PaymentService(int port) throws IOException, JSONException {
		data = new JSONObject(read(PaymentService.class.getResourceAsStream("payment-service.json")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/kssmk/", this::handle);
		server.start();
	}

	/** Starts the service on port (0: any free one) and points the app's setting at it. */
	public static PaymentService start(int port) throws IOException, JSONException {
		PaymentService service = new PaymentService(port);
		System.setProperty("kssmk.service.url",
				"http://127.0.0.1:" + service.server.getAddress().getPort() + "/kssmk/");
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/kssmk/".length());
		String answer;
		int status = 200;
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			switch (method) {
			case "mobileInstitutionInfo":
				answer = units(request).toString();
				break;
			case "mobilePayinfo":
				answer = payInfo(request).toString();
				break;
			case "MobileCreatePayOrder":
				answer = createOrder(request).toString();
				break;
			case "mobileQueryBusDate":
				answer = busDates(request).toString();
				break;
			default:
				status = 404;
				answer = "no method " + method;
			}
		} catch (JSONException e) {
			status = 400;
			answer = e.getMessage();
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONArray units(JSONObject request) throws JSONException {
		JSONArray units = data.getJSONObject("units").optJSONArray(request.getString("jfxm"));
		return units == null ? new JSONArray() : units;
	}

	private JSONObject payInfo(JSONObject request) throws JSONException {
		String key = "hh";
		for (String condition : CONDITIONS) {
			if (request.has(condition)) {
				key = condition;
			}
		}
		String value = request.getString(key);
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString("jfxm").equals(request.getString("jfxm"))
					&& account.getString("sydwId").equals(request.optString("sydwId"))
					&& account.optString(key.equals("xm") ? "hm" : key).equals(value)) {
				return new JSONObject().put("ResCode", "1000").put("hm", account.getString("hm"))
						.put("hh", account.getString("hh")).put("mx", account.getJSONArray("mx"));
			}
		}
		return failure("1001", (key.equals("hh") ? "户号" : "") + value + "不存在或暂无欠费");
	}

	private JSONObject createOrder(JSONObject request) throws JSONException {
		String hh = request.getString("hh");
		JSONArray carriers = data.getJSONArray("carriers");
		for (int i = 0; i < carriers.length(); i++) {
			JSONObject carrier = carriers.getJSONObject(i);
			if (hh.length() == 11 && hh.startsWith(carrier.getString("prefix"))) {
				String order = String.format("%s%06d", request.getString("sydw"), orders.incrementAndGet());
				return new JSONObject().put("ResCode", "1000").put("ddh", order)
						.put("zz", hh + "|" + carrier.getString("yys") + "|" + carrier.getString("gsd"));
			}
		}
		return failure("1002", "手机号" + hh + "不是可充值的号码");
	}

	private JSONObject busDates(JSONObject request) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray buses = data.getJSONArray("buses");
		for (int i = 0; i < buses.length(); i++) {
			JSONObject bus = buses.getJSONObject(i);
			if (bus.getString("rstName").equals(request.getString("rstName"))
					&& bus.getString("dstName").equals(request.getString("dstName"))) {
				found.put(new JSONObject(bus.toString()).put("driveDate", request.getString("driveDate")));
			}
		}
		return found.length() == 0 ? failure("1003", "没有到" + request.getString("dstName") + "的班次")
				: new JSONObject().put("ResCode", "1000").put("bc", found);
	}

	private static JSONObject failure(String code, String tips) throws JSONException {
		return new JSONObject().put("ResCode", code).put("tips", tips);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			text.write(buf, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}
