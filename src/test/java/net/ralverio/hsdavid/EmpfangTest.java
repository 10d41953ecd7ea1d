/*
 * Tests how the app takes in module frames and what the controller keeps from them. Frames built
 * with paket and wrapped by rahmen are sent to the running listener. Because processing happens
 * asynchronously, the tests wait until the controller shows the result, then check the controller
 * and the module's row. The remaining tests call Controller directly to cover the lamp data
 * layouts, the on/off rule for each module type, and saving and loading.
 */
package net.ralverio.hsdavid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EmpfangTest extends Basis {

	/**
	 * The address is the hex form of a frame's first four bytes: bytes 1, 2, 3, 9 give "01020309",
	 * and paket's first argument supplies the last byte.
	 */
	static final String MAC = "01020305";

	private static String text(View zeile, int id) {
		return ((TextView) zeile.findViewById(id)).getText().toString();
	}

	private int anmelden() throws Exception {
		// An init frame (0x0C) for room 3. "Licht--012.6" splits into the name "Licht--01" and
		// version 2.6. Each lamp reads index, red, green, blue, brightness, so lamp 0 is red at
		// 200 and lamp 1 is blue at 100.
		senden(rahmen(paket(5, 0x0C, 0, "Licht--012.6", 3, new int[] { 0, 255, 0, 0, 200, 1 }, new int[] { 1, 0, 0, 255, 100, 1 })));
		// A version above 0 shows the init frame has been processed, not just the address
		// recorded.
		warten(() -> Main.my_controller.SucheMac(MAC) >= 0 && Main.my_controller.getModulVersion(Main.my_controller.SucheMac(MAC)) > 0);
		return Main.my_controller.SucheMac(MAC);
	}

	@Test
	public void initFrameMakesARowWithNameVersionAndLamps() throws Exception {
		starten();
		int nr = anmelden();
		takt();

		View zeile = zeile(MAC);
		assertEquals(View.VISIBLE, zeile.getVisibility());
		assertEquals(MAC, text(zeile, R.id.tvKopf));
		assertEquals("Licht--01 2.6", text(zeile, R.id.tvKopfKlein));
		assertTrue(((Switch) zeile.findViewById(R.id.switch1)).isChecked());
		assertEquals(Color.RED, Main.my_controller.getColor(nr, 0));
		assertEquals(Color.BLUE, Main.my_controller.getColor(nr, 1));
		assertEquals(100, Main.my_controller.getHell(nr, 1));
		assertEquals(3, Main.my_controller.getZimmerNr(nr));
		assertEquals(modul.getLocalPort(), Main.my_controller.getPort(nr));
		// Room 3 appears in the list entry as Schlafzimmer, followed by the sender's address and
		// the module address.
		assertTrue(Main.listView.getAdapter().getItem(0).toString().startsWith(MAC + " :Schlafzimmer (127.0.0.1/"));

		// a status frame with lamp 0 dark switches the row off
		senden(rahmen(paket(5, 0xFF, 0, null, 0, new int[] { 0, 255, 0, 0, 0, 1 })));
		warten(() -> Main.my_controller.getModulIstAus(nr));
		takt();
		assertFalse(((Switch) zeile.findViewById(R.id.switch1)).isChecked());

		// silent for 25 s: the row is hidden
		Main.my_controller.__myController[nr].lastTime -= 26000;
		takt();
		assertEquals(View.GONE, zeile.getVisibility());
	}

	@Test
	public void twoFramesInOneDatagramBothArrive() throws Exception {
		starten();
		ByteArrayOutputStream d = new ByteArrayOutputStream();
		// the first payload ends in 'E', the first letter of ENDE
		byte[] p = paket(6, 0xFF, 0, null, 0, new int[] { 0, 1, 2, 3, 4, 1 });
		p[p.length - 1] = 'E';
		d.write(rahmen(p));
		d.write(rahmen(paket(7, 0xFF, 0, null, 0, new int[] { 0, 1, 2, 3, 4, 1 })));
		senden(d.toByteArray());
		warten(() -> Main.my_controller.SucheMac("01020306") >= 0 && Main.my_controller.SucheMac("01020307") >= 0);
	}

	@Test
	public void alarmFrameShowsBatteryTemperatureAndSignal() throws Exception {
		starten();
		// Alarm frame (0x0E). Bytes 8 and 9 are 0x0E74 = 3700, shown as 3.70 V. Bytes 10 and 11
		// are 0xFFC9 = -55 as a signed 16-bit value, shown as -5.5°C. Byte 12 is the signal, -70
		// db.
		byte[] alarm = { 1, 2, 3, 9, 0x0E, 0, 0, 0, 0x0E, 0x74, (byte) 0xFF, (byte) 0xC9, (byte) -70 };
		senden(rahmen(alarm));
		warten(() -> Main.my_controller.SucheMac("01020309") >= 0);
		int nr = Main.my_controller.SucheMac("01020309");
		assertEquals(99, Main.my_controller.getModulTyp(nr));
		assertEquals(11, Main.my_controller.getZimmerNr(nr));
		takt();
		View zeile = zeile("01020309");
		assertEquals("3.70 V | -5.5°C | -70 db", text(zeile, R.id.tvZusatzinfo));
		assertEquals("Alarm", text(zeile, R.id.btnColor01));
	}

	@Test
	public void remoteKeySwitchesTheBoundModule() throws Exception {
		starten();
		int nr = anmelden();
		// bound as SetRemoteButton stores key 1: the pair 1/2 under 2
		Main.my_controller.setRemote(nr, 0, 0x1234, 2);
		// A remote frame (0x0D) carries the remote id 0x1234 in two bytes, then the key. Key 2
		// switches the module off, and key 1 below switches it on.
		senden(rahmen(new byte[] { 9, 9, 9, 9, 0x0D, 0x12, 0x34, 2 }));
		assertArrayEquals(new byte[] { 'S', 'E', 0 }, empfangen());
		assertTrue(Main.my_controller.getModulIstAus(nr));
		senden(rahmen(new byte[] { 9, 9, 9, 9, 0x0D, 0x12, 0x34, 1 }));
		assertArrayEquals(new byte[] { 'S', 'E', 1 }, empfangen());
		// Main keeps the last remote id and key, which the remote button in the setup dialog later
		// binds.
		assertEquals(0x1234, Main.RemoteId);
		assertEquals(1, Main.RemoteTaste);
		// another remote's key leaves it alone
		senden(rahmen(new byte[] { 9, 9, 9, 9, 0x0D, 0x12, 0x35, 2 }));
		nichtsEmpfangen();
	}

	@Test
	public void setLampendatenReadsEachLayout() {
		Controller c = Main.my_controller;
		// neu takes name, address, port and module address, and returns the module's index.
		int nr = c.neu("m", "127.0.0.1", 1, "0A");

		// 0x0A: the field count stands at 14, so 13 fields carry the white value
		byte[] a = new byte[60];
		a[4] = 0x0A;
		byte[] lampe = { 13, 0, 1, 10, 20, 30, 0, 50, 0, 0, 0, 1, 0, 77, 0 };
		// The lamp record starts at 8 + 14 = 22. Its bytes 3 to 5 give the colour (10, 20, 30) and
		// its byte 13 gives the white value, 77.
		System.arraycopy(lampe, 0, a, 8 + 14, lampe.length);
		assertTrue(c.setLampendaten(Controller.HOMELIGHTDATEN, nr, a));
		assertEquals(Color.rgb(10, 20, 30), c.getColor(nr, 0));
		assertEquals(77, c.getWeiss(nr, 0));
		// the same frame again is no news
		assertFalse(c.setLampendaten(Controller.HOMELIGHTDATEN, nr, a));

		// 0x0B: an IR module names itself at 28..39
		byte[] b = new byte[80];
		b[4] = 0x0B;
		System.arraycopy("Infra--052.4".getBytes(), 0, b, 8 + 28, 12);
		b[8 + 50] = 12;
		// The name at 36..47 splits into "Infra--05" and version 2.4. Here and in the 0x0C case
		// below, the type equals the name's last two digits (05 gives 5, 02 gives 2).
		assertTrue(c.setLampendaten(Controller.HOMELIGHTDATEN, nr, b));
		assertEquals("Infra--05", c.getModulName(nr));
		assertEquals(2.4f, c.getModulVersion(nr), 0.001);
		assertEquals(5, c.getModulTyp(nr));

		// 0x0C: name, version and room from 48..62
		byte[] init = paket(1, 0x0C, 0, "Licht--022.2", 4, new int[] { 0, 0, 0, 0, 0, 1 });
		assertTrue(c.setLampendaten(Controller.HOMELIGHTDATEN, nr, init));
		assertEquals(2, c.getModulTyp(nr));
		assertEquals(4, c.getZimmerNr(nr));
	}

	@Test
	public void onOffFollowsTheModuleType() {
		Controller c = Main.my_controller;
		int nr = c.neu("m", "127.0.0.1", 1, "0B");
		// type 2 from version 2.3: byte 5 is the state
		c.setModulTyp(nr, 2);
		c.setModulVersion(nr, 2.3f);
		// paket's third argument is byte 5; for type 2 at version 2.3 a 1 there means on.
		c.setLampendaten(Controller.HOMELIGHTDATEN, nr, paket(1, 0xFF, 1, null, 0, new int[] { 0, 0, 0, 0, 0, 1 }));
		assertFalse(c.getModulIstAus(nr));
		// type 5: byte 5 is inverted
		c.setModulTyp(nr, 5);
		c.setLampendaten(Controller.HOMELIGHTDATEN, nr, paket(1, 0xFF, 1, null, 0, new int[] { 0, 0, 0, 0, 9, 1 }));
		assertTrue(c.getModulIstAus(nr));
		// types 6 to 8 keep their state
		c.setModulTyp(nr, 7);
		// Type 7 ignores both byte 5 and the bright lamp, so the off state from the type 5 step
		// remains.
		c.setLampendaten(Controller.HOMELIGHTDATEN, nr, paket(1, 0xFF, 0, null, 0, new int[] { 0, 0, 0, 0, 8, 1 }));
		assertTrue(c.getModulIstAus(nr));
		// the others: a lamp other than 0 chosen, any bright lamp means on
		c.setModulTyp(nr, 1);
		byte[] p = paket(1, 0xFF, 0, null, 0, new int[] { 0, 0, 0, 0, 0, 1 }, new int[] { 1, 0, 0, 0, 40, 1 });
		// Byte 8 + 6 chooses lamp 1, whose brightness of 40 makes the module count as on.
		p[8 + 6] = 1;
		c.setLampendaten(Controller.HOMELIGHTDATEN, nr, p);
		assertFalse(c.getModulIstAus(nr));
	}

	@Test
	public void saveAndLoadKeepAModuleAcrossARestart() {
		Controller c = Main.my_controller;
		int nr = c.neu("Flurlicht", "127.0.0.1", 4000, "0C0D0E0F");
		c.setZimmerNr(nr, 6);
		c.setRemote(nr, 3, 0x1234, 4);
		c.setLampenName(nr, 2, "Decke");
		assertTrue(c.saveAlles("HomeLight.txt", c, RuntimeEnvironment.getApplication()));

		Controller neu = new Controller();
		assertTrue(neu.loadAlles("HomeLight.txt", neu, RuntimeEnvironment.getApplication()));
		// vorController is 1 after loading the single saved module.
		assertEquals(1, neu.vorController);
		int n = neu.SucheMac("0C0D0E0F");
		assertEquals("Flurlicht", neu.getName(n));
		assertEquals(4000, neu.getPort(n));
		assertEquals(6, neu.getZimmerNr(n));
		assertEquals(0x1234, neu.__myController[n].RemoteId[3]);
		assertEquals("Decke", neu.getLampenName(n, 2));
		assertTrue(neu.getControllerDa(n));
	}
}
