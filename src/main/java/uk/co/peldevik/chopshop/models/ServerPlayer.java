/*
 * Holds a player's numeric ids and character name, built from a JSON response by fromResponse.
 * Each key is optional: a key that is absent, or whose value has the wrong type, is reported
 * through ChopshopUtils and passed on as null.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class ServerPlayer implements Serializable {
    public int cid = 0;
    public int mid = 0;
    public String charName = "undefined";
    public String charNameAlias = "undefined";

    /**
     * Null arguments leave the defaults of 0 and "undefined" in place, so a response missing a key
     * still gives a usable object.
     */
    ServerPlayer(Integer mid, Integer cid, String charName) {
        if(mid != null) this.mid = mid;
        if(cid != null) this.cid = cid;
        if(charName != null) this.setCharName(charName);
    }

    /**
     * The alias is everything before the last '#', so "Racer#42" gives "Racer"; a name with no '#'
     * makes lastIndexOf return -1 and substring throw.
     */
    public void setCharName(String charName){ this.charName = charName; this.charNameAlias = charName.substring(0, charName.lastIndexOf("#")); }

    public static ServerPlayer fromResponse(JSONObject response){
        Integer mid = null;
        Integer cid = null;
        String charName = null;

        if(response.has("mid")){
            try{ mid = response.getInt("mid"); }
            catch(JSONException exception){ ChopshopUtils.reportException(exception); }
        }

        if(response.has("cid")){
            try{ cid = response.getInt("cid"); }
            catch(JSONException exception){ ChopshopUtils.reportException(exception); }
        }

        if(response.has("charName")){
            try{ charName = response.getString("charName"); }
            catch(JSONException exception){ ChopshopUtils.reportException(exception); }
        }

        ServerPlayer serverPlayer = new ServerPlayer(mid, cid, charName);
        return serverPlayer;
    }
}
