package uk.co.quasatro.quasatro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose compound drawables (the power or badge icon beside the number) are drawn at the
 * height of its text.
 */
public class ImageTextView extends TextView
{
	public ImageTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sizes the compound drawables to the text height, keeping their aspect ratio. Call after
	 * setText or setCompoundDrawables.
	 */
	public final void refresh()
	{
		Drawable[] drawables = getCompoundDrawables();
		// The text size is in pixels, so the drawables are sized in pixels too.
		int height = Math.round(getTextSize());
		for (Drawable drawable : drawables)
		{
			if (drawable != null)
			{
				// A drawable with no intrinsic size is drawn square.
				int width = height;
				if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
				{
					// Integer division rounds down. Example: a 30 by 32 drawable beside 20 px text
					// is 20 * 30 / 32 = 18 px wide.
					width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
				}
				drawable.setBounds(0, 0, width, height);
			}
		}
		// Setting the drawables again makes the view take the new bounds. The order is left, top,
		// right, bottom.
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
}
