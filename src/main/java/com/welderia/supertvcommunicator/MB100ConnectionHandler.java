package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>MB100ConnectionHandler is in charge of creating a connection with the MB100TV.</p>
 */
class MB100ConnectionHandler extends GenericConnectionHandler {

    /**
     * TAG value to be used in Logs
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Handler will be used to call callbacks from UI Thread
     */
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once and does all network work off the caller's thread. Each call starts a fresh
     * fetch, so two calls can start two response handlers.
     */
    @Override
    void startConnection() {

        // The websocket link is fetched on a background thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // The response body of getwebsocketlink is used as the websocket URL exactly as
                // returned.
                String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl() + "vr/getwebsocketlink";
                String websocketUrl = HttpUtilities.sendHTTPGet(url);
                if (websocketUrl != null) {
                    /**
                     * If the websocket link is obtained, start a new listener & response handler
                     * on that websocket link. If the websocket link cannot be obtained we will
                     * inform the connection listeners that there is a connection problem.
                     */
                    Log.d(TAG, "Obtained the websocket link. " + websocketUrl);
                    // The response handler gets its own thread, leaving this fetch thread to
                    // finish.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(new MB100ResponseHandler(websocketUrl));
                    executorService.shutdown();
                } else {
                    // Connection listeners are told only about a failed fetch here. A successful
                    // fetch does not notify them.
                    Log.d(TAG, "Websocket link could not be obtained");
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            /**
                             * Notifying the connection problem as ConnectionListener callback.
                             */
                            synchronized (VSSuperTVCommunicator.getInstance()) {
                                for (ConnectionListener listener : VSSuperTVCommunicator.connectionListenerList) {
                                    // The status-socket type is the only problem code sent from this path. Listeners
                                    // run on the UI thread under the same communicator lock that
                                    // MB100StatusHelper takes.
                                    listener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                                }
                            }
                        }
                    });
                }
            }
        });
        executorService.shutdown();
    }
}
