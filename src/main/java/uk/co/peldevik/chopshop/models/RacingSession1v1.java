/*
 * Builds a pending 1v1 racing session from server JSON through fromServer. It reads the list of
 * race configurations, then the self and other vehicles with the same key layout, each with a tyre
 * and base and added values for acceleration, speed and handling. getRaceByNo then looks up races
 * by their 1-based number.
 */
package uk.co.peldevik.chopshop.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RacingSession1v1 {

  public int      tierNo;
  public int      sessionId;
  /**
   * Holds races in server order, which getRaceByNo treats as race numbers starting from 1.
   */
  public List<RaceConfig> races;

  public UUID   selfVehicleUuid;
  public String selfVehicleName;
  public String selfDriveType;
  public GarageItemRacing.TyreState.Tyre selfTyre;
  public BigDecimal selfSpeedBase;
  public BigDecimal selfSpeedAdded;
  public BigDecimal selfAccelerationBase;
  public BigDecimal selfAccelerationAdded;
  public BigDecimal selfHandlingBase;
  public BigDecimal selfHandlingAdded;

  public UUID   otherVehicleUuid;
  public String otherVehicleName;
  public String otherDriveType;
  public GarageItemRacing.TyreState.Tyre otherTyre;
  public BigDecimal otherSpeedBase;
  public BigDecimal otherSpeedAdded;
  public BigDecimal otherAccelerationBase;
  public BigDecimal otherAccelerationAdded;
  public BigDecimal otherHandlingBase;
  public BigDecimal otherHandlingAdded;

  public boolean mayFreeCancel;

  public RaceConfig getRaceByNo(int raceNo) {
    // Race numbers start at 1, so race 3 is found at index 2. Race 0, or a number above the list
    // size, throws IndexOutOfBoundsException.
    return races.get(raceNo - 1);
  }

  public static RacingSession1v1 fromServer(JSONObject json) throws JSONException {
    RacingSession1v1 session = new RacingSession1v1();

    session.sessionId = json.getInt("id");
    session.tierNo = json.getInt("tier_no");

    session.races = new ArrayList<RaceConfig>();
    JSONArray jsonRaces = json.getJSONArray("races");

    for (int i = 0; i < jsonRaces.length(); i++) {
      JSONObject raceJson = jsonRaces.getJSONObject(i);
      session.races.add(RaceConfig.fromServer(raceJson));
    }

    JSONObject selfCar = json.getJSONObject("self_vehicle");
    session.selfVehicleUuid = UUID.fromString(selfCar.getString("uuid"));
    session.selfVehicleName = selfCar.getString("name");
    session.selfDriveType = selfCar.getString("drive_type");
    // The tyre abbreviation is upper-cased to match an enum constant name. An unknown abbreviation
    // throws IllegalArgumentException.
    session.selfTyre = GarageItemRacing.TyreState.Tyre.valueOf(selfCar.getString("tyre_abbr").toUpperCase());

    // Stats are read as strings into BigDecimal so the server's decimal digits are kept exactly;
    // for example, "12.50" keeps a scale of 2. A non-numeric string throws NumberFormatException.
    session.selfAccelerationBase = new BigDecimal(selfCar.getString("acceleration_base"));
    session.selfAccelerationAdded = new BigDecimal(selfCar.getString("acceleration_added"));
    session.selfSpeedBase = new BigDecimal(selfCar.getString("speed_base"));
    session.selfSpeedAdded = new BigDecimal(selfCar.getString("speed_added"));
    session.selfHandlingBase = new BigDecimal(selfCar.getString("handling_base"));
    session.selfHandlingAdded = new BigDecimal(selfCar.getString("handling_added"));

    // The other vehicle is read with exactly the same keys as the self vehicle.
    JSONObject otherCar = json.getJSONObject("other_vehicle");
    session.otherVehicleUuid = UUID.fromString(otherCar.getString("uuid"));
    session.otherVehicleName = otherCar.getString("name");
    session.otherDriveType = otherCar.getString("drive_type");
    session.otherTyre = GarageItemRacing.TyreState.Tyre.valueOf(otherCar.getString("tyre_abbr").toUpperCase());

    session.otherAccelerationBase = new BigDecimal(otherCar.getString("acceleration_base"));
    session.otherAccelerationAdded = new BigDecimal(otherCar.getString("acceleration_added"));
    session.otherSpeedBase = new BigDecimal(otherCar.getString("speed_base"));
    session.otherSpeedAdded = new BigDecimal(otherCar.getString("speed_added"));
    session.otherHandlingBase = new BigDecimal(otherCar.getString("handling_base"));
    session.otherHandlingAdded = new BigDecimal(otherCar.getString("handling_added"));

    session.mayFreeCancel = json.getBoolean("free_cancel");

    return session;
  }
}
