package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the selected map object: its icon, label, description, health bar and progress bar.
 */
public final class ContextPanel extends LinearLayout {

	public ContextPanel(Context context) {
		super(context);
	}

	public ContextPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Obtains references to the child views. */
	public final void setUp() {
		// Must run before update, or the posted runnable finds null views.
		icon = (ImageView) findViewById(R.id.context_icon);
		label = (TextView) findViewById(R.id.context_label);
		description = (TextView) findViewById(R.id.context_desc);
		healthBar = (TextProgressBar) findViewById(R.id.context_health);
		progressBar = (TextProgressBar) findViewById(R.id.context_progress);
	}

	/**
	 * Runs on the game loop thread: the texts are read here and the views are changed on the UI
	 * thread, at most every 100 ms for the same object.
	 */
	public final void update(final MapObject theContext, long theDeltaTime,
			GameState theState) {
		// Example: with 16 ms steps the same object is refreshed on every 7th call (112 ms), since
		// 6 steps make only 96 ms.
		elapsed += theDeltaTime;
		// A null selection leaves the views as they were. lastContext becomes null, so the next
		// object is refreshed at once.
		if (theContext == null || (theContext == lastContext && elapsed < 100)) {
			lastContext = theContext;
			return;
		}
		lastContext = theContext;
		elapsed = 0;
		// The texts are read here on the game loop thread. The bars are read from the object on
		// the UI thread.
		final String labelText = theContext.getLabel();
		final String descText = theContext.describe(theState);
		post(new Runnable() {
			@Override
			public void run() {
				label.setText(labelText);
				description.setText(descText);
				theContext.updateHealthBar(healthBar);
				theContext.updateProgressBar(progressBar);
			}
		});
	}

	/** Shows the panel for a new selection; update fills in the texts and bars. */
	public final void showContext(MapObject theContext) {
		// Called on every HUD refresh, so the image is only set when it changes.
		int iconId = theContext.getIconId();
		if (iconId != shownIconId) {
			icon.setImageResource(iconId);
			shownIconId = iconId;
		}
		setVisibility(View.VISIBLE);
	}

	public final void hidePanel() {
		setVisibility(View.INVISIBLE);
	}

	// *************************************************************
	// ATTRIBUTES
	// *************************************************************

	private ImageView icon;
	private TextView label;
	private TextView description;
	private TextProgressBar healthBar;
	private TextProgressBar progressBar;
	private MapObject lastContext;
	private long elapsed;
	/**
	 * No resource id is -1, so the first showContext always sets the image.
	 */
	private int shownIconId = -1;
}
