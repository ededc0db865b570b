/*
 * An ArrayAdapter of inventory items whose getView inflates a notification card only when no view
 * is recycled, then returns it without binding any item data.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;

public class InventoryItemCardAdapter extends ArrayAdapter<InventoryItem> {

    public InventoryItemCardAdapter(@NonNull Context context) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.inventoryitem_notification, parent, false);
        }


        return view;
    }
}
