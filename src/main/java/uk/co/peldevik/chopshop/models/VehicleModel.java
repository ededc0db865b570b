/*
 * Describes one vehicle model with its ids, region, storage key, make, body types and optional
 * production years; it is cloneable and is read from and written to JSON. getJsonStore and
 * receiveJsonStore use the same keys. The nullable values, the label and the two years, are
 * handled so that null survives a round trip.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class VehicleModel implements Serializable, Cloneable, PersistableState {

    private static final long serialVersionUID = 3161275034316569730L;
    public int gModelId;
    public int id;
    public String region;
    public String storageKey;
    public int makeId;
    public int bodyTypeId;
    public int altBodyTypeId;
    public String name;
    public String label;
    public boolean hasSpec;
    /**
     * Boxed so that an unknown year can be null; receiveJsonStore sets null when the key is absent
     * or holds JSON null.
     */
    public Integer yearStart;
    public Integer yearEnd;

    public VehicleModel() {

    }

    /**
     * Parameter order differs from field order: name and label come before makeId, and hasSpec
     * comes after the body type ids.
     */
    public VehicleModel(int gModelId, int id, String region, String storageKey, String name, String label, int makeId, int bodyTypeId, int altBodyTypeId, boolean hasSpec, Integer yearStart, Integer yearEnd) {
        this.gModelId = gModelId;
        this.id = id;
        this.region = region;
        this.storageKey = storageKey;
        this.name = name;
        this.label = label;
        this.hasSpec = hasSpec;
        this.makeId = makeId;
        this.bodyTypeId = bodyTypeId;
        this.altBodyTypeId = altBodyTypeId;
        this.yearStart = yearStart;
        this.yearEnd = yearEnd;
    }

    public static VehicleModel fromResponse(JSONObject data) throws JSONException{
        VehicleModel self = new VehicleModel();
        self.receiveJsonStore(data);
        return self;
    }

    @Override
    public VehicleModel clone() throws CloneNotSupportedException { return (VehicleModel) super.clone(); }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dictionary = new JSONObject();

        dictionary.put( "gmodel_id", this.gModelId );
        dictionary.put( "model_id", this.id );
        dictionary.put( "region", this.region );
        dictionary.put( "storage_key", this.storageKey );
        dictionary.put( "name", this.name );
        // With org.json, putting a null label removes the key, and isNull treats a missing key as
        // null on reading, so a null label reads back as null.
        dictionary.put( "label", this.label );
        dictionary.put( "spec_enabled", this.hasSpec );
        dictionary.put( "make_id", this.makeId );
        dictionary.put( "body_type_id", this.bodyTypeId );
        dictionary.put( "alt_body_type_id", this.altBodyTypeId );
        // putOpt skips null years, and receiveJsonStore reads their absence back as null.
        dictionary.putOpt( "year_start", this.yearStart );
        dictionary.putOpt( "year_end", this.yearEnd );

        return dictionary;
    }

    @Override
    public void receiveJsonStore(JSONObject data) throws JSONException {
        this.gModelId = data.getInt( "gmodel_id" );
        this.id = data.getInt( "model_id" );
        this.region = data.getString( "region" );
        this.storageKey = data.getString( "storage_key" );
        this.name = data.getString( "name" );
        this.label = data.isNull( "label" ) ? null : data.getString( "label" );
        this.hasSpec = data.getBoolean( "spec_enabled" );
        this.makeId = data.getInt( "make_id" );
        this.bodyTypeId = data.getInt( "body_type_id" );
        this.altBodyTypeId = data.getInt( "alt_body_type_id" );

        // A stored 1998 reads back as 1998, while an absent key or a JSON null gives null instead
        // of throwing.
        if ( data.has( "year_start" ) && !data.isNull("year_start") ){
            this.yearStart = data.getInt( "year_start" );
        } else {
            this.yearStart = null;
        }

        if ( data.has( "year_end" ) && !data.isNull("year_end")){
            this.yearEnd = data.getInt( "year_end" );
        } else {
            this.yearEnd = null;
        }
    }
}
