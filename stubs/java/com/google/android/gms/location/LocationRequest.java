// A stand-in for Google Play services, not available on these machines, with only the members the app calls.
package com.google.android.gms.location;

public class LocationRequest {
}
