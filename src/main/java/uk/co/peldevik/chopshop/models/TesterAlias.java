/*
 * Pairs an account id with a character name, read from and written to JSON under the keys aid and
 * char_name; fromServer builds one through receiveJsonStore, which throws if either key is
 * missing.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class TesterAlias implements PersistableState {

    public int accountId;

    public String charName;

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put("aid", accountId);
        dict.put("char_name", charName);
        return dict;
    }

    @Override
    public void receiveJsonStore(JSONObject data) throws JSONException {
        accountId = data.getInt("aid");
        charName = data.getString("char_name");
    }

    public static TesterAlias fromServer(JSONObject data) throws JSONException {
        TesterAlias dst = new TesterAlias();
        dst.receiveJsonStore(data);
        return dst;
    }

}
