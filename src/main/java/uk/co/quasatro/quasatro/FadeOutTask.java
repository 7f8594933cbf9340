/*
 * Timer task behind a fade-out, run repeatedly on the timer that MusicHandler.pause creates. Each
 * run lowers the fade level one step. At zero it pauses the player and stops the timer, releases
 * the player if a stop was requested meanwhile, and clears paused.
 */
package uk.co.quasatro.quasatro;

import java.util.Timer;
import java.util.TimerTask;

final class FadeOutTask extends TimerTask
{
    final MusicHandler music;
    private final Timer timer;

    FadeOutTask(MusicHandler music, Timer timer)
    {
        this.music = music;
        this.timer = timer;
    }

    @Override
    public final void run()
    {
    	// Set when play is called mid-fade. The fade-out is abandoned without pausing, and the
    	// volume is left as play set it.
    	if (music.cancelPause)
    	{
    		music.paused = false;
            GameLog.debug("MusicHandler", "Cancelling pause");
            timer.cancel();
            timer.purge();
    	}
    	else
    	{
	        music.adjustFade(-1);
	
	        if (music.fadeLevel == 0)
	        {
	        	if (music.player.isPlaying())
	        	{
	        		music.player.pause();
	        		GameLog.debug("MusicHandler", "Pausing music");
	        	}
	        	else
	        	{
	        		GameLog.debug("MusicHandler", "Music already paused");
	        	}
	        	
	            timer.cancel();
	            timer.purge();
	
	            if (music.stopPending)
	            {
	            	GameLog.debug("MusicHandler", "Stop is true, releasing...");
	                music.release();
	            }
	            
	            music.paused = false;
	            GameLog.debug("MusicHandler", "Pausing = false");
	        }
    	}
    }
}
