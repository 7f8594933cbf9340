/*
 * Describes one node of a tech map: its position, its id, a type code parsed from a string, and
 * the payload its type uses (a Level requirement, an Unlockable module, a Specialist or a Turret).
 * Outgoing links are kept as Connections that start from this node's id. isAvailable, isComplete
 * and isPurchased read progress from the Level or from SaveData. The payload that matches the type
 * must therefore be set before they are called.
 */
package uk.co.quasatro.quasatro;

import java.util.ArrayList;

/**
 * Type codes: 0 level, 1 module, 2 specialist, 3 warpgate, 4 weapon. Only levels and warpgates get
 * three planets.
 */
public final class TechNode {
	private int type;
	private int x;
	private int y;
	private Level requirement;
	private Unlockable tech;
	private Specialist specialist;
	private int nodeId;
	private ArrayList<Connection> connections = new ArrayList<Connection>();
	private Turret weapon;
	private LogMessage unlockInfo;
	/**
	 * Allocated with three empty slots only for level and warpgate nodes, and null for the other
	 * types.
	 */
	GlyphMetrics[] planets;
	
	public TechNode(String type, int nodeId, int x, int y) {
		this.x = x;
		this.y = y;
		this.nodeId = nodeId;
		
		
		if(type.equals("module")) {
			this.type = 1;
		} else if(type.equals("specialist")) {
			this.type = 2;
		} else if(type.equals("warpgate")) {
			this.type = 3;
			this.planets = new GlyphMetrics[3];
		} else if(type.equals(WeaponTypeKey.WEAPON_TYPE)) {
			this.type = 4;
		} else {
			// Any unrecognised type string, including a level, ends up here as code 0.
			this.type = 0;
			this.planets = new GlyphMetrics[3];
		}
	}
	
	public final boolean isAvailable() {
		boolean ret = true;
		// Levels open once medal 0 of their requirement is earned; modules, specialists and
		// weapons are always available.
		if(type == 0) {
			ret = requirement.isMedalEarned(0);
		} else if(type == 3) {
			// warpgates are never available
			ret = false;
		}
		
		return ret;
	}
	
	public final void setRequirement(Level requirement) {
		this.requirement = requirement;
	}
	
	public final void setTech(Unlockable tech) {
		this.tech = tech;
	}

	public final void setSpecialist(Specialist specialist) {
		this.specialist = specialist;
	}	

	public final void addConnection(int toNode) {
		// This node's id is always nodeA, but Connection equality ignores direction, so a reverse
		// link added from the other node compares equal.
		connections.add(new Connection(nodeId, toNode));
	}
	
	public final ArrayList<Connection> getConnections() {
		return connections;
	}
	
	public final int getNodeId() {
		return nodeId;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
	
	public final int getType() {
		return type;
	}
	
	public final Level getRequirement() {
		return requirement;
	}
	
	public final Unlockable getTech() {
		return tech;
	}
	
	public final Specialist getSpecialist() {
		return specialist;
	}
	
	public final void setWeapon(Turret weapon) {
		this.weapon = weapon;
	}
	
	public final Turret getWeapon() {
		return weapon;
	}
	
	public final void setUnlockInfo(String name, String description) {
		unlockInfo = new LogMessage(name, description);
	}
	
    public final LogMessage getUnlockInfo() {
		return unlockInfo;
	}
	
	public final boolean isComplete() {
		boolean ret = false;
		
		switch(type) {
		case 0:
			ret = requirement.areObjectivesMet();
			break;
			
		case 1:
			ret = SaveData.isModuleUnlocked(tech);
			break;
			
		case 4:
			// Only launcher and laser have their own SaveData flags; the weapon must be set before
			// this runs.
			if(weapon.getName().equals("launcher")) {
				ret = SaveData.isLauncherUnlocked();
				break;
			} else if(weapon.getName().equals("laser")) {
				ret = SaveData.isLaserUnlocked();
				break;
			}
			// any other weapon kind falls through to the specialist check
			
		case 2:
			ret = SaveData.isSpecialistUnlocked(specialist);
			break;
		}
		
		return ret;
	}
	
	public final boolean isPurchased() {
		// Purchase state is keyed by the node id, not by the node's payload.
		return SaveData.isSystemDiscovered(nodeId);
	}
}
