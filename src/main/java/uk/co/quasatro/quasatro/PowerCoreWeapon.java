/*
 * Turret placed in all four slots around a node when Node.upgradeWeapon turns it into a power
 * core. Fire commands only log a warning. On build it faces the square toward its core node. On
 * update it uses the square's rotation as a cycling timer. It draws a fixed animation, has no
 * projectile or image names, never targets and hides all buttons.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.util.Log;

import com.b.font.Scene;

/**
 * A special weapon used to indicate an upgrade to the power core node.
 */
public class PowerCoreWeapon extends Turret {

	public PowerCoreWeapon(String name, String displayName, Resources r) {
		super(name, displayName, R.drawable.context_power_core_weapon, 0, r);
	}

	@Override
	public final void onFire(Square square) {
		GameLog.warn("PowerCore", "Warning: Powercore given a 'fire' command");
	}

	@Override
	public final void onBuild(Square square) {
		// One orientation value for each different base pcore square - that way it's always facing the right way.
		if (square.getTopRightNode() != null) square.setAimIndex(0);
		// The checks run in order and a later match overwrites an earlier one, so if several
		// corners hold nodes, the top-left one decides the aim.
		if (square.getBottomRightNode() != null) square.setAimIndex(1);
		if (square.getBottomLeftNode() != null) square.setAimIndex(2);
		if (square.getTopLeftNode() != null) square.setAimIndex(3);
	}

	@Override
	public final void draw(Scene canvas,
			int x, int y, String behaviour, Design planet, int frame, int angle,
			float scale, boolean damaged, Square square) {
		// The frame value picks the animation time and the angle rotates the drawing.
		GameData.getAnimation("pcore square" + planet).frameAtTime(frame).draw(canvas, x, y, scale, scale, angle);
	}

	@Override
	public final void onUpdate(Square square, long elapsed) {
		// Rotation grows by the elapsed time and returns to 0 once it exceeds the reload time from
		// the planet's modules and the node upgrades; with reload 1000, rotation 990 plus 20 gives
		// 1010, which resets it.
		square.setRotation((int) (square.getRotation() + elapsed));
		if (square.getRotation() > calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades())) {
			square.setRotation(0);
		}
	}

	@Override
	public final void drawProjectile(Scene canvas, Projectile projectile, int x, int y, float scale) {
	}

	@Override
	public final Tuning getAnimation() {
		Log.w("NoWeapon", "Warning: A PowerCoreWeapon weapon hasn been asked for an explosion.");
		return null;
	}

	@Override
	public final boolean isTargeting() {
		return false;
	}

	@Override
	public final void populateButtons(ContextButtons buttons, Square square) {
		buttons.hideAll();
	}

	@Override
	public final String getBaseImage(Design planet, boolean damaged) {
		return null;
	}

	@Override
	public final String getTurretImage(Design planet, boolean damaged) {
		return null;
	}
}
