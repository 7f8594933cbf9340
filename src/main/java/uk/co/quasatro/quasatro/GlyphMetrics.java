package uk.co.quasatro.quasatro;

public final class GlyphMetrics {

	/**
	 * Ring letter (A for ring 0), used with the type in the planet's animation name.
	 */
	char ring;

	int type;
	double angle;

	double speed;

	public GlyphMetrics(char ring, int type, int angle, double speed) {
		this.ring = ring;
		this.type = type;
		this.angle = angle;
		this.speed = speed;
	}
}
