/*
 * Holds the current list of support tickets and whether any is unread, refreshed from a server
 * response or a persisted store, and notifies weakly held listeners after each refresh.
 * receiveState builds a complete new list and then swaps the field. A list obtained earlier from
 * getTicketList therefore keeps its old contents instead of changing under its reader. No lock is
 * used; the copy-on-write list and holder set let iteration proceed while another thread writes.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.SupportTicketListItem;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class SupportState extends State implements PersistableState {
    private static final String TAG = "CS:SupportState";
    private static volatile SupportState instance;

    /**
     * receiveState replaces this list wholesale, while receiveJsonStore and clearInstance change
     * the current one in place.
     */
    private CopyOnWriteArrayList<SupportTicketListItem> ticketList = new CopyOnWriteArrayList<>();
    /**
     * True when at least one ticket in the last server response reported isRead() false.
     */
    private boolean hasUnreadTicket = false;

    private CopyOnWriteArraySet<WeakReference<SupportStateHolder>> supportHolders = new CopyOnWriteArraySet<>();

    public static SupportState getInstance() {
        if (instance == null) {
            synchronized (SupportState.class) {
                if (instance == null)
                    instance = new SupportState();
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.hasUnreadTicket = false;
            instance.ticketList.clear();
            instance.supportHolders.clear();
        }
    }

    private SupportState() {}

    public List<SupportTicketListItem> getTicketList() {
        // Returns the live list rather than a copy, so writes through it change the stored state.
        return ticketList;
    }

    public boolean hasUnreadTicket() {
        return hasUnreadTicket;
    }

    public void receiveState(JSONObject faqJson) throws JSONException {
        // A response without "tickets" leaves the list and flag untouched and notifies nobody.
        if (faqJson.has("tickets")) {
            JSONArray ticketsArray = faqJson.getJSONArray("tickets");

            ArrayList<SupportTicketListItem> tickets = new ArrayList<>();
            // The flag is computed over the whole batch before either field is set, so a
            // JSONException on any element leaves both fields unchanged. Example: tickets read,
            // unread, read give true.
            boolean hasUnreadTicket = false;
            for (int i = 0; i < ticketsArray.length(); i++) {
                SupportTicketListItem ticket = SupportTicketListItem.fromServerResponse(ticketsArray.getJSONObject(i));

                if (!ticket.isRead()) {
                    hasUnreadTicket = true;
                }

                tickets.add(ticket);
            }

            CopyOnWriteArrayList<SupportTicketListItem> array = new CopyOnWriteArrayList<>();
            array.addAll(tickets);

            // Both fields are assigned only after every ticket parsed, and then listeners are
            // told.
            this.ticketList = array;
            this.hasUnreadTicket = hasUnreadTicket;

            notifyTicketStateInvalidated();
            StateCoordinator.log(getClass(), "Ticket list");
        }
    }

    public void registerHolder(SupportStateHolder holder) {
        supportHolders.add(new WeakReference<SupportStateHolder>(holder));
    }

    public void unregisterHolder(SupportStateHolder holder) {
        ArrayList<WeakReference<SupportStateHolder>> itemsToRemove = new ArrayList<>();

        for (WeakReference<SupportStateHolder> item : supportHolders) {
            SupportStateHolder supportHolder = item.get();

            // Removes the given holder by identity and prunes cleared references in the same pass.
            if (supportHolder == null || supportHolder == holder) {
                itemsToRemove.add(item);
            }
        }

        if (itemsToRemove.size() != 0) {
            supportHolders.removeAll(itemsToRemove);
        }
    }

    private void notifyTicketStateInvalidated() {
        // Iterates a snapshot of the set; holders that have been collected are skipped.
        for (WeakReference<SupportStateHolder> item : supportHolders) {
            SupportStateHolder holder = item.get();
            if (holder != null) {
                holder.onTicketListInvalidated();
            }
        }
    }

    public interface SupportStateHolder {
        void onTicketListInvalidated();
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject resultObject = new JSONObject();
        // The flag is persisted as held, and it is not recomputed from the tickets on restore.
        resultObject.put("hasUnreadTicket", hasUnreadTicket);

        JSONArray ticketArray = new JSONArray();
        for (SupportTicketListItem ticket : ticketList) {
            ticketArray.put(ticket.getJsonStore());
        }
        resultObject.put("ticketList", ticketArray);

        return resultObject;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        hasUnreadTicket= json.getBoolean("hasUnreadTicket");

        JSONArray ticketListArray = json.getJSONArray("ticketList");
        ArrayList <SupportTicketListItem> ticketList = new ArrayList<>();

        // Parsing into a local list first means a JSONException on any item adds none of the
        // parsed tickets.
        for(int i = 0; i < ticketListArray.length(); i++) {
            JSONObject itemJson = ticketListArray.getJSONObject(i);

            SupportTicketListItem item = new SupportTicketListItem();

            item.receiveJsonStore(itemJson);
            ticketList.add(item);
        }

        this.ticketList.addAll(ticketList);

        notifyTicketStateInvalidated();
    }
}
