/*
 * Holds the latest network-provider location in one process-wide instance that start replaces on
 * each call. getInstance returns null until start has run, and location returns null until a
 * location is known.
 */
package prinerel.sdk.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Tracks the device's coarse location once the app starts it: the last known network location
 * first, then each update.
 */
public class PrineRelLocation implements LocationListener {

    private static PrineRelLocation INSTANCE;
    private Location LOCATION;

    public static void start(Context context) {
        // The instance is set before the calls below, so isStarted is true even when the
        // permission check throws.
        INSTANCE = new PrineRelLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // May be null when the provider has no last location, which leaves isFound false until
            // onLocationChanged runs.
            INSTANCE.LOCATION = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Asks for updates at most every 60000 ms (one minute) with a minimum distance of 0,
            // with this instance as the listener.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, INSTANCE);
        } catch (SecurityException e) {
            // A missing location permission is only logged, so start never throws it to the
            // caller.
            PrineRelLog.log("Location " + e.getMessage());
        }
    }

    public static boolean isStarted() {
        return INSTANCE != null;
    }

    public static PrineRelLocation getInstance() {
        return INSTANCE;
    }

    public boolean isFound() {
        return LOCATION != null;
    }

    public Location location() {
        return LOCATION;
    }

    @Override
    public void onLocationChanged(Location location) {
        LOCATION = location;
    }
}
