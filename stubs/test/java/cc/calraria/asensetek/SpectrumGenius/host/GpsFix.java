/*
 * Test scope only: stand-in for the device's location hardware, for Robolectric runs. set() turns
 * the GPS provider on with a last known fix (and grants the location permissions, as the user
 * would when asked); off() turns GPS off.
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

public class GpsFix {

    /** GPS on, with this position as its last known fix. Returns the fix. */
    public static Location set(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = locationManager();
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = fix(latitude, longitude);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** GPS off. */
    public static void off() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
