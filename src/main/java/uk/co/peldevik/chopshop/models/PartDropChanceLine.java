/*
 * Reads one row of a part drop-chance table from JSON in its constructor, keeping the drop rate as
 * the string the data supplies. Any missing key throws JSONException.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PartDropChanceLine {

    public String partName;
    public String dropChance;
    public boolean isEV;
    public int level;


    public PartDropChanceLine(JSONObject jsonData) throws JSONException {
        partName= jsonData.getString("name");
        dropChance= jsonData.getString("drop_rate");
        isEV= jsonData.getBoolean("is_ev");
        level= jsonData.getInt("level");
    }
}
