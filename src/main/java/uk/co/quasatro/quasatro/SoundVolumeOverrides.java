/*
 * Holds fixed per-sound volume multipliers that SoundManager.playSoundScaled applies, keyed by
 * SoundManager's sound array objects; values below 1 quieten a clip, while 1.2 raises
 * bigBoomSound.
 */
package uk.co.quasatro.quasatro;

import java.util.HashMap;

@SuppressWarnings("serial")
final class SoundVolumeOverrides extends HashMap<int[], Float> {

    SoundVolumeOverrides() {
        put(SoundManager.collideSound, 0.7f);
        put(SoundManager.rewardSound, 0.2f);
        put(SoundManager.platformSound, 0.7f);
        put(SoundManager.fragmentInSound, 0.2f);
        put(SoundManager.fragmentOutSound, 0.2f);
        put(SoundManager.fragmentInOutSound, 0.2f);
        put(SoundManager.unlockSound, 0.6f);
        put(SoundManager.bigBoomSound, 1.2f);
    }

}
