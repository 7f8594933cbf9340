/*
 * Specialist for the 'no specialist' entry. Its context buttons list the faction's weapons in
 * slots 1 to 3, and applying a choice passes the value to the node's assignWeapon.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.view.View;

public final class NoSpecialist extends Specialist
{
    public NoSpecialist(Context context)
    {
        super(context, -1, "no specialist", "No upgrade present", "upgrade_none", 0);
    }

    @Override
    public final void configureButtons(Design faction, ContextButtons contextButtons)
    {
        for (int i = 0; i < 3; i++)
        {
            // Button i shows weapon slot i + 1, so slot 0 never gets a button here. An empty slot
            // hides its button.
            Specialist specialist = faction.weapons[i + 1];

            if (specialist != null)
            {
                contextButtons.getButton(i).setVisibility(View.VISIBLE);

                // Owned weapons get a blank label, which clears any cost left on the button from
                // an earlier call.
                if (faction.hasWeapon(i + 1))
                {
                	contextButtons.getButton(i).setImageResource(specialist.getButtonImageResource());
                	contextButtons.getButton(i).setText("");
                }
                else
                {
                	contextButtons.getButton(i).setImageResource(specialist.getButtonImageResource());
                	// Specialists not yet owned show their cost on the button.
                	contextButtons.getButton(i).setText(specialist.getCost() + "");
                }
            }
            else
            {
            	contextButtons.getButton(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void applyChoice(Node choice, int value, GameState levelBoard)
    {
        choice.assignWeapon(levelBoard, value);
    }
}
