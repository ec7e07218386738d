/*
 * Stand-in for a server that can't be had: the card host that MsgOpt talks to, for a top-up (port
 * 6986, MsgOpt.msgDeal) and a purchase (port 6975, MsgOpt.msgsend), on 127.0.0.1 only. Runs and
 * tests point MsgOpt at it with the system property kssmk.cardhost=127.0.0.1.
 *
 * It reads MsgOpt's message (6 digits of length, then the rest, ISO-8859-1) and answers 106
 * characters: the request's 80-character header with return code 0000 at 68-72, the date
 * yyyy/MM/dd at 80-90, the time HH:mm:ss at 90-98, and at 98-106 the MAC for the card
 * (StandInCard.mac over the card's random and the amount, both taken from the request). The header
 * and the rest go out as two TCP segments, as a host on a real network may send them. Only a test's
 * own call to answerCodeForTest changes the return code; stop() puts 0000 back.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CardHost {
	public static final int LOAD_PORT = 6986, PURCHASE_PORT = 6975;
	private static final List<ServerSocket> SERVERS = new ArrayList<ServerSocket>();
	private static volatile String code = "0000";

	private CardHost() {
	}

	public static synchronized void start() throws IOException {
		if (SERVERS.isEmpty()) {
			// The card's random sits at 177-185 in a top-up message and at 169-177 in a purchase.
			serve(LOAD_PORT, 177);
			serve(PURCHASE_PORT, 169);
		}
	}

	public static synchronized void stop() throws IOException {
		for (ServerSocket s : SERVERS) {
			s.close();
		}
		SERVERS.clear();
		code = "0000";
	}

	public static void answerCodeForTest(String returnCode) {
		code = returnCode;
	}

	private static void serve(int port, final int randomAt) throws IOException {
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		SERVERS.add(server);
		Thread t = new Thread("card host " + port) {
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] len = new byte[6];
						in.readFully(len);
						byte[] rest = new byte[Integer.parseInt(new String(len, "ISO-8859-1"))];
						in.readFully(rest);
						String msg = new String(len, "ISO-8859-1") + new String(rest, "ISO-8859-1");
						byte[] reply = answer(msg, randomAt).getBytes("ISO-8859-1");
						s.setTcpNoDelay(true);
						OutputStream out = s.getOutputStream();
						out.write(reply, 0, 80);
						out.flush();
						Thread.sleep(50);
						out.write(reply, 80, reply.length - 80);
						out.flush();
					} catch (IOException | RuntimeException | InterruptedException e) {
						// a closed server ends the loop; a bad request gets no answer
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static String answer(String msg, int randomAt) {
		Date now = new Date();
		long cents = new BigDecimal(msg.substring(131, 145).trim()).movePointRight(2).longValue();
		return msg.substring(0, 68) + code + msg.substring(72, 80)
				+ new SimpleDateFormat("yyyy/MM/dd").format(now) + new SimpleDateFormat("HH:mm:ss").format(now)
				+ StandInCard.mac(msg.substring(randomAt, randomAt + 8), cents);
	}
}
