/*
 * Hides the loading layout when its fade-out ends. A view animation does not change the view's
 * visibility, so without GONE the layout would be drawn again after the fade. Repeat and start
 * events are ignored.
 */
package uk.co.quasatro.quasatro;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

final class LoadingAnimationListener implements Animation.AnimationListener {
    final LoadingScreenHider parent;
    private final LinearLayout layout;

    LoadingAnimationListener(final LoadingScreenHider loadingScreenHider, final LinearLayout loadingLayout) {
        parent = loadingScreenHider;
        layout = loadingLayout;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        layout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
