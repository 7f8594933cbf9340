/*
 * Shows a short toast for a string resource ID, using the Gameplay activity as the context,
 * wrapped as a Runnable to run later.
 */
package uk.co.quasatro.quasatro;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Gameplay gameplay;
    private final int messageId;

    ToastRunnable(final Gameplay gameplay, final int messageId) {
        this.gameplay = gameplay;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        Toast.makeText(gameplay, messageId, Toast.LENGTH_SHORT).show();
    }
}
