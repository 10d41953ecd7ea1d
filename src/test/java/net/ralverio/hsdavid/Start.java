package net.ralverio.hsdavid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. Builds Main, builds the service Main started, keeps the
 * main looper running for -Dsekunden=N seconds of real time (default 60), prints what pages 0 and 1
 * show every 5 s and writes the window to target/main.png. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent dienst = shadowOf(main).getNextStartedService();
		Robolectric.buildService(UDPListenerService.class, dienst).create().get().onStartCommand(dienst, 0, 1);

		long ende = System.currentTimeMillis() + Long.getLong("sekunden", 60) * 1000;
		long ausgabe = 0;
		while (System.currentTimeMillis() < ende) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() >= ausgabe) {
				ausgabe = System.currentTimeMillis() + 5000;
				zeigen();
			}
		}
		View fenster = main.getWindow().getDecorView();
		Bitmap bild = Bitmap.createBitmap(fenster.getWidth(), fenster.getHeight(), Bitmap.Config.ARGB_8888);
		fenster.draw(new Canvas(bild));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/main.png geschrieben");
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
		ListAdapter liste = Main.listView == null ? null : ((ListView) Main.listView).getAdapter();
		for (int i = 0; liste != null && i < liste.getCount(); i++) {
			System.out.println("  " + liste.getItem(i));
		}
	}

	private static String text(View z, int id) {
		return ((TextView) z.findViewById(id)).getText().toString();
	}
}
