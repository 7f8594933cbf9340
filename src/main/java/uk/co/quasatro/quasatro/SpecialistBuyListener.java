package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.Toast;

/**
 * Unlocks the shown specialist when the player has at least the medals it requires; no medals
 * are taken.
 */
final class SpecialistBuyListener implements View.OnClickListener {
    final UnlockableSpecialistFragment owner;

    SpecialistBuyListener(UnlockableSpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View v) {
        int playerMedals = GameData.getMedals();
        // The price is the medals the specialist requires, the figure shown beside the power icon.
        int relicCost = this.owner.specialist.getMedalsRequired();
        if (playerMedals >= relicCost) {
            Toast.makeText(this.owner.mainActivity, this.owner.specialist.displayName + " " + this.owner.unlockedText + "!", Toast.LENGTH_LONG).show();
            SoundManager.playSound(SoundManager.unlockSound);
            // The log message is added before resetMenuSelection clears the current selection.
            if (this.owner.selection.getUnlockInfo() != null && SaveData.isNewLogMessage(this.owner.selection)) {
                this.owner.mainActivity.addLogMessage(this.owner.selection);
            }
            this.owner.mainActivity.resetMenuSelection();
            SaveData.unlockSpecialist(this.owner.specialist);
            // A newly bought specialist fills a free slot if there is one; otherwise it is
            // unlocked but not chosen.
            int freeSlot = SaveData.findFreeSpecialistSlot();
            if (freeSlot != -1) {
                SaveData.setChosenSpecialist(freeSlot, this.owner.specialist);
                this.owner.mainActivity.updateSpecialistTabs();
            }
            this.owner.mainActivity.switchFragment(11);
            this.owner.mainActivity.setupTabs();
            return;
        }
        // Too few medals: only a message and a sound, with no change to saved state.
        Toast.makeText(this.owner.mainActivity, this.owner.insufficientMedalsText, Toast.LENGTH_SHORT).show();
        SoundManager.playSound(SoundManager.wrongSound);
    }
}
