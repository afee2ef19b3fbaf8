// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps.model;

/** Only the hue of a default marker; no image. */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
