package net.ralverio.hsdavid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: starts Main as the phone would, with a loopback UDP socket standing for a module. */
@RunWith(RobolectricTestRunner.class)
public abstract class Basis {

	ActivityController<Main> ac;
	Main main;
	UDPListenerService dienst;
	DatagramSocket modul;
	HttpServer http;
	final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();

	@Before
	public void vorher() throws Exception {
		// Main keeps its state in statics, so every test starts from fresh values.
		Main.my_controller = new Controller();
		Main.AktZimmer = 0;
		Main.LastSeite = 0;
		Main.ImHintergrund = false;
		Main.letzterUpload = 0;
		Main.listView = null;
		// the site is reached through the JVM's proxy setting; nothing listens here unless a test says so
		System.setProperty("http.proxyHost", "127.0.0.1");
		// CloudTest.seite replaces this port with its own server's.
		System.setProperty("http.proxyPort", "9");
		// Port 0 lets the system pick a free port.
		modul = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	/** A loopback HTTP server standing for a WLED: answers /json/info and /json/state, keeps each POST. */
	HttpServer wled(String info, String state) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/json/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (ex.getRequestMethod().equals("POST")) posts.add(ex.getRequestURI().getPath() + " " + body);
			// Any path ending in "info" gets the info body. Every other path gets the state body.
			byte[] antwort = (ex.getRequestURI().getPath().endsWith("info") ? info : state).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, antwort.length);
			ex.getResponseBody().write(antwort);
			ex.close();
		});
		http.start();
		return http;
	}

	/** A present WLED (type 11) at the server of wled(). */
	int wledModul(String mac) {
		// The port goes into the IP string because the app builds URLs from getIp alone.
		int nr = Main.my_controller.neu(mac, "127.0.0.1:" + http.getAddress().getPort(), 80, mac);
		Main.my_controller.setModulTyp(nr, 11);
		return nr;
	}

	/** The next POST the server kept (the main looper runs meanwhile). */
	String post() throws Exception {
		// 250 tries of 20 ms allow about 5 s.
		for (int i = 0; i < 250; i++) {
			String s = posts.poll(20, TimeUnit.MILLISECONDS);
			if (s != null) return s;
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no POST");
	}

	@After
	public void nachher() {
		if (http != null) http.stop(0);
		// Pausing makes Main save, and destroying removes its tick and receiver before the next
		// test.
		if (ac != null) ac.pause().stop().destroy();
		if (dienst != null) dienst.onDestroy();
		modul.close();
	}

	Main starten() {
		ac = Robolectric.buildActivity(Main.class).setup();
		main = ac.get();
		// Robolectric only records the startService call, so the service is built and started by
		// hand from that intent.
		Intent i = shadowOf(main).getNextStartedService();
		dienst = Robolectric.buildService(UDPListenerService.class, i).create().get();
		dienst.onStartCommand(i, 0, 1);
		// Waits for the bound socket so the first datagram is not lost.
		warten(() -> dienst.socket != null && dienst.socket.isBound());
		return main;
	}

	/** Runs the main looper until the condition holds (5 s at most). */
	static void warten(BooleanSupplier bedingung) {
		for (int i = 0; i < 250 && !bedingung.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue(bedingung.getAsBoolean());
	}

	/** One tick of Main's handler: the pages are refreshed. */
	static void takt() {
		// Moves the clock on 1 s so the postDelayed tick runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The module stand-in sends a datagram to the app's port 2001. */
	void senden(byte[] daten) throws Exception {
		modul.send(new DatagramPacket(daten, daten.length, InetAddress.getLoopbackAddress(), 2001));
	}

	/** The next datagram the app sent to the module (the main looper runs meanwhile). */
	byte[] empfangen() throws Exception {
		return empfangen(modul);
	}

	static byte[] empfangen(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[100], 100);
		// The 20 ms timeout lets the main looper run between tries, about 5 s in all.
		s.setSoTimeout(20);
		for (int i = 0; i < 250; i++) {
			try {
				s.receive(p);
				return Arrays.copyOf(p.getData(), p.getLength());
			} catch (SocketTimeoutException e) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		throw new AssertionError("no datagram");
	}

	/**
	 * Passes only if no datagram arrives within about 5 s, so each call costs that long.
	 */
	void nichtsEmpfangen() throws Exception {
		try {
			empfangen();
		} catch (AssertionError e) {
			return;
		}
		throw new AssertionError("unexpected datagram");
	}

	static byte[] rahmen(byte[] paket) {
		byte[] r = new byte[paket.length + 8];
		// The packet is wrapped as "STRT" + packet + "ENDE", eight bytes longer.
		System.arraycopy("STRT".getBytes(), 0, r, 0, 4);
		System.arraycopy(paket, 0, r, 4, paket.length);
		System.arraycopy("ENDE".getBytes(), 0, r, paket.length + 4, 4);
		return r;
	}

	/**
	 * A module's packet: id 1,2,3,id; kind; byte 5; after the 8-byte prefix the lamps from
	 * position 14 (status 0xFF) or 71 (init 0x0C, with name and version at 48..59 and the room at
	 * 62). Each lamp: {number, red, green, blue, brightness, type}.
	 */
	static byte[] paket(int id, int art, int byte5, String name, int zimmer, int[]... lampen) {
		// One lamp gives 8 + 72 + 12 + 1 = 93 bytes.
		byte[] p = new byte[8 + 72 + 12 * lampen.length + 1];
		p[0] = 1; p[1] = 2; p[2] = 3; p[3] = (byte) id;
		p[4] = (byte) art;
		p[5] = (byte) byte5;
		int z = 8 + 14;
		if (art == 0x0C) {
			// name needs at least 12 bytes, or arraycopy throws.
			System.arraycopy(name.getBytes(), 0, p, 8 + 48, 12);
			p[8 + 62] = (byte) zimmer;
			p[8 + 70] = 12;
			z = 8 + 71;
		}
		for (int[] l : lampen) {
			p[z] = (byte) l[0];
			// The lamp number sits at z and these 11 bytes follow it, 12 bytes per lamp.
			byte[] satz = { 1, (byte) l[1], (byte) l[2], (byte) l[3], 0, (byte) l[4], 0, 0, 0, (byte) l[5], 0 };
			System.arraycopy(satz, 0, p, z + 1, 11);
			z += 12;
		}
		return p;
	}

	/** The row of page 0 whose tag is the module's MAC (or the "Alles" row's tag). */
	static View zeile(String tag) {
		return ((ViewGroup) PageAdapter.myViews[0].findViewById(R.id.scrollEintrage)).findViewWithTag(tag);
	}
}
