/*
 * Square image button that draws one line of white, shadowed monospace text over its image. Size,
 * offsets and text come from layout attributes at construction; setText and alignTextBottom change
 * them later and invalidate, so onDraw places the text again.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Custom button that shows text
 * 
 */
public class TextImageButton extends ImageButton
{
	private String text = "";
	private float textSize = 22;
	private float textOffsetY = 0;
	private float textOffsetX = 0;
	/**
	 * 0 centres the text, 3 places it at the left offset, 4 at the right offset; any other value
	 * leaves x at 0.
	 */
	private int horizontalAlign = 0;
	/**
	 * 0 centres the text, 1 puts the baseline textOffsetY above the bottom, 2 puts it textOffsetY
	 * from the top.
	 */
	private int verticalAlign = 0;
	private Paint textPaint = new Paint();
	
	public TextImageButton(Context context, AttributeSet attribs, int defStyle)
	{
		super(context, attribs, defStyle);
		initAttributes(context, attribs);
	}

	public TextImageButton(Context context, AttributeSet attribs)
	{
		super(context, attribs);
		initAttributes(context, attribs);
	}

	public TextImageButton(Context context)
	{
		super(context);
		initAttributes(context, null);
	}

	private final void initAttributes(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			// Reads the TextProgressBar styleable; the cases are attribute indices within that
			// styleable.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
			final int N = a.getIndexCount();
			int attr;
			for (int i=0; i<N; i++)
			{
				attr = a.getIndex(i);
				switch (attr)
				{
					// Text size
					case R.styleable.TextProgressBar_textSize:
						textSize = a.getFloat(attr, 22);
						break;
						// Text offset y
					case R.styleable.TextProgressBar_textOffsetY:
						textOffsetY = a.getFloat(attr, 0);
						break;
						// Text offset x
					case R.styleable.TextProgressBar_textOffsetX:
						textOffsetX = a.getFloat(attr, 0);
						break;
						// Text
					case R.styleable.TextProgressBar_text:
						text = a.getString(attr);
						break;
				}
			}
			a.recycle();
		}
		// Initialise drawing stuff
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(1, 1, 1, 0xAA000000);
		textPaint.setAntiAlias(true);
		// textSize is in scaled pixels: 22 at a scaledDensity of 2 gives 44 pixels.
		textPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTypeface(Typeface.MONOSPACE);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (text != null && ! text.equals(""))
		{
			float x = 0;
			float y = 0;
			// Measure the text
			float txtWidth = textPaint.measureText(text);
			// ascent is negative, so on a 100-pixel button with ascent -20, (100 + 20) / 2 puts
			// the baseline at 60 and the text spans 40 to 60, centred.
			float txtHeight = textPaint.ascent();
			// Calculate the position for the text
			switch (horizontalAlign)
			{
				case 0:
					x = (getWidth() - txtWidth) / 2 + textOffsetX;
					break;
				case 3:
					x = textOffsetX;
					break;
				case 4:
					// The offset counts in from the right edge: width 100, text 40 and offset 5
					// give x 55.
					x = getWidth() - txtWidth - textOffsetX;
					break;
			}
			switch (verticalAlign)
			{
				case 0:
					y = (getHeight() - txtHeight) / 2 + textOffsetY;
					break;
				case 1:
					y = getHeight() - textOffsetY;
					break;
				case 2:
					y = textOffsetY;
					break;
			}
			// Draw the text
			canvas.drawText(text, x, y, textPaint);
		}
	}
	
	public final void setText(String newText)
	{
		text = newText;
		invalidate();
	}
	
	public final void alignTextBottom()
	{
		verticalAlign = 1;
		// The baseline sits 7 pixels above the bottom edge.
		textOffsetY = 7;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Same square sizing as SquareButton: the side equals the given height.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(height, height);
	}
}
