/*
 * Edits one saved address. Opened without an address extra, it prefills the current location and
 * adds a new entry; opened with an address and an id, it edits that row. Saving ignores empty
 * text, and the screen closes after either database call.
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
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.utils.ToastUtil;

public class AddAddressActivity extends BaseActivity {
	private EditText mEtAddress;
	private String mAddress;
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_layout);
		init();
		initDatas();
	}

	private void initDatas() {
		Intent it = getIntent();
		mAddress = it.getStringExtra("address");
		// The id is read only when an address came in, and the passed address replaces the
		// location text that initView set earlier.
		if (!TextUtils.isEmpty(mAddress)) {
			mId = it.getIntExtra("id", -1);
			mEtAddress.setText(mAddress);
		}
	}

	private void init() {
		initView();
	}

	private void initView() {
		mEtAddress = (EditText) findViewById(R.id.et_address_add_address);
		MyLocation myLocation = AppContext.getInstance().getLocation();
		if (myLocation != null) {
			mEtAddress.setText(myLocation.getAddress());
		}
	}

	public void btnClick(View view) {
		finish();
	}

	public void onBtnClick(View view) {
		String newAddress = mEtAddress.getText().toString().trim();
		if (!TextUtils.isEmpty(newAddress)) {
			if (TextUtils.isEmpty(mAddress)) {
				// A false result from addAddress is reported as the address already existing; the
				// screen still closes.
				boolean isSuccess = DBUtil.addAddress(this, newAddress, 0);
				if (!isSuccess) {
					ToastUtil.showToast(this, "地址已经存在了");
				}
			} else {
				DBUtil.updateAddress(this, newAddress, mId);
			}
			finish();
		} else {
			ToastUtil.showToast(this, "地址不能为空");
		}
	}
}
