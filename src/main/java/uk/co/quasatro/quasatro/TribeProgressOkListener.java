package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * OK handler: with the new-message flag on (set when a log message is added) it opens the
 * new-message panel (16) and clears the flag, otherwise it returns to the menu.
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
        if (GameData.hasNewLogMessage())
        {
            owner.main.switchFragment(16);
            // Clearing the flag means the panel opens only once per new message.
            GameData.setNewLogMessage(false);
        }
        else
        {
            owner.main.returnToMenu();
        }
    }
}
