/*
 * Shows a settings dialog for one controller, picked by the index given to the constructor, and
 * edits the shared Main.my_controller data in place. onStart fills the views from that data and
 * wires up the room spinner, the lamp picker and five remote toggles. Each picker change calls
 * getLampenAttribute, which refreshes the lamp views, may send a lamp-select message and binds the
 * buttons again. The save-attribute button runs setLampenAttribute, which packs checkbox states
 * into bits, sends UDP setup messages to non-Yeelight controllers and writes the values back. Long
 * clicks on the controller or lamp name open rename prompts.
 */
package net.ralverio.hsdavid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

public class ModulSetupDialog extends Dialog implements View.OnLongClickListener {

	/**
	 * Holds the real lamp index of the current selection, not the picker position. Click handlers
	 * read it when clicked, so they always act on the lamp shown last.
	 */
	public int LampenNr=0;
	int controllerNr;
	public ModulSetupDialog(Context context,int contr) {
		super(context);
		controllerNr=contr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.page_controller);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        // Widens the dialog to the full screen width while keeping the other window attributes
        // copied from the current ones.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
		// Set here and cleared in onStop, so the flag is true for as long as this dialog is shown.
		Main.ImHintergrund=true;
	}
	 
	@Override
	protected void onStart(){
		TextView tv=(TextView)findViewById(R.id.tv_contr_name);
		 tv.setText(Main.my_controller.getName(controllerNr)); 
		tv.setLongClickable(true);
		tv.setOnLongClickListener(this);
		Spinner spinnerZimmer = (Spinner) findViewById(R.id.spinnerContrZimmer);
		// Drops the first entry of Main.arrayZimmer, so spinner position p stands for room number
		// p+1. For example, room 3 is shown at position 2.
		String az[]=Arrays.copyOfRange(Main.arrayZimmer, 1, Main.arrayZimmer.length);
		ArrayAdapter<String> adapterF = new ArrayAdapter<String>(this.getContext(), R.layout.lv_texteintrag2, az);
		adapterF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerZimmer.setAdapter(adapterF);
		// Initialisieren
		spinnerZimmer.setSelection(Main.my_controller.getZimmerNr(controllerNr)-1);
		// Darauf reagieren
		spinnerZimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Converts the position back to a room number with the same +1 offset used for the
				// initial selection.
				Main.my_controller.setZimmerNr(controllerNr,position+1);
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) { }
			});
		int lampenNummern[]=new int[Main.my_controller.__myController[controllerNr].c_MaxLampenInController];
		
		String TlampenTexte[]=new String[lampenNummern.length];
		// t counts the lamps found. Present lamps are packed to the front of both arrays, so for
		// lamps 0, 2 and 5 lampenNummern starts 0, 2, 5 and picker value 2 selects lamp 5.
		int t=0;
		for (int i=0;i<lampenNummern.length;i++) 
		{
			if (Main.my_controller.IsLampeDa(controllerNr,i)) 
			{
				TlampenTexte[t]=Main.my_controller.__myController[controllerNr].LampenName[i];
				lampenNummern[t]=i;
				t++;
			}
		}
		String lampenTexte[];
		// A Yeelight controller offers only its first lamp entry; other controllers offer all t
		// present lamps.
		if (Main.isYeelight(controllerNr)) lampenTexte=Arrays.copyOf(TlampenTexte, 1);
		else lampenTexte=Arrays.copyOf(TlampenTexte, t);

		final NumberPicker np = (NumberPicker)findViewById(R.id.numberPicker1);
		// The maximum is reset to 0 before new labels are set. NumberPicker rejects a label array
		// shorter than its current range, which could happen when the list is shorter than a
		// previous one.
		np.setMinValue(0);
		np.setMaxValue(0);
		np.setDisplayedValues(lampenTexte);
		np.setMaxValue(lampenTexte.length-1);
		np.setWrapSelectorWheel(false);
		np.setValue(0);
		np.invalidate();
		// The first picker entry is shown at start, and LampenNr is set to 0 to match.
		getLampenAttribute(0);
		LampenNr=0;
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		        {
		        	// Maps the picker position through lampenNummern to the real lamp index before
		        	// loading that lamp's attributes.
		        	LampenNr=lampenNummern[newVal];
		        	getLampenAttribute(LampenNr);
		        }
		});
		
		ToggleButton bu=(ToggleButton)findViewById(R.id.tButton01);
		// Each of the five toggles shows remote slot 0 to 4 from the stored data, and a click
		// assigns or clears that slot.
		GetRemoteButton(bu,0);
		bu.setOnClickListener( new View.OnClickListener() 
		{ 
		    public void onClick(View v) 
		    {
		    	SetRemoteButton((ToggleButton)v,0);
		    	// Only slot 0 also writes the whole controller data to HomeLight.txt at once; the
		    	// other slots stay in memory until saved.
		    	Main.my_controller.saveAlles("HomeLight.txt", Main.my_controller, getContext());
		    }}); 

		ToggleButton bu1=(ToggleButton)findViewById(R.id.tButton02);
		GetRemoteButton(bu1,1);
		bu1.setOnClickListener( new View.OnClickListener() 
		{ 
		    public void onClick(View v) 
		    {
		    	SetRemoteButton((ToggleButton)v,1);
		    	}}); 
		ToggleButton bu2=(ToggleButton)findViewById(R.id.tButton03);
		GetRemoteButton(bu2,2);
		bu2.setOnClickListener( new View.OnClickListener() 
		{ 
		    public void onClick(View v) 
		    {
		    	SetRemoteButton((ToggleButton)v,2);
		    	}}); 
		ToggleButton bu3=(ToggleButton)findViewById(R.id.tButton04);
		GetRemoteButton(bu3,3);
		bu3.setOnClickListener( new View.OnClickListener() 
		{ 
		    public void onClick(View v) 
		    {
		    	SetRemoteButton((ToggleButton)v,3);
		    	}}); 
		ToggleButton bu4=(ToggleButton)findViewById(R.id.tButton05);
		GetRemoteButton(bu4,4);
		bu4.setOnClickListener( new View.OnClickListener() 
		{ 
		    public void onClick(View v) 
		    {
		    	SetRemoteButton((ToggleButton)v,4);
		    	}}); 



		EditText et=(EditText)findViewById(R.id.etHausNum);
		et.setText(""+Main.my_controller.__myController[controllerNr].Hausnummer);
		EditText et1=(EditText)findViewById(R.id.etZimmerNum);
		et1.setText(""+Main.my_controller.__myController[controllerNr].Zimmernummer);
		// The room number field is shown but can't be focused for editing.
		et1.setFocusable(false);

		EditText et2=(EditText)findViewById(R.id.etGrpNum);
		et2.setText(""+Main.my_controller.__myController[controllerNr].Gruppennummer);


		EditText et3=(EditText)findViewById(R.id.etAlarmEmpf);
		et3.setText(""+Main.my_controller.__myController[controllerNr].AlarmEmpfindlichkeit);



		EditText et4=(EditText)findViewById(R.id.etBewAnZeit);
		TextView tv1=(TextView)findViewById(R.id.tvBewAnZeit);
		CheckBox cb=(CheckBox)findViewById(R.id.CBBewIstAn);
		// The motion time row and its checkbox are shown only for module types 1 and 10, and there
		// the checkbox is forced checked.
		if ((Main.my_controller.getModulTyp(controllerNr)!=1)&&(Main.my_controller.getModulTyp(controllerNr)!=10)) {et4.setVisibility (View.INVISIBLE);tv1.setVisibility (View.INVISIBLE);cb.setVisibility (View.INVISIBLE);}
		else {et4.setText(""+Main.my_controller.__myController[controllerNr].Bewegungszeit); cb.setChecked(true);et4.setVisibility (View.VISIBLE);tv1.setVisibility (View.VISIBLE);cb.setVisibility (View.VISIBLE);}

		et4=(EditText)findViewById(R.id.etAlarmEmpf);
		tv1=(TextView)findViewById(R.id.tvAlarmEmpf);
		// The alarm sensitivity row is shown only for module type 99.
		if ((Main.my_controller.getModulTyp(controllerNr)==99)) {et4.setVisibility (View.VISIBLE);tv1.setVisibility (View.VISIBLE);}
		else {et4.setVisibility (View.INVISIBLE);tv1.setVisibility (View.INVISIBLE);}
	}
  	private void GetRemoteButton(ToggleButton b, int remote)
  	{
  		// Shows the stored remote id and key as "id/key" when the slot is in use; otherwise it
  		// shows the free text with 0/0.
  		if (Main.my_controller.getRemote(controllerNr, remote)) 
  		{
  			b.setChecked(true);
  			b.setText("Remote\n"+Main.my_controller.__myController[controllerNr].RemoteId[remote]+"/"+Main.my_controller.__myController[controllerNr].RemoteTaste[remote]);
  		} else 
  		{
  			b.setChecked(false);
  			b.setText("frei\n0/0");
  		}
  	}
  	
  	private void SetRemoteButton(ToggleButton b, int remote)
  	{
  		if (b.isChecked() ) 
  		{
  			int tmpRemoteTaste=Main.RemoteTaste;
  			// Odd keys from 1 to 9 are raised to the next even number before storing, so key 3
  			// becomes 4. Key 10, even keys and values outside 1 to 10 are kept as they are.
  			if ((Main.RemoteTaste>0) &&(Main.RemoteTaste<11) && ((Main.RemoteTaste & 1)==1)) tmpRemoteTaste=Main.RemoteTaste+1;
  			// Uses the remote id and key last captured in Main.RemoteId and Main.RemoteTaste.
  			Main.my_controller.setRemote(controllerNr, remote,Main.RemoteId,tmpRemoteTaste);
  			b.setText("Remote\n"+Main.RemoteId+"/"+tmpRemoteTaste);
  		} else 
  		{
  			b.setText("frei\n0/0");
  			// Unchecking clears the slot by storing id 0 and key 0.
  			Main.my_controller.setRemote(controllerNr,remote, 0,0 );
  		}
  	}

	@Override
	protected void onStop()
	{
		Main.ImHintergrund=false;
	}

	private void setLampenAttribute(int lampennr)
	{
		// Packs the two checkboxes into one attribute byte: checkBox1 sets bit 128 and checkBox2
		// sets bit 64, so both checked gives 192.
		int attr=0;
		CheckBox cb=(CheckBox)findViewById(R.id.checkBox1); 
		if (cb.isChecked()) attr|=128;
		cb=(CheckBox)findViewById(R.id.checkBox2); 
		if (cb.isChecked()) attr|=64;
		
		if (Main.my_controller.getControllerDa(controllerNr))
		{	byte msg[]=new byte[5];
			if (!Main.isYeelight(controllerNr))
			{
				// The 5-byte "SD" message carries the lamp index in byte 2 and the attribute in
				// byte 4; byte 3 stays 0 from array creation.
				msg[0]='S';
				msg[1]='D';
				msg[2]=(byte)lampennr;
				msg[4]=(byte)attr;
				Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),msg);
				
				// House, room and group data are sent only to modules whose version is above 2.5.
				if (Main.my_controller.getModulVersion(controllerNr)>2.5)
				{
					EditText et=(EditText)findViewById(R.id.etHausNum);
					// An empty field falls back to the stored value, so the message resends the
					// current number. Text that isn't a number makes parseInt throw.
					int hn=et.getText().length()>0 ? Integer.parseInt(et.getText().toString()) : Main.my_controller.__myController[controllerNr].Hausnummer;
					EditText et1=(EditText)findViewById(R.id.etZimmerNum);
					int zn=Integer.parseInt(et1.getText().toString());
					EditText et2=(EditText)findViewById(R.id.etGrpNum);
					int gn=et2.getText().length()>0 ? Integer.parseInt(et2.getText().toString()) : Main.my_controller.__myController[controllerNr].Gruppennummer;

					Main.my_controller.__myController[controllerNr].Hausnummer=hn;
					// The room number sent is always the stored one, not the field text.
					zn=Main.my_controller.__myController[controllerNr].Zimmernummer;
					Main.my_controller.__myController[controllerNr].Gruppennummer=gn;

					//Daten-Anpassung
					Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S', 'g', (byte)hn, (byte)zn, (byte)gn,(byte)(gn>>8)});
				}
				if ((Main.my_controller.getModulTyp(controllerNr)==1)||(Main.my_controller.getModulTyp(controllerNr)==10)) {
					EditText et=(EditText)findViewById(R.id.etBewAnZeit);
					et.setVisibility (View.VISIBLE);
					// Motion time is sent as two bytes, low byte first, so 300 seconds becomes 44
					// and then 1. An empty field reuses the stored Bewegungszeit.
					int ba=et.getText().length()>0 ? Integer.parseInt(et.getText().toString()) : Main.my_controller.__myController[controllerNr].Bewegungszeit;
					if (ba==0) Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','m',0,0});
					else {
						byte bnr[]=new byte[]{'S','m',(byte)ba,(byte)(ba>>8)};
						Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),bnr);
					}
				}
				else  { EditText et=(EditText)findViewById(R.id.etBewAnZeit);
				et.setVisibility (View.INVISIBLE);}

				if ((Main.my_controller.getModulTyp(controllerNr)==99)) {
				{	EditText et=(EditText)findViewById(R.id.etAlarmEmpf);
				int ae=et.getText().length()>0 ? Integer.parseInt(et.getText().toString()) : Main.my_controller.__myController[controllerNr].AlarmEmpfindlichkeit;
				// Alarm sensitivity is sent as a single byte, so only its low 8 bits reach the
				// module.
				byte anr[]=new byte[]{'S','a',(byte)ae};
				Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),anr);
				}
				}
			}
			// Stores the attribute in column 8, which getLampenAttribute reads back to set the two
			// checkboxes.
			Main.my_controller.__myController[controllerNr].LampenDaten[lampennr][8]=attr;
		}
		// These three controller flags are stored as 1 or 0 whatever the controller's presence,
		// and only in memory until the controller save button writes the file.
		CheckBox cbm=(CheckBox)findViewById(R.id.cbBlinkBeiAlarm);
		Main.my_controller.__myController[controllerNr].BlinkBeiAlarm=cbm.isChecked() ? 1:0;

		cbm=(CheckBox)findViewById(R.id.cbSpiegelsteuerung);
		Main.my_controller.__myController[controllerNr].Spiegelsteuerung=cbm.isChecked() ? 1:0;

		cbm=(CheckBox)findViewById(R.id.cbFlurlicht);
		Main.my_controller.__myController[controllerNr].Flurlichtsteuerung=cbm.isChecked() ? 1:0;

	}
	
	public void getLampenAttribute(int lampennr)
	{
		TextView tvlName=(TextView)findViewById(R.id.tvLampenname);
		// Refreshes the lamp-specific views for the given real lamp index and binds every button
		// again; it runs on each picker change.
		tvlName.setText(Main.my_controller.getLampenName(controllerNr, lampennr));
		tvlName.setLongClickable(true);
		tvlName.setOnLongClickListener(this);

		TextView tvlTyp=(TextView)findViewById(R.id.tvLampenTyp);
		if (Main.my_controller.getControllerDa(controllerNr) && !Main.isYeelight(controllerNr))
		{
			// A select message is sent only when switching to lamp 0, or from lamp 0 to another
			// lamp. Moving between two nonzero lamps sends nothing and leaves the current lamp
			// unchanged.
			if (Main.my_controller.getAktuelleLampe(controllerNr)!=lampennr) {
				if (lampennr==0) 
				{
					Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','L',0});
					Main.my_controller.setAktuelleLampe(controllerNr, 0);
				}
				else {if (Main.my_controller.getAktuelleLampe(controllerNr)==0) 
				{Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','L',(byte)lampennr});
				Main.my_controller.setAktuelleLampe(controllerNr, lampennr);}
				}
			}
		}
		// Column 11 holds the lamp type, used as an index into Main.arrayLampentyp. The attribute
		// fields are shown only for a nonzero lamp whose type isn't 3.
		if ((lampennr!=0) && (Main.my_controller.__myController[controllerNr].LampenDaten[lampennr][11]!=3))
		{
			tvlTyp.setText(Main.arrayLampentyp[Main.my_controller.__myController[controllerNr].LampenDaten[lampennr][11]]);
			LinearLayout ll = (LinearLayout) findViewById(R.id.attributeFelder);
			ll.setVisibility(View.VISIBLE);
		}
		else
		{
			if (lampennr==0) {
				// Lamp 0 shows a fixed message instead of a type name.
				tvlTyp.setText(this.getContext().getResources().getString(R.string.meldung2));
			}
			else tvlTyp.setText(Main.arrayLampentyp[Main.my_controller.__myController[controllerNr].LampenDaten[lampennr][11]]);
			LinearLayout ll = (LinearLayout) findViewById(R.id.attributeFelder);
			ll.setVisibility(View.INVISIBLE);
		}
		Button b=(Button)findViewById(R.id.bSaveAttribute); 
		b.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				// Reads LampenNr when clicked rather than the lampennr argument, so it always
				// saves the lamp selected last.
				setLampenAttribute(LampenNr);
			}
		}); 
		CheckBox cb=(CheckBox)findViewById(R.id.cbBlinkBeiAlarm); 
		cb.setChecked(Main.my_controller.__myController[controllerNr].BlinkBeiAlarm!=0);

		cb=(CheckBox)findViewById(R.id.cbSpiegelsteuerung); 
		cb.setChecked(Main.my_controller.__myController[controllerNr].Spiegelsteuerung!=0);

		cb=(CheckBox)findViewById(R.id.cbFlurlicht); 
		cb.setChecked(Main.my_controller.__myController[controllerNr].Flurlichtsteuerung!=0);

		// Bits 128 and 64 of the stored attribute byte set the two checkboxes, mirroring how
		// setLampenAttribute builds it.
		int attr=Main.my_controller.__myController[controllerNr].LampenDaten[lampennr][8];
		cb=(CheckBox)findViewById(R.id.checkBox1); 
		cb.setChecked((attr&128)>0);
		cb=(CheckBox)findViewById(R.id.checkBox2); 
		cb.setChecked((attr&64)>0);

		Button colbCircle=(Button)findViewById(R.id.bSetColorCircle);
		colbCircle.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				getColorCircle(controllerNr);
			}
		});
		  
		Button savebController=(Button)findViewById(R.id.bSaveController);
		savebController.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
			 
				// Writes the file first, then tells the controller to save: a Yeelight gets
				// message 98 over TCP, any other controller gets "Ss" over UDP.
				Main.my_controller.saveAlles("HomeLight.txt", Main.my_controller, getContext());
				if (Main.isYeelight(controllerNr)) 
				{
					Main.SendTCPCommand(controllerNr, Main.GetMsg(98, controllerNr));
				}
				else  {
					Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','s'});
				}
				}
		});
		Button resetbController=(Button)findViewById(R.id.bResetController); 
		resetbController.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','r'});
			}
		});

		Button effektebController=(Button)findViewById(R.id.bSetEffekte); 
		// The effects button appears only for non-Yeelight controllers while lamp 0 is selected.
		// It passes -1 as the button number.
		if (Main.isYeelight(controllerNr)|| (lampennr!=0)) 
		{
			effektebController.setVisibility(View.INVISIBLE);
		} else
		{
			effektebController.setVisibility(View.VISIBLE);
			effektebController.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{ 
					getEffekte(-1,controllerNr);
				}
			});
		}
		
		Button BlinkenbController=(Button)findViewById(R.id.bSetBlinken); 
		if (Main.isYeelight(controllerNr)) 
		{
			BlinkenbController.setVisibility(View.INVISIBLE);
		} else
		{
			BlinkenbController.setVisibility(View.VISIBLE);
			BlinkenbController.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{ 
					if (!Main.isYeelight(controllerNr)) Main.sendUDPmessage(Main.my_controller.getIp(controllerNr),Main.my_controller.getPort(controllerNr),new byte[] {'S','b'});
				}
			});
		}
	}
	
	//Editfeld
	@Override
	public boolean onLongClick(View v) 
	{
		// The same listener serves both name views, told apart by view id. Returning true consumes
		// the long click so no normal click follows.
		if (v.getId() == R.id.tv_contr_name) {
			final TextView tv = (TextView)v;
			AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

			// The prompt title ends with the controller index, and the field starts with the
			// current name.
			alert.setTitle(this.getContext().getResources().getString(R.string.meldung3)+controllerNr);
			final EditText input = new EditText(this.getContext());
			input.setText(Main.my_controller.getName(controllerNr));
			alert.setView(input);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Main.my_controller.setName(controllerNr,input.getText().toString());
				tv.setText(Main.my_controller.getName(controllerNr));
			  }
			});

			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
			  }
			});
			alert.show();
		} else if (v.getId() == R.id.tvLampenname) {
			final TextView tv = (TextView)v;
			AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

			// The lamp rename uses LampenNr, so it renames the lamp currently shown rather than
			// the picker position.
			alert.setTitle(this.getContext().getResources().getString(R.string.meldung4)+LampenNr);
			final EditText input = new EditText(this.getContext());
			input.setText(Main.my_controller.getLampenName(controllerNr, LampenNr));
			alert.setView(input);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Main.my_controller.setLampenName(controllerNr, LampenNr,input.getText().toString());
				tv.setText(Main.my_controller.getLampenName(controllerNr, LampenNr));
			  }
			});

			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
			  }
			});
			alert.show();
		}
	  return true;
	}

	public void getColorCircle(int controllerNr)
	{
		Intent serverIntent = new Intent(this.getContext(),ColorPickerActivity.class);
		// The color picker gets the controller index and the lamp selected last.
		serverIntent.putExtra("ControllerNr", controllerNr);
		serverIntent.putExtra("LampenNummer", LampenNr);
		this.getContext().startActivity(serverIntent);

	}


	public void getEffekte(int bnr, int contr)
	{
		Intent serverIntent8 = new Intent(this.getContext(),Effekte.class);
		// The effect number comes from this dialog's own controller, while the ControllerNr extra
		// uses the contr argument.
		serverIntent8.putExtra("EffektNummer", Main.my_controller.__myController[controllerNr].Effekt);
		serverIntent8.putExtra("ButtonNummer", bnr);
		serverIntent8.putExtra("ControllerNr", contr);
		this.getContext().startActivity(serverIntent8);
	}

}
