/*
 * Turret for a hull square with nothing built. It draws nothing, has no images or projectile art,
 * never targets, and only logs a warning if asked to fire or animate. Its active role is offering
 * the buildable turrets as context buttons and passing the chosen action to the square to build.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

public class NoWeapon extends Turret
{
    public NoWeapon(String name, String displayName, Resources resources)
    {
        super(name, displayName, R.drawable.context_no_weapon, 0, resources);
    }

    @Override
    public final void draw(com.b.font.Scene canvas, int x, int y, String behaviour, Design design, int frame, int angle, float scale, boolean damaged, Square square)
    {
    }

    @Override
    public final String getBaseImage(Design ourFaction, boolean damaged)
    {
        return null;
    }

    @Override
    public final String getTurretImage(Design ourFaction, boolean damaged)
    {
        return null;
    }

    @Override
    public final void onFire(Square square)
    {
    	// Reaching here means a square with no weapon was told to fire; it only logs the square's
    	// coordinates.
    	GameLog.warn("NoWeapon", "Warning: Hull square " + square.getX() + "," + square.getY() + " is being asked to fire!");
    }

    @Override
    public final boolean onAction(Square square, int actionCode)
    {
        // The action code goes straight to buildWeapon with the inherited controller, and whatever
        // buildWeapon reports is returned.
        return square.buildWeapon(actionCode, controller);
    }

    @Override
    public final void populateButtons(ContextButtons contextButtons, Square square)
    {
        for (int j = 0; j < 3; j++)
        {
            // Button j stands for planet turret j + 1. It is shown only if that turret exists and
            // the square's hull lists it; all other buttons are hidden.
            Turret turret = square.getPlanet().turrets[j + 1];

            if (turret != null && square.getHull().contains(turret))
            {
            	contextButtons.getButton(j).setImageResource(turret.getButtonImage());
            	// The button label is the turret cost with the planet's modules for it.
            	contextButtons.getButton(j).setText(turret.calcCost(square.getPlanet().getModulesFor(turret), null) + "");
            	contextButtons.getButton(j).setVisibility(View.VISIBLE);
            }
            else
            {
            	contextButtons.getButton(j).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void drawProjectile(com.b.font.Scene canvas, Projectile projectile, int x, int y, float scale)
    {
    }

    @Override
    public final Tuning getAnimation()
    {
		Log.w("NoWeapon", "Warning: A NoWeapon weapon hasn been asked for an explosion.");
        return null;
    }

    @Override
    public final boolean isTargeting()
    {
        return false;
    }
}
