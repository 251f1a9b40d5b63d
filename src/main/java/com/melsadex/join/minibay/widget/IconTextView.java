package com.melsadex.join.minibay.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A main tab: an icon above a text. The icon is a selector drawable and the text colour changes
 * with the selected state, so setSelected drives both.
 */
public class IconTextView extends TextView {

	private static final int COLOR_NORMAL = 0xFF999999;
	private static final int COLOR_SELECTED = 0xFFFF6600;

	public IconTextView(Context context) {
		this(context, null);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} }, new int[] {
				COLOR_SELECTED, COLOR_NORMAL }));
	}

	/**
	 * Puts the drawable (usually a state_selected selector) above the text.
	 */
	public void setIcon(int drawableRes) {
		setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
	}
}
