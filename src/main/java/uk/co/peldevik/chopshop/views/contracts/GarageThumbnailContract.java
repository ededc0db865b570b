/*
 * Declares what a garage thumbnail view exposes: its model, its view, a loading spinner, and an
 * animated fade of its supporting views.
 */
package uk.co.peldevik.chopshop.views.contracts;

import android.view.View;

import uk.co.peldevik.chopshop.models.GarageItem;

public interface GarageThumbnailContract {

    GarageItem getModel();

    View getThumbnailView();

    void showSpinner();

    void hideSpinner();

    void fadeOutSupportViews(Runnable endAction);
}
