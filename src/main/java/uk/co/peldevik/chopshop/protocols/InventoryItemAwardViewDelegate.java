/*
 * Receives notice when an inventory award view passes its threshold.
 */
package uk.co.peldevik.chopshop.protocols;

import uk.co.peldevik.chopshop.views.elements.InventoryItemAwardView;

public interface InventoryItemAwardViewDelegate {

    void awardViewDidPassThreshold(InventoryItemAwardView awardView);
}
