/*
 * Holds the vehicle list's search terms, converts them to and from the modal's editable search
 * string, and tests items against them. updateFromUiFilterDefinition splits the typed string into
 * lowercase terms. asUiFilterDefinition joins the terms back with spaces to prefill the modal.
 * doesInclude keeps an item only when every term appears somewhere in its search fields.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.text.TextUtils;

public class TuningStageSelectVehicleFilterDefinition {
    protected String[] searchTerms;

    public TuningStageSelectVehicleFilterDefinition( String[] _searchTerms ) {
        searchTerms = _searchTerms;
    }

    public boolean doesFilter( ) {
        return searchTerms != null && searchTerms.length > 0;
    }

    /**
     * Every term must match, but one field is enough for each term. For example, terms
     * {"red","gt"} match fields {"red","gt3 coupe"} because each term is a substring of some
     * field. A single unmatched term rejects the item, and no terms include everything.
     */
    public boolean doesInclude( TuningStageSelectVehicleItem item ) {
        // Apply search filter
        if ( searchTerms != null && searchTerms.length > 0 ) {
            for ( String searchTerm : searchTerms ) {
                boolean matched = false;
                for ( String searchField : item.searchFields ) {
                    if ( searchField.contains( searchTerm ) ) {
                        matched = true;
                        break;
                    }
                }

                if ( !matched ) {
                    return false;
                }
            }
        }

        // If we reach here, we're good.
        return true;
    }

    public TuningStageSelectVehicleFilterFragment.FilterDefinition asUiFilterDefinition( ) {
        TuningStageSelectVehicleFilterFragment.FilterDefinition uiDefinition = new TuningStageSelectVehicleFilterFragment.FilterDefinition( );

        if ( searchTerms != null ) {
            uiDefinition.searchString = TextUtils.join( " ", searchTerms );
        }

        return uiDefinition;
    }

    public void updateFromUiFilterDefinition( TuningStageSelectVehicleFilterFragment.FilterDefinition uiDefinition ) {

        // Search
        if ( uiDefinition.searchString != null ) {
            // The terms are lowercased here, but contains() is case-sensitive, so a field can only
            // match through its lowercase characters. Blank or null input sets the terms to null,
            // which removes the search filter.
            String trimmedSearch = uiDefinition.searchString.trim( ).toLowerCase( );
            if ( trimmedSearch.length( ) > 0 ) {
                searchTerms = TextUtils.split( trimmedSearch, " " );
            } else {
                searchTerms = null;
            }
        } else {
            searchTerms = null;
        }
    }
}
