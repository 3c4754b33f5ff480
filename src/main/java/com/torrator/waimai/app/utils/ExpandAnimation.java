/*
 * Animates a view open or closed by moving its bottom margin between minus its measured height and
 * 0, so views below slide along with it. The direction is fixed at construction from the current
 * visibility: a visible view collapses and ends GONE, and a hidden one expands. The view's layout
 * params must be MarginLayoutParams.
 */
package com.torrator.waimai.app.utils;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画：隐藏的View展开，显示的View收起（结束后GONE）
 */
public class ExpandAnimation extends Animation {
	private View mView;
	private MarginLayoutParams mParams;
	private boolean mHide;
	private int mStart, mEnd;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mParams = (MarginLayoutParams) view.getLayoutParams();
		mHide = view.getVisibility() == View.VISIBLE;
		// Measures against the parent's width when it is known, and unconstrained otherwise, so
		// the full height is found even while the view is hidden.
		int width = view.getParent() == null ? 0 : ((View) view.getParent()).getWidth();
		view.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = view.getMeasuredHeight();
		// 用底部负边距控制可见高度
		mStart = mHide ? 0 : -h;
		mEnd = mHide ? -h : 0;
		mParams.bottomMargin = mStart;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mParams.bottomMargin = mStart + (int) ((mEnd - mStart) * interpolatedTime);
		// After hiding, the margin is reset to 0 so the GONE view keeps no leftover negative
		// margin.
		if (interpolatedTime >= 1 && mHide) {
			mView.setVisibility(View.GONE);
			mParams.bottomMargin = 0;
		}
		mView.requestLayout();
	}
}
