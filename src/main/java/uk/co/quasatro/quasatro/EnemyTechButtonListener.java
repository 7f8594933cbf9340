/*
 * Reveals an enemy tower's tech when asked. A click hides the button, shows the enemy tech layout
 * and fills a grid that cannot scroll with the tower's upgrades and its filled specialist slots.
 * The new adapter is stored on the owning LevelDetailsFragment, which also supplies the long-click
 * handler for the grid items.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

final class EnemyTechButtonListener implements View.OnClickListener {

    private final Button button;
    private final Tower techData;
    final LevelDetailsFragment   owner;

    EnemyTechButtonListener(final LevelDetailsFragment aOwner,
            final Button aButton,
            final Tower aTowerData)
    {
        super();

        owner   = aOwner;
        button  = aButton;
        techData = aTowerData;
    }

    @Override
    public final void onClick(final View v)
    {
        button.setVisibility(View.GONE);
        owner.rootView.findViewById(R.id.enemyTechLayout).setVisibility(View.VISIBLE);

        final ArrayList<Specialist> specialists = new ArrayList<Specialist>();
        // Empty slots are null and skipped, so the list keeps only filled slots in slot order; for
        // example, slots {A, null, B} give [A, B].
        for (int j=0; j<techData.slots.length; j++) {
            if (techData.slots[j] != null) {
                specialists.add(techData.slots[j]);
            }
        }
        owner.enemyTechAdapter = new TechGridAdapter(owner.mainActivity, techData.upgrades, specialists);
        final NoScrollGridView view = (NoScrollGridView) owner.rootView.findViewById(R.id.enemyTechGridView);
        view.setVisibility(View.VISIBLE);
        view.setOnTouchListener(new TouchMoveBlocker(this));
        view.setVerticalScrollBarEnabled(false);

        view.setAdapter(owner.enemyTechAdapter);
        owner.enemyTechAdapter.setUpGrid(view);
        view.setOnItemLongClickListener(owner.itemLongClickListener);
    }
}
