package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.Toast;

/**
 * Buys the module when enough medals are held, then opens the factory page of its category;
 * otherwise it warns the player.
 */
final class UnlockableBuyClickListener implements View.OnClickListener
{
	final UnlockableDetailsFragment    owner;

	UnlockableBuyClickListener(final UnlockableDetailsFragment aOwner)
	{
		super();

		owner   = aOwner;
	}

    @Override
    public final void onClick(final View aV)
    {
        // Medals are compared here but not subtracted; unlocking only changes the saved unlock
        // state.
        if (GameData.getMedals() >= owner.unlockable.getMedalsRequired())
        {
            Toast.makeText(owner.main, owner.unlockable.getName() + " " + owner.unlockedText + "!", Toast.LENGTH_LONG).show();
            SoundManager.playSound(SoundManager.unlockSound);
            // The log message is added before the menu selection is reset.
            if (owner.selection.getUnlockInfo() != null && SaveData.isNewLogMessage(owner.selection))
            {
            	owner.main.addLogMessage(owner.selection);
            }
            owner.main.resetMenuSelection();
            SaveData.unlockModule(owner.unlockable);
            // Each category name opens its own factory page; other categories open none but still
            // set up the tabs again.
            if (owner.unlockable.getCategory().getName().equals("cannon")) {
            	owner.main.switchFragment(8);
            } else if (owner.unlockable.getCategory().getName().equals("launcher")) {
            	owner.main.switchFragment(9);
            } else if (owner.unlockable.getCategory().getName().equals("laser")) {
            	owner.main.switchFragment(10);
            }

            owner.main.setupTabs();
        }
        else
        {
            Toast.makeText(owner.main, owner.insufficientText, Toast.LENGTH_SHORT).show();
            SoundManager.playSound(SoundManager.wrongSound);
        }
    }
}
