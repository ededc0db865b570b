/*
 * Shows a full-screen dialog where the player picks one of five paddock tiers for a race day, and
 * reports the pick or a cancel to a Delegate. onCreateView binds the views and wires the header's
 * left button to cancel. It also hands StateCoordinator a callback that fills in the tier rows
 * from the racing rank, the garage vehicle counts per tier and the paddocks already on that race
 * day. updateTiersWithCounts enables or dims each row, and onTierClicked passes the chosen tier
 * number to the delegate, which decides whether the dialog closes. The back key and the header
 * button both close the dialog and then call onSelectPaddockTierDidCancel.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.HashSet;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class SelectPaddockTierDialogFragment extends DialogFragment implements AsyncFlowAwareFragment {

	/**
	 * The race day and delegate are set directly on fields rather than in an arguments Bundle, so
	 * they are present only on instances built through this method.
	 */
	public static SelectPaddockTierDialogFragment newInstance(RaceDay.Name aRaceDay, Delegate aDelegate) {
		SelectPaddockTierDialogFragment fragment = new SelectPaddockTierDialogFragment();
		fragment.delegate = aDelegate;
		fragment.raceDay = aRaceDay;
		return fragment;
	}

	@BindView(R.id.selectTierHeader) HeaderView headerView;
	@BindView(R.id.selectTier5) RelativeLayout tier5View;
	@BindView(R.id.selectTier4) RelativeLayout tier4View;
	@BindView(R.id.selectTier3) RelativeLayout tier3View;
	@BindView(R.id.selectTier2) RelativeLayout tier2View;
	@BindView(R.id.selectTier1) RelativeLayout tier1View;

	@BindView(R.id.packageLabelTier5) EuroTextView tier5Label;
	@BindView(R.id.packageLabelTier4) EuroTextView tier4Label;
	@BindView(R.id.packageLabelTier3) EuroTextView tier3Label;
	@BindView(R.id.packageLabelTier2) EuroTextView tier2Label;
	@BindView(R.id.packageLabelTier1) EuroTextView tier1Label;

	protected RaceDay.Name raceDay;
	protected Delegate delegate;

	/**
	 * Stays null when onCreateView dismisses early on a saved state, which is why onDestroyView
	 * checks it before unbinding.
	 */
	Unbinder unbinder;

	/**
	 * onSelectPaddockTierDidReturn gets a tier from 1 to 5 and returns true to let the dialog
	 * close itself, or false to keep it open.
	 */
	public interface Delegate {
		boolean onSelectPaddockTierDidReturn(int tier);
		void onSelectPaddockTierDidCancel();
	}

	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_paddock_select_tier, container, false);
		final Activity activity = requireActivity();

		// On a restored instance the views are never bound and no listeners or state callback are
		// set; the bare inflated view is returned while the dialog dismisses.
		if (savedInstanceState != null) {
			dismiss();
			return v;
		}
		this.unbinder = ButterKnife.bind(this, v);

		// The dismiss is requested before the delegate is told of the cancel.
		this.headerView.setLeftButtonListener(view -> {
			close();
			if (this.delegate != null) {
				this.delegate.onSelectPaddockTierDidCancel();
			}
		});

		// The label and view updates are posted to the UI thread, because views may only be
		// changed there, and are dropped once onDestroyView has unbound the labels.
		StateCoordinator.awaitState(() -> activity.runOnUiThread(() -> {
			if (this.tier1Label != null) {
				this.updateTiersWithCounts(RacingState.getInstance().getRank(), GarageState.getInstance().getVehicleCountByTier());
			}
		}));

		return v;
	}

	/**
	 * dismissAllowingStateLoss does not throw if the activity has already saved its state, unlike
	 * dismiss.
	 */
	protected void close() {
		this.dismissAllowingStateLoss();
	}

	/**
	 * counts is read at tier minus one, so counts[0] is tier 1 and counts[4] is tier 5, and it
	 * needs at least five entries. A tier already held by a paddock of this race day shows as in
	 * use and is disabled, and every disabled row is dimmed to 0.4 alpha.
	 */
	protected void updateTiersWithCounts(int rank, int[] counts) {
		// Only tiers 4 and 5 are gated by rank; tiers 1 to 3 are never locked here.
		final boolean isTier5Unlocked = rank >= 6;
		final boolean isTier4Unlocked = rank >= 3;

		final Set<Integer> tiersUsed = new HashSet<>();
		for (Paddock paddock : PaddockState.getInstance().getPaddocks(this.raceDay)) {
			tiersUsed.add(paddock.tier);
		}

		if (!isTier5Unlocked) {
			// The count still required also picks the plural form; for example rank 2 gives 7 - 2
			// = 5 here, and the tier 4 branch gives 4 - 2 = 2.
			int required = 7 - rank;
			this.tier5Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label_locked, required, ChopshopUtils.number_as_word(required))));
			this.tier5Label.setTextColor(0xffff002b);
			this.tier5View.setEnabled(false);
			this.tier5View.setAlpha(0.4f);
		} else if (tiersUsed.contains(5)) {
			this.tier5Label.setText(getResources().getString(R.string.select_paddock_tier_inuse));
			this.tier5Label.setTextColor(0xffddddDD);
			this.tier5View.setEnabled(false);
			this.tier5View.setAlpha(0.4f);
		} else {
			this.tier5Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label, counts[4], ChopshopUtils.number_format(counts[4]))));
			this.tier5Label.setTextColor(0xffddddDD);
			this.tier5View.setEnabled(true);
			this.tier5View.setAlpha(1.f);
		}

		if (!isTier4Unlocked) {
			int required = 4 - rank;
			this.tier4Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label_locked, required, ChopshopUtils.number_as_word(required))));
			this.tier4Label.setTextColor(0xffff002b);
			this.tier4View.setEnabled(false);
			this.tier4View.setAlpha(0.4f);
		} else if (tiersUsed.contains(4)) {
			this.tier4Label.setText(getResources().getString(R.string.select_paddock_tier_inuse));
			this.tier4Label.setTextColor(0xffddddDD);
			this.tier4View.setEnabled(false);
			this.tier4View.setAlpha(0.4f);
		} else {
			this.tier4Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label, counts[3], ChopshopUtils.number_format(counts[3]))));
			this.tier4Label.setTextColor(0xffddddDD);
			this.tier4View.setEnabled(true);
			this.tier4View.setAlpha(1.f);
		}

		// Tiers 1 to 3 set only the text and enabled state, and keep whatever text colour the
		// layout gives.
		if (tiersUsed.contains(3)) {
			this.tier3Label.setText(getResources().getString(R.string.select_paddock_tier_inuse));
			this.tier3View.setEnabled(false);
			this.tier3View.setAlpha(0.4f);
		} else {
			this.tier3Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label, counts[2], ChopshopUtils.number_format(counts[2]))));
			this.tier3View.setEnabled(true);
			this.tier3View.setAlpha(1.f);
		}

		if (tiersUsed.contains(2)) {
			this.tier2Label.setText(getResources().getString(R.string.select_paddock_tier_inuse));
			this.tier2View.setEnabled(false);
			this.tier2View.setAlpha(0.4f);
		} else {
			this.tier2Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label, counts[1], ChopshopUtils.number_format(counts[1]))));
			this.tier2View.setEnabled(true);
			this.tier2View.setAlpha(1.f);
		}

		if (tiersUsed.contains(1)) {
			this.tier1Label.setText(getResources().getString(R.string.select_paddock_tier_inuse));
			this.tier1View.setEnabled(false);
			this.tier1View.setAlpha(0.4f);
		} else {
			this.tier1Label.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.select_paddock_tier_label, counts[0], ChopshopUtils.number_format(counts[0]))));
			this.tier1View.setEnabled(true);
			this.tier1View.setAlpha(1.f);
		}
	}

	@OnClick({R.id.selectTier1, R.id.selectTier2, R.id.selectTier3, R.id.selectTier4, R.id.selectTier5})
	public void onTierClicked(RelativeLayout v) {
		// Disabled rows still receive clicks through the bound listener, so locked or in-use tiers
		// are filtered out here.
		if (!v.isEnabled()) {
			return;
		}

		// With no delegate a click does nothing and the dialog stays open.
		if (this.delegate != null) {
			boolean should_close = false;

			switch (v.getId()) {
				case R.id.selectTier1:
					should_close = this.delegate.onSelectPaddockTierDidReturn(1);
					break;

				case R.id.selectTier2:
					should_close = this.delegate.onSelectPaddockTierDidReturn(2);
					break;

				case R.id.selectTier3:
					should_close = this.delegate.onSelectPaddockTierDidReturn(3);
					break;

				case R.id.selectTier4:
					should_close = this.delegate.onSelectPaddockTierDidReturn(4);
					break;

				case R.id.selectTier5:
					should_close = this.delegate.onSelectPaddockTierDidReturn(5);
					break;

				default:
					break;
			}

			if (should_close) {
				this.close();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null when the view was returned unbound; unbinding clears the label fields, which makes
		// the pending state callback skip its update.
		if (this.unbinder != null) {
			this.unbinder.unbind();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so that the created dialog uses the
		// full-screen theme.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {
			// Only the key-up of the first press counts, so a held back key triggers one cancel;
			// returning true consumes the key so the dialog's own back handling does not also run.
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				this.close();
				if (this.delegate != null) {
					this.delegate.onSelectPaddockTierDidCancel();
				}
				return true;
			}
			return false;
		});
		return dialog;
	}

}
