package com.welderia.supertvcommunicator;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * <p>MB100ResponseHandler keeps the websocket link to the MB100TV, over which the TV pushes its
 * status messages.</p> Opening the link is what makes an MB100 connection established; its end,
 * unless closeWebSocket ended it, is a connection problem.
 */
class MB100ResponseHandler implements Runnable {

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The handler whose link is the current one, closed by closeWebSocket.
     */
    private static MB100ResponseHandler currentHandler;

    private final String websocketUrl;

    private WebSocketClient webSocketClient;

    /**
     * Set when the link is closed by closeWebSocket, or once a problem has been reported, so that
     * each link reports at most one problem.
     */
    private volatile boolean finished = false;

    MB100ResponseHandler(String websocketUrl) {
        this.websocketUrl = websocketUrl;
    }

    @Override
    public void run() {
        final MB100StatusHelper statusHelper = new MB100StatusHelper();
        URI uri;
        try {
            uri = new URI(websocketUrl);
        } catch (URISyntaxException e) {
            Log.d(TAG, "Malformed websocket link. " + websocketUrl);
            notifyConnectionProblem();
            return;
        }
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "Websocket opened");
                VSSuperTVCommunicator.postConnectionEstablished();
            }

            @Override
            public void onMessage(String message) {
                Log.d(TAG, "Status from the TV: " + message);
                try {
                    if (!statusHelper.processTVStatus(message)) {
                        Log.d(TAG, "Unknown status message: " + message);
                    }
                } catch (RuntimeException e) {
                    // A malformed message must not count as an error of the link.
                    Log.d(TAG, "Malformed status message: " + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "Websocket closed. " + code + " " + reason);
                notifyConnectionProblem();
            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "Websocket error. " + ex);
                notifyConnectionProblem();
            }
        };
        // A new link replaces the previous one, which is closed without a report.
        synchronized (MB100ResponseHandler.class) {
            closeWebSocket();
            currentHandler = this;
            webSocketClient.connect();
        }
    }

    /**
     * Posts onConnectionProblemOccured once for this link, unless the link was closed by us.
     */
    private void notifyConnectionProblem() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        VSSuperTVCommunicator.postConnectionProblem(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
    }

    /**
     * Closes the current websocket link, if any, without reporting a problem. Called by
     * VSSuperTVCommunicator.endConnection; safe to call when nothing is open.
     */
    static synchronized void closeWebSocket() {
        if (currentHandler != null) {
            currentHandler.finished = true;
            currentHandler.webSocketClient.close();
            currentHandler = null;
        }
    }
}
