package uk.co.quasatro.quasatro;

public final class OrbitingPlanet {

	/**
	 * Holds the size data for a single character.
	 */
	char symbol;

	int number;
	double baseWidth;

	double spacing;

	public OrbitingPlanet(char symbol, int number, int baseWidth, double spacing) {
		this.symbol = symbol;
		this.number = number;
		this.baseWidth = baseWidth;
		this.spacing = spacing;
	}
}
