package uk.co.quasatro.quasatro;

import android.view.View;

/** 
 * Listener for when the user chooses "no" about going to the forum 
 *
 */
final class ForumNoListener implements View.OnClickListener {

	/**
	 * Dialog fragment
	 */
	final GotoForumDialog forumFragment;
	
	/**
	 * Constructor
	 * @param dialog Dialog fragment
	 */
	ForumNoListener(final GotoForumDialog dialog) {
		forumFragment = dialog;
	}

	/**
	 * Fired when no button is clicked
	 * @param view Parent view
	 */
	@Override
	public void onClick(final View view) {

		// Same null requirement as the yes listener: choiceListener must be set first or this
		// throws before dismiss.
		forumFragment.choiceListener.onChoiceMade(false);
		forumFragment.dismiss();
	}

}
