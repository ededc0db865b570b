/*
 * Shows a full-screen dialog in which the player picks the tyre set for one vehicle in a versus
 * session, then sends that choice to the server. newInstance stores the session ID, the vehicle
 * UUID, the tyre state and a weakly held delegate. onCreateView binds the views, fills five tyre
 * rows with their name, description and image, and styles each row's button from the tyre state
 * and the vehicle's win count. A row button click posts the tyre through VersusService behind a
 * loading overlay, after a confirmation dialog if the tyre state does not report that tyre as
 * unlocked. The delegate hears of a success reply carrying the tyre abbreviation, or of a tap on
 * the header's left button.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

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

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VersusService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class VersusSelectTyreDialogFragment extends DialogFragment {

    /**
     * Callbacks to the host; this class dismisses itself only on the restored-instance path, not
     * after either of these events.
     */
    public interface Delegate {
        void versusSelectTyreDidSucceed(VersusSelectTyreDialogFragment dialog, String tyreAbbr);
        void versusSelectTyreDidCancel(VersusSelectTyreDialogFragment dialog);
    }

    /**
     * None of the bound fields is private, because the matching view binding class assigns them
     * directly; they are null before onCreateView binds and again after onDestroyView unbinds.
     */
    @BindView(R.id.header)
    HeaderView headerView;
    @BindView(R.id.titleLabel)
    EuroTextView titleLabel;
    @BindView(R.id.tyreRowStd)
    protected RelativeLayout tyreRowStandard;
    @BindView(R.id.tyreRowPer)
    protected RelativeLayout tyreRowPerformance;
    @BindView(R.id.tyreRowSlk)
    protected RelativeLayout tyreRowSlick;
    @BindView(R.id.tyreRowAs)
    protected RelativeLayout tyreRowAllSeason;
    @BindView(R.id.tyreRowOr)
    protected RelativeLayout tyreRowOffRoad;
    @BindView(R.id.loadingOverlay)
    protected View loadingOverlay;
    @BindView(R.id.winsIcon)
    IconTextView winsIcon;
    @BindView(R.id.winsLabel)
    EuroTextView winsLabel;

    /**
     * These four fields are set only by newInstance and kept in plain fields, so the system's
     * no-argument re-creation leaves them at their defaults.
     */
    private int sessionId;
    private UUID vehicleUuid;
    private GarageItemRacing.TyreState tyreState;
    /**
     * Held weakly so the dialog does not keep its host alive; a delegate that was collected or
     * never given simply receives no callbacks.
     */
    private WeakReference<Delegate> delegate;

    Unbinder unbinder;

    public static VersusSelectTyreDialogFragment newInstance(int sessionId, UUID vehicleUuid, GarageItemRacing.TyreState tyreState, Delegate delegate) {
        VersusSelectTyreDialogFragment result = new VersusSelectTyreDialogFragment();
        result.sessionId = sessionId;
        result.vehicleUuid = vehicleUuid;
        result.tyreState = tyreState;
        result.delegate = new WeakReference<>(delegate);
        return result;
    }

    /**
     * Returns null when no reference exists or its referent has been collected, so every caller
     * checks for null.
     */
    private Delegate getDelegate() {
        return (delegate != null) ? delegate.get() : null;
    }

    //-------------------------------------------------------------------------------------------
    // UI
    //-------------------------------------------------------------------------------------------

    protected RelativeLayout groupForTyre(GarageItemRacing.TyreState.Tyre tyre) {
        // Maps each tyre to its bound row; any constant not listed falls through to null.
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
     * Each row layout must hold children with the IDs imageView, title and subtitle; the three
     * resource IDs stay 0 if the tyre matches no case.
     */
    protected void renderTyreToGroup(GarageItemRacing.TyreState.Tyre tyre, RelativeLayout tyreGroup) {
        int nameResourceId = 0;
        int descriptionResourceId = 0;
        int imageResourceId = 0;
        switch (tyre) {
            case STD: nameResourceId = R.string.tyre_name_standard; descriptionResourceId = R.string.tyre_description_standard; imageResourceId = R.drawable.lineup_tyres_icon_large_standard; break;
            case PER: nameResourceId = R.string.tyre_name_performance; descriptionResourceId = R.string.tyre_description_performance; imageResourceId = R.drawable.lineup_tyres_icon_large_performance; break;
            case SLK: nameResourceId = R.string.tyre_name_slick; descriptionResourceId = R.string.tyre_description_slick; imageResourceId = R.drawable.lineup_tyres_icon_large_slick; break;
            case AS: nameResourceId = R.string.tyre_name_allseason; descriptionResourceId = R.string.tyre_description_allseason; imageResourceId = R.drawable.lineup_tyres_icon_large_allseason; break;
            case OR: nameResourceId = R.string.tyre_name_offroad; descriptionResourceId = R.string.tyre_description_offroad; imageResourceId = R.drawable.lineup_tyres_icon_large_offroad; break;
        }

        ImageView imageView = tyreGroup.findViewById(R.id.imageView);
        imageView.setImageResource(imageResourceId);

        TextView nameView = tyreGroup.findViewById(R.id.title);
        nameView.setText(nameResourceId);

        TextView descriptionView = tyreGroup.findViewById(R.id.subtitle);
        descriptionView.setText(descriptionResourceId);
    }

    protected void updateWithVehicle(GarageItem garageItem, GarageItemRacing.TyreState tyreState) {
        final int wins = garageItem.getRacing().winCount;
        final int tyresUnlocked = tyreState.getUnlockStep();

        // The loop keeps the step at index tyresUnlocked - 1, not a sum, so wins count from the
        // last step reached: with steps {3, 5, 8}, an unlock step of 2 and 9 wins,
        // winsToUnlockLevel is 5 and winsForLevel is 4. With nothing unlocked it stays 0.
        int winsToUnlockLevel = 0;
        for (int i=0;i<tyresUnlocked;i++)
            winsToUnlockLevel = RacingState.getInstance().getTyreUnlockSteps()[i];
        int winsForLevel = wins - winsToUnlockLevel;

        boolean winsTowardsNext = false;

        // Once the unlock step reaches the length of the step table, every unlock is done, so the
        // label shows the total and the icon hides. Otherwise, continuing the example, winsForNext
        // is steps[2] = 8, and 4 >= 8 is false, so locked tyres stay disabled.
        if (tyresUnlocked >= RacingState.getInstance().getTyreUnlockSteps().length) {
            winsLabel.setText(Html.fromHtml(getString(R.string.select_paddock_wins_complete, wins)));
            winsIcon.setVisibility(View.GONE);
        } else {
            int winsForNext = RacingState.getInstance().getTyreUnlockSteps()[tyresUnlocked];
            winsTowardsNext = winsForLevel >= winsForNext;
            winsLabel.setText(Html.fromHtml(getString(R.string.select_paddock_wins, winsForLevel, winsForNext)));
            winsIcon.setVisibility(View.VISIBLE);
        }

        for (GarageItemRacing.TyreState.Tyre tyre : GarageItemRacing.TyreState.Tyre.values()) {
            RelativeLayout tyreGroup = groupForTyre(tyre);

            boolean selected = tyreState.isSelected(tyre);

            String icon = "{fa-check}";
            int color = 0;
            boolean showButton = true;
            boolean enableButton = true;
            boolean showOverlay = false;

            // Branch order sets precedence: a selected tyre is shown disabled whatever else holds,
            // then default, unlocked and unavailable are tested before the win-count lock. Only an
            // unmet win target disables a locked button; a met one shows an enabled unlock icon.
            if (selected) {
                color = 0xFF73DF72;
                enableButton = false;
            } else {
                if (tyreState.isDefault(tyre)) {
                    color = 0xFFAFAFAF;
                } else if (tyreState.isUnlocked(tyre)) {
                    color = 0xFF2F2F2F;
                } else if (tyreState.isUnavailable(tyre)) {
                    // An unavailable tyre gets an invisible button, so it cannot be clicked, and
                    // the row's overlay is shown instead.
                    icon = "";
                    showButton = false;
                    showOverlay = true;
                } else if (!winsTowardsNext) {
                    icon = "{fa-lock}";
                    color = 0xFFDECD2B;
                    enableButton = false;
                } else {
                    icon = "{fa-unlock}";
                    color = 0xFFFF002B;
                }
            }

            IconButton button = tyreGroup.findViewById(R.id.button);
            if (showButton) {
                button.setVisibility(View.VISIBLE);
                button.setText(icon);
                button.setTextColor(color);
                button.setEnabled(enableButton);
            } else {
                button.setVisibility(View.INVISIBLE);
            }

            tyreGroup.findViewById(R.id.overlay).setVisibility(showOverlay ? View.VISIBLE : View.GONE);
        }

        titleLabel.setText(Html.fromHtml(getString(R.string.select_paddock_tyre_title, garageItem.getSpec().specShortName, garageItem.getSpec().tyreConfig)));
    }

    //-------------------------------------------------------------------------------------------
    // DialogFragment
    //-------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_paddock_select_tyre, container, false);
        // A restored instance lacks the session, vehicle, tyre state and delegate that only
        // newInstance sets, so it closes straight away, unbound.
        if (savedInstanceState != null) {
            dismiss();
            return rootView;
        }
        // Binding comes after the restored-instance check, so the bound fields stay null when that
        // path returns.
        unbinder = ButterKnife.bind(this, rootView);

        // The header's left button reports a cancel to the delegate and does nothing if no
        // delegate is reachable.
        headerView.setLeftButtonListener(v ->{
            Delegate delegate = getDelegate();
            if (delegate != null)
                delegate.versusSelectTyreDidCancel(VersusSelectTyreDialogFragment.this);
        });

        // Static text and images go into each row once here; updateWithVehicle sets only the
        // buttons, overlays and labels that depend on state.
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.STD, tyreRowStandard);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.PER, tyreRowPerformance);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.SLK, tyreRowSlick);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.AS, tyreRowAllSeason);
        renderTyreToGroup(GarageItemRacing.TyreState.Tyre.OR, tyreRowOffRoad);

        // Each row button gets a listener fixed to its own tyre, and onClick passes that tyre on
        // to the server call.
        tyreRowStandard.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.STD));
        tyreRowPerformance.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.PER));
        tyreRowSlick.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.SLK));
        tyreRowAllSeason.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.AS));
        tyreRowOffRoad.findViewById(R.id.button).setOnClickListener(new OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre.OR));

        // Reads the vehicle from the garage state by UUID; the tyre state given to newInstance is
        // used as is, and nothing here refreshes it after a server reply.
        updateWithVehicle(GarageState.getInstance().getItem(vehicleUuid), tyreState);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, which builds the dialog with the theme
        // set here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null if onCreateView never ran or closed a restored instance.
        if (unbinder != null)
            unbinder.unbind();
    }

    //-------------------------------------------------------------------------------------------
    // OnRowButtonClickListener
    //-------------------------------------------------------------------------------------------

    protected class OnRowButtonClickListener implements View.OnClickListener {

        GarageItemRacing.TyreState.Tyre tyre;

        OnRowButtonClickListener(GarageItemRacing.TyreState.Tyre tyre) {
            this.tyre = tyre;
        }

        @Override
        public void onClick(View v) {
            // A click that arrives after the fragment has left its activity is ignored, since both
            // paths need the activity.
            final Activity activity = getActivity();
            if (activity == null) return;

            // A tyre the tyre state reports as unlocked is sent at once; any other enabled button,
            // such as the unlock icon, first asks for confirmation and sends only on the positive
            // choice.
            if (tyreState.isUnlocked(tyre)) {
                doAction(activity, tyre);
            } else {
                new MaterialDialog.Builder(activity)
                        .title(R.string.select_tyre_unlock_confirm_title)
                        .content(R.string.select_tyre_unlock_confirm_content)
                        .positiveText(R.string.select_tyre_unlock_confirm_positive)
                        .negativeText(R.string.select_tyre_unlock_confirm_negative)
                        .onPositive((dialog, which) -> doAction(activity, tyre))
                        .show();
            }
        }

        void doAction(Activity activity, GarageItemRacing.TyreState.Tyre tyre) {
            // The overlay is shown before the request and hidden in onDone, which runs for both
            // outcomes.
            loadingOverlay.setVisibility(View.VISIBLE);

            VersusService.setTyresForCapture(sessionId, tyre, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject reportObject) {
                    super.onSuccess(reportObject);
                    // A reply without a success key is ignored here; with one, a missing tyre_abbr
                    // throws JSONException, which is printed and skips the delegate.
                    if (reportObject.has("success")) {
                        try {
                            String tyreAbbr = reportObject.getString("tyre_abbr");

                            Delegate delegate = getDelegate();
                            if (delegate != null)
                                delegate.versusSelectTyreDidSucceed(VersusSelectTyreDialogFragment.this, tyreAbbr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onDone(boolean success, int responseCode, JSONObject body) {
                    super.onDone(success, responseCode, body);
                    // The field is checked on both sides of post because onDestroyView may unbind
                    // and null it between this call and the queued task running; post queues the
                    // hide on the view's thread.
                    if (loadingOverlay != null)
                        loadingOverlay.post(() -> {
                            if (loadingOverlay != null)
                                loadingOverlay.setVisibility(View.GONE);
                        });
                }
            });
        }
    }

}
