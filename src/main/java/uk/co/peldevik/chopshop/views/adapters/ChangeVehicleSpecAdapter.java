/*
 * Shows a list of vehicle specs as RecyclerView rows and lets the user pick one. Each
 * ChangeVehicleSpecDataModel, built from a server JSON object by fromServer, supplies one row, and
 * onBindViewHolder fills the holder's views and colours its check icon from two positions kept by
 * the adapter. A tap on a holder moves selectedPosition, rebinds the old and new rows and tells
 * the listener. canonicallySelectedPosition keeps the constructor's value, so the starting choice
 * stays marked; item ids come from each model's id field.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class ChangeVehicleSpecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The caller's list is held as is and read directly by getItemCount and onBindViewHolder, so
	 * any change to it needs a matching notify call.
	 */
	private List<ChangeVehicleSpecDataModel> models                    = null;
	private boolean                          isReadOnly                = false;
	/**
	 * Row the user has currently picked; -1 means none, and only taps change it.
	 */
	private int                              selectedPosition          = -1;
	/**
	 * Row selected when the adapter was built; it never changes afterwards and is drawn in its own
	 * colour while the current pick is elsewhere.
	 */
	private int                              canonicallySelectedPosition = -1;
	private ChangeVehicleSpecChangeListener listener                       = null;

	public ChangeVehicleSpecAdapter(List<ChangeVehicleSpecDataModel> models, boolean isReadOnly, int selectedPosition,
	                                ChangeVehicleSpecChangeListener listener) {
		this.models            = models;
		this.isReadOnly        = isReadOnly;
		this.selectedPosition  = selectedPosition;
		this.canonicallySelectedPosition = selectedPosition;
		this.listener          = listener;
		// Lets RecyclerView match rows across updates by model id rather than by position, using
		// getItemId.
		setHasStableIds(true);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.vehicle_change_spec_row, parent,
		                                                   false);
		return new ChangeVehicleSpecViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ChangeVehicleSpecViewHolder viewHolder = (ChangeVehicleSpecViewHolder)holder;

		ChangeVehicleSpecDataModel model = models.get(position);
		viewHolder.nameTextView.setText(model.name);
		// For example, a tier of 3 shows as "T3".
		viewHolder.tierTextView.setText("T"+model.tier);
		// Non-reward specs hide the label with GONE so it takes up no space in the row.
		if(model.rewardSeasonName != null) {
			viewHolder.seasonTextView.setText(model.rewardSeasonName);
			viewHolder.seasonTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.seasonTextView.setVisibility(View.GONE);
		}
		viewHolder.powerTextView.setText(model.powerString);
		viewHolder.powerUnitsTextView.setText(model.powerUnitsString);
		viewHolder.weightTextView.setText(model.weightString);
		viewHolder.weightUnitsTextView.setText(model.weightUnitsString);
		viewHolder.torqueTextView.setText(model.torqueString);
		viewHolder.torqueUnitsTextView.setText(model.torqueUnitsString);
		// Splits on any run of carriage returns or line feeds, so "A\r\n\r\nB" gives ["A", "B"]; a
		// tag with no break, including an empty one, gives a single element, and only the first
		// two lines are ever shown.
		String[] tagLines = model.tagString.split("[\\r\\n]+");
		viewHolder.tagLine1TextView.setText(tagLines[0]);
		if(tagLines.length > 1) {
			viewHolder.tagLine2TextView.setText(tagLines[1]);
		} else {
			// Cleared explicitly because a recycled holder may still show the previous row's
			// second line.
			viewHolder.tagLine2TextView.setText(null);
		}
		// Tiers 1 to 5 each map to their own colour resource for the tier label's background.
		int backgroundColorForTier = 0;
		switch(model.tier) {
			case 1:
				backgroundColorForTier = R.color.itemTier1;
				break;
			case 2:
				backgroundColorForTier = R.color.itemTier2;
				break;
			case 3:
				backgroundColorForTier = R.color.itemTier3;
				break;
			case 4:
				backgroundColorForTier = R.color.itemTier4;
				break;
			case 5:
				backgroundColorForTier = R.color.itemTier5;
				break;
		}
		viewHolder.tierTextView.setBackgroundColor(viewHolder.itemView.getContext()
				                                           .getResources()
				                                           .getColor(backgroundColorForTier));
		viewHolder.upgradeIconImageView.setVisibility(
		  model.hasUpgrades ? View.VISIBLE : View.GONE);

		// A row matching both positions draws as selected; a row matching only the starting
		// position gets the canonical colour.
		viewHolder.setSelected(position == canonicallySelectedPosition, position == selectedPosition);
	}

	@Override
	public int getItemCount() {
		return models.size();
	}

	@Override
	public long getItemId(int position) {
		// Supplies the stable id enabled in the constructor, so model ids need to be unique across
		// the list.
		return models.get(position).id;
	}

	class ChangeVehicleSpecViewHolder extends RecyclerView.ViewHolder
	  implements View.OnClickListener {
		@BindView(R.id.name)                EuroTextView nameTextView;
		@BindView(R.id.tier)                EuroTextView tierTextView;
		@BindView(R.id.season)              EuroTextView seasonTextView;
		@BindView(R.id.upgradeIcon)         ImageView upgradeIconImageView;
		@BindView(R.id.col1Row1)            EuroTextView powerTextView;
		@BindView(R.id.col1Row2)            EuroTextView powerUnitsTextView;
		@BindView(R.id.col2Row1)            EuroTextView weightTextView;
		@BindView(R.id.col2Row2)            EuroTextView weightUnitsTextView;
		@BindView(R.id.col3Row1)            EuroTextView torqueTextView;
		@BindView(R.id.col3Row2)            EuroTextView torqueUnitsTextView;
		@BindView(R.id.col1Row3Line1)       EuroTextView tagLine1TextView;
		@BindView(R.id.col1Row3Line2)       EuroTextView tagLine2TextView;
		@BindView(R.id.vehicleChangeSpecRowCheck)
		                                    IconTextView checkIconView;

		ChangeVehicleSpecViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
			view.setOnClickListener(this);
		}

		/**
		 * The selected colour takes precedence over the canonical colour, which takes precedence
		 * over the default, so a row that is both the starting and the current pick looks
		 * selected.
		 */
		void setSelected(boolean isCanonicallySelected, boolean isSelected) {
			if(isSelected) {
				checkIconView.setTextColor(0xff73df72);
			} else if(isCanonicallySelected) {
				checkIconView.setTextColor(0xffafafaf);
			} else {
				checkIconView.setTextColor(0xff2f2f2f);
			}
		}

		@Override
		public void onClick(View view) {
			// Ignore click if position isn't valid
			if(getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}

			// Read-only lists keep their starting selection: taps neither change the row colours
			// nor reach the listener.
			if(isReadOnly) {
				return;
			}

			int position = getAdapterPosition();
			// The old row is rebound first so its icon loses the selected colour, then the new one
			// so it gains it; rebinding reads selectedPosition, so the assignment between the two
			// calls is what lets each row draw correctly. Tapping the already selected row rebinds
			// it twice and still notifies the listener.
			notifyItemChanged(selectedPosition);
			selectedPosition = position;
			notifyItemChanged(selectedPosition);

			if(listener != null) {
				// The listener gets the adapter position rather than the model id, so the caller
				// maps it back through its own list.
				listener.onSpecChanged(position);
			}
		}
	}

	public interface ChangeVehicleSpecChangeListener {
		void onSpecChanged(int position);
	}

	/**
	 * The public fields can be read and set by other code; the display strings and tier are
	 * package-private and filled only by fromServer here.
	 */
	public static class ChangeVehicleSpecDataModel {
		public int     id;
		public int     switchCost;
		public boolean hasUpgrades;
		public boolean isReward;
		public boolean isUnlocked;
		public String  rewardSeasonName;

		String name;
		int    tier;
		String powerString;
		String powerUnitsString;
		String weightString;
		String weightUnitsString;
		String torqueString;
		String torqueUnitsString;
		String tagString;

		/**
		 * Every key except reward_season_name is read with a throwing getter, so a missing key or
		 * wrongly typed value raises JSONException and no model is returned.
		 */
		public static ChangeVehicleSpecDataModel fromServer(JSONObject serverModel)
		  throws JSONException {
			final ChangeVehicleSpecDataModel model = new ChangeVehicleSpecDataModel();

			model.id             = serverModel.getInt("id");
			model.tier           = serverModel.getInt("tier");
			model.name           = serverModel.getString("name");
			model.powerString     = serverModel.getString("power");
			model.powerUnitsString = serverModel.getString("power_units");
			model.weightString     = serverModel.getString("weight");
			model.weightUnitsString = serverModel.getString("weight_units");
			model.torqueString     = serverModel.getString("torque");
			model.torqueUnitsString = serverModel.getString("torque_units");
			model.tagString      = serverModel.getString("tag");
			model.switchCost     = serverModel.getInt("switch_cost");
			model.hasUpgrades    = serverModel.getBoolean("has_upgrades");
			model.isReward       = serverModel.getBoolean("is_reward");
			// isNull is true both for a JSON null and for an absent key, so rewardSeasonName is
			// null in either case, which hides the season label on bind.
			model.rewardSeasonName = serverModel.isNull("reward_season_name")
			                         ? null : serverModel.optString("reward_season_name", null);
			model.isUnlocked     = serverModel.getBoolean("is_unlocked");

			return model;
		}
	}
}
