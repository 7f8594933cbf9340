package uk.co.quasatro.quasatro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-faction AI that, once per period, recounts its own specialist nodes, rescores every tracked
 * square, then picks one defensive and one offensive objective. Objectives are built up from
 * projectile events between updates.
 */
public final class AiController {
    private Node node;
    private int maxSpecialists;
    private int cannonArmour;
    private int launcherArmour;
    private int weight = 3;
    private boolean enabled = true;
    /**
     * Indexed by weapon number minus one, so weapon 1 is slot 0 and weapon 9 is slot 8; this holds
     * only for the weapon numbers counted in gatherIntel.
     */
    private int[] counts = new int[9];
    /**
     * Concurrent map because event callbacks add and remove objectives while the update loop may
     * be iterating over it.
     */
    private ConcurrentHashMap<Square, TargetScorer> objectives = new ConcurrentHashMap<Square, TargetScorer>();
    private ArrayList<Node> engineers = new ArrayList<Node>();
    private ArrayList<Node> builders = new ArrayList<Node>();
    private ArrayList<Node> chemists = new ArrayList<Node>();
    private ArrayList<Node> typeFour = new ArrayList<Node>();
    private ArrayList<Node> typeFive = new ArrayList<Node>();
    private ArrayList<Node> typeSeven = new ArrayList<Node>();
    private ArrayList<Node> typeNine = new ArrayList<Node>();
    private ArrayList<Node> typeTwo = new ArrayList<Node>();
    private Design faction;
    MotionParams settings;
    private int period;
    private int timer;
    private String name;
    private String rivalName;

    public AiController(Design faction, String aiName, String rivalName) {
        this.faction = faction;
        this.settings = GameData.getAi(aiName);
        this.period = this.settings.levelIndex;
        // Random starting offset within one period staggers the first update, so several AIs built
        // together do not all update on the same frame.
        this.timer = (int) ((double) this.period * Math.random());
        this.name = aiName;
        this.rivalName = rivalName;
    }

    public final void update(GameState state, long elapsed) {
        // Accumulates elapsed time; an update fires only once the total passes the period, then
        // the timer restarts from zero.
        this.timer = (int)((long)this.timer + elapsed);
        if (this.enabled && this.timer > this.period) {
            GameLog.info("Ai", "************ Starting " + this.faction.toString() + " AI update... **************");
            GameLog.debug("Ai", "Timer = " + this.timer);
            GameLog.debug("Ai", "Period = " + this.period);
            this.timer = 0;
            // Intel must run first: planActions relies on the counts and practicality scores that
            // gatherIntel refreshes.
            this.gatherIntel(state);
            this.planActions(state);
            GameLog.info("Ai", "End of AI update...");
        }
    }

    /**
     * At the end of a level, sends this AI's credits kept and spent out of all it earned, and its
     * broken squares out of all tracked objectives, to analytics.
     */
    public final void finish() {
        int destroyed = 0;
        for (Square target : this.objectives.keySet()) {
            if (target.isBroken()) destroyed++;
        }
        Analytics.logResourceRatio(this, this.faction.getCredits(), this.faction.getTotalCredits());
        Analytics.logSpentRatio(this, this.faction.getSpentCredits(), this.faction.getTotalCredits());
        Analytics.logDestroyedRatio(this, destroyed, this.objectives.size());
    }
    /**
     * Recomputes turret armour and the per-type specialist cap from the faction's current unlocks;
     * call this whenever those unlocks change.
     */
    public final void updateSlots(GameState state) {
    	// Starts at one for weapon type 1, which is taken back off below if that type is absent.
    	int numSpecialists = 1;
    	int cannonIndex = this.faction.indexOfTurret(state.getCannonModule());
    	int launcherIndex = this.faction.indexOfTurret(state.getLauncherModule());
    	// An index of -1 means the faction lacks the turret, so its armour counts as zero.
    	if (cannonIndex != -1) {
			this.cannonArmour = state.getCannonModule().calcArmour(this.faction.getModulesFor(state.getCannonModule()), null);
		}
		else {
			this.cannonArmour = 0;
		}
		if (launcherIndex != -1) {
			this.launcherArmour = state.getLauncherModule().calcArmour(this.faction.getModulesFor(state.getLauncherModule()),null);
		}
		else {
			this.launcherArmour = 0;
		}	
	 	int nSlots = this.faction.getSlots();
	 	 if (!this.faction.hasWeaponType(1)) {
	     	numSpecialists--;
	     }
	     if (this.faction.hasWeaponType(6)) {
	     	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(3)) {
	      	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(2)) {
	      	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(4)) {
	      	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(9)) {
	      	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(7)) {
	      	numSpecialists++;
	     }
	     if (this.faction.hasWeaponType(5)) {
		    numSpecialists++;
		   }
	    GameLog.warn("Ai", "nSlots = " + nSlots);
		  GameLog.warn("Ai", "nSpecialists = " + numSpecialists);
    	// Each available specialist type reserves one slot, and one is added back. Example: 10
    	// slots and 4 types gives 10 + 1 - 4 = 7 of any single type. The result can be zero or
    	// negative when types outnumber slots.
    	this.maxSpecialists = nSlots + 1 - numSpecialists;
	  	GameLog.warn("Ai", "Max Specialists of 1 type = " + this.maxSpecialists);
    }

