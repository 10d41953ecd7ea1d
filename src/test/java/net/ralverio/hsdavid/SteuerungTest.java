/*
 * Robolectric tests of the main screen's module rows. Each test registers modules in
 * Main.my_controller through modul, starts the app with starten and lets it run with takt ticks.
 * It then clicks buttons in a row found by its tag through zeile. Results are checked three ways:
 * the bytes a module socket receives (empfangen), the intent of the screen Main starts, and the
 * state stored in the controller. The row tagged 999999 is the header row, whose buttons act on
 * every shown module.
 */
package net.ralverio.hsdavid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SteuerungTest extends Basis {

	/** A present module at the loopback socket s. */
	static int modul(String mac, DatagramSocket s, int zimmer, float version) {
		// Uses the MAC as both id and name and points the entry at the loopback port of s, so the
		// commands the app sends to this module arrive on s; the returned index is what the
		// controller's setters and getters take.
		int nr = Main.my_controller.neu(mac, "127.0.0.1", s.getLocalPort(), mac);
		Main.my_controller.setZimmerNr(nr, zimmer);
		Main.my_controller.setModulVersion(nr, version);
		return nr;
	}

	private static void klick(String tag, int id) {
		zeile(tag).findViewById(id).performClick();
	}

	/** Clicks the row's button and returns the intent of the screen Main started, which must be art. */
	private Intent geoeffnet(String tag, int id, Class<?> art) {
		klick(tag, id);
		// getNextStartedActivity consumes the intent, so each call checks only the screen that
		// this click opened.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(art.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void roomBarShowsOnlyThatRoom() throws Exception {
		modul("A1", modul, 1, 2.6f);
		modul("A2", modul, 2, 2.6f);
		starten();
		takt();

		ViewGroup zimmer = (ViewGroup) PageAdapter.myViews[0].findViewById(R.id.alleZimmer);
		// Child 2 of the room bar selects room 2, as the AktZimmer check shows; child 0, clicked
		// further down, shows both modules again.
		zimmer.getChildAt(2).performClick();
		// Waits until the A1 row can be found, then gives one tick before the visibility checks.
		warten(() -> zeile("A1") != null);
		takt();
		assertEquals(2, Main.AktZimmer);
		// A1 sits in room 1, so it is hidden while room 2 is shown; the header row's title then
		// names the room.
		assertEquals(View.GONE, zeile("A1").getVisibility());
		assertEquals(View.VISIBLE, zeile("A2").getVisibility());
		assertEquals("Küche", ((TextView) zeile("999999").findViewById(R.id.tvKopf)).getText().toString());

		((ViewGroup) PageAdapter.myViews[0].findViewById(R.id.alleZimmer)).getChildAt(0).performClick();
		warten(() -> zeile("A1") != null);
		takt();
		assertEquals(View.VISIBLE, zeile("A1").getVisibility());
		assertEquals(View.VISIBLE, zeile("A2").getVisibility());
	}

	@Test
	public void switchSendsOnOffToItsModuleAndAllesToEveryShownModule() throws Exception {
		DatagramSocket zweites = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int nr = modul("A1", modul, 1, 2.6f);
		modul("A2", zweites, 1, 2.6f);
		starten();
		takt();

		klick("A1", R.id.switch1);
		// The click switches A1 off: E with argument 0 goes to its socket, and the controller
		// records the module as off.
		assertArrayEquals(new byte[] { 'S', 'E', 0 }, empfangen());
		assertEquals(true, Main.my_controller.getModulIstAus(nr));

		// The header switch sends the same off command to every shown module, so each socket gets
		// one packet; the second module needs its own socket to tell the two apart.
		klick("999999", R.id.switch1);
		assertArrayEquals(new byte[] { 'S', 'E', 0 }, empfangen());
		assertArrayEquals(new byte[] { 'S', 'E', 0 }, empfangen(zweites));
		zweites.close();
	}

	@Test
	public void colourButtonOpensThePickerOrRaisesTheAlarm() throws Exception {
		int nr = modul("A1", modul, 1, 2.6f);
		// Lamp 2 chosen here must arrive as the picker's LampenNummer; the default 9 in
		// getIntExtra turns a missing extra into a failed check.
		Main.my_controller.setAktuelleLampe(nr, 2);
		starten();
		takt();

		Intent i = geoeffnet("A1", R.id.btnColor01, ColorPickerActivity.class);
		assertEquals(nr, i.getIntExtra("ControllerNr", 9));
		assertEquals(2, i.getIntExtra("LampenNummer", 9));

		i = geoeffnet("999999", R.id.btnColor01, ColorPickerActivity.class);
		// From the header row the picker gets ControllerNr -1 and the room number, 0 here, in
		// ZimmerNummer.
		assertEquals(-1, i.getIntExtra("ControllerNr", 9));
		assertEquals(0, i.getIntExtra("ZimmerNummer", 9));

		// With module type 99 the colour button sends A with argument 1 to the module.
		Main.my_controller.setModulTyp(nr, 99);
		klick("A1", R.id.btnColor01);
		assertArrayEquals(new byte[] { 'S', 'A', 1 }, empfangen());
	}

	@Test
	public void effectsButtonOpensWheelOrGridOrClears() throws Exception {
		DatagramSocket zweites = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// Version 2.4 makes the effects button open EffektPickerActivity with the stored effect 5,
		// while version 2.8 opens Effekte.
		int alt = modul("A1", modul, 1, 2.4f);
		int neu = modul("A2", zweites, 1, 2.8f);
		Main.my_controller.setModulEffekt(alt, 5);
		starten();
		takt();

		Intent i = geoeffnet("A1", R.id.btnEffekte01, EffektPickerActivity.class);
		assertEquals(5, i.getIntExtra("EffektNummer", 9));
		assertEquals(alt, i.getIntExtra("ControllerNr", 9));

		geoeffnet("A2", R.id.btnEffekte01, Effekte.class);

		// The header's effects button clears effects: B with 0 reaches both sockets and A1's
		// stored effect becomes 0. It starts no screen, or the null check below would fail.
		klick("999999", R.id.btnEffekte01);
		assertArrayEquals(new byte[] { 'S', 'B', 0 }, empfangen());
		assertArrayEquals(new byte[] { 'S', 'B', 0 }, empfangen(zweites));
		assertEquals(0, Main.my_controller.getModulEffekt(alt));

		// Type 99 turns the effects button into sending A with 0.
		Main.my_controller.setModulTyp(neu, 99);
		klick("A2", R.id.btnEffekte01);
		assertArrayEquals(new byte[] { 'S', 'A', 0 }, empfangen(zweites));

		// With type 12 the effects button opens no screen at all.
		Main.my_controller.setModulTyp(alt, 12);
		klick("A1", R.id.btnEffekte01);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		zweites.close();
	}

	@Test
	public void listEntryOpensTheSetupDialog() throws Exception {
		modul("A1", modul, 1, 2.6f);
		modul("A2", modul, 2, 2.6f);
		starten();
		takt();

		ListView liste = Main.listView;
		// Item 1 is A2, the second module registered; the click opens its setup dialog and sets
		// Main.ImHintergrund.
		liste.performItemClick(liste.getChildAt(1), 1, 1);
		ModulSetupDialog dialog = (ModulSetupDialog) ShadowDialog.getLatestDialog();
		assertEquals("A2", ((TextView) dialog.findViewById(R.id.tv_contr_name)).getText().toString());
		assertEquals(true, Main.ImHintergrund);
	}
}
