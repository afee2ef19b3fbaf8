// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Draws nothing: keeps the markers, camera and my-location flag it is given. */
public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle(), markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom += update.zoomBy;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** There is no location provider here, so no location is known. */
    public Location getMyLocation() {
        return null;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** The markers added and not yet removed, in the order added (a read-only live view). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}
