package uk.co.quasatro.quasatro;

/**
 * A point on the level with a health value, used for asteroids and for broken and damaged
 * squares.
 */
public final class Spawn {
	// Reference to the level the point belongs to
	final Level level;
	// Position of the point
	Point position;
	// Health for this point
	int health;

	public Spawn(Level level, int x, int y, int health) {
		this.level = level;
		this.position = new Point(x, y);
		this.health = health;
	}
}
