/*
 * Posts two bodiless tutorial actions, claiming the tutorial capture and dismissing the tutorial.
 * Each builds its request from getBaseAPIRequest and sends it through doRequestAsynchronous with
 * the caller's callback and the same true, false trailing arguments.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.Request;
import okhttp3.RequestBody;

public class TutorialService
{
	public static void claimTutorialCapture(Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
		Request request = networkCurator.getBaseAPIRequest("tutorial/capture/claim");

		// A zero-length body with no media type is needed because OkHttp refuses a POST built
		// without a body.
		RequestBody requestBody = RequestBody.create(null, new byte[0]);
		networkCurator.doRequestAsynchronous(
			request.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true,
			false
		);
	}

	public static void dismissTutorial(Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
		Request request = networkCurator.getBaseAPIRequest("tutorial/dismiss");

		RequestBody requestBody = RequestBody.create(null, new byte[0]);
		networkCurator.doRequestAsynchronous(
			request.newBuilder()
				.post(requestBody)
				.build(),
			callback,
			true,
			false
		);
	}
}
