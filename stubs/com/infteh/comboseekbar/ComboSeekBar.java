/*
 * Stand-in for the ComboSeekBar of the infteh library: a seek bar with one position per label,
 * the labels written under their positions. Written from SettingsFragment's calls:
 * setLabels(labels) sets the positions, setSelection(index) moves the thumb without telling the
 * listener, setOnSelectionChangedListener(listener) sets the listener, which is told the index the
 * user moves the thumb to.
 */
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends SeekBar {
	private final List<String> labels = new ArrayList<String>();
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectionChangedListener listener;

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelPaint.setColor(Color.LTGRAY);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) labelPaint.getFontSpacing());
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && listener != null) {
					listener.onSelectionChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/** Sets the labels; there is one position per label. */
	public void setLabels(List<String> positionLabels) {
		labels.clear();
		labels.addAll(positionLabels);
		setMax(Math.max(0, labels.size() - 1));
		invalidate();
	}

	public void setSelection(int index) {
		setProgress(index);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
		listener = selectionListener;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float y = getHeight() - labelPaint.descent();
		for (int i = 0; i < labels.size(); i++) {
			float x = labels.size() > 1 ? left + width * i / (float) (labels.size() - 1) : left + width / 2f;
			canvas.drawText(labels.get(i), x, y, labelPaint);
		}
	}
}
