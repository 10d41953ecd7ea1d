/*
 * Shows a color grid, a color wheel view and a white slider for either one lamp of a controller or
 * a whole room, and sends each choice right away. onCreate picks a portrait or landscape layout
 * from the screen size and reads the target from the intent into static fields. It then loads the
 * starting color and white level into ColorPickerNeu before wiring the grid and the slider. Grid
 * taps turn the tapped tile into a color and brightness and pass both to the picker, while long
 * taps on the user slots save the picker's current state into Main.Lastcolors.
 */
package net.ralverio.hsdavid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerActivity extends Activity {
	public static int ControllerNr, LampenNummer, ZimmerNummer;
	public static SeekBar mybar2;

	@SuppressWarnings("unused")
	public static boolean DeviceQuer = false;
	public static TextView tvFarbenAusgabe, tvFarbeWheel;
	public static Point bildschirm = new Point(0, 0);

	String t;
	int c = 0;
	private ColorPickerNeu colorPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Bildschirm-Grösse feststellen
		getWindowManager().getDefaultDisplay().getSize(bildschirm);
		// A screen taller than wide selects the portrait layout; a square screen falls to the
		// landscape layout.
		if(bildschirm.y>bildschirm.x) {
			DeviceQuer = false;
			setContentView(R.layout.act_picker);
		} else {
			DeviceQuer = true;
			setContentView(R.layout.act_picker_quer);
		}
		ControllerNr = getIntent().getIntExtra("ControllerNr", 0);
		LampenNummer = getIntent().getIntExtra("LampenNummer", 0);
		ZimmerNummer = getIntent().getIntExtra("ZimmerNummer", -1);
		tvFarbeWheel = (TextView) findViewById(R.id.tvFarbeWheel);
		tvFarbenAusgabe = (TextView) findViewById(R.id.titleBar);
		// A negative controller number with a valid room index means room mode: there is no stored
		// lamp color, so the picker starts at color 0 and white 0.
		if (ControllerNr < 0 && ZimmerNummer >= 0) {
			c = 0;
			ColorPickerNeu.SetText(Main.arrayZimmer[ZimmerNummer]);
			ColorPickerNeu.LastWeiss = 0;
		} else {
			c = Main.my_controller.getColorHell(ControllerNr, LampenNummer);
			ColorPickerNeu.SetText(Main.my_controller.getName(ControllerNr) + " (" + Main.my_controller.getLampenName(ControllerNr, LampenNummer) + ")");
			ColorPickerNeu.LastWeiss = Main.my_controller.getWeiss(ControllerNr, LampenNummer);
		}
		ColorPickerNeu.setColor(c);


		final GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);
		gridViewColors.setAdapter(new ColorPickerAdapter(this));
		colorPicker = (ColorPickerNeu) findViewById(R.id.colorPicker);

		gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id is the tile's ARGB value widened to long, and casting back
				// to int restores it, negative values included.
				int LampenFarbe = (int) id;
				int hell = ColorPickerNeu.getHell();
				// Positions past 15 are the saved slots, stored as AARRGGBB hex with brightness in
				// the alpha byte; for example "C8FF0000" gives hell 200 and pure red. A six-digit
				// entry parses with alpha 255.
				if(position > 15) {
					LampenFarbe = Color.parseColor("#" + Main.Lastcolors[position-16]);
					hell = Color.alpha(LampenFarbe);
				}
				ColorPickerNeu.setColor(Color.argb(hell, Color.red(LampenFarbe), Color.green(LampenFarbe), Color.blue(LampenFarbe)));
				colorPicker.SendFarbeAlle(ControllerNr, LampenNummer, hell, LampenFarbe);
				// Invalidation erzwingen
				colorPicker.invalidate();
			}
		});

		gridViewColors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// in die letzten Farben schreiben, aber nur für die selbst ausgewählten.
				if (position > 15) {
					int farbe = ColorPickerNeu.getColor();
					int hell = ColorPickerNeu.getHell();
					// Four two-digit hex bytes are written: brightness first, then red, green and
					// blue.
					Main.Lastcolors[position - 16] = String.format("%02X", hell) + String.format("%02X", Color.red(farbe)) + String.format("%02X", Color.green(farbe)) + String.format("%02X", Color.blue(farbe));
					// Drops the brightness byte so the tile is painted opaque.
					String s = Main.Lastcolors[position - 16].substring(2);
					view.setBackgroundColor(Color.parseColor("#" + s));
				}
				return true;
			}
		});

		mybar2 = (SeekBar) findViewById(R.id.seekBarWeiss);

		// set a change listener on the SeekBar
		mybar2.setProgress(ColorPickerNeu.LastWeiss);
		mybar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int p = 0;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user send; programmatic progress changes are ignored.
				if (fromUser) {
					p = progress;
					ColorPickerNeu.SendWeissHomelight(ControllerNr, LampenNummer, p);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view takes, such as taps outside the controls, close the picker.
		finish();
		return true;
	}
}
