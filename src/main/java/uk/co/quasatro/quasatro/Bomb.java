package uk.co.quasatro.quasatro;

/**
 * A bomb placed on the level grid; value holds the damage passed to Level.addSpecialistNode.
 */
public final class Bomb {
	// Reference to the parent level
	final Level level;
	// Point of the bomb on the level
	Point position;
	// Value of the bomb
	int value;

	public Bomb(Level level, int x, int y, int value) {
		this.level = level;
		this.position = new Point(x, y);
		this.value = value;
	}
}
