// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): only the members this app calls.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * The phone-side service that Play services starts to hand it the watch's messages. The subclass is
 * declared in the manifest with the com.google.android.gms.wearable.MESSAGE_RECEIVED filter.
 * While created (onCreate until onDestroy) an instance is the one the stand-in link delivers to;
 * when none is, the link creates the declared class itself (see WatchLink).
 */
public abstract class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        WatchLink.INSTANCE.serviceCreated(this);
    }

    @Override
    public void onDestroy() {
        WatchLink.INSTANCE.serviceDestroyed(this);
        super.onDestroy();
    }

    /** Play services binds to the real one; nothing binds here. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** Not called by the stand-in: the watch is always in range, so peers never change. */
    public void onConnectedNodes(List<Node> connectedNodes) {
    }

    /** Not called by the stand-in (see onConnectedNodes). */
    public void onPeerConnected(Node peer) {
    }

    /** Not called by the stand-in (see onConnectedNodes). */
    public void onPeerDisconnected(Node peer) {
    }

    /** Gives an instance the stand-in created itself its context, as the system's attach does. */
    void attachForStandIn(Context base) {
        attachBaseContext(base);
    }
}
