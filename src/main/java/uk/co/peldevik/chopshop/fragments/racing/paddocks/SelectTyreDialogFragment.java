/*
 * Shows a full-screen dialog that lets the player pick a tyre type for one garage item on one race
 * day, or unlock one. The item UUID and race day come from the arguments that newInstance stores,
 * and onCreate reads them back. onCreateView binds the views and fills each row's fixed image and
 * text. It then wires the row buttons, renders the item's state from GarageState and registers as
 * a holder, so that onModelInvalidated re-renders when the item changes. A button click sends the
 * tyre to RacingService, asking for confirmation first unless the tyre is already unlocked.
 * onDestroyView unbinds the views and unregisters the holder.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.UUID;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RacingService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Implements GarageItemHolder so that GarageState can notify this dialog about the item registered
 * under uuid.
 */
public class SelectTyreDialogFragment extends DialogFragment implements GarageState.GarageItemHolder, AsyncFlowAwareFragment {

    @BindView(R.id.header) HeaderView headerView;
    @BindView(R.id.titleLabel) EuroTextView titleLabel;

    @BindView(R.id.winsIcon) IconTextView winsIcon;
    @BindView(R.id.winsLabel) EuroTextView winsLabel;


    /**
     * One row per tyre type. The rows share child ids (imageView, title, subtitle, button,
     * overlay), so the same lookups work on each row.
     */
    @BindView(R.id.tyreRowStd) protected RelativeLayout tyreRowStandard;
    @BindView(R.id.tyreRowPer) protected RelativeLayout tyreRowPerformance;
    @BindView(R.id.tyreRowSlk) protected RelativeLayout tyreRowSlick;
    @BindView(R.id.tyreRowAs) protected RelativeLayout tyreRowAllSeason;
    @BindView(R.id.tyreRowOr) protected RelativeLayout tyreRowOffRoad;
    /**
     * Visible while a tyre request is in flight; doAction shows it and onDone hides it.
     */
    @BindView(R.id.loadingOverlay) protected View loadingOverlay;

    /**
     * Set in onCreateView and released in onDestroyView; after release every bound view field is
     * null.
     */
    Unbinder unbinder;


