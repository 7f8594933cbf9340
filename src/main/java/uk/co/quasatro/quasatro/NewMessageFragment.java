package uk.co.quasatro.quasatro;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Blinking new-message banner; tapping it starts gameplay with 12.
 */
public final class NewMessageFragment extends Fragment
{
    View    rootView;

    Main  main;

    /**
     * Shared with BlinkTextTask, which flips it on each blink step.
     */
    boolean textVisible = true;

    @Override
    public final View a(final LayoutInflater aInflater, final ViewGroup aContainer)
    {
        rootView    = aInflater.inflate(R.layout.new_message, aContainer, false);
        main  = (Main) d();

        // The blink task starts as soon as the view is created, before it is attached.
        final BlinkTextTask blinkTask   = new BlinkTextTask(this);
        blinkTask.execute();

        final FrameLayout newMessage    = (FrameLayout) rootView.findViewById(R.id.newMessage);
        newMessage.setOnClickListener(new NewMessageClickListener(this));

        return rootView;
    }
}
