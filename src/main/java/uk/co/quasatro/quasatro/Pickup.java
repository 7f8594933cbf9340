package uk.co.quasatro.quasatro;

/**
 * Shared type for pickups, gates and walls. value is money for a pickup and health for gates and
 * walls.
 */
public final class Pickup {
	// Reference to the parent level
	final Level level;
	// Point of the pickup on the level
	Point position;
	// Value, e.g. pickup value or wall health
	int value;

	public Pickup(Level level, int x, int y, int value) {
		this.level = level;
		this.position = new Point(x, y);
		this.value = value;
	}
}
