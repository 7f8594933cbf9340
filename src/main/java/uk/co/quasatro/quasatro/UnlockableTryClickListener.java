/*
 * Starts a trial game on the selected unlockable's try level without modules; it is attached only
 * when that level is not null.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class UnlockableTryClickListener implements View.OnClickListener
{
	final UnlockableDetailsFragment    owner;

	UnlockableTryClickListener(final UnlockableDetailsFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        owner.main.startGameplayWithoutModules(owner.tryLevel.getLevelId());
    }
}
