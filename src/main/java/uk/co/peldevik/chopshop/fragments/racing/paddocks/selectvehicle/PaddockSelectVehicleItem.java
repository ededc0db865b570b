/*
 * Wraps a GarageItem with values computed once for the vehicle selection list: its tier, lowercase
 * search strings, a summed stat, and exchange and disabled flags. fromMarketplaceItem builds on
 * fromGarageItem with RaceDay.Name.TODAY and adds the disabled flag. getCreditCost looks up the
 * tier's price on the MarketplaceState singleton at each call.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.MarketplaceState;

public class PaddockSelectVehicleItem {

	public GarageItem item;

	public int tier;
	public boolean isRegular = false;
	public boolean isVersusGained = false;
	public boolean isVersusLost = false;
	public boolean isDisabled = false;

	public String[] searchFields;
	public double statValue;

	public static PaddockSelectVehicleItem fromGarageItem(GarageItem item, RaceDay.Name raceDay) {
		PaddockSelectVehicleItem itemInfo = new PaddockSelectVehicleItem();
		GarageItemSpec spec = item.getSpec();

		itemInfo.item = item;
		itemInfo.tier = spec.specTier;

		// The spec name, model name and make name are stored lowercased, in that order.
		itemInfo.searchFields = new String[] {
				spec.specName.toLowerCase(),
				item.getModelName().toLowerCase(),
				item.getMake().name.toLowerCase()
		};

		// The acceleration, handling and speed stats are added together, then converted to a
		// double once, so the value can be compared without rebuilding the sum.
		itemInfo.statValue = spec.getAccelerationStat().add(spec.getHandlingStat()).add(spec.getSpeedStat()).doubleValue();

		itemInfo.isVersusGained = item.isVersusExchangedGained(RaceDay.Name.TODAY);
		itemInfo.isVersusLost = item.isVersusExchangedLost(raceDay);

		return itemInfo;
	}

	public static PaddockSelectVehicleItem fromMarketplaceItem(GarageItem item, boolean disabled) {
		PaddockSelectVehicleItem itemInfo = fromGarageItem(item, RaceDay.Name.TODAY);
		itemInfo.isDisabled = disabled;

		return itemInfo;
	}

	public int getCreditCost() {
		// The price is read at call time and is not cached, so it follows the current marketplace
		// state.
		return MarketplaceState.getInstance().getCreditPriceForTier(this.tier);
	}
}
