/*
 * Shows the player's inventory as a grid of fixed-size cells, split into recently added and older
 * items, plus gold, nitrous and credit counts and buttons that open filter and search screens.
 * onCreateView binds the views and derives the column count from the screen width. It then waits
 * on StateCoordinator before the first fill and before registering as a holder of PlayerState and
 * InventoryState; onDestroyView unbinds and unregisters. collectAndFilterInventory runs off the
 * main thread, builds a fresh adapter and layout manager, and posts them to the UI thread. The
 * filter definition is static, so it is shared by all instances and survives view recreation.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.celllayout.CellLayoutManager;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.models.InventoryFilterDefinition;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.utils.items.InventoryLayoutManager;
import uk.co.peldevik.chopshop.views.adapters.InventoryAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class InventoryFragment extends Fragment implements InventoryAdapter.InventoryViewListener,
        PlayerState.PlayerStateHolder, InventoryState.InventoryHolder {

  /**
   * Request code given with setTargetFragment to both the filter and the search screens, so both
   * report back through the same path.
   */
  public static final int REQUEST_FILTER_UPDATE = 1;
  /**
   * Static, so a filter set in one instance stays in force for any later instance; onCreateView
   * creates a default one the first time.
   */
  private static InventoryFilterDefinition filterDefinition;
  @BindView(R.id.inventoryHeader)
  protected HeaderView headerView;
  @BindView(R.id.goldLabel)
  protected EuroTextView goldLabel;
  @BindView(R.id.nitrousLabel)
  protected EuroTextView nitrousLabel;
  @BindView(R.id.creditsLabel)
  protected EuroTextView creditsLabel;
  @BindView(R.id.inventoryFilterButtonSearch)
  protected Button searchButton;
  @BindView(R.id.inventoryFilterLineSearch)
  protected ImageView searchLed;
  @BindView(R.id.inventoryFilterButtonFilter)
  protected Button filterButton;
  @BindView(R.id.inventoryFilterLineFilter)
  protected ImageView filterLed;
  @BindView(R.id.recyclerView)
  protected RecyclerView recyclerView;
  private Unbinder unbinder;
  private int inventoryColumnCount;
  private float cellDimensionPx;
  /**
   * Time of the last accepted item click, used for the 300 ms debounce in onInventoryItemClicked.
   */
  private long lastItemClicked = 0L;
  /**
   * Full unfiltered item list from the last collection. It is written on a background thread and
   * stays null until the first collection runs.
   */
  private List<InventoryItem> inventoryUiList;

  public static InventoryFragment newInstance() {
    InventoryFragment fragment = new InventoryFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_left_inventory, container, false);

    // Without an activity the view is returned unbound, so unbinder stays null and no state
    // callback is queued; onDestroyView copes with that case.
    Activity activity = getActivity();
    if (activity == null) {
      return view;
    }

    unbinder = ButterKnife.bind(this, view);

    headerView.setLeftButtonListener(view1 -> {
      Fragment parentFragment = getParentFragment();
      if (parentFragment != null) {
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        fragmentManager.popBackStackImmediate();
      }
    });

    headerView.setRightButtonListener(view1 -> {
      Context context = getContext();
      if (context != null) {
        new MaterialDialog.Builder(context).content(Html.fromHtml(getString(R.string.racing_inventory_tutorial)))
                .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                .show();
      }
    });

    final int padding = 13; // in dips
    if (filterDefinition == null) {
      filterDefinition = new InventoryFilterDefinition();
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(displayMetrics);

    // Worked example: a width of 1080 px at density 3 gives paddingPx 39 and a cell of 111 px.
    // Content is 1080 − 78 = 1002 px, and 1002 / 111 ≈ 9.03, which floors to 9 columns.
    float viewWidth = displayMetrics.widthPixels;
    int paddingPx = (int) DimensionHelper.dpToPx(activity, padding);

    cellDimensionPx = DimensionHelper.dpToPx(activity, 37.0f); // in pixels

    float contentWidth = viewWidth - (paddingPx * 2);
    float columnCountFloat = contentWidth / cellDimensionPx;
    inventoryColumnCount = (int) Math.floor(columnCountFloat);

    // Margins equal the padding removed in the column calculation, so that many cells fit across.
    // The cast requires the RecyclerView's parent to be a RelativeLayout.
    RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
    mlp.leftMargin = paddingPx;
    mlp.rightMargin = paddingPx;
    recyclerView.setLayoutParams(mlp);

    // The callback may run after the view is destroyed; a null unbinder then skips it. Labels and
    // the grid are filled before registering, so later invalidations only update an already
    // populated screen.
    StateCoordinator.awaitState(() -> {
      if (unbinder == null) {
        return;
      }
      onPlayerStateInvalidated();
      onChildrenInvalidated(InventoryState.getInstance());
      PlayerState.getInstance()
              .registerHolder(this);
      InventoryState.getInstance()
              .registerHolder(this);
    });

    return view;
  }

  /**
   * Replaces the shared definition for every instance, then rebuilds the grid off the main thread.
   */
  public void receiveFilterUpdate(InventoryFilterDefinition filterDefinition) {
    InventoryFragment.filterDefinition = filterDefinition;
    AsyncTask.execute(this::collectAndFilterInventory);
  }

  @OnClick(R.id.inventoryFilterButtonFilter)
  protected void onFilterButtonPressed() {
    // A parent that is not a RacingFragment makes this cast throw; only a missing parent is
    // skipped.
    RacingFragment racingFragment = ((RacingFragment) getParentFragment());
    if (racingFragment != null) {
      InventoryFilterFragment fragment = InventoryFilterFragment.newInstance(filterDefinition);
      fragment.setTargetFragment(this, REQUEST_FILTER_UPDATE);
      racingFragment.presentWith(fragment, false);
    }
  }

  @OnClick(R.id.inventoryFilterButtonSearch)
  protected void onSearchButtonPressed() {
    RacingFragment racingFragment = ((RacingFragment) getParentFragment());
    if (racingFragment != null) {
      InventorySearchFragment fragment = InventorySearchFragment.newInstance(filterDefinition);
      fragment.setTargetFragment(this, REQUEST_FILTER_UPDATE);
      racingFragment.presentWith(fragment, false);
    }
  }

  @Override
  public void onDestroyView() {
    // The guard covers views created without an activity. Clearing unbinder also tells a pending
    // awaitState callback to do nothing.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }

    PlayerState.getInstance()
            .unregisterHolder(this);
    InventoryState.getInstance()
            .unregisterHolder(this);
    super.onDestroyView();
  }// end onDestroyView()

  public List<InventoryItem> getUiInventoryList() {
    return inventoryUiList;
  }

  /**
   * Runs on the AsyncTask executor. It stops early when detached or after unbind, since
   * recyclerView is then null.
   */
  private void collectAndFilterInventory() {
    Activity activity = getActivity();
    if (activity == null || recyclerView == null) {
      return;
    }

    inventoryUiList = InventoryState.getInstance()
            .getItems();
    List<InventoryItem> filteredRecentItems = new ArrayList<>();
    List<InventoryItem> filteredOldItems = new ArrayList<>();

    // Items added before now minus the cutoff count as old. With a cutoff of 86,400,000 ms, an
    // item added 25 hours ago is old and one added 2 hours ago is recent; an item exactly at the
    // cutoff is recent, because before() is false.
    long newDateAdded = System.currentTimeMillis() - InventoryState.getInstance()
            .getRecentItemCutoffDurationMillis();
    Date mostRecentPurchaseDate = new Date(newDateAdded);

    for (InventoryItem item : inventoryUiList) {
      if (filterDefinition.matches(item)) {
        if (item.dateAdded.before(mostRecentPurchaseDate)) {
          filteredOldItems.add(item);
        }
        else {
          filteredRecentItems.add(item);
        }
      }
    }

    // Each section is laid out on its own with the same column count, so the two groups never
    // share a row.
    InventoryLayoutManager.LayoutResult recentItemLayout = InventoryLayoutManager.layoutItems(filteredRecentItems, inventoryColumnCount);
    InventoryLayoutManager.LayoutResult oldItemLayout = InventoryLayoutManager.layoutItems(filteredOldItems, inventoryColumnCount);
    final InventoryAdapter adapter = new InventoryAdapter(inventoryColumnCount, filteredRecentItems, recentItemLayout, filteredOldItems, oldItemLayout, this);

    boolean isFiltering = filterDefinition.isFiltering();
    boolean isSearching = filterDefinition.isSearching();
    final CellLayoutManager layoutManager = new CellLayoutManager(cellDimensionPx, inventoryColumnCount, adapter);

    // View changes must happen on the main thread. recyclerView is checked again because the view
    // may have been destroyed while filtering ran.
    activity.runOnUiThread(() -> {
      if (recyclerView != null) {
        recyclerView.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        // The first fill attaches the adapter; later fills swap it, passing false so existing
        // views are not removed and recycled first.
        if (recyclerView.getAdapter() == null) {
          recyclerView.setAdapter(adapter);
        }
        else {
          recyclerView.swapAdapter(adapter, false);
        }

        // The LEDs use flags read on the background thread, so they match the adapter being
        // installed rather than a definition changed meanwhile.
        filterLed.setVisibility(isFiltering ? View.VISIBLE : View.INVISIBLE);
        searchLed.setVisibility(isSearching ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  @Override
  public void onInventoryItemClicked(InventoryItem item) {
    long currentTimeMillis = System.currentTimeMillis();
    // Clicks less than 300 ms after the last accepted one are ignored. For example, after an
    // accepted click at t=1000, one at 1200 is dropped and one at 1300 is shown. lastItemClicked
    // only moves on accepted clicks.
    if (currentTimeMillis - lastItemClicked < 300L) {
      return;
    }

    lastItemClicked = currentTimeMillis;
    RacingFragment racingFragment = ((RacingFragment) getParentFragment());
    if (racingFragment != null) {
      InventoryTooltipFragment tooltipFragment = InventoryTooltipFragment.newInstance(item);
      racingFragment.presentWith(tooltipFragment, false);
    }
  }// end onInventoryItemClicked()

  @Override
  public void onPlayerStateInvalidated() {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Each label is null-checked because unbind may have cleared it before this runs.
    Runnable runnable = () -> {
      PlayerState playerState = PlayerState.getInstance();
      if (goldLabel != null) {
        goldLabel.setText(ChopshopUtils.number_format(playerState.getGold()));
      }
      if (nitrousLabel != null) {
        nitrousLabel.setText(ChopshopUtils.number_format(playerState.getNitrousCount()));
      }
      if (creditsLabel != null) {
        creditsLabel.setText(ChopshopUtils.number_format(playerState.getVehicleCreditsCount()));
      }
    };
    // Runs at once on the main thread; from any other thread it is posted to the activity's UI
    // thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    }
    else {
      activity.runOnUiThread(runnable);
    }
  }// end onPlayerStateInvalidated()

  @Override
  public void onChildrenInvalidated(InventoryState inventory) {
    // Any inventory change triggers a full re-filter and layout in the background instead of a
    // partial update.
    AsyncTask.execute(this::collectAndFilterInventory);
  }// end onChildrenInvalidated()
}// end class
