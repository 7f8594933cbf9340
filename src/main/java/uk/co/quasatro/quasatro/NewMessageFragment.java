/*
 * Each time the view is created, a BlinkTextTask is started that toggles the banner text through
 * rootView and textVisible. Both rootView and main are set before execute, since the task reads
 * them, including main when blinking ends.
 */
package uk.co.quasatro.quasatro;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Blinking new-message banner; tapping it opens the log page (12).
 */
public final class NewMessageFragment extends Fragment
{
    View    rootView;

    Main  main;

    /**
     * Tracks whether the banner text is showing; BlinkTextTask flips it together with the view's
     * visibility on each tick.
     */
    boolean textVisible = true;

    @Override
    public final View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle savedInstanceState)
    {
        rootView    = aInflater.inflate(R.layout.new_message, aContainer, false);
        main  = (Main) getActivity();

        final BlinkTextTask blinkTask   = new BlinkTextTask(this);
        blinkTask.execute();

        final FrameLayout newMessage    = (FrameLayout) rootView.findViewById(R.id.newMessage);
        newMessage.setOnClickListener(new NewMessageClickListener(this));

        return rootView;
    }
}
