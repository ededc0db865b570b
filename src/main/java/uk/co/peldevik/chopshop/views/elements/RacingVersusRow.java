/*
 * Shows one upcoming race as a track image plus three toggle buttons (allow, deny, block), and
 * reports taps on those buttons to a Delegate. A tap does not change any button's activated state
 * here; the delegate decides and calls setState. setState also marks the track image as blocked
 * when the race is denied or blocked. isAllowed, isDenied and isBlocked read the buttons'
 * activated flags back, so those flags are the row's only state. setTrack fills the image and
 * attaches a tap handler that opens a dialog with the track's description.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.utils.FontCache;

public class RacingVersusRow extends FrameLayout {
    /*****************
     ** Inner Types **
     *****************/

    public interface Delegate {
        /**
         * Each callback receives the tapped row, so one delegate can serve several rows and query
         * or update the right one.
         */
        void onRacingRowAllowClicked(final RacingVersusRow row);
        void onRacingRowDenyClicked(final RacingVersusRow row);
        void onRacingRowBlockClicked(final RacingVersusRow row);
    }

    /************************
     ** Instance User Data **
     ************************/

    protected WeakReference<Delegate> delegate;

    /**********************
     ** Instance Methods **
     **********************/

    public RacingVersusRow(final @NonNull Context context) {
        this(context, null);
    }

    public RacingVersusRow(final @NonNull Context context, final @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingVersusRow(final @NonNull Context context,
                           final @Nullable AttributeSet attrs,
                           final @StyleRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must be inflated into this view before ButterKnife.bind, which finds the
        // buttons by id and registers the @OnClick handlers.
        inflater.inflate(R.layout.racing_versus_row, this, true);
        ButterKnife.bind(this);
    }

    public void setTrack(final int raceNo,
                         final @NonNull RaceDay.Track track) {
        // With no context the image and its tap handler are left as they were.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        final Resources resources = context.getResources();
        imageButton.setTrack(raceNo, track);
        // Replaced on every call, so the dialog always describes the last track passed in.
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                new MaterialDialog.Builder(context)
                        .content(Html.fromHtml(resources.getString(track.getDescriptionStringRes())))
                        .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                        .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                        .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                        .show();
            }
        });
    }

    /**
     * The image counts as blocked when either deny or block is active; only allow leaves it
     * unmarked. The three flags are set independently, so this method does not keep them mutually
     * exclusive.
     */
    public void setState(final boolean isAllowed, final boolean isDenied, final boolean isBlocked) {
        allowButton.setActivated(isAllowed);
        denyButton.setActivated(isDenied);
        blockButton.setActivated(isBlocked);

        imageButton.setIsBlocked(isDenied || isBlocked);
    }

    public boolean isAllowed() { return allowButton.isActivated(); }
    public boolean isDenied() { return denyButton.isActivated(); }
    public boolean isBlocked() { return blockButton.isActivated(); }

    /**
     * Held weakly so the row does not keep its delegate alive; passing null clears it.
     */
    public void setDelegate(final @Nullable Delegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    /**
     * Returns null when no delegate was set or the weakly held one has been garbage-collected.
     */
    private @Nullable Delegate getDelegate() {
        Delegate delegate = null;
        if (this.delegate != null) {
            delegate = this.delegate.get();
        }

        return delegate;
    }

    /**
     * Each tap handler does nothing unless a live delegate is present.
     */
    @OnClick(R.id.allow)
    protected void onAllowButtonClicked() {
        final Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onRacingRowAllowClicked(this);
        }
    }

    @OnClick(R.id.deny)
    protected void onDenyButtonClicked() {
        final Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onRacingRowDenyClicked(this);
        }
    }

    @OnClick(R.id.block)
    protected void onBlockButtonClicked() {
        final Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onRacingRowBlockClicked(this);
        }
    }

    /********************
     ** View Injection **
     ********************/

    @BindView(R.id.imageButton)
    protected RacingImageButton imageButton;

    /**
     * The activated flags of these three buttons are what setState writes and the is-methods read.
     */
    @BindView(R.id.allow)
    protected RacingVersusRowButton allowButton;

    @BindView(R.id.deny)
    protected RacingVersusRowButton denyButton;

    @BindView(R.id.block)
    protected RacingVersusRowButton blockButton;
}
