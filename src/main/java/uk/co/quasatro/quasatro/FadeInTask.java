/*
 * Timer task behind a fade-in. Each run raises the MusicHandler fade level by one step. At full
 * level it stops its own timer and clears cancelPause.
 */
package uk.co.quasatro.quasatro;

import java.util.Timer;
import java.util.TimerTask;

final class FadeInTask extends TimerTask
{
    final MusicHandler music;
    private final Timer timer;

    FadeInTask(MusicHandler music, Timer timer)
    {
        this.music = music;
        this.timer = timer;
    }

    @Override
    public final void run()
    {
        music.adjustFade(1);

        if (music.fadeLevel == 100)
        {
            timer.cancel();
            timer.purge();
            music.cancelPause = false;
            GameLog.debug("MusicHandler", "cancelPause = false");
        }
    }
}
