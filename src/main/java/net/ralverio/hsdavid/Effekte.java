/*
 * Lets the user pick a light effect and its speed for one controller, and sends each change at
 * once. Controllers for which Main.isWLED is true get messages built by Main.GetMsgWLED and sent
 * with Main.SendWLEDCommand, while other controllers get three-byte UDP packets. Speeds are kept
 * in Main.my_controller per controller and effect. For non-WLED controllers the speed bar's
 * maximum and the stored value are capped per effect. The grid adapter reads the static
 * ControllerNr, so onCreate sets it before the adapter is created.
 */
package net.ralverio.hsdavid;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

public class Effekte extends Activity {
	/**
	 * Static so that EffekteTabAdapter can read the current controller and effect.
	 */
	public static int ControllerNr = 0, LampenNummer = 0, EffektNummer = 0;
	public static SeekBar mybar2, mybarWLED;
	public static TextView tvFarbenAusgabe;

	String t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EffektNummer = getIntent().getIntExtra("EffektNummer", 0);
		ControllerNr = getIntent().getIntExtra("ControllerNr", -1);
		LampenNummer = getIntent().getIntExtra("LampenNummer", 0);
		setContentView(R.layout.effekte);
		t = getResources().getString(R.string.EffektWaehlen);
		tvFarbenAusgabe = (TextView) findViewById(R.id.titleBar);
		tvFarbenAusgabe.setText(t + " " + Main.my_controller.getName(ControllerNr));

		// Clamps an incoming effect number to at most 119.
		if(EffektNummer>119) EffektNummer = 119;
		mybarWLED = (SeekBar) findViewById(R.id.seekBarWLED);

		// A second speed bar, visible only for WLED controllers; its value is stored in speed slot
		// 2.
		mybarWLED.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int p = 0;
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sending on release gives one message per drag instead of one per step.
				p = seekBar.getProgress();
				if (EffektNummer > 0) {
					// Nur bei WLED Controllern
					Main.SendWLEDCommand(ControllerNr, Main.GetMsgWLED(10, ControllerNr,p));
					Main.my_controller.setSpeed(ControllerNr, 2, p);
				}
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					p=progress;
				}
			}
		});
		// Hidden for other controllers, although its listener is still set.
		if(!Main.isWLED(ControllerNr))
			mybarWLED.setVisibility(View.GONE);
		mybar2 = (SeekBar) findViewById(R.id.seekBar5);
		mybar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int p = 0;
			@Override

			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				p = seekBar.getProgress();
				if (EffektNummer > 0) {
					if (Main.isWLED(ControllerNr)) {
						// Nur bei WLED Controllern
						Main.SendWLEDCommand(ControllerNr, Main.GetMsgWLED(9, ControllerNr,p));
						Main.my_controller.setSpeed(ControllerNr, 1, p);
					} else {
						// The cast keeps the low eight bits, so a progress of 200 goes out as the
						// byte 0xC8.
						byte[] msg = {83, 83, (byte) p}; //'SS' Geschwindigkeit ändern
						Main.sendUDPmessage(Main.my_controller.getIp(ControllerNr), Main.my_controller.getPort(ControllerNr), msg);
						Main.my_controller.setSpeed(ControllerNr, EffektNummer, p);
					}
				}
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				if (fromUser) {
					p = progress;
				}
			}
		});
		// Module type 11 uses a fixed 0–255 range for both bars and reads speed slots 1 and 2.
		if (Main.my_controller.getModulTyp(ControllerNr) == 11) {
			// Bei WLED Controllern.
			mybar2.setMax(255);
			mybarWLED.setMax(255);
			mybar2.setProgress(Main.my_controller.getSpeed(ControllerNr, 1));
			mybarWLED.setProgress(Main.my_controller.getSpeed(ControllerNr, 2));
		} else {
			// For other modules the bar maximum depends on the effect: 25 for these, 128 for 16
			// and 17, and 255 for the rest. A stored speed above the cap is first lowered in the
			// model, so the bar then shows the capped value; for example, effect 6 with a stored
			// 40 ends at 25.
			if (EffektNummer == 6 || EffektNummer == 8 || EffektNummer == 10 || EffektNummer == 11 || EffektNummer == 12 || EffektNummer == 14 || EffektNummer == 15) {
				// max. Geschwindigkeit für diese Effekte begrenzen
				mybar2.setMax(25);
				int m = Main.my_controller.getSpeed(ControllerNr, EffektNummer);
				if (m > 25) Main.my_controller.setSpeed(ControllerNr, EffektNummer, 25);
			} else {
				if (EffektNummer == 16 || EffektNummer == 17) {
					// max. Geschwindigkeit für diese Effekte begrenzen
					mybar2.setMax(128);
					int m = Main.my_controller.getSpeed(ControllerNr, EffektNummer);
					if (m > 128) Main.my_controller.setSpeed(ControllerNr, EffektNummer, 128);
				}
				else
					mybar2.setMax(255);
			}
			mybar2.setProgress(Main.my_controller.getSpeed(ControllerNr, EffektNummer));
		}
		final GridView gridViewEffekte = (GridView) findViewById(R.id.lvEffekte);
		gridViewEffekte.setAdapter(new EffekteTabAdapter(this));
		gridViewEffekte.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Main.my_controller.setModulEffekt(ControllerNr, pos);
				// Updated so that the speed listeners send for the newly chosen effect.
				EffektNummer = pos;
				if (Main.isWLED(ControllerNr)) {
					Main.SendWLEDCommand(ControllerNr, Main.GetMsgWLED(8, ControllerNr, EffektNummer));
				} else {
					byte[] msg = {83, 66, (byte) pos}; //'SB' Effekt wählen
					Main.sendUDPmessage(Main.my_controller.getIp(ControllerNr), Main.my_controller.getPort(ControllerNr), msg);
					// max. Geschwindigkeit für diese Effekte begrenzen
					if (pos == 6 || pos == 8 || pos == 10 || pos == 11 || pos == 12 || pos == 14 || pos == 15) {
						mybar2.setMax(25);
						int m = Main.my_controller.getSpeed(ControllerNr, pos);
						if (m > 25) Main.my_controller.setSpeed(ControllerNr, pos, 25);
					} else {
						if (pos == 16 || pos == 17) {
							// max. Geschwindigkeit für diese Effekte begrenzen
							mybar2.setMax(128);
							int m = Main.my_controller.getSpeed(ControllerNr, pos);
							if (m > 128) Main.my_controller.setSpeed(ControllerNr, pos, 128);
						}
						else
							mybar2.setMax(255);
					}
					// Reads the speed after any capping, so the bar matches the stored value.
					mybar2.setProgress(Main.my_controller.getSpeed(ControllerNr, pos));
				}
				// Redraws all cells so the star moves to the newly chosen effect.
				gridViewEffekte.invalidateViews();
			}
		});

		gridViewEffekte.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes, such as a tap outside the controls, closes the
		// screen.
		finish();
		return true;
	}
}
