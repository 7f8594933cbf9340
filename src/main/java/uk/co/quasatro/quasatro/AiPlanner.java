/*
 * Picks one tactic per turn for hitting the square given at construction, and carries it out. plan
 * clears the previous choice and scans the eight directions out from that square for the planner's
 * own squares within shooting range, looking for a weapon to re-aim, a specialist to move or buy,
 * or an empty weapon space. Only if none is chosen does it look for a launcher path that turns
 * once at a communicator, and then for the nearest site for a new platform node. The choice lives
 * in shared fields such as tactic, buildSquare, aimSquare, targetNode and bestBuildSite, which
 * getTacticValue and executeTactic read. plan must therefore run before either of them.
 */
package uk.co.quasatro.quasatro;

import java.util.ArrayList;

/**
 * Tactic codes double as priorities: a lower number is preferred. Checks such as "tactic >
 * BUILD_WEAPON" only replace the current choice with a better-ranked one. NOTHING is the largest
 * value, so any tactic beats it.
 */
public final class AiPlanner {

	private static final int BUILD_PLATFORM = 5;
	private static final int BUY_SPECIALIST = 4;
	private static final int REASSIGN_SPECIALIST = 2;
	/**
	 * AIM has the lowest code, so when it is chosen the direction scan in plan stops at once.
	 */
	private static final int AIM = 1;
	private static final int BUILD_WEAPON = 3;
	private static final int NOTHING = 12;
	/**
	 * The communicator codes are only assigned when the direction scan left NOTHING, so they are
	 * never compared against the codes above.
	 */
	private static final int COMMUNICATOR = 6;
    private static final int COMMUNICATOR_BUILD = 7;
    private static final int COMMUNICATOR_REASSIGN = 8;
    private static final int COMMUNICATOR_REASSIGN_BUILD = 9;
    private static final int COMMUNICATOR_BUY = 10;
    private static final int COMMUNICATOR_BUY_BUILD = 11;
    
	/**
	 * Set on the first plan call only, together with the three cached module types; later calls
	 * keep the first board.
	 */
	private GameState board;
	private Design player;

	/**
	 * Square where a weapon is built, for BUILD_WEAPON and for the communicator *_BUILD tactics.
	 */
	Square buildSquare;
	
	/**
	 * Node that receives a specialist of specialistType when the tactic is carried out.
	 */
	Node targetNode;
	/**
	 * Passed to findWeaponSlot, and used minus one as the index into specialistCounts.
	 */
	int specialistType;

	private boolean useLaserDefense = true;
	private Turret cannonType;
	private Turret launcherType;
	private Turret laserType;
	/**
	 * Per-type counts, indexed by specialist type minus one; for example type 5 reads element 4.
	 */
	private int[] specialistCounts;
	private int specialistCap;

	private int cannonRange;
	private int launcherRange;
	/**
	 * Steps the launcher shot travels before it turns. executeTactic writes it into the build
	 * square's aim steps.
	 */
	private int communicatorRange;
	/**
	 * Turn angle in degrees at the end of communicatorRange: -90 or 90 for a communicator path,
	 * and 0 otherwise. fireAim clears the turn path when it is 0.
	 */
	private int communicatorTurn;
	
	private int nodeRange;
	private Square originSquare;
	/**
	 * Lowest-range platform site found over all directions; getTacticValue and executeTactic read
	 * it for BUILD_PLATFORM.
	 */
	private SelectedTarget bestBuildSite;
	private AiController roster;
	
	/**
	 * Currently chosen tactic code. A lower code is better, and plan resets it to NOTHING.
	 */
	int tactic;
	Node oldSpecialist;
	Square aimSquare;
	/**
	 * Direction index 0-7; fireAim multiplies it by 45 to get degrees.
	 */
	int aimDirection;
	
	// Tactics
	private MotionParams tacticWeights;

	public AiPlanner(AiController roster, Design aiPlayer, int cannonRange, int launcherRange, int nodeRange, MotionParams tacticWeights, Square originSquare) {
		this.roster = roster;
		player = aiPlayer;
		this.cannonRange = cannonRange;
		this.launcherRange = launcherRange;
		this.nodeRange = nodeRange;
		this.tacticWeights = tacticWeights;		
		this.originSquare = originSquare;
	}
	
