/*
 * Plays short sound effects through one shared SoundPool. Each effect is an int array of loaded
 * sample ids, and playing it picks one element at random, so multi-element arrays give variants.
 * The final volume is the product of a per-sound override, the saved effects volume and the
 * caller's volume. loadSounds must run before any play call, initAudioManager before adjustVolume,
 * and refreshSfxVolume after the saved volume changes.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundManager {

    /**
     * Created only by loadSounds, so it is null before that runs.
     */
    private static SoundPool soundPool;
    private static AudioManager audioManager;
    /**
     * Applied to every play; refreshSfxVolume sets it from the saved volume.
     */
    public static float sfxVolume = 1f;
    public static int priority = 0;
    /**
     * Passed to every play: 0 plays once. playbackRate is multiplied by each call's own rate.
     */
    public static int loop = 0;
    public static float playbackRate = 1.0f;

    /**
     * These arrays are also the keys of volumeOverrides, so loadSounds fills them in place and
     * never replaces them.
     */
    public static int[] laserSounds = new int[3];
    public static int[] cannonSounds = new int[2];
    public static int[] explosionSounds = new int[2];
    public static int[] collideSound = new int[1];
    public static int[] launchSound = new int[1];
    public static int[] aimClunkSound = new int[1];
    public static int[] rewardSound = new int[1];
    public static int[] wrongSound = new int[1];
    public static int[] moneySound = new int[1];
    /**
     * Three one-element groups; the first two load the same raw file as separate samples.
     */
    public static int[][] whirrSounds = {new int[1], new int[1], new int[1]};
    public static int[] platformSound = new int[1];
    public static int[] yesSounds = new int[10];
    public static int[] unlockSound = new int[1];
    public static int[] fragmentInOutSound = new int[1];
    public static int[] fragmentInSound = new int[1];
    public static int[] fragmentOutSound = new int[1];
    public static int[] bigBoomSound = new int[1];

    public static void loadSounds(final Context context) {
        // Allows up to 10 simultaneous streams on the music stream; the last argument is the
        // source quality, passed as 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // SoundPool.load is asynchronous, so a sample played before it finishes decoding stays
        // silent.
        laserSounds[0] = soundPool.load(context, R.raw.laser1, 1);
        laserSounds[1] = soundPool.load(context, R.raw.laser2, 1);
        laserSounds[2] = soundPool.load(context, R.raw.laser3, 1);
        cannonSounds[0] = soundPool.load(context, R.raw.cannon1, 1);
        cannonSounds[1] = soundPool.load(context, R.raw.cannon2, 1);
        explosionSounds[0] = soundPool.load(context, R.raw.explosion1, 1);
        explosionSounds[1] = soundPool.load(context, R.raw.explosion2, 1);
        collideSound[0] = soundPool.load(context, R.raw.collide1, 1);
        launchSound[0] = soundPool.load(context, R.raw.launch, 1);
        aimClunkSound[0] = soundPool.load(context, R.raw.aim_clunk, 1);
        rewardSound[0] = soundPool.load(context, R.raw.reward, 1);
        wrongSound[0] = soundPool.load(context, R.raw.wrong, 1);
        moneySound[0] = soundPool.load(context, R.raw.money, 1);
        whirrSounds[0][0] = soundPool.load(context, R.raw.whirr_click_short, 1);
        whirrSounds[1][0] = soundPool.load(context, R.raw.whirr_click_short, 1);
        whirrSounds[2][0] = soundPool.load(context, R.raw.build_laser, 1);
        platformSound[0] = soundPool.load(context, R.raw.platform, 1);
        yesSounds[0] = soundPool.load(context, R.raw.yes1, 1);
        yesSounds[1] = soundPool.load(context, R.raw.yes2, 1);
        yesSounds[2] = soundPool.load(context, R.raw.yes3, 1);
        yesSounds[3] = soundPool.load(context, R.raw.yes4, 1);
        yesSounds[4] = soundPool.load(context, R.raw.yes5, 1);
        yesSounds[5] = soundPool.load(context, R.raw.yes6, 1);
        yesSounds[6] = soundPool.load(context, R.raw.yes7, 1);
        yesSounds[7] = soundPool.load(context, R.raw.yes8, 1);
        yesSounds[8] = soundPool.load(context, R.raw.yes9, 1);
        yesSounds[9] = soundPool.load(context, R.raw.yes10, 1);
        unlockSound[0] = soundPool.load(context, R.raw.unlock, 1);
        fragmentInOutSound[0] = soundPool.load(context, R.raw.fragment_in_out, 1);
        fragmentInSound[0] = soundPool.load(context, R.raw.fragment_in, 1);
        fragmentOutSound[0] = soundPool.load(context, R.raw.fragment_out, 1);
        bigBoomSound[0] = soundPool.load(context, R.raw.big_boom, 1);
    }

    public static void initAudioManager(final Context context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * int[] keys use identity equality, so only the exact array fields above match. Static fields
     * initialise in textual order, so those arrays already exist when SoundVolumeOverrides adds
     * them.
     */
    public static HashMap<int[], Float> volumeOverrides = new SoundVolumeOverrides();

    public static void playSound(final int[] sound) {
        playSoundScaled( sound, 1.0f, 1.0f );
    }

    public static void playSoundWithVolume(final int[] sound, final float volume) {
        playSoundScaled( sound, volume, 1.0f);
    }

    public static void playSoundScaled(final int[] sound, final float volume, final float rate) {
        float scaledVolume;
        // For example, rewardSound with sfxVolume 0.5 and volume 1 gives 0.2 × 0.5 = 0.1; a sound
        // without an override uses sfxVolume × volume.
        if (volumeOverrides.get(sound) != null) {
            scaledVolume = volumeOverrides.get(sound) * sfxVolume * volume;
        } else {
            scaledVolume = sfxVolume * volume;
        }
        // Math.random() is below 1, so the index runs from 0 to length−1, which is 0–9 for
        // yesSounds.
        int target = (int)(Math.random() * sound.length);

        soundPool.play(sound[target], scaledVolume, scaledVolume, priority, loop, playbackRate * rate);
    }

    public static void adjustVolume(final int direction) {
        // direction goes straight to AudioManager, for example ADJUST_RAISE or ADJUST_LOWER, and
        // FLAG_SHOW_UI shows the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    public static void refreshSfxVolume() {
        sfxVolume = SaveData.getSfxScale();
    }
}
