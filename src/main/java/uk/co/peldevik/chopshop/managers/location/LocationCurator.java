/*
 * Holds one shared pair of Google Play services location clients, built from a context by
 * initialiseLocationProvider. The static getters read that instance, so initialiseLocationProvider
 * must run before either getter, or the getter throws a NullPointerException.
 */
package uk.co.peldevik.chopshop.managers.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

public class LocationCurator {
    protected static LocationCurator instance;

    protected FusedLocationProviderClient client;

    protected SettingsClient settings;

    public static void initialiseLocationProvider(Context context) {
        // Calling this again replaces the instance, so clients fetched earlier still refer to the
        // old pair.
        instance = new LocationCurator(context);
    }

    private LocationCurator(Context context) {
        client = LocationServices.getFusedLocationProviderClient(context);
        settings = LocationServices.getSettingsClient(context);
    }

    public static FusedLocationProviderClient getLocationClient() {
        return instance.client;
    }

    public static SettingsClient getLocationSettingsClient() {
        return instance.settings;
    }
}
