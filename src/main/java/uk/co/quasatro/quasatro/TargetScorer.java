/*
 * Scores one Square as a target for the AI. Flags are set through the mark and set methods.
 * scoreTarget then rebuilds value from 1 using those flags, a credit-based energy factor and an
 * AiPlanner tactic value, and derives practicality. Enemy squares gain value from bonuses, and
 * their practicality blends tactic and value. The AI's own squares lose value per missed shot,
 * shift by module type and are sold once below the cutoff. getScore weighs value by the target's
 * missing health.
 */
package uk.co.quasatro.quasatro;

public final class TargetScorer {

	/**
	 * Reset to 1 at the start of every scoreTarget call.
	 */
	private float value;
	/**
	 * Left unchanged when the target is dropped or sold.
	 */
	private float practicality;

	/**
	 * Only counted against the AI's own squares; cleared on sale or by resetMissedShots.
	 */
	private int missedShots = 0;
	private int attackCount = 0;
	/**
	 * With a limit of 3, the attack modifier is added on four scoreTarget calls after
	 * markBeingAttacked before the flag clears itself.
	 */
	private int attackLimit = 3;

	private boolean beingAttacked;
	/**
	 * rocketShotDown, resourceBonus and powerCore have no method that clears them, so once marked
	 * they apply on every later call.
	 */
	private boolean rocketShotDown;
	private boolean shootingMe;
	private boolean shootingAsteroid;
	private boolean resourceBonus;
	private boolean resourceDiscount;
	/**
	 * Set only through setReady; scoring never reads it.
	 */
	private boolean ready;
	private boolean powerCore;
	private AiPlanner tactics;

	private Square target;

	/**
	 * Construct a new target scorer.
	 * 
	 * @param target the target
	 */
	public TargetScorer(Square target, AiController aiController, Design planet,
			int cannonRange, int launcherRange, int nodeRange, MotionParams params) {
		this.target = target;

		this.practicality = 0;
		this.value = 0;
		this.ready = false;
		// The ranges and params are passed only to the planner, which is tied to this same target.
		this.tactics = new AiPlanner(aiController, planet, cannonRange, launcherRange, nodeRange, params, target);
	}

