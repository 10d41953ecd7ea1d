/*
 * Tests the module setup dialog that Main opens when page 1's list entry is clicked. They cover
 * renaming, choosing the room and the lamp, the lamp attributes, the save, reset, blink and
 * effects buttons, and binding a remote key. Messages that one button press sends are compared as
 * a set, so their order does not matter.
 */
package net.ralverio.hsdavid;

import static net.ralverio.hsdavid.SteuerungTest.modul;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ModulSetupTest extends Basis {

	ModulSetupDialog dialog;

	/** Page 1's list entry, clicked as a user would: Main opens the dialog. */
	private int oeffnen(int typ, float version) {
		int nr = modul("A1", modul, 1, version);
		Main.my_controller.setModulTyp(nr, typ);
		Main.my_controller.setIsLampeDa(nr, 1);
		Main.my_controller.setLampenTyp(nr, 1, 1);
		starten();
		takt();
		Main.listView.performItemClick(Main.listView.getChildAt(0), 0, 0);
		// The click opens the dialog; the test takes it as the latest dialog shown.
		dialog = (ModulSetupDialog) ShadowDialog.getLatestDialog();
		return nr;
	}

	/**
	 * A long press opens a text prompt. After it is confirmed with OK, the main looper is run so
	 * that the work posted by OK completes before the checks.
	 */
	private void umbenennen(int id, String name) {
		dialog.findViewById(id).performLongClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(alert).getView()).setText(name);
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads anzahl messages into a set. Two identical messages would collapse into one entry.
	 */
	private Set<String> empfangen(int anzahl) throws Exception {
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < anzahl; i++) s.add(Arrays.toString(empfangen()));
		return s;
	}

	private static Set<String> menge(byte[]... nachrichten) {
		Set<String> s = new HashSet<String>();
		for (byte[] n : nachrichten) s.add(Arrays.toString(n));
		return s;
	}

	@Test
	public void renamingTheModuleAndALamp() {
		int nr = oeffnen(1, 2.6f);
		umbenennen(R.id.tv_contr_name, "Küchenlicht");
		assertEquals("Küchenlicht", Main.my_controller.getName(nr));
		assertEquals("Küchenlicht", ((TextView) dialog.findViewById(R.id.tv_contr_name)).getText().toString());
		umbenennen(R.id.tvLampenname, "Decke");
		assertEquals("Decke", Main.my_controller.getLampenName(nr, 0));
	}

	@Test
	public void roomSpinnerSetsTheRoom() {
		int nr = oeffnen(1, 2.6f);
		((Spinner) dialog.findViewById(R.id.spinnerContrZimmer)).setSelection(4);
		// Spinner positions start at 0 and rooms at 1, so selecting position 4 gives room 5.
		warten(() -> Main.my_controller.getZimmerNr(nr) == 5);
	}

	@Test
	public void lampChoiceAndAttributesReachTheModule() throws Exception {
		int nr = oeffnen(1, 2.6f);
		NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, 1);
		assertArrayEquals(new byte[] { 'S', 'L', 1 }, empfangen());
		assertEquals(1, Main.my_controller.getAktuelleLampe(nr));

		((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) dialog.findViewById(R.id.etHausNum)).setText("7");
		((EditText) dialog.findViewById(R.id.etGrpNum)).setText("300");
		((EditText) dialog.findViewById(R.id.etBewAnZeit)).setText("300");
		dialog.findViewById(R.id.bSaveAttribute).performClick();
		// The checked box sends 'S','D' with lamp 1 and flag 128. The group number 300 is 0x012C,
		// sent low byte first as 44, 1 after house number 7, and the on-time 300 is sent the same
		// way.
		assertEquals(menge(new byte[] { 'S', 'D', 1, 0, (byte) 128 }, new byte[] { 'S', 'g', 7, 1, 44, 1 }, new byte[] { 'S', 'm', 44, 1 }),
				empfangen(3));
		assertEquals(128, Main.my_controller.__myController[nr].LampenDaten[1][8]);
		// a cleared field keeps the stored number
		((EditText) dialog.findViewById(R.id.etHausNum)).setText("");
		// The house number stays 7 because an empty field does not overwrite the stored value.
		dialog.findViewById(R.id.bSaveAttribute).performClick();
		assertEquals(menge(new byte[] { 'S', 'D', 1, 0, (byte) 128 }, new byte[] { 'S', 'g', 7, 1, 44, 1 }, new byte[] { 'S', 'm', 44, 1 }),
				empfangen(3));

		// below version 2.6 no 'S','g'; an on-time of 0 turns the motion sensor off
		Main.my_controller.setModulVersion(nr, 2.4f);
		((EditText) dialog.findViewById(R.id.etBewAnZeit)).setText("0");
		dialog.findViewById(R.id.bSaveAttribute).performClick();
		assertEquals(menge(new byte[] { 'S', 'D', 1, 0, (byte) 128 }, new byte[] { 'S', 'm', 0, 0 }), empfangen(2));

		// an alarm module gets its sensitivity
		Main.my_controller.setModulTyp(nr, 99);
		((EditText) dialog.findViewById(R.id.etAlarmEmpf)).setText("5");
		dialog.findViewById(R.id.bSaveAttribute).performClick();
		assertEquals(menge(new byte[] { 'S', 'D', 1, 0, (byte) 128 }, new byte[] { 'S', 'a', 5 }), empfangen(2));
	}

	@Test
	public void saveResetBlinkAndEffectsButtons() throws Exception {
		int nr = oeffnen(1, 2.6f);
		Main.my_controller.setModulEffekt(nr, 7);
		Main.my_controller.setName(nr, "Gesichert");
		// Saving sends 'S','s' and also writes HomeLight.txt, which a fresh Controller then reads.
		dialog.findViewById(R.id.bSaveController).performClick();
		assertArrayEquals(new byte[] { 'S', 's' }, empfangen());
		Controller geladen = new Controller();
		geladen.loadAlles("HomeLight.txt", geladen, RuntimeEnvironment.getApplication());
		assertEquals("Gesichert", geladen.getName(0));

		dialog.findViewById(R.id.bResetController).performClick();
		assertArrayEquals(new byte[] { 'S', 'r' }, empfangen());
		dialog.findViewById(R.id.bSetBlinken).performClick();
		assertArrayEquals(new byte[] { 'S', 'b' }, empfangen());

		dialog.findViewById(R.id.bSetEffekte).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Effekte.class.getName(), i.getComponent().getClassName());
		// The effects button passes the stored effect to the screen it starts.
		assertEquals(7, i.getIntExtra("EffektNummer", 0));
	}

	@Test
	public void remoteButtonTakesTheLastKeyAndSaves() {
		int nr = oeffnen(1, 2.6f);
		// Key 3 is stored as 4, and 0x1234 is shown as 4660, which gives the label
		// "Remote\n4660/4".
		Main.RemoteId = 0x1234;
		Main.RemoteTaste = 3;
		ToggleButton knopf = (ToggleButton) dialog.findViewById(R.id.tButton01);
		knopf.performClick();
		assertEquals("Remote\n4660/4", knopf.getText().toString());
		assertEquals(4, Main.my_controller.__myController[nr].RemoteTaste[0]);
		// Binding saves HomeLight.txt at once, so a fresh load already holds the remote id.
		Controller geladen = new Controller();
		geladen.loadAlles("HomeLight.txt", geladen, RuntimeEnvironment.getApplication());
		assertEquals(0x1234, geladen.__myController[0].RemoteId[0]);
	}
}
