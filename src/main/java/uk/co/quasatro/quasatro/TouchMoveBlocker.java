package uk.co.quasatro.quasatro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that swallows move events so the grid cannot scroll; taps and long presses still
 * reach it.
 */
final class TouchMoveBlocker implements View.OnTouchListener
{
    final EnemyTechButtonListener   listener;

    TouchMoveBlocker(final EnemyTechButtonListener aListener)
    {
        super();

        listener    = aListener;
    }

    @Override
    public final boolean onTouch(final View aView, final MotionEvent aEvent)
    {
        // Prevents the grid view from scrolling
        if (aEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Consuming ACTION_MOVE stops the view from scrolling.
            return true;
        }
        else
        {
            // Every other action falls through to the view's normal handling.
            return false;
        }
    }
}
