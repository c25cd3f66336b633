// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): only the members this app calls.
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with (only Wearable.API here). */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
