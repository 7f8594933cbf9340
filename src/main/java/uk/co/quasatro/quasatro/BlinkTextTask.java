package uk.co.quasatro.quasatro;

import android.os.AsyncTask;
import android.view.View;

/**
 * Toggles the message text six times at 500 ms steps after a 500 ms delay, then may return to the
 * menu.
 */
final class BlinkTextTask extends AsyncTask<Object, Object, Object>
{
	final NewMessageFragment	owner;

	@Override
	protected final Object doInBackground(final Object... aParams)
	{
		return blinkLoop();
	}

	@Override
	protected final void onProgressUpdate(final Object... aValues)
	{
		// Each update flips visibility; six flips leave the text visible again.
		if (owner.textVisible)
		{
			owner.rootView.findViewById(R.id.newMessageText).setVisibility(View.INVISIBLE);
			owner.textVisible = false;
		}
		else
		{
			owner.rootView.findViewById(R.id.newMessageText).setVisibility(View.VISIBLE);
			owner.textVisible = true;
		}
	}

	BlinkTextTask(final NewMessageFragment	aOwner)
	{
		super();

		owner   = aOwner;
	}

	private Void blinkLoop()
	{
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Six toggles at 500 ms each, about 3.5 s in all with the first delay.
		for (int i=0; i<6; i++)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			publishProgress();
		}

		return null;
	}

	@Override
	protected final void onPostExecute(final Object aResult)
	{
		// This check and the call run on the UI thread once blinking ends; it returns to the menu
		// only when the menu state is still 16.
		if (owner.main.getMenuState() == 16)
		{
			owner.main.returnToMenu();
		}
	}
}
