/*
 * Stores a tier's money value and its primary and secondary sponsor manufacturers, each with an
 * active flag, in the PersistableState JSON form. getJsonStore and receiveJsonStore use the same
 * keys, so an object written by one is read back by the other.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class RaceTierSponsorship implements PersistableState {

    public int tierNo;
    public int moneyValue;

    public InventoryItem.Manufacturer sponsorPrimary;
    public InventoryItem.Manufacturer sponsorSecondary;
    public boolean      sponsorPrimaryIsActive;
    public boolean      sponsorSecondaryIsActive;

    @Override
    public JSONObject getJsonStore() throws JSONException {
      JSONObject obj = new JSONObject();
      obj.put("tier_no", tierNo);
      // Writes the enum constant name, so both sponsors must be non-null when the object is saved.
      obj.put("sponsor_1", sponsorPrimary.name());
      obj.put("sponsor_1_active", sponsorPrimaryIsActive);
      obj.put("sponsor_2", sponsorSecondary.name());
      obj.put("sponsor_2_active", sponsorSecondaryIsActive);

      obj.put("money_value", moneyValue);
      return obj;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
      tierNo = json.getInt("tier_no");

      // Names are upper-cased with Locale.ROOT before valueOf, so stored names in lower case still
      // match. An unknown name throws IllegalArgumentException.
      sponsorPrimary = InventoryItem.Manufacturer.valueOf(json.getString("sponsor_1").toUpperCase(Locale.ROOT));
      sponsorSecondary = InventoryItem.Manufacturer.valueOf(json.getString("sponsor_2").toUpperCase(Locale.ROOT));

      sponsorPrimaryIsActive = json.getBoolean("sponsor_1_active");
      sponsorSecondaryIsActive = json.getBoolean("sponsor_2_active");

      moneyValue = json.getInt("money_value");
    }


}
