/*
 * Holds the upgrade parts offered for one vehicle, identified by a UUID and split into eight
 * category lists. fromServer parses the UUID, then fills each list from a required JSON array of
 * part objects, turning each one into an Item. itemsForCategory returns the list that matches a
 * category. A missing required key or an unparsable value aborts the whole parse with an exception
 * instead of giving a partial model.
 */
package uk.co.peldevik.chopshop.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeVehicleDataModel {
    /**
     * One offered part: its installed state, which operations are allowed, the install cost and
     * uninstall value, the stat values for installing and uninstalling, and the toast for each
     * operation.
     */
    static public class Item {

        public enum ToastType {
            NONE,
            REQUIRED,
            REQUIRES
        }

        public int id;
        public int level;
        public String name;
        public String description;
        public int quantity;
        public boolean isInstalled;

        public boolean hasInstallOperation;
        public boolean hasUninstallOperation;

        public int installCost;
        public int uninstallValue;
        public String requiredForPart;
        public String requiresPart;


        public BigDecimal accelerationStatValue;
        public BigDecimal topSpeedStatValue;
        public BigDecimal handlingStatValue;

        public BigDecimal uninstallAccelerationStatValue;
        public BigDecimal uninstallTopSpeedStatValue;
        public BigDecimal uninstallHandlingStatValue;

        public ToastType installToast;
        public ToastType uninstallToast;


        static Item fromServer(JSONObject data) throws JSONException{
            Item res = new Item();

            res.id = data.getInt("part_id");
            res.name = data.getString("name");
            res.quantity = data.getInt("quantity");
            res.description = data.getString("description");
            res.level = data.getInt("level");
            res.isInstalled = data.getBoolean("is_installed");

            res.hasInstallOperation = data.getBoolean("can_install");
            res.hasUninstallOperation = data.getBoolean("can_uninstall");

            res.uninstallValue = data.getInt("uninstall_value");
            res.installCost = data.getInt("install_cost");

            // Each stat array is read by position, with index 0 as acceleration, 1 as top speed
            // and 2 as handling; an array with fewer than three entries throws.
            JSONArray installStatArray = data.getJSONArray("install_stat_value");
            JSONArray uninstallStatArray = data.getJSONArray("uninstall_stat_value");

            // Values are read as strings into BigDecimal so decimals stay exact, for example "0.1"
            // stays 0.1 instead of becoming a nearby double; a non-numeric string throws
            // NumberFormatException.
            res.accelerationStatValue = new BigDecimal(installStatArray.getString(0));
            res.topSpeedStatValue = new BigDecimal(installStatArray.getString(1));
            res.handlingStatValue = new BigDecimal(installStatArray.getString(2));

            res.uninstallAccelerationStatValue = new BigDecimal(uninstallStatArray.getString(0));
            res.uninstallTopSpeedStatValue = new BigDecimal(uninstallStatArray.getString(1));
            res.uninstallHandlingStatValue = new BigDecimal(uninstallStatArray.getString(2));

            // isNull is true for both a JSON null and an absent key, so either leaves the
            // dependency null instead of throwing.
            res.requiredForPart = (data.isNull("required_for_part")) ? null : data.getString("required_for_part");
            res.requiresPart = (data.isNull("requires_part")) ? null : data.getString("requires_part");

            // The key is required, but its value is matched case-insensitively against ToastType:
            // "required" gives REQUIRED, while an empty or unknown string makes valueOf throw and
            // falls back to NONE.
            String toast = data.getString("install_toast");
            try {
                res.installToast = ToastType.valueOf(toast.toUpperCase(Locale.ROOT));
            } catch (Exception ex){
                res.installToast = ToastType.NONE;
            }
            toast = data.getString("uninstall_toast");
            try {
                res.uninstallToast = ToastType.valueOf(toast.toUpperCase(Locale.ROOT));
            } catch (Exception ex){
                res.uninstallToast = ToastType.NONE;
            }
            return res;
        }
    }

    public UUID uuid;

    /**
     * Each list is created here and only appended to by fromServer, so a category with an empty
     * array stays an empty list, never null.
     */
    private List<Item> boltOnList = new ArrayList<>();
    private List<Item> turboList = new ArrayList<>();
    private List<Item> bodyList = new ArrayList<>();
    private List<Item> suspensionList = new ArrayList<>();
    private List<Item> brakesList = new ArrayList<>();
    private List<Item> drivetrainList = new ArrayList<>();
    private List<Item> engineList = new ArrayList<>();
    private List<Item> evList = new ArrayList<>();

    /**
     * Returns the internal list itself, so changes made by the caller alter this model; a category
     * outside the eight handled cases gives null.
     */
    public List<Item> itemsForCategory(InventoryItem.Category category){
        switch(category){
            case BODY:
                return bodyList;
            case TURBO:
                return turboList;
            case BOLTON:
                return boltOnList;
            case BRAKES:
                return brakesList;
            case DRIVETRAIN:
                return drivetrainList;
            case ENGINE:
                return engineList;
            case SUSPENSION:
                return suspensionList;
            case EV:
                return evList;
            default:
                return null;
        }
    }


    public static UpgradeVehicleDataModel fromServer(JSONObject data) throws JSONException {
        UpgradeVehicleDataModel res = new UpgradeVehicleDataModel();

        // UUID.fromString throws IllegalArgumentException, not JSONException, when the string is
        // not a valid UUID.
        res.uuid = UUID.fromString(data.getString("uuid"));

        parseItemsFromDefinitionForKey(data, "bolton", res.boltOnList);
        parseItemsFromDefinitionForKey(data, "turbo", res.turboList);
        parseItemsFromDefinitionForKey(data, "body", res.bodyList);
        parseItemsFromDefinitionForKey(data, "suspension", res.suspensionList);
        parseItemsFromDefinitionForKey(data, "brakes", res.brakesList);
        parseItemsFromDefinitionForKey(data, "drivetrain", res.drivetrainList);
        parseItemsFromDefinitionForKey(data, "engine", res.engineList);
        parseItemsFromDefinitionForKey(data, "ev", res.evList);

        return res;
    }

    /**
     * Appends items in array order; a missing key or a non-object element throws at that point and
     * stops the parse.
     */
    private static void parseItemsFromDefinitionForKey(JSONObject src, String key, List<Item> target) throws JSONException {
        JSONArray obj = src.getJSONArray(key);
        for (int i = 0; i < obj.length(); ++i) {
            Item item = Item.fromServer(obj.getJSONObject(i));
            target.add(item);
        }
    }
}
