/*
 * Opens the zoomed info view for a long-pressed specialist, but only once that specialist's system
 * is discovered.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;

final class SpecialistLongClickListener implements AdapterView.OnItemLongClickListener {
    final SpecialistFragment owner;

    SpecialistLongClickListener(SpecialistFragment _owner) {
        this.owner = _owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Specialist aSpecialist = (Specialist) adapterView.getAdapter().getItem(position);
        if (SaveData.isSystemDiscovered(aSpecialist.getSystemNumber())) {
            this.owner.showSpecialistInfo(aSpecialist);
        }
        // Returning true marks the long press as handled even when nothing is shown, so no item
        // click follows it.
        return true;
    }
}