	public final void scoreTarget(MotionParams params,
			int credits, AiController aiController, GameState board,
			String allyName, int specialistCap, int[] specialistCounts) {
		
		int lowEnergy = params.lowEnergy;
		int highEnergy = params.highEnergy;
		float factor;

		// The credits are mapped to a 0..1 factor; for example with low 10, high 30 and 20
		// credits the factor is 0.5.
		if (credits <= lowEnergy) factor = 0f;
		else if (credits >= highEnergy) factor = 1f;
		else {
			// This branch runs only when low < credits < high, so the divisor is always positive.
			factor = (float)(credits - lowEnergy)/(float)(highEnergy - lowEnergy);
			GameLog.debug("Objective", "Energy Scale:" + factor);
		}

		// Linear interpolation between the low and high resource bonus based on current progress.
		float baseValue = params.lowResourceBonus + factor * (params.highResourceBonus - params.lowResourceBonus);

		// baseValue counts only when resourceBonus is set.
		value = 1;
		GameLog.debug("Ai", "Base value = " + value);

		// The match is on the planet's string form; the branches below still run afterwards and
		// may change both fields.
		if (target.getPlanet().toString().equals(allyName)) {
			value = 0;
			practicality = 0;
		}

		// A square missing from the board drops the objective, leaving practicality as it was.
		if (board.getSquare(target.getX(), target.getY()) == null) aiController.removeObjective(target);
		else if (target.getPlanet() != aiController.getFaction()) {
			// Ignore destroyed squares
			if (target.isBroken()) aiController.removeObjective(target);
			else {
				// Resource
				if (resourceBonus) {
					// A discount gives 80% of baseValue; for example, baseValue 5 adds 4.
					if (resourceDiscount) value += 0.8f * baseValue;
					else value += baseValue;
					GameLog.debug("Ai", "With resource modifier = " + value);
				}

				// Being attacked
				if (beingAttacked) {
					value += params.isBeingAttackedModifier;
					GameLog.debug("Ai", "With isBeingAttacked modifier = " + value);
					// Counts calls made while the flag is set; the fourth call pushes the count
					// past the limit.
					attackCount++;
					if (attackCount > attackLimit) beingAttacked = false;
				}

				// PowerCore
				if (powerCore) {
					value += params.isPowerCoreModifier;
					GameLog.debug("Ai", "With isPowerCore modifier = " + value);
				}

				// Shooting an asteroid
				if (shootingAsteroid) {
					value += params.isShootingAsteroidModifier;
					GameLog.debug("Ai", "With isShootingAsteroid modifier = " + value);
				}

				// Shooting me
				if (shootingMe) {
					value += params.isShootingMeModifier;
					GameLog.debug("Ai", "With isShootingMe modifier = " + value);
				}

				// Shot down my rocket
				if (rocketShotDown) {
					value += params.shotDownMyRocketModifier;
					GameLog.debug("Ai", "With shotDownMyRocket modifier = " + value);
				}

				// Tactical analysis: the tactic value is scaled towards highEnergyPracticalityScale
				// times itself as the energy factor rises, then the value is added.
				tactics.plan(board, specialistCap, specialistCounts);
				float tacticValue = tactics.getTacticValue();

				// The logged text marks -99 as the planner's no-tactic result; practicality then
				// becomes 0 even though value was raised.
				if (tacticValue == -99) {
					GameLog.debug("Ai", "No tactic");
					practicality = 0;
				} else {
					float maxTacticValue = params.highEnergyPracticalityScale*tacticValue;
					// Practicality scales the tactic value from 1x to that scale times as the
					// factor goes from 0 to 1; for example tactic value 2, scale 3 and factor 0.5
					// give 4, plus the value.
					practicality = tacticValue + (factor * (maxTacticValue - tacticValue)) + value;
				}

				GameLog.debug("Ai", "With practicality modifier = " + practicality);
			}
		} else {
			// Missed shots
			value -= params.missedShotModifier*missedShots;
			// Each miss subtracts missedShotModifier; for example, modifier 0.2 and three misses
			// take value from 1 to 0.4.
			GameLog.debug("Ai", "With missed shots modifier = " + value);

			// Weapon type.
			if (target.isBroken()) {
				// A broken square gets brokenWithBuilderModifier if the faction has weapon type 6,
				// and brokenModifier otherwise. An intact square is matched against the board's
				// module instances in order, and an occupant that matches none adds nothing.
				if (aiController.getFaction().hasWeaponType(6)) {
					value += params.brokenWithBuilderModifier;
				} else {
					value += params.brokenModifier;
				}
			}
			else if (target.getOccupant() == board.getCoreModule()) {
				value += params.powerCoreModifier;
			}
			else if (target.getOccupant() == board.getLaserModule()) {
				value += params.laserModifier;
			}
			else if (target.getOccupant() == board.getLauncherModule()) {
				value += params.launcherModifier;
			}
			else if (target.getOccupant() == board.getCannonModule()) {
				value += params.cannonModifier;
			}
			// The occupant must be non-null here, broken squares included.
			GameLog.debug("Ai", "With weapon type modifier (" + target.getOccupant().getName() + ") = " + value);

			// Sell weapon if not useful.
			if (value < params.sellCutOff && target.getOccupant() != board.getNoWeaponModule()) {
				GameLog.debug("Ai", "Selling weapon!");
				target.startSell(board);
				aiController.removeObjective(target);
				missedShots = 0;
			} else {
				practicality = value;
			}
		}
	}

	public final float getPracticality() {
		return practicality;
	}

	public final float getValue() {
		return value;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	public final boolean isReady() {
		return ready;
	}

	public final Square getTarget() {
		return target;
	}

	/**
	 * The flag chooses between 80% and all of baseValue.
	 */
	public final void enableResourceBonus(boolean resourceDiscount) {
		resourceBonus = true;
		this.resourceDiscount = resourceDiscount;
	}

	public final void markPowerCore() {
		powerCore = true;
	}

	/**
	 * Restarts the four-call window counted in scoreTarget.
	 */
	public final void markBeingAttacked() {
		beingAttacked = true;
		attackCount = 0;
	}

	public final void setShootingMe(boolean shootingMe) {
		this.shootingMe = shootingMe;
	}

	public final void setShootingAsteroid(boolean shootingAsteroid) {
		this.shootingAsteroid = shootingAsteroid;
	}

	public final void markRocketShotDown() {
		rocketShotDown = true;
	}

	public final void countMissedShot() {
		missedShots++;
	}

	public final void resetMissedShots() {
		missedShots = 0;
	}

	/**
	 * Missing health times value, truncated toward zero; for example, max 100, health 60 and value
	 * 1.5 give 60, and a negative value gives a negative score.
	 */
	public final int getScore() {
		return (int) ((target.getPlanet().getMaxHealth() - target.getHealth()) * value);
	}

	@Override
	public final String toString() {
		return target.getPlanet() + " - " + target.getOccupant() + " - " + target.getX() + "," + target.getY();
	}

	/**
	 * The planner's tactic follows the most recent plan call made in scoreTarget.
	 */
	public final int getTacticId() {
		return tactics.executeTactic();
	}
}
