/*
 * Keeps one shared set of vehicle body types and makes, each keyed by id in an insertion-ordered
 * map. The maps are filled either from server JSON arrays or from a stored JSON object, and read
 * through lookups and predicate filters. When makes arrive, existing make objects are updated in
 * place and kept, and each registered list holder that is still reachable is told its children
 * changed. getJsonStore and receiveJsonStore round-trip both maps under the keys "bodyTypes" and
 * "makes". clearInstance empties the maps but keeps the same instance.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Predicate;

public class VehicleState extends State implements PersistableState
{
	/**
	 * Created lazily by getInstance; clearInstance empties this object rather than discarding it,
	 * so references taken earlier still see the cleared data.
	 */
	private static VehicleState		instance;

	private LinkedHashMap<Integer, VehicleBodyType>		bodyTypes				= new LinkedHashMap<>();
	private LinkedHashMap<Integer, VehicleMake>			makes					= new LinkedHashMap<>();
	/**
	 * Holders are weakly referenced, so registering does not keep them reachable through this
	 * singleton. The copy-on-write set lets receiveMakes iterate while holders register or
	 * unregister. WeakReference compares by identity, so registering one holder twice stores two
	 * entries.
	 */
	private CopyOnWriteArraySet<WeakReference<MakeListHolder>> makeListViewHolders	= new CopyOnWriteArraySet<>();

	public static VehicleState getInstance()
	{
		if ( instance == null )
		{
			synchronized ( VehicleState.class )
			{
				if (instance == null)
				{
					instance = new VehicleState();
				}
			}
		}
		return instance;
	}

	public static void clearInstance()
	{
		if( instance != null )
		{
			instance.bodyTypes.clear();
			instance.makes.clear();
			instance.makeListViewHolders.clear();
		}
	}

	private VehicleState()
	{}

	/**
	 * A new map is built and swapped in only after every element parses. A JSONException on any
	 * element is reported and leaves the previous map untouched. Ids absent from the array are
	 * dropped. Existing objects are replaced, not updated as in receiveMakes. With duplicate ids,
	 * the later element wins.
	 */
	public void receiveBodyTypes( JSONArray bodyTypesData )
		{
			try
			{
				LinkedHashMap<Integer, VehicleBodyType> receivedItems = new LinkedHashMap<>();
				for ( int i = 0; i < bodyTypesData.length(); i++ )
				{
					VehicleBodyType bodyType = VehicleBodyType.fromServer(bodyTypesData.getJSONObject(i));
					receivedItems.put(bodyType.id, bodyType);
				}
				bodyTypes = receivedItems;
				StateCoordinator.log(getClass(), "Body type list");
			} catch ( JSONException e )
			{
				ChopshopUtils.reportException(e);
			}
		}

		public void receiveMakes( JSONArray makesData )
		{
			try
			{
				LinkedHashMap<Integer, VehicleMake> receivedItems = new LinkedHashMap<>();
				for ( int i = 0; i < makesData.length(); i++ )
				{
					VehicleMake make = VehicleMake.fromServer(makesData.getJSONObject(i));
					// Reusing the existing object and updating it keeps references held elsewhere
					// pointing at current data. Makes missing from the new array are dropped when
					// the map is swapped.
					if ( makes.containsKey(make.id) )
					{
						VehicleMake currentMake = makes.get(make.id);
						currentMake.updateFromModel(make);
						receivedItems.put(make.id, currentMake);
					} else
					{
						receivedItems.put(make.id, make);
					}
				}
				makes = receivedItems;
				// Holders are notified only after the swap, so they read the new map. Cleared
				// references are skipped here but not removed.
				for ( WeakReference<MakeListHolder> weak : makeListViewHolders )
				{
					MakeListHolder holder = weak.get();
					if ( holder != null )
					{
						holder.onChildrenInvalidated();
					}
				}
				StateCoordinator.log(getClass(), "Makes list");
			} catch ( JSONException e )
			{
				ChopshopUtils.reportException(e);
			}
		}

	/**
	 * Returns a live view of the current map. After receiveMakes swaps maps, a view taken earlier
	 * still reflects the old map.
	 */
	public Collection<VehicleMake> getMakes()
	{
		return makes.values();
	}

	/**
	 * Builds a new list in the maps' insertion order, so callers may keep or change it freely.
	 */
	public Collection<VehicleMake> getMakesMatching( Predicate<VehicleMake> pred ) {
		List<VehicleMake> result = new ArrayList<>();
		for (int vehicleMakeId: makes.keySet()) {
			VehicleMake make = makes.get(vehicleMakeId);
			if ( pred.test(make) ) {
				result.add( make );
			}
		}
		return result;
	}

	public Collection<VehicleBodyType> getBodyTypes()
	{
		return bodyTypes.values();
	}

	public List<Integer> getBodyTypeIds()
	{
		return new ArrayList<Integer>(bodyTypes.keySet());
	}

	public Collection<VehicleBodyType> getBodyTypesMatching( Predicate<VehicleBodyType> pred) {
		List<VehicleBodyType> result = new ArrayList<>();
		for (int vehicleBodyTypeId: bodyTypes.keySet()) {
			VehicleBodyType type = bodyTypes.get(vehicleBodyTypeId);
			if ( pred.test(type) ) {
				result.add( type );
			}
		}
		return result;
	}

	public VehicleMake getMakeByID( int makeID )
	{
		return makes.get( makeID );
	}
	
	public VehicleBodyType getBodyTypeByID(int bodyTypeID)
	{
		// An id of 0 short-circuits to null without a lookup.
		if (bodyTypeID == 0)
		{
			return null;
		}
		return bodyTypes.get( bodyTypeID );
	}

	public void registerHolder( MakeListHolder holder )
	{
		makeListViewHolders.add( new WeakReference<>( holder ) );
	}

	/**
	 * Removes every entry whose referent is this holder, plus any whose referent has been
	 * collected. For example, with one entry for the holder and one already cleared, both are
	 * removed in a single call.
	 */
	public void unregisterHolder( MakeListHolder holder )
	{
		List<WeakReference<MakeListHolder>> toRemove = new ArrayList<>();
		for ( WeakReference<MakeListHolder> weak : makeListViewHolders )
		{
			MakeListHolder thisHolder = weak.get();
			if ( thisHolder == null || thisHolder == holder )
			{
				toRemove.add( weak );
			}
		}

		if( toRemove.size() == 0 )
		{
			return;
		}

		makeListViewHolders.removeAll( toRemove );
	}


    /**
     * Serializes entries in insertion order, so receiveJsonStore restores the same iteration
     * order.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject data = new JSONObject();

        JSONArray bodyTypeData = new JSONArray();
        for (int typeId : bodyTypes.keySet()) {
            VehicleBodyType bodyType = bodyTypes.get(typeId);
            bodyTypeData.put(bodyType.getJsonStore());
        }
        data.put("bodyTypes", bodyTypeData);

        JSONArray makeData = new JSONArray();
        for (int makeId : makes.keySet()) {
            VehicleMake make = makes.get(makeId);
            makeData.put(make.getJsonStore());
        }
        data.put("makes", makeData);

        return data;
    }

    /**
     * Merges into the existing maps rather than replacing them, and entries with the same id are
     * overwritten. A JSONException part-way leaves the entries read so far in place. No holders
     * are notified.
     */
    @Override
    public void receiveJsonStore(JSONObject data) throws JSONException {
        JSONArray bodyTypeData = data.getJSONArray("bodyTypes");
        for(int i = 0; i<bodyTypeData.length(); i++) {
            JSONObject bodyTypeJson = bodyTypeData.getJSONObject(i);
            VehicleBodyType bodyType = new VehicleBodyType();
            bodyType.receiveJsonStore(bodyTypeJson);
            bodyTypes.put(bodyType.id, bodyType);
        }

        JSONArray makeData = data.getJSONArray("makes");
        for(int i = 0; i<makeData.length(); i++) {
            JSONObject makeJson = makeData.getJSONObject(i);
            VehicleMake make = new VehicleMake();
            make.receiveJsonStore(makeJson);
            makes.put(make.id, make);
        }
    }

    public interface MakeListHolder
	{
		public void onChildrenInvalidated();
	}
}
