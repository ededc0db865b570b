/*
 * Builds leaderboard queries by adding query parameters to the base request and sending it
 * asynchronously. get maps a geographic scope and a score type onto fixed query strings and adds
 * paging. When get is asked for the current week, it also reads the configured segments from
 * GameConfigurationState to add an upper bound. getRacingActivity sends a racing board query keyed
 * by segment, season, tier and page.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import uk.co.peldevik.chopshop.fragments.racing.leaderboard.RacingActivityLeaderboardFragment;
import uk.co.peldevik.chopshop.models.LeaderboardSegment;
import uk.co.peldevik.chopshop.state.GameConfigurationState;

public class LeaderboardService {

    public enum GeoType {
        REGIONAL,
        NATIONAL,
        GLOBAL
    }

    public enum ScoreType {
        PLAYER_MONEY,
        UNIQUE_CAPTURES,
        DEALERSHIP_MONEY,
        RACING_MONEY;

        /**
         * Only RACING_MONEY counts as seasonal; the other three types return false. get does not
         * consult this method.
         */
        public boolean isSeasonal() {
            return this == RACING_MONEY;
        }
    }

    public static void get(
            Context context, GeoType gt, int turfId, ScoreType st, int week,
            int page, int pageSize,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("leaderboard/get");
        HttpUrl.Builder urlBuilder = req.url().newBuilder();
        String scoreAreaType = "";
        // Maps the scope onto score_area_type: REGIONAL gives "area" and NATIONAL gives "nation".
        // turfId is sent as score_area_id for every scope, GLOBAL included.
        switch(gt) {
            case REGIONAL:
                scoreAreaType = "area";
                break;
            case NATIONAL:
                scoreAreaType = "nation";
                break;
            // GLOBAL leaves scoreAreaType empty, so score_area_type is still sent, but with no value.
            case GLOBAL:
                break;
        }
        String scoreBoardType = "";
        // Every ScoreType has a case, so scoreBoardType is never empty. A new constant added to
        // the enum would need its own case, or it would be sent as an empty value.
        switch(st) {
            case PLAYER_MONEY:
                scoreBoardType = "player_money";
                break;
            case UNIQUE_CAPTURES:
                scoreBoardType = "unique_captures";
                break;
            case DEALERSHIP_MONEY:
                scoreBoardType = "dealership_money";
                break;
            case RACING_MONEY:
                scoreBoardType = "racing_money";
                break;
        }
        // addEncodedQueryParameter does no percent-encoding, so each value must already be
        // URL-safe. The fixed strings and integer text used here are.
        urlBuilder.addEncodedQueryParameter("score_area_type", scoreAreaType);
        urlBuilder.addEncodedQueryParameter("score_area_id", Integer.toString(turfId));
        urlBuilder.addEncodedQueryParameter("score_board_type", scoreBoardType);
        urlBuilder.addEncodedQueryParameter("score_date_segment_id", Integer.toString(week));
        urlBuilder.addEncodedQueryParameter("page", Integer.toString(page));
        urlBuilder.addEncodedQueryParameter("pageSize", Integer.toString(pageSize));

        // For the current week (-1), cap the results at the first configured segment with a non-zero id.
        if (week == -1) {
            // The list must not be null, since size() is called on it. With segment ids 0, 14 and
            // 9 the loop skips the 0 and adds max_date_segment_id=14. If the list is empty or
            // every id is 0, no cap is added.
            List<LeaderboardSegment> segs = GameConfigurationState.getInstance().getLeaderboardSegments();
            if (segs.size() != 0) {
                for (LeaderboardSegment seg : segs) {
                    if (seg.segmentId != 0) {
                        urlBuilder.addEncodedQueryParameter("max_date_segment_id", Integer.toString(seg.segmentId));
                        break;
                    }
                }
            }
        }

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().url(urlBuilder.build()).build(), cb, true);

    }

    public static void getRacingActivity(
            Context context, RacingActivityLeaderboardFragment.Board board, int segmentId, int season,
            int tierNo, int page, int pageSize,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("leaderboard/racing/get");
        HttpUrl.Builder urlBuilder = req.url().newBuilder();
        // name() sends the enum constant's declared name, so renaming a Board constant changes the
        // value the server receives.
        urlBuilder.addEncodedQueryParameter("board", board.name());
        urlBuilder.addEncodedQueryParameter("segment_id", Integer.toString(segmentId));
        urlBuilder.addEncodedQueryParameter("score_season_id", Integer.toString(season));
        urlBuilder.addEncodedQueryParameter("score_tier_no", Integer.toString(tierNo));
        urlBuilder.addEncodedQueryParameter("page", Integer.toString(page));
        urlBuilder.addEncodedQueryParameter("pageSize", Integer.toString(pageSize));

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().url(urlBuilder.build()).build(), cb, true);

    }

}
