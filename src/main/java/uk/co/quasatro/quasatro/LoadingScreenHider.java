/*
 * Ends the loading phase. It tells the HUD that loading is complete, then fades out the loading
 * layout, and the LoadingAnimationListener hides the layout when the fade ends. It touches views,
 * so it has to run on the UI thread.
 */
package uk.co.quasatro.quasatro;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

final class LoadingScreenHider implements Runnable {
    final Gameplay gameplay;

    LoadingScreenHider(final Gameplay gameplay) {
        this.gameplay = gameplay;
    }

    @Override
    public final void run() {
        GameLog.debug("BOTTLENECKS", "Closing loading screen.");
        gameplay.hud.onLoadingComplete();
        final LinearLayout loadingLayout = (LinearLayout) gameplay.findViewById(R.id.loading_layout);
        final Animation animation = AnimationUtils.loadAnimation(gameplay, R.anim.fade_out);
        loadingLayout.startAnimation(animation);
        animation.setAnimationListener(new LoadingAnimationListener(this, loadingLayout));
    }
}
