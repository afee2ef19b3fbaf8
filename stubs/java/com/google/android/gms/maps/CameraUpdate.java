// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target, or a zoom change added to the current zoom. */
public final class CameraUpdate {

    final LatLng target;
    final float zoomBy;

    CameraUpdate(LatLng target, float zoomBy) {
        this.target = target;
        this.zoomBy = zoomBy;
    }
}
