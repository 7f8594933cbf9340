/*
 * Closes the unlockable details screen: the menu selection is reset first, then the activity
 * returns to the menu.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class UnlockableDismissListener implements View.OnClickListener
{
	final UnlockableDetailsFragment    owner;

	UnlockableDismissListener(final UnlockableDetailsFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        owner.main.resetMenuSelection();
    	owner.main.returnToMenu();
    }
}
