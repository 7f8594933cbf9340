/*
 * UnlockableDetailsFragment attaches this only when the module is still locked and its required
 * badge is not yet enabled.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * Get-badge button; opens the badges page (14).
 */
final class UnlockableGetBadgeListener implements View.OnClickListener
{
	final UnlockableDetailsFragment    owner;

	UnlockableGetBadgeListener(final UnlockableDetailsFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        owner.main.switchFragment(14);
    }
}
