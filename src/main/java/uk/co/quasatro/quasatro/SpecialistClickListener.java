/*
 * Handles a tap on a specialist grid cell by toggling whether that specialist fills one of the
 * saved slots, then refreshing the grid and the specialist tabs.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class SpecialistClickListener implements AdapterView.OnItemClickListener {
    final SpecialistFragment owner;

    SpecialistClickListener(SpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Specialist aSpecialist = this.owner.specialistAdapter.getSpecialist(position);
        int aSlot = SaveData.getSpecialistSlot(aSpecialist);
        // -1 means the specialist holds no slot. Otherwise a second tap clears the slot it holds.
        if (aSlot != -1) {
            SaveData.setChosenSpecialist(aSlot, null);
            this.owner.specialistAdapter.notifyDataSetChanged();
            this.owner.mainActivity.updateSpecialistTabs();
            return;
        }
        // The free slot is looked up before the unlock check but is used only for an unlocked
        // specialist.
        int freeSlot = SaveData.findFreeSpecialistSlot();
        if (!SaveData.isSpecialistUnlocked(aSpecialist)) {
            Toast.makeText(this.owner.mainActivity, R.string.notUnlocked, Toast.LENGTH_SHORT).show();
            // After the toast, a locked specialist whose system is discovered opens that system on
            // the main menu.
            if (SaveData.isSystemDiscovered(aSpecialist.getSystemNumber())) {
                this.owner.mainActivity.getMainMenu().onSystemSelected(GameData.getSystem(aSpecialist.getSystemNumber()));
            }
        } else if (freeSlot != -1) {
            SaveData.setChosenSpecialist(freeSlot, aSpecialist);
            this.owner.specialistAdapter.notifyDataSetChanged();
            this.owner.mainActivity.updateSpecialistTabs();
        } else {
            Toast.makeText(this.owner.mainActivity, R.string.noFreeSlotSpecialist, Toast.LENGTH_SHORT).show();
        }
    }
}
