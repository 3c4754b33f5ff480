/*
 * Measures the list with an AT_MOST height so large that every row is measured, making the list as
 * tall as its content. The shift by 2 keeps the size within MeasureSpec's size bits.
 */
package com.torrator.waimai.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView, 用于可滚动页面内的列表
 */
public class LdListView extends ListView {

	public LdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
