/*
 * Models one inventory item, stored and restored as JSON through the PersistableState methods or
 * built from a server reply by fromServerResponse. Setting the type through setType also sizes the
 * item's inventory footprint. It does this by looking up the part for typeId in the shared
 * RacingState, so typeId has to be set before the type, which both updateFrom and receiveJsonStore
 * do. For parts, asVehiclePart and getManufacturer read the same RacingState catalogue. The nested
 * enums map categories and manufacturers to labels and drawable resources.
 */
package uk.co.peldevik.chopshop.models;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class InventoryItem implements PersistableState {
    public int id;
    /**
     * Starts true, so a new item counts as redeemed until a stored or copied value says otherwise.
     */
    public boolean isRedeemed = true;
    public Type type;
    public int typeId;
    public int tier;
    public Date dateAdded;
    public Source source;

    /**
     * Footprint in inventory cells. Only setType writes these, and only when the type is PART; for
     * any other type they keep their earlier values, which are zero on a new item.
     */
    public int inventoryWidth, inventoryHeight;

    public enum Type {
        UNDEFINED, PART
    }

    public enum Source {
        UNDEFINED, CHALLENGE, LEVELUP, PURCHASE, RANKUP
    }

    /**
     * Copies every field except id from another item. typeId is assigned before setType so that
     * the part lookup inside setType sees the new id.
     */
    public void updateFrom(InventoryItem item) {
        typeId = item.typeId;
        tier = item.tier;
        dateAdded = item.dateAdded;
        this.isRedeemed = item.isRedeemed;
        this.source = item.source;

        setType(item.type);
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        // Enums are written by name, and receiveJsonStore upper-cases them on the way back in.
        JSONObject store = new JSONObject();

        store.put("id", id);
        store.put("type", type.name());
        store.put("type_id", typeId);
        store.put("type_tier", tier);
        store.put("is_redeemed", isRedeemed);
        store.put("source", source.name());

        // Dividing by 1000 keeps whole Unix seconds and drops the milliseconds, so a dateAdded of
        // 1,700,000,000,999 ms is stored as 1,700,000,000.
        long unixTime = dateAdded.getTime() / 1000;
        store.put("added_time", unixTime);

        return store;
    }

    @Override
    public void receiveJsonStore(JSONObject store) throws JSONException {
        id = store.getInt("id");
        isRedeemed = store.getBoolean("is_redeemed");
        typeId = store.getInt("type_id");
        tier = store.getInt("type_tier");

        // The broad catch covers both an unknown name from valueOf and any failure inside
        // setType's part lookup; either case leaves the type UNDEFINED.
        String typeVal = store.getString("type");
        try {
            this.setType(Type.valueOf(typeVal.toUpperCase()));
        } catch(Exception e) {
            setType(Type.UNDEFINED);
        }

        // Only an unknown name is caught here; an unrecognised value such as "GIFT" becomes
        // UNDEFINED.
        String sourceVal = store.getString("source");
        try {
            source = Source.valueOf(sourceVal.toUpperCase());
        } catch(IllegalArgumentException e) {
            source = Source.UNDEFINED;
        }

        long unixTime = store.getLong("added_time");
        // Multiplying by 1000 turns the stored seconds back into milliseconds, matching the
        // division in getJsonStore.
        dateAdded = new Date(unixTime * 1000);
    }

    /**
     * For PART items this needs typeId already set, since the part is looked up by that id.
     */
    public void setType(Type type) {
        this.type = type;

        if(type == Type.PART) {
            VehicleUpgradePart part = RacingState.getInstance().getPartById(typeId);

            // Only the exact strings "2x2" and "2x1" give a larger footprint, where "2x1" means
            // width 2 and height 1. Any other value, "1x2" included, falls back to 1 by 1.
            if(part.inventoryDimensions.equals("2x2")) {
                inventoryWidth = 2;
                inventoryHeight = 2;
            } else if (part.inventoryDimensions.equals("2x1")) {
                inventoryWidth = 2;
                inventoryHeight = 1;
            } else {
                inventoryWidth = 1;
                inventoryHeight = 1;
            }
        }
    }

    /**
     * Gets the Manufacturer for the vehicle part, based on its category and tier.
     */
    public Manufacturer getManufacturer() {
        // Expects a PART item, since the part is dereferenced at once and asVehiclePart gives null
        // for any other type.
        VehicleUpgradePart part = asVehiclePart();

        switch(part.category) {
            case BOLTON:
            case DRIVETRAIN:
            case ENGINE:
            case TURBO:
                // Tiers 2 to 5 each pick a maker, and any other tier, such as 1, 0 or 6, takes the
                // default. For example, an ENGINE part at tier 4 gives TAKAYAMA.
                switch(tier) {
                    case 5:
                        return Manufacturer.KOVACEVIC;
                    case 4:
                        return Manufacturer.TAKAYAMA;
                    case 3:
                        return Manufacturer.CARBON;
                    case 2:
                        return Manufacturer.PEAK;
                    default:
                        return Manufacturer.SC;
                }
            case BODY:
            case SUSPENSION:
            case BRAKES:
                switch(tier) {
                    case 5:
                        return Manufacturer.LINTON;
                    case 4:
                        return Manufacturer.CLIMAX;
                    case 3:
                        return Manufacturer.TEASDALE;
                    case 2:
                        return Manufacturer.FORETEK;
                    default:
                        return Manufacturer.MOGO;
                }
            case EV:
                // Tier 4 and above, so tier 5 too, give JOULE, and every lower tier gives KWH.
                if(tier >= 4) {
                    return Manufacturer.JOULE;
                } else {
                    return Manufacturer.KWH;
                }
            // Only UNDEFINED is left here, and it has no manufacturer.
            default:
                return null;
        }
    }

    /**
     * Returns this item as a VehicleUpgradePart, or null if it is not a part.
     */
    public VehicleUpgradePart asVehiclePart() {
        if(type != Type.PART) return null;

        return RacingState.getInstance().getPartById(typeId);
    }

    /**
     * Get the readable tagline for the award, based on its source.
     */
    public String getAwardTagline() {
        String retVal;
        // An UNDEFINED source lands in the default tagline.
        switch(source) {
            case LEVELUP:
                retVal = "Level Up!";
                break;
            case CHALLENGE:
                retVal = "Challenge Complete!";
                break;
            case PURCHASE:
                retVal = "Pack Opened!";
                break;
            case RANKUP:
                retVal = "Rank Up!";
                break;
            default:
                retVal = "Item Received!";
                break;
        }
        return retVal;
    }

    /**
     * Part category for categorisation of parts.
     */
    public enum Category {
        UNDEFINED, BOLTON, TURBO, ENGINE, DRIVETRAIN, BODY, SUSPENSION, BRAKES, EV;

        @NonNull
        public String userString() {
            // BOLTON is the only constant whose label differs from its name, gaining a hyphen.
            switch(this) {
                case BOLTON:
                    return "BOLT-ON";
                default:
                    return name();
            }
        }

        @DrawableRes
        public int getDrawableResource() {
            switch(this) {
                case BOLTON:
                    return R.drawable.upgrade_vehicle_part_icon_boltons;
                case TURBO:
                    return R.drawable.upgrade_vehicle_part_icon_turbo;
                case ENGINE:
                    return R.drawable.upgrade_vehicle_part_icon_engine;
                case DRIVETRAIN:
                    return R.drawable.upgrade_vehicle_part_icon_drivetrain;
                case BODY:
                    return R.drawable.upgrade_vehicle_part_icon_body;
                case SUSPENSION:
                    return R.drawable.upgrade_vehicle_part_icon_suspension;
                case BRAKES:
                    return R.drawable.upgrade_vehicle_part_icon_brakes;
                case EV:
                    return R.drawable.upgrade_vehicle_part_icon_ev;
            }
            // UNDEFINED has no case in the switch, so it reaches this placeholder.
            return R.drawable.placeholder;
        }
    }

    public enum Stat {
        ACCELERATION, HANDLING, TOPSPEED
    }

    @DrawableRes
    public static int getManufacturerDrawableResource(Manufacturer man) {
        // Each Manufacturer constant maps to its own sponsor logo.
        switch(man) {
            case SC:
                return R.drawable.sponsors_logo_sc;
            case MOGO:
                return R.drawable.sponsors_logo_mogo;
            case JOULE:
                return R.drawable.sponsors_logo_joule;
            case FORETEK:
                return R.drawable.sponsors_logo_foretek;
            case TEASDALE:
                return R.drawable.sponsors_logo_teasdale;
            case PEAK:
                return R.drawable.sponsors_logo_peak;
            case LINTON:
                return R.drawable.sponsors_logo_linton;
            case KWH:
                return R.drawable.sponsors_logo_kwh;
            case CARBON:
                return R.drawable.sponsors_logo_carbon;
            case KOVACEVIC:
                return R.drawable.sponsors_logo_kovacevic;
            case CLIMAX:
                return R.drawable.sponsors_logo_climax;
            case TAKAYAMA:
                return R.drawable.sponsors_logo_takayama;
            default:
                return R.drawable.placeholder;
        }
    }

    public enum Manufacturer {
        SC, MOGO, JOULE, FORETEK, TEASDALE, PEAK, LINTON, KWH, CARBON, KOVACEVIC, CLIMAX, TAKAYAMA;

        @DrawableRes
        public int getDrawableResource() {
            // Delegates to the static mapping, so both routes give the same logo.
            return getManufacturerDrawableResource(this);
        }
    }

    public static InventoryItem fromServerResponse(JSONObject store) throws JSONException {
        // Builds a fresh item and fills it through receiveJsonStore, so server replies and
        // persisted stores share one key layout.
        InventoryItem instance = new InventoryItem();
        instance.receiveJsonStore(store);
        return instance;
    }
}
