/*
 * Lists support tickets, one row per SupportTicketListItem, with the message, a pluralised reply
 * count with the status, and an activated state while the ticket is unread. Each bind copies the
 * ticket id and the listener into the holder, and the click handler set once at creation reads
 * them when tapped, so it reports the ticket now shown.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.SupportTicketListItem;

public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected List<SupportTicketListItem> items;
    protected TicketListListener listener;

    public TicketListAdapter(List<SupportTicketListItem> items, TicketListListener listener)
    {
        this.items = items;
        this.listener = listener;
        // Stable ids come from getItemId, which returns the ticket id, so ticket ids must differ
        // from each other.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        ViewGroup viewRoot = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ticketlist_row, viewGroup, false);
        TicketListViewHolder viewHolder = new TicketListViewHolder(viewRoot);

        viewHolder.itemView.setOnClickListener(view ->
        {
            // The holder's listener stays null until its first bind, and also when the adapter was
            // given none; taps are then ignored.
            if (viewHolder.listener != null)
                viewHolder.listener.onTicketClicked(viewHolder.ticketId);
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i)
    {
        TicketListViewHolder holder = (TicketListViewHolder) viewHolder;

        SupportTicketListItem item = items.get(i);
        holder.listener = this.listener;
        holder.ticketId = item.getId();

        holder.messageView.setText(item.getMessage());

        // The reply count chooses the plural form and is also the first format argument, with the
        // status string second, so one reply and five replies use different wording.
        String metaText = holder.itemView.getContext().getResources().getQuantityString(R.plurals.support_ticket_list_meta, item.getReplyCount(), item.getReplyCount(), item.getStatusString());
        holder.metaView.setText(metaText);

        // Setting the state on every bind, true or false, also resets a reused row that last
        // showed an unread ticket.
        holder.itemView.setActivated(!item.isRead());
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).getId();
    }

    public interface TicketListListener
    {
        public void onTicketClicked(int ticketId);
    }

    private static class TicketListViewHolder extends RecyclerView.ViewHolder
    {
        private TextView messageView;
        private TextView metaView;

        private int ticketId;
        private TicketListListener listener;

        public TicketListViewHolder(View itemView)
        {
            super(itemView);

            messageView = itemView.findViewById(R.id.ticketMessage);
            metaView = itemView.findViewById(R.id.ticketMeta);
        }
    }
}
