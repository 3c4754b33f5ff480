/*
 * Builds an app-promotion screen entirely in code: a header with icon, name and version, a
 * scrolling body with a description and a preview picture, and a bottom download button. The text
 * comes straight from CurrentApp's static fields. InitDataTask fetches the icon and picture on a
 * background thread and posts message codes 0 and 1 to handler, which sets them on the UI thread.
 * The button loads CurrentApp.path into an off-screen WebView whose download requests go to
 * HttpDownloadListener.
 */
package com.torrator.waimai.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAppActivity extends Activity{
	private ImageView iconview;
	private TextView appnameview;
	private TextView versionview;
	private TextView descriptionview;
	private ImageView pictureview;
	private Button downloadButton;
	private Bitmap iconimage;
	private Bitmap pictureimage;
	/**
	 * Guards the download button; while true, clicks do nothing.
	 */
	private boolean downloading = false;
	private ScrollView srollview;
	/**
	 * Never added to any layout here; it exists only to load the download URL and raise download
	 * events.
	 */
	private WebView webview;
	
	
	PendingIntent contentIntent;
	private NotificationManager notifManager;// 通知管理器
	private Notification notification;// 通知

	public int downloadfileSize = 0;
	public int fileSize = 0;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Code 0 applies iconimage as the icon background and code 1 sets pictureimage on the
	 * preview. InitDataTask assigns each bitmap before sending its message, so the bitmap is ready
	 * when the message arrives.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:iconview.setBackgroundDrawable(new BitmapDrawable(iconimage));break;
				case 1:pictureview.setImageDrawable(new BitmapDrawable(pictureimage));break;
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		iconview = new ImageView(this);
		appnameview = new TextView(this);
		versionview = new TextView(this);
		pictureview = new ImageView(this);
		descriptionview = new TextView(this);
		srollview = new ScrollView(this);
		
		RelativeLayout rootlayout = new RelativeLayout(this);
		RelativeLayout headlayout = new RelativeLayout(this);
		headlayout.setBackgroundColor(Color.parseColor("#19aa9b"));
		// Numeric ids such as 10000, 10002 and 20000 let sibling views refer to each other in
		// RelativeLayout rules.
		headlayout.setId(10000);
		RelativeLayout.LayoutParams headlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);//要求填充父布局，包括方向填充的范围，root_layout继承自RelativeLayout
		// A fixed height of 120 pixels replaces MATCH_PARENT for the height, while the width still
		// fills the parent.
		headlayoutparams.height = 120;
		headlayoutparams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		
		//init icon view;
		RelativeLayout.LayoutParams iconlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The icon is a 110 by 110 pixel square, vertically centered in the 120-pixel header with
		// a 5-pixel left margin.
		iconlayoutparams.width = 110;
		iconlayoutparams.height =110;
		iconview.setId(20000);
		iconlayoutparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconlayoutparams.leftMargin = 5;
		headlayout.addView(iconview, iconlayoutparams);//添加icon
		
		//init app name
		RelativeLayout.LayoutParams appnamelayoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		appnameview.setId(20001);
		appnameview.setTextColor(Color.BLACK);
		appnamelayoutparams.addRule(RelativeLayout.RIGHT_OF, 20000);
		appnamelayoutparams.addRule(RelativeLayout.ALIGN_LEFT, 120);
		headlayout.addView(appnameview,appnamelayoutparams);// 添加成员到相对布局
		
		//init app version
		RelativeLayout.LayoutParams versionlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		versionview.setId(20002);
		versionview.setTextColor(Color.BLACK);
		versionlayoutparams.addRule(RelativeLayout.RIGHT_OF, 20000);
		// Stacks the version under the app name (20001) and keeps it right of the icon (20000).
		versionlayoutparams.addRule(RelativeLayout.BELOW,20001);
		versionlayoutparams.addRule(RelativeLayout.ALIGN_LEFT, 120);
		headlayout.addView(versionview,versionlayoutparams);// 添加成员到相对布局
		
		RelativeLayout contentlayout = new RelativeLayout(this);
		contentlayout.setBackgroundColor(Color.parseColor("#98fcad"));
		RelativeLayout.LayoutParams contentlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);//要求填充父布局，包括方向填充的范围，root_layout继承自RelativeLayout
		// The content area fills the space between the header (10000) and the bottom bar (10002).
		contentlayoutparams.addRule(RelativeLayout.BELOW, 10000);
		contentlayoutparams.addRule(RelativeLayout.ABOVE, 10002);
		LinearLayout scrollviewlayout = new LinearLayout(this);
		scrollviewlayout.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes a single direct child, so the description and picture are stacked
		// inside one vertical LinearLayout.
		srollview.addView(scrollviewlayout);
		srollview.setVerticalScrollBarEnabled(true);
		srollview.requestFocus();
		// 定义APP内容的描述
  		LinearLayout.LayoutParams descriptionlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
  		descriptionview.setId(20003);
  		descriptionlayoutparams.setMargins(10, 10, 10, 10);
  		scrollviewlayout.addView(descriptionview, descriptionlayoutparams);
		// 定义APP的演示图片
		LinearLayout.LayoutParams picturelayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		pictureview.setId(20004);
		picturelayoutparams.setMargins(10, 10, 10, 10);
		scrollviewlayout.addView(pictureview,picturelayoutparams);
		
		contentlayout.addView(srollview,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		LinearLayout buttomlayout = new LinearLayout(this);
		buttomlayout.setId(10002);
		buttomlayout.setBackgroundColor(Color.parseColor("#98fcad"));
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams buttomlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);//要求填充父布局，包括方向填充的范围，root_layout继承自RelativeLayout
		// The bottom bar is 100 pixels high and pinned to the parent's bottom, and the button
		// fills it.
		buttomlayoutparams.height = 100;
		buttomlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);//添加对齐父布局
		downloadButton = new Button(this);
		downloadButton.setId(888);
		downloadButton.setText("免费下载");
		downloadButton.setTextSize(20);
		LinearLayout.LayoutParams buttonlanoytparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);//要求填充父布局
		buttomlayout.addView(downloadButton,buttonlanoytparams);
		
		// All three sections share rootlayout, so the content's BELOW and ABOVE rules can resolve
		// against its siblings' ids.
		rootlayout.addView(headlayout,headlayoutparams);
		rootlayout.addView(contentlayout,contentlayoutparams);
		rootlayout.addView(buttomlayout,buttomlayoutparams);
		
		this.setContentView(rootlayout);
		
		appnameview.setTextSize(25);
		// These texts are read once. If CurrentApp.version is null, the version line shows
		// 版本：Vnull.
		appnameview.setText(CurrentApp.appname);
		versionview.setText("版本：V"+CurrentApp.version);
		descriptionview.setText(CurrentApp.description);
		descriptionview.setTextSize(15);
		descriptionview.setTextColor(Color.BLACK);
		// Started only after every view exists, so the handler's messages always find iconview and
		// pictureview in place.
		new InitDataTask().execute((Void)null);
		
		webview = new WebView(this);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for whatever page CurrentApp.path points to.
		webSettings.setJavaScriptEnabled(true);
		// Download requests from the loaded URL are handed to HttpDownloadListener along with this
		// activity and the handler.
		webview.setDownloadListener(new HttpDownloadListener(this,handler));
		webview.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
					}
				});
		webview.setWebViewClient(new WebViewClient() {
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
					}
					public void onPageStarted(WebView view, String url,Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
				});
		
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Loading CurrentApp.path is how a download starts: a URL that serves a file
				// triggers the download listener instead of rendering a page.
				if(!downloading){
					webview.loadUrl(CurrentApp.path);
				}
			}
		});
	}
	
	public void downloadApk(String url)
	{
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			long contentLength = conn.getContentLength();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs both network fetches off the UI thread. Each image is posted only if decoding produced
	 * a bitmap, so a failed fetch leaves its view empty without any error shown.
	 */
	class InitDataTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// The icon is fetched and posted first, so it can appear before the larger picture has
			// finished downloading.
			iconimage = getBitMap(CurrentApp.icon);
			if(iconimage!=null){
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			pictureimage = getBitMap(CurrentApp.picture);
			if(pictureimage!=null){
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			return null;
		}
		/**
		 * Appends the given relative path to the shop server base URL, opens an HTTP connection
		 * and decodes the response body. It returns null when an IOException occurs, because the
		 * exception is only printed.
		 */
		public Bitmap getBitMap(String url){
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL("http://www.takeaway-shop.example:8080/shop/"+url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream gives null for data that is not an image, which doInBackground
				// treats the same as no image.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
}