    /**
     * Rebuilds the per-type node lists and counts from scratch each update, then rescores every
     * objective using current credits.
     */
    private void gatherIntel(GameState state) {
        GameLog.debug("Ai", "Gathering intel");
        this.engineers.clear();
        this.builders.clear();
        this.chemists.clear();
        this.typeFour.clear();
        this.typeSeven.clear();
        this.typeNine.clear();
        this.typeFive.clear();
        this.typeTwo.clear();
        for (int effect = 0; effect < this.counts.length; ++effect) {
            this.counts[effect] = 0;
        }
        Iterator i = state.getNodes().entrySet().iterator();
        while (i.hasNext()) {
            Node node = (Node)((Map.Entry)i.next()).getValue();
            // Only this faction's own nodes are counted.
            if (node.getPlanet() != this.faction) continue;
            if (node.getWeapon().getNumber() == 1) {
                this.engineers.add(node);
                this.counts[0] = this.counts[0] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 6) {
                this.builders.add(node);
                this.counts[5] = this.counts[5] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 2) {
                this.typeTwo.add(node);
                this.counts[1] = this.counts[1] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 3) {
                this.chemists.add(node);
                this.counts[2] = this.counts[2] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 4) {
                this.typeFour.add(node);
                this.counts[3] = this.counts[3] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 9) {
                this.typeNine.add(node);
                this.counts[8] = this.counts[8] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 7) {
                this.typeSeven.add(node);
                this.counts[6] = this.counts[6] + 1;
            	continue;
            }
            // Weapon numbers 8 and any other unlisted number are not tracked.
            if (node.getWeapon().getNumber() == 5) {
                this.typeFive.add(node);
                this.counts[4] = this.counts[4] + 1;

            }
        }
        int effect1 = this.faction.getCredits();
        GameLog.info("Ai", "Evaluating objectives");
        Iterator<Map.Entry<Square, TargetScorer>> i1 = this.objectives.entrySet().iterator();
        while (i1.hasNext()) {
            TargetScorer objective;
            Map.Entry<Square, TargetScorer> entry = i1.next();
            objective = entry.getValue();
            GameLog.info("Ai", "Objective " + objective.toString());
            // Scoring gets the live counts array and specialist cap, so it has to run after the
            // counting loop above.
            objective.scoreTarget(this.settings, effect1, this, state, this.rivalName, this.maxSpecialists, this.counts);
            GameLog.info("Ai", "Value = " + objective.getPracticality());
        }
    }

