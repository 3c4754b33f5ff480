/*
 * Shows a batch of keywords as TextViews of random colour and size, scattered across the frame,
 * each flying in or out relative to the centre. Callers feed words, with duplicates ignored, and
 * then call go2Show. go2Show replaces the previous batch and empties the queue. Every word shares
 * the click listener set beforehand.
 */
package com.torrator.waimai.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 飞入飞出的关键词: 把喂入的词以可点击的TextView随机散布在区域内
 */
public class KeywordsFlow extends FrameLayout {
	/** 从外向内飞入 */
	public static final int ANIMATION_IN = 1;
	/** 从中心向外飞出 */
	public static final int ANIMATION_OUT = 2;
	private static final int[] COLORS = { Color.rgb(229, 57, 53), Color.rgb(30, 136, 229),
			Color.rgb(67, 160, 71), Color.rgb(239, 108, 0), Color.rgb(142, 36, 170) };
	private List<String> mKeywords = new ArrayList<String>();
	private Random mRandom = new Random();
	private long mDuration = 800;
	private OnClickListener mItemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		mItemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		if (!mKeywords.contains(keyword))
			mKeywords.add(keyword);
	}

	/**
	 * 清除上一批词, 显示喂入的词
	 * @param animType ANIMATION_IN 或 ANIMATION_OUT
	 */
	public void go2Show(int animType) {
		if (mKeywords.isEmpty())
			return;
		removeAllViews();
		// Before the first layout the size is 0, so it falls back to the screen width and half the
		// screen height.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels / 2;
		// Each word gets its own band down the area. Example: a height of 400 and 5 words give top
		// margins of 0, 80, 160, 240 and 320.
		int rowHeight = height / mKeywords.size();
		for (int i = 0; i < mKeywords.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(mKeywords.get(i));
			tv.setTextSize(14 + mRandom.nextInt(8));
			tv.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
			tv.setOnClickListener(mItemClickListener);
			// measure(0, 0) is unspecified in both directions, which gives the natural text width
			// used to keep the word inside the area.
			tv.measure(0, 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.TOP);
			// max(1, ...) keeps the nextInt argument positive when a word is as wide as the area
			// or wider, so such a word is placed at 0.
			lp.leftMargin = mRandom.nextInt(Math.max(1, width - tv.getMeasuredWidth()));
			lp.topMargin = rowHeight * i;
			addView(tv, lp);
			tv.startAnimation(createAnimation(animType, width / 2 - lp.leftMargin, height / 2 - lp.topMargin));
		}
		// The queue is cleared after showing, so each call needs a fresh feed of words.
		mKeywords.clear();
	}

	/**
	 * @param dx,dy 词到区域中心的距离
	 */
	private Animation createAnimation(int animType, float dx, float dy) {
		// ANIMATION_OUT grows the word from nothing at the centre out to its spot. ANIMATION_IN
		// starts it at double size on the far side and shrinks it back into place. Any other
		// animType behaves like ANIMATION_OUT.
		float scale = 0f;
		if (animType == ANIMATION_IN) {
			// 从中心的反方向外侧缩回原位
			dx = -dx;
			dy = -dy;
			scale = 2f;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		set.addAnimation(new ScaleAnimation(scale, 1, scale, 1));
		set.addAnimation(new AlphaAnimation(0, 1));
		set.setDuration(mDuration);
		return set;
	}
}
