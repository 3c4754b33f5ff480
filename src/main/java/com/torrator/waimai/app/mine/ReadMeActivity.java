/*
 * Builds the About screen entirely in code. A vertical white layout holds a centred, coloured
 * title bar showing the about_us string, with a block of descriptive text below it. No layout
 * resource is involved.
 */
package com.torrator.waimai.app.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;

/**
 * 关于我们
 */
public class ReadMeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(R.string.about_us);
		// setTextSize(float) takes scaled sp units while setPadding takes raw pixels, so the
		// padding looks smaller on denser screens.
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setBackgroundColor(Color.parseColor("#19aa9b"));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, 24, 0, 24);
		root.addView(tvTitle);
		TextView tvText = new TextView(this);
		tvText.setText("外卖订餐: 查找附近的餐厅, 浏览菜单, 在线下单并随时查看订单状态。");
		tvText.setTextSize(16);
		tvText.setTextColor(Color.BLACK);
		tvText.setPadding(24, 24, 24, 24);
		root.addView(tvText);
		setContentView(root);
	}
}
