// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's marker list, which remove() takes it out of. */
    public Marker(LatLng position, String title, List<Marker> owner) {
        this.position = position;
        this.title = title;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
