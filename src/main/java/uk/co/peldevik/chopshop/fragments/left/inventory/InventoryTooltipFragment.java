/*
 * Shows a modal tooltip for one InventoryItem over a blurred window and offers to sell the item
 * for gold. newInstance stores the item in a plain field, so an instance the system recreates has
 * no item; onCreateView pops such an instance straight away. Otherwise the views are bound and the
 * blur is set up. Once StateCoordinator.awaitState runs its callback, the UI is filled with name,
 * category, description, manufacturer, part image and sell price. Selling asks for confirmation,
 * then shows a loading overlay while InventoryService.sellItem runs. It closes the tooltip on a
 * true "success" flag and otherwise hides the overlay so the user can retry.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.VehicleUpgradePart;
import uk.co.peldevik.chopshop.network.InventoryService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class InventoryTooltipFragment extends Fragment {

    @BindView(R.id.blurLayer)
    protected BlurView blurView;

    private InventoryItem itemModel;
    @BindView(R.id.title)
    protected EuroTextView titleTextView;
    @BindView(R.id.titleBullet)
    protected TextView titleBulletTextView;
    @BindView(R.id.subtitle)
    protected EuroTextView subtitleTextView;
    @BindView(R.id.icon)
    protected ImageView subtitleIcon;
    @BindView(R.id.partImage)
    protected ImageView partImageView;
    @BindView(R.id.description)
    protected EuroTextView descriptionTextView;
    @BindView(R.id.manufacturerImage)
    protected ImageView manufacturerImageView;
    @BindView(R.id.actionButton)
    protected EuroButton actionButton;
    @BindView(R.id.actionButtonLabel)
    protected EuroTextView actionButtonLabel;
    @BindView(R.id.loadingOverlay)
    protected FrameLayout loadingOverlay;

    private Unbinder unbinder;

    public static InventoryTooltipFragment newInstance(InventoryItem item) {
        InventoryTooltipFragment fragment = new InventoryTooltipFragment();
        // The item is kept only on this instance, not in the arguments, so it is lost if the
        // fragment is recreated.
        fragment.itemModel = item;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each view is null-checked because the awaitState callback can run after onDestroyView has
     * nulled the bound fields.
     */
    private void updateUiToMatch(InventoryItem item) {
        if (item == null) return;

        VehicleUpgradePart part = item.asVehiclePart();

        if (titleTextView != null) {
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
            titleBuilder.append(part.name);

            // Parts in a chain show a bullet tinted with their level colour. Other parts set it to
            // GONE, so it takes no space.
            if (part.isInChain()) {
                // Show bullet point.
                titleBulletTextView.setTextColor(part.getLevelColor());
                titleBulletTextView.setVisibility(View.VISIBLE);
            } else {
                titleBulletTextView.setVisibility(View.GONE);
            }

            titleTextView.setText(titleBuilder);
        }
        if (subtitleIcon != null) {
            // The category supplies both the icon here and the text used in the subtitle format
            // string below.
            subtitleIcon.setImageResource(part.category.getDrawableResource());
        }
        if (subtitleTextView != null) {
            subtitleTextView.setText(getString(R.string.inventory_tooltip_subtitle, part.category.userString()));
        }
        if (descriptionTextView != null) {
            descriptionTextView.setText(part.description);
        }
        if (manufacturerImageView != null) {
            manufacturerImageView.setImageResource(item.getManufacturer().getDrawableResource());
        }
        if (partImageView != null) {
            RacingState racingState = RacingState.getInstance();
            int drawableResource = racingState.getPartDrawableResource(getContext(), part, true);
            partImageView.setImageResource(drawableResource);
        }
        if (actionButtonLabel != null) {
            // Determine gold sell price.
            actionButtonLabel.setText("SELL FOR " + part.getGoldValueForTier(item.tier) + " GOLD");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View v = inflater.inflate(R.layout.dialog_inventory_tooltip, container, false);

        // A non-null saved state means the instance was recreated without its item, so it removes
        // itself. popBackStack can throw IllegalStateException once the manager's state has been
        // saved; that is ignored, and the unbound view is returned anyway.
        if (savedInstanceState != null) {
            // Restored from saved state: close this instance.
            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.popBackStack();
                }
            } catch (IllegalStateException e) {
            }
            return v;
        }

        // The bind is skipped on the restored path, so unbinder stays null there.
        unbinder = ButterKnife.bind(this, v);

        // Unlike the search dialog, this blur samples the whole decor view rather than one host
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            blurView.setupWith(decorView)
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(8f)
                    .setHasFixedTransformationMatrix(true);
        } else {
            int color = ContextCompat.getColor(inflater.getContext(), R.color.storeBackground);
            blurView.setBackgroundColor(color);
        }

        // Filling the UI waits for the coordinator's state. The update is posted with
        // runOnUiThread because it touches views, and it uses the activity captured above.
        StateCoordinator.awaitState(() -> {
            if (itemModel != null) {
                activity.runOnUiThread(() -> updateUiToMatch(itemModel));
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null on the restored-state path, which never bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.blurLayer)
    protected void onBackgroundContainerClicked() {
        close();
    }

    /**
     * A click listener makes the content area consume taps, so they are not passed to whatever
     * lies beneath.
     */
    @OnClick(R.id.inventoryTooltipModalContent)
    protected void onContentContainerClicked() {
        // Do nothing.
    }

    private void close() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    @OnClick(R.id.actionButton)
    protected void onActionButtonClicked() {
        Activity activity = getActivity();
        InventoryItem item = itemModel;
        // With no item or no activity there is nothing to sell and no host for the dialog.
        if (item == null || activity == null) return;

        // The sale only starts from the positive button. Cancel or dismissing the dialog leaves
        // everything unchanged.
        MaterialDialog.Builder mb = new MaterialDialog.Builder(activity)
                .title("Sell Item")
                .content("Are you sure you want to sell this item?")
                .positiveText("Sell")
                .negativeText("Cancel")
                .onPositive((dialog1, which) -> {
                    handleSellAction(item, activity);
                });
        mb.show();
    }

    private void handleSellAction(final InventoryItem item, Activity activity) {
        // If the views are already unbound, no sell request is sent at all.
        if (loadingOverlay == null) return;
        loadingOverlay.setVisibility(View.VISIBLE);

        // The request identifies the item only by its id.
        InventoryService.sellItem(item.id, activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);

                // Closing needs a "success" value of true in the response, and the
                // fragment must still be added. Otherwise the overlay is hidden so the user can
                // try again.
                if (data.optBoolean("success", false) && isAdded()) {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                } else if (loadingOverlay != null) {
                    // post runs the change on the overlay's UI thread. The view is checked again
                    // inside because it may be unbound by the time the runnable runs.
                    loadingOverlay.post(() -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail(int code) {
                // Every failure code is treated the same way: the overlay is hidden so the sell
                // button can be pressed again.
                super.onFail(code);

                if (loadingOverlay != null) {
                    loadingOverlay.post(() -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
}
