/*
 * Reusable title bar: a FrameLayout that inflates view_title into itself, holding a left button, a
 * title text and a right button, all invisible until set. Callers pass text and a listener through
 * setLeftBtn or setRightBtn. The view stays the buttons' own click listener, and onClick forwards
 * each click by view id to whichever listener is stored. The remove methods clear the text, hide
 * the button and drop the listener, while the hidden and show methods only toggle visibility and
 * keep the listener. Only the three-argument constructor, reached from XML through the
 * two-argument one, inflates the layout and finds the children.
 */
package com.torrator.waimai.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrator.waimai.R;

/**
 * 公用标题栏
 * 
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

	/**
	 * 左侧按钮
	 */
	private Button mLeftBtn;

	/**
	 * 右侧按钮
	 */
	private Button mRightBtn;

	/**
	 * 标题
	 */
	private TextView mTitleView;

	/**
	 * 左按键监听函数
	 */
	private OnLeftBtnClickListener mLeftBtnListener;

	/**
	 * 右按键监听函数
	 */
	private OnRightBtnClickListener mRightBtnListener;

	/**
	 * 设置左按键文本
	 * 
	 * @param value
	 *            文本内容
	 * @param listener
	 *            监听函数
	 */
	public void setLeftBtn(String value, OnLeftBtnClickListener listener) {
		mLeftBtn.setText(value);
		mLeftBtn.setVisibility(View.VISIBLE);
		// The listener is only stored, not attached; clicks reach it through onClick. Passing null
		// leaves a visible button whose clicks do nothing.
		mLeftBtnListener = listener;
	}

	public void setLeftBtn(int valueId, OnLeftBtnClickListener listener) {
		mLeftBtn.setText(valueId);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtnListener = listener;
	}

	/**
	 * 不显示左按键，并清空文本
	 */
	public void removeLeftBtn() {
		mLeftBtn.setText("");
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mLeftBtnListener = null;
	}

	/**
	 * 隐藏左按键
	 */
	public void hiddenLeftBtn() {
		// The listener is kept, so showLeftBtn brings back a working button.
		mLeftBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示左按键
	 */
	public void showLeftBtn() {
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右按键文本和监听
	 * 
	 * @param value
	 *            文本内容
	 * @param listener
	 *            监听函数
	 */
	public void setRightBtn(String value, OnRightBtnClickListener listener) {
		mRightBtn.setText(value);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtnListener = listener;
	}

	/**
	 * 设置右按键文本和监听
	 * 
	 * @param valueId
	 *            文本id
	 * @param listener
	 *            监听函数
	 */
	public void setRightBtn(int valueId, OnRightBtnClickListener listener) {
		mRightBtn.setText(valueId);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtnListener = listener;
	}

	/**
	 * 不显示右按键，并清空文本
	 */
	public void removeRightBtn() {
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtnListener = null;
	}

	/**
	 * 隐藏右按键
	 */
	public void hiddenRightBtn() {
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示右按键
	 */
	public void showRightBtn() {
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public void setTitle(String value) {
		// This null check covers the one-argument constructor, which inflates nothing. The button
		// methods have no such check and need the three-argument construction.
		if (null != mTitleView) {
			mTitleView.setText(value);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(int valueId) {
		if (null != mTitleView) {
			mTitleView.setText(valueId);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id chooses which stored callback runs. A
		// button whose listener is null ignores the click.
		switch (v.getId()) {
		case R.id.view_title_left_btn:
			if (null != mLeftBtnListener) {
				mLeftBtnListener.onClick(v);
			}
			break;
		case R.id.view_title_right_btn:
			if (null != mRightBtnListener) {
				mRightBtnListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 左按键监听器
	 */
	public interface OnLeftBtnClickListener {
		void onClick(View v);
	}

	/**
	 * 右按键监听器
	 */
	public interface OnRightBtnClickListener {
		void onClick(View v);
	}

	public Button getRightButton() {
		return mRightBtn;
	}

	/**
	 * This constructor skips inflation, so all three child fields stay null and only setTitle
	 * copes with that.
	 */
	public TitleView(Context context) {
		super(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children are added to this frame, and findViewById
		// below can find them.
		inflater.inflate(R.layout.view_title, this, true);

		mLeftBtn = (Button) findViewById(R.id.view_title_left_btn);
		mRightBtn = (Button) findViewById(R.id.view_title_right_btn);
		mTitleView = (TextView) findViewById(R.id.view_title_title_tv);

		// All three parts start hidden and become visible only through the setters.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mLeftBtn.setOnClickListener(this);

		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);

		mTitleView.setVisibility(View.INVISIBLE);
	}
}
