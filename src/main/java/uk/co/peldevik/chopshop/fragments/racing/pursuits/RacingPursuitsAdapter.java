/*
 * Turns a RacingState snapshot into a flat list of rows for a RecyclerView. The list holds an
 * optional double-XP banner, then the active pursuits, then, when any exist, a divider followed by
 * the expired pursuits. updateFromState rebuilds that list and records the index where the expired
 * section starts. getItemViewType picks a holder kind from each element's class, and
 * onBindViewHolder draws the row, passing whether a pursuit lies past the divider. Pursuits are
 * wrapped so a caller can mark one as loading and pass that same wrapper to invalidate to redraw
 * only its row. Claim taps go to a weakly held delegate.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.ProgressImageView;

public class RacingPursuitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder. The two must
     * agree, or holder creation throws.
     */
    static final int VIEW_TYPE_DXP_POOL = 1;
    static final int VIEW_TYPE_PURSUIT = 2;
    static final int VIEW_TYPE_DIVIDER = 3;
    
    /**
     * Held weakly so the adapter does not keep its delegate alive. Taps made after the delegate is
     * gone are dropped.
     */
    private WeakReference<Delegate> delegateWeakReference;
    
    /**
     * Mixed rows: a DoubleXpPool, PursuitWrapper instances, or a String divider. The list is empty
     * until the first updateFromState.
     */
    private List<Object> uiList = Collections.emptyList();
    /**
     * Position of the divider row in uiList, or -1 when there are no expired pursuits. Pursuit
     * rows at or after it are drawn as expired.
     */
    private int expiredIndex = -1;
    
    public RacingPursuitsAdapter(final Delegate delegate) {
        // Enable the recycler view to generate better scroll animations
        setHasStableIds(true);
        
        // Set up the delegate field without leaking memory
        delegateWeakReference = new WeakReference<>(delegate);
    }
    
    /**
     * Returns null once the delegate has been collected, so every caller has to check.
     */
    protected Delegate getDelegate() {
        if (delegateWeakReference != null) {
            return delegateWeakReference.get();
        } else {
            return null;
        }
    }
    
    public void updateFromState(final RacingState state) {
        // We build a new list of things to display, then update internals and tell the view to update
        final List<Object> list = new ArrayList<>();
        
        // Populate the list with valid items
        final RacingState.DoubleXpPool doubleXpPool = state.getDoubleXpPool();
        // No banner row is added when there is no pool or its value is zero or negative.
        if (doubleXpPool != null && doubleXpPool.getValue() > 0) {
            list.add(doubleXpPool);
        }
        
        // Add all active pursuits
        for (RacingState.RacingPursuit pursuit : state.getActivePursuits()) {
            // New wrappers are made on every update, so an isLoading flag set on an earlier
            // wrapper does not carry over.
            list.add(new PursuitWrapper(pursuit));
        }
        
        // If there are any expired pursuits, add an explanatory divider
        int newExpiredIndex;
        final List<RacingState.RacingPursuit> expiredPursuits = state.getExpiredPursuits();
        if (!expiredPursuits.isEmpty()) {
            // Example: a banner plus three active pursuits makes list.size() 4, so the divider
            // lands at index 4 and expired pursuits start at 5.
            newExpiredIndex = list.size();
            list.add("EXPIRED");
            
            // add the expired pursuits
            for (RacingState.RacingPursuit pursuit : expiredPursuits) {
                list.add(new PursuitWrapper(pursuit));
            }
        } else {
            newExpiredIndex = -1;
        }
        
        // ensure our expired index is correct
        expiredIndex = newExpiredIndex;
        
        // assign new uiList and force the view to rebuild
        this.uiList = list;
        // A full refresh, because the new list is not diffed against the old one. Stable ids from
        // getItemId let the view match pursuit rows across the change.
        this.notifyDataSetChanged();
    }
    
    /**
     * Finds the wrapper by identity, not by equality, and redraws only that row. A wrapper from
     * before the last updateFromState matches nothing, and the call does nothing.
     */
    public void invalidate(final PursuitWrapper wrapper) {
        int index = 0;
        for (final Object e : this.uiList) {
            if (e == wrapper) {
                this.notifyItemChanged(index);
                return;
            }
    
            ++index;
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case VIEW_TYPE_DXP_POOL: {
                // attachToRoot is false because the RecyclerView adds the row itself. The parent
                // is still passed so the layout's params resolve against it.
                final View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.racing_pursuits_dxp_row,
                        parent,
                        false
                );
                return new DoubleXpViewHolder(view);
            }
            case VIEW_TYPE_PURSUIT: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.racing_pursuits_pursuit_row,
                        parent,
                        false
                );
                final PursuitViewHolder holder = new PursuitViewHolder(view);
                // The listener is set once per holder, not on each bind. It therefore reads the
                // holder's current position at tap time instead of capturing one.
                holder.claimButton.setOnClickListener(v -> {
                    final Delegate delegate = this.getDelegate();
                    if (delegate == null) {
                        // The delegate is gone - ignore
                        return;
                    }
        
                    final int pos = holder.getAdapterPosition();
                    // NO_POSITION is reported while the row is being removed or while the data has
                    // changed but not yet been laid out again.
                    if (pos == RecyclerView.NO_POSITION) {
                        // The item is being rebound or removed - ignore
                        return;
                    }
                    final Object obj = uiList.get(pos);
                    // Guards against the position now holding the banner or the divider.
                    if (obj instanceof PursuitWrapper) {
                        delegate.pursuitDidClickClaim((PursuitWrapper) obj);
                    }
                });
                return holder;
            }
            case VIEW_TYPE_DIVIDER: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.racing_pursuits_divider_row,
                        parent,
                        false
                );
                return new DividerViewHolder(view);
            }
        }
        
        // Reached only for a viewType other than the three constants.
        throw new IllegalArgumentException("Unknown viewType: " + viewType);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Each cast below relies on getItemViewType having chosen the holder kind from this same
        // element.
        final Object obj = uiList.get(position);
        if (holder instanceof DoubleXpViewHolder) {
            ((DoubleXpViewHolder) holder).updateTo((RacingState.DoubleXpPool) obj);
        } else if (holder instanceof DividerViewHolder) {
            ((DividerViewHolder) holder).updateTo((String) obj);
        } else if (holder instanceof PursuitViewHolder) {
            final PursuitViewHolder vh = (PursuitViewHolder) holder;
            // Example: with the divider at index 4, a pursuit at position 5 is expired and one at
            // position 3 is not. The -1 check keeps every row active when there is no divider.
            vh.updateTo(
                    (PursuitWrapper) obj,
                    expiredIndex != -1 && position >= expiredIndex
            );
        }
    }
    
    @Override
    public int getItemViewType(final int position) {
        final Object obj = uiList.get(position);
        if (obj instanceof String) {
            return VIEW_TYPE_DIVIDER;
        } else if (obj instanceof RacingState.DoubleXpPool) {
            return VIEW_TYPE_DXP_POOL;
        } else if (obj instanceof PursuitWrapper) {
            return VIEW_TYPE_PURSUIT;
        } else {
            // Only the three element kinds that updateFromState adds are expected here.
            throw new RuntimeException("Unknown object in list at position " + position + ": " + obj);
        }
    }
    
    @Override
    public long getItemId(final int position) {
        final Object obj = uiList.get(position);
        if (obj instanceof PursuitWrapper) {
            // A pursuit row uses its pursuit id as its stable id, while the banner and the divider
            // report NO_ID.
            return ((PursuitWrapper) obj).pursuit.id;
        } else {
            return RecyclerView.NO_ID;
        }
    }
    
    @Override
    public int getItemCount() {
        return uiList.size();
    }
    
    /**
     * Mutable per-row wrapper. Setting isLoading disables the claim button the next time this row
     * is bound.
     */
    public static class PursuitWrapper {
        RacingState.RacingPursuit pursuit;
        boolean isLoading;
        
        PursuitWrapper(final RacingState.RacingPursuit pursuit) {
            this.pursuit = pursuit;
            this.isLoading = false;
        }
    }
    
    static protected class DoubleXpViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        protected EuroTextView titleLabel;
        
        @BindView(R.id.subtitle)
        protected EuroTextView subtitleLabel;
        
        /**
         * Formats the expiry as a full English weekday name, such as Friday, whatever the device
         * locale.
         */
        private final DateFormat dayDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        
        public DoubleXpViewHolder(@NonNull final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        
        public void updateTo(final RacingState.DoubleXpPool pool) {
            titleLabel.setText("Double XP remaining: " + ChopshopUtils.number_format(pool.getValue()));
            
            final Date now = new Date();
            // The millisecond difference is divided down to whole seconds, truncating toward zero.
            // The result is negative when the pool has already expired.
            final long secondsLeft = (pool.expiryDate.getTime() - now.getTime()) / 1000L;
            
            // 86,400 seconds is one day. Exactly one day or more names the weekday; anything less,
            // including an expiry already passed, says today.
            if (secondsLeft >= (60 * 60 * 24)) {
                // at least a day left, so name the expiry weekday
                subtitleLabel.setText("Earn in races by the end of " + dayDateFormat.format(pool.expiryDate));
            } else {
                // less than a day left
                subtitleLabel.setText("Earn in races by the end of today");
            }
        }
    }
    
    static protected class PursuitViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        protected ConstraintLayout containerView;
        
        @BindView(R.id.categoryLabel)
        protected EuroTextView categoryLabel;
        
        @BindView(R.id.titleLabel)
        protected EuroTextView titleLabel;
        
        @BindView(R.id.imageView)
        protected ImageView iconImageView;
        
        @BindView(R.id.progressBacking)
        protected ImageView progressBacking;
        
        @BindView(R.id.progressBar)
        protected ProgressImageView progressBar;
        
        @BindView(R.id.progressReadout)
        protected EuroTextView progressLabel;
        
        @BindView(R.id.expiresContainer)
        protected LinearLayout expiresContainer;
        
        @BindView(R.id.expiresHeader)
        protected EuroTextView expiresHeader;
        
        @BindView(R.id.expiresReadout)
        protected EuroTextView expiresReadout;
        
        @BindView(R.id.rewardContainer)
        protected LinearLayout rewardContainer;
        
        @BindView(R.id.rewardHeader)
        protected EuroTextView rewardHeader;
        
        @BindView(R.id.rewardReadout)
        protected EuroTextView rewardReadout;
        
        @BindView(R.id.claimButton)
        protected EuroButton claimButton;
        
        @BindView(R.id.extraLabel)
        protected EuroTextView extraLabel;
        
        public PursuitViewHolder(@NonNull final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            
            // One dp in pixels, used as the blur radius and as both offsets, so the progress text
            // casts a small opaque black shadow down and to the right.
            final float textOffset = DimensionHelper.dpToPx(itemView.getContext(), 1.0F);
            progressLabel.setShadowLayer(textOffset, textOffset, textOffset, 0xFF000000);
        }
        
        /**
         * Example: 5,400 seconds left rounds 1.5 hours up to 2 hours, and 3,600 seconds or fewer
         * gives "< 1 hour". 129,600 seconds rounds 1.5 days up to 2 days.
         */
        private static String getExpiryString(final RacingState.RacingPursuit pursuit) {
            // A pursuit with no end time gets an empty readout, and one whose end time has passed
            // reads Now.
            if (pursuit.endTime != null) {
                final Date now = new Date();
                final long secondsLeft = (pursuit.endTime.getTime() - now.getTime()) / 1000L;
                if (secondsLeft > 0) {
                    if (secondsLeft <= (60 * 60)) {
                        return "< 1 hour";
                    } else if (secondsLeft < (60 * 60 * 24)) {
                        // Between one hour and a day, hours round to the nearest whole hour, so
                        // 86,399 seconds reads 24 hours.
                        final int hours = (int) Math.round(((double) secondsLeft) / (60.0 * 60.0));
                        return hours + " hour" + (hours != 1 ? "s" : "");
                    } else {
                        final int days = (int) Math.round(((double) secondsLeft) / (60.0 * 60.0 * 24.0));
                        return days + " day" + (days != 1 ? "s" : "");
                    }
                } else {
                    return "Now";
                }
            } else {
                return "";
            }
        }
        
        /**
         * Counts down to expiryTime, not endTime. A claimed pursuit returns Claimed! before
         * expiryTime is read.
         */
        private static String getGracePeriodString(final RacingState.RacingPursuit pursuit) {
            final Date now = new Date();
            if (pursuit.claimHasClaimed) {
                return "Claimed!";
            } else {
                final long secondsLeft = (pursuit.expiryTime.getTime() - now.getTime()) / 1000L;
                // This branch also covers an expiryTime that has already passed, since secondsLeft
                // is then zero or negative.
                if (secondsLeft <= (60 * 60)) {
                    return "Available for less than an hour";
                } else if (secondsLeft < (60 * 60 * 24)) {
                    final int hours = (int) Math.round(((double) secondsLeft) / (60.0 * 60.0));
                    // Example: 7,200 seconds gives 2 hours, with the number spelled out by
                    // number_as_word.
                    return "Available for " + ChopshopUtils.number_as_word(hours) + " hour" + (hours != 1 ? "s" : "");
                } else {
                    final int days = (int) Math.round(((double) secondsLeft) / (60.0 * 60.0 * 24.0));
                    return "Available for " + ChopshopUtils.number_as_word(days) + " day" + (days != 1 ? "s" : "");
                }
            }
        }
        
        /**
         * Sets every view on each call because holders are reused across rows. A branch that
         * skipped a view would leave the previous row's state showing.
         */
        public void updateTo(final PursuitWrapper wrapper, final boolean expired) {
            final RacingState.RacingPursuit pursuit = wrapper.pursuit;
            // Any period other than daily or weekly, including PERMANENT, gets the permanent
            // background.
            switch (pursuit.period) {
                case DAILY:
                    containerView.setBackgroundResource(R.drawable.racing_pursuit_daily_background);
                    break;
                case WEEKLY:
                    containerView.setBackgroundResource(R.drawable.racing_pursuit_weekly_background);
                    break;
                case PERMANENT:
                default:
                    containerView.setBackgroundResource(R.drawable.racing_pursuit_permanent_background);
            }
            
            categoryLabel.setText(pursuit.categoryString);
            titleLabel.setText(pursuit.titleString);
            
            // set the progress bar with care
            {
                // Example: progress 3 of 4 gives 0.75 times 100, so 75. Float division avoids
                // integer truncation to 0. A progressMax of 0 gives NaN or infinity, which the
                // cast and the clamp turn into 0 or 100.
                final int progressPercent = (int) ((((float) pursuit.progress) / ((float) pursuit.progressMax)) * 100f);
                final int progressClamped = Math.min(Math.max(progressPercent, 0), 100);
                progressBar.setHorizontalProgress(progressClamped);
            }
            progressLabel.setText(pursuit.progressString);
            
            rewardReadout.setText(pursuit.rewardString);
            
            // Expired and permanent pursuits show no countdown, so the expiry box is removed from
            // the layout.
            expiresContainer.setVisibility(expired || pursuit.period == RacingState.RacingPursuit.Period.PERMANENT ? View.GONE : View.VISIBLE);
            
            // Expired rows hide the bar, so their readout aligns to the start instead of centring
            // over it.
            progressLabel.setGravity(expired ? Gravity.START : Gravity.CENTER_HORIZONTAL);
            
            // INVISIBLE rather than GONE keeps the space the progress views take in the layout.
            progressBacking.setVisibility(expired ? View.INVISIBLE : View.VISIBLE);
            progressBar.setVisibility(expired ? View.INVISIBLE : View.VISIBLE);
            
            expiresReadout.setText(getExpiryString(pursuit));
            
            // A claimed pursuit hides the button. Otherwise the button's background and text
            // colours follow claimEnabled: red when enabled, greyscale when not.
            if (pursuit.claimHasClaimed) {
                claimButton.setVisibility(View.GONE);
            } else {
                claimButton.setText(pursuit.claimAction);
                claimButton.setRequiresAttention(pursuit.claimRequiresAttention);
                claimButton.setBackgroundResource(
                        pursuit.claimEnabled ? R.drawable.red_textured_button_state : R.drawable.greyscale_textured_button_state
                );
                final ColorStateList textCSL = AppCompatResources.getColorStateList(
                        itemView.getContext(),
                        pursuit.claimEnabled ? R.color.red_button_white_state : R.color.greyscale_button_white_state
                );
                claimButton.setTextColor(textCSL);
                claimButton.setVisibility(View.VISIBLE);
            }
            
            final int rewardIcon;
            switch (pursuit.reward) {
                case CREDIT:
                    rewardIcon = R.drawable.vehicle_ticket;
                    break;
                case SKILL_CREDIT:
                    rewardIcon = R.drawable.racing_pursuits_reward_skillpoint;
                    break;
                case TUNING_STAGE:
                    rewardIcon = R.drawable.racing_pursuits_reward_tuning;
                    break;
                case XP_BOOST:
                    rewardIcon = R.drawable.racing_pursuits_reward_dxp;
                    break;
                default:
                    // An unknown reward type uses 0, which clears the icon instead of keeping a
                    // recycled row's image.
                    rewardIcon = 0;
            }
            iconImageView.setImageResource(rewardIcon);
            
            // Enablement depends only on isLoading. claimEnabled changes just the button's look.
            claimButton.setEnabled(!wrapper.isLoading);
            
            if (expired) {
                // The grace-period text shows only for a complete, unclaimed pursuit that can
                // still be claimed. Because claimed pursuits are excluded, getGracePeriodString
                // always takes one of its countdown branches here.
                if (pursuit.claimEnabled && !pursuit.claimHasClaimed && pursuit.isComplete) {
                    extraLabel.setText(getGracePeriodString(pursuit));
                    extraLabel.setVisibility(View.VISIBLE);
                } else {
                    extraLabel.setVisibility(View.GONE);
                }
            } else {
                // Active rows show the extra tag only when it is neither null nor empty.
                extraLabel.setVisibility(pursuit.extraTagString == null || pursuit.extraTagString.isEmpty() ? View.GONE : View.VISIBLE);
                extraLabel.setText(pursuit.extraTagString);
            }
        }
    }
    
    /**
     * The divider row's content comes from its layout alone; updateTo leaves the view unchanged.
     */
    static protected class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
        
        public void updateTo(final String text) {
        }
    }
    
    /*
     *  Delegate for our adapter
     */
    
    interface Delegate {
        /**
         * Receives the wrapper of the tapped row from the claim button listener set in
         * onCreateViewHolder.
         */
        void pursuitDidClickClaim(PursuitWrapper pursuit);
    }
}
