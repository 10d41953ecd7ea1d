/*
 * Keeps a fixed table of 100 module records (__einController). It registers modules by MAC
 * address, finds them by MAC or by IP and port, and reads and writes fields for each module and
 * each lamp. It also saves the table to an app-private file, loads it back, and decodes received
 * status packets into lamp data. vorController marks how far the table is in use: searches scan
 * only the slots below it, neu raises it, and loadAlles sets it again. setLampendaten picks a
 * decoder by data-format constant, writes mostly through the static Main.my_controller, skips
 * packets equal to the last one kept for that module, and may then send a query through Main. In a
 * LampenDaten row, index 2 marks a present lamp, 3 to 5 hold red, green and blue, 7 brightness, 11
 * the lamp type and 13 white.
 */
package net.ralverio.hsdavid;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {

	/**
	 * Upper bound for SucheMac, SucheIpPort and clear, which only look at slots below it. neu
	 * raises it and loadAlles sets it; clear never lowers it. It is volatile, so a write made on
	 * one thread is seen by reads on other threads.
	 */
	public volatile int vorController;

	/**
	 * Only HOMELIGHTDATEN, YEELIGHTDATEN and WLEDDATEN have a decoding branch in setLampendaten.
	 * Any other value, HOMEALARMDATEN included, skips decoding and goes straight to the effect
	 * check at the end.
	 */
	public static final int HOMELIGHTDATEN = 0; 	//Homelight Datenformat
	public static final int YEELIGHTDATEN = 1; 	//Yeelight Datenformat
	public static final int HOMEALARMDATEN = 2; 	//Modul Datenformat
	public static final int WLEDDATEN = 3; 	//WLED Datenformat
	
	/**
	 * Byte offsets of the current lamp, the effect and the slot in a Homelight packet, counted
	 * after any 8-byte header has been removed.
	 */
	private final int cAktLampe = 6;
	private final int cAktEffekt = 7;
	private final int cAktSlot = 9;
	private final int cAktSpannung = 11;
		
	/**
	 * Java bytes are signed, so the mask undoes sign extension: the byte 0xF0 is -16 as a byte and
	 * comes back as 240.
	 */
	private static final int GetByteValue(byte x){
		return(x & 0x00FF);
	}

	/**
	 * Size of the table, fixed in the constructor. Once all 100 slots hold a MAC address, neu
	 * returns -1.
	 */
	public final int maxController = 100;

	public Controller(){
		
		
		__myController = new __einController[maxController];
		
		vorController = 0;		
			
		// Every slot gets a record at once, so the getters never meet a null slot. With
		// vorController at 0, searches find nothing until neu or loadAlles fills slots.
		for(int i = 0;i < __myController.length;i++){

			__myController[i] = new __einController();
		}
	}
	
	/**
	 * Returns the first slot below vorController whose MAC matches exactly, -1 if none matches,
	 * and -2 for an empty search string. A null argument throws NullPointerException.
	 */
	public int SucheMac(String suche){
		
		if(suche.length() != 0){		
			for (int i=0; i< this.vorController; i++){
				if(__myController[i].Macaddr.contentEquals(suche)){
					return i;
				}
			}
		}
		else{
			return -2;
		}
		return -1;
	}

	/**
	 * The accessors do not check the index; an nr outside 0 to 99 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getMacAddr(int nr){                   
		return __myController[nr].Macaddr;
	}

	public void setMacAddr(int nr, String addr){
		__myController[nr].Macaddr = addr;
	}

	/**
	 * Slots with an empty MAC never match, even if an IP is still set. An empty ip returns -1
	 * without searching, where SucheMac returns -2.
	 */
	public int SucheIpPort(String ip, int port){
		if(ip.length() != 0){			
			int i = 0;
			while(i < this.vorController){
				if(
					(__myController[i].Macaddr.length() != 0)&&
					(__myController[i].Ip.contentEquals(ip))&&
					(__myController[i].Port == port)
				  ){
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public boolean getRemote(int nr, int typ){

		// A remote counts as assigned when its id is nonzero, so setRemote with id 0 removes it
		// again.
		return (__myController[nr].RemoteId[typ] != 0);
	}

	public void setRemote(int nr, int typ, int id, int taste){

		__myController[nr].RemoteId[typ] = id;
		__myController[nr].RemoteTaste[typ] = taste;
	}

	public String getName(int nr){                   
		return __myController[nr].Name;		
	}

	public void setName(int nr, String name){
		__myController[nr].Name = name;		
	}

	public String getIp(int nr){                   
		return __myController[nr].Ip;		
	}

	public void setIp(int nr, String ip){
		__myController[nr].Ip = ip;
	}

	public int getSpeed(int controller,int slot){
		// For module type 11, slots above 2 fold onto Speed[2]; for example slot 5 reads Speed[2].
		// Other types index directly.
		if((__myController[controller].ModulTyp == 11)&&(slot > 2)){			
			slot = 2;
		}				
		return __myController[controller].Speed[slot];		
	}

	public void setSpeed(int controller,int slot,int sp){
		// Same fold as getSpeed, so a write and a later read for the same slot hit the same entry.
		if((__myController[controller].ModulTyp == 11)&&(slot > 2)){			
			slot = 2;		
		}
		__myController[controller].Speed[slot] = sp;
	}

	public int getPort(int nr){                   
		return __myController[nr].Port;		
	}

	public void setPort(int nr, int port){                   
		__myController[nr].Port = port;
	}

	public long getLastTime(int nr){
		return __myController[nr].lastTime;		
	}

	public void setLastTime(int nr){
		// Stamps the current time and marks the module present. getControllerDa turns true through
		// this method, neu, or loadAlles with a non-empty IP; clear and clearAll reset it.
		__myController[nr].lastTime=(System.currentTimeMillis());
		__myController[nr].ControllerDa = 1;
	}

	public boolean getControllerDa(int nr){
		return (__myController[nr].ControllerDa == 1);
	}	

	public int getZimmerNr(int nr){

		return __myController[nr].Zimmernummer;
	}

	public void setZimmerNr(int nr, int n){

		__myController[nr].Zimmernummer = n;
	}	

	public float getModulVersion(int nr){
		return __myController[nr].ModulVersion;
	}

	public void setModulVersion(int nr, float n){
		__myController[nr].ModulVersion = n;
	}

	public int getModulTyp(int nr){
		return __myController[nr].ModulTyp;
	}

	public void setModulTyp(int nr, int n){
		__myController[nr].ModulTyp = n;
	}

	public String getModulName(int nr){

		return __myController[nr].ModulName;
	}

	public void setModulName(int nr, String n){

		__myController[nr].ModulName = n;
	}

	public int getModulEffekt(int nr){

		return __myController[nr].Effekt;
	}

	public void setModulEffekt(int nr, int n){

		__myController[nr].Effekt = n;
	}
	
	public int getAktuelleLampe(int nr){

		return __myController[nr].AktuelleLampe;
	}

	public void setAktuelleLampe(int nr, int n){

		__myController[nr].AktuelleLampe = n;
	}
	
	public boolean getModulIstAus(int nr){
		
		// Off only when lampen_OnOff is exactly 0. Any nonzero value counts as on, including a
		// brightness such as 200 that setLampendaten can store there.
		return __myController[nr].lampen_OnOff == 0;
	}
	
	public void setModulIstAus(int nr, boolean aus){
		
		// Stores 0 for off and 1 for on.
		if(aus){
			__myController[nr].lampen_OnOff = 0;
		}else{
			__myController[nr].lampen_OnOff = 1;
		}
	}
	
	public int getColTemp(int nr, int lampennr){

		return __myController[nr].ColTemp[lampennr];
	}

	public void setColTemp(int nr, int lampennr, int wert){

		__myController[nr].ColTemp[lampennr] = wert;
	}
	
	public int getColMode(int nr, int lampennr){

		return __myController[nr].ColMode[lampennr];
	}

	public void setColMode(int nr, int lampennr, int wert){

		__myController[nr].ColMode[lampennr] = wert;
	}
	
	
	/********************************************************************************
	 * 												*
	 * 			    Lampenfarbe + Helligkeit             		*
	 * 												*
	 ********************************************************************************/

	public int getHell(int nr,int lampennr){

		// Brightness is kept at index 7 of the lamp row.
		return __myController[nr].LampenDaten[lampennr][7];
	}

	public void setHell(int nr,int lampennr, int wert){

		__myController[nr].LampenDaten[lampennr][7] = wert;
	}

	/**
	 * Puts brightness in the alpha byte. Brightness 128 with red 255, green 0 and blue 0 gives
	 * 0x80FF0000.
	 */
	public int getColorHell(int nr,int lampennr){

		 /* Alpha, Red, Green, Blue */
		return Color.argb(__myController[nr].LampenDaten[lampennr][7], 
				__myController[nr].LampenDaten[lampennr][3], 
				__myController[nr].LampenDaten[lampennr][4], 
				__myController[nr].LampenDaten[lampennr][5]);
	}

	public int getColor(int nr,int lampennr){
		
		// Opaque colour with brightness left out; alpha is always 255.
		return Color.rgb(__myController[nr].LampenDaten[lampennr][3], 
				__myController[nr].LampenDaten[lampennr][4], 
				__myController[nr].LampenDaten[lampennr][5]);
	}

	public int getWeiss(int nr,int lampennr){

		// White is index 13, which setLampendaten fills only when a record has 13 or more fields.
		return __myController[nr].LampenDaten[lampennr][13];
	}

	public void setWeiss(int nr,int lampennr, int wert){

		__myController[nr].LampenDaten[lampennr][13] = wert;
	}

	//Farbe
	public void setColor(int nr,int lampennr, int c){

		// Splits an ARGB int into its channels and drops alpha; brightness at index 7 is not
		// touched. 0xFF336699 stores 51, 102 and 153.
		__myController[nr].LampenDaten[lampennr][3] = Color.red(c);
		__myController[nr].LampenDaten[lampennr][4] = Color.green(c);
		__myController[nr].LampenDaten[lampennr][5] =  Color.blue(c);
	}

	public String getLampenName(int nr,int lampennr){

		return __myController[nr].LampenName[lampennr];
	}
	public void setLampenName(int nr,int lampennr, String name){		

		__myController[nr].LampenName[lampennr] = name;
	}

	public void setLampenTyp(int nr,int lampennr, int typ){

		// Index 11 holds the type. Type 3 makes setLampendaten add the relay state instead of the
		// brightness.
		__myController[nr].LampenDaten[lampennr][11] = typ;
	}

	public boolean IsLampeDa(int nr,int lampennr){
		// A lamp is present when index 2 is nonzero; setLampendaten copies the raw byte there.
		return (__myController[nr].LampenDaten[lampennr][2] != 0);		
	}

	public void setIsLampeDa(int nr,int lampennr){
		// Only sets the flag. clear and clearAll reset it for rows 1 and up, and setLampendaten
		// clears every row before decoding.
		__myController[nr].LampenDaten[lampennr][2] = 1;		
	}

	/**
	 * Public and shared: other code reaches the records directly, and setLampendaten writes
	 * through Main.my_controller.__myController.
	 */
	public __einController[] __myController;
	
	public int neu(String _name, String _ip, int _port, String _macaddr){

		// An empty MAC returns -1 at once. Otherwise the first slot anywhere in the table with an
		// empty MAC is taken, so a slot freed by clear is reused. No existing entry with the same
		// MAC is searched for.
		if(_macaddr.length() == 0){
			return -1;
		} 
		else{
			for(int i = 0;i < __myController.length;i++){
				if(__myController[i].Macaddr.length() == 0){
					
					__myController[i].Macaddr = _macaddr;
					__myController[i].Name = _name;
					__myController[i].ModulName  = _name;
					__myController[i].ModulTyp = 1;
					__myController[i].ModulVersion = 0;
					
					__myController[i].Ip = _ip;
					__myController[i].Port = _port;

					__myController[i].Zimmernummer = 0;
					__myController[i].lastTime = System.currentTimeMillis();
					__myController[i].ControllerDa = 1;
					__myController[i].lampen_OnOff = 1;
					__myController[i].BlinkBeiAlarm = 0;
					__myController[i].Spiegelsteuerung = 0;
					__myController[i].Flurlichtsteuerung = 0;
					
					// Names are reset: row 0 becomes the group entry "Alle Lampen" and is marked
					// present, and rows 1 and up become "Lampe 1", "Lampe 2" and so on. The other
					// lamp data is left as it is.
					java.util.Arrays.fill(__myController[i].LampenName, "");
					__myController[i].LampenName[0] = "Alle Lampen";
					__myController[i].LampenDaten[0][2] = 1;
					for(int j = 1;j < __myController[i].LampenName.length;j++){
						__myController[i].LampenName[j] = "Lampe "+j;
					}
					// vorController only grows to cover the slot. Filling slot 4 while it is 2
					// sets it to 5; reusing slot 1 leaves it at 2 or above.
					if(vorController < (i+1)){
						vorController = (i+1);
					}
					return i;					
				}
			}
		}
		return -1;
	}

	public void clearAll(){

		// Resets every slot and sets vorController to 0, so all searches fail until neu or
		// loadAlles runs. lastTime is set 5000 ms before now.
		this.vorController = 0;
		for(int i = 0;i < __myController.length;i++){

			__myController[i].Macaddr = "";
			__myController[i].Name = "";
			__myController[i].ModulName = "";
			__myController[i].ModulTyp = 1;
			__myController[i].ModulVersion = 0;
			__myController[i].Ip = "";
			__myController[i].Port = 0;

			__myController[i].Zimmernummer = 0;
			__myController[i].lastTime = System.currentTimeMillis() - 5000;
			__myController[i].ControllerDa = 0;
			__myController[i].lampen_OnOff = 1;
			__myController[i].BlinkBeiAlarm = 0;
			__myController[i].Spiegelsteuerung = 0;
			__myController[i].Flurlichtsteuerung = 0;

			java.util.Arrays.fill(__myController[i].RemoteId, 0);
			java.util.Arrays.fill(__myController[i].RemoteTaste, 0);
			
			java.util.Arrays.fill(__myController[i].LampenName, "");
			__myController[i].LampenName[0] = "Alle Lampen";
			
			// The loop starts at 1, so the presence flag of row 0 stays as it was.
			for(int j = 1;j < __myController[i].LampenName.length;j++){
				__myController[i].LampenName[j] = "Lampe "+j;
				__myController[i].LampenDaten[j][2] = 0;
			}
		}
	}

	public void clear(int nr){
		// Slots at or above vorController are ignored. Unlike clearAll, the name becomes "leer",
		// and vorController is not lowered. The emptied MAC lets neu refill this slot.
		if(nr < this.vorController){

			__myController[nr].Macaddr = "";
			__myController[nr].Name = "leer";
			__myController[nr].ModulName = "";
			__myController[nr].ModulTyp = 1;
			__myController[nr].ModulVersion = 0;
			__myController[nr].Ip = "";
			__myController[nr].Port = 0;

			__myController[nr].Zimmernummer = 0;
			__myController[nr].lastTime = System.currentTimeMillis() - 5000;
			__myController[nr].ControllerDa = 0;
			__myController[nr].lampen_OnOff = 1;
			__myController[nr].BlinkBeiAlarm = 0;
			__myController[nr].Spiegelsteuerung = 0;
			__myController[nr].Flurlichtsteuerung = 0;

			java.util.Arrays.fill(__myController[nr].RemoteId, 0);
			java.util.Arrays.fill(__myController[nr].RemoteTaste, 0);
			
			java.util.Arrays.fill(__myController[nr].LampenName, "");
			__myController[nr].LampenName[0] = "Alle Lampen";
			
			for(int j = 1;j < __myController[nr].LampenName.length;j++){
				__myController[nr].LampenName[j] = "Lampe "+j;
				__myController[nr].LampenDaten[j][2] = 0;
			}
		}
	}
	public boolean saveAlles(String _dateiname, Controller _myController, Context cntx){		
		try {    			

			// Writes the tag "v1.1", then one record for each slot with a non-empty IP. Slots
			// without an IP are skipped, so on reload the records fill slots 0, 1, 2 in order. The
			// order of fields here must match loadAlles exactly. Data comes from the _myController
			// argument, not from this. Any IOException returns false.
			FileOutputStream fos = cntx.openFileOutput(_dateiname, Context.MODE_PRIVATE);
			DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(fos));


			// writeUTF stores a two-byte length and then modified UTF-8. loadAlles reads this
			// first string and uses it to choose the record layout.
			dout.writeUTF("v1.1");
			for(int i = 0;i < _myController.__myController.length;i++){
				if(_myController.__myController[i].Ip.length() > 0){
					dout.writeUTF(_myController.__myController[i].Name);
					dout.writeUTF(_myController.__myController[i].Ip);
					dout.writeUTF(_myController.__myController[i].Macaddr);
					dout.writeInt(_myController.__myController[i].Port);
					dout.writeInt(_myController.__myController[i].ModulTyp);
										
					dout.writeInt(_myController.__myController[i].Zimmernummer);		
					dout.writeInt(_myController.__myController[i].BlinkBeiAlarm);
					dout.writeInt(_myController.__myController[i].Spiegelsteuerung);
					dout.writeInt(_myController.__myController[i].Flurlichtsteuerung);
					
					dout.writeInt(_myController.__myController[i].AlarmEmpfindlichkeit);
					dout.writeInt(_myController.__myController[i].Bewegungszeit);
					dout.writeInt(_myController.__myController[i].Hausnummer);		
					dout.writeInt(_myController.__myController[i].Gruppennummer);
					
					//29 Lampeneinträge pro Controller
					for(int j = 0;j < _myController.__myController[i].c_MaxLampenInController;j++){
						dout.writeUTF(_myController.__myController[i].LampenName[j]);
						for(int k = 0;k < _myController.__myController[i].LampenDaten[j].length;k++){
							dout.writeInt(_myController.__myController[i].LampenDaten[j][k]);						
						}
					}
					for(int j = 0;j < _myController.__myController[i].Speed.length;j++){				
						dout.writeInt(_myController.__myController[i].Speed[j]);
					}														

					// Remote id and key are written in pairs, one pair per remote type.
					for(int j = 0;j < _myController.__myController[i].RemoteId.length;j++){	
						dout.writeInt(_myController.__myController[i].RemoteId[j]);
						dout.writeInt(_myController.__myController[i].RemoteTaste[j]);
					}


				}
			}
			dout.flush(); 
			dout.close(); 				
			return true;
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {                
			e.printStackTrace();
		}                
		return false;
	}

	public boolean loadAlles(String _dateiname, Controller _myController, Context cntx){		
		try {    			

			// Fills slots from 0 while the table has room and available() reports bytes. Slots
			// after the last record keep their old contents. A file that ends inside a record
			// throws EOFException, which is an IOException, so the method returns false with
			// earlier slots already overwritten.
			FileInputStream fis = cntx.openFileInput(_dateiname); 
			DataInputStream din = new DataInputStream(new BufferedInputStream(fis));

			String version = din.readUTF();

			for(int i = 0;i < _myController.__myController.length && din.available() > 0;i++){
				// Each loaded module starts as off until a status packet updates it.
				_myController.__myController[i].lampen_OnOff = 0;
				if(i ==0){
					// Files without the "v1.1" tag begin straight with the first module's name, so
					// the string already read becomes that name. That older layout also has no
					// Flurlichtsteuerung field.
					if(version.contentEquals("v1.1")){
						_myController.__myController[i].Name = din.readUTF();
					}else{
						_myController.__myController[i].Name = version;
					}
				}else{
					_myController.__myController[i].Name = din.readUTF();
				}
				_myController.__myController[i].Ip = din.readUTF();
				_myController.__myController[i].Macaddr = din.readUTF();
				_myController.__myController[i].Port = din.readInt();
				
				_myController.__myController[i].ModulTyp = din.readInt();										

				_myController.__myController[i].Zimmernummer = din.readInt();	
				// Module type 99 always gets room 11, whatever room was saved.
				if(_myController.__myController[i].ModulTyp == 99){
					_myController.__myController[i].Zimmernummer = 11;
				}
				_myController.__myController[i].BlinkBeiAlarm = din.readInt();
				_myController.__myController[i].Spiegelsteuerung = din.readInt();
				if(version.contentEquals("v1.1")){
					_myController.__myController[i].Flurlichtsteuerung = din.readInt();
				}
				
				_myController.__myController[i].AlarmEmpfindlichkeit = din.readInt();
				_myController.__myController[i].Bewegungszeit = din.readInt();
				
				_myController.__myController[i].Hausnummer = din.readInt();		
				_myController.__myController[i].Gruppennummer = din.readInt();
				
				// A module with an IP counts as present from load time on. One without an IP gets
				// lastTime 0.
				if(_myController.__myController[i].Ip.length() > 0){
					_myController.__myController[i].ControllerDa = 1;
					_myController.__myController[i].lastTime = System.currentTimeMillis();
				}
				else{
					_myController.__myController[i].ControllerDa = 0;
					_myController.__myController[i].lastTime = 0;
				}

				//29 Lampeneinträge pro Controller
				for(int j = 0;j < _myController.__myController[i].c_MaxLampenInController;j++){
					_myController.__myController[i].LampenName[j] = din.readUTF();
					for(int k = 0;k < _myController.__myController[i].LampenDaten[j].length;k++){
						_myController.__myController[i].LampenDaten[j][k] = din.readInt();						
					}
				}
				for(int j = 0;j < _myController.__myController[i].Speed.length;j++){																
					_myController.__myController[i].Speed[j] = din.readInt();
				}				
				for(int j = 0;j < _myController.__myController[i].RemoteId.length;j++){																
					_myController.__myController[i].RemoteId[j] = din.readInt();
					_myController.__myController[i].RemoteTaste[j] = din.readInt();
				}

				// Set on every record with a MAC, so vorController ends one past the last such
				// slot. If no record has a MAC it keeps its old value.
				if((_myController.__myController[i].Macaddr.length() > 0)){
					this.vorController = i+1;
				}

			}
			din.close();
			return true;
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {                
		}                
		return false;
	}

/*******************************************************************************************************************************************	
 *******************************************************************************************************************************************
 ******************												********************************
 ******************				Lampendaten in __myController einlesen		********************************
 ******************												********************************		
 ******************												********************************
 *******************************************************************************************************************************************
 ******************												*******************************/	
	public boolean setLampendaten(int xModulTyp, int xController, byte[] xEmpfangsdaten){

		//Anzahl Datenelemente einer Lampe im Array
		int anzahlFeld = 12;		
		//Versatz der Nutzdaten bei Paketen mit Vorspann
		int delta = 8;        
		//Lampenzeiger im Empfangsdatenarray
		int lampenZeiger = 14;         
		// Row of LampenDaten being filled. The packet gives each lamp's number; numbers above 24
		// fold to 0.
		int lampennummer = 0;
		//Summe der Helligkeiten aller Lampen
		int lampen_OnOff = 0;
		int i;

		// Returns false for a slot index outside the table, for a packet equal to the last one
		// stored, and for WLED JSON that fails to parse. Otherwise it returns true, also for
		// format values with no decoder.
		if((xController < 0)||(xController >= this.__myController.length)){
			return false;
		}
		else{

			//Homelight Daten-Format
			if(xModulTyp == HOMELIGHTDATEN){

				//Pakete mit Kennung 0xFF, 0x0A, 0x0B oder 0x0C haben einen Vorspann

				byte[] Empfangsdaten;
				
				// Byte 4 of the raw packet marks its kind; the four listed values mean an 8-byte
				// header. The raw packet must have at least 8 bytes.
				if((xEmpfangsdaten[4] == (byte) 0xFF)||(xEmpfangsdaten[4] == 0x0A)||(xEmpfangsdaten[4] == 0x0B)||(xEmpfangsdaten[4] == 0x0C)){

					// copyOfRange pads with zeros past the source end. The working copy is
					// therefore always 492 bytes here (500 minus 8) and 500 bytes in the other
					// branch, whatever the packet length.
					Empfangsdaten = java.util.Arrays.copyOfRange(xEmpfangsdaten, delta, 500);
					
					Main.my_controller.__myController[xController].Batterie = 0;
					Main.my_controller.__myController[xController].sensor_licht = 0;
					// Bytes 11 and 12 go to the battery value for module type 9 and to the light
					// sensor for all other types. The sensor is stored inverted: a value of 1000
					// becomes 23.
					if(Main.my_controller.__myController[xController].ModulTyp == 9){

						Main.my_controller.__myController[xController].Batterie = Main.getWert(Empfangsdaten[11], Empfangsdaten[12]);
					}
					else{
						Main.my_controller.__myController[xController].sensor_licht = 1023 - Main.getWert(Empfangsdaten[11], Empfangsdaten[12]);
					}

					// Zeroing these bytes means that changes in them alone do not make the packet
					// differ in the duplicate check below.
					Empfangsdaten[5] = 0;
					Empfangsdaten[11] = 0;
					Empfangsdaten[12] = 0;

				}
				else{
					Empfangsdaten = java.util.Arrays.copyOfRange(xEmpfangsdaten, 0 , 500); 
				}        

				// Bytes are signed, so 0xFF reads as -1 and fails this test; only 0x0A and higher
				// positive markers enter. For 0x0A the field count is at byte 14 and lamp records
				// follow from byte 15.
				if(xEmpfangsdaten[4] >= 0x0A){

					if(xEmpfangsdaten[4] == 0x0A){

						anzahlFeld = this.GetByteValue(Empfangsdaten[lampenZeiger++]);
					}
					else if(xEmpfangsdaten[4] == 0x0B){  //Inizialisierung IR-MODUL							

						// For 0x0B the lamp list starts at byte 50: the field count is there and
						// lamp records start at 51. Bytes 14 to 17 give the IR address and motion
						// time, and 18 to 27 give ten speed bytes.
						lampenZeiger = 50;

						anzahlFeld = GetByteValue(Empfangsdaten[lampenZeiger++]);
						
						Main.my_controller.__myController[xController].IRAdresse = Main.getWert(Empfangsdaten[14], Empfangsdaten[15]);
						Main.my_controller.__myController[xController].Bewegungszeit = Main.getWert(Empfangsdaten[16], Empfangsdaten[17]);
						
						Main.my_controller.setLampenSpeed(xController,java.util.Arrays.copyOfRange(Empfangsdaten, 18, 28));

						// Twelve text bytes, trimmed: characters 0 to 8 are the module name and 9
						// to 11 the version. Shorter text makes substring throw, and a non-numeric
						// version makes parseFloat throw; neither is caught here.
						String mm = (new String(java.util.Arrays.copyOfRange(Empfangsdaten, 28, 40))).trim();
						Main.my_controller.setModulName(xController, mm.substring(0,  9));
						Main.my_controller.setModulVersion(xController, Float.parseFloat(mm.substring(9,  12)));

						Main.my_controller.setModulTyp(xController, Main.GetModulTyp((mm.substring(0,  9))));
						
						

					}
					else if(xEmpfangsdaten[4] == 0x0C){  //Inizialisierung Lampenmodule
						
						// For 0x0C the lamp list starts at byte 70, 30 speed bytes come from 18 to
						// 47, and the untrimmed name and version text from 48 to 59.
						lampenZeiger = 70;

						anzahlFeld = GetByteValue(Empfangsdaten[lampenZeiger++]);
						Main.my_controller.__myController[xController].IRAdresse = Main.getWert(Empfangsdaten[14], Empfangsdaten[15]);
              	  	  	Main.my_controller.__myController[xController].Bewegungszeit = Main.getWert(Empfangsdaten[16], Empfangsdaten[17]);
						
						Main.my_controller.setLampenSpeed(xController,java.util.Arrays.copyOfRange(Empfangsdaten, 18, 48));

						String mm = new String(java.util.Arrays.copyOfRange(Empfangsdaten, 48, 60));						
						Main.my_controller.setModulName(xController, mm.substring(0,  9));
						Main.my_controller.setModulVersion(xController, Float.parseFloat(mm.substring(9,  12)));

						Main.my_controller.setModulTyp(xController, Main.GetModulTyp((mm.substring(0,  9))));
						
						Main.my_controller.__myController[xController].Hausnummer = GetByteValue(Empfangsdaten[61]);
						// The room is read as a signed byte, so 0xF0 gives -16. The house number
						// at 61 is masked to 0 to 255.
						Main.my_controller.__myController[xController].Zimmernummer = Empfangsdaten[62];
						Main.my_controller.__myController[xController].Gruppennummer = Main.getWert(Empfangsdaten[63], Empfangsdaten[64]);
					}
				}

				// Copies the raw on/off byte 5 into index 491, so it still takes part in the
				// comparison even though byte 5 of the copy may have been zeroed. With a header,
				// 491 is the last index of the 492-byte copy.
				Empfangsdaten[491] =  xEmpfangsdaten[5];

				// An equal packet returns false before any lamp data, state or effect query is
				// touched. Otherwise a copy is kept for the next comparison.
				if(java.util.Arrays.equals(Empfangsdaten, Main.my_controller.__myController[xController].AltEmpfangsdaten)){
					return false;
				}
				else{
					Main.my_controller.__myController[xController].AltEmpfangsdaten =  java.util.Arrays.copyOf(Empfangsdaten, Empfangsdaten.length);
				}

				// Every row is cleared first, so lamps missing from this packet end up absent.
				for(i = 0;i < Main.my_controller.__myController[xController].c_MaxLampenInController;i++){
					 java.util.Arrays.fill(Main.my_controller.__myController[xController].LampenDaten[i], 0);		
				}

				Main.my_controller.__myController[xController].AnzahlLampen = 0;						
				int t_relais_OnOff = 0;
				//Bytes je Lampeneintrag einschliesslich der folgenden Lampennummer
				int satzLaenge = (anzahlFeld >= 13) ? 13 : 12;

				// The first lamp number comes right after the field count; a record is 12 or 13
				// data bytes plus the next lamp number.
				lampennummer = this.GetByteValue(Empfangsdaten[lampenZeiger++]);						

				if(lampennummer > 24){
					lampennummer = 0;
				}

				//Lampendaten uebertragen
				do{	
					// Stops if a full record cannot fit. With 13-byte records and the pointer at
					// 480 in a 492-byte copy, 480 + 13 = 493 exceeds the length, so the loop ends.
					if((lampenZeiger < 0)||(lampenZeiger + satzLaenge > Empfangsdaten.length)){
						break;
					}
					// Counts the records actually read, not the highest lamp number.
					Main.my_controller.__myController[xController].AnzahlLampen++;
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][2] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);           //IsLampe da
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][3] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);           //Red
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][4] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);           //Green
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][5] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);       //Blue
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][6] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][7] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);       //Helligkeit
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][8] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][9] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][10] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);       //Relais-Zustand bei Lampentyp 3
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][11] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);       //Lampentyp
					Main.my_controller.__myController[xController].LampenDaten[lampennummer][12] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);

					// White is read only for 13 or more fields. anzahlFeld stays 12 when the
					// packet carries no field count.
					if(anzahlFeld >= 13){
						Main.my_controller.__myController[xController].LampenDaten[lampennummer][13] = this.GetByteValue(Empfangsdaten[lampenZeiger++]);		
					}										

					// Relay lamps (type 3) add their relay state from index 10, and all others add
					// brightness. Two lamps at brightness 0 and 80 plus one relay at 1 give 80 and
					// 1.
					if(this.__myController[xController].LampenDaten[lampennummer][11] != 3){
						lampen_OnOff += Main.my_controller.__myController[xController].LampenDaten[lampennummer][7];        
					}
					else{
						t_relais_OnOff += Main.my_controller.__myController[xController].LampenDaten[lampennummer][10];        
					}

					// A next number of 0, or one above 24 that folds to 0, ends the list.
					lampennummer = this.GetByteValue(Empfangsdaten[lampenZeiger++]);
					if(lampennummer > 24){
						lampennummer = 0;
					}
				}while(lampennummer > 0);				

				
				Main.my_controller.__myController[xController].AktuelleLampe = GetByteValue(Empfangsdaten[cAktLampe]);
				// The effect byte holds two values: 0x53 gives effect 3 from the low nibble and
				// audio 5 from the high nibble.
				Main.my_controller.__myController[xController].Effekt = GetByteValue(Empfangsdaten[cAktEffekt])&0X0F;	
				Main.my_controller.__myController[xController].Audio = GetByteValue(Empfangsdaten[cAktEffekt])>>4;
				Main.my_controller.__myController[xController].AktSlot = GetByteValue(Empfangsdaten[cAktSlot]);

				// On/off depends on the module. Type 2 from version 2.3 takes byte 5 as it is.
				// Older type 2 and types 5, 9 and 10 invert it, so 0 means on. Types 6 to 8 keep
				// their state. All others use the decoded lamps.
				if((Main.my_controller.__myController[xController].ModulTyp == 2)&&(Main.my_controller.__myController[xController].ModulVersion >= 2.3f)){
					Main.my_controller.__myController[xController].lampen_OnOff = GetByteValue(xEmpfangsdaten[5]);
				}
				else if((Main.my_controller.__myController[xController].ModulTyp == 2)||(Main.my_controller.__myController[xController].ModulTyp == 5)||(Main.my_controller.__myController[xController].ModulTyp == 9)||(Main.my_controller.__myController[xController].ModulTyp == 10)){

					if(GetByteValue(xEmpfangsdaten[5]) == 0){
						Main.my_controller.__myController[xController].lampen_OnOff = 1;
					}
					else{
						Main.my_controller.__myController[xController].lampen_OnOff = 0;
					}
				}
				else if((Main.my_controller.__myController[xController].ModulTyp > 5)&&(Main.my_controller.__myController[xController].ModulTyp < 9)){
					//Modultypen 6 bis 8: Ein/Aus-Zustand bleibt unverändert
				}
				else{
					if(Main.my_controller.__myController[xController].AktuelleLampe == 0){
						// Here the brightness of row 0 itself is stored, for example 200, which
						// getModulIstAus still reads as on.
						Main.my_controller.__myController[xController].lampen_OnOff = Main.my_controller.__myController[xController].LampenDaten[0][7];
					}
					else if(lampen_OnOff > 0){
						Main.my_controller.__myController[xController].lampen_OnOff = 1;
					}
					else{
						Main.my_controller.__myController[xController].lampen_OnOff = 0;
					}				    
				}
				// The relay sum is stored whichever on/off branch ran.
				Main.my_controller.__myController[xController].relais_OnOff = t_relais_OnOff;
			}

			if(xModulTyp == YEELIGHTDATEN){


				// Compares the raw bytes with the stored copy. On a change, the last byte is
				// dropped, quotes are removed and the text is split at commas; at least seven
				// fields are needed.
				if(java.util.Arrays.equals(xEmpfangsdaten, __myController[xController].AltEmpfangsdaten)){
					return false;
				}
				else{
					Main.my_controller.__myController[xController].AltEmpfangsdaten =  java.util.Arrays.copyOf(xEmpfangsdaten, xEmpfangsdaten.length);

					String s = new String(java.util.Arrays.copyOfRange(xEmpfangsdaten , 0,xEmpfangsdaten.length-1));
					s = s.replace("\"", "");
					String[] t = s.split(",");
					
					//t[2] Zustand, t[3] Farbe, t[4] Helligkeit in Prozent, t[5] Farbtemperatur, t[6] Modus, t[7] Name
					if(t.length > 6){
						
						Main.my_controller.__myController[xController].AnzahlLampen = 1;

						// Any occurrence of "off" in the state field means off.
						if(t[2].indexOf("off")>=0){
							Main.my_controller.__myController[xController].lampen_OnOff = 0;
						}
						else{
							Main.my_controller.__myController[xController].lampen_OnOff = 1;
						}

						// The colour is a decimal RGB int: "16711680" gives red 255, green 0 and
						// blue 0. A non-numeric field throws NumberFormatException, which is not
						// caught here.
						int c = Integer.parseInt(t[3]);
						Main.my_controller.__myController[xController].LampenDaten[0][3] = (Color.red(c));
						Main.my_controller.__myController[xController].LampenDaten[0][4] = (Color.green(c));									
						Main.my_controller.__myController[xController].LampenDaten[0][5] = (Color.blue(c));

						// Percent is scaled to 0 to 255 and truncated: 50 gives 127.
						c = (int)(2.55f*Integer.parseInt(t[4]));
						Main.my_controller.__myController[xController].LampenDaten[0][7] = c;

						Main.my_controller.__myController[xController].LampenDaten[0][2] = 1;									

						if(t[6].contentEquals("1")){
							Main.my_controller.__myController[xController].LampenDaten[0][11] = 1;
							Main.my_controller.__myController[xController].ColMode[0] = 1;
						}else{
							Main.my_controller.__myController[xController].LampenDaten[0][11] = 1;
							Main.my_controller.__myController[xController].ColMode[0] = 1;
						}

						Main.my_controller.__myController[xController].ColTemp[0] = Integer.parseInt(t[5]);

						// The name is taken only when an eighth field exists and is not empty.
						if(t.length > 7 && t[7].length() > 0){
							
							this.__myController[xController].LampenName[0] = t[7];
						}
						
					}    				
				}    			
			}

			// WLED JSON-Zustand
			if(xModulTyp == WLEDDATEN){
				try {					
					// Marks the module present before parsing, so an invalid or repeated payload
					// still refreshes lastTime.
					Main.my_controller.setLastTime(xController);

					
					JSONObject jsonObject = new JSONObject(new String(xEmpfangsdaten));

					// The duplicate check uses the bytes of the re-serialised JSON, not the raw
					// packet.
					if(java.util.Arrays.equals(jsonObject.toString().getBytes(), __myController[xController].AltEmpfangsdaten)){
						return false;
					}
					else{										
						Main.my_controller.__myController[xController].AltEmpfangsdaten =  java.util.Arrays.copyOf(jsonObject.toString().getBytes(), jsonObject.toString().getBytes().length);

						Main.my_controller.__myController[xController].AnzahlLampen = 1;
						if(jsonObject.getBoolean("on")){
							Main.my_controller.__myController[xController].lampen_OnOff = 1;
						}
						else{
							Main.my_controller.__myController[xController].lampen_OnOff = 0;
						}						

						//{"seg":[{"id":0,"start":0,"stop":11,"len":11,"col":[[100,155,125],[0,0,0],[0,0,0]],"fx":0,"sx":127,"ix":127,"pal":0,"sel":true,"rev":false,"mi":false,"o1":false,"o2":false,"cln":-1,"frz":false}

						JSONArray arr = jsonObject.getJSONArray("seg").getJSONObject(0).getJSONArray("col").getJSONArray(0);

						Main.my_controller.__myController[xController].LampenDaten[0][3] = arr.getInt(0);
						Main.my_controller.__myController[xController].LampenDaten[0][4] = arr.getInt(1);
						Main.my_controller.__myController[xController].LampenDaten[0][5] = arr.getInt(2);

						Main.my_controller.__myController[xController].Effekt = jsonObject.getJSONArray("seg").getJSONObject(0).getInt("fx");

					
						// Speed slots 0 and 1 both take the segment speed "sx", and slot 2 takes
						// the intensity "ix".
						Main.my_controller.__myController[xController].Speed[0] = jsonObject.getJSONArray("seg").getJSONObject(0).getInt("sx");
						Main.my_controller.__myController[xController].Speed[1] = jsonObject.getJSONArray("seg").getJSONObject(0).getInt("sx");
						Main.my_controller.__myController[xController].Speed[2] = jsonObject.getJSONArray("seg").getJSONObject(0).getInt("ix");

						Main.my_controller.__myController[xController].AktuelleLampe = 0;
						Main.my_controller.__myController[xController].AktSlot = 0;

						// "bri" is copied unscaled into the brightness field.
						Main.my_controller.__myController[xController].LampenDaten[0][7] =  jsonObject.getInt("bri");

						Main.my_controller.__myController[xController].LampenDaten[0][2] = 1;

						Main.my_controller.__myController[xController].LampenDaten[0][11] = 1;
						Main.my_controller.__myController[xController].ColMode[0] = 1;

					}					
				}catch(JSONException e) {
					return false;
				}				
			}
			// Runs after every format unless an early return happened. When the effect changed, or
			// is 0, it remembers the effect and sends "MYQUERY|" plus Main.getSendeDaten for this
			// module and a closing "|"; with effect 0 this happens on every call.
			if((Main.my_controller.__myController[xController].altEffekt != Main.my_controller.__myController[xController].Effekt)||(Main.my_controller.__myController[xController].Effekt == 0) ){
				
				Main.my_controller.__myController[xController].altEffekt = Main.my_controller.__myController[xController].Effekt;
        		
		        String myDaten = "MYQUERY|";

		        Main.sendDataToWebsite(myDaten+Main.getSendeDaten(xController,0)+"|");
			}
			
			return true;
		}
	}	


	/**
	 * Copies up to 30 bytes as unsigned values: the byte -56 becomes 200. Slots past the input
	 * length stay unchanged; for example the 0x0B packet passes 10 bytes, so Speed[10] and up keep
	 * their values.
	 */
	public void setLampenSpeed(int nr, byte[] daten){
		
		for(int i = 0;i < 30;i++){
			if(i<daten.length){
				__myController[nr].Speed[i] = (daten[i]<0?daten[i]+256:daten[i]);
			}
		}
	
	}
}
