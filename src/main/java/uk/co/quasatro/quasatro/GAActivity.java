package uk.co.quasatro.quasatro;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity that ties the analytics session to the time the activity is visible.
 */
public class GAActivity extends FragmentActivity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		// Starts after super.onStart and stops after super.onStop, so each visible span has one
		// session.
		Analytics.startSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Analytics.stopSession();
	}
}
