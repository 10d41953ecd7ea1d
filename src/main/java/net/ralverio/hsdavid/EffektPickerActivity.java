/*
 * Shows a full-screen effect picker for one controller, identified by the ControllerNr extra, and
 * a seek bar that adjusts the chosen effect. The activity copies its intent extras into static
 * fields, which the EffektPickerNeu wheel reads while it is inflated. The wheel then sets the seek
 * bar's range for the current effect. When the user releases the bar, its value goes out as a UDP
 * message to the controller's IP and port.
 */
package net.ralverio.hsdavid;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

public class EffektPickerActivity extends Activity {
	public static int EffektNummer=0;
	public static int ControllerNr;
	public static int LampenNummer;
	String t;
	public static TextView tvFarbenAusgabe;
	EffektPickerNeu Effektpicker;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The extras are stored before setContentView because inflating the layout runs the picker
		// view's init, which copies these static fields.
		EffektNummer=this.getIntent().getIntExtra("EffektNummer", 0);
		ControllerNr=this.getIntent().getIntExtra("ControllerNr", -1);
		LampenNummer=this.getIntent().getIntExtra("LampenNummer", 0);

		setContentView(R.layout.effekt_picker);
		
		
		
		t=getResources().getString(R.string.EffektWaehlen);
		tvFarbenAusgabe=(TextView) findViewById(R.id.titleBar);
		tvFarbenAusgabe.setText(t+" "+Main.my_controller.getName(ControllerNr));

		Effektpicker=(EffektPickerNeu) findViewById(R.id.effektPicker);
		
		if(EffektNummer>9) EffektNummer=0;

		mybar2 = (SeekBar) findViewById(R.id.seekBar5);
		mybar2.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					int p=0;

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if(fromUser) p=progress;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						p = seekBar.getProgress();
						// Nothing is sent while the picker's selected wheel index is 0, which maps
						// to effect code 0 (the "Aus" case in the seek bar setup).
						if(EffektPickerNeu.EffektNummer>0) Main.sendUDPmessage(Main.my_controller.getIp(ControllerNr),Main.my_controller.getPort(ControllerNr),new byte[]{0x53,0x53,(byte) p});
						
					}
				});
	}

	public static SeekBar mybar2;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only runs for touches that no view consumed, so taps on the wheel do not close the
		// screen but taps beside it do.
		this.finish();
		return true;
	}

}
