// Stand-in for a Yeelight lamp: a TCP server on a loopback port that takes one JSON command a line
// (get_prop, set_power, set_rgb, set_bright, set_default), applies and prints it, and answers each
// with one JSON line.
// Run: java stubs/Yeelight.java [port 55443] [name Stehlampe]
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * After a state change a Yeelight lamp also sends a props notification line to connected clients;
 * this stub sends none and only answers the command.
 */
public class Yeelight {
	static String power = "on", name;
	static int rgb = 0x00FF00, bright = 80, ct = 4000, colorMode = 1;
	static String standard;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 55443;
		name = args.length > 1 ? args[1] : "Stehlampe";
		ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		System.out.println("Yeelight " + name + " on 127.0.0.1:" + port);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> verbindung(s)).start();
		}
	}

	static void verbindung(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			for (String zeile; (zeile = in.readLine()) != null;) {
				out.print(antwort(zeile) + "\r\n");
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("connection: " + e.getMessage());
		}
	}

	static synchronized String antwort(String zeile) {
		Matcher id = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(zeile);
		Matcher methode = Pattern.compile("\"method\"\\s*:\\s*\"(\\w+)\"").matcher(zeile);
		Matcher p = Pattern.compile("\"params\"\\s*:\\s*\\[(.*)\\]").matcher(zeile);
		String nr = id.find() ? id.group(1) : "0";
		if (!methode.find()) return "{\"id\":" + nr + ",\"error\":{\"code\":-1,\"message\":\"invalid command\"}}";
		List<String> params = new ArrayList<String>();
		if (p.find()) for (String x : p.group(1).split(",")) if (!x.isBlank()) params.add(x.trim().replace("\"", ""));
		List<String> ergebnis = new ArrayList<String>();
		switch (methode.group(1)) {
		case "get_prop":
			for (String x : params) ergebnis.add(eigenschaft(x));
			break;
		// set_power, like set_rgb and set_bright, reads only its first parameter and ignores the
		// effect and duration a real lamp applies. set_default only records the state in a string.
		case "set_power": power = params.get(0); ergebnis.add("ok"); break;
		case "set_rgb": rgb = Integer.parseInt(params.get(0)); colorMode = 1; ergebnis.add("ok"); break;
		case "set_bright": bright = Integer.parseInt(params.get(0)); ergebnis.add("ok"); break;
		case "set_default": standard = power + " " + rgb + " " + bright; ergebnis.add("ok"); break;
		default: return "{\"id\":" + nr + ",\"error\":{\"code\":-1,\"message\":\"method not supported\"}}";
		}
		if (!methode.group(1).equals("get_prop")) {
			System.out.println(zeile + " -> power " + power + ", rgb " + String.format("%06X", rgb) + ", bright " + bright + " %");
		}
		StringBuilder sb = new StringBuilder();
		for (String x : ergebnis) sb.append(sb.length() == 0 ? "" : ",").append('"').append(x).append('"');
		return "{\"id\":" + nr + ",\"result\":[" + sb + "]}";
	}

	static String eigenschaft(String x) {
		switch (x) {
		case "power": return power;
		case "rgb": return "" + rgb;
		case "bright": return "" + bright;
		case "ct": return "" + ct;
		case "color_mode": return "" + colorMode;
		case "name": return name;
		}
		return "";
	}
}
