/*
 * Wires LeaderboardFragment's views and click handlers to a view hierarchy and can release them
 * again. The constructor finds each view by id, checks its type, stores it in the fragment's
 * field, and gives the four tab buttons and the filter bar debouncing click listeners that call
 * the fragment's handlers. unbind nulls the fields and removes those listeners, and a second call
 * throws.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class LeaderboardFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which is how a second unbind is detected.
	 */
	private LeaderboardFragment target;

	/**
	 * These keep the views that received click listeners, so unbind can detach them without
	 * looking them up again.
	 */
	private View view7f090382;
	private View view7f090383;
	private View view7f090381;
	private View view7f090384;
	private View view7f090357;

	@UiThread
	public LeaderboardFragment_ViewBinding(final LeaderboardFragment target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws if the id is missing or the view has another type, using
		// the quoted text in the message.
		target.headerView = Utils.findRequiredViewAsType(source, R.id.leaderboardHeaderView, "field 'headerView'", HeaderView.class);
		target.areaImageView = Utils.findRequiredViewAsType(source, R.id.leaderboardLocationImage, "field 'areaImageView'", ImageView.class);
		target.timeImageView = Utils.findRequiredViewAsType(source, R.id.leaderboardTimeImage, "field 'timeImageView'", ImageView.class);
		target.areaTextView = Utils.findRequiredViewAsType(source, R.id.leaderboardLocationName, "field 'areaTextView'", TextView.class);
		target.timeTextView = Utils.findRequiredViewAsType(source, R.id.leaderboardTimeName, "field 'timeTextView'", TextView.class);
		target.iconTextView = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterIcon, "field 'iconTextView'", TextView.class);
		// One lookup serves both the field and the click listener, so the message names both.
		view = Utils.findRequiredView(source, R.id.leaderboardSplitPlayerMoney, "field 'togglePlayerMoney' and method 'onPlayerMoneyTabClicked'");
		target.togglePlayerMoney = Utils.castView(view, R.id.leaderboardSplitPlayerMoney, "field 'togglePlayerMoney'", EuroButton.class);
		view7f090382 = view;
		// The debouncing listener drops clicks that arrive in quick succession before calling the
		// handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPlayerMoneyTabClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.leaderboardSplitSeasonMoney, "field 'toggleSeasonMoney' and method 'onSeasonMoneyTabClicked'");
		target.toggleSeasonMoney = Utils.castView(view, R.id.leaderboardSplitSeasonMoney, "field 'toggleSeasonMoney'", EuroButton.class);
		view7f090383 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSeasonMoneyTabClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.leaderboardSplitDealershipMoney, "field 'toggleDealerMoney' and method 'onDealershipMoneyTabClicked'");
		target.toggleDealerMoney = Utils.castView(view, R.id.leaderboardSplitDealershipMoney, "field 'toggleDealerMoney'", EuroButton.class);
		view7f090381 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDealershipMoneyTabClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.leaderboardSplitUniqueCaptures, "field 'toggleUniqueCaptures' and method 'onUniqueCapturesTabClicked'");
		target.toggleUniqueCaptures = Utils.castView(view, R.id.leaderboardSplitUniqueCaptures, "field 'toggleUniqueCaptures'", EuroButton.class);
		view7f090384 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onUniqueCapturesTabClicked();
			}
		});
		target.listView = Utils.findRequiredViewAsType(source, R.id.leaderboardList, "field 'listView'", RecyclerView.class);
		// The filter bar is bound only for its click and is stored in no fragment field.
		view = Utils.findRequiredView(source, R.id.leaderboardFilterBar, "method 'onFilterBarClicked'");
		view7f090357 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onFilterBarClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// The target is cleared first, and then every view field is nulled and every click
		// listener removed. LeaderboardFragment's async callbacks rely on the fields being null
		// after this.
		LeaderboardFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.headerView = null;
		target.areaImageView = null;
		target.timeImageView = null;
		target.areaTextView = null;
		target.timeTextView = null;
		target.iconTextView = null;
		target.togglePlayerMoney = null;
		target.toggleSeasonMoney = null;
		target.toggleDealerMoney = null;
		target.toggleUniqueCaptures = null;
		target.listView = null;

		view7f090382.setOnClickListener(null);
		view7f090382 = null;
		view7f090383.setOnClickListener(null);
		view7f090383 = null;
		view7f090381.setOnClickListener(null);
		view7f090381 = null;
		view7f090384.setOnClickListener(null);
		view7f090384 = null;
		view7f090357.setOnClickListener(null);
		view7f090357 = null;
	}
}