    /**
     * Chooses the offensive objective with the best practicality and the defensive objective with
     * the highest score. It then tries, in this order, a laser, then builder, engineer and
     * chemist, each reassigned before bought. A purchase or laser can block the offensive step.
     */
    private void planActions(GameState state) {
        GameLog.info("Ai", "Identifying most important objective...");
        TargetScorer offensive = null;
        TargetScorer defensive = null;
        Iterator<Map.Entry<Square, TargetScorer>> i = this.objectives.entrySet().iterator();
        while (i.hasNext()) {
            TargetScorer testObjective;
            Map.Entry<Square, TargetScorer> entry = i.next();
            testObjective = entry.getValue();
            // A square owned by this faction is a defensive candidate compared on score; any other
            // square is offensive and compared on practicality. Ties keep the earlier entry.
            if (!(testObjective.getTarget().getPlanet() != this.faction ? offensive == null || testObjective.getPracticality() > offensive.getPracticality() : defensive == null || testObjective.getScore() > defensive.getScore())) continue;
            if (testObjective.getTarget().getPlanet() != this.faction) {
                offensive = testObjective;
                continue;
            }
            defensive = testObjective;
        }
        boolean noOffensiveActionsAllowed = false;
        // Defence runs only when the worst threat scores above the configured threshold.
        if (defensive != null && defensive.getScore() > this.settings.accelX) {
            Square target;
            GameLog.info("Ai", "DEFENSIVE: Objective " + defensive.toString());
            target = defensive.getTarget();
            // true once a defensive purchase or laser has been placed; a reassignment still allows an offensive move
            boolean noActionsAllowed = false;
            int laserIndex = this.faction.indexOfTurret(state.getLaserModule());
            GameLog.info("Ai", "Do we have/Does it need a laser?...");
            // Each break leaves the block after the first successful action; only the value of
            // noActionsAllowed then decides whether offence may still run.
            defence: {
                if (laserIndex != -1 && defensive.isReady()) {
                    GameLog.info("Ai", "Yes");
                    if (this.tryPlaceLaser(target, state)) {
                        noActionsAllowed = true;
                        break defence;
                    }
                } else {
                    GameLog.info("Ai", "No, try something else.");
                }
                GameLog.info("Ai", "What specialists do I have access to?");
                boolean considerBuildingBuilder = this.faction.hasWeaponType(6);
                boolean considerBuildingEngineer = this.faction.hasWeaponType(1);
                boolean considerBuildingChemist = this.faction.hasWeaponType(3);
                // When both a repairer and a chemist are available, target health chooses between
                // them: above the threshold means chemist, otherwise engineer or builder.
                if ((considerBuildingEngineer || considerBuildingBuilder) && considerBuildingChemist) {
                    GameLog.info("Ai", "Engineer AND Chemist, which is more suitable?");
                    if (target.getHealth() > this.settings.delay) {
                        GameLog.info("Ai", "Hp above threshold, use Chemist.");
                        considerBuildingEngineer = false;
                    } else {
                        GameLog.info("Ai", "Hp below threshold, use Engineer or Builder.");
                        considerBuildingChemist = false;
                    }
                }
                if (considerBuildingBuilder) {
                    boolean hasNoLowHealth = target.isBroken();
                    if (hasNoLowHealth) {
                        GameLog.info("Ai", "Trying to use builder. Can we reassign?");
                        int lowestHealth = this.settings.frameCount;
                        if (this.reassignBuilder(target, state)) {
                            GameLog.info("Ai", "Builder reassigned, try offensive objective");
                            break defence;
                        }
                        GameLog.info("Ai", "No, have we reached max number of Builders?");
                        // Builders may only be bought while their count is below the per-type cap.
                        if (this.counts[5] < this.maxSpecialists) {
                            GameLog.info("Ai", "Yes, can we buy specialist?");
                            if (this.buyBuilder(target, state)) {
                                GameLog.info("Ai", "No further actions.");
                                noActionsAllowed = true;
                                break defence;
                            }
                        } else {
                            GameLog.info("Ai", "Yes");
                        }
                    }
                }
                if (considerBuildingEngineer) {
                    GameLog.info("Ai", "Trying to use Engineer. Can we reassign?");
                    // Only engineers whose own repairable squares all have health above the
                    // threshold are moved.
                    if (this.reassignEngineer(target, state, this.settings.frameCount)) {
                        GameLog.info("Ai", "Engineer reassigned, try offensive objective");
                        break defence;
                    }
                    GameLog.info("Ai", "No, have we reached max number of engineers?");
                    if (this.counts[0] < this.maxSpecialists) {
                        GameLog.info("Ai", "No, is hp loss above buy threshold?");
                        // Buying needs a higher score than merely reassigning does.
                        if (defensive.getScore() > this.settings.accelY) {
                            GameLog.info("Ai", "Yes, can we buy specialist?");
                            if (this.buyEngineer(target, state)) {
                                GameLog.info("Ai", "No further actions.");
                                noActionsAllowed = true;
                                break defence;
                            }
                        } else {
                            GameLog.info("Ai", "No");
                        }
                    } else {
                        GameLog.info("Ai", "Yes");
                    }
                }
                if (considerBuildingChemist) {
                    GameLog.info("Ai", "Trying to use Chemist. Can we reassign?");
                    if (this.reassignChemist(defensive, state)) {
                        GameLog.info("Ai", "Chemist reassigned, try offensive objective");
                    } else {
                        GameLog.info("Ai", "No, have we reached max number of chemists?");
                        if (this.counts[2] < this.maxSpecialists) {
                            GameLog.info("Ai", "No, is hp loss above buy threshold?");
                            if (defensive.getScore() > this.settings.accelY) {
                                GameLog.info("Ai", "Yes, can we buy specialist?");
                                // A failed chemist purchase leaves offence allowed.
                                noActionsAllowed = this.buyChemist(target, state);
                                if (noActionsAllowed) {
                                    GameLog.info("Ai", "No further actions.");
                                } else {
                                    GameLog.info("Ai", "No defensive options, moving to offensive objectives.");
                                }
                            } else {
                                GameLog.info("Ai", "No");
                                GameLog.info("Ai", "No defensive options, moving to offensive objectives.");
                            }
                        } else {
                            GameLog.info("Ai", "Yes");
                            GameLog.info("Ai", "No defensive options, moving to offensive objectives.");
                        }
                    }
                } else {
                    GameLog.info("Ai", "No defensive options, moving to offensive objectives.");
                }
            }
            noOffensiveActionsAllowed = noActionsAllowed;
        }
        if (offensive == null) {
            GameLog.warn("Ai", "Warning: Ai has no attacking objectives!");
        } else if (!noOffensiveActionsAllowed || this.settings.visible) {
            GameLog.info("Ai", "OFFENSIVE: Objective " + offensive.toString() + " - value=" + offensive.getPracticality());
            int weapon = offensive.getTacticId();
            // For these tactic ids, when active is set, the next update comes after half a period
            // instead of a full one.
            if (this.settings.active && (weapon == 1 || weapon == 6 || weapon == 8)) {
                this.timer = this.period / 2;
            }
        }
    }

