/*
 * Robolectric tests of the settings page, the cloud save and load round trip through
 * load_save_cloud, and the throttled status upload. A loopback HTTP server stands in for the site:
 * since the app's URLs name a fixed host, the JVM proxy port is pointed at this server, so every
 * plain HTTP request lands here. Uploads are parsed out of their multipart body and kept by file
 * name, downloads are served from that map, and status posts are queued for post() to read.
 */
package net.ralverio.hsdavid;

import static net.ralverio.hsdavid.SteuerungTest.modul;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CloudTest extends Basis {

	/**
	 * File name to content; a concurrent map because the server thread writes while the test
	 * thread reads.
	 */
	final Map<String, String> dateien = new ConcurrentHashMap<String, String>();

	/** A loopback server answering as the site, reached through the JVM's proxy setting. */
	private void seite() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			String pfad = ex.getRequestURI().getPath();
			// ISO-8859-1 maps each byte to one char, so uploaded content comes back byte for byte.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] antwort = new byte[0];
			int code = 200;
			// An upload without the expected multipart start is answered 400.
			if (pfad.endsWith("_blub.asp") && !body.startsWith("--*****\r\nContent-Disposition: form-data;")) {
				code = 400;
			} else if (pfad.endsWith("_blub.asp")) {
				// The file name sits between filename=" and the next quote; the content runs from
				// the blank line after the part headers to the closing boundary.
				int kopf = body.indexOf("filename=\"") + 10;
				String inhalt = body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--*****--"));
				dateien.put(body.substring(kopf, body.indexOf('"', kopf)), inhalt);
			} else if (pfad.endsWith("status.asp")) {
				posts.add(ex.getRequestURI().getQuery() + " " + body);
			} else if (dateien.containsKey(pfad.substring(pfad.lastIndexOf('/') + 1))) {
				antwort = dateien.get(pfad.substring(pfad.lastIndexOf('/') + 1)).getBytes(StandardCharsets.ISO_8859_1);
			} else {
				code = 404;
			}
			// -1 tells HttpServer there is no body, used for empty answers.
			ex.sendResponseHeaders(code, antwort.length == 0 ? -1 : antwort.length);
			ex.getResponseBody().write(antwort);
			ex.close();
		});
		http.start();
		// Points the proxy setting from Basis at this server.
		System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
	}

	/** The options menu's entry, then load_save_cloud as started, its result handed back to Main. */
	private void wolke(int eintrag) {
		// Clicks the menu entry, checks that "funktion" equals the item id, runs load_save_cloud
		// from that intent until it finishes, then hands its result to Main as onActivityResult
		// would.
		shadowOf(main).clickMenuItem(eintrag);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(eintrag, i.getIntExtra("funktion", -1));
		ActivityController<load_save_cloud> c = Robolectric.buildActivity(load_save_cloud.class, i).setup();
		warten(() -> c.get().isFinishing());
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView feld(int id) {
		return (TextView) PageAdapter.myViews[2].findViewById(id);
	}

	@Test
	public void settingsAreKeptAcrossARestartAndANonNumberIsRefused() {
		starten();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		feld(R.id.etBenutzername).setText("anna");
		feld(R.id.etPassword).setText("geheim");
		feld(R.id.etUploadtime).setText("30");
		feld(R.id.btnSaveSettings).performClick();
		// The second save with a non-number must show the toast and leave the stored 30 in place.
		feld(R.id.etUploadtime).setText("bald");
		feld(R.id.btnSaveSettings).performClick();
		assertEquals("Upload-Zeit ist keine Zahl", ShadowToast.getTextOfLatestToast());

		// Full teardown and reset of the statics, so after the restart the fields can only be
		// filled from the preferences.
		ac.pause().stop().destroy();
		dienst.onDestroy();
		Main.benutzerName = Main.benutzerPw = "";
		Main.uploadTime = 0;
		starten();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("anna", feld(R.id.etBenutzername).getText().toString());
		assertEquals("geheim", feld(R.id.etPassword).getText().toString());
		assertEquals("30", feld(R.id.etUploadtime).getText().toString());
	}

	@Test
	public void cloudSaveThenLoadBringsModulesColoursAndPageBack() throws Exception {
		seite();
		int nr = modul("A1", modul, 4, 2.6f);
		Main.my_controller.setLampenName(nr, 1, "Decke");
		Main.Lastcolors = new String[] { "FF112233", "FF445566", "FF778899", "FFAABBCC" };
		starten();
		Main.benutzerName = "anna";
		Main.benutzerPw = "geheim";
		Main.LastSeite = 1;
		wolke(0);
		assertTrue(dateien.containsKey("Controlleranna" + "geheim.txt"));

		// Everything is cleared before loading, so each assertion below proves a value came back
		// from the cloud; page 1 shows onActivityResult restored LastSeite.
		Main.my_controller.clearAll();
		Main.Lastcolors = new String[] { "FFFFFFFF", "FFFFFFFF", "FFFFFFFF", "FFFFFFFF" };
		Main.LastSeite = 0;
		wolke(1);
		assertEquals("Aus der Cloud geladen", ShadowToast.getTextOfLatestToast());
		assertEquals("Decke", Main.my_controller.getLampenName(Main.my_controller.SucheMac("A1"), 1));
		assertEquals(4, Main.my_controller.getZimmerNr(Main.my_controller.SucheMac("A1")));
		assertEquals("FF778899", Main.Lastcolors[2]);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void aFailedLoadLeavesTheModulesAndSaysSo() throws Exception {
		seite();
		modul("A1", modul, 4, 2.6f);
		starten();
		// Nothing was uploaded, so the site answers 404 and the local module list must stay as it
		// was.
		wolke(1);
		assertEquals("Laden aus der Cloud fehlgeschlagen", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Main.my_controller.vorController);
		assertEquals("A1", Main.my_controller.getName(0));

		// a file that is no module list fails as well
		dateien.put("SavedPrefs.txt", "0\r\n");
		dateien.put("Controller.txt", "e\r\nkaputt\r\n");
		wolke(1);
		assertEquals("Laden aus der Cloud fehlgeschlagen", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusUploadAtMostOncePerUploadTime() throws Exception {
		seite();
		starten();
		Main.benutzerName = "anna";
		Main.uploadTime = 60;
		// Module id 5 gives MAC 01020305; the first status passes because letzterUpload starts at
		// 0.
		senden(rahmen(paket(5, 0xFF, 0, null, 0, new int[] { 0, 255, 0, 0, 200, 1 })));
		assertEquals("user=anna MYQUERY|01020305|01020305|1|0|255|0|0|200|", post());
		senden(rahmen(paket(5, 0xFF, 0, null, 0, new int[] { 0, 0, 255, 0, 200, 1 })));
		// The colour change proves the packet was handled, yet no post may follow within the 60 s
		// window.
		warten(() -> Main.my_controller.getColor(0, 0) == 0xFF00FF00);
		assertNull(posts.poll(500, TimeUnit.MILLISECONDS));

		// Moving the last upload 61 s back opens the window for the next packet.
		Main.letzterUpload -= 61000;
		senden(rahmen(paket(5, 0xFF, 0, null, 0, new int[] { 0, 0, 0, 255, 200, 1 })));
		assertEquals("user=anna MYQUERY|01020305|01020305|1|0|0|0|255|200|", post());
	}
}