	public final void plan(GameState board, int specialistCap, int[] specialistCounts) {
		if(this.board == null) {
			this.board = board;
			cannonType = board.getCannonModule();
			launcherType = board.getLauncherModule();
			laserType = board.getLaserModule();
		}
		this.specialistCap = specialistCap;
		this.specialistCounts = specialistCounts;
		// Every result field is reset so that nothing from the previous plan reaches
		// getTacticValue or executeTactic.
		tactic = NOTHING;
		
		bestBuildSite = null;
		aimSquare = null;
		buildSquare = null;
		aimDirection = 0;
		oldSpecialist = null;
		targetNode = null;
		specialistType = 0;
		communicatorRange = 0;
		communicatorTurn = 0;
		
		GameLog.debug("Ai", "Can we attack without building additional platforms?");
		Square originSquare = this.originSquare;
		int x = originSquare.getX();
		int y = originSquare.getY();
		// Labelled so that finding an AIM opportunity can leave the whole direction loop, not only
		// the switch.
		directions:
		for(int direction = 0; direction < 8; direction++) {
			// Nearest own square within shooting range in this direction
			Square potentialTarget = raycastSquare(x, y, direction, getShotRange(direction), player);
			// A diagonal whose shot range is 0 makes the raycast return null, so that direction is
			// skipped entirely.
			if(potentialTarget != null && (potentialTarget.getOccupant() != board.getCannonModule() && potentialTarget.getOccupant() != board.getLauncherModule())) {
				// Own square without a cannon or launcher
				if (tactic > BUILD_WEAPON && !potentialTarget.isBroken() && potentialTarget.getOccupant() == board.getNoWeaponModule()) {
					// and there is an upgradeable space
					GameLog.debug("Ai", "Direction: " + direction + " - Found suitable build location, keep looking");
					// Only replaces a worse choice. Once BUILD_WEAPON is set, later directions
					// keep the first build square found.
					tactic = BUILD_WEAPON;
					buildSquare = potentialTarget;					
				} else {
					GameLog.debug("Ai", "Direction: " + direction + " - Friendly square but no action to take, keep looking.");
				}
			} else if (potentialTarget != null) {
				// Own cannon or launcher: can it be aimed at the origin square?
				switch(classifyAim(potentialTarget, originSquare, potentialTarget.getOccupant())) {
				// Out of range, or no angle reaches the target: this direction gives nothing.
				case(1):
					continue;
				// The weapon is already aimed at the target, so only a specialist on its nodes can
				// add anything.
				case(2):
					// Must be our own piece
					// If it is aiming at the origin square, see if we can use a specialist in this situation
					GameLog.debug("Ai", "Direction: " + direction + " - Already aimed at square can we use a specialist?");
					// Type numbers 2, 4, 9 and 7 are the ones checked by hasWeaponType and later
					// passed to findWeaponSlot.
					boolean specialistFound = false;
					boolean canPhysicist = player.hasWeaponType(2);
					boolean canSupervisor = player.hasWeaponType(4);
					boolean canRadiologist = player.hasWeaponType(9);
					boolean canCapitalist = player.hasWeaponType(7);
					// An asteroid target allows only the capitalist, and any other target allows
					// only the radiologist.
					if(originSquare.isAsteroid()) {
						canRadiologist = false;
					} else {
						canCapitalist = false;
					}
					// 		Reassign specialists:
					if (canCapitalist) {
						if (reassignCapitalist(potentialTarget)) {
							specialistFound = true;
							GameLog.info("Ai", "Capitalist can be reassigned, return");
						} else if (tactic > BUY_SPECIALIST && purchaseSpecialist(potentialTarget, 7)) {
							specialistFound = true;
							GameLog.info("Ai", "Capitalist can be purchased, return");
						} else {
							GameLog.info("Ai", "No, look for new tactic");
						}
					}
					if (!specialistFound && canRadiologist) {
						if (reassignSpecialist(potentialTarget, originSquare, 9, roster.getRadiologists())) {
							specialistFound = true;
							GameLog.info("Ai", "Radiologist can be  reassigned, return");
						} else if (tactic > BUY_SPECIALIST && purchaseSpecialist(potentialTarget, 9)) {
							specialistFound = true;
							GameLog.info("Ai", "Radiologist can be  purchased, return");
						} else {
							GameLog.info("Ai", "No, look for new tactic");
						}
					}
					if (!specialistFound && canPhysicist) {
						if (reassignSpecialist(potentialTarget, originSquare, 2, roster.getPhysicists())) {
							specialistFound = true;
							GameLog.info("Ai", "Physicist can be  reassigned, return");
						} else if (tactic > BUY_SPECIALIST && purchaseSpecialist(potentialTarget, 2)) {
							specialistFound = true;
							GameLog.info("Ai", "Physicist can be  purchased, return");
						} else {
							GameLog.info("Ai", "No, look for new tactic");
						}
					}
					if(!specialistFound && canSupervisor) {
						if(reassignSpecialist(potentialTarget, originSquare, 4, roster.getSupervisors())) {
							specialistFound = true;
							GameLog.info("Ai", "Supervisor can be  reassigned, return");
						} else if (tactic > BUY_SPECIALIST && purchaseSpecialist(potentialTarget, 4)) {
							specialistFound = true;
							GameLog.info("Ai", "Supervisor can be  purchased, return");
						} else {
							GameLog.info("Ai", "No, look for new tactic");
						}
					} 
					if (specialistFound) {
						GameLog.debug("Ai", "Yes, specialist opportunity identified, keep looking");
					} else {
						GameLog.debug("Ai", "No, keep looking");
					}
					// Needed because a switch case falls through; without it, case 0 would also
					// run for an already-aimed weapon.
					continue;
				case(0):									
					// In range and aimable, but aimed elsewhere. It is re-aimed unless its current
					// path is worth at least as much as the target.
					if(!isAimedAtBetter(potentialTarget, originSquare)) {
						GameLog.debug("Ai", "Direction: " + direction + " - Found aiming oppportunity, return.");
						tactic = AIM;
						aimSquare = potentialTarget;
						// The scan went from the target out to the weapon, so the weapon must face
						// back. For example, a weapon found in direction 2 aims in direction 6.
						aimDirection = (direction + 4) % 8; // Inverse direction
						break directions;
					} else {									
						continue;
					}
				}
			}
		}
		

		// Type 5 is the specialist that tryCommunicatorBuild and executeTactic assign for
		// communicator tactics.
		boolean canComm = player.hasWeaponType(5);
		if (tactic == NOTHING && canComm) {
		       surveyForCommunicator(originSquare);
		}
		// 		Otherwise build a platform
		if (tactic == NOTHING) {
			findNearestPlatformSite(originSquare);
		}


		// Only logs the chosen tactic; nothing here changes state.
		switch (tactic) {
		case AIM: GameLog.info("Ai", "Tactic: AIM"); break;
		case REASSIGN_SPECIALIST: GameLog.info("Ai", "Tactic: REASSIGN_SPECIALIST"); break;
        case BUILD_WEAPON:	GameLog.info("Ai", "Tactic: BUILD_WEAPON"); break;
        case BUY_SPECIALIST: GameLog.info("Ai", "Tactic: BUY_SPECIALIST"); break;
        case BUILD_PLATFORM: GameLog.info("Ai", "Tactic: BUILD_PLATFORM"); break;
        case COMMUNICATOR: GameLog.info("Ai", "Tactic: COMMUNICATOR"); break;
        case COMMUNICATOR_BUILD: GameLog.info("Ai", "Tactic: COMMUNICATOR_BUILD"); break;
        case COMMUNICATOR_REASSIGN: GameLog.info("Ai", "Tactic: COMMUNICATOR_REASSIGN"); break;
        case COMMUNICATOR_REASSIGN_BUILD: GameLog.info("Ai", "Tactic: COMMUNICATOR_REASSIGN_BUILD"); break;
        case COMMUNICATOR_BUY: GameLog.info("Ai", "Tactic: COMMUNICATOR_BUY"); break;
        case COMMUNICATOR_BUY_BUILD: GameLog.info("Ai", "Tactic: COMMUNICATOR_BUY_BUILD"); break;
        default: GameLog.info("Ai", "Tactic: NONE"); break;
		}	    	    
	}
	
