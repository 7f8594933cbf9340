/*
 * Finishes one medal animation on the win screen: it plays the reward sound, marks that mission
 * slot done and checks the OK button again. One instance is attached to each animation slot, and
 * setAnimationIndex must be called before its animation starts so that the right slot is marked.
 */
package uk.co.quasatro.quasatro;

import android.view.animation.Animation;

final class MissionAnimationListener implements Animation.AnimationListener {
    final LevelWinFragment fragment;
    private int animationIndex;

    MissionAnimationListener(final LevelWinFragment levelWinFragment) {
        fragment = levelWinFragment;
    }

    public final void setAnimationIndex(final int i) {
        animationIndex = i;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        SoundManager.playSound(SoundManager.rewardSound);
        fragment.missionDone[animationIndex] = true;
        fragment.updateOkButton();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public final void onAnimationStart(final Animation animation) {

    }
}
