/*
 * Shows one player's profile in a panel whose single RecyclerView, driven by ProfileAdapter,
 * switches between a profile, a racing and a timeline pane. onCreateView sizes and binds the views
 * and registers the fragment as a timeline observer and back-press handler; onViewCreated reads
 * the player id and queues loadProfileForPlayer, whose network reply goes to
 * renderProfileForPlayer to build the shared ProfileDataModel, pick the first pane and start
 * infinite scrolling. Adapter and timeline callbacks then make network calls whose replies change
 * that model or the timeline entries and post adapter notifications. A null unbinder marks a
 * destroyed view. The nested classes parse racing seasons, tiers and versus victories from server
 * JSON.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileAdapter;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileDataModel;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileTimelineInfiniteLoader;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.fragments.timeline.TimelineInspectCaptureFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineAdapterContract;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineInspectData;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntryAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.supplemental.TimelineTextDisplayFragment;
import uk.co.peldevik.chopshop.models.ProfileEditable;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.ProfileAwardAdapter;

public class ProfileFragment extends Fragment
    implements PopupMenu.OnMenuItemClickListener,
        RaceEntryDialogFragment.RaceEntryDialogDelegate,
        TimelineAdapterContract.Listener,
        ProfileAdapter.Delegate,
        TimelineDataManager.Observer,
        ProfileAwardAdapter.Listener,
        RaceEntryDialogFragment.RaceEntryTimelineDelegate {
  protected int nationId;
  /**
   * Player id read from the "cid" argument in onViewCreated; 0 means no profile is loaded, and the
   * report menu action also refuses to send for 0.
   */
  protected int profileCid = 0;
  /**
   * Set only when the loaded profile belongs to the viewer, and passed to EditProfileFragment
   * together with editableRepresentation.
   */
  protected int editableCid;
  /**
   * Server copy of the editable fields, kept so receiveUpdatedEditable can compare it with the
   * edited copy and notify only the sections that changed.
   */
  protected ProfileEditable editableRepresentation;
  /**
   * Replaced whole by renderProfileForPlayer; most handlers read it without a null check, so they
   * rely on the profile having loaded first.
   */
  ProfileDataModel dataModel;

  /**
   * True when the window is narrower than the 360dp breakpoint; passed to ProfileAdapter when it
   * is created.
   */
  protected boolean isNarrow = false;

  // Views
  @BindView(R.id.profileEditHost) LinearLayout editProfileHostView;
  @BindView(R.id.profileLoading) protected MaterialProgressBar loadingSpinner;
  @BindView(R.id.profileLoadingFailed) protected IconTextView loadingFailedIcon;
  @BindView(R.id.profileLoadingOverlay) protected LinearLayout loadingOverlay;
  @BindView(R.id.profileFeatureTextView) protected TextView featuredTextView;
  @BindView(R.id.profilePositioner) protected ViewGroup positionContainer;
  @BindView(R.id.profileCharNameTextView) protected TextView charNameTextView;
  @BindView(R.id.profileBlurLayer) protected BlurView blurLayer;
  @BindView(R.id.profileButtonClose) protected ImageButton closeButton;
  @BindView(R.id.profileButtonRight) protected ImageButton rightButton;
  @BindView(R.id.recyclerView) protected RecyclerView mainRecyclerView;
  @BindView(R.id.profileAwardInspectGroup) protected Group awardInspectGroup;
  @BindView(R.id.profileAwardInspectRecyclerView) protected RecyclerView awardInspectRecyclerView;
  @BindView(R.id.profileModalHost) protected ViewGroup profileModalHost;

  // Pair indicates the timeline entry containing the race, and the race within the entry to display.
  private Pair<TimelinePublicEntry, TimelinePublicEntry.Race> inspectedRace = null;

  /**
   * Opens on the profile pane with the bottom padding for content drawn under bars.
   */
  public static ProfileFragment newInstance(int cid) {
    return newInstance(cid, Pane.PROFILE, DisplayContext.UNDER_BARS);
  }

  /**
   * Stores the id and the two enums in the arguments bundle, so they survive re-creation and are
   * read back in onViewCreated.
   */
  public static ProfileFragment newInstance(
      int cid,
      Pane initialDisplayPane,
      DisplayContext displayContext) {
    ProfileFragment fragment = new ProfileFragment();

    Bundle args = new Bundle();
    args.putInt("cid", cid);
    args.putSerializable("pane", initialDisplayPane);
    args.putSerializable("displayContext", displayContext);

    fragment.setArguments(args);
    return fragment;
  }

  Unbinder unbinder;

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      ViewGroup container,
      final Bundle savedInstanceState) {
    // The inflated root must be a ViewGroup, because the blur layer below is set up over it.
    View view = inflater.inflate(R.layout.dialog_profile_recycle, container, false);
    // Binding here means every @BindView field is usable from now until onDestroyView unbinds it.
    unbinder = ButterKnife.bind(this, view);

    // Example: on a 340dp-wide window the 360dp breakpoint is not met, so both hosts get
    // min(340dp, 320dp) = 320dp; on a 300dp window they get the full 300dp; on 400dp they get the
    // fixed 360dp.
    final Activity activity = requireActivity();

    // If the window is big enough: 360dp
    // Otherwise: min(320dp, screen width)
    int breakpoint = (int) DimensionHelper.dpToPx(inflater.getContext(), 360);
    int fixed360 = (int) DimensionHelper.dpToPx(inflater.getContext(), 360);
    int tiniestWidth = (int) DimensionHelper.dpToPx(inflater.getContext(), 320);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // The same width goes to the profile container and the edit host, so the edit panel slides in
    // at the profile's own width.
    if (displayMetrics.widthPixels >= breakpoint) {
      positionContainer.getLayoutParams().width = fixed360;
      editProfileHostView.getLayoutParams().width = fixed360;
      isNarrow = false;
    } else {
      positionContainer.getLayoutParams().width = Math.min(displayMetrics.widthPixels, tiniestWidth);
      editProfileHostView.getLayoutParams().width = Math.min(displayMetrics.widthPixels, tiniestWidth);
      isNarrow = true;
    }

    // A blur radius of 1 with auto update on redraws the blur whenever the content beneath
    // changes.
    blurLayer.setupWith((ViewGroup) view)
      .setBlurAlgorithm(new RenderScriptBlur(getContext()))
      .setBlurRadius(1.f)
      .setBlurAutoUpdate(true)
      .setHasFixedTransformationMatrix(false);

    mainRecyclerView.setLayoutManager(
      new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
    mainRecyclerView.setAdapter(new ProfileAdapter(this, isNarrow));
    // Item animators are off on both lists, so pane switches and payload updates redraw in place
    // without animated changes.
    mainRecyclerView.setItemAnimator(null);

    awardInspectRecyclerView.setLayoutManager(
      new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
    awardInspectRecyclerView.setItemAnimator(null);

    // The shadow radius is capped at 25 pixels: at a density of 2, 25dp is 50 pixels, so 25 is
    // used.
    float shadowSize = Math.min(DimensionHelper.dpToPx(activity, 25), 25);
    int shadowColor = ContextCompat.getColor(activity, R.color.colorWhite60);
    charNameTextView.setShadowLayer(shadowSize, 0, 0, shadowColor);

    // A tap on the root view, outside the child views that handle their own clicks, closes the
    // profile like the close button does.
    view.setOnClickListener(v -> onCloseButtonClicked());

    // Registration lets follow, like and entry changes made elsewhere reach this fragment through
    // the TimelineDataManager.Observer methods further down.
    TimelineDataManager.getInstance().registerObserver(this);

    // Passing the fragment as lifecycle owner ties the callback to the fragment's lifecycle; it
    // starts disabled and is enabled only while the award inspector is shown.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedHandler);

    return view;
  }

  @Override
  public void offerLoadVersusVictoriesOpportunity(RacingProfileSeason season, RacingProfileSeasonTier tier) {
    if (tier.isLoadingVersusVictories) {
      return;
    }

    if (tier.versusVictories != null) {
      return;
    }

    final Activity activity = getActivity();
    if (activity == null) return;

    // Set before the request so repeated offers during scrolling do not start a second request for
    // the same tier.
    tier.isLoadingVersusVictories = true;
    ProfilesService.getProfileVersusVictories(
        profileCid,
        season.id,
        tier.tierNo,
        activity,
        new NetworkCurator.Callback() {
          @Override
          public void onSuccess(JSONObject result) {
            super.onSuccess(result);

            if (result.has("versus") && !result.isNull("versus")) {
              try {
                JSONArray versusVictories = result.getJSONArray("versus");
                tier.versusVictories = RacingProfileVersusVictory.fromServer(versusVictories);

                // The list is stored on the tier in all cases, but the adapter is redrawn only if
                // the user is still viewing this season and tier; otherwise the stored list is
                // used when they return to it.
                if (dataModel.racing.selectedSeasonId == season.id
                    && dataModel.racing.selectedSeasonTierNo == tier.tierNo) {
                  activity.runOnUiThread(() -> {
                    ProfileAdapter adapter = (ProfileAdapter) mainRecyclerView.getAdapter();
                    if (adapter != null) {
                      adapter.notifyVersusVictoriesUpdated();
                    }
                  });
                }
              } catch (JSONException exception) {
                ChopshopUtils.reportException(exception);
              }
            }

            // Cleared whether or not the "versus" key was present or parsing failed; a tier whose
            // list stays null is requested again on the next offer.
            tier.isLoadingVersusVictories = false;
          }

          @Override
          public void onFail(int errorCode) {
            super.onFail(errorCode);

            // On failure the list stays null, so a later offer retries the request.
            tier.isLoadingVersusVictories = false;
          }
        });
  }

  @Override // ProfileAdapter.Delegate
  public void onVersusVictoryClicked(RacingProfileVersusVictory victory) {
    Activity activity = getActivity();
    if (activity == null) return;

    loadingOverlay.setVisibility(View.VISIBLE);
    ProfilesService.getProfileVersusResult(victory.raceId, activity, new NetworkCurator.Callback() {
      @Override
      public void onSuccess(JSONObject result) {
        super.onSuccess(result);

        if (result.has("race")) {
          try {
            JSONObject race = result.getJSONObject("race");
            VersusResultsFragment.DataModel victoryData =
                VersusResultsFragment.DataModel.fromServer(race);

            // fromServer may give null, and the fragment may have been detached while waiting; in
            // both cases no dialog is shown.
            if (victoryData != null && isAdded()) {
              RaceEntryDialogFragment.newInstance(victoryData, true, ProfileFragment.this)
                  .show(getChildFragmentManager(), "dialog_versus_result");
            }
          } catch (JSONException exception) {
            ChopshopUtils.reportException(exception);
          }
        }

        // The overlay is hidden on success even when no dialog could be built; the null check
        // covers a view unbound by onDestroyView, since unbinding clears the bound fields.
        activity.runOnUiThread(() -> {
          if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
          }
        });
      }

      @Override
      public void onFail(int errorCode) {
        super.onFail(errorCode);

        // Hides the overlay on failure as well, so the panel never stays covered after a failed
        // request.
        activity.runOnUiThread(() -> {
          if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
          }
        });
      }
    });
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Initialise the recycleview with information that will need to be accessed in Auxiliary data
    // functions.
    Bundle args = getArguments();
    if (args != null) {
      profileCid = args.getInt("cid", 0);

      Pane initialDisplayPane = (Pane) args.getSerializable("pane");
      DisplayContext displayContext = (DisplayContext) args.getSerializable("displayContext");

      // Only the bottom padding changes: 40dp when shown under bars, 10dp otherwise, keeping the
      // last rows clear of the bars.
      mainRecyclerView.setPadding(
          mainRecyclerView.getPaddingLeft(),
          mainRecyclerView.getPaddingTop(),
          mainRecyclerView.getPaddingRight(),
          (int) DimensionHelper.dpToPx(view.getContext(),
              displayContext == DisplayContext.UNDER_BARS ? 40 : 10));

      if (profileCid != 0) {
        // The load is passed to StateCoordinator.awaitState as a deferred action rather than
        // started at once.
        StateCoordinator.awaitState(() -> loadProfileForPlayer(profileCid, initialDisplayPane));
      }
    }
  }

  /**
   * Requests the profile and renders it on the UI thread, but only while the fragment is still
   * added and not being removed. The racing pane needs versus wins at once, so they are asked for
   * only when the profile opens on that pane.
   */
  private void loadProfileForPlayer(
      final int editableCid,
      final Pane initialDisplayPane) {
    final Activity activity = getActivity();
    if (activity != null) {
      boolean includeVersusWins = initialDisplayPane == Pane.RACING;

      ProfilesService.getProfile(
          editableCid,
          includeVersusWins,
          activity,
          new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
              super.onSuccess(result);

              activity.runOnUiThread(() -> {
                if (isAdded() && !isRemoving()) {
                  try {
                    renderProfileForPlayer(activity, editableCid, initialDisplayPane, result);

                  } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                  }
                }
              });
            }

            @Override
            public void onFail(int errorCode) {
              super.onFail(errorCode);

              activity.runOnUiThread(() -> {
                if (isAdded() && !isRemoving()) {
                  try {
                    // A failed request renders with a null response, which shows the failure icon
                    // instead of the profile.
                    renderProfileForPlayer(activity, editableCid, initialDisplayPane, null);

                  } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                  }
                }
              });
            }
          }
      );
    }
  }

  /**
   * Builds the data model from the "profile" object, pushes it into both adapters and fills the
   * header. Its last steps select the first pane and start infinite scrolling, both of which read
   * the new dataModel, so the field must be assigned before them.
   */
  private void renderProfileForPlayer(
      Activity activity,
      int editableCid,
      final Pane initialDisplayPane,
      final JSONObject response) throws JSONException {
    // Null comes only from the failure path of loadProfileForPlayer; the spinner is swapped for
    // the failure icon and the overlay stays up.
    if (response == null) {
      loadingFailedIcon.setVisibility(View.VISIBLE);
      loadingSpinner.setVisibility(View.GONE);
      return;
    }

    JSONObject result = response.getJSONObject("profile");

    ProfileDataModel newDataModel = new ProfileDataModel();
    // All three hydrate steps read the same "profile" object; selectPane needs the racing and
    // timeline parts to decide whether those panes may be shown.
    newDataModel.hydrateBasicProfile(result);
    newDataModel.hydrateRacingProfile(result);
    newDataModel.hydrateTimelineProfile(result);

    dataModel = newDataModel;

    // The adapter was set in onCreateView, so no null check is made here.
    ProfileAdapter adapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    adapter.receiveUpdatedDataModel(newDataModel);

    // Adapter creation needs to wait for the data to have been hydrated.
    awardInspectRecyclerView.setAdapter(new ProfileAwardAdapter(
        newDataModel,
        false,
        false,
        DimensionHelper.dpToPx(activity, 2),
        newDataModel.isSelf,
        this));

    // Name section.
    String charPrepName = "";
    String charPostName = "";
    // Splits off the text after the last '#'. Example: "Ace#12" gives "Ace" and "#12", and "A#B#C"
    // gives "A#B" and "#C". Java's split drops trailing empty parts, so "Ace#" yields one segment
    // and the name is shown unstyled.
    String[] nameSegs = newDataModel.charName.split("#");
    if (nameSegs.length > 1) {
      charPrepName = TextUtils.join("#", Arrays.copyOfRange(nameSegs, 0, nameSegs.length - 1));
      charPostName = "#" + nameSegs[nameSegs.length - 1];

    } else {
      charPrepName = newDataModel.charName;
    }

    SpannableStringBuilder str = new SpannableStringBuilder();
    str.append(charPrepName);
    str.append(charPostName);
    // Only the '#' suffix is styled: light grey and 16dp, running from the end of the prefix to
    // the end of the text.
    if (charPostName.length() > 0) {
      str.setSpan(new ForegroundColorSpan(0xFFDDDDDD), charPrepName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      str.setSpan(new AbsoluteSizeSpan((int) DimensionHelper.dpToPx(activity, 16)), charPrepName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    charNameTextView.setText(str);
    // Selecting the text view is what lets a marquee-style TextView scroll a name that is too
    // long.
    charNameTextView.setSelected(true);

    // Featured text.
    if (newDataModel.featuredCaptureUuid != null) {
      VehicleMake make = VehicleState.getInstance().getMakeByID(newDataModel.featuredCaptureMakeId);
      featuredTextView.setText(make.name + " " + newDataModel.featuredCaptureModelName + " Featured");
      featuredTextView.setVisibility(View.VISIBLE);
    } else {
      featuredTextView.setVisibility(View.GONE);
    }

    // Data for editing profile
    if (newDataModel.isSelf) {
      this.editableCid = editableCid;
      editableRepresentation = ProfileEditable.fromServer(result);
    }

    // Controls
    rightButton.setImageResource(newDataModel.isSelf
        ? R.drawable.profile_button_edit
        : R.drawable.profile_button_menu);

    // Non-smooth, so the list jumps straight to the pane without animating from the top.
    selectPane(initialDisplayPane, false);

    loadingOverlay.setVisibility(View.GONE);
    // The background is made semi-transparent black after the first hide, so later uses of the
    // overlay, such as loading a versus result, dim the profile instead of covering it as the
    // first load did.
    loadingOverlay.setBackgroundColor(0x99000000);

    initialiseInfiniteScrolling();
  }

  /**
   * Adds a scroll listener that fetches older timeline pages once the last row of the timeline
   * pane is visible. Paging starts from the page number, page count and page size in
   * dataModel.timeline, so this must run after renderProfileForPlayer has set the model.
   */
  private void initialiseInfiniteScrolling() {
    FragmentActivity maybeActivity = getActivity();
    if (maybeActivity == null) return;
    final FragmentActivity activity = maybeActivity;

    ProfileAdapter maybeAdapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    if (maybeAdapter == null) return;
    final ProfileAdapter adapter = maybeAdapter;

    final ProfileTimelineInfiniteLoader infiniteLoader = new ProfileTimelineInfiniteLoader(
        profileCid,
        dataModel.timeline.pageNo,
        dataModel.timeline.maxPage,
        dataModel.timeline.perPage,
        activity);
    final LinearLayoutManager layoutManager = (LinearLayoutManager) mainRecyclerView.getLayoutManager();

    mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Guards against starting a second page fetch while one is in flight; read and written only
      // on the UI thread through posts.
      private boolean isLoading = false;

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (!isLoading && adapter.getVisiblePane() == Pane.TIMELINE) {
          // Example: with 25 items, the bottom is reached when the last fully or partly visible
          // position is 24.
          boolean isAtBottom = (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1);
          if (isAtBottom && infiniteLoader.hasOlderItems()) {
            isLoading = true;
            // The adapter's loading row is added through a post, not during the scroll callback
            // itself.
            recyclerView.post(() -> adapter.startLoading());

            // The page fetch runs on a new thread; a null page cancels the loading row, and either
            // result clears isLoading back on the UI thread.
            new Thread(() -> {
              List retrievedPage = infiniteLoader.getOlderItems();
              if (retrievedPage != null) {
                recyclerView.post(() -> {
                  adapter.receivePage(retrievedPage);
                  isLoading = false;
                });
              } else {
                recyclerView.post(() -> {
                  adapter.cancelLoading();
                  isLoading = false;
                });
              }
            }).start();
          }

          super.onScrolled(recyclerView, dx, dy);
        }
      }
    });
  }

  @OnClick(R.id.profileButtonClose)
  protected void onCloseButtonClicked() {
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      fm.popBackStack();
    }
  }

  @OnClick(R.id.profileButtonRight)
  protected void onRightButtonClicked() {
    if (dataModel.isSelf) {
      EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(
          editableCid, editableRepresentation, this);
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(
          R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
      ft.add(R.id.profileEditHost, editProfileFragment);
      ft.addToBackStack(null);
      ft.commit();
    } else {
      final Activity activity = getActivity();
      if (activity != null) {
        PopupMenu popupMenu = new PopupMenu(activity, rightButton);

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.profile_context_menu, popupMenu.getMenu());

        // Follow and Unfollow are mutually exclusive in the menu, chosen by whether this profile's
        // id is in the viewer's following set.
        boolean isFollowing = dataModel.timeline.followingCids.contains(profileCid);
        popupMenu.getMenu().findItem(R.id.profileContextFollow).setVisible(!isFollowing);
        popupMenu.getMenu().findItem(R.id.profileContextUnfollow).setVisible(isFollowing);

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
      }
    }
  }

  @Override // PopupMenu.OnMenuItemClickListener
  public boolean onMenuItemClick(MenuItem item) {
    final Activity activity = getActivity();

    switch (item.getItemId()) {
      case R.id.profileContextFollow:
        if (activity != null) {
          new MaterialDialog.Builder(activity)
              .title("Follow Player")
              .content("Are you sure you want to follow " + dataModel.charName + "?")
              .positiveText("Follow")
              .negativeText(R.string.txt_cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  TimelineService.followPlayer(profileCid, activity, new NetworkCurator.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                      super.onSuccess(result);
                      // Fragment has been destroyed.
                      if (unbinder == null) return;

                      if (result.has("success")) {
                        TimelineDataManager.getInstance().notifyObserversOfResponse(
                            this,
                            result);
                      }
                    }
                  });
                }
              })
              .show();
        }
        break;

      case R.id.profileContextReport:
        if (activity != null) {
          new MaterialDialog.Builder(activity)
              .title(R.string.profile_report_title)
              .content(R.string.profile_report_message)
              .positiveText(R.string.profile_report_positive)
              .negativeText(R.string.profile_report_negative)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  // A report is sent only for a loaded id; the reply is not used by this fragment.
                  if (profileCid != 0) {
                    ProfilesService.reportProfile(
                        profileCid,
                        activity, new NetworkCurator.Callback() {
                          @Override
                          public void onDone(boolean success, int responseCode, JSONObject result) {
                            super.onDone(success, responseCode, result);
                          }
                        });
                  }
                }
              })
              .show();
        }
        break;

      case R.id.profileContextUnfollow:
        if (activity != null) {
          new MaterialDialog.Builder(activity)
              .title("Unfollow Player")
              .content("Are you sure you want to unfollow " + dataModel.charName + "?")
              .positiveText("Unfollow")
              .negativeText(R.string.txt_cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  TimelineService.unfollowPlayer(profileCid, activity, new NetworkCurator.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                      super.onSuccess(result);
                      // Fragment has been destroyed.
                      if (unbinder == null) return;

                      if (result.has("success")) {
                        TimelineDataManager.getInstance().notifyObserversOfResponse(
                            this,
                            result);
                      }
                    }
                  });
                }
              })
              .show();
        }
        break;
    }

    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only REQUEST_EDIT_PROFILE carrying an "editable" extra is applied.
    if (requestCode == EditProfileFragment.REQUEST_EDIT_PROFILE) {
      if (data != null) {
        ProfileEditable editable = (ProfileEditable) data.getSerializableExtra("editable");
        if (editable != null) {
          receiveUpdatedEditable(editable);
        }
      }
    }
  }

  /**
   * Applies changes made in EditProfileFragment. Each of area, bio and avatar updates both
   * dataModel and editableRepresentation and notifies its own adapter section only when it
   * differs, so an unchanged field causes no redraw. Then the preferred race tier may move the
   * current season's default tier.
   */
  void receiveUpdatedEditable(ProfileEditable fromBack) {
    // Fragment has been destroyed.
    if (unbinder == null) return;

    ProfileAdapter adapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    if (adapter == null) return;

    if (fromBack.displayAreaId != editableRepresentation.displayAreaId) {
      dataModel.areaId = fromBack.displayAreaId;
      editableRepresentation.displayAreaId = fromBack.displayAreaId;
      mainRecyclerView.post(() -> adapter.notifyProfileUpdated("Area"));
    }
    // bioText and avatarUrl are compared with equals on the incoming values, so these must not be
    // null in fromBack.
    if (!fromBack.bioText.equals(editableRepresentation.bioText)) {
      dataModel.bio = fromBack.bioText;
      editableRepresentation.bioText = fromBack.bioText;
      mainRecyclerView.post(() -> adapter.notifyProfileUpdated("Bio"));
    }
    if (!fromBack.avatarUrl.equals(editableRepresentation.avatarUrl)) {
      dataModel.avatarUrl = fromBack.avatarUrl;
      editableRepresentation.avatarUrl = fromBack.avatarUrl;
      mainRecyclerView.post(() -> adapter.notifyProfileUpdated("Avatar"));
    }

    // The current season is the first list entry; with no seasons the preferred tier is not even
    // stored.
    if (dataModel.racing.seasonDataList.size() != 0) {
      RacingProfileSeason currentSeason = dataModel.racing.seasonDataList.get(0);
      editableRepresentation.preferRaceTier = fromBack.preferRaceTier;
      if (currentSeason.defaultTierNo != fromBack.preferRaceTier) {
        // A preferred tier of 0 means automatic: the tier with the most matchmade wins becomes the
        // default. The loop reads indices 0 to 4, so the tier list must hold five entries. Because
        // of >=, ties go to the higher tier: wins of 3, 5, 5, null, 0 pick tier 3. If every
        // present tier has 0 wins, the last present tier wins; -1 remains only if all five are
        // null.
        if (fromBack.preferRaceTier == 0) {
          int bestTotalWins = 0;
          int bestTierNo = -1;
          for (int i = 0; i < 5; ++i) {
            RacingProfileSeasonTier thisTier = currentSeason.tiers.get(i);
            if (thisTier != null) {
              if (thisTier.matchmadeWins >= bestTotalWins) {
                bestTotalWins = thisTier.matchmadeWins;
                bestTierNo = thisTier.tierNo;
              }
            }
          }

          if (bestTierNo != -1) {
            currentSeason.defaultTierNo = bestTierNo;
            // The shown tier follows the new default only when the current season is the one being
            // viewed, so a user browsing an older season is not moved.
            if (dataModel.racing.selectedSeasonIndex == 0
                && dataModel.racing.selectedSeasonTierNo != bestTierNo) {
              dataModel.racing.selectedSeasonTierNo = bestTierNo;
              adapter.notifyRacingUpdated("Tier");
            }
          }

        } else if (currentSeason.tiers.get(fromBack.preferRaceTier - 1) != null) {
          currentSeason.defaultTierNo = fromBack.preferRaceTier;
          if (dataModel.racing.selectedSeasonIndex == 0
              && dataModel.racing.selectedSeasonTierNo != fromBack.preferRaceTier) {
            dataModel.racing.selectedSeasonTierNo = fromBack.preferRaceTier;
            adapter.notifyRacingUpdated("Tier");
          }
        }
      }
    }
  }

  /**
   * Setting unbinder to null is the signal that every asynchronous callback in this class checks
   * before touching views.
   */
  @Override
  public void onDestroyView() {
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }

    super.onDestroyView();
  }

  /**
   * Shows a pane and scrolls to it. Racing and timeline fall back to the profile pane when they
   * have no data, so an empty pane is never shown. The profile pane scrolls to the top; the other
   * two put row 1 130dp below the top of the list.
   */
  private void selectPane(Pane selectedPane, boolean smooth) {
    if (selectedPane == Pane.RACING && dataModel.racing.seasonDataList.size() == 0) {
      selectedPane = Pane.PROFILE;
    } else if (selectedPane == Pane.TIMELINE && dataModel.timeline.entries.size() == 0) {
      selectedPane = Pane.PROFILE;
    }

    ((ProfileAdapter)mainRecyclerView.getAdapter()).setVisiblePane(selectedPane);

    if (selectedPane == Pane.PROFILE) {
      if (smooth) {
        mainRecyclerView.smoothScrollToPosition(0);
      } else {
        mainRecyclerView.scrollToPosition(0);
      }
    }
    if (selectedPane == Pane.RACING || selectedPane == Pane.TIMELINE) {
      final int scrollOffset = (int) DimensionHelper.dpToPx(mainRecyclerView.getContext(), 130);

      final LinearLayoutManager layoutManager = (LinearLayoutManager) mainRecyclerView.getLayoutManager();

      if (smooth) {
        // Snapping to the start and adding the offset to the distance makes the smooth scroll stop
        // with row 1 the same 130dp below the top that scrollToPositionWithOffset gives in the
        // non-smooth case.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mainRecyclerView.getContext()) {
          @Override
          public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + scrollOffset;
          }

          @Override
          protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
          }
        };
        smoothScroller.setTargetPosition(1);
        layoutManager.startSmoothScroll(smoothScroller);

      } else {
        layoutManager.scrollToPositionWithOffset(1, scrollOffset);
      }
    }
  }

  @Override // ProfileAdapter.Delegate
  public void onTabButtonRacingClicked(boolean isEnabled) {
    final Context context = getContext();
    if (context == null) return;

    if (!isEnabled) {
      if (dataModel.racing.matchmakingBlockTier != 0) {
        ChopshopUtils.makeToast(context,
            "You can't view this player's paddocks while you have them as a Tier "
                + dataModel.racing.matchmakingBlockTier + " opponent", Toast.LENGTH_SHORT);
      }
    } else {
      selectPane(Pane.RACING, true);
    }
  }

  @Override
  public void onTabButtonProfileClicked() {
    selectPane(Pane.PROFILE, true);
  }

  @Override
  public void onTabButtonTimelineClicked() {
    selectPane(Pane.TIMELINE, true);
  }

  /**
   * Disabled until the award inspector opens; a back press then hides the inspector and disables
   * the handler, so the next back press goes back to the normal back handling.
   */
  private final OnBackPressedCallback backPressedHandler = new OnBackPressedCallback(false) {
    @Override
    public void handleOnBackPressed() {
      awardInspectGroup.setVisibility(View.GONE);
      setEnabled(false);
    }
  };

  @Override
  public void onProfileAwardClicked(int index) {
    awardInspectGroup.setVisibility(View.VISIBLE);
    backPressedHandler.setEnabled(true);
  }

  /**
   * Closing by tapping the background must also disable the back handler, or the next back press
   * would be consumed by an inspector that is already hidden.
   */
  @OnClick(R.id.profileAwardInspectBackgroundClicked)
  protected void onProfileAwardInspectBackgroundClicked() {
    awardInspectGroup.setVisibility(View.GONE);
    backPressedHandler.setEnabled(false);
  }

  @Override
  public void onProfileAwardVisibilityInvalidated() {
    ProfileAdapter adapter;
    if (mainRecyclerView == null) return;
    adapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    if (adapter != null) {
      mainRecyclerView.post(() -> adapter.notifyProfileUpdated("Awards"));
    }
  }

  @Override // TimelineDataManager.Observer
  public void receiveTimelineReplacementEntryFromExternalUpdate(TimelinePublicEntry replacementEntry) {
    // Fragment has been destroyed.
    if (unbinder == null) return;

    ProfileAdapter profileAdapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    if (profileAdapter != null) {
      mainRecyclerView.post(() -> profileAdapter.notifyEntryChanged(replacementEntry, null));
    }
  }

  @Override // TimelineDataManager.Observer
  public void receiveTimelineLikeStatusUpdateFromExternalUpdate(
      int entryId,
      int itemId,
      boolean hasLiked,
      int likeCount) {
    // Fragment has been destroyed.
    if (unbinder == null) return;

    ProfileAdapter profileAdapter = (ProfileAdapter) mainRecyclerView.getAdapter();
    if (profileAdapter != null) {
      mainRecyclerView.post(() -> profileAdapter.updateLikeStatus(entryId, itemId, hasLiked, likeCount));
    }
  }

  @Override // TimelineDataManager.Observer
  public void receiveTimelineResponseFromExternalUpdate(JSONObject result) {
    // Fragment has been destroyed.
    if (unbinder == null) return;

    // The view is checked again inside the post, since onDestroyView may run between posting and
    // running; autoNotify true lets the adapter redraw for the new following set itself.
    mainRecyclerView.post(() -> {
      RecyclerView rv = mainRecyclerView;
      if (rv == null) return;

      ProfileAdapter adapter = (ProfileAdapter) rv.getAdapter();
      handleFollowingDataFromResponse(result, adapter, true);
    });
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestFollow(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry) {
    final Activity activity = getActivity();
    if (activity == null) return;

    new MaterialDialog.Builder(activity)
        .title("Follow Player")
        .content("Are you sure you want to follow " + entry.charName + "?")
        .positiveText("Follow")
        .negativeText(R.string.txt_cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            TimelineService.followPlayer(entry.cid, activity, new NetworkCurator.Callback() {
              @Override
              public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // Fragment has been destroyed.
                if (unbinder == null) return;

                if (result.has("success")) {
                  mainRecyclerView.post(() -> {
                    TimelineDataManager.getInstance().notifyObserversOfResponse(
                        this,
                        result);

                    handleFollowingDataFromResponse(result, adapter, false);
                    adapter.notifyEntryChanged(entry, "Following");
                  });
                }
              }
            });
          }
        })
        .show();
  }

  /**
   * Reads the "following" array of player ids into a set, so duplicate ids collapse, and gives it
   * to the adapter. A reply without the key changes nothing; a parse error is reported and the
   * adapter keeps its old set.
   */
  private void handleFollowingDataFromResponse(
      JSONObject result,
      TimelineAdapterContract adapter,
      boolean autoNotify) {
    if (adapter == null) return;

    if (result.has("following")) {
      try {
        JSONArray followingJson = result.getJSONArray("following");
        Set<Integer> newFollowing = new HashSet<>();

        for (int i = 0; i < followingJson.length(); ++i) {
          newFollowing.add(followingJson.getInt(i));
        }

        adapter.receiveFollowing(newFollowing, autoNotify);
      } catch (JSONException e) {
        ChopshopUtils.reportException(e);
      }
    }
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestComment(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry) {
    final Activity activity = getActivity();
    if (activity == null) return;

    final MaterialDialog sendDialog = new MaterialDialog.Builder(activity)
        .title("Comment")
        .content("Enter a short comment for this entry.")
        .positiveText("Save")
        .negativeText("Cancel")
        .inputRange(0, 180)
        .inputType(InputType.TYPE_CLASS_TEXT)
        .alwaysCallInputCallback()
        .input("", entry.message, (dialog, input) -> {
          // No action.
        })
        .onPositive((dialog, which) -> {
          EditText editor = dialog.getInputEditText();
          if (editor != null) {
            Editable userEntry = editor.getText();
            if (userEntry.toString().equals(entry.message)) return;

            TimelineService.addMessage(entry.id, userEntry.toString(), activity, new NetworkCurator.Callback() {
              @Override
              public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // Fragment has been destroyed.
                if (unbinder == null) return;

                if (result.has("success")) {
                  try {
                    entry.message = result.getString("message");

                    mainRecyclerView.post(() -> adapter.notifyEntryChanged(entry, "Message"));

                    TimelineDataManager.getInstance().notifyObserversOfReplacementEntry(this, entry);

                  } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                  }
                }
              }
            });
          }
        })
        .build();

    // The dialog must be built before its edit field can be changed to wrap over three lines.
    EditText editor = sendDialog.getInputEditText();
    if (editor != null) {
      editor.setSingleLine(false);
      editor.setLines(3);
    }

    sendDialog.show();
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestReorder(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry) {
    final FragmentActivity activity = getActivity();
    if (activity == null) return;

    TimelineService.reorderEntry(entry.id, activity, new NetworkCurator.Callback() {
      @Override
      public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        // Fragment has been destroyed.
        if (unbinder == null) return;

        if (result.has("success")) {
          try {
            entry.isReversed = result.getBoolean("reversed");

            mainRecyclerView.post(() -> adapter.notifyEntryChanged(entry, "Reorder"));

          } catch (JSONException e) {
            ChopshopUtils.reportException(e);
          }
        }
      }
    });
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestRaceView(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry,
      final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Race race) {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    TimelineService.getRaceForInspect(race.id, activity, new NetworkCurator.Callback() {
      @Override
      public void onSuccess(JSONObject result) {
        super.onSuccess(result);

        if (result.has("race") && isAdded()) {
          try {
            JSONObject raceResult = result.getJSONObject("race");
            inspectedRace = new Pair<>(entry, race);

            if (race.type == TimelinePublicEntry.Race.Type.MATCHMAKING) {
              // This local race shadows the parameter; the parameter is still what inspectedRace
              // holds.
              RaceHistory5v5Model race = RaceHistory5v5Model.fromServer(raceResult);
              RaceEntryDialogFragment.newInstance(race, ProfileFragment.this)
                  .show(getChildFragmentManager(), "dialog_matchmaking_result");
            } else {
              VersusResultsFragment.DataModel race = VersusResultsFragment.DataModel.fromServer(raceResult);
              RaceEntryDialogFragment.newInstance(race, true, ProfileFragment.this)
                  .show(getChildFragmentManager(), "dialog_versus_result");
            }
          } catch (JSONException exception) {
            ChopshopUtils.reportException(exception);
          }
        }
      }

      @Override
      public void onDone(boolean success, int responseCode, JSONObject result) {
        super.onDone(success, responseCode, result);

        activity.runOnUiThread(() -> entryAdapter.cancelLoading());
      }
    });
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestVehicleView(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry,
      final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Capture capture) {
    final Activity activity = getActivity();
    if (activity == null) return;
    TimelineService.getCaptureForInspect(capture.id, activity, new NetworkCurator.Callback() {
      @Override
      public void onSuccess(JSONObject result) {
        super.onSuccess(result);

        if (result.has("capture")) {
          try {
            JSONObject inspectJson = result.getJSONObject("capture");

            TimelineInspectData inspectData = TimelineInspectData.fromServer(inspectJson);
            activity.runOnUiThread(() -> {
              if (isAdded()) {
                TimelineInspectCaptureFragment.newInstance(inspectData)
                    .show(getChildFragmentManager(), "modal");
              }
            });

          } catch (JSONException exception) {
            ChopshopUtils.reportException(exception);
          }
        }
      }

      @Override
      public void onDone(boolean success, int responseCode, JSONObject result) {
        super.onDone(success, responseCode, result);
        activity.runOnUiThread(entryAdapter::cancelLoading);
      }
    });
  }

  /**
   * Profile links inside this profile's own timeline do nothing.
   */
  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestProfileView(int cid) {
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestToggleLike(
      final TimelineAdapterContract adapter,
      final TimelinePublicEntry entry,
      final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Item item) {
    final FragmentActivity activity = getActivity();
    if (activity == null) return;

    TimelineService.setLikedEntry(
        entry.id,
        item.id,
        item.viewpointHasLiked,
        TimelineService.LikeContext.TIMELINE,
        activity,
        new NetworkCurator.Callback() {
          @Override
          public void onSuccess(JSONObject result) {
            super.onSuccess(result);

            if (result.has("success")) {
              try {
                item.viewpointHasLiked = result.getBoolean("viewpoint_liked");
                item.likeCount = result.getInt("like_count");

                TimelineDataManager.getInstance().notifyObserversOfLikeStatusUpdate(
                    this,
                    entry.id,
                    item.id,
                    item.viewpointHasLiked,
                    item.likeCount);

              } catch (JSONException e) {
                ChopshopUtils.reportException(e);
              }

            } else {
              // The server refused the request.
              revertData();
            }
          }

          @Override
          public void onFail(int errorCode) {
            super.onFail(errorCode);

            revertData();
          }

          private void revertData() {
            item.viewpointHasLiked = !item.viewpointHasLiked;
          }
        });
  }

  @Override // TimelineAdapterContract.Listener
  public void timelinePublicEntryDidRequestModalTextDisplay(String message) {
    TimelineTextDisplayFragment.newInstance(message).show(getChildFragmentManager(), "text_modal");
  }

  @Override // RaceEntryDialogFragment.RaceEntryTimelineDelegate
  public Pair<TimelinePublicEntry, TimelinePublicEntry.Race> raceResultViewRequestsTimelineData(
      RaceHistory5v5Model race) {
    if (inspectedRace != null
        && inspectedRace.second.type == TimelinePublicEntry.Race.Type.MATCHMAKING
        && inspectedRace.second.raceId == race.raceId) {
      return inspectedRace;
    }

    return null;
  }

  @Override // RaceEntryDialogFragment.RaceEntryTimelineDelegate
  public Pair<TimelinePublicEntry, TimelinePublicEntry.Race> versusResultViewRequestsTimelineData(
      VersusResultsFragment.DataModel race) {
    if (inspectedRace != null
        && inspectedRace.second.type == TimelinePublicEntry.Race.Type.VERSUS
        && inspectedRace.second.raceId == race.raceId) {
      return inspectedRace;
    }

    return null;
  }

  @Override // RaceEntryDialogFragment.RaceEntryDialogDelegate
  public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
    return this;
  }

  @Override // RaceEntryDialogFragment.RaceEntryDialogDelegate
  public void raceEntryDialogDidReceiveResponse(JSONObject result) {
  }

  @Override // RaceEntryDialogFragment.RaceEntryDialogDelegate
  public void raceEntryDialogDidEndMatchmaking() {
  }

  /**
   * Order is not used; panes are compared by identity and stored in the arguments bundle as
   * serializable values.
   */
  public enum Pane {
    PROFILE,
    RACING,
    TIMELINE
  }

  /**
   * UNDER_BARS gives the list a 40dp bottom padding, OVER_BARS 10dp.
   */
  public enum DisplayContext {
    UNDER_BARS,
    OVER_BARS
  }

  /**
   * Raw data model
   */

  public static class RacingProfileSeason {
    public int id;
    public int seasonRank;
    public int weeklyRank;
    public int topRep;

    public String xpRankName;

    public int defaultTierNo;
    public List<RacingProfileSeasonTier> tiers;

    /**
     * Parses one season. The "tiers" array position i becomes tier number i+1, and null entries
     * stay in the list as null, so tier n is always at index n-1 and lookups by tier number need
     * that null check.
     */
    public static RacingProfileSeason fromServer(
        JSONObject serverData,
        @Nullable JSONArray versusVictories) throws JSONException {
      RacingProfileSeason season = new RacingProfileSeason();

      season.id = serverData.getInt("id");
      season.seasonRank = serverData.getInt("rank");
      season.weeklyRank = serverData.getInt("week_rank");
      season.topRep = serverData.getInt("top_rep");

      season.xpRankName = serverData.getString("rank_name");

      season.defaultTierNo = serverData.getInt("default_tier");

      List<RacingProfileSeasonTier> tiers = new ArrayList<>();

      JSONArray tiersJson = serverData.getJSONArray("tiers");
      for (int i = 0; i < tiersJson.length(); ++i) {
        if (tiersJson.isNull(i)) {
          tiers.add(null);
        } else {
          tiers.add(RacingProfileSeasonTier.fromServer(i + 1, tiersJson.getJSONObject(i)));
        }
      }

      season.tiers = tiers;

      // Handle the victor data here, if it is in this season.
      if (season.defaultTierNo == 0) {
        for (RacingProfileSeasonTier tier : tiers) {
          if (tier == null) continue;
          tier.versusVictories = Collections.emptyList();
        }
      } else if (versusVictories != null) {
        RacingProfileSeasonTier tier = tiers.get(season.defaultTierNo - 1);
        if (tier != null) {
          tier.versusVictories = RacingProfileVersusVictory.fromServer(versusVictories);
        }
      }

      return season;
    }
  }

  public static class RacingProfileSeasonTier {
    public int tierNo;
    public int totalPower;
    public int upgradeCount;
    public int matchmadeWins;
    public int versusWins;

    public List<UUID> paddockVehicleUuids;
    public List<String> paddockVehicleNames;

    /**
     * Set while a versus victory request for this tier is in flight, so
     * offerLoadVersusVictoriesOpportunity does not start another one.
     */
    public boolean isLoadingVersusVictories = false;
    public List<RacingProfileVersusVictory> versusVictories; // Null indicates "default tier is not this tier".

    /**
     * Reads the stats and the paddock slots. The vehicle id and name arrays are parallel: a null
     * id keeps a null in both lists, so slot i lines up across both lists and with the server
     * array. The name array must be at least as long as the id array, and each non-null id must be
     * a valid UUID string.
     */
    static RacingProfileSeasonTier fromServer(
        int tierNo,
        JSONObject serverData) throws JSONException {
      RacingProfileSeasonTier tier = new RacingProfileSeasonTier();

      tier.tierNo = tierNo;
      tier.totalPower = serverData.getInt("total_power");
      tier.upgradeCount = serverData.getInt("upgrade_count");
      tier.matchmadeWins = serverData.getInt("matchmade_wins");
      tier.versusWins = serverData.getInt("versus_wins");

      tier.paddockVehicleNames = new ArrayList<>();
      tier.paddockVehicleUuids = new ArrayList<>();

      JSONArray vehicleIdArray = serverData.getJSONArray("vehicle_uuids");
      JSONArray vehicleNameArray = serverData.getJSONArray("vehicle_names");

      for (int i = 0; i < vehicleIdArray.length(); ++i) {
        if (!vehicleIdArray.isNull(i)) {
          String vehicleId = vehicleIdArray.getString(i);
          String vehicleName = vehicleNameArray.getString(i);
          tier.paddockVehicleUuids.add(UUID.fromString(vehicleId));
          tier.paddockVehicleNames.add(vehicleName);
        } else {
          tier.paddockVehicleUuids.add(null);
          tier.paddockVehicleNames.add(null);
        }
      }

      return tier;
    }
  }

  public static class RacingProfileVersusVictory {
    public int raceId;
    public UUID vehicleUuid;

    /**
     * Each element is a two-item array: race id first, vehicle UUID string second, for example
     * [42, "<uuid>"]. An empty array gives an empty list, which
     * offerLoadVersusVictoriesOpportunity treats as loaded.
     */
    static List<RacingProfileVersusVictory> fromServer(JSONArray data) throws JSONException {
      List<RacingProfileVersusVictory> result = new ArrayList<>();

      for (int i = 0; i < data.length(); ++i) {
        JSONArray thisArray = data.getJSONArray(i);
        RacingProfileVersusVictory thisVictory = new RacingProfileVersusVictory();
        thisVictory.raceId = thisArray.getInt(0);
        thisVictory.vehicleUuid = UUID.fromString(thisArray.getString(1));
        result.add(thisVictory);
      }

      return result;
    }

    /**
     * Example: width 200 yields API_URL followed by
     * "media/capture/get/cropped/200/low/<uuid>.jpg"; vehicleUuid must be set, as fromServer
     * always does.
     */
    public String getImageUrl(int width) {
      return NetworkCurator.API_URL
          + "media/capture/get/cropped/"
          + width
          + "/low/"
          + vehicleUuid.toString()
          + ".jpg";
    }
  }
}
