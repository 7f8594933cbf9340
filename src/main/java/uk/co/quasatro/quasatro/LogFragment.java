/*
 * Shows the logbook. Entries are listed through a LogAdapter, a tap toggles an entry's expansion,
 * and the dismiss button returns to the menu. The activity is cast to Main in onCreate, before
 * onCreateView uses it to build the adapter.
 */
package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

public final class LogFragment extends Fragment
{

	Main main;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before onCreateView runs, because the adapter and the dismiss listener reach
		// the activity through this field.
		main		= (Main) getActivity();
	}

	private LogAdapter	logAdapter;

	/**
	 * Logbook Log
	 */
    private View rootView;

    @Override
    public final View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated properly.
        rootView = aInflater.inflate(R.layout.log, aContainer, false);

        final ListView list = (ListView)rootView.findViewById(R.id.logList);

        logAdapter  = new LogAdapter(main, list);
        list.setAdapter(logAdapter);
        list.setOnItemClickListener(new LogItemClickListener(this));

        // Perform this after adapter has been set on listview
        logAdapter.expandFirstUnread();

        final ImageButton dismissImageButton = ((ImageButton) rootView.findViewById(R.id.dismiss_level_button));
        dismissImageButton.setOnClickListener(new LogDismissClickListener(this));

        return rootView;
    }
}
