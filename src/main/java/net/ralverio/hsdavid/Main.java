/*
 * Main activity: loads saved settings and the module list, builds the paged UI, starts the UDP
 * listener service and feeds its broadcasts into the shared Controller, and turns button clicks
 * into commands for each module. Shared state lives in static fields so pages, other activities
 * and the picker view reach it without references. A one-second handler tick refreshes the first
 * two pages, and every fifth tick polls type 11 and 12 modules on a background thread, posting
 * results back to the main thread. Commands choose a transport by module type: JSON POST over
 * HTTP, a JSON line over TCP, or raw UDP datagrams.
 */
package net.ralverio.hsdavid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends FragmentActivity {

	/**
	 * The one module store read and written by this activity, the broadcast receiver, the picker
	 * view and the background poll.
	 */
	public static Controller my_controller = new Controller();

	/**
	 * The index is the room number stored per module; 0 means every room in zimmerModule, and 11
	 * is the room given to modules that send kind 0x0E.
	 */
	public static String[] arrayZimmer = { "Alle Zimmer", "Wohnzimmer", "Küche", "Schlafzimmer", "Kinderzimmer", "Bad",
			"Flur", "Büro", "Esszimmer", "Keller", "Garten", "Alarm" };
	public static int AktZimmer = 0;
	public static int color_gruen, color_grau;
	public static String benutzerName = "", benutzerPw = "", version = "";
	public static int uploadTime = 60;
	public static long myListeLastTime;
	public static PageAdapter mPageAdapter;
	public static ListView listView;
	public static int LastSeite = 0;
	// 4 Reihen fester Farben, die letzte Reihe sind die Vorgaben der eigenen Farben
	public static String[][] colors = {
			{ "FF0000", "FF8000", "FFFF00", "80FF00" },
			{ "00FF00", "00FF80", "00FFFF", "0080FF" },
			{ "0000FF", "8000FF", "FF00FF", "FF0080" },
			{ "FFFFFF", "FFC080", "804000", "808080" },
			{ "FFFFFF", "FF8040", "40C0FF", "C040FF" } };
	/**
	 * Eight hex digits each, alpha first; stored comma-joined under "Lastcolors" in the
	 * preferences.
	 */
	public static String[] Lastcolors = { "FFFFFFFF", "FFFF8040", "FF40C0FF", "FFC040FF" };
	public static boolean ImHintergrund = false;
	public static int RemoteId, RemoteTaste;
	public static String[] arrayLampentyp = { "unbekannt", "RGB-Lampe", "Weisse Lampe", "Relais", "RGBW-Lampe" };
	public static String[] EffektBezeichnungWLED = { "Solid", "Blink", "Breathe", "Wipe", "Wipe Random", "Random Colors",
			"Sweep", "Dynamic", "Colorloop", "Rainbow", "Scan", "Scan Dual", "Fade", "Theater", "Theater Rainbow", "Running",
			"Saw", "Twinkle", "Dissolve", "Dissolve Rnd", "Sparkle", "Sparkle Dark", "Sparkle+", "Strobe", "Strobe Rainbow",
			"Strobe Mega", "Blink Rainbow", "Android", "Chase", "Chase Random", "Chase Rainbow", "Chase Flash",
			"Chase Flash Rnd", "Rainbow Runner", "Colorful", "Traffic Light", "Sweep Random", "Chase 2", "Aurora", "Stream",
			"Scanner", "Lighthouse", "Fireworks", "Rain", "Tetrix", "Fire Flicker", "Gradient", "Loading", "Police", "Fairy",
			"Two Dots", "Fairytwinkle", "Running Dual", "Halloween", "Chase 3", "Tri Wipe", "Tri Fade", "Lightning", "ICU",
			"Multi Comet", "Scanner Dual", "Stream 2", "Oscillate", "Pride 2015", "Juggle", "Palette", "Fire 2012",
			"Colorwaves", "Bpm", "Fill Noise", "Noise 1", "Noise 2", "Noise 3", "Noise 4", "Colortwinkles", "Lake", "Meteor",
			"Meteor Smooth", "Railway", "Ripple", "Twinklefox", "Twinklecat", "Halloween Eyes", "Solid Pattern",
			"Solid Pattern Tri", "Spots", "Spots Fade", "Glitter", "Candle", "Fireworks Starburst", "Fireworks 1D",
			"Bouncing Balls", "Sinelon", "Sinelon Dual", "Sinelon Rainbow", "Popcorn", "Drip", "Plasma", "Percent",
			"Ripple Rainbow", "Heartbeat", "Pacifica", "Candle Multi", "Solid Glitter", "Sunrise", "Phased", "Twinkleup",
			"Noise Pal", "Sine", "Phased Noise", "Flow", "Chunchun", "Dancing Shadows", "Washing Machine", "Candy Cane",
			"Blends", "TV Simulator", "Dynamic Smooth" };

	/**
	 * Milliseconds of the last status upload; 0 lets the first upload through.
	 */
	static long letzterUpload = 0;
	private final Handler handler = new Handler();
	/**
	 * Counts ticks so that every fifth one polls the modules.
	 */
	private int takt = 0;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		color_gruen = getResources().getColor(R.color.gruen);
		color_grau = getResources().getColor(R.color.grau);
		// 48 dp turned into pixels, e.g. 96 px at density 2.
		ColorPickerAdapter.colorGridColumnWidth = ColorPickerAdapter.colorGridColumnHeight = (int) (48 * getResources().getDisplayMetrics().density);

		SharedPreferences prefs = getSharedPreferences("HomeLight", MODE_PRIVATE);
		benutzerName = prefs.getString("benutzerName", "");
		benutzerPw = prefs.getString("benutzerPw", "");
		uploadTime = prefs.getInt("uploadTime", 60);
		// The joined defaults serve as the fallback, so a fresh install splits back into the same
		// four entries.
		Lastcolors = prefs.getString("Lastcolors", String.join(",", Lastcolors)).split(",");
		LastSeite = prefs.getInt("LastSeite", 0);
		try {
			// On failure version stays the empty string.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Loaded before the PageAdapter is built so the pages find the modules.
		my_controller.loadAlles("HomeLight.txt", my_controller, this);

		mPageAdapter = new PageAdapter(getSupportFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mPageAdapter);
		viewPager.setCurrentItem(LastSeite);
		// Keeps LastSeite current so onPause stores the page last shown.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LastSeite = position;
			}
		});

		// The receiver is registered before the service starts, so broadcasts sent right after
		// start are not lost.
		LocalBroadcastManager.getInstance(this).registerReceiver(empfaenger, new IntentFilter(UDPListenerService.UDP_BROADCAST));
		startService(new Intent(this, UDPListenerService.class));
		handler.postDelayed(takten, 1000);
	}

	// jede Sekunde die Seiten auffrischen, alle 5 Sekunden WLED und Yeelight abfragen
	private final Runnable takten = new Runnable() {
		public void run() {
			// Page refresh is skipped in the background, but polling below continues so the
			// Controller stays current.
			if (!ImHintergrund) {
				for (int i = 0; i < 2; i++) {
					if (PageAdapter.myViews[i] != null) mPageAdapter.refresh(i);
				}
				// Set again on each tick so it applies to whatever list the static field points to
				// now.
				if (listView != null) listView.setOnItemClickListener(eintragKlick);
			}
			// takt hits 5, 10, 15, …, so the first poll comes about five seconds after start.
			if (++takt % 5 == 0) abfragen();
			// Reschedules itself; only onDestroy's removeCallbacks ends the loop.
			handler.postDelayed(this, 1000);
		}
	};

	// ein Eintrag der Seite "Controller" öffnet die Einstellungen seines Moduls
	private final AdapterView.OnItemClickListener eintragKlick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is passed as the module number, so this relies on the list showing
			// modules in Controller order.
			new ModulSetupDialog(Main.this, position).show();
		}
	};

	private void abfragen() {
		// Network reads stay off the main thread; the Controller is changed only inside the
		// runnables posted to handler, on the main thread.
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < my_controller.vorController; i++) {
					final int nr = i;
					try {
						if (isWLED(nr)) {
							// The raw body of GET /json/state is stored as bytes for the
							// Controller to parse.
							final byte[] daten = lesen("http://" + my_controller.getIp(nr) + "/json/state").getBytes();
							handler.post(new Runnable() {
								public void run() {
									my_controller.setLampendaten(Controller.WLEDDATEN, nr, daten);
								}
							});
						} else if (isYeelight(nr)) {
							// GetMsg(99) falls to the get_prop request; if there is no answer
							// SendTCPCommand returns null, the JSONObject constructor throws and
							// the catch below skips this module.
							JSONArray werte = new JSONObject(SendTCPCommand(nr, GetMsg(99, nr))).getJSONArray("result");
							// One CSV line: mac, ip, then the returned values in request order.
							final byte[] daten = (my_controller.getMacAddr(nr) + "," + my_controller.getIp(nr) + "," + werte.join(",") + "\n").getBytes();
							handler.post(new Runnable() {
								public void run() {
									my_controller.setLampendaten(Controller.YEELIGHTDATEN, nr, daten);
									my_controller.setLastTime(nr);
								}
							});
						}
					} catch (Exception e) {
						// A failing module does not stop the loop; the next one is still polled.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private final BroadcastReceiver empfaenger = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] m = intent.getByteArrayExtra("message");
			// Only message number 2 is handled; anything shorter than 6 bytes is dropped.
			if (intent.getIntExtra("msgNum", 0) != 2 || m.length < 6) return;
			// Byte 4 is the kind of packet.
			if (m[4] == 0x0D) {
				// Fernbedienung: ungerade Taste schaltet an, gerade aus
				RemoteId = getWert(m[5], m[6]);
				RemoteTaste = m[7];
				for (int i = 0; i < my_controller.vorController; i++) {
					for (int r = 0; r < 10; r++) {
						int taste = my_controller.__myController[i].RemoteTaste[r];
						// Each module has 10 remote slots; a slot matches on equal id and either
						// the same key or an odd pressed key 1..9 one below the stored key, so a
						// stored 4 answers key 3 (on) and key 4 (off).
						if (my_controller.__myController[i].RemoteId[r] == RemoteId && (taste == RemoteTaste
								|| (RemoteTaste > 0 && RemoteTaste < 11 && (RemoteTaste & 1) == 1 && taste == RemoteTaste + 1))) {
							schalten(i, (RemoteTaste & 1) == 1);
						}
					}
				}
				return;
			}
			// Bytes 0..3 as eight hex digits form the MAC key, e.g. 1,2,3,5 gives "01020305".
			String mac = String.format("%02X%02X%02X%02X", m[0], m[1], m[2], m[3]);
			int nr = my_controller.SucheMac(mac);
			// An unknown MAC registers a new module named after its MAC; a negative result from
			// neu drops the packet.
			if (nr < 0) nr = my_controller.neu(mac, intent.getStringExtra("senderIP"), intent.getIntExtra("senderPort", 0), mac);
			if (nr < 0) return;
			// Address and port are refreshed from every packet, so later datagrams go where the
			// module last sent from.
			my_controller.setIp(nr, intent.getStringExtra("senderIP"));
			my_controller.setPort(nr, intent.getIntExtra("senderPort", 0));
			my_controller.setLastTime(nr);
			// Kind 0x0E: type 99, room 11, battery from bytes 8–9, temperature in tenths from
			// bytes 10–11 (0x00,0xE7 gives 23.1), signal from byte 12.
			if (m[4] == 0x0E) {
				my_controller.setModulTyp(nr, 99);
				my_controller.setZimmerNr(nr, 11);
				my_controller.__myController[nr].Batterie = getWert(m[8], m[9]);
				my_controller.__myController[nr].Temperatur = (short) getWert(m[10], m[11]) / 10.0;
				my_controller.__myController[nr].Empfangsstaerke = m[12];
			} else {
				// Every other kind goes unparsed to the Controller.
				my_controller.setLampendaten(Controller.HOMELIGHTDATEN, nr, m);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, because Android may end the process without calling onDestroy.
		my_controller.saveAlles("HomeLight.txt", my_controller, this);
		einstellungenSichern();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(takten);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(empfaenger);
		stopService(new Intent(this, UDPListenerService.class));
		// Clears the static page views so nothing reaches views of the destroyed activity through
		// them.
		Arrays.fill(PageAdapter.myViews, null);
	}

	private void einstellungenSichern() {
		// commit writes synchronously, so the values are on disk before onPause returns.
		getSharedPreferences("HomeLight", MODE_PRIVATE).edit().putString("benutzerName", benutzerName)
				.putString("benutzerPw", benutzerPw).putInt("uploadTime", uploadTime)
				.putString("Lastcolors", String.join(",", Lastcolors)).putInt("LastSeite", LastSeite).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id is passed on as "funktion": 0 saves to the cloud, 1 loads from it.
		menu.add(0, 0, 0, R.string.cloudsave);
		menu.add(0, 1, 1, R.string.cloudload);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivityForResult(new Intent(this, load_save_cloud.class).putExtra("funktion", item.getItemId()), 1);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only after a load with result 3 or more: the loaded list is written to the local file,
		// the pages are rebuilt and the page restored, since LastSeite may have been loaded too.
		if (data != null && data.getIntExtra("funktion", -1) == 1 && data.getIntExtra("ergebnis", 0) >= 3) {
			my_controller.saveAlles("HomeLight.txt", my_controller, this);
			mPageAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(LastSeite);
		}
	}

	public void onZimmerClick(View v) {
		// Room buttons carry their room number as tag.
		AktZimmer = (Integer) v.getTag();
		mPageAdapter.notifyDataSetChanged();
	}

	// das Modul einer Zeile, -1 für die Zeile "Alles"
	private static int zeile(View v) {
		while (!(v instanceof ChildView)) v = (View) v.getParent();
		return my_controller.SucheMac((String) v.getTag());
	}

	// ein Modul, oder bei "Alles" jedes gezeigte Modul des Zimmers
	private static List<Integer> zeilenModule(int nr) {
		return nr < 0 ? zimmerModule(AktZimmer) : Arrays.asList(nr);
	}

	static List<Integer> zimmerModule(int zimmer) {
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < my_controller.vorController; i++) {
			// Only modules marked present are included; room 0 takes every room.
			if (my_controller.getControllerDa(i) && (zimmer == 0 || my_controller.getZimmerNr(i) == zimmer)) l.add(i);
		}
		return l;
	}

	private static void senden(int nr, byte[] msg) {
		sendUDPmessage(my_controller.getIp(nr), my_controller.getPort(nr), msg);
	}

	private static void schalten(int nr, boolean an) {
		// The off state is recorded first because GetMsg(1) reads it to choose "on" or "off".
		my_controller.setModulIstAus(nr, !an);
		if (isWLED(nr)) SendWLEDCommand(nr, GetMsgWLED(1, nr, an ? 1 : 0));
		else if (isYeelight(nr)) SendTCPCommand(nr, GetMsg(1, nr));
		else senden(nr, new byte[] { 'S', 'E', (byte) (an ? 1 : 0) });
	}

	private static void effektAus(int nr) {
		// Type 99 gets 'S','A',0; type 12 gets no message, yet its effect is still reset to 0
		// below.
		if (my_controller.getModulTyp(nr) == 99) senden(nr, new byte[] { 'S', 'A', 0 });
		else if (isWLED(nr)) SendWLEDCommand(nr, GetMsgWLED(8, nr, 0));
		else if (!isYeelight(nr)) senden(nr, new byte[] { 'S', 'B', 0 });
		my_controller.setModulEffekt(nr, 0);
	}

	public void onSchalterClick(View v) {
		// The switch has already changed state when the click arrives, so isChecked is the new
		// wanted state.
		for (int nr : zeilenModule(zeile(v))) schalten(nr, ((Switch) v).isChecked());
	}

	public void onFarbeClick(View v) {
		int nr = zeile(v);
		// For type 99 the colour button sends 'S','A',1 instead of opening the picker.
		if (nr >= 0 && my_controller.getModulTyp(nr) == 99) {
			senden(nr, new byte[] { 'S', 'A', 1 });
			return;
		}
		Intent i = new Intent(this, ColorPickerActivity.class);
		i.putExtra("ControllerNr", nr);
		// For the "Alles" row the picker gets -1 and lamp 0, so it addresses zimmerModule of the
		// passed room.
		i.putExtra("LampenNummer", nr < 0 ? 0 : my_controller.getAktuelleLampe(nr));
		i.putExtra("ZimmerNummer", AktZimmer);
		startActivity(i);
	}

	public void onEffekteClick(View v) {
		int nr = zeile(v);
		// The "Alles" row and type 99 rows use this button to switch effects off.
		if (nr < 0 || my_controller.getModulTyp(nr) == 99) {
			for (int n : zeilenModule(nr)) effektAus(n);
			return;
		}
		if (isYeelight(nr)) return;
		// Lampenmodule unter Version 2.6 haben die 10 Effekte des Rades
		Intent i = new Intent(this, !isWLED(nr) && my_controller.getModulVersion(nr) < 2.6f ? EffektPickerActivity.class : Effekte.class);
		i.putExtra("EffektNummer", my_controller.getModulEffekt(nr));
		i.putExtra("ControllerNr", nr);
		i.putExtra("LampenNummer", my_controller.getAktuelleLampe(nr));
		startActivity(i);
	}

	public void onSaveSettingsClick(View v) {
		View seite = PageAdapter.myViews[2];
		try {
			// A non-number shows the toast and returns before anything is stored, name and
			// password included.
			uploadTime = Integer.parseInt(((TextView) seite.findViewById(R.id.etUploadtime)).getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.zahlErr, Toast.LENGTH_LONG).show();
			return;
		}
		benutzerName = ((TextView) seite.findViewById(R.id.etBenutzername)).getText().toString();
		benutzerPw = ((TextView) seite.findViewById(R.id.etPassword)).getText().toString();
		einstellungenSichern();
	}

	public void onNewWLEDClick(View v) {
		final EditText eingabe = new EditText(this);
		eingabe.setHint("host[:port]");
		new AlertDialog.Builder(this).setTitle(R.string.newwled).setView(eingabe)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String adresse = eingabe.getText().toString().trim();
						new Thread(new Runnable() {
							public void run() {
								JSONObject info = null;
								try {
									// An empty address leaves info null, which ends in the error
									// toast.
									if (adresse.length() > 0) info = new JSONObject(lesen("http://" + adresse + "/json/info"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								final JSONObject ergebnis = info;
								handler.post(new Runnable() {
									public void run() {
										// -2 marks a failed lookup; -1 from SucheMac means an
										// unknown MAC and creates a module on port 80, while a
										// known MAC only gets the new address.
										int nr = ergebnis == null ? -2 : my_controller.SucheMac(ergebnis.optString("mac"));
										if (nr == -1) nr = my_controller.neu(ergebnis.optString("name"), adresse, 80, ergebnis.optString("mac"));
										else if (nr >= 0) my_controller.setIp(nr, adresse);
										if (nr < 0) {
											Toast.makeText(Main.this, R.string.wledErr, Toast.LENGTH_LONG).show();
											return;
										}
										my_controller.setModulTyp(nr, 11);
										my_controller.saveAlles("HomeLight.txt", my_controller, Main.this);
									}
								});
							}
						}).start();
					}
				}).show();
	}

	public static void sendUDPmessage(final String ip, final int port, final byte[] msg) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A fresh socket per message; failures are only printed.
					DatagramSocket s = new DatagramSocket();
					s.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(ip), port));
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static int getWert(byte hi, byte lo) {
		// Unsigned big-endian 16-bit value, e.g. 0x01,0xF4 gives 500.
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	// "Licht--02": die letzten zwei Zeichen des Modulnamens sind der Typ
	public static int GetModulTyp(String name) {
		// Exactly nine characters with two digits at the end give the type: "Licht--02" gives 2,
		// "Licht-2" gives 1.
		if (name.length() == 9 && name.substring(7).matches("[0-9][0-9]")) return Integer.parseInt(name.substring(7));
		return 1;
	}

	public static boolean isWLED(int nr) {
		return my_controller.getModulTyp(nr) == 11;
	}

	public static boolean isYeelight(int nr) {
		return my_controller.getModulTyp(nr) == 12;
	}

	/**
	 * 1 switches (wert 1 is on), 2 sets the colour from the RGB of wert with alpha dropped, 3 sets
	 * brightness, and 8, 9 and 10 set fx, sx and ix of the segment; other codes give "{}".
	 */
	public static String GetMsgWLED(int cmd, int nr, int wert) {
		switch (cmd) {
		case 1:
			return "{\"on\":" + (wert == 1) + "}";
		case 2:
			return "{\"seg\":[{\"col\":[[" + Color.red(wert) + "," + Color.green(wert) + "," + Color.blue(wert) + "]]}]}";
		case 3:
			return "{\"bri\":" + wert + "}";
		case 8:
			return "{\"seg\":[{\"fx\":" + wert + "}]}";
		case 9:
			return "{\"seg\":[{\"sx\":" + wert + "}]}";
		case 10:
			return "{\"seg\":[{\"ix\":" + wert + "}]}";
		}
		return "{}";
	}

	public static void SendWLEDCommand(int nr, String json) {
		posten("http://" + my_controller.getIp(nr) + "/json/state", json, "application/json");
	}

	public static String GetMsg(int cmd, int nr) {
		String params;
		switch (cmd) {
		case 1:
			// Reads the off state recorded by schalten.
			params = "\"" + (my_controller.getModulIstAus(nr) ? "off" : "on") + "\",\"smooth\",500";
			return "{\"id\":1,\"method\":\"set_power\",\"params\":[" + params + "]}";
		case 2:
			// The colour of lamp 0 as a 24-bit integer, e.g. 0xFF00FF00 gives 65280.
			params = (my_controller.getColor(nr, 0) & 0xFFFFFF) + ",\"smooth\",500";
			return "{\"id\":1,\"method\":\"set_rgb\",\"params\":[" + params + "]}";
		case 3:
			// 0..255 scaled to percent with a floor of 1: 128 gives 50, 0 gives 1.
			params = Math.max(1, my_controller.getHell(nr, 0) * 100 / 255) + ",\"smooth\",500";
			return "{\"id\":1,\"method\":\"set_bright\",\"params\":[" + params + "]}";
		case 98:
			return "{\"id\":1,\"method\":\"set_default\",\"params\":[]}";
		}
		// Any other code, 99 included, asks for the lamp's properties.
		return "{\"id\":1,\"method\":\"get_prop\",\"params\":[\"power\",\"rgb\",\"bright\",\"ct\",\"color_mode\",\"name\"]}";
	}

	// eine JSON-Zeile an die Yeelight, die Antwortzeile zurück (null ohne Antwort)
	public static String SendTCPCommand(final int nr, final String msg) {
		final String ip = my_controller.getIp(nr);
		final int port = my_controller.getPort(nr);
		FutureTask<String> aufgabe = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, port), 2000);
					s.setSoTimeout(2000);
					PrintWriter out = new PrintWriter(s.getOutputStream());
					out.print(msg + "\r\n");
					out.flush();
					return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				} finally {
					// Closed in finally, so a failed read still releases the socket.
					s.close();
				}
			}
		});
		new Thread(aufgabe).start();
		try {
			return aufgabe.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSendeDaten(int nr, int lampe) {
		// Pipe-joined: mac, name, 1 for on or 0 for off, effect, lamp bytes 3, 4 and 5,
		// brightness.
		return my_controller.getMacAddr(nr) + "|" + my_controller.getName(nr) + "|" + (my_controller.getModulIstAus(nr) ? 0 : 1)
				+ "|" + my_controller.getModulEffekt(nr) + "|" + my_controller.__myController[nr].LampenDaten[lampe][3] + "|"
				+ my_controller.__myController[nr].LampenDaten[lampe][4] + "|" + my_controller.__myController[nr].LampenDaten[lampe][5]
				+ "|" + my_controller.getHell(nr, lampe);
	}

	public static void sendDataToWebsite(final String daten) {
		// Calls inside uploadTime seconds are dropped, not queued: with 60, a second call within
		// 60000 ms sends nothing; the time is taken before posting, so a failed post still counts.
		if (System.currentTimeMillis() - letzterUpload < uploadTime * 1000L) return;
		letzterUpload = System.currentTimeMillis();
		posten("http://www.cloud-saves.example/homelight/status.asp?user=" + benutzerName, daten, "text/plain");
	}

	// HTTP POST, abseits des Haupt-Threads
	private static void posten(final String adresse, final String daten, final String typ) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(adresse).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", typ);
					OutputStream os = conn.getOutputStream();
					os.write(daten.getBytes("UTF-8"));
					os.close();
					// Asking for the response code makes the request complete; the reply body is
					// not read.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static String lesen(String adresse) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(adresse).openConnection();
		// 3 s connect and read timeouts; lines are joined without separators.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String zeile;
		while ((zeile = in.readLine()) != null) sb.append(zeile);
		in.close();
		return sb.toString();
	}
}
