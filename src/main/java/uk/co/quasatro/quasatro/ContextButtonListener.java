/*
 * Routes clicks from three context buttons, by view id, to the matching request method on the HUD
 * held by the given ContextButtons; a click from any other view does nothing.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class ContextButtonListener implements View.OnClickListener {
	
	final ContextButtons buttons;
	
	ContextButtonListener(ContextButtons c) {
		buttons = c;
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.context_button1:
				buttons.hud.requestContextButton1();
				break;
			case R.id.context_button2:
				buttons.hud.requestContextButton2();
				break;
			case R.id.context_button3:
				buttons.hud.requestContextButton3();
				break;
		}
	}

}
