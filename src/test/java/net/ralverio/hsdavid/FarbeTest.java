/*
 * Tests of the colour picker that a row's colour button opens. They cover three inputs: a touch on
 * the wheel, the landscape grid of fixed and own colours, and the white bar. Each case checks the
 * 'S','F' or 'S','W' message the module receives and what the controller stores. Opening the
 * picker from the room row sends the colour to every module of the current room and to no others.
 */
package net.ralverio.hsdavid;

import static net.ralverio.hsdavid.SteuerungTest.modul;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FarbeTest extends Basis {

	/**
	 * Kept so that a test can drive the picker's lifecycle to its end, as the own-colour test does
	 * before it reads the preferences.
	 */
	ActivityController<ColorPickerActivity> picker;

	/** The row's colour button, then the picker built from the intent Main started. */
	private ColorPickerActivity oeffnen(String tag) {
		takt();
		zeile(tag).findViewById(R.id.btnColor01).performClick();
		picker = Robolectric.buildActivity(ColorPickerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return picker.get();
	}

	private static void tippen(View v, int aktion, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, aktion, x, y, 0));
	}

	@Test
	public void wheelTouchSendsHueAndBrightnessAndStoresTheColour() throws Exception {
		int nr = modul("A1", modul, 1, 2.6f);
		// The current lamp becomes the third byte of the colour message.
		Main.my_controller.setAktuelleLampe(nr, 1);
		starten();
		ColorPickerActivity a = oeffnen("A1");

		View rad = a.findViewById(R.id.colorPicker);
		// The radius keeps 10 px from the edge. The touch lies straight below the centre at half
		// that radius, so the hue is 90° and the brightness is about half of 255, which is 127.
		float cx = rad.getWidth() / 2f, cy = rad.getHeight() / 2f, r = Math.min(cx, cy) - 10;
		// below the centre (90°: between yellow and green is 60..120, so green), half way out
		tippen(rad, MotionEvent.ACTION_DOWN, cx, cy + r / 2);
		// Touching down sends nothing; the colour goes out only when the finger lifts.
		nichtsEmpfangen();
		tippen(rad, MotionEvent.ACTION_UP, cx, cy + r / 2);
		byte[] m = empfangen();
		assertArrayEquals(new byte[] { 'S', 'F', 1 }, java.util.Arrays.copyOf(m, 3));
		int farbe = Color.HSVToColor(new float[] { 90, 1, 1 });
		assertArrayEquals(new byte[] { (byte) Color.red(farbe), (byte) Color.green(farbe), (byte) Color.blue(farbe), 127 },
				java.util.Arrays.copyOfRange(m, 3, 7));
		assertEquals(farbe, Main.my_controller.getColor(nr, 1));
		assertEquals(127, Main.my_controller.getHell(nr, 1));
	}

	@Test
	public void fixedAndOwnColoursInTheLandscapeGrid() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		int nr = modul("A1", modul, 1, 2.6f);
		Main.my_controller.setHell(nr, 0, 200);
		// Own colours are ARGB hex, and the alpha byte carries the brightness: "40FF8040" sends
		// red FF, green 80, blue 40 at brightness 0x40.
		Main.Lastcolors = new String[] { "40FF8040", "FFFFFFFF", "FF40C0FF", "FFC040FF" };
		starten();
		ColorPickerActivity a = oeffnen("A1");
		assertEquals(true, ColorPickerActivity.DeviceQuer);

		GridView raster = (GridView) a.findViewById(R.id.gridViewColors);
		// 16 fixed colours come first, followed by the 4 own colours at positions 16 to 19.
		assertEquals(20, raster.getAdapter().getCount());
		// a fixed colour keeps the brightness
		raster.performItemClick(raster.getChildAt(0), 0, raster.getItemIdAtPosition(0));
		// Fixed colour 0 is pure red and is sent with lamp 0's stored brightness of 200.
		assertArrayEquals(new byte[] { 'S', 'F', 0, (byte) 255, 0, 0, (byte) 200 }, empfangen());
		// an own colour brings its brightness
		raster.performItemClick(raster.getChildAt(16), 16, raster.getItemIdAtPosition(16));
		assertArrayEquals(new byte[] { 'S', 'F', 0, (byte) 255, (byte) 0x80, 0x40, 0x40 }, empfangen());

		// a long press stores the current colour in an own colour, kept in the preferences
		ColorPickerNeu.setColor(Color.argb(0x20, 0x10, 0x30, 0x50));
		// A long press on position 19 writes the current colour, as ARGB hex, into own colour 3.
		raster.getOnItemLongClickListener().onItemLongClick(raster, raster.getChildAt(19), 19, 0);
		assertEquals("20103050", Main.Lastcolors[3]);
		// The preferences are checked only after the picker is torn down and Main is paused, and
		// they hold the own colours joined by commas.
		picker.pause().stop().destroy();
		ac.pause();
		assertEquals("40FF8040,FFFFFFFF,FF40C0FF,20103050",
				main.getSharedPreferences("HomeLight", Activity.MODE_PRIVATE).getString("Lastcolors", ""));
	}

	@Test
	public void whiteBarSendsTheWhiteLevel() throws Exception {
		int nr = modul("A1", modul, 1, 2.6f);
		starten();
		ColorPickerActivity a = oeffnen("A1");
		SeekBar weiss = (SeekBar) a.findViewById(R.id.seekBarWeiss);
		// The listener is called directly; the message is 'S','W', then the lamp, then the level.
		shadowOf(weiss).getOnSeekBarChangeListener().onProgressChanged(weiss, 100, true);
		assertArrayEquals(new byte[] { 'S', 'W', 0, 100 }, empfangen());
		assertEquals(100, Main.my_controller.getWeiss(nr, 0));
	}

	@Test
	public void roomModeReachesEveryModuleOfTheRoom() throws Exception {
		// Two more sockets act as a second module in room 3 and a module in room 4.
		DatagramSocket zweites = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		DatagramSocket anderesZimmer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		modul("A1", modul, 3, 2.6f);
		modul("A2", zweites, 3, 2.6f);
		modul("A3", anderesZimmer, 4, 2.6f);
		Main.AktZimmer = 3;
		starten();
		// Row "999999" is the room row, so the picker opens in room mode with ControllerNr set to
		// -1.
		ColorPickerActivity a = oeffnen("999999");
		GridView raster = (GridView) a.findViewById(R.id.gridViewColors);
		raster.performItemClick(raster.getChildAt(8), 8, raster.getItemIdAtPosition(8));
		byte[] blau = { 'S', 'F', 0, 0, 0, (byte) 255, 0 };
		assertArrayEquals(blau, empfangen());
		assertArrayEquals(blau, empfangen(zweites));
		assertEquals(-1, ColorPickerActivity.ControllerNr);
		// Here an AssertionError from empfangen is the expected outcome; if anything arrives, the
		// test fails.
		try {
			empfangen(anderesZimmer);
			throw new IllegalStateException("the other room got the colour");
		} catch (AssertionError e) {
		}
		zweites.close();
		anderesZimmer.close();
	}
}
