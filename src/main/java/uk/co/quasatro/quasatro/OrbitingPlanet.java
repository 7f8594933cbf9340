package uk.co.quasatro.quasatro;

public final class OrbitingPlanet {

	/**
	 * Holds the size data for a single character.
	 */
	char ring;

	int number;
	double baseWidth;

	double spacing;

	public OrbitingPlanet(char ring, int number, int baseWidth, double spacing) {
		this.ring = ring;
		this.number = number;
		this.baseWidth = baseWidth;
		this.spacing = spacing;
	}
}
