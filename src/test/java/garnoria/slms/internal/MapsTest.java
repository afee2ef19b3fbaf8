/*
 * Checks the map screen built from the lat, lan and name extras: the garage button adds a marker
 * titled with the name plus " Garage Location" and centres the camera on it. open idles the main
 * looper so the asynchronous map callback has run before any assertion, and map() fetches the
 * GoogleMap the same way. Without a location grant the screen requests ACCESS_FINE_LOCATION and
 * leaves my-location off, and empty coordinates fall back to a fixed position.
 */
package garnoria.slms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
    }

    private static MapsActivity open(String lat, String lan, String name) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                        .putExtra("lat", lat).putExtra("lan", lan).putExtra("name", name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    private static GoogleMap map(MapsActivity maps) {
        // A one-element array lets the lambda hand the map out; idling the looper delivers the
        // callback before the array is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertGarageMarker(GoogleMap map, String title, LatLng at) {
        // Only the most recently added marker is checked.
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(title, marker.getTitle());
        assertEquals(at, marker.getPosition());
        assertEquals(at, map.getCameraPosition().target);
    }

    @Test
    public void garageButtonMarksTheLeadAndMovesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = open("17.4486", "78.3908", "Acme Motors");
        maps.findViewById(R.id.garageloc).performClick();
        GoogleMap map = map(maps);
        assertGarageMarker(map, "Acme Motors Garage Location", new LatLng(17.4486, 78.3908));
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void withoutPermissionItAsksAndEmptyCoordinatesUseTheDefault() {
        MapsActivity maps = open("", "", "Plain Motors");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        GoogleMap map = map(maps);
        assertFalse(map.isMyLocationEnabled());
        // The denial is passed straight to the callback, as the system permission dialog would
        // report it.
        maps.onRequestPermissionsResult(MapsActivity.REQUEST_LOCATION_CODE,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        maps.findViewById(R.id.garageloc).performClick();
        // Empty lat and lan strings end at 17.4390983, 78.3847902 instead of failing to parse.
        assertGarageMarker(map, "Plain Motors Garage Location", new LatLng(17.4390983, 78.3847902));
    }

    @Test
    public void garageButtonTappedBeforeTheMapIsReadyDoesNothing() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("name", "Early Motors")).create().get();
        maps.findViewById(R.id.garageloc).performClick();
        assertTrue(map(maps).getMarkers().isEmpty());
    }
}
