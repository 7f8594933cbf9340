package uk.co.quasatro.quasatro;

import com.b.font.Scene;

/**
 * Provides functions to advance and draw sprites on a canvas over time.
 */
public final class SpriteAnimator {

	private int elapsed = 0;
	
	public final void drawSprite(Scene canvas, int x, int y, String name, float scale, int rotation) {
		GameData.getAnimation(name).frameAtTime(elapsed).draw(canvas, x, y, scale, scale, rotation);
	}

	public final void advance(long elapsed) {
		this.elapsed += elapsed;
		// The animation clock wraps after 4000 ms, so all sprite animations share this cycle.
		if (this.elapsed > 4000) this.elapsed = 0;
	}
	
	public final int getElapsed() {
		return elapsed;
	}
}
