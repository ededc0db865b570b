/*
 * Shows the shared list of staff picks as image tiles in a RecyclerView and reports a tapped tile
 * by its pick id. The constructor takes the list from the StaffPicksState singleton and registers
 * the adapter as a holder, so each invalidation makes onStaffPicksInvalidated read the list again
 * on the main thread and refresh every row. Each view holder remembers the image path it last
 * requested. It starts a new Glide load, with its loading spinner shown, only when the bound pick
 * gives a different path.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.StaffPick;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.views.events.GaragePreviewListener;

public class StaffPicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StaffPicksState.StaffPicksHolder
{
    private ArrayList<StaffPick> staffPicks;
    private GaragePreviewListener mListener = null;

    public StaffPicksAdapter(GaragePreviewListener listener)
    {
        // Stable ids come from getItemId, which returns each pick's id, so RecyclerView can match
        // rows to picks across notifyDataSetChanged.
        setHasStableIds(true);

        mListener = listener;

        // The adapter keeps this list reference until the shared state reports an invalidation,
        // when it is replaced.
        staffPicks = StaffPicksState.getInstance().getPicks();
        // Registering as a holder is what makes the shared state call onStaffPicksInvalidated on
        // this adapter.
        StaffPicksState.getInstance().registerHolder(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.garageliststaffpicks_pick, parent, false);
        return new StaffPickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        StaffPickViewHolder staffPickViewHolder = (StaffPickViewHolder) holder;
        StaffPick pick = staffPicks.get(position);

        staffPickViewHolder.displayPick(pick);
        // The listener is set again on every bind because the lambda captures this pick, so a
        // reused holder reports the id of the pick it now shows.
        staffPickViewHolder.itemView.setOnClickListener(view -> {
            // The listener may be null if none was passed in, and taps are then ignored.
            if (mListener != null)
                mListener.onStaffPickPressed(pick.id);
        });
    }

    @Override
    public int getItemCount()
    {
        return staffPicks.size();
    }

    @Override
    public void onStaffPicksInvalidated()
    {
        // Posting to the main looper makes the list swap and notifyDataSetChanged run on the main
        // thread, whichever thread delivers the invalidation.
        new Handler(Looper.getMainLooper()).post(() -> {
            staffPicks = StaffPicksState.getInstance().getPicks();
            notifyDataSetChanged();
        });
    }


    @Override
    public long getItemId(int position)
    {
        // Pick ids must differ from each other for stable ids to match rows correctly.
        return staffPicks.get(position).id;
    }

    public static class StaffPickViewHolder extends RecyclerView.ViewHolder
    {
        private MaterialProgressBar spinner;

        private ImageView imageView;
        /**
         * The path of the last load started for this holder, or null before the first load and
         * after a failed one.
         */
        private String path;

        private int desiredImageWidth;

        public StaffPickViewHolder(@NonNull View view)
        {
            super(view);

            // The thumbnail width is 102 dp in pixels for this screen; at a density of 3.0 that is
            // 306 px, and it is passed to getCroppedImagePath.
            desiredImageWidth = (int)DimensionHelper.dpToPx(view.getContext(), 102);

            imageView = view.findViewById(R.id.staffPickImageView);
            spinner = view.findViewById(R.id.staffPickLoadingSpinner);
        }

        void displayPick(StaffPick pick)
        {
            String newPath = pick.getCroppedImagePath(desiredImageWidth);
            // Binding the same pick again skips the reload, so the shown image stays and the
            // spinner does not flash; on the first bind path is null, so the comparison is false
            // and the load starts.
            if (!newPath.equals(path))
            {
                path = newPath;

                spinner.setVisibility(View.VISIBLE);

                Glide.with(itemView.getContext()).load(path).listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        path = null; // Allow a re-try when re-bound

                        if (spinner != null)
                            spinner.setVisibility(View.GONE);

                        // Returning false leaves the failure to Glide's normal handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        if (spinner != null)
                            spinner.setVisibility(View.GONE);

                        // Returning false lets Glide go on to put the drawable into imageView.
                        return false;
                    }
                }).into(imageView);
            }
        }

    }
}
