/*
 * Wires the store splash dialog's views and click handlers to its fragment, then undoes that
 * wiring. The constructor looks up each view in the inflated layout by resource id, stores it in
 * the matching fragment field, and, for eleven of them, attaches a click listener that calls a
 * fragment method. The clickable views are also kept in this object's own fields so that unbind
 * can detach their listeners later. Construct once per inflated view hierarchy and call unbind
 * exactly once when that hierarchy goes away; a second unbind throws.
 */
package uk.co.peldevik.chopshop.fragments.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;

/**
 * Bind UI Views to member attributes
 */
public class StoreSplashDialogFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is set to null by unbind, and that null is what marks the
     * bindings as cleared.
     */
    private StoreSplashDialogFragment target;

    /**
     * Must run on the UI thread. Every lookup is required, so a layout missing any of these ids
     * makes the ButterKnife helper throw, and the fragment's view creation fails.
     */
    @UiThread
    public StoreSplashDialogFragment_ViewBinding(StoreSplashDialogFragment target, View source) {
        this.target = target;

        target.blurView = Utils.findRequiredViewAsType(source, R.id.storeBlurLayer, "field 'blurView'", BlurView.class);
        View view;
        // A view that has both a field and a click method is fetched once as a plain View, then
        // cast separately. The same reference can then carry the listener and be remembered for
        // unbind, while the cast still checks the declared field type.
        view = Utils.findRequiredView(source, R.id.storeGarageTabButton, "field 'garageTabButton' and method 'onGaragesTabButtonPressed'");
        target.garageTabButton = Utils.castView(view, R.id.storeGarageTabButton, "field 'garageTabButton'", EuroButton.class);
        // Keeps the raw view so unbind can remove this listener even after the fragment's field
        // has been nulled.
        garageTabButtonView = view;
        // ButterKnife's debouncing listener filters out rapid repeat taps, so a quick double tap
        // on a tab calls the fragment handler once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGaragesTabButtonPressed();
            }
        });
        // Same find, cast, remember and listen sequence as the garage tab; the later clickable
        // views all repeat it.
        view = Utils.findRequiredView(source, R.id.storeGoldTabButton, "field 'goldTabButton' and method 'onGoldTabButtonPressed'");
        target.goldTabButton = Utils.castView(view, R.id.storeGoldTabButton, "field 'goldTabButton'", EuroButton.class);
        goldTabButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTabButtonPressed();
            }
        });
        // Views with no click method go through findRequiredViewAsType in one step. The fragment
        // gets them, but this object keeps no copy, since they have no listener to remove.
        target.extraGarageBulletOne = Utils.findRequiredViewAsType(source, R.id.storeExtraGarageBulletOne, "field 'extraGarageBulletOne'", TextView.class);
        target.extraGarageBulletTwo = Utils.findRequiredViewAsType(source, R.id.storeExtraGarageBulletTwo, "field 'extraGarageBulletTwo'", TextView.class);
        target.brandGarageBulletOne = Utils.findRequiredViewAsType(source, R.id.storeBrandGarageBulletOne, "field 'brandGarageBulletOne'", TextView.class);
        target.extraGarageIcon = Utils.findRequiredViewAsType(source, R.id.storeExtraGarageIcon, "field 'extraGarageIcon'", ImageView.class);
        target.extraGarageElement = Utils.findRequiredViewAsType(source, R.id.storeElementExtraGarage, "field 'extraGarageElement'", LinearLayout.class);
        // The buy button's layout id and the fragment field name differ
        // ('storeBrandGarageBuyButton' and 'brandGarageButton'). When renaming either, edit the id
        // here and the field name string together.
        view = Utils.findRequiredView(source, R.id.storeBrandGarageBuyButton, "field 'brandGarageButton' and method 'onBrandGarageButtonPressed'");
        target.brandGarageButton = Utils.castView(view, R.id.storeBrandGarageBuyButton, "field 'brandGarageButton'", Button.class);
        brandGarageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBrandGarageButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeExtraGarageBuyButton, "field 'extraGarageButton' and method 'onExtraGaragePressed'");
        target.extraGarageButton = Utils.castView(view, R.id.storeExtraGarageBuyButton, "field 'extraGarageButton'", Button.class);
        extraGarageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExtraGaragePressed();
            }
        });
        // The subscription control is cast to ViewGroup, not Button, so the whole container takes
        // the tap. Its two text lines are bound separately just below.
        view = Utils.findRequiredView(source, R.id.storeSubscriptionButton, "field 'subscriptionButton' and method 'onSubscriptionButtonPressed'");
        target.subscriptionButton = Utils.castView(view, R.id.storeSubscriptionButton, "field 'subscriptionButton'", ViewGroup.class);
        subscriptionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubscriptionButtonPressed();
            }
        });
        target.subscriptionButtonUpper = Utils.findRequiredViewAsType(source, R.id.storeSubscriptionButtonUpperLine, "field 'subscriptionButtonUpper'", TextView.class);
        target.subscriptionButtonLower = Utils.findRequiredViewAsType(source, R.id.storeSubscriptionButtonLowerLine, "field 'subscriptionButtonLower'", TextView.class);
        // Gold tiers 1 to 6 each follow the same pattern, and each has its own fragment method, so
        // adding a tier means a new id, field, method, remembered view and a matching pair of
        // lines in unbind.
        view = Utils.findRequiredView(source, R.id.storeGoldTier1Button, "field 'goldTier1Button' and method 'onGoldTier1ButtonPressed'");
        target.goldTier1Button = Utils.castView(view, R.id.storeGoldTier1Button, "field 'goldTier1Button'", Button.class);
        goldTier1ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier1ButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeGoldTier2Button, "field 'goldTier2Button' and method 'onGoldTier2ButtonPressed'");
        target.goldTier2Button = Utils.castView(view, R.id.storeGoldTier2Button, "field 'goldTier2Button'", Button.class);
        goldTier2ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier2ButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeGoldTier3Button, "field 'goldTier3Button' and method 'onGoldTier3ButtonPressed'");
        target.goldTier3Button = Utils.castView(view, R.id.storeGoldTier3Button, "field 'goldTier3Button'", Button.class);
        goldTier3ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier3ButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeGoldTier4Button, "field 'goldTier4Button' and method 'onGoldTier4ButtonPressed'");
        target.goldTier4Button = Utils.castView(view, R.id.storeGoldTier4Button, "field 'goldTier4Button'", Button.class);
        goldTier4ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier4ButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeGoldTier5Button, "field 'goldTier5Button' and method 'onGoldTier5ButtonPressed'");
        target.goldTier5Button = Utils.castView(view, R.id.storeGoldTier5Button, "field 'goldTier5Button'", Button.class);
        goldTier5ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier5ButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.storeGoldTier6Button, "field 'goldTier6Button' and method 'onGoldTier6ButtonPressed'");
        target.goldTier6Button = Utils.castView(view, R.id.storeGoldTier6Button, "field 'goldTier6Button'", Button.class);
        goldTier6ButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGoldTier6ButtonPressed();
            }
        });
        // The scroll container is type-checked as a NestedScrollView. The five layout fields after
        // it are bound as plain View with no cast, so any view type in the layout is accepted for
        // them.
        target.scrollLayout = Utils.findRequiredViewAsType(source, R.id.storeScrollLayout, "field 'scrollLayout'", NestedScrollView.class);
        target.wrapperLayout = Utils.findRequiredView(source, R.id.storeWrapperLayout, "field 'wrapperLayout'");
        target.interactiveLayout = Utils.findRequiredView(source, R.id.storeInteractiveLayout, "field 'interactiveLayout'");
        target.garageLayout = Utils.findRequiredView(source, R.id.storeGarageLayout, "field 'garageLayout'");
        target.goldLayout = Utils.findRequiredView(source, R.id.storeGoldLayout, "field 'goldLayout'");
        target.loadingLayout = Utils.findRequiredView(source, R.id.storeLoadingLayout, "field 'loadingLayout'");
        target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.storeLoadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
    }

    /**
     * Clears everything the constructor set, in two passes: first the fragment's fields, then the
     * listeners and this object's own view references. Afterwards, neither the fragment nor this
     * binding holds views from the torn-down layout.
     */
    @Override
    public void unbind() {
        StoreSplashDialogFragment target = this.target;
        // A second call finds target already null and throws. The caller must therefore drop or
        // null its Unbinder after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the work, so even if a later step failed, the binding would
        // still count as unbound.
        this.target = null;

        target.blurView = null;
        target.garageTabButton = null;
        target.goldTabButton = null;
        target.extraGarageBulletOne = null;
        target.extraGarageBulletTwo = null;
        target.brandGarageBulletOne = null;
        target.extraGarageIcon = null;
        target.extraGarageElement = null;
        target.brandGarageButton = null;
        target.extraGarageButton = null;
        target.subscriptionButton = null;
        target.subscriptionButtonUpper = null;
        target.subscriptionButtonLower = null;
        target.goldTier1Button = null;
        target.goldTier2Button = null;
        target.goldTier3Button = null;
        target.goldTier4Button = null;
        target.goldTier5Button = null;
        target.goldTier6Button = null;
        target.scrollLayout = null;
        target.wrapperLayout = null;
        target.interactiveLayout = null;
        target.garageLayout = null;
        target.goldLayout = null;
        target.loadingLayout = null;
        target.loadingSpinner = null;

        // Listeners are removed through the remembered raw views because the fragment fields were
        // just nulled. This also stops a tap that arrives after teardown from calling into the
        // fragment.
        garageTabButtonView.setOnClickListener(null);
        garageTabButtonView = null;
        goldTabButtonView.setOnClickListener(null);
        goldTabButtonView = null;
        brandGarageButtonView.setOnClickListener(null);
        brandGarageButtonView = null;
        extraGarageButtonView.setOnClickListener(null);
        extraGarageButtonView = null;
        subscriptionButtonView.setOnClickListener(null);
        subscriptionButtonView = null;
        goldTier1ButtonView.setOnClickListener(null);
        goldTier1ButtonView = null;
        goldTier2ButtonView.setOnClickListener(null);
        goldTier2ButtonView = null;
        goldTier3ButtonView.setOnClickListener(null);
        goldTier3ButtonView = null;
        goldTier4ButtonView.setOnClickListener(null);
        goldTier4ButtonView = null;
        goldTier5ButtonView.setOnClickListener(null);
        goldTier5ButtonView = null;
        goldTier6ButtonView.setOnClickListener(null);
        goldTier6ButtonView = null;
    }

    /**
     * Raw references to the eleven views that received click listeners. They are declared after
     * the methods, but that makes no difference in Java; each is non-null between construction and
     * unbind.
     */
    private View garageTabButtonView;
    private View goldTabButtonView;
    private View brandGarageButtonView;
    private View extraGarageButtonView;
    private View subscriptionButtonView;
    private View goldTier1ButtonView;
    private View goldTier2ButtonView;
    private View goldTier3ButtonView;
    private View goldTier4ButtonView;
    private View goldTier5ButtonView;
    private View goldTier6ButtonView;
}
