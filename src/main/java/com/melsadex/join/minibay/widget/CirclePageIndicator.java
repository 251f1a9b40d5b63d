package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page: the current page's dot is filled white, the others grey. With a
 * LoopPagerAdapter it shows getRealCount() dots and maps the position modulo that count.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final int COLOR_CURRENT = 0xFFFFFFFF;
	/**
	 * ARGB with alpha 0x99, so the other dots are a partly transparent grey.
	 */
	private static final int COLOR_OTHER = 0x99888888;

	private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintOther = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius in pixels from 4dp; it is also the layout unit, since dot centres sit four radii
	 * apart.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * A dot index, not a pager position; it is compared with the loop index in onDraw.
	 */
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPaintCurrent.setStyle(Paint.Style.FILL);
		mPaintCurrent.setColor(COLOR_CURRENT);
		mPaintOther.setStyle(Paint.Style.FILL);
		mPaintOther.setColor(COLOR_OTHER);
	}

	/**
	 * @return the number of dots: the real page count of a LoopPagerAdapter, else getCount()
	 */
	private int getDotCount() {
		// Before setViewPager there are no dots, so onMeasure reserves only the padding and onDraw
		// returns early.
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter instanceof LoopPagerAdapter) {
			return ((LoopPagerAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	private int toDot(int position) {
		int count = getDotCount();
		// The zero check avoids a division by zero. Example: with 3 real pages, pager position 7
		// gives dot 7 % 3 = 1.
		return count == 0 ? 0 : position % count;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot, which is why other listeners are reached
		// through mListener.
		view.setOnPageChangeListener(this);
		mCurrentPage = toDot(view.getCurrentItem());
		// Layout is requested because the dot count sets the measured width.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = toDot(item);
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getDotCount();
		// Each dot gets a slot four radii wide. Example: 3 dots at radius 8px give 96px plus
		// padding; the height is four radii.
		int width = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (4 * mRadius) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most parent spec shrink or override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getDotCount();
		if (count == 0) {
			return;
		}
		float spacing = mRadius * 4;
		// Distance from the first dot centre to the last, without the radii at the ends.
		float rowWidth = (count - 1) * spacing;
		// The first centre is chosen so the row is centred. Example: width 100, no padding, 3
		// dots, radius 8: spacing 32, rowWidth 64, left 18, centres 18, 50, 82.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, i == mCurrentPage ? mPaintCurrent : mPaintOther);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = toDot(position);
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
