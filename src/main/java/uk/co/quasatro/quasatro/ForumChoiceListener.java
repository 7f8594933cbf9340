package uk.co.quasatro.quasatro;

/**
 * Interface for a listener when user makes a choice about going to forum
 *
 */
public interface ForumChoiceListener {
	
	/**
	 * Called when the user makes a choice
	 * @param choice Choice made, true = go to forum, false = don't
	 */
	public abstract void onChoiceMade(final boolean choice);
}
