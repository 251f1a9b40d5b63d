/*
 * Draws the letters A to Z in one column. onMeasure asks for a size based on a 12sp text size, and
 * onDraw splits whatever height it gets into 26 equal rows, shrinking the text to fit when the
 * rows are short.
 */
package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An A-Z index bar: the letters A to Z drawn in one column, spread over the view's height.
 */
public class AlphabetScrollBar extends View {

	private static final int LETTER_COUNT = 26;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxTextSize;

	public AlphabetScrollBar(Context context) {
		this(context, null);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mMaxTextSize * 2) + getPaddingLeft() + getPaddingRight();
		// At 12sp on a screen where that is 24px, the preferred width is 48px and the height is 24
		// × 1.5 × 26 = 936px, each plus padding.
		int height = (int) (mMaxTextSize * 1.5f * LETTER_COUNT) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTER_COUNT;
		// Text is at most 80% of a row, so a 260px content height gives 10px rows and 8px letters.
		mPaint.setTextSize(Math.min(mMaxTextSize, rowHeight * 0.8f));
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// centre each letter vertically in its row
		float baseline = rowHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		for (int i = 0; i < LETTER_COUNT; i++) {
			// 'A' + i runs from A at i = 0 to Z at i = 25, each letter drawn on its own row's
			// baseline.
			canvas.drawText(String.valueOf((char) ('A' + i)), x, getPaddingTop() + i * rowHeight + baseline, mPaint);
		}
	}
}
