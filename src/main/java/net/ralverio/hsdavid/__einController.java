package net.ralverio.hsdavid;

import java.util.Arrays;

class __einController {
    String Name;
    String ModulName;
    int ModulTyp;
    float ModulVersion;
    String Macaddr;
    String Ip;
    int Port;
    int Hausnummer;
    int Zimmernummer;
    int Gruppennummer;

    int ControllerDa;
    int AnzahlLampen;

    long lastTime;
    int sensor_licht;
    int relais_OnOff; //Relais des Controllers? 0-Aus / 1=An
    int lampen_OnOff; //Alle Lampen? 0-Aus / 1=An
    int AktuelleLampe;
    int Effekt;
    int altEffekt;
    int Audio;
    int AktSlot;
    int Batterie;
    int BlinkBeiAlarm;
    int Spiegelsteuerung;
    int Flurlichtsteuerung;
    int Bewegungszeit;
    int IRAdresse;
    int AlarmEmpfindlichkeit;
    int Empfangsstaerke;
    double Temperatur;
    int Luftfeuchte;
    int Luftdruck;
    String[] LampenName;
    /**
     * Each lamp has 14 values, indexed as in the comment above.
     */
    int[][] LampenDaten; //0=AN/AUS&1-Brightness&2-Temp / 3-Auto/Manu/S1/S2 / 4=R / 5=G& 6=B& 7=W& 8=Temp / 9=S_Effekt / 10=S_Speed / 11-Expo&/12-Cloro&/13-Brightness
    byte[] AltEmpfangsdaten; // Alte Empfangsdaten zum auswerten (beim Empfang zu prüfen ob sich etwas geändert hat
    int[] Speed;
    int[] ColMode;
    int[] ColTemp;
    int[] RemoteId;
    int[] RemoteTaste;
    public final int c_MaxLampenInController=29;


    public __einController() {
        Name = "";
        ModulName = "Suche Modul...";
        ModulTyp = 1;
        ModulVersion = 0;
        Macaddr = "";
        Ip = "";
        Port = 0;            //Die Port-Einstellung aus der Konfiguration
        Hausnummer = 0;      //Nummer der Hauses in dem der Controller installiert ist
        Zimmernummer = 0;    //Zimmernummer in dem der Controller installiert ist
        Gruppennummer = 0;   //Gruppennummer der Devices die im Raum angesteuert werden
        ControllerDa = 0;
        AnzahlLampen = 0;
        lastTime =  0;
        sensor_licht = 0;
        relais_OnOff = 0;
        // All lamps start as on (1), while the relay starts off (0).
        lampen_OnOff = 1;
        AktuelleLampe = 0;
        Effekt = 0;
        // altEffekt starts different from Effekt, so the first comparison of the two sees a
        // change.
        altEffekt = 1;
        Audio = 0;
        AktSlot = 0;
        Batterie = 0;
        BlinkBeiAlarm = 0;
        Spiegelsteuerung = 0;
        Flurlichtsteuerung = 0;
        Bewegungszeit = 0;
        IRAdresse = 0;
        AlarmEmpfindlichkeit = 0;
        Empfangsstaerke = 0;
        Temperatur = 0.0;
        Luftfeuchte= 0;
        Luftdruck=0;
        LampenName = new String[c_MaxLampenInController];
        LampenDaten = new int[c_MaxLampenInController][14];
        // Keeps the last received data for comparison with the next packet, sized for packets of
        // at most 1000 bytes.
        AltEmpfangsdaten= new byte[1000];    //maximale packetsize von 1000
        // Speed has one more entry than there are lamps; all other per-lamp arrays have exactly
        // c_MaxLampenInController entries.
        Speed = new int[c_MaxLampenInController+1];
        ColMode = new int[c_MaxLampenInController];
        ColTemp = new int[c_MaxLampenInController];
        // Room for ten remote IDs and ten remote keys.
        RemoteId = new int[10];
        RemoteTaste = new int[10];
        // Lamp names start empty rather than null.
        Arrays.fill(LampenName, ""); //Alle Namen auf leer setzen;
        // Backdates lastTime by 5000 ms, so a new controller already counts as five seconds old on
        // its first time check.
        lastTime = System.currentTimeMillis()-5000;
    }

}
