// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
