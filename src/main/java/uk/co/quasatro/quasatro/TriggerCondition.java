/*
 * Holds one scripted rule as an action name, comma-separated parameters and comma-separated
 * results. checkCondition tests the action against the current GameState and, when it holds, runs
 * applyResult on the first result word. Many actions compare a planet or player name, given as
 * text, with each square's or node's getPlanet().toString(), or compare a square's occupant by
 * identity with the module objects GameState returns. checkCondition returns true only when the
 * condition held and applyResult counted the result as activated.
 */
package uk.co.quasatro.quasatro;

import android.graphics.Rect;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.StringTokenizer;

public final class TriggerCondition {
	private String action;
	/**
	 * Tokens keep any spaces around each comma. Most branches trim before parsing or comparing,
	 * but several compare params[0] as it stands, so there a space after the comma becomes part of
	 * the name being matched.
	 */
	private String[] params;
	private String[] results;
	
	/**
	 * A null theParams or theResults leaves that array null. An empty theParams gives one empty
	 * parameter, while an empty theResults gives a zero-length results array. StringTokenizer skips
	 * empty fields, so "a,,b" yields two entries, not three.
	 */
	public TriggerCondition(String theAction, String theParams, String theResults) {
		action = theAction;
		if(theParams != null ) {
			StringTokenizer pTokens;
			if(theParams.equals("")) {
				params = new String[1];
				params[0] = "";
			} else {
				pTokens = new StringTokenizer(theParams,",");
				params = new String[pTokens.countTokens()];
				int t = 0;
				while(pTokens.hasMoreTokens()) {
					params[t] = pTokens.nextToken(); t++;
				}
			}
		} else params = null;
		if(theResults != null) {
			StringTokenizer rTokens = new StringTokenizer(theResults,",");
			results = new String[rTokens.countTokens()];
			int t = 0;
			while(rTokens.hasMoreTokens()) {
				results[t] = rTokens.nextToken(); t++;
			}
		} else results = null;
	}

