/*
 * Maps race-day enums to Android resources and display text. RaceConfig parses Weather and Track
 * from server strings, and the static helpers turn these, with a Focus and a TrackTheme, into
 * drawable IDs or localized strings read through a Context. Focus icons reuse track drawables:
 * each focus is drawn as one fixed track in the white theme. The helpers keep no state, so they
 * can be called in any order.
 */
package uk.co.peldevik.chopshop.models;

import android.content.Context;

import uk.co.peldevik.chopshop.R;

public class RaceDay {
    public enum Name {
        TODAY, TOMORROW
    }

    /**
     * In getTrackDrawableResource, GREEN and RED give an "on" drawable and WHITE an "off" one for
     * every track; only YELLOW switches between on and off through the big flag.
     */
    public enum TrackTheme {
        GREEN, YELLOW, RED, WHITE
    }

    /**
     * Each focus needs a case in getFocusDrawableResource and in getDayTag. Without one, it gets
     * the placeholder drawable and an empty tag.
     */
    public enum Focus {
        ACCELERATION, HANDLING, SPEED, NONE, RALLY
    }

    /**
     * RaceConfig upper-cases the server's weather string, so "showers" becomes SHOWERS, and
     * renaming a constant changes which server values parse. A new constant also needs cases in
     * getWeatherDrawableResource, getWeatherName and getDayTag.
     */
    public enum Weather {
        SUNNY, RAINY, CLOUDY, MIXED, SHOWERS
    }

    /**
     * Parsed the same way from the server's track string, so "dirt_track" becomes DIRT_TRACK;
     * constant names must match the server values upper-cased.
     */
    public enum Track {
        FAST_CIRCUIT,
        COASTAL_ROUTE,
        EIGHTH_DRAG,
        QUARTER_DRAG,
        TWISTY_CIRCUIT,
        CITY_STREETS,
        HIGH_SPEED_BOWL,
        INTERCHANGE_ROUTE,
        DIRT_TRACK,
        RALLYCROSS_CIRCUIT,
        CITY_BLOCKS,
        COUNTRY_ROADS,
        BYPASS_LOOP;

        /**
         * All 13 constants have a case that returns their description string resource ID.
         */
        public int getDescriptionStringRes() {
            switch (this) {
                case FAST_CIRCUIT:
                    return R.string.track_description_fast_circuit;
                case COASTAL_ROUTE:
                    return R.string.track_description_coastal_route;
                case EIGHTH_DRAG:
                    return R.string.track_description_eighth_drag;
                case QUARTER_DRAG:
                    return R.string.track_description_quarter_drag;
                case TWISTY_CIRCUIT:
                    return R.string.track_description_twisty_circuit;
                case CITY_STREETS:
                    return R.string.track_description_city_streets;
                case HIGH_SPEED_BOWL:
                    return R.string.track_description_high_speed_bowl;
                case INTERCHANGE_ROUTE:
                    return R.string.track_description_interchange_route;
                case DIRT_TRACK:
                    return R.string.track_description_dirt_track;
                case RALLYCROSS_CIRCUIT:
                    return R.string.track_description_rallycross_circuit;
                case CITY_BLOCKS:
                    return R.string.track_description_city_blocks;
                case COUNTRY_ROADS:
                    return R.string.track_description_country_roads;
                case BYPASS_LOOP:
                    return R.string.track_description_bypass_loop;
                // Reached only by a constant that has no case above; it throws at runtime instead
                // of returning an ID.
                default:
                    throw new RuntimeException("Missing description for track");
            }
        }
    }

    public enum RaceTactic {
        ALLOW, BLOCK, DENY, NONE
    }

