/*
 * Builds a vehicle-list entry for the tuning-stage picker from a GarageItem, filling the fields
 * inherited from PaddockSelectVehicleItem.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle.PaddockSelectVehicleItem;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;

public class TuningStageSelectVehicleItem extends PaddockSelectVehicleItem {
    public static TuningStageSelectVehicleItem fromGarageItem(GarageItem garageItem) {
        TuningStageSelectVehicleItem tuningStageSelectVehicleItem = new TuningStageSelectVehicleItem();
        GarageItemSpec garageItemSpec = garageItem.getSpec();
        tuningStageSelectVehicleItem.item = garageItem;
        tuningStageSelectVehicleItem.tier = garageItemSpec.specTier;
        // These are the lower-cased spec name, model name and make name, in that order.
        tuningStageSelectVehicleItem.searchFields = new String[]{garageItemSpec.specName.toLowerCase(), garageItem.getModelName().toLowerCase(), garageItem.getMake().name.toLowerCase()};
        // The acceleration, handling and speed stats are summed and turned into a double; for
        // example, 3.5 + 4 + 2.5 gives 10.0.
        tuningStageSelectVehicleItem.statValue = garageItemSpec.getAccelerationStat().add(garageItemSpec.getHandlingStat()).add(garageItemSpec.getSpeedStat()).doubleValue();
        // Both the gained and the lost exchange flags are read for today's race day.
        tuningStageSelectVehicleItem.isVersusGained = garageItem.isVersusExchangedGained(RaceDay.Name.TODAY);
        tuningStageSelectVehicleItem.isVersusLost = garageItem.isVersusExchangedLost(RaceDay.Name.TODAY);
        return tuningStageSelectVehicleItem;
    }
}
