package uk.co.quasatro.quasatro;

/**
 * Saves the music volume index, then restarts the music so it applies.
 */
final class MusicVolumeChangeListener implements com.infteh.comboseekbar.b
{
	final SettingsFragment owner;
	
	MusicVolumeChangeListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}

	@Override
	public final void N(final int aSelectedIndex)
	{
		SaveData.setMusicVolume(aSelectedIndex);
		owner.main.refreshMusicVolume();
	}
}
