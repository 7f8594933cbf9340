/*
 * Expands or collapses a tapped logbook entry by passing its position to the list's adapter.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.widget.AdapterView;

final class LogItemClickListener implements AdapterView.OnItemClickListener
{
	final   LogFragment    owner;
	
	LogItemClickListener(final LogFragment aOwner) {
		super();
		
		owner   = aOwner;
	}
	
    /**
     * The adapter is read from the clicked list and cast, so this works only on a list backed by
     * LogAdapter.
     */
    @Override
    public final void onItemClick(final AdapterView<?> aAdapterView,
    		final View aView,
    		final int aPosition,
    		final long aId)
    {
    	((LogAdapter) aAdapterView.getAdapter()).toggleExpanded(aPosition);
    }
}
