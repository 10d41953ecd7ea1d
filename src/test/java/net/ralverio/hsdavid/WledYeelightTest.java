/*
 * Robolectric tests of the two network lamp kinds. For WLED, wled is given an info JSON and a
 * state JSON to answer with, and post reads back what the app sent. The Yeelight test runs its own
 * TCP lamp on a thread. Each test starts the app, lets Main poll for some ticks and waits until
 * the polled values reach Main.my_controller, then checks the rows and the commands sent.
 */
package net.ralverio.hsdavid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Switch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WledYeelightTest extends Basis {

	/**
	 * Adds a WLED as a user would. Page 2 of the pager holds the WLED button, and the looper must
	 * idle so the page switch is handled before myViews[2] is used. The address is typed into the
	 * dialog's text field and confirmed.
	 */
	private void neuesWled(String adresse) {
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		PageAdapter.myViews[2].findViewById(R.id.btnNewWLED).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(alert).getView()).setText(adresse);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Five ticks: Main polls WLED and Yeelight. */
	private static void fuenfTakte() {
		for (int i = 0; i < 5; i++) takt();
	}

	@Test
	public void addingAWledByAddressOrSayingThereIsNone() throws Exception {
		wled("{\"mac\":\"aabbccddeeff\",\"name\":\"Streifen\"}", "{}");
		starten();
		String adresse = "127.0.0.1:" + http.getAddress().getPort();
		neuesWled(adresse);
		// Adding completes in the background, so the test waits for the MAC from the info JSON to
		// appear.
		warten(() -> Main.my_controller.SucheMac("aabbccddeeff") >= 0);
		int nr = Main.my_controller.SucheMac("aabbccddeeff");
		assertEquals("Streifen", Main.my_controller.getName(nr));
		assertEquals(adresse, Main.my_controller.getIp(nr));
		assertTrue(Main.isWLED(nr));
		// A fresh Controller loaded from HomeLight.txt shows that the WLED was saved, as module
		// type 11.
		Controller geladen = new Controller();
		geladen.loadAlles("HomeLight.txt", geladen, RuntimeEnvironment.getApplication());
		assertEquals(11, geladen.getModulTyp(geladen.SucheMac("aabbccddeeff")));

		// The same device under another host name: its MAC matches, so only its address changes
		// and vorController stays 1.
		String wieder = "localhost:" + http.getAddress().getPort();
		neuesWled(wieder);
		warten(() -> wieder.equals(Main.my_controller.getIp(nr)));
		assertEquals(1, Main.my_controller.vorController);

		// A blank address gives the toast and adds nothing.
		neuesWled("  ");
		warten(() -> "Kein WLED unter dieser Adresse".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Main.my_controller.vorController);
	}

	@Test
	public void wledStateIsPolledIntoTheRowAndTheSwitchPostsJson() throws Exception {
		wled("{}", "{\"on\":true,\"bri\":128,\"seg\":[{\"col\":[[0,0,255],[0,0,0]],\"fx\":9,\"sx\":100,\"ix\":120}]}");
		int nr = wledModul("W1");
		// The module is marked off before start, so a checked switch below proves that the polled
		// on:true replaced that value.
		Main.my_controller.setModulIstAus(nr, true);
		starten();
		fuenfTakte();
		// The first colour [0,0,255] of segment 0 becomes Color.BLUE, fx 9 becomes the effect and
		// bri 128 the brightness.
		warten(() -> Main.my_controller.getColor(nr, 0) == Color.BLUE);
		assertEquals(9, Main.my_controller.getModulEffekt(nr));
		assertEquals(128, Main.my_controller.getHell(nr, 0));
		// One more tick so the row shows the polled state.
		takt();
		Switch schalter = (Switch) zeile("W1").findViewById(R.id.switch1);
		assertTrue(schalter.isChecked());

		schalter.performClick();
		// Clicking the checked switch posts off as JSON to /json/state; post gives the request's
		// path and body.
		assertEquals("/json/state {\"on\":false}", post());
	}

	@Test
	public void yeelightStateIntoTheRowAndSaveSendsSetDefault() throws Exception {
		BlockingQueue<String> befehle = new LinkedBlockingQueue<String>();
		// Fake lamp on a free loopback port. Each connection reads one JSON line and answers with
		// one line, then the try closes the socket.
		ServerSocket lampe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Errors are swallowed, including accept failing after the socket is closed at the
			// end; the loop stops once isClosed is true.
			while (!lampe.isClosed()) {
				try (Socket s = lampe.accept()) {
					String methode = new JSONObject(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine()).getString("method");
					befehle.add(methode);
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					// get_prop is answered with six values: on, 16711680 (0xFF0000, red),
					// brightness 80, 4000, 1 and the name. Any other method gets ok.
					out.print(methode.equals("get_prop") ? "{\"id\":1,\"result\":[\"on\",\"16711680\",\"80\",\"4000\",\"1\",\"Stehlampe\"]}\r\n"
							: "{\"id\":1,\"result\":[\"ok\"]}\r\n");
					out.flush();
				} catch (Exception e) {
				}
			}
		});
		t.start();
		int nr = Main.my_controller.neu("Y1", "127.0.0.1", lampe.getLocalPort(), "Y1");
		// Type 12 makes the app talk to this entry as a Yeelight.
		Main.my_controller.setModulTyp(nr, 12);
		starten();
		fuenfTakte();
		warten(() -> Main.my_controller.getColor(nr, 0) == Color.RED);
		// The first command the lamp got is the poll; a poll without timeout is enough, since the
		// red colour already came from that answer.
		assertEquals("get_prop", befehle.poll());
		// Brightness 80 is a percentage: 80 * 255 / 100 = 204.
		assertEquals(204, Main.my_controller.getHell(nr, 0));
		assertEquals("Stehlampe", Main.my_controller.getLampenName(nr, 0));
		takt();
		assertTrue(((Switch) zeile("Y1").findViewById(R.id.switch1)).isChecked());

		// Saving in row 0's setup dialog sends set_default. The lamp thread handles it
		// asynchronously, hence the five-second wait.
		Main.listView.performItemClick(Main.listView.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bSaveController).performClick();
		assertEquals("set_default", befehle.poll(5, TimeUnit.SECONDS));
		lampe.close();
	}
}
