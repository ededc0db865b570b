/*
 * Shows make statistics as rows of up to three tiles, one MakeStatRow per RecyclerView row. A tile
 * shows an image or, when its image resource id is 0, an upper-cased tip label, plus a count and a
 * completion percentage. onCreateViewHolder looks up the views once and sets click handlers that
 * read the make ids each bind stores in the holder, so a tap reports the make now shown. The row's
 * count decides how many tiles show and which background drawable the row gets.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.stats.adapters.MakeStatRow;

public class StatsMakesAdapter extends RecyclerView.Adapter<StatsMakesAdapter.ViewHolder>
{
    private OnStatMakeListItemClickedListener listItemClickedListener;
    private ArrayList<MakeStatRow> makesList;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * These view fields are filled by onCreateViewHolder, not by this constructor, so a
         * ViewHolder built anywhere else has them null.
         */
        private View item1Container, item2Container, item3Container;

        private ImageView item1Image, item2Image, item3Image;

        private TextView item1Text, item2Text, item3Text;
        private TextView item1Label, item2Label, item3Label;

        /**
         * Written by each bind and read by the click handlers, so they always hold the make ids of
         * the current row.
         */
        public int item1MakeId, item2MakeId, item3MakeId;

        ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public StatsMakesAdapter(ArrayList<MakeStatRow> makesList, OnStatMakeListItemClickedListener listItemClickedListener)
    {
        this.makesList = makesList;
        this.listItemClickedListener = listItemClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.stats_makes_row, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.item1Container = view.findViewById(R.id.statMakesRowItem1);
        holder.item2Container = view.findViewById(R.id.statMakesRowItem2);
        holder.item3Container = view.findViewById(R.id.statMakesRowItem3);

        holder.item1Image = view.findViewById(R.id.statMakesRowItem1Image);
        holder.item2Image = view.findViewById(R.id.statMakesRowItem2Image);
        holder.item3Image = view.findViewById(R.id.statMakesRowItem3Image);

        holder.item1Text = view.findViewById(R.id.statMakesRowItem1Text);
        holder.item2Text = view.findViewById(R.id.statMakesRowItem2Text);
        holder.item3Text = view.findViewById(R.id.statMakesRowItem3Text);

        holder.item1Label = view.findViewById(R.id.statMakesRowItem1Label);
        holder.item2Label = view.findViewById(R.id.statMakesRowItem2Label);
        holder.item3Label = view.findViewById(R.id.statMakesRowItem3Label);

        // The handler reads item1MakeId when tapped rather than when it is created, so it follows
        // the holder to whatever row it is bound to next.
        holder.item1Container.setOnClickListener(view1 ->
        {
            if (listItemClickedListener != null)
                listItemClickedListener.onStatMakeItemClicked(holder.item1MakeId);
        });

        holder.item2Container.setOnClickListener(view1 ->
        {
            if (listItemClickedListener != null)
                listItemClickedListener.onStatMakeItemClicked(holder.item2MakeId);
        });

        holder.item3Container.setOnClickListener(view1 ->
        {
            if (listItemClickedListener != null)
                listItemClickedListener.onStatMakeItemClicked(holder.item3MakeId);
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        MakeStatRow row = makesList.get(position);

        boolean showItem1 = false, showItem2 = false, showItem3 = false;
        int backgroundResId = 0;

        // A count of 2, for example, shows the first two tiles, hides the third and picks the
        // double background; any count other than 1, 2 or 3 hides all three tiles and leaves
        // backgroundResId at 0.
        switch (row.count)
        {
            case 1:
                showItem1 = true;
                backgroundResId = R.drawable.stats_makes_background_single;
                break;

            case 2:
                showItem1 = showItem2 = true;
                backgroundResId = R.drawable.stats_makes_background_double;
                break;

            case 3:
                showItem1 = showItem2 = showItem3 = true;
                backgroundResId = R.drawable.stats_makes_background_triple;
                break;
        }

        if (showItem1)
        {
            holder.item1Image.setImageResource(row.item1ResId);
            // The doubled percent sign prints a literal %, so a count of 12 at 40 percent
            // completion reads "12 (40%)", with digits in the default locale.
            holder.item1Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item1Count, row.item1Completion));
            holder.item1Container.setVisibility(View.VISIBLE);
            holder.item1MakeId = row.item1MakeId;

            // A resource id of 0 means the tile has no image, so the tip is shown in capitals and
            // the image is made invisible but keeps its space.
            if (row.item1ResId == 0)
            {
                holder.item1Label.setText(row.item1Tip.toUpperCase());
                holder.item1Label.setVisibility(View.VISIBLE);
                holder.item1Image.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.item1Label.setVisibility(View.GONE);
                holder.item1Image.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the hidden tile's space, so the shown tiles stay in
            // the same places.
            holder.item1Container.setVisibility(View.INVISIBLE);
        }

        if (showItem2)
        {
            holder.item2Image.setImageResource(row.item2ResId);
            holder.item2Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item2Count, row.item2Completion));
            holder.item2Container.setVisibility(View.VISIBLE);
            holder.item2MakeId = row.item2MakeId;

            if (row.item2ResId == 0)
            {
                holder.item2Label.setText(row.item2Tip.toUpperCase());
                holder.item2Label.setVisibility(View.VISIBLE);
                holder.item2Image.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.item2Label.setVisibility(View.GONE);
                holder.item2Image.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.item2Container.setVisibility(View.INVISIBLE);
        }

        if (showItem3)
        {
            holder.item3Image.setImageResource(row.item3ResId);
            holder.item3Text.setText(String.format(Locale.getDefault(), "%d (%d%%)", row.item3Count, row.item3Completion));
            holder.item3Container.setVisibility(View.VISIBLE);
            holder.item3MakeId = row.item3MakeId;

            if (row.item3ResId == 0)
            {
                holder.item3Label.setText(row.item3Tip.toUpperCase());
                holder.item3Label.setVisibility(View.VISIBLE);
                holder.item3Image.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.item3Label.setVisibility(View.GONE);
                holder.item3Image.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.item3Container.setVisibility(View.INVISIBLE);
        }

        // When no background was picked, a reused row keeps the background from its earlier
        // binding.
        if (backgroundResId != 0)
            holder.itemView.setBackgroundResource(backgroundResId);
    }

    @Override
    public int getItemCount()
    {
        return makesList.size();
    }

    public interface OnStatMakeListItemClickedListener
    {
        void onStatMakeItemClicked(int makeId);
    }

}
