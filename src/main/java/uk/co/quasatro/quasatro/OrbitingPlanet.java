package uk.co.quasatro.quasatro;

public final class OrbitingPlanet {

	/**
	 * Holds the size data for a single character.
	 */
	char ring;

	int type;
	double angle;

	double spacing;

	public OrbitingPlanet(char ring, int type, int angle, double spacing) {
		this.ring = ring;
		this.type = type;
		this.angle = angle;
		this.spacing = spacing;
	}
}
