/*
 * Describes a vehicle body type that can group child body types; it is serializable and is read
 * from and written to JSON. getGroupedName picks the text to show: an explicit label, otherwise
 * the plain name, otherwise the name joined with each child's name as looked up through the shared
 * VehicleState. getNameForDealership shows a localized string for the UNKNOWN_ID body type and the
 * grouped name for any other.
 */
package uk.co.peldevik.chopshop.models;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class VehicleBodyType implements Serializable, PersistableState {

    private static final long serialVersionUID = -1301053553782375108L;
    public static final int UNKNOWN_ID = 8;

    public int id;
    public int nationId;

    public String name;
    public String label;
    public int parentBodyTypeId;
    public int[] childBodyTypeIds;

    /**
     * Holds the joined name once getGroupedName builds it; after that it is reused, so later
     * changes to name or children do not show up.
     */
    private String groupedName;


    public String getTransformedName() {
        return getTransformedName(this.name);
    }

    public String getGroupedName(){

        if ( this.label != null ){
            return this.label;
        }

        // childBodyTypeIds must already be set, as receiveJsonStore does, before this length check
        // runs.
        if ( this.childBodyTypeIds.length == 0 ){
            return this.name;
        }

        if ( this.groupedName == null ){

            // For a type named "Coupe" with children named "Cabriolet" and "Roadster", this builds
            // "Coupe / Cabriolet / Roadster".
            StringBuilder selfGroupedName = new StringBuilder( this.name );

            for ( int i : this.childBodyTypeIds ){

                VehicleBodyType childBodyType = VehicleState.getInstance().getBodyTypeByID( i );

                selfGroupedName.append( " / " );
                selfGroupedName.append( childBodyType.name );

                // Assigned on every pass, so after the loop it holds the full joined string.
                this.groupedName = selfGroupedName.toString();
            }
        }

        return this.groupedName;
    }

    public String getNameForDealership(Context context)
    {
        if(id == UNKNOWN_ID){
            Resources res = context.getResources();
            return res.getString(R.string.dealership_unknown_body_type_name);
        }
        return getGroupedName();
    }

    public static String getTransformedName( String string ) {
        // Lower-cases with the default locale and removes spaces only, so "Estate Car" becomes
        // "estatecar".
        return string.toLowerCase().replace(" ", "");
    }

    public static VehicleBodyType fromServer( JSONObject data ) throws JSONException {
        VehicleBodyType vehicleBodyType = new VehicleBodyType();
        vehicleBodyType.receiveJsonStore( data );
        return vehicleBodyType;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dictionary = new JSONObject();

        dictionary.put( "id", this.id );
        dictionary.put( "name", this.name );
        dictionary.put( "parent_body_type_id", this.parentBodyTypeId );

        JSONArray childBodyTypeIds = new JSONArray();

        for ( int childBodyTypeId : this.childBodyTypeIds ){
            childBodyTypeIds.put( childBodyTypeId );
        }

        dictionary.put( "child_body_type_ids", childBodyTypeIds );

        // putOpt leaves the key out when there is no label.
        dictionary.putOpt( "label", this.label );

        dictionary.put( "nation_id", this.nationId );

        return dictionary;
    }

    @Override
    public void receiveJsonStore( JSONObject data ) throws JSONException {
        this.id = data.getInt( "id" );
        this.name = data.getString( "name" );
        this.parentBodyTypeId = data.getInt( "parent_body_type_id" );

        JSONArray childBodyTypeIds = data.getJSONArray( "child_body_type_ids" );

        int[] childBodyTypeIdsInt = new int[ childBodyTypeIds.length() ];

        for ( int i = 0; i < childBodyTypeIds.length(); i++ ){
            childBodyTypeIdsInt[ i ] = childBodyTypeIds.getInt( i );
        }

        this.childBodyTypeIds = childBodyTypeIdsInt;

        this.nationId = data.getInt( "nation_id" );

        // isNull is also true for an absent key, so a missing label leaves the field unchanged,
        // which is null for an object made by fromServer.
        if ( !data.isNull( "label" )){
            this.label = data.getString( "label" );
        }
    }
}
