/*
 * Saves the vibration switch state as soon as it changes; SettingsFragment attaches it only when a
 * vibrator is found or assumed.
 */
package uk.co.quasatro.quasatro;

import android.widget.CompoundButton;

final class VibrationCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsFragment     owner;
	
	VibrationCheckedListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}
	
    @Override
    public final void onCheckedChanged(final CompoundButton aButtonView, final boolean aIsChecked)
    {
        SaveData.setVibrationEnabled(aIsChecked);
    }
}
