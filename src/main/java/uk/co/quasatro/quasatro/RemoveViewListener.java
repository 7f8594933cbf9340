package uk.co.quasatro.quasatro;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Animation listener
 * Removes a view from its parent when the animation ends.
 */
final class RemoveViewListener implements Animation.AnimationListener {
    // Pointer to the main activity
    final Main activity;
    // Parent view pointer
    private final FrameLayout parent;
    // View removed upon completion
    private final FrameLayout view;

    /**
     * Initialises the listener with a reference to the main activity,
     * the parent view and the child view to remove.
     * @param activity the activity
     * @param parent the parent view
     * @param view the view to remove
     */
    RemoveViewListener(final Main activity, final FrameLayout parent,
            final FrameLayout view) {
        // The activity reference is stored but not used by the callbacks.
        this.activity = activity;
        this.parent = parent;
        this.view = view;
    }

    /**
     * The animation ended, so remove the view from its parent.
     * @param animation the animation (unused)
     */
    public final void onAnimationEnd(final Animation animation) {
        // Runs once the animation finishes, so the view stays visible until its exit animation has
        // ended.
        parent.removeView(view);
    }

    /**
     * Unused.
     * @param animation the animation (unused)
     */
    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * Unused.
     * @param animation the animation (unused)
     */
    public final void onAnimationStart(final Animation animation) {
    }
}
