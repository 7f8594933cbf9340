package uk.co.quasatro.quasatro;

import com.b.font.Scene;

/**
 * A map object that holds one Specialist, links to up to four neighbouring nodes and sits on the
 * corner of four squares.
 */
public class Node extends MapObject {

	private Node topNode;
	private Node bottomNode;
	private Node leftNode;
	private Node rightNode;

	private Specialist weapon;

	private int timer = 0;

	private boolean destroyed = false;
	private boolean marked;
	private boolean powerCore = false;
	private final String state = "idle";

	private Square topLeftSlot;
	private Square topRightSlot;
	private Square bottomLeftSlot;
	private Square bottomRightSlot;

	public Node(int x, int y, Design planet, Specialist weapon) {
		this.x = x;
		this.y = y;
		this.planet = planet;
		this.weapon = weapon;
		GameLog.info("Node", "Node created at: (" + x + "," + y + ")");
	}

	public final void setSlots(Square topLeftSlot, Square topRightSlot,
			Square bottomRightSlot, Square bottomLeftSlot) {
		this.bottomRightSlot = bottomRightSlot;
		this.bottomLeftSlot = bottomLeftSlot;
		this.topLeftSlot = topLeftSlot;
		this.topRightSlot = topRightSlot;
	}

	/**
	 * The weapon fires its effects once the accumulated time reaches its maximum progress, then
	 * the timer restarts at zero; any time beyond the maximum is dropped.
	 */
	public final void advance(long elapsed, GameState board) {
		timer += (int) elapsed;
		if (timer >= weapon.getMaxProgress()) {
			weapon.applyEffects(this, board);
			timer = 0;
		}
	}
	
	public final void drawIcon(Scene canvas, int unitSize, float iconSize, float offsetX, float offsetY) {
		int x = (int)(this.x * unitSize - offsetX);
		int y = (int)(this.y * unitSize - offsetY);

		String no = "no specialist";

		// Both names are compared by reference, not by content, so this only matches the same
		// string instances.
		if (weapon.name != no && weapon.name != "powercore node") {
			// Weapons other than the empty and power core ones draw the empty node animation first
			// as a base under their own icon.
			GameData.getAnimation(no + planet).frameAtTime(timer).draw(canvas, x, y, iconSize, iconSize, 0);
		}
		GameData.getAnimation(weapon.name + planet).frameAtTime(timer).draw(canvas, x, y, iconSize, iconSize, 0);
	}

	@Override
	public final void drawNode(Scene canvas, int unitSize, float iconSize,
			float offsetX, float offsetY, SpriteAnimator spriteAnimator,
			String opacitySuffix, boolean aiming, int aimCode, GameState board) {
		spriteAnimator.drawSprite(canvas, (int) (x * unitSize - offsetX), (int) (this.y * unitSize - offsetY), "node" + opacitySuffix, iconSize, 0);
	}
	
	public final Specialist getWeapon() {
		return weapon;
	}
	
	public final void markDestroyed() {
		destroyed = true;
	}
	
	public final boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Release the weapon on this node and remove the node from its squares and the board.
	 * @param board the current game instance
	 */
	public final void remove(GameState board) {
		if (!powerCore) assignWeapon(board, 0);

		// Every slot must be set before this is called, because each one is dereferenced without a
		// null check.
		bottomRightSlot.removeNode("bottomRightNode",board);
		bottomLeftSlot.removeNode("bottomLeftNode",board);
		topRightSlot.removeNode("topRightNode",board);
		topLeftSlot.removeNode("topLeftNode",board);
		
		board.deleteObject(this);
	}
	
	/**
	 * The node is removed only once none of its non-null slots is intact, and the planet's plan is
	 * then switched off.
	 */
	public final void removeIfNoIntactSquare(GameState board) {
		boolean foundIntactSquares = (topLeftSlot != null && !topLeftSlot.isBroken() ||
				topRightSlot != null && !topRightSlot.isBroken() ||
				bottomLeftSlot != null && !bottomLeftSlot.isBroken() ||
				bottomRightSlot != null && !bottomRightSlot.isBroken());

		if (!foundIntactSquares) {
			remove(board);
			if (getPlanet().hasPlan()) getPlanet().getPlan().setEnabled(false);
		}
	}

	@Override
	public void fire(GameState board, int index) {
		weapon.applyChoice(this, index, board);
	}

	@Override
	public String getLabel() {
		return weapon.describe(planet);
	}

	@Override
	public int getIconId() {
		return weapon.getImageId();
	}

	@Override
	public void populateButtons(ContextButtons controller) {
		weapon.configureButtons(planet, controller);
	}

	@Override
	public void updateProgressBar(TextProgressBar pi) {
		weapon.updateProgressBar(pi, this);
	}

	public final void setBottomNode(Node bottomNode) {
		this.bottomNode = bottomNode;
	}

	public final void setTopNode(Node topNode) {
		this.topNode = topNode;
	}

