package uk.co.quasatro.quasatro;

import android.view.SoundEffectConstants;

/**
 * Plays the click sound through the root view, so it must run on the UI thread.
 */
final class ClickSoundRunnable2 implements Runnable {
    final StarmapScreen screen;
    ClickSoundRunnable2(StarmapScreen screen) { this.screen = screen; }
    @Override
    public void run() {
        screen.root.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
