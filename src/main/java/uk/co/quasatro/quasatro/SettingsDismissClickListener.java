/*
 * Closes the settings screen by returning to the menu; the slider and switch listeners have
 * already saved each change as it happened.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class SettingsDismissClickListener implements View.OnClickListener
{
	final SettingsFragment    owner;
	
	SettingsDismissClickListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}
	
    @Override
    public final void onClick(final View aV)
    {
    	owner.main.returnToMenu();
    }
}
