/*
 * Reads a race's weather and track from server JSON. Each name is upper-cased with Locale.ROOT, so
 * "rainy" maps to Weather.RAINY whatever the device locale; an unknown name makes valueOf throw
 * IllegalArgumentException.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceConfig {
    public RaceDay.Weather weather;
    public RaceDay.Track track;

    public static RaceConfig fromServer(JSONObject data) throws JSONException {
        RaceConfig config = new RaceConfig();
        final String weather = data.getString("weather");
        final String track = data.getString("track");
        config.weather = RaceDay.Weather.valueOf(weather.toUpperCase(Locale.ROOT));
        config.track = RaceDay.Track.valueOf(track.toUpperCase(Locale.ROOT));
        return config;
    }
}
