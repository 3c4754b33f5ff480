/*
 * Builds a vertical list of rows in two steps: addBasicItem only queues title/value pairs in
 * mItemList, and commit turns the queue into views, so nothing shows until commit runs. Each
 * clickable row reports a tap through the single ClickListener, by its position in the queue.
 * commit never removes views, so calling it twice without clear shows every row twice.
 */
package com.torrator.waimai.app.view.ldcontainer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置项列表: 每行一个标题和可选的值, commit()后才显示
 */
public class LDContainer extends LinearLayout {
	private List<BasicItem> mItemList = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public LDContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Empties both the queue and the shown rows, so the next commit starts from an empty
	 * container.
	 */
	public void clear() {
		mItemList.clear();
		removeAllViews();
	}

	public void addBasicItem(String title) {
		addBasicItem(title, null);
	}

	public void addBasicItem(String title, String value) {
		mItemList.add(new BasicItem(title, value));
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * 为每一项生成一行, 行间以细线分隔
	 */
	public void commit() {
		for (int i = 0; i < mItemList.size(); i++) {
			BasicItem item = mItemList.get(i);
			// A one-pixel light-grey line goes before every row but the first: three items give
			// row, line, row, line, row.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(Color.LTGRAY);
				addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			LinearLayout row = new LinearLayout(getContext());
			row.setPadding(20, 24, 20, 24);
			row.setBackgroundResource(android.R.drawable.list_selector_background);
			TextView tvTitle = new TextView(getContext());
			tvTitle.setText(item.title);
			tvTitle.setTextSize(16);
			tvTitle.setTextColor(Color.BLACK);
			// Zero width with weight 1 lets the title take all the room the value text leaves.
			row.addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			TextView tvValue = new TextView(getContext());
			tvValue.setText(item.value);
			tvValue.setTextSize(14);
			tvValue.setTextColor(Color.GRAY);
			row.addView(tvValue);
			if (item.isClickable()) {
				// The index counts items in the queue, not child views, so the divider lines do
				// not shift it: the third item reports 2 although it is the fifth child.
				final int index = i;
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at tap time, so setClickListener may be called
						// after commit.
						if (mClickListener != null)
							mClickListener.onClick(index);
					}
				});
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public interface ClickListener {
		/**
		 * @param index 被点击项的序号, 即addBasicItem的顺序
		 */
		public void onClick(int index);
	}

	private static class BasicItem implements IListItem {
		String title;
		String value;
		/**
		 * Every item starts clickable, and nothing in this class turns that off.
		 */
		boolean clickable = true;

		BasicItem(String title, String value) {
			this.title = title;
			this.value = value;
		}

		public boolean isClickable() {
			return clickable;
		}

		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}
	}
}
