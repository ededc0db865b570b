/*
 * Shows sale history rows in a RecyclerView, each with date, time, source and value text. The
 * adapter keeps the caller's list itself rather than a copy, and add appends to it in place, so
 * the list must be mutable. Growth made through add is announced to the RecyclerView as an
 * inserted range. onBindViewHolder picks the short or detailed source text using the flag fixed at
 * construction, and colours the value by its hint.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.SaleHistoryItem;

public class SaleHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SaleHistoryItem> data;
    /**
     * Fixed at construction: true shows detailedSource and false shows source, for every row.
     */
    private final boolean isDetailed;

    public SaleHistoryAdapter(List<SaleHistoryItem> data, boolean detailed) {
        this.data = data;
        isDetailed = detailed;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private SaleHistoryItem getItem(int position) {
        return data.get(position);
    }

    public void add(List<SaleHistoryItem> history) {
        // The old size is the first new position: with 10 rows and 5 added, rows 10 to 14 are
        // reported as inserted.
        int lastPosition = data.size();
        data.addAll(history);
        notifyItemRangeInserted(lastPosition, history.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets layout parameters.
        ViewGroup cellView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                                                       .inflate(R.layout.sale_history_row, viewGroup, false);

        return new SaleHistoryItemViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SaleHistoryItemViewHolder itemViewHolder = (SaleHistoryItemViewHolder) viewHolder;
        SaleHistoryItem item = getItem(i);

        itemViewHolder.datePart.setText(item.date);
        itemViewHolder.timePart.setText(item.time);
        itemViewHolder.sourcePart.setText(isDetailed ? item.detailedSource : item.source);
        itemViewHolder.valuePart.setText(item.value);

        int color;

        // A valueHint of -1 gives red and 1 gives pastel green; any other value, including 0,
        // gives white.
        switch (item.valueHint) {
            case -1:
                color = R.color.chopshopRedAccent;
                break;

            case 1:
                color = R.color.colorPastelGreen;
                break;

            default:
                color = R.color.colorWhite;
        }

        // color holds a resource id, which is resolved to an actual colour through the view's
        // context.
        itemViewHolder.valuePart.setTextColor(ContextCompat.getColor(itemViewHolder.valuePart.getContext(), color));
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not search the layout
     * again each time.
     */
    private static class SaleHistoryItemViewHolder extends RecyclerView.ViewHolder {
        TextView datePart;
        TextView timePart;
        TextView sourcePart;
        TextView valuePart;

        SaleHistoryItemViewHolder(View itemView) {
            super(itemView);

            datePart = itemView.findViewById(R.id.saleHistoryDatePart);
            timePart = itemView.findViewById(R.id.saleHistoryTimePart);
            sourcePart = itemView.findViewById(R.id.saleHistorySourcePart);
            valuePart = itemView.findViewById(R.id.saleHistoryValuePart);
        }
    }
}
