/*
 * Wraps the timeline and profile endpoints. Every method fetches the shared NetworkCurator and
 * copies the request from getBaseAPIRequest with newBuilder. It then either posts a multipart form
 * or rewrites the URL with query parameters. Most calls go through doRequestAsynchronous with the
 * caller's callback. The inspect and following lookups use its two-argument overload. The two page
 * loaders instead call doRequestSynchronous and return the Callback it produces. LikeContext
 * supplies the lowercased context value sent with likes.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TimelineService
{
	public static void setCaptureHidden(int captureId, boolean hidden, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("capture_id", String.valueOf(captureId))
			.build();

		networkCurator.doRequestAsynchronous(
			networkCurator.getBaseAPIRequest("timeline/public/capture/" + (hidden ? "hide" : "show"))
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void setRaceHidden(int raceId, boolean hidden, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("race_id", String.valueOf(raceId))
			.build();

		// Uses the same hide-or-show path choice as for captures, keyed here by race_id.
		networkCurator.doRequestAsynchronous(
			networkCurator.getBaseAPIRequest("timeline/public/race/" + (hidden ? "hide" : "show"))
				.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true
		);
	}

	public static void getCaptureForInspect(int id, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/inspect");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		// Capture and race inspection share the timeline/public/inspect endpoint; only the query
		// key tells them apart, capture_id here or race_id below.
		urlBuilder.addEncodedQueryParameter("capture_id", String.valueOf(id));

		// Unlike the posting methods, this passes only the request and the callback to
		// doRequestAsynchronous.
		networkCurator.doRequestAsynchronous(request.newBuilder().url(urlBuilder.build()).build(), callback);
	}

	public static void getRaceForInspect(int id, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/inspect");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		urlBuilder.addEncodedQueryParameter("race_id", String.valueOf(id));

		networkCurator.doRequestAsynchronous(request.newBuilder().url(urlBuilder.build()).build(), callback);
	}

	public static void getFollowingList(Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/following");

		networkCurator.doRequestAsynchronous(request, callback);
	}

	/**
	 * Builds one page query and runs it through doRequestSynchronous, handing the resulting
	 * Callback back instead of taking one. offset goes out unchanged as page and perPage as
	 * page_size, so offset 2 with perPage 20 sends page=2&page_size=20.
	 */
	public static NetworkCurator.Callback getPublicPage(final Integer prepend, Date startDate, final int offset, final int perPage, final Context context)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/get");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		urlBuilder.addEncodedQueryParameter("page", String.valueOf(offset));
		urlBuilder.addEncodedQueryParameter("page_size", String.valueOf(perPage));

		// Both filters are optional: a null prepend or startDate just leaves that parameter off
		// the URL.
		if(prepend != null) urlBuilder.addEncodedQueryParameter("entry_capture_id", prepend.toString());
		// getTime returns milliseconds, so dividing by 1000 gives whole seconds with the remainder
		// dropped; a Date at 90,500 ms is sent as date=90.
		if(startDate != null) urlBuilder.addEncodedQueryParameter("date", String.valueOf(startDate.getTime()/1000));

		return networkCurator.doRequestSynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			true,
			true
		);
	}

	/**
	 * Uses the same paging scheme as getPublicPage but against profile/timeline/get, with cid
	 * always added and no optional filters.
	 */
	public static NetworkCurator.Callback getProfilePage(int cid, int offset, int perPage, Context context)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("profile/timeline/get");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		urlBuilder.addEncodedQueryParameter("cid", String.valueOf(cid));
		urlBuilder.addEncodedQueryParameter("page", String.valueOf(offset));
		urlBuilder.addEncodedQueryParameter("page_size", String.valueOf(perPage));

		return networkCurator.doRequestSynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			true,
			true
		);
	}

	public static void followPlayer(int cid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/follow");

		// followPlayer and unfollowPlayer send the same single cid field and differ only in the
		// endpoint path.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("cid", String.valueOf(cid))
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

	public static void unfollowPlayer(int cid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/unfollow");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("cid", String.valueOf(cid))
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

	public static void reorderEntry(int id, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/reorder");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("id", String.valueOf(id))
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

	public static void addMessage(int id, String message, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/annotate");

		// The entry id and the free-text message travel as two form parts of one multipart body.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("id", String.valueOf(id))
			.addFormDataPart("message", message)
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

	public static void setLikedEntry(int id, int entry_item_id, boolean liked, LikeContext likeContext, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("timeline/public/like");

		// Posts four form fields: id, entry_item_id, liked as the text true or false, and the like
		// context name in lower case.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("id", String.valueOf(id))
			.addFormDataPart("entry_item_id", String.valueOf(entry_item_id))
			.addFormDataPart("liked", Boolean.toString(liked))
			.addFormDataPart("context", likeContext.name().toLowerCase(Locale.ROOT))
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
	 * Says where a like was made; each constant's lowercased name is the context value that
	 * setLikedEntry sends.
	 */
	public enum LikeContext
	{
		TIMELINE,
		INSPECT
	}
}
