/*
 * Lists part drop chances, one row per PartDropChanceLine, each showing the part name, its drop
 * chance text and, for levelled parts, a bullet coloured by level. Holders bind their labels
 * through ButterKnife when created.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.PartDropChanceLine;
import uk.co.peldevik.chopshop.models.VehicleUpgradePart;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class BuyPartsDropRateAdapter extends RecyclerView.Adapter {

    private List<PartDropChanceLine> data;

    public BuyPartsDropRateAdapter(List<PartDropChanceLine> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View upgradeCardView = inflater.inflate(R.layout.buy_parts_chance_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(upgradeCardView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PartDropChanceLine partDrop = data.get(position);

        // onCreateViewHolder only makes ViewHolder instances, so this guard returns early only for
        // a holder from some other source, leaving that row unchanged.
        if (!(holder instanceof ViewHolder)) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.titleLabel.setText(partDrop.partName);
        viewHolder.dropRateLabel.setText(partDrop.dropChance);

        // A level of 0 or below hides the bullet with GONE, so it takes no space; both branches
        // set visibility because recycled rows keep the last state.
        if (partDrop.level > 0) {
            viewHolder.bulletLabel.setTextColor(VehicleUpgradePart.getColorForLevel(partDrop.level));
            viewHolder.bulletLabel.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.bulletLabel.setVisibility(View.GONE);
        }

        // Set on every bind, with one colour for EV lines and another for the rest, so a reused
        // row never keeps the previous line's colour.
        viewHolder.titleLabel.setTextColor((partDrop.isEV) ? 0xff47ed7e : 0xffdddddd);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) protected EuroTextView titleLabel;
        @BindView(R.id.titleBullet) protected EuroTextView bulletLabel;
        @BindView(R.id.subtitle) protected EuroTextView dropRateLabel;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