    /**
     * Tries the target's four neighbours and then the target itself, using the first owned,
     * unbroken, empty square. Returns true once such a square is found, even if the build waits
     * for money.
     */
    private boolean tryPlaceLaser(Square target, GameState state) {
        boolean notAnySpotFound = false;
        Square[] neighbours = target.getNeighbours();
        // Assumes getNeighbours returns at least four entries; null entries are skipped.
        Square[] availableSpots = new Square[]{neighbours[0], neighbours[1], neighbours[2], neighbours[3], target};
        for (int i = 0; i < availableSpots.length; ++i) {
            if (availableSpots[i] == null || availableSpots[i].getPlanet() != this.faction || availableSpots[i].isBroken() || availableSpots[i].getOccupant() != state.getNoWeaponModule()) continue;
            if (availableSpots[i].buildWeapon2(this.faction.indexOfTurret(state.getLaserModule()), state)) {
                GameLog.info("Ai", "Found suitable spot, laser built, no further actions.");
                this.getObjective(target).setReady(false);
            } else {
                GameLog.info("Ai", "Found suitable spot, wait for money, no further actions.");
            }
            notAnySpotFound = true;
            break;
        }
        if (!notAnySpotFound) {
            GameLog.info("Ai", "No suitable spot, try something else.");
        }
        return notAnySpotFound;
    }

