// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): only the members this app calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Entry points of the wearable API. Both ends of the link live in this one process:
 * a client whose context is a WearableListenerService is the phone, any other client (the watch
 * program's activity) is the watch. Each side sees the other as its one connected node. See
 * WatchLink for how messages travel.
 */
public final class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final MessageApi MessageApi = WatchLink.INSTANCE;

    public static final NodeApi NodeApi = WatchLink.INSTANCE;

    private Wearable() {
    }
}
