/*
 * Login screen: it reads the username and password fields, posts them to the login URL, and on a
 * good reply records the login state and the raw reply body as the user's detail info, then
 * closes. The HTTP handler shows the dialog in onStart and dismisses it in onFinish. Any reply
 * body other than "222" counts as success. A second click handler either closes the screen or
 * forwards to BeginOrderActivity.
 */
package com.torrator.waimai.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity{
	
	private EditText mEtName; // 用户名
	private EditText mEtPwd;  // 密码
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// initDialog runs before any click can reach request(), whose handler calls showDialog and
		// dismissDialog.
		initDialog();
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		mEtName = (EditText)findViewById(R.id.et_username_login);
		mEtPwd = (EditText)findViewById(R.id.et_pwd_login);
	}

	/**
	 * 登录按钮点击事件处理
	 * @param view
	 */
	public void onBtnClick(View view) {
		// 开始登录
		String strName = mEtName.getText().toString().trim();
		String strPwd = mEtPwd.getText().toString().trim();
		
		// 检测输入信息规范性
		if(TextUtils.isEmpty(strName)){
			// An empty or whitespace-only username stops here, so no request is sent.
			ToastUtil.showToast(LoginActivity.this, "用户名不能为空");
			return;
		}
		
		// 提交远程服务器，成功后更新本地信息并返回
		request(strName,strPwd);
	}

	private void request(final String strName,final String strPwd) {
		RequestParams params = new RequestParams();
		params.put("username", strName);
		params.put("password", strPwd);
		
		AppClient.post(new URLs().getURLLogin(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				showDialog();
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// The reply body is compared as a string: "222" means wrong credentials, and
				// anything else, including an empty body, is taken as a successful login.
				if(!content.equals("222")){
					ToastUtil.showToast(LoginActivity.this, "登录成功");
					AppContext.getInstance().setIsLogin(LoginActivity.this, true);
					// The whole reply body is stored as user detail, and PwdActivity later parses
					// it back with JsonUtil.getUserInfo.
					AppContext.getInstance().setUserDetailInfo(LoginActivity.this, content);
					finish();
				}else{
					ToastUtil.showToast(LoginActivity.this, "用户名或密码错误");
				}
				super.onSuccess(statusCode, content);
			}

			
			@Override
			public void onFinish() {
				dismissDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showToast(LoginActivity.this, "无法连接到服务器");
			}
			
		});
	}
	
	public void btnClick(View view){
		if(view.getId() == R.id.btn_left_login){
			finish();
		}else if(view.getId() == R.id.go_to_order_login){
			Intent it = new Intent();
			it.setClass(this, BeginOrderActivity.class);
			startActivity(it);
			// Finishing after starting BeginOrderActivity takes the login screen off the back
			// stack.
			finish();
		}
	}
}
