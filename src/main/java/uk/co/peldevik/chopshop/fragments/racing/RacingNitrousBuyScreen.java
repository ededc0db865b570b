/*
 * Lets the player spend gold on nitrous tanks using a slider, where each step is 5 tanks at 10
 * gold per tank and the top step is set by the player's gold. Once player state is ready, the
 * screen sizes the slider and registers for state changes. Later invalidations redraw it without
 * moving the slider, always on the main thread. A purchase asks for confirmation, shows a loading
 * overlay and calls PremiumService, then refreshes on the reply. A null unbinder marks the views
 * as gone, and each deferred UI callback checks it before touching them.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RacingNitrousBuyScreen extends Fragment implements PlayerState.PlayerStateHolder {
    // Life
    private Unbinder unbinder;

    // Elements
    @BindView (R.id.header)                 protected HeaderView headerView;
    @BindView (R.id.loadingOverlay)         protected View loadingOverlay;
    @BindView (R.id.nitrousReadout)         protected EuroTextView nitrousReadout;
    @BindView (R.id.nitrousLow)             protected EuroTextView nitrousLow;
    @BindView (R.id.nitrousHigh)            protected EuroTextView nitrousHigh;
    @BindView (R.id.nitrousSlider)          protected SeekBar seekBar;
    @BindView (R.id.purchaseButton)         protected EuroButton purchaseButton;
    @BindView (R.id.purchaseButtonLabel)    protected EuroTextView purchaseButtonLabel;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_nitrous, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Back pops the parent fragment's child back stack to leave this screen, and does nothing
        // when there is no parent.
        headerView.setLeftButtonListener(v -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                parentFragment.getChildFragmentManager().popBackStackImmediate();
            }
        });

        // The right header button opens the store dialog on its gold pane as a child of this
        // fragment.
        headerView.setRightButtonListener(v -> StoreSplashDialogFragment.newInstance(
                this.getClass(),
                StoreSplashDialogFragment.StorePane.GOLD
        ).show(getChildFragmentManager(), "store_dialog"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateUiForSlider();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }
        });

        // PlayerState is read only once state is ready. The null check skips the update if the
        // view was destroyed while waiting. The holder is registered only after the first full
        // update, so invalidations always find a sized slider.
        StateCoordinator.awaitState(() -> {
            if (unbinder == null) return;
            updateUiForStateChange(true);
            PlayerState.getInstance().registerHolder(this);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        // Unregisters so that PlayerState stops calling into a screen whose views have been
        // released.
        PlayerState.getInstance().unregisterHolder(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayerStateInvalidated() {
        Runnable r = () -> {
            if (unbinder == null) return;
            updateUiForStateChange(false);
        };

        // Runs at once on the main thread and otherwise posts to the activity. When the fragment
        // is detached and has no activity, the refresh is dropped.
        if (Looper.getMainLooper() == Looper.myLooper()) r.run();
        else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            }
        }
    }

    private void updateUiForStateChange(boolean needsReset) {
        // each slider step buys 5 tanks for 50 gold, capped at 20 steps
        int maxBuy = Math.min(PlayerState.getInstance().getGold() / 50, 20);


        // Lowering the max below the current progress clamps the progress, so a refresh without
        // reset still reads a valid value in updateUiForSlider.
        seekBar.setMax(maxBuy);

        if (needsReset) {
            seekBar.setProgress(0);
        }

        // The high label shows tanks at the top step. For example, 730 gold gives 14 steps and 70
        // tanks, while 5000 gold caps at 20 steps and 100 tanks.
        nitrousHigh.setText(String.valueOf(maxBuy * 5));
        updateUiForSlider();
    }

    /**
     * Tanks and price come from the slider position alone, so progress 3 gives 15 tanks for 150
     * gold.
     */
    private void updateUiForSlider() {
        int units = seekBar.getProgress();

        int tanks = units * 5;
        int gold = tanks * 10;

        nitrousReadout.setText("NITROUS TANKS: " + tanks);

        if (units > 0) {
            purchaseButtonLabel.setText("BUY " + tanks + " TANKS FOR " + gold + " GOLD");
            purchaseButton.setEnabled(true);
        } else {
            // At zero the label still shows the one-step price, but the button is disabled.
            purchaseButtonLabel.setText("BUY 5 TANKS FOR 50 GOLD");
            purchaseButton.setEnabled(false);
        }
    }

    @OnClick(R.id.purchaseButton)
    protected void onPurchaseButtonClicked() {
        Activity activity = getActivity();
        if (activity == null) return;

        int units = seekBar.getProgress();
        // A zero selection opens no dialog.
        if (units == 0) return;

        int tanks = units * 5;

        // Only the Buy button continues to doBuyAction, and Cancel just closes the dialog.
        new MaterialDialog.Builder(activity).title("Nitrous").content(
            "Are you sure you'd like to buy " + tanks + " nitrous tanks " +
            "for " + tanks * 10 + " gold?"
        ).positiveText("Buy").negativeText("Cancel")
        .onPositive((dialog, which) -> doBuyAction(activity))
        .show();
    }

    private void doBuyAction(Activity activity) {
        // The count sent is whatever the slider holds when Buy is pressed, not a value passed in
        // from the dialog.
        int units = seekBar.getProgress();

        loadingOverlay.setVisibility(View.VISIBLE);

        NetworkCurator.Callback cb = new NetworkCurator.Callback() {
            @Override public void onDone(boolean success, int statusCode, JSONObject data) {
                super.onDone(success, statusCode, data);

                // The reply's UI work is posted to the captured activity's UI thread and skipped
                // if the views were unbound meanwhile. The overlay stays up until this runs.
                activity.runOnUiThread(() -> {
                    if (unbinder == null) return;
                    // The slider resets to zero only when the request succeeded and the reply has
                    // a success key. Otherwise the chosen amount is kept and re-clamped to the
                    // current gold.
                    updateUiForStateChange(success && data.has("success"));
                    loadingOverlay.setVisibility(View.GONE);
                });
            }
        };

        PremiumService.buyNitrousTanks(units, activity, cb);
    }
}
