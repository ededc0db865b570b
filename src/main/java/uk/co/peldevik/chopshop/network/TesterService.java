/*
 * Sends three settings requests, each built from getBaseAPIRequest and dispatched through
 * doRequestAsynchronous with the caller's callback. Alias and cid selection post a one-field
 * multipart form. The auto price capture call posts an empty body and passes an extra false
 * argument that the other two calls omit.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TesterService
{
	public static void setAutoPriceCaptures(boolean enabled, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
		networkCurator.doRequestAsynchronous(
			networkCurator.getBaseAPIRequest("settings/toggle_auto_price_captures")
				.newBuilder()
				.method("POST", RequestBody.create(null, ""))
				.build(),
			callback,
			true,
			false
		);
	}

	public static void preSelectAlias(int aliasId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("settings/select_alias");

		// The alias id goes out as decimal text in the form field aid.
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("aid", Integer.toString(aliasId));

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBodyBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void preSelectCidToImpersonate(int cid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("settings/select_cid");

		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("cid", Integer.toString(cid));

		networkCurator.doRequestAsynchronous(
				request
					.newBuilder()
					.post(requestBodyBuilder.build())
					.build(),
				callback,
				true
		);
	}
}
