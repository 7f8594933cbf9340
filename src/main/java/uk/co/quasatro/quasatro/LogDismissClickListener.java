/*
 * Handles the log screen's dismiss button by sending the activity back to the menu through the
 * owner's Main reference.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class LogDismissClickListener implements View.OnClickListener
{
	final LogFragment  owner;

	LogDismissClickListener(final LogFragment aOwner)
	{
		super();

		owner   = aOwner;
	}
    
    @Override
    public final void onClick(final View aV)
    {
    	owner.main.returnToMenu();
    }
}
