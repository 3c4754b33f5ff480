/*
 * Change-password screen. It fills in the account either from the intent extras "account" and
 * "pwd" or from the user detail JSON stored at login. While the stored change-password flag is
 * false, it shows the known initial password as a hint. After local checks it posts the account,
 * old password and new password. A "200" reply closes the screen, and on the first change it also
 * sets the flag and writes the new password into the stored user JSON.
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
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PwdActivity extends BaseActivity{
	
	private EditText mEtAccount; // 用户名
	private EditText mEtOldPwd; // 原密码
	private EditText mEtNewPwd; // 新密码
	/**
	 * Confirmation field: its text must equal the new password before a request is sent.
	 */
	private EditText mEtSurePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_layout);
		initDialog();
		init();
		// initData must follow init, because it writes into the EditTexts that initViews looks up.
		initData();
	}
	
	private void init(){
		initViews();
	}
	
	private void initData(){
		Intent it = getIntent();
		String account = it.getStringExtra("account");
		String pwd = "";
		// Extras take priority: when the "account" extra is not empty, the stored user info is
		// never read.
		if(!TextUtils.isEmpty(account)){
			pwd = it.getStringExtra("pwd");
			mEtAccount.setText(account);
			mEtOldPwd.setHint("您的初始密码为："+pwd);
		}else{
			String temp = AppContext.getInstance().getUserDetailInfo(PwdActivity.this, "");
			if(!TextUtils.isEmpty(temp)){
				UserInfo info = JsonUtil.getUserInfo(temp);
				mEtAccount.setText(info.getPhone());
				pwd = info.getPassword();
			}
		}
		
		// Once a change has been recorded, this block is skipped, so in the extras case the hint
		// set above stays. Otherwise an empty pwd gives a prompt to enter the original password.
		if(!AppContext.getInstance().isChangePwd(PwdActivity.this, false)){
			String hint = "";
			if(TextUtils.isEmpty(pwd)) hint = "请输入您的原始密码";
			else hint = "您的初始密码为："+pwd;
			mEtOldPwd.setHint(hint);
		}
		
	}
	
	private void initViews(){
		mEtAccount = (EditText)findViewById(R.id.et_account_pwd);
		mEtOldPwd = (EditText)findViewById(R.id.et_old_pwd_pwd);
		mEtNewPwd = (EditText)findViewById(R.id.et_new_pwd_pwd);
		mEtSurePwd = (EditText)findViewById(R.id.et_sure_pwd_pwd);
	}

	/**
	 * 修改密码按钮点击事件处理
	 * @param view
	 */
	public void onBtnClick(View view) {
		String strOldPwd = mEtOldPwd.getText().toString().trim();
		String strNewPwd = mEtNewPwd.getText().toString().trim();
		String strSurePwd = mEtSurePwd.getText().toString().trim();
		if(TextUtils.isEmpty(strOldPwd)){
			ToastUtil.showToast(PwdActivity.this, "原始密码不能为空");
		}else if(TextUtils.isEmpty(strNewPwd)){
			ToastUtil.showToast(PwdActivity.this, "新密码不能为空");
		}else if(!strNewPwd.equals(strSurePwd)){
			ToastUtil.showToast(PwdActivity.this, "两次密码不一样");
		}else{
			// The account is read from its field at click time, so any edit to the filled-in value
			// is what gets sent.
			request(mEtAccount.getText().toString().trim(),strOldPwd,strNewPwd);
		}
	}

	private void request(final String account,final String oldPwd,final String newPwd) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);

		AppClient.post(new URLs().getURLChangePwd(), params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content.equals("200")) {
							ToastUtil.showToast(PwdActivity.this, "修改密码成功");
							// Only the first successful change rewrites the stored user JSON: it
							// is parsed, its password is replaced with newPwd, and it is
							// serialized back with JsonUtil.
							if(!AppContext.getInstance().isChangePwd(PwdActivity.this, false)){
								AppContext.getInstance().setChangePwd(PwdActivity.this, true);
								String json = AppContext.getInstance().getUserDetailInfo(PwdActivity.this, "");
								UserInfo info = JsonUtil.getUserInfo(json);
								info.setPassword(newPwd);
								AppContext.getInstance().setUserDetailInfo(PwdActivity.this, JsonUtil.getJsonFromUserInfo(info));
							}
							finish();
						} else if(content.equals("222")){
							ToastUtil.showToast(PwdActivity.this, "修改密码失败，请重新尝试");
						}else{
							ToastUtil.showToast(PwdActivity.this, "原始密码错误，请重新输入");
						}
					}

					@Override
					public void onFinish() {
						dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}
	
	public void btnClick(View view){
		finish();
	}
	
}
