/*
 * Shows the review layout and does nothing more; it reads no extras and has no handlers of its
 * own.
 */
package com.torrator.waimai.app.review;

import android.os.Bundle;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;

public class ReviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_layout);
		
	}

	
}
