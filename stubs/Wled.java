// Stand-in for a WLED controller: an HTTP server on a loopback port that answers GET /json/info
// (mac, name) and GET /json/state, and applies and prints each POST /json/state (on, bri and the
// first segment's col, fx, sx, ix).
// Run: java stubs/Wled.java [port 8082] [name Streifen]
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A POST to /json/state is answered with the whole state, where WLED answers {"success":true}
 * unless the request sets "v":true. The MAC in /json/info is made from the port number, not taken
 * from hardware.
 */
public class Wled {
	static boolean an = true;
	static int bri = 128, fx, sx = 128, ix = 128;
	static int[] col = { 255, 160, 0 };

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
		String name = args.length > 1 ? args[1] : "Streifen";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/json/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String pfad = ex.getRequestURI().getPath();
			String antwort;
			synchronized (Wled.class) {
				if (pfad.equals("/json/info")) {
					antwort = "{\"name\":\"" + name + "\",\"mac\":\"" + String.format("ee00ff%06x", port) + "\",\"ver\":\"0.13\"}";
				} else {
					if (ex.getRequestMethod().equals("POST")) {
						anwenden(body);
						System.out.println("POST " + body + " -> " + zustand());
					}
					antwort = zustand();
				}
			}
			byte[] b = antwort.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		System.out.println("WLED " + name + " on 127.0.0.1:" + port);
	}

	static String zustand() {
		return "{\"on\":" + an + ",\"bri\":" + bri + ",\"seg\":[{\"id\":0,\"col\":[[" + col[0] + "," + col[1] + "," + col[2]
				+ "],[0,0,0],[0,0,0]],\"fx\":" + fx + ",\"sx\":" + sx + ",\"ix\":" + ix + "}]}";
	}

	static Integer zahl(String json, String feld) {
		Matcher m = Pattern.compile("\"" + feld + "\"\\s*:\\s*(\\d+)").matcher(json);
		return m.find() ? Integer.valueOf(m.group(1)) : null;
	}

	static void anwenden(String json) {
		Matcher m = Pattern.compile("\"on\"\\s*:\\s*(true|false)").matcher(json);
		if (m.find()) an = m.group(1).equals("true");
		m = Pattern.compile("\"col\"\\s*:\\s*\\[\\s*\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)").matcher(json);
		if (m.find()) col = new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) };
		if (zahl(json, "bri") != null) bri = zahl(json, "bri");
		if (zahl(json, "fx") != null) fx = zahl(json, "fx");
		if (zahl(json, "sx") != null) sx = zahl(json, "sx");
		if (zahl(json, "ix") != null) ix = zahl(json, "ix");
	}
}