    /**
     * With large set, each focus has its own large white drawable. Otherwise the method delegates
     * to getTrackDrawableResource with WHITE, where big has no effect. SPEED maps to
     * HIGH_SPEED_BOWL, HANDLING to CITY_STREETS, ACCELERATION to QUARTER_DRAG, NONE to
     * FAST_CIRCUIT and RALLY to RALLYCROSS_CIRCUIT.
     */
    public static int getFocusDrawableResource(Focus focus, boolean large) {
        switch (focus) {
            case SPEED:
                // For example, SPEED with large false goes through the HIGH_SPEED_BOWL and WHITE
                // case and gets the same small white bowl drawable that track views get.
                return large ? R.drawable.track_highspeed_bowl_white_off_large : getTrackDrawableResource(Track.HIGH_SPEED_BOWL, TrackTheme.WHITE, false);
            case HANDLING:
                return large ? R.drawable.track_city_streets_white_off_large : getTrackDrawableResource(Track.CITY_STREETS, TrackTheme.WHITE, false);
            case ACCELERATION:
                return large ? R.drawable.track_quarter_drag_white_off_large : getTrackDrawableResource(Track.QUARTER_DRAG, TrackTheme.WHITE, false);
            case NONE:
                return large ? R.drawable.track_fast_circuit_white_off_large : getTrackDrawableResource(Track.FAST_CIRCUIT, TrackTheme.WHITE, false);
            case RALLY:
                return large ? R.drawable.track_rallycross_circuit_white_off_large : getTrackDrawableResource(Track.RALLYCROSS_CIRCUIT, TrackTheme.WHITE, false);
            // Reached only by a Focus constant without a case; all five current constants are
            // handled.
            default:
                return R.drawable.placeholder;
        }
    }

    /**
     * The switch has no default, so a weather without a case drops out to the placeholder below.
     */
    public static int getWeatherDrawableResource(Weather weather) {
        switch (weather) {
            case SUNNY:
                return R.drawable.racing_weather_sunny;
            case RAINY:
                return R.drawable.racing_weather_rainy;
            case CLOUDY:
                return R.drawable.racing_weather_cloudy;
            case MIXED:
                return R.drawable.racing_weather_mixed;
            case SHOWERS:
                return R.drawable.racing_weather_showers;

        }
        return R.drawable.placeholder;
    }

