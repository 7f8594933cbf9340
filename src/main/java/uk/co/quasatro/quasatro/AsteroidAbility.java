/*
 * A Turret kind with no projectile, no images, no drawing, no targeting and no context buttons;
 * its one live behaviour is spinning the unit it belongs to. The constructor fixes the Tuning that
 * getAnimation hands back. onUpdate advances the user's rotation by the elapsed time and wraps it
 * to zero at the reload time.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;

public class AsteroidAbility extends Turret {
	public AsteroidAbility(String theName, String theSummary, Resources theResources) {
		super(theName, theSummary, R.drawable.context_asteroid, 0, theResources);
		// Set up asteroid stats:
		asteroidStats = new Tuning(1f, false, 0, 4, 0, 5, 0, 360, 1f, 1f, 0, 0);
	}

	@Override
	public final Tuning getAnimation() {
		return asteroidStats;
	}

	@Override
	public final boolean isTargeting() {
		return false;
	}

	@Override
	public final void drawProjectile(com.b.font.Scene theRenderer, Projectile theBullet,
			int theX, int theY, float theScale) {
		// Do nothing.
	}

	@Override
	public final String getBaseImage(Design theOwner, boolean theEmpty) {
		// Return nothing.
		return null;
	}

	@Override
	public final String getTurretImage(Design theOwner, boolean theEmpty) {
		// Return nothing.
		return null;
	}

	@Override
	public final void draw(com.b.font.Scene theRenderer, int theRow,
			int theLeft, String theHullName, Design theOwner, int theNumber,
			int theMax, float theScale, boolean theSelected, Square theUser) {
		// Do nothing.
	}

	@Override
	public final void onUpdate(Square theUser, long theDeltaTime) {
		// Rapidly rotate the asteroid:
		theUser.setRotation((int)(theUser.getRotation()+theDeltaTime));
		// calcReloadTime is passed null for both arguments, so no owner or module list feeds the
		// wrap point.
		int reloadTime = calcReloadTime(null, null);
		// With a reload time of 360, a rotation of 350 plus a delta of 20 gives 370, which is
		// reset to 0, so the overshoot of 10 is dropped rather than carried.
		if (theUser.getRotation() >= reloadTime) {
			theUser.setRotation(0);
		}
	}

	@Override
	public final void populateButtons(ContextButtons theButtons,
			Square theUser) {
		// Asteroids have no buttons.
		theButtons.hideButtons();
	}
	
	// *********************************************************************
	// ATTRIBUTES
	// *********************************************************************

	Tuning asteroidStats;
}
