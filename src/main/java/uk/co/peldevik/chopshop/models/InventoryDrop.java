/*
 * Represents one item drop: its id, type, source, type-specific id and extras, time added and
 * redeemed flag. fromServerResponse parses a drop through receiveJsonStore, and getJsonStore
 * writes the same keys back. A type or source string that names no known constant falls back to
 * UNDEFINED instead of failing the load. getAwardTagline picks a heading from the source.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class InventoryDrop implements PersistableState
{
	public enum Type
	{
		UNDEFINED, CREDITS;
	}
	
	/**
	 * Starts as true until it is read from JSON or copied by updateFrom.
	 */
	public boolean isRedeemed = true;
	public int id;
	public Type type;
	public InventoryItem.Source source;
	public int typeId;
	public int typeExtras;
	public Date dateAdded;
	
	public static InventoryDrop fromServerResponse(JSONObject json) throws JSONException
	{
		InventoryDrop drop = new InventoryDrop();
		drop.receiveJsonStore(json);
		return drop;
	}
	
	/**
	 * Copies everything except id, which keeps its current value; the type goes through setType.
	 */
	public void updateFrom(InventoryDrop model)
	{
		typeId = model.typeId;
		typeExtras = model.typeExtras;
		dateAdded = model.dateAdded;
		isRedeemed = model.isRedeemed;
		source = model.source;
		setType(model.type);
	}
	
	@Override
	public JSONObject getJsonStore() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("id", id);
		data.put("type", type.name());
		data.put("type_id", typeId);
		data.put("type_extras", typeExtras);
		data.put("is_redeemed", isRedeemed);
		data.put("source", source.name());
		data.put("added_time", dateAdded.getTime() / 1000L);
		return data;
	}

	@Override
	public void receiveJsonStore(JSONObject data) throws JSONException
	{
		id = data.getInt("id");
		isRedeemed = data.getBoolean("is_redeemed");
		typeId = data.getInt("type_id");
		typeExtras = data.getInt("type_extras");
		
		String typeStr = data.getString("type");
		try
		{
			// Upper-cases the name before lookup, so "credits" maps to CREDITS, while an unknown
			// name such as "bonus" falls to UNDEFINED.
			setType(Type.valueOf(typeStr.toUpperCase(Locale.ROOT)));
		}
		catch(Exception e)
		{
			setType(Type.UNDEFINED);
		}
		
		String sourceStr = data.getString("source");
		try
		{
			source = InventoryItem.Source.valueOf(sourceStr.toUpperCase(Locale.ROOT));
		}
		catch(IllegalArgumentException e)
		{
			source = InventoryItem.Source.UNDEFINED;
		}

		long addedTime = data.getLong("added_time");
		dateAdded = new Date(addedTime * 1000L);
	}
	
	public void setType(Type type)
	{
		this.type = type;
	}
	
	/**
	 * CHALLENGE, LEVELUP and RANKUP each get their own heading, and any other source keeps "Item
	 * Received!". source must be non-null, because a switch on null throws NullPointerException.
	 */
	public String getAwardTagline()
	{
		String output = "Item Received!";
		
		switch(source)
		{
			case CHALLENGE:
				output = "Challenge Complete!";
				break;
				
			case LEVELUP:
				output = "Level Up!";
				break;
				
			case RANKUP:
				output = "Rank Up!";
				break;
		}
		
		return output;
	}
}
