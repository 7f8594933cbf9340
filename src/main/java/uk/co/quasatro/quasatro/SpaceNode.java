/*
 * Node for an empty space cell, created with no weapon. It shows the space icon and no label. It
 * offers a single hull button priced 100 and hides the next two buttons. Firing asks the board to
 * build a node at the selected cell and then refresh the HUD.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

public class SpaceNode extends Node {

	public SpaceNode(int x, int y, Design planet) {
		super(x, y, planet, null);
	}

	@Override
	public final int getIconId() {
		return R.drawable.space;
	}

	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final void populateButtons(ContextButtons controller) {
		controller.getButton(0).setImageResource(R.drawable.button_hull);
		controller.getButton(0).setText("100");
		controller.getButton(0).setVisibility(View.VISIBLE);
		controller.getButton(1).setVisibility(View.INVISIBLE);
		controller.getButton(2).setVisibility(View.INVISIBLE);
	}

	@Override
	public final void fire(GameState board, int i) {
		// The button index is ignored, so any press builds.
		board.buildNodeAtSelected();
		board.notifyHudChanged();
	}

	@Override
	public final void updateProgressBar(TextProgressBar pi) {
		pi.setVisibility(View.INVISIBLE);
	}
}