    private boolean reassignEngineer(Square target, GameState state, int healthThreshold) {
        boolean noEngineerFree = false;
        Iterator i = this.engineers.iterator();
        while (i.hasNext()) {
            Node engineer = (Node)i.next();
            Square[] engineeredSquares = engineer.getAllSlots();
            // Health tops out at 100, so an engineer with no repairable squares counts as fully
            // healthy and can always be moved.
            int lowestHealth = 100;
            for (int engineer1 = 0; engineer1 < engineeredSquares.length; ++engineer1) {
                if (engineeredSquares[engineer1] == null || !engineeredSquares[engineer1].canRepair()) continue;
                lowestHealth = Math.min(engineeredSquares[engineer1].getHealth(), lowestHealth);
            }
            if (lowestHealth <= healthThreshold) continue;
            Node[] concreteSpots = target.getNodes();
            // Starts at a random one of the four nodes and wraps round from index 3 to 0, checking
            // each node once. This spreads placements without favouring the first node.
            for (int k = (int)(Math.random() * 4.0), count = 0; count < 4; ++count) {
                if (concreteSpots[k] != null && concreteSpots[k].getWeapon() == state.getDefaultSpecialist()) {
                    // Clears the specialist from its old node before assigning it to the new one.
                    engineer.assignWeapon(state, 0);
                    concreteSpots[k].assignWeapon(state, this.faction.findWeaponSlot(1));
                    noEngineerFree = true;
                    return noEngineerFree;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return noEngineerFree;
    }

    private boolean reassignBuilder(Square target, GameState state) {
        boolean isBuilderFree = false;
        Iterator i = this.builders.iterator();
        while (i.hasNext()) {
            Node buildThis = (Node)i.next();
            Square[] buildSquare = buildThis.getAllSlots();
            int count = 100;
            for (int j = 0; j < buildSquare.length; ++j) {
                if (buildSquare[j] == null || !buildSquare[j].canRepair()) continue;
                count = Math.min(buildSquare[j].getHealth(), count);
            }
            // Builders use a fixed cutoff of 50 rather than the configured threshold.
            if (count < 50) continue;
            Node[] buildWeapons = target.getNodes();
            for (int k = (int)(Math.random() * 4.0), w = 0; w < 4; ++w) {
                if (buildWeapons[k] != null && buildWeapons[k].getWeapon() == state.getDefaultSpecialist()) {
                    buildThis.assignWeapon(state, 0);
                    buildWeapons[k].assignWeapon(state, this.faction.findWeaponSlot(6));
                    isBuilderFree = true;
                    return isBuilderFree;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return isBuilderFree;
    }

    private boolean reassignChemist(TargetScorer defensive, GameState state) {
        boolean isChemFree = false;
        Iterator i = this.chemists.iterator();
        while (i.hasNext()) {
            Node chemist = (Node)i.next();
            Square[] poisonedSquares = chemist.getAllSlots();
            int score = 0;
            for (int chemScore = 0; chemScore < poisonedSquares.length; ++chemScore) {
                if (poisonedSquares[chemScore] == null || this.getObjective(poisonedSquares[chemScore]) == null) continue;
                score = Math.max(this.getObjective(poisonedSquares[chemScore]).getScore(), score);
            }
            // A chemist moves only if every objective it now covers scores below the new threat.
            if (score >= defensive.getScore()) continue;
            Node[] neighbourSpots = defensive.getTarget().getNodes();
            for (int k = (int)(Math.random() * 4.0), count = 0; count < 4; ++count) {
                if (neighbourSpots[k] != null && neighbourSpots[k].getWeapon() == state.getDefaultSpecialist()) {
                    chemist.assignWeapon(state, 0);
                    neighbourSpots[k].assignWeapon(state, this.faction.findWeaponSlot(3));
                    isChemFree = true;
                    return isChemFree;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return isChemFree;
    }

    private boolean buyEngineer(Square target, GameState state) {
        Node[] boughtEngineers = target.getNodes();
        boolean noEngineer = false;
        for (int k = 0; k < boughtEngineers.length; ++k) {
            if (boughtEngineers[k] == null || boughtEngineers[k].getWeapon() != state.getDefaultSpecialist()) continue;
            int tryBuildEngineer = boughtEngineers[k].assignWeapon(state, this.faction.findWeaponSlot(1));
            // Codes from assignWeapon: 0 and 1 give up and return false, 2 means waiting for money
            // and 3 means bought; both 2 and 3 return true. Other codes try the next node.
            switch (tryBuildEngineer) {
                case 0: {
                    GameLog.info("Ai", "Upgrade already present. Move on to offensive.");
                    return noEngineer;
                }
                case 1: {
                    GameLog.info("Ai", "No slots available. Move on to offensive.");
                    return noEngineer;
                }
                case 2: {
                    GameLog.info("Ai", "Found suitable spot. Wait for money, no further actions.");
                    noEngineer = true;
                    return noEngineer;
                }
                case 3: {
                    GameLog.info("Ai", "Found suitable spot. Engineer bought, no further actions.");
                    noEngineer = true;
                    return noEngineer;
                }
            }
        }
        GameLog.info("Ai", "No suitable build location for Engineer, move on to offensive objectives.");
        return noEngineer;
    }

    private boolean buyBuilder(Square target, GameState state) {
        Node[] boughtBuilders = target.getNodes();
        boolean noBuilder = false;
        for (int k = 0; k < boughtBuilders.length; ++k) {
            if (boughtBuilders[k] == null || boughtBuilders[k].getWeapon() != state.getDefaultSpecialist()) continue;
            int tryBuildBuilder = boughtBuilders[k].assignWeapon(state, this.faction.findWeaponSlot(6));
            switch (tryBuildBuilder) {
                case 0: {
                    GameLog.info("Ai", "Upgrade already present. Move on to offensive.");
                    return noBuilder;
                }
                case 1: {
                    GameLog.info("Ai", "No slots available. Move on to offensive.");
                    return noBuilder;
                }
                case 2: {
                    GameLog.info("Ai", "Found suitable spot. Wait for money, no further actions.");
                    noBuilder = true;
                    return noBuilder;
                }
                case 3: {
                    GameLog.info("Ai", "Found suitable spot. Builder bought, no further actions.");
                    noBuilder = true;
                    return noBuilder;
                }
            }
        }
        GameLog.info("Ai", "No suitable build location for Builder, move on to offensive objectives.");
        return noBuilder;
    }

    private boolean buyChemist(Square target, GameState state) {
        Node[] boughtChems = target.getNodes();
        boolean chemBought = false;
        for (int k = 0; k < boughtChems.length; ++k) {
            if (boughtChems[k] == null || boughtChems[k].getWeapon() != state.getDefaultSpecialist()) continue;
            int tryBuildChem = boughtChems[k].assignWeapon(state, this.faction.findWeaponSlot(3));
            switch (tryBuildChem) {
                case 0: {
                    GameLog.info("Ai", "Upgrade already present. Move on to offensive.");
                    return chemBought;
                }
                case 1: {
                    GameLog.info("Ai", "No slots available. Move on to offensive.");
                    return chemBought;
                }
                case 2: {
                    GameLog.info("Ai", "Found suitable spot. Wait for money, no further actions.");
                    chemBought = true;
                    return chemBought;
                }
                case 3: {
                    GameLog.info("Ai", "Found suitable spot. Chemist bought, no further actions.");
                    chemBought = true;
                    return chemBought;
                }
            }
        }
        GameLog.info("Ai", "No suitable build location for Chemist, move on to offensive objectives.");
        return chemBought;
    }

    public final Design getFaction() {
        return this.faction;
    }

    public final void toggleEnabled() {
        this.enabled = !this.enabled;
    }

    public final void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Looks up an existing objective without creating one, and returns null for a null or
     * untracked square.
     */
    public final TargetScorer getObjective(Square target) {
        TargetScorer objective;
        if (target == null) {
            return null;
        }
        objective = this.objectives.get(target);
        if (objective != null) {
            return objective;
        }
        return null;
    }

    private TargetScorer getOrCreateObjective(Square target) {
        TargetScorer objective = this.objectives.get(target);
        if (objective == null) {
            // Snapshots the current armour values and settings when the objective is created;
            // later calls to updateSlots do not change objectives that already exist.
            objective = new TargetScorer(target, this, this.faction, this.cannonArmour, this.launcherArmour, this.weight, this.settings);
            this.objectives.put(target, objective);
        }
        return objective;
    }

    /**
     * Shots from others at this faction's squares mark the shooter as a threat. Shots at
     * homeFaction's squares mark the shooter as attacking that faction. Own shots at third parties
     * reset the miss count, while own shots at self or the rival count as misses.
     */
    public final void onProjectileEvent(Square target, Projectile projectile, Design homeFaction) {
        if (projectile.getPlanet() != this.faction) {
            if (target.getPlanet() == this.faction) {
                this.getOrCreateObjective(projectile.getTarget()).setShootingMe(true);
                this.getOrCreateObjective(projectile.getTarget()).setShootingAsteroid(false);
                TargetScorer objective = this.getOrCreateObjective(target);
                // Only rocket launcher fire sets the objective ready, and being ready is what lets
                // a laser be placed.
                if (projectile.getWeaponType().getClass() == RocketLauncher.class) {
                    objective.setReady(true);
                }
            } else if (target.getPlanet() == homeFaction) {
                this.getOrCreateObjective(projectile.getTarget()).setShootingAsteroid(true);
                this.getOrCreateObjective(projectile.getTarget()).setShootingMe(false);
            }
        }
        if (projectile.getPlanet() == this.faction) {
            if (target.getPlanet() != this.faction && !target.getPlanet().toString().equals(this.rivalName)) {
                this.getOrCreateObjective(target).markBeingAttacked();
                this.getOrCreateObjective(projectile.getTarget()).resetMissedShots();
            } else {
                this.onProjectileMiss(projectile);
            }
        }
    }

    public final void onProjectileMiss(Projectile projectile) {
        if (projectile.getPlanet() != this.faction) {
            // A miss by an enemy drops the shooter as an objective, while an own miss counts
            // against that target.
            this.objectives.remove(projectile.getTarget());
        } else {
            this.getOrCreateObjective(projectile.getTarget()).countMissedShot();
        }
    }

    public final void onProjectileHit(Projectile projectile, Square target) {
        if (projectile.getPlanet() == this.faction) {
            this.getOrCreateObjective(target).markRocketShotDown();
        }
        if (this.settings.looping) {
            this.getOrCreateObjective(projectile.getTarget()).countMissedShot();
        }
    }

    public final void removeObjective(Square target) {
        this.objectives.remove(target);
    }

    public final void setResourceBonus(Square target, boolean hasPalmTrees) {
        this.getOrCreateObjective(target).enableResourceBonus(hasPalmTrees);
    }

    /**
     * Every slot square of the given node is tracked as a power-core objective; this assumes
     * getAllSlots contains no nulls.
     */
    public final void setNode(Node toInput) {
        this.node = toInput;
        Square[] powerSquares = this.node.getAllSlots();
        for (int k = 0; k < powerSquares.length; ++k) {
            this.getOrCreateObjective(powerSquares[k]).markPowerCore();
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public final ArrayList<Node> getTypeTwo() {
        return this.typeTwo;
    }

    public final ArrayList<Node> getTypeFour() {
        return this.typeFour;
    }

    public final ArrayList<Node> getTypeSeven() {
        return this.typeSeven;
    }

    public final ArrayList<Node> getTypeNine() {
        return this.typeNine;
    }

    public final void clearRivalName() {
        this.rivalName = null;
    }

    public final ArrayList<Node> getTypeFive() {
        return this.typeFive;
    }
}
