/*
 * Renders an order summary with one row per OrderInfo, showing the food name, quantity, unit price
 * and a line total. The total is the food's price string parsed to a double and multiplied by the
 * quantity. setmDatas swaps the list reference and does not refresh the view itself.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;

import java.util.List;

/**
 * 餐厅详情适配器
 */

public class ShopDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderInfo> mDatas;

	public void setmDatas(List<OrderInfo> mDatas) {
		this.mDatas = mDatas;
	}

	public ShopDetailAdapter(Context context, List<OrderInfo> datas) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.item_shop_detail, null);
		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) v.findViewById(R.id.tv_order_name_detail);
		holder.tvCount = (TextView) v.findViewById(R.id.tv_order_count);
		holder.tvPrice = (TextView) v.findViewById(R.id.tv_order_price);
		holder.tvTotalPrice = (TextView) v.findViewById(R.id.tv_order_total_price);

		OrderInfo info = mDatas.get(position);
		Food food = info.getFond();
		holder.tvName.setText(food.getFoodname());
		holder.tvCount.setText(info.getSum()+" 份");
		holder.tvPrice.setText("￥"+food.getPrice());
		// The price is stored as text and parsed here, so it must be a valid decimal string or
		// parseDouble throws; for example "12.5" with a sum of 2 gives 25.0, shown as "￥25.0".
		double price = Double.parseDouble(food.getPrice());
		int count = info.getSum();
		double total = price*count;
		holder.tvTotalPrice.setText("￥"+total);
		v.setTag(holder);
		return v;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvCount;
		TextView tvPrice;
		TextView tvTotalPrice;
	}
}
