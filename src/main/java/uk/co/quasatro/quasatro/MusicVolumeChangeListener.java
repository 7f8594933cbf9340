/*
 * Saves the music volume index picked from the eleven-stop slider, then asks the activity to
 * refresh its music volume.
 */
package uk.co.quasatro.quasatro;

final class MusicVolumeChangeListener implements com.infteh.comboseekbar.OnSelectionChangedListener
{
	final SettingsFragment owner;
	
	MusicVolumeChangeListener(final SettingsFragment aOwner)
	{
		super();
		
		owner	= aOwner;
	}

	@Override
	public final void onSelectionChanged(final int aSelectedIndex)
	{
		SaveData.setMusicVolume(aSelectedIndex);
		owner.main.refreshMusicVolume();
	}
}
