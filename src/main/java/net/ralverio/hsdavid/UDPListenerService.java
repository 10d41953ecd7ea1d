/*
 * Runs a started Android service that listens for UDP datagrams on port 2001 on a background
 * thread and relays what arrives through local broadcasts. Each datagram is scanned for frames
 * that begin with the bytes STRT and end with ENDE. Each complete frame's payload goes out as its
 * own broadcast with msgNum 2, together with the sender's address and port. onStartCommand sets
 * the shared volatile flag and starts the thread, while stopListen clears the flag and closes the
 * shared socket, which ends the blocking receive loop.
 */
package net.ralverio.hsdavid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class UDPListenerService extends Service {
    static String UDP_BROADCAST = "HSDavidUDPBroadcast";

    DatagramSocket socket;

    public static final byte[] STATE_STOPPED = new byte[1];
    public static final byte[] STATE_LISTEN = new byte[]{0x01};
    

    /**
     * Written from service callbacks and read by the listener thread, hence volatile. The loop
     * checks it only between datagrams, so clearing it does not interrupt a pending receive.
     */
    private volatile Boolean shouldRestartSocketListen = true;
    //MsgNum: 1 = listen state (STATE_LISTEN/STATE_STOPPED), 2 = received message


    private void listenAndWaitAndThrowIntent(InetAddress broadcastIP, Integer port) throws Exception {
        byte[] recvBuf = new byte[1500];
        // The socket is created on first use and reused on later passes of the loop, so one bound
        // port serves all datagrams.
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket(port);
        }
        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
        socket.receive(packet);
        String senderIP = packet.getAddress().getHostAddress();
        int senderPort=packet.getPort();
        //hier wertet er wieviele envelopes gekommen sind!
        byte[]pd=packet.getData();
        // Frames are taken one at a time. If a start marker has no ENDE after it, the loop stops
        // and those bytes are dropped.
        int s=SucheStart(pd,0,pd.length);
        while(s>=0) {
            int e=SucheEnde(pd,s,pd.length);
            if(e>=0) {
                // For data STRTabENDE, s is 4 (just past STRT) and e is 2 (the payload length), so
                // m holds bytes 4 and 5. pd is then cut from index 4+2+4=10.
                byte[] m = Arrays.copyOfRange(pd, s, s + e);
                broadcastIntent(2,senderIP,senderPort, m);
                pd=Arrays.copyOfRange(pd,s+e+4, pd.length);
                s=SucheStart(pd,0,pd.length);
            } else {
                s=-1;
            }
        }
    }
    void startListenForUDPBroadcast() {
        UDPBroadcastThread = new Thread(new Runnable() {
            public void run() {
                try{
                broadcastIntent(1,"",2001,STATE_LISTEN);
                InetAddress broadcastIP = InetAddress.getByName("0.0.0.0");
                Integer port = 2001;

                //Wait for a message
                while (shouldRestartSocketListen) {
                    // Returns after each datagram. An exception, such as the one thrown by receive
                    // on a closed socket, leaves the loop and ends the thread through the catch
                    // below.
                    listenAndWaitAndThrowIntent(broadcastIP, port);
                }
                }
                catch (Exception e) {
                    Log.i("UDP2", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
                }
            }
        });
        UDPBroadcastThread.start();}
    Thread UDPBroadcastThread;

    void stopListen() {
        Log.i("UDP2", "Service stopped");
        // The stopped state is announced first. Closing the socket then makes the blocking receive
        // throw, which is what actually ends the listener thread.
        broadcastIntent(1,"",2001,STATE_STOPPED);
        shouldRestartSocketListen = false;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        stopListen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        shouldRestartSocketListen = true;

        startListenForUDPBroadcast();

        Log.i("UDP2", "Service started");

        // START_STICKY asks Android to recreate the service if its process is killed. Each call to
        // this method starts another listener thread.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service is only started and stopped.
        return null;
    }

    public void broadcastIntent(int msgNum,String senderIP,int senderPort, byte[] message) {
        Intent intent = new Intent(UDP_BROADCAST);
        intent.putExtra("senderIP", senderIP);
        intent.putExtra("senderPort",senderPort);
        intent.putExtra("msgNum",msgNum);
        intent.putExtra("message",message);
        // Delivered only within this app's process. Receivers register for the UDP_BROADCAST
        // action and read msgNum to tell a state change from data.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the number of bytes between start and the first ENDE, or -1 if there is none before
     * max or fewer than four bytes follow start. At the final E, pos-start-3 steps back over the
     * three earlier marker bytes.
     */
    private static int SucheEnde(byte[] tmp, int start, int max) {
        int pos;
        int aktZeichen = 0;
        byte[] such = {0x45, 0x4E, 0x44, 0x45}; //ENDE
        if (start+4 <= tmp.length) {
            for (pos = start; pos < max; pos++) {
                if (tmp[pos] == such[aktZeichen]) {
                    if (aktZeichen > 2) {
                        return pos-start-3;
                    } else {
                        aktZeichen++;
                    }
                } else {
                    // this byte may begin ENDE itself
                    aktZeichen = (tmp[pos] == such[0]) ? 1 : 0;
                }
            }

        }
        return -1;
    }

    /**
     * Returns the index just after the first STRT, or -1 if there is none. On a mismatch the match
     * restarts at zero, without testing whether the current byte is itself an S.
     */
    private static int SucheStart(byte[] tmp, int start, int max) {
        int pos;
        int aktZeichen = 0;
        byte[] such = {0x53, 0x54, 0x52, 0x54}; //STRT
        if (start+4 <= tmp.length) {
            for (pos = start; pos < max; pos++) {
                if (tmp[pos] == such[aktZeichen]) {
                    if( aktZeichen > 2) {
                        return pos + 1;
                    } else {
                        aktZeichen++;
                    }
                } else {
                    aktZeichen = 0;
                }
            }
        }
        return -1;
    }
}
