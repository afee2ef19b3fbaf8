// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps.model;

/** A marker's image; the stand-in draws none. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
