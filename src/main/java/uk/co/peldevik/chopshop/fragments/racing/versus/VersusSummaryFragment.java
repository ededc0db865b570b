/*
 * Shows the outcome of a finished 1v1 race inside a RaceEntryDialogFragment parent. It covers the
 * outcome title, a hint about the exchanged vehicle, that vehicle's stats and thumbnail, both
 * players' avatars, and optional XP and rep breakdowns. Views are bound in onCreateView, and if
 * dataSource was assigned beforehand, configureFromData fills them from it there. Header, back,
 * next and avatar handlers route navigation through the parent fragment's methods. The share
 * handler sends the race id to VersusService and re-enables its button when the callback
 * completes.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.VersusService;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.GarageThumbnail;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Displays a summary of the 1v1 race that was just completed.
 */
public class VersusSummaryFragment extends Fragment {
  @BindView(R.id.thumbnail)
  protected GarageThumbnail thumbnail;

  @BindView(R.id.icon)
  protected ImageView iconImageView;

  @BindView(R.id.headerView)
  protected HeaderView headerView;

  @BindView(R.id.outcomeLabel)
  protected EuroTextView outcomeLabel;

  @BindView(R.id.selfName)
  protected EuroTextView selfCharacterNameLabel;

  @BindView(R.id.otherName)
  protected EuroTextView otherCharacterNameLabel;

  @BindView(R.id.hint)
  protected EuroTextView hintLabel;

  @BindView(R.id.vehicleModelLabel)
  protected EuroTextView vehicleModelLabel;

  @BindView(R.id.tierBadge)
  protected EuroTextView tierBadge;

  @BindView(R.id.labelAcceleration)
  protected EuroTextView accelerationLabel;

  @BindView(R.id.labelSpeed)
  protected EuroTextView speedLabel;

  @BindView(R.id.labelHandling)
  protected EuroTextView handlingLabel;

  @BindView(R.id.shareButton)
  protected EuroButton shareButton;

  @BindView(R.id.selfAvatar)
  protected ImageView selfAvatarImageView;

  @BindView(R.id.otherAvatar)
  protected ImageView otherAvatarImageView;

  @BindView(R.id.xpBox)
  protected LinearLayout xpContainer;

  @BindView(R.id.xpSection)
  protected LinearLayout xpSection;

  @BindView(R.id.repSection)
  protected LinearLayout repSection;

  @BindView(R.id.repChange)
  protected EuroTextView repChangeLabel;

  @BindView(R.id.xpRankUp)
  protected EuroTextView xpRankUpLabel;

  @BindView(R.id.xpNextRankContainer)
  protected LinearLayout xpNextRankContainer;

  @BindView(R.id.xpSummary)
  protected EuroTextView breakdownSummaryXpLabel;

  @BindView(R.id.xpRacesWonTitle)
  protected EuroTextView breakdownWinsXpTitleLabel;

  @BindView(R.id.xpRacesWon)
  protected EuroTextView breakdownWinsXpLabel;

  /**
   * Null before the view is created and again after onDestroyView releases the bindings.
   */
  private Unbinder unbinder;

