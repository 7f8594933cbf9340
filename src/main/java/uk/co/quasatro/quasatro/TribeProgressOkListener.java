package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * OK handler: with the debug flag on (set when a log message is added) it opens the new-message
 * panel (16) and clears the flag, otherwise it returns to the menu.
 */
final class TribeProgressOkListener implements View.OnClickListener
{
	final TribeProgressFragment    owner;

	TribeProgressOkListener(final TribeProgressFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        if (GameData.isDebugEnabled())
        {
            owner.main.switchFragment(16);
            // Clearing the flag means the debug path runs only once.
            GameData.setDebugEnabled(false);
        }
        else
        {
            owner.main.returnToMenu();
        }
    }
}
