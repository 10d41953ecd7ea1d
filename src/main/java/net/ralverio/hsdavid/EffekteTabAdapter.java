/*
 * Fills the effect grid, where each cell shows an image, a name and a star that marks the
 * controller's active effect. The controller is read from the static Effekte.ControllerNr, so the
 * adapter follows whichever controller the Effekte screen last loaded. The number of cells depends
 * on the controller's module type and firmware version. Names come from Main.EffektBezeichnungWLED
 * when Main.isWLED holds and from the local list otherwise. Effekte calls invalidateViews after a
 * pick, and getView re-reads the active effect each time, so the highlight moves without
 * rebuilding the adapter.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class EffekteTabAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Indexed by grid position. Entries 0 to 30 are distinct images; from 31 on, bild21 to bild30
	 * repeat in a cycle of ten, so position 31 maps to bild21 and position 40 to bild30.
	 */
	private int[] EffekteBilder = { R.drawable.bild0, R.drawable.bild1, R.drawable.bild2,
		R.drawable.bild3,R.drawable.bild4,R.drawable.bild5,R.drawable.bild6,R.drawable.bild7,
		R.drawable.bild8,R.drawable.bild9,R.drawable.bild10,R.drawable.bild11,R.drawable.bild12,
		R.drawable.bild13,R.drawable.bild14,R.drawable.bild15,R.drawable.bild16,R.drawable.bild17,
		R.drawable.bild18,R.drawable.bild19, R.drawable.bild20,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30,R.drawable.bild21,R.drawable.bild22,
		R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26,R.drawable.bild27,
		R.drawable.bild28,R.drawable.bild29, R.drawable.bild30} ;
	/**
	 * Names used when the controller is not WLED. Only the first 18, numbered 00 to 17, carry real
	 * names, and getCount returns at most 18 for modules other than type 11.
	 */
	private String[] EffektBezeichnung = { "00 Effekt aus", "01 Lauflicht 1", "02 Lauflicht 2",
				"03 Blitzen 1","04 Blitzen 2", "05 Blinken", "06 Kerzenlicht", "07 Regenbogen", "08 Farbenlauf",
				"09 Pulsieren", "10 Gewitter", "11 Pulsen nach Aus", "12 Pulsen nach An", "13 Ambilight",
				"14 Twinkle", "15 Twinkle mit Farbe", "16 Sparkle", "17 Sparkle mit Farbe",
				"Effekt 18", "Effekt 19","Effekt 20", "Effekt 21","Effekt 22", "Effekt 23","Effekt 24",
				"Effekt 25","Effekt 26", "Effekt 27","Effekt 28", "Effekt 29","Effekt 30", "Effekt 31",
				"Effekt 32","Effekt 33","Effekt 34", "Effekt 35","Effekt 36", "Effekt 37","Effekt 38",
				"Effekt 39","Effekt 40", "Effekt 41","Effekt 42", "Effekt 43","Effekt 44", "Effekt 45",
				"Effekt 46","Effekt 47","Effekt 48", "Effekt 49","Effekt 50", "Effekt 51","Effekt 52",
				"Effekt 53","Effekt 54", "Effekt 55","Effekt 56", "Effekt 57","Effekt 58", "Effekt 59",
				"Effekt 60","Effekt 61","Effekt 62", "Effekt 63","Effekt 64", "Effekt 65","Effekt 66",
				"Effekt 67","Effekt 68", "Effekt 69","Effekt 70", "Effekt 71","Effekt 72", "Effekt 73",
				"Effekt 74","Effekt 75","Effekt 76", "Effekt 77","Effekt 78", "Effekt 79","Effekt 80",
				"Effekt 81","Effekt 82", "Effekt 83","Effekt 84", "Effekt 85","Effekt 86", "Effekt 87",
				"Effekt 88","Effekt 89","Effekt 90", "Effekt 91","Effekt 92", "Effekt 93","Effekt 94",
				"Effekt 95","Effekt 96", "Effekt 97","Effekt 98", "Effekt 99","Effekt 100", "Effekt 101",
				"Effekt 102","Effekt 103","Effekt 104", "Effekt 105","Effekt 106", "Effekt 107","Effekt 108",
				"Effekt 109","Effekt 110", "Effekt 111","Effekt 112", "Effekt 113","Effekt 114", "Effekt 115",
				"Effekt 116","Effekt 117","Effekt 118", "Effekt 119","Effekt 120"
				};
	public EffekteTabAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflated with attachToRoot false: the parent supplies the layout params, and the grid
		// adds the view itself.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.lv_effekteeintrag, parent, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewEffekte);
		ImageView imageViewAktuell = (ImageView) view.findViewById(R.id.imageview_aktuell);
		TextView nameTextView = (TextView) view.findViewById(R.id.textViewEffekte);
		// wenn WLED, Bezeichnung aus Main für WLED Effekte ausgeben
		if (Main.isWLED(Effekte.ControllerNr)) {
			// WLED names are prefixed with their position, so position 5 shows as "5 " followed by
			// the name.
			nameTextView.setText(position + " " + Main.EffektBezeichnungWLED[position]);
		} else {
			nameTextView.setText(EffektBezeichnung[position]);
		}
		imageView.setImageResource(EffekteBilder[position]);
		// Both branches set the background and the star, because a recycled cell may still show an
		// earlier highlight.
		if(Main.my_controller.getModulEffekt(Effekte.ControllerNr)==position) {
			view.setBackgroundColor(Color.parseColor("#fff0a000"));
			imageViewAktuell.setImageResource(R.drawable.star);
		}
		else {
			imageViewAktuell.setImageResource(R.drawable.star_disabled);
			view.setBackgroundColor(Color.parseColor("#d0000000"));
		}
		return view;
	}
	@Override
	public int getCount() {
		// Prüfen, um welche Controller Version es sich handelt.
		if (Main.my_controller.getModulTyp(Effekte.ControllerNr) == 11)
			return 118; // WLED
		else
			return Main.my_controller.getModulVersion(Effekte.ControllerNr) < 2.6f ? 10 : (Main.my_controller.getModulVersion(Effekte.ControllerNr) < 2.8f ? 14 : 18);
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position is the effect number; Effekte uses the clicked position, not this id.
		return i;
	}

}
