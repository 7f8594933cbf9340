/*
 * Click handler on the settings screen that opens the credits dialog through the support fragment
 * manager of the owner's activity.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class CreditsClickListener implements View.OnClickListener
{
	final SettingsFragment owner;
	
	CreditsClickListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}
	
    @Override
    public final void onClick(final View aV)
    {
    	final android.support.v4.app.FragmentManager fm = owner.main.getSupportFragmentManager();
		final CreditsDialog creditsDialog = new CreditsDialog();
		// Each click builds a new CreditsDialog and shows it under this tag.
		creditsDialog.show(fm, "fragment_credits_dialog");
    }
}
