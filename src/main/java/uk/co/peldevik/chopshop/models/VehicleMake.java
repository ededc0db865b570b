/*
 * Holds a vehicle make with dealership prices, flags and display data, read from and written to
 * JSON. updateFromModel merges a freshly received make into an existing one, field by field, and
 * returns true only if it copied a value. getTransformedName gives a normalized,
 * locale-independent form of a name.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class VehicleMake implements Serializable, PersistableState {

    private static final long serialVersionUID = 1341261495582237283L;
    public int id;
    public int nationId;
    public String name;
    public boolean popular;
    public boolean inDemand;
    public boolean excluded;
    /**
     * Boxed Longs, compared with equals in updateFromModel; receiveJsonStore fills them from
     * getLong, so they are non-null after parsing.
     */
    public Long dealershipBuyPrice;
    public Long dealershipSellPrice;
    public boolean dealershipAvailableFree;
    public String previewString;
    public int favouriteIndex;


    public String getTransformedName() {
        return getTransformedName(this.name);
    }

    public static String getTransformedName( String string ) {
        // Locale.ROOT keeps the result the same whatever the device language; spaces and hyphens
        // are removed, so "Alpha-Beta One" becomes "alphabetaone".
        return string.toLowerCase(Locale.ROOT).replace(" ", "").replace("-","");
    }

    /**
     * Copies each differing field from model except id, which is neither compared nor copied. For
     * example, if only inDemand differs, going from false to true, just that field changes and the
     * method returns true. Both price fields on this object must be non-null for the equals calls.
     */
    public boolean updateFromModel( VehicleMake model )
    {
        boolean changed = false;

        if ( this.nationId != model.nationId ){
            this.nationId = model.nationId;
            changed = true;
        }

        if ( !this.dealershipBuyPrice.equals( model.dealershipBuyPrice )){
            this.dealershipBuyPrice = model.dealershipBuyPrice;
            changed = true;
        }

        if ( !this.dealershipSellPrice.equals( model.dealershipSellPrice )){
            this.dealershipSellPrice = model.dealershipSellPrice;
            changed = true;
        }

        if ( this.dealershipAvailableFree != model.dealershipAvailableFree ){
            this.dealershipAvailableFree = model.dealershipAvailableFree;
            changed = true;
        }

        if ( !this.name.equals( model.name )){
            this.name = model.name;
            changed = true;
        }

        if ( this.popular != model.popular ){
            this.popular = model.popular;
            changed = true;
        }

        if ( this.inDemand != model.inDemand ) {
            this.inDemand = model.inDemand;
            changed = true;
        }

        if ( this.excluded != model.excluded ){
            this.excluded = model.excluded;
            changed = true;
        }

        // the preview is optional and may be null on either side
        if ( this.previewString == null ? model.previewString != null : !this.previewString.equals( model.previewString )){
            this.previewString = model.previewString;
            changed = true;
        }

        if  ( this.favouriteIndex != model.favouriteIndex ){
            this.favouriteIndex = model.favouriteIndex;
            changed = true;
        }

        return changed;
    }

    public static VehicleMake fromServer( JSONObject data ) throws JSONException {
        VehicleMake vehicleMake = new VehicleMake();
        vehicleMake.receiveJsonStore( data );
        return vehicleMake;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dictionary = new JSONObject();

        dictionary.put( "id", this.id );
        dictionary.put( "name", this.name );
        dictionary.put( "popular", this.popular );
        dictionary.put( "in_demand", this.inDemand );
        dictionary.put( "excluded", this.excluded );
        // The buy price goes under dealership_price, the key that receiveJsonStore reads it back
        // from.
        dictionary.put( "dealership_price", this.dealershipBuyPrice );
        dictionary.put( "dealership_sell_price", this.dealershipSellPrice );
        dictionary.put( "dealership_available_free", this.dealershipAvailableFree );
        dictionary.put( "nation_id", this.nationId );
        dictionary.putOpt( "preview", this.previewString );
        dictionary.put( "favourite_index", this.favouriteIndex );

        return dictionary;
    }

    @Override
    public void receiveJsonStore( JSONObject data ) throws JSONException {
        this.id = data.getInt( "id" );
        this.name = data.getString( "name" );
        this.popular = data.getBoolean( "popular" );
        this.inDemand = data.getBoolean( "in_demand" );
        this.excluded = data.getBoolean( "excluded" );
        this.dealershipBuyPrice = data.getLong( "dealership_price" );
        this.dealershipSellPrice = data.getLong( "dealership_sell_price" );
        // These three keys are optional, with defaults of false, 1 and 0; the other keys, apart
        // from preview, are required and throw when missing.
        this.dealershipAvailableFree = data.optBoolean( "dealership_available_free", false );
        this.nationId = data.optInt( "nation_id", 1 );
        // An absent key and a JSON null both give a null preview, which putOpt then leaves out of
        // the store, so null survives a round trip.
        this.previewString = data.isNull( "preview" ) ? null : data.optString( "preview", null );
        this.favouriteIndex = data.optInt( "favourite_index", 0 );
    }
}
