/*
 * Vertical progress bar built from the stock horizontal one with width and height swapped.
 * Measuring and size changes pass super the swapped values, and drawing rotates the canvas so the
 * bar fills from the bottom upward.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int savedWidth;
	private int savedHeight;
	private int savedOldWidth;
	private int savedOldHeight;

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Super gets the swapped sizes, while the real ones are saved so that setProgress can
		// replay them.
		super.onSizeChanged(height, width, oldHeight, oldWidth);
		savedWidth = width;
		savedHeight = height;
		savedOldWidth = oldWidth;
		savedOldHeight = oldHeight;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the counter-clockwise turn, shifting by the view height puts the bar's start at
		// the bottom edge.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		if(progress>=0)
			super.setProgress(progress);
		else
			super.setProgress(0);
		// Negative progress is clamped to 0. The saved sizes, all 0 before the first size change,
		// are then replayed through onSizeChanged.
		onSizeChanged(savedWidth, savedHeight, savedOldWidth, savedOldHeight);
	}
}
