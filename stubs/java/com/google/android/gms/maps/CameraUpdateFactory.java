// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, 0f);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }
}
