package com.welderia.supertvcommunicator;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads the replies of the MB90 command socket, one line per reply, and hands each to the oldest
 * waiting command. Started by VSSuperTVCommunicator.startResponseHandler once the socket is open.
 */
class MB90ResponseHandler implements Runnable {

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Built on the first line that no command waits for; such a line is a status message.
     */
    private MB100StatusHelper statusHelper;

    @Override
    public void run() {
        // The socket and reader of this connection; a later connection replaces the statics.
        Socket commandSocket = VSSuperTVCommunicator.socket;
        BufferedReader reader = VSSuperTVCommunicator.in;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Bodies ending in " \n" are written with println, so blank lines are expected.
                if (line.trim().length() == 0) {
                    continue;
                }
                Log.d(TAG, "Reply from the TV: " + line);
                ResponsiveCommand waitingCommand = null;
                synchronized (VSSuperTVCommunicator.getInstance()) {
                    if (!VSSuperTVCommunicator.waitingCommands.isEmpty()) {
                        waitingCommand = VSSuperTVCommunicator.waitingCommands.remove(0);
                    }
                }
                if (waitingCommand != null) {
                    waitingCommand.onTVResponded(line.trim());
                } else {
                    if (statusHelper == null) {
                        statusHelper = new MB100StatusHelper();
                    }
                    statusHelper.processTVStatus(line);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "Command socket ended. " + e);
        }

        // endConnection closes the socket itself; any other end of the stream is a network error.
        if (!commandSocket.isClosed()) {
            Log.d(TAG, "Connection to the TV is lost");
            VSSuperTVCommunicator.networkErrorOccured = true;
            VSSuperTVCommunicator.postConnectionProblem(VSSuperTVCommunicator.PROBLEM_TYPE_TCP_SOCKET);
        }
    }
}
