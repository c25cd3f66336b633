// Stand-in for Google Play services (the host program on the phone and the link to a paired watch,
// neither of which exists here): only the members this app calls.
package com.google.android.gms.common.api;

/** Status codes used: 0 success, 17 client not connected, 4000 target node not connected. */
public final class Status implements Result {

    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
