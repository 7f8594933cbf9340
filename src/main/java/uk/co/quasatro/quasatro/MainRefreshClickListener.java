/*
 * Leaves the level details screen: the menu selection is cleared first, then the activity returns
 * to the menu.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class MainRefreshClickListener implements View.OnClickListener
{
	final  LevelDetailsFragment        owner;

	MainRefreshClickListener(final LevelDetailsFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
    	owner.mainActivity.resetMenuSelection();
    	owner.mainActivity.returnToMenu();
    }
}
