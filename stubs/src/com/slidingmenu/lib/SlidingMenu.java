// Stand-in for the SlidingMenu library: a FrameLayout that holds the activity's content and shows a menu over its right side.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** 右侧滑出的菜单：菜单盖住内容右边，左边留出 behindOffset 宽 */
public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Empty here, as are the touch-mode and shadow setters below; the library applies them, while
	 * this menu always sits on the right.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidth(int width) {
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		if (mMenu != null) {
			mMenu.setLayoutParams(menuParams());
		}
	}

	/** 把 activity 的内容移到菜单下面，自己成为内容 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		addView(menu, menuParams());
	}

	private FrameLayout.LayoutParams menuParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		lp.leftMargin = mBehindOffset;
		return lp;
	}

	/**
	 * Only switches visibility, where the library slides the menu in.
	 */
	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
			mMenu.bringToFront();
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}
}
