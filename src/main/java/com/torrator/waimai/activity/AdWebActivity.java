/*
 * Shows a full-screen WebView with JavaScript enabled and loads the address from the intent's
 * "url" extra, and links tapped in the page keep loading in the same view.
 */
package com.torrator.waimai.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrator.waimai.BaseActivity;

/**
 * 广告网页, 地址由url传入
 */
public class AdWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		setContentView(webview);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
