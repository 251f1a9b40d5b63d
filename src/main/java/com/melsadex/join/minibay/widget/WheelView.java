package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column scroll picker: three visible rows, the selected item in the middle one. The
 * selection follows the scroll position and snaps to a row when the finger lifts; the
 * listener hears of every change, and of every setSeletion.
 */
public class WheelView extends ScrollView {

	/**
	 * Told about the selected item whenever the selection changes.
	 */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private static final int VISIBLE_ROWS = 3;
	private static final int COLOR_SELECTED = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFBBBBBB;
	private static final int COLOR_LINE = 0xFFDDDDDD;
	private static final int SNAP_CHECK_DELAY = 50;

	private final LinearLayout mContainer;
	private final int mItemHeight;
	private final Paint mLinePaint = new Paint();
	private List<String> mItems = new ArrayList<String>();
	private int mSelectedIndex;
	// The scroll position must be set from mSelectedIndex at the next layout; scroll changes
	// until then (e.g. clamping) do not change the selection.
	private boolean mPendingScroll;
	private OnWheelViewListener mListener;
	private int mLastScrollY;

	private final Runnable mSnapCheck = new Runnable() {
		@Override
		public void run() {
			int scrollY = getScrollY();
			if (scrollY != mLastScrollY) {
				// still moving (fling)
				mLastScrollY = scrollY;
				postDelayed(this, SNAP_CHECK_DELAY);
			} else if (scrollY != mSelectedIndex * mItemHeight) {
				smoothScrollTo(0, mSelectedIndex * mItemHeight);
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
				.getDisplayMetrics());
		mLinePaint.setColor(COLOR_LINE);
		mLinePaint.setStrokeWidth(Math.max(1, mItemHeight / 40));
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// one empty row above and below, so the first and last items can reach the middle row
		mContainer.setPadding(0, mItemHeight, 0, mItemHeight);
		addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the items (the list is copied, so the caller may change and pass it again). The
	 * selected index is kept, or moved to the last item if the list got shorter.
	 */
	public void setItems(List<String> list) {
		mItems = new ArrayList<String>(list);
		mContainer.removeAllViews();
		for (String item : mItems) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setSingleLine();
			mContainer.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		if (mSelectedIndex >= mItems.size()) {
			mSelectedIndex = Math.max(mItems.size() - 1, 0);
		}
		refreshColors();
		mPendingScroll = true;
		requestLayout();
	}

	public void setSeletion(int position) {
		mSelectedIndex = position;
		refreshColors();
		mPendingScroll = true;
		requestLayout();
		if (mListener != null) {
			mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
		}
	}

	public String getSeletedItem() {
		return mItems.get(mSelectedIndex);
	}

	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private void refreshColors() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			((TextView) mContainer.getChildAt(i)).setTextColor(i == mSelectedIndex ? COLOR_SELECTED : COLOR_OTHER);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VISIBLE_ROWS * mItemHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingScroll) {
			mPendingScroll = false;
			scrollTo(0, mSelectedIndex * mItemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mPendingScroll || mItems.isEmpty()) {
			return;
		}
		int index = Math.round(t / (float) mItemHeight);
		index = Math.max(0, Math.min(index, mItems.size() - 1));
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			refreshColors();
			if (mListener != null) {
				mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mSnapCheck);
			mLastScrollY = getScrollY();
			postDelayed(mSnapCheck, SNAP_CHECK_DELAY);
		}
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// lines above and below the middle row, fixed on screen
		float top = getScrollY() + mItemHeight;
		float bottom = getScrollY() + 2 * mItemHeight;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
	}
}
