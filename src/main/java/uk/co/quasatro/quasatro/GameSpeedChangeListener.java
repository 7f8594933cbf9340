/*
 * Saves the game speed picked on the settings slider; the index follows SettingsFragment's label
 * order: 0 slow, 1 normal, 2 fast.
 */
package uk.co.quasatro.quasatro;

final class GameSpeedChangeListener implements com.infteh.comboseekbar.OnSelectionChangedListener
{
	final SettingsFragment owner;
	
	GameSpeedChangeListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}

	@Override
	public final void onSelectionChanged(final int aSelectedIndex)
	{
		GameLog.debug("FragmentSettings", "Speed changed");
		SaveData.setGameSpeed(aSelectedIndex);
	}
}
