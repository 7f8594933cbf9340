package uk.co.quasatro.quasatro;

import android.view.View;

final class ContextButtonListener implements View.OnClickListener {
	
	final ContextButtons buttons;
	
	ContextButtonListener(ContextButtons c) {
		buttons = c;
	}
	
	@Override
	public final void onClick(View v) {
		// Any view other than the three context buttons is ignored.
		switch(v.getId()) {
			case R.id.context_button1:
				buttons.hud.onContextButton1Click();
				break;
			case R.id.context_button2:
				buttons.hud.onContextButton2Click();
				break;
			case R.id.context_button3:
				buttons.hud.onContextButton3Click();
				break;
		}
	}

}
