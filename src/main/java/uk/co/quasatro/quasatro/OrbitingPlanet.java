package uk.co.quasatro.quasatro;

public final class OrbitingPlanet {

	/**
	 * Holds the size data for a single character.
	 */
	char ring;

	int type;
	double angle;

	double speed;

	public OrbitingPlanet(char ring, int type, int angle, double speed) {
		this.ring = ring;
		this.type = type;
		this.angle = angle;
		this.speed = speed;
	}
}
