/*
 * Builds a pending 5v5 or 3v3 session from server JSON: the opponent's identity, the race
 * configurations in server order, and the vehicle lineup. Empty lineup slots are kept as nulls so
 * that positions line up with the server's.
 */
package uk.co.peldevik.chopshop.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RacingSession5v5 {

  public int tierNo;
  public boolean is3v3;
  public String charName;
  public int cid;
  public String avatar;

  public List<RaceConfig> races;

  /**
   * May contain null entries. Its size and order match the server's lineup array.
   */
  public List<GarageItem> lineup;
  public boolean mayFreeCancel;

  public static RacingSession5v5 fromServer(JSONObject json) throws JSONException {
    RacingSession5v5 session = new RacingSession5v5();

    session.cid = json.getInt("cid");
    session.tierNo = json.getInt("tier");
    session.is3v3 = json.getBoolean("is_3v3");
    session.charName = json.getString("char_name");
    session.avatar = json.getString("avatar");

    session.races = new ArrayList<RaceConfig>();
    JSONArray jsonRaces = json.getJSONArray("races");

    for (int i = 0; i < jsonRaces.length(); i++) {
      JSONObject raceJson = jsonRaces.getJSONObject(i);
      session.races.add(RaceConfig.fromServer(raceJson));
    }

    session.lineup = new ArrayList<GarageItem>();
    JSONArray lineup = json.getJSONArray("lineup");

    for (int i = 0;i < lineup.length();i++) {
      // An empty slot becomes null instead of being skipped, so index i here matches index i on
      // the server.
      if (lineup.isNull(i)) {
        session.lineup.add(null);
      } else {
        // Passes 0 for both leading arguments of fromServerCapture.
        session.lineup.add(GarageItem.fromServerCapture(0, 0, lineup.getJSONObject(i)));
      }
    }

    session.mayFreeCancel = json.getBoolean("free_cancel");


    return session;
  }
}
