package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.b.font.Scene;

import java.util.ArrayList;

/**
 * Turret that fires an instant beam rather than a travelling projectile: onFire picks a target
 * projectile in range, rolls a hit chance against it and draws a beam from the tile centre towards
 * it.
 */
public final class LaserWeapon extends Turret {

    /**
     * Divides the beam step count into the beam width passed to addEffect, so a range of 404 steps
     * gives a width of 1.0 and 202 steps gives 0.5.
     */
    private int fireDivisor = 404;
    private Tuning missEffect;

    public LaserWeapon( String name,  String displayName, Resources resources){
      super(name, displayName, R.drawable.context_laser, R.drawable.button_laser, resources);

        // A tuning for the missed shot explosion
        missEffect = new Tuning(1.0f, false, 0, 1, 1, 0, 0, 0, 0.0f, 1.0f, 0, 0);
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
    String baseSprite = "basic laser base" + base + "idle";
    String turretSprite = "basic laser" + action;
    // Build and sell frames have no damaged variant, so the suffix is only added for other
    // actions.
    if(damaged && action != "build"){
      baseSprite += "damaged";
    }

    // Let the fitted modules replace the default sprites or add their own
    ArrayList<String> others = new ArrayList<>();
    Unlockable[] mods = base.getModulesFor(this);

    if(mods != null){
      // Only the first three module slots are read, so the array must hold at least three entries;
      // later slots are ignored here.
      for(int s=0; s < 3; s++) {
        if (mods[s] != null) {
          // The first matching test wins per slot: a visible module replaces the base, an enabled
          // one the turret, and any other unlocked one is drawn on top. Later slots override
          // earlier ones.
          if (mods[s].isBase()) {
            baseSprite = mods[s].getImageName(base, action, damaged);
          } else if (mods[s].isBody()) {
            turretSprite = mods[s].getImageName(base, action, damaged);
          }else if(!mods[s].isLocked()){
            others.add(mods[s].getImageName(base, action, damaged));
          }
        }
      }
    }

    GameData.getAnimation(baseSprite).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
    if(selling) {
      // Selling plays the build animation backwards, which is why "sell" was mapped to "build"
      // above.
      GameData.getAnimation(turretSprite).frameAtReverseTime(frame).draw(c, cx, cy, scale, scale, angle);
    }else{
      GameData.getAnimation(turretSprite).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
    }
    // Draw any other module sprites; repair bots animate on the pulse step
    for(String spriteName : others){
      if(spriteName.equals("repair bot")){
        // Repair bots are keyed on the pulse step from onUpdate rather than the frame, and show
        // "repairing" only while the square is below the planet's maximum health.
        if(square.getHealth() < square.getPlanet().getMaxHealth()){
          spriteName += "repairing";
        }else{
          spriteName += "idle";
        }
        GameData.getAnimation(spriteName).frameAtTime(square.getPulseStep()).draw(c, cx, cy, scale, scale, angle);
      }else {
        GameData.getAnimation(spriteName).frameAtTime(frame).draw(c, cx, cy, scale, scale, angle);
      }
    }
  }

  @Override
  public final void drawProjectile(final Scene c, Projectile projectile, final int x, final int y, float scale){
    // No projectiles for laser turrets
  }

  @Override
  public final String getBaseSpriteName(){
    return "basic laser base";
  }

  @Override
  public final String getTurretSpriteName(){
    return "basic laser";
  }

  @Override
  public final String getBaseImage(final Design base, final boolean damaged) {
    String baseSprite = "basic laser base" + base + "idle";

    Unlockable[] mods = base.getModulesFor(this);
    if (mods != null) {
      for (int s = 0; s < 3; s++) {
        if (mods[s] != null) {
          if (mods[s].isBase()) {
            baseSprite = mods[s].getImageName(base, "idle", damaged);
          }
        }
      }
    }
    return baseSprite;
  }

  @Override
  public final String getTurretImage(final Design base, final boolean damaged) {
    String turretSprite = "basic laseridle";

    Unlockable[] mods = base.getModulesFor(this);
    if (mods != null) {
      for (int s = 0; s < 3; s++) {
        if (mods[s] != null) {
          if (mods[s].isBody()) {
            turretSprite = mods[s].getImageName(base, "idle", false);
          }
        }
      }
    }
    return turretSprite;
  }


