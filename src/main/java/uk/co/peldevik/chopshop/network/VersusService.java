/*
 * Drives head-to-head race sessions and challenges over the API. Each method fetches the shared
 * NetworkCurator and derives a request from getBaseAPIRequest for a race/versus path. It attaches
 * either a multipart form or a query parameter, then passes the request with the caller's callback
 * to doRequestAsynchronous. The four challenge calls post the same challenge_id field and differ
 * only by path. confirmSession carries the largest body: three tuning values plus one part per
 * track.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.InventoryItem;

public class VersusService
{
	/**
	 * Starts from a race id rather than a session id, unlike the resume, cancel and confirm calls.
	 */
	public static void startSession(int raceId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/session/get");

		// The multipart form type is set explicitly because OkHttp's builder would otherwise
		// default to multipart/mixed.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("race_id", Integer.toString(raceId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	/**
	 * Resume and cancel post the same session_id field and differ only in the endpoint path.
	 */
	public static void resumeSession(int sessionId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/session/resume");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("session_id", Integer.toString(sessionId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void cancelSession(int sessionId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/session/cancel");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("session_id", Integer.toString(sessionId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	/**
	 * Posts session_id, three tuning values and one track_settings[] part per list entry. The
	 * tuning map must hold ACCELERATION, HANDLING and TOPSPEED, because a missing key yields null
	 * and toString then throws NullPointerException before any request is sent. Any other map keys
	 * are ignored.
	 */
	public static void confirmSession(int sessionId, List<Integer> selectedForTracks, Map<InventoryItem.Stat, Integer> tuning, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/session/confirm");

		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("session_id", Integer.toString(sessionId))
			.addFormDataPart("tuning_acceleration", tuning.get(InventoryItem.Stat.ACCELERATION).toString())
			.addFormDataPart("tuning_handling", tuning.get(InventoryItem.Stat.HANDLING).toString())
			.addFormDataPart("tuning_speed", tuning.get(InventoryItem.Stat.TOPSPEED).toString());

		// Repeats the same field name once per element, keeping list order. A list of 3 then 1
		// sends track_settings[]=3 and track_settings[]=1, and an empty list sends no track parts
		// at all.
		for(int i = 0; i < selectedForTracks.size(); i++)
			requestBodyBuilder.addFormDataPart("track_settings[]", Integer.toString(selectedForTracks.get(i)));

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBodyBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void cancelChallenge(int challengeId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/challenge/cancel");

		// Dismiss, decline and accept below repeat this body exactly, so the server distinguishes
		// the challenge actions only by path.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("challenge_id", Integer.toString(challengeId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void dismissChallenge(int challengeId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/challenge/dismiss");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("challenge_id", Integer.toString(challengeId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void declineChallenge(int challengeId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/challenge/decline");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("challenge_id", Integer.toString(challengeId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void acceptChallenge(int challengeId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/challenge/accept");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("challenge_id", Integer.toString(challengeId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	/**
	 * The captureId argument is sent in the query string under the key session_id, the same key
	 * that setTyresForCapture uses in its form.
	 */
	public static void getTyresForCapture(int captureId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/tyres/get");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		// A decimal int needs no escaping, so the encoded variant adds it as is.
		urlBuilder.addEncodedQueryParameter("session_id", Integer.toString(captureId));

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			callback,
			true
		);
	}

	/**
	 * Posts session_id from captureId together with tyre_abbr, the value of tyre.name() sent with
	 * no case change, unlike the lowercased context in TimelineService.setLikedEntry.
	 */
	public static void setTyresForCapture(int captureId, GarageItemRacing.TyreState.Tyre tyre, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/tyres/set");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("session_id", Integer.toString(captureId))
			.addFormDataPart("tyre_abbr", tyre.name())
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	/**
	 * Posts race_id to race/versus/race/share; the body matches startSession's, and only the
	 * endpoint path differs.
	 */
	public static void shareRace(int raceId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("race/versus/race/share");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("race_id", Integer.toString(raceId))
			.build();

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}
}
