/*
 * Parses one nomenclature group from server JSON into a list of DealershipVehicleModel entries.
 * Each entry wraps a VehicleModel with its optional spec list, default spec index and two flags.
 * fromServer walks the items array in order, so the list keeps the server's order. As a
 * DealershipItem, the group shows its name in lists.
 */
package uk.co.peldevik.chopshop.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.network.DealershipService;

/**
 * A model representing a nomenclature group, which contains zero or more DealershipVehicleModel Objects each associated with
 * that group, e.g. 'Variant' and three Variant Models.
 */
public class DealershipVehicleGroup
	extends DealershipItem
	implements Cloneable
{
	/**
	 * Define each of the types of nomenclature which there are available in the capture model (choice).
	 */
	public enum Nomenclature {
		VARIANT,
		GENERATION,
		MODEL
	}

	public int id;
	public String name;
	public Nomenclature nomenclature;
	public List<DealershipVehicleModel> items;

	public String label;

	DealershipVehicleGroup(int id, String name, Nomenclature nomenclature, List<DealershipVehicleModel> items)
	{
		this.id = id;
		this.name = name;
		this.nomenclature = nomenclature;
		this.items = items;
	}

	@Override
	public int getId()
	{
		return this.id;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Object.clone is shallow, so the copy shares the same items list. Adding or removing items
	 * through a clone also changes the original group.
	 */
	@Override
	public DealershipVehicleGroup clone() throws CloneNotSupportedException
	{
		return (DealershipVehicleGroup)super.clone();
	}

	public static DealershipVehicleGroup fromServer(JSONObject json)
		throws JSONException
	{
		int id = json.getInt("id");
		String name = json.getString("name");
		// The nomenclature text is upper-cased with the ROOT locale, so "variant" maps to VARIANT.
		// A value outside the enum makes valueOf throw IllegalArgumentException rather than
		// JSONException.
		DealershipVehicleGroup.Nomenclature nomenclature = DealershipVehicleGroup.Nomenclature.valueOf(json.getString("nomenclature").toUpperCase(Locale.ROOT));

		JSONArray modelArray = json.getJSONArray("items");
		JSONObject obj;

		ArrayList<DealershipVehicleModel> vehicles = new ArrayList<>();

		for (int i=0; i < modelArray.length(); i++) {
			obj = modelArray.getJSONObject(i);

			VehicleModel vehicleModel = VehicleModel.fromResponse(obj);
			boolean isOld = obj.optBoolean("is_old", false);
			boolean considersPriceRange = obj.optBoolean("uses_price_range", false);

			List<DealershipService.DealershipCaptureResponse.Spec> specs = null;
			int defaultSpecIndex = 0;

			// Without a specs key, specs stays null rather than empty, and users must handle that.
			// specs_default_index is read only when specs exist; otherwise it stays 0.
			if (obj.has("specs")) {
				JSONArray specsJson = obj.getJSONArray("specs");
				specs = new ArrayList<>();
				for (int j = 0; j < specsJson.length(); j++) {
					JSONObject specJson = specsJson.getJSONObject(j);
					specs.add(new DealershipService.DealershipCaptureResponse.Spec(specJson.getInt("id"), specJson.getString("name"), specJson.getString("engine"), specJson.getString("power")));
				}

				if (obj.has("specs_default_index")) {
					defaultSpecIndex = obj.getInt("specs_default_index");
				}
			}

			DealershipVehicleModel managedModel = new DealershipVehicleModel(vehicleModel, specs, defaultSpecIndex, isOld, considersPriceRange);

			vehicles.add(managedModel);
		}

		return new DealershipVehicleGroup(id, name, nomenclature, vehicles);
	}
}
