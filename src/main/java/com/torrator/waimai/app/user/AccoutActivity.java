/*
 * Account screen: it fills name and type from the user details saved in AppContext and the phone
 * from the myphone extra, then remembers those starting values. On save it posts name, account and
 * type to the update endpoint, but only if either field changed. A 200 reply overwrites the saved
 * details and closes the screen. Each request shows the progress dialog in onStart and dismisses
 * it in onFinish.
 */
package com.torrator.waimai.app.user;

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

public class AccoutActivity extends BaseActivity {
	private EditText etName;
	private EditText etPhone;
	private EditText etWho;
	private String mPhone;
	private String oldName;
	private String oldType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		// initDialog runs before any request can call showDialog or dismissDialog.
		initDialog();
		init();
	}

	private void init() {
		initView();
		initDatas();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_name_account);
		etPhone = (EditText) findViewById(R.id.et_phone_account);
		etWho = (EditText) findViewById(R.id.et_who_account);
	}

	public void onBtnClick(View view) {
		String newName = etName.getText().toString().trim();
		String newType = etWho.getText().toString().trim();
		// Values are compared after trimming, so edits that only add spaces count as unchanged.
		if (newName.equals(oldName) && newType.equals(oldType)) {
			ToastUtil.showToast(this, "您还没有编辑信息");
		} else {
			request(etName.getText().toString().trim(), etWho.getText()
					.toString().trim());
		}

	}

	private void initDatas() {
		mPhone = getIntent().getStringExtra("myphone");

		// An empty default means no saved details; then only the phone is filled, and both
		// starting values are empty strings.
		String info = AppContext.getInstance().getUserDetailInfo(this, "");
		if (!TextUtils.isEmpty(info)) {
			UserInfo userInfo = JsonUtil.getUserInfo(info);

			etName.setText(userInfo.getName());
			etWho.setText(userInfo.getType());
		}
		etPhone.setText(mPhone);
		// The starting values are read back from the fields after filling, so they match exactly
		// what onBtnClick will compare.
		oldName = etName.getText().toString().trim();
		oldType = etWho.getText().toString().trim();
	}

	public void btnClick(View view) {
		finish();
	}

	private void requestUserInfo() {
		RequestParams params = new RequestParams();
		params.put("account", mPhone);
		AppClient.post(new URLs().getURLGetInfo(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Reply fields are split on &: index 1 fills the name and index 2 the
						// type, and the literal null leaves that field unchanged; for a&b&c the
						// name becomes b and the type c.
						String[] strs = content.split("&");
						for (int i = 0; i < strs.length; i++) {
							if (i == 1 && !strs[i].equals("null")) {
								etName.setText(strs[i]);
							}
							if (i == 2 && !strs[i].equals("null")) {
								etWho.setText(strs[i]);
							}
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
					}

				});

	}

	private void request(final String name,final String type) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("account", mPhone);
		params.put("type", type);
		AppClient.post(new URLs().getURLUpdateInfo(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Only the exact body 200 counts as success; any other body shows the
						// failure toast and keeps the screen open.
						if (content.equals("200")) {
							ToastUtil.showToast(AccoutActivity.this, "修改成功");
							// The saved details are replaced by a new UserInfo that holds only
							// phone, name and type; fields stored earlier are not copied into it.
							UserInfo userInfo = new UserInfo();
							userInfo.setPhone(mPhone);
							userInfo.setName(name);
							userInfo.setType(type);
							String detailInfo = JsonUtil
									.getJsonFromUserInfo(userInfo);
							AppContext.getInstance().setUserDetailInfo(
									AccoutActivity.this, detailInfo);
							finish();
						} else {
							ToastUtil.showToast(AccoutActivity.this,
									"修改失败，请重新尝试");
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
					}

				});
	}

}
