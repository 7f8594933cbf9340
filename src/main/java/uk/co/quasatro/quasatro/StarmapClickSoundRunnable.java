/*
 * Plays the standard click sound on the root layout. StarmapScreen.onSystemSelected posts it to
 * the UI thread, because that method can be called from a tap thread.
 */
package uk.co.quasatro.quasatro;

import android.view.SoundEffectConstants;

final class StarmapClickSoundRunnable implements Runnable {
    final StarmapScreen screen;
    StarmapClickSoundRunnable(StarmapScreen screen) { this.screen = screen; }
    @Override
    public void run() {
        screen.root.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
