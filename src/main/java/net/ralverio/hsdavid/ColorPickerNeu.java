/*
 * Draws a hue wheel and turns touches on it into one colour whose alpha byte carries brightness,
 * then sends that colour to one module or to every present module of a room. The colour sits in a
 * static field shared by all instances: onTouchEvent writes it, onDraw reads it back to place the
 * marker, and only lifting the finger sends. The senders update the shared Controller first and
 * then pick a transport per module type: JSON over HTTP, a TCP line, or a UDP datagram.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Farbrad: der Winkel ist der Farbton, der Abstand von der Mitte die Helligkeit (Mitte 0, Rand 255).
 * Die aktuelle Farbe hält die Helligkeit im Alpha-Byte.
 */
public class ColorPickerNeu extends View {

	/**
	 * Set before any datagram goes out, so it holds the requested level even when contr selects no
	 * module.
	 */
	public static int LastWeiss;
	/**
	 * Static, so every instance and getColor/getHell see one value; RGB is a full-saturation hue,
	 * alpha is brightness 0..255.
	 */
	private static int farbe;

	private final Paint radPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerNeu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void SetText(String text) {
		ColorPickerActivity.tvFarbenAusgabe.setText(text);
	}

	public static void setColor(int argb) {
		farbe = argb;
	}

	public static int getColor() {
		return farbe;
	}

	public static int getHell() {
		return Color.alpha(farbe);
	}

	// contr < 0: jedes Modul im Zimmer ColorPickerActivity.ZimmerNummer (0 = alle Zimmer)
	private static List<Integer> ziele(int contr) {
		return contr < 0 ? Main.zimmerModule(ColorPickerActivity.ZimmerNummer) : Arrays.asList(contr);
	}

	public static void SendWeissHomelight(int contr, int lampe, int weiss) {
		LastWeiss = weiss;
		for (int nr : ziele(contr)) {
			Main.my_controller.setWeiss(nr, lampe, weiss);
			// Four bytes 'S','W',lamp,level; the byte casts wrap values above 255, e.g. 256
			// becomes 0.
			Main.sendUDPmessage(Main.my_controller.getIp(nr), Main.my_controller.getPort(nr), new byte[] { 'S', 'W', (byte) lampe, (byte) weiss });
		}
	}

	public void SendFarbeAlle(int contr, int lampe, int hell, int farbe) {
		for (int nr : ziele(contr)) {
			// The Controller is written before sending because the GetMsg(2)/GetMsg(3) branch
			// reads colour and brightness of lamp 0 from it, not from these arguments.
			Main.my_controller.setColor(nr, lampe, farbe);
			Main.my_controller.setHell(nr, lampe, hell);
			if (Main.isWLED(nr)) {
				// Two separate POSTs, colour then brightness; hell goes out unscaled as 0..255.
				Main.SendWLEDCommand(nr, Main.GetMsgWLED(2, nr, farbe));
				Main.SendWLEDCommand(nr, Main.GetMsgWLED(3, nr, hell));
			} else if (Main.isYeelight(nr)) {
				Main.SendTCPCommand(nr, Main.GetMsg(2, nr));
				Main.SendTCPCommand(nr, Main.GetMsg(3, nr));
			} else {
				// Seven bytes 'S','F',lamp,red,green,blue,brightness; the alpha of farbe is
				// dropped.
				Main.sendUDPmessage(Main.my_controller.getIp(nr), Main.my_controller.getPort(nr), new byte[] { 'S', 'F', (byte) lampe,
						(byte) Color.red(farbe), (byte) Color.green(farbe), (byte) Color.blue(farbe), (byte) hell });
			}
		}
	}

	private float radius() {
		// Half the shorter side minus a 10 px margin; a 300x200 view gives 90.
		return Math.min(getWidth(), getHeight()) / 2f - 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		radPaint.setShader(new SweepGradient(cx, cy, new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
				Color.MAGENTA, Color.RED }, null));
		canvas.drawCircle(cx, cy, radius(), radPaint);
		float[] hsv = new float[3];
		// colorToHSV ignores alpha, so the hue gives the marker's angle while the alpha byte
		// scaled to the radius gives its distance: 255 lands on the rim, 0 in the centre.
		Color.colorToHSV(farbe, hsv);
		double winkel = Math.toRadians(hsv[0]);
		float abstand = radius() * getHell() / 255f;
		float x = cx + (float) Math.cos(winkel) * abstand, y = cy + (float) Math.sin(winkel) * abstand;
		markePaint.setStyle(Paint.Style.FILL);
		// Forced opaque so a low brightness still shows a visible marker.
		markePaint.setColor(farbe | 0xFF000000);
		canvas.drawCircle(x, y, 14, markePaint);
		markePaint.setStyle(Paint.Style.STROKE);
		markePaint.setStrokeWidth(4);
		markePaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, 14, markePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		// atan2 yields -180..180 degrees with y pointing down, so angles grow clockwise like the
		// sweep gradient; negatives are shifted into 0..360 below.
		float winkel = (float) Math.toDegrees(Math.atan2(dy, dx));
		// Capped at 255 for touches outside the wheel; with radius 90 a touch 45 px from the
		// centre gives 45/90*255 = 127.
		int hell = (int) Math.min(255, Math.hypot(dx, dy) / radius() * 255);
		int rgb = Color.HSVToColor(new float[] { winkel < 0 ? winkel + 360 : winkel, 1, 1 });
		setColor(Color.argb(hell, Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
		// Down and move only update the colour and redraw; the modules are sent to once per
		// gesture, on release.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			SendFarbeAlle(ColorPickerActivity.ControllerNr, ColorPickerActivity.LampenNummer, hell, rgb);
		}
		invalidate();
		return true;
	}
}
