/*
 * Lists saved addresses. Every onResume queries the database on a new thread and hands the list to
 * a main-thread Handler, which rebuilds the AddressContainer. Delete, edit and default-change
 * callbacks from the container update the database and the in-memory list, then rebuild the
 * container. Returning from AddAddressActivity reloads through onResume.
 */
package com.torrator.waimai.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.addresscontainer.AddressContainer;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
	private AddressContainer mAddressContainer;
	private List<AddressItem> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		init();
	}

	private void init() {
		initDate();
		initContainer();
	}

	private void initDate() {
		mDatas = new ArrayList<AddressItem>();
	}

	private void initContainer() {
		mAddressContainer = (AddressContainer) findViewById(R.id.my_address);

	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate makes additions and edits from AddAddressActivity
		// appear on return.
		new Thread(new QueryAddressRunnable()).start();
		super.onResume();
	}

	/**
	 * Items are cleared and re-added in list order, so container indexes match mDatas indexes,
	 * which the listeners rely on; the listeners are set again on every rebuild.
	 */
	private void createContainer() {
		mAddressContainer.clear();
		for (AddressItem item : mDatas) {
			mAddressContainer.addItem(item);
		}
		mAddressContainer.commit();
		mAddressContainer.setClickListener(new ClickListener());
		mAddressContainer.setDefaultChangeListener(new DefaultListener());
	}

	public void btnClick(View view) {
		if (view.getId() == R.id.btn_title_left_address) {
			finish();
		} else if (view.getId() == R.id.btn_add_new_address_address) {
			Intent it = new Intent(AddressActivity.this,
					AddAddressActivity.class);
			startActivityForResult(it, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ClickListener implements AddressContainer.OnAddressBtnItemListener {

		@Override
		public void onClick(int index, int type) {
			if (type == Action_Del) {
				// The database row goes first, then the list entry at the same index, so the
				// rebuilt container lines up with the remaining rows.
				DBUtil.delAddress(AddressActivity.this, mDatas.get(index).getId());
				mDatas.remove(index);
				createContainer();
			} else {

				Intent it = new Intent(AddressActivity.this,
						AddAddressActivity.class);
				it.putExtra("id", mDatas.get(index).getId());
				it.putExtra("address", mDatas.get(index).getAddress());
				startActivityForResult(it, 0);
			}

		}
	}

	class DefaultListener implements AddressContainer.OnDefaultChangeListener {

		@Override
		public void change(int index, boolean isChecked) {
			// Unchecking does nothing; checking index 2 of four items marks only item 2 as
			// default, both in memory and in the database.
			if (isChecked) {
				for (int i = 0; i < mDatas.size(); i++) {
					AddressItem item = mDatas.get(i);
					if (i == index) {
						item.setDefault(true);
					} else {
						item.setDefault(false);
					}
					mDatas.set(i, item);
				}
				DBUtil.setDefaultAddress(AddressActivity.this, mDatas.get(index).getId());
				createContainer();
			}

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of -1 means the query returned no rows; the container then keeps its old
			// items and only a toast is shown.
			if (msg.what != -1) {
				mDatas.clear();
				mDatas = (List<AddressItem>) msg.obj;
				createContainer();
			} else {
				ToastUtil.showToast(AddressActivity.this, "您未设置常用地址");
			}
		}
	};

	class QueryAddressRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			List<AddressItem> temps = DBUtil.getAddresses(AddressActivity.this);
			if (temps == null || temps.size() == 0) {
				msg.what = -1;
			} else {
				msg.what = 0;
				msg.obj = temps;
			}
			mHandler.sendMessage(msg);
		}
	}
}
