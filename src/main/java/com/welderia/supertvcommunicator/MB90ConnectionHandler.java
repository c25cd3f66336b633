package com.welderia.supertvcommunicator;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>MB90ConnectionHandler is in charge of creating a connection with the MB90TV.</p>
 * It opens the command socket (replies are read by MB90ResponseHandler) and the status socket,
 * whose lines are status messages in the MB100StatusHelper format.
 */
class MB90ConnectionHandler extends GenericConnectionHandler {

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Socket carrying the status messages of the connected TV. Closed by endConnection.
     */
    private static Socket statusSocket;

    /**
     * Returns at once and does all network work off the caller's thread.
     */
    @Override
    void startConnection() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                MB90TV tv = (MB90TV) VSSuperTVCommunicator.selectedTV;
                Socket commandSocket = null;
                try {
                    commandSocket = new Socket();
                    commandSocket.connect(new InetSocketAddress(tv.getIpAddress(), tv.getPort()),
                            VSSuperTVCommunicator.CONNECTION_START_TIMEOUT);
                    VSSuperTVCommunicator.socket = commandSocket;
                    VSSuperTVCommunicator.out = new PrintWriter(commandSocket.getOutputStream(), true);
                    VSSuperTVCommunicator.in = new BufferedReader(
                            new InputStreamReader(commandSocket.getInputStream()));
                    VSSuperTVCommunicator.networkErrorOccured = false;
                    VSSuperTVCommunicator.getInstance().startResponseHandler();

                    Socket newStatusSocket = new Socket();
                    newStatusSocket.connect(new InetSocketAddress(tv.getIpAddress(), tv.getStatusPort()),
                            VSSuperTVCommunicator.CONNECTION_START_TIMEOUT);
                    closeStatusSocket();
                    statusSocket = newStatusSocket;
                    startStatusReader(newStatusSocket);
                    VSSuperTVCommunicator.getInstance().saveStatusLocalPort(newStatusSocket.getLocalPort());
                } catch (IOException e) {
                    Log.d(TAG, "Connection to the TV could not be established. " + e);
                    closeStatusSocket();
                    if (commandSocket != null) {
                        // Closed here, so the response handler ends without a second report.
                        try {
                            commandSocket.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                        if (VSSuperTVCommunicator.socket == commandSocket) {
                            VSSuperTVCommunicator.socket = null;
                        }
                    }
                    VSSuperTVCommunicator.postConnectionProblem(VSSuperTVCommunicator.PROBLEM_TYPE_TCP_SOCKET);
                    return;
                }

                Log.d(TAG, "Connected to the TV");
                VSSuperTVCommunicator.postConnectionEstablished();
            }
        });
        executorService.shutdown();
    }

    /**
     * Reads the status socket on its own thread and hands each non-blank line to one
     * MB100StatusHelper. The end of this socket is not reported: a lost link is reported once, by
     * MB90ResponseHandler for the command socket.
     */
    private void startStatusReader(final Socket socket) throws IOException {
        final BufferedReader statusIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100StatusHelper statusHelper = new MB100StatusHelper();
                try {
                    String line;
                    while ((line = statusIn.readLine()) != null) {
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        Log.d(TAG, "Status from the TV: " + line);
                        if (!statusHelper.processTVStatus(line)) {
                            Log.d(TAG, "Unknown status message: " + line);
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "Status socket ended. " + e);
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Closes the status socket, if any. Safe to call when nothing is open.
     */
    static synchronized void closeStatusSocket() {
        if (statusSocket != null) {
            try {
                statusSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            statusSocket = null;
        }
    }
}
