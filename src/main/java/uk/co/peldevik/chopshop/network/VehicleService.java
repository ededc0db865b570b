/*
 * Issues vehicle spec and upgrade calls keyed by a vehicle UUID. The reads, getSpecsForChange and
 * getUpgrades, put the UUID in the query string of the base request. The changes,
 * requestRacingSpec, changeSpec, applyUpgrade and removeUpgrade, post it as a uuid form field
 * alongside any numeric id. Every method passes the request and the caller's callback to
 * doRequestAsynchronous, with true as the third argument.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VehicleService
{
	public static void requestRacingSpec(UUID uuid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("vehicles/requestSpec");

		// UUID.toString gives the hyphenated 36-character hex form; a null uuid throws
		// NullPointerException here, before any request is queued.
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("uuid", uuid.toString());

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBodyBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void getSpecsForChange(UUID uuid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("vehicles/getSpecsForChange");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		// The canonical UUID text holds only hex digits and hyphens, so adding it as an already
		// encoded value needs no escaping.
		urlBuilder.addEncodedQueryParameter("uuid", uuid.toString());

		// Only the URL is replaced; the method and headers of the base request carry over.
		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void changeSpec(UUID uuid, int specId, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("vehicles/changeSpec");

		// The target spec id goes next to the uuid as decimal text in spec_id.
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("uuid", uuid.toString())
			.addFormDataPart("spec_id", Integer.toString(specId));

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.post(requestBodyBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void getUpgrades(UUID uuid, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		// Mirrors getSpecsForChange, differing only in the endpoint path.
		Request request = networkCurator.getBaseAPIRequest("vehicles/getUpgrades");

		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		urlBuilder.addEncodedQueryParameter("uuid", uuid.toString());

		networkCurator.doRequestAsynchronous(
			request
				.newBuilder()
				.url(urlBuilder.build())
				.build(),
			callback,
			true
		);
	}

	public static void applyUpgrade(UUID carUuid, int part_id, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("vehicles/applyUpgrade");

		// applyUpgrade and removeUpgrade post identical uuid and part_id fields, so the server
		// tells the two actions apart by path alone.
		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("uuid", carUuid.toString())
			.addFormDataPart("part_id", Integer.toString(part_id))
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

	public static void removeUpgrade(UUID carUuid, int part_id, Context context, NetworkCurator.Callback callback)
	{
		NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

		Request request = networkCurator.getBaseAPIRequest("vehicles/removeUpgrade");

		RequestBody requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("uuid", carUuid.toString())
			.addFormDataPart("part_id", Integer.toString(part_id))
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
