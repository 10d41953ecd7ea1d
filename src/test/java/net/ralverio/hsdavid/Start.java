package net.ralverio.hsdavid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays the phone. Builds Main with the app's storage kept from the last run
 * (target/telefon), builds the service Main started, keeps the main looper running for -Dsekunden=N
 * seconds of real time (default 60), prints what pages 0 and 1 show every 5 s and writes the window
 * to target/main.png (a wide screen, so that every row shows). The user's taps, when asked for: -Dcloud=laden|sichern (the options menu),
 * -Dwled=host[:port] ("neues WLED"), -Dfernbedienung=N (once a remote key has come in, the first
 * remote button of page 1's entry N). Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class Start {

	@Test
	public void start() throws Exception {
		// The app's files from the last run are put into its data directory before Main starts, so
		// Main loads them.
		Path telefon = Paths.get("target/telefon"), daten = RuntimeEnvironment.getApplication().getDataDir().toPath();
		kopieren(telefon, daten);
		ActivityController<Main> ac = Robolectric.buildActivity(Main.class).setup();
		Main main = ac.get();
		// Robolectric does not run started services, so the service Main asked for is built and
		// started here with startId 1.
		Intent dienst = shadowOf(main).getNextStartedService();
		Robolectric.buildService(UDPListenerService.class, dienst).create().get().onStartCommand(dienst, 0, 1);

		long ende = System.currentTimeMillis() + Long.getLong("sekunden", 60) * 1000;
		if (System.getProperty("cloud") != null) {
			// Menu item 1 loads, item 0 saves.
			shadowOf(main).clickMenuItem(System.getProperty("cloud").equals("laden") ? 1 : 0);
			Intent i = shadowOf(main).getNextStartedActivity();
			ActivityController<load_save_cloud> wolke = Robolectric.buildActivity(load_save_cloud.class, i).setup();
			laufen(ende, () -> wolke.get().isFinishing());
			// The cloud screen's result is handed back to Main as a returning activity's result
			// would be.
			shadowOf(main).receiveResult(i, Activity.RESULT_OK, shadowOf(wolke.get()).getResultIntent());
			System.out.println("Cloud: " + ShadowToast.getTextOfLatestToast());
		}
		if (System.getProperty("wled") != null) {
			ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
			int seite = pager.getCurrentItem();
			// Page 2 is shown and the looper run once, so PageAdapter.myViews[2] exists before its
			// button is clicked.
			pager.setCurrentItem(2, false);
			laufen(0, () -> false);
			PageAdapter.myViews[2].findViewById(R.id.btnNewWLED).performClick();
			AlertDialog frage = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(frage).getView()).setText(System.getProperty("wled"));
			frage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			pager.setCurrentItem(seite, false);
		}
		if (System.getProperty("fernbedienung") != null) {
			// Waits until a remote key has come in, that is until RemoteId is no longer 0.
			laufen(ende, () -> Main.RemoteId != 0);
			int n = Integer.getInteger("fernbedienung");
			Main.listView.performItemClick(Main.listView.getChildAt(n), n, n);
			Dialog einrichten = ShadowDialog.getLatestDialog();
			einrichten.findViewById(R.id.tButton01).performClick();
			System.out.println("Fernbedienung " + Main.RemoteId + "/" + Main.RemoteTaste + " an " + Main.my_controller.getName(n) + " gebunden");
			einrichten.dismiss();
		}
		laufen(ende, () -> false);

		View fenster = main.getWindow().getDecorView();
		// With native graphics, drawing into this bitmap yields the real pixels of the window.
		Bitmap bild = Bitmap.createBitmap(fenster.getWidth(), fenster.getHeight(), Bitmap.Config.ARGB_8888);
		fenster.draw(new Canvas(bild));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/main.png geschrieben");
		// Main is paused before the copy back, so what it writes on pause is taken along.
		ac.pause();
		kopieren(daten, telefon);
	}

	/**
	 * Starts at 0 so the first loop prints at once.
	 */
	private static long ausgabe = 0;

	/** Runs the main looper in real time until the condition holds or the time is up, showing the pages every 5 s. */
	private static void laufen(long ende, BooleanSupplier bis) throws Exception {
		// A do-while loop, so even with ende already past, as in laufen(0, …), one 100 ms step
		// runs.
		do {
			// Real sleep plus the same step on the looper's clock, so posted delays keep pace with
			// the network threads, which run in real time.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() >= ausgabe) {
				ausgabe = System.currentTimeMillis() + 5000;
				zeigen();
			}
		} while (System.currentTimeMillis() < ende && !bis.getAsBoolean());
	}

	/** The phone keeps the app's files and preferences between runs. */
	private static void kopieren(Path von, Path nach) throws Exception {
		for (String ordner : new String[] { "files", "shared_prefs" }) {
			// A missing folder is skipped, as on the first run with no target/telefon.
			if (!Files.isDirectory(von.resolve(ordner))) continue;
			Files.createDirectories(nach.resolve(ordner));
			try (Stream<Path> dateien = Files.list(von.resolve(ordner))) {
				// The cast turns the stream's iterator into an Iterable for the loop. The try
				// closes the directory stream.
				for (Path d : (Iterable<Path>) dateien::iterator) {
					Files.copy(d, nach.resolve(ordner).resolve(d.getFileName()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void zeigen() {
		System.out.println("--- Steuerung (" + Main.arrayZimmer[Main.AktZimmer] + ")");
		if (PageAdapter.myViews[0] != null) {
			ViewGroup zeilen = (ViewGroup) PageAdapter.myViews[0].findViewById(R.id.scrollEintrage);
			for (int i = 0; i < zeilen.getChildCount(); i++) {
				View z = zeilen.getChildAt(i);
				if (z.getVisibility() != View.VISIBLE) continue;
				System.out.println("  " + text(z, R.id.tvKopf) + " | " + text(z, R.id.tvKopfKlein) + " | " + text(z, R.id.tvZusatzinfo)
						+ " " + text(z, R.id.tvZusatzinfo2) + " | " + (((Switch) z.findViewById(R.id.switch1)).isChecked() ? "an" : "aus"));
			}
		}
		System.out.println("--- Controller");
		// listView is null until page 1 has been built.
		ListAdapter liste = Main.listView == null ? null : Main.listView.getAdapter();
		for (int i = 0; liste != null && i < liste.getCount(); i++) {
			System.out.println("  " + liste.getItem(i));
		}
	}

	private static String text(View z, int id) {
		return ((TextView) z.findViewById(id)).getText().toString();
	}
}
