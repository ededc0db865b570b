/*
 * Records a leaderboard segment's id, date and owning season id. It is persisted as JSON with
 * camel-case keys, and the date is stored as whole Unix seconds.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class LeaderboardSegment implements PersistableState {

    public int segmentId;
    public Date segmentDate;
    public int racingSeasonId;

    public LeaderboardSegment() {
    }

    public LeaderboardSegment(int segmentId, Date segmentDate, int racingSeasonId) {
        this.segmentId = segmentId;
        this.segmentDate = segmentDate;
        this.racingSeasonId = racingSeasonId;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject store = new JSONObject();
        store.put("segmentId", segmentId);
        // Dividing by 1000 drops the milliseconds, and receiveJsonStore multiplies back, so a date
        // of 12,345 ms returns as 12,000 ms.
        store.put("segmentDate", segmentDate.getTime()/1000);
        store.put("racingSeasonId", racingSeasonId);

        return store;
    }

    @Override
    public void receiveJsonStore(JSONObject store) throws JSONException {
        segmentId = store.getInt("segmentId");
        long unixTime = store.getLong("segmentDate");
        segmentDate = new Date(unixTime * 1000);
        racingSeasonId = store.getInt("racingSeasonId");
    }
}
