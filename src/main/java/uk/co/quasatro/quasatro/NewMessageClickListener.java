package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Tapping the new-message banner opens the log page (12).
 */
final class NewMessageClickListener implements View.OnClickListener
{
	final NewMessageFragment	owner;

	NewMessageClickListener(final NewMessageFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        owner.main.switchFragment(12);
    }
}