    /**
     * Both values are set in onCreate from the arguments. They are used for each GarageState
     * lookup, the holder registration and the network request.
     */
    UUID uuid;
    RaceDay.Name raceDay;

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }

    @Override
    public void onModelInvalidated() {
        final Activity activity = getActivity();
        // Skips updates that arrive after the fragment has left its activity. The item is read on
        // the calling thread and only the rendering is posted to the UI thread.
        if(activity != null && isAdded()) {
            GarageItem item = GarageState.getInstance().getItem(uuid);
            activity.runOnUiThread(() -> {
                // winsLabel becomes null once the bindings are cleared, so this check skips
                // rendering into a destroyed view.
                if(winsLabel != null) updateWithVehicle(item, raceDay);
            });
        }
    }

    @Override
    public void onModelDestroyed() {

    }

    /**
     * The keys "uuid" and "race_day" must match the ones onCreate reads. Storing the values as
     * arguments keeps them across fragment recreation.
     */
    public static SelectTyreDialogFragment newInstance(RaceDay.Name day, UUID garageItemUUID) {
        SelectTyreDialogFragment fragment = new SelectTyreDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("uuid", garageItemUUID);
        args.putSerializable("race_day", day);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments built by newInstance; the casts depend on the serialized types put
        // there.
        uuid = (UUID) args.getSerializable("uuid");
        raceDay = (RaceDay.Name) args.getSerializable("race_day");
    }

    /**
     * Returns null for any Tyre value other than the five listed.
     */
    protected RelativeLayout groupForTyre(GarageItemRacing.TyreState.Tyre tyre) {
        switch (tyre) {
            case STD: return tyreRowStandard;
            case PER: return tyreRowPerformance;
            case SLK: return tyreRowSlick;
            case AS: return tyreRowAllSeason;
            case OR: return tyreRowOffRoad;
        }

        return null;
    }

    /**
     * Sets only the parts of a row that never change: image, name and description. The
     * state-dependent button and overlay are set in updateWithVehicle. For a value not listed, the
     * resource ids stay 0.
     */
    protected void renderTyreToGroup(GarageItemRacing.TyreState.Tyre tyre, RelativeLayout group) {
        @StringRes int title = 0;
        @StringRes int description = 0;
        @DrawableRes int image = 0;
        switch (tyre) {
            case STD:
                title = R.string.tyre_name_standard;
                description = R.string.tyre_description_standard;
                image = R.drawable.lineup_tyres_icon_large_standard;
                break;

            case PER:
                title = R.string.tyre_name_performance;
                description = R.string.tyre_description_performance;
                image = R.drawable.lineup_tyres_icon_large_performance;
                break;

            case SLK:
                title = R.string.tyre_name_slick;
                description = R.string.tyre_description_slick;
                image = R.drawable.lineup_tyres_icon_large_slick;
                break;

            case AS:
                title = R.string.tyre_name_allseason;
                description = R.string.tyre_description_allseason;
                image = R.drawable.lineup_tyres_icon_large_allseason;
                break;

            case OR:
                title = R.string.tyre_name_offroad;
                description = R.string.tyre_description_offroad;
                image = R.drawable.lineup_tyres_icon_large_offroad;
                break;
        }

        ImageView imageView = group.findViewById(R.id.imageView);
        imageView.setImageResource(image);

        TextView titleView = group.findViewById(R.id.title);
        titleView.setText(title);

        TextView descView = group.findViewById(R.id.subtitle);
        descView.setText(description);
    }

    /**
     * Both rendering and click handling go through this method, so they resolve the same day's
     * state, including the fallback.
     */
    private static GarageItemRacing.TyreState getTyreStateFromItem(GarageItem item, RaceDay.Name day) {
        GarageItemRacing.TyreState state = item.getRacing().getTyreStateByDay(day);

        if (state == null) {
            //If there is no tyre state for a day, then use todays
            state = item.getRacing().getTyreStateByDay(RaceDay.Name.TODAY);
        }

        return state;
    }

    /**
     * Fills the wins progress label, then sets each row's button text, colour, enabled flag and
     * overlay, then the title.
     */
    protected void updateWithVehicle(final GarageItem item, RaceDay.Name day) {
        GarageItemRacing.TyreState state = getTyreStateFromItem(item, day);

        boolean showWinsIcon = false;

        int wins = item.getRacing().winCount;
        int thisStep = state.getUnlockStep();
        int prevStepWins = 0;
        // Each step needs its own number of wins, counted from the threshold of the step before
        // it. Example: thresholds {3, 5, 8}, thisStep 2 and wins 9. The loop leaves prevStepWins
        // at index 1, which is 5, so stepWins is 4. The next step needs 8, so canProgress is false
        // and the label shows 4 and 8. With thisStep 0, prevStepWins stays 0.
        int[] winThresholds = RacingState.getInstance().getTyreUnlockSteps();

        for(int i = 0; i < thisStep; i++)
            prevStepWins = winThresholds[i];

        int stepWins = wins - prevStepWins;

        boolean canProgress = false;

        // Once thisStep reaches the array length, no step is left. showWinsIcon then stays false,
        // and the tyre loop uses that to draw permanent locks.
        if(thisStep < winThresholds.length) {
            int caratStepWins = winThresholds[thisStep];
            canProgress = stepWins >= caratStepWins;
            winsLabel.setText(Html.fromHtml(getString(R.string.select_paddock_wins, stepWins, caratStepWins)));
            winsIcon.setVisibility(View.VISIBLE);
            showWinsIcon = true;
        } else {
            //max unlocked
            winsLabel.setText(Html.fromHtml(getString(R.string.select_paddock_wins_complete, wins)));
            winsIcon.setVisibility(View.GONE);
        }

        // The checks run in a fixed order, and the first match wins. A selected tyre gets a green
        // check with the button disabled. A default tyre gets a grey check and an owned tyre a
        // dark check, both enabled. An unavailable tyre hides its button and shows the overlay. A
        // locked tyre shows a lock, or an enabled unlock icon when the current step has enough
        // wins.
        for (GarageItemRacing.TyreState.Tyre tyre : GarageItemRacing.TyreState.Tyre.values()) {
            RelativeLayout group = groupForTyre(tyre);

            @ColorInt int textColor;
            String text = "{fa-check}";
            boolean showOverlay = false;
            boolean showButton = true;
            // Stays false for the selected tyre, so tapping the current choice does nothing.
            boolean isEnabled = false;

            boolean isSelected = state.isSelected(tyre);
            if(!isSelected)
            {
                if(state.isDefault(tyre)) {
                    textColor = 0xffafafaf;
                    isEnabled = true;
                } else if(state.isUnlocked(tyre)) {
                    textColor = 0xff2f2f2f;
                    isEnabled = true;
                }
                else if(state.isUnavailable(tyre)) {
                    text = "";
                    // The colour is never applied, because showButton is false for this case.
                    textColor = 0;
                    showButton = false;
                    showOverlay = true;
                    isEnabled = true;
                }
                else if(!showWinsIcon)
                {
                    //tyre not owned, all unlock steps complete
                    textColor = 0xffdecd2b;
                    text = "{fa-lock}";
                }
                else {
                    // Once the step's wins are reached, every locked tyre gets an enabled unlock
                    // button and the player picks which one the step unlocks. Otherwise locked
                    // tyres stay disabled.
                    if(canProgress) {
                        text = "{fa-unlock}";
                        textColor = 0xffff002b;
                        isEnabled = true;
                    } else {
                        textColor = 0xffdecd2b;
                        text = "{fa-lock}";
                    }
                }
            }
            else {
                textColor = 0xff73df72;
            }

            IconButton button = group.findViewById(R.id.button);

            if (showButton) {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
                button.setTextColor(textColor);
                button.setEnabled(isEnabled);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift.
                button.setVisibility(View.INVISIBLE);
            }

            group.findViewById(R.id.overlay).setVisibility(showOverlay ? View.VISIBLE : View.GONE);
        }

        // Inserts the spec's short name and tyre configuration into an HTML-formatted string
        // resource.
        CharSequence title = Html.fromHtml(getString(R.string.select_paddock_tyre_title, item.getSpec().specShortName, item.getSpec().tyreConfig));
        titleLabel.setText(title);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dialog_paddock_select_tyre, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);

        // When restored from saved state, the dialog dismisses itself and skips wiring, rendering
        // and registration. The views are still bound, so onDestroyView can unbind them.
        if(savedInstanceState != null) {
            dismiss();
            return fragmentView;
        }

        headerView.setLeftButtonListener(view -> close());

        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.STD, tyreRowStandard);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.PER, tyreRowPerformance);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.SLK, tyreRowSlick);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.AS, tyreRowAllSeason);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.OR, tyreRowOffRoad);

        // Each listener captures its own tyre, so all rows share one click path.
        tyreRowStandard.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.STD));
        tyreRowPerformance.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.PER));
        tyreRowSlick.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.SLK));
        tyreRowAllSeason.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.AS));
        tyreRowOffRoad.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.OR));

        GarageItem item = GarageState.getInstance().getItem(uuid);
        updateWithVehicle(item, raceDay);

        // Registered after the first render; onDestroyView removes the matching registration.
        GarageState.getInstance().registerHolder(uuid, this);

        return fragmentView;
    }

    protected void close() {
        // Unlike dismiss, dismissAllowingStateLoss does not throw if state has already been saved,
        // which matters when a network callback closes the dialog late.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is null if onCreateView never ran.
        if(unbinder != null) unbinder.unbind();

        GarageState.getInstance().unregisterHolder(uuid, this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super builds the dialog, or the full-screen theme is not
        // applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    protected class OnRowButtonClickListener implements View.OnClickListener {
        GarageItemRacing.TyreState.Tyre tyre;

        OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre t) {
            tyre = t;
        }

        @Override
        public void onClick(View view) {
            final Activity activity = getActivity();
            if(activity == null) return;

            GarageItem item = GarageState.getInstance().getItem(uuid);
            // State is read again at click time, so the decision uses current data rather than
            // what was last rendered.
            GarageItemRacing.TyreState state = SelectTyreDialogFragment.getTyreStateFromItem(item, raceDay);

            // Any tyre whose isUnlocked is false, including one being unlocked with this click,
            // goes through the confirmation dialog first.
            if(state.isUnlocked(tyre)) {
                doAction(activity, tyre);
            } else {
                new MaterialDialog.Builder(activity)
                        .title(R.string.select_tyre_unlock_confirm_title)
                        .content(R.string.select_tyre_unlock_confirm_content)
                        .positiveText(R.string.select_tyre_unlock_confirm_positive)
                        .negativeText(R.string.select_tyre_unlock_confirm_negative)
                        .onPositive((dialog, which) -> {
                            doAction(activity, tyre);
                        })
                        .show();
            }
        }

        /**
         * Covers the whole row area with the loading overlay, then sends the item, tyre and race
         * day to RacingService.
         */
        protected void doAction(Activity activity, GarageItemRacing.TyreState.Tyre tyre) {
            loadingOverlay.setVisibility(View.VISIBLE);
            RacingService.setTyresForCapture(uuid, tyre, raceDay, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject object) {
                    super.onSuccess(object);

                    // The dialog closes only when the response carries both a "success" key and a
                    // "dismiss" key; otherwise it stays open.
                    if(!object.has("success") || !object.has("dismiss")) return;
                    close();
                }

                @Override
                public void onDone(boolean success, int responseCode, JSONObject resultObject) {
                    super.onDone(success, responseCode, resultObject);

                    if(loadingOverlay != null) {
                        // Posting moves the hide onto the UI thread. The second null check covers
                        // bindings being cleared between posting and running.
                        loadingOverlay.post(() -> {
                            if(loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }
}
