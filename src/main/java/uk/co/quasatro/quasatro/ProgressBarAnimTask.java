/*
 * After a one-second pause and a reward sound, the background loop publishes a step every 20 ms
 * until the bar reaches targetProgress. Each step adds one to the bar on the UI thread.
 */
package uk.co.quasatro.quasatro;

import android.os.AsyncTask;
import android.widget.ProgressBar;

/**
 * AsyncTask to perform the animation of the unlock progress bar
 *
 */

final class ProgressBarAnimTask extends AsyncTask<Object, Object, Object>
{
	final TribeProgressFragment       owner;

	int             targetProgress;

	ProgressBar     progressBar;

	@Override
	protected final Object doInBackground(final Object... aParams)
	{
		return runAnimation();
	}

	@Override
	protected final void onProgressUpdate(final Object... aValues)
	{
		progressBar.incrementProgressBy(1);

		// Reset the progress bar if it's reached the end
		if (progressBar.getProgress() == progressBar.getMax() && targetProgress > progressBar.getProgress()) {
			progressBar.setProgress(0);
			targetProgress -= progressBar.getMax();
		}
	}

	public ProgressBarAnimTask(final TribeProgressFragment aOwner,
			final int aProgress,
			final ProgressBar aProgressBar)
	{
		super();

		owner               = aOwner;
		targetProgress      = aProgress;
		progressBar         = aProgressBar;
   }

	private Void runAnimation()
	{
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SoundManager.playSound(SoundManager.rewardSound);

		while (progressBar.getProgress() < targetProgress)
		{
			publishProgress();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
