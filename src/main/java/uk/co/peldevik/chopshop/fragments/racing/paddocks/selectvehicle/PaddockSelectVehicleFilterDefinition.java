/*
 * Holds the vehicle list filter, made of a tier restriction and search words, and converts it to
 * and from the filter screen's UI model, while doesInclude applies it to one item.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.text.TextUtils;

public class PaddockSelectVehicleFilterDefinition {
    protected int baseTier;
    protected boolean includeAllTiers;
    protected String[] searchTerms;

    public PaddockSelectVehicleFilterDefinition(int baseTier, boolean includeAllTiers, String[] searchTerms) {
        this.includeAllTiers = includeAllTiers;
        this.baseTier = baseTier;
        this.searchTerms = searchTerms;
    }

    public boolean doesInclude(PaddockSelectVehicleItem item) {
        if (!includeAllTiers) {
            if (item.tier != baseTier) {
                return false;
            }
        }

        // Every term must appear as a substring of at least one search field. For example, the
        // terms red and 4wd match the fields "red hatch" and "4wd", but the item is excluded if
        // either term appears in no field.
        if (searchTerms != null && searchTerms.length > 0) {
            nextTerm:
            for (String term : searchTerms) {
                for (String field : item.searchFields) {
                    if (field.contains(term)) {
                        continue nextTerm;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public PaddockSelectVehicleFilterFragment.FilterDefinition asUiFilterDefinition() {
        PaddockSelectVehicleFilterFragment.FilterDefinition ui = new PaddockSelectVehicleFilterFragment.FilterDefinition();
        if (searchTerms != null) {
            ui.searchString = TextUtils.join(" ", searchTerms);
        }
        ui.includeAllTiers = includeAllTiers;
        return ui;
    }

    public void updateFromUiFilterDefinition(PaddockSelectVehicleFilterFragment.FilterDefinition ui) {
        if (ui.searchString != null) {
            // Consecutive spaces produce empty terms, which contains() matches in any field, so
            // such a term never excludes an item that has at least one field.
            String searchText = ui.searchString.trim().toLowerCase();
            if (searchText.length() > 0) {
                searchTerms = TextUtils.split(searchText, " ");
            } else {
                searchTerms = null;
            }
        } else {
            searchTerms = null;
        }

        includeAllTiers = ui.includeAllTiers;
    }
}
