package uk.co.quasatro.quasatro;

import com.b.font.Scene;

/**
 * Projectiles represent objects that are launched by weapons on a Square.
 */
public class Projectile {

	private int x;
	private int y;
	private int startX;
	private int startY;
	private int damage;
	private int speed;
	private int elapsed;
	private int angle;
	private int maxRange;
	private int totalDistance;
	private int segmentIndex;
	private int segmentDistance;
	private int[] segmentLengths;
	private int[] segmentTurns;
	private int baseSpeed;
	private int displayAngle;
	private boolean turning;

	private Turret weaponType;
	private Design planet;
	private Square source;

	public Projectile(Turret weaponType, int startX, int startY, int angle, Design planet, int damage, int speed, 
			Square source, int range, int[] pattern, int[] segmentTurns) {
		this.weaponType = weaponType;

		// Start position
		x = startX;
		y = startY;
		this.startX = startX;
		this.startY = startY;

		// Angle and planet
		this.angle = angle;
		this.planet = planet;

		// Weapon Performance
		this.damage = damage;
		this.speed = speed;

		this.source = source;
		elapsed = 0;
		maxRange = range;

		// Take a copy of the segment schedule.
		if (pattern != null) {
			segmentLengths = new int[pattern.length];
			this.segmentTurns = new int[segmentTurns.length];
			System.arraycopy(pattern, 0, segmentLengths, 0, pattern.length); // src, srcpos, dest, destpos, length
			System.arraycopy(segmentTurns, 0, this.segmentTurns, 0, segmentTurns.length);
		}

		baseSpeed = speed;
		displayAngle = angle;
	}

	/**
	 * Update the state of the projectile.
	 * 
	 * @param elapsed the time since the last update call
	 * @param board the host board object
	 */
	public final void update(long elapsed, GameState board) {
		double cellSize = 101;
		// The step is speed times seconds, never less than 2 units, so that slow or short frames
		// still move the projectile.
		int step = (int) (speed * elapsed / 1000);
		if (step < 2) step = 2;

		// Calculate final position for this time slice and move forward
		double dirX = MathUtil.sinDegrees(angle);
		double dirY = MathUtil.cosDegrees(angle);
		int deltaX = (int) (step * dirX);
		int deltaY = (int) (-step * dirY);
		// The distance travelled is measured as the larger axis step, not the true straight-line
		// length.
		int delta = Math.max(Math.abs(deltaX), Math.abs(deltaY));
		segmentDistance += delta;
		totalDistance += delta;
		this.x += deltaX;
		this.y += deltaY;

		this.elapsed += elapsed;

		// If segmented flight, check if we have reached end of a segment. If so, adjust state.
		if (segmentLengths != null && segmentIndex < segmentLengths.length) {

			// Within the last cell (101 units) of a segment the projectile slows down, by up to
			// 70%, and starts to rotate its drawn angle towards the turn.
			int rate = segmentDistance - (int) ((segmentLengths[segmentIndex] - 1) * cellSize);
			if (rate > 0) {
				speed = (int)(baseSpeed * (1 - 0.7 * (rate / (float) cellSize)));
				displayAngle = (int) (rate / (float) cellSize * segmentTurns[segmentIndex] + angle);
				turning = true;
			}

			// Past the end of the segment the position snaps exactly onto the line from the
			// segment start, which stops rounding drift from building up.
			if (segmentDistance > (segmentLengths[segmentIndex] * cellSize)) {
				// Snap to the end of the segment.
				this.x = (int) (startX + (segmentLengths[segmentIndex] * cellSize * MathUtil.sinDegrees(angle)));
				this.y = (int) (startY - (segmentLengths[segmentIndex] * cellSize * MathUtil.cosDegrees(angle)));

				// Take a turn.
				angle = angle + segmentTurns[segmentIndex];
				displayAngle = angle;

				// Restore speed.
				speed = baseSpeed;

				// Set new start position.
				segmentDistance = 0;
				startX = this.x;
				startY = this.y;
				segmentIndex++;
				turning = false;
			}
		}

		// The range is checked on the total path length across all segments.
		if (totalDistance > maxRange) board.onProjectileMiss(this);
	}
	
	public final boolean contains(int left, int right, int top, int bottom) {
		return (x >= left && x <= right && y >= top && y <= bottom);
	}
	
	public final void draw(Scene canvas, float iconSize, float offsetX, float offsetY) {
		int x = (int)(this.x * iconSize - offsetX);
		int y = (int)(this.y * iconSize - offsetY);

		// Ask the weapon type to draw this projectile for us
		weaponType.drawProjectile(canvas, this, x, y, iconSize);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getDamage() {
		return damage;
	}

	public final Design getPlanet() {
		return planet;
	}

	public final Square getSource() {
		return source;
	}

	public final int getAngle() {
		return angle;
	}

	public final Turret getWeaponType() {
		return weaponType;
	}

	public final int getElapsed() {
		return elapsed;
	}

	public final int getDisplayAngle() {
		return displayAngle;
	}

	public final boolean isTurning() {
		return turning;
	}
}
