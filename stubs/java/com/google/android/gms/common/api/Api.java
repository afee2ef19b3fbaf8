// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.common.api;

/** Names one service a GoogleApiClient is built for. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
