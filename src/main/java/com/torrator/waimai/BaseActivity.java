/*
 * Base activity that registers each instance with AppManager on create and removes it on destroy.
 * It also holds one lazily built, non-cancelable LoadingDialog. showDialog and dismissDialog use
 * that dialog directly, so initDialog must be called first.
 */
package com.torrator.waimai;

import android.app.Activity;
import android.os.Bundle;

import com.torrator.waimai.app.AppManager;
import com.torrator.waimai.app.view.LoadingDialog;

public class BaseActivity extends Activity{
	/**自定义加载等待动画*/
	public LoadingDialog progressDialog=null;
	public Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppManager.getInstance().add(activity);
	}

	public void initDialog(){
		// Repeated calls reuse the existing dialog instead of building another.
		if(progressDialog == null){
			progressDialog =LoadingDialog.createDialog(this);
			progressDialog.setCancelable(false);
		}
	}
	public void dismissDialog(){	
		progressDialog.dismiss();
	}
	
	public void showDialog(){
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().remove(this);
	}
}
