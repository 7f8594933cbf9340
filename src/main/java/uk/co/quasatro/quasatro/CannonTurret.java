/*
 * Draws and runs a cannon turret on one square: it fires shells on a reload timer and builds its
 * images from layered animations picked by the owning Design's modules. onUpdate is a per-square
 * state machine. The square's rotation value is the clock and its sprite name is the state, moving
 * build → idle → firing → idle, with "sell" ending in completeSell. onFire reads damage, speed and
 * range from Turret's calc methods, spawns a projectile at the cell centre and resets the clock.
 * Module images replace the default "basic" names, and other non-projectile, unlocked modules add
 * layers on top.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;

public final class CannonTurret extends Turret {
	private int[] xOffsets = {0, 1, 1, 1, 0, -1, -1, -1};
	private int[] yOffsets = {-1, -1, 0, 1, 1, 1, 0, -1};
	
	/**
	 * idleAnimation is the Tuning that getAnimation reports for this turret.
	 */
	Tuning idleAnimation, fireAnimation;
	
	public CannonTurret(String internalName, String displayName, Resources res) {
		super(internalName, displayName, R.drawable.context_cannon, R.drawable.button_cannon, res);
		
		// Shells from this turret use the shared collide sound set on impact.
		impactSounds = SoundManager.collideSound;
		
		idleAnimation = new Tuning(1, false, 0, 0, 2, 5, -60, 60, 1, 1, 0, 0);
		fireAnimation = new Tuning(1, false, 0, 0, 1, 3, -60, 60, 1, 1, 0, 0);
	}

	@Override
	public void draw(com.b.font.Scene canvas, int x, int y, String behaviour, Design design, 
			int frame, int direction, float scale, boolean damaged, Square square) {
		// selling makes the turret layer draw with frameAtReverseTime further down.
		boolean selling = false;
		if (behaviour == "sell") {
			// Selling plays the build sequence in reverse
			behaviour = "build";
			selling = true;
		}
		
		String base = "basic base";
		// The default name joins the design's toString (its designName) and the behaviour: for a
		// design named "Red" idling this gives "basic cannonRedidle", or "basic
		// cannonRedidledamaged" when damaged. These are the same names addBuildSprites loads.
		String turret = "basic cannon" + design + behaviour;
		
		// Because "sell" was turned into "build" above, a turret being sold is also drawn without
		// the damaged suffix.
		if(damaged && behaviour != "build") {
			// Building always drawn at full health
			turret += "damaged";
		}
		
		ArrayList<String> extraImages = new ArrayList<String>();
		// This is null when this turret is not at an index above 0 in the design's turret list,
		// and then the default base and body names stay.
		Unlockable[] modules = design.getModulesFor(this);
		if(modules != null) {
			// getModulesFor always returns exactly three entries when non-null. When several
			// modules of one kind are present, the last slot checked wins.
			for(int i = 0; i < 3; i++) {
				if(modules[i] != null) {
					if(modules[i].isBase()) {
						base = modules[i].getImageName(design, behaviour, damaged);
					}
					else if (modules[i].isBody()) {
						turret = modules[i].getImageName(design, behaviour, damaged);
					}
					// Ignore projectile and locked modules
					else if (!modules[i].isProjectile() && !modules[i].isLocked()) {
						// Extra layers keep slot order and are drawn over the turret after it.
						extraImages.add(modules[i].getImageName(design, behaviour, damaged));
					}
				}
			}
		}
		
		// Draw the specified sprites to the canvas
		GameData.getAnimation(base).frameAtTime(frame).draw(canvas, x, y, scale, scale, direction);

		// Base and extra layers still run forward while selling; only the turret layer is
		// reversed.
		if (selling) {
			// Play the build animation backwards while selling
			GameData.getAnimation(turret).frameAtReverseTime(frame).draw(canvas, x, y, scale, scale, direction);
		}
		else {
			// Cycle sprites to the correct frame based on elapsed time
			GameData.getAnimation(turret).frameAtTime(frame).draw(canvas, x, y, scale, scale, direction);
		}
		for(String str : extraImages) {
			GameData.getAnimation(str).frameAtTime(frame).draw(canvas, x, y, scale, scale, direction);
		}
	}
	
	@Override
	public void drawProjectile(com.b.font.Scene canvas, Projectile projectile, int x, int y, float scale) {
		Design design = projectile.getPlanet();
		int frame = projectile.getElapsed();
		int direction = projectile.getDisplayAngle();
		// A projectile module's image replaces the default shell. It is asked with a null
		// behaviour and undamaged state, and the last projectile slot wins.
		String turret = "basic cannon shell";
		Unlockable[] modules = design.getModulesFor(this);
		if(modules != null) {
			for(int i = 0; i < 3; i++) {
				if(modules[i] != null && modules[i].isProjectile()) {
					turret = modules[i].getImageName(design, null, false);
				}
			}
		}
		
		// Cycle sprites to the correct frame based on elapsed time
		GameData.getAnimation(turret).frameAtTime(frame).draw(canvas, x, y, scale, scale, direction);		
	}
	
	@Override
	public String getBaseImage(Design design, boolean damaged) {
		String base = "basic base";
		Unlockable[] modules = design.getModulesFor(this);
		if(modules != null) {
			for(int i = 0; i < 3; i++) {
				if(modules[i] != null && modules[i].isBase()) {
					// The base image for menus is always asked for in its "idle" behaviour.
					base = modules[i].getImageName(design, "idle", damaged);
				}
			}
		}
		return base;
	}
	
	@Override
	public String getTurretImage(Design design, boolean damaged) {
		// Uses the same naming scheme as draw, fixed to idle and never with the damaged suffix.
		String turret = "basic cannon" + design + "idle";
		Unlockable[] modules = design.getModulesFor(this);
		if(modules != null) {
			for(int i = 0; i < 3; i++) {
				if(modules[i] != null && modules[i].isBody()) {
					turret = modules[i].getImageName(design, "idle", damaged);
				}
			}
		}
		return turret;
	}
		
	@Override
	public void onFire(Square square) {
		GameLog.info("Cannon", "Cannon fires from square " + square.getX() + "," + square.getY() + "!");
		// Create projectile
		int attackPower = calcDamage(square.getPlanet().getModulesFor(this), square.getNodeUpgrades(), 
				square.getPlanet().getColour(), (square.getPlanet() == controller.getLocalPlayer()));
		int speed = calcSpeed(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
		int cellSize = controller.getCellSize();
		int x = square.getX() * cellSize;
		// Integer maths gives the cell centre. For example, cellSize 32 and square x 3 gives x =
		// 96 and centreX = 15 + 96 = 111.
		int centreX = (cellSize - 1)/2 + x;
		int y = square.getY() * cellSize;
		int centreY = (cellSize - 1)/2 + y;
		SoundManager.playSound(SoundManager.cannonSounds);
		// The range comes in cells, so it is multiplied by cellSize to match the centreX/centreY
		// units.
		controller.addProjectile(this, centreX, centreY, square.getFrame(), square.getPlanet(), attackPower, speed, square,
				calcFiringRange(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()) * cellSize, null, null);
		
		// Reset the animation clock
		square.setRotation(0);
		square.setSpriteName("firing");
	}
	
	@Override
	public void onBuild(Square square) {
		// Initialize the build animation
		square.setSpriteName("build");
		// Clear any aiming state
		square.setAimSteps(null);
		// Both aiming fields are nulled so a rebuilt square does not inherit a previous turret's
		// aim.
		square.setAimTurns(null);
	}
	
	@Override
	public void onUpdate(Square square, long times) {
		// Increment the sequence clock
		square.setRotation((int) (square.getRotation() + times));
		
		// Fire once the reload time has elapsed
		int cooldown = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
		String spriteName = square.getSpriteName();
		int rotation = square.getRotation();
		// The else-if chain allows at most one state change per update, even when a large time
		// step passes several thresholds.
		if (spriteName == "idle" && rotation >= cooldown) {
			onFire(square);
		}
		else if (spriteName == "firing" && rotation >= getFiringDuration()) {
			square.setSpriteName("idle");
		}
		else if (spriteName == "build" && rotation >= getBuildDuration()) {
			square.setSpriteName("idle");
		}
		else if (spriteName == "sell" && rotation >= getBuildDuration()) {
			// A sell completes once the build duration has passed, which is the same length as the
			// reversed build animation drawn meanwhile. The HUD is then told to refresh.
			square.completeSell(controller);
			controller.notifyHudChanged();
		}
	}
	
	@Override
	public boolean onAction(Square square, int actionCode) {
		// Action code 1 (the sell button) starts the sale. Any other code returns false as
		// unhandled.
		if(actionCode == 1) {
			square.startSell(controller);
			return true;
		}
		return false;
	}
	
	@Override
	public String getDescription(Square square) {
		return damageLabel + calcDamage(square.getPlanet().getModulesFor(this), square.getNodeUpgrades(), 
				square.getPlanet().getColour(), (square.getPlanet() == controller.getLocalPlayer()));
	}
	
	@Override
	public void bindProgress(TextProgressBar bar, Square square) {
		int cooldown = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
		int rotation = square.getRotation();

		// The bar compares the shared clock with the reload time, so it fills toward the next
		// shot.
		bar.setMax(cooldown);
		bar.setProgress(rotation);
		bar.setVisibility(ProgressBar.VISIBLE);
	}
	
	@Override
	public void populateButtons(ContextButtons buttons, Square square) {
		// Sell button
		int cost = (int)(((float)square.getHealth()) / square.getPlanet().getMaxHealth() * 0.75F * 
				calcCost(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()));
		buttons.getButton(0).setText("+" + cost);
		buttons.getButton(0).setImageResource(R.drawable.button_sell);
		buttons.getButton(0).setVisibility(Button.VISIBLE);
		
		// Hide other actions
		buttons.getButton(1).setVisibility(Button.INVISIBLE);
		buttons.getButton(2).setVisibility(Button.INVISIBLE);
	}
	
	@Override
	public final Tuning getAnimation() {
		return idleAnimation;
	}
	
	@Override
	public final boolean isTargeting() {
		return true;
	}
	
	/**
	 * This adds the images of every body module. It falls back to the five default cannon
	 * animations only when no body module exists, and adds nothing when the design has no module
	 * slots for this turret.
	 */
	public final void addBuildSprites(Design design, ArrayList<SpriteSet> sprites) {
		Unlockable[] modules = design.getModulesFor(this);
		if(modules != null) {
			boolean unmatched = true;

			for(int i = 0; i < modules.length; i++) {
				if(modules[i] != null && modules[i].isBody()) {
					modules[i].addImages(design, sprites);
					unmatched = false;
				}
			}
			if(unmatched) {
				// Add the default cannon sprites
				sprites.add(GameData.getAnimation("basic cannon" + design + "idle"));
				sprites.add(GameData.getAnimation("basic cannon" + design + "idledamaged"));
				sprites.add(GameData.getAnimation("basic cannon" + design + "firing"));
				sprites.add(GameData.getAnimation("basic cannon" + design + "firingdamaged"));
				sprites.add(GameData.getAnimation("basic cannon" + design + "build"));
			}
		}
	}
	
	@Override
	public final String getBaseSpriteName() {
		return "basic base";
	}
	
	@Override
	public final String getTurretSpriteName() {
		return "basic cannon";
	}
	
	@Override
	public final String getShellSpriteName() {
		return "basic cannon shell";
	}
	
	@Override
	public final int calcAmmo(Specialist[] upgrades) {
		// This override returns 0, so upgrade special amounts never give this turret ammo.
		return 0;
	}

}
