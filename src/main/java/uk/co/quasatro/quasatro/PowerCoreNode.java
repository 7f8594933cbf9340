/*
 * Specialist for a power core node. Each time its progress reaches 2500 it pays the planet credits
 * equal to the planet's mass. It shows that progress in the bar, labels itself with the generation
 * amount and hides every context button.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.view.View;

public final class PowerCoreNode extends Specialist {

	public PowerCoreNode(Context context) {
		super(context, -2, "powercore node", "Your power core", "context_power_core_node", 0);

		explosion = new Tuning(2.5f, true, 5, 5, 3, 5, 0, 360, 0.8f, 2f, 0, 0);
	}

	@Override
	public final void applyEffects(Node node, GameState board) {
		node.getPlanet().earnCredits(node.getPlanet().getMass());

		// Node.advance also zeroes the timer after calling applyEffects.
		node.resetTimer();
	}

	@Override
	public final int getMaxProgress() {
		return 2500;
	}

	@Override
	public final String describe(Design planet) {
		return "Generation: " + planet.getMass();
	}

	@Override
	public final void updateProgressBar(TextProgressBar pi, Node node) {
		int timer = node.getTimer();
		// Matches getMaxProgress, so the bar is full at the moment of payout.
		pi.setMax(2500);
		pi.setProgress(timer);
		pi.setVisibility(View.VISIBLE);
	}

	@Override
	public final void configureButtons(Design planet, ContextButtons controller) {
		controller.hideAll();
	}
}
