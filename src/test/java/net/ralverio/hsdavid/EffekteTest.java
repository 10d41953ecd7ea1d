/*
 * Robolectric tests of the effect screens that a module row opens. Each test registers a module
 * through the shared helpers, starts Main and clicks the row's effects button. It then builds the
 * screen from the intent Main started and acts on the grid, the seek bars or the wheel. For a
 * HomeLight module it checks the bytes that reach the module's socket; for a WLED module it checks
 * the JSON posted to it. The controller's stored effect and speed are checked against what was
 * sent, and one test shows that the grid's length follows the module version.
 */
package net.ralverio.hsdavid;

import static net.ralverio.hsdavid.SteuerungTest.modul;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EffekteTest extends Basis {

	/** The row's effects button, then the screen built from the intent Main started. */
	private <A extends Activity> A oeffnen(String tag, Class<A> art) {
		takt();
		zeile(tag).findViewById(R.id.btnEffekte01).performClick();
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test touches them.
		return Robolectric.buildActivity(art, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Plays a whole user drag on the bar's listener: touch, move to wert, let go. The change is
	 * reported with fromUser true, since the bar reports its own setProgress call as not coming
	 * from the user.
	 */
	private static void ziehen(SeekBar bar, int wert) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(wert);
		l.onProgressChanged(bar, wert, true);
		l.onStopTrackingTouch(bar);
	}

	/** Touched and let go without dragging. */
	private static void beruehren(SeekBar bar) {
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void gridClickAndSpeedBarReachTheModule() throws Exception {
		// The arguments are tag, socket, room number and firmware version; at version 2.6 the grid
		// has 14 effects.
		int nr = modul("A1", modul, 1, 2.6f);
		// The speed is stored per effect, so this 120 belongs to effect 3, the one clicked below.
		Main.my_controller.setSpeed(nr, 3, 120);
		starten();
		Effekte e = oeffnen("A1", Effekte.class);
		GridView raster = (GridView) e.findViewById(R.id.lvEffekte);
		assertEquals(14, raster.getAdapter().getCount());

		raster.performItemClick(raster.getChildAt(3), 3, 3);
		assertArrayEquals(new byte[] { 'S', 'B', 3 }, empfangen());
		// The stored effect follows the click as well as the sent code.
		assertEquals(3, Main.my_controller.getModulEffekt(nr));
		// a touch without dragging sends the speed the bar shows
		beruehren((SeekBar) e.findViewById(R.id.seekBar5));
		assertArrayEquals(new byte[] { 'S', 'S', 120 }, empfangen());

		ziehen((SeekBar) e.findViewById(R.id.seekBar5), 200);
		assertArrayEquals(new byte[] { 'S', 'S', (byte) 200 }, empfangen());
		assertEquals(200, Main.my_controller.getSpeed(nr, 3));
	}

	@Test
	public void speedLimitAndListLengthFollowEffectAndVersion() throws Exception {
		int nr = modul("A1", modul, 1, 2.8f);
		Main.my_controller.setSpeed(nr, 6, 100);
		starten();
		Effekte e = oeffnen("A1", Effekte.class);
		GridView raster = (GridView) e.findViewById(R.id.lvEffekte);
		// At version 2.8 the grid grows to 18 effects.
		assertEquals(18, raster.getAdapter().getCount());

		raster.performItemClick(raster.getChildAt(6), 6, 6);
		// Effect 6 caps the speed bar at 25, and the stored 100 for that effect is clamped down to
		// 25.
		assertEquals(25, Effekte.mybar2.getMax());
		assertEquals(25, Main.my_controller.getSpeed(nr, 6));

		// The adapter reads the version live, so lowering it to 2.5 shrinks the open grid to 10
		// entries.
		Main.my_controller.setModulVersion(nr, 2.5f);
		assertEquals(10, raster.getAdapter().getCount());
	}

	@Test
	public void wledGetsEffectSpeedAndIntensityAsJson() throws Exception {
		wled("{}", "{}");
		int nr = wledModul("W1");
		// Speed slot 2 is set directly; this 60 is what the intensity bar later sends on a bare
		// touch.
		Main.my_controller.__myController[nr].Speed[2] = 60;
		starten();
		Effekte e = oeffnen("W1", Effekte.class);
		GridView raster = (GridView) e.findViewById(R.id.lvEffekte);
		// A WLED module lists 118 effects, each labelled with its number and name.
		assertEquals(118, raster.getAdapter().getCount());
		assertEquals("5 Random Colors", ((TextView) raster.getChildAt(5).findViewById(R.id.textViewEffekte)).getText().toString());
		// Position 117 is not laid out as a child, so its view is built through the adapter.
		assertEquals("117 Dynamic Smooth", ((TextView) raster.getAdapter().getView(117, null, raster).findViewById(R.id.textViewEffekte)).getText().toString());

		raster.performItemClick(raster.getChildAt(5), 5, 5);
		// Each change posts only the field that changed inside the seg array: fx for the effect,
		// ix for intensity (seekBarWLED) and sx for speed (seekBar5).
		assertEquals("/json/state {\"seg\":[{\"fx\":5}]}", post());
		beruehren((SeekBar) e.findViewById(R.id.seekBarWLED));
		assertEquals("/json/state {\"seg\":[{\"ix\":60}]}", post());
		ziehen((SeekBar) e.findViewById(R.id.seekBar5), 200);
		assertEquals("/json/state {\"seg\":[{\"sx\":200}]}", post());
		ziehen((SeekBar) e.findViewById(R.id.seekBarWLED), 50);
		assertEquals("/json/state {\"seg\":[{\"ix\":50}]}", post());
	}

	@Test
	public void wheelSegmentSendsItsCodeAndTheCentreEnds() throws Exception {
		int nr = modul("A1", modul, 1, 2.4f);
		Main.my_controller.setModulEffekt(nr, 9);
		starten();
		EffektPickerActivity a = oeffnen("A1", EffektPickerActivity.class);
		// With effect 9 stored, the wheel screen opens with the speed bar capped at 10.
		assertEquals(10, EffektPickerActivity.mybar2.getMax());
		View rad = a.findViewById(R.id.effektPicker);
		// Both touch coordinates are scaled from half the width. For example, m * 1.8 lies on the
		// ring straight below the centre.
		float m = rad.getWidth() / 2f;

		// straight below the centre, on the ring: segment 4, whose code is 3
		tippen(rad, MotionEvent.ACTION_DOWN, m, m * 1.8f);
		tippen(rad, MotionEvent.ACTION_UP, m, m * 1.8f);
		// The sent code (3) and the stored effect (4) differ: the controller keeps the segment
		// number, while the module gets that segment's code.
		assertArrayEquals(new byte[] { 'S', 'B', 3 }, empfangen());
		// Segment 4 raises the speed cap to 50.
		assertEquals(50, EffektPickerActivity.mybar2.getMax());
		assertEquals(4, Main.my_controller.getModulEffekt(nr));
		ziehen(EffektPickerActivity.mybar2, 30);
		assertArrayEquals(new byte[] { 'S', 'S', 30 }, empfangen());

		// the upper half of the centre is code 9, at most 10: a touch sends the 10 the bar shows
		tippen(rad, MotionEvent.ACTION_DOWN, m, m * 0.9f);
		tippen(rad, MotionEvent.ACTION_UP, m, m * 0.9f);
		assertArrayEquals(new byte[] { 'S', 'B', 9 }, empfangen());
		beruehren(EffektPickerActivity.mybar2);
		assertArrayEquals(new byte[] { 'S', 'S', 10 }, empfangen());

		// the lower half of the centre is segment 9: it ends without sending
		tippen(rad, MotionEvent.ACTION_DOWN, m, m * 1.1f);
		tippen(rad, MotionEvent.ACTION_UP, m, m * 1.1f);
		nichtsEmpfangen();
	}

	/**
	 * Sends a single touch event whose down time and event time are both now, with no modifier
	 * keys.
	 */
	private static void tippen(View v, int aktion, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, aktion, x, y, 0));
	}
}
