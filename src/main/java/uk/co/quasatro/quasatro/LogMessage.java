package uk.co.quasatro.quasatro;

/**
 * A log message.
 */
public final class LogMessage {
    // Title of the message
    String title;
    // Body of the message
    String text;
    
    /**
     * Creates a log message with the given title and text.
     * 
     * @param title the title of the log message
     * @param text the text of the log message
     */
    public LogMessage(final String title, final String text) {
        // Both values are stored as given; the title fills the row header and the text fills the
        // expandable body.
        this.title = title;
        this.text = text;
    }
}
