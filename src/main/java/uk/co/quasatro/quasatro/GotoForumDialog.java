package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Dialog asking whether the user wants to go to the forum
 *
 */
public final class GotoForumDialog extends DialogFragment {

	/**
	 * Null until setChoiceListener is called; both button listeners dereference it without a
	 * check, so it must be set before either button can be clicked.
	 */
	ForumChoiceListener choiceListener;
	
	private View rootView;

	/**
	 * Initialize the fragment
	 * @param savedInstanceState Saved instance state 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Called right after the superclass setup, before the view is built in onCreateView().
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	/**
	 * Create the UI for the fragment
	 * @param inflater Layout inflater
	 * @param container Parent container for UI
	 * @return UI view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflater is passed the container with no attach flag, unlike the tab fragments,
		// which pass false.
		rootView = inflater.inflate(R.layout.goto_forum, container);
		
		Button btnYes = (Button) rootView.findViewById(R.id.forumYes);
		Button btnNo = (Button) rootView.findViewById(R.id.forumNo);
		
		btnYes.setOnClickListener(new ForumYesListener(this));
		btnNo.setOnClickListener(new ForumNoListener(this));
		
		return rootView;
	
	}
	
	/**
	 * Set the listener for when the user makes a choice
	 * @param listener Listener for choice
	 */
	public void setChoiceListener(final ForumChoiceListener listener) {
		choiceListener = listener;
	}
}
