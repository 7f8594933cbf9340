package uk.co.quasatro.quasatro;

/**
 * Saves the effects volume index, then refreshes the sound volume so it applies.
 */
final class SfxVolumeChangeListener implements com.infteh.comboseekbar.OnSelectionChangedListener
{
	final SettingsFragment owner;
	
	SfxVolumeChangeListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}

	@Override
	public final void onSelectionChanged(final int aSelectedIndex)
	{
		SaveData.setSfxVolume(aSelectedIndex);
		SoundManager.refreshSfxVolume();
	}
}