  // We build the layout using the data provided here.
  public VersusResultsFragment.DataModel dataSource;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_racing_versus_summary, container, false);
    // Must run before any bound field is touched; each @BindView field stays null until this
    // returns.
    unbinder = ButterKnife.bind(this, v);

    // set the outline width here after inflate
    outcomeLabel.setStrokeWidth(DimensionHelper.dpToPx(inflater.getContext(), 4));

    // add listeners for header
    headerView.setLeftButtonListener((zero) -> {
      // The cast requires this fragment to be a child of a RaceEntryDialogFragment; with no parent
      // at all, the left header button does nothing.
      final RaceEntryDialogFragment parent =
          (RaceEntryDialogFragment) getParentFragment();

      if (parent != null) {
        parent.performAnimatedDismiss();
      }
    });

    // if the data was set before inflation, then configure the view with it
    if (dataSource != null) {
      // When dataSource is still null here, the views keep their layout defaults until
      // configureFromData is called.
      configureFromData(dataSource);
    }

    // disable touch event handling for the thumbnail
    thumbnail.makeDecorative();

    return v;
  }

  // Configures the view from our DM.
  protected void configureFromData(VersusResultsFragment.DataModel data) {
    // Writes to the bound views, so it may run only between onCreateView and onDestroyView.
    final Context context = getContext();

    selfCharacterNameLabel.setText(data.selfCharname);
    otherCharacterNameLabel.setText(data.otherCharName);

    // set the title
    final boolean isWin = data.isWin;

    outcomeLabel.setText(isWin ? R.string.race_versus_summary_win :
        R.string.race_versus_summary_loss);

    // Outline colour is a literal ARGB value, one for a win and another for a loss.
    outcomeLabel.setStrokeColor(isWin ?
        0xFF0F6A00
        : 0xFF5E0000);

    // set the header icon based on the result
    iconImageView.setImageResource( isWin ? R.drawable.pink_slip_large :
        R.drawable.pink_slip_reverse_large);

    // configure hint text based on the exchanged vehicle's last race day
    final int currentRaceDay = RacingState.getInstance().getActiveRaceDayId();
    // Three cases by the exchanged vehicle's last race day. With active day 12: vehicle day 12
    // picks the today string, vehicle day 14 picks the general string, and vehicle day 10 hides
    // the hint.
    if (data.exchangedVehicleLastRaceDayId == currentRaceDay) {
      hintLabel.setText(isWin ? R.string.race_versus_summary_hint_win_today :
          R.string.race_versus_summary_hint_loss_today);
    }
    else if (data.exchangedVehicleLastRaceDayId > currentRaceDay) {
      hintLabel.setText(isWin ? R.string.race_versus_summary_hint_win :
          R.string.race_versus_summary_hint_loss);
    }
    // otherwise hide the hint
    else {
      hintLabel.setVisibility(View.GONE);
    }

    // set the car details
    final int tier = data.exchangedVehicleTier;
    vehicleModelLabel.setText(data.exchangedVehicleName);
    // Badge text is T followed by the tier, so tier 3 gives T3; the same tier then chooses the
    // badge colours.
    tierBadge.setText("T" + tier);
    ChopshopUtils.applyColorsToTierBadge(tierBadge, tier);
    // toString is called on each stat field, so the model must supply all three as non-null
    // objects.
    accelerationLabel.setText(data.exchangedVehicleAcceleration.toString());
    speedLabel.setText(data.exchangedVehicleSpeed.toString());
    handlingLabel.setText(data.exchangedVehicleHandling.toString());

    // set the image in the thumbnail view
    int thumbnailSize = (int)DimensionHelper.dpToPx(context, 149);

    // URL is the API base plus the server path for the exchanged vehicle at 149dp converted to
    // pixels and medium quality. The last argument is true on a loss, so wins and losses request
    // different image variants.
    Uri imageUri = Uri.parse(
        NetworkCurator.API_URL +
        ImageProvider.getServerPathForImage(
            data.exchangedVehicleUuid,
            thumbnailSize,
            ImageProvider.MediaQuality.MEDIUM,
            !isWin));

    // All Glide loads, for the thumbnail and both avatars, happen only when
    // validGlideActivityContext accepts the activity; otherwise those images stay at their layout
    // defaults.
    final GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(context);

    if (ChopshopUtils.validGlideActivityContext(activity)) {
      // disallowHardwareConfig keeps decoded bitmaps out of hardware-backed memory; the same
      // options object is reused for both avatar loads.
      RequestOptions opts = new RequestOptions()
          .disallowHardwareConfig();

      Glide
          .with(activity)
          .load(imageUri)
          .apply(opts)
          .into(thumbnail.getThumbnailView());

      // load avatars
      int avatarSizeDp = (int)DimensionHelper.dpToPx(context, 38);

      // A null or empty avatar path skips the load, leaving the view's layout image in place.
      if (data.selfAvatar != null && data.selfAvatar.length() > 0) {
        String fullAvatarUrl = ProfilesService.getAbsoluteAvatarUrl(
            data.selfAvatar, avatarSizeDp);
        Glide
            .with(activity)
            .load(fullAvatarUrl)
            .apply(opts)
            .into(selfAvatarImageView);
      }

      if (data.otherAvatar != null && data.otherAvatar.length() > 0) {
        String fullAvatarUrl = ProfilesService.getAbsoluteAvatarUrl(
            data.otherAvatar, avatarSizeDp);
        Glide
            .with(activity)
            .load(fullAvatarUrl)
            .apply(opts)
            .into(otherAvatarImageView);
      }
    }

    // Handle whether or not the share button is presented
    shareButton.setVisibility(data.isInShareWindow ? View.VISIBLE : View.GONE);

    // The XP box is hidden only when there is neither XP to display nor a rep change; otherwise it
    // is shown and its two sections are toggled independently.
    if (!data.isDisplayingXp && data.repChange == 0) {
      xpContainer.setVisibility(View.GONE);
    }
    else {

      // handle the xp first, if we are displaying it
      if (data.isDisplayingXp) {

        // toggle between "rank up" or "next rank" labels
        if (data.xpDidRankUp) {
          xpRankUpLabel.setVisibility(View.VISIBLE);
          xpNextRankContainer.setVisibility(View.GONE);
        }
        else {
          xpRankUpLabel.setVisibility(View.GONE);
          xpNextRankContainer.setVisibility(View.VISIBLE);

          // summary label
          if (dataSource.xpForNextRank > 0) {
            breakdownSummaryXpLabel.setText(
                ChopshopUtils.number_format(dataSource.xpTotalPost, true, 1) +
                " / " +
                ChopshopUtils.number_format(dataSource.xpForNextRank, true, 1));
          }
          // handle max rank
          else {
            breakdownSummaryXpLabel.setText(
                ChopshopUtils.number_format(dataSource.xpTotalPost, true, 2) +
                " / MAX");
          }
        }

        // add the title
        breakdownWinsXpTitleLabel.setText(data.isWin ? "1v1 Won" : "1v1 Lost");

        // add the xp
        breakdownWinsXpLabel.setText("+" + ChopshopUtils.number_format(dataSource.xpForWins +
                                                                       dataSource.xpForDifficulty +
                                                                       dataSource.xpForDoubleXp) + "XP");

        // color based on double xp
        breakdownWinsXpLabel.setTextColor(dataSource.xpForDoubleXp > 0 ?
            0xFFFF002B :
            0xFFDDDDDD);

        // show xp section
        xpSection.setVisibility(View.VISIBLE);
      }
      else {
        xpSection.setVisibility(View.GONE);
      }

      // we have something to show for this either way
      xpContainer.setVisibility(View.VISIBLE);

      // rep gained or lost
      if (data.repChange != 0) {
        // Sign and magnitude are written separately: -35 becomes "-" plus the formatted 35, and 35
        // becomes "+" plus the formatted 35.
        repChangeLabel.setText(
            (data.repChange < 0 ? "-" : "+") +
            ChopshopUtils.number_format(Math.abs(data.repChange)));

        repSection.setVisibility(View.VISIBLE);
      }
      else {
        repSection.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onDestroyView() {
    // Guard keeps a repeated onDestroyView, or one without a prior bind, from calling unbind
    // again, which would throw.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
    super.onDestroyView();
  }

  @OnClick(R.id.backButton)
  protected void onBackButtonClicked() {
    // Back is handed to the parent's versus-summary handler; with no parent, the click does
    // nothing.
    final RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
    if (parent != null) {
      parent.handleGoBackForVersusSummary();
    }
  }

  @OnClick(R.id.nextButton)
  protected void onNextButtonClicked() {
    final RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
    if (parent != null) {
      parent.performAnimatedDismiss();
    }
  }

  @OnClick(R.id.shareButton)
  protected void onShareButtonClicked() {
    final FragmentActivity activity = getActivity();
    if (activity == null) { return; }

    // The local copy stays valid inside the callback even if unbind clears the field before the
    // request finishes.
    final EuroButton shareButton = this.shareButton; // for ease of access
    // Disabled while the share request is in flight, so repeated taps cannot send duplicate
    // shares.
    shareButton.setEnabled(false);

    VersusService.shareRace(dataSource.raceId, activity, new NetworkCurator.Callback() {
      @Override
      public void onDone(boolean success, int statusCode, JSONObject response) {
        super.onDone(success, statusCode, response);
        // post runs the re-enable on the button's UI thread, whatever thread onDone is called on;
        // the button is re-enabled whether or not the share succeeded.
        shareButton.post(() -> shareButton.setEnabled(true));
      }
    });
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.otherAvatar)
  protected void onOtherAvatarClicked() {
    // Opens the opponent's profile by otherCid, sliding it up inside the parent dialog; needs
    // dataSource set and a RaceEntryDialogFragment parent.
    ProfileFragment f = ProfileFragment.newInstance(dataSource.otherCid);

    final RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
    parent.slideUp(f);
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.selfAvatar)
  protected void onSelfAvatarClicked() {
    // Same as the opponent case, but for the player's own profile via selfCid.
    ProfileFragment f = ProfileFragment.newInstance(dataSource.selfCid);

    final RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
    parent.slideUp(f);
  }
}
