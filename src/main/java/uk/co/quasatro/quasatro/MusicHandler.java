/*
 * Plays one looping track and fades its volume in or out on background timers, pausing or
 * releasing the player when a fade ends. loadTrack must run first, since play, pause and
 * refreshVolume use the player it creates. Fades run through FadeInTask and FadeOutTask, which
 * share fadeLevel, paused, cancelPause and stopPending with this class. paused marks a fade-out in
 * progress, and cancelPause tells a running fade-out to give up because play was called.
 * stopPending defers release until the fade-out has paused the player.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public final class MusicHandler
{
    /**
     * Static, so the ceiling read from SaveData is shared by every instance and reread on
     * construction and in refreshVolume.
     */
    private static float maxVolume;
    private static float minVolume = 0;
    private Context context;
    MediaPlayer player;
    /**
     * Fade position from 0 to 100, mapped to a volume by adjustFade.
     */
    int fadeLevel;
    boolean stopPending = false;
    boolean paused = false;
    boolean cancelPause = false;

    public MusicHandler(Context context)
    {
        this.context = context;
    	maxVolume = SaveData.getMusicScale();
    }
    
    public final void refreshVolume()
    {
    	maxVolume = SaveData.getMusicScale();
    	// Sets the full ceiling directly, whatever the current fade level.
    	player.setVolume(maxVolume, maxVolume);
    }

    public final void loadTrack(int track)
    {
    	player = MediaPlayer.create(context, track);
        player.setLooping(true);
    }

    public final void play(final int fadeTime)
    {
    	if (paused)
    	{
    		cancelPause = true;
    		paused = false;
    		GameLog.debug("MusicHandler", "cancelPause = true");
    	}

        if (fadeTime > 0)
        {
            fadeLevel = 0;
        }
        else
        {
            fadeLevel = 100;
        }

        // Applies the starting level before start, so a fade-in begins silent instead of at full
        // volume.
        adjustFade(0);

        if (!player.isPlaying ())
        {
        	player.start();
        	GameLog.debug("MusicHandler", "Starting music");
        }
        else
        {
        	GameLog.debug("MusicHandler", "Music already playing");
        }

        if (fadeTime > 0)
        {
            final Timer timer = new Timer(true);
            TimerTask fadeTask = new FadeInTask(this, timer);
            // The fade takes 100 steps of one level each, so it lasts about fadeTime milliseconds:
            // 2000 gives a step every 20 ms. Below 100, the step is raised to 1 ms.
            int interval = fadeTime / 100;

            if (interval == 0)
            {
                interval = 1;
            }

            timer.schedule(fadeTask,  interval, interval);
        }
    }

    public final void pause(final int fadeTime)
    {
    	if (cancelPause)
    	{
    		cancelPause = false;
    		GameLog.debug("MusicHandler", "cancelPause = false");
    	}

        paused = true;
        GameLog.debug("MusicHandler", "Pausing = true");
    	
        if (fadeTime > 0)
        {
            fadeLevel = 100;
        }
        else
        {
            fadeLevel = 0;
        }

        adjustFade(0);

        if (fadeTime > 0)
        {
            final Timer timer = new Timer(true);
            TimerTask fadeTask = new FadeOutTask(this, timer);
            int interval = fadeTime / 100;

            if (interval == 0)
            {
                interval = 1;
            }

            timer.schedule(fadeTask,  interval, interval);
        }
        else
        {
            // No fade: the player pauses at once, so a stop can release it.
            if (player.isPlaying())
            {
                player.pause();
            }
            paused = false;
        }
    }

    final void adjustFade(int adjust)
    {
        fadeLevel += adjust;

        if (fadeLevel < 0)
        {
            fadeLevel = 0;
        }
        else if (fadeLevel > 100)
        {
            fadeLevel = 100;
        }

        // Logarithmic curve so the fade sounds even to the ear
        float level = 1 - (float)Math.log(100 - fadeLevel) / (float)Math.log(100);

        // fadeLevel 0 gives volume 0, and 90 gives 1 - ln 10 / ln 100 = 0.5. At 100 the log of 0
        // is infinite, so the clamp brings the volume to maxVolume.
        if (level < minVolume)
        {
            level = minVolume;
        }
        else if (level > maxVolume)
        {
            level = maxVolume;
        }

        player.setVolume(level, level);
    }

    public final void stop()
    {
        if (paused)
        {
        	GameLog.debug("MusicHandler", "Pausing is true, stop = true");
            stopPending = true;
        }
        else
        {
        	GameLog.debug("MusicHandler", "Pausing is false, releasing...");
            release();
        }
    }

    final void release()
    {
        if (player != null)
        {
            player.release();
            GameLog.debug("MusicHandler", "...released!");
            player = null;
        }
    }

    public final void seekTo(int msec)
    {
        if (player != null)
        {
            player.seekTo(msec);
        }
    }
}
