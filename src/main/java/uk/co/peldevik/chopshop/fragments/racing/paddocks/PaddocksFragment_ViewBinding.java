/*
 * Wires a PaddocksFragment to its layout by filling its fields with the header, scroll view,
 * loading overlay, today and tomorrow panels, hint labels, paddock list, management view and the
 * five tier previews. It also hooks click handlers for the today panel, the tomorrow panel and
 * each tier preview. Each view that gets a listener is kept in a private field so unbind can
 * detach it after clearing the fragment's fields. The constructor expects a layout that contains
 * every id it asks for, and unbind may be called only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.PaddockManagementView;
import uk.co.peldevik.chopshop.views.elements.PaddockPreview;

public class PaddocksFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled at the start of unbind, so a repeat unbind is rejected.
     */
    private PaddocksFragment target;

    /**
     * These seven fields each hold one view that received a click listener, in wiring order: the
     * today panel, the tomorrow panel, then tier previews 1 to 5.
     */
    private View view7f09049e;

    private View view7f0904a3;

    private View view7f090491;

    private View view7f090492;

    private View view7f090493;

    private View view7f090494;

    private View view7f090495;

    /**
     * target is final so the anonymous listeners can capture it; they keep calling the fragment
     * through that captured reference until unbind removes them.
     */
    public PaddocksFragment_ViewBinding(final PaddocksFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class throws at once, and the quoted string names
        // the field in the message.
        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", FrameLayout.class);
        // The today panel is both a field and a click target, so it is fetched as a plain View,
        // cast for the field, stored for unbind, then given its listener.
        view = Utils.findRequiredView(source, R.id.paddocksTodayContainer, "field 'todayContainer' and method 'onTodayButtonClicked'");
        target.todayContainer = Utils.castView(view, R.id.paddocksTodayContainer, "field 'todayContainer'", LinearLayout.class);
        view7f09049e = view;
        // Debouncing drops rapid repeat taps, so a double tap on the panel does not fire
        // onTodayButtonClicked twice in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTodayButtonClicked();
            }
        });
        target.todayWeatherImageView = Utils.findRequiredViewAsType(source, R.id.paddocksTodayWeather, "field 'todayWeatherImageView'", ImageView.class);
        target.todayFocusImageView = Utils.findRequiredViewAsType(source, R.id.paddocksTodayFocus, "field 'todayFocusImageView'", ImageView.class);
        target.todaySubtitleLabel = Utils.findRequiredViewAsType(source, R.id.paddocksTodaySubtitle, "field 'todaySubtitleLabel'", EuroTextView.class);
        // The tomorrow panel follows the same fetch, cast, store and listen sequence as the today
        // panel.
        view = Utils.findRequiredView(source, R.id.paddocksTomorrowContainer, "field 'tomorrowContainer' and method 'onTomorrowButtonClicked'");
        target.tomorrowContainer = Utils.castView(view, R.id.paddocksTomorrowContainer, "field 'tomorrowContainer'", LinearLayout.class);
        view7f0904a3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTomorrowButtonClicked();
            }
        });
        target.tomorrowWeatherImageView = Utils.findRequiredViewAsType(source, R.id.paddocksTomorrowWeather, "field 'tomorrowWeatherImageView'", ImageView.class);
        target.tomorrowFocusImageView = Utils.findRequiredViewAsType(source, R.id.paddocksTomorrowFocus, "field 'tomorrowFocusImageView'", ImageView.class);
        target.tomorrowSubtitleLabel = Utils.findRequiredViewAsType(source, R.id.paddocksTomorrowSubtitle, "field 'tomorrowSubtitleLabel'", EuroTextView.class);
        target.paddocksTodayResponsiveChild = Utils.findRequiredViewAsType(source, R.id.paddocksTodayResponsiveChild, "field 'paddocksTodayResponsiveChild'", LinearLayout.class);
        target.paddocksTomorrowResponsiveChild = Utils.findRequiredViewAsType(source, R.id.paddocksTomorrowResponsiveChild, "field 'paddocksTomorrowResponsiveChild'", LinearLayout.class);
        // backgroundProvider is stored as a plain View with no type check, so any view class under
        // that id is accepted.
        target.backgroundProvider = Utils.findRequiredView(source, R.id.backgroundProvider, "field 'backgroundProvider'");
        target.headerHint = Utils.findRequiredViewAsType(source, R.id.headerHint, "field 'headerHint'", EuroTextView.class);
        // The matchmaking container is checked only as a ViewGroup, so any layout class works
        // under that id.
        target.headerMatchmakingContainer = Utils.findRequiredViewAsType(source, R.id.matchmakingUnlockHint, "field 'headerMatchmakingContainer'", ViewGroup.class);
        target.headerMatchmakingHint = Utils.findRequiredViewAsType(source, R.id.matchmakingUnlockHintLabel, "field 'headerMatchmakingHint'", EuroTextView.class);
        target.paddockList = Utils.findRequiredViewAsType(source, R.id.paddockList, "field 'paddockList'", LinearLayout.class);
        target.paddockManagementView = Utils.findRequiredViewAsType(source, R.id.paddockManagementView, "field 'paddockManagementView'", PaddockManagementView.class);
        // The tier previews have no single-view field, so this lookup describes only the handler
        // method; the description appears only in the error if the id is missing.
        view = Utils.findRequiredView(source, R.id.paddockPreviewTier1, "method 'onTier1PreviewClicked'");
        view7f090491 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTier1PreviewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.paddockPreviewTier2, "method 'onTier2PreviewClicked'");
        view7f090492 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTier2PreviewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.paddockPreviewTier3, "method 'onTier3PreviewClicked'");
        view7f090493 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTier3PreviewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.paddockPreviewTier4, "method 'onTier4PreviewClicked'");
        view7f090494 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTier4PreviewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.paddockPreviewTier5, "method 'onTier5PreviewClicked'");
        view7f090495 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTier5PreviewClicked();
            }
        });
        // The same five preview ids are fetched again, this time checked as PaddockPreview, and
        // collected in tier order, so index 0 is tier 1 and index 4 is tier 5. Each lookup throws
        // instead of returning null, so the filtered list keeps all five entries.
        target.paddockPreviews = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.paddockPreviewTier1, "field 'paddockPreviews'", PaddockPreview.class),
                Utils.findRequiredViewAsType(source, R.id.paddockPreviewTier2, "field 'paddockPreviews'", PaddockPreview.class),
                Utils.findRequiredViewAsType(source, R.id.paddockPreviewTier3, "field 'paddockPreviews'", PaddockPreview.class),
                Utils.findRequiredViewAsType(source, R.id.paddockPreviewTier4, "field 'paddockPreviews'", PaddockPreview.class),
                Utils.findRequiredViewAsType(source, R.id.paddockPreviewTier5, "field 'paddockPreviews'", PaddockPreview.class));
    }

    @Override
    public void unbind() {
        PaddocksFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this.target before anything else means a second call always reaches the throw
        // above.
        this.target = null;

        target.headerView = null;
        target.scrollView = null;
        target.loadingOverlay = null;
        target.todayContainer = null;
        target.todayWeatherImageView = null;
        target.todayFocusImageView = null;
        target.todaySubtitleLabel = null;
        target.tomorrowContainer = null;
        target.tomorrowWeatherImageView = null;
        target.tomorrowFocusImageView = null;
        target.tomorrowSubtitleLabel = null;
        target.paddocksTodayResponsiveChild = null;
        target.paddocksTomorrowResponsiveChild = null;
        target.backgroundProvider = null;
        target.headerHint = null;
        target.headerMatchmakingContainer = null;
        target.headerMatchmakingHint = null;
        target.paddockList = null;
        target.paddockManagementView = null;
        target.paddockPreviews = null;

        // Listeners are detached through the private copies, because the panel fields were nulled
        // above and the previews were reachable only through the list, which is now cleared too.
        view7f09049e.setOnClickListener(null);
        view7f09049e = null;
        view7f0904a3.setOnClickListener(null);
        view7f0904a3 = null;
        view7f090491.setOnClickListener(null);
        view7f090491 = null;
        view7f090492.setOnClickListener(null);
        view7f090492 = null;
        view7f090493.setOnClickListener(null);
        view7f090493 = null;
        view7f090494.setOnClickListener(null);
        view7f090494 = null;
        view7f090495.setOnClickListener(null);
        view7f090495 = null;
    }
}
