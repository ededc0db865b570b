/*
 * Binds a RacingMenuHeaderView's backing view, divider list and icon list, and attaches debounced
 * click listeners to the four icons that call the matching onTab handlers. Each icon is looked up
 * twice, once for its listener and once for the icon list. unbind clears the fields and detaches
 * the listeners, and throws if called a second time.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class RacingMenuHeaderView_ViewBinding implements Unbinder {
	private RacingMenuHeaderView target;

	/**
	 * These keep the clicked icon views so that unbind can remove their listeners.
	 */
	private View view2131296967;
	private View view2131296968;
	private View view2131296969;
	private View view2131296970;

	public RacingMenuHeaderView_ViewBinding(RacingMenuHeaderView target) {
		this(target, target);
	}

	public RacingMenuHeaderView_ViewBinding(final RacingMenuHeaderView target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.activeBacking, "field 'activeTabView'");
		target.activeTabView = view;
		view = Utils.findRequiredView(source, R.id.icon1, "method 'onTab1Clicked'");
		view2131296967 = view;
		// ButterKnife's debouncing listener ignores further clicks until it is re-enabled on a
		// later main-thread pass, so a quick double tap fires once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTab1Clicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.icon2, "method 'onTab2Clicked'");
		view2131296968 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTab2Clicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.icon3, "method 'onTab3Clicked'");
		view2131296969 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTab3Clicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.icon4, "method 'onTab4Clicked'");
		view2131296970 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTab4Clicked();
			}
		});
		// The required lookups throw on a missing id, so the lists hold three and four views in id
		// order, matching the Tab ordinals used for indexing.
		target.tabDividers = Utils.listFilteringNull(
				Utils.findRequiredView(source, R.id.divider1, "field 'tabDividers'"), 
				Utils.findRequiredView(source, R.id.divider2, "field 'tabDividers'"), 
				Utils.findRequiredView(source, R.id.divider3, "field 'tabDividers'"));
		target.tabIcons = Utils.listFilteringNull(
				Utils.findRequiredViewAsType(source, R.id.icon1, "field 'tabIcons'", ImageView.class),
				Utils.findRequiredViewAsType(source, R.id.icon2, "field 'tabIcons'", ImageView.class),
				Utils.findRequiredViewAsType(source, R.id.icon3, "field 'tabIcons'", ImageView.class),
				Utils.findRequiredViewAsType(source, R.id.icon4, "field 'tabIcons'", ImageView.class));
	}

	@Override
	public void unbind() {
		RacingMenuHeaderView target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.activeTabView = null;
		target.tabDividers = null;
		target.tabIcons = null;

		// Removing the listeners stops the icons from keeping a reference to the old target.
		view2131296967.setOnClickListener(null);
		view2131296967 = null;
		view2131296968.setOnClickListener(null);
		view2131296968 = null;
		view2131296969.setOnClickListener(null);
		view2131296969 = null;
		view2131296970.setOnClickListener(null);
		view2131296970 = null;
	}
}
