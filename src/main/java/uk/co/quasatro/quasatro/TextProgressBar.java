package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that draws a line of text centred over it.
 * 
 */
public class TextProgressBar extends ProgressBar
{
	private String text;
	private Rect textBounds;
	private Paint textPaint;
	/**
	 * Every attribute falls back to the field default when it is absent.
	 */
	private float textSize = 10; // Text size in scaled pixels
	private boolean matchHeight = true;
	private float aspectRatio = 5;

	public TextProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public TextProgressBar(Context context)
	{
		super(context);
		initAttributes(context, null);
	}

	private void initAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
			final int N = a.getIndexCount();
			int attr;
			for (int i=0; i<N; i++)
			{
				attr = a.getIndex(i);
				switch (attr)
				{
					// Match height
					case R.styleable.TextProgressBar_matchHeight:
						matchHeight = a.getBoolean(attr, true);
						break;
					// Aspect ratio
					case R.styleable.TextProgressBar_aspectRatio:
						aspectRatio = a.getFloat(attr, 5);
						break;
					// Text size
					case R.styleable.TextProgressBar_textSize:
						textSize = a.getFloat(attr, 10);
						break;
				}
			}
			a.recycle();
		}
		text = "";
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
		textBounds = new Rect();
	}

	/** Draws the progress bar onto the canvas at the size and position of the View */
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Calculate position for text
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int x = getWidth() / 2 - textBounds.centerX();
		int y = getHeight() / 2 - textBounds.centerY();
		// Draw the text
		canvas.drawText(text, x, y, textPaint);
	}

	public synchronized final void setText(String newText)
	{
		text = newText;
		// Redraws the bar so the new text is drawn.
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		int height;
		// aspectRatio is width over height: matchHeight multiplies the height, e.g. 50 * 5 gives
		// width 250; otherwise the width is divided, e.g. 500 / 5 gives height 100. An aspect
		// ratio of 0 would break the second path.
		if (matchHeight)
		{
			height = MeasureSpec.getSize(heightMeasureSpec);
			width = (int) (height * aspectRatio);
		}
		else
		{
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = (int) (width / aspectRatio);
		}
		this.setMeasuredDimension(width, height);
	}
}
