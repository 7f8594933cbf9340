package uk.co.quasatro.quasatro;

import android.view.View;

/** 
 * Listener for when the user chooses "yes" to going to forum 
 *
 */
final class ForumYesListener implements View.OnClickListener {

	/**
	 * Dialog fragment
	 */
	final GotoForumDialog forumFragment;
	
	/**
	 * Constructor
	 * @param dialog Dialog fragment
	 */
	ForumYesListener(final GotoForumDialog dialog) {
		forumFragment = dialog;
	}

	/**
	 * Fired when yes button is clicked
	 * @param view Parent view
	 */
	@Override
	public void onClick(final View view) {

		// Throws if no choice listener was set, and the dialog then stays open because dismiss is
		// never reached.
		forumFragment.choiceListener.onChoiceMade(true);
		// Dismisses only after the listener returns, so the listener runs while the dialog is
		// still showing.
		forumFragment.dismiss();

	}

}
