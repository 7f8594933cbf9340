package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The three action buttons for the selected map object; the object fills them in through its
 * populateButtons, and a press is queued on the GuiController.
 */
public final class ContextButtons extends LinearLayout {

	public ContextButtons(Context context) {
		super(context);
	}

	public ContextButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Binds the buttons to the controller that queues their presses. */
	public final void setGuiController(GuiController theHud) {
		// Must run after the layout is inflated. Until then buttons is null, and hideAll,
		// setButtonsEnabled and getButton throw.
		hud = theHud;
		buttons = new TextImageButton[] {
				(TextImageButton) findViewById(R.id.context_button1),
				(TextImageButton) findViewById(R.id.context_button2),
				(TextImageButton) findViewById(R.id.context_button3) };
		ContextButtonListener listener = new ContextButtonListener(this);
		for (TextImageButton button : buttons) {
			button.setOnClickListener(listener);
		}
	}

	/** Shows the buttons of an object the player owns; other objects get none. */
	public final void showButtons(MapObject theObject, Design thePlayer) {
		// Compared by identity, so only the player's own Design object shows the buttons.
		if (theObject.getPlanet() == thePlayer) {
			setVisibility(View.VISIBLE);
			theObject.populateButtons(this);
		} else {
			hideButtons();
		}
	}

	/** Hides the whole button row. */
	public final void hideButtons() {
		// INVISIBLE keeps the row's space, so the surrounding layout does not move.
		setVisibility(View.INVISIBLE);
	}

	/** Hides each of the three buttons. */
	public final void hideAll() {
		for (TextImageButton button : buttons) {
			button.setVisibility(View.INVISIBLE);
		}
	}

	public final void setButtonsEnabled(boolean theState) {
		for (TextImageButton button : buttons) {
			button.setEnabled(theState);
		}
	}

	/** May be called from the game loop thread, so the views are changed on the UI thread. */
	public final void clearSelection() {
		post(new Runnable() {
			@Override
			public void run() {
				for (TextImageButton button : buttons) {
					button.setSelected(false);
				}
			}
		});
	}

	/** Index 0 to 2 for context_button1 to context_button3. */
	public final TextImageButton getButton(int theIndex) {
		// An index outside 0 to 2 throws.
		return buttons[theIndex];
	}

	// *************************************************************
	// ATTRIBUTES
	// *************************************************************

	GuiController hud;
	private TextImageButton[] buttons;
}
