/*
 * Shows one full-screen ad image. The path comes from the launching intent's "adbig" extra, is
 * appended to the shop server base URL, and is loaded through ImageUtil into the layout's
 * ImageView. onResume and onPause report the screen to Umeng analytics.
 */
package com.torrator.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

public class AdActivity extends BaseActivity{
	private ImageUtil mImageUtil;
		private ImageView mIv;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ad_layout);
			mImageUtil = new ImageUtil(this, "laidian/Cache/pic/ads/1",0, 0, 480, 800,0);
			mIv = (ImageView) findViewById(R.id.ivads_ad);
			Intent intent = getIntent();
			// If the "adbig" extra is absent, getStringExtra returns null and the concatenated URL
			// ends in the text "null".
			mImageUtil.display("http://www.takeaway-shop.example:8080/shop/"+intent.getStringExtra("adbig"),mIv);
		}
		@Override
		protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Each analytics onPause pairs with the onResume above, so the time on this screen is
		// recorded.
		MobclickAgent.onPause(this);
	}
}
