package uk.co.quasatro.quasatro;

import android.widget.TextView;

/**
 * View holder for layout 'log_message'
 */
final class LogViewHolder {
    // Adapter that owns this holder
    final LogAdapter adapter;
    // Title of the log message
    TextView titleView = null;
    // Log message body
    TextView textView = null;
    // Text to mark the message as new
    TextView newTextView = null;

    /**
     * Creates a holder for the given adapter.
     * @param adapter the adapter owning the holder
     */
    LogViewHolder(final LogAdapter adapter) {
        // Kept so a holder found on a recycled view can reach its adapter.
        this.adapter = adapter;
    }
}
