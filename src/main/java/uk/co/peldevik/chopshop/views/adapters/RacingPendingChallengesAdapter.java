package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Lists pending challenges in one of two modes: incoming mode shows pending results followed by
 * incoming challenges, outgoing mode shows outgoing challenges only.
 */
public class RacingPendingChallengesAdapter extends RecyclerView.Adapter {
    public interface PendingChallengesDelegate {
        void pendingChallengeDidDismiss(PendingChallenge challenge);

        void pendingChallengeDidAccept(PendingChallenge challenge);

        void pendingChallengeDidDecline(PendingChallenge challenge);

        void pendingChallengeAvatarClicked(PendingChallenge challenge);
    }

    /**
     * Held weakly so the adapter doesn't keep its delegate alive; getDelegate() may return null,
     * and every caller checks for that.
     */
    private WeakReference<PendingChallengesDelegate> delegate;

    /**
     * These are the caller's lists, kept by reference. Each rebuild copies them into uiList, so
     * later changes to them show up only after the next rebuild.
     */
    List<PendingChallenge> incomingChallenges;
    List<PendingChallenge> outgoingChallenges;
    List<PendingChallenge> pendingResults;

    private boolean isInIncomingMode = true;

    /**
     * The list the RecyclerView actually displays. Item count, binding and click lookups all read
     * from it.
     */
    List<PendingChallenge> uiList = new ArrayList<>();

    /**
     * The adapter starts in incoming mode, so the first rebuild reads incoming and results. Both
     * must be non-null here or size() throws.
     */
    RacingPendingChallengesAdapter(PendingChallengesDelegate delegate, List<PendingChallenge> incoming, List<PendingChallenge> outgoing, List<PendingChallenge> results) {
        this.delegate = new WeakReference<>(delegate);

        receiveNewData(incoming, outgoing, results);
    }

    PendingChallengesDelegate getDelegate() {
        return (delegate != null) ? delegate.get() : null;
    }

    /**
     * Replaces all three sources and re-diffs at once. In incoming mode a null incoming or results
     * list throws.
     */
    void receiveNewData(List<PendingChallenge> incoming, List<PendingChallenge> outgoing, List<PendingChallenge> results) {
        incomingChallenges = incoming;
        outgoingChallenges = outgoing;
        pendingResults = results;

        rebuildUiList();
    }

    /**
     * Re-diffs even when the mode is unchanged. With identical lists the diff dispatches no
     * changes.
     */
    void setIsDisplayingIncoming(boolean value) {
        isInIncomingMode = value;

        rebuildUiList();
    }

    private void rebuildUiList() {
        List<PendingChallenge> newList;

        if (isInIncomingMode) {
            // pending results first, followed by incoming challenges
            newList = new ArrayList<>(pendingResults.size() + incomingChallenges.size());
            newList.addAll(pendingResults);
            newList.addAll(incomingChallenges);
        } else {
            newList = new ArrayList<>(outgoingChallenges);
        }

        // The diff runs against the list currently shown, before it is replaced, so the dispatched
        // moves and changes describe the real transition.
        PendingChallengeDiffCallback callback = new PendingChallengeDiffCallback(uiList, newList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);

        // uiList is swapped before dispatching so that item count and positions seen after the
        // notifications match the new list.
        uiList = newList;

        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup cellView = (ViewGroup) LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.racing_challenges_challenge, parent, false);

        return new ViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder cellViewHolder = (ViewHolder) holder;
            PendingChallenge challengeData = getList().get(position);

            // Locale.US keeps the digits ASCII on every device, e.g. tier 3 becomes "T3".
            cellViewHolder.tierBadgeLabel.setText(String.format(Locale.US, "T%d", challengeData.tierNo));
            ChopshopUtils.applyColorsToTierBadge(cellViewHolder.tierBadgeLabel, cellViewHolder.tierBadgeBackground, challengeData.tierNo);