	/**
	 * Every action except start reads params, so those actions need a non-null params array.
	 * Non-numeric text in a numeric slot makes Integer.valueOf throw NumberFormatException, which
	 * nothing here catches.
	 */
	public final boolean checkCondition(final GameState gameState) {
		// Stays false unless applyResult runs, so each early return below reports the condition as
		// not met.
		boolean activated = false;
		final String LOG_TAG = "Condition";
		GameLog.debug(LOG_TAG,"Action = "+action);
		if(params != null) {
			for(int i = 0; i < params.length; i++) {
				GameLog.debug(LOG_TAG,"What "+i+" = "+params[i]);
			}
		}
		if(results != null) {
			for(int i = 0; i < results.length; i++) {
				GameLog.debug(LOG_TAG,"Result "+i+" = "+results[i]);
			}
		}
		// met unless a branch below says otherwise
		boolean actionMet = true;
		Square sq;
		// Met only when no square's planet name equals any listed parameter, whether or not that
		// square is broken. For example, with params a,b, one square of b still on the board
		// returns false at once.
		if(action.equals("destroy")) {
			//destroy (what)
			Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
			while(squareEntries.hasNext()) {
				Entry<Point,Square> entry = squareEntries.next();
				sq = entry.getValue();
				for(int i = 0; i < params.length; i++) {
					if(sq.getPlanet().toString().equals(params[i])) {
						return activated;
					}
				}
			}
		} else if(action.equals("destroy square")) {
			//destroy square (x) (y)
			int x = Integer.valueOf(params[0].trim());
			int y = Integer.valueOf(params[1].trim());
			sq = gameState.getSquares().get(new Point(x,y));
			if(sq != null && !sq.isBroken()) {
				return activated;
			}
		} else if(action.equals("start")) {
			// always met
		} else {
			
			if(action.equals("build")) {
				//build (what) (x1) (y1)/(x2) (y2)
				Rect bounds = new Rect();
				// Rect.set stores the values as given, so x2 and y2 must not be below x1 and y1,
				// or the loops below run zero times and the condition stays unmet.
				int x1 = Integer.valueOf(params[1].trim());
				int y1 = Integer.valueOf(params[2].trim());
				if(params.length > 3) {
					int x2 = Integer.valueOf(params[3].trim());
					int y2 = Integer.valueOf(params[4].trim());
					bounds.set(x1,y1,x2,y2);
				} else {
					bounds.set(x1,y1,x1,y1);
				}
				
				actionMet = false;
				// Both ends are included: for example, 2 3 4 5 checks x 2 to 4 and y 3 to 5, nine
				// squares, for an unbroken square of the named planet.
				for(int x = bounds.left; x <= bounds.right; x++ ) {
					for(int y = bounds.top; y <= bounds.bottom; y++ ) {
						sq = gameState.getSquare(x,y);
						if(sq != null && sq.getPlanet().toString().equals(params[0].trim()) && !sq.isBroken()) {
							actionMet = true;
							break;
						}
					}
					// The inner break leaves only the y loop, so this check is what stops the x
					// loop too.
					if(actionMet == true) break;
				}
			} else if(action.equals("build_cannon")) {
				//build cannon (whose)
				actionMet = false;
				// Met by the first square of the named planet whose occupant is the very cannon
				// module object from GameState; the launcher and laser branches below work the
				// same way with their own module objects.
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet().toString().equals(params[0])) {
						if(sq.getOccupant() == gameState.getCannonModule()) {
							actionMet = true;
							break;
						}
					}
				}
			} else if(action.equals("build_launcher")) {
				//build launcher (whose)
				actionMet = false;
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet().toString().equals(params[0])) {
						if(sq.getOccupant() == gameState.getLauncherModule()) {
							actionMet = true;
							break;
						}
					}
				}
			} else if(action.equals("build_laser")) {
				//build laser (whose)
				actionMet = false;
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet().toString().equals(params[0])) {
						if(sq.getOccupant() == gameState.getLaserModule()) {
							actionMet = true;
							break;
						}
					}
				}
			} else if(action.equals("build_specialist")) {
				//build specialist (whose) (quantity)
				int count = 0; actionMet = false;
				// Counts nodes of the named planet whose weapon is neither the default nor the
				// core specialist object, and is met once the count reaches params[1]. Because the
				// count is compared only after a match, a quantity of 0 still needs one such node.
				Iterator<Entry<Point,Node>> nodeEntries = gameState.getNodes().entrySet().iterator();
				while(nodeEntries.hasNext()) {
					Entry<Point,Node> entry = nodeEntries.next();
					Node node = entry.getValue();
					if(node.getPlanet().toString().equals(params[0])) {
						if(node.getWeapon() != gameState.getDefaultSpecialist() && node.getWeapon() != gameState.getCoreSpecialist()) {
							count++;
							if(count >= Integer.valueOf(params[1].trim())) {
								actionMet = true;
								break;
							}
						}
					}
				}
			} else if(action.equals("build_specialist_each")) {
				// Met when the local player's getMaxUsage value is at least params[0].
				if(gameState.getLocalPlayer().getMaxUsage() < Integer.valueOf(params[0].trim())) {
					actionMet = false;
				}
			} else if(action.equals("build_specialist_type")) {
				//build specialist type (whose) (what) (quantity)
				int count = 0; actionMet = false;
				// Like build_specialist, but counts nodes whose weapon name equals the trimmed
				// params[1], and compares the count with the quantity in params[2].
				Iterator<Entry<Point,Node>> nodeEntries = gameState.getNodes().entrySet().iterator();
				while(nodeEntries.hasNext()) {
					Entry<Point,Node> entry = nodeEntries.next();
					Node node = entry.getValue();
					if(node.getPlanet().toString().equals(params[0])) {
						if(node.getWeapon().name.equals(params[1].trim())) {
							count++;
							if(count >= Integer.valueOf(params[2].trim())) {
								actionMet = true;
								break;
							}
						}
					}
				}
			} else if(action.equals("damaged")) {
				// damage (what) (x1) (y1)/(x2) (y2)
				if(params.length == 1) {
					actionMet = false;
					Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
					while(squareEntries.hasNext()) {
						Entry<Point,Square> entry = squareEntries.next();
						sq = entry.getValue();
						if(sq.getPlanet().toString().equals(params[0])) {
							if(sq.getHealth() < sq.getPlanet().getMaxHealth()) {
								actionMet = true;
								break;
							}
						}
					}
				} else {
					Rect bounds = new Rect();
					int x1 = Integer.valueOf(params[1].trim());
					int y1 = Integer.valueOf(params[2].trim());
					if(params.length > 3) {
						int x2 = Integer.valueOf(params[3].trim());
						int y2 = Integer.valueOf(params[4].trim());
						// Unlike build, the corners are sorted, so 5 5 2 2 checks the same box as
						// 2 2 5 5.
						bounds.left = Math.min(x1,x2);
						bounds.right = Math.max(x1,x2);
						bounds.top = Math.min(y1,y2);
						bounds.bottom = Math.max(y1,y2);
					} else {
					    bounds.set(x1,y1,x1,y1);
					}
					actionMet = false;
					for(int x = bounds.left; x <= bounds.right; x++ ) {
					    for(int y = bounds.top; y <= bounds.bottom; y++ ) {
					    	sq = gameState.getSquare(x,y);
					    	if(sq != null && sq.getPlanet().toString().equals(params[0].trim())
					    			&& sq.getHealth() < sq.getPlanet().getMaxHealth()) {
					            actionMet = true;
					            // This break leaves only the y loop. The x loop keeps scanning,
					            // but a later match only sets actionMet to true again, so the
					            // result is the same.
					            break;
					        }
					    }
					}
				}
			} else if(action.equals("hint_activated")) {
				// Met while hasHint is false for the hint number in params[0].
				if(gameState.hasHint(Integer.valueOf(params[0].trim()))) {
					actionMet = false;
				}
			} else if(action.equals("repaired")) {
				//repaired (what)
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				// Met only when no square of the named planet is broken, which includes the case
				// where that planet has no squares at all.
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet().toString().equals(params[0])) {
						if(sq.isBroken()) {
							return activated;
						}
					}
				}
			} else if(action.equals("broken")) {
				//broken (what)
				actionMet = false;
				// Has no break, so every square is scanned, but the result matches an early exit:
				// the condition is met when any square of the planet is broken.
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet().toString().equals(params[0])) {
						if(sq.isBroken()) {
							actionMet = true;
						}
					}
				}
			} else if(action.equals("time")) {
				// if time greater than/less than
				if(params[0].trim().equals("mt") && gameState.getTime() >= Integer.valueOf(params[1].trim())*1000) {
					GameLog.debug(LOG_TAG,"Condition met: "+params[0]+","+params[1]);
				} else if(params[0].trim().equals("lt") && gameState.getTime() < Integer.valueOf(params[1].trim())*1000) {	
				} else {
					actionMet = false;
				}
			} else if(action.equals("resources")) {
				actionMet = false;
				for(Design p : gameState.getPlayers()) {
					if(p.toString().equals(params[0].trim())) {
						// params[1] is compared untrimmed, so mt or lt must follow the comma
						// directly; " mt" matches neither word and leaves the condition unmet.
						if(params[1].equals("mt")) {
							if(p.getCredits() >= Integer.valueOf(params[2].trim())) {
								actionMet = true;
							}
						} else if(params[1].equals("lt")) {
							if(p.getCredits() < Integer.valueOf(params[2].trim())) {
								actionMet = true;
							}
						}
					}
				}
			} else if(action.equals("modules")) {
				if(!gameState.getLocalPlayer().hasModules()) {
					actionMet = false;
				}
			} else if(action.equals("build_weapons")) {
				// Met once the local player's fire count reaches params[0]; build_platforms below
				// does the same with the build count.
				if(gameState.getLocalPlayer().getFireCount() < Integer.valueOf(params[0].trim())) {
					actionMet = false;
				}
			} else if(action.equals("build_platforms")) {
				if(gameState.getLocalPlayer().getBuildCount() < Integer.valueOf(params[0].trim())) {
					actionMet = false;
				}
			} else if(action.equals("has_weapons_total")) {
				int count = 0; actionMet = true;
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					// Only squares whose planet is the local player object itself count, tested by
					// identity rather than by name. For example, a target of 3 is met by two
					// cannons and one laser.
					if(sq.getPlanet() == gameState.getLocalPlayer()) {
						if(sq.getOccupant() == gameState.getCannonModule()
								|| sq.getOccupant() == gameState.getLauncherModule()
								|| sq.getOccupant() == gameState.getLaserModule()) {
							count++;
						}
					}
				}
				if(count < Integer.valueOf(params[0].trim())) actionMet = false;
			} else if(action.equals("has_weapons_each")) {
				actionMet = true;
				int cannons = 0, launchers = 0, lasers = 0;
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					if(sq.getPlanet() == gameState.getLocalPlayer()) {
						if(sq.getOccupant() == gameState.getCannonModule()) {
							cannons++;
						} else if(sq.getOccupant() == gameState.getLauncherModule()) {
							launchers++;
						} else if(sq.getOccupant() == gameState.getLaserModule()) {
							lasers++;
						}
					}
				}
				// Each of the three counts must reach params[0].
				int min = Math.min(Math.min(cannons, launchers),lasers);
				// For example, 2 cannons, 3 launchers and 1 laser give a minimum of 1, so a target
				// of 2 is unmet.
				if(min < Integer.valueOf(params[0].trim())) actionMet = false;
			} else if(action.equals("pacify")) {
				// Met only when no square of any listed planet holds a cannon or launcher module.
				// Lasers are not checked, so a planet left with only lasers still meets the
				// condition.
				Iterator<Entry<Point,Square>> squareEntries = gameState.getSquares().entrySet().iterator();
				while(squareEntries.hasNext()) {
					Entry<Point,Square> entry = squareEntries.next();
					sq = entry.getValue();
					for(int i = 0; i < params.length; i++) {
						if(sq.getPlanet().toString().equals(params[i])) {
							if(sq.getOccupant() == gameState.getCannonModule()
									|| sq.getOccupant() == gameState.getLauncherModule()) {
								return activated;
							}
						}
					}
				}
				
			} else {
				// An unrecognised action is never met and logs no warning.
				actionMet = false;
			}
		}
	
		if(actionMet == true) {
			GameLog.debug(LOG_TAG,"Condition met");
			activated = applyResult(gameState);
		} else {
			GameLog.debug(LOG_TAG,"Condition not met");
		}
		
		return activated;
	}

	/**
	 * Dispatches on the exact text of results[0], so a null or zero-length results array throws
	 * here. Branches that read results[1] or results[2] need that many entries. Every branch
	 * returns true, including the one for an unrecognised word, except the two mission branches.
	 */
	private boolean applyResult(GameState gameState) {
		final String LOG_TAG = "Condition";
		if(results[0].equals("win")) {
			gameState.stopTime();
			gameState.beginAutoAdvance();
			Analytics.completeLevel();
		} else if(results[0].equals("lose")) {
			gameState.requestAdvance();
		} else if(results[0].equals("activate hint")) {
			GameLog.debug(LOG_TAG,"Result: "+results[0]+","+results[1]);
			gameState.removeHint(Integer.valueOf(results[1].trim()));
		} else if(results[0].equals("show hint")) {
			GameLog.debug(LOG_TAG,"Result: "+results[0]+","+results[1]);
			gameState.activateHint(Integer.valueOf(results[1].trim()));
		} else if(results[0].equals("start ai")) {
			gameState.setAiEnabled(results[1].trim(), true);
		} else if(results[0].equals("stop ai")) {
			gameState.setAiEnabled(results[1].trim(), false);
		} else if(results[0].equals("mission_succeed")) {
			gameState.setMissionStatus(Integer.valueOf(results[1].trim()), true, false);
			// Returning false makes checkCondition report the rule as not activated, even though
			// the mission status has already been set.
			return false;
		} else if(results[0].equals("mission_fail")) {
			gameState.setMissionStatus(Integer.valueOf(results[1].trim()), false, true);
			return false;
		} else if(results[0].equals("allow_platform_build")) {
			gameState.setCanBuild(Boolean.valueOf(results[1].trim()));
		} else if(results[0].equals("remove ally")) {
			for(Design p : gameState.getPlayers()) {
				// Players are matched against the condition's params[0], not against a result
				// entry, so the first parameter names the player to refresh.
				if(p.toString().equals(params[0])) {
					p.refresh();
				}
			}
		} else if(results[0].equals("explode")) {
			gameState.explodeEverything();
		} else if(results[0].equals("warp")) {
			gameState.removeDesignObjects(results[1]);
		} else if(results[0].equals("match res")) {
			gameState.matchCredits(results[1].trim(), Integer.valueOf(results[2].trim()));
		} else {
			GameLog.warn(LOG_TAG, "Warning: Condition activated but result not recognised!");
		}
		
		return true;
	}
}
