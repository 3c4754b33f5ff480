/*
 * Binds completed LocalOrder records to rows of a list, inflating one item_my_finish_order view
 * for each position. Each order stores its line items as a JSON string, which getView parses with
 * JsonUtil into OrderInfo objects. It then shows the first item's shop name and a total of
 * portions and price. setmDatas only swaps the list reference, so the owning list view has to be
 * refreshed to show the new rows.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.utils.JsonUtil;

import java.util.List;

public class FinishOrderAdapter extends BaseAdapter {
	private List<LocalOrder> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;

	public void setmDatas(List<LocalOrder> mDatas) {
		this.mDatas = mDatas;
	}

	public FinishOrderAdapter(Context context, List<LocalOrder> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalOrder order = mDatas.get(position);
		// The order's line items arrive as JSON, and the first parsed entry supplies the shop name
		// for the whole order.
		List<OrderInfo> tempdatas = JsonUtil.getOrderInfosFromJson(order
				.getOrderinfo());
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_my_finish_order, null);
		holder.tvShop = (TextView) view.findViewById(R.id.tv_finish_shopname);
		holder.tvOrderId = (TextView) view.findViewById(R.id.tv_finish_orderid);
		holder.tvFinishTime = (TextView) view.findViewById(R.id.tv_finish_time);
		holder.tvTotal = (TextView) view.findViewById(R.id.tv_my_finish_order_total);
		holder.btnDiscuss = (TextView) view.findViewById(R.id.btn_disc);
		holder.tvShop.setText("餐馆:" + tempdatas.get(0).getFond().getShopname());
		holder.tvOrderId.setText("单号:" + order.getOrderid());
		holder.tvFinishTime.setText("完成时间:" + order.getSuccesstime());
		// totalFen counts portions and allPrice sums quantity times unit price: items with sums 2
		// and 1 at prices "12.5" and "8" give 3 portions and 33.0.
		int totalFen = 0;
		double allPrice = 0;
		if (tempdatas != null) {
			for (OrderInfo myOrder : tempdatas) {

				totalFen += myOrder.getSum();
				allPrice += myOrder.getSum()
						* Double.parseDouble(myOrder.getFond().getPrice());
			}

		}

		holder.tvTotal.setText("合计:" + totalFen + "份  " + allPrice + "元");
		// A positive totalCharge such as "5" rewrites the total as goods plus charge, 33.0 + 5 =
		// 38.0, while a null, zero or unparseable charge keeps the goods-only text.
		String chargeTemp = order.getTotalCharge();
		if (chargeTemp != null) {
			try {
				double charge = Double.parseDouble(chargeTemp);
				if (charge > 0) {
					holder.tvTotal.setText("合计:" + totalFen + "份  " + (allPrice + charge) + "元");
				}
			} catch (Exception e) {

			}
		}
		// Even and odd positions alternate between two background selectors to stripe the list.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.rest_item_bg_selector);
		} else {
			view.setBackgroundResource(R.drawable.rest_item_two_bg_selector);
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Groups the row's text views and is attached to the row as its tag.
	 */
	static class ViewHolder {
		TextView tvShop;
		TextView tvOrderId;
		TextView tvFinishTime;
		TextView btnDiscuss;
		TextView tvTotal;
	}
}
