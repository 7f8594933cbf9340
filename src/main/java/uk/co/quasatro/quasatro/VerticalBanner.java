/*
 * Image view that takes the full height it is offered and sets its width to keep the drawable's
 * aspect ratio.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalBanner extends ImageView {

	public VerticalBanner(Context context) {
		super(context);
	}

	public VerticalBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The maths is integer, so it truncates: a 50x200 drawable given height 400 is 100 wide.
		// The width spec is ignored, and a drawable must be set.
		int width = (getDrawable().getIntrinsicWidth()*availableHeight)/getDrawable().getIntrinsicHeight();
		setMeasuredDimension(width, availableHeight);
	}
}