    /**
     * The outer switch picks the track and the inner one picks the theme. All 13 tracks handle all
     * four themes, so the final placeholder is reached only by a constant without a case. For
     * example, COASTAL_ROUTE with YELLOW returns the yellow "on" drawable when big is true and the
     * "off" one when it is false.
     */
    public static int getTrackDrawableResource(Track track, TrackTheme theme, boolean big) {
        switch (track) {
            case FAST_CIRCUIT:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_fast_circuit_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_fast_circuit_yellow_on : R.drawable.track_fast_circuit_yellow_off;
                    case RED:
                        return R.drawable.track_fast_circuit_red_on;
                    case WHITE:
                        return R.drawable.track_fast_circuit_white_off;
                }
                // Without this break, an unmatched theme would fall into the COASTAL_ROUTE case
                // and return its drawable instead of the placeholder.
                break;
            case COASTAL_ROUTE:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_coastal_route_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_coastal_route_yellow_on : R.drawable.track_coastal_route_yellow_off;
                    case RED:
                        return R.drawable.track_coastal_route_red_on;
                    case WHITE:
                        return R.drawable.track_coastal_route_white_off;
                }
                break;
            case EIGHTH_DRAG:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_eighth_drag_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_eighth_drag_yellow_on : R.drawable.track_eighth_drag_yellow_off;
                    case RED:
                        return R.drawable.track_eighth_drag_red_on;
                    case WHITE:
                        return R.drawable.track_eighth_drag_white_off;
                }
                break;
            case QUARTER_DRAG:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_quarter_drag_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_quarter_drag_yellow_on : R.drawable.track_quarter_drag_yellow_off;
                    case RED:
                        return R.drawable.track_quarter_drag_red_on;
                    case WHITE:
                        return R.drawable.track_quarter_drag_white_off;
                }
                break;
            case TWISTY_CIRCUIT:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_twisty_circuit_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_twisty_circuit_yellow_on : R.drawable.track_twisty_circuit_yellow_off;
                    case RED:
                        return R.drawable.track_twisty_circuit_red_on;
                    case WHITE:
                        return R.drawable.track_twisty_circuit_white_off;
                }
                break;
            case CITY_STREETS:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_city_streets_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_city_streets_yellow_on : R.drawable.track_city_streets_yellow_off;
                    case RED:
                        return R.drawable.track_city_streets_red_on;
                    case WHITE:
                        return R.drawable.track_city_streets_white_off;
                }
                break;
            case HIGH_SPEED_BOWL:
                switch (theme) {
                    case GREEN:
                        // The coloured bowl drawables use the shorter bowl names, while the white
                        // one is the highspeed bowl drawable that getFocusDrawableResource also
                        // uses for SPEED.
                        return R.drawable.track_bowl_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_bowl_yellow_on : R.drawable.track_bowl_yellow_off;
                    case RED:
                        return R.drawable.track_bowl_red_on;
                    case WHITE:
                        return R.drawable.track_highspeed_bowl_white_off;
                }
                break;
            case INTERCHANGE_ROUTE:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_interchange_route_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_interchange_route_yellow_on : R.drawable.track_interchange_route_yellow_off;
                    case RED:
                        return R.drawable.track_interchange_route_red_on;
                    case WHITE:
                        return R.drawable.track_interchange_route_white_off;
                }
                break;
            case DIRT_TRACK:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_dirt_track_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_dirt_track_yellow_on : R.drawable.track_dirt_track_yellow_off;
                    case RED:
                        return R.drawable.track_dirt_track_red_on;
                    case WHITE:
                        return R.drawable.track_dirt_track_white_off;
                }
                break;
            case RALLYCROSS_CIRCUIT:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_rallycross_circuit_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_rallycross_circuit_yellow_on : R.drawable.track_rallycross_circuit_yellow_off;
                    case RED:
                        return R.drawable.track_rallycross_circuit_red_on;
                    case WHITE:
                        return R.drawable.track_rallycross_white_off;
                }
                break;
            case CITY_BLOCKS:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_city_blocks_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_city_blocks_yellow_on : R.drawable.track_city_blocks_yellow_off;
                    case RED:
                        return R.drawable.track_city_blocks_red_on;
                    case WHITE:
                        return R.drawable.track_city_blocks_white_off;
                }
                break;
            case COUNTRY_ROADS:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_country_roads_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_country_roads_yellow_on : R.drawable.track_country_roads_yellow_off;
                    case RED:
                        return R.drawable.track_country_roads_red_on;
                    case WHITE:
                        return R.drawable.track_country_roads_white_off;
                }
                break;
            // As the last case, BYPASS_LOOP needs no break; an unmatched theme leaves both
            // switches and reaches the placeholder.
            case BYPASS_LOOP:
                switch (theme) {
                    case GREEN:
                        return R.drawable.track_bypass_loop_green_on;
                    case YELLOW:
                        return big ? R.drawable.track_bypass_loop_yellow_on : R.drawable.track_bypass_loop_yellow_off;
                    case RED:
                        return R.drawable.track_bypass_loop_red_on;
                    case WHITE:
                        return R.drawable.track_bypass_loop_white_off;
                }
        }
        return R.drawable.placeholder;
    }

    public static String getWeatherName(Context context, Weather weather) {
        // 0 marks that no case matched, so the lookup is skipped. Android never gives a resource
        // the ID 0, so it cannot clash with a real one.
        int stringRes = 0;
        switch (weather) {
            case SUNNY:
                stringRes = R.string.raceday_weather_sunny;
                break;
            case RAINY:
                stringRes = R.string.raceday_weather_rainy;
                break;
            case CLOUDY:
                stringRes = R.string.raceday_weather_cloudy;
                break;
            case MIXED:
                stringRes = R.string.raceday_weather_mixed;
                break;
            case SHOWERS:
                stringRes = R.string.raceday_weather_showers;
                break;
        }
        if (stringRes != 0) {
            return context.getString(stringRes);
        }
        return "TODO";
    }

    /**
     * Track names may contain line breaks. With singleLine set, each newline becomes a space, so
     * "A\nB" becomes "A B"; otherwise the text comes back as stored.
     */
    public static String getTrackName(Context context, Track track, boolean singleLine) {
        int stringRes = 0;
        switch (track) {
            case FAST_CIRCUIT:
                stringRes = R.string.raceday_track_fast_circuit;
                break;
            case COASTAL_ROUTE:
                stringRes = R.string.raceday_track_coastal_route;
                break;
            case EIGHTH_DRAG:
                stringRes = R.string.raceday_track_eighth_drag;
                break;
            case QUARTER_DRAG:
                stringRes = R.string.raceday_track_quarter_drag;
                break;
            case TWISTY_CIRCUIT:
                stringRes = R.string.raceday_track_twisty_circuit;
                break;
            case CITY_STREETS:
                stringRes = R.string.raceday_track_city_streets;
                break;
            case HIGH_SPEED_BOWL:
                stringRes = R.string.raceday_track_highspeed_bowl;
                break;
            case INTERCHANGE_ROUTE:
                stringRes = R.string.raceday_track_interchange_route;
                break;
            case DIRT_TRACK:
                stringRes = R.string.raceday_track_dirt_track;
                break;
            case RALLYCROSS_CIRCUIT:
                stringRes = R.string.raceday_track_rallycross_circuit;
                break;
            case CITY_BLOCKS:
                stringRes = R.string.raceday_track_city_blocks;
                break;
            case COUNTRY_ROADS:
                stringRes = R.string.raceday_track_country_roads;
                break;
            case BYPASS_LOOP:
                stringRes = R.string.raceday_track_bypass_loop;
                break;
        }
        String original = stringRes != 0 ? context.getString(stringRes) : "TODO";
        // Only "\n" is replaced, so a "\r\n" pair leaves a "\r" followed by a space.
        if (singleLine) {
            return original.replace("\n", " ");
        } else {
            return original;
        }
    }

    /**
     * Fills the raceday_tag format string with the localized weather name and focus tag, since
     * getString with arguments applies them as format arguments. The weather cases repeat those in
     * getWeatherName, so a new Weather constant must be added in both places.
     */
    public static String getDayTag(Context context, Weather weather, Focus focus) {
        int weatherRes = 0;
        switch (weather) {
            case SUNNY:
                weatherRes = R.string.raceday_weather_sunny;
                break;
            case RAINY:
                weatherRes = R.string.raceday_weather_rainy;
                break;
            case CLOUDY:
                weatherRes = R.string.raceday_weather_cloudy;
                break;
            case MIXED:
                weatherRes = R.string.raceday_weather_mixed;
                break;
            case SHOWERS:
                weatherRes = R.string.raceday_weather_showers;
                break;
        }
        // Focus tags come from their own raceday_focus_tag resources and not from track names,
        // even though getFocusDrawableResource draws each focus as a track.
        int focusRes = 0;
        switch (focus) {
            case SPEED:
                focusRes = R.string.raceday_focus_tag_speed;
                break;
            case HANDLING:
                focusRes = R.string.raceday_focus_tag_handling;
                break;
            case ACCELERATION:
                focusRes = R.string.raceday_focus_tag_acceleration;
                break;
            case NONE:
                focusRes = R.string.raceday_focus_tag_none;
                break;
            case RALLY:
                focusRes = R.string.raceday_focus_tag_rally;
                break;
        }
        // Both parts must resolve. If either value lacks a case, the caller gets an empty string
        // instead of a half-filled tag.
        if (weatherRes != 0 && focusRes != 0) {
            return context.getString(R.string.raceday_tag, context.getString(weatherRes), context.getString(focusRes));
        } else {
            return "";
        }
    }
}
