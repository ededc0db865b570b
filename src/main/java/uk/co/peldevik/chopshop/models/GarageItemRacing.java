/*
 * Holds a vehicle's race record (race and win counts, time of last race) together with its tyre
 * state for today and, optionally, for tomorrow, and converts all of it to and from JSON. Each
 * TyreState maps tyre kinds to an integer of bit flags, and its query methods test single bits of
 * that integer. getJsonStore writes the tyre states as an array, with today's state first and
 * tomorrow's second only when it exists. receiveJsonStore reads that array back in the same order.
 * Both states share the one unlock step stored beside the array.
 */
package uk.co.peldevik.chopshop.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class GarageItemRacing implements Serializable, PersistableState
{
	private static final long serialVersionUID = -2712371213908903770L;

	public int raceCount;
	public int winCount;
	public Date lastRace;
	
	/**
	 * tyreStateTomorrow may be null; getTyreStateByDay returns it for every day other than TODAY.
	 */
	protected TyreState tyreState;
	protected TyreState tyreStateTomorrow;
	
	public static class TyreState implements Serializable
	{
		private static final long serialVersionUID = -2341513926691105354L;

		/**
		 * Flags are single bits and combine within one value, e.g. 6 means unlocked (2) and
		 * selected (4).
		 */
		static final int STATE_DEFAULT = 1;
		static final int STATE_UNLOCKED = 2;
		static final int STATE_SELECTED = 4;
		static final int STATE_UNAVAILABLE = 8;
		
		public enum Tyre
		{
			STD, PER, AS, OR, SLK
		}
		
		HashMap<Tyre, Integer> stateMap = new HashMap<Tyre, Integer>();
		int unlockStep = 0;
		
		/**
		 * Keys are matched to Tyre names by upper-casing them in the root locale, so "slk" and
		 * "SLK" both map to SLK. A key that names no Tyre makes valueOf throw
		 * IllegalArgumentException. unlockStep is not part of this object and is passed in
		 * separately.
		 */
		public static TyreState fromJson(JSONObject json, int unlockStep) throws JSONException
		{
			TyreState state = new TyreState();
			
			for(Iterator<String> iterator = json.keys(); iterator.hasNext(); )
			{
				String key = iterator.next();
				Integer value = json.getInt(key);
				
				Tyre t = Tyre.valueOf(key.toUpperCase(Locale.ROOT));
				state.stateMap.put(t, value);
			}
			
			state.unlockStep = unlockStep;
			
			return state;
		}
		
		/**
		 * Writes the upper-case enum names as keys, which fromJson accepts; unlockStep is not
		 * written here.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject o = new JSONObject();
			for(Map.Entry<Tyre, Integer> s: stateMap.entrySet())
			{
				o.put(s.getKey().name(), s.getValue().intValue());
			}
			
			return o;
		}
		
		public int get(Tyre t)
		{
			return stateMap.get(t);
		}
		
		public int getUnlockStep()
		{
			return unlockStep;
		}
		
		/**
		 * Returns the first entry with the SELECTED bit in HashMap iteration order. Failing that,
		 * it returns the last DEFAULT entry seen, or null when no entry has either bit.
		 */
		public Tyre getSelected()
		{
			Tyre defaultTyre = null;
			for(Map.Entry<Tyre, Integer> s: stateMap.entrySet())
			{
				Tyre k = s.getKey();
				int v = s.getValue();

				if ((v & STATE_SELECTED) != 0)
					return k;
				else if((v & STATE_DEFAULT) != 0)
					defaultTyre = k;
			}
			
			return defaultTyre;
		}
		
		public boolean isSelected(Tyre t)
		{
			int v = stateMap.get(t);
			return ((v & STATE_SELECTED) != 0);
		}
		
		public boolean isUnlocked(Tyre t)
		{
			return ((get(t) & STATE_UNLOCKED) != 0);
		}
		
		public boolean isUnavailable(Tyre t)
		{
			return ((get(t) & STATE_UNAVAILABLE) != 0);
		}
		
		public boolean isDefault(Tyre t)
		{
			return ((get(t) & STATE_DEFAULT) != 0);
		}
		
		/**
		 * Lists default tyres first, then unlocked tyres that are not default, e.g. STD default
		 * and SLK unlocked give "STD / SLK". Within each group the order follows HashMap
		 * iteration, and an empty map gives an empty string.
		 */
		public String getUnlockedTag()
		{
			List<Tyre> tyres = new ArrayList<Tyre>();
			
			for(Map.Entry<Tyre, Integer> s: stateMap.entrySet())
			{
				Tyre k = s.getKey();
				int v = s.getValue();

				if ((v & STATE_DEFAULT) != 0)
					tyres.add(k);
			}
			
			for(Map.Entry<Tyre, Integer> s: stateMap.entrySet())
			{
				Tyre k = s.getKey();
				int v = s.getValue();
				
				if ((v & STATE_DEFAULT) != 0)
					continue;
				
				if((v & STATE_UNLOCKED) != 0)
					tyres.add(k);
			}
			
			return TextUtils.join(" / ", tyres);
		}
		
		public TyreState() {}
	}
	
	@Override
	public JSONObject getJsonStore() throws JSONException
	{
		JSONObject o = new JSONObject();
		
		o.put("race_count", raceCount);
		o.put("win_count", winCount);
		// Stored in whole seconds, so the milliseconds of lastRace are lost on a round trip;
		// lastRace must be set before saving.
		o.put("last_race", lastRace.getTime() / 1000);
		
		JSONArray tyreArray = new JSONArray();
		tyreArray.put(tyreState.toJson());
		if(tyreStateTomorrow != null) tyreArray.put(tyreStateTomorrow.toJson());
		o.put("tyres", tyreArray);
		// Only today's unlock step is saved, and receiveJsonStore applies it to both states.
		o.put("tyre_unlock_step", tyreState.unlockStep);
		
		return o;
	}
	
	@Override
	public void receiveJsonStore(JSONObject json) throws JSONException
	{
		raceCount = json.getInt("race_count");
		winCount = json.getInt("win_count");
		long lastRaceSeconds = json.getLong("last_race");
		lastRace = new Date(lastRaceSeconds * 1000L);
		
		JSONArray tyreArray = json.getJSONArray("tyres");
		int tyreUnlockStep = json.getInt("tyre_unlock_step");
		tyreState = TyreState.fromJson(tyreArray.getJSONObject(0), tyreUnlockStep);
		// A tomorrow state is restored only when the array holds exactly two entries; any other
		// length leaves it null.
		if(tyreArray.length() == 2)
			tyreStateTomorrow = TyreState.fromJson(tyreArray.getJSONObject(1), tyreUnlockStep);
		else
			tyreStateTomorrow = null;
	}
	
	public void updateFromModel(GarageItemRacing model)
	{
		raceCount = model.raceCount;
		winCount = model.winCount;
		// Assigns references, so this object and model share the same TyreState instances
		// afterwards.
		tyreState = model.tyreState;
		tyreStateTomorrow = model.tyreStateTomorrow;
		lastRace = model.lastRace;
	}
	
	public TyreState getTyreStateByDay(RaceDay.Name d)
	{
		// Any value other than TODAY, including null, selects tomorrow's state, which may itself
		// be null.
		return (d == RaceDay.Name.TODAY) ? tyreState : tyreStateTomorrow;
	}
}
