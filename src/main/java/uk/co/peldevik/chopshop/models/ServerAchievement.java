/*
 * Stores an achievement's server key, client id, completion and progress in the PersistableState
 * JSON form. fromJSON builds an instance by calling receiveJsonStore, so loading from the server
 * and restoring from storage read the same keys that getJsonStore writes.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class ServerAchievement implements PersistableState {

  public String  clientId;
  public String  serverKey;
  public boolean complete;
  public int     progress;

  public static ServerAchievement fromJSON(JSONObject json) throws JSONException
  {
    // Delegates to receiveJsonStore so that there is only one place that parses these keys.
    ServerAchievement achievement = new ServerAchievement();
    achievement.receiveJsonStore(json);

    return achievement;
  }

  @Override
  public JSONObject getJsonStore() throws JSONException {
    JSONObject json = new JSONObject();

    json.put("achievement", serverKey);
    json.put("client_id", clientId);
    // Completion is stored as 1 or 0. receiveJsonStore reads it back with == 1, so any other
    // integer counts as not complete.
    json.put("complete", complete ? 1 : 0);
    json.put("progress", progress);

    return json;
  }

  @Override
  public void receiveJsonStore(JSONObject json) throws JSONException {
    serverKey = json.getString("achievement");
    clientId = json.getString("client_id");
    complete = json.getInt("complete") == 1;
    progress = json.getInt("progress");
  }
}
