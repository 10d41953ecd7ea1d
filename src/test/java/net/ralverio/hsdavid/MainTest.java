/*
 * Starts Main with one module already saved to HomeLight.txt. It checks the three pages, the
 * module's row, the room row's count and the page 1 list entry, then checks that all of these
 * survive the activity being recreated.
 */
package net.ralverio.hsdavid;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends Basis {

	@Test
	public void startShowsThreePagesAndTheSavedModules() {
		Controller gespeichert = new Controller();
		int nr = gespeichert.neu("Wohnlicht", "127.0.0.1", 4000, "01020304");
		// Room 2 appears in the list entry as Küche.
		gespeichert.setZimmerNr(nr, 2);
		gespeichert.saveAlles("HomeLight.txt", gespeichert, RuntimeEnvironment.getApplication());

		starten();
		takt();

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Steuerung", pager.getAdapter().getPageTitle(0));
		assertEquals("Controller", pager.getAdapter().getPageTitle(1));
		assertEquals("Einstellungen", pager.getAdapter().getPageTitle(2));

		View zeile = zeile("01020304");
		assertEquals(View.VISIBLE, zeile.getVisibility());
		assertEquals("Wohnlicht", ((TextView) zeile.findViewById(R.id.tvKopf)).getText().toString());
		assertEquals("1 Module", ((TextView) zeile("999999").findViewById(R.id.tvKopfKlein)).getText().toString());
		assertEquals("Wohnlicht :Küche (127.0.0.1/01020304)", Main.listView.getAdapter().getItem(0));

		// turned, the activity is made anew with its pages
		main = ac.recreate().get();
		takt();
		assertEquals("Wohnlicht", ((TextView) zeile("01020304").findViewById(R.id.tvKopf)).getText().toString());
		assertEquals("Wohnlicht :Küche (127.0.0.1/01020304)", Main.listView.getAdapter().getItem(0));
	}
}
