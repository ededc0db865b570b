/*
 * Shows versus victories as rows of images loaded with Glide, with a loading spinner in each row
 * until its load ends. setVictories swaps the whole list and redraws every row. Stable ids come
 * from each victory's raceId. Row clicks go to the listener passed at construction, which is held
 * strongly and null-checked at click time.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;

public class ProfileVersusVictoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount works before setVictories is called.
     */
    private List<ProfileFragment.RacingProfileVersusVictory> victories = new ArrayList<>();

    private Listener mListener;

    public ProfileVersusVictoriesAdapter(Listener listener) {
        // Stable ids depend on getItemId, so raceId should be unique within the list or
        // RecyclerView may confuse rows.
        setHasStableIds(true);
        mListener = listener;
    }

    public void setVictories(List<ProfileFragment.RacingProfileVersusVictory> victories) {
        // The caller's list is kept as is, so the caller's later edits show only after another
        // notify.
        this.victories = victories;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_versus_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProfileFragment.RacingProfileVersusVictory victory = victories.get(position);

        viewHolder.displayVictory(victory);
        // A new click handler is set on every bind so that it captures this row's victory.
        viewHolder.itemView.setOnClickListener((View clickView) -> {
            if (mListener != null) {
                mListener.onVersusVictoryClicked(victory);
            }
        });
    }

    @Override
    public int getItemCount() {
        return victories.size();
    }

    @Override
    public long getItemId(int position) {
        return victories.get(position).raceId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialProgressBar spinner;
        private ImageView imageView;
        private int desiredImageWidth;

        public ViewHolder(View itemView) {
            super(itemView);
            // 108dp converted to pixels once per holder, used as the width requested from
            // getImageUrl.
            desiredImageWidth = (int) DimensionHelper.dpToPx(itemView.getContext(), 108);
            imageView = itemView.findViewById(R.id.image);
            spinner = itemView.findViewById(R.id.loadingSpinner);
        }

        void displayVictory(ProfileFragment.RacingProfileVersusVictory victory) {
            Uri uri = Uri.parse(victory.getImageUrl(desiredImageWidth));
            // Shown at the start of every load and hidden in both the failure and the success
            // callback.
            spinner.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext())
                    .load(uri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (spinner != null) {
                                spinner.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide carry on and update the target itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (spinner != null) {
                                spinner.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    public interface Listener {
        void onVersusVictoryClicked(ProfileFragment.RacingProfileVersusVictory victory);
    }
}
