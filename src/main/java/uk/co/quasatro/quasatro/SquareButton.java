/*
 * Image button that ignores the width it is offered and measures itself as a square whose side is
 * the given height.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SquareButton extends ImageButton 
{
	public SquareButton(Context context, AttributeSet attribs, int defStyle)
	{
		super(context, attribs, defStyle);
	}

	public SquareButton(Context context, AttributeSet attribs)
	{
		super(context, attribs);
	}

	public SquareButton(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For example, a height spec of 48 px gives a 48 by 48 button.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(height, height);
	}
}
