/*
 * Binds the user's orders to item_myroder rows, showing the order id, shop, a time slice and a
 * status line with an icon. The shop name comes from the first entry of the order's JSON line
 * items, which JsonUtil parses. A switch over the state constants in States pairs each state with
 * a message and a drawable. Messages come from string resources, except where a literal is used.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.States;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private List<LocalOrder> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;

	public void setmDatas(List<LocalOrder> mDatas) {
		this.mDatas = mDatas;
	}

	public MyOrderAdapter(Context context, List<LocalOrder> datas) {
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
		View view = mInflater.inflate(R.layout.item_myroder, null);
		ViewHolder holder = new ViewHolder();
		holder.tvOrderId = (TextView) view
				.findViewById(R.id.tv_orderid_item_myorder);
		holder.tvShop = (TextView) view.findViewById(R.id.tv_shop_item_myorder);
		holder.tvState = (TextView) view
				.findViewById(R.id.tv_item_state_myorder);
		holder.tvTime = (TextView) view.findViewById(R.id.tv_time_myorder);
		holder.ivState = (ImageView) view.findViewById(R.id.iv_state_item_myorder);
		LocalOrder order = mDatas.get(position);
		// The line items are parsed here only to read the shop name of the first entry.
		List<OrderInfo> tempdatas = JsonUtil.getOrderInfosFromJson(order
				.getOrderinfo());
		String id = order.getOrderid();
		holder.tvOrderId.setText("单号：" + id);
		holder.tvShop.setText("餐馆：" + tempdatas.get(0).getFond().getShopname());
		// Characters 10 to 15 of successtime are shown, so a value in the form yyyy-MM-dd HH:mm:ss
		// displays " HH:mm", including the space at index 10. The string needs at least 16
		// characters, or substring throws.
		holder.tvTime.setText(order.getSuccesstime().substring(10, 16));
		// A state matching no case leaves stateInfo null and stateId 0 when they are applied
		// below.
		String stateInfo = null;
		int stateId = 0;
		switch (order.getState()) {
		// The two negative states share myorder_state_icon, and this one uses a literal message
		// rather than a resource.
		case States.KEFU_CANCEL:
			stateInfo ="订单已被客服取消";
			stateId = R.drawable.myorder_state_icon;
			break;
		// For a shop rejection, the reason from getWhy is appended in parentheses to the resource
		// message.
		case States.ORDER_SHOP_NO:
			stateInfo = mContext.getResources().getString(
					R.string.submit_shop_no_msg)+ "("+order.getWhy()+")";
			stateId = R.drawable.myorder_state_icon;
			break;
		// The four progress states map in order to the state_one through state_four icons:
		// submitted, shop accepted, in progress and finished.
		case States.ORDER_SUBMIT_OK:

			stateInfo = mContext.getResources().getString(
					R.string.submit_ok_msg);
			stateId = R.drawable.state_one;
			break;
		case States.ORDER_SHOP_OK:
			stateInfo = mContext.getResources().getString(
					R.string.submit_shop_ok_msg);
			stateId = R.drawable.state_two;
			break;
		case States.ORDER_DOING:
			stateInfo = mContext.getResources().getString(
					R.string.submit_shop_doing);
			stateId = R.drawable.state_three;
			break;
		case States.ORDER_FINISH:
			stateInfo = mContext.getResources().getString(
					R.string.submit_finish_msg);
			stateId = R.drawable.state_four;
			break;

		}
		holder.ivState.setImageResource(stateId);
		holder.tvState.setText(stateInfo);
		view.setTag(holder);

		return view;
	}

	/**
	 * Holds the row's widgets and is attached as the view tag.
	 */
	static class ViewHolder {
		TextView tvOrderId;
		TextView tvShop;
		TextView tvState;
		TextView tvTime;
		ImageView ivState;
	}
}