	/**
	 * For each capitalist, it follows the aim of every intact weapon the capitalist serves up to
	 * that weapon's firing range. If the first intact square hit is an asteroid, the capitalist
	 * stays where it is. Otherwise it is moved to a node of the given weapon square that holds the
	 * default specialist. The first capitalist that can move wins.
	 */
	private boolean reassignCapitalist(Square enemyTurretSquare) {
		for (Node specialist : roster.getCapitalists()) {
			boolean keepInPlace = false;
			Square[] slots = specialist.getAllSlots();
			for (int i = 0; i < slots.length; ++i) {
				if(slots[i] != null && !slots[i].isBroken()) {
					Square s = slots[i];
					// The aim frame is in degrees, so dividing by 45 gives the direction index
					// used by the step tables.
					int aimDirection = s.getAimFrame() / 45;
					GameLog.debug("Ai", "Current angle = " + aimDirection);
					int x = s.getX();
					int y = s.getY();
					
					Square currentSquare;
					Square checkSquare = null;
					
					int range = s.getOccupant().calcFiringRange(player.getModulesFor(s.getOccupant()), s.getNodeUpgrades());
					
					// Empty and broken squares are passed over; the ray stops at the first intact
					// square within range.
					for(int rayCastDistance = 0; rayCastDistance < range; rayCastDistance++) {					
						x += directionDx[aimDirection];
						y += directionDy[aimDirection];
						currentSquare = board.getSquare(x, y);
						if(currentSquare == null || currentSquare.isBroken()) {
							continue;
						}				
						checkSquare = currentSquare;
						break;
					}
					
					if(checkSquare != null && checkSquare.isAsteroid()) {
						keepInPlace = true;
						break;
					}
				}
			}
			if(!keepInPlace) {
				Node[] nodes = enemyTurretSquare.getNodes();
				// Starts at a random node from 0 to 3 and wraps around. For example, a start of 2
				// checks nodes 2, 3, 0, 1, taking the first node that holds the default
				// specialist.
				int targetSlotNumber = (int)(Math.random() * 4);
				for (int j = 0; j < 4; ++j) {
					if (nodes[targetSlotNumber] == null || nodes[targetSlotNumber].getWeapon() != board.getDefaultSpecialist()) {
						targetSlotNumber++;
						if(targetSlotNumber == 4) {
							targetSlotNumber = 0;
						}
						continue;
					}
					tactic = REASSIGN_SPECIALIST;
					oldSpecialist = specialist;
					targetNode = nodes[targetSlotNumber];
					specialistType = 7;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A specialist stays in place if any intact square it serves is aimed at something worth at
	 * least ownTurret's objective value; isAimedAtBetter decides this. Otherwise it moves to a
	 * default-specialist node of the weapon square, found with the same random wrapping search as
	 * reassignCapitalist.
	 */
	private boolean reassignSpecialist(Square enemyTurretSquare, Square ownTurret, int specialistType, ArrayList<Node> specialists) {
		for (Node specialist : specialists) {
			boolean keepInPlace = false;
			Square[] slots = specialist.getAllSlots();
			for (int i = 0; i < slots.length; ++i) {
				if (slots[i] != null && !slots[i].isBroken() && isAimedAtBetter(slots[i], ownTurret)) {
					GameLog.debug("Ai", "More valuable objective depends on current specialist position.");
					keepInPlace = true;
					break;
				}
			}
			if (!keepInPlace) {
				Node[] nodes = enemyTurretSquare.getNodes();
				int targetSlotNumber = (int)(Math.random() * 4);
				for (int j = 0; j < 4; ++j) {
					if (nodes[targetSlotNumber] == null || nodes[targetSlotNumber].getWeapon() != board.getDefaultSpecialist()) {
						targetSlotNumber++;
						if(targetSlotNumber == 4) {
							targetSlotNumber = 0;
						}
						continue;
					}
					tactic = REASSIGN_SPECIALIST;
					this.specialistType = specialistType;
					oldSpecialist = specialist;
					targetNode = nodes[targetSlotNumber];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Buys only if the player has a free slot and fewer than specialistCap of this type. For
	 * example, type 9 is checked against specialistCounts[8]. The node chosen is the first
	 * default-specialist node in array order.
	 */
	private boolean purchaseSpecialist(Square enemyTurretSquare, int specialistType) {
		if (!player.hasFreeSlot()) {
			GameLog.info("Ai", "No available slots, try something else.");
		} else if (specialistCounts[specialistType - 1] >= specialistCap) {
			GameLog.info("Ai", "At max number of this specialist.");
		} else {
			Node[] nodes = enemyTurretSquare.getNodes();
			for (int i = 0; i < nodes.length; ++i) {
				if (nodes[i] != null && nodes[i].getWeapon() == board.getDefaultSpecialist()) {
					tactic = BUY_SPECIALIST;
					targetNode = nodes[i];
					this.specialistType = specialistType;
					return true;
				}
			}
			GameLog.info("Ai", "No suitable build location for Specialist, try something else.");
		}
		return false;
	}
	
	/**
	 * The old specialist is cleared to weapon 0 before the new one is placed, and the return
	 * values of both calls are ignored.
	 */
	private void applySpecialistTactic() {
		if (oldSpecialist != null) {
			oldSpecialist.assignWeapon(board, 0);
		}
		targetNode.assignWeapon(board, player.findWeaponSlot(specialistType));
	}

	/**
	 * Only the four orthogonal directions are surveyed. Each is walked out up to launcherRange
	 * squares. A square with no board square is a possible turning point, and from it the planner
	 * looks sideways both ways for its own launcher or empty weapon space that could shoot there
	 * and turn towards the target. The first successful build plan ends the whole survey.
	 */
	private void surveyForCommunicator(Square originSquare) {
		for(int direction = 0; direction < 8; direction += 2) {
			GameLog.debug("Ai", "Communicator: Surveying direction " + direction);

			int x = originSquare.x;
			int y = originSquare.y;
			for(int i = 1; i <= launcherRange; i++) {
				x += directionDx[direction];
				y += directionDy[direction];
				Square pathSquare = board.getSquare(x, y);
				if (pathSquare == null) {
					GameLog.debug("Ai", "Communicator: empty, radiate...");
				} else if (pathSquare.isInvulnerable() || pathSquare.getPlanet() == player) {
					// An invulnerable square or one of the player's own squares ends this
					// direction, because the path would be blocked before the turn.
					GameLog.debug("Ai", "Communicator: hit unlimited asteroid or friendly square BEFORE turn, stop surveying this direction");
					break;
				} else {
					// Other occupied squares are passed over without testing them as a turning
					// point.
					continue;
				}
				// Adding 2 turns the index 90 degrees. The second pass adds 4 more to face the
				// other side, so j is 0 for direction+2 and 1 for direction+6.
				int directionToTest = (direction + 2) % 8; //Now point to the orthogonal directions
				for (int j = 0; j < 2; j++) {
					// The sideways search is limited to launcherRange - i, so the whole path, out
					// to the corner plus the sideways leg, stays within launcher range. For
					// example, a range of 5 with the corner at step 2 allows 3 sideways squares.
					Square sq = raycastSquare(x, y, directionToTest, launcherRange - i, player);
					if (sq == null) {
						GameLog.debug("Ai", "Communicator: non-friendly square, move on.");
					} else if (sq.getOccupant() == board.getLauncherModule() && !sq.isBroken()) {
						GameLog.debug("Ai", "Communicator: found friendly launcher, is it aimed at something better?");
						if (!isAimedAtBetter(sq, originSquare)) {
							GameLog.debug("Ai", "Communicator: no, can we build communicator?");
							// The turn distance is the Chebyshev distance from the weapon to the
							// corner. The weapon aims opposite to the sideways search, back
							// towards the corner.
							if (tryCommunicatorBuild(sq, Math.max(Math.abs(sq.getX() - x), Math.abs(sq.getY() - y)), j, (directionToTest + 4) % 8)) {
								return;
							}
						}
					} else if (sq.getOccupant() == board.getNoWeaponModule() && !sq.isBroken()) {
						GameLog.debug("Ai", "Communicator: found friendly empty space, can we build communicator?");
						if (tryCommunicatorBuild(sq, Math.max(Math.abs(sq.getX() - x), Math.abs(sq.getY() - y)), j, (directionToTest + 4) % 8)) {
							return;
						}
					} else {
						GameLog.debug("Ai", "Communicator: found friendly square but invalid, move on.");
					}
					directionToTest += 4; // Now point to the orthogonal directions the other way.
					directionToTest %= 8;
				}
			}
		}
	}
	
	/**
	 * Returns true and sets a communicator tactic if the weapon square already has a communicator
	 * node, a communicator can be reassigned, or one can be bought. The free slot recorded is the
	 * last default-specialist node in index order.
	 */
	private boolean tryCommunicatorBuild(Square sq, int turnRange, int j, int aim) {
		Node[] nodes = sq.getNodes();
		int freeSlot = -1;
		for (int k = 0; k < 4; ++k) {
			if (nodes[k] != null) {
				if (nodes[k].getWeapon() == GameData.getSpecialists().get(5)) {
					GameLog.debug("Ai", "Communicator: Already adjacent, save tactic");
					tactic = COMMUNICATOR;
					setCommunicatorAim(sq, turnRange, j, aim);
					return true;
				}
				if (nodes[k].getWeapon() == board.getDefaultSpecialist()) {
					GameLog.debug("Ai", "Communicator: Found empty spot, can we reassign?");
					freeSlot = k;
				}
			}
		}
		if (freeSlot != -1) {
			GameLog.debug("Ai", "Communicator: we can reassign?");
			// A communicator that serves any launcher is left in place; the first one that serves
			// none is moved.
			for (Node specialist : roster.getCommunicators()) {
				Square[] slots = specialist.getAllSlots();
				boolean movable = true;
				for (int i = 0; i < slots.length; ++i) {
					if (slots[i] != null && slots[i].getOccupant() == board.getLauncherModule()) {
						movable = false;
						break;
					}
				}
				if (movable) {
					oldSpecialist = specialist;
					targetNode = nodes[freeSlot];
					specialistType = 5;
					tactic = COMMUNICATOR_REASSIGN;
					setCommunicatorAim(sq, turnRange, j, aim);
					return true;
				}
			}
			GameLog.debug("Ai", "Communicator: can we buy a specialist?");
			if (!player.hasFreeSlot()) {
				GameLog.debug("Ai", "No available slots, try something else.");
			} else if (specialistCounts[4] >= specialistCap) {
				GameLog.info("Ai", "At max number of this specialist.");
			} else {
				targetNode = nodes[freeSlot];
				specialistType = 5;
				tactic = COMMUNICATOR_BUY;
				setCommunicatorAim(sq, turnRange, j, aim);
				return true;
			}
		} else {
			GameLog.debug("Ai", "Communicator: no space, move on.");
		}
		return false;
	}
	
	/**
	 * Must be called after tactic is set, because a square with no weapon turns each communicator
	 * tactic into its *_BUILD form. Worked example: surveying direction 0 with j = 0 tests
	 * direction 2, so the weapon aims in direction 6 (270 degrees) and turns -90 to 180 degrees,
	 * which is direction 4, back towards the target.
	 */
	private void setCommunicatorAim(Square sq, int turnRange, int j, int aim) {
		switch(j) {
		case 0: communicatorTurn = -90; GameLog.debug("Ai", "Communicator: Yes, turn left at range " + turnRange); break;
		case 1: communicatorTurn = 90; GameLog.debug("Ai", "Communicator: Yes, turn right at range " + turnRange); break;
		}
		communicatorRange = turnRange;
		buildSquare = sq;
		aimSquare = sq;
		aimDirection = aim;
		if (sq.getOccupant() == board.getNoWeaponModule()) {
			switch (tactic) {
			case COMMUNICATOR: tactic = COMMUNICATOR_BUILD; break;
			case COMMUNICATOR_REASSIGN: tactic = COMMUNICATOR_REASSIGN_BUILD; break;
			case COMMUNICATOR_BUY: tactic = COMMUNICATOR_BUY_BUILD; break;
			}
		}
	}
	
	/**
	 * Walks up to distance squares and returns the first existing square that belongs to filter.
	 * Other players' squares are passed through. An invulnerable square stops the ray and gives
	 * null, and a distance of 0 also gives null. With a null filter, the first existing square is
	 * returned.
	 */
	private Square raycastSquare(int x, int y, int direction, int distance, Design filter) {
		Square potentialTargetSquare = null;
		for(int i = 0; i < distance; i++) {
			x += directionDx[direction];
			y += directionDy[direction];
			Square square = board.getSquare(x, y);
			if (square != null) {
				// Invulnerable squares block the ray
				if (filter != null && square.isInvulnerable()) {
					return potentialTargetSquare;
				}
				if (filter == null || square.getPlanet() == filter) {
					return square;
				}
			}
		}
		return potentialTargetSquare;
	}
	
	/**
	 * Orthogonal directions use the longer of the two ranges. Diagonals need a weapon whose
	 * rotation step equals 45, meaning it can turn in 45-degree steps. If neither weapon can fire
	 * diagonally, the range is 0 and that diagonal is not scanned.
	 */
	private int getShotRange(int direction) {
		int shotRange = 0;
		boolean cannonDiagonal = false;
		if (cannonType.calcRotationStep(this.player.getModulesFor(cannonType)) == 45) {
			//Can fire diagonally
			cannonDiagonal = true;
		}
		boolean launcherDiagonal = true;
		if (launcherType.calcRotationStep(this.player.getModulesFor(launcherType)) != 45) {
			//Can only fire orthogonally
			launcherDiagonal = false;
		}
		// Example: with cannon range 3 and launcher range 5, even directions get 5. A diagonal
		// where only the cannon can fire diagonally gets 3.
		if (direction % 2 == 0 || cannonDiagonal && launcherDiagonal) {
			shotRange = Math.max(launcherRange, cannonRange);
		} else if (cannonDiagonal) {
			shotRange = cannonRange;
		} else if (launcherDiagonal) {
			shotRange = launcherRange;
		}
		return shotRange;
	}
	
	
	/**
	 * A missing objective for targetSquare counts as 0, so any non-zero aimed value keeps the
	 * current aim. An aimed value of 0 (aiming at nothing of value, or at an own square) always
	 * allows re-aiming.
	 */
	private boolean isAimedAtBetter(Square sourceSquare, Square targetSquare) {
		GameLog.debug("Ai", "Comparing base values of squares:");	
		TargetScorer objective = roster.getObjective(targetSquare);
		float newBaseValue = 0f;
		if (objective != null) {
			newBaseValue = objective.getValue();
		} else {
			GameLog.info("Ai", "newObjectiveSquare is null!");
		}
		GameLog.debug("Ai", "New base value = " + newBaseValue);
		float aimedValue = getAimedValue(sourceSquare);
		if (aimedValue != 0f ) {
			GameLog.debug("Ai", "Aiming at value: " + aimedValue);
			if (aimedValue >= newBaseValue) {
				GameLog.debug("Ai", "Current base value >= new base value, return true");
				return true;
			} 
			GameLog.debug("Ai", "New base value > current base value, return false.");
			return false;
		}
		GameLog.debug("Ai", "Not aiming at anything, return false.");
		return false;
	}
	
	/**
	 * Follows the square's current aim for its full firing range, taking at most one turn, after
	 * turnSteps[0] steps. It returns the highest objective value met. Hitting an intact own square
	 * returns 0 at once, dropping any value already found. Empty and broken squares do not stop
	 * the path.
	 */
	private float getAimedValue(Square square) {
		float bestValue = 0;
		int angleNumber = square.getAimFrame() / 45;
		
		int x = square.getX();
		int y = square.getY();
		int range = square.getOccupant().calcFiringRange(player.getModulesFor(square.getOccupant()), square.getNodeUpgrades());
		int[] turnSteps = square.getAimSteps();
		int[] turnDirection = square.getAimTurns();
		
		for(int i = 1; i <= range; i++) {
			x += directionDx[angleNumber];
			y += directionDy[angleNumber];
			Square aimedSquare = board.getSquare(x, y);
			if (aimedSquare != null && !aimedSquare.isBroken()) {
				if (aimedSquare.getPlanet() == player) {
					GameLog.debug("Ai", "Aiming at myself");
					return 0f;
				}
				TargetScorer objective = roster.getObjective(aimedSquare);
				if (objective != null) {
					bestValue = Math.max(bestValue, objective.getValue());
				}
			} 
			// The turn takes effect after step i, so with aim 90, turnSteps {2} and turns {-90},
			// steps 1 and 2 go along direction 2 and step 3 onward goes along direction 0.
			if (turnSteps != null && i == turnSteps[0]) {
				GameLog.debug("Ai", "before turn at i = " + i + ", angleNumber = " + angleNumber + ", turnDirection[0] = " + turnDirection[0]);
				angleNumber += turnDirection[0] / 45;
				// For example, index 0 with a -90 turn gives 0 - 2 + 8 = 6 before the modulo.
				angleNumber += 8; // prevent negative numbers in modulo
				angleNumber %= 8;									
				GameLog.debug("Ai", "after turn, angleNumber = " + angleNumber);
			} 
		}
		return bestValue;
	}

	
	/**
	 * For each direction whose shot path has no own square, every empty square on the path is
	 * tried as a centre for placing a node. The site with the lowest range across all directions is
	 * kept, and ties keep the earlier direction.
	 */
	private void findNearestPlatformSite(Square originSquare) {
		GameLog.debug("Ai", "Looking for nearest platform build opportunity.");
		for(int direction = 0; direction < 8; direction++) {			
			GameLog.debug("Ai", "Surveying direction " + direction);
			int x = originSquare.getX(); 
			int y = originSquare.getY(); 
			int maxSquareRange = getShotRange(direction);
			GameLog.debug("Ai", "Max square range (shooting range) = " + maxSquareRange);
			SelectedTarget bestBuildLocation = null;
			// A direction that already reaches an own square within shot range is left out of the
			// platform search.
			if (raycastSquare(x, y, direction, maxSquareRange, player) != null) {
				GameLog.debug("Ai", "Ends in friendly square, don't bother with full survey");
			} else {
				SelectedTarget bestRange = new SelectedTarget(this);
				for(int i = 0; i < maxSquareRange; i++) {
					// The walk starts at i = 0, so the target's own coordinates are the first
					// position checked.
					int currentX = x + directionDx[direction] * i;
					int currentY = y + directionDy[direction] * i;
					Square sq = board.getSquare(currentX, currentY);
					if (sq != null) {
						GameLog.debug("Ai", "Current square = " + currentX + "," + currentY + ", " + sq.getPlanet() + " - " + sq.getOccupant());
					} else {
						GameLog.debug("Ai", "Current square = " + currentX + "," + currentY + ", empty");
						searchBuildNodes(currentX, currentY, board, nodeRange, bestRange);
					}			
				}						
				// Sites further than nodeRange are not kept, so this direction offers no build
				// location.
				if (bestRange.getRange() > nodeRange) {
					GameLog.debug("Ai", "Objective outside of max node range, return null");
					bestBuildLocation = null;
				} else {
					GameLog.debug("Ai", "Returning best node build location was " + bestRange.getX() + "," + bestRange.getY() + ", range " + bestRange.getRange());
					bestBuildLocation = bestRange;
				}
			}
			if(bestBuildLocation != null && (bestBuildSite == null || bestBuildSite.getRange() > bestBuildLocation.getRange())) {
				bestBuildSite = bestBuildLocation;
			}
		}
		if(bestBuildSite != null) {
			tactic = BUILD_PLATFORM;
			GameLog.info("Ai", "Best build location is @ " + bestBuildSite.getX() + "," + bestBuildSite.getY() + " range = " + bestBuildSite.getRange());
		} else {
			GameLog.info("Ai", "Best build location is null.");
		}
	}
	
	/**
	 * For each range from 1 to maxRange, it tries 4 × range offsets around (x, y), tagged with
	 * that range. For example, range 1 tries (x+1,y+1), (x,y+1), (x,y) and (x+1,y). Because
	 * updateBestNode needs a strictly smaller range, later and larger rings never replace a site
	 * that has already been found.
	 */
	private void searchBuildNodes(int x, int y, GameState board, int maxRange, SelectedTarget bestNodeLocation) {
		for (int range = 1; range <= maxRange; ++range) {
			for (int i = 0; i < range; ++i) {
				updateBestNode(x + (range - i), y + (i + 1), range, board, bestNodeLocation);
				updateBestNode(x + (-i), y + (range - i), range, board, bestNodeLocation);
				updateBestNode(x + (-range + i + 1), y + (-i), range, board, bestNodeLocation);
				updateBestNode(x + (i + 1), y + (-range + i + 1), range, board, bestNodeLocation);
			}
		}
	}

	private void updateBestNode(int x, int y, int range, GameState board, SelectedTarget bestNodeLocation) {
		// Strictly smaller only, so among equal ranges the first placeable position visited wins.
		if (bestNodeLocation.getRange() > range && board.canPlaceNode(x, y, true, true, player)) {
			GameLog.debug("Ai", "Updating bestRange node = " + x + "," + y + " range = " + range);					
			bestNodeLocation.set(x, y, range);
		}
	}

	/**
	 * Returns 1 when the target is beyond the weapon's firing range (Chebyshev distance) or the
	 * hull finds no angle for it. It returns 2 when the weapon is already set to that angle, and 0
	 * when it can aim there but is set elsewhere. A target not on a straight or diagonal line gets
	 * angle -1 before findAngleNumber is asked. For example, a weapon at (3,5) with a target at
	 * (3,2) has dx 0 and dy -3, giving angle 0.
	 */
	private int classifyAim(Square sq, Square aimingAt, Turret weapon) {
		int result = 0;
		int x = sq.getX();
		int y = sq.getY();
		int sqx = aimingAt.getX();
		int sqy = aimingAt.getY();
		if(Math.max(Math.abs(sqx - x), Math.abs(sqy - y)) <= weapon.calcFiringRange(player.getModulesFor(weapon), sq.getNodeUpgrades())) {
			int dx = aimingAt.getX() - x;
			int dy = aimingAt.getY() - y;
			int aim = sq.getAimIndex();
			// Angle towards the target in degrees, -1 if it is not on a straight or diagonal line
			int aimAngle = dx == 0 ? (dy > 0 ? 180 : 0)
					: dx == -dy ? (dy > 0 ? 225 : 45)
					: dx == dy ? (dy > 0 ? 135 : 315)
					: dy == 0 ? (dx > 0 ? 90 : 270) : -1;
			int angleNumber = sq.getHull().findAngleNumber(aimAngle, weapon, player);
			if(angleNumber < 0) {
				result = 1;
			} else if(aim == angleNumber) {
				result = 2;
			} else {
				result = 0;
			}	
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Index 0 steps to y-1, 2 to x+1, 4 to y+1 and 6 to x-1, with the odd indices as the diagonals
	 * between them; index times 45 matches the angles used in classifyAim.
	 */
	private int[] directionDx = new int[] {0, 1, 1, 1, 0, -1, -1, -1};
	private int[] directionDy = new int[] {-1, -1, 0, 1, 1, 1, 0, -1};

	/**
	 * Returns a score used to compare this tactic with other planners' choices. A platform score
	 * grows with its range. NOTHING scores -99 so that any real tactic outranks it.
	 */
	public final float getTacticValue() {
		switch(tactic) {
		case AIM:
		case REASSIGN_SPECIALIST:
			return tacticWeights.freePracticalityModifier;
		case BUILD_WEAPON:
			return tacticWeights.buildWeaponPracticalityModifier;
		case BUY_SPECIALIST:
			return tacticWeights.buySpecialistPracticalityModifier;
		case BUILD_PLATFORM:
			// For example, a site at range 3 scores three times the platform modifier.
			return tacticWeights.buildPlatformPracticalityModifier * bestBuildSite.range;
		case COMMUNICATOR:
			return tacticWeights.freePracticalityModifier;
		case COMMUNICATOR_BUILD:
			return tacticWeights.buildWeaponPracticalityModifier;
		case COMMUNICATOR_REASSIGN:
			return tacticWeights.freePracticalityModifier;
		case COMMUNICATOR_REASSIGN_BUILD:
			return tacticWeights.buildWeaponPracticalityModifier;
		case COMMUNICATOR_BUY:
			return tacticWeights.buySpecialistPracticalityModifier;
		case COMMUNICATOR_BUY_BUILD:
			// Needs both a purchase and a launcher build, so both modifiers are added.
			return tacticWeights.buySpecialistPracticalityModifier + tacticWeights.buildWeaponPracticalityModifier;
		default:
			return -99f;
		}
	}

	/**
	 * Carries out the tactic chosen by the last plan call and returns its code, whether or not
	 * building or buying succeeded.
	 */
	public final int executeTactic() {
		// Execute selected tactic
		switch (tactic) {
		case AIM:
			GameLog.info("Ai", "Implementing Tactic: AIM");
			fireAim();
			break;
		case REASSIGN_SPECIALIST:
			GameLog.info("Ai", "Implementing Tactic: REASSIGN_SPECIALIST");
			applySpecialistTactic();
			break;
		case BUILD_WEAPON:
			GameLog.info("Ai", "Implementing Tactic: BUILD_WEAPON");
			// Before building, the square is checked again to be intact and to have no weapon. If
			// it fails the check nothing is built, but BUILD_WEAPON is still returned.
			if (!buildSquare.isBroken() && buildSquare.getOccupant() == board.getNoWeaponModule()) {
				int launcherIndex = player.indexOfTurret(launcherType);
				int cannonIndex = player.indexOfTurret(cannonType);
				// A launcher is preferred unless the target holds a laser module. Then comes a
				// cannon, and finally a launcher when useLaserDefense is set; each option needs
				// the weapon to be able to aim at the target from this square (classifyAim gives
				// 0).
				if (launcherIndex != -1 && originSquare.getOccupant() != laserType && classifyAim(buildSquare, originSquare, launcherType) == 0) {
					GameLog.info("Ai", "Trying to build launcher at " + buildSquare.getX() + "," + buildSquare.getY());
					if(buildSquare.buildWeapon(launcherIndex, board)){
						GameLog.info("Ai", "Success!");
					} else {
						GameLog.info("Ai", "Not enough money!");
					}
				} else if (cannonIndex != -1 && classifyAim(buildSquare, originSquare, cannonType) == 0) {
					GameLog.info("Ai", "Trying to build cannon at " + buildSquare.getX() + "," + buildSquare.getY());
					if(buildSquare.buildWeapon(player.indexOfTurret(cannonType), board)){
						GameLog.info("Ai", "Success!");
					} else {
						GameLog.info("Ai", "Not enough money!");
					}
				} else if (launcherIndex != -1 && useLaserDefense && classifyAim(buildSquare, originSquare, launcherType) == 0) {
					GameLog.info("Ai", "Cannon out of range, building launcher despite laser defense");
					GameLog.info("Ai", "Trying to build launcher at " + buildSquare.getX() + "," + buildSquare.getY());
					if(buildSquare.buildWeapon(player.indexOfTurret(board.getLauncherModule()), board)){
						GameLog.info("Ai", "Success!");
					} else {
						GameLog.info("Ai", "Not enough money!");
					}
				} else {
					GameLog.warn("Ai", "Warning: Cannot aim at offensive objective with weapons that are available");
				}
			}
			break;
		case BUY_SPECIALIST:
			GameLog.info("Ai", "Implementing Tactic: BUY_SPECIALIST");
			applySpecialistTactic();
			break;
		case BUILD_PLATFORM:
			GameLog.info("Ai", "Implementing Tactic: BUILD_PLATFORM");
			GameLog.info("Ai", "Build location range = " + bestBuildSite.getRange());
			GameLog.info("Ai", "Trying to build node @ " + bestBuildSite.getX() + "," + bestBuildSite.getY() + "...");
			// Only checks for at least 100 credits before asking the board for a pending node
			// build.
			if (player.getCredits() >= 100) {
				board.setPendingBuild(bestBuildSite.getX(), bestBuildSite.getY(), player);
				GameLog.info("Ai", "Node built!");							
			} else {
				GameLog.info("Ai", "Not enough money!");
			}					
			break;
		case COMMUNICATOR:
		case COMMUNICATOR_BUILD:
		case COMMUNICATOR_REASSIGN:
		case COMMUNICATOR_REASSIGN_BUILD:
		case COMMUNICATOR_BUY:
		case COMMUNICATOR_BUY_BUILD:
			GameLog.info("Ai", "Implementing Tactic: COMMUNICATOR");
			// The launcher is built first, so the square holds a weapon before the communicator is
			// assigned and the aim is set.
			if (tactic == COMMUNICATOR_BUILD || tactic == COMMUNICATOR_BUY_BUILD || tactic == COMMUNICATOR_REASSIGN_BUILD) {
				GameLog.debug("Ai", "Building launcher for communicator attack...");
				if(buildSquare.buildWeapon(player.indexOfTurret(launcherType), board)){
					GameLog.debug("Ai", "Success!");
				} else {
					GameLog.debug("Ai", "Not enough money!");
				}
			}
			if (oldSpecialist != null) {
				GameLog.debug("Ai", "Unassigning communicator...");
				oldSpecialist.assignWeapon(board, 0); //Unassign
			}
			if (targetNode != null) {
				GameLog.debug("Ai", "Assigning communicator to node: " + targetNode.getX() + "," + targetNode.getY());
				// The assign result code is only logged.
				switch (targetNode.assignWeapon(board, player.findWeaponSlot(5))) {
				case 0: 	GameLog.debug("Ai", "Already present..."); break;
				case 1: 	GameLog.debug("Ai", "No slots..."); break;
				case 2: 	GameLog.debug("Ai", "No money..."); break;
				case 3: 	GameLog.debug("Ai", "Assigned..."); break;
				}
			}
			// A path with one turn: communicatorRange steps, then a turn of communicatorTurn
			// degrees, in the form getAimedValue reads back. communicatorTurn is non-zero here, so
			// fireAim keeps this path.
			buildSquare.setAimSteps(new int[] {communicatorRange});
			buildSquare.setAimTurns(new int[] {communicatorTurn});
			fireAim();
			break;
		}
		return tactic;
	}
	
	/**
	 * Turns aimDirection into degrees and asks the hull for a matching aim index. If none exists,
	 * the aim and turn path are left unchanged. For a tactic without a turn, the stored turn path
	 * is cleared so that an earlier path does not bend the new shot.
	 */
	private void fireAim() {
		int i = aimSquare.getHull().findAngleNumber(aimDirection * 45, aimSquare.getOccupant(), player);
		if (i >= 0) {
			aimSquare.setAimIndex(i);
		} else return;
		if (communicatorTurn == 0) {
			//Unset turn
			aimSquare.setAimTurns(null);
			aimSquare.setAimSteps((int[])null);
		}
	}
}
