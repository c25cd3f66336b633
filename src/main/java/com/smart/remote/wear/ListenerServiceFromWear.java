/*
 * Bridges a paired wearable and a TV on the handheld side. Incoming wearable message paths drive
 * the TV: "Connect" runs connectToTV, "Disconnect" runs disconnectFromTV, and every other path is
 * sent to the TV as a remote button code. TV callbacks from the communicator singleton, and peer
 * connect or disconnect events, go back to the wearable as fixed message paths through
 * sendMessageToWear. That method uses the GoogleApiClient, which is built and connected in
 * onCreate and disconnected in onDestroy. The status listener is registered in onCreate, the
 * connection listener only once connectToTV finds a saved TV, and both are removed in onDestroy.
 */
package com.smart.remote.wear;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListenerServiceFromWear extends WearableListenerService implements ConnectionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        StatusListener {

    /**
     * Shared by every sendMessageToWear call; it is created in onCreate, which the service runs
     * before any message or peer callback.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Id of the peer last reported to onPeerConnected.
     */
    private String connectedNodeId;

    /**
     * Message paths sent to the wearable; sendMessageToWear always passes null data, so the path
     * string alone carries the meaning.
     */
    private static final String MESSAGE_HANDHELD_CONNECTION = "HandheldWearConnection";
    private static final String MESSAGE_HANDHELD_CONNECTION_LOST = "HandheldWearConnectionLost";
    /**
     * These two are the only paths onMessageReceived matches; each is compared with equals, so
     * case and spelling must be exact.
     */
    private static final String MESSAGE_CONNECT = "Connect";
    private static final String MESSAGE_DISCONNECT = "Disconnect";
    private static final String MESSAGE_TV_CONNECTION_ESTABLISHED = "TVConnectionEstablished";
    private static final String MESSAGE_TV_CONNECTION_LOST = "TVConnectionLost";
    private static final String MESSAGE_CONNECTION_LOST = "onConnectionProblemOccured";
    private static final String MESSAGE_NO_SAVED_TV_AVAILABLE = "NoSavedTVAvailable";
    private static final String MESSAGE_CONNECTION_REJECTED = "ConnectionRejected";

    /**
     * One of these two follows TVConnectionEstablished, picked from the active TV's
     * supportsMultipleConnections().
     */
    private static final String MESSAGE_MULTIPLE_CONNECTION_SUPPORTED = "MultipleConnectionSupported";
    private static final String MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED = "MultipleConnectionNotSupported";

    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Registered here rather than in connectToTV so that status callbacks reach this service
        // before any Connect message arrives.
        VSSuperTVCommunicator.getInstance().addStatusListener(this);
        initGoogleApiClient();
        // connect() returns before the client is connected; the outcome arrives in onConnected or
        // onConnectionFailed, both of which only log.
        googleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so that the singleton stops calling into the destroyed
        // service.
        VSSuperTVCommunicator.getInstance().removeStatusListener(this);
        VSSuperTVCommunicator.getInstance().removeConnectionListener(this);
        googleApiClient.disconnect();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        super.onConnectedNodes(connectedNodes);
        Log.d(TAG, "onConnectedNodes");
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        // The id is stored before the handheld-connected message goes out; the send itself picks
        // its target from the connected-node list, not from this field.
        connectedNodeId = peer.getId();

        sendMessageToWear(MESSAGE_HANDHELD_CONNECTION);
        Log.d(TAG, "onPeerConnected nodeId = " + connectedNodeId);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        sendMessageToWear(MESSAGE_HANDHELD_CONNECTION_LOST);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        // The path is the whole command; the message's data bytes are not read. For example, path
        // "Disconnect" ends the TV session, while a path like "42" reaches
        // sendRemoteButtonCodeToTV unchanged.
        String messageFromWear = messageEvent.getPath();
        Log.d(TAG, "onMessageReceived in mobile. Message from wear = " + messageFromWear);

        if (messageFromWear.equals(MESSAGE_CONNECT)) {
            connectToTV();
        } else if (messageFromWear.equals(MESSAGE_DISCONNECT)) {
            disconnectFromTV();
        } else {
            sendRemoteButtonCodeToTV(messageFromWear);
        }
    }

    @Override
    public void onConnectionEstablished() {

        Log.d(TAG, "onConnectionEstablished");

        sendMessageToWear(MESSAGE_TV_CONNECTION_ESTABLISHED);

        // The TV read here is the one set on the singleton by connectToTV or by the fallback in
        // sendRemoteButtonCodeToTV.
        boolean multipleConnectionSupported = VSSuperTVCommunicator.getInstance().getTV().supportsMultipleConnections();

        String message = multipleConnectionSupported ? MESSAGE_MULTIPLE_CONNECTION_SUPPORTED :
                MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED;

        sendMessageToWear(message);
    }

    @Override
    public void onTouchpadConnectionEstablished() {
        Log.d(TAG, "onTouchpadConnectionEstablished");
    }

    @Override
    public void onConnectionProblemOccured(int problemType) {
        // Every problemType produces the same message; the value is only logged.
        sendMessageToWear(MESSAGE_CONNECTION_LOST);
        Log.d(TAG, "onConnectionProblemOccured problemType = " + problemType);
    }

    private void initGoogleApiClient() {
        Log.d(TAG, "initGoogleApiClient");
        // This service acts as both the connection callback and the failure listener, and the
        // client exposes only the Wearable API.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void connectToTV() {
        // Connecting is allowed only while isTCPConnectionAvailable() is true; otherwise the
        // wearable gets ConnectionRejected and nothing on the singleton changes.
        if (isEligibleToConnect()) {
            Log.d(TAG, "eligible to connect");

            VSSuperTVCommunicator.getInstance();
            // Read through this context; null means nothing is saved, so the wearable gets
            // NoSavedTVAvailable and no connection is attempted.
            TV tv = VSSuperTVCommunicator.getSavedTV(this);

            if (tv == null) {
                Log.d(TAG, "There is no saved TV to send commands");
                sendMessageToWear(MESSAGE_NO_SAVED_TV_AVAILABLE);
            } else {
                Log.d(TAG, "Trying to connect to " + tv.toString());
                // The TV is marked online and set, and the listeners are attached, before
                // startConnection so that its callbacks find this service registered.
                tv.setOnline(true);
                VSSuperTVCommunicator.getInstance().init(this);
                VSSuperTVCommunicator.getInstance().setTV(tv);
                VSSuperTVCommunicator.getInstance().addConnectionListener(this);
                // doCleanup (on Disconnect, or in the phone app) also drops the status listener
                // added in onCreate, so it is added again here, once.
                VSSuperTVCommunicator.getInstance().removeStatusListener(this);
                VSSuperTVCommunicator.getInstance().addStatusListener(this);
                VSSuperTVCommunicator.getInstance().startConnection();
                Log.d(TAG, "wearListener startConnection end");
            }

        } else {
            Log.d(TAG, "Not eligible to connect. Handheld is active");
            sendMessageToWear(MESSAGE_CONNECTION_REJECTED);
        }
    }

    private void disconnectFromTV() {
        // The connection is ended first, then cleanup runs; a later Connect goes through
        // connectToTV again to set the TV and the listeners.
        VSSuperTVCommunicator.getInstance().endConnection();
        VSSuperTVCommunicator.getInstance().doCleanup();
    }

    private boolean isEligibleToConnect() {
        return VSSuperTVCommunicator.getInstance().isTCPConnectionAvailable();
    }

    /**
     * With no active TV, for example after Disconnect, the saved TV is marked online and set on
     * the singleton without startConnection being called. With no saved TV the code is dropped and
     * nothing is sent to the wearable.
     */
    private void sendRemoteButtonCodeToTV(String buttonCode) {
        Log.d(TAG, "sendRemoteButtonCodeToTV");
        TV activeTV = VSSuperTVCommunicator.getInstance().getTV();
        boolean makeCommand = true;
        if (activeTV == null) {
            Log.d(TAG, "TV is null in sendRemoteButtonCodeToTV. Handheld might have been closed.");
            TV tv = VSSuperTVCommunicator.getSavedTV(this);
            if (tv != null) {
                Log.d(TAG, "Getting saved TV");
                tv.setOnline(true);
                VSSuperTVCommunicator.getInstance().setTV(tv);
            } else {
                Log.d(TAG, "Saved TV is not available");
                makeCommand = false;
            }
        }
        if (makeCommand) {
            // The button code goes to RemoteCommand exactly as received from the wearable.
            new RemoteCommand(buttonCode) {

                @Override
                public void onFailure(BaseCommand.StatusCode status) {

                }

            }.sendToTV();
        }
    }

    private void sendMessageToWear(final String message) {
        Log.d(TAG, "sendMessageToWear from mobile. message = " + message);
        // await() blocks, so the node lookup and send run off the calling thread; each call
        // creates its own executor, shut down once its one task is submitted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // await() blocks this executor thread until the node list is returned.
                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

                // The loop keeps only the last id, so with several connected nodes only the last
                // one listed receives the message; with none, nodeId stays null.
                String nodeId = null;
                for (Node node : nodes.getNodes()) {
                    nodeId = node.getId();
                }
                Log.d(TAG, "The nodeId which will receive the message = " + nodeId);
                // No data bytes are sent; the result is only logged in the callback.
                Wearable.MessageApi.sendMessage(
                        googleApiClient,
                        nodeId,
                        message,
                        null
                ).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.d(TAG, "Mobile failed sending message");
                                } else {
                                    Log.d(TAG, "Mobile sent message successfully");
                                }
                            }
                        }
                );
            }
        });
        // shutdown() lets the task already submitted run to completion, after which the executor's
        // thread ends.
        executor.shutdown();
    }

    @Override
    public void onTVShutDown() {
        Log.d(TAG, "TV shutdown");
        // A TV shutdown is reported to the wearable as TVConnectionLost.
        sendMessageToWear(MESSAGE_TV_CONNECTION_LOST);
    }

    /**
     * These status callbacks have no effect here.
     */
    @Override
    public void onPortalStateChanged(boolean isVisible) {}

    @Override
    public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {}

    @Override
    public void onChannelListChanged() {}

    @Override
    public void onFollowMeTVStopped() {}

    @Override
    public void onOpenBrowserStateChanged(boolean isVisible) {}

    @Override
    public void onRecordingListChanged() {}

    @Override
    public void onReminderListChanged() {}
}
