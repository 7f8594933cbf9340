package uk.co.quasatro.quasatro;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Task to start an animation for a given view and animation
 * (used when you need to delay the start of the animation).
 */
final class StartAnimationTask implements Runnable {
    // Reference to the main activity
    final Main activity;
    // Holds reference to the frame layout
    private final FrameLayout layout;
    // Animation to use
    private final Animation animation;

    /**
     * Initialises the task with a reference to the main activity, the layout and the animation.
     * @param activity the activity
     * @param layout the frame layout
     * @param animation the animation to use
     */
    StartAnimationTask(final Main activity, final FrameLayout layout,
            final Animation animation) {
        // The activity reference is stored but not used by run.
        this.activity = activity;
        // The layout and animation are fixed when the task is built and are started only when run
        // is called, which lets the caller post it with a delay.
        this.layout = layout;
        this.animation = animation;
    }

    /**
     * Starts the animation on the given layout.
     */
    public final void run() {
        // Activate animation
        layout.startAnimation(animation);
    }
}
