// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** No location updates are ever sent, so there is nothing to remove. */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