	public final void setRightNode(Node rightNode) {
		this.rightNode = rightNode;
	}

	public final void setLeftNode(Node leftNode) {
		this.leftNode = leftNode;
	}

	public final Node getBottomNode() {
		return bottomNode;
	}

	public final Node getTopNode() {
		return topNode;
	}

	public final Node getRightNode() {
		return rightNode;
	}

	public final Node getLeftNode() {
		return leftNode;
	}

	public final boolean hasBottomLink() {
		// A link needs both a neighbour and at least one intact square along the shared edge. A slot
		// is named after the corner this node takes on that square, so the squares below the node
		// are its top slots. Both slots must not be null.
		return bottomNode != null && (!topRightSlot.isBroken() || !topLeftSlot.isBroken());
	}

	public final boolean hasTopLink() {
		return topNode != null && (!bottomRightSlot.isBroken() || !bottomLeftSlot.isBroken());
	}

	public final boolean hasLeftLink() {
		return leftNode != null && (!bottomRightSlot.isBroken() || !topRightSlot.isBroken());
	}

	public final boolean hasRightLink() {
		return rightNode != null && (!bottomLeftSlot.isBroken() || !topLeftSlot.isBroken());
	}

	public final boolean isMarked() {
		return marked;
	}

	public final void setMarked(boolean marked) {
		this.marked = marked;
	}

	public final boolean isPowerCore() {
		return powerCore;
	}

	/**
	 * All four slots must be set, because each square is given the power core occupant.
	 */
	public final void upgradeWeapon(PowerCoreNode weapon, PowerCoreWeapon coreTurret) {
		this.weapon = weapon;
		this.powerCore = true;
		this.bottomRightSlot.replaceOccupant(coreTurret);
		this.bottomLeftSlot.replaceOccupant(coreTurret);
		this.topRightSlot.replaceOccupant(coreTurret);
		this.topLeftSlot.replaceOccupant(coreTurret);
	}

	public final Square getBottomRightSlot() {
		return bottomRightSlot;
	}

	public final Square getBottomLeftSlot() {
		return bottomLeftSlot;
	}

	public final Square getTopRightSlot() {
		return topRightSlot;
	}

	public final Square getTopLeftSlot() {
		return topLeftSlot;
	}

	/**
	 * Attempts to assign a weapon to this node. Detaches any
	 * weapon that was previously assigned.
	 * 
	 * @param board the current game instance
	 * @param index the weapon index on the button panel
	 *
	 * @return success code:
	 * 0 if the weapon was already assigned to this node
	 * 1 if there were no slots available, or this is a power core node
	 * 2 if there was not enough money
	 * 3 if the weapon was assigned successfully
	 */
	public final int assignWeapon(GameState board, int index) {
		int returncode = 3;
		Specialist oldWeapon = weapon;

		if (!powerCore) {
			// Picking the weapon that is already assigned changes nothing and returns 0.
			if (planet.getWeapon(index) == weapon) {
				returncode = 0;
			}
			else if (planet.useWeapon(index)) {
				// Detach the old weapon and add the new one to this node.
				oldWeapon.removeFromNode(this);
				weapon = planet.getWeapon(index);

				if (weapon != null) {
					if (planet == board.getLocalPlayer()) {
						SoundManager.playSound(SoundManager.yesSounds);
					}
				}
				board.notifyHudChanged();
			}
			else {
				// The second path clears finished triggers before swapping, while the first path
				// does not.
				if (planet.tryUseWeapon(index)) {
					board.removeFinishedTriggers();
					oldWeapon.removeFromNode(this);
					weapon = planet.getWeapon(index);
					if (weapon != null) {
						if (planet == board.getLocalPlayer()) {
							SoundManager.playSound(SoundManager.yesSounds);
						}
					}
					board.notifyHudChanged();
				}
				else {
					// When no weapon can be used, a free slot means the cost was the reason (2);
					// otherwise there were no slots (1).
					if (planet.hasFreeSlot()) {
						if (planet == board.getLocalPlayer()) {
							board.showToast(R.string.notEnoughMoney);
							SoundManager.playSound(SoundManager.wrongSound);
						}
						returncode = 2;
					}
					else {
						if (planet == board.getLocalPlayer()) {
							board.showToast(R.string.notEnoughSlots);
							SoundManager.playSound(SoundManager.wrongSound);
						}
						returncode = 1;
					}
				}
			}
		}
		else {
			GameLog.warn("Node", "Warning: Attempted to reassign power core node.");
			returncode = 1;
		}

		return returncode;
	}

	public final int getTimer() {
		return timer;
	}
	
	public final void resetTimer() {
		timer = 0;
	}

	/**
	 * The slots come back in a fixed order: bottom-right, bottom-left, top-left, top-right.
	 */
	public final Square[] getAllSlots() {
		return new Square[]{bottomRightSlot, bottomLeftSlot, topLeftSlot, topRightSlot};
	}
}
