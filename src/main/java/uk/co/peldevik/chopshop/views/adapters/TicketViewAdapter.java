/*
 * Shows one support ticket as a scrolling list: the ticket's own message at position 0, one row
 * per reply after it, and a reply form as the last row. forTicketResponse parses a JSON object
 * holding "ticket" and "replies" into a Ticket and a list of TicketReply, and the adapter maps
 * list positions onto them, subtracting one to index the replies. The footer holder sends typed
 * text through SupportService and, on success, passes the server response to updateFromResponse.
 * That method appends only the replies beyond those already held and rebinds the footer. The
 * footer reaches the adapter through a reference that is set each time it is bound.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SupportService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FontCache;

public class TicketViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when rows are created and bound.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REPLY = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Replaced as a whole by updateFromResponse, but only by a ticket with the same id; its status
     * decides whether the footer shows the reply form.
     */
    private Ticket ticket;
    /**
     * Grown in place by updateFromResponse; adapter positions 1 to size map to indices 0 to size -
     * 1.
     */
    private ArrayList<TicketReply> replies;

    /**
     * Private, so instances come only from forTicketResponse; the context argument is not stored.
     */
    private TicketViewAdapter(Context context, Ticket ticket, ArrayList<TicketReply> replies) {

        this.ticket = ticket;
        this.replies = replies;

        // Stable ids come from getItemId: 0 for the header, -1 for the footer and the reply id for
        // each reply row.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new TicketHeaderViewHolder(inflater.inflate(R.layout.ticket_view_header, parent, false));

            case TYPE_REPLY:
                return new TicketReplyViewHolder(inflater.inflate(R.layout.ticket_view_reply, parent, false));

            case TYPE_FOOTER:
                // The footer receives the ticket id once, at creation; updateFromResponse accepts
                // only the same id, so the value stays current.
                return new TicketFooterViewHolder(inflater.inflate(R.layout.ticket_view_footer, parent, false), ticket.id);
        }

        // getItemViewType yields only the three types above, so this is not reached for positions
        // the adapter reports.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case TYPE_HEADER:
                TicketHeaderViewHolder headerHolder = (TicketHeaderViewHolder) holder;
                headerHolder.messageView.setText(ticket.message);

                // A ticket dated today shows only the time; any other day shows date and time,
                // both in the device locale's medium style.
                DateFormat df = DateUtils.isToday(ticket.date.getTime()) ? DateFormat.getTimeInstance(DateFormat.MEDIUM) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                headerHolder.timeView.setText(df.format(ticket.date));
                break;

            case TYPE_REPLY:
                TicketReplyViewHolder replyHolder = (TicketReplyViewHolder) holder;
                // Position 1 is the first reply because the header holds position 0.
                TicketReply reply = replies.get(position - 1);

                replyHolder.messageView.setText(reply.message);

                DateFormat df2 = DateUtils.isToday(reply.date.getTime()) ? DateFormat.getTimeInstance(DateFormat.MEDIUM) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                replyHolder.timeView.setText(df2.format(reply.date));

                // A source of "mod" gets the decor bar, the staff background and white text; any
                // other source gets the client look. Both branches set every property because
                // holders are recycled between replies of either kind.
                if (reply.source.equals("mod")) {
                    replyHolder.decorView.setVisibility(View.VISIBLE);
                    replyHolder.replyArea.setBackgroundResource(R.drawable.ticket_staff_reply_background);
                    replyHolder.messageView.setTextColor(ContextCompat.getColor(replyHolder.itemView.getContext(), R.color.colorWhite));
                } else {
                    replyHolder.decorView.setVisibility(View.GONE);
                    replyHolder.replyArea.setBackgroundResource(R.drawable.ticket_client_reply_background);
                    replyHolder.messageView.setTextColor(ContextCompat.getColor(replyHolder.itemView.getContext(), R.color.mutedGrey));
                }
                break;

            case TYPE_FOOTER:
                TicketFooterViewHolder footerHolder = (TicketFooterViewHolder) holder;

                // Set at bind time so the footer's reply callback can apply the response to this
                // adapter.
                footerHolder.adapterRef = this;
                // Status "closed" swaps the reply form for the closed notice; any other status
                // shows the form.
                if (ticket.status.equals("closed")) {
                    footerHolder.replyArea.setVisibility(View.GONE);
                    footerHolder.closedArea.setVisibility(View.VISIBLE);
                } else {
                    footerHolder.closedArea.setVisibility(View.GONE);
                    footerHolder.replyArea.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {

        // One row for the header and one for the footer; with no replies the count is 2, header at
        // 0 and footer at 1.
        return replies.size() + 2;
    }

    @Override
    public long getItemId(int position) {

        if (position == 0) {
            return 0;
        }

        // Only the footer position, replies.size() + 1, passes this test.
        if (position > replies.size()) {
            return -1;
        }

        return replies.get(position - 1).id;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEADER;
        }

        // With 3 replies, position 0 is the header, 1 to 3 are replies and 4 is the footer because
        // 4 > 3.
        if (position > replies.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_REPLY;
    }

    /**
     * Reads the "ticket" object and the "replies" array; a missing key or field makes the getters
     * throw JSONException. Replies keep the array's order.
     */
    public static TicketViewAdapter forTicketResponse(Context context, JSONObject response) throws JSONException {

        // Parse the ticket
        Ticket ticket = Ticket.fromServerResponse(response.getJSONObject("ticket"));

        // Parse the replies
        ArrayList<TicketReply> replies = new ArrayList<>();
        JSONArray jsonReplies = response.getJSONArray("replies");

        for (int i = 0; i < jsonReplies.length(); i++) {
                replies.add(TicketReply.fromServerResponse(jsonReplies.getJSONObject(i)));
        }

        return new TicketViewAdapter(context, ticket, replies);
    }

    /**
     * Merges a newer server response for the same ticket. A response for a different ticket id is
     * ignored. Existing replies are assumed unchanged and in the same order, so only entries past
     * the current count are added, and existing ones are never reparsed.
     */
    public void updateFromResponse(JSONObject response) throws JSONException {

        Ticket ticket = Ticket.fromServerResponse(response.getJSONObject("ticket"));
        if (ticket.id != this.ticket.id) {
            return;
        }

        this.ticket = ticket;

        JSONArray jsonReplies = response.getJSONArray("replies");
        if (jsonReplies.length() > replies.size()) {
            // Holding 2 replies and receiving 4, indices 2 and 3 are parsed and announced as
            // inserted at positions 3 and 4, each shifted one by the header.
            for (int i = replies.size(); i < jsonReplies.length(); i++) {
                JSONObject item = jsonReplies.getJSONObject(i);
                replies.add(TicketReply.fromServerResponse(item));
                notifyItemInserted(i + 1);
            }
        }
        // The footer sits at replies.size() + 1; rebinding it shows a change of status to closed.
        // This runs even when no reply was added.
        notifyItemChanged((replies.size() + 1));
    }

    private static class Ticket {

        int id;
        String message;
        String status;
        Date date;

        static Ticket fromServerResponse(JSONObject jsonObject) throws JSONException {

            Ticket ticket = new Ticket();

            ticket.id = jsonObject.getInt("ticket_id");
            ticket.message = jsonObject.getString("message");
            ticket.status = jsonObject.getString("status");
            // The server timestamp is in seconds; multiplying by 1000 in long arithmetic gives the
            // milliseconds Date expects, so 1 becomes 1000.
            ticket.date = new Date(jsonObject.getLong("timestamp") * 1000);

            return ticket;
        }
    }

    private static class TicketReply {

        int id;
        String source;
        String message;
        Date date;

        static TicketReply fromServerResponse(JSONObject jsonObject) throws JSONException {

            TicketReply createdReply = new TicketReply();
            createdReply.id = jsonObject.getInt("reply_id");
            // Compared with "mod" when the row is bound to choose staff or client styling.
            createdReply.source = jsonObject.getString("reply_source");
            createdReply.date = new Date(jsonObject.getLong("timestamp") * 1000);
            createdReply.message = jsonObject.getString("message");

            return createdReply;
        }

    }

    private static class TicketHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView messageView;
        TextView timeView;

        public TicketHeaderViewHolder(final View itemView) {

            super(itemView);

            messageView = itemView.findViewById(R.id.ticketMessage);
            timeView = itemView.findViewById(R.id.ticketTime);
        }
    }

    private static class TicketReplyViewHolder extends RecyclerView.ViewHolder {

        View decorView;
        View replyArea;
        TextView messageView;
        TextView timeView;

        TicketReplyViewHolder(final View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.ticketMessage);
            timeView = itemView.findViewById(R.id.ticketTime);
            replyArea = itemView.findViewById(R.id.ticketReplyArea);
            decorView = itemView.findViewById(R.id.ticketDecorBar);
        }
    }

    private static class TicketFooterViewHolder extends RecyclerView.ViewHolder {

        TextInputLayout textLayout;
        TextInputEditText textView;
        Button button;
        ViewGroup replyArea;
        ViewGroup closedArea;
        /**
         * Fixed at creation and used for every reply sent from this holder.
         */
        int ticketId;
        
        /**
         * Set in onBindViewHolder and used when a reply response comes back.
         */
        TicketViewAdapter adapterRef;

        TicketFooterViewHolder(final View itemView, int ticketId) {

            super(itemView);

            this.ticketId = ticketId;
            textLayout = itemView.findViewById(R.id.ticketReplyLayout);
            textView = itemView.findViewById(R.id.ticketReplyText);
            button = itemView.findViewById(R.id.ticketReplyButton);
            replyArea = itemView.findViewById(R.id.ticketReplyArea);
            closedArea = itemView.findViewById(R.id.ticketClosedArea);

            // The font is applied to the input layout, which draws the field's hint.
            textLayout.setTypeface(FontCache.getFont(textLayout.getContext(), "fonts/Aero Matics Regular.ttf"));

            // Hides the soft keyboard when the field loses focus, using the button's window token;
            // the clearFocus after a successful send triggers this.
            textView.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) button.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
                    }
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String replyText = textView.getText().toString();

                    // Empty text shows a toast and sends nothing.
                    if (replyText.length() > 0) {
                        // Disabling both controls blocks a second send while the request is in
                        // flight.
                        button.setEnabled(false);
                        textView.setEnabled(false);

                        SupportService.replyToTicket(ticketId, replyText, view.getContext(), new NetworkCurator.Callback() {
                            @Override
                            public void onDone(boolean success, int statusCode, JSONObject response) {

                                super.onDone(success, statusCode, response);
                                // view.post runs the UI changes on the main thread, whichever
                                // thread delivers the callback.
                                view.post(() -> {
                                    // Controls are re-enabled whatever the outcome, so a failed
                                    // send can be retried with the text still in the field.
                                    button.setEnabled(true);
                                    textView.setEnabled(true);

                                    // Only a successful response that carries a ticket clears the
                                    // field and updates the list.
                                    if (success && response.has("ticket")) {
                                        textView.setText("");
                                        textView.clearFocus();

                                        try {
                                            adapterRef.updateFromResponse(response);
                                        } catch (JSONException e) {
                                            // A parse failure is reported instead of being thrown
                                            // out of the UI callback.
                                            ChopshopUtils.reportException(e);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        ChopshopUtils.makeToast(view.getContext(), "Please enter a message to send.", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
