/*
 * Holds one vehicle upgrade part's stats, tier prices and chain links, and round-trips them
 * through JSON for the persistable state store. getJsonStore and receiveJsonStore use the same
 * keys, so a stored part reloads into the same field values. The exception is nameLowercase, which
 * is never stored and is rebuilt from name on each load. isInChain reads the shared part list from
 * RacingState, and getColorForLevel maps a level to a text colour for display.
 */
package uk.co.peldevik.chopshop.models;

import android.graphics.Color;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class VehicleUpgradePart implements PersistableState {
    public int id;
    public String name;
    /**
     * Not written to JSON; receiveJsonStore fills it from name using the default locale, so it is
     * rebuilt on every load.
     */
    public String nameLowercase;
    public String shortName;
    public String description;
    public InventoryItem.Category category;
    public Double accelerationStatValue;
    public Double speedStatValue;
    public Double handlingStatValue;

    public String inventoryDimensions;
    public int level;
    public int previousPartId;
    public int requiredPartId;

    /**
     * One price per tier, in tier order; getGoldValueForTier reads it with a 1-based tier number.
     */
    public int[] goldValues;

    private static final int defaultTextColour = Color.WHITE;
    /**
     * Opaque ARGB values for levels 2 and 3; getColorForLevel gives every other level the white
     * default.
     */
    private static final int level2TextColour = 0xFF01D8FF;
    private static final int level3TextColour = 0xFFC002FF;

    /**
     * Tier 1 reads index 0 and tier 3 reads index 2; a tier of 0, or one above the stored count,
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getGoldValueForTier(int tierId) {
        return goldValues[tierId - 1];
    }

    public int getLevelColor() {
        return getColorForLevel(level);
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("id", this.id);

        object.put("name", this.name);
        object.put("short_name", this.shortName);
        object.put("description", this.description);
        object.put("category", this.category.name());

        object.put("acceleration", this.accelerationStatValue);
        object.put("speed", this.speedStatValue);
        object.put("handling", this.handlingStatValue);
        object.put("inventory_dimensions", this.inventoryDimensions);
        object.put("level", this.level);

        object.put("previous_part_id", this.previousPartId);
        object.put("required_part_id", this.requiredPartId);

        // Copies the int array element by element so the stored value is a JSON array of numbers.
        JSONArray goldValues = new JSONArray();
        for (int gold : this.goldValues) {
            goldValues.put(gold);
        }
        object.put("gold_values", goldValues);
        return object;
    }

    @Override
    public void receiveJsonStore(JSONObject object) throws JSONException {
        this.id = object.getInt("id");

        this.name = object.getString("name");
        this.shortName = object.getString("short_name");
        this.description = object.getString("description");
        // Rebuilt here because getJsonStore never writes it, so it always follows the loaded name.
        this.nameLowercase = this.name.toLowerCase();

        String category = object.getString("category");
        try {
            // Upper-casing with Locale.ROOT lets a lower-case stored name match its constant
            // whatever the device locale. An unknown name lands on UNDEFINED instead of failing
            // the whole load.
            this.category = InventoryItem.Category.valueOf(category.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            this.category = InventoryItem.Category.UNDEFINED;
        }

        this.accelerationStatValue = object.getDouble("acceleration");
        this.speedStatValue = object.getDouble("speed");
        this.handlingStatValue = object.getDouble("handling");
        this.inventoryDimensions = object.getString("inventory_dimensions");
        this.level = object.getInt("level");

        this.previousPartId = object.getInt("previous_part_id");
        this.requiredPartId = object.getInt("required_part_id");

        // The array length follows the stored JSON, so a part can carry any number of tier prices.
        JSONArray goldArray = object.getJSONArray("gold_values");
        this.goldValues = new int[goldArray.length()];
        for (int i = 0; i < goldArray.length(); i++) {
            this.goldValues[i] = goldArray.getInt(i);
        }
    }

    /**
     * A part counts as chained when its level is above 1, or when any known part names it as its
     * previousPartId. For example, a level-1 part with id 5 is chained once some part has
     * previous_part_id 5, and unchained if none does.
     */
    public boolean isInChain() {
        if (this.level > 1) return true;

        // Otherwise we need to check if anything uses this part as a previousPartId
        for (VehicleUpgradePart part : RacingState.getInstance().getParts()) {
            if (part.previousPartId == this.id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only levels 2 and 3 get their own colour; level 1, 0, negatives and anything above 3 all
     * return white.
     */
    public static int getColorForLevel(int level) {
        switch (level) {
            case 2:
                return VehicleUpgradePart.level2TextColour;
            case 3:
                return VehicleUpgradePart.level3TextColour;
            case 1:
            default:
                return VehicleUpgradePart.defaultTextColour;
        }
    }
}
