// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): the link itself, behind Wearable.MessageApi and Wearable.NodeApi.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone-watch link inside one process.
 *
 * Sides: a GoogleApiClient whose context is a WearableListenerService is on the phone; any other
 * client (the watch program's activity) is on the watch. Each side's one connected node is the
 * other side (ids {@link #PHONE_NODE_ID} and {@link #WATCH_NODE_ID}).
 *
 * sendMessage(client, nodeId, path, data) needs a connected client (else status 17) and the other
 * side's node id (else status 4000). The message is posted to the main looper and there goes to:
 * - watch to phone: the phone's WearableListenerService.onMessageReceived. The instance used is
 *   the one created (onCreate, not yet onDestroy) in the same application; when there is none,
 *   the link does what Play services has Android do: it finds the service that the app's manifest
 *   declares with the MESSAGE_RECEIVED filter (PackageManager.queryIntentServices with the intent
 *   Play services sends, wear://source-node/path), creates it, gives it the application as its
 *   base context and calls onCreate; that instance is then kept for later messages.
 *   (Robolectric never runs a service for context.startService, so the link creates it itself.)
 * - phone to watch: every MessageApi.MessageListener added with a connected watch-side client of
 *   the same application.
 * Phone-side listeners added with MessageApi.addListener get the watch's messages as well.
 * "Same application" keeps instances left over from an earlier Robolectric test out of a later one.
 */
final class WatchLink implements MessageApi, NodeApi {

    static final WatchLink INSTANCE = new WatchLink();

    static final String PHONE_NODE_ID = "standin-phone";
    static final String WATCH_NODE_ID = "standin-watch";

    private static final String TAG = "WearableStandIn";
    private static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    private static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private static final int STATUS_API_NOT_CONNECTED = 17;
    private static final int STATUS_TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Node PHONE = new StandInNode(PHONE_NODE_ID, "Phone");
    private static final Node WATCH = new StandInNode(WATCH_NODE_ID, "Watch");

    private final List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();
    private WearableListenerService service;
    private int lastRequestId;

    private WatchLink() {
    }

    // ---- NodeApi ----

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<GetConnectedNodesResult>(
                    new NodesResult(new Status(STATUS_API_NOT_CONNECTED), Collections.<Node>emptyList()));
        }
        Node other = isPhoneSide(client) ? WATCH : PHONE;
        return new PendingResult<GetConnectedNodesResult>(
                new NodesResult(Status.RESULT_SUCCESS, Collections.singletonList(other)));
    }

    // ---- MessageApi ----

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        if (!client.isConnected()) {
            return sendResult(STATUS_API_NOT_CONNECTED, -1);
        }
        final boolean fromPhone = isPhoneSide(client);
        String targetId = fromPhone ? WATCH_NODE_ID : PHONE_NODE_ID;
        if (!targetId.equals(nodeId)) {
            Log.w(TAG, "sendMessage to unknown node " + nodeId + ", path " + path);
            return sendResult(STATUS_TARGET_NODE_NOT_CONNECTED, -1);
        }
        int requestId;
        synchronized (this) {
            requestId = ++lastRequestId;
        }
        final MessageEvent event = new StandInMessageEvent(requestId, path, data,
                fromPhone ? PHONE_NODE_ID : WATCH_NODE_ID);
        final Context app = client.getContext().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event, !fromPhone, app);
            }
        });
        return sendResult(0, requestId);
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        for (ListenerEntry entry : listeners) {
            if (entry.client == client && entry.listener == listener) {
                return new PendingResult<Status>(Status.RESULT_SUCCESS);
            }
        }
        listeners.add(new ListenerEntry(client, listener));
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ListenerEntry entry = listeners.get(i);
            if (entry.client == client && entry.listener == listener) {
                listeners.remove(i);
            }
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    // ---- the phone's service ----

    synchronized void serviceCreated(WearableListenerService created) {
        service = created;
    }

    synchronized void serviceDestroyed(WearableListenerService destroyed) {
        if (service == destroyed) {
            service = null;
        }
    }

    // ---- delivery (main looper) ----

    private void deliver(MessageEvent event, boolean toPhone, Context app) {
        List<MessageListener> targets = new ArrayList<MessageListener>();
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ListenerEntry entry = listeners.get(i);
                if (!entry.client.isConnected()) {
                    // The real client drops its listeners when it disconnects.
                    listeners.remove(i);
                } else if (isPhoneSide(entry.client) == toPhone
                        && entry.client.getContext().getApplicationContext() == app) {
                    targets.add(0, entry.listener);
                }
            }
        }
        if (toPhone) {
            WearableListenerService phoneService = serviceFor(app, event);
            if (phoneService != null) {
                phoneService.onMessageReceived(event);
            }
        }
        for (MessageListener listener : targets) {
            listener.onMessageReceived(event);
        }
    }

    private WearableListenerService serviceFor(Context app, MessageEvent event) {
        synchronized (this) {
            if (service != null && service.getApplicationContext() == app) {
                return service;
            }
        }
        Class<?> serviceClass = findDeclaredService(app, event);
        if (serviceClass == null) {
            Log.w(TAG, "No WearableListenerService with the " + ACTION_MESSAGE_RECEIVED
                    + " filter in the manifest; message " + event.getPath() + " dropped");
            return null;
        }
        WearableListenerService created;
        try {
            created = (WearableListenerService) serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
        }
        Log.d(TAG, "Starting " + serviceClass.getName());
        created.attachForStandIn(app);
        created.onCreate(); // registers itself through serviceCreated
        return created;
    }

    private static Class<?> findDeclaredService(Context app, MessageEvent event) {
        PackageManager pm = app.getPackageManager();
        Uri uri = new Uri.Builder().scheme("wear").authority(event.getSourceNodeId())
                .path(event.getPath()).build();
        List<ResolveInfo> found = pm.queryIntentServices(
                new Intent(ACTION_MESSAGE_RECEIVED, uri).setPackage(app.getPackageName()), 0);
        if (found == null || found.isEmpty()) {
            found = pm.queryIntentServices(
                    new Intent(ACTION_BIND_LISTENER).setPackage(app.getPackageName()), 0);
        }
        if (found == null) {
            return null;
        }
        for (ResolveInfo info : found) {
            if (info.serviceInfo == null) {
                continue;
            }
            String name = info.serviceInfo.name;
            if (name.startsWith(".")) {
                name = info.serviceInfo.packageName + name;
            }
            try {
                Class<?> cls = Class.forName(name, false, app.getClassLoader());
                if (WearableListenerService.class.isAssignableFrom(cls)) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "Declared service class not found: " + name);
            }
        }
        return null;
    }

    private static boolean isPhoneSide(GoogleApiClient client) {
        return client.getContext() instanceof WearableListenerService;
    }

    private static PendingResult<SendMessageResult> sendResult(int statusCode, final int requestId) {
        final Status status = statusCode == 0 ? Status.RESULT_SUCCESS : new Status(statusCode);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    // ---- values ----

    private static final class ListenerEntry {
        final GoogleApiClient client;
        final MessageListener listener;

        ListenerEntry(GoogleApiClient client, MessageListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    private static final class NodesResult implements GetConnectedNodesResult {
        private final Status status;
        private final List<Node> nodes;

        NodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final class StandInNode implements Node {
        private final String id;
        private final String displayName;

        StandInNode(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean isNearby() {
            return true;
        }

        @Override
        public String toString() {
            return "Node{" + id + "}";
        }
    }

    private static final class StandInMessageEvent implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        StandInMessageEvent(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{" + path + " from " + sourceNodeId + "}";
        }
    }
}