            cellViewHolder.vehicleTitle.setText(challengeData.vehicleName);
            cellViewHolder.vehicleDriveLabel.setText(challengeData.vehicleDriveType);
            cellViewHolder.vehicleUpgradeLabel.setText(String.format(Locale.US, "%d", challengeData.vehicleUpgradeCount));

            // The arrow follows the adapter's mode, not the item's own isIncoming flag. Results
            // never show it.
            if (challengeData.isResult) {
                cellViewHolder.directionIcon.setVisibility(View.GONE);
            } else {
                // Iconify expands the braced token into a Font Awesome glyph.
                cellViewHolder.directionIcon.setText(isInIncomingMode ? "{fa-arrow-down}" : "{fa-arrow-up}");
                cellViewHolder.directionIcon.setVisibility(View.VISIBLE);
            }

            // action buttons
            if (challengeData.isIncomplete) {
                // An incomplete challenge takes precedence over the incoming, cancelled and
                // expired states. Only the dismiss button is shown, relabelled RESUME.
                cellViewHolder.negativeButton.setVisibility(View.INVISIBLE);
                cellViewHolder.negativeButtonLabel.setVisibility(View.INVISIBLE);
                cellViewHolder.positiveButton.setVisibility(View.INVISIBLE);
                cellViewHolder.positiveButtonLabel.setVisibility(View.INVISIBLE);

                cellViewHolder.dismissButton.setVisibility(View.VISIBLE);
                cellViewHolder.dismissButton.setText("RESUME");

                // info label
                cellViewHolder.infoLabel.setVisibility(View.GONE);
                cellViewHolder.infoGroup.setVisibility(View.VISIBLE);

                // Every branch sets all buttons, labels and the background because holders are
                // recycled. A skipped setter would leave the state of an earlier row.
                cellViewHolder.rootView.setBackgroundResource(R.drawable.racing_challenge_background_incomplete);
            } else {
                if (challengeData.isIncoming) {
                    if (! challengeData.isCancelled && ! challengeData.isExpired) {
                        // INVISIBLE rather than GONE keeps the buttons' space, so the layout
                        // doesn't shift between rows. A result row shows neither accept nor
                        // decline.
                        cellViewHolder.negativeButton.setVisibility(challengeData.isResult ? View.INVISIBLE : View.VISIBLE);
                        cellViewHolder.negativeButtonLabel.setVisibility(challengeData.isResult ? View.INVISIBLE : View.VISIBLE);
                        cellViewHolder.positiveButton.setVisibility(challengeData.isResult ? View.INVISIBLE : View.VISIBLE);
                        cellViewHolder.positiveButtonLabel.setVisibility(challengeData.isResult ? View.INVISIBLE : View.VISIBLE);

                        // An active incoming challenge is answered only through accept or decline.
                        cellViewHolder.dismissButton.setVisibility(View.GONE);

                        // info label
                        cellViewHolder.infoLabel.setVisibility(View.GONE);
                        cellViewHolder.infoGroup.setVisibility(View.VISIBLE);
                    } else {
                        cellViewHolder.negativeButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.negativeButtonLabel.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButtonLabel.setVisibility(View.INVISIBLE);

                        cellViewHolder.dismissButton.setText("DISMISS");
                        cellViewHolder.dismissButton.setVisibility(View.VISIBLE);

                        // info label
                        if (challengeData.isCancelled) {
                            // When both flags are set, cancelled wins over expired.
                            cellViewHolder.infoLabel.setText("CANCELLED");
                        } else {
                            cellViewHolder.infoLabel.setText("EXPIRED");
                        }

                        // The label takes the place of the info group. Hiding the Group hides
                        // every view it references.
                        cellViewHolder.infoLabel.setVisibility(View.VISIBLE);
                        cellViewHolder.infoGroup.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (! challengeData.isCancelled && ! challengeData.isExpired) {
                        cellViewHolder.negativeButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.negativeButtonLabel.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButtonLabel.setVisibility(View.INVISIBLE);

                        cellViewHolder.dismissButton.setVisibility(View.VISIBLE);

                        // info label
                        cellViewHolder.infoLabel.setVisibility(View.GONE);
                        cellViewHolder.infoGroup.setVisibility(View.VISIBLE);

                        // An active outgoing row offers one button: RACE RESULTS for a result,
                        // CANCEL otherwise. Both call pendingChallengeDidDismiss.
                        if (challengeData.isResult) {
                            cellViewHolder.dismissButton.setText("RACE RESULTS");
                        } else {
                            cellViewHolder.dismissButton.setText("CANCEL");
                        }
                    } else {
                        cellViewHolder.negativeButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.negativeButtonLabel.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButton.setVisibility(View.INVISIBLE);
                        cellViewHolder.positiveButtonLabel.setVisibility(View.INVISIBLE);

                        cellViewHolder.dismissButton.setVisibility(View.VISIBLE);

                        // info label

                        if (challengeData.isCancelled) {
                            cellViewHolder.infoLabel.setText("CANCELLED");
                        } else {
                            cellViewHolder.infoLabel.setText("EXPIRED");
                        }

                        cellViewHolder.infoLabel.setVisibility(View.VISIBLE);
                        cellViewHolder.infoGroup.setVisibility(View.INVISIBLE);


                        cellViewHolder.dismissButton.setText("DISMISS");
                    }
                }

                // Resets the background that the incomplete branch may have set on this recycled
                // holder.
                cellViewHolder.rootView.setBackgroundResource(R.drawable.racing_challenge_background);
            }

            // Avatar and vehicle image
            Activity activity = ChopshopUtils.getActivityFromContext(cellViewHolder.itemView.getContext());

            // Text and buttons are already bound at this point. Only image loading is skipped when
            // no usable activity is found.
            if (! ChopshopUtils.validGlideActivityContext(activity)) {
                return;
            }

            // A null or empty token falls back to the bundled placeholder image.
            if (challengeData.avatarToken == null || challengeData.avatarToken.length() == 0) {
                Glide.with(activity)
                     .load(R.drawable.left_menu_avatar_placeholder)
                     .into(cellViewHolder.avatarImage);
            } else {
                // The avatar is requested at its display size in pixels, e.g. 38dp at density 3.0
                // is 114px.
                int px = (int) DimensionHelper.dpToPx(activity, 38);
                String avatarUrl = ProfilesService.getAbsoluteAvatarUrl(challengeData.avatarToken, px);

                // Keeps Glide from decoding into hardware bitmaps for this view.
                RequestOptions options = new RequestOptions().disallowHardwareConfig();

                Glide.with(activity)
                     .load(avatarUrl)
                     .apply(options)
                     .into(cellViewHolder.avatarImage);
            }

            // The vehicle image is requested at vehicleImageDimension, which the holder has
            // already converted to pixels.
            Uri imageUri = Uri.parse(
                    NetworkCurator.API_URL +
                            ImageProvider.getServerPathForImage(
                                    challengeData.vehicleUuid,
                                    cellViewHolder.vehicleImageDimension,
                                    ImageProvider.MediaQuality.MEDIUM,
                                    false));

            RequestOptions options = new RequestOptions().disallowHardwareConfig();

            Glide.with(activity)
                 .load(imageUri)
                 .apply(options)
                 .into(cellViewHolder.vehicleImage);
        }
    }

    @Override
    public int getItemCount() {
        return uiList.size();
    }

    private List<PendingChallenge> getList() {
        return uiList;
    }

    /**
     * Non-static so that its click handlers can read uiList and getDelegate() of the owning
     * adapter.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.rootView)
        ConstraintLayout rootView;

        @BindView(R.id.tierBadgeLabel)
        EuroTextView tierBadgeLabel;
        @BindView(R.id.tierBadgeBackground)
        View tierBadgeBackground;

        @BindView(R.id.directionIcon)
        IconTextView directionIcon;

        @BindView(R.id.avatarImageView)
        ImageView avatarImage;

        @BindView(R.id.imageViewOther)
        ImageView vehicleImage;
        @BindView(R.id.title)
        EuroTextView vehicleTitle;
        @BindView(R.id.driveTypeLabelOther)
        EuroTextView vehicleDriveLabel;
        @BindView(R.id.upgradeLabelOther)
        EuroTextView vehicleUpgradeLabel;

        @BindView(R.id.positiveButton)
        EuroButton positiveButton;
        @BindView(R.id.positiveButtonLabel)
        IconTextView positiveButtonLabel;

        @BindView(R.id.negativeButton)
        EuroButton negativeButton;
        @BindView(R.id.negativeButtonLabel)
        IconTextView negativeButtonLabel;

        @BindView(R.id.dismissButton)
        EuroButton dismissButton;

        @BindView(R.id.infoContainerGroup)
        Group infoGroup;
        @BindView(R.id.infoLabel)
        EuroTextView infoLabel;

        @BindView(R.id.loadingOverlay)
        View loadingOverlay;

        /**
         * Holds dp only until the constructor converts it in place, e.g. 135dp at density 2.0
         * becomes 270px.
         */
        int vehicleImageDimension = 135;

        public ViewHolder(View itemView) {
            super(itemView);
            vehicleImageDimension = (int) DimensionHelper.dpToPx(itemView.getContext(), vehicleImageDimension);

            // Binds the fields and click listeners through the generated binding class.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.dismissButton)
        void onDismissButtonClicked()
        {
            // The position is read at click time rather than captured at bind time, so it follows
            // moves dispatched by later diffs.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            PendingChallenge pendingChallenge = uiList.get(pos);

            PendingChallengesDelegate delegate = getDelegate();

            if (delegate != null) {
                delegate.pendingChallengeDidDismiss(pendingChallenge);
            }
        }

        @OnClick(R.id.negativeButton)
        void onNegativeButtonClicked()
        {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            PendingChallenge pendingChallenge = uiList.get(pos);

            PendingChallengesDelegate delegate = getDelegate();

            if (delegate != null) {
                delegate.pendingChallengeDidDecline(pendingChallenge);
            }
        }

        @OnClick(R.id.positiveButton)
        protected void onPositiveButtonClicked() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            PendingChallenge pendingChallenge = uiList.get(pos);

            PendingChallengesDelegate delegate = getDelegate();

            if (delegate != null) {
                delegate.pendingChallengeDidAccept(pendingChallenge);
            }
        }

        @OnClick(R.id.avatarImageView)
        void onAvatarClicked()
        {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            PendingChallenge pendingChallenge = uiList.get(pos);

            PendingChallengesDelegate delegate = getDelegate();

            if (delegate != null) {
                delegate.pendingChallengeAvatarClicked(pendingChallenge);
            }
        }
    }

    /**
     * Used only by rebuildUiList to turn a list swap into fine-grained notifications.
     */
    private static class PendingChallengeDiffCallback extends DiffUtil.Callback {
        private final List<PendingChallenge> oldList;
        private final List<PendingChallenge> newList;

        public PendingChallengeDiffCallback(List<PendingChallenge> oldList, List<PendingChallenge> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows match by id. A challenge keeps its row across a rebuild only if its id is in
            // both lists.
            return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            PendingChallenge oldItem = oldList.get(oldItemPosition);
            PendingChallenge newItem = newList.get(newItemPosition);

            // Only these four flags are compared. A change to any other field of an item with the
            // same id does not rebind its row.
            return
                    oldItem.isResult == newItem.isResult &&
                            oldItem.isIncoming == newItem.isIncoming &&
                            oldItem.isCancelled == newItem.isCancelled &&
                            oldItem.isIncomplete == newItem.isIncomplete;
        }
    }
}
