/*
 * Represents one support ticket in a list, filled from JSON by fromServerResponse through
 * receiveJsonStore and exposed read-only through getters. getJsonStore writes the same keys that
 * receiveJsonStore reads, with the date as whole seconds and the status as its lower-case name. A
 * stored item therefore reads back with the same values, except for sub-second time.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class SupportTicketListItem implements PersistableState {

    /* ----------------------------------------------------------------------------------------------------
        Status Types
    ---------------------------------------------------------------------------------------------------- */

    enum Status {
        OPEN,
        CLOSED
    }

    /* ----------------------------------------------------------------------------------------------------
        Properties
    ---------------------------------------------------------------------------------------------------- */

    protected int id;
    protected Date date;
    protected int replyCount;
    protected String message;
    protected boolean isRead;
    protected Status status;

    /* ----------------------------------------------------------------------------------------------------
        Builder
    ---------------------------------------------------------------------------------------------------- */

    public static SupportTicketListItem fromServerResponse( JSONObject data ) throws JSONException {
        SupportTicketListItem ticketListItem = new SupportTicketListItem();
        ticketListItem.receiveJsonStore( data );
        return ticketListItem;
    }

    /* ----------------------------------------------------------------------------------------------------
        Getters
    ---------------------------------------------------------------------------------------------------- */

    public int getId(){
        return this.id;
    }

    public Date getDate(){
        return this.date;
    }

    public int getReplyCount(){
        return this.replyCount;
    }

    public String getMessage(){
        return this.message;
    }

    public boolean isRead(){
        return this.isRead;
    }

    public Status getStatus(){
        return this.status;
    }

    /**
     * Any status other than OPEN returns "Closed" through the default branch, which falls into the
     * CLOSED case; a null status makes the switch throw, so receiveJsonStore must have run first.
     */
    public String getStatusString(){
        switch( this.status ){
            case OPEN:
                return "Open";
            default:
            case CLOSED:
                return "Closed";
        }
    }

    /* ----------------------------------------------------------------------------------------------------
        PersistableState
    ---------------------------------------------------------------------------------------------------- */

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dictionary = new JSONObject();

        dictionary.put( "id", this.id );
        // Milliseconds are divided down to whole seconds, so 2500 ms is stored as 2.
        dictionary.put( "timestamp", this.date.getTime() / 1000 );
        dictionary.put( "replies", this.replyCount );
        dictionary.put( "message", this.message );
        dictionary.put( "read", this.isRead );
        // Writes "open" or "closed", the forms that receiveJsonStore maps back to the same status.
        dictionary.put( "status", this.status.name().toLowerCase() );

        return dictionary;
    }

    @Override
    public void receiveJsonStore( JSONObject data ) throws JSONException {
        this.id = data.getInt( "id" );
        this.date = new Date( data.getLong( "timestamp" ) * 1000 );
        this.replyCount = data.getInt( "replies" );
        this.message = data.getString( "message" );
        this.isRead = data.getBoolean( "read" );
        // The match is exact and case-sensitive: "open" gives OPEN, while "Open", "pending" or any
        // other string gives CLOSED.
        this.status = ( data.getString( "status" ).equals( "open" ) ) ? Status.OPEN : Status.CLOSED;
    }
}
