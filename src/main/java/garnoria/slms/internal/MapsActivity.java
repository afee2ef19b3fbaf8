/*
 * Shows a Google map and asks for fine location permission. Once both the map and the permission
 * are available, it builds a GoogleApiClient and turns on the my-location layer. mMap is set only
 * in onMapReady. client is built there or in the permission callback and disconnected in
 * onDestroy. The garage button drops a blue marker at coordinates passed in the intent, while
 * onLocationChanged keeps a single current-location marker. Several remaining listener methods are
 * empty.
 */
package garnoria.slms.internal;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import garnoria.slms.internal.util.DataValidation;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener , GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener  {

    private GoogleMap mMap;
    private GoogleApiClient client;
    Button garageloc;
    private LocationRequest locationRequest;
    private Location lastlocation;
    private Marker currentLocationmMarker;
    /**
     * Request code shared by checkLocationPermission and onRequestPermissionsResult to match the
     * permission answer.
     */
    public static final int REQUEST_LOCATION_CODE = 99;
    int PROXIMITY_RADIUS = 10000;
    double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Runtime permission is requested only on Android 6.0 and later; older versions grant it
        // at install.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkLocationPermission();
        }

        garageloc = (Button) findViewById(R.id.garageloc);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers the map to onMapReady later; until then mMap is null.
        mapFragment.getMapAsync(this);


        garageloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until onMapReady there is no map to mark, so a tap then does nothing.
                if (mMap == null) return;

                // Coordinates come from the lat and lan intent extras. An extra that fails the
                // DataValidation check falls back to fixed default coordinates.
                double lat =  !DataValidation.isNullString(getIntent().getStringExtra("lat")) ?Double.parseDouble(getIntent().getStringExtra("lat")) : 17.4390983;
                double lng = !DataValidation.isNullString(getIntent().getStringExtra("lan")) ?Double.parseDouble(getIntent().getStringExtra("lan")) : 78.3847902;
                String name = getIntent().getStringExtra("name");

                LatLng latLng = new LatLng(lat, lng);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(name + " Garage Location");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

                // Each tap adds another marker; earlier ones are left on the map.
                mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // zoomBy(10) raises the zoom ten levels from the current level, so repeated taps
                // keep zooming in until the map's maximum.
                mMap.animateCamera(CameraUpdateFactory.zoomBy(10));

            }
        });
    }

    /**
     * Empty grantResults means the request was interrupted, and it is handled like a denial. If
     * the map is not ready yet, onMapReady enables the location layer later instead. client is
     * built here only if onMapReady has not already built it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_LOCATION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && mMap != null) {
                        if (client == null) {
                            bulidGoogleApiClient();
                        }
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Anything other than PERMISSION_DENIED means granted, so the client and my-location layer
        // are set up only when permission is held.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_DENIED) {
            bulidGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Registers this activity for connection callbacks and failures and starts connecting. The
     * callbacks in this class do nothing with the result.
     */
    protected synchronized void bulidGoogleApiClient() {
        client = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        client.connect();

    }

    @Override
    protected void onDestroy() {
        // The client is built in onMapReady or after the permission answer, and lives until the
        // screen goes.
        if (client != null) {
            client.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Keeps a single current-location marker: the previous one is removed before the new one is
     * added. The camera then recentres and zooms. Finally, if a client exists, removal of location
     * updates for this listener is requested.
     */
    @Override
    public void onLocationChanged(Location location) {

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        lastlocation = location;
        System.out.println("lastlocation" + latitude + " --" + longitude);
        if (currentLocationmMarker != null) {
            currentLocationmMarker.remove();
        }

        Log.d("lat = ", latitude + "lng =" + longitude);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Location");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        currentLocationmMarker = mMap.addMarker(markerOptions);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomBy(10));

        if (client != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, (com.google.android.gms.location.LocationListener) this);
        }

    }

    /**
     * Returns true when fine location is already granted. Otherwise it requests the permission on
     * both branches and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
            }
            return false;
        } else {
            return true;
        }
    }
    /**
     * Returning false lets the map apply its default marker click handling, centring on the marker
     * and showing its info window.
     */
    @Override
    public boolean onMarkerClick(Marker markerOptions)
    {
        return false;
    }


    @Override
    public void onMarkerDragStart(Marker markerOptions) {

    }

    @Override
    public void onMarkerDrag(Marker markerOptions) {

    }

    /**
     * The toast shows the my-location layer's position, not the dragged marker's position.
     */
    @Override
    public void onMarkerDragEnd(Marker markerOptions) {
        Toast.makeText(this, "Lat " + mMap.getMyLocation().getLatitude() + " Long " + mMap.getMyLocation().getLongitude(), Toast.LENGTH_LONG).show();
        System.out.println("yalla b2a "+mMap.getMyLocation().getLatitude());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
