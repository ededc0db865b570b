/*
 * Sends support-ticket calls to the API. Each static method gets the shared NetworkCurator from
 * the application context and derives a request from getBaseAPIRequest for one endpoint path. It
 * then hands that request, with the caller's callback, to doRequestAsynchronous. Creating a ticket
 * and replying post multipart form bodies, while loadTicket puts the ticket id in the query string
 * instead.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SupportService
{
	public static void createTicket(String message, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		// FORM sets multipart/form-data; without setType, OkHttp's builder would default to
		// multipart/mixed. The type and platform parts are fixed, so only message varies between
		// calls.
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("message", message)
			.addFormDataPart("type", "Help")
			.addFormDataPart("platform", "android");

		networkCurator.doRequestAsynchronous(
			networkCurator.getBaseAPIRequest("support/new_ticket")
				.newBuilder()
				.post(requestBodyBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void replyToTicket(int ticketId, String message, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("support/reply");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("ticket_id", Integer.toString(ticketId))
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

	public static void loadTicket(int ticketId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
		Request request = networkCurator.getBaseAPIRequest("support/get_ticket");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		// The encoded variant is fine here because a decimal int has no characters that need
		// escaping. Only the URL is swapped, so the base request's method and headers carry over.
		urlBuilder.addEncodedQueryParameter("ticket_id", Integer.toString(ticketId));

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			callback,
			true
		);
	}
}
