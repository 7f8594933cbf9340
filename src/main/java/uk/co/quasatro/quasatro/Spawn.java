package uk.co.quasatro.quasatro;

/**
 * A timed point on the level, used for spawns, checkpoints and bonuses. delay keeps whatever the
 * caller passed.
 */
public final class Spawn {
	// Reference to the level the point belongs to
	final Level level;
	// Position of the point
	Point position;
	// Delay for this point
	int delay;

	public Spawn(Level level, int x, int y, int delay) {
		this.level = level;
		this.position = new Point(x, y);
		this.delay = delay;
	}
}
