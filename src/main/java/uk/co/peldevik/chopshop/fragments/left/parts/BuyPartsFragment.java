/*
 * Lets the player choose an upgrade pack by focus type and tier, shows that pack with its gold
 * price and a hint about how many garage vehicles it fits, and buys it after a confirmation
 * dialog. Presses on the small filter buttons and on the larger cards all toggle selectedType or
 * selectedTier, then go through setPack. setPack shows one of three panes: type pick, tier pick or
 * pack details. The per-tier vehicle counts and the starting tier from the arguments are applied
 * in the callback given to StateCoordinator.awaitState. Drop-rate lookups and purchases go through
 * BuyPartsService, with a loading overlay shown while each request runs.
 */
package uk.co.peldevik.chopshop.fragments.left.parts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.models.PartDropChanceLine;
import uk.co.peldevik.chopshop.network.BuyPartsService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class BuyPartsFragment extends Fragment {

    // region Data Types

    private int[] compatibleVehicleCountCache;

    /**
     * Enumerates the possible type of upgrade packs to be displayed/bought.
     */
    public enum PackType {
        ACCELERATION,
        SPEED,
        HANDLING,
        ALL
    }

    // endregion

    // region Views

    protected @BindView(R.id.buyPartsScrollLayer) NestedScrollView scrollView;
    protected @BindView(R.id.buyPartsHeader) HeaderView headerView;
    protected @BindView(R.id.buyPartsPaneBuyPack) View packPane;

    protected @BindView(R.id.buyPartsFilterTurbo) ImageButton filterButtonTurbo;
    protected @BindView(R.id.buyPartsFilterEngine) ImageButton filterButtonEngine;
    protected @BindView(R.id.buyPartsFilterBrakes) ImageButton filterButtonBrakes;
    protected @BindView(R.id.buyPartsFilterAll) ImageButton filterButtonAll;

    protected @BindView(R.id.buyPartsFilterTier1) EuroButton filterButtonTier1;
    protected @BindView(R.id.buyPartsFilterTier2) EuroButton filterButtonTier2;
    protected @BindView(R.id.buyPartsFilterTier3) EuroButton filterButtonTier3;
    protected @BindView(R.id.buyPartsFilterTier4) EuroButton filterButtonTier4;
    protected @BindView(R.id.buyPartsFilterTier5) EuroButton filterButtonTier5;

    protected @BindView(R.id.buyPartsPackBackground) ImageView packBackgroundImageView;
    protected @BindView(R.id.buyPartsPackIcon) ImageView packIconImageView;
    protected @BindView(R.id.buyPartsPackTitle) EuroTextView packTitleLabel;
    protected @BindView(R.id.buyPartsPackTierTitleLabel) EuroTextView packTierTitleLabel;
    protected @BindView(R.id.buyPartsPackTierImage) ImageView packTierImageView;
    protected @BindView(R.id.buyPartsPackContentLabel) EuroTextView packContentsLabel;

    protected @BindView(R.id.buyPartsPaneChoosePackage) View packagePane;
    protected @BindView(R.id.buyPartsPanePackHint) EuroTextView packHintTextView;
    protected @BindView(R.id.buyPartsBuyButton) EuroButton buyPackButton;

    protected @BindView(R.id.buyPartsPaneChooseFocus) View focusPane;

    protected @BindView(R.id.loadingOverlay) View loadingOverlay;

    protected Unbinder unbinder;

    // endregion

    // region State

    protected PackType selectedType;
    /**
     * Zero means no tier is chosen; otherwise it holds 1 to 5, set by the tier presses.
     */
    protected int selectedTier;

    // endregion

    // region Lifecycle

    public static BuyPartsFragment newInstance(int startingTier) {
        BuyPartsFragment fragment = new BuyPartsFragment();

        Bundle args = new Bundle();
        // Read back under the same "tier" key in onCreateView to preselect that tier.
        args.putInt("tier", startingTier);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_left_buy_parts, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);

        // Going back pops the parent fragment's child back stack, so it does nothing when this
        // fragment is not hosted inside another fragment.
        headerView.setLeftButtonListener(view -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null)
                parentFragment.getChildFragmentManager().popBackStackImmediate();
        });
        headerView.setRightButtonListener(view -> {
            // Opens the store splash on its gold pane, added to this fragment's child back stack
            // so back closes it.
            StoreSplashDialogFragment dialog = StoreSplashDialogFragment.newInstance(getClass(), StoreSplashDialogFragment.StorePane.GOLD);

            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null)
                dialog.show(fragmentManager.beginTransaction().addToBackStack(null), "dialog_store_splash");
        });

        // The count cache is filled before any tier is preselected, because selecting a tier can
        // lead setPack to read the cache.
        StateCoordinator.awaitState(() -> {
            compatibleVehicleCountCache = GarageState.getInstance().getVehicleCountByTier();

            if (getArguments() != null) {
                int tier = getArguments().getInt("tier");

                // getInt gives 0 when the key is missing, and 0 or any value outside 1 to 5
                // preselects nothing, which leaves the type-pick pane to be shown.
                switch (tier) {
                    case 1:
                        // Goes through the normal toggle path; the tier button is not active yet,
                        // so this selects the tier instead of clearing it.
                        onFilterTierPressed(1, this.filterButtonTier1);
                        break;

                    case 2:
                        onFilterTierPressed(2, this.filterButtonTier2);
                        break;

                    case 3:
                        onFilterTierPressed(3, this.filterButtonTier3);
                        break;

                    case 4:
                        onFilterTierPressed(4, this.filterButtonTier4);
                        break;

                    case 5:
                        onFilterTierPressed(5, this.filterButtonTier5);
                        break;
                }
            }
        });

        return fragmentView;
    }

    /**
     * Sets every button's activated state from the arguments, so picking a new tier, say 2 after
     * 4, also turns off the old tier's button.
     */
    protected void setPack(@Nullable PackType packType, int tier) {
        this.filterButtonTurbo.setActivated(packType == PackType.ACCELERATION);
        this.filterButtonEngine.setActivated(packType == PackType.SPEED);
        this.filterButtonBrakes.setActivated(packType == PackType.HANDLING);
        this.filterButtonAll.setActivated(packType == PackType.ALL);

        this.filterButtonTier1.setActivated(tier == 1);
        this.filterButtonTier2.setActivated(tier == 2);
        this.filterButtonTier3.setActivated(tier == 3);
        this.filterButtonTier4.setActivated(tier == 4);
        this.filterButtonTier5.setActivated(tier == 5);

        // Both chosen shows the pack; no type shows the type pick, whatever the tier; a type with
        // tier 0 shows the tier pick.
        if (packType != null && tier != 0) {
            // Render this pack for this type and tier.
            renderPack(packType, tier);

            // Swap panels, package buy pack.
            this.focusPane.setVisibility(View.GONE);
            this.packagePane.setVisibility(View.GONE);
            this.packPane.setVisibility(View.VISIBLE);

            int vehicleCount = this.compatibleVehicleCountCache[tier - 1];
            // The plural form is chosen by vehicleCount, and the format gets the count then the
            // tier: with 2 vehicles at tier 3 it uses the plural form with 2 and 3.
            String hintContent = getResources().getQuantityString(R.plurals.buy_parts_pack_hint, vehicleCount, vehicleCount, tier);
            this.packHintTextView.setText(Html.fromHtml(hintContent));
            // The price comes from RacingState for the chosen tier; onBuyPackClicked reads the
            // same value for its confirmation text.
            this.buyPackButton.setText(String.format(Locale.getDefault(), "Buy Pack for %d Gold",
                    RacingState.getInstance().getGoldPriceForPackOfTier(tier)));
        } else if (packType == null) {
            // Swap panels, focus type pick.
            this.focusPane.setVisibility(View.VISIBLE);
            this.packagePane.setVisibility(View.GONE);
            this.packPane.setVisibility(View.GONE);
        } else {
            // Swap panels, focus tier pick.
            this.focusPane.setVisibility(View.GONE);
            this.packagePane.setVisibility(View.VISIBLE);
            this.packPane.setVisibility(View.GONE);
        }

        // Scroll back to top.
        this.scrollView.scrollTo(0, 0);
    }

    /**
     * Fills the pack pane's title, icon, sleeve and tier labels; a tier outside 1 to 5 leaves the
     * tier views as they were.
     */
    protected void renderPack(@NonNull PackType type, int tier) {
        // Parse type.
        switch (type) {
            case ACCELERATION:
                this.packTitleLabel.setText("ACCELERATION\nUPGRADES");
                this.packIconImageView.setImageResource(R.drawable.buyparts_pack_item_turbo);
                break;

            case SPEED:
                this.packTitleLabel.setText("TOP SPEED\nUPGRADES");
                this.packIconImageView.setImageResource(R.drawable.buyparts_pack_item_engine);
                break;

            case HANDLING:
                this.packTitleLabel.setText("HANDLING\nUPGRADES");
                this.packIconImageView.setImageResource(R.drawable.buyparts_pack_item_brakes);
                break;

            case ALL:
                this.packTitleLabel.setText("RANDOM\nUPGRADES");
                this.packIconImageView.setImageResource(R.drawable.buyparts_pack_item_all);
                break;
        }

        // Parse tier.
        switch (tier) {
            case 1:
                this.packBackgroundImageView.setImageResource(R.drawable.buyparts_sleeve_novice);
                this.packTierTitleLabel.setText("NOVICE");
                this.packTierImageView.setImageResource(R.drawable.buyparts_package_novice);
                break;

            case 2:
                this.packBackgroundImageView.setImageResource(R.drawable.buyparts_sleeve_intermediate);
                this.packTierTitleLabel.setText("INTERMEDIATE");
                this.packTierImageView.setImageResource(R.drawable.buyparts_package_intermediate);
                break;

            case 3:
                this.packBackgroundImageView.setImageResource(R.drawable.buyparts_sleeve_professional);
                this.packTierTitleLabel.setText("PROFESSIONAL");
                this.packTierImageView.setImageResource(R.drawable.buyparts_package_professional);
                break;

            case 4:
                this.packBackgroundImageView.setImageResource(R.drawable.buyparts_sleeve_advanced);
                this.packTierTitleLabel.setText("ADVANCED");
                this.packTierImageView.setImageResource(R.drawable.buyparts_package_advanced);
                break;

            case 5:
                this.packBackgroundImageView.setImageResource(R.drawable.buyparts_sleeve_expert);
                this.packTierTitleLabel.setText("EXPERT");
                this.packTierImageView.setImageResource(R.drawable.buyparts_package_expert);
                break;
        }

        // Pack always has five parts.
        this.packContentsLabel.setText("TIER " + tier + "\nFive parts");
    }

    // endregion

    // region Part Type Selection

    @OnClick(R.id.buyPartsFilterTurbo)
    protected void onFilterTurboPressed(View view) {
        // The filter button itself is the sender, so its activated state decides whether this
        // press selects or clears.
        onFilterTypePressed(PackType.ACCELERATION, view);
    }

    @OnClick(R.id.buyPartsFilterEngine)
    protected void onFilterEnginePressed(View view) {
        onFilterTypePressed(PackType.SPEED, view);
    }

    @OnClick(R.id.buyPartsFilterBrakes)
    protected void onFilterBrakesPressed(View view) {
        onFilterTypePressed(PackType.HANDLING, view);
    }

    @OnClick(R.id.buyPartsFilterAll)
    protected void onFilterAllPressed(View view) {
        onFilterTypePressed(PackType.ALL, view);
    }

    // endregion

    // region Tier Selection

    @OnClick(R.id.buyPartsFilterTier1)
    protected void onFilterTier1Pressed(View view) {
        onFilterTierPressed(1, view);
    }

    @OnClick(R.id.buyPartsFilterTier2)
    protected void onFilterTier2Pressed(View view) {
        onFilterTierPressed(2, view);
    }

    @OnClick(R.id.buyPartsFilterTier3)
    protected void onFilterTier3Pressed(View view) {
        onFilterTierPressed(3, view);
    }

    @OnClick(R.id.buyPartsFilterTier4)
    protected void onFilterTier4Pressed(View view) {
        onFilterTierPressed(4, view);
    }

    @OnClick(R.id.buyPartsFilterTier5)
    protected void onFilterTier5Pressed(View view) {
        onFilterTierPressed(5, view);
    }

    // endregion

    // region Card Picking

    @OnClick(R.id.buyPartsFilterTurboCard)
    protected void onFilterTurboCardPressed() {
        // Cards pass the matching filter button, not themselves, so a card press toggles the same
        // state as its button: tapping the card of the selected type clears it.
        onFilterTypePressed(PackType.ACCELERATION, this.filterButtonTurbo);
    }

    @OnClick(R.id.buyPartsFilterEngineCard)
    protected void onFilterEngineCardPressed() {
        onFilterTypePressed(PackType.SPEED, this.filterButtonEngine);
    }

    @OnClick(R.id.buyPartsFilterBrakesCard)
    protected void onFilterBrakesCardPressed() {
        onFilterTypePressed(PackType.HANDLING, this.filterButtonBrakes);
    }

    @OnClick(R.id.buyPartsFilterAllCard)
    protected void onFilterAllCardPressed() {
        onFilterTypePressed(PackType.ALL, this.filterButtonAll);
    }

    @OnClick(R.id.buyPartsFilterTier1Card)
    protected void onFilterTier1CardPressed() {
        onFilterTierPressed(1, this.filterButtonTier1);
    }

    @OnClick(R.id.buyPartsFilterTier2Card)
    protected void onFilterTier2CardPressed() {
        onFilterTierPressed(2, this.filterButtonTier2);
    }

    @OnClick(R.id.buyPartsFilterTier3Card)
    protected void onFilterTier3CardPressed() {
        onFilterTierPressed(3, this.filterButtonTier3);
    }

    @OnClick(R.id.buyPartsFilterTier4Card)
    protected void onFilterTier4CardPressed() {
        onFilterTierPressed(4, this.filterButtonTier4);
    }

    @OnClick(R.id.buyPartsFilterTier5Card)
    protected void onFilterTier5CardPressed() {
        onFilterTierPressed(5, this.filterButtonTier5);
    }

    // endregion

    // region Click Handlers

    private void onFilterTypePressed(PackType packType, View sender) {
        // Toggle: pressing the button of the current type clears the type; pressing another
        // selects it. Example: with ACCELERATION chosen, pressing SPEED sets SPEED, and setPack
        // then turns the turbo button off.
        if (sender.isActivated()) {
            this.selectedType = null;
            sender.setActivated(false);
        } else {
            this.selectedType = packType;
            sender.setActivated(true);
        }

        setPack(this.selectedType, this.selectedTier);
    }

    private void onFilterTierPressed(int tier, View sender) {
        // Same toggle for tiers; clearing sets selectedTier to 0, which setPack treats as no tier.
        if (sender.isActivated()) {
            this.selectedTier = 0;
            sender.setActivated(false);
        } else {
            this.selectedTier = tier;
            sender.setActivated(true);
        }

        setPack(this.selectedType, this.selectedTier);
    }

    // endregion

    // region Lifecycle (Bottom)

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbinding, unbinder is null, which buyPack checks to tell that the view is gone.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    // endregion

    // region Drop Rate Chances

    @OnClick(R.id.dropRateChances)
    protected void onDropRateChancesClicked() {
        // No activity means the fragment is detached, so no request is made.
        Activity activity = getActivity();
        if (activity == null)
            return;

        if (this.loadingOverlay != null)
            this.loadingOverlay.setVisibility(View.VISIBLE);
        // Only the current type is sent, which is null when no type is chosen; the selected tier
        // is not part of this request.
        BuyPartsService.getDropRatesForPack(this.selectedType, activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                super.onSuccess(jsonResponse);

                // Only display when the response contains parts.
                if (jsonResponse.has("parts"))
                    activity.runOnUiThread(() -> displayDropRatesFromResponse(activity, jsonResponse));
            }

            @Override
            public void onDone(boolean isSuccessful, int httpStatusCode, JSONObject jsonResponse) {
                super.onDone(isSuccessful, httpStatusCode, jsonResponse);

                // The overlay is hidden 350 ms after the request ends, whether it worked or
                // failed; the field is checked again when the delayed runnable runs.
                if (loadingOverlay != null)
                    loadingOverlay.postDelayed(() -> {
                        if (loadingOverlay != null)
                            loadingOverlay.setVisibility(View.GONE);
                    }, 350);
            }
        });
    }

    /**
     * Turns each element of the "parts" array into one line, in order, then shows the dialog; a
     * JSONException from reading the array stops the dialog and is reported.
     */
    private void displayDropRatesFromResponse(Context context, JSONObject jsonResponse) {
        // Build dialog and display.
        try {
            JSONArray partsDrops = jsonResponse.getJSONArray("parts");

            List<PartDropChanceLine> lines = new ArrayList<>();
            for (int i = 0; i < partsDrops.length(); i++) {
                JSONObject dropChanceLine = partsDrops.getJSONObject(i);
                lines.add(new PartDropChanceLine(dropChanceLine));
            }

            // Shown through the child fragment manager, so the dialog is tied to this fragment.
            BuyPartsDropRateDialogFragment
                    .newInstance(lines)
                    .show(getChildFragmentManager(), "dialog_parts_droprates");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    // endregion

    // region Buy Pack

    @OnClick(R.id.buyPartsBuyButton)
    protected void onBuyPackClicked() {
        // Asks for confirmation before buying; nothing happens unless a type and a tier are both
        // chosen.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Check selections.
        if (this.selectedType == null || this.selectedTier == 0)
            return;

        // Request confirmation.
        String packageType = this.selectedType != PackType.ALL
                ? this.selectedType.name().toLowerCase()
                : "random";
        String tierName;
        switch (this.selectedTier) {
            case 1:
                tierName = "novice";
                break;

            case 2:
                tierName = "intermediate";
                break;

            case 3:
                tierName = "professional";
                break;

            case 4:
                tierName = "advanced";
                break;

            case 5:
                tierName = "expert";
                break;

            // A tier outside 1 to 5 gives no tier name, so no confirmation is shown.
            default:
                return;
        }
        // For SPEED at tier 2 the message reads "a pack of intermediate speed upgrades for" the
        // tier-2 gold price.
        int gold = RacingState.getInstance().getGoldPriceForPackOfTier(this.selectedTier);
        new MaterialDialog.Builder(activity)
                .title("Buy Pack")
                .content("Are you sure you want to buy a pack of " + tierName + " " + packageType + " upgrades for " + gold + " gold?")
                .positiveText("Buy")
                .negativeText(R.string.txt_cancel)
                .onPositive((dialog, which) -> {
                    // The purchase starts only from the positive button; cancel closes the dialog
                    // without a request.
                    buyPack();
                })
                .show();
    }

    /**
     * Checks again because the view may be destroyed while the confirmation dialog is open; a null
     * unbinder means the bound views are gone.
     */
    private void buyPack() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Check selections.
        if (unbinder == null || this.selectedType == null || this.selectedTier == 0)
            return;

        this.loadingOverlay.setVisibility(View.VISIBLE);

        // Buy pack.
        BuyPartsService.buyPack(this.selectedType, this.selectedTier, activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean isSuccessful, int httpStatusCode, JSONObject jsonResponse) {
                super.onDone(isSuccessful, httpStatusCode, jsonResponse);

                if (loadingOverlay != null)
                    loadingOverlay.post(() -> {
                        if (loadingOverlay != null)
                            loadingOverlay.setVisibility(View.GONE);
                    });
            }
        });
    }

    // endregion
}
