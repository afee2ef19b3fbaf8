/*
 * Looks up a last known location once, when constructed, and keeps the result for the getters.
 * Nothing refreshes it afterwards, so a new instance is needed for a newer fix. showSettingsAlert
 * is the separate path for sending the user to turn a provider on.
 */
package garnoria.slms.internal.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * The device's last known location, from the GPS provider or else the network provider.
 * canGetLocation() is false when both are off.
 */
public class GPSTracker {
    private final Context context;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every enabled provider sets canGetLocation, but only the first one that returns a
        // non-null fix fills location. For example, GPS on with no fix and network on with a fix
        // gives the network location, while a GPS fix skips the network lookup.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // Without location permission, getLastKnownLocation throws SecurityException. The
                // exception is printed, location stays null, and canGetLocation stays true.
                try {
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no fix, both getters return 0, so callers get 0.0 and 0.0 rather than an error.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Asks the user to turn location on, and opens the location settings on "Settings". */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings through the context given to the
                        // constructor.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
