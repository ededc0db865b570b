/*
 * Models a timed player restriction: its Type, an end time, an attribute ID and a camera flag.
 * fromResponse fills one from server JSON through receiveJsonStore, and getJsonStore writes the
 * same keys back, with end_time kept as whole seconds. formatEndDateForUi turns an end date into
 * text giving the time left.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class PlayerRestriction implements PersistableState {
    public Type type;
    public Date endDate;
    public int attributeId = 0;
    public boolean allowCamera = false;

    public static PlayerRestriction fromResponse(Type type, JSONObject data) throws JSONException {
        PlayerRestriction restriction = new PlayerRestriction();
        restriction.type = type;
        restriction.receiveJsonStore(data);
        return restriction;
    }

    /**
     * Gives the time left in whole days and hours. Under a day, hours round up, so 90 minutes
     * gives "2 hours", and a date now or past gives "less than an hour". From a day up, 30 hours
     * gives "1 day, 6 hours" and exactly 48 hours gives "2 days".
     */
    public static String formatEndDateForUi(Date date) {
        final long now = System.currentTimeMillis();
        final long remaining = date.getTime() - now;
        if (remaining > 0) {
            final long day = 1000 * 60 * 60 * 24; // milliseconds per day
            final long hour = 1000 * 60 * 60; // milliseconds per hour
            final int days = (int) Math.floor(remaining / day);
            if (days > 0) {
                final long hourRemainder = remaining - (days * day);
                final int hours = (int) Math.ceil(hourRemainder / hour);
                final String dayStr = days + " day" + ((days == 1) ? "" : "s");
                if (hours > 0) {
                    final String hourStr = hours + " hour" + ((hours == 1) ? "" : "s");
                    return dayStr + ", " + hourStr;
                } else {
                    return dayStr;
                }
            } else {
                // The cast to double keeps the fraction so that Math.ceil can round it up.
                final int hours = (int) Math.ceil((double) remaining / hour);
                return hours + " hour" + ((hours == 1) ? "" : "s");
            }
        } else {
            return "less than an hour";
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        // Dividing by 1000 drops the milliseconds: 1500 ms is stored as 1 and read back by
        // receiveJsonStore as 1000.
        json.put("end_time", endDate.getTime() / 1000);
        json.put("attribute_id", attributeId);
        json.put("allow_camera", allowCamera);
        return json;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        // The type may be absent; in that case the one already set is kept.
        if (!json.isNull("type")) {
            type = Type.valueOf(json.getString("type"));
        }
        // end_time is required, and getLong throws JSONException if it is missing; attribute_id
        // becomes 0 and allow_camera false when absent.
        endDate = new Date(json.getLong("end_time") * 1000);
        attributeId = json.optInt("attribute_id");
        allowCamera = json.optBoolean("allow_camera", false);
    }

    public enum Type {
        CAPTURE_MAKE,
        CAPTURE_ANY,
        NOTES;
    }
}
