/*
 * Shows each ordered food as a row with its name, price and quantity, and lets the user change the
 * quantity in place. getView binds a row and gives each of its two buttons a click listener that
 * remembers the row position. The listener edits the shared mDatas list, which getmDatas also
 * hands out. It then refreshes the list and sends a broadcast on ACTION_NAME so other components
 * hear of the change.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.OrderInfo;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderInfo> mDatas;
	private static final String ACTION_NAME = "com.torrator.waimai.broadcast";

	public List<OrderInfo> getmDatas() {
		return mDatas;
	}

	public OrderInfoAdapter(Context context, List<OrderInfo> datas) {
		this.mContext = context;
		this.mDatas = datas;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call and wires both buttons to listeners holding this
	 * position; because notifyDataSetChanged rebinds every row, listeners pick up the shifted
	 * positions after an item is removed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View v = mInflater.inflate(R.layout.item_orderinfo, null);
		holder.tvName = (TextView) v.findViewById(R.id.tv_item_food_name_orderinfo);
		holder.tvPrice = (TextView) v.findViewById(R.id.tv_item_price_orderinfo);
		holder.btnCut = (Button) v.findViewById(R.id.btn_reduce);
		holder.tvSum = (TextView) v.findViewById(R.id.tv_show_sum);
		holder.btnAdd = (Button) v.findViewById(R.id.btn_add);
		// 设置监听器
		holder.btnCut.setOnClickListener(new MyBtnListener(position));
		holder.btnAdd.setOnClickListener(new MyBtnListener(position));

		OrderInfo item = mDatas.get(position);
		holder.tvName.setText(item.getFond().getFoodname());
		holder.tvPrice.setText("￥ " + item.getFond().getPrice());
		holder.tvSum.setText(item.getSum() + "");
		v.setTag(holder);
		return v;
	}

	private void sendBroadcast() {
		mContext.sendBroadcast(new Intent(ACTION_NAME));
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvPrice;
		Button btnCut;
		TextView tvSum;
		Button btnAdd;
	}

	class MyBtnListener implements View.OnClickListener {

		private int posistion;

		public MyBtnListener(int position) {
			posistion = position;
		}

		@Override
		public void onClick(View v) {
			// The quantity is read at click time, then lowered or raised by one; reaching zero
			// removes the item, so a sum of 1 minus one drops the row, while a sum of 3 becomes 2.
			int newSum = mDatas.get(posistion).getSum();
			switch (v.getId()) {
			case R.id.btn_reduce:
				newSum--;
				if (newSum == 0) {
					mDatas.remove(posistion);
				} else {
					mDatas.get(posistion).setSum(newSum);
				}
				break;

			case R.id.btn_add:
				newSum++;
				mDatas.get(posistion).setSum(newSum);
				break;
			}
			// Rebinding follows the list change so that rows and their listener positions match
			// the data before the broadcast goes out.
			notifyDataSetChanged();
			sendBroadcast();
		}

	}
}
