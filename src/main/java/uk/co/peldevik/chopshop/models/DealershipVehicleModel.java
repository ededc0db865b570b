/*
 * Wraps a VehicleModel with its spec choices and two flags for dealership lists. The id and the
 * display text both come from the wrapped model.
 */
package uk.co.peldevik.chopshop.models;

import java.util.List;

import uk.co.peldevik.chopshop.network.DealershipService;

/**
 * Simple model for a vehicle model, for use in displaying in the Dealership's lists.
 */
public class DealershipVehicleModel
	extends DealershipItem
{
	public VehicleModel model;
	public List<DealershipService.DealershipCaptureResponse.Spec> specList;
	public int defaultSpecIndex;
	public boolean isOld;
	public boolean considersPriceRange;

	public DealershipVehicleModel()
	{
		// Builds a placeholder model from zero and empty arguments, so getId and toString have a
		// model to read; specList stays null.
		this.model = new VehicleModel(0, 0, "", "", "", "", 0, 0, 0, false, null, null);
	}

	public DealershipVehicleModel(VehicleModel model, List<DealershipService.DealershipCaptureResponse.Spec> specList, int defaultSpecIndex, boolean isOld, boolean considersPriceRange)
	{
		this.model = model;
		this.specList = specList;
		this.defaultSpecIndex = defaultSpecIndex;
		this.isOld = isOld;
		this.considersPriceRange = considersPriceRange;
	}

	@Override
	public int getId()
	{
		return this.model.id;
	}

	@Override
	public String toString()
	{
		// A label, when present, is added after a space: name "Golf" with label "GTI" shows as
		// "Golf GTI".
		if (this.model.label != null) {
			return this.model.name + " " + this.model.label;
		}

		return this.model.name;
	}
}
