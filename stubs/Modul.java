// Stand-in for a lamp module (or, with type 99, an alarm module) of the app: it listens on a
// loopback UDP port, keeps its lamps' state, applies and prints the commands the app sends, and
// reports to the app at 127.0.0.1:2001 in STRT...ENDE frames: an init frame at start and every 15 s
// (so that an app started later learns its name), a status frame every 3 s and after each command. A line "taste <id> <key>" on stdin sends a remote key.
// Run: java stubs/Modul.java <id 0..255> [type 01] [version 2.6] [port 0]
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class Modul {
	static final int LAMPEN = 3; // lamp 0 stands for all lamps, 1 and 2 are single lamps
	static int id, typ;
	static String version;
	static DatagramSocket socket;
	static boolean an = true, alarm = false;
	static int effekt, speed = 100, aktLampe, haus, zimmer = 1, gruppe, bewegung, empfindlichkeit = 3;
	static int[][] lampe = new int[LAMPEN][6]; // red, green, blue, brightness, white, attributes

	public static void main(String[] args) throws Exception {
		id = Integer.parseInt(args[0]);
		typ = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		version = args.length > 2 ? args[2] : "2.6";
		socket = new DatagramSocket(args.length > 3 ? Integer.parseInt(args[3]) : 0, InetAddress.getLoopbackAddress());
		for (int[] l : lampe) l[0] = l[1] = l[2] = l[3] = 255;
		System.out.println("module " + String.format("010203%02X", id) + " type " + typ + " on 127.0.0.1:" + socket.getLocalPort());
		new Thread(Modul::tastatur).start();
		new Thread(() -> {
			for (int i = 0;; i++) {
				try {
					if (typ != 99 && i % 5 == 0) senden(paket(0x0C));
					melden();
					Thread.sleep(3000);
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		while (true) {
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			socket.receive(p);
			byte[] m = Arrays.copyOf(p.getData(), p.getLength());
			if (m.length >= 2 && m[0] == 'S') {
				System.out.println(befehl(m));
				melden();
			}
		}
	}

	static int u(byte b) {
		return b & 0xFF;
	}

	// applies one command and says what it did
	static String befehl(byte[] m) {
		int a = m.length > 2 ? u(m[2]) : 0, l = Math.min(a, LAMPEN - 1);
		switch (m[1]) {
		case 'E': an = a == 1; return "switch " + (an ? "on" : "off");
		case 'F':
			lampe[l][0] = u(m[3]); lampe[l][1] = u(m[4]); lampe[l][2] = u(m[5]); lampe[l][3] = u(m[6]);
			return "lamp " + a + " colour " + u(m[3]) + "," + u(m[4]) + "," + u(m[5]) + " brightness " + u(m[6]);
		case 'W': lampe[l][4] = u(m[3]); return "lamp " + a + " white " + u(m[3]);
		case 'L': aktLampe = l; return "lamp " + a + " chosen";
		case 'B': effekt = a & 0x0F; return "effect " + a;
		case 'S': speed = a; return "speed " + a;
		case 'D': lampe[l][5] = u(m[4]); return "lamp " + a + " attributes " + u(m[4]);
		case 'g': haus = a; zimmer = u(m[3]); gruppe = u(m[4]) | u(m[5]) << 8; return "house " + haus + " room " + zimmer + " group " + gruppe;
		case 'm': bewegung = a | u(m[3]) << 8; return bewegung == 0 ? "motion sensor off" : "motion on-time " + bewegung + " s";
		case 'a': empfindlichkeit = a; return "alarm sensitivity " + a;
		case 's': return "settings stored";
		case 'r':
			an = true; effekt = 0; aktLampe = 0;
			for (int[] x : lampe) { x[0] = x[1] = x[2] = x[3] = 255; x[4] = x[5] = 0; }
			return "reset";
		case 'b': return "blink";
		case 'A': alarm = a == 1; return alarm ? "alarm on" : "alarm cleared";
		}
		return "unknown command " + Arrays.toString(m);
	}

	// the packet's bytes 0..3 are the module id, byte 4 the kind; a status packet's data start at byte 8
	static byte[] paket(int art) {
		byte[] p = new byte[8 + 72 + 13 * LAMPEN + 1];
		p[0] = 1; p[1] = 2; p[2] = 3; p[3] = (byte) id;
		p[4] = (byte) art;
		p[5] = (byte) (an ? 1 : 0);
		int d = 8, z = d + 14;
		p[d + 6] = (byte) aktLampe;
		p[d + 7] = (byte) effekt;
		p[d + 12] = (byte) 200; // light sensor
		if (art == 0x0C) {
			p[d + 16] = (byte) (bewegung >> 8); p[d + 17] = (byte) bewegung;
			for (int i = 0; i < 30; i++) p[d + 18 + i] = (byte) speed;
			System.arraycopy(String.format("Licht--%02d%s", typ, version).getBytes(), 0, p, d + 48, 12);
			p[d + 61] = (byte) haus; p[d + 62] = (byte) zimmer; p[d + 63] = (byte) gruppe; p[d + 64] = (byte) (gruppe >> 8);
			p[d + 70] = 12;
			z = d + 71;
		}
		for (int i = 0; i < LAMPEN; i++) {
			int[] l = lampe[i];
			p[z] = (byte) i;
			byte[] satz = { 1, (byte) l[0], (byte) l[1], (byte) l[2], 0, (byte) (an ? l[3] : 0), (byte) l[5], 0, 0, 1, 0 };
			System.arraycopy(satz, 0, p, z + 1, 11);
			z += 12;
		}
		return p;
	}

	static void melden() throws Exception {
		if (typ != 99) {
			senden(paket(0xFF));
			return;
		}
		// an alarm module: battery 3.70 V, 21.5 °C, signal -60 db
		senden(new byte[] { 1, 2, 3, (byte) id, 0x0E, (byte) (alarm ? 1 : 0), 0, 0, 0x0E, 0x74, 0, (byte) 215, (byte) -60 });
	}

	static void senden(byte[] p) throws Exception {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write("STRT".getBytes());
		r.write(p);
		r.write("ENDE".getBytes());
		socket.send(new DatagramPacket(r.toByteArray(), r.size(), InetAddress.getLoopbackAddress(), 2001));
	}

	static void tastatur() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String zeile; (zeile = in.readLine()) != null;) {
				String[] t = zeile.trim().split("\\s+");
				if (t.length == 3 && t[0].equals("taste")) {
					int fb = Integer.parseInt(t[1]);
					senden(new byte[] { 1, 2, 3, (byte) id, 0x0D, (byte) (fb >> 8), (byte) fb, (byte) Integer.parseInt(t[2]) });
					System.out.println("remote " + fb + " key " + t[2] + " sent");
				} else {
					System.out.println("taste <id> <key>");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
