/*
 * A four-tab header bar. A tap on an icon is passed to a delegate that is held weakly, and it does
 * not change the tab on its own. setActiveTab moves a backing view under the chosen tab with a
 * left margin, chooses each icon's drawable from its active and attention state, and shows or
 * hides the three dividers. Attention flags are stored for each tab and only appear when
 * setActiveTab runs again, which the overridden invalidate does. The constructor inflates and
 * binds the layout, converts the margins to pixels, and then applies the rmhvActiveTab attribute.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.peldevik.chopshop.R;

public class RacingMenuHeaderView extends FrameLayout
{

	/**
	 * The four click handlers each map one icon to its Tab and do nothing if no delegate is set or
	 * it has been collected.
	 */
	@OnClick(R.id.icon1)
	protected void onTab1Clicked()
	{
		final Delegate delegate = getDelegate();

		if(delegate != null)
		{
			delegate.onHeaderViewTabSelected(Tab.ROOT);
		}
	}

	@OnClick(R.id.icon2)
	protected void onTab2Clicked()
	{
		final Delegate delegate = getDelegate();

		if(delegate != null)
		{
			delegate.onHeaderViewTabSelected(Tab.STATS);
		}
	}

	@OnClick(R.id.icon3)
	protected void onTab3Clicked()
	{
		final Delegate delegate = getDelegate();

		if(delegate != null)
		{
			delegate.onHeaderViewTabSelected(Tab.CHALLENGES);
		}
	}

	@OnClick(R.id.icon4)
	protected void onTab4Clicked()
	{
		final Delegate delegate = getDelegate();

		if(delegate != null)
		{
			delegate.onHeaderViewTabSelected(Tab.SKILLS);
		}
	}

	/**
	 * The ordinals index tabLeftMarginPx, tabsDoRequireAttention and tabIcons, so this order must
	 * match those arrays and the icon ids.
	 */
	public enum Tab
	{
		ROOT, STATS, CHALLENGES, SKILLS
	}

	@BindView(R.id.activeBacking)
	protected View activeTabView;

	@BindViews({R.id.divider1, R.id.divider2, R.id.divider3})
	protected List<View> tabDividers;

	@BindViews({R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4})
	protected List<ImageView> tabIcons;

	Tab activeTab;

	/**
	 * The left margin for the active tab view in DP. Not yet converted to pixels.
	 */
	int[] tabLeftMarginPx	= new int[]{0, 74, 150, 220};

	/**
	 * A weak reference, so the header does not keep its delegate alive; it stays null until
	 * setDelegate is called.
	 */
	private WeakReference<Delegate> delegate;

	public interface Delegate
	{
		void onHeaderViewTabSelected(Tab tab);
	}

	public RacingMenuHeaderView(final Context context)
	{
		this(context, null);
	}

	public RacingMenuHeaderView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Attention flags indexed by Tab ordinal, all false at first; field initializers run before
	 * the constructor body, so they exist when the constructor calls setActiveTab.
	 */
	boolean[] tabsDoRequireAttention	= new boolean[]{false, false, false, false};

	public RacingMenuHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// attachToRoot is true so the children land in this FrameLayout, and this must run before
		// ButterKnife.bind looks them up.
		LayoutInflater.from(context).inflate(R.layout.racing_menu_header_view, this, true);
		ButterKnife.bind(this);

		final TypedArray a;

		// Convert the tab positions from DP to pixels
		for(int i	= 0; i < Tab.values().length; i++)
		{
			// Converts in place, once per instance; for example, 74 dp at a density of 2 becomes
			// 148 px. The loop needs the array to have one entry per Tab.
			tabLeftMarginPx[i]	= (int) DimensionHelper.dpToPx(context, tabLeftMarginPx[i]);
		}

		// attrs is null when the one-argument constructor is used, and the attribute then falls
		// back to the default below.
		a	= context.getTheme().obtainStyledAttributes(attrs, R.styleable.RacingMenuHeaderView, 0, 0);

		try
		{
			// The integer is used as an ordinal, so 0 (the default) selects ROOT and 2 selects
			// CHALLENGES.
			final int activeTabIntValue	= a.getInt(R.styleable.RacingMenuHeaderView_rmhvActiveTab, 0);

			setActiveTab(Tab.values()[activeTabIntValue]);
		}
		finally
		{
			// Recycling happens in finally, so the TypedArray is returned even if setActiveTab
			// throws.
			a.recycle();
		}
	}

	public void setDelegate(final Delegate delegate)
	{
		this.delegate	= new WeakReference<>(delegate);
	}

	public Delegate getDelegate()
	{
		return delegate != null
				?	delegate.get()
				:	null;
	}

	public void setActiveTab(final Tab activeTab)
	{
		this.activeTab	= activeTab;

		final int tabPosition	= activeTab.ordinal();

		// Move the activeTabView to the correct position
		final ConstraintLayout.LayoutParams params	= (ConstraintLayout.LayoutParams) activeTabView.getLayoutParams();
		params.setMargins(tabLeftMarginPx[tabPosition], 0, 0, 0);
		// Setting the params back is what makes the changed margin take effect in layout.
		activeTabView.setLayoutParams(params);

		// Set the icons
		final Tab[] tabs	= Tab.values();

		for(int i	= 0; i < tabs.length; i++)
		{
			final Tab				tab			= tabs[i];
			final boolean			tabIsActive	= i == tabPosition;
			final ImageView			imageView	= tabIcons.get(i);
			// ACTIVE wins over ATTENTION, so a flagged tab shows its active icon while selected.
			final TabState			state		= tabIsActive
													?	TabState.ACTIVE
													:	tabRequiresAttention(tab)
														?	TabState.ATTENTION
														:	TabState.NONE;
			final @DrawableRes int	drawable	= getDrawableResourceForTab(tab, state);

			imageView.setImageResource(drawable);
		}

		// Hide/show the tab dividers as necessary
		tabDividers.get(0).setVisibility(tabPosition >= 2 ? VISIBLE : GONE);
		// The three rules hide the dividers beside the active tab. With STATS active (1), divider
		// 0 and divider 1 are hidden and divider 2 is shown; with SKILLS (3), dividers 0 and 1 are
		// shown and divider 2 is hidden.
		tabDividers.get(1).setVisibility(tabPosition == 0 || tabPosition == 3 ? VISIBLE : GONE);
		tabDividers.get(2).setVisibility(tabPosition > 1 ? GONE : VISIBLE);
	}

	/**
	 * Set the requires attention state for a tab.
	 *
	 * @param tab
	 * 	The tab to set requires attention on.
	 * @param doesRequireAttention
	 * 	Flag indicating if the tab requires attention or not.
	 * @param invalidate
	 * 	Flag indicating whether the view should invalidate or not.
	 */
	public void setTabRequiresAttention(final Tab tab, final boolean doesRequireAttention, final boolean invalidate)
	{
		final int tabIndex	= tab.ordinal();

		if(doesRequireAttention != tabsDoRequireAttention[tabIndex])
		{
			tabsDoRequireAttention[tabIndex]	= doesRequireAttention;
		}

		// With invalidate false the flag is only stored, and the icons keep their old look until
		// setActiveTab or invalidate runs.
		if(invalidate)
		{
			invalidate();
		}
	}

	/**
	 * Rebuilds the tab visuals instead of calling the FrameLayout version; redrawing comes from
	 * the child setters that setActiveTab calls.
	 */
	@Override
	public void invalidate()
	{
		setActiveTab(activeTab);
	}

	protected boolean tabRequiresAttention(final Tab tab)
	{
		return tabsDoRequireAttention[tab.ordinal()];
	}

	/**
	 * Every Tab and TabState pair returns inside the switches, so the placeholder is reached only
	 * for a constant they do not list.
	 */
	private static @DrawableRes int getDrawableResourceForTab(final Tab tab, final TabState state)
	{
		switch (tab)
		{
			case ROOT:
			{
				switch (state)
				{
					case NONE:	return R.drawable.racing_menu_header_icon_root;	//Normal icon
					case ATTENTION:	return R.drawable.racing_menu_header_icon_root_attention;	//Attention icon
					case ACTIVE:	return R.drawable.racing_menu_header_icon_root_active;	//Active tab icon
				}

				break;
			}
			case CHALLENGES:{
				switch (state)
				{
					case NONE:	return R.drawable.racing_menu_header_icon_challenges;	//Normal icon
					case ATTENTION:	return R.drawable.racing_menu_header_icon_challenges_attention;	//Attention icon
					case ACTIVE:	return R.drawable.racing_menu_header_icon_challenges_active;	//Active tab icon
				}

				break;
			}
			case STATS:{
				switch (state)
				{
					case NONE:	return R.drawable.racing_menu_header_icon_stats;	//Normal icon
					case ATTENTION:	return R.drawable.racing_menu_header_icon_stats_attention;	//Attention icon
					case ACTIVE:	return R.drawable.racing_menu_header_icon_stats_active;	//Active tab icon
				}

				break;
			}
			case SKILLS:{
				switch (state)
				{
					case NONE:	return R.drawable.racing_menu_header_icon_skills;	//Normal icon
					case ATTENTION:	return R.drawable.racing_menu_header_icon_skills_attention;	//Attention icon
					case ACTIVE:	return R.drawable.racing_menu_header_icon_skills_active;	//Active tab icon
				}

				break;
			}
		}

		return R.drawable.placeholder;
	}

	private enum TabState
	{
		NONE, ATTENTION, ACTIVE
	}

}
