/*
 * Runs one rocket launcher turret on a grid square: it draws the turret and its in-flight rockets,
 * launches rockets through the controller, and keeps each square's aim arrays in step with its
 * ammo count. The square's rotation value serves as the shared timer. onUpdate adds the elapsed
 * time to it, onFire resets it to zero, and bindProgress shows it. The square's sprite name acts
 * as the state (build, idle, firing, sell) that onUpdate switches on. Fitted modules can replace
 * the default sprite names in both draw paths, in the image getters and in the preload list.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.view.View;

import com.b.font.Scene;

import java.util.ArrayList;

public class RocketLauncher extends Turret{

	private int[] xOffsets = {0, 1, 0, -1};
	private int[] yOffsets = {-1, 0, 1, 0};
	
	/**
	 * Four explosion tunings built once in the constructor; getAnimation exposes blastEffect and
	 * getLaunchEffect exposes launchEffect.
	 */
	Tuning launchEffect;
	Tuning idleEffect;
	Tuning blastEffect;
	Tuning smokeEffect;
		
		
	public RocketLauncher( String name,  String displayName, Resources resources){
		super(name, displayName, R.drawable.context_launcher, R.drawable.button_launcher, resources);
		
		// The inherited impactSounds field is set to the explosion sound set.
		impactSounds = SoundManager.explosionSounds;

		// A tuning for the launched explosion
		launchEffect = new Tuning(1.4f, true, 3, 3, 2, 0, 0, 360, 1.0f, 1.2f, 0, 0);

		// A tuning for the small idle explosions
		idleEffect = new Tuning(1.4f, true, 0, 3, 1, 0, 0, 360, 1.0f, 1.2f, 0, 0);

		// A tuning for the large explosions
		blastEffect = new Tuning(1.4f, true, 2, 2, 2, 3, -60, 60, 1.0f, 1.4f, 0, 0);

		// A tuning for the large smoke
		smokeEffect = new Tuning(1.4f, true, 0, 0, 1, 3, -60, 60, 1.0f, 1.2f, 0, 0);
	}
		
	@Override
	public final void draw(final Scene c, final int cx, final int cy, String action, Design base, int frame, int angle, float scale, boolean damaged, Square square){
	  boolean selling = false;

	  // If we're selling, this doesn't translate to build sprites, so adjust
	  if(action == "sell"){
	    selling = true;
	    action = "build";
	  }

	  // Default sprite names
	  String baseSprite = "basic base";
	  // The default turret name embeds the design's string form and the action, e.g. "basic
	  // launcher" + design + "idle"; addSpriteNames preloads exactly these variants.
	  String turretSprite = "basic launcher" + base + action;

	  // Only the turret gets the damaged suffix, and never while building or selling, since no
	  // damaged build variant is preloaded.
	  if(damaged && action != "build"){
	    turretSprite += "damaged";
	  }

	  // Let the fitted modules replace the default sprites or add their own
	  ArrayList<String> others = new ArrayList<String>();
	  Unlockable[] mods = base.getModulesFor(this);

	  if(mods != null){
	    // Reads slots 0 to 2 directly, so the module array must have at least three entries; a
	    // later matching slot overrides an earlier one.
	    for(int s=0; s < 3; s++) {
	      if (mods[s] != null) {
	        if (mods[s].isBase()) {
	          baseSprite = mods[s].getImageName(base, action, damaged);
	        } else if (mods[s].isBody()) {
	          turretSprite = mods[s].getImageName(base, action, damaged);
	        } else if (!mods[s].isProjectile() && !mods[s].isFlame() && !mods[s].isLocked()) {
	          others.add(mods[s].getImageName(base, action, damaged));
	        }
	      }
	    }
	  }

	  GameData.getAnimation(baseSprite).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
	  if(selling) {
	    // A sale plays the build animation backwards, so the turret appears to dismantle itself.
	    GameData.getAnimation(turretSprite).frameAtReverseTime(frame).draw(c, cx, cy, scale, scale, angle);
	  }else{
	    GameData.getAnimation(turretSprite).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
	  }

	  // Draw any other module sprites
	  for(String spriteName : others){
	    GameData.getAnimation(spriteName).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
	  }
	}

	@Override
  public final void drawProjectile(final Scene c, Projectile projectile, final int projectileX, final int projectileY, float scale){
    final Design design = projectile.getPlanet();
    int projectileFrame = projectile.getElapsed();
    int rotation = projectile.getDisplayAngle();
    boolean turning = projectile.isTurning();


    // Fuel is only drawn while the rocket is not turning

    String baseSprite = "basic rocket";
    String hiddenSprite = "basic fuel";

    // Let the fitted modules replace the rocket and fuel sprites
    Unlockable[] mods = design.getModulesFor(this);

    if(mods != null){
      for(int s=0; s < 3; s++){
        if(mods[s] != null){
          // Projectile modules replace the rocket body and flame ones the fuel; they are passed a
          // null action because projectile sprites have no action states.
          if(mods[s].isProjectile()){
            // The last projectile or flame module in slots 0 to 2 wins, matching the override
            // order used in draw.
            baseSprite = mods[s].getImageName(design, null, false);
          }else if(mods[s].isFlame()){
            hiddenSprite = mods[s].getImageName(design, null, false);
          }
        }
      }
    }

    GameData.getAnimation(baseSprite).frameAtTime(projectileFrame).draw(c, projectileX, projectileY, scale, scale, rotation);

    // The fuel sprite uses the same frame and rotation as the rocket, so it stays aligned on top
    // of it.
    if(!turning) {
      GameData.getAnimation(hiddenSprite).frameAtTime(projectileFrame).draw(c, projectileX, projectileY, scale, scale, rotation);
    }
  }
	
	@Override
	public final String getBaseSpriteName(){
		return "basic base";
	}
	
	@Override
	public final String getTurretSpriteName(){
		return "basic launcher";
	}

	@Override
	public final String getShellSpriteName(){
	    return "basic rocket";
	  }

  @Override
  public final String getEffectSpriteName(){
	    return "basic fuel";
	  }
	
  @Override
  public final String getBaseImage(final Design base, final boolean damaged) {
    String baseSprite = "basic base";

    Unlockable[] mods = base.getModulesFor(this);
    if (mods != null) {
      for (int s = 0; s < 3; s++) {
        if (mods[s] != null) {
          if (mods[s].isBase()) {
            // The preview always asks for the idle action, whatever the square is currently doing.
            baseSprite = mods[s].getImageName(base, "idle", damaged);
          }
        }
      }
    }
    return baseSprite;
  }

  @Override
  public final String getTurretImage(final Design base, final boolean damaged) {
    String turretSprite = "basic launcher" + base + "idle";

    Unlockable[] mods = base.getModulesFor(this);
    if (mods != null) {
      for (int s = 0; s < 3; s++) {
        if (mods[s] != null) {
          if (mods[s].isBody()) {
            // Unlike the base, the body module also gets the damaged flag, so the preview can show
            // a damaged turret.
            turretSprite = mods[s].getImageName(base, "idle", damaged);
          }
        }
      }
    }
    return turretSprite;
  }

	@Override
	public final boolean isTargeting(){ return true; }
	
	/**
	 * Fire!
	 */
	@Override
	public final void onFire(Square square){
		
		GameLog.info("Launcher", "Launcher fires from square " + square.getX() + "," + square.getY() + "!");
		// Calculate the damage and speed for this missile
		int damage = calcDamage(square.getPlanet().getModulesFor(this), square.getNodeUpgrades(), square.getPlanet().getColour(), (square.getPlanet() == controller.getLocalPlayer()) );
		int speed = calcSpeed(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
		
		int tileSize = controller.getCellSize();
		int width = tileSize - 1;
		// Launch point is the tile centre in pixels: with a cell size of 32, width is 31 and 31/2
		// = 15, so square x 2 gives 64 + 15 = 79.
		int fX = square.getX() * tileSize + (width / 2);
		int fY = square.getY() * tileSize + (width / 2);

		SoundManager.playSound(SoundManager.cannonSounds);

		// Tell the controller to launch the rocket
		controller.addProjectile(this, fX, fY, square.getFrame(), square.getPlanet(), damage, speed, square,  calcFiringRange(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()) * tileSize, square.getAimSteps(), square.getAimTurns());
		
		// Weapon is now on cooldown
		square.setRotation(0);
		square.setSpriteName("firing");
	}
	
	@Override
	public final void onBuild(Square square){
		square.setSpriteName("build");
		// Aim is refreshed once here so a newly built launcher has aim data before its first shot.
		square.updateAim();
	}
	
	@Override
	public final void onUpdate(Square square, final long timeActual){
		
		// Ensure the firing timer rises
		square.setRotation((int) (square.getRotation() + timeActual));
	
		// Check to see if we should fire
		final int reload = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
	
		final int timer = square.getRotation();
		final String action = square.getSpriteName();
	
        // Only one state change happens per update; after firing, the turret returns to idle at
        // firing duration and fires again once the same timer reaches reload.
        if(action == "idle" && timer >= reload){
            onFire(square);
        }else if(action == "firing" && timer >= getFiringDuration()){
           square.setSpriteName("idle");
        }else if( action == "build" && timer >= getBuildDuration()){
            square.setSpriteName("idle");
        }else if( action == "sell" && timer >= getBuildDuration()){
            square.completeSell(controller);
            controller.notifyHudChanged();
        }


		// Now check the design and redo the targets if needed
		GameLog.debug("Launcher", "Update");
		// Ammo depends only on node upgrades, and one aim step and turn entry is kept per shot.
		int shotCount = calcAmmo(square.getNodeUpgrades());
		int[] steps = square.getAimSteps();

		// The arrays are rebuilt only when the ammo count no longer matches the stored length;
		// otherwise existing aims are kept.
		if(shotCount > 0 && (steps == null || steps.length != shotCount)){
			GameLog.debug("Launcher", "new amount of turns");
			int[] newSteps = new int[shotCount];
			int[] newTurns = new int[shotCount];
			int[] oldTurns = square.getAimTurns();

			if(steps == null){
				GameLog.debug("Launcher", "currently 0 turns");
				// From 0 to anything
				for(int s=0; s < shotCount; s++){
					// Fresh aims get steps 1..n with no turns, e.g. three shots give steps {1,2,3}
					// and turns {0,0,0}.
					newSteps[s] = s + 1;
					newTurns[s] = 0;
				}
			}else if(steps.length == 2){
				GameLog.debug("Launcher", "currently 2 turns, switch to 1");
				// From 2 to 1
				newSteps[0] = steps[0];
				newTurns[0] = oldTurns[0];
			}else if(steps.length == 1){
				GameLog.debug("Launcher", "currently 1 turn, switch to 2");
				// From 1 to 2
				int range = calcFiringRange(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
				// When the first aim is at or beyond the last step in range it is pulled back one:
				// with range 5 and step 4, 4+1 >= 5, so it becomes 3. The new second aim starts at
				// step 1 with no turn.
				if(steps[0] + 1 >= range){
					newSteps[0] = steps[0] - 1;
				}else{
					newSteps[0] = steps[0];
				}
				newSteps[1] = 1;
				newTurns[0] = oldTurns[0];
				newTurns[1] = 0;
			}
			square.setAimSteps(newSteps);
			square.setAimTurns(newTurns);
		}else if(steps != null && shotCount == 0){
			// With no ammo both aim arrays are cleared to null, which lets the null branch above
			// rebuild them if ammo returns.
			GameLog.debug("Launcher", "0 turns, set to null");
			square.setAimSteps((int[])null);
			square.setAimTurns(null);
		}
	}

	@Override
	public final boolean onAction(Square square, final int option) {
		boolean take = false;

		// Option 1 starts the sale; returning true reports that the action was handled.
		if (option == 1) {
			// SELL!!!
			square.startSell(controller);
			take = true;
		}

		return take;
	}
	
	@Override
	public final String getDescription(Square square){
		return damageLabel + calcDamage(square.getPlanet().getModulesFor(this), square.getNodeUpgrades(), square.getPlanet().getColour(), (square.getPlanet() == controller.getLocalPlayer()) );
	}
		
	@Override
	public final void populateButtons(final ContextButtons pane, final Square square){

        // The cast truncates the refund: at 30 of 40 health and a cost value of 100, 0.75 × 0.75 ×
        // 100 = 56.25 becomes 56.
        final int refund = (int) ((Float.valueOf(square.getHealth()) / Float.valueOf(square.getPlanet().getMaxHealth())) * 0.75f * calcCost(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()));

        pane.getButton(0).setText("+" + refund);
        pane.getButton(0).setImageResource(R.drawable.button_sell);
        pane.getButton(0).setVisibility(View.VISIBLE);

        pane.getButton(1).setVisibility(View.INVISIBLE);
        pane.getButton(2).setVisibility(View.INVISIBLE);
    }

    @Override
    public final void bindProgress(TextProgressBar progress, final Square square){
        // The bar's maximum is one reload, so it fills exactly when the idle launcher can fire.
        final int reload = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
        final int timer = square.getRotation();

        progress.setMax(reload);
        progress.setProgress(timer);
        progress.setVisibility(View.VISIBLE);
    }

    public final void addSpriteNames(Design design, ArrayList<SpriteSet> sprites){
		Unlockable[] mods = design.getModulesFor(this);
		if(mods != null){
			boolean defaultImages = true;
			for(int s=0; s < mods.length; s++){
				if(mods[s] != null && mods[s].isBody()){
					mods[s].addImages(design, sprites);
					defaultImages = false;
				}
			}
			// The defaults are added only when no body module supplied images, and only if the
			// module array exists.
			if(defaultImages){
				// Default preload needs the design-specific idle, firing and damaged variants,
				// since draw builds names with the design in them.
				sprites.add(GameData.getAnimation("basic launcher" + design + "idle"));
				sprites.add(GameData.getAnimation("basic launcher" + design + "idledamaged"));
				sprites.add(GameData.getAnimation("basic launcher" + design + "firing"));
				sprites.add(GameData.getAnimation("basic launcher" + design + "firingdamaged"));
				sprites.add(GameData.getAnimation("basic launcher" + design + "build"));
			}
		}
	}

    @Override
    public final Tuning getAnimation(){
      // Returns the large blast tuning; the constructor gives it an angle spread of -60 to 60
      // instead of 360.
      return blastEffect;
	}

    /**
     * LaserWeapon uses this tuning, obtained through the controller's launcher module, for the
     * explosion on a successful hit.
     */
    public final Tuning getLaunchEffect(){
      return launchEffect;
    }
}