	@Override
	public final void onFire(Square square) {
    // The firing range serves as the beam's reach in steps; it is also used below for the beam
    // width.
    final int beamSteps = calcFiringRange(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());
		final Projectile target =  controller.findProjectileNear(square.getPlanet(), square.getX(), square.getY(), beamSteps);
		if(target != null) {

      final int accuracy = calcAccuracy(square.getPlanet().getModulesFor(this));
      // The projectile's own modules may lower the chance of hitting it.
      int hitChance = accuracy + calcEnemyAccuracy(target.getPlanet().getModulesFor(target.getWeaponType()));
			final int targetX = target.getX();
			final int targetY = target.getY();
			// A chance of exactly 100 always hits; otherwise it is compared with a random value in
			// [0, 100), so values above 100 also always hit and values at or below 0 never do.
			if(hitChance == 100 || hitChance > (Math.random() * 100)) {
				// The target's coordinates were stored before this call so the beam angle below
				// can still use them once the projectile is destroyed.
				controller.onProjectileHit(target, square);
        SoundManager.playSound(SoundManager.explosionSounds);
        controller.spawnExplosion(target.getX(), target.getY(), controller.getLauncherModule().getLaunchEffect(), false, 0);
			}else{
        SoundManager.playSound(SoundManager.explosionSounds);
        controller.spawnExplosion(target.getX(), target.getY(), missEffect, false, 0);
      }

      int tileSize = controller.getCellSize();
      int width = tileSize - 1;

      // First, work out the starting point of the beam
      int startX = square.getX() * tileSize + (width / 2);
      int startY = square.getY() * tileSize + (width / 2);

      // Angle from the turret to the target, in radians
      double rotation = Math.atan2(targetY - startY, targetX - startX);
      // Convert to degrees
      rotation /= Math.PI;
      rotation *= 180.0;
      // Convert to whole number
      int renderRotation = (int) rotation;
      // Create a beam with appropriate scale in direction
      float beamWidth = ((float)beamSteps / (float)fireDivisor);
      // Create the beam to be fired
      SoundManager.playSound(SoundManager.laserSounds);

      controller.addEffect(square.getPlanet() + "laser", startX, startY, renderRotation, beamWidth);

      // Caps the stored timer at reload time multiplied by shot capacity, the same maximum shown by
      // bindProgress, so a long wait cannot bank an unlimited number of shots.
      int maxShot = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()) * calcShotCapacity(square.getPlanet().getModulesFor(this));
			if(square.getRotation() > maxShot){
				square.setRotation(maxShot);
			}
			// Subtracts one reload's worth instead of resetting to zero, so any surplus time
			// carries over into the next shot.
			square.setRotation(square.getRotation() - calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()));
			square.setSpriteName("firing");
		}
	}

	@Override
	public final void onBuild(Square square){
		square.setSpriteName("build");
	}

	@Override
	public final boolean isTargeting(){ return false; }

	@Override
	public final void onUpdate(final Square square, final long timeActual){

    // Ensure the firing timer rises
    square.setRotation((int) (square.getRotation() + timeActual));

    // Check to see if we should fire
    final int reload = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades());

    final int timer = square.getRotation();
    final String action = square.getSpriteName();

    // Only an idle turret may fire; onFire switches it to "firing", and the same timer then
    // decides when it returns to idle.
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


    // Handle repair pulses
    int[] stats = getShape(square.getPlanet().getModulesFor(this));

    // Repair pulses run only when getShape returns stats: stats[0] is the repair amount and
    // stats[1] the interval in the same time units as timeActual.
    if(stats != null){
      square.setPulseCount((int)(square.getPulseCount() + timeActual));
      square.setPulseStep((int)(square.getPulseStep() + timeActual));

      if(square.getPulseCount() > stats[1]){
        square.repair(stats[0], controller, true);
        square.setPulseCount(0);
      }
      // Cut down the step count if needed (just to keep the numbers low)
      if(square.getPulseStep() > 5000){
        square.setPulseStep(0);
      }
    }
	}


  @Override
  public final boolean onAction(Square square, final int option) {
    boolean take = false;

    if (option == 1) {
      // SELL!!!
      square.startSell(controller);
      take = true;
    }

    return take;
  }

  @Override
  public final String getDescription(Square square) {
    return accuracyLabel + calcAccuracy(square.getPlanet().getModulesFor(this));
  }

  @Override
  public final void populateButtons(final ContextButtons pane, final Square square){

      // Refund is 75% of calcCost scaled by remaining health: at half health with a cost value
      // of 200, it is 0.5 × 0.75 × 200 = 75.
      final int refund = (int) ((Float.valueOf(square.getHealth()) / Float.valueOf(square.getPlanet().getMaxHealth())) * 0.75f * calcCost(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()));

      pane.getButton(0).setText("+" + refund);
      pane.getButton(0).setImageResource(R.drawable.button_sell);
      pane.getButton(0).setVisibility(View.VISIBLE);

      pane.getButton(1).setVisibility(View.INVISIBLE);
      pane.getButton(2).setVisibility(View.INVISIBLE);
  }

  @Override
  public final void bindProgress(TextProgressBar progress, final Square square){
    final int reload = calcReloadTime(square.getPlanet().getModulesFor(this), square.getNodeUpgrades()) * calcShotCapacity(square.getPlanet().getModulesFor(this));
    final int timer = square.getRotation();

    progress.setMax(reload);
    progress.setProgress(timer);
    progress.setVisibility(View.VISIBLE);
  }


  public final void addSpriteNames(Design design, ArrayList<SpriteSet> sprites){
    Unlockable[] mods = design.getModulesFor(this);
    if(mods != null){
      // Default sprites are preloaded only when a module array exists and no slot holds an enabled
      // module; a null array loads nothing.
      boolean defaultImages = true;
      for(int s=0; s < mods.length; s++){
        if(mods[s] != null && mods[s].isBody()){
          mods[s].addImages(design, sprites);
          defaultImages = false;
        }
      }
      if(defaultImages){
        sprites.add(GameData.getAnimation("basic laseridle"));
        sprites.add(GameData.getAnimation("basic laserfiring"));
        sprites.add(GameData.getAnimation("basic laserbuild"));
      }
    }
  }

  @Override
  public final Tuning getAnimation(){
    // Beams have no explosion tuning, so this logs a warning and returns null; callers must handle
    // null.
    Log.w("NoWeapon", "Warning: A Laser weapon hasn been asked for an explosion.");
    return null;
  }

}
