package com.welderia.supertvcommunicator;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the touchpad channel of the selected TV and tells the connection listeners
 * onTouchpadConnectionEstablished. An MB90TV takes touch events on a TCP socket at port + 1;
 * an MB100TV or MB97TV takes them over HTTP, so no socket is opened for it.
 */
class TouchpadHandler implements Runnable {

    private static final String TAG = "TouchpadHandler";

    /**
     * Stream of the MB90 touchpad socket, or null while none is open.
     */
    static PrintWriter out;

    private static Socket touchpadSocket;

    @Override
    public void run() {
        TV tv = VSSuperTVCommunicator.selectedTV;
        if (tv instanceof MB90TV) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(tv.getIpAddress(), ((MB90TV) tv).getPort() + 1),
                        VSSuperTVCommunicator.CONNECTION_START_TIMEOUT);
                synchronized (TouchpadHandler.class) {
                    endTouchPadConnection();
                    touchpadSocket = socket;
                    out = new PrintWriter(socket.getOutputStream(), true);
                }
                VSSuperTVCommunicator.getInstance().saveTouchpadLocalPort(socket.getLocalPort());
            } catch (IOException e) {
                Log.d(TAG, "Touchpad connection could not be established. " + e);
                return;
            }
        } else if (!(tv instanceof MB100TV)) {
            return;
        }
        Log.d(TAG, "Touchpad connection established");
        VSSuperTVCommunicator.postTouchpadConnectionEstablished();
    }

    /**
     * Closes the touchpad socket, if any. Safe to call when nothing was ever opened.
     */
    static synchronized void endTouchPadConnection() {
        out = null;
        if (touchpadSocket != null) {
            try {
                touchpadSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            touchpadSocket = null;
        }
    }
}
