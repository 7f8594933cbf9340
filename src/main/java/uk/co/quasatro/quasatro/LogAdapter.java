package uk.co.quasatro.quasatro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter to store log messages and populate a list view of them.
 */
public final class LogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds only the stored IDs whose system has a log message, so it can be shorter than ids.
     */
    private ArrayList<LogMessage> logMessages = new ArrayList<LogMessage>();
    private int[] ids;
    /**
     * -1 means no message is expanded; only one can be open at a time.
     */
    private int expandedIndex = -1;
    private ListView listView;

    /**
     * Loads the stored log message IDs, skipping any without a message.
     * @param context the context (used internally to create an inflater)
     * @param listView the list view being populated
     */
    public LogAdapter(final Context context, final ListView listView) {
        // Each stored ID is resolved through GameData.getSystem; an ID whose system has no log
        // message is left out of logMessages but stays in ids.
        this.inflater = LayoutInflater.from(context);

        // Load stored log messages
        ids = SaveData.getLogMessages();

        // Add each log message to the list
        for(int index = 0; index < ids.length; index++) {
            // Get log message details from the tech system
            LogMessage message = (GameData.getSystem(ids[index])).getUnlockInfo();
            // Add the log to our internal log list
            if(message != null) {
                logMessages.add(message);
            }
        }

        this.listView = listView;
    }

    /**
     * Gets the number of log messages in the list.
     * @return the number of log messages
     */
    public final int getCount() {
        return logMessages.size();
    }

    /**
     * Gets the log message with the given index.
     * @param i the log index
     * @return the log message
     */
    public final Object getItem(final int i) {
        return logMessages.get(i);
    }

    /**
     * Gets the message ID (its tech system ID) as the item ID.
     * @param i the index of the item
     * @return the ID
     */
    public final long getItemId(final int i) {
        // Indexes ids with a position in logMessages. The two line up only when no ID was skipped
        // in the constructor.
        return ids[i];
    }

    /**
     * Gets the view object for the log message at the given index,
     * creating a view if necessary and populating it with the
     * log data for that index.
     * @param i the index of the Log
     * @param convertView an existing view to use
     * @param viewGroup the ViewGroup
     * @return the view for the Log message
     */
    public final View getView(final int i, final View convertView, final ViewGroup viewGroup) {
        // Get details for the Log message
        LogMessage log = logMessages.get(i);

        // Initialise the holder with view references
        LogViewHolder holder;
        // Initialise View for the log message
        View v;

        // A recycled convertView already holds a LogViewHolder in its tag, so findViewById runs
        // only once per view.
        if (convertView == null) {
            // ViewHolder was *not* set... so create one
            v = inflater.inflate(R.layout.log_message, null);
            holder = new LogViewHolder(this);
            holder.titleView = (TextView)v.findViewById(R.id.title);
            holder.textView = (TextView)v.findViewById(R.id.text);
            holder.newTextView = (TextView)v.findViewById(R.id.newText);
            // Store the holder with the view.
            v.setTag(holder);
        } else {
            // Reuse the convertView and the holder stored with it
            v = convertView;
            holder = (LogViewHolder)v.getTag();
        }

        // Set Log message details in the view
        holder.titleView.setText(log.title);
        holder.textView.setText(log.text);
        // Hide or show the long text based on expanded status
        if (expandedIndex == i) {
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setVisibility(View.GONE);
        }
        // Hide or show the 'New!' label based on read status
        if (SaveData.isLogMessageRead(i)) {
            holder.newTextView.setVisibility(View.GONE);
        } else {
            holder.newTextView.setVisibility(View.VISIBLE);
        }

        // Return the view
        return v;
    }

    /**
     * Toggles the expanded status for the Log message at the given index.
     * @param index the index of the Log message to toggle
     */
    public final void toggleExpanded(final int index) {
        // Check if this log message is being expanded (or collapsed)
        if (expandedIndex == index) {
            // Collapsing, so clear the expanded index
            expandedIndex = -1;
            // Refresh the list
            notifyDataSetChanged();
        } else {
            // Change the expanded log message to this one
            expandedIndex = index;
            // Mark log message as read
            SaveData.markLogMessageRead(index);
            // Refresh the view
            notifyDataSetChanged();
            // Scroll the list to the selected log message
            listView.smoothScrollToPosition(index);
        }
    }

    /**
     * Expands the first unread log message.
     */
    public final void expandFirstUnread() {
        // Loop through each log message to check it has been read or not
        for (int index = 0; index < logMessages.size(); index++) {
            // Check if unread log message
            if (!SaveData.isLogMessageRead(index)) {
                // Expand the log message
                toggleExpanded(index);
                // Stop (only want to expand one unread log message)
                break;
            }
        }
    }
}
