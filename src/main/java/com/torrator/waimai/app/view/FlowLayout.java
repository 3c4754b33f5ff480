/*
 * Lays out children in rows like wrapped text, 10 pixels apart in both directions. A single
 * arrange routine computes the height for onMeasure and, with layout on, places the children in
 * onLayout, so the measured and laid-out positions always agree.
 */
package com.torrator.waimai.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子视图从左到右排列, 一行放不下时换行
 */
public class FlowLayout extends ViewGroup {
	private static final int SPACING = 10;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is taken as given, and the height is the total of the rows, limited by the
		// parent's spec.
		setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/**
	 * 按行排列子视图, layout为true时同时摆放
	 * @return 所需高度
	 */
	private int arrange(int width, boolean layout) {
		int left = getPaddingLeft();
		int x = left, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > left check keeps a child wider than the row on a row of its own instead of
			// wrapping it endlessly. Example: width 300, no padding, children 120 wide: the first
			// two go at 0 and 130, but a third at 260 would end at 380, so it wraps.
			if (x > left && x + w > width - getPaddingRight()) {
				x = left;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			x += w + SPACING;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
