/*
 * Shows a past wanted list read-only inside a parent fragment. newInstance puts the WantedList
 * into the arguments, and onCreateView binds the header and row container and makes the header's
 * left button pop the parent's child back stack. Rendering waits for StateCoordinator.awaitState
 * because each row looks up makes and body types in VehicleState. renderList builds one row per
 * item with make and model, body types, make icon, a bonus tag for rare items and a done or reward
 * marker, with dividers only between rows.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.models.WantedList;
import uk.co.peldevik.chopshop.models.WantedListItem;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class WantedListHistoricFragment extends Fragment {
    @BindView(R.id.wantedListHistoricHeaderView)
    protected HeaderView header;
    
    @BindView(R.id.wantedListHistoricItemList)
    protected LinearLayout itemList;
    
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    
    public static WantedListHistoricFragment newInstance(WantedList list) {
        WantedListHistoricFragment fragment = new WantedListHistoricFragment();
        Bundle bundle = new Bundle();
        // The list is stored as a Serializable argument, so it survives fragment recreation.
        bundle.putSerializable("wantedList", list);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View historic = inflater.inflate(R.layout.fragment_left_wantedlist_historic, container, false);
        unbinder = ButterKnife.bind(this, historic);

        Bundle bundle = getArguments();
        // Without arguments the empty layout is returned, and the header button gets no handler.
        if (bundle == null) {
            return historic;
        }
        
        final WantedList wantedList = (WantedList) bundle.getSerializable("wantedList");
        
        header.setLeftButtonListener(v -> {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                // Pops the parent's child back stack at once; nothing happens when there is no
                // parent fragment.
                fragment.getChildFragmentManager().popBackStackImmediate();
            }
        });
        
        // The callback's thread is not assumed, so the rendering is posted to the UI thread, and a
        // null activity means the fragment is detached and nothing is drawn.
        StateCoordinator.awaitState(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> renderList(wantedList));
            }
        });

        return historic;
    }

    private void renderList(WantedList wantedList) {
        Context context = getContext();
        // A null context or unbound view means the fragment detached or its view was destroyed
        // before the callback ran.
        if (context == null || header == null || itemList == null) {
            return;
        }

        header.setTitle(wantedList.getDateString());
        // Clears earlier rows so a repeated render does not duplicate them.
        itemList.removeAllViews();

        // Converts 2dp to pixels; at a density of 2.0 this gives a divider 4 pixels high.
        final int dividerHeight = (int) DimensionHelper.dpToPx(context, 2.0F);
        ArrayList<WantedListItem> items = wantedList.getItems();
        // The item count, compared with index below so no divider follows the last row.
        final int end = items.size();
        int index = 0;
        for (WantedListItem item : items) {
            // Inflating against itemList without attaching gives the row LinearLayout parameters,
            // and it is added explicitly further down.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.wantedlist_item_row, itemList, false);
            TextView name = view.findViewById(R.id.wantedListItemName);
            TextView bodyTypes = view.findViewById(R.id.wantedListItemBodyType);
            TextView bonusIndicator = view.findViewById(R.id.wantedListBonus);
            IconTextView doneIndicator = view.findViewById(R.id.wantedListItemDone);
            ImageView rewardIndicator = view.findViewById(R.id.wantedListItemReward);
            ImageView makeIcon = view.findViewById(R.id.wantedListItemMakeIcon);

            VehicleMake make = VehicleState.getInstance().getMakeByID(item.getMakeId());
            int[] bodyTypeIds = item.getBodyTypeIds();
            // Names are resolved per ID in the same order; for example, IDs for two types named
            // Saloon and Estate become the text "Saloon, Estate".
            String[] bodyTypeNames = new String[bodyTypeIds.length];
            for (int i = 0; i < bodyTypeIds.length; ++i) {
                bodyTypeNames[i] = VehicleState.getInstance().getBodyTypeByID(bodyTypeIds[i]).name;
            }

            name.setText(String.format(Locale.getDefault(), "%s %s", make.name, item.getModelName()));
            bodyTypes.setText(TextUtils.join(", ", bodyTypeNames));

            // Looks up a drawable by a name built from the make's transformed name; getIdentifier
            // returns 0 when no such drawable exists, so the default icon is used.
            int id = context.getResources().getIdentifier("make_small_" + make.getTransformedName(),
                    "drawable", context.getPackageName());
            if (id == 0) {
                id = R.drawable.make_small_default;
            }
            makeIcon.setImageResource(id);

            if (item.isRare()) {
                bonusIndicator.setVisibility(View.VISIBLE);
            } else {
                bonusIndicator.setVisibility(View.GONE);
            }

            // A completed item shows only the done marker; an open one shows only the reward
            // image, quadruple for rare items and double otherwise.
            if (item.isCompleted()) {
                doneIndicator.setVisibility(View.VISIBLE);
                rewardIndicator.setVisibility(View.GONE);
            } else {
                if (item.isRare()) {
                    rewardIndicator.setImageResource(R.drawable.wantedlist_reward_quadruple);
                } else {
                    rewardIndicator.setImageResource(R.drawable.wantedlist_reward_double);
                }
                rewardIndicator.setVisibility(View.VISIBLE);
                doneIndicator.setVisibility(View.GONE);
            }

            itemList.addView(view);

            // index counts rows added so far; with three items it becomes 1, 2 and 3, so dividers
            // follow rows 1 and 2 but not row 3.
            index++;
            if (index != end) {
                View divider = new View(getContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
                divider.setBackgroundResource(R.drawable.generic_row_divider);
                itemList.addView(divider);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onCreateView ran and set the unbinder.
        unbinder.unbind();
    }
}
