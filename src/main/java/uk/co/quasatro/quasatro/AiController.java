/*
 * Runs a computer player for one faction on a timer. update adds elapsed time and, once the total
 * passes the configured period, calls gatherIntel and then planActions. gatherIntel sorts the
 * faction's nodes into per-specialist lists and counts, and rescores every tracked objective.
 * planActions picks the best defensive and offensive objective and makes at most one defensive
 * move. Objectives live in a concurrent map keyed by Square: the projectile callbacks, setNode and
 * setResourceBonus create or update entries between passes, while removeObjective and enemy misses
 * drop them. Until updateSlots runs, the specialist cap and both firing ranges stay 0, so no
 * specialist can be bought.
 */
package uk.co.quasatro.quasatro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AiController {
    /**
     * Set by setNode; the squares in its slots are the ones marked as power cores.
     */
    private Node node;
    /**
     * Cap on specialists of any one type, computed in updateSlots and compared against counts
     * before every purchase in planActions.
     */
    private int maxSpecialists;
    /**
     * Firing ranges set by updateSlots, or 0 when the faction lacks that turret; each TargetScorer
     * created later receives the values current at its creation, together with nodeRange.
     */
    private int cannonRange;
    private int launcherRange;
    private int nodeRange = 3;
    /**
     * When false, update still adds elapsed time to timer but skips the pass, so re-enabling after
     * a long pause triggers a pass on the next call.
     */
    private boolean enabled = true;
    /**
     * Specialist counts stored at index weapon number minus one, so weapon 1 is at 0 and weapon 9
     * at 8; gatherIntel refills it and it is handed to every scorer.
     */
    private int[] counts = new int[9];
    /**
     * Every tracked square, own or foreign, with its scorer; a ConcurrentHashMap, so its iterators
     * tolerate entries added or removed during a pass, and it rejects null keys.
     */
    private ConcurrentHashMap<Square, TargetScorer> objectives = new ConcurrentHashMap<Square, TargetScorer>();
    /**
     * Own nodes bucketed by weapon number in gatherIntel: 1 engineers, 6 builders, 3 chemists, 4
     * supervisors, 5 communicators, 7 capitalists, 9 radiologists and 2 physicists.
     */
    private ArrayList<Node> engineers = new ArrayList<Node>();
    private ArrayList<Node> builders = new ArrayList<Node>();
    private ArrayList<Node> chemists = new ArrayList<Node>();
    private ArrayList<Node> supervisors = new ArrayList<Node>();
    private ArrayList<Node> communicators = new ArrayList<Node>();
    private ArrayList<Node> capitalists = new ArrayList<Node>();
    private ArrayList<Node> radiologists = new ArrayList<Node>();
    private ArrayList<Node> physicists = new ArrayList<Node>();
    private Design faction;
    /**
     * Tuning looked up by AI name; it supplies the period, the thresholds and the flags read in
     * planActions and onProjectileHit.
     */
    MotionParams settings;
    /**
     * period and timer share the units of the elapsed argument passed to update.
     */
    private int period;
    private int timer;
    private String name;
    private String allyName;

    public AiController(Design faction, String aiName, String allyName) {
        this.faction = faction;
        this.settings = GameData.getAi(aiName);
        this.period = this.settings.period;
        // Starts the timer at a random point in [0, period); for example, with period 4000 and a
        // random draw of 0.25, the first pass comes once elapsed time sums past another 3000.
        this.timer = (int) (this.period * Math.random());
        this.name = aiName;
        this.allyName = allyName;
    }

    public final void update(GameState state, long elapsed) {
        this.timer = (int)(this.timer + elapsed);
        // The comparison is strict, and the timer resets to 0 instead of subtracting the period,
        // so any overshoot beyond the period is dropped.
        if (this.enabled && this.timer > this.period) {
            GameLog.info("Ai", "************ Starting " + this.faction.toString() + " AI update... **************");
            GameLog.debug("Ai", "Timer = " + this.timer);
            GameLog.debug("Ai", "Period = " + this.period);
            this.timer = 0;
            // gatherIntel must come first, because planActions reads the lists, counts and scores
            // it refreshes.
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
    public final void updateSlots(GameState state) {
    	// The count starts at 1 for weapon type 1 and loses it if the faction lacks that type,
    	// then gains one for each of types 6, 3, 2, 4, 9, 7 and 5 the faction has.
    	int numSpecialists = 1;
    	int cannonIndex = this.faction.indexOfTurret(state.getCannonModule());
    	int launcherIndex = this.faction.indexOfTurret(state.getLauncherModule());
    	// indexOfTurret gives -1 when the faction has no such module, and the range then stays 0.
    	if (cannonIndex != -1) {
			this.cannonRange = state.getCannonModule().calcFiringRange(this.faction.getModulesFor(state.getCannonModule()), null);
		}
		else {
			this.cannonRange = 0;
		}
		if (launcherIndex != -1) {
			this.launcherRange = state.getLauncherModule().calcFiringRange(this.faction.getModulesFor(state.getLauncherModule()),null);
		}
		else {
			this.launcherRange = 0;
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
    	// Example: 5 slots with types 1, 3 and 6 give a count of 3 and a cap of 5 + 1 - 3 = 3 of
    	// any one type. If the count exceeds the slots, the cap drops to 0 or below and no
    	// specialist can be bought.
    	this.maxSpecialists = nSlots + 1 - numSpecialists;
	  	GameLog.warn("Ai", "Max Specialists of 1 type = " + this.maxSpecialists);
    }

    private void gatherIntel(GameState state) {
        GameLog.debug("Ai", "Gathering intel");
        // The lists and counts are rebuilt from scratch each pass, so a node that changed weapon
        // or owner since the last pass is moved or dropped.
        this.engineers.clear();
        this.builders.clear();
        this.chemists.clear();
        this.supervisors.clear();
        this.capitalists.clear();
        this.radiologists.clear();
        this.communicators.clear();
        this.physicists.clear();
        for (int k = 0; k < this.counts.length; ++k) {
            this.counts[k] = 0;
        }
        // Only this faction's nodes are kept. A node whose weapon number is not one of the eight
        // handled values passes every test and joins no list.
        Iterator i = state.getNodes().entrySet().iterator();
        while (i.hasNext()) {
            Node node = (Node)((Map.Entry)i.next()).getValue();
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
                this.physicists.add(node);
                this.counts[1] = this.counts[1] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 3) {
                this.chemists.add(node);
                this.counts[2] = this.counts[2] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 4) {
                this.supervisors.add(node);
                this.counts[3] = this.counts[3] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 9) {
                this.radiologists.add(node);
                this.counts[8] = this.counts[8] + 1;
                continue;
            }
            if (node.getWeapon().getNumber() == 7) {
                this.capitalists.add(node);
                this.counts[6] = this.counts[6] + 1;
            	continue;
            }
            if (node.getWeapon().getNumber() == 5) {
                this.communicators.add(node);
                this.counts[4] = this.counts[4] + 1;

            }
        }
        // Credits are read once, so every objective in this pass is scored against the same
        // balance.
        int credits = this.faction.getCredits();
        GameLog.info("Ai", "Evaluating objectives");
        Iterator<Map.Entry<Square, TargetScorer>> i1 = this.objectives.entrySet().iterator();
        while (i1.hasNext()) {
            TargetScorer objective;
            Map.Entry<Square, TargetScorer> entry = i1.next();
            objective = entry.getValue();
            GameLog.info("Ai", "Objective " + objective.toString());
            // Each scorer receives the current cap and counts, which is why the bucketing loop
            // above must finish first.
            objective.scoreTarget(this.settings, credits, this, state, this.allyName, this.maxSpecialists, this.counts);
            GameLog.info("Ai", "Value = " + objective.getPracticality());
        }
    }

    private void planActions(GameState state) {
        GameLog.info("Ai", "Identifying most important objective...");
        TargetScorer offensive = null;
        TargetScorer defensive = null;
        Iterator<Map.Entry<Square, TargetScorer>> i = this.objectives.entrySet().iterator();
        while (i.hasNext()) {
            TargetScorer testObjective;
            Map.Entry<Square, TargetScorer> entry = i.next();
            testObjective = entry.getValue();
            // Objectives on another planet compete for offensive by practicality, and own ones
            // compete for defensive by score. Because the comparison is strict, a tie keeps
            // whichever came first in the map's iteration order.
            if (!(testObjective.getTarget().getPlanet() != this.faction ? offensive == null || testObjective.getPracticality() > offensive.getPracticality() : defensive == null || testObjective.getScore() > defensive.getScore())) continue;
            if (testObjective.getTarget().getPlanet() != this.faction) {
                offensive = testObjective;
                continue;
            }
            defensive = testObjective;
        }
        boolean noOffensiveActionsAllowed = false;
        // The defensive branch runs only above defensiveValueThreshold; otherwise
        // noOffensiveActionsAllowed stays false and the offensive step goes ahead.
        if (defensive != null && defensive.getScore() > this.settings.defensiveValueThreshold) {
            Square target;
            GameLog.info("Ai", "DEFENSIVE: Objective " + defensive.toString());
            target = defensive.getTarget();
            // true once a defensive purchase or laser has been placed; a reassignment still allows an offensive move
            boolean noActionsAllowed = false;
            int laserIndex = this.faction.indexOfTurret(state.getLaserModule());
            GameLog.info("Ai", "Do we have/Does it need a laser?...");
            // Leaving this labelled block ends the defensive search. The steps run in the order
            // laser, builder, engineer, chemist, and the first one that acts ends the search.
            defence: {
                // A laser is tried only when the faction owns one and the objective is ready,
                // which onProjectileEvent sets when a rocket launcher hits this square.
                // tryPlaceLaser returns true even when it is only waiting for money.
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
                // With both kinds available, health picks one. If useChemistThreshold is 60, a
                // target at 80 clears the engineer flag and one at 40 clears the chemist flag; the
                // builder flag is left as it is.
                if ((considerBuildingEngineer || considerBuildingBuilder) && considerBuildingChemist) {
                    GameLog.info("Ai", "Engineer AND Chemist, which is more suitable?");
                    if (target.getHealth() > this.settings.useChemistThreshold) {
                        GameLog.info("Ai", "Hp above threshold, use Chemist.");
                        considerBuildingEngineer = false;
                    } else {
                        GameLog.info("Ai", "Hp below threshold, use Engineer or Builder.");
                        considerBuildingChemist = false;
                    }
                }
                if (considerBuildingBuilder) {
                    // The builder path acts only on a broken square, and a purchase needs the
                    // weapon-6 count, counts[5], to be under the cap.
                    if (target.isBroken()) {
                        GameLog.info("Ai", "Trying to use builder. Can we reassign?");
                        if (this.reassignBuilder(target, state)) {
                            GameLog.info("Ai", "Builder reassigned, try offensive objective");
                            break defence;
                        }
                        GameLog.info("Ai", "No, have we reached max number of Builders?");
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
                    // repairedEnough is the health that every repairable square of an engineer
                    // must exceed before that engineer may move.
                    if (this.reassignEngineer(target, state, this.settings.repairedEnough)) {
                        GameLog.info("Ai", "Engineer reassigned, try offensive objective");
                        break defence;
                    }
                    GameLog.info("Ai", "No, have we reached max number of engineers?");
                    if (this.counts[0] < this.maxSpecialists) {
                        GameLog.info("Ai", "No, is hp loss above buy threshold?");
                        // Unlike a reassignment, a purchase also needs the defensive score above
                        // buildRepairThreshold.
                        if (defensive.getScore() > this.settings.buildRepairThreshold) {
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
                    // The scorer is passed instead of the square because reassignChemist compares
                    // objective scores.
                    if (this.reassignChemist(defensive, state)) {
                        GameLog.info("Ai", "Chemist reassigned, try offensive objective");
                    } else {
                        GameLog.info("Ai", "No, have we reached max number of chemists?");
                        if (this.counts[2] < this.maxSpecialists) {
                            GameLog.info("Ai", "No, is hp loss above buy threshold?");
                            if (defensive.getScore() > this.settings.buildRepairThreshold) {
                                GameLog.info("Ai", "Yes, can we buy specialist?");
                                // A true result, including waiting for money, holds back the
                                // offensive step unless canActSimultaneously is set.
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
            // Reassignments leave this false, so only a laser or a purchase holds back the
            // offensive step.
            noOffensiveActionsAllowed = noActionsAllowed;
        }
        // An offensive objective is used when defence made no laser or purchase move, or when the
        // settings allow both in one pass.
        if (offensive == null) {
            GameLog.warn("Ai", "Warning: Ai has no attacking objectives!");
        } else if (!noOffensiveActionsAllowed || this.settings.canActSimultaneously) {
            GameLog.info("Ai", "OFFENSIVE: Objective " + offensive.toString() + " - value=" + offensive.getPracticality());
            int tactic = offensive.getTacticId();
            // With fastFree set and tactic 1, 6 or 8, the timer jumps to half the period, so with
            // period 4000 the next pass comes once more than 2000 further has elapsed.
            if (this.settings.fastFree && (tactic == 1 || tactic == 6 || tactic == 8)) {
                this.timer = this.period / 2;
            }
        }
    }

    private boolean tryPlaceLaser(Square target, GameState state) {
        boolean spotFound = false;
        Square[] neighbours = target.getNeighbours();
        // The candidates are the first four neighbours, then the target itself, so getNeighbours
        // must give at least four entries.
        Square[] availableSpots = new Square[]{neighbours[0], neighbours[1], neighbours[2], neighbours[3], target};
        for (int i = 0; i < availableSpots.length; ++i) {
            // A spot qualifies only if it belongs to this faction, is not broken and holds the
            // no-weapon module; the first qualifying spot ends the search.
            if (availableSpots[i] == null || availableSpots[i].getPlanet() != this.faction || availableSpots[i].isBroken() || availableSpots[i].getOccupant() != state.getNoWeaponModule()) continue;
            // A failed build still counts as found, so the caller treats the laser as handled and
            // waits. A successful build clears the ready flag, so no second laser goes here until
            // another rocket hit.
            if (availableSpots[i].buildWeapon(this.faction.indexOfTurret(state.getLaserModule()), state)) {
                GameLog.info("Ai", "Found suitable spot, laser built, no further actions.");
                this.getObjective(target).setReady(false);
            } else {
                GameLog.info("Ai", "Found suitable spot, wait for money, no further actions.");
            }
            spotFound = true;
            break;
        }
        if (!spotFound) {
            GameLog.info("Ai", "No suitable spot, try something else.");
        }
        return spotFound;
    }

    /**
     * Moves the first engineer whose repairable squares are all above healthThreshold onto a free
     * node beside target, and returns true on the first move or false if no engineer qualifies.
     */
    private boolean reassignEngineer(Square target, GameState state, int healthThreshold) {
        boolean reassigned = false;
        Iterator i = this.engineers.iterator();
        while (i.hasNext()) {
            Node engineer = (Node)i.next();
            Square[] engineeredSquares = engineer.getAllSlots();
            // Starting at 100 means an engineer with no repairable square counts as health 100, so
            // it can move whenever the threshold is below 100.
            int lowestHealth = 100;
            for (int j = 0; j < engineeredSquares.length; ++j) {
                if (engineeredSquares[j] == null || !engineeredSquares[j].canRepair()) continue;
                lowestHealth = Math.min(engineeredSquares[j].getHealth(), lowestHealth);
            }
            // Example: with threshold 80, squares at 90 and 85 give 85, so this engineer may move;
            // a square at 80 keeps it in place.
            if (lowestHealth <= healthThreshold) continue;
            Node[] concreteSpots = target.getNodes();
            // Each of the target's four nodes is checked once, starting at a random index and
            // wrapping, so a start of 2 checks 2, 3, 0, 1; getNodes must give at least four
            // entries.
            for (int k = (int)(Math.random() * 4.0), count = 0; count < 4; ++count) {
                if (concreteSpots[k] != null && concreteSpots[k].getWeapon() == state.getDefaultSpecialist()) {
                    // The engineer's node is set to slot 0 before the free node gets the faction's
                    // weapon-1 slot; the codes assignWeapon returns are not checked here.
                    engineer.assignWeapon(state, 0);
                    concreteSpots[k].assignWeapon(state, this.faction.findWeaponSlot(1));
                    reassigned = true;
                    return reassigned;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return reassigned;
    }

    /**
     * Same search as reassignEngineer, but for builders and with a fixed cutoff: a builder whose
     * lowest repairable square is under 50 stays put, so one at exactly 50 may move.
     */
    private boolean reassignBuilder(Square target, GameState state) {
        boolean reassigned = false;
        Iterator i = this.builders.iterator();
        while (i.hasNext()) {
            Node builder = (Node)i.next();
            Square[] builderSquares = builder.getAllSlots();
            int lowestHealth = 100;
            for (int j = 0; j < builderSquares.length; ++j) {
                if (builderSquares[j] == null || !builderSquares[j].canRepair()) continue;
                lowestHealth = Math.min(builderSquares[j].getHealth(), lowestHealth);
            }
            if (lowestHealth < 50) continue;
            Node[] targetNodes = target.getNodes();
            for (int k = (int)(Math.random() * 4.0), w = 0; w < 4; ++w) {
                if (targetNodes[k] != null && targetNodes[k].getWeapon() == state.getDefaultSpecialist()) {
                    builder.assignWeapon(state, 0);
                    targetNodes[k].assignWeapon(state, this.faction.findWeaponSlot(6));
                    reassigned = true;
                    return reassigned;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return reassigned;
    }

    /**
     * A chemist may move only if the best objective score on its own squares is below the
     * defensive score. Squares without an objective are skipped, so a chemist with none scores 0;
     * for example, squares scoring 30 and 55 against a defensive 60 give 55, and the chemist
     * moves.
     */
    private boolean reassignChemist(TargetScorer defensive, GameState state) {
        boolean reassigned = false;
        Iterator i = this.chemists.iterator();
        while (i.hasNext()) {
            Node chemist = (Node)i.next();
            Square[] poisonedSquares = chemist.getAllSlots();
            int score = 0;
            for (int j = 0; j < poisonedSquares.length; ++j) {
                if (poisonedSquares[j] == null || this.getObjective(poisonedSquares[j]) == null) continue;
                score = Math.max(this.getObjective(poisonedSquares[j]).getScore(), score);
            }
            if (score >= defensive.getScore()) continue;
            Node[] neighbourSpots = defensive.getTarget().getNodes();
            for (int k = (int)(Math.random() * 4.0), count = 0; count < 4; ++count) {
                if (neighbourSpots[k] != null && neighbourSpots[k].getWeapon() == state.getDefaultSpecialist()) {
                    chemist.assignWeapon(state, 0);
                    neighbourSpots[k].assignWeapon(state, this.faction.findWeaponSlot(3));
                    reassigned = true;
                    return reassigned;
                }
                if (++k != 4) continue;
                k = 0;
            }
        }
        return reassigned;
    }

    /**
     * Tries the target's nodes in index order and buys on the first one still holding the default
     * specialist. As the logs show, code 0 (upgrade present) and 1 (no slots) return false, while
     * 2 (waiting for money) and 3 (bought) return true. Any other code leaves the switch, and the
     * loop goes on to the next node.
     */
    private boolean buyEngineer(Square target, GameState state) {
        Node[] boughtEngineers = target.getNodes();
        boolean bought = false;
        for (int k = 0; k < boughtEngineers.length; ++k) {
            if (boughtEngineers[k] == null || boughtEngineers[k].getWeapon() != state.getDefaultSpecialist()) continue;
            int tryBuildEngineer = boughtEngineers[k].assignWeapon(state, this.faction.findWeaponSlot(1));
            switch (tryBuildEngineer) {
                case 0: {
                    GameLog.info("Ai", "Upgrade already present. Move on to offensive.");
                    return bought;
                }
                case 1: {
                    GameLog.info("Ai", "No slots available. Move on to offensive.");
                    return bought;
                }
                case 2: {
                    GameLog.info("Ai", "Found suitable spot. Wait for money, no further actions.");
                    bought = true;
                    return bought;
                }
                case 3: {
                    GameLog.info("Ai", "Found suitable spot. Engineer bought, no further actions.");
                    bought = true;
                    return bought;
                }
            }
        }
        GameLog.info("Ai", "No suitable build location for Engineer, move on to offensive objectives.");
        return bought;
    }

    /**
     * Same steps as buyEngineer, with the faction's weapon-6 slot.
     */
    private boolean buyBuilder(Square target, GameState state) {
        Node[] boughtBuilders = target.getNodes();
        boolean bought = false;
        for (int k = 0; k < boughtBuilders.length; ++k) {
            if (boughtBuilders[k] == null || boughtBuilders[k].getWeapon() != state.getDefaultSpecialist()) continue;
            int tryBuildBuilder = boughtBuilders[k].assignWeapon(state, this.faction.findWeaponSlot(6));
            switch (tryBuildBuilder) {
                case 0: {
                    GameLog.info("Ai", "Upgrade already present. Move on to offensive.");
                    return bought;
                }
                case 1: {
                    GameLog.info("Ai", "No slots available. Move on to offensive.");
                    return bought;
                }
                case 2: {
                    GameLog.info("Ai", "Found suitable spot. Wait for money, no further actions.");
                    bought = true;
                    return bought;
                }
                case 3: {
                    GameLog.info("Ai", "Found suitable spot. Builder bought, no further actions.");
                    bought = true;
                    return bought;
                }
            }
        }
        GameLog.info("Ai", "No suitable build location for Builder, move on to offensive objectives.");
        return bought;
    }

    /**
     * Same steps as buyEngineer, with the faction's weapon-3 slot.
     */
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
     * Looks up without creating. Null is answered first because ConcurrentHashMap rejects null
     * keys, and an untracked square also gives null.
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

    /**
     * Creates the scorer on first sight, with the ranges and settings current at that moment;
     * target must not be null.
     */
    private TargetScorer getOrCreateObjective(Square target) {
        TargetScorer objective = this.objectives.get(target);
        if (objective == null) {
            objective = new TargetScorer(target, this, this.faction, this.cannonRange, this.launcherRange, this.nodeRange, this.settings);
            this.objectives.put(target, objective);
        }
        return objective;
    }

    /**
     * Shots from others at this faction's squares mark the shooter as a threat. Shots at
     * homeFaction's squares mark the shooter as attacking that faction. Own shots at third parties
     * reset the miss count, while own shots at self or the ally count as misses.
     */
    public final void onProjectileEvent(Square target, Projectile projectile, Design homeFaction) {
        if (projectile.getPlanet() != this.faction) {
            if (target.getPlanet() == this.faction) {
                this.getOrCreateObjective(projectile.getSource()).setShootingMe(true);
                this.getOrCreateObjective(projectile.getSource()).setShootingAsteroid(false);
                TargetScorer objective = this.getOrCreateObjective(target);
                // The ready flag set here is what later lets planActions try a laser for this
                // square.
                if (projectile.getWeaponType().getClass() == RocketLauncher.class) {
                    objective.setReady(true);
                }
            } else if (target.getPlanet() == homeFaction) {
                this.getOrCreateObjective(projectile.getSource()).setShootingAsteroid(true);
                this.getOrCreateObjective(projectile.getSource()).setShootingMe(false);
            }
        }
        if (projectile.getPlanet() == this.faction) {
            // Own shots at squares whose planet name equals allyName count as misses. After
            // clearAllyName the name is null, so equals never matches and every foreign square
            // counts as an enemy.
            if (target.getPlanet() != this.faction && !target.getPlanet().toString().equals(this.allyName)) {
                this.getOrCreateObjective(target).markBeingAttacked();
                this.getOrCreateObjective(projectile.getSource()).resetMissedShots();
            } else {
                this.onProjectileMiss(projectile);
            }
        }
    }

    /**
     * A miss by another faction removes the shooter's objective; an own miss adds one to the
     * missed count of the firing square.
     */
    public final void onProjectileMiss(Projectile projectile) {
        if (projectile.getPlanet() != this.faction) {
            this.objectives.remove(projectile.getSource());
        } else {
            this.getOrCreateObjective(projectile.getSource()).countMissedShot();
        }
    }

    public final void onProjectileHit(Projectile projectile, Square target) {
        // Only own projectiles mark the target's rocket as shot down, but the
        // shotDownCountsAsMissed penalty applies to the source square of any projectile.
        if (projectile.getPlanet() == this.faction) {
            this.getOrCreateObjective(target).markRocketShotDown();
        }
        if (this.settings.shotDownCountsAsMissed) {
            this.getOrCreateObjective(projectile.getSource()).countMissedShot();
        }
    }

    public final void removeObjective(Square target) {
        this.objectives.remove(target);
    }

    public final void setResourceBonus(Square target, boolean hasPalmTrees) {
        // Creates the objective if it is absent, then passes the flag on.
        this.getOrCreateObjective(target).enableResourceBonus(hasPalmTrees);
    }

    public final void setNode(Node node) {
        this.node = node;
        // Every slot square of the node gets a power-core objective, created if needed, so these
        // entries must be non-null.
        Square[] powerSquares = this.node.getAllSlots();
        for (int k = 0; k < powerSquares.length; ++k) {
            this.getOrCreateObjective(powerSquares[k]).markPowerCore();
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * These getters return the live lists that gatherIntel clears and refills each pass, so
     * callers see their contents change.
     */
    public final ArrayList<Node> getPhysicists() {
        return this.physicists;
    }

    public final ArrayList<Node> getSupervisors() {
        return this.supervisors;
    }

    public final ArrayList<Node> getCapitalists() {
        return this.capitalists;
    }

    public final ArrayList<Node> getRadiologists() {
        return this.radiologists;
    }

    public final void clearAllyName() {
        this.allyName = null;
    }

    public final ArrayList<Node> getCommunicators() {
        return this.communicators;
    }
}
