/*
 * Copies the latitude and longitude of an Android Location into a small Serializable holder. Both
 * coordinates start at 0 until the factory sets them.
 */
package uk.co.peldevik.chopshop.models;

import android.content.Context;
import android.location.Location;

import java.io.Serializable;

public class LocationDefinition implements Serializable {
    public double latitude = 0.;
    public double longitude = 0.;

    public static LocationDefinition getLocationDefinition(Context context, Location location) {
        LocationDefinition loc = new LocationDefinition();

        loc.latitude = location.getLatitude();
        loc.longitude = location.getLongitude();

        return loc;
    }
}
