package uk.co.quasatro.quasatro;

public final class OrbitingPlanet {

	/**
	 * Holds the size data for a single character.
	 */
	char ring;

	int type;
	double baseWidth;

	double spacing;

	public OrbitingPlanet(char ring, int type, int baseWidth, double spacing) {
		this.ring = ring;
		this.type = type;
		this.baseWidth = baseWidth;
		this.spacing = spacing;
	}
}
