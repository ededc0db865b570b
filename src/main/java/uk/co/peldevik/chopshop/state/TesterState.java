/*
 * Records whether the user has tester privileges and, if so, the auto-pricing flag, the
 * impersonation flag and a list of aliases, taken from a server object or a persisted store. No
 * listeners are kept, so callers read the values through the getters. clearInstance resets every
 * field to the non-tester default.
 */
package uk.co.peldevik.chopshop.state;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.TesterAlias;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class TesterState extends State implements PersistableState {
    private static final String TAG = "CS:TesterState";
    private static volatile TesterState instance;

    private boolean willAutoPriceCaptures = false;
    private boolean isTester = false;
    /**
     * Defaults to false and stays false when the server object omits "may_impersonate".
     */
    private boolean mayImpersonateCids = false;
    private List<TesterAlias> testerAliases = new ArrayList<>();

    public static TesterState getInstance() {
        if (instance == null) {
            synchronized (TesterState.class) {
                if (instance == null) {
                    instance = new TesterState();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.willAutoPriceCaptures = false;
            instance.isTester = false;
            instance.mayImpersonateCids = false;
            instance.testerAliases.clear();
        }
    }

    private TesterState() {}

    public void receiveState(JSONObject finalObject) {
        try {
            // Receiving any tester object marks the user as a tester before parsing, so this stays
            // true even when a required field is missing and the catch path runs.
            isTester = true;
            // "auto_price_captures" and "aliases" are required: getBoolean and getJSONArray throw
            // when they are absent, which ends the method and keeps any fields already set.
            willAutoPriceCaptures = finalObject.getBoolean("auto_price_captures");
            mayImpersonateCids = finalObject.optBoolean("may_impersonate", false);

            JSONArray aliases = finalObject.getJSONArray("aliases");
            // Aliases are added to the existing list, and an element that fails to parse stops the
            // loop with the earlier ones kept.
            for (int i = 0; i < aliases.length(); i++) {
                JSONObject alias = aliases.getJSONObject(i);
                testerAliases.add(TesterAlias.fromServer(alias));
            }

            StateCoordinator.log(getClass(), "Debug state");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    public boolean getWillAutoPriceCaptures() {
        return willAutoPriceCaptures;
    }

    public boolean isTester() {
        return isTester;
    }

    public boolean mayImpersonateCids() {
        return mayImpersonateCids;
    }

    public List<TesterAlias> getAvailableAliases() {
        // Returns the live list rather than a copy.
        return testerAliases;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject object = new JSONObject();

        // Persisted keys differ from the server keys except "may_impersonate" and "aliases", so
        // receiveJsonStore reads only this layout.
        object.put("isTester", isTester);
        object.put("may_impersonate", mayImpersonateCids);
        object.put("willAutoPriceCaptures", willAutoPriceCaptures);

        JSONArray testerAliasesArray = new JSONArray();
        for (TesterAlias alias : testerAliases) {
            testerAliasesArray.put(alias.getJsonStore());
        }
        object.put("aliases", testerAliasesArray);

        return object;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        isTester = json.getBoolean("isTester");
        willAutoPriceCaptures = json.getBoolean("willAutoPriceCaptures");
        mayImpersonateCids = json.getBoolean("may_impersonate");

        // Aliases are rebuilt in a new list with the same fromServer parser used for server data,
        // and the new list is swapped in only after all of them parse.
        List<TesterAlias> testerAliases = new ArrayList<>();
        JSONArray aliasesArray = json.getJSONArray("aliases");
        for (int i = 0; i < aliasesArray.length(); i++) {
            testerAliases.add(TesterAlias.fromServer(aliasesArray.getJSONObject(i)));
        }
        this.testerAliases = testerAliases;
    }
}
