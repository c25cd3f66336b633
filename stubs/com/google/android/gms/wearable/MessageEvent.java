// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): only the members this app calls.
package com.google.android.gms.wearable;

/** A message received from the other device: the path, an optional payload and the sender. */
public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
